/*
 * Binds video reply cursor rows into RecyclerView items showing an avatar, user name, relative
 * time and reply text. The text may contain expressions, which are rendered through
 * FaceExpressionManager. The constructor reads one dimension resource for both the avatar width
 * and height. Each VideoReplyViewHolder applies that size when inflateHolder creates it.
 * onBindViewHolder casts the holder and passes the cursor to bindReplyItem.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common.FaceExpressionManager;

public class VideoReplyAdapter extends BaseListAdapter {

	public Context context;
	
	public VideoReplyAdapter(Activity activity, Cursor c) {
		super(activity, c);
		context = activity;

		// 初始化尺寸
		Resources resources = context.getResources();
		// Both sizes come from the same video_reply_header dimension, so the avatar is square.
		itemWidth = resources.getDimensionPixelOffset(R.dimen.video_reply_header);	
		imageHeight = resources.getDimensionPixelOffset(R.dimen.video_reply_header);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		bindReplyItem((VideoReplyViewHolder) holder, cursor);
	}

	public class VideoReplyViewHolder extends RecyclerView.ViewHolder {

		public VideoReplyViewHolder(View itemView) {
			super(itemView);

			avatarView = (ImageView) itemView.findViewById(R.id.iv_header);
			ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
			// These sizes are set in the adapter's constructor, which always runs before any
			// holder is created.
			layoutParams.width = itemWidth;
			layoutParams.height = imageHeight;
			avatarView.setLayoutParams(layoutParams);

			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
		}

		ImageView avatarView;
		TextView nameView;
		TextView timeView;
		TextView contentView;
	}

	public VideoReplyViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_reply_list_item, parent, false);
		VideoReplyViewHolder holder = new VideoReplyViewHolder(view);
		return holder;
	}

	public void bindReplyItem(VideoReplyViewHolder holder, Cursor cursor) {
		// A null cursor leaves the holder showing its previous row.
		if (cursor != null) {
			String replyContent = cursor.getString(cursor.getColumnIndex("reply_content"));
			long createAt = cursor.getLong(cursor.getColumnIndex("created_at"));
			String userName = cursor.getString(cursor.getColumnIndex("user_name"));
			String headerUrl = cursor.getString(cursor.getColumnIndex("header_url"));

			// Reply text goes through the shared FaceExpressionManager instance, and the returned
			// SpannableString is what gets displayed.
			SpannableString sp = FaceExpressionManager.getInstance().replaceExpressions(context, replyContent);

			holder.contentView.setText(sp);
			// created_at is read as a long and formatted relative to now by CommonUtils.
			holder.timeView.setText(CommonUtils.formatRelativeTime(createAt));
			holder.nameView.setText(userName);

			// 加载头像
			Glide.with(context).load(headerUrl).placeholder(R.drawable.default_header).dontAnimate().into(holder.avatarView);
		}
	}
}
