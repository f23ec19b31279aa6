/*
 * Picker callback that stores the first picked value as PersonalActivity's sexValue, shows it in
 * sexText and marks the info as changed.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.support.libs.widgets.OptionPickerDialog;

class PersonalNameListener implements OptionPickerDialog.OnPickListener
{

    final PersonalActivity activity;

    PersonalNameListener(PersonalActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPick(DialogInterface dialog, String[] values)
    {
        String selectedValue = values[0];
        // infoChanged is set only on a real change, so picking the current value again leaves the
        // flag alone.
        if (!TextUtils.equals(activity.sexValue, selectedValue))
        {
            activity.sexValue = selectedValue;
            activity.sexText.setText(activity.sexValue);
            activity.infoChanged = true;
        }
    }
}
