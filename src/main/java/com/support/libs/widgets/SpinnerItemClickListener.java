/*
 * Applies a tap on a spinner popup row. An index within the adapter's count becomes the spinner's
 * selected position, is passed to the adapter and list view, and is reported to the item-selected
 * listener; the item's toString() then becomes the spinner text.
 */
package com.support.libs.widgets;

import android.view.View;

import com.support.libs.adapter.OnItemClickListener;

class SpinnerItemClickListener implements OnItemClickListener {

    final MySpinner spinner;

    SpinnerItemClickListener(MySpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onItemClick(View view, int index) {

        if (index >= 0 && index < spinner.adapter.getCount()) {
            spinner.selectedPosition = index;
            spinner.adapter.setSelected(spinner.selectedPosition);
            spinner.listView.getAdapter().d();
            spinner.listView.a(index);
            if (spinner.onItemSelectedListener != null) {
                spinner.onItemSelectedListener.onItemSelected(spinner, index);
            }
            spinner.setText(spinner.adapter.getItem(index).toString());
        }
        // This runs for every tap, so an out-of-range index still closes the popup.
        spinner.hidePopup();
    }

    @Override
    public void onItemLongClick(View view, int index) {
    }
}
