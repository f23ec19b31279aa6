/*
 * A Camera2 open callback that hands the opened device to the recording activity and starts
 * recorder setup. On disconnect or error it closes the device and clears the activity's
 * cameraDevice field.
 */
package com.valrara.beautiful.activity;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraDevice;

/**
 * camera2 打开相机的回调：打开后准备录制会话，断开或出错时关闭相机
 */
@TargetApi(21)
class CameraStateCallback extends CameraDevice.StateCallback {
    final VideoRecord2Activity activity;

    CameraStateCallback(VideoRecord2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened(CameraDevice camera) {
        // The device is stored on the activity before prepareRecorder is called, so the activity
        // already holds it when setup starts.
        activity.cameraDevice = camera;
        activity.prepareRecorder();
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        camera.close();
        activity.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        camera.close();
        activity.cameraDevice = null;
    }
}
