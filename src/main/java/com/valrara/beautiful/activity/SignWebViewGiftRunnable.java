/*
 * Runnable that starts GiftWebViewActivity from the context held by
 * SignWebViewActivity.JavascriptBridge, passing a fixed text as the name extra.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;

class SignWebViewGiftRunnable implements Runnable {
    final SignWebViewActivity.JavascriptBridge holder;

    SignWebViewGiftRunnable(SignWebViewActivity.JavascriptBridge holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("name", "奖品");
        intent.setClass(holder.context, GiftWebViewActivity.class);
        holder.context.startActivity(intent);
    }
}
