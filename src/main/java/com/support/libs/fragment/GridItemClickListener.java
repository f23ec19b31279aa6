package com.support.libs.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.support.libs.model.Image;

/**
 * position holds the selection mode from onViewCreated (1 multiple, 0 single), not a grid
 * position.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final MultiImageSelectorFragment fragment;
    final int position;

    GridItemClickListener(MultiImageSelectorFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long length) {
        if (fragment.imageAdapter.isShowCamera()) {
            // With the camera cell shown, index 0 opens the camera. Every other cell, and every
            // cell when the camera is hidden, is handled as an Image.
            if (index == 0) {
                fragment.openCamera();
            } else {
                Image image = (Image) parent.getAdapter().getItem(index);
                MultiImageSelectorFragment.selectImage(fragment, image, position);
            }
        } else {
            Image image = (Image) parent.getAdapter().getItem(index);
            MultiImageSelectorFragment.selectImage(fragment, image, position);
        }
    }
}
