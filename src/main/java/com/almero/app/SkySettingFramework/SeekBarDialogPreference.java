/*
 * On each click, inflates the layout given to setDialogLayoutResource, lets a subclass fill it in
 * onBindDialogView, and shows it in an OK / Cancel AlertDialog. The button pressed is recorded,
 * and when the dialog is dismissed, by a button or any other way, the result goes to
 * onDialogClosed. onClick and getSeekBar read the two resource ids, so both are set before the
 * first click.
 */
package com.almero.app.SkySettingFramework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

/**
 * Preference that opens an OK / Cancel dialog holding a seek bar; onDialogClosed tells whether OK
 * closed it.
 */
public class SeekBarDialogPreference extends Preference implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
    private int mDialogLayoutResId;
    private int mSeekBarId;
    /**
     * Non-null only between show and dismiss; onClick also uses it as the guard against opening a
     * second dialog.
     */
    private Dialog mDialog;
    private int mWhichButton;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialogLayoutResource(int dialogLayoutResId) {
        mDialogLayoutResId = dialogLayoutResId;
    }

    public void setSeekBarID(int seekBarId) {
        mSeekBarId = seekBarId;
    }

    protected SeekBar getSeekBar(View dialogView) {
        return dialogView.findViewById(mSeekBarId);
    }

    /** The dialog while it is showing, else null. */
    public Dialog getDialog() {
        return mDialog;
    }

    @Override
    protected void onClick() {
        if (mDialog != null) {
            return;
        }
        // A fresh view for every dialog, so the subclass binds its values again each time.
        View view = LayoutInflater.from(getContext()).inflate(mDialogLayoutResId, null);
        onBindDialogView(view);
        // Reset before each show, so a dismissal with no button press (back, outside touch, pause)
        // reports false.
        mWhichButton = DialogInterface.BUTTON_NEGATIVE;
        mDialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(view)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnDismissListener(this)
                .show();
    }

    protected void onBindDialogView(View view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only records the button; the AlertDialog dismisses itself after the click, and onDismiss
        // does the reporting.
        mWhichButton = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before the callback so that onDialogClosed may open the dialog again.
        mDialog = null;
        onDialogClosed(mWhichButton == DialogInterface.BUTTON_POSITIVE);
    }

    protected void onDialogClosed(boolean positiveResult) {
    }
}
