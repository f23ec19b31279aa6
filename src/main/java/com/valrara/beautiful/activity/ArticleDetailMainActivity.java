/*
 * Shows an article or trial report in a WebView and lets the reader like and share it. setupView
 * reads the URL, counters and flags from the launching Intent and fills the counter views. For a
 * report that is not the user's own and has an article id, it builds the WebView and calls
 * loadArticle to refresh the title, like state and counts from the server. Like taps go through
 * onClick to the like endpoint and flip likeState. Share SDK results arrive on the listener
 * methods and are posted to handler as codes 2, 3 and 4; a success then calls shareArticle and
 * executeShareTask.
 */
package com.valrara.beautiful.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.model.ShareContent;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.util.DensityUtils;
import com.valrara.beautiful.widget.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情
 */

public class ArticleDetailMainActivity extends BaseActivity implements PlatformActionListener {

    /**
     * Shown by initWebView while the first page loads, and dismissed in onPageFinished or when the
     * back key moves back in WebView history.
     */
    protected Dialog loadingDialog;
    private WebView webView;
    /**
     * Comes from the Intent extra "url". Its host also decides, in shouldOverrideUrlLoading, which
     * links stay inside the WebView.
     */
    private String url;
    /**
     * Optional. When non-empty, showShareDialog shares this instead of url.
     */
    private String shareUrl;
    private String articleTitle;//文章标题
    private String image;//文章图片
    private String articleId;
    /**
     * Set from the server's is_like when a token exists, and from the local preference otherwise.
     * onClick sends the opposite state to the like endpoint.
     */
    private int likeState;//1为已点赞，0为未点赞
    /**
     * Set only after a successful un-like. clickLeftButton then returns result code 4 to the
     * caller.
     */
    private boolean likeCancelled = false;//已经取消点赞标识符
    /**
     * Filled by PageSourceJsBridge with the first half of the page's first div text.
     */
    private String pageSource;
    /**
     * When true, the bottom bar is kept hidden, including by the touch listener, and loadArticle
     * is not called.
     */
    private boolean ownReport;//是否为自有报告
    private LinearLayout bottomView;
    private int likeCount;//点赞数量
    private TextView likeCountView;//点赞数
    private TextView viewCountView;//浏览数
    private TextView shareCountView;//分享数
    private String viewNumber;
    private ImageView likeIcon;
    private String recommendTitle;//得到推荐报告的标题，如果是推荐报告，点赞分享提示框内的标题为该处取的值，非为点赞分享详情页标题
    private EmptyView emptyView;//加载错误提示页
    /**
     * Starts from the Intent extra "share_number". After the share endpoint succeeds, shareCount +
     * 1 is shown.
     */
    private int shareCount;//文章分享数
    private ShareDialog shareDialog;

