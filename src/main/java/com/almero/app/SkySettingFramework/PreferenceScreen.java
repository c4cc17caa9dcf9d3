package com.almero.app.SkySettingFramework;

import android.content.Context;
import android.util.AttributeSet;

/** An entry that opens another screen (its fragment or intent) or runs its click listener. */
public class PreferenceScreen extends Preference {

    /**
     * No behaviour of its own beyond the base Preference.
     */
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
