/*
 * Lists themes from a Cursor, each item an image with a title. The constructor computes the image
 * size once: the width is the screen width less twice a margin, and the height is a fixed
 * dimension. Each ThemeViewHolder applies that size to its image when created, and bindItem reads
 * theme_name and theme_image and loads the image with Glide.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;

public class ThemeAdapter extends BaseListAdapter{

	public Context context;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		bindItem((ThemeViewHolder)holder, cursor);
	}

	public ThemeAdapter(Activity ctx, Cursor cursor) {
		super(ctx, cursor);
		this.context = ctx;
		Resources resources = context.getResources();
		int itemOffset = resources.getDimensionPixelOffset(R.dimen.video_list_left_margin_new);
		int deviceWidth = resources.getDisplayMetrics().widthPixels;
		imageHeight = resources.getDimensionPixelOffset(R.dimen.video_list_image_height);
		// itemWidth and imageHeight are base adapter fields. They are set here, before any holder
		// exists, and the holder constructor relies on that. Example: a 1080px screen with a 24px
		// margin gives a width of 1032.
		itemWidth = deviceWidth -itemOffset*2;
	}

	public ThemeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_theme_item, parent, false);
		ThemeViewHolder viewHolder = new ThemeViewHolder(v);
		return viewHolder;
	}

	public void bindItem(ThemeViewHolder holder,Cursor cursor) {
		if (cursor != null) {
			String title = cursor.getString(cursor.getColumnIndex("theme_name"));
			String imageUrl = cursor.getString(cursor.getColumnIndex("theme_image"));
			holder.title.setText(title);
			// The placeholder is a color resource shown until the image arrives; dontAnimate drops
			// Glide's transition.
			Glide.with(context).load(imageUrl).placeholder(R.color.video_list_loading_color).dontAnimate().into(holder.image);
		}
	}
	public class ThemeViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		TextView title;
		public ThemeViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.iv_bg);
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = itemWidth;
			params.height = imageHeight;
			image.setLayoutParams(params);
			title = (TextView) itemView.findViewById(R.id.tv_title);
		}
	};
}
