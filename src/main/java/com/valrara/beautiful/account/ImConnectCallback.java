/*
 * RongIM connection callback that only writes a debug trace for each outcome, tagged with the
 * login screen's name, and takes no other action.
 */
package com.valrara.beautiful.account;

import com.support.libs.utils.TraceLog;

import io.rong.imlib.RongIMClient;

final class ImConnectCallback extends RongIMClient.ConnectCallback {
    @Override
    public void onTokenIncorrect() {
        TraceLog.debug("LoginActivity", "--onTokenIncorrect");
    }

    @Override
    public void onSuccess(String s) {
        TraceLog.debug("LoginActivity", "--onSuccess");

    }

    @Override
    public void onError(RongIMClient.ErrorCode error) {
        TraceLog.debug("LoginActivity", "--onError");
    }
}
