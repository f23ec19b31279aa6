/*
 * Single-selection handling for the VideoPickActivity list: the index is kept on the activity for
 * the later upload step, and the adapter is redrawn so the selection mark moves to the tapped row.
 */
package com.valrara.beautiful.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择视频：记下选中的位置，刷新选中标记
 */
class VideoItemClickListener implements AdapterView.OnItemClickListener {
	final VideoPickActivity activity;

	VideoItemClickListener(VideoPickActivity act) {
		activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
		activity.adapter.setSelectedPosition(position);
		activity.adapter.notifyDataSetChanged();
	}
}
