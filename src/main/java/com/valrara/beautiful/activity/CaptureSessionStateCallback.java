/*
 * Finishes the recording activity's capture session setup. On success it keeps the session, starts
 * a repeating preview request on the activity's background handler, and only then re-enables touch
 * on the record button. On failure it shows a toast.
 */
package com.valrara.beautiful.activity;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCaptureSession;

import com.support.libs.utils.ToastUtils;

/**
 * camera2 录制会话的回调：配置完成后开始预览，并恢复录制按钮的触摸响应
 */
@TargetApi(21)
class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
    final VideoRecord2Activity activity;

    CaptureSessionStateCallback(VideoRecord2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        activity.captureSession = session;
        try {
            // If the repeating request fails to start, the error is only printed and the touch
            // listener is still installed below.
            session.setRepeatingRequest(activity.captureRequestBuilder.build(), null, activity.backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // View.post runs the listener change on the button's UI thread instead of on the thread
        // that delivered this callback.
        activity.recordController.post(new Runnable() {
            @Override
            public void run() {
                activity.recordController.setOnTouchListener(activity.recordTouchListener);
            }
        });
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        activity.recordController.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(activity, "录制失败，请检查设备是否正常，权限是否开启3");
            }
        });
    }
}
