/*
 * Reacts to taps in PublicComplaintActivity's image grid, whose imagePaths list uses the entry "0"
 * as an add-picture slot. A delete removes the tapped entry, keeps or restores that slot, and
 * refreshes the layout and the adapter. Any other tap opens MultiImageSelectorActivity with
 * request code 2.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.valrara.beautiful.adapter.ImageGridAdapter;

class PublicComplaintImageSelectListener
        implements ImageGridAdapter.OnImageActionListener {

    final PublicComplaintActivity activity;

    PublicComplaintImageSelectListener(PublicComplaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageAction(int position, boolean isDelete) {
        if (isDelete) {
            // Two real pictures and no slot: for example, deleting position 0 of [a, b] leaves
            // [b], and "0" is then appended, giving [b, "0"].
            if (activity.imagePaths.size() == 2
                    && !activity.imagePaths.contains("0")) {
                activity.imagePaths.remove(position);
                activity.imagePaths.add(
                        activity.imagePaths.size(), "0");

            } else if (activity.imagePaths.size() > position) {
                activity.imagePaths.remove(position);
            } else {
                // A position past the end removes nothing and appends another "0".
                activity.imagePaths.add("0");
            }
            activity.updateListLayout();
            activity.imageList.getAdapter().notifyDataSetChanged();
        } else {
            Intent intent = new Intent(activity,
                    MultiImageSelectorActivity.class);
            intent.putExtra("select_count_mode", 0);
            activity.startActivityForResult(intent, 2);
        }
    }
}
