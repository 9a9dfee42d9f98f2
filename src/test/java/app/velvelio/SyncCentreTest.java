/*
 * Works the DataSynchronization screen row by row, finding each row by a tag equal to its sync
 * authority. Clicking a row must mark it as starting and show its progress bar; host.sync then
 * runs that authority's sync, and afterwards the row must show the last-sync text with its
 * progress gone. The other checks stop the backend or revoke its sessions before a sync, to test
 * the error state and the loss of access. Another test adds records on the server and reads them
 * back through the DAC classes after syncing.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.velvelio.DAC.DashboardDAC;
import app.velvelio.DAC.SessionDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.database.Dashboard;
import app.velvelio.entities.database.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The sync centre (DataSynchronization): each row asks for its authority's sync and shows the status that
 * the adapter broadcasts. Also the syncs behind dashboards and sessions; MessagesTest has the messages one.
 */
@RunWith(ApacheHttpRunner.class)
public class SyncCentreTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Reads the text of the row's child tagged "lastSync"; a row without that child would throw
     * NullPointerException.
     */
    private static String status(View row) {
        return ((TextView) row.findViewWithTag("lastSync")).getText().toString();
    }

    @Test
    public void eachRowRunsItsSyncAndShowsItsStatus() {
        DataSynchronization centre = MoreMenu.row(host, MoreMenu.open(host), "Sincronizaciones", DataSynchronization.class);
        for (String authority : new String[]{"app.velvelio.account", "app.velvelio.messages", "app.velvelio.responses",
                "app.velvelio.sessions", "app.velvelio.dashboards", "app.velvelio.tasks"}) {
            View row = centre.getWindow().getDecorView().findViewWithTag(authority);
            row.performClick();
            // The authority is the assertion message, so a failure names its row.
            assertEquals(authority, centre.getString(R.string.txt_sync_starting), status(row));
            assertEquals(View.VISIBLE, row.findViewWithTag("progress").getVisibility());
            host.sync(authority);
            assertTrue(authority, status(row).startsWith(centre.getString(R.string.txt_last_sync)));
            assertEquals(View.GONE, row.findViewWithTag("progress").getVisibility());
        }
        // A sync that fails leaves its row showing the adapter's message.
        host.backend.stop();
        View messages = centre.getWindow().getDecorView().findViewWithTag("app.velvelio.messages");
        messages.performClick();
        host.sync("app.velvelio.messages");
        assertEquals(centre.getString(R.string.unknown_error), status(messages));
        assertEquals(View.VISIBLE, messages.findViewWithTag("reloadImage").getVisibility());
    }

    @Test
    public void aSyncRefusedForAClosedSessionClosesTheAppsAccess() {
        DataSynchronization centre = MoreMenu.row(host, MoreMenu.open(host), "Sincronizaciones", DataSynchronization.class);
        host.backend.revokeSessions("demo");
        View sessions = centre.getWindow().getDecorView().findViewWithTag("app.velvelio.sessions");
        sessions.performClick();
        // The sync result's stats count auth exceptions; exactly one means the server refused the
        // closed session once.
        assertEquals(1, host.sync("app.velvelio.sessions").stats.numAuthExceptions);
        assertEquals(centre.getString(R.string.unknown_error), status(sessions));
        // The adapter's notice reaches AuthExceptionBroadcastReceiver, which closes the access.
        assertFalse(new SettingsDAC(centre).hasAccess());
    }

    @Test
    public void dashboardsAndSessionsAddedOnTheServerArriveThroughTheirSyncs() {
        DataSynchronization centre = MoreMenu.row(host, MoreMenu.open(host), "Sincronizaciones", DataSynchronization.class);
        host.backend.addDashboard("demo", "Ventas del mes");
        host.backend.addSession("demo", "Android", "Pixel 9");
        centre.getWindow().getDecorView().findViewWithTag("app.velvelio.dashboards").performClick();
        host.sync("app.velvelio.dashboards");
        centre.getWindow().getDecorView().findViewWithTag("app.velvelio.sessions").performClick();
        host.sync("app.velvelio.sessions");
        // Both flags stay false unless a stored row matches, and the |= keeps a match once it is
        // found.
        boolean dashboard = false, session = false;
        for (Dashboard d : new DashboardDAC(centre).findAll()) {
            dashboard |= d.getTitle().equals("Ventas del mes");
        }
        for (Session s : new SessionDAC(centre).findSessionByPlatform("Android")) {
            // The literal goes first, so a session with no phone does not throw.
            session |= "Pixel 9".equals(s.getPhone());
        }
        assertTrue(dashboard);
        assertTrue(session);
    }
}
