/*
 * Settings screen for what eco mode switches off: Wi-Fi, Bluetooth, NFC, screen timeout and
 * brightness. It also hosts the eco brightness level dialog. onCreate inflates two preference
 * resources, wires the five checkboxes to onPreferenceChange, and loads their states from SKYEco.
 * Each toggle is written straight back to SKYEco. onResume reloads the states and watches
 * eco_session_on through a content observer. onPause removes the observer and cancels any open
 * brightness dialog.
 */
package com.almero.app.skysettings.eco;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import com.android.settings.SettingsPreferenceFragment2;
import com.almero.app.SkySettingFramework.CheckBoxPreference;
import com.almero.app.SkySettingFramework.Preference;
import com.almero.app.SkySettingFramework.PreferenceGroup;
import com.almero.providers.skysettings.SKYEco;

public class EcoModeOptionSettings extends SettingsPreferenceFragment2 implements
		    Preference.OnPreferenceChangeListener {
	public static final String TAG = "EcoModeSettings";
	/**
	 * Mirror of eco_session_on, refreshed by getDataFromProvider, forSummary and the observer.
	 */
	private boolean mSessionOn;
    private final String KEY_ECO_APP_LIST = "eco_settings_list";
	private final String KEY_WIFI_OFF_ENABLED = "wifi_off_enable";
	private final String KEY_BT_OFF_ENABLED = "bt_off_enable";
	private final String KEY_NFC_OFF_ENABLED = "nfc_off_enable";
	private final String KEY_SCREEN_TIMEOUT_ENABLED = "br_timeout_change";
	private final String KEY_BRIGHTNESS_ENABLED = "br_change";
	private final String KEY_BRIGHTNESS_LEVEL = "br_level";
	
	public static final String ECO_BUTTON_CHECK = "almero.eco.BUTTON_CHECK";
    PreferenceGroup mAppListGroup;
	CheckBoxPreference mWifiOffEnabled;
	CheckBoxPreference mBTOffEnabled;
	CheckBoxPreference mNFCOffEnabled;
	CheckBoxPreference mScreenTimeoutEnabled;
	CheckBoxPreference mBrightnessEnabled;
	EcoBrightnessPreference mBrightnessLevel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Log.i(TAG, "onCreate()");
		// The root resource supplies the app list group and the second resource adds the option
		// checkboxes. Each key must exist with the cast type, or the lookups and listener calls
		// below fail.
		addPreferencesFromResource(R.xml.ecomode_option_root);
		mAppListGroup = (PreferenceGroup) findPreference(KEY_ECO_APP_LIST);
		
		addPreferencesFromResource(R.xml.ecomode_option_settings);	
		
		mWifiOffEnabled = (CheckBoxPreference)findPreference(KEY_WIFI_OFF_ENABLED);
		mBTOffEnabled = (CheckBoxPreference)findPreference(KEY_BT_OFF_ENABLED);
		mNFCOffEnabled = (CheckBoxPreference)findPreference(KEY_NFC_OFF_ENABLED);
		mScreenTimeoutEnabled = (CheckBoxPreference)findPreference(KEY_SCREEN_TIMEOUT_ENABLED);
		mBrightnessEnabled = (CheckBoxPreference)findPreference(KEY_BRIGHTNESS_ENABLED);
		// The brightness level gets no change listener because EcoBrightnessPreference writes
		// eco_option_br_level itself on a positive close.
		mBrightnessLevel = (EcoBrightnessPreference)findPreference(KEY_BRIGHTNESS_LEVEL);
		
		mWifiOffEnabled.setOnPreferenceChangeListener(this);
		mBTOffEnabled.setOnPreferenceChangeListener(this);
		mNFCOffEnabled.setOnPreferenceChangeListener(this);
		mScreenTimeoutEnabled.setOnPreferenceChangeListener(this);
		mBrightnessEnabled.setOnPreferenceChangeListener(this);
		
		Log.d(TAG, "mWifiOffEnabled = " + mWifiOffEnabled);
        Log.d(TAG, "mBTOffEnabled = " + mBTOffEnabled);
        Log.d(TAG, "mScreenTimeoutEnabled = " + mScreenTimeoutEnabled);
        Log.d(TAG, "mBrightnessEnabled = " + mBrightnessEnabled);
        Log.d(TAG, "mBrightnessLevel = " + mBrightnessLevel);
		// Loaded here and again in onResume, so changes made elsewhere appear when the screen
		// returns.
		getDataFromProvider();

	}
    
	public void onResume() {
		super.onResume();
		Log.i(TAG, "+onResume()");
		getDataFromProvider();
		forSummary();

		// The observer lives from resume to pause; the null check stops a second registration.
		if (mSessionOnObserver == null) {
			mSessionOnObserver = new SessionOnObserver();
			getContentResolver().registerContentObserver(
					Uri.withAppendedPath(SKYEco.CONTENT_URI, "eco_session_on"), false,
					mSessionOnObserver);
		}

		Log.i(TAG, "-onResume()");
	}

	public void onPause() {
		super.onPause();
		 Log.i(TAG, "onPause()");
		if (mSessionOnObserver != null) {
			getContentResolver().unregisterContentObserver(mSessionOnObserver);
			mSessionOnObserver = null;
		}
		
	// An open brightness dialog is cancelled so it does not stay open, still previewing a
	// temporary brightness, while the screen is in the background.
	if (mBrightnessLevel != null) {
			Log.d(TAG, "onPause() : mBrightnessLevel != null");
				if (mBrightnessLevel.getDialog() != null) {
					Log.d(TAG, "onPause() : mBrightnessLevel.getDialog() != null");
					mBrightnessLevel.getDialog().cancel();
				}
	}
	}


