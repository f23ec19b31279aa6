/*
 * Shows a list of image URLs as square grid cells, where an entry equal to "0" marks an add
 * placeholder. Binding chooses the placeholder or image look for each entry. It then attaches
 * click handlers that report the position, and whether a real image was tapped, to the single
 * OnImageActionListener given through setListener.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.valrara.beautiful.R;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter {

	private List<String> images;
	private Context context;
	/**
	 * Package-visible so the click handler classes can read it; while null, every cell click is
	 * ignored.
	 */
	OnImageActionListener listener;

	public interface OnImageActionListener {

		/**
		 * 点击事件处理
		 *
		 * @param position
		 * @param isImg
		 *            ：true:点击图片 false:点击空白格
		 */
		abstract void onImageAction(int position, boolean isImg);
	}

	public ImageGridAdapter(Context context, List<String> images) {

		this.images = images;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	/**
	 * The second argument receives the view type, not a position, and all rows use the same
	 * layout.
	 */
	public ImageViewHolder createHolder(ViewGroup parent, int position) {
		LayoutInflater l = LayoutInflater.from(parent.getContext());
		View v = l.inflate(R.layout.public_complaint_item_layout, parent, false);
		return new ImageViewHolder(v);
	}

	public class ImageViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		ImageView deleteButton;
		LinearLayout addLayout;

		public ImageViewHolder(View v) {
			super(v);
			imageView = (ImageView) v.findViewById(R.id.iv_image);
			deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
			addLayout = (LinearLayout) v.findViewById(R.id.ll_add);
			ViewGroup.LayoutParams vp = imageView.getLayoutParams();
			Resources res = context.getResources();
			int horizontal_margin = res.getDimensionPixelOffset(R.dimen.water_horizontal_margin);
			int horizontal_margin_new = res.getDimensionPixelOffset(R.dimen.water_horizontal_margin_new);
			int size = res.getDisplayMetrics().widthPixels;
			// Side length is the screen width minus four outer and two inner margins, split into
			// three columns; with width 1080 and margins 10 and 20 it is (1080 - 40 - 40) / 3 =
			// 333 pixels.
			vp.width = vp.height = (size - horizontal_margin * 4 - horizontal_margin_new * 2) / 3;
			imageView.setLayoutParams(vp);
		}
	}

	public void bindImageItem(ImageViewHolder holder, int position) {

		// Positions outside the list are skipped rather than thrown.
		if (position > images.size() - 1 || position < 0)
			return;

		if (holder != null) {
			// Placeholder cells hide the delete icon and show the add layout; both the layout and
			// the hidden image report a blank-cell tap.
			if (TextUtils.equals(images.get(position), "0")) {
				holder.addLayout.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.INVISIBLE);
				holder.imageView.setImageResource(R.drawable.icon_add_image);
				holder.addLayout.setOnClickListener(new AddItemClickListener(this, position));
				holder.imageView.setOnClickListener(new AddImageClickListener(this, position));

			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.addLayout.setVisibility(View.INVISIBLE);
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setOnClickListener(null);
				String url = images.get(position);
				// Empty or "null" URLs are not loaded, but the cell still gets an image click
				// handler.
				if(!TextUtils.isEmpty(url) && !url.equals("null"))
					Glide.with(context).load(url).dontAnimate().into(holder.imageView);
				holder.imageView.setOnClickListener(new ImageClickListener(this, position));

			}
		}
	}

	public void setListener(OnImageActionListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindImageItem((ImageViewHolder) holder, position);
	}
}
