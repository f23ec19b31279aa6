/*
 * Drives a hold-to-record screen for portrait video that previews the back camera, records an MP4
 * to a temporary file, then plays the clip back so it can be discarded or uploaded. On API 21 and
 * above it uses camera2: openCamera sizes the preview and asks CameraManager to open camera "0",
 * and prepareRecorder builds a capture session that feeds both the preview surface and the
 * MediaRecorder surface. Below API 21 it uses the legacy Camera, unlocking it so MediaRecorder can
 * take it over in startRecording. A RecordTimeoutHandler stops recording after maxDuration, closes
 * the camera and starts playback, whose onPrepared callback swaps the record button for cancel and
 * confirm. The surface callbacks open the camera or start playback depending on recordState, and
 * release everything when the surface goes away.
 */
package com.valrara.beautiful.activity;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.support.libs.utils.TraceLog;
import com.support.libs.volley.toolbox.UploadListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.widget.VideoProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class VideoRecord2Activity extends BaseActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    /**
     * Height-to-width ratio of the preview area used by setupView before any camera size is known;
     * on a 1080-pixel-wide screen it gives a 1306-pixel-high SurfaceView.
     */
    private final float previewRatio = 1.21f;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    ImageView backButton;
    String videoPath;
    /**
     * Read by surfaceCreated to choose between reopening the camera preview (0) and playing the
     * recorded file (any other value); the cancel button sets it back to 0.
     */
    int recordState = 0;// state ,0 record; otherwise play
    TextView tipText1;
    TextView tipText2;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private final int minDuration = 45 * 1000; // 录制最小时长 ms
    /**
     * Delay in milliseconds of the message posted to RecordTimeoutHandler when recording starts,
     * so a recording ends on its own after 90 seconds.
     */
    private final int maxDuration = 90 * 1000; // 录制最大时长 ms
    /**
     * Wall-clock time at which MediaRecorder was started; set in both startRecording branches.
     */
    long recordStartTime;
    RecordTimeoutHandler timeoutHandler;
    RelativeLayout recordController;
    TextView startText;
    VideoProgressView progressView;
    /**
     * Guards startRecording against a second start and tells RecordTimeoutHandler whether stop()
     * and playback are needed; it is set only after MediaRecorder.start() returns.
     */
    boolean isRecording = false;

    /**
     * Length of the played-back clip in whole seconds, rounded in onPrepared.
     */
    int videoDuration;
    UploadListener responseListener = new UploadResponseListener(this);

    Handler messageHandler = new MessageHandler(this);

    // <editor-fold desc="相机操作">
    private Camera legacyCamera;
    /**
     * Non-null only while a camera2 device is open; startRecording treats null as a request to
     * open the camera and returns early.
     */
    CameraDevice cameraDevice;
    private String cameraId;
    private CameraManager cameraManager;
    private CameraDevice.StateCallback cameraStateCallback;
    Handler backgroundHandler;
    CaptureRequest.Builder captureRequestBuilder;
    CameraCaptureSession captureSession;
    private Handler mainHandler;

    /**
     * Closes any open camera and releases the previous MediaRecorder first, so each call starts
     * from no camera and ends with a new, unconfigured MediaRecorder.
     */
    private void openCamera() {
        closeCamera();
        if (null != mediaRecorder) {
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
        // On camera2 the camera opens asynchronously through CameraStateCallback on the main
        // thread, while later capture-session callbacks run on the "Camera2" background thread
        // started here.
        if (Build.VERSION.SDK_INT >= 21) {
            cameraStateCallback = new CameraStateCallback(this);
            HandlerThread handlerThread = new HandlerThread("Camera2");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
            mainHandler = new Handler(this.getMainLooper());
            // The id is fixed to "0" rather than looked up from the camera list.
            cameraId = "0";
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size supportedSize = null;
                // Picks the preview size with the largest pixel area; on a tie the earlier size
                // stays, because the running best is only replaced by a strictly larger area.
                Size[] previewSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                if (null == previewSizes) {
                } else {
                    supportedSize = previewSizes[0];
                    for (Size size : previewSizes) {
                        Log.e("TAG", "------- size.getWidth()===" + size.getWidth() + ",size.getHeight()===" + size.getHeight());
                        // For sizes 1280x720 then 1920x1080, the second has more pixels and
                        // becomes supportedSize; a later 640x480 is replaced by the kept
                        // 1920x1080.
                        if (size.getWidth() * size.getHeight() > supportedSize.getWidth() * supportedSize.getHeight()) {
                        } else {
                            size = supportedSize;
                        }
                        supportedSize = size;
                    }
                }
                if (supportedSize != null) {
                    //根据比例调整surfaceView
                    int width = (int) ((float) AppPaths.screenWidth * supportedSize.getWidth()) / supportedSize.getHeight();
                    RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width);
                    surfaceView.setLayoutParams(wrapParams);
                    ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                    // The bottom controls take whatever height is left under the preview, but
                    // never less than the start-layout dimension; with a 2340-pixel screen and a
                    // 1920 preview, the height is 420 or the dimension if larger.
                    layoutParams.height = (int) Math.max(getResources().getDimension(R.dimen.video_record_start_layout_height), AppPaths.screenHeight - width);
                    bottomLayout.setLayoutParams(layoutParams);
                }
                cameraManager.openCamera(cameraId, cameraStateCallback, mainHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // If the back camera cannot be opened, legacyCamera stays null and the preview
                // setup below is skipped after the toast.
                legacyCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception e) {
                ToastUtils.showText(this, "录制失败，请检查设备是否正常，权限是否开启2");
                e.printStackTrace();
            }
            if (legacyCamera != null) {
                // The camera is locked while its parameters and preview are changed, then unlocked
                // at the end so MediaRecorder.setCamera can use it later.
                legacyCamera.lock();
                List<Camera.Size> previewSizes = legacyCamera.getParameters().getSupportedPreviewSizes();
                if (previewSizes != null) {
                    // The longer and shorter SurfaceView sides are passed so they match the
                    // landscape orientation of the camera's preview sizes.
                    Camera.Size bestPreviewSize = chooseBestPreviewSize(previewSizes, Math.max(surfaceView.getWidth(), surfaceView.getHeight()), Math.min(surfaceView.getWidth(), surfaceView.getHeight()));
                    Camera.Parameters parameters = legacyCamera.getParameters();
                    parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                    //根据尺寸调整surfaceView
                    int width = (int) ((float) AppPaths.screenWidth * bestPreviewSize.width) / bestPreviewSize.height;
                    RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width);
                    surfaceView.setLayoutParams(wrapParams);
                    ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                    layoutParams.height = (int) Math.max(getResources().getDimension(R.dimen.video_record_start_layout_height), AppPaths.screenHeight - width);
                    bottomLayout.setLayoutParams(layoutParams);
                    // Rotates the preview by 90 degrees so the landscape sensor image appears
                    // upright in portrait; the recorded file gets the same turn through
                    // setOrientationHint.
                    legacyCamera.setDisplayOrientation(90);
                    legacyCamera.setParameters(parameters);
                }
                try {
                    legacyCamera.setPreviewDisplay(surfaceHolder);
                    legacyCamera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A preview that cannot be attached closes and nulls the camera, which the
                    // null check below then respects.
                    closeCamera();
                }
                if (legacyCamera != null) {
                    legacyCamera.unlock();
                }
            }
            // The touch listener is reattached only on this legacy path, since resetCamera removes
            // it before calling openCamera.
            recordController.setOnTouchListener(recordTouchListener);
        }
        mediaRecorder = new MediaRecorder(); // Create MediaRecorder
    }

    /**
     * Needs cameraDevice to be open and surfaceHolder to be set; the recorder must be prepared
     * before its input surface can be added to the capture request and session.
     */
    final void prepareRecorder() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                if (captureSession != null) {
                    // An existing session is closed first because a new one is built that also
                    // includes the recorder's surface.
                    captureSession.close();
                    captureSession = null;
                }
                if (null == mediaRecorder) {
                    mediaRecorder = new MediaRecorder();
                }
                // The surface source makes MediaRecorder take frames from its own input surface,
                // which camera2 fills through the capture session.
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncodingBitRate(512 * 1000);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoSize(640, 480);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setOrientationHint(90); // 旋转摄像头方向，是人像视频竖直方向显示
                mediaRecorder.setOutputFile(videoPath);
                try {
                    // If prepare fails the method returns quietly, leaving no capture session, so
                    // startRecording's later start() call ends in its own failure toast.
                    mediaRecorder.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The record template is aimed at both the on-screen preview and the encoder, so
                // one repeating request can drive preview and recording together.
                captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                captureRequestBuilder.addTarget(surfaceHolder.getSurface());
                captureRequestBuilder.addTarget(mediaRecorder.getSurface());
                cameraDevice.createCaptureSession(Arrays.asList(surfaceHolder.getSurface(), mediaRecorder.getSurface()), new CaptureSessionStateCallback(this), backgroundHandler);
            } catch (Exception e) {
                isRecording = false;
                progressView.setVisibility(View.INVISIBLE);
                ToastUtils.showText(this, "录制失败，请检查设备是否正常，权限是否开启4");
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the camera for the running API level only and nulls the matching field; errors are
     * logged and not rethrown, so callers continue their own cleanup.
     */
    private void closeCamera() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (captureSession != null) {
                try {
                    captureSession.close();
                    captureSession = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != cameraDevice) {
                try {
                    cameraDevice.close();
                    cameraDevice = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    TraceLog.error("csy_camera_colse", e.toString());
                }
            }
        } else {
            if (legacyCamera != null) {
                try {
                    // The preview callback is cleared and the preview stopped before release, each
                    // in its own try so a failure in one still lets release run.
                    legacyCamera.setPreviewCallback(null);
                    legacyCamera.stopPreview();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    legacyCamera.release();
                    legacyCamera = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                    TraceLog.error("csy_camera_colse", e.toString());
                }
            }
        }
    }

    /**
     * Returns the size whose aspect ratio is within 0.1 of destWidth/destHeight and whose height
     * is closest to destHeight; if none fits the ratio, the closest height overall wins, and null
     * comes back only for a null or empty list.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> previewSizes, int destWidth, int destHeight) {
        double aspectRatio = (double) destWidth / (double) destHeight;
        final double ASPECT_TOLERANCE = 0.1;
        double minDiff = Double.MAX_VALUE;

        Camera.Size optimalSize = null;
        if (previewSizes == null) {
            return optimalSize;
        }
        for (Camera.Size previewSize : previewSizes) {
            double currentAspectRatio = (double) previewSize.width / (double) previewSize.height;
            Log.e("csy", "width:" + previewSize.width + ";height:" + previewSize.height);
            // With a 1920x1080 target (ratio 1.78), 640x480 (ratio 1.33) is skipped, while
            // 1280x720 (height difference 360) gives way to 1920x1080 (difference 0).
            if (Math.abs(currentAspectRatio - aspectRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // Try to find the size whose height is closest to the target height
            if (Math.abs(previewSize.height - destHeight) < minDiff) {
                optimalSize = previewSize;
                minDiff = Math.abs(previewSize.height - destHeight);
            }
        }
        if (optimalSize == null) {
            // No aspect ratio constraint, try to find the size whose height is closest to the target height
            minDiff = Double.MAX_VALUE;
            for (Camera.Size previewSize : previewSizes) {
                if (Math.abs(previewSize.height - destHeight) < minDiff) {
                    optimalSize = previewSize;
                    minDiff = Math.abs(previewSize.height - destHeight);
                }
            }
        }
        return optimalSize;
    }


    // </editor-fold>

    @Override
    protected void setupView() {
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
        }

        // temp
        new File(AppPaths.tempDir).mkdirs();
        // A timestamp in the file name gives each opening of the screen its own output file in the
        // temp directory, created just above.
        videoPath = AppPaths.tempDir + "svtempvideo" + System.currentTimeMillis() + ".mp4";
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
        startText = (TextView) findViewById(R.id.tv_start);
        startText.setText("按住拍");
        // recordController
        recordController = (RelativeLayout) findViewById(R.id.record_controller);
        recordController.setBackgroundResource(R.drawable.video_controller_btn_bg);
        // Touches on the record button go to RecordTouchListener, which is built from this
        // activity in the field initializer further down.
        recordController.setOnTouchListener(recordTouchListener);

        SurfaceHolder holder = surfaceView.getHolder();
        holder.setKeepScreenOn(true);
        // Camera and playback setup wait for surfaceCreated, since both need a live SurfaceHolder.
        holder.addCallback(this); // 添加回调
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated setting

        // tips
        tipText1 = (TextView) findViewById(R.id.tv_tip1);
        tipText2 = (TextView) findViewById(R.id.tv_tip2);
        tipText1.setVisibility(View.GONE);
        tipText2.setVisibility(View.GONE);

        // progress
        progressView = (VideoProgressView) findViewById(R.id.video_progress);
        // cancel/confirm button
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setVisibility(View.GONE);
        confirmButton = (ImageView) findViewById(R.id.img_confirm);
        confirmButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        //根据尺寸调整surfaceView
        int width = (int) (AppPaths.screenWidth * previewRatio);
        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width);
        surfaceView.setLayoutParams(wrapParams);
        ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
        layoutParams.height = (int) Math.max(getResources().getDimension(R.dimen.video_record_start_layout_height), AppPaths.screenHeight - width);
        bottomLayout.setLayoutParams(layoutParams);
        // close
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
    }

    private RelativeLayout bottomLayout;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_video_record_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cancel:
                // 回到录制状态
                recordController.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                recordState = 0; // 切换到录制状态
                releasePlayer(); // 停止播放器,并释放资源
                resetCamera(); // 打开相机
                backButton.setVisibility(View.VISIBLE);
                break;
            case R.id.img_confirm:
                int networkType = CommonUtils.getNetworkType(VideoRecord2Activity.this);
                // A network type of 0 is treated as having no connection, and the upload is not
                // started.
                if (networkType == 0) {// 无网络
                    ToastUtils.showText(VideoRecord2Activity.this, "网络连接不可用，请检查网络设置");
                } else {
                    // The upload runs on a separate thread built from this activity.
                    new UploadThread(this).start(); // 子线程
                }
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    // <editor-fold desc="Callback">
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // The surface is recreated when the activity returns to the foreground, so this choice
        // restores either the live preview or playback of the recorded clip.
        if (recordState == 0) {
            // start preview
            resetCamera();
        } else {
            playRecordedVideo();
        }
    }

    final void resetCamera() {
        // The record button is disabled while the camera reopens; only the legacy branch of
        // openCamera reattaches it.
        recordController.setOnTouchListener(null);
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pending messages are dropped so the timeout cannot reach a recorder or camera that are
        // released below.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        closeCamera();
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
        // Nulled outside the try so a failed release still leaves no stale recorder for later
        // calls.
        mediaRecorder = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnVideoSizeChangedListener(null);
                mediaPlayer.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Cleared so no later playback or recorder setup uses a surface that no longer exists.
        surfaceHolder = null;
    }
    // </editor-fold>

    final void playRecordedVideo() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        try {
            mediaPlayer.setDataSource(videoPath);
            Log.v("Next:::", "surfaceDestroyed called");
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        // The player draws on the same SurfaceHolder the camera preview used, which is why the
        // camera must already be closed.
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.prepareAsync();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        // Works on a local copy of the field; listeners are cleared before stop and release so no
        // callbacks fire on a released player.
        MediaPlayer mediaPlayer = this.mediaPlayer;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnVideoSizeChangedListener(null);
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Converts milliseconds to seconds with rounding, so a 45,600 ms clip gives 46.
        videoDuration = Math.round(mp.getDuration() / 1000f);
        // Also serves as the prepared callback for the player made by RecordTimeoutHandler, so
        // both playback paths end here.
        mp.start();
        // 播放按钮动画
        animateButtons();
        // UI
        if (recordController != null) {
            recordController.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    // <editor-fold desc="Animation">
    private void animateButtons() {
        // Each button slides from the center by half the screen width less the margin; with a
        // 1080-pixel screen and a 60-pixel margin it moves 480 pixels.
        float offSet = AppPaths.screenWidth / 2 - getResources().getDimensionPixelOffset(R.dimen.video_record_cancel_btn_margin);
        // cancel button
        com.nineoldandroids.animation.ObjectAnimator cancelAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(cancelButton, "translationX", new float[]{0, -offSet});
        cancelAnimator.setDuration(200L);
        cancelAnimator.setInterpolator(new DecelerateInterpolator());
        // confirm button
        com.nineoldandroids.animation.ObjectAnimator confirmAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(confirmButton, "translationX", new float[]{0, offSet});
        confirmAnimator.setDuration(200L);
        confirmAnimator.setInterpolator(new DecelerateInterpolator());
        // start animation
        cancelAnimator.start();
        confirmAnimator.start();
    }
    // </editor-fold>

    // 自定义onTouch响应
    View.OnTouchListener recordTouchListener = new RecordTouchListener(this);

    /**
     * Holds the recorder and activity through weak references, so a delayed message does not keep
     * either alive after the screen is gone.
     */
    static class RecordTimeoutHandler extends Handler {

        private WeakReference<MediaRecorder> recorderRef;
        private WeakReference<VideoRecord2Activity> activityRef;

        RecordTimeoutHandler(MediaRecorder recorder, VideoRecord2Activity activity) {
            recorderRef = new WeakReference<>(recorder);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            MediaRecorder recorder = recorderRef.get();
            final VideoRecord2Activity activity = activityRef.get();
            if (recorder != null) { // stop recording
                try {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    if(activity!=null){
                        // stop() is called only while a recording is running; release() then
                        // always frees the recorder.
                        if (activity.isRecording) {
                            recorder.stop();
                        }
                    }
                    recorder.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (activity != null) {
                // The camera is closed after the recorder is stopped so playback can take over
                // the surface.
                activity.closeCamera();
                // Playback and the state hand-off happen only if a recording was running, so a
                // message after recording ended only releases and closes.
                if (activity.isRecording) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(activity);
                    try {
                        mediaPlayer.setDataSource(activity.videoPath);
                    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    // Playback reuses the activity's current surface; prepareAsync then lets
                    // onPrepared start the clip and show cancel and confirm.
                    mediaPlayer.setDisplay(activity.surfaceHolder);
                    mediaPlayer.prepareAsync();
                    activity.isRecording = false;
                    try {
                        activity.progressView.setVisibility(View.GONE);
                        activity.tipText1.setVisibility(View.GONE);
                        activity.tipText2.setVisibility(View.GONE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The released recorder and camera are detached from the activity, and the new
                    // player is stored so releasePlayer and surfaceDestroyed can free it.
                    activity.mediaRecorder = null;
                    activity.legacyCamera = null;
                    activity.mediaPlayer = mediaPlayer;
                }
            }
        }
    }


    /**
     * Starts recording with the camera already open, or opens it and returns; once it starts, it
     * schedules the timeout and shows the in-progress UI.
     */
    final void startRecording() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (cameraDevice == null) { // open camera
                // Camera2 opening reports back through a callback, so cameraDevice is normally
                // still null right after this call and the check below returns.
                openCamera();
            }
            if (isRecording || cameraDevice == null) {
                return;
            }
            try {
                // Needs prepareRecorder to have run; start() on an unprepared recorder throws and
                // lands in the failure branch.
                mediaRecorder.start();
                recordStartTime = System.currentTimeMillis();
                startText.setText("拍摄中");
                // A new handler holds this recorder and posts the stop message to run after
                // maxDuration.
                timeoutHandler = new RecordTimeoutHandler(mediaRecorder, this);
                timeoutHandler.sendEmptyMessageDelayed(0, maxDuration);
                progressView.startProgress(); // start progress
                backButton.setVisibility(View.GONE);
                isRecording = true;
                tipText2.setVisibility(View.VISIBLE);
                tipText1.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                isRecording = false;
                progressView.setVisibility(View.INVISIBLE);
                ToastUtils.showText(this, "录制失败，请检查设备是否正常，权限是否开启5");
            }
        } else {
            if (legacyCamera == null) { // open camera
                // The legacy open is synchronous, so the camera can be used on the same call if it
                // opened.
                openCamera();
            }
            if (isRecording || legacyCamera == null) {
                return;
            }
            try {
                // Step 1: Unlock and set camera to MediaRecorder
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                }
                // The camera is locked and unlocked again just before setCamera, which needs the
                // camera unlocked.
                legacyCamera.lock();
                legacyCamera.unlock();
                mediaRecorder.setCamera(legacyCamera);
                // Step 2: Set sources
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // Step 3: Set output format and encoding
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoSize(640, 480);
                mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
                mediaRecorder.setOrientationHint(90); // 旋转摄像头方向，是人像视频竖直方向显示
                // Step 4: Set the preview output
                if (surfaceHolder != null) {
                    // Without a surface the recording is set up with no preview display.
                    mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                }
                // Step 5: Set the output file
                String path = videoPath;
                mediaRecorder.setOutputFile(path);
                recordStartTime = System.currentTimeMillis();
                startText.setText("拍摄中");
                // Step 6: Prepare and start the configured MediaRecorder
                mediaRecorder.prepare();
                mediaRecorder.start();
                //Handler set maxDuration
                timeoutHandler = new RecordTimeoutHandler(mediaRecorder, this);
                timeoutHandler.sendEmptyMessageDelayed(0, maxDuration);
                // progress start
                progressView.startProgress();
                backButton.setVisibility(View.GONE);
                isRecording = true;
                tipText2.setVisibility(View.VISIBLE);
                tipText1.setVisibility(View.GONE);
            } catch (RuntimeException | IOException e) {
                isRecording = false;
                progressView.setVisibility(View.INVISIBLE);
                ToastUtils.showText(this, "录制失败，请检查设备是否正常，权限是否开启6");
                e.printStackTrace();
            }
        }
    }

    // Stop recording and release the resources immediately
    final void stopRecording() {
        if (Build.VERSION.SDK_INT >= 21) {
            closeCamera();
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.setOnErrorListener(null);
                    mediaRecorder.setOnInfoListener(null);
                    mediaRecorder.setPreviewDisplay(null);
                    // stop() throws RuntimeException if it fails, for example when too little data
                    // was recorded; reset() keeps the recorder reusable.
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // When stopping fails, the recorder is released and nulled so openCamera or
                    // startRecording creates a fresh one.
                    if (mediaRecorder != null) {
                        try {
                            mediaRecorder.setOnErrorListener(null);
                            mediaRecorder.setOnInfoListener(null);
                            mediaRecorder.setPreviewDisplay(null);
                            mediaRecorder.release();
                            mediaRecorder = null;
                        } catch (Exception theE) {
                            theE.printStackTrace();
                        }
                    }
                }
            }
        } else {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.setOnErrorListener(null);
                    mediaRecorder.setOnInfoListener(null);
                    mediaRecorder.setPreviewDisplay(null);
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (mediaRecorder != null) {
                        try {
                            mediaRecorder.setOnErrorListener(null);
                            mediaRecorder.setOnInfoListener(null);
                            mediaRecorder.setPreviewDisplay(null);
                            mediaRecorder.release();
                            mediaRecorder = null;
                        } catch (Exception theE) {
                            theE.printStackTrace();
                        }
                    }
                }
            }
            // The legacy camera is released only after the recorder that was using it has stopped.
            closeCamera();
        }
    }

}
