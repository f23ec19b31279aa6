/*
 * Like ViewableTextView, but inflates a layout variant with a line, and also lets callers add
 * their own text watchers. A LineTextWatcher shows the toggle box only while there is text and
 * forwards each change to the LineTextChangeListener. A LineCheckListener flips the input between
 * visible and masked password text. The remaining methods delegate to the inner EditText.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrara.beautiful.R;

public class ViewableTextViewWithLine extends RelativeLayout {
	/**
	 * Package-visible so LineTextWatcher and LineCheckListener can use them. hasText mirrors
	 * whether the field last held text.
	 */
	EditText inputView;
	CheckBox toggleView;
	boolean hasText = false;

	private int textColor;
	private int hintColor;

	private boolean inputFlag = false;

	public ViewableTextViewWithLine(Context context) {
		this(context, null);
	}

	public ViewableTextViewWithLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.viewable_textview_line, this,
				true);
		inputView = (EditText) findViewById(R.id.et_input);
		toggleView = (CheckBox) findViewById(R.id.cb_view);

		textColor = getResources().getColor(R.color.default_text_color);
		hintColor = getResources().getColor(R.color.default_text_color);

		// The watcher and check listener need the views found above, so they are attached last.
		inputView.addTextChangedListener(new LineTextWatcher(this));
		toggleView.setOnCheckedChangeListener(new LineCheckListener(this));
	}
	
	/**
	 * A null listener is ignored, so any focus listener already set stays active.
	 */
	public void setNeedFocusChangeListener(final OnFocusChangeListener listener) {
		if (listener != null) {
			inputView.setOnFocusChangeListener(listener);
		}
	}
	
	/**
	 * Adds rather than replaces. The given watcher runs alongside the built-in one that manages
	 * the toggle box. Null is ignored.
	 */
	public void addTextWatcher(TextWatcher listener) {
		if (listener != null) {
			inputView.addTextChangedListener(listener);
		}
	}
	
	public void setError(String error) {
		inputView.setError(error);
	}
	
	public String getError() {
		// Only valid while an error is set, because the EditText returns null when no error is
		// shown.
		return inputView.getError().toString().trim();
	}

	public void setImageResource(int resId) {
		toggleView.setButtonDrawable(resId);
	}

	public void setText(String text) {
		inputView.setText(text);
	}

	public String getText() {
		// The trimmed text is returned, so leading and trailing spaces never reach the caller.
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
	 * Any filters already on the field are dropped in favour of this one length limit.
	 */
	public void setMaxlength(int length) {
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(length);
		inputView.setFilters(fArray);
	}
	
	/**
	 * Each change delivers the inner EditText and its full text. Null turns the notifications off.
	 */
	public void setOnChangeListener(LineTextChangeListener listener){
		this.changeListener = listener;
	}

	LineTextChangeListener changeListener;
	
	public interface LineTextChangeListener{
		public void onChanged(View v, String text);
	}
}
