/*
 * Switches the ViewableTextViewWithLine input between visible and masked password text when its
 * check box changes. After changing the input type, it places the cursor after the last character
 * so typing continues at the end.
 */
package com.valrara.beautiful.widget;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class LineCheckListener implements OnCheckedChangeListener {
	
	final ViewableTextViewWithLine owner;
	
	LineCheckListener(ViewableTextViewWithLine owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
        	// Checked shows the characters as typed. Unchecked masks them as a password.
        	owner.inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
        	owner.inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable etext = owner.inputView.getText();
        Selection.setSelection(etext, etext.length());
	}
}
