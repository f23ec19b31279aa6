/*
 * Touch handler for the record button on the camera2 screen, driving the activity's shared
 * recording state. Down starts recording if nothing is recording. Move toggles two hint texts
 * depending on finger height. Up and cancel clear the hints, empty the timeout handler and stop
 * the progress bar; then a long-enough take goes to playback, and anything else stops and resets
 * the camera. Every event is consumed.
 */
package com.valrara.beautiful.activity;

import android.view.MotionEvent;
import android.view.View;

import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.R;

/**
 * 录制按钮（camera2 录制页）：按下开始录制，松开时不足 45 秒提示过短并重新打开相机，
 * 够长则停止录制并播放预览；上滑超过 50 像素松开则取消本次录制
 */
class RecordTouchListener implements View.OnTouchListener {
    final VideoRecord2Activity activity;

    RecordTouchListener(VideoRecord2Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.recordController.setBackgroundResource(R.drawable.video_controller_btn_bg);
                // A repeated down while already recording does not restart it.
                if (!activity.isRecording) {
                    activity.startRecording();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!activity.isRecording) {
                    activity.tipText1.setVisibility(View.GONE);
                    activity.tipText2.setVisibility(View.GONE);
                } else if (event.getY() < -50) {
                    activity.tipText1.setVisibility(View.VISIBLE);
                    activity.tipText2.setVisibility(View.GONE);
                } else {
                    activity.tipText2.setVisibility(View.VISIBLE);
                    activity.tipText1.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                activity.tipText1.setVisibility(View.GONE);
                activity.tipText2.setVisibility(View.GONE);
                if (activity.timeoutHandler != null) {
                    // Removing all callbacks and messages drops anything still queued on the
                    // timeout handler.
                    activity.timeoutHandler.removeCallbacksAndMessages(null);
                }
                activity.progressView.stopProgress();
                if (!activity.isRecording) {
                    break;
                }
                // The flag is cleared before stopping, so later events treat the take as over.
                activity.isRecording = false;
                // Both conditions are required. For example, a release at y = -20 after 46000 ms
                // completes the take, while y = -80 or only 30000 ms takes the reset branch.
                if (event.getY() > -50 && System.currentTimeMillis() - activity.recordStartTime >= 45000L) {
                    // 正常完成
                    activity.stopRecording();
                    activity.recordState = 1;
                    activity.playRecordedVideo();
                } else {
                    // Releasing more than 50 pixels above the button skips the too-short toast and
                    // simply discards the take.
                    if (event.getY() > -50) {
                        ToastUtils.showText(activity, "拍摄时间过短，视频长度45秒到90秒");
                    }
                    activity.backButton.setVisibility(View.VISIBLE);
                    activity.startText.setText("按住拍");
                    activity.stopRecording();
                    activity.resetCamera();
                }
                break;
            // Cancel resets the buttons' UI even when nothing was recording.
            case MotionEvent.ACTION_CANCEL:
                activity.backButton.setVisibility(View.VISIBLE);
                activity.startText.setText("按住拍");
                activity.tipText1.setVisibility(View.GONE);
                activity.tipText2.setVisibility(View.GONE);
                if (activity.timeoutHandler != null) {
                    activity.timeoutHandler.removeCallbacksAndMessages(null);
                }
                activity.progressView.stopProgress();
                if (activity.isRecording) {
                    activity.isRecording = false;
                    activity.stopRecording();
                    activity.resetCamera();
                }
                break;
        }
        return true;
    }
}
