/*
 * Checks the developer-options lock through the global DEVELOPMENT_SETTINGS_ENABLED setting,
 * written on the activity's content resolver so every later screen reads the same value. For the
 * gps user, the sync screen and the launcher route to DevOptionsEnabledView while the setting is
 * 1, and the first download goes ahead once it is 0. For the demo user the setting changes
 * nothing.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The developer-options lock for users with the server's fake-GPS permission. */
@RunWith(ApacheHttpRunner.class)
public class DevOptionsLockTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * on is written as 1 or 0, the values the setting uses for on and off.
     */
    static void developerOptions(Activity activity, int on) {
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, on);
    }

    /** The launcher, run until it has routed; returns the screen of the class it asked for. */
    Activity launchTo(Class<? extends Activity> screen) {
        // Once the launcher is finishing it has already queued its next screen, which is then
        // started and checked against the class asked for.
        Activity splash = host.launch();
        assertTrue(host.waitFor(splash::isFinishing));
        return MoreMenu.opened(host, splash, screen);
    }

    @Test
    public void withTheFakeGpsLockTheScreensSendTheUserToTheWarningWhileDeveloperOptionsAreOn() {
        SincronizacionInicial sync = (SincronizacionInicial) host.next(LoginTest.logInAndWait(host, "gps", "gps123"));
        developerOptions(sync, 1);
        AppHost.viewWithText(sync, "Sincronizar").performClick();
        // The check runs right after the click, with no wait: the warning intent is already queued
        // and the sync screen is already finishing.
        Intent next = shadowOf(sync).getNextStartedActivity();
        assertEquals(DevOptionsEnabledView.class.getName(), next.getComponent().getClassName());
        assertTrue(sync.isFinishing());
        DevOptionsEnabledView warning = host.start(next);
        // Closing the warning finishes it.
        warning.findViewById(R.id.button_close_dev_options).performClick();
        assertTrue(warning.isFinishing());

        // Off: nothing stops the first download.
        developerOptions(sync, 0);
        // A fresh launch lands on SincronizacionInicial again, because the first download never
        // ran.
        Activity again = launchTo(SincronizacionInicial.class);
        AppHost.viewWithText(again, "Sincronizar").performClick();
        assertTrue(host.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
        Activity menu = host.next(again);
        assertEquals(MenuCampanas.class, menu.getClass());

        // On again: the launcher sends the user to the warning.
        developerOptions(menu, 1);
        // launchTo fails unless the launcher's target is the warning screen, so no assert follows.
        launchTo(DevOptionsEnabledView.class);
    }

    @Test
    public void withoutThePermissionDeveloperOptionsStopNobody() {
        // Same steps as the locked case, but for the demo user with options on, and the download
        // still proceeds to MenuCampanas.
        SincronizacionInicial sync = (SincronizacionInicial) host.next(LoginTest.logInAndWait(host, "demo", "demo123"));
        developerOptions(sync, 1);
        AppHost.viewWithText(sync, "Sincronizar").performClick();
        assertTrue(host.waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null));
        assertEquals(MenuCampanas.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
    }
}
