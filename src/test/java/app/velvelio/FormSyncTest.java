/*
 * Covers the campaigns screen's reload, which requests the app.velvelio.account sync that
 * host.sync then runs. With a form added on the backend, the screen finishes and the restarted
 * MenuCampanas lists the new form under its menu levels. With the backend stopped, an
 * unknown_error alert appears and the screen stays. open passes each title's parent to
 * menuSelected and idles after each level.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.view.View;

import app.velvelio.DAC.SettingsDAC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The background form sync (app.velvelio.account), run by the campaigns screen's refresh. */
@RunWith(ApacheHttpRunner.class)
public class FormSyncTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the menu levels of the campaigns screen one after the other. */
    static void open(AppHost host, MenuCampanas menu, String... titles) {
        for (String title : titles) {
            // menuSelected is given the title text's parent, the row view, not the text itself.
            menu.menuSelected((View) AppHost.viewWithText(menu, title).getParent());
            host.idle();
        }
    }

    @Test
    public void aFormAddedOnTheServerReachesTheCampaignsAfterTheRefresh() {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        // The campaigns screen also leaves the sync to run by itself every 30 minutes.
        assertEquals(1800, ContentResolver.getPeriodicSyncs(new SettingsDAC(menu).getAccount(), "app.velvelio.account").get(0).period);
        host.backend.addForm("srv-inspecciones", "frm-nuevo", "Formulario nuevo", "frm-basico");

        menu.findViewById(R.id.reload).performClick();
        host.sync("app.velvelio.account");
        // After a successful sync the screen finishes, and host.next starts the one it queued.
        assertTrue(host.waitFor(menu::isFinishing));
        MenuCampanas again = (MenuCampanas) host.next(menu);
        open(host, again, "Operaciones", "Terreno", "Inspecciones");
        assertTrue(AppHost.screenText(again).contains("Formulario nuevo"));
    }

    @Test
    public void withTheServerDownTheRefreshShowsTheSyncsFailureAndKeepsTheScreen() {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        host.backend.stop();

        menu.findViewById(R.id.reload).performClick();
        host.sync("app.velvelio.account");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.unknown_error), shadowOf(alert).getMessage().toString());
        assertFalse(menu.isFinishing());
        // After the failure the reload button is enabled again.
        assertTrue(menu.findViewById(R.id.reload).isEnabled());
    }
}
