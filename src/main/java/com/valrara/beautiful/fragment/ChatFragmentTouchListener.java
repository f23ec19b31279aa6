/*
 * Watches touches on the chat list to slide the chat input frame in or out. Once a vertical move
 * passes touchSlop, its direction sets isDragging. When the first fully visible row is 1 or later,
 * each further move beyond threshold slides the frame in for an upward finger or out for a
 * downward one. Tracking values live in fragment fields, and false is returned so the list still
 * scrolls.
 */
package com.valrara.beautiful.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ChatFragmentTouchListener implements View.OnTouchListener {
    final ChatFragment fragment;

    ChatFragmentTouchListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both fields start from the Y coordinate. downX then holds the previous event's Y
                // for step deltas, and downY is the anchor for threshold checks.
                fragment.downX = event.getY();
                fragment.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                Log.d("TAG", "mScroller-----ACTION_UP------------");
                fragment.downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY() - fragment.downX;
                if (Math.abs(moveY) > fragment.touchSlop) {
                    // A negative moveY means the finger moved up.
                    fragment.isDragging = moveY < 0;
                    RecyclerView.LayoutManager layoutManager = fragment.recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        int first = linearManager.findFirstCompletelyVisibleItemPosition();
                        // A value of 0, or -1 when no row is fully visible, skips the block, so
                        // the header and frame stay as they are.
                        if (first >= 1) {
                            fragment.headerView.setVisibility(View.GONE);
                            if (fragment.isDragging) {
                                if (Math.abs(event.getY() - fragment.downY) > fragment.threshold) {
                                    fragment.slideIn(fragment.chatFrame);
                                    // Moving the anchor means another slide needs a fresh
                                    // threshold distance; with threshold 50, the next slide comes
                                    // only 50 px further on.
                                    fragment.downY = event.getY();
                                }
                            } else {
                                if (Math.abs(event.getY() - fragment.downY) > fragment.threshold) {
                                    fragment.slideOut(fragment.chatFrame);
                                    fragment.downY = event.getY();
                                }
                            }
                        }
                    }
                }
                // Updated on every move, so each moveY is measured from the previous event rather
                // than from the down point.
                fragment.downX = event.getY();
                break;
        }
        return false;
    }
}
