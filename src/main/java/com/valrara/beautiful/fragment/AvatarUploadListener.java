/*
 * Upload callback for RegisterPageFragment2: success shows the uploaded image in the header view
 * and keeps the upload key, and failure toasts the uploader's error.
 */
package com.valrara.beautiful.fragment;

import com.bumptech.glide.Glide;
import com.valrara.beautiful.R;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;

class AvatarUploadListener implements UploadListener {
    final RegisterPageFragment2 fragment;

    AvatarUploadListener(RegisterPageFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String key, String url) {
        try {
            // The key is stored only when the header view exists, so an upload that finishes after
            // the view is gone leaves headImageUrl unchanged.
            if(fragment.headerView != null){
                Glide.with(fragment.hostActivity)
                        .load(url)
                        .placeholder(R.drawable.default_header)
                        .dontAnimate()
                        .into(fragment.headerView);
                RegisterPageFragment2.headImageUrl = key;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onFailure(String error, String key) {
        // The toast shows a fixed prefix followed by the uploader's error string.
        ToastUtils.showText(fragment.hostActivity, "上传失败：" + error);
    }
}
