/*
 * A two-state toggle drawn as a rounded track with a white knob, which handles its own clicks.
 * With a listener set, a click only reports the change asked for and the display stays the same
 * until setState is called. With no listener, the click flips the state itself. Its wanted size is
 * 52x30 dp.
 */
package com.support.libs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击时通知 {@link OnSwitchListener} 要打开或关闭，由监听器调用 {@link #setState(boolean)} 改变显示状态
 */
public class SwitchView extends View implements View.OnClickListener {

    /**
     * 开关监听器
     */
    public interface OnSwitchListener {
        /**
         * 关闭状态下被点击
         */
        void onSwitchOn();

        /**
         * 打开状态下被点击
         */
        void onSwitchOff();
    }

    /**
     * One paint serves the track and the knob. Its color is changed before each draw call.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnSwitchListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener. Setting another OnClickListener from outside
        // replaces it and stops toggling.
        setOnClickListener(this);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * 设置开关状态
     */
    public void setState(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            setState(!opened);
        } else if (opened) {
            listener.onSwitchOff();
        } else {
            listener.onSwitchOn();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize respects exact and at-most specs from the parent. Example: at density 3 the
        // wanted size is 156x90 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        rect.set(0, 0, width, height);
        paint.setColor(opened ? 0xff4cd964 : 0xffdddddd);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        paint.setColor(0xffffffff);
        // The knob radius is 2 px less than half the height, leaving a 2 px rim of track color
        // around it.
        float radius = height / 2 - 2;
        // The knob center sits half a height in from the right end when opened, and from the left
        // end when closed.
        canvas.drawCircle(opened ? width - height / 2 : height / 2, height / 2, radius, paint);
    }
}
