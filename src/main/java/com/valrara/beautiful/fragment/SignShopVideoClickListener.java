/*
 * On click, opens a three-item dialog offering upload, record and cancel, and hands the chosen
 * item to SignShopDialogListener, which reaches SignShopFragment through this listener's fragment
 * field.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

import com.valrara.beautiful.widget.ThreeItemDialog;

class SignShopVideoClickListener implements View.OnClickListener {
    final SignShopFragment fragment;

    SignShopVideoClickListener(SignShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ThreeItemDialog dialog = new ThreeItemDialog(fragment.hostActivity, "视频上传", "视频拍摄", "取消");
        dialog.setItemSelectedListener(new SignShopDialogListener(this));
        dialog.show();
    }
}
