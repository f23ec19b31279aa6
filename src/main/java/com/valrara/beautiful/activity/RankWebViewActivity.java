/*
 * Web screen for one ranking. setupView enables JavaScript and installs a client that keeps
 * navigation inside the view. It loads the ranking page only when an id extra is present, and
 * shows a cancelable loading dialog that the client dismisses when a page finishes loading.
 */
package com.valrara.beautiful.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.R;

/**
 * 榜单详情网页，按榜单id打开对应页面，标题取自 name
 */
public class RankWebViewActivity extends BaseActivity {
    private WebView webView;
    /**
     * Created in setupView after loading has started; PageClient dismisses it when a page
     * finishes.
     */
    protected Dialog loadingDialog;

    @Override
    protected void setupView() {
        String rankId = getIntent().getStringExtra("id");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient());
        // With no id nothing loads, so the loading dialog stays until the user cancels it.
        if (!TextUtils.isEmpty(rankId)) {
            webView.loadUrl("http://app.example/beauty/static/rank/index.html?id=" + rankId);
        }
        loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView.setOnTouchListener(new RankWebViewTouchListener(this));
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

    @Override
    public void onClick(View v) {
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }
    }
}
