/*
 * Drives the campaign menu the way a user would. Each test logs in and downloads through
 * FirstDownloadTest.logInAndDownload and waits until the tree is drawn. It then taps rows by their
 * visible text and checks the screen text, the title and the intents the menu starts. Each test
 * instance has its own host and backend, and stop tears them down after each test.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The campaign menu tree, from the launcher to a form. */
@RunWith(ApacheHttpRunner.class)
public class CampaignMenuTest {

    /**
     * A field initializer, so JUnit's fresh instance per test gives every test its own started
     * backend and cleared Firebase state.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** After the first download: MenuCampanas with its tree drawn. */
    static MenuCampanas menu(AppHost host) {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        // The tree counts as drawn once the progress bar is gone from the layout (findViewById
        // returns null), waited for at most 20 s.
        assertTrue(host.waitFor(() -> menu.findViewById(R.id.progressBar) == null));
        return menu;
    }

    /** Taps the row that shows the text. */
    static void tap(AppHost host, Activity screen, String text) {
        ((View) AppHost.viewWithText(screen, text).getParent()).performClick();
        // Lets work posted by the click run on the main looper before the caller reads the screen.
        host.idle();
    }

    static String title(Activity screen) {
        return ((android.widget.TextView) screen.findViewById(R.id.mainTitle)).getText().toString();
    }

    @Test
    public void browsesPlatformCategoryServiceAndOpensTheFormBackClimbs() {
        MenuCampanas menu = menu(host);
        // Kept so that the three Back presses at the end can be shown to restore the root screen
        // exactly.
        String root = AppHost.screenText(menu);
        assertTrue(root.contains("Operaciones\nZona Norte\n"));
        tap(host, menu, "Operaciones");
        assertTrue(AppHost.screenText(menu).contains("Terreno\nConsultas\n"));
        tap(host, menu, "Terreno");
        assertTrue(AppHost.screenText(menu).contains("Inspecciones\nVisitas\nGastos\n"));
        // A service with form groups opens its visits and leaves the services listed and tappable.
        tap(host, menu, "Visitas");
        // getNextStartedActivity takes the intent off the queue, so the later check sees only the
        // form's intent.
        assertEquals(VisitaDetalle.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(host, menu, "Inspecciones");
        assertEquals("Inspecciones", title(menu));
        tap(host, menu, "Inspección básica");

        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(Formulario.class.getName(), open.getComponent().getClassName());
        assertEquals("frm-basico", open.getStringExtra("formtok"));
        Formulario form = host.start(open);
        assertTrue(host.waitFor(() -> AppHost.screenText(form).contains("Nombre del local")));

        // Each Back climbs one level: Inspecciones to Terreno, Terreno to Operaciones, Operaciones
        // to the root.
        menu.onBackPressed();
        assertEquals("Terreno", title(menu));
        menu.onBackPressed();
        assertEquals("Operaciones", title(menu));
        menu.onBackPressed();
        assertEquals(root, AppHost.screenText(menu));
    }

    @Test
    public void levelsWithOneChildAreSkippedAndTheSearchFiltersByTitle() {
        MenuCampanas menu = menu(host);
        // Zona Norte has one category with one service: its forms show at once, and Back returns to the root.
        tap(host, menu, "Zona Norte");
        assertTrue(AppHost.screenText(menu).contains("Inventario mensual\n"));
        menu.onBackPressed();
        assertTrue(AppHost.screenText(menu).contains("Operaciones\nZona Norte\n"));
        // Back from a skipped level lands on the root without finishing the activity.
        assertFalse(menu.isFinishing());

        menu.findViewById(R.id.buscarboton).performClick();
        ((EditText) menu.findViewById(R.id.searchInput)).setText("norte");
        assertTrue(AppHost.screenText(menu).contains("Zona Norte\n"));
        assertFalse(AppHost.screenText(menu).contains("Operaciones\n"));
        menu.findViewById(R.id.cerrarboton).performClick();
        assertTrue(AppHost.screenText(menu).contains("Operaciones\nZona Norte\n"));
    }
}
