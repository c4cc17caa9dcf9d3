/*
 * Wraps each framework listener in a lambda that hands over this object instead of the framework's
 * own preference argument. Listeners written against these interfaces therefore get the sky type
 * without casting.
 */
package com.almero.app.SkySettingFramework;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the sky settings preferences: an android.preference.Preference whose click and change
 * listeners are handed this Preference.
 */
public class Preference extends android.preference.Preference {

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceClickListener(final OnPreferenceClickListener listener) {
        super.setOnPreferenceClickListener(preference -> listener.onPreferenceClick(this));
    }

    public void setOnPreferenceChangeListener(final OnPreferenceChangeListener listener) {
        // newValue passes through unchanged, and the returned boolean decides, as in the
        // framework, whether the change is kept.
        super.setOnPreferenceChangeListener((preference, newValue) -> listener.onPreferenceChange(this, newValue));
    }
}
