/*
 * Switches the image grid to the folder tapped in the popup. Row 0 stands for all images and
 * reloads them through loader 0. Any other row shows that Folder's own image list and marks the
 * already selected paths again. The grid then scrolls to the top, and a FolderSelectRunnable
 * repeats the same switch 100 ms later.
 */
package com.support.libs.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.support.libs.R;
import com.support.libs.model.Folder;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final MultiImageSelectorFragment fragment;

    FolderItemClickListener(MultiImageSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.folderAdapter.setSelectedPosition(position);
        fragment.folderPopup.dismiss();

        if (position == 0) {
            // Loader 0 queries every image again. Its rows reach the grid later through
            // onCursorLoaded, not here.
            fragment.getActivity().getSupportLoaderManager().restartLoader(0, null, fragment);
            fragment.categoryButton.setText(R.string.folder_all);
            if (fragment.showCamera) {
                fragment.imageAdapter.setShowCamera(true);
            } else {
                fragment.imageAdapter.setShowCamera(false);
            }
        } else {
            Folder folder = (Folder) parent.getAdapter().getItem(position);
            if (null != folder) {
                fragment.imageAdapter.setImages(folder.images);
                fragment.categoryButton.setText(folder.name);
                if (fragment.selectedImages != null && fragment.selectedImages.size() > 0) {
                    fragment.imageAdapter.selectByPaths(fragment.selectedImages);
                }
            }
            // The camera cell appears only in the all-images view.
            fragment.imageAdapter.setShowCamera(false);
        }

        fragment.gridView.smoothScrollToPosition(0);

        // The no-argument Handler posts to the current thread's looper, which here is the UI
        // thread handling the click.
        new Handler().postDelayed(new FolderSelectRunnable(this, position, parent), 100);

    }
}
