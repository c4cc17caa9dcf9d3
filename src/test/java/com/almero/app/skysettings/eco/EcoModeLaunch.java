/*
 * Makes no assertions: it launches the default screen and prints its title. It then prints one
 * line per row, with the title, the summary if there is one, and the on/off state for check boxes
 * beside enabled or disabled.
 */
package com.almero.app.skysettings.eco;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.almero.app.SkySettingFramework.CheckBoxPreference;

import org.junit.Test;

/** The start: `mvn -q test -Dtest=EcoModeLaunch` opens the launcher and prints the first screen. */
public class EcoModeLaunch extends EcoTestSupport {

    @Test
    public void start() {
        PreferenceScreen screen = launch(null).getPreferenceScreen();
        System.out.println(screen.getTitle());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Switch rows get a state too, as SwitchPreference extends CheckBoxPreference.
            String state = p instanceof CheckBoxPreference
                    ? (((CheckBoxPreference) p).isChecked() ? "on, " : "off, ") : "";
            System.out.println("- " + p.getTitle() + (p.getSummary() == null ? "" : ": " + p.getSummary())
                    + " [" + state + (p.isEnabled() ? "enabled" : "disabled") + "]");
        }
    }
}
