/*
 * Builds a row of five star images and keeps a score from 0 to 5, selecting each star whose index
 * is below that score. Tapping a star sets the score to the star's position. Dragging sets the
 * score from the touch x, because onInterceptTouchEvent takes MOVE events away from the stars.
 * Every score passes through setMark, which clamps it and then rounds it up to a whole star or to
 * the nearest half.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrara.beautiful.R;

/**
 * 星级评分条：一排五颗星，点击或滑动到第几颗星即打几分；
 * 不限整数分时按触摸位置可以打半颗星
 */
public class RatingBar extends LinearLayout implements View.OnTouchListener {

    private static final int STAR_COUNT = 5;

    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private float starMark;
    private boolean integerMark;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.rating_star);
            star.setPadding(padding, padding, padding, padding);
            // The index tag tells the shared click handling which star was hit; star i gives a
            // score of i + 1.
            star.setTag(i);
            star.setOnClickListener(new StarClickListener());
            stars[i] = star;
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setOnTouchListener(this);
    }

    /**
     * 当前分数，0 为未打分
     */
    public float getStarMark() {
        return starMark;
    }

    /**
     * 是否只能打整数分
     */
    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
        // Re-applies the rounding to the current score under the new mode.
        setMark(starMark);
    }

    private void setMark(float mark) {
        mark = Math.max(0, Math.min(STAR_COUNT, mark));
        // Example: 2.3 becomes 3 with integerMark (ceil) and 2.5 without it (4.6 rounds to 5, then
        // is halved); a score of 2.5 then selects stars 0 to 2.
        starMark = integerMark ? (float) Math.ceil(mark) : Math.round(mark * 2) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setSelected(i < starMark);
        }
    }

    /**
     * 在星星上滑动时按位置打分
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getWidth() > 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
            // A 500 px bar touched at x = 230 gives 230 × 5 / 500 = 2.3 before rounding.
            setMark(event.getX() * STAR_COUNT / getWidth());
            return true;
        }
        // Claiming DOWN keeps the later MOVE events of the same gesture coming to this listener.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }

    /**
     * 手指滑动时由评分条接管触摸事件，点击仍交给星星处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    private class StarClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            setMark((Integer) v.getTag() + 1);
        }
    }
}
