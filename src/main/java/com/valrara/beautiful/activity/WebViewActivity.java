/*
 * Shows a fixed web page chosen by the intent's content_id in a WebView with JavaScript enabled,
 * titled from the "name" extra. A loading dialog opens during setup, and the page client dismisses
 * it when a page finishes loading. Back walks the WebView's history before falling through to the
 * activity's own handling.
 */
package com.valrara.beautiful.activity;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.R;

public class WebViewActivity extends BaseActivity{
    private WebView webView; // require permission android.permission.INTERNET 需添加网络访问权限
    private int contentId;
    private String result;
    protected Dialog loadingDialog;

    @Override
    protected void setupView() {
        contentId = getIntent().getIntExtra("content_id", 0);
        result = getIntent().getStringExtra("result");
        // Only ids 1 and 2 map to a page; any other id, including the default 0 when the extra is
        // missing, yields null, and the WebView loads nothing.
        String urlStr = getContentUrl(contentId);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient());
        if(urlStr != null){
            webView.loadUrl(urlStr);
        }
        // loadUrl above only starts loading, and onPageFinished comes later on the main thread, so
        // loadingDialog is already assigned when the client dismisses it.
        loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
        // Made cancelable, so back can close it even when no page finishes, as happens when
        // content_id matched no url.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView.setOnTouchListener(new WebViewTouchListener2(this));
        setTitleText(getIntent().getStringExtra("name"));
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_web_layout;
    }

    private String getContentUrl(int id){
        String url = null;
        switch (id){
            case 1:
                url = "http://app.example/beauty/agreement/agreement.html";
                break;
            case 2:
                url = "http://app.example/beauty/static/share_video/video_agreement.html";
                break;
        }
        return url;
    }

    @Override
    public void onClick(View v) {

    }

    private class PageClient extends WebViewClient {
        /**打开网页时不调用系统浏览器， 而是在本WebView中显示*/
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including ones reached by going back; dismissing a
            // dialog that is already gone has no effect.
            loadingDialog.dismiss();
        }
    }

    /**监听物理返回按键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //按下返回键，且WebView可返回
            if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            webView.goBack();   //返回上一页
            return true;
        }
        // With no WebView history, or for any other key, the default handling applies, so back
        // then leaves the activity.
        return super.onKeyDown(keyCode, event);
    }
}
