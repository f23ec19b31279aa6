/*
 * Shows each complaint row from a cursor and lets the user vote on it or open its pictures.
 * bindItem reads the row's columns and fills the holder's views. It also stores the complaint id,
 * both counts and the current vote state as tags on the like and dislike areas. onClick reads
 * those tags back and passes them to vote, which either refuses a repeated vote, asks the user to
 * log in, or sends a request whose reply goes to the shared VoteResponseListener. The adapter
 * itself is the click listener for every row.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ImageActivity;

import java.util.HashMap;
import java.util.Map;

public class ComplaintAdapter extends BaseListAdapter implements View.OnClickListener {
	public Context context;
	/**
	 * One listener serves every vote request. It reads the request parameters that come back with
	 * each response, so it keeps no per-click state.
	 */
	ResponseListener likeListener = new VoteResponseListener(ComplaintAdapter.this);

	public ComplaintAdapter(Activity context, Cursor cursor) {
		super(context, cursor);
		this.context = context;
		context.getResources();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		bindItem((ComplaintViewHolder) holder, cursor);
	}

	/**
	 * Inflates complaint_list_item without attaching it, so RecyclerView can add it itself; the
	 * holder looks up all child views once here.
	 */
	public ComplaintViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_list_item, parent, false);
		return new ComplaintViewHolder(view);
	}

	/**
	 * A null cursor leaves the holder untouched. Columns are looked up by name on each bind, so
	 * the cursor must contain every column named below.
	 */
	public void bindItem(ComplaintViewHolder holder, Cursor cursor) {
		if (cursor != null) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String complainId = cursor.getString(cursor.getColumnIndex("complain_id"));
			String userHeader = cursor.getString(cursor.getColumnIndex("user_header"));
			String userName = cursor.getString(cursor.getColumnIndex("user_name"));
			String likeNumber = cursor.getString(cursor.getColumnIndex("like_number"));
			String dislikeNumber = cursor.getString(cursor.getColumnIndex("dislike_number"));
			String image1Url = cursor.getString(cursor.getColumnIndex("image1"));
			String image2Url = cursor.getString(cursor.getColumnIndex("image2"));
			// With no first image the whole image row is removed. With a first image but no
			// second, the second view is only made INVISIBLE, so it still takes its space in the
			// row.
			if (TextUtils.isEmpty(image1Url)) {
				holder.imageLayout.setVisibility(View.GONE);
			} else {
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.image1View.setOnClickListener(this);
				if (TextUtils.isEmpty(image2Url)) {
					holder.image2View.setVisibility(View.INVISIBLE);
				} else {
					holder.image2View.setOnClickListener(this);
					holder.image2View.setVisibility(View.VISIBLE);
					Glide.with(this.context).load(image2Url).placeholder(R.drawable.default_loading).dontAnimate().into(holder.image2View);
					// The URL is kept in a keyed tag so onClick can open the full image without
					// going back to the cursor.
					holder.image2View.setTag(R.id.url, image2Url);
				}
				Glide.with(this.context).load(image1Url).placeholder(R.drawable.default_loading).dontAnimate().into(holder.image1View);
				holder.image1View.setTag(R.id.url, image1Url);
			}
			// like_state is 1 for a like, -1 for a dislike and 0 for no vote. The chosen side gets
			// the filled icon and theme colour, and the other side is grey.
			int likeState = cursor.getInt(cursor.getColumnIndex("like_state"));
			Glide.with(this.context).load(userHeader).placeholder(R.drawable.default_header_img).dontAnimate().into(holder.headerImage);
			holder.contentText.setText(title);
			holder.userNameText.setText(userName);
			holder.likeNumText.setText(likeNumber);
			holder.dislikeNumText.setText(dislikeNumber);
			if (likeState == 1) { // 已赞
				holder.likeIcon.setImageResource(R.drawable.icon_say_liked);
				holder.dislikeIcon.setImageResource(R.drawable.icon_say_disslik);
				holder.likeNumText.setTextColor(this.context.getResources().getColor(R.color.theme_color));
				holder.dislikeNumText.setTextColor(this.context.getResources().getColor(R.color.default_color_grey));
			} else if (likeState == -1) { // 已踩
				holder.likeIcon.setImageResource(R.drawable.icon_say_like);
				holder.dislikeIcon.setImageResource(R.drawable.icon_say_dissliked);
				holder.dislikeNumText.setTextColor(this.context.getResources().getColor(R.color.theme_color));
				holder.likeNumText.setTextColor(this.context.getResources().getColor(R.color.default_color_grey));
			} else if (likeState==0){
				holder.likeIcon.setImageResource(R.drawable.icon_say_like);
				holder.dislikeIcon.setImageResource(R.drawable.icon_say_disslik);
				holder.likeNumText.setTextColor(this.context.getResources().getColor(R.color.default_color_grey));
				holder.dislikeNumText.setTextColor(this.context.getResources().getColor(R.color.default_color_grey));
			}
			// Both areas carry the same data, because onClick tells them apart only by view id.
			// The state is stored as an Integer to match the cast in onClick.
			holder.likeLayout.setOnClickListener(this);
			holder.dislikeLayout.setOnClickListener(this);
			holder.likeLayout.setTag(complainId);
			holder.dislikeLayout.setTag(complainId);
			holder.likeLayout.setTag(R.id.like_number, likeNumber);
			holder.likeLayout.setTag(R.id.dislike_number, dislikeNumber);
			holder.likeLayout.setTag(R.id.state, likeState);
			holder.dislikeLayout.setTag(R.id.like_number, likeNumber);
			holder.dislikeLayout.setTag(R.id.dislike_number, dislikeNumber);
			holder.dislikeLayout.setTag(R.id.state, likeState);
		}
	}

	@Override
	public void onClick(View v) {
		// Branches on the clicked view's id; the like and dislike cases differ only in the first
		// argument passed to vote.
		switch (v.getId()) {
		case R.id.ll_like_tag:
			String topicId = (String) v.getTag();
			String likeNumber = (String) v.getTag(R.id.like_number);
			String dislikeNumber = (String) v.getTag(R.id.dislike_number);
			int likeState = (Integer) v.getTag(R.id.state);
			vote(true, topicId, likeNumber, dislikeNumber, likeState);
			break;
		case R.id.ll_dislike_tag:
			String topicId1 = (String) v.getTag();
			String likeNumber1 = (String) v.getTag(R.id.like_number);
			String dislikeNumber1 = (String) v.getTag(R.id.dislike_number);
			int likeState1 = (Integer) v.getTag(R.id.state);
			vote(false, topicId1, likeNumber1, dislikeNumber1, likeState1);
			break;
		// Both image views go to ImageActivity with their own stored URL.
		case R.id.iv_image1: {
			String sharedUrl = (String) v.getTag(R.id.url);
			ImageActivity.start(context, sharedUrl);
		}
		break;
		case R.id.iv_image2: {
			String sharedUrl = (String) v.getTag(R.id.url);
			ImageActivity.start(context, sharedUrl);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * A like on an already liked row, or a dislike on an already disliked row, only shows a toast
	 * and sends nothing. Any other click is a new vote or a switch; for example, oldState 1 with
	 * isLike false sends state -1 and old_state 1.
	 */
	private void vote(boolean isLike, String topicId, String likeNumber, String dislikeNumber, int oldState) {
		if (isLike && oldState == 1) {
			ToastUtils.showText(context, "您已顶过");
		} else if (!isLike && oldState == -1) {
			ToastUtils.showText(context, "您已踩过");
		} else {
			// A non-empty token counts as logged in. The current counts and old state travel with
			// the request so the response handler can compute the new counts.
			if (!TextUtils.isEmpty(UserManager.getToken())) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("state", isLike ? "1" : "-1");
				params.put("token", UserManager.getToken());
				params.put("topic_id", topicId);
				params.put("like_number", likeNumber);
				params.put("dislike_number", dislikeNumber);
				params.put("old_state", String.valueOf(oldState));
				ResponseChecker.getRequest(
						this.context,
						"https://api.example/beauty/api/v1/topic/like_complaint", 
						params, 
						likeListener, true);
			} else {
				// Without a token the user gets a dialog whose positive button opens the login
				// screen.
				LoginPromptListener listener = new LoginPromptListener(ComplaintAdapter.this);
				DialogUtils.showDialog(context, "您还没有登录", "取消", "去登录", listener);
			}
		}
	}

	/**
	 * Holds the views of one row, found once per inflated view so that binding does not search the
	 * view tree again.
	 */
	public class ComplaintViewHolder extends RecyclerView.ViewHolder {
		ImageView headerImage;
		ImageView image1View;
		ImageView image2View;
		ImageView likeIcon;
		ImageView dislikeIcon;
		TextView contentText;
		TextView userNameText;
		TextView likeNumText;
		TextView dislikeNumText;
		LinearLayout likeLayout;
		LinearLayout dislikeLayout;
		LinearLayout imageLayout;
		public ComplaintViewHolder(View itemView) {
			super(itemView);
			headerImage = (ImageView) itemView.findViewById(R.id.iv_header);
			image2View = (ImageView) itemView.findViewById(R.id.iv_image2);
			image1View = (ImageView) itemView.findViewById(R.id.iv_image1);
			likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
			dislikeIcon = (ImageView) itemView.findViewById(R.id.iv_dislike);
			contentText = (TextView) itemView.findViewById(R.id.tv_content);
			userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
			likeNumText = (TextView) itemView.findViewById(R.id.tv_like_num);
			dislikeNumText = (TextView) itemView.findViewById(R.id.tv_dislike_number);
			likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_tag);
			dislikeLayout = (LinearLayout) itemView.findViewById(R.id.ll_dislike_tag);
			imageLayout = (LinearLayout) itemView.findViewById(R.id.ll_image);
		}
	}
}
