/*
 * Draws the image, then darkens its top with a translucent rectangle that shrinks as progress
 * grows, and writes the percentage in the middle; setProgress stores the value and redraws.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片上传进度遮罩：未上传部分盖一层半透明灰色，中间显示百分比
 */
public class ProcessImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProcessImageView(Context context) {
        super(context);
    }

    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProcessImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x88000000);
        // The overlay's bottom is height × (1 − progress/100): a height of 200 at progress 30
        // covers 0 to 140, leaving the lower 60 px clear.
        canvas.drawRect(0, 0, width, height - height * progress / 100f, paint);
        paint.setColor(Color.WHITE);
        // The text size scales to a fifth of the view's height; it is centred on x, and the y
        // given is its baseline.
        paint.setTextSize(height / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", width / 2f, height / 2f, paint);
    }
}
