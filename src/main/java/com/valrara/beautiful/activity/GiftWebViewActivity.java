/*
 * Shows a sign-in award web page in a WebView and, alongside it, asks the server for sign-in
 * introduction data and a prize query whose replies go to two response listeners. setupView reads
 * the intent extras, loads the page, and shows a loading dialog that stays up until the page
 * finishes loading or the user steps back in WebView history. Opening this screen also records in
 * shared preferences that the user has seen the rules. Each resume fetches the introduction data
 * again.
 */
package com.valrara.beautiful.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.HashMap;

public class GiftWebViewActivity extends BaseActivity {
    private String resultText;
    private int contentId;
    private WebView webView;
    protected Dialog loadingDialog;
    Button nextButton;
    int pendingCount;
    String pendingTitle;
    int pendingType;

    /**
     * Each listener is built with this activity and passed to a ResponseChecker request below:
     * prizeListener receives the reply to requestPrizeQuery and signInListener the reply to
     * requestIntroduce.
     */
    ResponseListener prizeListener = new GiftPrizeCallback(this);
    ResponseListener signInListener = new GiftReceiveCallback(this);

    @Override
    public void onClick(View v) {}

    @Override
    protected void setupView() {
        contentId = getIntent().getIntExtra("content_id", 0);
        resultText = getIntent().getStringExtra("result");

        webView = (WebView) findViewById(R.id.webview);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The next button starts deactivated; its clicks go to ReceiveAddressClickListener, which
        // holds this activity.
        nextButton.setActivated(false);
        nextButton.setOnClickListener(new ReceiveAddressClickListener(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        if ("http://sit.api.example/beauty/static/sign_in/award.html " != null) {
            webView.loadUrl("http://sit.api.example/beauty/static/sign_in/award.html ");
        }
        // The dialog is cancellable so the user can close it if the page never finishes; otherwise
        // onPageFinished or a back navigation dismisses it.
        loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView.setOnTouchListener(new PassThroughTouchListener(this));

        setTitleText(getIntent().getStringExtra("name"));

        //在该activity加载网页，说明用户已经查看规则
        SharedPrefs.putBooleanValue(this, "prefs_sign_activity_view_rule", true);
        // Both requests do nothing when no token is stored, so a signed-out user sees only the
        // page.
        requestIntroduce();
        requestPrizeQuery();
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        String rightButtonText = getIntent().getStringExtra("rightButton");
        return TextUtils.isEmpty(rightButtonText) ? "" : rightButtonText;
    }

    private void requestIntroduce() {
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", UserManager.getToken());
            ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/signin/signin_introduce", map, signInListener, false);
        }
    }

    private void requestPrizeQuery() {
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            HashMap<String, String> map = new HashMap<>();
            // Unlike requestIntroduce, this request sends only the fixed prize id and no token,
            // though it still runs only when a token exists.
            map.put("prize_id", "2");
            ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/signin/query_signin_prize", map, prizeListener, false);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_gift_web_layout;
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every clicked link itself instead of passing
            // it to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The introduction data is fetched again on every resume, for example after returning from
        // another screen.
        requestIntroduce();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, closing any loading dialog still open; only with
        // no history left does the key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (loadingDialog != null & loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
