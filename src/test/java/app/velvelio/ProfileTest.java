/*
 * Covers MyProfile and its edit and password sub-screens, each reached through the MoreMenu
 * helpers from the Más menu. The first test reads the fields filled from the stored profile and
 * sees a save with an empty phone refused. It then saves an edit, checks both the backend user and
 * the local ProfileDAC record, and passes the edit's result back to MyProfile. The second test
 * tries a wrong current password, then mismatched new ones, then a valid change, and reads the
 * backend password after each attempt.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import app.velvelio.DAC.ProfileDAC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** My profile: shown from the stored server profile; an edit and a password change reach the server. */
@RunWith(ApacheHttpRunner.class)
public class ProfileTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    private MyProfile profile() {
        return MoreMenu.row(host, MoreMenu.open(host), "Mi Perfil", MyProfile.class);
    }

    /**
     * The id must name a TextView (or a subclass such as EditText) in the activity's layout, or
     * the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileIsShownAndAnEditIsSavedOnTheServer() {
        MyProfile profile = profile();
        assertEquals("Daniela", text(profile, R.id.name));
        assertEquals("Muñoz", text(profile, R.id.lastname));
        assertEquals("demo@velvelio.test", text(profile, R.id.email));
        assertEquals("demo", text(profile, R.id.username));

        AppHost.viewWithText(profile, "Editar perfil").performClick();
        MyProfileEdit edit = MoreMenu.opened(host, profile, MyProfileEdit.class);
        assertEquals("Daniela", text(edit, R.id.editText1));
        ((EditText) edit.findViewById(R.id.editText4tel)).setText("");
        AppHost.viewWithText(edit, "Guardar").performClick();
        assertEquals(edit.getString(R.string.error_campos), MoreMenu.alertMessage(host));
        assertEquals("+56911112222", host.backend.user("demo").path("profile").path("phone").asText());

        ((EditText) edit.findViewById(R.id.editText1)).setText("Dana");
        ((EditText) edit.findViewById(R.id.editText4tel)).setText("+56900000000");
        AppHost.viewWithText(edit, "Guardar").performClick();
        // Waiting for the edit screen to finish gives the save time to reach the server before the
        // backend is read.
        assertTrue(host.waitFor(edit::isFinishing));
        assertEquals("Dana", host.backend.user("demo").path("profile").path("name").asText());
        assertEquals("+56900000000", host.backend.user("demo").path("profile").path("phone").asText());
        // The locally stored profile is rewritten as well, so its saved text must contain the new
        // name.
        assertTrue(new ProfileDAC(edit).getLast().getXML().contains("Dana"));

        // The edit's result is handed back by hand, and MyProfile then shows the new name.
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Dana", text(profile, R.id.name));
    }

    @Test
    public void aPasswordChangeNeedsTheRightCurrentPassword() {
        MyProfile profile = profile();
        AppHost.viewWithText(profile, "Cambiar contraseña").performClick();
        MyProfilePassword password = MoreMenu.opened(host, profile, MyProfilePassword.class);

        fill(password, "otra", "Nueva123", "Nueva123");
        assertEquals("La contraseña actual no es correcta", MoreMenu.alertMessage(host));
        fill(password, "demo123", "Nueva123", "Nueva124");
        assertEquals(password.getString(R.string.txt_passwords_dont_match), MoreMenu.alertMessage(host));
        // Neither refused attempt may change the password stored on the server.
        assertEquals("demo123", host.backend.user("demo").path("password").asText());

        fill(password, "demo123", "Nueva123", "Nueva123");
        assertEquals(password.getString(R.string.txt_change_password_success), MoreMenu.alertMessage(host));
        assertEquals("Nueva123", host.backend.user("demo").path("password").asText());
    }

    private void fill(MyProfilePassword screen, String current, String next, String repeat) {
        // Forgets the dialogs raised by earlier attempts, so that MoreMenu.alertMessage reads only
        // the alert this tap raises.
        org.robolectric.shadows.ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.editText1)).setText(current);
        ((EditText) screen.findViewById(R.id.editText2)).setText(next);
        ((EditText) screen.findViewById(R.id.editText3)).setText(repeat);
        AppHost.viewWithText(screen, "Guardar").performClick();
    }
}
