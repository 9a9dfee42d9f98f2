/*
 * Tests sending an answer from MenuCampanas. open taps menu rows, starts the Formulario the menu
 * requested and waits until it has loaded. send taps the send button, checks how many answers are
 * pending, and passes the form's result back to the menu, which then sends and reports in its
 * drawer. The tests cover a consult answer and its result screen, auto-responses and their list,
 * and the offline cases where the server is stopped or there is no network.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import app.velvelio.DAC.FormularioRespuestaDAC;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** An answer saved offline by Formulario is sent from MenuCampanas' drawer. */
@RunWith(ApacheHttpRunner.class)
public class SendDrawerTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the menu rows, then starts the Formulario the menu asked for; request[0] gets the request. */
    static Formulario open(AppHost host, MenuCampanas menu, IntentForResult[] request, String... rows) {
        for (String row : rows) {
            CampaignMenuTest.tap(host, menu, row);
        }
        // request is a one-element array, so the caller gets the started request back along with
        // the form. Called with no rows, this takes the request the drawer's add button already
        // started.
        request[0] = shadowOf(menu).getNextStartedActivityForResult();
        Formulario form = host.start(request[0].intent);
        assertTrue(host.waitFor(() -> form.botonEnviar != null && !form.getLoading().isShowing()));
        return form;
    }

    /**
     * Sends the form: Formulario saves the answer (then `pending` answers wait to be sent) and returns;
     * its result goes back to the menu, which opens the drawer. Returns the drawer's message.
     */
    static TextView send(AppHost host, MenuCampanas menu, IntentForResult request, Formulario form, int pending) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        form.botonEnviar.performClick();
        assertTrue(host.waitFor(form::isFinishing));
        // The answer is stored as pending before anything is sent. pending is the expected total,
        // so it counts earlier unsent answers too.
        assertEquals(pending, new FormularioRespuestaDAC(form).findPendientes().size());
        // Delivering the result by hand is what makes the menu try the send and show its drawer.
        shadowOf(menu).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The newest drawer is the one shown.
        return menu.findViewById(R.id.resultadoSincro);
    }

    @Test
    public void aConsultAnswerIsSentAndItsResultScreenShows() {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        IntentForResult[] request = new IntentForResult[1];
        Formulario form = open(host, menu, request, "Operaciones", "Consultas", "Consulta de stock");
        ((EditText) form.formItemList.findViewWithTag("input")).setText("LEC-1");
        // One pending answer, the consult, which waits until the menu sends it.
        TextView drawer = send(host, menu, request[0], form, 1);

        assertTrue(host.waitFor(() -> "Respuesta recibida".contentEquals(drawer.getText())));
        List<JsonNode> answers = host.backend.posted("answers");
        JsonNode sent = answers.get(answers.size() - 1);
        assertEquals("frm-consulta-stock", sent.path("form_token").asText());
        assertEquals("LEC-1", sent.path("inputResponseList").get(0).path("input_respuesta").asText());
        // Once the server accepts it, the answer moves from pending to done.
        assertEquals(1, new FormularioRespuestaDAC(menu).findRealizadas().size());

        // The menu then starts FormSubmitResponse to show the server's reply to the consult.
        Intent result = shadowOf(menu).getNextStartedActivity();
        assertEquals(FormSubmitResponse.class.getName(), result.getComponent().getClassName());
        String shown = AppHost.screenText(host.start(result));
        // The reply shows each label followed by its value on its own line, with the stock split
        // by location.
        assertTrue(shown, shown.contains("Producto\nLeche 1 L\nStock\n120\nBodega central: 100\nLocal: 20\n"));
    }

    @Test
    public void autoResponsesOpenTheirListAndEachResult() {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        IntentForResult[] request = new IntentForResult[1];
        Formulario form = open(host, menu, request, "Operaciones", "Consultas", "Evaluación de productos");
        AppHost.viewWithText(form, "Bajo 5 °C").performClick();
        AppHost.viewWithText(form, "15 días").performClick();
        TextView drawer = send(host, menu, request[0], form, 1);
        assertTrue(host.waitFor(() -> "Respuesta recibida".contentEquals(drawer.getText())));

        // The drawer's autoRespuesta button opens MenuAutoRespuesta, which lists the options
        // chosen.
        menu.findViewById(R.id.autoRespuesta).performClick();
        Activity list = host.next(menu);
        assertEquals(MenuAutoRespuesta.class, list.getClass());
        assertTrue(AppHost.screenText(list).contains("Bajo 5 °C\n15 días\n"));
        // Tapping an option opens the auto-response text tied to it.
        CampaignMenuTest.tap(host, list, "15 días");
        String shown = AppHost.screenText(host.next(list));
        assertTrue(shown, shown.contains("Un yogur abierto dura unos 3 días refrigerado."));
    }

    @Test
    public void withTheServerUnreachableOrNoNetworkTheAnswerStaysPending() {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        IntentForResult[] request = new IntentForResult[1];
        Formulario form = open(host, menu, request, "Operaciones", "Consultas", "Evaluación de productos");
        AppHost.viewWithText(form, "Bajo 5 °C").performClick();
        int before = host.backend.posted("answers").size();
        // Stopping the host makes the server unreachable while the network still reports as
        // connected.
        host.stop();
        TextView drawer = send(host, menu, request[0], form, 1);

        String saved = menu.getString(R.string.txt_offline_saved_response);
        assertTrue(host.waitFor(() -> saved.contentEquals(drawer.getText())));
        assertEquals(1, new FormularioRespuestaDAC(menu).findPendientes().size());
        // Nothing reached the backend while it was stopped.
        assertEquals(before, host.backend.posted("answers").size());

        // A new answer from the drawer's button; with no network at all the drawer doesn't try the
        // server, and that answer stays pending too.
        menu.findViewById(R.id.agregarRespuesta).performClick();
        // No rows are tapped, because the drawer's button has already started the form for a
        // result.
        form = open(host, menu, request);
        AppHost.viewWithText(form, "Bajo 5 °C").performClick();
        // Clearing the active network info makes the app see no connection at all.
        shadowOf(menu.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Two answers are pending now, because the first one is still unsent.
        TextView second = send(host, menu, request[0], form, 2);
        String none = menu.getString(R.string.error_no_internet_connection);
        assertTrue(host.waitFor(() -> none.contentEquals(second.getText())));
        assertEquals(2, new FormularioRespuestaDAC(menu).findPendientes().size());
    }
}
