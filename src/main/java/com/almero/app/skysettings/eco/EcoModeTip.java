/*
 * Lists five eco mode tip entries and opens one help dialog whose starting page depends on which
 * entry was clicked. A click stores the entry's page index in mHelpDialogPage and requests a
 * dialog. onCreateDialog builds title and text arrays and passes them, with that page, to
 * HelpDialogFactory. The factory's current page is saved across recreation and restored into
 * mHelpDialogPage.
 */
package com.almero.app.skysettings.eco;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.android.settings.SettingsPreferenceFragment2;
import com.almero.app.SkySettingFramework.Preference;

public class EcoModeTip extends SettingsPreferenceFragment2 implements Preference.OnPreferenceClickListener {
	Preference sw_Tips;
	Preference cpu_Tips;
	Preference hw_Tips;
	Preference traveler_mode_Tips;
	Preference other_Tips;

	private final String KEY_SW_CONTROL_TIPS = "sw_control_tip";
	private final String KEY_CPU_CONTROL_TIPS = "cpu_control_tip";
	private final String KEY_HW_CONTROL_TIPS = "hw_control_tip";
	private final String KEY_TRAVELER_MODE_TIPS = "traveler_mode_tip";
	private final String KEY_OTHER_TIPS = "other_tips";

    // Dialog status tracking
    private int mHelpDialogPage = 0;
    private HelpDialogFactory mHelpDialogFactory;
    private Dialog mHelpDialog;

	/**
	 * Values must stay within 0 to 4, the bounds of the five-element arrays built in
	 * onCreateDialog.
	 */
	private final int ID_SW_TIPS_DIALOG = 0;
	private final int ID_CPU_TIPS_DIALOG = 1;
	private final int ID_HW_TIPS_DIALOG = 2;
	private final int ID_TRAVELER_MODE_TIPS_DIALOG = 3;
	private final int ID_OTHER_TIPS_DIALOG = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ecomode_help);

		sw_Tips = findPreference(KEY_SW_CONTROL_TIPS);
		sw_Tips.setOnPreferenceClickListener(this);

		cpu_Tips = findPreference(KEY_CPU_CONTROL_TIPS);
		cpu_Tips.setOnPreferenceClickListener(this);

		hw_Tips = findPreference(KEY_HW_CONTROL_TIPS);
		hw_Tips.setOnPreferenceClickListener(this);

		traveler_mode_Tips = findPreference(KEY_TRAVELER_MODE_TIPS);
		traveler_mode_Tips.setOnPreferenceClickListener(this);

		other_Tips = findPreference(KEY_OTHER_TIPS);
		other_Tips.setOnPreferenceClickListener(this);
		
		// Restores the page the user had reached so the rebuilt dialog is handed that page;
		// without a saved state the field stays 0.
		if(savedInstanceState != null) {
			mHelpDialogPage = savedInstanceState.getInt("PAGE_INT", 0);
		}
	}

    public Dialog onCreateDialog(int id) {
    	// Each page's tip text and title sit at the index of its ID_*_TIPS_DIALOG constant.
    	String[] tips_text = new String[5];
    	String[] titles = new String[5];
    	Context context = getContext();
    	tips_text[ID_SW_TIPS_DIALOG] = context.getString(R.string.sw_ctr_tips);
    	tips_text[ID_CPU_TIPS_DIALOG] = context.getString(R.string.cpu_tips);
    	tips_text[ID_HW_TIPS_DIALOG] = context.getString(R.string.hw_ctr_tips);
    	// The traveler page text is two strings joined with no separator.
    	tips_text[ID_TRAVELER_MODE_TIPS_DIALOG] = context.getString(R.string.traveler_confirm_msg_1) + context.getString(R.string.traveler_confirm_msg_2);
    	tips_text[ID_OTHER_TIPS_DIALOG] = context.getString(R.string.etc_tips);
    	
    	titles[ID_SW_TIPS_DIALOG] = context.getString(R.string.sw_control);
    	titles[ID_CPU_TIPS_DIALOG] = context.getString(R.string.cpu_control);
    	titles[ID_HW_TIPS_DIALOG] = context.getString(R.string.hw_control);
    	titles[ID_TRAVELER_MODE_TIPS_DIALOG] = context.getString(R.string.traveler_mode_enable);
    	titles[ID_OTHER_TIPS_DIALOG] = context.getString(R.string.other_tips);
    	
    	mHelpDialogFactory = new HelpDialogFactory(this, titles, tips_text, mHelpDialogPage);
        // Reset after use so a dialog built later without a fresh click or restore is handed page
        // 0.
        mHelpDialogPage = 0;
        mHelpDialog = mHelpDialogFactory.getHelpDialog();
        return mHelpDialog;
    }
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The factory exists only once a dialog has been built, so before that nothing is saved
		// and a restore falls back to page 0.
		if(mHelpDialogFactory != null) {
			bundle.putInt("PAGE_INT", mHelpDialogFactory.getPage());
		}
	}

	public boolean onPreferenceClick(Preference preference) {
		boolean retVal = false;
		// Ignores clicks while a help dialog is showing, returning false, so a second dialog
		// cannot stack over the first.
		if (mHelpDialog == null || !mHelpDialog.isShowing()) {
			retVal = true;
			if (preference == sw_Tips) {
				mHelpDialogPage = ID_SW_TIPS_DIALOG;
			} else if (preference == cpu_Tips) {
				mHelpDialogPage = ID_CPU_TIPS_DIALOG;
			} else if (preference == hw_Tips) {
				mHelpDialogPage = ID_HW_TIPS_DIALOG;
			} else if (preference == traveler_mode_Tips) {
				mHelpDialogPage = ID_TRAVELER_MODE_TIPS_DIALOG;
			} else if (preference == other_Tips) {
				mHelpDialogPage = ID_OTHER_TIPS_DIALOG;
			}
			showDialog(mHelpDialogPage);
		}
		return retVal;
	}
}
