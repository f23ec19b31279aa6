/*
 * Lists topics from a Cursor. Each item has an image sized to the screen, a title, a date, view
 * and like counts, and an optional row of labels. The constructor sizes the image once. bindItem
 * reads the row's columns, parses the label column as a JSON array into a new LabelAdapter whose
 * clicks go through TopicLabelListener, and caps large counts at "10k+".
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

public class TopicListAdapter extends BaseListAdapter{

	/**
	 * Public so that TopicLabelListener can start activities with it.
	 */
	public Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		bindItem((TopicViewHolder)holder, cursor);
	}

	public TopicListAdapter(Activity ctx, Cursor cursor) {
		super(ctx, cursor);
		this.context = ctx;
		Resources resources = context.getResources();
		int itemOffset = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin);
		int deviceWidth = resources.getDisplayMetrics().widthPixels;
		resources.getDimensionPixelOffset(R.dimen.video_list_mid_margin);
		itemWidth = deviceWidth -itemOffset*2;
		// Example: a 1080px screen and a 30px margin give itemWidth 1020 and imageHeight
		// (int)(1020 * 0.49275362) = 502.
		imageHeight = (int)(itemWidth*0.49275362f);
	}

	public TopicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_list_item, parent, false);
		TopicViewHolder viewHolder = new TopicViewHolder(v);
		return viewHolder;
	}

	public void bindItem(TopicViewHolder holder,Cursor cursor) {
		if (cursor != null) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String viewNum = cursor.getString(cursor.getColumnIndex("view_number"));
			String likeNum = cursor.getString(cursor.getColumnIndex("like_number"));
			String imageUrl = cursor.getString(cursor.getColumnIndex("url"));
			cursor.getString(cursor.getColumnIndex("vote_num"));
			String label = cursor.getString(cursor.getColumnIndex("label"));
			// Hidden first so that a row with no labels, an empty array or text that fails to
			// parse keeps the container hidden, even on a reused holder. For example, ["a","b"]
			// becomes two labels, "[]" stays hidden, and malformed text prints the exception and
			// stays hidden.
			holder.labelContainer.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(label)){
				try {
					JSONArray labels = new JSONArray(label);
					if(labels.length()>0){
						holder.labelContainer.setVisibility(View.VISIBLE);
						List<String> labelList = new ArrayList<String>();
						for(int i=0;i<labels.length();i++) {
							// Non-string elements become their JSON text, so a number 5 shows as
							// "5".
							labelList.add(labels.get(i).toString());
						}
						// A new LabelAdapter, in normal rather than compact style, is built on
						// every bind.
						LabelAdapter labelAdapter = new LabelAdapter(context,labelList,false);
						labelAdapter.setOnLabelClickListener(new TopicLabelListener(this));
						holder.labelList.setAdapter(labelAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			long date = cursor.getLong(cursor.getColumnIndex("created_at"));
			holder.title.setText(title);
			holder.dateText.setText(CommonUtils.formatDate(date, "yyyy/MM/dd"));
			Glide.with(context).load(imageUrl).placeholder(R.drawable.default_loading).dontAnimate().into(holder.image);
			// Counts are compared as numbers but shown as the original strings: "12345" shows 10k+
			// and "9999" shows 9999.
			if(CommonUtils.parseInt(viewNum)>=10000){
				holder.viewCountText.setText("10k+");
			}else{
				holder.viewCountText.setText(viewNum);
			}
			if(CommonUtils.parseInt(likeNum)>=10000){
				holder.likeCountText.setText("10k+");
			}else {
				holder.likeCountText.setText(likeNum);
			}
		}
	}

	/**
	 * The image gets the constructor's itemWidth and imageHeight once, when the holder is built,
	 * not on each bind.
	 */
	public class TopicViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		TextView title;
		TextView dateText;
		View divider;
		TextView viewCountText;
		TextView likeCountText;
		LinearLayout labelContainer;
		LabelLayout labelList;

		public TopicViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.beauty_topic_image);
			title = (TextView) itemView.findViewById(R.id.beauty_topic_title);
			dateText  = (TextView) itemView.findViewById(R.id.beauty_topic_date);
			divider = itemView.findViewById(R.id.topic_item_line);
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = itemWidth;
			params.height = imageHeight;
			image.setLayoutParams(params);
			viewCountText = (TextView) itemView.findViewById(R.id.tv_view_num);
			likeCountText = (TextView) itemView.findViewById(R.id.tv_like_num);
			labelContainer = (LinearLayout) itemView.findViewById(R.id.beauty_topic_label_layout);
			labelList = (LabelLayout) itemView.findViewById(R.id.label_layout);
		}

	};
}
