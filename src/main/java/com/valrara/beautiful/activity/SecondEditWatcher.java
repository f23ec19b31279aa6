/*
 * Text watcher on the modify screen's second field. Only when modifyType is 0 does each change
 * pass the first field's text and the new text to updateSubmitState.
 */
package com.valrara.beautiful.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 修改密码时监听第二个输入框（新密码），两个输入框都是6-16位时才能提交
 */
class SecondEditWatcher implements TextWatcher
{

    final PersonalModifyActivity activity;

    SecondEditWatcher(PersonalModifyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (activity.modifyType == 0)
        {
            // s already holds the new content, so it is passed directly instead of being read back
            // from the field.
            activity.updateSubmitState(activity.firstEdit.getText().toString(), s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