    /**
     * Must run after setupView has set url and ownReport, because it loads url at once and its
     * touch logic reads ownReport.
     */
    @SuppressLint("JavaScriptInterface")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);//设定支持viewport
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setDomStorageEnabled(true);
        //注入JavaScript bridge对象到JavaScript脚本运行的Window对象中（参数1：bridge对象，参数2：在JavaScript中使用的bridge对象名）
        webView.addJavascriptInterface(new PageSourceJsBridge(), "local_function");
        //注入申请试用bridgeJavaScript bridge对象到JavaScript脚本运行的Window对象中（参数1：bridge对象，参数2：在JavaScript中使用的bridge对象名）
        webView.addJavascriptInterface(new ApplyJsBridge(), "android");
        // Keeps same-host links in this view, reports page-finished to the JS bridge and shows the
        // empty view on load errors.
        webView.setWebViewClient(new ArticleWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };
                if (!TextUtils.equals("0", message)) {
                    DialogUtils.showAlertDialog(ArticleDetailMainActivity.this, message, null, "确定", listener);
                }
                result.cancel();
                return true;
            }
        });
        // Cancelable, so the user can dismiss the spinner with back while a slow page loads.
        loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView.loadUrl(url);
        webView.setOnTouchListener(new View.OnTouchListener() {
            // lastScrollY holds the offset seen at the previous check. firstCheck grants one extra
            // wait when the page is still at the top, so a slow first fling is not mistaken for a
            // stop.
            private int lastScrollY = 0;
            private boolean firstCheck = true;
            private int scrollMessageWhat = -9983761;
            // Polls the touched view's scroll offset to detect when scrolling has stopped.
            // Example: finger up at scrollY 0 with firstCheck true; the check at 5 ms sees 0 == 0,
            // clears firstCheck and waits 2500 ms; if still 0, the bar appears. If a fling reaches
            // 800, the check sees 800 != 0, stores 800 and rechecks 2500 ms later; if unchanged,
            // the bar appears.
            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    View oprationView = (View) msg.obj;
                    if (msg.what == scrollMessageWhat) {
                        if (lastScrollY == oprationView.getScrollY()) {
                            if (lastScrollY == 0 && firstCheck) {
                                firstCheck = false;
                                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, oprationView), 2500);
                            } else {
                                showBottomView(oprationView);
                            }
                        } else {
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, oprationView), 2500);
                            lastScrollY = oprationView.getScrollY();
                        }
                    }
                }
            };

            // The argument is ignored; only the ownReport flag decides whether the bar may appear.
            private void showBottomView(Object view) {
                if (!ownReport) {
                    bottomView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_UP starts the stop-detection loop after 5 ms, and ACTION_DOWN hides the
                // bar while the user interacts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, view), 5);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!ownReport) {
                        bottomView.setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work.
                return false;
            }
        });
    }


    private class ArticleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs script that passes the text of the page's first div to the bridge registered as
            // "local_function", then closes the loading dialog.
            view.loadUrl("javascript:window.local_function.showSource(" +
                    "document.getElementsByTagName('div')[0].innerText);");
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links whose host equals the host of the activity's url load in place. Every other
            // link goes to an ACTION_VIEW Intent; if no app handles it, the exception is printed
            // and nothing opens. Returning true in both branches means the WebView never navigates
            // on its own.
            Uri target = Uri.parse(url);
            if (TextUtils.equals(target.getHost(), Uri.parse(ArticleDetailMainActivity.this.url).getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the web content and shows the empty view in its NO_DATA state with a return
            // image.
            view.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "找不到界面了，请点击返回", R.drawable.empty_view_no_return_data);
        }
    }

    /**
     * Its method is called from page script on a WebView background thread, not the UI thread, so
     * it only stores a string.
     */
    final class PageSourceJsBridge {
        //这个方法必须有注解(标注该方法可以JS调用)，不然高版本系统上会有问题
        @JavascriptInterface
        public void showSource(String source) {
            if (!TextUtils.isEmpty(source)) {
                // Line breaks are removed and the text is trimmed, then the first half is kept.
                // For example, 11 remaining characters give substring(0, 5).
                pageSource = source.replaceAll("\n", "").trim();
                pageSource = pageSource.substring(0, pageSource.length() / 2);
            }
        }
    }

    /**
     * Exposed to the page as "android". startApply opens ApplyUseActivity with type 1, the product
     * id and the apply URL, and ignores calls with an empty product id.
     */
    final class ApplyJsBridge {
        @JavascriptInterface
        public void startApply(String productId, String applyUrl) {
            if (!TextUtils.isEmpty(productId)) {
                startActivity(new Intent(ArticleDetailMainActivity.this, ApplyUseActivity.class).putExtra("type", 1).putExtra("product_id", productId).putExtra("apply_url", applyUrl));
            }
        }
    }

    /**
     * 点击Share事件
     */
    private void showShareDialog() {
        // A new dialog is built on each tap. The activity is registered as PlatformActionListener,
        // so SDK results reach onComplete, onCancel and onError.
        shareDialog = new ShareDialog(this, new ShareDialog.PageSelectListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });
        shareDialog.setListener(this);
        ShareContent shareContent = new ShareContent();
        shareContent.setImage(image);


        // When the Intent title equals the recommended-detail title, the title fetched by
        // loadArticle into recommendTitle is shared instead.
        if (!TextUtils.equals(articleTitle, "推荐详情")) {
            shareContent.setTitle(articleTitle);
        } else {
            shareContent.setTitle(recommendTitle);
        }

        shareContent.setDescription("美肤有心计");
        // Falls back to the page URL when no separate share URL was passed.
        if (TextUtils.isEmpty(shareUrl)) {
            shareContent.setUrl(url);
        } else {
            shareContent.setUrl(shareUrl);
        }
        shareDialog.setShareContent(shareContent);
        shareDialog.show();
    }

    /**
     * Share SDK callbacks post codes here, so toasts and view updates run on the thread that
     * created the activity: 2 means cancelled, 3 failed and 4 succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    ToastUtils.showText(ArticleDetailMainActivity.this, "分享已经被取消");
                    break;

                case 3:
                    ToastUtils.showText(ArticleDetailMainActivity.this, "分享失败");
                    break;

                case 4:
                    ToastUtils.showText(ArticleDetailMainActivity.this, "分享成功");
                    // Shows the current count, clamped so that a negative count shows 0 and 10000
                    // or more shows "10k+". The incremented value appears only after the share
                    // endpoint answers.
                    if (shareCount < 10000) {
                        if (shareCount < 0)
                            shareCount = 0;
                        shareCountView.setText(String.valueOf(shareCount));
                    } else {
                        shareCountView.setText("10k+");
                    }
                    // Both requests are asynchronous; neither waits for the other.
                    shareArticle(articleId);
                    executeShareTask();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void clickLeftButton() {
        // Result code 4 tells the caller the like was cancelled. onBackPressed also routes here,
        // so both exits report it.
        if (likeCancelled)
            setResult(4);
        super.clickLeftButton();
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void clickRightButton() {
        showShareDialog();
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "分享";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_main_article_detail;
    }

    @Override
    protected void setupView() {
        // The like area is handled by this activity's onClick.
        findViewById(R.id.ll_like).setOnClickListener(this);
        emptyView = (EmptyView) findViewById(R.id.default_load_view);
        likeIcon = (ImageView) findViewById(R.id.iv_like_num);
        likeCountView = (TextView) findViewById(R.id.tv_like_num);
        shareCountView = (TextView) findViewById(R.id.tv_share_num);
        viewCountView = (TextView) findViewById(R.id.tv_view_num);
        // All Intent extras are read before initWebView, which depends on url and ownReport.
        url = getIntent().getStringExtra("url");
        ownReport = getIntent().getBooleanExtra("own_report", false);
        shareUrl = getIntent().getStringExtra("share_url");
        articleTitle = getIntent().getStringExtra("article_title");
        image = getIntent().getStringExtra("image");
        likeCount = getIntent().getIntExtra("like_number", 0);
        shareCount = getIntent().getIntExtra("share_number", 0);
        likeCountView.setText(String.valueOf(likeCount));//点赞数
        shareCountView.setText(String.valueOf(shareCount));//分享数

        viewNumber = getIntent().getStringExtra("view_number");
        // Counts of 10000 or more are shown as "10k+": "12500" shows "10k+", while "980" is shown
        // unchanged.
        if (DensityUtils.parseCount(viewNumber) >= 10000) {
            viewCountView.setText("10k+");
        } else {
            viewCountView.setText(viewNumber);
        }

        // With no url nothing is loaded. A report that is not the user's own and has no article_id
        // also never builds the WebView or the bottom bar.
        if (url != null) {
            articleId = getIntent().getStringExtra("article_id");
            // Own reports load the page only; there is no article request and no bottom bar.
            if (ownReport) {
                initWebView();
                setTitleText("试用报告");
                bottomView.setVisibility(View.GONE);
            } else {
                setTitleText("推荐详情");
                if (articleId != null) {
                    initWebView();
                    loadArticle();
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 获取用户文章最新数据，加载成功执行逻辑是更新UI为最新的数据
     */
    private void loadArticle() {
        Map<String, String> params = new HashMap<>();
        // The token is sent only when logged in, so guests can still fetch the article.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
        }
        params.put("article_id", articleId);
        ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/query_article", params, new ResponseListener() {

            @Override
            public void onResponse(JSONObject response, Map<String, String> requestParams) {
                final JSONObject result = response.optJSONObject("result");
                // Views are updated only when the result code is the string "0"; otherwise the
                // Intent values stay.
                if (TextUtils.equals(result.optString("code"), "0")) {
                    final JSONObject data = response.optJSONObject("data");
                    JSONObject article = data.optJSONObject("article");
                    if (!TextUtils.isEmpty(UserManager.getToken())) {
                        // Logged-in users get the server's like flag. Guests get the device-local
                        // flag stored under "likeArticle" plus the article id, which onClick
                        // writes after a guest like.
                        likeState = article.optInt("is_like", 0);
                    } else {
                        likeState = SharedPrefs.getBooleanValue(ArticleDetailMainActivity.this, "likeArticle" + articleId, false) ? 1 : 0;
                    }

                    likeCount = article.optInt("like_size", 0);//点赞数
                    // The fetched title replaces articleTitle, except when articleTitle is the
                    // recommended-detail title; then it goes to recommendTitle for sharing only.
                    if (!TextUtils.equals(articleTitle, "推荐详情")) {
                        articleTitle = article.optString("title");//标题
                    } else {
                        recommendTitle = article.optString("title");//标题
                    }
                    if (!TextUtils.isEmpty(articleTitle))
                        setTitleText(articleTitle);

                    int viewCount = article.optInt("view_size", 0);//浏览数
                    if (viewCountView != null) {
                        // Uses the same 10000 threshold as the Intent value, now taken from the
                        // server's view_size.
                        viewCountView.setText(viewCount < 10000 ? String.valueOf(viewCount) : "10k+");
                    }

                    if (likeIcon != null) {
                        likeIcon.setImageResource(likeState == 1 ? R.drawable.icon_liked : R.drawable.icon_unlike);
                        likeCountView.setSelected(likeState == 1);
                        // A negative server count is clamped to 0 before display; 10000 or more
                        // shows "10k+".
                        if (likeCount < 10000) {
                            if (likeCount < 0)
                                likeCount = 0;
                            likeCountView.setText(String.valueOf(likeCount));
                        } else {
                            likeCountView.setText("10k+");
                        }
                    }
                }
            }

            // Errors are ignored, so the screen keeps the counts passed in the Intent.
            @Override
            public void onError(String message) {
            }
        }, false);
    }

    /**
     * 分享文章调用分享接口实现文章分享数自增
     * 分享文章成功后，把分享数更新到UI当中
     */
    private void shareArticle(final String articleId) {
        // Sends the article id with key "view". shareArticleCallback shows the new count and
        // writes it to the content provider.
        Map<String, String> params = new HashMap<>();
        params.put("id", articleId);
        params.put("key", "view");
        ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/share_article", params, shareArticleCallback, false);
    }

    /**
     * 分享完成异步回调接口，当接口回调成功后
     * 解析接口返回的信息
     */
    ResponseListener shareArticleCallback = new ResponseListener() {
        @Override
        public void onResponse(JSONObject response, Map<String, String> requestParams) {
            // On code 0, the id echoed in requestParams selects the TopicTable row by topic_id,
            // and share_number is stored there as shareCount + 1 so the provider and the screen
            // match.
            JSONObject result = response.optJSONObject("result");
            try {
                if (result.getInt("code") == 0) {
                    String id = requestParams.get("id");
                    ContentValues values = new ContentValues(1);
                    values.put("share_number", String.valueOf(shareCount + 1));
                    shareCountView.setText(String.valueOf(shareCount + 1));
                    BeautifulApp.instance.getContentResolver().update(BeautifulContract.TopicTable.CONTENT_URI, values, "topic_id=?", new String[]{id});
                } else {
                    // A non-zero code shows the server message. A missing code or message throws
                    // JSONException, which is caught and printed.
                    String message = result.getString("message");
                    ToastUtils.showText(ArticleDetailMainActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String message) {

        }
    };

    /**
     * 分享任务执行
     */
    private void executeShareTask() {
        // Runs only for logged-in users and sends task id "15" with the token.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            params.put("id", "15");
            ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/task/execute_task", params, taskCallback, false);
        }
    }

    /**
     * 任务执行异步回调
     */
    ResponseListener taskCallback = new ResponseListener() {

        @Override
        public void onResponse(JSONObject response, Map<String, String> requestParams) {
            if (ResponseChecker.isSuccess(response)) {
            }
        }

        @Override
        public void onError(String message) {
        }
    };

    @Override
    public void onCancel(Platform platform, int arg1) {
        // Code 2 makes handler show the cancelled toast on the handler's thread.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
        // Message.obtain reuses a pooled message, and code 4 makes handler run the success path.
        Message message = Message.obtain();
        message.what = 4;
        handler.sendMessage(message);
    }

    @Override
    public void onError(Platform platform, int arg1, Throwable arg2) {
        // Code 3 makes handler show the failure toast.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_like://点赞功能
                // A logged-in user toggles: likeState 1 sends state "0" (cancel), and likeState 0
                // sends "1". A guest who has already liked on this device gets no request at all,
                // and a guest who has not sends "1".
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(UserManager.getToken())) {
                    params.put("token", UserManager.getToken());
                    params.put("state", likeState == 0 ? "1" : "0");//0为取消点击，1为点赞
                } else if (SharedPrefs.getBooleanValue(this, "likeArticle" + articleId, false)) {
                    break;
                } else {
                    params.put("state", "1");
                }

                params.put("article_id", articleId);
                ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/like_article", params, new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response, Map<String, String> requestParams) {
                        final JSONObject result = response.optJSONObject("result");
                        if (TextUtils.equals(result.optString("code"), "0")) {
                            // The branch follows the local likeState, not the state sent. A like
                            // sets likeState to 1, stores the guest flag, increments the count and
                            // colours it red. An un-like sets likeCancelled, sets likeState to 0
                            // and decrements the count.
                            if (likeState == 0) {
                                likeState = 1;
                                if (TextUtils.isEmpty(UserManager.getToken()))
                                    SharedPrefs.putBooleanValue(ArticleDetailMainActivity.this, "likeArticle" + articleId, true);
                                ToastUtils.showText(ArticleDetailMainActivity.this, "点赞成功");
                                if (likeIcon != null) {
                                    likeIcon.setImageResource(R.drawable.icon_liked);
                                    likeCount++;
                                    likeCountView.setTextColor(getResources().getColor(R.color.color_default_text_red));
                                    if (likeCount < 10000) {
                                        likeCountView.setText(String.valueOf(likeCount));
                                    } else {
                                        likeCountView.setText("10k+");
                                    }
                                }
                            } else {
                                likeCancelled = true;
                                likeState = 0;
                                ToastUtils.showText(ArticleDetailMainActivity.this, "取消成功");
                                if (likeIcon != null) {
                                    likeIcon.setImageResource(R.drawable.icon_unlike);
                                    likeCount--;
                                    likeCountView.setTextColor(getResources().getColor(R.color.color_default_text));
                                    likeCountView.setText(String.valueOf(likeCount));
                                    if (likeCount < 10000) {
                                        likeCountView.setText(String.valueOf(likeCount));
                                    } else {
                                        likeCountView.setText("10k+");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                    }
                }, true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through WebView history and closes any loading dialog still showing;
        // only with no history left does the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            if (loadingDialog != null & loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Routed through clickLeftButton so the cancelled-like result is set before finishing.
        clickLeftButton();
    }
}
