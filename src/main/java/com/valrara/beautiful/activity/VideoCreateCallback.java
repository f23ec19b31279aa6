/*
 * Handles the reply to the request that registers an uploaded video. On success it sets the
 * completion status text and shows a one-button dialog whose button finishes the activity through
 * VideoPublishDialogListener. On failure it shows a toast.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

/**
 * 视频创建请求回调
 *
 */
class VideoCreateCallback implements ResponseListener {
    final VideoUploadListener owner;

    VideoCreateCallback(VideoUploadListener a) {
        owner = a;
    }

    @Override
    public void onError(String error) {
        // isUploading is cleared only on the error and failure paths. On success it stays set
        // while the dialog leads to finishing.
        owner.activity.isUploading = false;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        if (ResponseChecker.isSuccess(response)) {
            owner.activity.stateText.setText("上传完成");
            final DialogInterface.OnClickListener positiveListener = new VideoPublishDialogListener(this);
            final MessageDialog dlg = new MessageDialog.Builder(owner.activity).setMessage("您已成功上传视频，我们将在1个工作日内为您审核，如给您带来不便，敬请谅解").setPositiveText("我知道了")
                    .setPositiveListener(positiveListener).create();
            dlg.show();
        } else {
            owner.activity.isUploading = false;
            ToastUtils.showText(owner.activity, "上传失败");
        }
    }
}
