/*
 * Binds cursor rows to list items that show a case's title, body, view and like counts and up to
 * three thumbnails, using the case_list_item_new_layout row. It follows the same flow as
 * CaseAdapter: the constructor sizes thumbnails from the screen width, onCreateViewHolder caches
 * views in a NewCaseViewHolder, and onBindViewHolder passes each holder with the cursor to
 * bindView, which fills the text and calls setImages. Unlike CaseAdapter, it shows no date and
 * never displays labels.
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

public class NewCaseAdapter extends BaseListAdapter {

    /**
     * Holds the Activity given to the constructor; setImages uses it for Glide requests.
     */
    public Context context;

    public NewCaseAdapter(Activity context, Cursor c) {
        super(context, c);
        this.context = context;
        Resources res = this.context.getResources();
        // Inherited fields; three equal columns of the screen width minus the margin resource,
        // e.g. (1080 - 30) / 3 = 350 px.
        itemWidth = (res.getDisplayMetrics().widthPixels - res.getDimensionPixelOffset(R.dimen.topic_image_margin)) / 3;
        // 350 / 1.3311689f truncates to 262; setImages uses itemWidth for both sides instead.
        imageHeight = (int) (itemWidth / 1.3311689f);
    }

    /**
     * Caches each child view once per inflated row; there is no date view, though the label views
     * are still looked up.
     */
    public class NewCaseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout imagesLayout;//图片布局
        ImageView[] images = new ImageView[3];//图片数组
        TextView title;//标题
        TextView content;//内容
        View divider;//分割线
        TextView viewNum;//浏览数
        TextView likeNum;//点赞数
        LinearLayout labelLayout;//标签布局
        LabelLayout labels;//标签

        public NewCaseViewHolder(View itemView) {
            super(itemView);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.beauty_topic_layout);
            images[0] = (ImageView) itemView.findViewById(R.id.topic_image1);
            images[1] = (ImageView) itemView.findViewById(R.id.topic_image2);
            images[2] = (ImageView) itemView.findViewById(R.id.topic_image3);
            title = (TextView) itemView.findViewById(R.id.beauty_topic_title);
            content = (TextView) itemView.findViewById(R.id.beauty_topic_content);
            divider = itemView.findViewById(R.id.topic_item_line);
            viewNum = (TextView) itemView.findViewById(R.id.tv_view_num);
            likeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.beauty_topic_label_layout);
            labels = (LabelLayout) itemView.findViewById(R.id.label_layout);
        }
    }

    @Override
    public NewCaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public NewCaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.case_list_item_new_layout, parent, false);
        NewCaseViewHolder holder = new NewCaseViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor c) {
        // The cast holds because onCreateViewHolder only creates NewCaseViewHolder instances.
        bindView((NewCaseViewHolder) viewHolder, c);
    }

    public void bindView(NewCaseViewHolder viewHolder, Cursor cursor) {
        if (cursor != null) {

            String topicTitle = cursor.getString(cursor.getColumnIndex("title"));
            String viewNum = cursor.getString(cursor.getColumnIndex("view_number"));
            String likeNum = cursor.getString(cursor.getColumnIndex("like_number"));
            String content = cursor.getString(cursor.getColumnIndex("content"));

            viewHolder.title.setText(topicTitle);
            viewHolder.content.setText(content);
            // Counts of 10000 or more show as "10k+", e.g. "12345", while "9999" shows unchanged;
            // likes use the same cap.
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
            // No label column is read here, so the label strip is hidden on every bind, including
            // on recycled rows.
            viewHolder.labelLayout.setVisibility(View.GONE);
        }
    }

    private void setImages(NewCaseViewHolder holder, String[] images) {
        // An empty or null first URL hides the whole strip, whatever the other two URLs hold.
        holder.imagesLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(images[0]))
            return;
        holder.imagesLayout.setVisibility(View.VISIBLE);
        int j = 0;
        for (String url : images) {
            ViewGroup.LayoutParams params = holder.images[j].getLayoutParams();
            // Only resized when the width differs, which makes each thumbnail an itemWidth square.
            if (params != null && params.width != itemWidth) {
                params.width = itemWidth;
                params.height = itemWidth;
                holder.images[j].setLayoutParams(params);
            }

            // INVISIBLE keeps the slot's space, so a missing middle image leaves a gap and the
            // third image stays in the third column.
            holder.images[j].setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
                holder.images[j].setVisibility(View.VISIBLE);
                Glide.with(context).load(url)
                        .placeholder(R.drawable.default_loading)
                        .into(holder.images[j]);
            }
            // Keeps j aligned with the URL array, which must not exceed three entries.
            j++;
        }
    }
}
