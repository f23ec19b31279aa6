/*
 * Shows the progress of one trial application as a four-step indicator and sends the action button
 * either to writing the trial report or to reading it. newInstance stores the apply and product
 * ids in the arguments. onViewInflated reads them, builds the toolbar and step views, then
 * requests the apply state with an ApplyProcessListener that holds this fragment. step and the
 * report fields are package-visible and are read by onClick and refreshSteps; within this class
 * only onActivityResult assigns step (to 3).
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.activity.TestReportActivity;

import java.util.HashMap;
import java.util.Map;

public class ApplyProcessFragment extends BaseFragment {
	private Toolbar toolbar;
	private TextView titleView;
	
	private TextView stepText1;
	private TextView stepText2;
	private TextView editButton;
	private TextView stepText4;
	private ImageView lineImage;
	private ImageView[] stepIcons;
	private LinearLayout[] stepLayouts;
	
	String applyId;
	private String productId;
	String reportTitle;
	String reportImage;
	String shareUrl;
	String reportUrl;
	int step;//当前步骤 0 等待中 1 未选中 2 被选中(填写报告) 3 查看报告
	
	public static ApplyProcessFragment newInstance(String applyId,String url,String productId) {
		ApplyProcessFragment fragment = new ApplyProcessFragment();
		Bundle bundle = new Bundle();
		bundle.putString("apply_id", applyId);
		bundle.putString("product_id", productId);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	protected int getDefaultLayoutResId() {
		return R.layout.fragment_apply_process_layout;
	}
	
	@Override
	protected void onViewInflated(LayoutInflater inflater, View contentView) {
		// The arguments must have been set by newInstance. The ids are read before the request so
		// that loadApplyState can use productId.
		applyId = getArguments().getString("apply_id");
		productId = getArguments().getString("product_id");
		initToolbar(contentView);
		initViews(contentView);
		loadApplyState();
	}
	
	private void loadApplyState() {
		// Without a product id or a login token no request is sent, and the steps keep their
		// initial look.
		if (TextUtils.isEmpty(productId)||TextUtils.isEmpty(UserManager.getToken())) {
			return;
		}
		Map<String, String> kv = new HashMap<>();
		kv.put("token", UserManager.getToken());
		kv.put("product_id", productId);
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/product/query_apply_state", kv,new ApplyProcessListener(this), false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_process_edit:
			// Step 3 opens the report article with its title, image, share url and
			// own_report=true. Step 2 opens the report editor with request code 100, whose result
			// is handled in onActivityResult. Steps 0 and 1 do nothing on click.
			if (step == 3) {//到查看报告
				if (!TextUtils.isEmpty(reportUrl)) {	
					hostActivity.startActivity(new Intent(hostActivity, ArticleDetailActivity.class).putExtra("article_title", reportTitle).putExtra("url", reportUrl).putExtra("image", reportImage).putExtra("own_report", true).putExtra("share_url",shareUrl));
				}else {
					ToastUtils.showText(hostActivity, "未获取到试用报告");
				}
			}else if (step == 2) {//到填写报告
				if (!TextUtils.isEmpty(applyId)) {
					startActivityForResult(new Intent(hostActivity, TestReportActivity.class).putExtra("apply_id", applyId).putExtra("product_id", productId), 100);
				}else {
					ToastUtils.showText(hostActivity, "未获取到试用信息");
				}
			}
			break;
		default:
			break;
		}
	}
	private void initToolbar(View view) {
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle("");
			setHasOptionsMenu(true);
			// On KitKat and later the toolbar is padded by the status bar height, so its content
			// starts below the status bar.
			if (isKitKatOrLater) {
				int statusBarHeight = StatusBarUtils.getStatusBarHeight(hostActivity);
				toolbar.setPadding(0, statusBarHeight, 0, 0);
			}
			titleView = (TextView) view.findViewById(R.id.toolbar_title);
			titleView.setText("试用流程");
			toolbar.inflateMenu(R.menu.menu_main);
			// The shared main menu is inflated and its first two items are hidden; getItem(1)
			// needs that menu to have at least two items.
			MenuItem item2=toolbar.getMenu().getItem(1);
			MenuItem item = toolbar.getMenu().getItem(0);
			item2.setVisible(false);
			item.setVisible(false);
			toolbar.setNavigationIcon(R.drawable.back_bk);
			toolbar.setNavigationOnClickListener(new ApplyProcessBackListener(this));
		}
	}
	
	private void initViews(View contentView) {
		stepText1 = (TextView) contentView.findViewById(R.id.apply_process_text1);
		stepText2 = (TextView) contentView.findViewById(R.id.apply_process_text2);
		editButton = (TextView) contentView.findViewById(R.id.apply_process_edit);
		stepText4 = (TextView) contentView.findViewById(R.id.apply_text_4);
		editButton.setOnClickListener(this);
		lineImage = (ImageView) contentView.findViewById(R.id.apply_process_line_img);
		// Step icons and step layouts are looked up from two resource arrays of view ids, in array
		// order, and showStep pairs index i of one with index i of the other. Each TypedArray is
		// recycled once its ids are read.
		TypedArray imgs =  getResources().obtainTypedArray(R.array.apply_process_img);
		final int len = imgs.length();
		stepIcons = new ImageView[len];
		for (int i = 0; i < len; i++) {//初始化imageViews
			stepIcons[i] = (ImageView) contentView.findViewById(imgs.getResourceId(i, 0));
		}
		imgs.recycle();
		
		TypedArray ids =  getResources().obtainTypedArray(R.array.apply_process_linear);
		stepLayouts = new LinearLayout[ids.length()];
		for (int i = 0; i < len; i++) {
			stepLayouts[i] = (LinearLayout) contentView.findViewById(ids.getResourceId(i, 0));
		}
		ids.recycle();
		stepText1.setTextColor(getResources().getColor(R.color.default_text_black_color));
		stepText2.setTextColor(getResources().getColor(R.color.default_text_black_color));
	}
	
	final void refreshSteps(){
		// Returns early when the state reply arrives before initViews has bound the views.
		if (stepText1 == null || stepText2 == null || editButton == null || lineImage == null) {
			return;
		}
		if (step == 0) {
			showStep(step);
			stepText1.setTextColor(getResources().getColor(R.color.theme_color));
			stepText2.setText("等待中");
		}else if (step == 1) {
			stepText2.setText("未选中");
			showStep(3);
			editButton.setText("无需填写");
			stepText4.setText("完成试用");
			stepText2.setTextColor(getResources().getColor(R.color.theme_color));
		}else if (step == 2) {
			stepText2.setText("被选中");
			stepText2.setTextColor(getResources().getColor(R.color.theme_color));
			showStep(step);
			stepText4.setText("完成试用");
		}else if (step == 3) {
			showStep(step);
		}
	}
	
	/**
	 * For step s, icons 0 to s are selected and only layout s is selected; for example,
	 * showStep(2) selects icons 0, 1 and 2 and layout 2. The button is hidden first and shown
	 * again only for steps 2 and 3, together with the second line drawable. Each array needs at
	 * least four entries.
	 */
	private void showStep(int step){
		lineImage.setImageResource(R.drawable.apply_process_line);
		for (int i = 0; i < 4; i++) {
			editButton.setVisibility(View.GONE);
			stepIcons[i].setSelected(false);
			stepLayouts[i].setSelected(false);
			if (i <= step) {
				stepIcons[i].setSelected(true);
				if (step==i) {
					stepLayouts[i].setSelected(true);
				}
			}
		}
		if (step==2||step==3) {
			editButton.setVisibility(View.VISIBLE);
			editButton.setText(step==2?"点击填写":"点击查看");
			lineImage.setImageResource(R.drawable.apply_process_line2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the report editor (request 100) means a report was submitted. The
		// view moves to step 3 at once, then the apply state is requested again.
		if (requestCode == 100 && resultCode == 1) { //写完 试用报告回调
			step = 3;
			showStep(step);
			loadApplyState();
		}
	}
}
