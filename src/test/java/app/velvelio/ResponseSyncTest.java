/*
 * Exercises the background upload of saved answers through the sync centre. Each test logs in and
 * downloads, then sends the expense form so that one answer is kept as pending. It opens
 * DataSynchronization from the Más tab, taps the row tagged with the responses authority, and runs
 * that sync through host.sync. The tests then check what the backend received, the answer's state
 * in FormularioRespuestaDAC, the files left on disk and the row's lastSync text. The last test
 * also follows a refused session through Splash to Login.
 */
package app.velvelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The background answer upload (app.velvelio.responses), here run from the sync centre. */
@RunWith(ApacheHttpRunner.class)
public class ResponseSyncTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Opens the expense form ("Solicitud de gasto", offline answers) from the campaigns screen. */
    static Formulario openExpenseForm(AppHost host, MenuCampanas menu) {
        FormSyncTest.open(host, menu, "Operaciones", "Terreno", "Gastos", "Solicitud de gasto");
        Formulario form = (Formulario) host.next(menu);
        host.waitFor(() -> form.botonEnviar != null && !form.getLoading().isShowing());
        return form;
    }

    /** Fills the amount and the reason and sends: Formulario keeps the answer and hands it back to the caller. */
    static void send(AppHost host, Formulario form) {
        // Counts EditText inputs in order. The first one gets "1500" as the amount, the second
        // gets "Peajes" as the reason, and any later ones are left empty.
        int field = 0;
        for (int i = 0; i < form.formItemList.getChildCount(); i++) {
            // Each form row tags its input view "input". Rows without one return null, and the
            // instanceof check skips them.
            View input = form.formItemList.getChildAt(i).findViewWithTag("input");
            if (input instanceof EditText && field < 2) {
                ((EditText) input).setText(field++ == 0 ? "1500" : "Peajes");
            }
        }
        // The clock moves forward four seconds before send is tapped, the same step every send in
        // these tests takes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        form.botonEnviar.performClick();
        // The form finishes after storing the answer, and only then can the pending row be read.
        assertTrue(host.waitFor(form::isFinishing));
    }

    /** From the "Más" tab of the campaigns screen, the sync centre's row for the authority tapped; returns the row. */
    static View tapSyncRow(AppHost host, MenuMas more, String authority) {
        DataSynchronization centre = MoreMenu.row(host, more, "Sincronizaciones", DataSynchronization.class);
        // Each sync row carries its authority as a tag, so the row is found by tag rather than by
        // its text.
        View row = centre.getWindow().getDecorView().findViewWithTag(authority);
        // Tapping the row asks for the sync. The callers then run it with host.sync.
        row.performClick();
        return row;
    }

    @Test
    public void aPendingAnswerReachesTheServerAndIsMarkedSent() {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        send(host, openExpenseForm(host, menu));
        // The answer just sent is the only pending one, so index 0 is that answer.
        FormularioRespuesta pending = new FormularioRespuestaDAC(menu).findPendientes().get(0);

        View row = tapSyncRow(host, MoreMenu.tab(host, menu, "Más", MenuMas.class), "app.velvelio.responses");
        host.sync("app.velvelio.responses");
        List<JsonNode> answers = host.backend.posted("answers");
        JsonNode sent = answers.get(answers.size() - 1);
        assertEquals("frm-gasto", sent.path("form_token").asText());
        // bdOfflineId carries the local row id, which matches the server's copy to the local
        // answer.
        assertEquals(String.valueOf(pending.getId()), sent.path("bdOfflineId").asText());
        FormularioRespuesta marked = new FormularioRespuestaDAC(menu).findById(pending.getId());
        // After a successful upload the answer's state is "2200", and it no longer appears among
        // the pending answers.
        assertEquals("2200", marked.getState_sincronizacion());
        assertTrue(new FormularioRespuestaDAC(menu).findPendientes().isEmpty());
        // The row's lastSync label is rewritten once the sync has run.
        assertTrue(((TextView) row.findViewWithTag("lastSync")).getText().toString().startsWith("Última sincronización"));
    }

    @Test
    public void anAnswersFileGoesToTheBucketFirstAndItsLocalCopyIsRemoved() throws Exception {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        send(host, openExpenseForm(host, menu));
        // The invoice attached as Formulario keeps a file: the input holds the local path.
        File invoice = new File(menu.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "factura.jpg");
        Files.write(invoice.toPath(), new byte[]{1, 2, 3});
        FormularioRespuestaDAC answers = new FormularioRespuestaDAC(menu);
        FormularioRespuesta pending = answers.findPendientes().get(0);
        // The stored answer is parsed with Conexion. The input with id "163" is pointed at the
        // local invoice and flagged hasFile, and the answer is then written back, so the sync
        // finds a file to upload.
        NtFormUserResponse answer = Conexion.parseJson(pending.getXML(), NtFormUserResponse.class);
        for (NtFormInputUserResponse input : answer.getInputResponseList()) {
            if (input.getInput_id().equals("163")) {
                input.setInput_respuesta(invoice.getAbsolutePath());
                input.setHasFile(true);
            }
        }
        answers.updateXMLById(pending.getId(), Conexion.writeJson(answer));

        tapSyncRow(host, MoreMenu.tab(host, menu, "Más", MenuMas.class), "app.velvelio.responses");
        host.sync("app.velvelio.responses");
        List<JsonNode> posted = host.backend.posted("answers");
        // Index 2 of the posted inputResponseList is the edited input. After the upload its answer
        // holds the bucket key, not the local path.
        String key = posted.get(posted.size() - 1).path("inputResponseList").get(2).path("input_respuesta").asText();
        assertTrue(key, key.startsWith("velvelio/user_upload/"));
        // The bucket holds the invoice bytes under that key, and the local file must be gone.
        assertArrayEquals(new byte[]{1, 2, 3}, host.backend.object(key));
        assertFalse(invoice.exists());
        assertEquals("2200", answers.findById(pending.getId()).getState_sincronizacion());
    }

    @Test
    public void anAnswerRefusedForAnUnknownSessionSendsTheUserToLogin() {
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        send(host, openExpenseForm(host, menu));
        // The number of answers posted so far. A refused upload must not add one.
        int before = host.backend.posted("answers").size();
        // The service no longer knows the session the app holds.
        new SettingsDAC(menu).setToken("desconocido");

        MenuMas more = MoreMenu.tab(host, menu, "Más", MenuMas.class);
        View row = tapSyncRow(host, more, "app.velvelio.responses");
        host.sync("app.velvelio.responses");
        assertEquals(before, host.backend.posted("answers").size());
        // A refused upload leaves the row showing the unknown_error text.
        assertEquals(more.getString(R.string.unknown_error), ((TextView) row.findViewWithTag("lastSync")).getText().toString());

        // Back on the "Más" menu the app finds its access closed: Splash checks the session and offers Login.
        ((DataSynchronization) row.getContext()).volver(null);
        // The menu is resumed by a direct call. Resuming it is what makes it start Splash here.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(more);
        Splash splash = (Splash) host.next(more);
        // Splash shows its progress dialog first, then the check's alert.
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.error_not_authorized), shadowOf(alert).getMessage().toString());
        // The alert's neutral button leads to Login. idle runs the click's queued work before the
        // started activity is read.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.idle();
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
