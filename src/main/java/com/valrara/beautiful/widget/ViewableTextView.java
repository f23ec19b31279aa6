/*
 * A password-style text field with a check box that reveals or masks the typed text. The
 * constructor inflates the layout into this view and wires two listeners. ViewableTextWatcher
 * shows the box only while there is text and forwards changes. ViewableCheckListener switches the
 * input type. Most other methods pass straight through to the inner EditText.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrara.beautiful.R;

public class ViewableTextView extends RelativeLayout {
	/**
	 * Package-visible so the watcher and check listener can reach them. hasText records whether
	 * the watcher last saw non-empty text.
	 */
	EditText inputView;
	CheckBox toggleView;
	boolean hasText = false;

	private int textColor;
	private int hintColor;

	private boolean inputFlag = false;

	public ViewableTextView(Context context) {
		this(context, null);
	}

	public ViewableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.viewable_textview, this,
				true);
		inputView = (EditText) findViewById(R.id.et_input);
		toggleView = (CheckBox) findViewById(R.id.cb_view);

		textColor = getResources().getColor(R.color.default_text_color);
		hintColor = getResources().getColor(R.color.default_text_color);

		// Both listeners are wired after the views are found, since they use inputView and
		// toggleView.
		inputView.addTextChangedListener(new ViewableTextWatcher(this));
		toggleView.setOnCheckedChangeListener(new ViewableCheckListener(this));
	}
	
	/**
	 * A null listener leaves any existing focus listener in place.
	 */
	public void setNeedFocusChangeListener(final OnFocusChangeListener listener) {
		if (listener != null) {
			inputView.setOnFocusChangeListener(listener);
		}
	}
	
	public void setError(String error) {
		inputView.setError(error);
	}
	
	public String getError() {
		// Call this only while an error is set: the EditText returns null when no error is shown.
		return inputView.getError().toString().trim();
	}

	public void setImageResource(int resId) {
		toggleView.setButtonDrawable(resId);
	}

	public void setText(String text) {
		inputView.setText(text);
	}

	public String getText() {
		// Returns the text with leading and trailing spaces removed, so "  abc " gives "abc".
		return inputView.getText().toString().trim();
	}

	public void setHintColor(int color) {
		inputView.setHintTextColor(color);
	}

	public void setTextColor(int color) {
		inputView.setTextColor(color);
	}

	public void setHintText(String hint) {
		inputView.setHint(hint);
	}

	/**
	 * Replaces any filters already on the field with a single length filter.
	 */
	public void setMaxlength(int length) {
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(length);
		inputView.setFilters(fArray);
	}
	
	/**
	 * The listener receives the inner EditText and the full text on every change. Passing null
	 * stops the notifications.
	 */
	public void setOnChangeListener(TextChangeListener listener){
		this.changeListener = listener;
	}

	TextChangeListener changeListener;
	
	public interface TextChangeListener{
		public void onChanged(View v, String text);
	}
}
