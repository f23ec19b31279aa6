/*
 * Dispatches upload messages for the VideoRecord2Activity it holds. An upload request carries a
 * file path, a success carries the returned URL, a failure carries nothing, and any other code is
 * ignored.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

/**
 * 录制页（camera2）的主线程消息：1 上传封面，2 上传成功后打开视频信息填写页，3 上传失败
 */
class MessageHandler extends Handler {
    static final int MSG_UPLOAD = 1;
    static final int MSG_SUCCESS = 2;
    static final int MSG_FAILURE = 3;

    final VideoRecord2Activity activity;

    MessageHandler(VideoRecord2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD:
                // msg.obj must be the file path; the server's reply goes to the activity's
                // responseListener.
                ResponseChecker.uploadImage(activity, "https://api.example/beauty/api/v1/file/upload", UserManager.getToken(), "1", (String) msg.obj, activity.responseListener);
                break;
            case MSG_SUCCESS:
                Intent intent = new Intent(activity, VideoUploadDetailActivity.class);
                intent.putExtra("path", activity.videoPath);
                intent.putExtra("url", (String) msg.obj);
                // Multiplied in long arithmetic, e.g. a duration of 15 is sent as 15000L, so a
                // large int cannot overflow.
                intent.putExtra("time", activity.videoDuration * 1000L);
                activity.startActivity(intent);
                // Finishing the record screen once the detail screen starts keeps back from
                // returning to it.
                activity.finish();
                break;
            case MSG_FAILURE:
                ToastUtils.showText(activity, "上传失败，请检查网络链接");
                break;
            default:
                break;
        }
    }
}
