/*
 * Cursor-backed RecyclerView adapter for a ranking list whose rows are a single background image.
 * The constructor sets itemWidth to the screen width minus both side margins and takes itemHeight
 * from a fixed dimension. Each holder resizes its image to that size, and bindItem loads the row's
 * image URL into it with Glide.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;

public class RankListAdapter extends BaseListAdapter {

    /**
     * Used for the Glide loads in bindItem.
     */
    public Context context;

    public RankListAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        Resources resources = context.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int leftRightMargin = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin_new);

        // Example: a 1080 px screen with a 24 px margin gives itemWidth 1080 − 48 = 1032.
        itemWidth = screenWidth - leftRightMargin * 2;
        itemHeight = resources.getDimensionPixelOffset(R.dimen.video_list_image_height);
    }

    public RankViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_list_item, parent, false);
        RankViewHolder holder = new RankViewHolder(v);
        return holder;
    }

    public void bindItem(RankViewHolder holder, Cursor cursor) {
        if(cursor != null){
            // The image column must exist, since getColumnIndex returns -1 for a missing one. The
            // placeholder colour shows until the image loads, and dontAnimate drops the cross-fade
            // on recycled rows.
            String url = cursor.getString(cursor.getColumnIndex("image"));
            Glide.with(context).load(url).placeholder(R.color.video_list_loading_color).dontAnimate().into(holder.backgroundImage);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor c) {
        bindItem((RankViewHolder)holder, c);
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;

        public RankViewHolder(View itemView) {
            super(itemView);

            // The size is applied once per inflated row, not on each bind, so it depends on the
            // constructor having already set itemWidth and itemHeight.
            ImageView imageView = (ImageView)itemView.findViewById(R.id.iv_bg);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            imageView.setLayoutParams(lp);
            backgroundImage = imageView;
        }
    }
}
