/*
 * Cursor-backed RecyclerView adapter whose rows show a background image with a title and view and
 * like counts. The constructor sets itemWidth to the screen width minus both side margins and
 * takes itemHeight from a dimension. Each holder resizes its image to that size when it is
 * created, and bindItem fills the texts and loads the image URL with Glide. onCreateViewHolder and
 * onBindViewHolder forward to createItemHolder and bindItem.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;

public class SaySayListAdapter extends BaseListAdapter {

    /**
     * Used for the Glide loads in bindItem.
     */
    public Context context;

    public SaySayListAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        Resources resources = context.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int leftRightMargin = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin_new);

        // Example: a 1080 px screen with a 24 px margin gives itemWidth 1080 − 48 = 1032; the
        // height does not depend on the width.
        itemWidth = screenWidth - leftRightMargin * 2;
        itemHeight = resources.getDimensionPixelOffset(R.dimen.video_list_image_height);
    }

    public SaySayViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.say_say_list_item, parent, false);
        SaySayViewHolder holder = new SaySayViewHolder(v);
        return holder;
    }

    public void bindItem(SaySayViewHolder holder, Cursor cursor) {
        // A null cursor leaves the row unchanged. The counts are shown as the raw strings from the
        // cursor, with no cap. Every column read must exist, since getColumnIndex returns -1 for a
        // missing one.
        if(cursor != null){
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("image"));
            String viewNumber = cursor.getString(cursor.getColumnIndex("view_number"));
            String likeNumber = cursor.getString(cursor.getColumnIndex("like_number"));

            holder.titleView.setText(title);
            holder.viewNumView.setText(viewNumber);
            holder.likeNumView.setText(likeNumber);

            // The placeholder colour shows until the image loads, and dontAnimate drops the
            // cross-fade so recycled rows swap images at once.
            Glide.with(context).load(url).placeholder(R.color.video_list_loading_color).dontAnimate().into(holder.backgroundImage);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor c) {
        bindItem((SaySayViewHolder)holder, c);
    }

    public class SaySayViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        TextView titleView;
        TextView viewNumView;
        TextView likeNumView;

        public SaySayViewHolder(View itemView) {
            super(itemView);

            // The image size is applied once per inflated row, so itemWidth and itemHeight must be
            // set before any holder is created.
            ImageView imageView = (ImageView)itemView.findViewById(R.id.iv_bg);
            ViewGroup.LayoutParams pa = imageView.getLayoutParams();
            pa.width = itemWidth;
            pa.height = itemHeight;
            imageView.setLayoutParams(pa);
            backgroundImage = imageView;

            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            likeNumView = (TextView)itemView.findViewById(R.id.tv_like_num);
            viewNumView = (TextView)itemView.findViewById(R.id.tv_view_num);
        }
    }
}
