/*
 * Drives the confirmation activity through its dialog and checks each way out of it. OK confirms
 * and starts the screen service. No or back declines with a mode-off broadcast and stops the
 * service. A charger connection closes the dialog without a result. Each case starts from a
 * cleared broadcast list and reads broadcasts as action strings, with any result appended.
 */
package com.almero.app.skysettings.eco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowToast;

public class EcoConfirmDialogTest extends EcoTestSupport {
    private ActivityController<EcoConfirmDialog> confirm;

    private AlertDialog start() {
        // Clearing first keeps broadcasts from an earlier start in the same test out of sent().
        shadowOf(app).clearBroadcastIntents();
        confirm = Robolectric.buildActivity(EcoConfirmDialog.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The broadcast actions, with the result of each almero.eco.CONFIRMED. */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : broadcasts()) {
            // Each entry is the action, plus =true or =false when a result extra exists; the
            // default given to getBooleanExtra never applies, since hasExtra is checked first.
            sent.add(intent.getAction() + (intent.hasExtra("result") ? "=" + intent.getBooleanExtra("result", true) : ""));
        }
        return sent;
    }

    /**
     * Common end of every declined case: once the looper has run, the screen service was stopped,
     * the given mode-off broadcast came before CONFIRMED=false, and the activity is finishing.
     */
    private void assertDeclined(String modeOff) {
        idle();
        assertEquals(SCREEN_SERVICE, shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(List.of(modeOff, "almero.eco.CONFIRMED=false"), sent());
        assertTrue(confirm.get().isFinishing());
    }

    @Test
    public void ecoModeDialogConfirmsAndStartsTheScreenService() {
        AlertDialog dialog = start();
        assertEquals(app.getString(R.string.confirm_msg), shadowOf(dialog).getMessage().toString());
        // Status bar expansion is disabled while the dialog is showing.
        assertEquals(StatusBarManager.DISABLE_EXPAND,
                ((ShadowStatusBarManager) Shadow.extract(app.getSystemService(StatusBarManager.class))).getDisableFlags());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("almero.eco.CONFIRMED=true"), sent());
        assertEquals(SCREEN_SERVICE, shadowOf(app).getNextStartedService().getComponent());
        assertTrue(confirm.get().isFinishing());
    }

    @Test
    public void noAndBackDeclineAndStopTheScreenService() {
        start().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertDeclined("almero.eco.MODE_OFF");

        // The second start clears the broadcasts from the first. getNextStoppedService takes one
        // stopped service per call, so each decline is checked on its own.
        start().onBackPressed();
        assertDeclined("almero.eco.MODE_OFF");
    }

    @Test
    public void travelerModeDialogMarksItsCautionAndDeclinesTravelerMode() {
        put("traveler_mode_enable", "true");
        AlertDialog dialog = start();
        Spanned message = (Spanned) shadowOf(dialog).getMessage();
        assertEquals(app.getString(R.string.traveler_confirm_msg), message.toString());
        ForegroundColorSpan red = message.getSpans(0, message.length(), ForegroundColorSpan.class)[0];
        // The red span starts where traveler_confirm_msg_1 ends and is exactly as long as
        // traveler_confirm_msg_2.
        int start = app.getString(R.string.traveler_confirm_msg_1).length();
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals(start, message.getSpanStart(red));
        assertEquals(start + app.getString(R.string.traveler_confirm_msg_2).length(), message.getSpanEnd(red));

        dialog.onBackPressed();
        assertDeclined("almero.traveler.MODE_OFF");
    }

    @Test
    public void chargerClosesTheDialogWithoutAResult() {
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(confirm.get().isFinishing());
        // Closing for the charger sends neither a mode-off broadcast nor CONFIRMED, so only the
        // charger broadcast is seen.
        assertEquals(List.of(Intent.ACTION_POWER_CONNECTED), sent());
    }

    @Test
    public void decliningAfterARestartAsksForAnotherRestart() {
        // With eco_batt_level set to -1 before the dialog opens, a decline is expected to show the
        // need_to_restart toast.
        put("eco_batt_level", "-1");
        start().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.need_to_restart), ShadowToast.getTextOfLatestToast());
    }
}
