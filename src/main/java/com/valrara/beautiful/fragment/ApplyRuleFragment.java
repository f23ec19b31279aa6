/*
 * Shows a product trial's rule page in a WebView under a toolbar and drives the apply button below
 * it. The arguments supply the page URL and product id, and a share link is built from that URL.
 * When a login token exists, the apply state is queried, and the query's listener is given this
 * fragment. onClick reads applyStatus, applyId and reportUrl: it sends users without a token to
 * login, checks the product state when the status is -1, or opens the apply screen. Share SDK
 * results are posted to the handler as message codes, and a result from request 100 with code 1
 * marks the application as done.
 */
package com.valrara.beautiful.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ApplyUseActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.model.ShareContent;
import com.valrara.beautiful.widget.ShareDialog;

import java.util.HashMap;
import java.util.Map;

public class ApplyRuleFragment extends BaseFragment implements PlatformActionListener {

    String url;
    Button applyButton;
    /**
     * Starts at -2. bindViews disables the apply button while it is still -2, except for users
     * without a token, and onActivityResult sets it to 0.
     */
    int applyStatus = -2;
    String applyId;
    String productId;
    //分享标题
    String shareTitle;
    //分享描述
    String shareDesc;
    //分享链接
    String shareUrl;

    /**
     * 申请结束上报
     **/
    String reportUrl;
    private EmptyView emptyView;
    private WebView webView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    protected Dialog loadingDialog;

    private ShareDialog shareDialog;

    private Handler handler;

    /**
     * Stores the URL under "url" and the product id under "id". onViewInflated reads both back, so
     * the fragment must be built here or with the same keys.
     */
    public static ApplyRuleFragment newInstance(String id, String url) {
        ApplyRuleFragment fragment = new ApplyRuleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The handler is made in the constructor, before any share callback can post to it, and is
     * given this fragment.
     */
    public ApplyRuleFragment() {
        handler = new ApplyRuleHandler(this);
    }

    @Override
    protected int getDefaultLayoutResId() {
        return R.layout.activity_introduce_layout;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater, View view) {
        url = getArguments().getString("url");
        productId = getArguments().getString("id");
        // The share link is the page URL with share_state=1 appended as a query, so a URL ending
        // in /rule becomes /rule?share_state=1. This only forms a valid query when the URL has
        // none of its own.
        shareUrl = url + "?share_state=1";
        setupToolbar(view);
        bindViews(view);

        queryApplyState();
    }

    @SuppressLint("JavaScriptInterface")
    private void bindViews(View view) {
        applyButton = (Button) view.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.webView);
        emptyView = (EmptyView) view.findViewById(R.id.default_load_view);
        webView.requestFocus();
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);

