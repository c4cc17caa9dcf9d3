package com.almero.app.SkySettingFramework;

import android.content.Context;
import android.util.AttributeSet;

/** A titled group row of the sky settings screens. */
public class PreferenceGroup extends Preference {

    public PreferenceGroup(Context context, AttributeSet attrs) {
        // Uses the framework's category style, so the row draws as a section header.
        super(context, attrs, android.R.attr.preferenceCategoryStyle);
    }
}
