/*
 * Sends eco broadcasts to the app and checks the toast each one produces. The start toast depends
 * on traveler_mode_enable, and the end toast is skipped once after traveler mode turns off.
 */
package com.almero.app.skysettings.eco;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EcoModeReceiverTest extends EcoTestSupport {

    private void send(String action, String msg) {
        // The message key travels in the msg extra, and running the looper delivers the broadcast
        // before the assertions.
        app.sendBroadcast(new Intent(action).putExtra("msg", msg));
        idle();
    }

    @Test
    public void startToastNamesTheModeThatStarted() {
        send("android.intent.action.EcoToast", "start_msg");
        assertEquals(app.getString(R.string.start_msg), ShadowToast.getTextOfLatestToast());

        put("traveler_mode_enable", "true");
        send("android.intent.action.EcoToast", "start_msg");
        assertEquals(app.getString(R.string.traveler_start_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endToastIsHeldBackOnceAfterTravelerModeEnds() {
        send("almero.traveler.MODE_OFF", null);
        send("android.intent.action.EcoToast", "end_msg");
        // The first end toast after traveler mode ends is swallowed, and the next one shows as
        // usual.
        assertEquals(0, ShadowToast.shownToastCount());

        send("android.intent.action.EcoToast", "end_msg");
        assertEquals(app.getString(R.string.end_msg), ShadowToast.getTextOfLatestToast());
    }
}
