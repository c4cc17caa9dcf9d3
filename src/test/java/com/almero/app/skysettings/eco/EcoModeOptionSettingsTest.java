/*
 * Checks the eco options screen. Each check box shows and toggles a provider value, the home item
 * closes the screen, and the brightness dialog converts the stored level to seek bar progress and
 * back. It stores a level only when OK closes it. Values are written with put and read with stored
 * under provider keys.
 */
package com.almero.app.skysettings.eco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.Window;
import android.widget.SeekBar;

import com.almero.app.SkySettingFramework.CheckBoxPreference;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class EcoModeOptionSettingsTest extends EcoTestSupport {
    /**
     * Each pair holds a preference key and the provider key that its box writes.
     */
    private static final String[][] OPTIONS = { { "wifi_off_enable", "eco_option_wifi" },
            { "bt_off_enable", "eco_option_bt" }, { "nfc_off_enable", "eco_option_nfc" },
            { "br_timeout_change", "eco_option_timeout" }, { "br_change", "eco_option_brightness" } };

    private EcoModeOptionSettings screen;

    private AlertDialog openBrightnessDialog() {
        screen = launch(EcoModeOptionSettings.class);
        click(screen, "br_level");
        // getDialog is non-null only while the dialog shows, so it is read straight after the
        // click.
        return (AlertDialog) ((EcoBrightnessPreference) screen.findPreference("br_level")).getDialog();
    }

    private static SeekBar seekBar(AlertDialog dialog) {
        return dialog.findViewById(R.id.seekbar);
    }

    @Test
    public void checkboxesShowAndStoreTheirOptions() {
        put("eco_option_bt", "true");
        screen = launch(EcoModeOptionSettings.class);
        for (String[] option : OPTIONS) {
            CheckBoxPreference box = (CheckBoxPreference) screen.findPreference(option[0]);
            // Only the bt option starts checked, from the put above; each click must flip both the
            // stored string and the box.
            boolean wasChecked = option[1].equals("eco_option_bt");
            assertEquals(option[0], wasChecked, box.isChecked());
            click(screen, option[0]);
            assertEquals(option[0], Boolean.toString(!wasChecked), stored(option[1]));
            assertEquals(option[0], !wasChecked, box.isChecked());
        }

        put("eco_option_wifi", "false");
        // Wifi was set true by its click above; after the provider is set false, pause and resume
        // must show it unchecked.
        controller.pause().resume();
        assertFalse(((CheckBoxPreference) screen.findPreference("wifi_off_enable")).isChecked());
    }

    @Test
    public void homeItemClosesTheScreen() {
        launch(EcoModeOptionSettings.class);
        controller.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void brightnessDialogStartsAtTheStoredLevelAndStoresTheChosenOneOnOk() {
        PowerManager pm = app.getSystemService(PowerManager.class);
        // Pins the brightness range of the shadowed PowerManager that the progress and stored
        // values below depend on.
        assertEquals(10, pm.getMinimumScreenBrightnessSetting());
        assertEquals(127, pm.getMaximumScreenBrightnessSetting() / 2);
        put("eco_option_br_level", "68");
        AlertDialog dialog = openBrightnessDialog();
        // The seek bar runs on a finer scale than the stored level: 68 opens at 4957, and progress
        // 2000 is stored back as 33.
        assertEquals(4957, seekBar(dialog).getProgress());

        seekBar(dialog).setProgress(2000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("33", stored("eco_option_br_level"));
    }

    @Test
    public void brightnessDialogStartsAtZeroAndCancelStoresNothing() {
        AlertDialog dialog = openBrightnessDialog();
        // With no stored level the bar opens at zero; moving it and pressing Cancel leaves the
        // provider without a value.
        assertEquals(0, seekBar(dialog).getProgress());
        seekBar(dialog).setProgress(5000);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(stored("eco_option_br_level"));
    }

    @Test
    public void pausingTheScreenCancelsTheBrightnessDialog() {
        AlertDialog dialog = openBrightnessDialog();
        seekBar(dialog).setProgress(5000);
        // Pausing dismisses the open dialog, and that dismissal stores nothing, just as Cancel
        // does.
        controller.pause();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(stored("eco_option_br_level"));
    }
}
