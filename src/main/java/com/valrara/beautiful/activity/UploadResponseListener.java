/*
 * Forwards the upload outcome for VideoRecord2Activity to its messageHandler. Success sends
 * MSG_SUCCESS carrying the url, failure sends MSG_FAILURE carrying the error text, and the path
 * argument is not used.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.toolbox.UploadListener;

/**
 * 录制视频封面的上传结果，交给 messageHandler 处理
 */
class UploadResponseListener implements UploadListener {
    final VideoRecord2Activity activity;

    UploadResponseListener(VideoRecord2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String url, String path) {
        activity.messageHandler.obtainMessage(MessageHandler.MSG_SUCCESS, url).sendToTarget();
    }

    @Override
    public void onFailure(String message, String path) {
        activity.messageHandler.obtainMessage(MessageHandler.MSG_FAILURE, message).sendToTarget();
    }
}
