/*
 * Reacts to the picture grid of the posting screen. A true action removes or adds entries in the
 * fragment's image path list and redraws the grid; a false one opens the picture picker.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;

import com.valrara.beautiful.activity.PictureScreenActivity;
import com.valrara.beautiful.adapter.PublicForumImageAdapter.OnImageActionListener;

class PublicProblemPictureListener implements OnImageActionListener {

    final PublicProblemFragment fragment;

    PublicProblemPictureListener(PublicProblemFragment publicProblemFragment) {
        this.fragment = publicProblemFragment;
    }

    @Override
    public void onImageAction(int position, boolean action) {
        // action 时是删除 否则为添加
        if (action) {
            // A full list of three entries without "0" gets "0" appended after the removal,
            // keeping three entries: [a, b, c] with position 1 becomes [a, c, "0"].
            if (fragment.imagePaths.size() == 3 && !fragment.imagePaths.contains("0")) {
                fragment.imagePaths.remove(position);
                fragment.imagePaths.add(fragment.imagePaths.size(), "0");
            } else {
                // A position past the end appends "0" instead of removing anything.
                if (fragment.imagePaths.size() > position) {
                    fragment.imagePaths.remove(position);
                } else {
                    fragment.imagePaths.add("0");
                }
            }
            fragment.imageList.getAdapter().notifyDataSetChanged();
        } else {
            // Request code 2 lets the fragment recognise this pick when the result comes back.
            fragment.startActivityForResult(new Intent(fragment.hostActivity, PictureScreenActivity.class), 2);
        }
    }
}
