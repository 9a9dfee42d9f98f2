/*
 * Checks the routes screen for the rastreo user, opened from the Más menu. The page stays unloaded
 * and the error layout visible until every permission the screen asks for is granted. grantAsked
 * taps the grant button, grants whatever the screen last requested and feeds the result back. The
 * first request must include fine location and the second only background location. After both,
 * the WebView loads the routes page with the session token in the nw_auth_token header.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.routes.Routes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

/** The routes page, from the "Más" menu of a user with tracking. */
@RunWith(ApacheHttpRunner.class)
public class RoutesTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void asksForTheLocationPermissionThenLoadsThePageWithTheTokenHeader() {
        // This user has tracking, so the Más menu offers a Rutas row.
        Activity menu = FirstDownloadTest.logInAndDownload(host, "rastreo", "rastreo123");
        ((BaseMainMenuActivity) menu).moreClick(null);
        Activity more = host.next(menu);
        ((View) AppHost.viewWithText(more, "Rutas").getParent()).performClick();
        Routes routes = (Routes) host.next(more);
        WebView page = routes.findViewById(R.id.webView1);
        assertEquals(View.VISIBLE, routes.findViewById(R.id.errorLayoutRoute).getVisibility());
        // No URL is loaded before permission is given.
        assertNull(shadowOf(page).getLastLoadedUrl());

        PermissionsRequest asked = grantAsked(routes);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Fine location alone is not enough, and the error layout stays until background location
        // is granted as well.
        assertEquals(View.VISIBLE, routes.findViewById(R.id.errorLayoutRoute).getVisibility());
        // Android 11 and later take the background location in a request of its own, after the others.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION), Arrays.asList(grantAsked(routes).requestedPermissions));

        assertEquals(View.GONE, routes.findViewById(R.id.errorLayoutRoute).getVisibility());
        assertEquals("https://portal.example/movil/app/routes", shadowOf(page).getLastLoadedUrl());
        assertEquals(new SettingsDAC(routes).getToken(), shadowOf(page).getLastAdditionalHttpHeaders().get("nw_auth_token"));
    }

    private static PermissionsRequest grantAsked(Routes routes) {
        AppHost.viewWithText(routes, "Otorgar permisos").performClick();
        // The screen's latest permission request. Robolectric records it but does not answer it.
        PermissionsRequest asked = shadowOf(routes).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // An int array of zeros reports every permission as granted, because PERMISSION_GRANTED is
        // 0.
        routes.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return asked;
    }
}
