/*
 * Replaces the WebView's JavaScript alert with an app dialog that has a single confirm button. An
 * alert whose message is "0" shows no dialog.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.support.libs.utils.DialogUtils;

/**
 * 文章WebChromeClient
 *
 */
class ArticleWebChromeClient extends WebChromeClient {
    final ArticleDetailActivity activity;

    ArticleWebChromeClient(ArticleDetailActivity act) {
        activity = act;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DialogInterface.OnClickListener listener = new JsAlertDismissListener(this);
        if (!TextUtils.equals("0", message)) {
            DialogUtils.showDialog(activity, message, null, "确定", listener);
        }
        // The JS result is cancelled at once, before the user answers, so the page's script is not
        // held by the dialog. Returning true keeps WebView from showing its own alert.
        result.cancel();
        return true;
    }
}
