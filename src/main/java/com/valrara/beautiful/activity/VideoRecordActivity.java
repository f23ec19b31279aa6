/*
 * Records a video clip from the device camera into a timestamped MP4 in the app temp directory,
 * then replays it so the user can discard or confirm it. setupView builds the layout and attaches
 * a touch listener to the record controller. surfaceCreated opens the camera and starts its
 * preview, and startRecording hands the unlocked camera to a MediaRecorder and schedules
 * RecordFinishHandler. That handler releases the recorder and camera and plays the file on the
 * same surface. onPrepared swaps the record controls for cancel and confirm buttons. The activity
 * and the handler share camera, mediaRecorder, previewPlayer and isRecording, and each side nulls
 * what it has released.
 */
package com.valrara.beautiful.activity;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.multipart.ProgressListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.widget.VideoProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Description : 视频录制
 *
 */
public class VideoRecordActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * Set once in setupView and used both as the recorder output and as the playback source, so
	 * recording again after cancel writes to the same file.
	 */
	String videoPath;
	Camera camera;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	/**
	 * Initial surface height is screen width times 1.21, e.g. 1080 px wide gives 1306 px;
	 * openCamera replaces it once a preview size is chosen.
	 */
	private final float aspectRatio = 1.21f;// 宽高比
	TextView tipText1, tipText2;
	VideoProgressView progressView;
	
	MediaRecorder mediaRecorder;
	/**
	 * Stops startRecording from starting twice and tells RecordFinishHandler whether stop() is
	 * needed, since MediaRecorder.stop throws if recording never started.
	 */
	boolean isRecording = false;
	RecordFinishHandler timeoutHandler;
	Handler handler = new RecordHandler(this);
	ProgressListener progressListener = new RecordProgressListener(this);
	int durationSeconds;
	
	ImageView backButton;
	private RelativeLayout bottomLayout;
	TextView startButton;
	/**
	 * 0 makes surfaceCreated open the camera; any other value makes it replay the recorded file
	 * instead. Cancel resets it to 0.
	 */
	int recordState = 0;
	RelativeLayout recordController;
	private ImageView cancelButton;
	private ImageView confirmButton;
	
	private final int minDurationMs = 45000;
	/**
	 * Delay in milliseconds before RecordFinishHandler ends the recording, 90 seconds.
	 */
	private final int maxDurationMs = 90000;
	private MediaPlayer previewPlayer;// 预览
	long recordStartTime;

	// 到达最长录制时间后停止录制并播放预览
	static class RecordFinishHandler extends Handler {
		/**
		 * Weak references let a pending delayed message run without keeping the activity, recorder
		 * or camera reachable.
		 */
		private WeakReference<MediaRecorder> recorderRef;
		private WeakReference<VideoRecordActivity> activityRef;
		private WeakReference<Camera> cameraRef;

		RecordFinishHandler(MediaRecorder recorder,
							VideoRecordActivity activity,
							Camera camera) {
			recorderRef = new WeakReference<>(recorder);
			activityRef = new WeakReference<>(activity);
			cameraRef = new WeakReference<>(camera);
		}

		@Override
		public void handleMessage(Message msg) {
			MediaRecorder recorder = recorderRef.get();
			VideoRecordActivity activity = activityRef.get();
            
			if (recorder != null) {
				try {
					// Listeners are cleared first so no callbacks arrive while the recorder is
					// being torn down.
					recorder.setOnErrorListener(null);
					recorder.setOnInfoListener(null);
					
					/**
					 * Explicitly disconnect the preview from the recorder.
					 */
					recorder.setPreviewDisplay(null);

					if (activity != null && activity.isRecording) {
						recorder.stop();
					}

					recorder.release();

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			Camera camera = cameraRef.get();
			if (camera != null) {
                try {
                    camera.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
			
			if (activity != null && activity.isRecording) {
				// The new player draws on the same surface the camera preview used; prepareAsync
				// leads to activity.onPrepared, which starts playback.
				MediaPlayer player = new MediaPlayer();
				player.setOnPreparedListener(activity);
				try {
					player.setDataSource(activity.videoPath);
				} catch (IllegalArgumentException | IllegalStateException
						| IOException e) {
					e.printStackTrace();
				}
				player.setDisplay(activity.surfaceHolder);
				player.prepareAsync();
				
				activity.isRecording = false;
				
				try {
					activity.progressView.setVisibility(View.GONE);
					activity.tipText1.setVisibility(View.GONE);
					activity.tipText2.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Nulling these fields stops surfaceDestroyed and openCamera from releasing the
				// recorder and camera a second time.
				activity.mediaRecorder = null;
				activity.camera = null;
				activity.previewPlayer = player;
			}
		}
	}

	@Override
	protected void setupView() {
		if (mToolbar != null) {
			mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
		}
		
		// 保证路径存在
		File videoDir = new File(AppPaths.tempDir);
		// mkdirs returns false when the directory already exists, so its result is ignored.
		videoDir.mkdirs();

		videoPath = AppPaths.tempDir + "svtempvideo"
				+ System.currentTimeMillis() + ".mp4";
		
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		startButton = (TextView) findViewById(R.id.tv_start);
		startButton.setText("按住拍");
		recordController = (RelativeLayout) findViewById(R.id.record_controller);
		recordController.setBackgroundResource(R.drawable.video_controller_btn_bg);
		recordController.setOnTouchListener(touchListener);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setKeepScreenOn(true);
		holder.addCallback(this);
		// Push-buffer type is what camera preview needs on older Android releases; newer releases
		// set it automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		tipText1 = (TextView) findViewById(R.id.tv_tip1);
		tipText2 = (TextView) findViewById(R.id.tv_tip2);
		tipText1.setVisibility(View.GONE);
		tipText2.setVisibility(View.GONE);
		progressView = (VideoProgressView) findViewById(R.id.video_progress);
		
		cancelButton = (ImageView) findViewById(R.id.img_cancel);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		confirmButton = (ImageView) findViewById(R.id.img_confirm);
		confirmButton.setVisibility(View.GONE);
		confirmButton.setOnClickListener(this);
		
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		int videoHeight = (int) (AppPaths.screenWidth * aspectRatio);
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
		ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
		// Bottom bar takes the screen height left below the preview, but never less than the
		// dimension resource, so the controls keep a minimum height.
		bottomLayoutParams.height = (int) Math.max(getResources().getDimension(R.dimen.video_record_start_layout_height), AppPaths.screenHeight - videoHeight);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
	}

	/**
	 * Assigned during construction, so the listener exists before setupView and openCamera attach
	 * it.
	 */
	private View.OnTouchListener touchListener = new VideoRecordTouchListener(this);

	@Override
	public int getLayoutResource() {
		return R.layout.activity_video_record_layout;
	}

	/**
	 * Returns true only when the recorder actually started; on each false path the progress view
	 * is hidden.
	 */
	final boolean startRecording() {
		if (camera == null) {
			openCamera();
		}

		if (isRecording || camera == null) {
			progressView.setVisibility(View.INVISIBLE);
			return false;
		}

		try {
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
			}
			// 先锁定再解锁，交给 MediaRecorder 使用
			try {
				camera.lock();
				camera.unlock();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			
			// MediaRecorder needs this order: camera and source, then output format, then size,
			// bitrate and encoder, then output file, prepare and start.
			mediaRecorder.setCamera(camera);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoSize(640, 480);
			// 1024 × 1024 = 1,048,576 bits per second.
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			// Rotation hint of 90 matches the display orientation set in openCamera, so portrait
			// clips play upright.
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			
			File videoDir = new File(AppPaths.tempDir);
			videoDir.mkdirs();
			
			mediaRecorder.setOutputFile(videoPath);
			recordStartTime = System.currentTimeMillis();
			
			startButton.setText("拍摄中");
			
			mediaRecorder.prepare();
			mediaRecorder.start();
			isRecording = true;

            // A new handler per recording captures the current recorder and camera; its message
            // fires 90000 ms after start.
            timeoutHandler = new RecordFinishHandler(mediaRecorder, this, camera);
			timeoutHandler.sendEmptyMessageDelayed(0, maxDurationMs);
			
			progressView.startProgress();
			backButton.setVisibility(View.GONE);
			
			return true;
		} catch (RuntimeException | IOException e) {
			// The recorder is kept, not released, on failure; the next openCamera releases it and
			// creates a new one.
			isRecording = false;
			ToastUtils.showText(this,"录制失败，请检查视频设备是否正常，权限是否开启");
			e.printStackTrace();
		}
		progressView.setVisibility(View.INVISIBLE);
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		if (recordState == 0) {
			openCamera();
		} else {
			playPreview();
		}
	}

	// 重新打开相机，调整预览尺寸并开始预览
	private void openCamera() {
		// The touch listener is detached while the camera is reopened so a touch cannot start
		// recording on a half-configured camera, and it is restored on each exit path.
		recordController.setOnTouchListener(null);
		if (camera != null) {
			camera.release();
			camera = null;
		}
		
		try {
			camera = Camera.open();
		} catch (Exception e) {
			ToastUtils.showText(this,"录制失败，请检查设备是否正常，权限是否开启");
			e.printStackTrace();
		}
		if (camera == null) {
			recordController.setOnTouchListener(touchListener);
			return;
		}

		// Locked while parameters and preview are configured; unlocked at the end so MediaRecorder
		// can take it.
		camera.lock();
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> psizes = params.getSupportedPreviewSizes();
		if (psizes != null) {
			Camera.Size size = null;
			// The longer surface side is passed as width and the shorter as height because camera
			// preview sizes are listed in landscape.
			size = chooseOptimalPreviewSize(psizes, Math.max(surfaceView.getWidth(), surfaceView.getHeight()), Math.min(surfaceView.getWidth(), surfaceView.getHeight()));
			params.setPreviewSize(size.width, size.height);

			// Height is screen width scaled by the preview ratio; e.g. 1080 px screen and 1280×720
			// preview gives 1080 × 1280 / 720 = 1920.
			int videoHeight = (int) ((float) AppPaths.screenWidth * size.width) / size.height;
			surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
			
			ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
			bottomLayoutParams.height = (int) Math.max(getResources().getDimension(R.dimen.video_record_start_layout_height), AppPaths.screenHeight - videoHeight);
			bottomLayout.setLayoutParams(bottomLayoutParams);
			
			// Preview is rotated 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
			camera.setParameters(params);
		}

		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
			// On a preview failure the camera is released and left null, so startRecording opens
			// it again and returns false if that fails too.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}

		if (camera != null) {
			camera.unlock();
		}
		
		if (mediaRecorder != null) {
			try {
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				mediaRecorder.setPreviewDisplay(null);
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A fresh recorder is left ready for startRecording after any previous one was released.
		mediaRecorder = new MediaRecorder();
		recordController.setOnTouchListener(touchListener);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Pending messages are removed first so the timeout handler cannot stop or replay after
		// the surface is gone.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (timeoutHandler != null)
			timeoutHandler.removeCallbacksAndMessages(null);
		surfaceHolder = null;
		
		if (mediaRecorder != null) {
			try {
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				mediaRecorder.setPreviewDisplay(null);
				mediaRecorder.release();
			} catch (Throwable e) {
				e.printStackTrace();
			} 
		}
		mediaRecorder = null;
		if (camera != null) {
			try {
				camera.release();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		camera = null;
		
		if (previewPlayer != null) {
			try {
				previewPlayer.setOnCompletionListener(null);
				previewPlayer.setOnErrorListener(null);
				previewPlayer.setOnInfoListener(null);
				previewPlayer.setOnPreparedListener(null);
				previewPlayer.setOnSeekCompleteListener(null);
				previewPlayer.setOnVideoSizeChangedListener(null);
				previewPlayer.release();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Among sizes whose width/height ratio is within 0.1 of the target, picks the one whose height
	 * is closest to the target height; the strict less-than keeps the first of equal candidates.
	 * If none match the ratio, the closest height wins regardless of ratio. Example: target
	 * 1920×1080 (1.778) with sizes 640×480 (1.333) and 1280×720 (1.778) skips 640×480 and returns
	 * 1280×720.
	 */
	private Camera.Size chooseOptimalPreviewSize(List<Camera.Size> sizes,
			int width, int height) {

		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) width / height;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			Log.e("camera", "width:" + size.width + ";height:" + size.height);
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	
	/**
	 * Plays the recorded file on the current surface; onPrepared starts playback once it is ready.
	 */
	final void playPreview() {
		previewPlayer = new MediaPlayer();
		previewPlayer.setOnPreparedListener(this);
		try {
			previewPlayer.setDataSource(videoPath);
			Log.v("Next:::", "surfaceDestroyed called");
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			e.printStackTrace();
		}

		previewPlayer.setDisplay(surfaceHolder);
		previewPlayer.prepareAsync();
	}

	private void stopPreview() {
		MediaPlayer player = previewPlayer;
		try {
			if (player != null) {
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
				player.setOnInfoListener(null);
				player.setOnPreparedListener(null);
				player.setOnSeekCompleteListener(null);
				player.setOnVideoSizeChangedListener(null);
				try {
					// stop has its own try because it throws on a player that never prepared, and
					// release must still run.
					player.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void animateControls() {
		// Offset is half the screen width minus the margin, e.g. 540 − 40 = 500 px; cancel slides
		// left and confirm slides right over 200 ms.
		int animOffset = AppPaths.screenWidth / 2 - getResources().getDimensionPixelOffset(R.dimen.video_record_cancel_btn_margin);
		com.nineoldandroids.animation.ObjectAnimator anim1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(cancelButton, "translationX", new float[] { 0f, -animOffset });
		anim1.setDuration(200L);
		anim1.setInterpolator(new DecelerateInterpolator());
		com.nineoldandroids.animation.ObjectAnimator anim2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(confirmButton, "translationX", new float[] { 0f, animOffset });
		anim2.setDuration(200L);
		anim2.setInterpolator(new DecelerateInterpolator());
		anim1.start();
		anim2.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Duration is rounded to whole seconds, e.g. 44600 ms gives 44.6 and then 45.
		durationSeconds = Math.round(mp.getDuration() / 1000.0f);
		mp.start();
		animateControls();
		if (recordController != null) {
			recordController.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_cancel:
			// Cancel restores the record controls, sets recordState to 0, releases the player and
			// reopens the camera for a new take.
			recordController.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			recordState = 0;
			stopPreview();
			openCamera();
			backButton.setVisibility(View.VISIBLE);
			break;
		case R.id.img_confirm:
			// A network type of 0 is treated as no connection, and confirming stops here.
			if (CommonUtils.getNetworkType(this) == 0) {
				ToastUtils.showText(this,"网络连接不可用，请检查网络设置");
				return;
			}
			
			ConfirmRecordTask confirmRecordTask = new ConfirmRecordTask(this);
			confirmRecordTask.start();
			break;
		default:
			break;
		}
	}
}
