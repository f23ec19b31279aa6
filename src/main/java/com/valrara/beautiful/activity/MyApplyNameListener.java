/*
 * Picker callback that stores the first picked value in MyApplyActivity's selectedAge and shows it
 * in ageView.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.support.libs.widgets.OptionPickerDialog;

class MyApplyNameListener implements OptionPickerDialog.OnPickListener
{

    final MyApplyActivity activity;

    MyApplyNameListener(MyApplyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPick(DialogInterface dialog, String[] values)
    {
        String selectedValue = values[0];
        // Picking the value already held changes nothing; only a different value rewrites the
        // field and the text, and a null matches a null.
        if (!TextUtils.equals(activity.selectedAge, selectedValue))
        {
            activity.selectedAge = selectedValue;
            activity.ageView.setText(activity.selectedAge);
        }
    }
}
