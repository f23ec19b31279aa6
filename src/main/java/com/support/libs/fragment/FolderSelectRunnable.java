/*
 * Replays a folder switch after a delay. It dismisses the popup, then handles the row. Row 0
 * restarts loader 0, sets the all-images label and applies showCamera. Any other row loads that
 * Folder's images, marks the selected paths again and hides the camera cell. In both cases the
 * grid scrolls to the top.
 */
package com.support.libs.fragment;

import android.widget.AdapterView;

import com.support.libs.R;
import com.support.libs.model.Folder;

class FolderSelectRunnable implements Runnable {
    final FolderItemClickListener listener;
    final int position;
    /**
     * The AdapterView the click came from. Its adapter supplies the Folder for the saved position
     * when the runnable runs.
     */
    final AdapterView view;

    FolderSelectRunnable(FolderItemClickListener listener, int position, AdapterView view) {
        this.listener = listener;
        this.position = position;
        this.view = view;
    }

    @Override
    public void run() {
        listener.fragment.folderPopup.dismiss();

        if (position == 0) {
            listener.fragment.getActivity().getSupportLoaderManager().restartLoader(0, null, listener.fragment);
            listener.fragment.categoryButton.setText(R.string.folder_all);
            if (listener.fragment.showCamera) {
                listener.fragment.imageAdapter.setShowCamera(true);
            } else {
                listener.fragment.imageAdapter.setShowCamera(false);
            }
        } else {
            // The adapter is read at run time, so the row maps to whatever the adapter holds after
            // the delay. A null item is skipped.
            Folder folder = (Folder) view.getAdapter().getItem(position);
            if (null != folder) {
                listener.fragment.imageAdapter.setImages(folder.images);
                listener.fragment.categoryButton.setText(folder.name);
                if (listener.fragment.selectedImages != null && listener.fragment.selectedImages.size() > 0) {
                    listener.fragment.imageAdapter.selectByPaths(listener.fragment.selectedImages);
                }
            }
            listener.fragment.imageAdapter.setShowCamera(false);
        }

        listener.fragment.gridView.smoothScrollToPosition(0);
    }
}
