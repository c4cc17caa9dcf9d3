/*
 * Holds the checked state and flips it on click only when the change listener accepts the new
 * value. setChecked calls notifyChanged only on a real change, which makes the framework bind the
 * row again. onBindView then copies mChecked into the row's widget.
 */
package com.almero.app.SkySettingFramework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

/**
 * Two-state preference: a click offers the toggled state to the change listener and keeps it when
 * the listener accepts; the widget in the row shows the state.
 */
public class CheckBoxPreference extends Preference {
    private boolean mChecked;

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    protected CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            notifyChanged();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onClick() {
        super.onClick();
        boolean newValue = !mChecked;
        // The listener sees the toggled value before it is stored; if it returns false, mChecked
        // and the row stay as they were.
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        // A row without a widget frame, or whose first child there is not Checkable, is bound
        // without showing the state.
        if (widgetFrame != null && widgetFrame.getChildAt(0) instanceof Checkable) {
            ((Checkable) widgetFrame.getChildAt(0)).setChecked(mChecked);
        }
    }
}
