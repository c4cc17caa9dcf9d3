/*
 * Base for Robolectric tests of EcoModeActivity. Before each test it registers the SKYEco content
 * provider. Tests then write and read settings through SKYEco, launch the activity on a chosen
 * PreferenceFragment, click rows by key, and read the broadcasts the application sent. Writes and
 * clicks drain the main looper so the handlers they trigger run before the test checks anything.
 * Call launch before shown or click, because those use the controller that launch stores.
 */
package com.almero.app.skysettings.eco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.almero.providers.skysettings.SKYEco;
import com.almero.providers.skysettings.SKYEcoProvider;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the phone's part: the stand-in SKYEco provider, the launcher and a user's clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class EcoTestSupport {
    protected static final ComponentName SCREEN_SERVICE = new ComponentName("com.almero.powersaver",
            "com.almero.powersaver.service.ScreenService");

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<EcoModeActivity> controller;

    @Before
    public void registerProvider() {
        // Runs before every test so the SKYEco calls in put and stored reach a provider under
        // SKYEco.AUTHORITY.
        Robolectric.setupContentProvider(SKYEcoProvider.class, SKYEco.AUTHORITY);
    }

    protected void put(String name, String value) {
        SKYEco.putString(app.getContentResolver(), name, value);
        // Lets observers notified by the write run before the test goes on.
        idle();
    }

    protected String stored(String name) {
        return SKYEco.getString(app.getContentResolver(), name);
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher, on the given screen or (null) on its first one, and gives that screen. */
    protected <T extends PreferenceFragment> T launch(Class<T> screen) {
        Intent intent = new Intent(app, EcoModeActivity.class);
        if (screen != null) {
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName());
        }
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // when shown() looks it up.
        controller = Robolectric.buildActivity(EcoModeActivity.class, intent).setup();
        return shown();
    }

    @SuppressWarnings("unchecked")
    protected <T extends PreferenceFragment> T shown() {
        // The cast is unchecked, so asking for the wrong type fails only where the caller uses the
        // result.
        return (T) controller.get().getFragmentManager().findFragmentById(com.android.internal.R.id.prefs);
    }

    /** Scrolls the screen's list to the row of the preference with this key, lets it draw and clicks it. */
    protected void click(PreferenceFragment screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The loop keeps going after a match, so every row with that key gets clicked; key
            // must not be null.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.setSelection(i);
                // Advancing the clock lets the list lay out after setSelection, so the row has a
                // child view.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Child views exist only for visible rows, so the child index is position minus
                // first visible, e.g. row 7 with row 5 first gives child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        idle();
    }

    protected List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }
}
