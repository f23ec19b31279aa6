/*
 * Input filter that rejects typed input equal to a single space or a single newline by replacing
 * it with an empty string.
 */
package com.valrara.beautiful.activity;

import android.text.InputFilter;
import android.text.Spanned;

class PersonalModifyInputFilter implements InputFilter
{

    final PersonalModifyActivity activity;

    PersonalModifyInputFilter(PersonalModifyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        if (source.equals(" ") || source.toString().contentEquals("\n"))
        {
            return "";
        }
        // Returning null tells InputFilter to accept the input unchanged.
        return null;
    }
}
