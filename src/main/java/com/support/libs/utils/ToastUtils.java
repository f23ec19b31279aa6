/*
 * Shows custom-layout toasts from any thread. showText drops empty text or a null context, then
 * posts a ToastShowRunnable to the main looper, which creates the toast and fills its text view.
 */
package com.support.libs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.support.libs.R;

/**
 * 显示消息Toast
 */
public class ToastUtils {

    /**
     * Most recently created toast, shared by createToast and setToastText; both run on the main
     * thread, in that order.
     */
    private static Toast toast;

    public static void showResource(Context context, int resource, int duration, int gravity) {
        showText(context, context.getString(resource), duration, gravity);
    }

    public static void showText(Context context, String resource) {
        showText(context, resource, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showResource(Context context, int resource) {
        showResource(context, resource, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showText(Context context, String resource, int duration, int gravity) {

        if (TextUtils.isEmpty(resource)) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            ToastShowRunnable runnable = new ToastShowRunnable(context, gravity, duration, resource);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } catch (Exception e) {
        }
    }

    static Toast createToast(Context context, int gravity, int duration) {
        try {
            View v = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            toast = new Toast(context);
            // The default offset is a fifth of the screen height below centre; for example, 1920
            // px gives 384.
            int yOffset = context.getResources().getDisplayMetrics().heightPixels / 5;
            toast.setGravity(Gravity.CENTER, 0, yOffset);
            toast.setDuration(duration);
            toast.setView(v);
        } catch (Exception e) {
        }

        // If inflation failed, the field still holds the previous toast, which is then reused. A
        // non-centre gravity gets offset 0.
        if (toast != null && gravity != toast.getGravity()) {
            toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? context.getResources().getDisplayMetrics().heightPixels / 5 : 0);
        }
        return toast;
    }

    static Toast setToastText(String text) {
        if (toast != null) {
            try {
                // Expects the layout to contain a TextView with id ToastText; otherwise the text
                // is silently not set.
                TextView tv = (TextView) toast.getView().findViewById(R.id.ToastText);
                tv.setText(text);
            } catch (Exception e) {
            }
        }

        return toast;
    }
}
