package com.support.libs.fragment;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.support.libs.utils.ToastUtils;

/**
 * 录音权限检测：在后台线程试着打开麦克风录音，打不开时在界面提示开启录音权限
 */
class RecordPermissionCheck implements Runnable {
    final ChatInputFragment fragment;

    RecordPermissionCheck(ChatInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean granted = false;
        AudioRecord record = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            granted = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
        } catch (Exception e) {
            // 没有录音权限时打开麦克风会抛出异常
        } finally {
            if (record != null) {
                record.release();
            }
        }
        final Activity activity = fragment.hostActivity;
        if (!granted && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showText(activity, "请在设置中开启录音权限");
                }
            });
        }
    }
}
