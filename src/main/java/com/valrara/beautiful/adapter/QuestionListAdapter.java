/*
 * Cursor-backed RecyclerView adapter for a question list. Each row shows a title, a formatted
 * date, and an optional image sized to itemWidth by itemHeight. It also shows view and like counts
 * capped as "10k+", a review-status line for questions with a user id, and a row of topic labels
 * parsed from a JSON array. Tapping a label goes through LabelAdapterClickListener, which reads
 * this adapter's context. onCreateViewHolder and onBindViewHolder forward to createItemHolder and
 * bindItem.
 */
package com.valrara.beautiful.adapter;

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

public class QuestionListAdapter extends BaseListAdapter {

    /**
     * Package-private so that LabelAdapterClickListener can start activities with it; it is also
     * used for the Glide loads.
     */
    Context context;

    public QuestionListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        Resources resources = this.context.getResources();
        int width = resources.getDisplayMetrics().widthPixels;

        int leftM = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin);
        resources.getDimensionPixelOffset(R.dimen.video_list_mid_margin);
        // Example: a 1080 px screen with a 30 px side margin gives itemWidth 1020 and itemHeight
        // (int)(1020 × 0.49275362) = 502.
        itemWidth = width - leftM * 2;
        itemHeight = (int)(itemWidth * 0.49275362f);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout questionLayout;
        TextView statusView;
        TextView titleView;
        TextView lookNumberView;
        TextView likeNumberView;
        TextView dateView;
        ImageView imageView;
        LabelLayout labelLayout;//话题标签布局
        LinearLayout topicLabelLayout;//话题全部布局

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionLayout = (LinearLayout)itemView.findViewById(R.id.question_view_layout);
            statusView = (TextView)itemView.findViewById(R.id.question_status);
            titleView = (TextView)itemView.findViewById(R.id.question_title);
            lookNumberView = (TextView)itemView.findViewById(R.id.question_look_number);
            likeNumberView = (TextView)itemView.findViewById(R.id.question_like_number);
            dateView = (TextView)itemView.findViewById(R.id.question_date);
            imageView = (ImageView)itemView.findViewById(R.id.question_image);
            topicLabelLayout = (LinearLayout) itemView.findViewById(R.id.beauty_topic_label_layout);

            // Each holder resizes its image to itemWidth by itemHeight, so both must be set, as
            // the constructor does, before any holder is created.
            ViewGroup.LayoutParams pa = imageView.getLayoutParams();
            pa.width = itemWidth;
            pa.height = itemHeight;
            imageView.setLayoutParams(pa);
            labelLayout = (LabelLayout) itemView.findViewById(R.id.label_layout);
        }
    }



    public QuestionViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list_item_layout, parent, false);
        QuestionViewHolder holder = new QuestionViewHolder(v);
        return holder;
    }

    public void bindItem(QuestionViewHolder holder, Cursor cursor) {
          // A null cursor leaves the row unchanged. Every column read must exist, since
          // getColumnIndex returns -1 for a missing one.
          if(cursor != null){
              String title = cursor.getString(cursor.getColumnIndex("title"));
              String uId = cursor.getString(cursor.getColumnIndex("user_id"));
              String watchNum = cursor.getString(cursor.getColumnIndex("view_number"));
              String greateNum = cursor.getString(cursor.getColumnIndex("like_number"));
              String imageUrl = cursor.getString(cursor.getColumnIndex("url"));
              int status = cursor.getInt(cursor.getColumnIndex("status"));
              cursor.getString(cursor.getColumnIndex("vote_num"));

              long timeMil = cursor.getLong(cursor.getColumnIndex("created_at"));
              holder.titleView.setText(title);
              holder.dateView.setText(CommonUtils.formatDate(timeMil, "yyyy/MM/dd"));

              // The image is hidden first so that a recycled row which had an image hides it when
              // this row has no URL; only a non-empty url shows and loads it.
              holder.imageView.setVisibility(View.GONE);
              if(!TextUtils.isEmpty(imageUrl)){
                  holder.imageView.setVisibility(View.VISIBLE);
                  Glide.with(context)
                          .load(imageUrl)
                          .placeholder(R.drawable.default_loading)
                          .dontAnimate()
                          .into(holder.imageView);
              }

              // Counts of 10000 or more are shown as "10k+". The string goes through
              // parseInt to get its numeric value.
              if(CommonUtils.parseInt(watchNum) >= 10000){
                  holder.lookNumberView.setText("10k+");
              }else{
                  holder.lookNumberView.setText(watchNum);
              }

              // Likes use the same cap: "9999" is shown as is, while "12000" becomes "10k+".
              if(CommonUtils.parseInt(greateNum) >= 10000){
                  holder.likeNumberView.setText("10k+");
              }else{
                  holder.likeNumberView.setText(greateNum);
              }

              /***
               * 审核状态 0；审核中 1；通过 2：未通过
               */
              if(TextUtils.isEmpty(uId)){
                  //都显示没有审核
                  holder.questionLayout.setVisibility(View.VISIBLE);
                  holder.statusView.setVisibility(View.GONE);
              }

              // With a user id, status 1 shows the question body and hides the status line, while
              // 0 or 2 hide the body and show "审核中..." or "审核未通过". Without a user id the body
              // shows and the status line is hidden, whatever the status holds.
              if(!TextUtils.isEmpty(uId)){
                  if(status == 1){
                      holder.questionLayout.setVisibility(View.VISIBLE);
                      holder.statusView.setVisibility(View.GONE);
                  }else{
                      holder.questionLayout.setVisibility(View.GONE);
                      holder.statusView.setVisibility(View.VISIBLE);
                      if(status == 0){//审核中
                          holder.statusView.setText("审核中...");
                      }else if(status == 2){//审核不通过
                          holder.statusView.setText("审核未通过");
                      }
                  }
              }

              String topics = cursor.getString(cursor.getColumnIndex("label"));
              // The label area is hidden first so that a recycled row drops the labels of its last
              // item. It shows only when label parses as a non-empty JSON array; for example
              // ["a","b"] gives the two labels "a" and "b".
              holder.topicLabelLayout.setVisibility(View.GONE);
              if(!TextUtils.isEmpty(topics)){
                  try {
                      JSONArray array = new JSONArray(topics);
                      if(array.length() > 0){
                          holder.topicLabelLayout.setVisibility(View.VISIBLE);
                          List<String> labels = new ArrayList<>();
                          for(int i = 0; i < array.length(); i++){
                              // Each element's toString() becomes the label text, so numbers are
                              // turned into strings as well.
                              labels.add(array.get(i).toString());
                          }

                          // A new LabelAdapter is set on the label layout on each bind, with a
                          // click listener that opens LabelAndLikeActivity for the tapped text.
                          LabelAdapter adapter = new LabelAdapter(context, labels, false);
                          adapter.setOnLabelClickListener(new LabelAdapterClickListener(this));
                          holder.labelLayout.setAdapter(adapter);
                      }
                  } catch (JSONException e) {
                      // Malformed JSON only prints the stack trace, and the label area stays
                      // hidden because it was hidden before parsing.
                      e.printStackTrace();
                  }
              }
          }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor c) {
        // The cast holds because every holder comes from createItemHolder.
        bindItem((QuestionViewHolder) holder, c);
    }
}
