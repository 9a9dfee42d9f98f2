/*
 * Checks SynchronizedResponses ("Mis respuestas") from end to end. A survey is sent online, and an
 * evaluation is answered while the active network is null, so it is not sent. The list then shows
 * both answers. The sent one opens as a read-only review, and its PDF is fetched through a signed
 * URL, including a link the server refuses. Last, the failed evaluation is sent again through the
 * responses sync and the list reopens. The single test runs these steps in order because each step
 * uses the answers made before it.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import app.velvelio.DAC.FormularioRespuestaDAC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/** My answers: the answers sent, reviewed, their PDF, and a failed one sent again. */
@RunWith(ApacheHttpRunner.class)
public class MyAnswersTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the shown row or button whose text starts with the given one. */
    void tap(Activity screen, String text) {
        // tap() finds the one shown view whose text starts with the given text, climbs to its
        // nearest ancestor with a click listener, clicks it and runs idle().
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any substring and ignores case, so hidden views and texts that
        // only contain the phrase are dropped here.
        found.removeIf(v -> !v.isShown() || !((TextView) v).getText().toString().startsWith(text));
        // Exactly one must remain; the text is the assertion message, so a failure names the
        // label.
        assertEquals(text, 1, found.size());
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        host.idle();
    }

    @Test
    public void sentAnswersAreListedReviewedTheirPdfFetchedAndAFailedOneSentAgain() throws Exception {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        // A one-element array lets SendDrawerTest.open hand back the form's start request, which
        // send() needs later as request[0].
        IntentForResult[] request = new IntentForResult[1];
        // An online survey is sent at once; the server keeps its PDF.
        Formulario form = SendDrawerTest.open(host, menu, request, "Operaciones", "Terreno", "Inspecciones", "Encuesta de satisfacción");
        ((TextView) form.formItemList.findViewWithTag("input")).setText("Carla Ríos");
        AppHost.viewWithText(form, "90 días").performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        form.botonEnviar.performClick();
        assertTrue(host.waitFor(form::isFinishing));
        // An evaluation answered with no network: the drawer can't send it.
        menu.onBackPressed();
        menu.onBackPressed();
        Formulario evaluation = SendDrawerTest.open(host, menu, request, "Consultas", "Evaluación de productos");
        AppHost.viewWithText(evaluation, "Bajo 5 °C").performClick();
        ConnectivityManager connectivity = menu.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Active network set to null so the app sees no connection. The saved info is restored
        // below, so later steps can reach the backend.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TextView drawer = SendDrawerTest.send(host, menu, request[0], evaluation, 1);
        String none = menu.getString(R.string.error_no_internet_connection);
        // The drawer must end up showing exactly the app's no-internet message.
        assertTrue(host.waitFor(() -> none.contentEquals(drawer.getText())));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        MenuMas more = MoreMenu.tab(host, menu, "Más", MenuMas.class);
        SynchronizedResponses answers = MoreMenu.row(host, more, "Mis respuestas", SynchronizedResponses.class);
        assertTrue(host.waitFor(() -> AppHost.screenText(answers).contains("Evaluación de productos")));
        assertTrue(AppHost.screenText(answers).contains("Encuesta de satisfacción"));

        tap(answers, "Encuesta de satisfacción");
        tap(answers, "Ver respuesta");
        Formulario review = MoreMenu.opened(host, answers, Formulario.class);
        assertTrue(host.waitFor(() -> AppHost.screenText(review).contains("Carla Ríos")));
        // No "Enviar" on the review screen, so the answer opens read-only.
        assertFalse(AppHost.screenText(review).contains("Enviar"));

        // The PDF: the signed URL from the server, the file from it, one viewer for it.
        while (shadowOf(answers).getNextStartedActivity() != null) ;
        tap(answers, "Ver PDF");
        assertTrue(host.waitFor(() -> shadowOf(answers).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(answers).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is read through the content resolver. ISO-8859-1 maps each byte to one char, so
        // the binary PDF decodes without loss and its header and the Latin-1 text can be matched.
        String pdf = new String(answers.getContentResolver().openInputStream(viewer.getData()).readAllBytes(), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Nombre del cliente: Carla R\u00edos"));
        // Exactly one viewer was started for the PDF.
        assertNull(shadowOf(answers).getNextStartedActivity());
        // A signed link that the server refuses: the app says so, and opens no viewer on the file kept before.
        host.backend.setSignedUrlLife(-1);
        tap(answers, "Ver PDF");
        // Waits until either a viewer was requested or the latest dialog is no longer a progress
        // dialog, so the next assertion sees the outcome.
        assertTrue(host.waitFor(() -> shadowOf(answers).peekNextStartedActivity() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertNull(shadowOf(answers).getNextStartedActivity());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error al obtener el PDF", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.backend.setSignedUrlLife(600_000);
        tap(answers, "Cancelar");

        // The failed one: the server's state button offers to send it, through the responses sync.
        tap(answers, "Evaluación de productos");
        tap(answers, "Estado en el servidor");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        // Answers posted so far are counted, so exactly one new post can be checked after the
        // sync.
        int sent = host.backend.posted("answers").size();
        host.sync("app.velvelio.responses");
        assertEquals(sent + 1, host.backend.posted("answers").size());
        // The new post is the evaluation's answer, identified by its form token.
        assertEquals("frm-evaluacion", host.backend.posted("answers").get(sent).path("form_token").asText());
        // Nothing is left pending in the local store after the resend.
        assertEquals(0, new FormularioRespuestaDAC(answers).findPendientes().size());
        // The list comes again, with its state from the server.
        SynchronizedResponses again = MoreMenu.opened(host, answers, SynchronizedResponses.class);
        assertTrue(answers.isFinishing());
        assertTrue(host.waitFor(() -> AppHost.screenText(again).contains("Evaluación de productos")));
    }
}
