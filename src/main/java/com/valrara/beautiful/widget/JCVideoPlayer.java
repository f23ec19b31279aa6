/*
 * Video player view whose controls drive the single MediaPlayer held by PlayerManager.
 * startPlayback makes this view the manager's currentPlayer, releasing any other one, attaches a
 * SurfaceView through prepareDisplay and asks the manager to play; the manager's callbacks then
 * move the view through setState, which sets control visibility and starts or cancels a repeating
 * progress timer and a one-shot hide timer. Opening fullscreen stores this view as the manager's
 * secondaryListener, and quitFullscreen in the fullscreen copy hands the display back to it.
 * releaseAll detaches the current view and resets the shared player.
 */
package com.valrara.beautiful.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Timer;

/**
 * 视频播放控件：开始/暂停按钮、标题、底部进度条和全屏按钮，播放由 {@link PlayerManager} 的 MediaPlayer 完成。
 * 同一时刻只有一个控件（PlayerManager.currentPlayer）持有播放画面；全屏时由 JCFullScreenActivity 中的控件接管，
 * 退出全屏后交还给原控件。
 * 状态：0 准备中，1 暂停，2 播放中，3 播放完成，4 初始，5 出错
 */
public class JCVideoPlayer extends FrameLayout implements PlayerManager.PlayerListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    /**
     * setState's default branch treats COMPLETE, NORMAL and ERROR alike; only COMPLETE also fills
     * the seek bar to 100.
     */
    static final int STATE_PREPARING = 0;
    static final int STATE_PAUSE = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_COMPLETE = 3;
    static final int STATE_NORMAL = 4;
    static final int STATE_ERROR = 5;

    /**
     * 全屏播放界面是否在前台
     */
    public static boolean fullscreenActive = false;

    Context context;
    /**
     * Starts at NORMAL, so the first tap on start goes to the network check and playback branch.
     */
    int currentState = STATE_NORMAL;
    /**
     * Only read here: when true, the fullscreen button leaves fullscreen instead of opening it.
     */
    boolean fullscreenMode = false;

    ImageView startButton;
    View bottomContainer;
    ProgressBar bottomProgressBar;
    private TextView titleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView fullscreenButton;
    private ProgressBar loadingBar;
    private FrameLayout surfaceContainer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private String url;
    private String title;
    /**
     * May be null; when set it is notified first on every startPlayback.
     */
    private PlayerListener startClickListener;
    /**
     * Each timer is cancelled before a new one is made, so a view holds at most one progress timer
     * and one hide timer.
     */
    private Timer progressTimer;
    private Timer dismissTimer;

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating into this view lets findViewById find the layout's children; the SurfaceView
        // is not in the layout and is added later by prepareDisplay.
        LayoutInflater.from(context).inflate(R.layout.jc_video_player_layout, this);
        surfaceContainer = (FrameLayout) findViewById(R.id.surface_container);
        startButton = (ImageView) findViewById(R.id.start);
        titleView = (TextView) findViewById(R.id.title);
        bottomContainer = findViewById(R.id.layout_bottom);
        seekBar = (SeekBar) findViewById(R.id.progress);
        currentTimeView = (TextView) findViewById(R.id.current);
        totalTimeView = (TextView) findViewById(R.id.total);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 设置视频地址和标题，控件回到初始状态
     */
    public void setUp(String url, String title) {
        this.url = url;
        this.title = title;
        titleView.setText(title);
        // Going to NORMAL cancels both timers and hides the bottom bar, so a reused view drops any
        // earlier playback's controls.
        setState(STATE_NORMAL);
    }

    /**
     * 全屏界面中的控件：全屏按钮变为退出全屏
     */
    public void setUpForFullscreen(String url, String title) {
        this.url = url;
        this.title = title;
        titleView.setText(title);
        // Unlike setUp, this does not call setState, so currentState keeps whatever it had.
        fullscreenButton.setImageResource(R.drawable.video_player_shrink);
    }

    public void setOnStartClickListener(PlayerListener listener) {
        this.startClickListener = listener;
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setState(int state) {
        currentState = state;
        switch (state) {
            case STATE_PREPARING:
                startButton.setVisibility(View.INVISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                break;
            case STATE_PLAYING:
                loadingBar.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setImageResource(R.drawable.video_player_pause);
                bottomContainer.setVisibility(View.VISIBLE);
                // Each start cancels its previous timer first, so repeated PLAYING calls do not
                // stack timers; java.util.Timer runs the tasks on its own background thread.
                startProgressTimer();
                startDismissTimer();
                break;
            case STATE_PAUSE:
                loadingBar.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setImageResource(R.drawable.video_player_play);
                bottomContainer.setVisibility(View.VISIBLE);
                bottomProgressBar.setVisibility(View.INVISIBLE);
                // Only the hide timer stops, so controls stay visible while paused; the progress
                // timer is left running.
                cancelDismissTimer();
                break;
            default:
                cancelProgressTimer();
                cancelDismissTimer();
                loadingBar.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setImageResource(R.drawable.video_player_play);
                bottomContainer.setVisibility(View.INVISIBLE);
                bottomProgressBar.setVisibility(View.INVISIBLE);
                setTitleVisibility(View.VISIBLE);
                if (state == STATE_COMPLETE) {
                    seekBar.setProgress(100);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The start button pauses from PLAYING, resumes from PAUSE, ignores PREPARING, and from
        // NORMAL, COMPLETE or ERROR begins a new playback.
        int id = v.getId();
        if (id == R.id.start) {
            if (currentState == STATE_PLAYING) {
                // run() is called directly, so the task runs synchronously on this thread before
                // the state changes.
                new PausePlayTask(this).run();
                setState(STATE_PAUSE);
            } else if (currentState == STATE_PAUSE) {
                PlayerManager.getInstance().mediaPlayer.start();
                setState(STATE_PLAYING);
            } else if (currentState != STATE_PREPARING) {
                // When getNetworkType returns 2 and the key_pref_switch_3g_4g preference is false,
                // a confirm dialog is shown and NetworkTipClickListener gets this view and the id;
                // otherwise playback starts at once.
                if (CommonUtils.getNetworkType(context) == 2 && !SharedPrefs.getBooleanValue(context, "key_pref_switch_3g_4g", false)) {
                    DialogUtils.showConfirmDialog(context, "您当前正在使用移动网络，继续播放将消耗流量", "取消", "继续播放",
                            new NetworkTipClickListener(this, id));
                } else {
                    startPlayback(id);
                }
            }
        } else if (id == R.id.fullscreen) {
            if (fullscreenMode) {
                fullscreenActive = false;
                quitFullscreen();
            } else if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
                fullscreenActive = true;
                PlayerManager.getInstance().secondaryListener = this;
                JCFullScreenActivity.start(context, currentState, url, title);
            }
        } else if (id == R.id.surface_container) {
            // Tapping the video while playing shows the controls again and restarts the 2.5 s hide
            // timer; other states ignore the tap.
            if (currentState == STATE_PLAYING) {
                bottomContainer.setVisibility(View.VISIBLE);
                bottomProgressBar.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                setTitleVisibility(View.VISIBLE);
                startDismissTimer();
            }
        }
    }

    /**
     * 开始播放：通知外部监听，释放之前的播放控件，由本控件持有画面
     */
    public void startPlayback(int viewId) {
        // Order matters: the old view is released before this one claims the player, and
        // prepareDisplay sets manager.listener to this view before play is called.
        if (startClickListener != null) {
            startClickListener.onPlayerEvent();
        }
        PlayerManager manager = PlayerManager.getInstance();
        if (manager.currentPlayer != null && manager.currentPlayer != this) {
            manager.currentPlayer.release();
        }
        manager.currentPlayer = this;
        prepareDisplay();
        manager.play(context, url);
        setState(STATE_PREPARING);
    }

    /**
     * 创建画面，把 MediaPlayer 的输出和回调交给本控件
     */
    public void prepareDisplay() {
        // The first call creates the surface at index 0, under the controls, and the display is
        // attached later in surfaceCreated; later calls attach at once if the holder is alive, and
        // otherwise wait for surfaceCreated.
        PlayerManager.getInstance().listener = this;
        if (surfaceView == null) {
            surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(this);
            surfaceContainer.addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (surfaceHolder != null) {
            PlayerManager.getInstance().mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * 退出全屏：原来的控件接着显示画面，然后关闭全屏界面
     */
    public void quitFullscreen() {
        // Runs in the fullscreen copy: its timers stop, and if secondaryListener is a
        // JCVideoPlayer, that inline view re-attaches the display, takes this copy's state and
        // becomes currentPlayer before the activity finishes.
        JCFullScreenActivity.skipFinish = true;
        PlayerManager manager = PlayerManager.getInstance();
        cancelProgressTimer();
        cancelDismissTimer();
        if (manager.secondaryListener instanceof JCVideoPlayer) {
            JCVideoPlayer player = (JCVideoPlayer) manager.secondaryListener;
            player.prepareDisplay();
            player.setState(currentState);
            manager.currentPlayer = player;
        }
        manager.secondaryListener = null;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 本控件不再显示画面，回到初始状态；播放器本身由 releaseAll 释放
     */
    public void release() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceContainer.removeView(surfaceView);
            surfaceView = null;
            surfaceHolder = null;
        }
        PlayerManager manager = PlayerManager.getInstance();
        // The manager's references are cleared only if they point to this view, so releasing a
        // stale view leaves the active one attached; the MediaPlayer itself is not touched.
        if (manager.listener == this) {
            manager.listener = null;
        }
        if (manager.currentPlayer == this) {
            manager.currentPlayer = null;
        }
        setState(STATE_NORMAL);
    }

    /**
     * 停止播放并释放所有控件
     */
    public static void releaseAll() {
        PlayerManager manager = PlayerManager.getInstance();
        if (manager.currentPlayer != null) {
            manager.currentPlayer.release();
        }
        manager.listener = null;
        manager.secondaryListener = null;
        // Any exception from reset is printed and ignored, so manager.reset still runs.
        try {
            manager.mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.reset();
    }

    /**
     * 按播放位置刷新进度条和时间
     */
    public void updateProgress() {
        MediaPlayer mediaPlayer = PlayerManager.getInstance().mediaPlayer;
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // A zero or negative duration returns early, which also keeps the division below from
        // dividing by zero.
        if (duration <= 0) {
            return;
        }
        // The 100L makes the product long: 30,000,000 ms times 100 would overflow int; 45,000 of
        // 180,000 ms gives 25, shown as 0:45 and 3:00.
        int progress = (int) (position * 100L / duration);
        seekBar.setProgress(progress);
        bottomProgressBar.setProgress(progress);
        currentTimeView.setText(CommonUtils.formatClock(position / 1000 / 60, position / 1000 % 60));
        totalTimeView.setText(CommonUtils.formatClock(duration / 1000 / 60, duration / 1000 % 60));
    }

    private void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new Timer();
        // The first run has no delay, then one every 300 ms until cancelled.
        progressTimer.schedule(new PlayStateTimerTask(this), 0, 300);
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * 2.5 秒后隐藏控制栏，只留下底部细进度条
     */
    private void startDismissTimer() {
        cancelDismissTimer();
        dismissTimer = new Timer();
        // One-shot, 2500 ms after the last call.
        dismissTimer.schedule(new ProgressTimerTask(this), 2500);
    }

    private void cancelDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    @Override
    public void onPrepared2() {
        // Playback starts as soon as the player is prepared, with no extra user action.
        PlayerManager.getInstance().mediaPlayer.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onBufferingUpdate2(int percent) {
        // The buffered percent fills the same 0 to 100 scale that updateProgress uses for
        // progress.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onError2(int what, int extra) {
        setState(STATE_ERROR);
    }

    @Override
    public void onCompletion2() {
        setState(STATE_COMPLETE);
    }

    @Override
    public void onSeekComplete2() {
    }

    @Override
    public void onVideoSizeChanged2() {
    }

    @Override
    public void onStateChanged() {
        // Re-applies the current state so the visibility and timers match it again.
        setState(currentState);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached only if this view is the manager's listener, so a view that lost
        // the player does not take its output.
        surfaceHolder = holder;
        if (PlayerManager.getInstance().listener == this) {
            PlayerManager.getInstance().mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that prepareDisplay does not hand a destroyed surface to the player.
        surfaceHolder = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The hide timer stops while the user drags, so the controls stay up.
        cancelDismissTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only while PLAYING or PAUSE; progress 50 of a 200,000 ms video seeks to 100,000
        // ms, and the long cast keeps the product from overflowing.
        if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
            MediaPlayer mediaPlayer = PlayerManager.getInstance().mediaPlayer;
            mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * mediaPlayer.getDuration() / 100));
            startDismissTimer();
        }
    }

    /**
     * 点击开始播放时的回调
     */
    public interface PlayerListener {
        /**
         * Called once at the start of each startPlayback, before any other view is released.
         */
        void onPlayerEvent();
    }
}
