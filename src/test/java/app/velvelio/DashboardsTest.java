/*
 * Drives the app through AppHost against the test backend. As the default user it opens the More
 * menu, picks the dashboards row and follows one dashboard into WebViewNw, then checks the loaded
 * url. A second test logs in as rastreo, a user without the dashboards permission, and checks that
 * the row is absent.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.velvelio.DAC.SettingsDAC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Dashboards: the user's dashboards listed, one opened in WebViewNw with its url and the token. */
@RunWith(ApacheHttpRunner.class)
public class DashboardsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theDashboardsAreListedAndOneOpensWithItsUrlAndToken() {
        MyDashboards dashboards = MoreMenu.row(host, MoreMenu.open(host), "Mis Dashboards", MyDashboards.class);
        LinearLayout list = dashboards.findViewById(R.id.my_dashboard_list);
        assertEquals(2, list.getChildCount());
        View row = AppHost.viewWithText(dashboards, "Inspecciones realizadas");
        // The found text view sits inside nested layouts, so the loop climbs its parents until it
        // reaches the direct child of the list, which is the row the click is performed on.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();

        WebViewNw web = MoreMenu.opened(host, dashboards, WebViewNw.class);
        assertEquals("Inspecciones realizadas", ((TextView) web.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The expected url is the system property velvelio.ws_url, the dashboard path and the
        // token read back from settings. A wrong path or a wrong token fails the check.
        assertEquals(System.getProperty("velvelio.ws_url") + "/web/dashboards/inspecciones/" + new SettingsDAC(web).getToken(), url);
    }

    @Test
    public void withoutTheDashboardsPermissionTheMoreMenuHasNoDashboardsRow() {
        // The sessions row must still be present, so the missing dashboards row cannot come from
        // an empty screen.
        MenuMas menu = MoreMenu.open(host, "rastreo", "rastreo123");
        String screen = AppHost.screenText(menu);
        assertTrue(screen, screen.contains("Mis Sesiones"));
        assertFalse(screen, screen.contains("Mis Dashboards"));
    }
}
