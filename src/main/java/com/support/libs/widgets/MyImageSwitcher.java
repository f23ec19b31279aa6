package com.support.libs.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.support.libs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：用Glide加载网络图片，左右滑动切换，定时自动播放，可显示小圆点指示器；
 * 点击时回调 View 的 OnClickListener，用 {@link #getPosition()} 取得当前图片的位置
 */
public class MyImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * 滑动时通知外部是否允许下拉刷新
     */
    public interface OnRefreshEnableListener {
        /**
         * @param isNewEvent 为false时开始左右滑动，应禁止下拉刷新；为true时滑动结束，可以恢复
         */
        void onRefreshEnable(boolean isNewEvent);
    }

    /**
     * 滑动时通知外部是否禁止父布局拦截触摸事件
     */
    public interface OnDisallowInterceptListener {
        /**
         * @param canDisallow 为true时开始左右滑动，父布局不应拦截事件；为false时滑动结束
         */
        void onDisallowIntercept(boolean canDisallow);
    }

    /**
     * 自动播放的间隔（毫秒）
     */
    private static final long AUTO_PLAY_INTERVAL = 4000L;

    /**
     * The builder keeps its own list; setImages() clears it and copies the given URLs in.
     */
    private final List<String> images = new ArrayList<String>();
    /**
     * Uses the main looper, so auto-play switching always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private LinearLayout dotLayout;
    private boolean showIndicator;
    private boolean interceptTouchEvent;
    private OnRefreshEnableListener refreshListener;
    private OnDisallowInterceptListener conflictListener;
    private int position;
    private boolean autoPlay;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean moved;

    /**
     * Reschedules itself after each switch and stops once autoPlay is off or there is at most one
     * image.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && images.size() > 1) {
                // Wraps around; with 3 images, position 2 moves on to 0.
                showImage((position + 1) % images.size());
                handler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public MyImageSwitcher(Context context) {
        this(context, null);
    }

    public MyImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // ViewSwitcher asks the factory for its two child views here, so getCurrentView() and
        // getNextView() are always ImageViews after construction.
        setFactory(this);
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * 设置图片地址并显示第一张，之前的自动播放状态保持不变
     */
    public void setImages(List<String> urls) {
        images.clear();
        if (urls != null) {
            images.addAll(urls);
        }
        // Jumps to the first image without animation by loading it straight into the current view.
        position = 0;
        ImageView current = (ImageView) getCurrentView();
        if (images.isEmpty()) {
            current.setImageDrawable(null);
        } else {
            loadImage(current, images.get(0));
        }
        buildDots();
        // Restarting also resets the interval, so the first switch comes a full interval after the
        // new images are set.
        if (autoPlay) {
            startAutoPlay();
        }
    }

    /**
     * 小圆点的父容器
     */
    public void setDotLayout(LinearLayout dotLayout) {
        this.dotLayout = dotLayout;
        buildDots();
    }

    /**
     * 是否显示小圆点
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        buildDots();
    }

    /**
     * 是否由本控件处理左右滑动；为false时触摸按普通View处理（只响应点击）
     */
    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    /**
     * 切换图片的进入与退出动画
     */
    public void setAnimations(int inAnimation, int outAnimation) {
        setInAnimation(getContext(), inAnimation);
        setOutAnimation(getContext(), outAnimation);
    }

    public void setOnRefreshListener(OnRefreshEnableListener listener) {
        this.refreshListener = listener;
    }

    public void setOnConflictListener(OnDisallowInterceptListener listener) {
        this.conflictListener = listener;
    }

    /**
     * 开始自动播放（多于一张图片时才切换）
     */
    public void startAutoPlay() {
        autoPlay = true;
        // Removing first keeps at most one pending task, however often this is called.
        handler.removeCallbacks(autoPlayTask);
        if (images.size() > 1) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    /**
     * 停止自动播放
     */
    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(autoPlayTask);
    }

    /**
     * 当前显示的图片位置
     */
    public int getPosition() {
        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When swiping is off or there are no images, touches get default View handling and only
        // clicks work.
        if (!interceptTouchEvent || images.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                moved = false;
                // Auto-play pauses while a finger is down; up or cancel resumes it.
                handler.removeCallbacks(autoPlayTask);
                // Returning true on down is what delivers the rest of the gesture to this view.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The direction is decided once, on the first move past touch slop; a mostly
                // vertical first move never becomes a drag, so the parent keeps vertical
                // scrolling.
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    if (Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        setDragging(true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                if (dragging) {
                    setDragging(false);
                    // A swipe must travel more than 30dp. A leftward swipe (dx < 0) moves to the
                    // next image, a rightward swipe to the previous one, wrapping around; for
                    // example, position 0 with size 4 goes to 3.
                    if (images.size() > 1 && Math.abs(dx) > dp(30)) {
                        int size = images.size();
                        showImage(dx < 0 ? (position + 1) % size : (position - 1 + size) % size);
                    }
                } else if (!moved) {
                    // Counts as a click only when the finger never moved past touch slop.
                    performClick();
                }
                resumeAutoPlay();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setDragging(false);
                }
                resumeAutoPlay();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending task while detached; onAttachedToWindow restarts it if autoPlay is
        // still set.
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    private void resumeAutoPlay() {
        if (autoPlay) {
            startAutoPlay();
        }
    }

    /**
     * 开始或结束左右滑动：通知父布局与监听器
     */
    private void setDragging(boolean start) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(start);
        }
        if (conflictListener != null) {
            conflictListener.onDisallowIntercept(start);
        }
        if (refreshListener != null) {
            // The refresh listener gets the opposite flag: false while dragging, true once the
            // drag ends.
            refreshListener.onRefreshEnable(!start);
        }
    }

    private void showImage(int index) {
        // Out-of-range indexes are ignored, and position stays unchanged.
        if (index < 0 || index >= images.size()) return;
        ImageView next = (ImageView) getNextView();
        loadImage(next, images.get(index));
        // showNext() swaps the current and next views using the configured animations.
        showNext();
        position = index;
        updateDots();
    }

    private void loadImage(ImageView view, String url) {
        // The application context ties Glide requests to the app's lifetime rather than to a
        // particular activity.
        Glide.with(getContext().getApplicationContext()).load(url).into(view);
    }

    private void buildDots() {
        if (dotLayout == null) return;
        dotLayout.removeAllViews();
        // Dots are hidden when the indicator is off or there are fewer than two images.
        if (!showIndicator || images.size() <= 1) {
            dotLayout.setVisibility(View.GONE);
            return;
        }
        dotLayout.setVisibility(View.VISIBLE);
        int size = dp(6);
        int margin = dp(3);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.circle_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            dotLayout.addView(dot, params);
        }
        updateDots();
    }

    private void updateDots() {
        if (dotLayout == null) return;
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // Marks exactly the dot at the current position as activated, which the selector
            // background reflects.
            dotLayout.getChildAt(i).setActivated(i == position);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
