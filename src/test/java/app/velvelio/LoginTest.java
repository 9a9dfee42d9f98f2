package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import app.velvelio.DAC.SettingsDAC;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in: from the launcher to Login, against the stand-in backend. */
@RunWith(ApacheHttpRunner.class)
public class LoginTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** From the launcher to Login; the user and password typed, the button tapped, the terms accepted. */
    static Login logIn(AppHost host, String username, String password) {
        return logIn((Login) host.next(host.launch()), username, password);
    }

    /** On the given Login: the user and password typed, the button tapped, the terms accepted. */
    static Login logIn(Login login, String username, String password) {
        ((EditText) login.findViewById(R.id.txt_username)).setText(username);
        ((EditText) login.findViewById(R.id.txt_confirma_pwd)).setText(password);
        login.loginClick(null);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        if (terms != null && terms.isShowing()) {
            ((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
            terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return login;
    }

    /** Logs in and waits for the screen Login opens next; returns Login. */
    static Login logInAndWait(AppHost host, String username, String password) {
        Login login = logIn(host, username, password);
        assertTrue(host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return login;
    }

    @Test
    public void rightPasswordStoresTheTokenAndPermissionsAndStartsTheFirstDownload() {
        Login login = logInAndWait(host, "demo", "demo123");
        SettingsDAC settings = new SettingsDAC(login);
        assertTrue(settings.getToken().length() > 0);
        assertTrue(settings.hasPermissionToDashboardFuncionality());
        assertTrue(settings.hasPermissionToTaskFuncionality());
        assertEquals(SincronizacionInicial.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The device's push token reached the backend for this user.
        assertTrue(host.waitFor(() -> host.backend.posted("pushTokens").size() > 0));
        JsonNode pushToken = host.backend.posted("pushTokens").get(0);
        assertEquals("demo", pushToken.path("username").asText());
        assertTrue(pushToken.path("token").asText().length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStoresNoToken() {
        Login login = logIn(host, "demo", "otra");
        assertTrue(host.waitFor(() -> AppHost.lastToast() != null));
        assertEquals("Usuario o contraseña incorrectos", AppHost.lastToast());
        assertNull(new SettingsDAC(login).getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyUserIsStoppedByTheAppBeforeAnyCall() {
        Login login = logIn(host, "", "demo123");
        assertEquals(login.getString(R.string.alert_empty_username), AppHost.lastToast());
        // The terms dialog, which comes before the call, never opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
