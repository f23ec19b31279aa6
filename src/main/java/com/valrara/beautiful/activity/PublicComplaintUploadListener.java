/*
 * Drives PublicComplaintActivity's image uploads one at a time. Each success removes the uploaded
 * local path and stores the url under the next index. It then calls uploadNext, or submit once no
 * paths remain. A failure only shows a toast.
 */
package com.valrara.beautiful.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;

class PublicComplaintUploadListener implements UploadListener {
    final PublicComplaintActivity activity;

    PublicComplaintUploadListener(PublicComplaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String url, String localPath) {
        try {
            activity.imagePaths.remove(localPath);
            // The key is the current size, so urls get keys 0, 1, 2 in upload order.
            activity.uploadedUrls.put(activity.uploadedUrls.size(), url);
            // A lone "0" placeholder is removed, so the size check below reaches zero and submit
            // runs.
            if (activity.imagePaths.contains("0") && activity.imagePaths.size() == 1) {
                activity.imagePaths.remove("0");
            }

            if (activity.imagePaths.size() > 0) {
                activity.uploadNext();
            } else {
                activity.submit();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFailure(String errorMsg, String localPath) {
        ToastUtils.showText(activity, "上传失败：" + errorMsg);
    }
}
