/*
 * Shows a list of labels, four to a row, and tracks which ones are selected. selectedPositions
 * maps a list position to its label id. toggleSelection and selectByNames change that map,
 * bindItem reads it to set each label's selected state, and getSelectedValues returns the ids.
 * Clicks are forwarded by position to the registered OnItemClickListener; the adapter itself does
 * not toggle a label on click.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrara.beautiful.R;
import com.valrara.beautiful.model.LabelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchHotAdapter2 extends RecyclerView.Adapter implements View.OnClickListener {
	private Context context;
	private List<LabelModel> items;
	public OnItemClickListener onItemClickListener = null;
	/**
	 * Keyed by position, so each entry refers to whatever item sits at that position in items.
	 */
	private Map<Integer, Integer> selectedPositions;

	public SearchHotAdapter2(Context ctxt, List<LabelModel> list) {
		this.context = ctxt;
		this.items = list;
		selectedPositions = new HashMap<Integer, Integer>();
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	public HotItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_hot_item_layout, parent, false);
		return new HotItemViewHolder(view);
	}

	public void bindItem(HotItemViewHolder holder, int position) {
		LabelModel labelModel = items.get(position);
		holder.textView.setText(labelModel.name);
		if (selectedPositions.containsKey(position)) {
			holder.textView.setSelected(true);
		} else {
			holder.textView.setSelected(false);
		}
		// The position is kept as a tag so onClick can report it without a holder lookup.
		holder.textView.setTag(R.id.position, position);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		// With no listener set, the click is ignored.
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(v, position);
		}
	}

	/**
	 * Toggling refreshes no view; the new state shows once the row is bound again. An add is
	 * skipped when six labels are already selected or the item is null, while a removal always
	 * goes through.
	 */
	public void toggleSelection(int pos) {
		if (selectedPositions.containsKey(pos)) {
			selectedPositions.remove(pos);
		} else {
			// at most six labels can be selected
			if (items.size() > 0 && items.get(pos) != null && selectedPositions.size()<6) {
				int value = items.get(pos).id;
				selectedPositions.put(pos, value);
			}
		}
	}

	/**
	 * Marks every item whose name equals any of the given names. Earlier selections are kept, and
	 * the six-label limit of toggleSelection is not checked here.
	 */
	public void selectByNames(List<String> nameList) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < nameList.size(); j++) {
				if (TextUtils.equals(items.get(i).name, nameList.get(j))) {
					selectedPositions.put(i, items.get(i).id);
				}
			}
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		this.bindItem((HotItemViewHolder) viewHolder, position);
	}

	public class HotItemViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		public HotItemViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.search_item_text);
			textView.setOnClickListener(SearchHotAdapter2.this);

			// four labels per row
			ViewGroup.LayoutParams param = textView.getLayoutParams();
			Resources res = context.getResources();
			// Screen width minus four paddings and three gaps, split four ways with integer
			// division. For example, 1080 px with padding 10 and gap 12 gives (1080 - 40 - 36) / 4
			// = 251 px.
			param.width = (res.getDisplayMetrics().widthPixels
					- res.getDimensionPixelOffset(R.dimen.icon_padding) * 4
					- res.getDimensionPixelOffset(R.dimen.water_horizontal_margin_new) * 3) / 4;
			param.height = res.getDimensionPixelOffset(R.dimen.labels_item_height);

			textView.setLayoutParams(param);
		}
	}

	/**
	 * Returns label ids, not positions, in HashMap iteration order rather than list order.
	 */
	public List<Integer> getSelectedValues() {
		List<Integer> result = new ArrayList<Integer>();
		Iterator<Integer> it = selectedPositions.keySet().iterator();
		while (it.hasNext()) {
			int value = it.next();
			result.add(selectedPositions.get(value));
		}
		return result;
	}
}
