/*
 * Shows question rows from a Cursor in one item layout that holds two alternative blocks, an
 * answered view and an unanswered view. bindItem picks the block by whether reply_content is
 * empty, shows that block and hides the other, then fills its own title, name, header image and
 * date views, loading headers with Glide. The constructor derives an item width from the screen
 * width less twice the left margin, and an image height from that width, and stores both in fields
 * of the base adapter.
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

public class QuestionAdapter extends BaseListAdapter {

	private Context context;
	private boolean replyMode = false;


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		bindItem((QuestionViewHolder)holder, cursor);
	}

	public QuestionAdapter(Context ctx, Cursor cursor) {
		super(ctx, cursor);
		this.context = ctx;

		Resources resources = context.getResources();
		int itemOffset = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin);
		int deviceWidth = resources.getDisplayMetrics().widthPixels;
		// Example: a 1080px screen and a 30px margin give itemWidth 1020 and imageHeight
		// (int)(1020 * 0.49275362) = 502.
		itemWidth = deviceWidth -itemOffset*2;
		imageHeight = (int)(itemWidth*0.49275362f);
	}

	public QuestionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list_item_new_layout, parent, false);
		QuestionViewHolder viewHolder = new QuestionViewHolder(v);
		return viewHolder;
	}

	public void bindItem(QuestionViewHolder holder,Cursor cursor) {
		if (cursor != null) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String userName = cursor.getString(cursor.getColumnIndex("user_name"));
			String userHeader = cursor.getString(cursor.getColumnIndex("user_header"));
			String replyContent = cursor.getString(cursor.getColumnIndex("reply_content"));
			// A non-empty reply selects the answered block, dated by reply_created_at as
			// yyyy.MM.dd. A null or empty reply selects the question block, dated by created_at.
			// Each branch sets the visibility of both layouts, so a reused holder never keeps
			// showing the block of its earlier row.
			if(!TextUtils.isEmpty(replyContent)){
				holder.questionLayout.setVisibility(View.GONE);
				holder.answerLayout.setVisibility(View.VISIBLE);
				long replyDate = cursor.getLong(cursor.getColumnIndex("reply_created_at"));
				holder.questionTitle.setText(title);
				holder.answerText.setText(replyContent);
				holder.userName.setText(userName);
				holder.questionDate.setText(CommonUtils.formatDate(replyDate, "yyyy.MM.dd"));
				// With no header URL any pending load is cleared and the default image is shown.
				if(!TextUtils.isEmpty(userHeader)) {
					Glide.with(context).load(userHeader).placeholder(R.drawable.default_loading).dontAnimate().into(holder.userHeader);
				} else {
					Glide.clear(holder.userHeader);
					holder.userHeader.setImageResource(R.drawable.default_loading);
				}
			}else {

				holder.questionLayout.setVisibility(View.VISIBLE);
				holder.answerLayout.setVisibility(View.GONE);
				holder.questionTitleText.setText(title);
				holder.questionUserName.setText(userName);
				long createDate = cursor.getLong(cursor.getColumnIndex("created_at"));

				if (!TextUtils.isEmpty(userHeader)) {
					Glide.with(context).load(userHeader).placeholder(R.drawable.default_loading).dontAnimate().into(holder.questionHeader);
				} else {
					Glide.clear(holder.questionHeader);
					holder.questionHeader.setImageResource(R.drawable.default_loading);
				}
				// The question layout writes its date to questionDateText, using slashes.
				holder.questionDateText.setText(CommonUtils.formatDate(createDate, "yyyy/MM/dd"));
			}
		}
	}

	/**
	 * Holds the views of both blocks. questionTitle, questionDate, userName, userHeader and
	 * answerText are filled for answered rows; the views whose ids end in _question are filled for
	 * unanswered ones.
	 */
	public class QuestionViewHolder extends RecyclerView.ViewHolder {
		 TextView questionTitle;
		 TextView questionDate;
		 ImageView userHeader;
		 TextView userName;
		 TextView answerText;
		 RelativeLayout questionLayout;
		 RelativeLayout answerLayout;
		 ImageView questionHeader;
		 TextView questionUserName;
		 TextView questionTitleText;
		 TextView questionDateText;
		public QuestionViewHolder(View itemView) {

			super(itemView);
			questionTitle = (TextView) itemView.findViewById(R.id.question_title);
			questionDate = (TextView) itemView.findViewById(R.id.question_date);
			userName  = (TextView) itemView.findViewById(R.id.tv_name);
			questionUserName = (TextView) itemView.findViewById(R.id.tv_name_question);
			answerText = (TextView) itemView.findViewById(R.id.tv_answer);
			questionTitleText = (TextView) itemView.findViewById(R.id.question_title_question);
			questionDateText = (TextView) itemView.findViewById(R.id.question_date_question);
			userHeader = (ImageView) itemView.findViewById(R.id.iv_header);
			questionHeader = (ImageView) itemView.findViewById(R.id.iv_header_question);
			questionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_question);
			answerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_answer);

		}
	};

}
