/*
 * Drives the form screen end to end under Robolectric through an AppHost. The helpers log in, walk
 * down the campaign tree and open a form. They then find a row by the tagged label inside it and
 * fill text inputs, dates, options and lists the way a user would. After every pick the helpers
 * wait for the form's loading dialog to close, so later lookups see any rows the form rebuilt. The
 * tests then check what the form produced: the answer stored through FormularioRespuestaDAC, the
 * JSON posted to the backend, the alert text, or the views of a reopened draft. InputCameraTest
 * and InputListTest reuse these static helpers, so their waits and tag lookups are shared.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.entities.database.FormularioRespuesta;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A form opened from the campaigns screen, filled in, checked, saved as answer or draft, and sent online
 * (ApacheHttpRunner: the S3 upload of the online send needs httpclient 4.5).
 */
@RunWith(ApacheHttpRunner.class)
public class FormularioTest {

    /**
     * Each test instance gets its own host, which stop() shuts down after the test.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** From the launcher to the campaigns screen (demo), down to the forms of Operaciones › Terreno › Inspecciones. */
    static MenuCampanas inspections(AppHost host) {
        // The cast fails the test unless the demo login lands on the campaigns screen.
        MenuCampanas menu = (MenuCampanas) FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        // The titles are tapped in order, each one opening the next level. The click goes to the
        // text view's parent, the row itself.
        for (String title : new String[]{"Operaciones", "Terreno", "Inspecciones"}) {
            ((View) AppHost.viewWithText(menu, title).getParent()).performClick();
        }
        // The whole descent happens inside this one activity, so callers can find the form titles
        // on the returned menu.
        return menu;
    }

    /** Taps the form on the campaigns screen; returns it once built. */
    static Formulario open(AppHost host, MenuCampanas menu, String title) {
        return built(host, tapAndOpen(host, menu, title, Formulario.class));
    }

    static Formulario built(AppHost host, Formulario form) {
        // Built means the send button exists and the loading dialog is gone. Asserting waitFor's
        // result makes a timeout fail here, not later on a null button.
        assertTrue(host.waitFor(() -> form.botonEnviar != null && !form.getLoading().isShowing()));
        return form;
    }

