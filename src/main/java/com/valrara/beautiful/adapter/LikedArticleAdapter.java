/*
 * Fills liked-article rows from the Cursor that BaseListAdapter hands in. It formats created_at as
 * a date and passes both counts through countText, then Glide loads the cover from the url column.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.utils.CommonUtils;
import com.valrara.beautiful.R;

/**
 * 我赞过的文章（forum_list表）：封面、标题、日期、浏览数和点赞数，过万显示“10k+”
 */
public class LikedArticleAdapter extends BaseListAdapter {

    public LikedArticleAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liked_article_layout, parent, false);
        return new ArticleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
        articleHolder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
        // created_at is read as a number and passed to CommonUtils.formatDate with the yyyy/MM/dd
        // pattern.
        articleHolder.date.setText(CommonUtils.formatDate(cursor.getLong(cursor.getColumnIndex("created_at")), "yyyy/MM/dd"));
        articleHolder.viewCount.setText(countText(cursor.getString(cursor.getColumnIndex("view_number"))));
        // Counts are read as strings, so the column text is shown unchanged unless countText
        // shortens it.
        articleHolder.likeCount.setText(countText(cursor.getString(cursor.getColumnIndex("like_number"))));
        // dontAnimate turns off Glide's transition when the cover is set into the recycled
        // ImageView.
        Glide.with(mContext).load(cursor.getString(cursor.getColumnIndex("url")))
                .placeholder(R.drawable.default_loading).dontAnimate().into(articleHolder.image);
    }

    /**
     * Parses the count and replaces it with 10k+ at 10000 or more. For example, 12345 becomes
     * 10k+, while 9999 is shown as 9999 because below the threshold the original text is returned
     * unchanged.
     */
    private static String countText(String count) {
        return CommonUtils.parseInt(count) >= 10000 ? "10k+" : count;
    }

    /**
     * Holds the five child views found once per inflated row.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView date;
        TextView viewCount;
        TextView likeCount;

        ArticleViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.article_image);
            title = (TextView) itemView.findViewById(R.id.article_title);
            date = (TextView) itemView.findViewById(R.id.article_date);
            viewCount = (TextView) itemView.findViewById(R.id.tv_view_num);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like_num);
        }
    }
}
