package com.almero.app.skysettings.eco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;

import com.almero.app.SkySettingFramework.Preference;
import com.almero.app.SkySettingFramework.SwitchPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EcoModeSettingsTest extends EcoTestSupport {
    private EcoModeSettings screen;

    private boolean checked(String key) {
        return ((SwitchPreference) screen.findPreference(key)).isChecked();
    }

    private boolean enabled(String key) {
        return screen.findPreference(key).isEnabled();
    }

    private String lastBroadcast() {
        return broadcasts().get(broadcasts().size() - 1).getAction();
    }

    @Test
    public void firstScreenShowsTheStoredStates() {
        put("eco_mode_enable", "true");
        put("eco_batt_level", "30");
        screen = launch(null);

        assertEquals(6, screen.getPreferenceScreen().getPreferenceCount());
        assertTrue(checked("eco_mode_enable"));
        assertFalse(checked("traveler_mode_enable"));
        assertEquals("30%", screen.findPreference("eco_set_battery_level").getSummary());
        // eco mode on locks the battery level and the traveler switch only
        assertFalse(enabled("eco_set_battery_level"));
        assertFalse(enabled("traveler_mode_enable"));
        assertTrue(enabled("hw_control"));
        assertTrue(enabled("sw_control"));
    }
}
