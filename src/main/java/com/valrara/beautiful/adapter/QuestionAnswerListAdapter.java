/*
 * Cursor-backed RecyclerView adapter whose rows show either a question with one reply or just the
 * question, switched by answerMode. Each row layout holds both sections. Binding makes one section
 * visible and hides the other, fills the title, user name and a date, and loads the avatar with
 * Glide or falls back to the default image. onCreateViewHolder and onBindViewHolder forward to
 * createItemHolder and bindItem, and the constructor sizes itemWidth and itemHeight from the
 * screen width.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;

public class QuestionAnswerListAdapter extends BaseListAdapter {

    /**
     * Context kept for the Glide loads in bindItem.
     */
    private Context context;
    /**
     * False selects the reply section in bindItem and true selects the question section; it starts
     * false.
     */
    private boolean answerMode = false;

    public QuestionAnswerListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        Resources resources = this.context.getResources();
        int width = resources.getDisplayMetrics().widthPixels;

        int leftM = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin);
        // Example: a 1080 px screen with a 30 px side margin gives itemWidth 1020 and itemHeight
        // (int)(1020 × 0.49275362) = 502.
        itemWidth = width - leftM * 2;
        itemHeight = (int)(itemWidth * 0.49275362f);
    }

    /**
     * Looks up the views of both the reply section (rl_answer) and the question section
     * (rl_question) once per inflated row, so bindItem can switch sections without repeated
     * lookups.
     */
    public class QuestionAnswerViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateView;
        TextView nameView;
        TextView questionNameView;
        TextView answerView;
        TextView questionTitleView;
        TextView questionDateView;
        ImageView headerImage;
        ImageView questionHeaderImage;
        RelativeLayout questionRow;
        RelativeLayout answerRow;

        public QuestionAnswerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.question_title);
            dateView = (TextView)itemView.findViewById(R.id.question_date);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            questionNameView = (TextView)itemView.findViewById(R.id.tv_name_question);
            answerView = (TextView)itemView.findViewById(R.id.tv_answer);

            questionTitleView = (TextView)itemView.findViewById(R.id.question_title_question);
            questionDateView = (TextView)itemView.findViewById(R.id.question_date_question);

            headerImage = (ImageView)itemView.findViewById(R.id.iv_header);
            questionHeaderImage = (ImageView)itemView.findViewById(R.id.iv_header_question);

            questionRow = (RelativeLayout)itemView.findViewById(R.id.rl_question);
            answerRow = (RelativeLayout)itemView.findViewById(R.id.rl_answer);
        }
    }



    public QuestionAnswerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list_item_new_layout, parent, false);
        QuestionAnswerViewHolder holder = new QuestionAnswerViewHolder(v);
        return holder;
    }

    /**
     * A null cursor leaves the row as it was. title, user_name and user_header are read in both
     * modes. Every column read must exist, since getColumnIndex returns -1 for a missing one.
     */
    public void bindItem(QuestionAnswerViewHolder holder, Cursor cursor) {
        if(cursor != null){
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String userName = cursor.getString(cursor.getColumnIndex("user_name"));
            String headerPic = cursor.getString(cursor.getColumnIndex("user_header"));

            if(!answerMode){
                // Both sections get their visibility set on every bind, because a recycled holder
                // may last have shown the other mode.
                holder.questionRow.setVisibility(View.GONE);
                holder.answerRow.setVisibility(View.VISIBLE);
                String answerTitle = cursor.getString(cursor.getColumnIndex("reply_content"));
                long timeMil = cursor.getLong(cursor.getColumnIndex("reply_created_at"));

                holder.titleView.setText(title);
                holder.answerView.setText(answerTitle);
                holder.nameView.setText(userName);
                // The reply time is read as a long and formatted with the pattern yyyy.MM.dd.
                holder.dateView.setText(CommonUtils.formatDate(timeMil, "yyyy.MM.dd"));

                // When there is no avatar URL, any pending load is cleared and the default image
                // is shown.
                if(!TextUtils.isEmpty(headerPic)){
                    // The placeholder shows default_loading until the image arrives, and
                    // dontAnimate drops Glide's cross-fade so a recycled row swaps images at once.
                    Glide.with(context)
                            .load(headerPic)
                            .placeholder(R.drawable.default_loading)
                            .dontAnimate()
                            .into(holder.headerImage);
                }else{
                    // The clear comes before setImageResource so that a load still aimed at this
                    // recycled view cannot replace the default image afterwards.
                    Glide.clear(holder.headerImage);
                    holder.headerImage.setImageResource(R.drawable.default_loading);
                }
            }else{
                // Question mode reads created_at instead of reply_created_at for the date and
                // leaves the reply fields unset.
                holder.questionRow.setVisibility(View.VISIBLE);
                holder.answerRow.setVisibility(View.GONE);
                holder.questionTitleView.setText(title);
                holder.questionNameView.setText(userName);
                long timeMil = cursor.getLong(cursor.getColumnIndex("created_at"));
                if(!TextUtils.isEmpty(headerPic)){
                    Glide.with(context)
                            .load(headerPic)
                            .placeholder(R.drawable.default_loading)
                            .dontAnimate()
                            .into(holder.questionHeaderImage);
                }else{
                    Glide.clear(holder.questionHeaderImage);
                    holder.questionHeaderImage.setImageResource(R.drawable.default_loading);
                }
                holder.questionDateView.setText(CommonUtils.formatDate(timeMil, "yyyy.MM.dd"));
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
        bindItem((QuestionAnswerViewHolder) holder, c);
    }
}
