/*
 * Binds video cursor rows into full-width RecyclerView cards showing a cover, title, uploader
 * name, avatar and duration. The constructor fixes the cover width as the screen width minus two
 * side margins and takes the height from a dimension resource. VideoListNewViewHolder applies both
 * sizes when inflateHolder creates it. onBindViewHolder casts the holder and passes the cursor to
 * bindVideoNewItem, which reads the columns and starts two Glide loads.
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
 * 视频列表适配器
 */
public class VideoListNewAdapter extends BaseListAdapter {

    public Context context;

    public VideoListNewAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;

        // 初始化尺寸
        Resources resources = context.getResources();

        // 图片宽度
        int leftMargin = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin_new);
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        // For example, a 1080 px screen with a 30 px margin gives 1080 - 60 = 1020.
        itemWidth = screenWidth - leftMargin * 2;

        // 图片高度
        imageHeight = resources.getDimensionPixelOffset(R.dimen.video_list_image_height);
    }

    /**
     * 创建ViewHolder
     */
    public VideoListNewViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_new_item, parent, false);
        return new VideoListNewViewHolder(view);
    }

    /**
     * 绑定Item
     */
    public void bindVideoNewItem(VideoListNewViewHolder holder, Cursor cursor) {
        // A null cursor leaves the holder showing whatever it last bound.
        if (cursor != null) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String userName = cursor.getString(cursor.getColumnIndex("user_name"));
            String userHeader = cursor.getString(cursor.getColumnIndex("user_header"));
            int duration = cursor.getInt(cursor.getColumnIndex("video_length"));

            holder.titleView.setText(title);
            holder.nameView.setText(userName);

            // 视频时长
            if (duration == 0) {
                // A length of 0 shows "未知" instead of a clock.
                holder.timeView.setText("未知");
            } else {
                // Minutes are not capped at 60: 3725 gives 62 and 5.
                holder.timeView.setText(CommonUtils.formatClock(duration / 60, duration % 60));
            }

            // 加载图片
            Glide.with(context).load(url).placeholder(R.color.video_list_loading_color).dontAnimate().into(holder.coverView);
            // The avatar shows default_header_img while the user_header URL loads.
            Glide.with(context).load(userHeader).placeholder(R.drawable.default_header_img).dontAnimate().into(holder.avatarView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindVideoNewItem((VideoListNewViewHolder) holder, cursor);
    }

    /**
     * 内部的ViewHolder
     */
    public class VideoListNewViewHolder extends RecyclerView.ViewHolder {

        /**
         * 初始化View
         */
        public VideoListNewViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_bg);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_header);

            // 初始化大小
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // Reads the outer adapter's sizes, which are set in the constructor before any holder
            // can exist.
            layoutParams.width = itemWidth;
            layoutParams.height = imageHeight;
            coverView.setLayoutParams(layoutParams);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        ImageView coverView;
        ImageView avatarView;
        TextView titleView;
        TextView timeView;
        TextView nameView;
    }
}
