/*
 * Page-selection listener for the moderator page's share dialog; it keeps the activity reference
 * and does nothing when a page is selected.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.widget.ShareDialog;

/**
 * 主播主页分享框的翻页回调；翻页时不做处理
 */
class ModeratorShareListener implements ShareDialog.PageSelectListener {
	final VideoModeratorActivity activity;

	ModeratorShareListener(VideoModeratorActivity act) {
		activity = act;
	}

	@Override
	public void onPageSelected(int page) {
	}
}
