/*
 * Lists share channels. Each row pairs an icon from a fixed drawable table with a name from a
 * string array resource, and view holders are stored as view tags.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.adapter.SimpleListAdapter;
import com.valrara.beautiful.R;

import java.util.Arrays;
import java.util.List;

public class ShareChannelAdapter extends SimpleListAdapter<String> {

	private static final int[] icons = new int[] {
			R.drawable.share_sina_click,
			R.drawable.share_qq_click,
			R.drawable.share_moment_click,
			R.drawable.share_wechat_click,
			R.drawable.share_report_click};

	public ShareChannelAdapter(Context context, List<String> list, int resource) {
		super(context, list, resource);
		// The list passed in is replaced by the share_channel_name array, so the rows always come
		// from resources. That array must have no more entries than the five icons, or bindView
		// throws ArrayIndexOutOfBoundsException.
		this.items = Arrays.asList(context.getResources().getStringArray(R.array.share_channel_name));
	}

	@Override
	protected View createView(int position) {
		ShareViewHolder viewHolder = new ShareViewHolder();
		// The holder goes in the view tag so bindView can reuse the views found here.
		View contentView = inflater.inflate(layoutId, null);
		viewHolder.iconView = (ImageView) contentView.findViewById(R.id.share_icon);
		viewHolder.titleView = (TextView) contentView.findViewById(R.id.share_title);
		contentView.setTag(viewHolder);
		return contentView;
	}

	@Override
	protected void bindView(View view, int position) {
		ShareViewHolder viewHolder = (ShareViewHolder) view.getTag();
		viewHolder.iconView.setImageResource(icons[position]);
		viewHolder.titleView.setText(items.get(position));
	}

	private static class ShareViewHolder {
		ImageView iconView;
		TextView titleView;
	}
}
