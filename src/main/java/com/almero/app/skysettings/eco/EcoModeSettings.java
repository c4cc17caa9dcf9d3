/*
 * Shows the eco and traveler mode switches, with hardware, software and battery level options, and
 * keeps them in step with the boolean flags stored through SKYEco. Each resume reads both flags
 * into ecoButtonOn and travelerButtonOn, redraws the switches and enabled states, and registers a
 * content observer that redraws again when the eco flag changes. A click on either switch rereads
 * the flags, refuses to act in car mode, and otherwise broadcasts an on or off action. Turning a
 * mode off also stops the screen service. The flags themselves change only through the provider,
 * and the observer carries those changes back to the screen.
 */
package com.almero.app.skysettings.eco;

import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.settings.SettingsPreferenceFragment2;
import com.almero.app.SkySettingFramework.Preference;
import com.almero.app.SkySettingFramework.PreferenceScreen;
import com.almero.app.SkySettingFramework.SwitchPreference;
import com.almero.providers.skysettings.SKYEco;

public class EcoModeSettings extends SettingsPreferenceFragment2 implements 
						Preference.OnPreferenceClickListener{

    public static final String TAG = "EcoModeSettings";
	public static final String TAG_RECEIVER = "EcoModeReceiver";

	// eco mode / traveler mode broadcast actions
	private final String ECO_MODE_IS_ON = "almero.eco.MODE_ON";
	private final String ECO_MODE_IS_OFF = "almero.eco.MODE_OFF";
	private static final String TRAVELER_MODE_IS_ON = "almero.traveler.MODE_ON";
	private static final String TRAVELER_MODE_IS_OFF = "almero.traveler.MODE_OFF";
	
	// Preference key
	private final String KEY_ECO_MODE_ENABLED  = "eco_mode_enable";
	private final String KEY_TRAVELER_MODE_ENABLED  = "traveler_mode_enable";

	final private static CharSequence KEY_HW_CONTROL = "hw_control";
	final private static CharSequence KEY_SW_CONTROL = "sw_control";
	final private static CharSequence KEY_BATTERY_LEVEL = "eco_set_battery_level";

	/**
	 * Cached copies of the provider flags, refreshed by getDataFromProvider and by the observer;
	 * every checked-state and enabled-state decision reads these rather than the provider.
	 */
	private boolean ecoButtonOn;
	private boolean travelerButtonOn;
	
	SwitchPreference mEcoModeEnable;
	SwitchPreference mTravelerModeEnable;
	PreferenceScreen mHWOption;
	PreferenceScreen mSWOption;
	
	// battery level preference
	BatteryLevelListPreference mBatteryLevelPref;

	LinearLayout radio_layout;
	RadioButton radio_button;

	/**
	 * Non-null only between onResume and onPause, which lets onResume register exactly one
	 * observer per resume.
	 */
	private EcoButtonOnObserver mEcoButtonOnObserver;

	/**
	 * Package and class of the screen service that is stopped whenever either mode is switched
	 * off.
	 */
	private final String swControlPackageName = "com.almero.powersaver";
	private final String swControlServiceName = "com.almero.powersaver.service.ScreenService";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate()");
		
		// Runs once per creation, so the preference tree and switch listeners exist before
		// onResume looks up the remaining preferences.
		setResource();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "+onResume()");
		// These lookups run on every resume and must come before setEcoModeDisplayUpdate, which
		// enables and disables these same preferences.
		mHWOption = ((PreferenceScreen)findPreference(KEY_HW_CONTROL));
		mSWOption = ((PreferenceScreen)findPreference(KEY_SW_CONTROL));
		mSWOption.setOnPreferenceClickListener(this);
		mBatteryLevelPref = (BatteryLevelListPreference)findPreference(KEY_BATTERY_LEVEL);
		// Selects the list entry whose value matches the stored eco_batt_level string, then shows
		// that entry's label as the summary.
		mBatteryLevelPref.setValue(SKYEco.getString(getContentResolver(), "eco_batt_level"));
		mBatteryLevelPref.setSummary(mBatteryLevelPref.getEntry());
		// Read eco mode button value from SkySettings provider
		getDataFromProvider();
		setEcoModeDisplayUpdate();

		if(mEcoButtonOnObserver == null ) {
			mEcoButtonOnObserver = new EcoButtonOnObserver();
			// notifyForDescendants is false, so only changes to exactly the eco key URI trigger
			// the observer; a traveler flag change alone is picked up on the next eco change or
			// resume.
			getContentResolver().registerContentObserver(Uri.withAppendedPath(SKYEco.CONTENT_URI, KEY_ECO_MODE_ENABLED), false, mEcoButtonOnObserver);
		}
		Log.i(TAG, "-onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
		
		if(mEcoButtonOnObserver != null) {
			// Unregistering and nulling the field makes the next onResume register a fresh
			// observer instead of stacking a second one.
			getContentResolver().unregisterContentObserver(mEcoButtonOnObserver);
			mEcoButtonOnObserver = null;
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	/**
	 * The flags are reread first so the decision uses the provider's current value rather than a
	 * cached one; the switch is then set back to that stored value, so its checked state changes
	 * only when the provider does and the observer redraws it.
	 */
	public void setEcoModeOnOff() {

		// read setting value from SKYEco
		getDataFromProvider();

		Log.d(TAG, "[setModeOnOff] ecoButtonOn : " + ecoButtonOn);

		// if CAR HOME is running, eco mode cannot be turned on
		if (isCarMode() == true) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.eco_cannot_run_if_car_mode), Toast.LENGTH_SHORT).show();
		}
		else {
			if (ecoButtonOn == true) { //eco 실행중 일때
				setEnabledState();
				getActivity().sendBroadcast(new Intent(ECO_MODE_IS_OFF));
				Intent intent = new Intent();
				intent.setClassName(swControlPackageName, swControlServiceName);
				getActivity().stopService(intent);
				mEcoModeEnable.setChecked(ecoButtonOn);
			}
			else { //eco 실행중 아닐 때
				setEnabledState();
				getActivity().sendBroadcast(new Intent(ECO_MODE_IS_ON));
				mEcoModeEnable.setChecked(ecoButtonOn);
			}
		}

	}

	public void setResource() {
		addPreferencesFromResource(R.xml.ecomode_settings);
		mEcoModeEnable = (SwitchPreference)findPreference(KEY_ECO_MODE_ENABLED);
		mEcoModeEnable.setOnPreferenceClickListener(this);
		mTravelerModeEnable = (SwitchPreference)findPreference(KEY_TRAVELER_MODE_ENABLED);
		mTravelerModeEnable.setOnPreferenceClickListener(this);
	}

	/**
	 * Both branches of each if pass the flag itself, so the switches simply mirror the cached
	 * flags before enabled states are recomputed.
	 */
	public void setEcoModeDisplayUpdate() {
		Log.d(TAG, "[initDisp] ecoButtonOn : " + ecoButtonOn);
		// initialize start value of eco mode button
		if(ecoButtonOn == true) {
			mEcoModeEnable.setChecked(ecoButtonOn);
		} else {
			mEcoModeEnable.setChecked(ecoButtonOn);
		}
		
		if(travelerButtonOn == true) {
			mTravelerModeEnable.setChecked(travelerButtonOn);
		} else {
			mTravelerModeEnable.setChecked(travelerButtonOn);
		}
		setEnabledState();
	}

	/**
	 * Eco on locks the battery level and traveler switch; traveler on locks everything but its own
	 * switch. For example eco=true, traveler=false enables the HW and SW options but disables
	 * battery level and the traveler switch. With both flags true no branch matches and every
	 * enabled state stays as it was.
	 */
	private void setEnabledState() {
		if(!ecoButtonOn & !travelerButtonOn) {
			mEcoModeEnable.setEnabled(true);
			mHWOption.setEnabled(true);
			mSWOption.setEnabled(true);
			mBatteryLevelPref.setEnabled(true);
			mTravelerModeEnable.setEnabled(true);
		} else if(ecoButtonOn & !travelerButtonOn) {
			mEcoModeEnable.setEnabled(true);
			mHWOption.setEnabled(true);
			mSWOption.setEnabled(true);
			mBatteryLevelPref.setEnabled(false);
			mTravelerModeEnable.setEnabled(false);
		} else if(travelerButtonOn & !ecoButtonOn) {
			mEcoModeEnable.setEnabled(false);
			mHWOption.setEnabled(false);
			mSWOption.setEnabled(false);
			mBatteryLevelPref.setEnabled(false);
			mTravelerModeEnable.setEnabled(true);
		}
	}

	/**
	 * Created on the main thread in onResume, so new Handler() binds to that thread's looper and
	 * onChange can touch preferences directly.
	 */
	private class EcoButtonOnObserver extends ContentObserver {
		public EcoButtonOnObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			travelerButtonOn = SKYEco.getBoolean(getContentResolver(), KEY_TRAVELER_MODE_ENABLED);
			// Traveler mode takes precedence: when its flag is set, eco is treated as off whatever
			// the stored eco flag says.
			if(travelerButtonOn == true) {
				ecoButtonOn = false;
			} else {
				ecoButtonOn = SKYEco.getBoolean(getContentResolver(), KEY_ECO_MODE_ENABLED);
			}
			// The display update shows the values computed above and applies the enabled-state
			// rules to them.
			setEcoModeDisplayUpdate();
			Log.d(TAG, "Observer ; ecoButtonOn = " + Boolean.toString(ecoButtonOn));
		}
	}

	public void getDataFromProvider() {
		Log.i(TAG, "+getDataFromProvider()");
		ContentResolver cr = getContentResolver();
		ecoButtonOn = SKYEco.getBoolean(cr, KEY_ECO_MODE_ENABLED);
		travelerButtonOn = SKYEco.getBoolean(cr, KEY_TRAVELER_MODE_ENABLED);
		Log.i(TAG, "ecoButtonOn : " + Boolean.toString(ecoButtonOn) + "// travelerButtonOn : " + travelerButtonOn);
		Log.i(TAG, "-getDataFromProvider()");
	}

	/**
	 * Reports true only when the UI mode type is UI_MODE_TYPE_CAR; both toggle handlers use it to
	 * refuse to act and show a toast instead.
	 */
	public boolean isCarMode() {
		boolean stateCarMode = false;
		Log.i(TAG, "+isCarMode()");
		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

		// check UiModeManager
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR)
			stateCarMode = true;
		Log.i(TAG, "-isCarMode()");
		return stateCarMode;
	}
	
	/**
	 * Integer percentage from the battery-changed extras, truncated toward zero: level 37 with
	 * scale 200 gives 3700 / 200 = 18, returning "18%". Missing extras fall back to 0 for level
	 * and 100 for scale, giving "0%".
	 */
	public String getBatteryPercentage(Intent batteryChangedIntent) {
		int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	    int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

	    int percentage = (level * 100) / scale;
	    return String.valueOf(percentage) + "%";
	}

	public boolean onPreferenceClick(Preference preference) {
		if(preference == mEcoModeEnable) {
			setEcoModeOnOff();
		} else if(preference == mSWOption) {
			Intent i = new Intent();
			i.setClassName("com.almero.powersaver",
					"com.almero.powersaver.ui.MainActivity");
			startActivity(i);
		} else if(preference == mTravelerModeEnable) {
			setTravelerModeOnOff();
		}
		return false;
	}

	/**
	 * Same flow as setEcoModeOnOff but keyed on the traveler flag; turning off also shows the
	 * traveler end message.
	 */
	private void setTravelerModeOnOff() {
		
		getDataFromProvider();
		
		Log.d(TAG, "[setModeOnOff] ecoButtonOn : " + ecoButtonOn);

		// if CAR HOME is running, traveler mode cannot be turned on
		if (isCarMode() == true) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.eco_cannot_run_if_car_mode), Toast.LENGTH_SHORT).show();
		}
		else {
			if (travelerButtonOn == true) { //traveler mode 실행중 일때
				setEnabledState();
				getActivity().sendBroadcast(new Intent(TRAVELER_MODE_IS_OFF));
				Intent intent = new Intent();
				intent.setClassName(swControlPackageName, swControlServiceName);
				getActivity().stopService(intent);
				mTravelerModeEnable.setChecked(travelerButtonOn);
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.traveler_end_msg), Toast.LENGTH_SHORT).show();
			}
			else { //traveler mode 실행중 아닐 때
				setEnabledState();
				getActivity().sendBroadcast(new Intent(TRAVELER_MODE_IS_ON));
				mTravelerModeEnable.setChecked(travelerButtonOn);
			}
		}
	}
}
