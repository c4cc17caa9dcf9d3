package com.android.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.almero.app.SkySettingFramework.Preference;

/**
 * Base of the settings screens: a PreferenceFragment of sky settings preferences, with the
 * activity's helpers and dialogs that the screen builds again after a rotation.
 */
public class SettingsPreferenceFragment2 extends PreferenceFragment {
    private static final String KEY_DIALOG_ID = "dialog_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens take the action bar's home item in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Every preference on these screens must be a sky settings Preference, otherwise this cast
        // throws ClassCastException.
        return (Preference) super.findPreference(key);
    }

    protected ContentResolver getContentResolver() {
        return getActivity().getContentResolver();
    }

    protected Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }

    /** Closes this screen as the back key does. */
    public void finish() {
        // Goes through the back key, so a screen on the back stack is popped rather than ending
        // the whole activity.
        getActivity().onBackPressed();
    }

    /** Shows the dialog that onCreateDialog(dialogId) builds, and builds it again when restored. */
    protected void showDialog(int dialogId) {
        SettingsDialogFragment dialogFragment = new SettingsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_ID, dialogId);
        dialogFragment.setArguments(args);
        // The child fragment manager makes this screen the dialog fragment's parent, which
        // onCreateDialog below relies on.
        dialogFragment.show(getChildFragmentManager(), Integer.toString(dialogId));
    }

    /**
     * Subclasses return the dialog for each id they pass to showDialog.
     */
    public Dialog onCreateDialog(int dialogId) {
        return null;
    }

    public static class SettingsDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After a rotation the restored fragment rebuilds its dialog from the saved id through
            // the parent screen.
            return ((SettingsPreferenceFragment2) getParentFragment())
                    .onCreateDialog(getArguments().getInt(KEY_DIALOG_ID));
        }
    }
}
