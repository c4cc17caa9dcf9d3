package com.almero.app.SkySettingFramework;

import android.content.Context;
import android.util.AttributeSet;

/** The two-state preference drawn with the framework's switch widget. */
public class SwitchPreference extends CheckBoxPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        // Only the style differs; clicking and binding are CheckBoxPreference's.
        super(context, attrs, android.R.attr.switchPreferenceStyle);
    }
}
