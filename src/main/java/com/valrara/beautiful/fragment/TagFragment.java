/*
 * Fills a list with bundled drawable images for one group and one tab, taken from static tables
 * rather than a server response, and opens a tapped image in ImageActivity. The group comes from
 * the fragment's data tag, which createForTag sets as a string. The tab comes from tabIndex, which
 * starts at 0 and changes through selectGroup. initData rebuilds the shared items list that the
 * adapter reads, so selectGroup must call it before notifying the adapter. The layout uses three
 * grid columns in landscape and one in portrait, and each item's height is 408/645 of its width.
 */
package com.valrara.beautiful.fragment;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.GridWrapperAdapter;
import com.support.libs.fragment.BaseDataListFragment;
import com.support.libs.utils.CommonUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.adapter.TagAdapter;
import com.valrara.beautiful.activity.ImageActivity;
import com.valrara.beautiful.model.TagItem;

import org.json.JSONObject;

public class TagFragment extends BaseDataListFragment {

	/**
	 * Indexed as [group][tab][image]. The three groups have 9, 5 and 8 tabs, and each innermost
	 * array holds 3, 6 or 12 images, so it divides evenly into labels.
	 */
	private final static int[][][] groupImageIds = {
			{
					{R.drawable.group_1_1_1, R.drawable.group_1_1_2, R.drawable.group_1_1_3, R.drawable.group_1_1_4,
							R.drawable.group_1_1_5, R.drawable.group_1_1_6},
					{R.drawable.group_1_2_1, R.drawable.group_1_2_2, R.drawable.group_1_2_3, R.drawable.group_1_2_4,
							R.drawable.group_1_2_5, R.drawable.group_1_2_6, R.drawable.group_1_2_7, R.drawable.group_1_2_8,
							R.drawable.group_1_2_9, R.drawable.group_1_2_10, R.drawable.group_1_2_11, R.drawable.group_1_2_12},
					{R.drawable.group_1_3_1, R.drawable.group_1_3_2, R.drawable.group_1_3_3, R.drawable.group_1_3_4,
							R.drawable.group_1_3_5, R.drawable.group_1_3_6},
					{R.drawable.group_1_4_1, R.drawable.group_1_4_2, R.drawable.group_1_4_3},
					{R.drawable.group_1_5_1, R.drawable.group_1_5_2, R.drawable.group_1_5_3},
					{R.drawable.group_1_6_1, R.drawable.group_1_6_2, R.drawable.group_1_6_3, R.drawable.group_1_6_4,
							R.drawable.group_1_6_5, R.drawable.group_1_6_6},
					{R.drawable.group_1_7_1, R.drawable.group_1_7_2, R.drawable.group_1_7_3, R.drawable.group_1_7_4,
							R.drawable.group_1_7_5, R.drawable.group_1_7_6},
					{R.drawable.group_1_8_1, R.drawable.group_1_8_2, R.drawable.group_1_8_3},
					{R.drawable.group_1_9_1, R.drawable.group_1_9_2, R.drawable.group_1_9_3, R.drawable.group_1_9_4,
							R.drawable.group_1_9_5, R.drawable.group_1_9_6, R.drawable.group_1_9_7, R.drawable.group_1_9_8,
							R.drawable.group_1_9_9, R.drawable.group_1_9_10, R.drawable.group_1_9_11, R.drawable.group_1_9_12}
			},
			{
					{R.drawable.group_2_1_1, R.drawable.group_2_1_2, R.drawable.group_2_1_3},
					{R.drawable.group_2_2_1, R.drawable.group_2_2_2, R.drawable.group_2_2_3},
					{R.drawable.group_2_3_1, R.drawable.group_2_3_2, R.drawable.group_2_3_3},
					{R.drawable.group_2_4_1, R.drawable.group_2_4_2, R.drawable.group_2_4_3},
					{R.drawable.group_2_5_1, R.drawable.group_2_5_2, R.drawable.group_2_5_3}
			},
			{
					{R.drawable.group_3_1_1, R.drawable.group_3_1_2, R.drawable.group_3_1_3},
					{R.drawable.group_3_2_1, R.drawable.group_3_2_2, R.drawable.group_3_2_3},
					{R.drawable.group_3_3_1, R.drawable.group_3_3_2, R.drawable.group_3_3_3},
					{R.drawable.group_3_4_1, R.drawable.group_3_4_2, R.drawable.group_3_4_3},
					{R.drawable.group_3_5_1, R.drawable.group_3_5_2, R.drawable.group_3_5_3},
					{R.drawable.group_3_6_1, R.drawable.group_3_6_2, R.drawable.group_3_6_3},
					{R.drawable.group_3_7_1, R.drawable.group_3_7_2, R.drawable.group_3_7_3},
					{R.drawable.group_3_8_1, R.drawable.group_3_8_2, R.drawable.group_3_8_3}
			}
	};

