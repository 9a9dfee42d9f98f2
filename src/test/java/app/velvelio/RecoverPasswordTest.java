/*
 * Runs password recovery from Login's second button. ask types a username, calls recuperarPassword
 * directly, and waits until the latest alert is no longer the progress dialog, then returns that
 * alert. For a known user the server records the request, and the alert's negative button finishes
 * the screen and starts Login. For an unknown user nothing is posted, and the screen stays open
 * after the alert.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recover the password: from Login's "forgot" button. */
@RunWith(ApacheHttpRunner.class)
public class RecoverPasswordTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Set by ask, so that each test can check afterwards whether this screen finished.
     */
    private RecuperarPassword recover;

    private AlertDialog ask(String username) {
        Login login = (Login) host.next(host.launch());
        login.findViewById(R.id.button2).performClick();
        recover = (RecuperarPassword) host.next(login);
        ((EditText) recover.findViewById(R.id.username_txt)).setText(username);
        recover.recuperarPassword(null);
        // While the request runs, the progress dialog is the latest alert. Once another dialog
        // replaces it, the answer has arrived.
        assertTrue(host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theServerRecordsTheRequestAndTheAppReturnsToLogin() {
        AlertDialog done = ask("demo");
        assertEquals("demo", host.backend.posted("recover").get(0).path("username").asText());
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click queued, so that finishing and the start of Login take effect
        // before they are checked.
        host.idle();
        assertTrue(recover.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(recover).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownUserGetsTheServersMessageAndStaysOnTheScreen() {
        AlertDialog refused = ask("nadie");
        // A refused user leaves no recover entry on the backend.
        assertTrue(host.backend.posted("recover").isEmpty());
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertTrue(!recover.isFinishing());
    }
}
