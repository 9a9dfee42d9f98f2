/*
 * Checks that the migra user's stored XML payloads move into files under filesDir/structures. The
 * setup downloads without the flag, stores one answer and optionally a draft, then turns the flag
 * on and syncs, so a fresh launch queues the campaigns and migration screens. One test runs the
 * migration and checks the raw columns of three tables now name existing nwstruct_ files while DAC
 * reads return the same content. The other leaves a draft, which disables the migration button and
 * moves nothing. stored reads raw values through DatabaseHelper, below the DACs.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.helpers.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The move of the stored payloads into internal files, for a user the server flags. */
@RunWith(ApacheHttpRunner.class)
public class FileStorageMigrationTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** The XML column of every row of the table, as stored. */
    static List<String> stored(Context context, String table) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = new DatabaseHelper(context).getReadableDatabase().query(table, new String[]{"XML"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /**
     * migra downloads before the server flags it, keeps a sent answer, then the server flags it and the
     * form sync (MenuCampanas' reload) brings the flag; returns the screen the launcher opens on top,
     * and the intent of the campaigns screen under it in underneath[0].
     */
    MigrateToStructFileSystemView flaggedAfterTheFirstDownload(boolean withDraft, Intent[] underneath) throws Exception {
        // The flag is off before login, so the first download stores every payload in its column.
        host.backend.setProfileFlag("migra", "useStructFileSystemApp", false);
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "migra", "migra123");
        Formulario form = FreeStorageTest.openForm(host, menu, "Inspección básica");
        // The answer is built by the form's own bloqueo builder with an empty input list and
        // written directly, giving formulario_respuesta one row without sending anything.
        new FormularioRespuestaDAC(form).create(form.createFormularioRespuestaBloqueo("{\"inputResponseList\": []}"));
        if (withDraft) {
            form.findViewById(R.id.draftSaver).performClick();
            // A saved draft appears as one row in the campaign table.
            assertTrue(host.waitFor(() -> FreeStorageTest.rows(form, "campaign") == 1));
        }
        host.backend.setProfileFlag("migra", "useStructFileSystemApp", true);
        // refresh requests the account sync and host.sync runs it, which brings the now-true flag
        // into settings.
        menu.refresh(menu.findViewById(R.id.reload));
        host.sync("app.velvelio.account");
        assertTrue(new SettingsDAC(menu).shouldShowMigrateFileSystemDialog());

        // Drains the intents queued by earlier screens so that the launch below is inspected
        // alone.
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // what the earlier screens asked for is past
        }
        Activity splash = host.launch();
        assertTrue(host.waitFor(splash::isFinishing));
        Intent migration = null;
        // The launcher can queue several screens, and each is matched by class name. An intent
        // without a component counts as an empty name and matches neither class.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            String screen = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (screen.equals(MenuCampanas.class.getName())) {
                underneath[0] = next;
            } else if (screen.equals(MigrateToStructFileSystemView.class.getName())) {
                migration = next;
            }
        }
        assertNotNull(underneath[0]);
        assertNotNull(migration);
        // The campaigns intent goes back through the array argument, because the return value is
        // the started migration screen.
        return host.start(migration);
    }

    @Test
    public void thePayloadsMoveToInternalFilesAndStillOpen() throws Exception {
        Intent[] campaigns = new Intent[1];
        MigrateToStructFileSystemView screen = flaggedAfterTheFirstDownload(false, campaigns);
        // The XML is read through the DACs before migration so it can be compared afterwards.
        List<String> forms = new ArrayList<>();
        for (Integer id : new FormularioDAC(screen).findAllIds()) {
            forms.add(new FormularioDAC(screen).findById(id).getXML());
        }
        FormularioRespuesta answer = new FormularioRespuestaDAC(screen).findAll(true).get(0);
        String menu = new MenuDAC(screen).getLastMenu().getXML();
        // Before migration the raw column holds the payload itself, not an nwstruct_ file name.
        assertFalse(stored(screen, "formulario_respuesta").get(0).startsWith("nwstruct_"));

        screen.findViewById(R.id.button_open_migrate_struct).performClick();
        // The migration runs in the background; the test waits for its done flag in settings, and
        // by then the screen is finishing.
        assertTrue(host.waitFor(() -> new SettingsDAC(screen).hasMigrateFileSystemDone()));
        assertTrue(screen.isFinishing());

        File folder = new File(screen.getFilesDir(), "structures");
        for (String table : new String[]{"formulario", "formulario_respuesta", "menu"}) {
            for (String value : stored(screen, table)) {
                // Each raw value must be an nwstruct_ file name, and that file must exist in the
                // structures folder.
                assertTrue(table + ": " + value, value.startsWith("nwstruct_") && new File(folder, value).exists());
            }
        }
        List<String> after = new ArrayList<>();
        for (Integer id : new FormularioDAC(screen).findAllIds()) {
            after.add(new FormularioDAC(screen).findById(id).getXML());
        }
        // The DAC reads match the values from before the migration, so they resolve the file names
        // back to the same content.
        assertEquals(forms, after);
        assertEquals(answer.getXML(), new FormularioRespuestaDAC(screen).findById(answer.getId()).getXML());
        assertEquals(menu, new MenuDAC(screen).getLastMenu().getXML());
        // The campaigns screen queued by the launch is started, and a form opened from it still
        // renders its fields.
        Formulario form = FreeStorageTest.openForm(host, host.start(campaigns[0]), "Inspección básica");
        assertTrue(host.waitFor(() -> AppHost.screenText(form).contains("Nombre del local")));
    }

    @Test
    public void aDraftLeftKeepsTheMigrationFromStarting() throws Exception {
        MigrateToStructFileSystemView screen = flaggedAfterTheFirstDownload(true, new Intent[1]);
        // The draft is listed on the migration screen, and while it is there the migration button
        // stays disabled.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_borradores_formularios_list)).getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.button_open_migrate_struct).isEnabled());
        assertFalse(stored(screen, "formulario_respuesta").get(0).startsWith("nwstruct_"));
    }
}
