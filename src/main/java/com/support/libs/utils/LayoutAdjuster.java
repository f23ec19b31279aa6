/*
 * Shrinks the container so it sits above the keyboard, then, after 200 ms, scrolls the list with
 * id my_list to its end.
 */
package com.support.libs.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.support.libs.R;
import com.support.libs.storage.AppPaths;

class LayoutAdjuster implements Runnable {
    final KeyboardInputDetector owner;

    LayoutAdjuster(KeyboardInputDetector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = owner.container.getLayoutParams();
        // 计算键盘高度，为0时使用缓存值
        int softInputHeight = owner.measureSoftInputHeight();
        if (softInputHeight <= 0) {
            // This fallback is half the screen, not the 3/7 used in KeyboardInputDetector.
            softInputHeight = owner.preferences.getInt(
                    "soft_input_height", AppPaths.screenHeight * 1 / 2);
        }
        // 设置新的高度 为屏高 - 状态栏高度 - 50dp - 键盘高度
        int newHeight = AppPaths.screenHeight - owner.statusBarHeight
                - CommonUtils.dpToPx(50.0F, owner.activity.getResources()) - softInputHeight;

        // Example: a 1920 screen, a 60 status bar, 50dp converted to 150 px and an 800 keyboard
        // give 910. A layout is requested only on a real change.
        if (params.height != newHeight){
            params.height = newHeight;
            owner.container.requestLayout();
            RecyclerView listView = (RecyclerView) owner.container.findViewById(R.id.my_list);
            if(listView != null){
                listView.requestLayout();
                // 延迟滚动到列表最后一项
                owner.container.postDelayed(new ScrollBackRunnable(this,listView),200);
            }
        }
    }
}