    /** Taps the row or tab that shows the text; returns the screen of the type it opens. */
    static <T extends Activity> T tapAndOpen(AppHost host, Activity from, String text, Class<T> type) {
        ((View) AppHost.viewWithText(from, text).getParent()).performClick();
        // Drains the started intents in order and starts the first one aimed at the requested
        // class. It skips intents for other classes and intents with no component.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return host.start(intent);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The form's row whose label is the title (with or without the required mark). */
    static LinearLayout row(Formulario form, String label) {
        // Returns the first row whose "label" view, with "(*)" removed and trimmed, equals the
        // label exactly, so "(*) Región" matches "Región". Rows without a label view are skipped.
        for (int i = 0; i < form.formItemList.getChildCount(); i++) {
            TextView title = form.formItemList.getChildAt(i).findViewWithTag("label");
            if (title != null && title.getText().toString().replace("(*)", "").trim().equals(label)) {
                return (LinearLayout) form.formItemList.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + label);
    }

    static EditText field(Formulario form, String label) {
        // findViewWithTag returns null when the row has no view tagged "input".
        return row(form, label).findViewWithTag("input");
    }

    static TextView date(Formulario form, String label) {
        return row(form, label).findViewWithTag("date");
    }

    /** The text a list row shows: its pick, or the prompt. */
    static TextView list(Formulario form, String label) {
        // The shown text is the first child of the row's "relative_aux" group. The cast relies on
        // that child being a TextView.
        return (TextView) ((ViewGroup) row(form, label).findViewWithTag("relative_aux")).getChildAt(0);
    }

    static CompoundButton option(Formulario form, String label, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
        // The first match in tree order is taken, so the text should be unique within the row. If
        // nothing matches, get(0) throws.
        row(form, label).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (CompoundButton) found.get(0);
    }

    static void pickDate(AppHost host, Formulario form, String label, int year, int month, int day) {
        date(form, label).performClick();
        // Idling lets the fragment transaction run, so the "datePicker" fragment can be found on
        // the next line.
        host.idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The month is zero-based, as DatePickerDialog expects: month 2 comes back as 03 in the
        // saved value, and month 0 as 01.
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling again lets the date-set callback write the formatted date into the row before the
        // caller reads it.
        host.idle();
    }

    static void tap(AppHost host, Formulario form, String label, String text) {
        option(form, label, text).performClick();
        // A pick can add or remove dependent rows behind the loading dialog, so the helper waits
        // for the dialog to close before returning.
        assertTrue(host.waitFor(() -> !form.getLoading().isShowing()));
    }

    /** Taps the list, picks the item on the list screen and hands its result back; returns the items it offered. */
    static String pick(AppHost host, Formulario form, String label, String item) {
        list(form, label).performClick();
        // The helper plays the list screen itself: it starts the requested ListViewActivity,
        // selects the item and hands the result code and intent back to the form through
        // receiveResult.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        ListViewActivity screen = host.start(request);
        // The screen text is read before the pick, so the returned string lists every offered
        // item, one per line. The "Temuco\nValdivia\n" checks depend on that layout.
        String offered = AppHost.screenText(screen);
        screen.selectItem((View) AppHost.viewWithText(screen, item).getParent());
        shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(host.waitFor(() -> !form.getLoading().isShowing()));
        return offered;
    }

    /** Taps Enviar. The screen ignores a tap within 3.5 s of the last one, counted on the device's clock since boot. */
    static void send(Formulario form) {
        // Moving the shadow clock 4 s ahead, past the 3.5 s window, makes every call count as a
        // fresh tap, even two sends in a row within one test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        form.botonEnviar.performClick();
    }

    /** The message of the alert shown last, once one shows (progress dialogs aside). */
    static String alert(AppHost host) {
        // ProgressDialog extends AlertDialog, so it has to be excluded, or the form's loading
        // dialog would satisfy the wait.
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** input_respuesta by input_id, choice_option_id and list itemId by their element id, of a sent or saved answer. */
    static String value(JsonNode answer, String kind, String id) {
        // Any kind other than "input" or "choice" is read as a list. For example, value(answer,
        // "choice", "201") scans choiceResponseList for choice_id "201" and returns its
        // choice_option_id.
        String[] keys = kind.equals("input") ? new String[]{"inputResponseList", "input_id", "input_respuesta"}
                : kind.equals("choice") ? new String[]{"choiceResponseList", "choice_id", "choice_option_id"}
                : new String[]{"listResponseList", "listId", "itemId"};
        // path() gives a missing node for an absent key, and a missing node iterates as empty, so
        // an absent list returns null. asText() renders numeric ids as their digits, so numeric
        // and string ids compare alike.
        for (JsonNode n : answer.path(keys[0])) {
            if (n.path(keys[1]).asText().equals(id)) {
                return n.path(keys[2]).asText();
            }
        }
        return null;
    }

    @Test
    public void aFilledFormIsSavedOnlyOnceItsRequiredFieldIsFilled() throws Exception {
        Formulario form = open(host, inspections(host), "Inspección básica");
        field(form, "Cantidad de productos").setText("42");
        pickDate(host, form, "Fecha de la visita", 2024, 2, 15);
        tap(host, form, "Estado del local", "Abierto");
        pick(host, form, "Región", "Sur");
        String comunas = pick(host, form, "Comuna", "Temuco");
        // Comuna is filtered by the chosen Región: after Sur it offers Temuco and Valdivia but not
        // Arica.
        assertTrue(comunas, comunas.contains("Temuco\nValdivia\n") && !comunas.contains("Arica"));
        tap(host, form, "Servicios disponibles", "Wifi");

        send(form);
        assertEquals(form.getString(R.string.txt_errors_detected), alert(host));
        assertTrue(AppHost.screenText(form).contains("Nombre del local\n" + form.getString(R.string.error_required_field)));
        assertTrue(new FormularioRespuestaDAC(form).findAll(true).isEmpty());
        // The errors alert is closed before the field is filled and sent again, as a user would
        // do.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        field(form, "Nombre del local").setText("Local Centro");
        send(form);
        // The form finishing is the sign that the save has completed.
        assertTrue(host.waitFor(form::isFinishing));
        List<FormularioRespuesta> saved = new FormularioRespuestaDAC(form).findAll(true);
        assertEquals(1, saved.size());
        // The stored answer text is parsed as JSON whatever the getter's name.
        JsonNode answer = new ObjectMapper().readTree(saved.get(0).getXML());
        assertEquals("frm-basico", answer.path("form_token").asText());
        assertEquals("Local Centro", value(answer, "input", "101"));
        assertEquals("42", value(answer, "input", "102"));
        // Dates are saved day/month/year, with the month one above the picker's zero-based
        // argument.
        assertEquals("15/03/2024", value(answer, "input", "103"));
        // Choices and lists store the ids of the picked option or item, not their shown text.
        assertEquals("2011", value(answer, "choice", "201"));
        assertEquals("2023", value(answer, "choice", "202"));
        assertEquals("3012", value(answer, "list", "301"));
        assertEquals("3023", value(answer, "list", "302"));
        // The offline answer goes back to the campaigns screen, which sends it.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // getIntExtra falls back to 0, which cannot equal the id of the answer the test just
        // found, so a missing extra fails.
        assertEquals(saved.get(0).getId(), shadowOf(form).getResultIntent().getIntExtra("idForm", 0));
    }

    @Test
    public void aSavedDraftReopensWithItsValues() {
        MenuCampanas menu = inspections(host);
        Formulario form = open(host, menu, "Inspección básica");
        field(form, "Nombre del local").setText("Local Norte");
        field(form, "Cantidad de productos").setText("7");
        pickDate(host, form, "Fecha de la visita", 2024, 0, 5);
        tap(host, form, "Estado del local", "Abierto");
        pick(host, form, "Región", "Norte");
        pick(host, form, "Comuna", "Arica");
        tap(host, form, "Servicios disponibles", "Baño");
        form.findViewById(R.id.draftSaver).performClick();
        assertEquals(form.getString(R.string.txt_draft_save_success), alert(host));
        // Saving the draft leaves exactly one row counted by CampaignDAC.
        assertEquals(1, new CampaignDAC(form).count());

        // The inner call opens MenuMas from the "Más" tab, and the outer one opens Drafts from its
        // row.
        Drafts drafts = tapAndOpen(host, tapAndOpen(host, menu, "Más", MenuMas.class), "Mis borradores", Drafts.class);
        Formulario again = built(host, tapAndOpen(host, drafts, "Inspección básica", Formulario.class));
        assertEquals("Local Norte", field(again, "Nombre del local").getText().toString());
        assertEquals("7", field(again, "Cantidad de productos").getText().toString());
        assertEquals("05/01/2024", date(again, "Fecha de la visita").getText().toString());
        assertTrue(option(again, "Estado del local", "Abierto").isChecked());
        assertFalse(option(again, "Estado del local", "Cerrado").isChecked());
        assertEquals("Norte", list(again, "Región").getText().toString());
        assertEquals("Arica", list(again, "Comuna").getText().toString());
        assertTrue(option(again, "Servicios disponibles", "Baño").isChecked());
        assertFalse(option(again, "Servicios disponibles", "Wifi").isChecked());
    }

    @Test
    public void anOnlineFormIsSentWithItsPhotoAndIsNotAnsweredTwice() throws Exception {
        MenuCampanas menu = inspections(host);
        Formulario form = open(host, menu, "Encuesta de satisfacción");
        field(form, "Nombre del cliente").setText("Ana Pérez");
        tap(host, form, "¿Cuántos días tiene la garantía?", "90 días");
        // The device has a camera; the camera writes its picture where the request says, then returns OK.
        shadowOf(form.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        row(form, "Foto del cliente").findViewById(R.id.buttonTakePicture2).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // The photo button must have asked for a standard image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // try-with-resources closes the stream, so the file is complete before the result is
        // delivered.
        try (OutputStream out = form.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data is passed, because the picture is already at the output URI.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(host.waitFor(() -> !form.getLoading().isShowing()));

        send(form);
        assertTrue(host.waitFor(form::isFinishing));
        List<JsonNode> answers = host.backend.posted("answers");
        // The most recent post under "answers" is the one this send made.
        JsonNode answer = answers.get(answers.size() - 1);
        assertEquals("frm-encuesta", answer.path("form_token").asText());
        assertEquals("demo", answer.path("username").asText());
        assertEquals("Ana Pérez", value(answer, "input", "131"));
        assertEquals("2112", value(answer, "choice", "211"));
        String photo = value(answer, "input", "132");
        // For a photo input, the answer holds the key of the uploaded object rather than a local
        // path. The backend must hold non-empty bytes under that key.
        assertTrue(photo, photo.startsWith("velvelio/user_upload/"));
        assertNotNull(host.backend.object(photo));
        assertTrue(host.backend.object(photo).length > 0);
        // One auto-response: its result screen.
        assertEquals(ChoiceOptionResult.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The form's previous-message check now finds the answer: the form closes.
        Formulario twice = host.start(new Intent(menu, Formulario.class).putExtra("formtok", "frm-encuesta"));
        assertEquals("Ya respondió esta encuesta.", alert(host));
        // The negative button closes the alert, and idling lets the form act on it before
        // isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertTrue(twice.isFinishing());
    }

    @Test
    public void dependentElementsFollowTheParentsPick() {
        Formulario form = open(host, inspections(host), "Inspección básica");
        tap(host, form, "Estado del local", "Cerrado");
        assertTrue(AppHost.screenText(form).contains("Cerrado\nLocal cerrado\nIndique el motivo del cierre en las observaciones.\n(*) Región"));
        tap(host, form, "Estado del local", "Abierto");
        assertFalse(AppHost.screenText(form).contains("Local cerrado"));

        pick(host, form, "Región", "Sur");
        pick(host, form, "Comuna", "Temuco");
        pick(host, form, "Región", "Norte");
        assertEquals(form.getString(R.string.txt_select_option), list(form, "Comuna").getText().toString());
        String comunas = pick(host, form, "Comuna", "Iquique");
        assertTrue(comunas, comunas.contains("Arica\nIquique\n") && !comunas.contains("Temuco"));
        assertEquals("Iquique", list(form, "Comuna").getText().toString());
    }
}
