/*
 * Lists videos for selection, with each row showing a thumbnail bitmap, the duration and a marker
 * on the one selected position. The row count follows the thumbs list rather than the videos, so
 * rows appear as addThumb is called. bindView indexes both lists by the same position.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.adapter.SimpleListAdapter;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.BitmapHolder;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectAdapter extends SimpleListAdapter<Video> {
	private ArrayList<BitmapHolder> thumbs;
	private int selectedPosition;

	public VideoSelectAdapter(Context context, List<Video> videos, int layoutId) {
		super(context, videos, layoutId);
		this.items = videos;
		this.thumbs = new ArrayList<BitmapHolder>();
		// -1 marks no row.
		this.selectedPosition = -1;
	}

	public void addThumb(BitmapHolder thumb) {
		thumbs.add(thumb);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// If thumbs outnumber videos, bindView's items.get throws.
		return thumbs.size();
	}

	@Override
	protected View createView(int position) {
		ThumbViewHolder holder = new ThumbViewHolder();
		View convertView = inflater.inflate(layoutId, null);
		holder.thumbView = (ImageView) convertView.findViewById(R.id.video_img);
		holder.durationView = (TextView) convertView.findViewById(R.id.video_time);
		holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_selector);

		// The holder is kept as the view's tag so bindView can reuse the looked-up views.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void bindView(View convertView, int position) {
		ThumbViewHolder holder = (ThumbViewHolder) convertView.getTag();
		// Duration is taken as milliseconds: 125000 gives 2 minutes and 5 seconds.
		long minute = items.get(position).getDuration() / 1000 / 60;
		long second = items.get(position).getDuration() / 1000 % 60;
		holder.selectIcon.setVisibility((position == selectedPosition ? View.VISIBLE : View.GONE));
		holder.durationView.setText(CommonUtils.formatClock(minute, second));
		holder.thumbView.setImageBitmap(thumbs.get(position).getBitmap());
	}

	private static class ThumbViewHolder {
		ImageView thumbView;
		TextView durationView;
		ImageView selectIcon;
	}
}
