/*
 * Binds moderator video cursor rows into full-width RecyclerView cards showing a cover, title,
 * duration, view count and like count. The constructor computes the cover width from the screen
 * width minus two side margins and takes the height from a dimension resource. Each
 * VideoModeratorViewHolder applies these sizes when inflateHolder creates it. onBindViewHolder
 * casts the holder and passes the cursor to bindModeratorItem, which reads the columns and loads
 * the cover with Glide.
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
import com.valrara.beautiful.common.CommonUtils;

/**
 * 主持人视频列表适配器
 */
public class VideoModeratorAdapter extends BaseListAdapter {

    public Context context;


    public VideoModeratorAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;

        // 初始化尺寸
        Resources resources = context.getResources();

        // 图片宽度
        int leftMargin = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin_new);
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        // For example, a 1080 px screen with 30 px margins gives 1020 px.
        itemWidth = screenWidth - leftMargin * 2;

        // 图片高度
        imageHeight = resources.getDimensionPixelOffset(R.dimen.video_list_image_height);
    }

    /**
     * 创建ViewHolder
     */
    public VideoModeratorViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_moderator_list_item, parent, false);
        return new VideoModeratorViewHolder(view);
    }

    /**
     * 绑定Item
     */
    public void bindModeratorItem(VideoModeratorViewHolder holder, Cursor cursor) {
        // A null cursor leaves the holder showing its previous row.
        if (cursor != null) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String viewNumber = cursor.getString(cursor.getColumnIndex("view_number"));
            String likeSize = cursor.getString(cursor.getColumnIndex("like_size"));
            int duration = cursor.getInt(cursor.getColumnIndex("video_length"));

            holder.titleView.setText(title);
            // Like and view counts are shown as the raw column strings, with no "10k+" cap as in
            // VideoListAdapter.
            holder.likeCountView.setText(likeSize);
            holder.viewCountView.setText(viewNumber);

            // 视频时长
            if (duration == 0) {
                // A length of 0 shows "未知" instead of a clock.
                holder.timeView.setText("未知");
            } else {
                // Length is split into quotient and remainder by 60, so 90 gives 1 and 30.
                holder.timeView.setText(CommonUtils.formatClock(duration / 60, duration % 60));
            }

            // 加载图片
            Glide.with(context).load(url).placeholder(R.color.video_list_loading_color).dontAnimate().into(holder.coverView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindModeratorItem((VideoModeratorViewHolder) holder, cursor);
    }

    /**
     * 内部的ViewHolder
     */
    public class VideoModeratorViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView titleView;
        TextView timeView;
        TextView viewCountView;
        TextView likeCountView;

        /**
         * 初始化View
         */
        public VideoModeratorViewHolder(View itemView) {
            super(itemView);

            // 图片尺寸
            coverView = (ImageView) itemView.findViewById(R.id.iv_bg);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // Uses the outer adapter's sizes, which the constructor sets before any holder exists.
            layoutParams.width = itemWidth;
            layoutParams.height = imageHeight;
            coverView.setLayoutParams(layoutParams);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            // The count views use ids different from VideoListAdapter's, tv_view_num and
            // tv_like_num, matching this item layout.
            viewCountView = (TextView) itemView.findViewById(R.id.tv_view_num);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_num);
        }
    }
}
