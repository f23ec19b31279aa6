/*
 * Accepts page selection from the share dialog but ignores it, since onPageSelected does nothing
 * for any position.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.widget.ShareDialog;

class ArticlePageListener implements ShareDialog.PageSelectListener {
	final ArticleDetailActivity activity;

	ArticlePageListener(ArticleDetailActivity a) {
		activity = a;
	}

	@Override
	public void onPageSelected(int position) {
	}

}
