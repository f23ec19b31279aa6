/*
 * Builds and shows one toast on the main thread. createToast must run before setToastText, which
 * writes into the shared toast just created. Any failure is dropped silently.
 */
package com.support.libs.utils;

import android.content.Context;
import android.widget.Toast;

final class ToastShowRunnable implements Runnable {
    final Context context;
    final int gravity;
    final int duration;
    final String message;

    ToastShowRunnable(Context context, int gravity, int duration, String message){
        this.context = context;
        this.gravity = gravity;
        this.duration = duration;
        this.message = message;
    }

    @Override
    public void run(){
        Toast toast = null;
        try {
            toast = ToastUtils.createToast(context, gravity, duration);
            ToastUtils.setToastText(message);
            toast.show();
        } catch (Exception e) {
        }
    }

}
