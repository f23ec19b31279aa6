/*
 * Continues ProductDesNewActivity's image uploads one file at a time. Each success drops the local
 * path from pendingImagePaths and replaces that path with the returned url, both in
 * imageUrlsByPosition and in descriptionText. It then starts the next upload, or calls
 * finishWithResult once nothing is pending. A failure only shows a toast, so no further upload is
 * started from here.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;
import android.util.Log;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;

import java.util.Iterator;
import java.util.Map;

class ProductDesNewUploadListener implements UploadListener {
    final ProductDesNewActivity activity;

    ProductDesNewUploadListener(ProductDesNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String url, String localPath) {
        try {
            activity.pendingImagePaths.remove(localPath);
            Iterator<Map.Entry<Integer, String>> iterator = activity.imageUrlsByPosition.entrySet().iterator();
            while (iterator.hasNext()) {
                try {
                    Map.Entry<Integer, String> entry = iterator.next();
                    // Only the first entry whose value equals the local path is rewritten; the
                    // break after a match ends the loop. Putting an existing key only changes a
                    // value, so the iteration continues safely.
                    if (!TextUtils.equals(entry.getValue(), localPath)) {
                        continue;
                    }
                    activity.imageUrlsByPosition.put(entry.getKey(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
            // String.replace rewrites every occurrence, so a path that appears twice in the text
            // becomes the url twice.
            activity.descriptionText = activity.descriptionText.replace(localPath, url);
            if (activity.pendingImagePaths.size() > 0) {
                activity.uploadPendingImages();
            } else {
                activity.finishWithResult();
            }
        } catch (Exception ignored) {
        }
        Log.d("Lib.Activity", "IResponseUploadListener onSuccess:" + url);
    }

    @Override
    public void onFailure(String errorMsg, String localPath) {
        ToastUtils.showText(activity, "上传失败：" + errorMsg);
    }
}
