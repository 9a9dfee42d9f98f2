/*
 * Exercises the check service that Splash starts when a token is stored. Each test logs in and
 * downloads first, launches the app again, runs the service that launch started, and waits for the
 * result: a new push token post, a new version row, or lost access. Robolectric records started
 * services without running them, so runTheCheck builds the service from the recorded intent and
 * delivers one start command. The dialog tests reset ShadowAlertDialog before the next launch, so
 * the latest dialog is the one that launch shows.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.VersionAppDAC;
import app.velvelio.services.verificarVersionToken;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The session and version check that Splash starts in services/verificarVersionToken. */
@RunWith(ApacheHttpRunner.class)
public class SessionCheckTest {

    private final AppHost host = new AppHost();
    private SettingsDAC settings;

    @Before
    public void logIn() {
        settings = new SettingsDAC(FirstDownloadTest.logInAndDownload(host, "demo", "demo123"));
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Starts the launcher, which starts the check service when a token is stored; runs it as Android would. */
    private Activity launchAndRunTheCheck() {
        Activity splash = host.launch();
        // Counts the version rows before the check, so the wait below passes only on a row the
        // check added and not on rows left by the download.
        int rows = new VersionAppDAC(splash).findAll().size();
        runTheCheck();
        assertTrue(host.waitFor(() -> new VersionAppDAC(splash).findAll().size() > rows));
        return splash;
    }

    /** Runs the check service the launcher started. */
    private void runTheCheck() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(verificarVersionToken.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as for the service's first start.
        Robolectric.buildService(verificarVersionToken.class, service).create().startCommand(0, 1);
    }

    @Test
    public void theCheckSendsTheSamePushTokenAsTheLogIn() {
        // The login posts a token itself; waiting for it first means sent counts that post, so the
        // next wait passes only on the check's post.
        assertTrue(host.waitFor(() -> host.backend.posted("pushTokens").size() > 0));
        int sent = host.backend.posted("pushTokens").size();
        host.launch();
        runTheCheck();
        assertTrue(host.waitFor(() -> host.backend.posted("pushTokens").size() > sent));
        List<JsonNode> tokens = host.backend.posted("pushTokens");
        // Index sent is the first post after the login's posts; for example, if the login posted
        // one token, sent is 1 and tokens.get(1) is the check's post.
        assertEquals(tokens.get(0).path("token"), tokens.get(sent).path("token"));
        assertEquals("demo", tokens.get(sent).path("username").asText());
    }

    @Test
    public void anOutdatedVersionOnTheServerShowsTheUpgradeDialogAtTheNextStart() {
        // The server marks this app version outdated before the check runs; the check records
        // this, and the dialog only appears on the following launch.
        host.backend.markVersionOutdated(settings.getVersionApp());
        launchAndRunTheCheck();
        ShadowAlertDialog.reset();
        host.launch();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_upgrade),
                upgrade.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void anUnknownTokenSendsTheUserBackToLogin() {
        // The server does not know this token, so the check must remove access.
        settings.setToken("desconocido");
        launchAndRunTheCheck();
        assertTrue(!settings.hasAccess());
        ShadowAlertDialog.reset();
        Activity splash = host.launch();
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notAuthorized = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button of the not-authorized dialog leads to Login once the looper is idled.
        notAuthorized.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.idle();
        assertEquals(Login.class, host.next(splash).getClass());
    }
}
