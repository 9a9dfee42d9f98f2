/*
 * Checks LocationMap on two paths. From the "Más" menu it shows the device's fix as "lat,lon".
 * From a form's confirm-location button it returns the confirmed point to Formulario. Both tests
 * turn GPS on through AppHost.gpsOn() before logging in. They then push a fix with AppHost.fix and
 * run idle() so the update is delivered before anything is checked.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.velvelio.helpers.VelvelioLocationPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Show my location: LocationMap from the "Más" menu, and from a form's location row. */
@RunWith(ApacheHttpRunner.class)
public class LocationMapTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void showsTheDevicesLocation() {
        // The provider is enabled first, so it is already on when the screens start.
        LocationManager gps = AppHost.gpsOn();
        Activity menu = FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        ((BaseMainMenuActivity) menu).moreClick(null);
        Activity more = host.next(menu);
        ((View) AppHost.viewWithText(more, "Ver mi ubicación").getParent()).performClick();
        LocationMap map = (LocationMap) host.next(more);
        // The fix is pushed after the map is open, and idle() lets the update reach it.
        AppHost.fix(gps, -33.45, -70.66);
        host.idle();
        // The text joins latitude and longitude with a comma, with no spaces.
        assertEquals("-33.45,-70.66", ((TextView) map.findViewById(R.id.ubicacion)).getText().toString());
    }

    @Test
    public void theConfirmedPointComesBackToTheFormsLocationRow() {
        LocationManager gps = AppHost.gpsOn();
        Activity menu = FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        // Walks down four menu levels, idling after each tap so the next level is on screen before
        // its title is looked up.
        for (String title : new String[]{"Operaciones", "Terreno", "Gastos", "Solicitud de gasto"}) {
            ((MenuCampanas) menu).menuSelected((View) AppHost.viewWithText(menu, title).getParent());
            host.idle();
        }
        Formulario form = (Formulario) host.next(menu);
        // The confirm button is only present once the form has built its rows, so the test waits
        // for it.
        assertTrue(host.waitFor(() -> form.findViewById(R.id.confirmLocationButton) != null));
        form.findViewById(R.id.confirmLocationButton).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        LocationMap map = host.start(request);
        AppHost.fix(gps, -33.45, -70.66);
        host.idle();
        AppHost.viewWithText(map, "Confirmar").performClick();
        // The map's result is handed to the form by hand, as the system would after Confirmar.
        shadowOf(form).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        CheckBox confirmed = form.findViewById(R.id.confirmLocationCheckbox);
        assertTrue(confirmed.isChecked());
        // What the form sends reads the point from the checkbox's row.
        VelvelioLocationPoint point = (VelvelioLocationPoint) ((View) confirmed.getParent()).getTag();
        assertEquals(-33.45, point.getLatitude(), 1e-9);
        assertEquals(-70.66, point.getLongitude(), 1e-9);
        // The fix's accuracy is carried into the stored point along with its coordinates.
        assertEquals(8, point.getGeoAccuracy());
    }
}
