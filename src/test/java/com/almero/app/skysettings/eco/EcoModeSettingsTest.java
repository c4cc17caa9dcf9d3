/*
 * Checks the first eco screen against provider values. Switches show what the provider holds, not
 * what was clicked, and clicks send mode on and off broadcasts. Car mode blocks those clicks with
 * a toast, and traveler mode disables the eco controls. The battery level entry stores the chosen
 * value and shows it as a percentage.
 */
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

import com.almero.app.SkySettingFramework.SwitchPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EcoModeSettingsTest extends EcoTestSupport {
    private EcoModeSettings screen;

    private boolean checked(String key) {
        // Only the two mode rows are SwitchPreference; any other key fails the cast.
        return ((SwitchPreference) screen.findPreference(key)).isChecked();
    }

    private boolean enabled(String key) {
        return screen.findPreference(key).isEnabled();
    }

    private String lastBroadcast() {
        // The action of the newest broadcast; with none sent, the index is -1 and get throws.
        return broadcasts().get(broadcasts().size() - 1).getAction();
    }

    @Test
    public void firstScreenShowsTheStoredStates() {
        put("eco_mode_enable", "true");
        put("eco_batt_level", "30");
        screen = launch(null);

        // The first screen has six rows, so adding or removing one changes this count.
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

    @Test
    public void ecoSwitchAsksThePowerSaverAndFollowsTheProvider() {
        screen = launch(null);
        click(screen, "eco_mode_enable");
        assertEquals("almero.eco.MODE_ON", lastBroadcast());
        // The click only asks for eco mode: the switch stays off until the provider says true,
        // then follows it with no further click.
        assertFalse(checked("eco_mode_enable"));

        put("eco_mode_enable", "true");
        assertTrue(checked("eco_mode_enable"));
        // A provider write alone updates the screen and locks the battery level and traveler
        // switch.
        assertFalse(enabled("eco_set_battery_level"));
        assertFalse(enabled("traveler_mode_enable"));

        click(screen, "eco_mode_enable");
        assertEquals("almero.eco.MODE_OFF", lastBroadcast());
        assertEquals(SCREEN_SERVICE, shadowOf(app).getNextStoppedService().getComponent());
        // Turning off sends MODE_OFF and stops the screen service, but the switch stays on until
        // the provider changes.
        assertTrue(checked("eco_mode_enable"));
    }

    @Test
    public void carModeRefusesBothSwitches() {
        screen = launch(null);
        app.getSystemService(UiModeManager.class).enableCarMode(0);
        click(screen, "eco_mode_enable");
        click(screen, "traveler_mode_enable");

        assertEquals(app.getString(R.string.eco_cannot_run_if_car_mode), ShadowToast.getTextOfLatestToast());
        // In car mode each switch click shows a toast instead of broadcasting, so two clicks leave
        // two toasts and no broadcasts.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void travelerSwitchStartsAndEndsTravelerMode() {
        screen = launch(null);
        click(screen, "traveler_mode_enable");
        assertEquals("almero.traveler.MODE_ON", lastBroadcast());
        assertFalse(checked("traveler_mode_enable"));

        put("traveler_mode_enable", "true");
        // With traveler mode on in the provider, the next click ends it and shows traveler mode's
        // own end toast.
        click(screen, "traveler_mode_enable");
        assertEquals("almero.traveler.MODE_OFF", lastBroadcast());
        assertEquals(SCREEN_SERVICE, shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(app.getString(R.string.traveler_end_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void travelerModeWinsOverEcoModeWhenTheProviderChanges() {
        put("eco_mode_enable", "true");
        put("traveler_mode_enable", "true");
        screen = launch(null);
        // Writing eco again after launch fires a change, so the screen applies both values:
        // traveler mode wins, and the eco switch shows off and disabled.
        put("eco_mode_enable", "true");

        assertFalse(checked("eco_mode_enable"));
        assertFalse(enabled("eco_mode_enable"));
        assertTrue(checked("traveler_mode_enable"));
        assertTrue(enabled("traveler_mode_enable"));
        assertFalse(enabled("hw_control"));
        assertFalse(enabled("eco_set_battery_level"));
    }

    @Test
    public void batteryLevelStoresTheChosenEntry() {
        screen = launch(null);
        click(screen, "eco_set_battery_level");
        // The entry at index 2 carries the value 30 and shows as 30%.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("30", stored("eco_batt_level"));
        assertEquals("30%", screen.findPreference("eco_set_battery_level").getSummary());

        put("eco_batt_level", "42");
        controller.pause().resume();
        // A stored value that matches no entry leaves the summary null after resume, since
        // getEntry returns null for it.
        assertNull(screen.findPreference("eco_set_battery_level").getSummary());
    }

    @Test
    public void entriesOpenThePowerSaverAndTheHardwareOptions() {
        screen = launch(null);
        click(screen, "sw_control");
        assertEquals(new ComponentName("com.almero.powersaver", "com.almero.powersaver.ui.MainActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());

        click(screen, "hw_control");
        // hw_control opens the options screen as a fragment inside the same activity.
        assertTrue(shown() instanceof EcoModeOptionSettings);
    }

    @Test
    public void batteryPercentageTruncatesAndReadsAMissingLevelAsZero() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 200);
        assertEquals("0%", new EcoModeSettings().getBatteryPercentage(battery));
        // Scale 200 with no level gives 0%; level 57 is 28.5 percent, truncated to 28%.
        assertEquals("28%", new EcoModeSettings().getBatteryPercentage(battery.putExtra(BatteryManager.EXTRA_LEVEL, 57)));
    }
}
