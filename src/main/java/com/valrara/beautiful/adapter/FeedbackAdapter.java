/*
 * Shows feedback rows from a Cursor as RecyclerView items, each a question with an optional
 * answer. The base adapter passes each row's cursor to onBindViewHolder, which casts the holder
 * built by inflateViewHolder and hands both to bindItem. bindItem reads the problem, answer,
 * created_at and reply_at columns and sets text and visibility on the holder's views.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;

public class FeedbackAdapter extends BaseListAdapter{
     
    /**
     * The Activity given to the constructor; inflateViewHolder inflates with it rather than with
     * the parent's context.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindItem((FeedbackViewHolder)holder, cursor);
    }

    public FeedbackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_record_layout, parent, false);
        FeedbackViewHolder viewHolder = new FeedbackViewHolder(v);
        return viewHolder;
    }

    public FeedbackAdapter(Activity ctx, Cursor cursor) {
        super(ctx, cursor);
        this.context = ctx;
    }

    /**
     * Holders are reused across rows, so each view whose visibility depends on the row is set on
     * both paths and nothing from an earlier row stays visible. A created_at of 0 hides the
     * question date; any other value is shown as yyyy.MM.dd.
     */
    public void bindItem(FeedbackViewHolder holder,Cursor cursor) {
        if (cursor != null) {

            String problem = cursor.getString(cursor.getColumnIndex("problem"));
            String answer = cursor.getString(cursor.getColumnIndex("answer"));
            long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            long replyAt = cursor.getLong(cursor.getColumnIndex("reply_at"));
            holder.question.setText(problem);
            if(createdAt!=0){
                holder.questionDate.setVisibility(View.VISIBLE);
                holder.questionDate.setText(CommonUtils.formatDate(createdAt, "yyyy.MM.dd"));
            }else{
                holder.questionDate.setVisibility(View.GONE);
            }


            // Hidden first so that a row with a null or empty answer hides the answer block, even
            // when the reused holder showed one before.
            holder.answerLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(answer)){
                holder.answerLayout.setVisibility(View.VISIBLE);
                holder.answer.setText(answer);
                // Within an answer, a reply_at of 0 hides only the answer date and leaves the
                // answer text visible.
                if(replyAt!=0){
                    holder.answerDate.setVisibility(View.VISIBLE);
                    holder.answerDate.setText(CommonUtils.formatDate(replyAt,"yyyy.MM.dd"));
                }else{
                    holder.answerDate.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Holds the item views, looked up once per inflated layout; bindItem can read the private
     * fields because this is an inner class.
     */
    public class FeedbackViewHolder extends RecyclerView.ViewHolder {
         private TextView question;
         private TextView questionDate;

         private LinearLayout answerLayout;
         private TextView answer;
         private TextView answerDate;
         
        public FeedbackViewHolder(View itemView) {
            super(itemView);
             question = (TextView) itemView.findViewById(R.id.feedback_questions);
             questionDate = (TextView) itemView.findViewById(R.id.feedback_questions_date);

             answerLayout = (LinearLayout) itemView.findViewById(R.id.feedback_answer_layout);
             answer = (TextView) itemView.findViewById(R.id.feedback_answer);
             answerDate = (TextView) itemView.findViewById(R.id.feedback_answer_date);
        }
    }

}
