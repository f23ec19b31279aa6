/*
 * Binds video cursor rows into a two-column RecyclerView grid. The constructor computes the item
 * width and cover height once from the screen width and margin resources. Each holder built by
 * inflateHolder then applies those sizes. bindVideoItem fills the title, original badge, view
 * count, duration, creation date and cover image. When the label column holds a non-empty JSON
 * array, it also fills a LabelLayout whose taps go through VideoLabelClickListener.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.widget.LabelLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 视频适配器
 */
public class VideoListAdapter extends BaseListAdapter {
    public Context context;

    public VideoListAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;

        // 初始化尺寸
        Resources resources = context.getResources();

        // 计算出每张图片的大小
        int leftMargin = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin);
        int midMargin = resources.getDimensionPixelOffset(R.dimen.video_list_mid_margin);
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        // Two columns share the width left after both side margins and one middle gap: 1080 px
        // with margins 20 and 10 gives (1080 - 40 - 10) / 2 = 515.
        itemWidth = (screenWidth - leftMargin * 2 - midMargin) / 2;

        // Height equals width, so the cover is square; multiplying by 1f and casting back leaves
        // itemWidth unchanged.
        imageHeight = (int) (itemWidth * 1f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindVideoItem((VideoListViewHolder) holder, cursor);
    }

    /**
     * 创建内部的ViewHolder
     */
    public class VideoListViewHolder extends RecyclerView.ViewHolder {

        public VideoListViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_bg);
            pressLayout = (LinearLayout) itemView.findViewById(R.id.ll_press);

            ViewGroup.LayoutParams pressLayoutParams = pressLayout.getLayoutParams();
            ViewGroup.LayoutParams coverLayoutParams = coverView.getLayoutParams();

            coverLayoutParams.width = itemWidth;
            coverLayoutParams.height = imageHeight;
            pressLayoutParams.width = itemWidth;
            // Multiplying before dividing keeps the 253:162 ratio, which integer 253 / 162 would
            // reduce to 1: width 515 gives 130295 / 162 = 804.
            pressLayoutParams.height = itemWidth * 253 / 162;

            coverView.setLayoutParams(coverLayoutParams);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            originalIcon = (ImageView) itemView.findViewById(R.id.iv_original);
            pressLayout.setLayoutParams(pressLayoutParams);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            durationView = (TextView) itemView.findViewById(R.id.tv_time);
            viewCountView = (TextView) itemView.findViewById(R.id.tv_view_number);
            topicLabelLayout = (LinearLayout) itemView.findViewById(R.id.beauty_topic_label_layout);
            labelLayout = (LabelLayout) itemView.findViewById(R.id.label_layout);

        }

        ImageView coverView;
        LinearLayout pressLayout;
        ImageView originalIcon;
        TextView titleView;
        TextView durationView;
        TextView createTimeView;
        TextView viewCountView;
        LinearLayout topicLabelLayout;
        LabelLayout labelLayout;
    }

    public VideoListViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        VideoListViewHolder holder = new VideoListViewHolder(view);

        return holder;
    }

    public void bindVideoItem(VideoListViewHolder holder, Cursor cursor) {
        if (cursor != null) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String viewNum = cursor.getString(cursor.getColumnIndex("view_number"));
            int duration = cursor.getInt(cursor.getColumnIndex("video_length"));
            int originalFlag = cursor.getInt(cursor.getColumnIndex("original"));
            long createTime = cursor.getLong(cursor.getColumnIndex("created_at"));

            // A flag of 0 hides the original badge, and any other value shows it.
            holder.originalIcon.setVisibility(originalFlag == 0 ? View.GONE : View.VISIBLE);
            holder.titleView.setText(title);

            // 播放量
            if (CommonUtils.parseInt(viewNum) >= 10000) {
                // Counts of 10000 or more collapse to "10k+", so "12345" shows "10k+" while "9999"
                // is shown as-is.
                holder.viewCountView.setText("10k+");
            } else {
                holder.viewCountView.setText(viewNum);
            }

            // 视频时长
            if (duration == 0) {
                // A length of 0 shows "未知" instead of a clock.
                holder.durationView.setText("未知");
            } else {
                // Length is split into quotient and remainder by 60, so 125 gives 2 and 5.
                holder.durationView.setText(CommonUtils.formatClock(duration / 60, duration % 60));
            }

            // 创建时间
            holder.createTimeView.setText(CommonUtils.formatDate(createTime, "yyyy/MM/dd"));

            // 图片
            Glide.with(context).load(url).placeholder(R.color.video_list_loading_color).dontAnimate().into(holder.coverView);

            // 标签显示
            String label = cursor.getString(cursor.getColumnIndex("label"));
            // Hidden on every bind because holders are recycled; it is shown again only when a
            // non-empty array parses.
            holder.topicLabelLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(label)) {
                JSONArray labelArr = null;
                try {
                    labelArr = new JSONArray(label);
                    if (labelArr.length() > 0) {
                        holder.topicLabelLayout.setVisibility(View.VISIBLE);
                        List<String> labels = new ArrayList<String>();
                        for (int i = 0; i < labelArr.length(); i++) {
                            // Each element is turned into text with toString, so numbers and
                            // nested values appear in their string form.
                            labels.add(labelArr.get(i).toString());
                        }
                        // A new LabelAdapter is built on each bind and replaces the previous one
                        // in the holder's LabelLayout.
                        LabelAdapter adapter = new LabelAdapter(context, labels, true);
                        adapter.setOnLabelClickListener(new VideoLabelClickListener(this));
                        holder.labelLayout.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    // Malformed JSON only prints the stack trace, and the label row stays hidden
                    // because it is made visible only after a successful parse.
                    e.printStackTrace();
                }
            }
        }
    }
}
