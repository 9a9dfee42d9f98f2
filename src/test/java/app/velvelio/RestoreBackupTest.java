/*
 * Checks restoring a backup end to end. The test logs in and downloads, records the token and two
 * table row counts, writes a backup with DataBackupManager and copies it to a temporary file. It
 * then wipes the database and preferences as a reinstall would. After logging in again, it taps
 * SincronizacionInicial's logo six times to reach RestoreActivity. The picker is first fed a file
 * that is not a backup, which is refused, and then the backup, after which the settings and tables
 * must be back.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.velvelio.DAC.DataBackupManager;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.responses.User;
import app.velvelio.wsclient.Conexion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Restore a backup through the hidden entry of SincronizacionInicial. */
@RunWith(ApacheHttpRunner.class)
public class RestoreBackupTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** What a reinstall leaves: no database, no settings. */
    static void wipeAppData(Context context) {
        // Deletes the app database and clears both the WSINFO and the default preferences. commit
        // writes synchronously, so the next screen already sees them empty.
        context.deleteDatabase("nearoffline.db");
        context.getSharedPreferences("WSINFO", Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /** Hands the picker's answer back to the screen that asked for a file. */
    static void pick(RestoreActivity restore, File file) {
        // Takes the picker intent the screen started and answers it with a file URI, as a picker
        // returns the chosen file.
        Intent picker = shadowOf(restore).getNextStartedActivity();
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aBackupOfTheAppsOwnDataRestoresSettingsAndTablesAndAnotherFileIsRefused() throws Exception {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        String token = new SettingsDAC(menu).getToken();
        // Row counts taken before the wipe. The restored tables must match them.
        long forms = FreeStorageTest.rows(menu, "formulario"), messages = FreeStorageTest.rows(menu, "mensajes");
        User user = Conexion.parseJson(new ProfileDAC(menu).getLast().getXML(), User.class);
        File made = new File(new DataBackupManager(menu).generateBackup(user, menu, null).getPath());
        // The backup is copied to a temporary file, so the copy restored below does not depend on
        // where generateBackup wrote it.
        File backup = Files.copy(made.toPath(), Files.createTempFile("respaldo", ".json"), StandardCopyOption.REPLACE_EXISTING).toFile();
        wipeAppData(menu);
        // Drains the intents that earlier screens queued, so they are not mistaken for ones
        // started later.
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // what the earlier screens asked for is past
        }

        SincronizacionInicial sync = (SincronizacionInicial) host.next(LoginTest.logInAndWait(host, "demo", "demo123"));
        // The hidden entry to the restore screen opens after six taps on the logo image.
        for (int tap = 0; tap < 6; tap++) {
            sync.findViewById(R.id.imageView1).performClick();
        }
        RestoreActivity restore = (RestoreActivity) host.next(sync);
        // Opening the restore screen finishes the first-sync screen.
        assertTrue(sync.isFinishing());

        AppHost.viewWithText(restore, "Seleccionar archivo").performClick();
        pick(restore, new File("stubs/backend/data/objects/velvelio/forms/logo.png"));
        assertEquals(restore.getString(R.string.error_document_type), AppHost.lastToast());
        // A refused file leaves the restore button disabled.
        assertFalse(restore.findViewById(R.id.button2).isEnabled());

        AppHost.viewWithText(restore, "Seleccionar archivo").performClick();
        pick(restore, backup);
        assertTrue(restore.findViewById(R.id.button2).isEnabled());
        restore.findViewById(R.id.button2).performClick();
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(restore.getString(R.string.txt_restore_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        SettingsDAC settings = new SettingsDAC(restore);
        // The restored settings bring back the token the session had before the wipe.
        assertEquals(token, settings.getToken());
        assertTrue(settings.hasFirstSync(false));
        assertEquals(forms, FreeStorageTest.rows(restore, "formulario"));
        assertEquals(messages, FreeStorageTest.rows(restore, "mensajes"));
        // After the restore, the menu table and the profile table hold exactly one row each.
        assertEquals(1, FreeStorageTest.rows(restore, "menu"));
        assertEquals(1, FreeStorageTest.rows(restore, "profile"));
    }
}