	/**
	 * Parallel to groupImageIds, with one label for each run of three images. Tab [0][1] has 12
	 * images and 4 labels, so images 0 to 2 get the first label and images 9 to 11 the last. Tabs
	 * whose only entry is an empty string give every image an empty label.
	 */
	private final static String[][][] groupLabels = {
			{
					{"假体隆鼻", "自然硅胶隆鼻"},
					{"内外眼角", "双眼皮", "提眉提眼角", "眼袋"},
					{"唇形改造", "上下唇变薄"},
					{""},
					{""},
					{"光纤溶脂", "自然脂肪填充"},
					{"假体隆胸", "自然脂肪丰胸"},
					{""},
					{"跑妇产疤痕修复", "祛痣", "去除腋臭", "招风耳修复"}
			},
			{
					{""},
					{""},
					{""},
					{""},
					{""}
			},
			{
					{""},
					{""},
					{""},
					{""},
					{""},
					{""},
					{""},
					{""}
			}
	};
	@Override
	protected void initContentView(LayoutInflater inflater, View v) {

	}

	@Override
	protected void refresh() {
		// This list has no remote source, so refresh only stops the refreshing indicator.
		hideRefreshing();
	}

	@Override
	protected void initData() {
		try {
			// Cleared first because selectGroup calls this again on the same list; without it,
			// images from earlier tabs would pile up.
			items.clear();
			int index = CommonUtils.parseInt(dataTag);
			// Running image position within the tab, used only to pick the label.
			int count = 0;
			// A group or tab index outside the tables throws ArrayIndexOutOfBoundsException here;
			// it is caught and logged, and items stays empty because it was cleared first.
			int[] imageIds = groupImageIds[index][tabIndex];
			for (int imageId : imageIds) {
				TagItem item = new TagItem();
				item.imageId = imageId;
				// every label covers three consecutive images
				item.label = groupLabels[index][tabIndex][count++ / 3];
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected LinearLayoutManager createLayoutManager() {
		return new LinearLayoutManager(hostActivity);
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		GridWrapperAdapter adapter;
		Resources rs = getResources();
		int screenWidth = rs.getDisplayMetrics().widthPixels;
		int screenHeight = rs.getDisplayMetrics().heightPixels;
		// Orientation is read from the current display size, so the column count is fixed when the
		// adapter is created.
		boolean isLandscape = screenWidth > screenHeight;
		if (isLandscape) {
			adapter = new GridWrapperAdapter(hostActivity, 3, new TagAdapter(hostActivity, items));
			int margin = rs.getDimensionPixelOffset(R.dimen.item_margin);
			// Four margins surround three columns: one before each column and one after the last.
			// With a 1920 px width and a 16 px margin this gives (1920 - 64) / 3 = 618 wide and
			// 408 * 618 / 645 = 390 high after integer division.
			int realWidth = (screenWidth - 4 * margin) / 3;
			int realHeight = 408 * realWidth / 645;
			adapter.setItemMargins(margin, margin, 0, margin, margin);
			adapter.setItemSize(realWidth, realHeight);
		} else {
			adapter = new GridWrapperAdapter(hostActivity, 1, new TagAdapter(hostActivity, items));
			int margin = rs.getDimensionPixelOffset(R.dimen.item_margin);
			// A single column keeps a margin on each side. A 1080 px width with 16 px margins
			// gives 1048 wide and 408 * 1048 / 645 = 662 high; multiplying before dividing keeps
			// the fraction until the last step.
			int realWidth = screenWidth - 2 * margin;
			int realHeight = 408 * realWidth / 645;
			adapter.setItemMargins(margin, margin, 0, margin, margin);
			adapter.setItemSize(realWidth, realHeight);
		}
		return adapter;
	}

	@Override
	protected void onNoCacheData() {

	}

	@Override
	protected void onRequestStart() {

	}

	@Override
	protected boolean handleResponse(JSONObject response) {
		// Data never comes from a response, so nothing is parsed here, and hasMoreData returning
		// false stops any paging.
		return true;
	}

	@Override
	protected boolean hasMoreData() {
		return false;
	}

	@Override
	protected void onDataItemClicked(int position, Object obj){
		TagItem item = (TagItem) obj;
		// Both click paths open the tapped item's drawable id in ImageActivity with the same
		// arguments.
		openImage(position, item);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(View view, int position) {
		ImageActivity.start(hostActivity, null, ((TagItem) items.get(position)).imageId, false);
	}

	/**
	 * Selected tab within the group; it stays 0 until selectGroup is called, so the first load
	 * shows tab 0.
	 */
	private int tabIndex;

	/**
	 * Order matters: items are rebuilt before the scroll and the adapter refresh, so the view
	 * binds the new tab's images.
	 */
	public void selectGroup(int index) {
		tabIndex = index;
		initData();
		recyclerView.scrollToPosition(0);
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	public static BaseDataListFragment createForTag(int index) {
		// The group index is passed as a string, which initData turns back into a number by
		// parsing dataTag.
		return BaseDataListFragment.newInstance(1, String.valueOf(index), R.layout.base_fragment_item_layout1, new TagFragment());
	}

	protected void openImage(int position, TagItem item){
		ImageActivity.start(hostActivity, null, item.imageId, false);
	}
}