public void onDestroy() {
    Log.i(TAG, "onDestroy()");
    super.onDestroy();	
}

	
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object objValue) {
		Log.i(TAG, "+onPreferenceChange() : " + pref);
		Log.i(TAG, "onPreferenceChange() : newValue = " + objValue);
		boolean result = false;

		// Only a Boolean true counts as checked. Any other value, including the string "true", is
		// stored as false.
		final boolean isChecked = objValue.equals(true);
		Log.i(TAG, "onPreferenceChange() : isChecked = " + isChecked);

		// Each checkbox maps to one eco_option_* key stored as the string "true" or "false".
		// Returning true accepts the change; an unmatched preference returns false, which rejects
		// it.
		if (pref == mWifiOffEnabled) {
			SKYEco.putString(getContentResolver(), "eco_option_wifi", Boolean.toString(isChecked));
			result = true;
		} else if (pref == mBTOffEnabled) {
			SKYEco.putString(getContentResolver(), "eco_option_bt", Boolean.toString(isChecked));
			result = true;
		} else if (pref == mNFCOffEnabled) {
			SKYEco.putString(getContentResolver(), "eco_option_nfc", Boolean.toString(isChecked));
			result = true;
		} else if (pref == mScreenTimeoutEnabled) {
			SKYEco.putString(getContentResolver(), "eco_option_timeout", Boolean.toString(isChecked));
			result = true;
		} else if (pref == mBrightnessEnabled) {
			SKYEco.putString(getContentResolver(), "eco_option_brightness", Boolean.toString(isChecked));
			result = true;
		}

		Log.i(TAG, "-onPreferenceChange() : " + pref + ", return result = " + result);
		return result;
	}

		
	/**
	 * Requires the checkbox fields found in onCreate. It also refreshes mSessionOn.
	 */
	private void getDataFromProvider() {
		Log.i(TAG, "+getDataFromProvider()");
		ContentResolver cr = getContentResolver();
		mWifiOffEnabled.setChecked(SKYEco.getBoolean(cr, "eco_option_wifi"));	
		mBTOffEnabled.setChecked(SKYEco.getBoolean(cr, "eco_option_bt"));	
		mNFCOffEnabled.setChecked(SKYEco.getBoolean(cr, "eco_option_nfc"));	
		mScreenTimeoutEnabled.setChecked(SKYEco.getBoolean(cr, "eco_option_timeout"));	
		mBrightnessEnabled.setChecked(SKYEco.getBoolean(cr, "eco_option_brightness"));	
		mSessionOn = SKYEco.getBoolean(cr, "eco_session_on");
		Log.i(TAG, "-getDataFromProvider()");		
	
	}


		
	        
	/**
	 * Only re-reads eco_session_on into mSessionOn; no summary text is set.
	 */
	public void forSummary() {
		Log.i(TAG, "+forSummary()");		
   	    mSessionOn = SKYEco.getBoolean(getContentResolver(), "eco_session_on");   	   
	    
				Log.i(TAG, "-forSummary()");
				
	}
		
	private SessionOnObserver mSessionOnObserver;
	
	/**
	 * The Handler binds to the thread that builds the observer, which is the main thread in
	 * onResume, so onChange runs there. It returns early once the fragment is detached.
	 */
	private class SessionOnObserver extends ContentObserver {

		public SessionOnObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (getActivity() == null)
				return;
			mSessionOn = SKYEco.getBoolean(getContentResolver(), "eco_session_on");
			Log.d(TAG, "Observer ; mSessionOn = " + Boolean.toString(mSessionOn));
			forSummary();

		}

	}
	
	/**
	 * Home ends the screen via finish and consumes the event; other items go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
	

}
