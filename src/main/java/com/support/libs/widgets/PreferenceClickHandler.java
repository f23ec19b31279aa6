/*
 * Handles a click on a MyPreference. It clears the preference's highlight, then lets the
 * preference's own click listener try first, and only if that returns false does it start the
 * preference's intent. A failed start shows a short toast instead of propagating, and the click
 * counts as handled whenever an intent exists.
 */
package com.support.libs.widgets;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every preference given this handler must be a MyPreference, or this cast throws.
        MyPreference pref = (MyPreference) preference;
        if (pref.isHighlighted()) {
            pref.setHighlighted(false, true);
        }
        Preference.OnPreferenceClickListener onPreferenceClickListener = preference.getOnPreferenceClickListener();
        boolean handled = false;
        if (onPreferenceClickListener != null) {
            handled = onPreferenceClickListener.onPreferenceClick(preference);
        }
        if (! handled) {
            Intent intent = preference.getIntent();
            if (intent != null) {
                try {
                    preference.getContext().startActivity(intent);
                } catch (Throwable ex) {
                    Toast.makeText(preference.getContext(), "No vendor.example.pointexchangelib.activity found to handle intent: " + intent, Toast.LENGTH_SHORT).show();
                }
                handled = true;
            }
        }
        return handled;
    }
}
