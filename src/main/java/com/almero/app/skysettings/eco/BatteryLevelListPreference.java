package com.almero.app.skysettings.eco;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.almero.app.SkySettingFramework.Preference;
import com.almero.providers.skysettings.SKYEco;

/**
 * List of battery levels for eco mode: choosing an entry stores its value as eco_batt_level and
 * shows the entry as the summary.
 */
public class BatteryLevelListPreference extends Preference implements DialogInterface.OnClickListener {
	private final CharSequence[] mEntries;
	private final CharSequence[] mEntryValues;
	private String mValue;

	public BatteryLevelListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEntries = context.getResources().getTextArray(R.array.eco_battery_level_entries);
		// Entries and values are read by the same index, so both arrays must have the same length
		// and order.
		mEntryValues = context.getResources().getTextArray(R.array.eco_battery_level_values_entries);
	}

	/**
	 * Does not store the value or update the summary; callers do both.
	 */
	public void setValue(String value) {
		mValue = value;
	}

	/** The entry whose value is the current one, or null when none matches. */
	public CharSequence getEntry() {
		int index = findIndexOfValue(mValue);
		// A stored value missing from the list, for example "42", yields null and so an empty
		// summary.
		return index < 0 ? null : mEntries[index];
	}

	private int findIndexOfValue(String value) {
		for (int i = 0; i < mEntryValues.length; i++) {
			if (mEntryValues[i].toString().equals(value)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onClick() {
		// An index of -1 opens the list with no item checked.
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setSingleChoiceItems(mEntries, findIndexOfValue(mValue), this)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = mEntryValues[which].toString();
		// Written to the provider on every choice, including the one already stored, before the
		// summary changes.
		SKYEco.putString(getContext().getContentResolver(), "eco_batt_level", value);
		setValue(value);
		setSummary(getEntry());
		dialog.dismiss();
	}
}
