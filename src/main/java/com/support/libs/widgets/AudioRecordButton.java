package com.support.libs.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.support.libs.audio.AudioRecorder;

/**
 * 按住说话按钮：按下开始录音，松开结束并回调录音时长和文件路径，手指上滑到按钮外松开则取消录音
 */
public class AudioRecordButton extends Button {

    /**
     * 录音完成监听器
     */
    public interface AudioFinishListener {
        /**
         * @param seconds  录音时长（秒）
         * @param filePath 录音文件路径
         */
        void onAudioFinish(float seconds, String filePath);
    }

    /**
     * 短于该时长（毫秒）的录音被丢弃
     */
    private static final long MIN_DURATION = 1000L;

    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_CANCEL = "松开手指，取消发送";

    private AudioFinishListener audioFinishListener;
    private boolean recording;
    private boolean cancelZone;
    private long startTime;

    public AudioRecordButton(Context context) {
        super(context);
        init();
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText(TEXT_NORMAL);
        }
    }

    public void setAudioFinishListener(AudioFinishListener listener) {
        this.audioFinishListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    boolean outside = event.getY() < 0 || event.getX() < 0 || event.getX() > getWidth();
                    if (outside != cancelZone) {
                        cancelZone = outside;
                        setText(outside ? TEXT_CANCEL : TEXT_RECORDING);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    finishRecording(cancelZone);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    finishRecording(true);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recording) {
            finishRecording(true);
        }
    }

    private void startRecording() {
        recording = true;
        cancelZone = false;
        setPressed(true);
        setText(TEXT_RECORDING);
        startTime = SystemClock.elapsedRealtime();
        AudioRecorder.getInstance().start();
    }

    /**
     * 结束录音：取消或过短时删除文件，否则回调监听器
     */
    private void finishRecording(boolean cancel) {
        recording = false;
        setPressed(false);
        setText(TEXT_NORMAL);
        long duration = SystemClock.elapsedRealtime() - startTime;
        AudioRecorder recorder = AudioRecorder.getInstance();
        try {
            if (cancel || duration < MIN_DURATION) {
                recorder.cancel();
                if (!cancel) {
                    Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音没有成功开始时 stop 会抛出异常
            e.printStackTrace();
            return;
        }
        String path = recorder.getOutputPath();
        if (audioFinishListener != null && !TextUtils.isEmpty(path)) {
            audioFinishListener.onAudioFinish(duration / 1000f, path);
        }
    }
}
