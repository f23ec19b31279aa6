/*
 * Watches the ViewableTextView input. It shows the toggle check box once text appears, hides it
 * when the field is emptied, and passes every change to the owner's change listener.
 */
package com.valrara.beautiful.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ViewableTextWatcher implements TextWatcher {
	
	final ViewableTextView owner;
	
	ViewableTextWatcher(ViewableTextView owner) {
		this.owner = owner;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Comparing against hasText means visibility is touched only when the text crosses between
		// empty and non-empty.
		if (TextUtils.isEmpty(s) && owner.hasText) {
			owner.toggleView.setVisibility(View.GONE);
			owner.hasText = false;
		} else if (!TextUtils.isEmpty(s) && !owner.hasText) {
			owner.toggleView.setVisibility(View.VISIBLE);
			owner.hasText = true;
		}
		
		if (owner.changeListener != null) {
			// Receives the whole current text on each change, including "" when the field is
			// cleared.
			owner.changeListener.onChanged(owner.inputView, s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
