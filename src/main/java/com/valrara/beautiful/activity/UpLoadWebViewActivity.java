/*
 * Shows a web page from the "url" extra with JavaScript enabled and a bridge object named
 * "android". Through that bridge the page can open a choice dialog for video upload or capture, or
 * open the uploaded-video list. A loading dialog appears during setup and closes whenever a page
 * finishes loading. Back presses walk the web history before leaving, and the right button,
 * labelled from the "rightButton" extra, opens SignShopActivity.
 */
package com.valrara.beautiful.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.valrara.beautiful.widget.ThreeItemDialog;

public class UpLoadWebViewActivity extends BaseActivity {
    private WebView webView;
    private String resultText;
    private int contentId;
    protected Dialog loadingDialog;

    @Override
    protected void setupView() {
        contentId = getIntent().getIntExtra("content_id", 0);
        resultText = getIntent().getStringExtra("result");
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.android, and can call only the methods marked
        // @JavascriptInterface.
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebViewClient(new LoadingWebViewClient());
        if (url != null)
            webView.loadUrl(url);
        // The dialog is shown after loadUrl is issued. When url is null no page ever finishes, so
        // the dialog stays until the user cancels it, which setCancelable(true) allows.
        loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView.setOnTouchListener(new WebViewTouchListener(this));

        setTitleText(getIntent().getStringExtra("name"));
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        String ruleUri = getIntent().getStringExtra("rightButton");
        // A missing or empty extra yields an empty label.
        return TextUtils.isEmpty(ruleUri) ? "" : ruleUri;
    }

    @Override
    protected void clickRightButton() {
        Intent intent = new Intent();
        intent.setClass(UpLoadWebViewActivity.this, SignShopActivity.class);
        startActivity(intent);
        super.clickRightButton();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_web_layout;
    }

    @Override
    public void onClick(View view) {
    }


    class JsBridge {
        Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showDialog() {

            ThreeItemDialog itemDialog = new ThreeItemDialog(context, "视频上传", "视频拍摄", "取消");
            // The choice listener receives the bridge itself.
            itemDialog.setItemSelectedListener(new VideoChoiceListener(this));
            itemDialog.show();
        }

        @JavascriptInterface
        public void checkVideo() {
            startActivity(new Intent(context, MyUploadVideoActivity.class));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // When the WebView has history, back closes any loading dialog, goes to the previous page
        // and consumes the key; other keys, and back with no history, go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (loadingDialog != null & loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            webView.goBack();
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    private class LoadingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including ones reached by links or by going back.
            loadingDialog.dismiss();
        }
    }
}
