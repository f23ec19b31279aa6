/*
 * Draws a window of a bitmap stretched over the whole view, with the window's left edge taken from
 * scrollOffset. setImageResource starts a BitmapLoadThread and posts scrollRunnable after 50 ms;
 * both receive this view and work on its package-visible fields. onDraw draws nothing until a
 * bitmap is present and the view has a height.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 来回横向缓慢滚动显示一张图片：图片由 BitmapLoadThread 在子线程加载，ScrollAnimationRunnable 每 50 毫秒移动一步
 */
public class PictureScrollView extends View {
    Context context;
    int imageId;
    Bitmap bitmap;
    float imageWidth;
    float imageHeight;
    Rect srcRect = new Rect();
    float viewWidth;
    float viewHeight;
    /**
     * 0 向右滚动，1 向左滚动
     */
    int offset = 0;
    float scrollOffset = 0;
    Runnable scrollRunnable = new ScrollAnimationRunnable(this);
    private RectF dstRect = new RectF();

    public PictureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 设置要显示的图片资源并开始滚动
     */
    public void setImageResource(int resId) {
        imageId = resId;
        new BitmapLoadThread(this).start();
        // Removing the pending post first keeps repeated calls from queuing a second runnable.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, 50L);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || viewHeight == 0) {
            return;
        }
        int left = (int) scrollOffset;
        // The window keeps the view's aspect ratio at the image's full height: a 1080x360 view
        // over a 600 px tall image takes 1800 px, starting at scrollOffset.
        srcRect.set(left, 0, left + (int) (viewWidth / viewHeight * imageHeight), (int) imageHeight);
        dstRect.set(0, 0, viewWidth, viewHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }
}
