/*
 * Draws its text with a horizontal linear gradient from theme_grad_start to theme_grad_end across
 * the view's width.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrara.beautiful.R;

/**
 * 渐变色的文本框<br/>
 * 
 */
public class GradientTextView extends TextView {

	public GradientTextView(Context context) {
		super(context);
	}

	public GradientTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public GradientTextView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on each draw from the current width, so it follows resizes; CLAMP repeats the
		// end colors past the edges; it must be set before super.onDraw, which draws with this
		// paint.
		getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, getResources().getColor(R.color.theme_grad_start),
				getResources().getColor(R.color.theme_grad_end), Shader.TileMode.CLAMP));
		super.onDraw(canvas);
	}

}
