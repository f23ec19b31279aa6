/*
 * Binds the rows of a cursor of uploaded videos to list cells showing cover, title, date, duration
 * and review state. Each bind reads the current row by column name, so the cursor must supply
 * created_at, video_length, url, title and status, and view_number for approved rows. In edit mode
 * check boxes appear, checked from a list of selected cursor positions kept as strings. Callers
 * fill that list through addSelected and removeSelected.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.CommonUtils;

import java.util.ArrayList;

public class VideoUploadAdapter extends BaseListAdapter {

	public Context context;

	private boolean editMode = false;

	/**
	 * Raw list of selected positions as strings such as "3". removeSelected passes a String, so it
	 * removes by value, one occurrence at a time; a position added twice needs two removals.
	 */
	private ArrayList selectedPositions = new ArrayList();

	public VideoUploadAdapter(Activity context, Cursor c) {
		
		super(context, c);
		this.context = context;
		
		Resources res = context.getResources();
		// Both inherited sizes come from the same dimension, so items are square.
		itemWidth = res.getDimensionPixelOffset(R.dimen.video_reply_header);
		imageHeight = res.getDimensionPixelOffset(R.dimen.video_reply_header);
	}

	public VideoViewHolder createHolder(ViewGroup parent, int position) {
		LayoutInflater l = LayoutInflater.from(parent.getContext());
		View v = l.inflate(R.layout.my_video_uoload_list_item, parent, false);
		return new VideoViewHolder(v);
	}

	public void setEditMode(boolean isEdit) {
		editMode = isEdit;
	}

	public void addSelected(String position) {
		selectedPositions.add(position);
	}

	public void removeSelected(String position) {
		selectedPositions.remove(position);
	}

	public void clearSelected() {
		selectedPositions.clear();
	}

	public void fillViewHolder(VideoViewHolder holder, Cursor cursor) {

		// A null cursor leaves the holder showing whatever it held before.
		if (cursor == null)
			return;

		long created = cursor.getLong(cursor.getColumnIndex("created_at"));
		int videoLength = cursor.getInt(cursor.getColumnIndex("video_length"));
		// created_at is passed unchanged to formatDate with a year/month/day pattern.
		holder.timeText.setText(CommonUtils.formatDate(created, "yyyy/MM/dd"));
		String imgUrl = cursor.getString(cursor.getColumnIndex("url"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		holder.titleText.setText(title);
		Glide.with(context).load(imgUrl).dontAnimate().into(holder.cover);
		// A length of 0 shows an unknown label; otherwise the seconds are split into minutes and
		// seconds, so 125 becomes formatClock(2, 5).
		if(videoLength == 0)
			holder.durationText.setText("未知");
		else
			holder.durationText.setText(CommonUtils.formatClock(videoLength / 60, videoLength % 60));
		
		// Only 0 and 1 are handled explicitly; any other status falls into the not-approved
		// branch.
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		if (status == 0) {
			// 审核中
			holder.stateText.setVisibility(View.VISIBLE);
			holder.successLayout.setVisibility(View.GONE);
			holder.stateText.setText("审核中");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.video_upload_states_ing_color));
		} else if (status == 1) {
			//审核通过
			String viewCount = cursor.getString(cursor.getColumnIndex("view_number"));
			holder.stateText.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.VISIBLE);
			// Counts above 9999 show as "10k+"; smaller ones keep the raw string, so 9999 stays
			// "9999".
			if(CommonUtils.parseInt(viewCount) > 9999 ){viewCount = "10k+";}
			holder.viewCountText.setText(viewCount);
			holder.stateText.setTextColor(context.getResources().getColor(R.color.video_upload_states_normal_color));
		} else {
			// 审核未通过
			holder.stateText.setVisibility(View.VISIBLE);
			holder.successLayout.setVisibility(View.GONE);
			holder.stateText.setText("审核未通过");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.video_upload_states_error_color));
		}
		
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (selectedPositions.size() > 0) {
				// The cursor's current row is matched as a string, so row 3 is checked only when
				// "3" was added.
				holder.checkBox.setChecked(selectedPositions.contains(String.valueOf(cursor.getPosition())));
			} else {
				holder.checkBox.setChecked(false);
			}

		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// 复选框仅用于显示选中状态，不单独响应点击
		holder.checkBox.setClickable(false);
	}

	public class VideoViewHolder extends RecyclerView.ViewHolder {

		ImageView cover;
		TextView durationText;
		TextView titleText;
		RelativeLayout successLayout;
		TextView viewCountText;
		TextView stateText;
		TextView timeText;
		CheckBox checkBox;

		public VideoViewHolder(View v) {
			super(v);
			cover = (ImageView)v.findViewById(R.id.video_img);
			durationText = (TextView) v.findViewById(R.id.video_time);
			titleText = (TextView)v.findViewById(R.id.tv_title);
			successLayout = (RelativeLayout)v.findViewById(R.id.rl_success);
			viewCountText = (TextView)v.findViewById(R.id.tv_view_number);
			stateText = (TextView)v.findViewById(R.id.tv_state);
			timeText = (TextView)v.findViewById(R.id.tv_time);
			checkBox = (CheckBox)v.findViewById(R.id.checkbox);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		fillViewHolder((VideoViewHolder) holder, cursor);
	}
}
