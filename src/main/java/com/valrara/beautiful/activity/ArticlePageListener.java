package com.valrara.beautiful.activity;

import com.valrara.beautiful.widget.PagerLayout;

class ArticlePageListener implements PagerLayout.PageSelectListener {
	final ArticleDetailActivity activity;

	ArticlePageListener(ArticleDetailActivity a) {
		activity = a;
	}

	@Override
	public void onPageSelected(int position) {
	}

}
