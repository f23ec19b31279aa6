/*
 * Handles failures of requests built by getRequest: it first dismisses the shared progress dialog,
 * then shows one toast chosen by the error's class, and finally forwards error.getMessage() to the
 * ResponseListener when one was given. Unrecognised error classes show the raw message in debug
 * mode and the generic server-error text otherwise.
 */
package com.support.libs.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.support.libs.R;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

final class RequestErrorListener implements Response.ErrorListener {

    final Context context;
    final ResponseListener listener;

    RequestErrorListener(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // The dialog is closed before any toast and even when no listener was given, so a
            // failed request never leaves it showing.
            BaseApiRequest.dismissDialog();
        } catch (Exception e) {
        }
        // The checks run in this order and the first match wins, so each error produces exactly
        // one toast.
        if (error instanceof TimeoutError) {
            ToastUtils.showResource(context, R.string.error_timeout);
        } else if (error instanceof AuthFailureError) {
            ToastUtils.showResource(context, R.string.error_auth_failure);
        } else if (error instanceof ServerError) {
            ToastUtils.showResource(context, R.string.error_server);
        } else if (error instanceof NetworkError) {
            ToastUtils.showResource(context, R.string.error_network);
        } else if (error instanceof NoConnectionError) {
            ToastUtils.showResource(context, R.string.error_no_connection);
        } else {
            if (AppPaths.debugMode) {
                ToastUtils.showText(context, error.getMessage());
            } else {
                ToastUtils.showResource(context, R.string.error_server);
            }
        }


        // The listener receives the raw error message, not the toast text, after the toast has
        // been shown.
        if (listener != null) {
            listener.onError(error.getMessage());
        }

    }


}
