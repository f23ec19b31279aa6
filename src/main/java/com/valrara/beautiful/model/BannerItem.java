/*
 * Holds one carousel entry's strings, and openBanner turns an entry into a launch of the article
 * detail screen by copying its fields into intent extras.
 */
package com.valrara.beautiful.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valrara.beautiful.activity.ArticleDetailActivity;

/**
 * 首页轮播图一项，由BannerManager从banner表读出
 */
public class BannerItem {
    public String image;
    public String title;
    public String url;
    public String topicId;
    public String data;
    public String other;
    public String signUrl;

    /**
     * 打开轮播图指向的页面（文章详情页），没有链接时不处理
     */
    public static void openBanner(Context context, BannerItem banner) {
        // A null banner, or a null or empty url, does nothing; topicId, title and image are passed
        // even when null.
        if (banner == null || TextUtils.isEmpty(banner.url))
            return;
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("article_id", banner.topicId);
        intent.putExtra("article_title", banner.title);
        intent.putExtra("url", banner.url);
        // The same url fills both the url and the share_url extras.
        intent.putExtra("share_url", banner.url);
        intent.putExtra("image", banner.image);
        context.startActivity(intent);
    }
}
