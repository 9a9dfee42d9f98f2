/*
 * Logs in the lateral user, whose first download ends on MenuLateral, and walks the navigation
 * drawer. The dashboards fragment comes first, listing only this user's dashboard, and one
 * dashboard is opened in WebViewNw. Each drawer item is then run through select, which fires the
 * menu item, idles, and checks both the fragment in R.id.frame and the activity title. shown
 * flushes pending fragment transactions before it reads the frame.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.fragments.AcercaDe;
import app.velvelio.fragments.MiPerfil;
import app.velvelio.fragments.MisDashboard;
import app.velvelio.fragments.MisMensajes;
import app.velvelio.fragments.MisSesiones;
import app.velvelio.fragments.MisSincronizaciones;
import app.velvelio.fragments.Soporte;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The drawer home: a user of type 5 lands on MenuLateral, and each drawer entry shows its fragment. */
@RunWith(ApacheHttpRunner.class)
public class DrawerHomeTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void eachDrawerEntryShowsItsFragment() {
        MenuLateral home = (MenuLateral) FirstDownloadTest.logInAndDownload(host, "lateral", "lateral123");
        assertEquals("Mis Dashboards", home.getTitle().toString());
        assertTrue(shown(home) instanceof MisDashboard);
        String dashboards = AppHost.screenText(home);
        // Ventas por región is listed but Inspecciones realizadas, the default user's dashboard,
        // is not, so the list follows the logged-in user.
        assertTrue(dashboards, dashboards.contains("Ventas por región") && !dashboards.contains("Inspecciones realizadas"));
        View row = AppHost.viewWithText(home, "Ventas por región");
        // Climbs to the child of my_dashboard_list, matched by the parent's id because the list
        // view is not held here.
        while (((View) row.getParent()).getId() != R.id.my_dashboard_list) {
            row = (View) row.getParent();
        }
        row.performClick();
        WebViewNw dashboard = MoreMenu.opened(host, home, WebViewNw.class);
        // Only the url's end is checked: the dashboard path followed by the stored token.
        assertTrue(shadowOf((WebView) dashboard.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("/web/dashboards/ventas/" + new SettingsDAC(home).getToken()));
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Luis Araya", ((TextView) header.findViewById(R.id.ml_nombre)).getText().toString());

        select(home, R.id.ml_mi_perfil, MiPerfil.class, "Mi Perfil");
        assertTrue(host.waitFor(() -> AppHost.screenText(home).contains("lateral@velvelio.test")));

        select(home, R.id.ml_mis_mensajes, MisMensajes.class, "Mis Mensajes");
        LinearLayout messages = shown(home).getView().findViewById(R.id.listaMensajes);
        assertTrue(host.waitFor(() -> messages.getChildCount() == 2));

        select(home, R.id.ml_mis_sesiones, MisSesiones.class, "Mis Sesiones");
        assertTrue(host.waitFor(() -> AppHost.screenText(home).contains("Dispositivo: moto g54")));

        select(home, R.id.ml_sincronizar, MisSincronizaciones.class, "Sincronizar");
        // The view tagged with the messages authority is tapped, and host.sync runs that sync only
        // after the drawer has moved on to Soporte.
        shown(home).getView().findViewWithTag("app.velvelio.messages").performClick();
        // The user moves on before the sync ends: its status reaches no left fragment.
        select(home, R.id.ml_soporte, Soporte.class, "Soporte");
        host.sync("app.velvelio.messages");
        // Soporte still shows its own Enviar text after the late sync, so the new fragment's
        // screen is intact.
        assertTrue(AppHost.screenText(home).contains("Enviar"));

        select(home, R.id.ml_privacy, app.velvelio.fragments.Privacy.class, "Privacidad");
        // The privacy web view loads the url_privacidad string resource.
        assertEquals(home.getString(R.string.url_privacidad),
                shadowOf((WebView) shown(home).getView().findViewById(R.id.webView1)).getLastLoadedUrl());

        select(home, R.id.ml_cerca_de, AcercaDe.class, "Acerca de");
        // The expected line is built from BuildConfig.VERSION_NAME, so no version number is
        // written into the test.
        assertTrue(AppHost.screenText(home).contains("Versión " + BuildConfig.VERSION_NAME));
    }

    private void select(MenuLateral home, int item, Class<? extends Fragment> type, String title) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        host.idle();
        assertEquals(type, shown(home).getClass());
        assertEquals(title, home.getTitle().toString());
    }

    private static Fragment shown(MenuLateral home) {
        // Without executing pending transactions, findFragmentById could still return the fragment
        // shown before.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
