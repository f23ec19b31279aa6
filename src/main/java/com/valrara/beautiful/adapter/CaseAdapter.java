/*
 * Binds rows of a database cursor to list items that show a case's title, body, date, view and
 * like counts, up to three thumbnails and clickable labels. The constructor computes a thumbnail
 * width once from the screen width. onCreateViewHolder inflates a row and caches its views in a
 * CaseViewHolder, and onBindViewHolder passes each holder with the cursor to bindView. bindView
 * reads the cursor's current row, fills the text views, hands the three image URLs to setImages
 * and rebuilds the label strip from a JSON array. Label clicks go through LabelClickListener,
 * which reads this adapter's context field.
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
 * 对比案例
 */
public class CaseAdapter extends BaseListAdapter {
    /**
     * Holds the Activity given to the constructor; LabelClickListener uses it to start activities
     * and setImages uses it for Glide requests.
     */
    public Context context;

    public CaseAdapter(Activity context, Cursor c) {
        super(context, c);
        this.context = context;
        Resources res = this.context.getResources();
        // itemWidth and imageHeight are inherited fields; the width splits the screen minus the
        // margin resource into three columns, e.g. a 1080 px screen with a 30 px margin gives
        // (1080 - 30) / 3 = 350 px.
        itemWidth = (res.getDisplayMetrics().widthPixels - res.getDimensionPixelOffset(R.dimen.topic_image_margin)) / 3;
        // With itemWidth 350 this truncates 350 / 1.3311689f to 262, though setImages sizes
        // thumbnails with itemWidth on both sides.
        imageHeight = (int) (itemWidth / 1.3311689f);
    }

    public class CaseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout imagesLayout;//图片布局
        ImageView[] images = new ImageView[3];//图片数组
        TextView title;//标题
        TextView content;//内容
        TextView date;//日期
        View divider;//分割线
        TextView viewNum;//浏览数
        TextView likeNum;//点赞数
        LinearLayout labelLayout;//标签布局
        LabelLayout labels;//标签

        public CaseViewHolder(View itemView) {
            super(itemView);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.beauty_topic_layout);
            images[0] = (ImageView) itemView.findViewById(R.id.topic_image1);
            images[1] = (ImageView) itemView.findViewById(R.id.topic_image2);
            images[2] = (ImageView) itemView.findViewById(R.id.topic_image3);
            title = (TextView) itemView.findViewById(R.id.beauty_topic_title);
            content = (TextView) itemView.findViewById(R.id.beauty_topic_content);
            date = (TextView) itemView.findViewById(R.id.beauty_topic_date);
            divider = itemView.findViewById(R.id.topic_item_line);
            viewNum = (TextView) itemView.findViewById(R.id.tv_view_num);
            likeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.beauty_topic_label_layout);
            labels = (LabelLayout) itemView.findViewById(R.id.label_layout);
        }
    }

    @Override
    public CaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.case_list_item_layout, parent, false);
        CaseViewHolder holder = new CaseViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor c) {
        // The cast holds because onCreateViewHolder only creates CaseViewHolder instances.
        bindView((CaseViewHolder) viewHolder, c);
    }

    public void bindView(CaseViewHolder viewHolder, Cursor cursor) {
        if (cursor != null) {

            String topicTitle = cursor.getString(cursor.getColumnIndex("title"));
            String viewNum = cursor.getString(cursor.getColumnIndex("view_number"));
            String likeNum = cursor.getString(cursor.getColumnIndex("like_number"));
            cursor.getString(cursor.getColumnIndex("url"));
            cursor.getString(cursor.getColumnIndex("vote_num"));
            String content = cursor.getString(cursor.getColumnIndex("content"));

            long dateTaken = cursor.getLong(cursor.getColumnIndex("created_at"));

            viewHolder.title.setText(topicTitle);
            viewHolder.date.setText(CommonUtils.formatDate(dateTaken, "yyyy/MM/dd"));
            viewHolder.content.setText(content);

            // Counts of 10000 or more are capped, so "12345" shows as "10k+" while "9999" shows as
            // is; the like count below uses the same cap.
            if (CommonUtils.parseInt(viewNum) >= 10000)
                viewHolder.viewNum.setText("10k+");
            else
                viewHolder.viewNum.setText(viewNum);

            if (CommonUtils.parseInt(likeNum) >= 10000)
                viewHolder.likeNum.setText("10k+");
            else
                viewHolder.likeNum.setText(likeNum);

            String image_1 = cursor.getString(cursor.getColumnIndex("image_url_1"));
            String image_2 = cursor.getString(cursor.getColumnIndex("image_url_2"));
            String image_3 = cursor.getString(cursor.getColumnIndex("image_url_3"));
            setImages(viewHolder, new String[]{image_1, image_2, image_3});
            String label = cursor.getString(cursor.getColumnIndex("label"));
            // Hidden on every bind so a recycled row never keeps an earlier item's labels; it is
            // shown again only when the column parses to a non-empty JSON array.
            viewHolder.labelLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty((label))) {
                try {
                    JSONArray labelArray = new JSONArray(label);
                    if (labelArray.length() > 0) {
                        viewHolder.labelLayout.setVisibility(View.VISIBLE);
                        List<String> mData = new ArrayList<String>();
                        for (int i = 0; i < labelArray.length(); i++) {
                            mData.add(labelArray.get(i).toString());
                        }
                        // A new LabelAdapter is built on each bind, with a listener that wraps
                        // this adapter to reach its context.
                        LabelAdapter adapter = new LabelAdapter(context, mData, false);
                        adapter.setOnLabelClickListener(new LabelClickListener(this));
                        viewHolder.labels.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    // Malformed JSON throws in the JSONArray constructor, before the strip is made
                    // visible, so it stays hidden.
                    e.printStackTrace();
                }
            }
        }
    }

    private void setImages(CaseViewHolder holder, String[] images) {
        // The whole strip starts hidden; if the first URL is null or empty nothing is shown, even
        // when the second or third URL is set.
        holder.imagesLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(images[0]))
            return;
        holder.imagesLayout.setVisibility(View.VISIBLE);
        int j = 0;
        for (String url : images) {
            ViewGroup.LayoutParams params = holder.images[j].getLayoutParams();
            // Params are rewritten only when the width differs, so recycled views already sized
            // skip setLayoutParams; both sides get itemWidth, making each thumbnail square.
            if (params != null && params.width != itemWidth) {
                params.width = itemWidth;
                params.height = itemWidth;
                holder.images[j].setLayoutParams(params);
            }


            holder.images[j].setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
                holder.images[j].setVisibility(View.VISIBLE);
                Glide.with(context).load(url)
                        .placeholder(R.drawable.default_loading)
                        .into(holder.images[j]);
            }
            // j walks holder.images in step with the URL array, so the array may hold at most
            // three entries.
            j++;
        }
    }
}
