/*
 * Enables PersonalModifyActivity's submit button as the text changes. For a nonzero modifyType the
 * length alone decides; for 0, both fields go to updateSubmitState.
 */
package com.valrara.beautiful.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PersonalModifyTextWatcher implements TextWatcher
{

    final PersonalModifyActivity activity;

    PersonalModifyTextWatcher(PersonalModifyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (activity.modifyType != 0)
        {
            int length = s.toString().length();
            // Lengths 2 to 13 inclusive enable submit, e.g. 1 or 14 characters disable it; length
            // counts UTF-16 units.
            if (length >= 2 && length <= 13)
            {
                activity.submitButton.setEnabled(true);
            }
            else
            {
                activity.submitButton.setEnabled(false);
            }
        }
        else
        {
            // The second field is read at the time of this change, so both values are checked
            // together.
            activity.updateSubmitState(s.toString(), activity.secondEdit.getText()
                    .toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
