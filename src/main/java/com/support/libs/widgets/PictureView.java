/*
 * Draws a bitmap through a Matrix under a fixed-size crop frame centered in the view, and paints a
 * translucent mask around the frame. fitImage resets the matrix so the image covers the frame and
 * is centered. Touch then moves the image with one finger or scales it around the pinch midpoint
 * with two, and keepFrameCovered corrects the matrix after each move so the frame stays fully
 * covered. The frame is recomputed before each use and falls back to screen size minus the status
 * bar while the view has no size, which needs setScreenParam called first. getImage renders the
 * frame area through the same matrix into a new bitmap.
 */
package com.support.libs.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪控件：图片可以拖动和双指缩放，中间固定大小的裁剪框之外加半透明遮罩，
 * {@link #getImage()} 返回裁剪框内的图片
 */
public class PictureView extends View {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps bitmap pixels to view coordinates. Drawing, cropping and the cover check all share it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * In view coordinates, and rebuilt by updateFrameRect before each use.
     */
    private final RectF frameRect = new RectF();

    private Bitmap bitmap;
    private String imagePath;
    /**
     * 裁剪框宽高
     */
    private int cropWidth = 500;
    private int cropHeight = 500;
    /**
     * 屏幕宽高与状态栏高度，控件尚未布局时用来计算裁剪框位置
     */
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    /**
     * 控件布局完成后再把图片放到裁剪框中
     */
    private boolean needFit;

    /**
     * Gesture state: the last touch point for dragging, the last finger spacing for pinching, and
     * whether the current gesture is a pinch.
     */
    private float lastX;
    private float lastY;
    private float lastDistance;
    private boolean scaling;

    public PictureView(Context context) {
        super(context);
        init();
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    /**
     * 裁剪框宽高（像素）
     */
    public void setCameraParams(int width, int height) {
        // Clamped to at least 1 so the scale division in fitImage and createBitmap in getImage get
        // positive sizes. For example, 0 becomes 1.
        this.cropWidth = Math.max(1, width);
        this.cropHeight = Math.max(1, height);
        fitImage();
        invalidate();
    }

    /**
     * 屏幕宽高与状态栏高度（像素）
     */
    public void setScreenParam(int width, int height, int statusBarHeight) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * 显示的图片所在路径
     */
    public void setImagePath(String path) {
        this.imagePath = path;
    }

    /**
     * 设置要裁剪的图片并让它铺满裁剪框居中显示；null或已回收的图片清空显示
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap == null || bitmap.isRecycled() ? null : bitmap;
        fitImage();
        invalidate();
    }

    /**
     * 裁剪框内的图片，大小为裁剪框宽高；没有图片时返回null
     */
    public Bitmap getImage() {
        if (bitmap == null || bitmap.isRecycled()) return null;
        // The frame is recomputed because the view size may have changed since the last draw.
        updateFrameRect();
        // The output is exactly cropWidth x cropHeight. White fills any area the image does not
        // cover.
        Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // Shifting by the frame's top-left corner maps that corner to (0,0) of the result.
        // Example: a frame at (290, 680) makes view point (290, 680) become pixel (0,0).
        canvas.translate(-frameRect.left, -frameRect.top);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        return result;
    }

    /**
     * 释放图片引用
     */
    public void release() {
        // Only the references are dropped. The bitmap is not recycled here.
        bitmap = null;
        imagePath = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw or oldh of 0 marks the first layout, so the image is placed even when needFit was
        // not set.
        if (needFit || oldw == 0 || oldh == 0) {
            fitImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateFrameRect();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        float width = getWidth();
        float height = getHeight();
        // Full-width bands above and below the frame, then left and right strips only between
        // frame top and bottom, so the four rectangles do not overlap and the mask has one even
        // darkness.
        canvas.drawRect(0, 0, width, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.bottom, width, height, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, touch goes to the default View handling and keepFrameCovered never runs
        // without a bitmap.
        if (bitmap == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A new first finger always starts as a drag.
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastDistance = distance(event);
                    // A pinch starts only when the fingers are more than 10 px apart, so the ratio
                    // below never divides by a spacing that small.
                    scaling = lastDistance > 10f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (distance > 10f) {
                        // The ratio is relative to the previous move, and lastDistance is updated
                        // after each move. Example: spacing going from 200 to 220 px gives a scale
                        // of 1.1 around the midpoint.
                        float scale = distance / lastDistance;
                        float midX = (event.getX(0) + event.getX(1)) / 2;
                        float midY = (event.getY(0) + event.getY(1)) / 2;
                        matrix.postScale(scale, scale, midX, midY);
                        lastDistance = distance;
                    }
                } else if (!scaling) {
                    float x = event.getX();
                    float y = event.getY();
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                // Runs after every move, so scaling or dragging can never leave a gap inside the
                // frame.
                keepFrameCovered();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一根手指后结束缩放，等下一次按下再拖动
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 裁剪框居中；控件尚未布局时按屏幕大小（减去状态栏）计算
     */
    private void updateFrameRect() {
        float width = getWidth();
        float height = getHeight();
        // Before layout the view is 0x0. Example: a 1080x1920 screen with a 60 px status bar and a
        // 500x500 frame gives left 290 and top 680.
        if (width == 0 || height == 0) {
            width = screenWidth;
            height = screenHeight - statusBarHeight;
        }
        float left = (width - cropWidth) / 2f;
        float top = (height - cropHeight) / 2f;
        frameRect.set(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * 把图片缩放到刚好铺满裁剪框并居中
     */
    private void fitImage() {
        matrix.reset();
        if (bitmap == null) {
            needFit = false;
            return;
        }
        // Recorded here so onSizeChanged fits the image again when the size was still unknown.
        needFit = getWidth() == 0 || getHeight() == 0;
        updateFrameRect();
        // The larger of the two ratios makes both sides at least as large as the frame. Example: a
        // 1000x2000 bitmap and a 500x500 frame give ratios 0.5 and 0.25, so 0.5 is used: 500x1000,
        // with 250 px past the frame above and below.
        float scale = Math.max((float) cropWidth / bitmap.getWidth(), (float) cropHeight / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate(frameRect.centerX() - bitmap.getWidth() * scale / 2f,
                frameRect.centerY() - bitmap.getHeight() * scale / 2f);
    }

    /**
     * 图片不能小于裁剪框，也不能移出裁剪框
     */
    private void keepFrameCovered() {
        updateFrameRect();
        // Bitmap bounds mapped into view coordinates to compare with the frame. This relies on
        // bitmap being non-null, which onTouchEvent checks before calling here.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        // A value above 1 means the image is narrower or shorter than the frame. Example: mapped
        // width 400 with a 500 px frame gives 1.25. It scales around the frame center, then the
        // bounds are mapped again.
        float minScale = Math.max(frameRect.width() / rect.width(), frameRect.height() / rect.height());
        if (minScale > 1f) {
            matrix.postScale(minScale, minScale, frameRect.centerX(), frameRect.centerY());
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }
        float dx = 0;
        float dy = 0;
        // If the image's left edge is inside the frame, it moves left by the gap. Otherwise, if
        // its right edge is inside, it moves right. After the scale step the image is at least
        // frame-sized, so one correction per axis is enough. Top and bottom work the same way.
        if (rect.left > frameRect.left) dx = frameRect.left - rect.left;
        else if (rect.right < frameRect.right) dx = frameRect.right - rect.right;
        if (rect.top > frameRect.top) dy = frameRect.top - rect.top;
        else if (rect.bottom < frameRect.bottom) dy = frameRect.bottom - rect.bottom;
        matrix.postTranslate(dx, dy);
    }
}
