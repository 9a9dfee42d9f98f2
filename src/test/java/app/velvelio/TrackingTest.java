/*
 * Checks location tracking for a user whose profile turns it on. startTracking logs that user in
 * with GPS on, takes the service start that the download asked for and runs it by hand, because
 * Robolectric records started services without running them. Fixes then go to the running service:
 * the first one is posted to the server, a later one inside the user's interval is not, and with
 * the server stopped a fix lands in the offline table. The boot tests replay BOOT_COMPLETED to the
 * receivers in the manifest and check which service they start.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TrackingOfflineDAC;
import app.velvelio.entities.database.NtTrackingOffline;
import app.velvelio.services.TrackingService;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Location tracking, started by the first download of a user with tracking. */
@RunWith(ApacheHttpRunner.class)
public class TrackingTest {

    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in, downloads, and runs the service the app asked the system to start; returns GPS. */
    LocationManager startTracking() {
        // GPS is on before the download and before the service is built and started below.
        LocationManager gps = AppHost.gpsOn();
        FirstDownloadTest.logInAndDownload(host, "rastreo", "rastreo123");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the first start with no flags.
        Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        // The stored settings must show tracking on once the service has started.
        assertTrue(new SettingsDAC(app).isTracking());
        return gps;
    }

    @Test
    public void aLocationUpdateIsSentToTheServerOncePerInterval() {
        LocationManager gps = startTracking();
        AppHost.fix(gps, -33.45, -70.66);
        assertTrue(host.waitFor(() -> host.backend.posted("tracking").size() > 0));
        // The next fix comes before the 5 minutes of the user's interval.
        AppHost.fix(gps, -33.46, -70.67);
        // This wait should time out; it gives a second post time to arrive if the app would send
        // one, before the count is checked.
        host.waitFor(() -> host.backend.posted("tracking").size() > 1);
        List<JsonNode> sent = host.backend.posted("tracking");
        assertEquals(1, sent.size());
        assertEquals("-33.45", sent.get(0).path("lat").asText());
        assertEquals("-70.66", sent.get(0).path("lon").asText());
        // Fields are compared as text, so the app must send -33.45 as "-33.45" and mark the source
        // as online.
        assertEquals("online", sent.get(0).path("source").asText());
    }

    @Test
    public void withTheServerUnreachableTheLocationIsKeptInTheOfflineTable() {
        LocationManager gps = startTracking();
        // Stopped after tracking has started, so only the post for the fix fails.
        host.backend.stop();
        AppHost.fix(gps, -33.45, -70.66);
        TrackingOfflineDAC offline = new TrackingOfflineDAC(app);
        assertTrue(host.waitFor(() -> offline.count() > 0));
        NtTrackingOffline kept = offline.findAll().get(0);
        assertEquals("-33.45", kept.getLat());
        assertEquals("-70.66", kept.getLon());
    }

    /**
     * The device boots: the system hands BOOT_COMPLETED to each receiver the manifest registers for it, with a
     * receiver context (a ContextWrapper) as Android does; returns the service they asked to start.
     */
    private Intent serviceStartedAtBoot() throws Exception {
        // Clears the services that login and download started, so the next one read is the one
        // started at boot.
        shadowOf(app).clearStartedServices();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // queryBroadcastReceivers returns the receivers the manifest declares for this action;
        // each one is made by reflection through its no-argument constructor.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(new ContextWrapper(app), boot);
        }
        // Null when no receiver started a service, which the last test expects.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void afterABootTrackingStartsAgainForAUserWhoseProfileConfiguresIt() throws Exception {
        FirstDownloadTest.logInAndDownload(host, "rastreo", "rastreo123");
        assertEquals(TrackingService.class.getName(), serviceStartedAtBoot().getComponent().getClassName());
    }

    @Test
    public void afterABootTrackingStaysOffForAUserWithoutIt() throws Exception {
        FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        // The same boot with a user without tracking must start no service.
        assertNull(serviceStartedAtBoot());
    }
}
