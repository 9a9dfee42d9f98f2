/*
 * Opens MySessions from the "Más" menu after adding one Android session for this user on the
 * server, then counts the rows in each section. The counts expect the backend to already hold one
 * iOS session for this user and one Android session for another user, whose device text must not
 * appear. The current session row is recognised by the app's own version name.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Sessions: the server's sessions on MySessions, the current one first, then by platform. */
@RunWith(ApacheHttpRunner.class)
public class SessionsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theSessionsFromTheServerAreListedByPlatform() {
        host.backend.addSession("demo", "Android", "Pixel 7");
        MySessions sessions = MoreMenu.row(host, MoreMenu.open(host), "Mis Sesiones", MySessions.class);
        LinearLayout current = sessions.findViewById(R.id.actualSessionLayout);
        LinearLayout ios = sessions.findViewById(R.id.iosSessionLayout);
        LinearLayout android = sessions.findViewById(R.id.androidSessionLayout);

        // Only this device's session belongs in the current section.
        assertEquals(1, current.getChildCount());
        assertTrue(MoreMenu.text(current).contains("Versión " + BuildConfig.VERSION_NAME));
        assertEquals(1, ios.getChildCount());
        assertTrue(MoreMenu.text(ios).contains("Dispositivo: iPhone 12"));
        // The current session is an Android one too; the other user's sessions are not there.
        assertEquals(2, android.getChildCount());
        assertTrue(MoreMenu.text(android).contains("Dispositivo: Pixel 7"));
        assertFalse(AppHost.screenText(sessions).contains("moto g54"));
    }
}
