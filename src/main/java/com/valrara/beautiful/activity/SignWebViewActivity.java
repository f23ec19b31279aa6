/*
 * Check-in web screen. setupView turns on JavaScript and DOM storage, exposes a JavascriptBridge
 * to the page under the name android, keeps navigation inside the view, loads the url extra and
 * shows a loading dialog until a page finishes. The prize page opens either from the right title
 * button, whose label comes from the rightButton extra, or from page script through the bridge.
 * The back key walks the WebView history first.
 */
package com.valrara.beautiful.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.R;

/**
 * 签到活动网页：页面中签到，右上角"查看奖品"或页面脚本打开奖品页
 */
public class SignWebViewActivity extends BaseActivity {
    private WebView webView;
    protected Dialog loadingDialog;

    @Override
    protected void setupView() {
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is enabled so page scripts can use localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        // 页面脚本通过 "android" 调用 JavascriptBridge
        webView.addJavascriptInterface(new JavascriptBridge(this), "android");
        webView.setWebViewClient(new PageClient());
        // A missing url loads nothing, and the cancelable loading dialog then stays until the user
        // dismisses it.
        if (url != null) {
            webView.loadUrl(url);
        }
        loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView.setOnTouchListener(new SignWebViewTouchListener(this));
        setTitleText(getIntent().getStringExtra("name"));
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        String rightButton = getIntent().getStringExtra("rightButton");
        // An empty label is returned when the extra is missing or empty.
        return TextUtils.isEmpty(rightButton) ? "" : rightButton;
    }

    /**
     * 查看奖品
     */
    @Override
    protected void clickRightButton() {
        startActivity(new Intent(this, GiftWebViewActivity.class).putExtra("name", "奖品"));
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_web_layout;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page while history exists; on the first page it falls
        // through to normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提供给签到页面脚本调用的接口
     */
    class JavascriptBridge {
        Context context;

        JavascriptBridge(Context context) {
            this.context = context;
        }

        /**
         * 页面中点击领奖时打开奖品页，脚本线程中调用，转到主线程执行
         */
        @JavascriptInterface
        public void showPrize() {
            // A new main-looper handler is created on each call, and the runnable receives this
            // bridge rather than the activity.
            new Handler(Looper.getMainLooper()).post(new SignWebViewGiftRunnable(this));
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }
    }
}
