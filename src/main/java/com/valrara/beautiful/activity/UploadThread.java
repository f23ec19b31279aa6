/*
 * Runs off the main thread to grab a thumbnail of activity.videoPath, write it into the temp cache
 * and post the saved path to messageHandler as MSG_UPLOAD. When no thumbnail can be made, it sends
 * MSG_FAILURE with no payload instead.
 */
package com.valrara.beautiful.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.TaskExecutor;

/**
 * 子线程截取录制视频的封面并保存，再由 messageHandler 在主线程上传
 */
class UploadThread extends Thread {
    final VideoRecord2Activity activity;

    UploadThread(VideoRecord2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(activity.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            activity.messageHandler.sendEmptyMessage(MessageHandler.MSG_FAILURE);
            return;
        }
        // The file name is fixed, so each run overwrites the previous thumbnail in the cache
        // directory.
        String thumbnail = TaskExecutor.tempCacheDir + "video_thumbnail.jpg";
        CommonUtils.saveBitmap(thumbnail, bitmap);
        activity.messageHandler.obtainMessage(MessageHandler.MSG_UPLOAD, thumbnail).sendToTarget();
    }
}
