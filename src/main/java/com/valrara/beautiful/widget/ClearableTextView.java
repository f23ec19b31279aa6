/*
 * Wraps an inflated layout holding an EditText and an ImageButton in a FrameLayout, and shows the
 * button only while the field has focus and contains text. The view registers itself as the
 * field's text watcher and focus listener and as the button's click listener. Text changes and
 * focus changes both go through refreshClearButton, which decides visibility and hands it to
 * setClearVisible. Clicking the button empties the field and hides the button.
 */
package com.valrara.beautiful.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.valrara.beautiful.R;

/**
 * 可删除的文本框<br/>
 * 如果这个文本框获取了输入的焦点，并且文本框内容不为空，右侧显示一个删除按钮<br/>
 * 点击删除按钮清空输入的文本<br/>
 */
public class ClearableTextView extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Both views are assigned in initView, which every constructor calls, so they are non-null
     * once construction finishes.
     */
    private EditText input;
    private ImageButton deleteButton;

    public ClearableTextView(Context context) {
        super(context);
        initView(context);
    }

    public ClearableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClearableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Trims surrounding whitespace, so "  ab " gives "ab" and a whitespace-only field gives an
     * empty string.
     */
    public String getString() {
        return input.getText().toString().trim();
    }

    private void initView(Context context) {
        // Inflated with a null parent, so the root's XML layout params are dropped; the params
        // built below apply instead.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_clearable_textview, null);
        input = (EditText) v.findViewById(R.id.et_input);
        deleteButton = (ImageButton) v.findViewById(R.id.ib_delete);

        input.addTextChangedListener(this);
        input.setOnFocusChangeListener(this);
        deleteButton.setOnClickListener(this);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(v, params);

        // Starts hidden whatever the layout says, until the first focus or text change runs
        // refreshClearButton.
        setClearVisible(false);
    }

    @Override
    public void onClick(View v) {
        if (deleteButton == v) {
            // Clearing the Editable fires afterTextChanged, which already hides the button because
            // the content is now empty.
            input.getText().clear();
            setClearVisible(false);
        }
    }

    public void setHintText(String hint) {
        input.setHint(hint);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        refreshClearButton();
    }

    /**
     * Only afterTextChanged is used; this and onTextChanged are required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshClearButton();
    }

    private void refreshClearButton() {
        String content = input.getText().toString();
        boolean focused = input.isFocused();
        // A single space counts as non-empty here, so the button shows even though getString would
        // return "".
        if (!TextUtils.isEmpty(content) && focused) {
            // 有内容并且有焦点 显示删除按钮
            setClearVisible(true);
        } else {
            // 其他情况全部隐藏
            setClearVisible(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout; the checks skip
     * setVisibility when nothing would change.
     */
    public void setClearVisible(boolean isShow) {
        if (isShow) {
            if (deleteButton.getVisibility() != View.VISIBLE) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (deleteButton.getVisibility() != View.INVISIBLE) {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
