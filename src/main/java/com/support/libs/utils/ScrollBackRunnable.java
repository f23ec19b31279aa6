/*
 * Smooth-scrolls the list to its last item; lists with zero or one item are left alone. The list
 * must already have an adapter.
 */
package com.support.libs.utils;

import android.support.v7.widget.RecyclerView;

class ScrollBackRunnable implements Runnable {
    final RecyclerView list;
    final LayoutAdjuster adjuster;

    ScrollBackRunnable(LayoutAdjuster adjuster, RecyclerView list){
        this.adjuster = adjuster;
        this.list = list;
    }

    @Override
    public void run(){
        int count = list.getAdapter().getItemCount();
        if (count > 1) {
            list.smoothScrollToPosition(count - 1);
        }
    }

}
