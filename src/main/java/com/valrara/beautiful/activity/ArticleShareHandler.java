/*
 * Turns share-outcome messages posted to this handler into toasts on the article activity. The
 * what codes 2, 3 and 4 map to cancelled, failed and succeeded, and any other code shows nothing.
 */
package com.valrara.beautiful.activity;

import android.os.Handler;
import android.os.Message;

import com.support.libs.utils.ToastUtils;

/**
 * 文章分享 处理类
 *
 */
class ArticleShareHandler extends Handler {
	final ArticleDetailActivity activity;

	ArticleShareHandler(ArticleDetailActivity act) {
		activity = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:
				ToastUtils.showText(activity, "分享已经被取消");
				break;
			case 3:
				ToastUtils.showText(activity, "分享失败");
				break;
			case 4:
				ToastUtils.showText(activity, "分享成功");
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}
}
