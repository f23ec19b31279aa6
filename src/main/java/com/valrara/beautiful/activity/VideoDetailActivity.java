/*
 * Opens the detail screen for one video and clears that video's unread flag in the notification
 * table before building the detail fragment. Back presses reach the base class only while the
 * fragment's input is hidden.
 */
package com.valrara.beautiful.activity;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.fragment.VideoDetailFragment;
import com.valrara.beautiful.provider.BeautifulContract;

public class VideoDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// A URI launch carries the id as the video_id query parameter; a plain launch carries it
		// as the "id" extra.
		Uri uri = getIntent().getData();
		String videoId = "";
		if (uri != null) {
			videoId = uri.getQueryParameter("video_id");
		} else {
			videoId = getIntent().getExtras().getString("id");
		}
		// The read mark is written on each fragment creation, before the fragment receives the
		// same id.
		markVideoAsRead(videoId);
		return VideoDetailFragment.newInstance(videoId);
	}

	/**
	 * 将视频设置为已读
	 */
	private void markVideoAsRead(String videoId) {
		// Null or empty ids skip the update, so no rows are touched.
		if (!TextUtils.isEmpty(videoId)) {
			ContentValues contentValues;
			try {
				contentValues = new ContentValues(1);
				contentValues.put("is_new", 0);
				// Matches notifications of system type 2 for this video and the current user; any
				// failure is only printed, so the screen still opens.
				getContentResolver().update(BeautifulContract.MessageNotifyTable.CONTENT_URI, contentValues, "system_type =? AND type_id =? AND userId =? ", new String[] { String.valueOf(2), videoId, UserManager.getUserId() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_without_title_layout;
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// With no detail fragment, or while its input is showing, the press is consumed and
		// nothing happens.
		if (null != mFragment && mFragment instanceof VideoDetailFragment) {
			if (!((VideoDetailFragment) mFragment).isInputShowing()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
