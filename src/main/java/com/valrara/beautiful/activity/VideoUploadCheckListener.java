/*
 * Re-evaluates the next button when the agreement box is toggled, using the title, agreement and
 * label rule shared with the other upload listeners. It records the new state in protocolChecked,
 * which VideoUploadTextWatcher reads.
 */
package com.valrara.beautiful.activity;

import android.widget.CompoundButton;

/**
 * 上传视频协议监听类
 *
 */
class VideoUploadCheckListener implements CompoundButton.OnCheckedChangeListener {
	final VideoUploadDetailActivity activity;

	VideoUploadCheckListener(VideoUploadDetailActivity act) {
		activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ((activity.titleEdit.getText().toString().trim().length() < 2) ||
				!isChecked ||
				(activity.selectedLabelIds.size() <= 0))
			activity.nextButton.setEnabled(false);
		else
			activity.nextButton.setEnabled(true);

		activity.protocolChecked = isChecked;
	}
}
