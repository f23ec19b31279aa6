/*
 * Continues ProductDesActivity's image uploads one file at a time. Each success removes the local
 * path from localImagePaths and puts the returned url in place of that path, both in
 * imageUrlsByPosition and in contentText. It then starts the next upload, or calls saveAndFinish
 * once no local path remains. A failure only shows a toast, so the chain stops there.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;
import android.util.Log;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;

import java.util.Iterator;
import java.util.Map;

class ProductDesUploadListener implements UploadListener {
    final ProductDesActivity activity;

    ProductDesUploadListener(ProductDesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String url, String localPath) {
        try {
            activity.localImagePaths.remove(localPath);
            Iterator<Map.Entry<Integer, String>> iterator = activity.imageUrlsByPosition.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                try {
                    Map.Entry<Integer, String> entry = iterator.next();
                    // Entries holding other paths are skipped, and the break below stops at the
                    // first matching position.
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
            // Every occurrence of the local path in the content becomes the url.
            activity.contentText = activity.contentText.replace(localPath, url);
            if (activity.localImagePaths.size() > 0) {
                activity.uploadPendingImages();
            } else {
                activity.saveAndFinish();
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
