/*
 * Shows one moderator's home page: a list fragment built from the intent's "id" extra, a title
 * from the "name" extra, and a right button that opens a share dialog. The dialog is filled from
 * the same extras plus the "head" image URL, and this activity registers as its platform listener,
 * whose callbacks do nothing.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.VideoModeratorListFragment;
import com.valrara.beautiful.model.ShareContent;
import com.valrara.beautiful.widget.ShareDialog;

import java.util.HashMap;

/**
 * 主播主页
 */
public class VideoModeratorActivity extends BaseActivity implements PlatformActionListener {
	/**
	 * Set in createFragment; the same instance is returned to the base class.
	 */
	private BaseCursorListFragment listFragment;
	/**
	 * Replaced by a new dialog on every right-button click.
	 */
	private ShareDialog shareDialog;
	
	@Override
	protected Fragment createFragment() {
		listFragment = VideoModeratorListFragment.newInstance(getIntent().getStringExtra("id"));
		return listFragment;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}
	
	@Override
	protected void setupView() {
		// Title reads "<name>的主页", the same text used as the share title.
		setTitleText(getIntent().getStringExtra("name") + "的主页");
	}
	
	@Override
	protected int getRightButtonResId() {
		return R.drawable.more;
	}
	
	@Override
	protected void clickRightButton() {
		showShareDialog();
	}

	@Override
	public void onClick(View v) {
	}
	
	//--------------------分享SDK--------------------
	
	private void showShareDialog() {
		// The dialog gets a ModeratorShareListener for this activity and, through setListener,
		// this activity's platform callbacks.
		shareDialog = new ShareDialog(this, new ModeratorShareListener(this));
		shareDialog.setListener(this);

		// 分享内容
		ShareContent shareContent = new ShareContent();
		String headUrl = getIntent().getStringExtra("head");
		String id = getIntent().getStringExtra("id");
		shareContent.setImageUrl(headUrl);
		shareContent.setTitle(getIntent().getStringExtra("name") + "的主页");
		shareContent.setText("美肤有心计");
		// The share link points at the moderator page and passes the intent's id as user_id.
		shareContent.setUrl("http://test.example/beauty/static/video_moderator/index.html?user_id=" + id);
		shareDialog.setShareContent(shareContent);
		shareDialog.show();
	}

	/**
	 * Share results are ignored: cancel, complete and error all return without action.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
	}
}
