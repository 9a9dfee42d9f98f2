/*
 * Two Robolectric tests, each on its own AppHost that is stopped after the test, check that data
 * made on the device reaches the backend's posted lists and leaves the local tables. The first
 * logs in as demo, adds a task from the expense form, sends the form, and after the tasks sync
 * expects exactly one posted task carrying its text and the form token, with no unsynchronized
 * task left in TaskDAC. The second runs TrackingService from the intent queued during login and
 * takes the network away so that a simulated GPS fix lands in TrackingOfflineDAC. It then restores
 * the network, calls the offlinetrack sync, and expects that point posted with source offline and
 * the table emptied.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import app.velvelio.DAC.TaskDAC;
import app.velvelio.DAC.TrackingOfflineDAC;
import app.velvelio.services.TrackingService;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The uploads behind tasks (app.velvelio.tasks) and location tracking (app.velvelio.offlinetrack). */
@RunWith(ApacheHttpRunner.class)
public class UploadSyncsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aTaskMadeInTheAppReachesTheServer() {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        Formulario form = ResponseSyncTest.openExpenseForm(host, menu);
        form.findViewById(R.id.new_task_general).performClick();
        NewTask task = host.start(shadowOf(form).getNextStartedActivityForResult().intent);
        ((TextView) task.findViewById(R.id.task_text)).setText("Llevar la factura original");
        task.findViewById(R.id.saveTask).performClick();
        // Saving first shows a ProgressDialog as the latest alert; waiting until the latest alert
        // is something else makes the next assertion read the result message rather than the
        // progress one.
        assertTrue(host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals(task.getString(R.string.task_alert_save_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A task goes up once the answer it belongs to is kept.
        ResponseSyncTest.send(host, form);

        ResponseSyncTest.tapSyncRow(host, MoreMenu.tab(host, menu, "Más", MenuMas.class), "app.velvelio.tasks");
        host.sync("app.velvelio.tasks");
        List<JsonNode> tasks = host.backend.posted("tasks");
        assertEquals(1, tasks.size());
        assertEquals("Llevar la factura original", tasks.get(0).path("task").asText());
        assertEquals("frm-gasto", tasks.get(0).path("tokenForm").asText());
        assertTrue(new TaskDAC(menu).getAllTasksNotSynchronized().isEmpty());
    }

    @Test
    public void trackingPointsKeptWithoutNetworkReachTheServerAndLeaveTheTable() {
        FirstDownloadTest.logInAndDownload(host, "rastreo", "rastreo123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent tracking;
        // Services started during login are queued in start order, and the loop skips them until
        // it reaches TrackingService's intent. If that service was never started, the queue runs
        // out and getComponent is called on null.
        do {
            tracking = shadowOf(app).getNextStartedService();
        } while (!tracking.getComponent().getClassName().equals(TrackingService.class.getName()));
        // Robolectric records started services without running them, so the service is built here
        // with that intent and given its create and start-command calls.
        Robolectric.buildService(TrackingService.class, tracking).create().startCommand(0, 1);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current NetworkInfo is kept so it can be put back later; with no active network the
        // fix is expected in the offline table instead of being sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.45);
        here.setLongitude(-70.66);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TrackingOfflineDAC stored = new TrackingOfflineDAC(app);
        // One simulated fix must give exactly one stored row.
        assertTrue(host.waitFor(() -> stored.findAll().size() == 1));

        // Back online, the 30-minute sync that the campaigns screen set up sends the kept points.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.sync("app.velvelio.offlinetrack");
        List<JsonNode> points = host.backend.posted("tracking");
        assertEquals(1, points.size());
        assertEquals("offline", points.get(0).path("source").asText());
        // The backend keeps lat as the text the app posted, so it has to match -33.45 as written.
        assertEquals("-33.45", points.get(0).path("lat").asText());
        assertTrue(stored.findAll().isEmpty());
    }
}
