/*
 * Closes the JavaScript alert dialog opened by ArticleWebChromeClient by cancelling it, whichever
 * button is pressed.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

/**
 * 文章弹出窗口 关闭监听类
 *
 */
class JsAlertDismissListener implements DialogInterface.OnClickListener {
	final ArticleWebChromeClient owner;
    JsAlertDismissListener(ArticleWebChromeClient a) {
        owner = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
