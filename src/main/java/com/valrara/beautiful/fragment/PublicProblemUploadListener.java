/*
 * Uploads the posting screen's images one after another, then submits the topic. Each success
 * drops the uploaded path from imagePaths and stores the returned result under the next index of
 * uploadedImages (0, 1, 2...). It then either starts the next upload or, when none remain, calls
 * submitTopic. A failure only shows a toast, so the chain stops there.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;

class PublicProblemUploadListener implements UploadListener {

    final PublicProblemFragment fragment;

    PublicProblemUploadListener(PublicProblemFragment problemFragment) {
        this.fragment = problemFragment;
    }

    @Override
    public void onSuccess(String result, String src) {
        try {
            fragment.imagePaths.remove(src);
            fragment.uploadedImages.put(fragment.uploadedImages.size(), result);
            // A lone leftover "0" is dropped rather than uploaded: with [p2, "0"], success on p2
            // leaves ["0"], then an empty list, so the topic is submitted.
            if (fragment.imagePaths.contains("0") && fragment.imagePaths.size() == 1) {
                fragment.imagePaths.remove("0");
            }
            if (fragment.imagePaths.size() > 0) {
                fragment.uploadImages();
            } else {
                fragment.submitTopic();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(String error_msg, String src) {
        ToastUtils.showText(fragment.hostActivity, "上传失败：" + error_msg);
    }
}
