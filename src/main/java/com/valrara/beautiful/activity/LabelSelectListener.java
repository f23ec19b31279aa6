/*
 * Toggles a tapped label in the upload details list and refreshes the list. It then re-evaluates
 * the next button with the same rule as VideoUploadCheckListener and VideoUploadTextWatcher, so
 * all three must change together.
 */
package com.valrara.beautiful.activity;

import android.view.View;

import com.valrara.beautiful.adapter.SearchHotAdapter2;

/**
 * 上传视频选择标签监听类
 *
 */
class LabelSelectListener implements SearchHotAdapter2.OnItemClickListener {
	final VideoUploadDetailActivity activity;

	LabelSelectListener(VideoUploadDetailActivity act) {
		activity = act;
	}

	@Override
	public void onItemClick(View view, int position) {
		activity.labelAdapter.toggleSelection(position);
		activity.labelList.getAdapter().notifyDataSetChanged();
		activity.selectedLabelIds = activity.labelAdapter.getSelectedValues();

		// Next needs a trimmed title of at least 2 characters, the agreement box checked and at
		// least one label. This copy reads the checkbox itself.
		if ((activity.titleEdit.getText().toString().trim().length() < 2) ||
				!activity.protocolCheckBox.isChecked() ||
				(activity.selectedLabelIds.size() <= 0))
			activity.nextButton.setEnabled(false);
		else
			activity.nextButton.setEnabled(true);
	}
}
