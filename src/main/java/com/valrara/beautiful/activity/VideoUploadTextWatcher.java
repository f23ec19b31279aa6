/*
 * Re-evaluates the next button on each title edit, using the rule shared with LabelSelectListener
 * and VideoUploadCheckListener.
 */
package com.valrara.beautiful.activity;

import android.text.Editable;
import android.text.TextWatcher;

class VideoUploadTextWatcher implements TextWatcher {
    final VideoUploadDetailActivity activity;

    VideoUploadTextWatcher(VideoUploadDetailActivity act) {
        activity = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Reads the agreement state from protocolChecked rather than the checkbox. The title is
        // trimmed, so " a " counts as 1 character and keeps next disabled.
        if ((activity.titleEdit.getText().toString().trim().length() < 2) ||
                !activity.protocolChecked || (activity.selectedLabelIds.size() <= 0))
            activity.nextButton.setEnabled(false);
        else activity.nextButton.setEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
