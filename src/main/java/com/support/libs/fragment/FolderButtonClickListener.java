/*
 * Opens or closes the image selector's folder popup, building the popup on the first tap. It
 * scrolls the popup's list so the selected folder stays in view.
 */
package com.support.libs.fragment;

import android.view.View;

class FolderButtonClickListener implements View.OnClickListener {
    final MultiImageSelectorFragment fragment;

    FolderButtonClickListener(MultiImageSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The popup is created only here. The folder item handlers reach it only after this button
        // has opened it.
        if (fragment.folderPopup == null) {
            fragment.createFolderPopup();
        }

        if (fragment.folderPopup.isShowing()) {
            fragment.folderPopup.dismiss();
        } else {
            fragment.folderPopup.show();
            int index = fragment.folderAdapter.getSelectedPosition();
            // Put the row above the selected folder at the top of the list
            index = index == 0 ? index : index - 1;
            // For example, selected folder 3 gives selection 2, and folder 0 stays at 0.
            fragment.folderPopup.getListView().setSelection(index);
        }
    }
}
