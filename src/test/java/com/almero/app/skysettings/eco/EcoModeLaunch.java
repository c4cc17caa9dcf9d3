package com.almero.app.skysettings.eco;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.almero.app.SkySettingFramework.CheckBoxPreference;
import com.almero.providers.skysettings.SKYEco;
import com.almero.providers.skysettings.SKYEcoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: `mvn -q test -Dtest=EcoModeLaunch` opens the launcher and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class EcoModeLaunch {

    @Test
    public void start() {
        Robolectric.setupContentProvider(SKYEcoProvider.class, SKYEco.AUTHORITY);
        EcoModeActivity activity = Robolectric.setupActivity(EcoModeActivity.class);
        PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager().getFragments().get(0))
                .getPreferenceScreen();
        System.out.println(screen.getTitle());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            String state = p instanceof CheckBoxPreference
                    ? (((CheckBoxPreference) p).isChecked() ? "on, " : "off, ") : "";
            System.out.println("- " + p.getTitle() + (p.getSummary() == null ? "" : ": " + p.getSummary())
                    + " [" + state + (p.isEnabled() ? "enabled" : "disabled") + "]");
        }
    }
}
