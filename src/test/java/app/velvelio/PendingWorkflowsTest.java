/*
 * Drives the pending-workflows screen through AppHost. Each test seeds the backend or the local
 * database, opens CampanasVigentes from MenuCampanas' notification button, and waits until the
 * progress bar has left the layout. It then inspects the rows and follows the intent that a tapped
 * row starts. The second test hands Formulario's result back to the list by hand, which posts the
 * answer and reports it in the drawer.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.entities.database.Task;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * Workflows assigned on the server, listed in CampanasVigentes with their expiry, open their
 * form; an answered one is sent from this screen's drawer and leaves the list.
 */
@RunWith(ApacheHttpRunner.class)
public class PendingWorkflowsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** The workflow row whose title is the text. */
    static View row(CampanasVigentes screen, String title) {
        // The title TextView sits two levels inside the clickable row, so the lookup climbs two
        // parents. Any change to the row layout breaks every lookup that goes through this helper.
        return (View) AppHost.viewWithText(screen, title).getParent().getParent();
    }

    @Test
    public void anAssignedWorkflowShowsItsExpiryAndOpensItsForm() {
        // One expiry is in the future and one is in the past. The first row should count down
        // ("Vence en") and the second count up ("Vencida hace"). The returned hash is what the row
        // must pass on.
        String hash = host.backend.assignWorkflow("demo", "frm-basico", "01/01/2031 10:00");
        host.backend.assignWorkflow("demo", "frm-gasto", "01/01/2020 10:00");
        MenuCampanas menu = CampaignMenuTest.menu(host);
        menu.notificationClick(null);
        CampanasVigentes pending = (CampanasVigentes) host.next(menu);
        // The progress bar is removed once the list has loaded. Inspecting rows before that would
        // find none.
        assertTrue(host.waitFor(() -> pending.findViewById(R.id.progressBar) == null));

        View row = row(pending, "Workflow: Inspección básica");
        assertEquals("Fecha límite de atención: 01/01/2031 10:00", ((TextView) row.findViewById(R.id.wf_expires_at)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.expiration_time)).getText().toString().startsWith("Vence en "));
        View late = row(pending, "Workflow: Solicitud de gasto");
        assertTrue(((TextView) late.findViewById(R.id.expiration_time)).getText().toString().startsWith("Vencida hace "));

        row.performClick();
        // The row starts its form for a result and passes the hash that assignWorkflow returned as
        // the formToken extra.
        Intent open = shadowOf(pending).getNextStartedActivityForResult().intent;
        assertEquals(hash, open.getStringExtra("formToken"));
        Formulario form = host.start(open);
        assertTrue(host.waitFor(() -> AppHost.screenText(form).contains("Nombre del local")));
    }

    @Test
    public void anAnsweredWorkflowIsSentFromTheDrawerAndLeavesTheList() {
        // With a null expiry, the row's countdown view must be GONE rather than showing a time.
        String hash = host.backend.assignWorkflow("demo", "frm-evaluacion", null);
        MenuCampanas menu = CampaignMenuTest.menu(host);
        menu.notificationClick(null);
        CampanasVigentes pending = (CampanasVigentes) host.next(menu);
        assertTrue(host.waitFor(() -> pending.findViewById(R.id.progressBar) == null));
        View row = row(pending, "Workflow: Evaluación de productos");
        assertEquals(View.GONE, row.findViewById(R.id.expiration_time).getVisibility());
        row.performClick();
        IntentForResult request = shadowOf(pending).getNextStartedActivityForResult();
        Formulario form = host.start(request.intent);
        // Formulario creates botonEnviar only after loading. Waiting for the button and for the
        // loading dialog to close keeps the tap from reaching a null button.
        assertTrue(host.waitFor(() -> form.botonEnviar != null && !form.getLoading().isShowing()));
        AppHost.viewWithText(form, "Bajo 5 °C").performClick();
        // The clock moves forward four seconds before send is tapped, the same step every send in
        // these tests takes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        form.botonEnviar.performClick();
        assertTrue(host.waitFor(form::isFinishing));

        // Robolectric does not deliver activity results on its own. Passing the form's result code
        // and intent to the list by hand is what sets off the send from the drawer.
        shadowOf(pending).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TextView drawer = pending.findViewById(R.id.resultadoSincro);
        assertTrue(host.waitFor(() -> "Respuesta recibida".contentEquals(drawer.getText())));
        List<JsonNode> answers = host.backend.posted("answers");
        // The newest posted answer must carry the workflow's hash as form_token, which ties the
        // answer to its assignment.
        assertEquals(hash, answers.get(answers.size() - 1).path("form_token").asText());

        // Reopening the screen reloads the list. The answered workflow must not be among the new
        // rows.
        pending.notificationClick(null);
        CampanasVigentes again = (CampanasVigentes) host.next(pending);
        assertTrue(host.waitFor(() -> again.findViewById(R.id.progressBar) == null));
        assertFalse(AppHost.screenText(again).contains("Workflow: Evaluación de productos"));
    }

    @Test
    public void aDueReminderIsListedAndOpensItsTask() throws Exception {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        Task due = new Task();
        due.setTask("Llamar al cliente");
        due.setTokenUser(new SettingsDAC(menu).getToken());
        due.setTokenForm("frm-gasto");
        // The reminder time is one minute in the past, so the reminder counts as due when the list
        // loads. The settings token ties it to the logged-in user.
        due.setDateReminder(new Date(System.currentTimeMillis() - 60000));
        due.setCreatedAt(new Date());
        due.setFormResponseId(1);
        // create returns the stored task with its generated id. The opened screen must receive
        // that id as the taskId extra.
        int id = new TaskDAC(menu).create(due).getTaskId();
        menu.notificationClick(null);
        CampanasVigentes pending = (CampanasVigentes) host.next(menu);
        assertTrue(host.waitFor(() -> AppHost.screenText(pending).contains("Llamar al cliente")));

        ((View) AppHost.viewWithText(pending, "Llamar al cliente").getParent()).performClick();
        // Reminders open NewTask with a plain start, not a start for a result as workflows do.
        Intent open = shadowOf(pending).getNextStartedActivity();
        assertEquals(NewTask.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("taskId", 0));
    }
}
