package com.almero.app.skysettings.eco;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The launcher: shows the fragment named in EXTRA_SHOW_FRAGMENT, the eco mode screen by default.
 */
public class EcoModeActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fills in the default only when no fragment was requested, and must run before
		// super.onCreate reads the extra.
		if (getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT) == null) {
			getIntent().putExtra(EXTRA_SHOW_FRAGMENT, EcoModeSettings.class.getName());
		}
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only fragment classes in this activity's package are accepted; any other name is
		// rejected.
		return fragmentName.startsWith(getClass().getPackage().getName() + ".");
	}
}
