package com.valrara.beautiful.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.R;

/**
 * Touch Event handler for video recording controller
 *
 */
class VideoRecordTouchListener implements View.OnTouchListener {
	final VideoRecordActivity activity;

	VideoRecordTouchListener(VideoRecordActivity act) {
		activity = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				activity.recordController.setBackgroundResource(R.drawable.video_controller_btn_bg);
				// A press during recording only changes the background, and tipText2 shows only
				// when startRecording succeeds.
				if (!activity.isRecording) {
					if (activity.startRecording()) {
						activity.tipText2.setVisibility(View.VISIBLE);
						activity.tipText1.setVisibility(View.GONE);
					}
					Log.e("VideoRecord","ontouch");
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (!activity.isRecording) {
					activity.tipText1.setVisibility(View.GONE);
					activity.tipText2.setVisibility(View.GONE);
				} else {
					// getY is relative to this view, so a value below -50 means the finger is more
					// than 50 pixels above its top. Exactly -50 counts as in place, both here and
					// on release.
					if (event.getY() < -50) {
						activity.tipText1.setVisibility(View.VISIBLE);
						activity.tipText2.setVisibility(View.GONE);
					} else {
						activity.tipText2.setVisibility(View.VISIBLE);
						activity.tipText1.setVisibility(View.GONE);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				activity.recordController.setBackgroundResource(R.drawable.video_controller_btn_bg);
				activity.tipText1.setVisibility(View.GONE);
				activity.tipText2.setVisibility(View.GONE);
				if (activity.timeoutHandler != null) {
					activity.timeoutHandler.removeCallbacksAndMessages(null);
				}
				activity.progressView.stopProgress();
				// Example: released in place 30 seconds after recordStartTime gives 30000 < 45000,
				// so the clip is discarded with a toast. After 50 seconds the clip is kept.
				if (event.getY() > -50) {
					if (System.currentTimeMillis() - activity.recordStartTime < 45000L) {
						activity.backButton.setVisibility(View.VISIBLE);
						try {
							if (activity.isRecording) {
								ToastUtils.showText(activity, "拍摄时间过短，视频长度45秒到90秒");
								activity.startButton.setText("按住拍");
								activity.isRecording = false;
								// Listeners are detached before stop so the recorder's callbacks
								// don't reach the activity during teardown, and reset keeps the
								// object for another take.
								activity.mediaRecorder.setOnErrorListener(null);
								activity.mediaRecorder.setOnInfoListener(null);
								activity.mediaRecorder.setPreviewDisplay(null);
								// stop can throw, for example when nothing was captured yet. The
								// fallback then releases the recorder and nulls the field.
								activity.mediaRecorder.stop();
								activity.mediaRecorder.reset();
							}
						} catch (Throwable e) {
							e.printStackTrace();
							if (activity.mediaRecorder != null) {
								try {
									activity.mediaRecorder.setOnErrorListener(null);
									activity.mediaRecorder.setOnInfoListener(null);
									activity.mediaRecorder.setPreviewDisplay(null);
									activity.mediaRecorder.release();
									activity.mediaRecorder = null;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					} else {
						if (activity.isRecording) {
							// 正常完成
							activity.isRecording = false;
							if (activity.mediaRecorder != null) {
								try {
									activity.mediaRecorder.setOnErrorListener(null);
									activity.mediaRecorder.setOnInfoListener(null);
									activity.mediaRecorder.setPreviewDisplay(null);
									activity.mediaRecorder.stop();
									activity.mediaRecorder.release();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
							if (activity.camera != null) {
								try {
									activity.camera.release();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The camera field is cleared even if release threw.
							activity.camera = null;
							activity.recordState = 1;
							activity.playPreview();
						}
					}
				} else {
					activity.backButton.setVisibility(View.VISIBLE);
					// A release above the line discards the clip the same way as a short one,
					// without the toast.
					if ((activity.mediaRecorder != null) && activity.isRecording) {
						try {
							activity.isRecording = false;
							activity.startButton.setText("按住拍");
							activity.mediaRecorder.setOnErrorListener(null);
							activity.mediaRecorder.setOnInfoListener(null);
							activity.mediaRecorder.setPreviewDisplay(null);
							activity.mediaRecorder.stop();
							activity.mediaRecorder.reset();
						} catch (Throwable e) {
							e.printStackTrace();
							if (activity.mediaRecorder != null) {
								try {
									activity.mediaRecorder.setOnErrorListener(null);
									activity.mediaRecorder.setOnInfoListener(null);
									activity.mediaRecorder.setPreviewDisplay(null);
									activity.mediaRecorder.release();
									activity.mediaRecorder = null;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				activity.backButton.setVisibility(View.VISIBLE);
				activity.startButton.setText("按住拍");
				activity.recordController.setBackgroundResource(R.drawable.video_controller_btn_bg);
				activity.tipText1.setVisibility(View.GONE);
				activity.tipText2.setVisibility(View.GONE);
				if (activity.timeoutHandler != null) {
					activity.timeoutHandler.removeCallbacksAndMessages(null);
				}
				activity.progressView.stopProgress();
				if (activity.isRecording && activity.mediaRecorder != null) {
					activity.isRecording = false;
					try {
						activity.mediaRecorder.stop();
						activity.mediaRecorder.reset();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				activity.handler.sendEmptyMessageDelayed(0, 500);
				break;
		}
		// Returning true consumes each event, so this view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
