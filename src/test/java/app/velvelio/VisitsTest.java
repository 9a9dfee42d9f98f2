/*
 * Drives the visits flow under Robolectric: from the campaigns menu into the Visitas service,
 * through VisitaDetalle to the VisitaListaForm list of the group's forms, and into each
 * Formulario. The helpers find a view by its exact text and click its nearest clickable ancestor,
 * and they answer the latest alert dialog. They also move the list screen's lifecycle by hand, so
 * the list is stopped while a form is open and restarted once the form finishes. The first test
 * checks the rule that one form must come before another, saves the visit as a draft, renames and
 * resumes it, fills the second form and finishes. It then expects one posted form group holding
 * two answer ids and no auto-saved draft left. The second test checks that finishing is refused
 * while a required form is missing, then deletes a draft and expects its answers and group rows to
 * be gone.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A visit: a service with form groups, its forms, its drafts, and the finished group on the server. */
@RunWith(ApacheHttpRunner.class)
public class VisitsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the view that shows the text, or the nearest parent that takes taps. */
    void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches case-insensitively on any part of the text, so matches are
        // narrowed to views whose whole text is equal. The assertion then demands exactly one,
        // with the text as the failure message. Every match is cast to TextView.
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        assertEquals(text, 1, found.size());
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        host.idle();
    }

    static View window(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The visit's form list screen, kept under a controller so it can come back to the front. */
    ActivityController<VisitaListaForm> list(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(VisitaListaForm.class.getName())) intent = shadowOf(from).getNextStartedActivity();
        // setup() takes the screen through create, start and resume and makes it visible. The wait
        // then holds until the progress bar view has left the hierarchy, before the caller reads
        // the list.
        ActivityController<VisitaListaForm> c = Robolectric.buildActivity(VisitaListaForm.class, intent).setup();
        host.waitFor(() -> c.get().findViewById(R.id.progressBar) == null);
        return c;
    }

    /** Taps the form in the list, fills it through the given step and sends it; the list comes back to the front. */
    void fill(ActivityController<VisitaListaForm> list, String title, java.util.function.Consumer<Formulario> values) {
        tap(window(list.get()), title);
        Formulario form = MoreMenu.opened(host, list.get(), Formulario.class);
        host.waitFor(() -> window(form).findViewWithTag("input") != null);
        // The list is paused and stopped as the open form covers it, and brought back through
        // restart, start and resume after the form finishes, so the list's own callbacks see the
        // full round trip.
        list.pause().stop();
        values.accept(form);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        tap(window(form), "Enviar");
        // A successful send is recognized only by the form finishing by itself with RESULT_OK; the
        // list is restarted after that.
        assertTrue(host.waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        list.restart().start().resume();
    }

    void press(int button) {
        alert().getButton(button).performClick();
        host.idle();
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** From the launcher to the visits service's screen. */
    Intent visits() {
        MenuCampanas menu = CampaignMenuTest.menu(host);
        tap(window(menu), "Operaciones");
        tap(window(menu), "Terreno");
        tap(window(menu), "Visitas");
        // The intent is returned rather than started, so a test can open the same visit screen
        // again later, as both tests do after leaving the list.
        return shadowOf(menu).getNextStartedActivity();
    }

    void arrival(Formulario form) {
        ((TextView) window(form).findViewWithTag("datetime")).setText("06/03/2024 10:00");
        ((TextView) window(form).findViewWithTag("input")).setText("Juan Soto");
    }

    /** Leaves the form list, keeping the visit as a draft. */
    void leave(ActivityController<VisitaListaForm> list) {
        tap(window(list.get()), "Salir");
        assertEquals(list.get().getString(R.string.alert_form_closing_visita_fl_borrador_saved), shadowOf(alert()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        MoreMenu.opened(host, list.get(), MenuCampanas.class);
    }

    @Test
    public void aVisitIsStartedFilledKeptAsARenamedDraftResumedAndFinished() throws Exception {
        Intent visitas = visits();
        VisitaDetalle detalle = host.start(visitas);
        tap(window(detalle), "Iniciar");
        ActivityController<VisitaListaForm> list = list(detalle);
        // Each row shows the form's title followed by a done-of-needed count; both forms start at
        // 0 de 1.
        assertTrue(AppHost.screenText(list.get()).contains("Registro de llegada\n0 de 1\nToma de pedido\n0 de 1"));

        // The order needs the arrival first: the app says so and opens nothing.
        tap(window(list.get()), "Toma de pedido");
        assertEquals(list.get().getString(R.string.alert_form_form_group_1) + "\nRegistro de llegada", shadowOf(alert()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Every activity started after the refused tap is drained, and each must have no
        // component, so no form screen was opened.
        for (Intent i; (i = shadowOf(list.get()).getNextStartedActivity()) != null; ) assertTrue(i.getComponent() == null);

        fill(list, "Registro de llegada", this::arrival);
        assertTrue(AppHost.screenText(list.get()).contains("Registro de llegada\n1 de 1"));
        leave(list);

        // The draft is listed on the visit screen; rename it, then resume it.
        detalle = host.start(visitas);
        View drafts = detalle.findViewById(R.id.recycler_borradores_grupos_formularios_list);
        tap(drafts, "Visita a cliente");
        // Tapping a draft opens a dialog of actions. Its set-title entry opens an alert whose view
        // is the EditText for the new name.
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.getWindow().getDecorView(), detalle.getString(R.string.text_set_title));
        ((EditText) shadowOf(alert()).getView()).setText("Cliente Pérez");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.screenText(detalle).contains("Cliente Pérez"));
        tap(drafts, "Cliente Pérez");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detalle.getString(R.string.text_resume));
        list = list(detalle);
        assertTrue(AppHost.screenText(list.get()).contains("Registro de llegada\n1 de 1"));

        fill(list, "Toma de pedido", form -> {
            // The product row, the grandparent of the placeholder text, is held now, while the
            // placeholder can still be found; its tag carries the list response checked after the
            // pick.
            View product = (View) AppHost.viewWithText(form, "Seleccione una opción").getParent().getParent();
            tap(window(form), "Seleccione una opción");
            Activity items = MoreMenu.opened(host, form, ListViewActivity.class);
            tap(window(items), "Jugo 1,5 L");
            // Robolectric does not deliver the picker's result by itself, so the result code and
            // intent that ListViewActivity set are handed to the form as its activity result.
            shadowOf(form).receiveResult(new Intent(form, ListViewActivity.class), shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
            assertTrue(host.waitFor(() -> "3112".equals(((app.velvelio.entities.responses.NtFormListResponse) product.getTag()).getValue())));
            ((TextView) window(form).findViewWithTag("input")).setText("12");
        });

        // Finishing sends it, through the responses sync the menu asks for.
        tap(window(list.get()), "Finalizar");
        press(AlertDialog.BUTTON_POSITIVE);
        Activity back = MoreMenu.opened(host, list.get(), MenuCampanas.class);
        host.waitFor(() -> back.findViewById(R.id.progressBar) == null);
        host.sync("app.velvelio.responses");
        List<JsonNode> groups = host.backend.posted("formGroups");
        assertEquals(1, groups.size());
        assertEquals("grp-visita", groups.get(0).path("ntFormGroupsToken").asText());
        // Two answer ids, one for the arrival form and one for the order form, both tied to the
        // group's token.
        assertEquals(2, groups.get(0).path("ntFormResponseIdList").size());
        // The local group row is built from the service's name and the draft's new name, joined by
        // " : ".
        assertEquals("Visita a cliente : Cliente Pérez", new FormGroupResponseDAC(back).findByState("2200").get(0).getTitulo());
        // Finishing must also clear the auto-saved draft group that leaving the list created.
        assertEquals(0, new CampaignFormGroupDAC(back).countByStateIn(VisitaDetalle.ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO));
    }

    @Test
    public void finishingWaitsForTheRequiredFormAndADeletedDraftTakesItsAnswers() throws Exception {
        Intent visitas = visits();
        VisitaDetalle detalle = host.start(visitas);
        tap(window(detalle), "Iniciar");
        ActivityController<VisitaListaForm> list = list(detalle);
        tap(window(list.get()), "Finalizar");
        // The refusal names each required form that is still missing with how many times it is
        // needed, here the arrival form once.
        assertEquals(list.get().getString(R.string.alert_form_form_group_3) + "\nRegistro de llegada 1 vez \n", shadowOf(alert()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        for (Intent i; (i = shadowOf(list.get()).getNextStartedActivity()) != null; ) assertTrue(i.getComponent() == null);

        fill(list, "Registro de llegada", this::arrival);
        leave(list);
        detalle = host.start(visitas);
        tap(detalle.findViewById(R.id.recycler_borradores_grupos_formularios_list), "Visita a cliente");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detalle.getString(R.string.text_delete));
        assertEquals(detalle.getString(R.string.txt_confirm_draft_deletion), shadowOf(alert()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new CampaignFormGroupDAC(detalle).countByStateIn(VisitaDetalle.ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO));
        // Deleting the draft must also remove the arrival answer it held and its unsent group row,
        // not just the draft entry.
        assertEquals(0, new app.velvelio.DAC.FormularioRespuestaDAC(detalle).findAll(false).size());
        assertEquals(0, new FormGroupResponseDAC(detalle).findByState(VisitaDetalle.ESTADO_CREADO_NO_SINCRONIZADO).size());
    }
}
