/*
 * Shows an article page in a WebView, with a like counter, a view counter and a share dialog.
 * setupView reads the launch extras and, when a url is present, sets up and loads the web view.
 * For a normal article that also has an id, it queries the article through loadArticle and shows
 * the bottom bar. Clicking the like area sends a like request. The share dialog reports its
 * outcome through the PlatformActionListener methods, which forward message codes to handler.
 * Links tapped in the page stay in the web view when they are on the start page's host and go to
 * outside apps otherwise; two script bridges let the page call back into the activity.
 */
package com.valrara.beautiful.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.model.ShareContent;
import com.valrara.beautiful.widget.ShareDialog;

import java.util.HashMap;
import java.util.Map;

public class ArticleDetailActivity extends BaseActivity implements
		PlatformActionListener {

	/**
	 * Assigned only inside initWebView, so setupView touches it only on paths that have already
	 * called initWebView.
	 */
	LinearLayout bottomView;
	String articleTitle, title, articleId;
	private EmptyView emptyView;
	ImageView likeIconView;
	TextView viewNumView, likeNumView;
	/**
	 * When 0, a logged-in like click asks for state "1"; any other value asks for "0".
	 */
	int likeState, likeNumber; // 点赞状态
	private String url, imageUrl, viewNumber, shareUrl, sourceText;
	private ShareDialog shareDialog;
	/**
	 * When resultChanged is true, leaving through clickLeftButton sets result code 4. ownReport
	 * hides the bottom bar and drops the "more" right button.
	 */
	boolean resultChanged = false, ownReport;
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity; the
	 * share callbacks post their codes here instead of touching the UI themselves.
	 */
	private Handler handler = new ArticleShareHandler(this);

	@Override
	protected void clickLeftButton() {
		// The result is set before delegating to the base class, so it is already in place however
		// the base class closes the screen.
		if (resultChanged)
			setResult(4);
		super.clickLeftButton();
	}

	@Override
	public void onBackPressed() {
		// Back ends up here only after onKeyDown has found no web history to go back through.
		clickLeftButton();
	}

	@Override
	protected void setupView() {
		findViewById(R.id.ll_like).setOnClickListener(this);
		emptyView = (EmptyView) findViewById(R.id.default_load_view);
		likeIconView = (ImageView) findViewById(R.id.iv_like_num);
		likeNumView = (TextView) findViewById(R.id.tv_like_num);
		viewNumView = (TextView) findViewById(R.id.tv_view_num);
		url = getIntent().getStringExtra("url");
		ownReport = getIntent().getBooleanExtra("own_report", false);
		shareUrl = getIntent().getStringExtra("share_url");
		articleTitle = getIntent().getStringExtra("article_title");
		imageUrl = getIntent().getStringExtra("image");
		likeNumber = getIntent().getIntExtra("like_number", 0);
		likeNumView.setText(String.valueOf(likeNumber));
		viewNumber = getIntent().getStringExtra("view_number");
		// Example: "12000" parses to 12000 and shows as "10k+", while "950" is shown exactly as
		// passed.
		if (CommonUtils.parseInt(viewNumber) >= 10000)
			viewNumView.setText("10k+");
		else
			viewNumView.setText(viewNumber);
		// With no url nothing is loaded and webView stays null, which onKeyDown checks. Own
		// reports load the page without querying the article. Other pages need article_id; without
		// it the web view is never set up.
		if (url != null) {
			articleId = getIntent().getStringExtra("article_id");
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

	private void loadArticle() {
		Map<String, String> params = new HashMap<String, String>();
		// The token is optional, so guests still get the article query, just without it.
		if (!TextUtils.isEmpty(UserManager.getToken()))
			params.put("token", UserManager.getToken());
		params.put("article_id", articleId);
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/query_article", params,
				new ArticleDetailLoadCallback(this), false);
	}

	@Override
	protected int getRightButtonResId() {
		if (!ownReport)
			return R.drawable.more;
		return 0;
	}

	@Override
	protected void clickRightButton() {
		showShareDialog();
	}

	private void showShareDialog() {
		// A new dialog is built on every tap. The activity is set as its listener, so onComplete,
		// onError and onCancel receive the share result.
		shareDialog = new ShareDialog(this, new ArticlePageListener(this));
		shareDialog.setListener(this);
		ShareContent content = new ShareContent();
		content.setImageUrl(imageUrl);
		// If the passed title is the same placeholder used as the screen title, the title field is
		// shared instead. Example: articleTitle "推荐详情" → content title = title.
		if (!TextUtils.equals(articleTitle, "推荐详情"))
			content.setTitle(articleTitle);
		else
			content.setTitle(title);
		content.setText("美肤有心计");
		// An empty or missing share_url falls back to the url that was loaded.
		if (TextUtils.isEmpty(shareUrl))
			content.setUrl(url);
		else
			content.setUrl(shareUrl);
		shareDialog.setShareContent(content);
		shareDialog.show();
	}

	/**
	 * Shown in initWebView, then dismissed when a page finishes or when back steps through web
	 * history.
	 */
	protected Dialog loadingDialog;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_article_detail;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	private WebView webView;

	@SuppressLint("JavaScriptInterface")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		bottomView = (LinearLayout) findViewById(R.id.bottom_view);
		webView.requestFocus();
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for both bridges and for the script that onPageFinished injects.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		// Page scripts reach these objects as window.local_function and window.android.
		webView.addJavascriptInterface(new ArticleSourceBridge(), "local_function");
		webView.addJavascriptInterface(new ArticleApplyBridge(), "android");
		webView.setWebViewClient(new ArticlePageClient());
		webView.setWebChromeClient(new ArticleWebChromeClient(this));
		// The dialog goes up before loadUrl and normally comes down in onPageFinished. Making it
		// cancelable lets the user close it if the page never finishes.
		loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		webView.loadUrl(url);
		webView.setOnTouchListener(new ArticleToolbarAutoHider(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_like:
				Map<String, String> params = new HashMap<String, String>();
				// A logged-in user toggles between states based on likeState. A guest can only
				// like, and only when the per-article SharedPrefs flag "likeArticle"+id is unset;
				// otherwise the click does nothing.
				if (!TextUtils.isEmpty(UserManager.getToken())) {
					params.put("token", UserManager.getToken());
					params.put("state", likeState == 0 ? "1" : "0");
				} else {
					if (SharedPrefs.getBooleanValue(this, "likeArticle" + articleId, false))
						return;
					params.put("state", "1");
				}
				params.put("article_id", articleId);
				ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/like_article", params,
						new ArticleLikeCallback(this), true);
				break;
		}
	}

	@Override
	public void onComplete(Platform platform, int i,
			HashMap<String, Object> stringObjectHashMap) {
		// Posts what=4 on success; onError posts 3 and onCancel posts 2, all handled by handler.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the web view's history, closing any visible loading dialog so
		// it does not stay over the previous page. Only when there is no history does the key
		// reach the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			if (loadingDialog != null & loadingDialog.isShowing())
				loadingDialog.dismiss();
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning true means the WebView never loads a link by itself. Example: with a start url on
	 * a.com, a link to a.com/y loads here, while b.com/z, or a url without a host, goes to an
	 * ACTION_VIEW intent. It is silently dropped if no app handles it.
	 */
	private class ArticlePageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			if (host != null && host.equals(Uri.parse(ArticleDetailActivity.this.url).getHost())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After each finished page, including ones reached inside the web view, the text of
			// the first div is sent to showSource.
			view.loadUrl("javascript:window.local_function.showSource(document.getElementsByTagName('div')[0].innerText);");
			loadingDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error the page is hidden and the empty view takes its place.
			view.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "找不到界面了，请点击返回", R.drawable.empty_view_no_return_data);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Called by page script as android.startApply. An empty product id is ignored; otherwise
	 * ApplyUseActivity opens with type 1 and the page-supplied apply url.
	 */
	final class ArticleApplyBridge {
		@JavascriptInterface
		public void startApply(final String productId, String url) {
			if (!TextUtils.isEmpty(productId))
				startActivity(new Intent(ArticleDetailActivity.this, ApplyUseActivity.class)
						.putExtra("type", 1).putExtra("product_id", productId)
						.putExtra("apply_url", url));
		}
	}

	/**
	 * Called by the injected script. It removes newlines, trims, then keeps the first half: for
	 * example, "abc\ndef" becomes "abcdef" and then "abc". Empty input leaves sourceText
	 * unchanged.
	 */
	final class ArticleSourceBridge {
		@JavascriptInterface
		public void showSource(String html) {
			if (!TextUtils.isEmpty(html)) {
				sourceText = html.replaceAll("\n", "").trim();
				sourceText = sourceText.substring(0, sourceText.length() / 2);
			}
		}
	}
}