        webView.setWebViewClient(new RuleWebViewClient());
        // The loading dialog is shown before loadUrl and dismissed in onPageFinished. It is
        // cancelable so the user can close it if the page never finishes.
        loadingDialog = com.support.libs.utils.DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, hostActivity);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView.loadUrl(url);
        // Net effect of these three checks: the button is disabled only while applyStatus is still
        // -2 and a token exists. Without a token it stays enabled, so a tap can lead to login.
        applyButton.setEnabled(true);
        if (applyStatus == -2) {
            applyButton.setEnabled(false);
        }
        if (TextUtils.isEmpty(UserManager.getToken())) {
            applyButton.setEnabled(true);
        }
    }
    private void setupToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setHasOptionsMenu(true);// 设置显示toolbar的menu
            if (isKitKatOrLater) {
                int statusBarHeight = com.support.libs.utils.StatusBarUtils.getStatusBarHeight(hostActivity);
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
            toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
            toolbarTitle.setText("产品试用");
            toolbar.inflateMenu(R.menu.menu_main);
            // The indices depend on the item order in menu_main: index 1 is used as the share/more
            // entry and index 0 is hidden.
            MenuItem shareItem = toolbar.getMenu().getItem(1);
            MenuItem notifyItem = toolbar.getMenu().getItem(0);
            notifyItem.setVisible(false);
            shareItem.setIcon(R.drawable.more);
            //设置点击事件
            toolbar.setNavigationIcon(R.drawable.back_bk);
            toolbar.setOnMenuItemClickListener(new ApplyRuleMenuItemListener(this));
            toolbar.setNavigationOnClickListener(new ApplyRuleBackListener (this));
        }
    }
    /**
     * 查询产品申请状态
     */
    private void queryApplyState() {
        // Without a product id or a login token no request is made, and applyStatus keeps its
        // default.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(UserManager.getToken())) {
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("product_id", productId);
        ResponseChecker.getRequest(hostActivity, "https://beauty.api.example/beauty/api/v1/product/query_apply_state", params, new ApplyRuleStatusResponseListener(this), false);
    }

    private class RuleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this same WebView rather than an external browser. Returning
            // true tells the WebView the load was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page finishes, a script passes the first div's text to a JavaScript
            // object named local_function, and then the loading dialog is dismissed.
            view.loadUrl("javascript:window.local_function.showSource(document.getElementsByTagName('div')[0].innerText);");
            loadingDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the page is hidden and the empty view shows a not-found message with
            // a return image.
            view.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "找不到界面了，请点击返回", R.drawable.empty_view_no_return_data);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_button:
                // Users without a token are sent to login and the host activity is finished, so
                // this screen is no longer on the back stack after login.
                if (TextUtils.isEmpty(UserManager.getToken())) {
                    startActivity(new Intent(hostActivity, LoginActivity.class).putExtra("is_from_inside", false));
                    hostActivity.finish();
                    return;
                }
                // Status -1 triggers a product state query instead of opening the apply screen.
                // Every other value, including the initial -2, opens ApplyUseActivity with type 2
                // and the stored apply fields.
                if (applyStatus == -1) {
                    queryProductState();
                } else {
                    hostActivity.startActivity(new Intent(hostActivity, ApplyUseActivity.class)
                            .putExtra("type", 2)
                            .putExtra("apply_id", applyId)
                            .putExtra("apply_status", applyStatus)
                            .putExtra("report_url", reportUrl)
                            .putExtra("product_id", productId));
                }
                break;
        }

    }

    private void queryProductState() {
        Map<String,String> params = new HashMap<String,String>();
        // The query is skipped without notice when there is no token.
        if(!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
            ResponseChecker.getRequest(hostActivity, "https://beauty.api.example/beauty/api/v1/product/query_state", params, new ApplyRuleApplyResponseListener(this), false);
        }
    }

    /**
     * Builds the share content each time the dialog is shown. The title falls back to a fixed site
     * name when shareTitle is empty, and the link falls back to the page URL when shareUrl is
     * empty. This fragment is set as the share listener, so the three callbacks below receive the
     * result.
     */
    final void showShareDialog() {
        shareDialog = new ShareDialog(hostActivity, new ApplyRuleSeekListener (this));
        shareDialog.setListener(this);
        ShareContent shareContent = new ShareContent();
        shareContent.setContent(shareDesc);
        shareContent.setTitle(!TextUtils.isEmpty(shareTitle) ? shareTitle : "美肤有心计");
        shareContent.setSiteName("美肤有心计");
        if (TextUtils.isEmpty(shareUrl)) {
            shareContent.setUrl(url);
        } else {
            shareContent.setUrl(shareUrl);
        }
        shareDialog.setShareContent(shareContent);
        shareDialog.show();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The share callbacks only post message codes to the handler: 4 on success, 3 on error and
        // 2 on cancel. Any UI work happens on the handler's looper thread.
        Message msg = Message.obtain();
        msg.what = 4;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(2);
    }

    /**
     * Asks whether to resume an earlier application whose trial report is not filled in yet. The
     * click listener receives the apply id, type and product id passed in here.
     */
    final void showResumeApplyDialog(final String applyId, final int type , final String productId) {
        MessageDialog.Builder builder = new MessageDialog.Builder(hostActivity);
        builder.setMessage((CharSequence) "您上一次申请还没有填写试用报告");
        builder.setNegativeButton("放弃").setPositiveButton("现在填写");
        builder.setOnButtonClickListener(new ApplyRuleDialogClickListener (this, applyId, type, productId));
        MessageDialog messageDialog = builder.build();
        messageDialog.show();
    }

    /**
     * Tells the user the previous application is still under review. Its single button is handled
     * by a dismiss listener.
     */
    final void showReviewingDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(hostActivity);
        builder.setMessage((CharSequence) "您上一次申请还在审核中");
        builder.setPositiveButton("确定");
        builder.setOnButtonClickListener(new ApplyRuleDismissListener (this));
        MessageDialog messageDialog = builder.build();
        messageDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result 1 is handled: the status becomes 0, the button is
        // enabled, and its text says the application is complete and can be tapped to view
        // progress.
        if (100==requestCode && resultCode == 1){
            applyStatus = 0;
            applyButton.setEnabled(true);
            applyButton.setText("已完成申请，点击查看进度");
        }
    }
}
