/*
 * Covers the first full download after login. logInAndDownload, reused by other tests, logs in,
 * taps Sincronizar, waits until the sync screen queues its next screen, and starts that screen.
 * One test checks that each downloaded table has rows and that the demo user lands on
 * MenuCampanas. Another checks that the lateral user lands on MenuLateral. The last checks that a
 * second user's download empties the answers left by the first.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.DAC.DashboardDAC;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.MensajesDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SessionDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.database.FormularioRespuesta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;

/** The first full download, from Login's next screen. */
@RunWith(ApacheHttpRunner.class)
public class FirstDownloadTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in and runs the first download; returns the screen it opens. */
    static Activity logInAndDownload(AppHost host, String username, String password) {
        // The screen login opens next is cast to SincronizacionInicial, so any other route fails
        // here with a ClassCastException.
        SincronizacionInicial sync = (SincronizacionInicial) host.next(LoginTest.logInAndWait(host, username, password));
        AppHost.viewWithText(sync, "Sincronizar").performClick();
        // The test waits until the sync screen has queued its next screen rather than for a fixed
        // time.
        assertTrue(host.waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null));
        return host.next(sync);
    }

    @Test
    public void downloadsEverythingIntoItsTablesThenOpensTheCampaigns() throws Exception {
        Activity next = logInAndDownload(host, "demo", "demo123");
        assertEquals(MenuCampanas.class, next.getClass());
        assertTrue(new MensajesDAC(next).findAll().size() > 0);
        assertNotNull(new ProfileDAC(next).getLast());
        assertTrue(new DashboardDAC(next).count() > 0);
        assertTrue(new SessionDAC(next).count() > 0);
        assertNotNull(new MenuDAC(next).getLastMenu());
        assertTrue(new FormularioDAC(next).count() > 0);
        assertTrue(new DependenciasDAC(next).count() > 0);
        assertTrue(new ChoiceResumeDAC(next).count() > 0);
    }

    @Test
    public void aUserOfTypeFiveLandsOnTheDrawerScreen() {
        assertEquals(MenuLateral.class, logInAndDownload(host, "lateral", "lateral123").getClass());
    }

    @Test
    public void anotherUsersDownloadFirstDeletesTheAnswersOfThePreviousUser() throws Exception {
        Activity menu = logInAndDownload(host, "demo", "demo123");
        // A hand-built answer for the demo user with fixed tokens; only the fact that one row
        // exists matters before the second login.
        FormularioRespuesta answer = new FormularioRespuesta();
        answer.setFormularioName("Solicitud de gasto");
        answer.setTokenUser(new SettingsDAC(menu).getToken());
        answer.setTokenPlatform("plat-operaciones");
        answer.setTokenCategory("cat-terreno");
        answer.setTokenService("srv-gastos");
        answer.setTokenForm("frm-gasto");
        answer.setXML("{}");
        answer.setCreatedAt(new Date());
        new FormularioRespuestaDAC(menu).create(answer);
        assertEquals(Integer.valueOf(1), new FormularioRespuestaDAC(menu).countAll());
        // The screens the demo user's start asked for are not this test's.
        while (shadowOf(menu).getNextStartedActivity() != null) {
        }

        // A new Login is started from the campaigns screen's context and filled with the rastreo
        // credentials.
        Login login = LoginTest.logIn((Login) host.start(new Intent(menu, Login.class)), "rastreo", "rastreo123");
        assertTrue(host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        SincronizacionInicial sync = (SincronizacionInicial) host.next(login);
        AppHost.viewWithText(sync, "Sincronizar").performClick();
        assertTrue(host.waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null));
        // By the time the second user's download routes onward, the table holds no answers, demo's
        // included.
        assertEquals(Integer.valueOf(0), new FormularioRespuestaDAC(sync).countAll());
    }
}
