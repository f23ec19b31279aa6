/*
 * Reacts to the choice made in the upload-video dialog opened from the web page's JsBridge, and
 * launches the next activity from the bridge's context.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.widget.ThreeItemDialog;

/**
 * 视频活动网页中"上传视频"对话框的选择："0" 选择已有视频（需登录），"1" 拍摄视频
 */
class VideoChoiceListener implements ThreeItemDialog.ItemSelectedListener {
    final UpLoadWebViewActivity.JsBridge bridge;

    VideoChoiceListener(UpLoadWebViewActivity.JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onItemSelected(View v, String position) {
        if (TextUtils.equals("0", position)) {
            // An empty or missing token counts as logged out, so the login page opens with
            // is_from_inside set instead of the picker.
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                bridge.context.startActivity(new Intent(bridge.context, VideoPickActivity.class));
            } else {
                bridge.context.startActivity(new Intent(bridge.context, LoginActivity.class).putExtra("is_from_inside", true));
            }
        } else if (TextUtils.equals("1", position)) {
            // VideoRecord2Activity is used only when the MainActivity device check passes and the
            // system is Lollipop or newer; every other device gets VideoRecordActivity. Any
            // position other than "0" or "1" does nothing.
            if (MainActivity.isLetvOrHuaweiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bridge.context.startActivity(new Intent(bridge.context, VideoRecord2Activity.class));
            } else {
                bridge.context.startActivity(new Intent(bridge.context, VideoRecordActivity.class));
            }
        }
    }
}
