/*
 * Draws a horizontal bar that fills from left to right over 90 seconds. startProgress records the
 * start time and posts a ProgressTicker, which invalidates the view every 50 ms. onDraw computes
 * the filled width from the elapsed time. stopProgress clears the time so only the background is
 * drawn.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valrara.beautiful.R;

public class VideoProgressView extends View {
	private Paint paint;
	private float viewWidth;
	private float viewHeight;
	private RectF progressRect;
	/**
	 * Zero means the bar is not running. onDraw reads it, and so does ProgressTicker, which is why
	 * it is package-visible.
	 */
	long startTimeMillis = 0;
	private final int maxDurationSeconds = 90;
	
	
	public VideoProgressView(Context context) {
		super(context);
		initPaint();
	}

	
	public VideoProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public VideoProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint(){
		progressRect = new RectF();
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.theme_color));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background color is set on every draw because the same paint is reused for the bar.
		// This also replaces the color set in initPaint.
		paint.setColor(getResources().getColor(R.color.line_color_1));
		canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
		if(startTimeMillis != 0){
			paint.setColor(getResources().getColor(R.color.progress_view));
			// the bar fills the full width over maxDurationSeconds
			long duration = System.currentTimeMillis() - startTimeMillis;
			// Elapsed time plus one 50 ms tick, divided by 90 000 ms, gives the filled fraction.
			// For example, at 44 950 ms elapsed, (44 950 + 50) / 90 000 = 0.5, so the bar covers
			// half the width.
			float progressWidth = (duration+50)/(maxDurationSeconds*1000f) * viewWidth;
			progressRect.set(0, 0, progressWidth, viewHeight);
			canvas.drawRect(progressRect, paint);
		}
	}
	
	public void startProgress(){
		startTimeMillis = System.currentTimeMillis();
		postDelayed(ticker, 50);
	}
	
	public void stopProgress(){
		startTimeMillis = 0;
		invalidate();
		// Clearing the time and invalidating draws the empty bar. Removing callbacks cancels the
		// pending tick.
		removeCallbacks(ticker);
	}
	
	private Runnable ticker = new ProgressTicker(this);
}
