/*
 * Runs from login and first download through the campaign menu to a form, and from that form to
 * NewTask, which saves tasks with a date or place reminder. openForm leaves the campaign screen in
 * menu, because the main test later opens the "Más" menu from it. tapAndAnswer waits past the
 * progress dialog for the app's answer, reads it and dismisses it. The main test saves a place
 * task and a date task, saves the form as a draft, marks the place task done from Mis tareas,
 * checks each filter and reads the widget twice. The second test checks that each missing field
 * stops the save and nothing is stored.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.velvelio.DAC.TaskDAC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Tasks and reminders: made in NewTask from a form, listed, filtered, marked done, shown in the widget. */
@RunWith(ApacheHttpRunner.class)
public class TasksTest {

    private final AppHost host = new AppHost();
    /**
     * Set by openForm; the main test opens the "Más" menu from it, so openForm must run first.
     */
    private Activity menu;

    @After
    public void stop() {
        host.stop();
    }

    /** From the launcher to the form the menu path names; the campaigns screen stays in menu. */
    Formulario openForm(String... path) {
        menu = FirstDownloadTest.logInAndDownload(host, "demo", "demo123");
        for (String title : path) {
            ((MenuCampanas) menu).menuSelected((View) AppHost.viewWithText(menu, title).getParent());
            // The tap goes to the row, which is the title's parent; idling lets the next menu
            // level appear before the next title is looked up.
            host.idle();
        }
        // The last title opens the form; the wait below holds until its new-task button is
        // visible.
        Formulario form = (Formulario) host.next(menu);
        assertTrue(host.waitFor(() -> form.findViewById(R.id.new_task_general).getVisibility() == View.VISIBLE));
        return form;
    }

    NewTask newTask(Formulario form, String text) {
        form.findViewById(R.id.new_task_general).performClick();
        // The click starts NewTask, and the text is set before any save is tried.
        NewTask task = (NewTask) host.next(form);
        ((EditText) task.findViewById(R.id.task_text)).setText(text);
        return task;
    }

    /** Taps the button, waits for the app's alert and returns its message, tapping its button. */
    String tapAndAnswer(View button) {
        button.performClick();
        // The saving screens show a progress dialog first.
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the button click dismisses the dialog.
        String message = shadowOf(alert).getMessage().toString();
        // getButton returns null when the alert has no negative button, and this click would then
        // throw.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        return message;
    }

    @Test
    public void remindersByDateAndPlaceAreListedFilteredMarkedDoneAndTheDueOneIsInTheWidget() {
        LocationManager gps = AppHost.gpsOn();
        Formulario form = openForm("Operaciones", "Terreno", "Gastos", "Solicitud de gasto");

        // By place: the device's location picked on the search map.
        NewTask placed = newTask(form, "Revisar bodega");
        ((ToggleButton) placed.findViewById(R.id.switchLugar)).setChecked(true);
        placed.findViewById(R.id.locationSection).performClick();
        // The location section starts the map picker for a result; the test starts the picker from
        // that intent and later returns the picker's result by hand.
        Intent request = shadowOf(placed).getNextStartedActivity();
        LocationMapSearchBar picker = host.start(request);
        // The fix comes after the picker has started, and the wait below holds until the picker's
        // overlay has taken it.
        AppHost.fix(gps, -33.45, -70.66);
        MapView map = picker.findViewById(R.id.mapview);
        // The first fix moves the position marker, which stays on the map, to the device's place.
        assertTrue(host.waitFor(() -> picker.myLocationOverlay.getLocation() != null
                && picker.myLocationOverlay.getLocation().getLatitude() == -33.45));
        assertTrue(map.getOverlays().contains(picker.myLocationOverlay));
        AppHost.viewWithText(picker, "Mi ubicación").performClick();
        AppHost.viewWithText(picker, "Confirmar").performClick();
        // Robolectric does not pass results between activities on its own, so the picker's result
        // code and intent are delivered to NewTask against the original request.
        shadowOf(placed).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(placed.getString(R.string.task_alert_save_success), tapAndAnswer(AppHost.viewWithText(placed, "Guardar")));
        // The saved place is "lat,lon" from the fix: -33.45 and -70.66 give "-33.45,-70.66".
        assertEquals("-33.45,-70.66", new TaskDAC(form).getAllTasks(0).get(0).getLocationReminder());

        // By date: today at this time, through the date then the time picker.
        NewTask dated = newTask(form, "Llamar al cliente");
        ((ToggleButton) dated.findViewById(R.id.switchFecha)).setChecked(true);
        ((LinearLayout) dated.findViewById(R.id.dateSection)).findViewWithTag("datetime").performClick();
        // Idling lets the date dialog open; its positive button accepts today, and after the next
        // idle the time dialog's positive button accepts the current time.
        host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(dated.getString(R.string.task_alert_save_success), tapAndAnswer(AppHost.viewWithText(dated, "Guardar")));
        // A successful save finishes NewTask; the refused saves in the other test leave it open.
        assertTrue(dated.isFinishing());

        form.findViewById(R.id.view_tasks).performClick();
        String list = AppHost.screenText(host.next(form));
        // The trailing newline makes each match end where the title ends, so a longer title that
        // only begins with it does not count.
        assertTrue(list, list.contains("Llamar al cliente\n") && list.contains("Revisar bodega\n"));

        // Saved as a draft, the tasks belong to it and can be marked done from "Mis tareas".
        assertEquals(form.getString(R.string.txt_draft_save_success), tapAndAnswer(form.findViewById(R.id.draftSaver)));
        // The widget shows the last task due, the older one: due by place, at the device's last location.
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget has the provider draw the widget now, and its view is read straight away.
        View placeWidget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(TaskWidget.class, R.layout.task_widget));
        assertEquals("Recordatorio por Lugar", ((TextView) placeWidget.findViewById(R.id.widget_reminder_task_title)).getText().toString());
        ((BaseMainMenuActivity) menu).moreClick(null);
        Activity more = host.next(menu);
        ((View) AppHost.viewWithText(more, "Mis tareas").getParent()).performClick();
        AllTasks tasks = (AllTasks) host.next(more);
        ((View) AppHost.viewWithText(tasks, "Revisar bodega").getParent()).performClick();
        NewTask done = (NewTask) host.next(tasks);
        // The completed answer confirms the done mark; the tasks list stays open underneath.
        assertEquals(done.getString(R.string.task_button_action_complete), tapAndAnswer(AppHost.viewWithText(done, "Marcar como realizada")));

        AppHost.viewWithText(tasks, "Completadas").performClick();
        // rows sorts the titles, so the list's own order does not matter.
        assertEquals("Revisar bodega", rows(tasks));
        AppHost.viewWithText(tasks, "Pendientes").performClick();
        assertEquals("Llamar al cliente", rows(tasks));
        AppHost.viewWithText(tasks, "Todas").performClick();
        // "Todas" shows both tasks, joined in sorted order.
        assertEquals("Llamar al cliente,Revisar bodega", rows(tasks));

        // The widget shows the pending task whose date has come.
        int id = shadowOf(widgets).createWidget(TaskWidget.class, R.layout.task_widget);
        // A second widget is drawn after the place task was marked done, so the due pending task
        // is now the date one.
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("Llamar al cliente", ((TextView) widget.findViewById(R.id.widget_task_description)).getText().toString());
        assertEquals("Recordatorio por Fecha", ((TextView) widget.findViewById(R.id.widget_reminder_task_title)).getText().toString());
    }

    /** The task titles the list shows, sorted. */
    static String rows(Activity tasks) {
        // Rows without a task_title_label child are skipped; an empty list gives "".
        java.util.List<String> titles = new java.util.ArrayList<>();
        LinearLayout list = tasks.findViewById(R.id.all_tasks);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.task_title_label);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        java.util.Collections.sort(titles);
        return String.join(",", titles);
    }

    @Test
    public void aTaskWithNoTextOrAnUnchosenDateOrPlaceIsStoppedBeforeSaving() {
        Formulario form = openForm("Operaciones", "Terreno", "Gastos", "Solicitud de gasto");
        // Two spaces as text: the save must treat the text as empty.
        NewTask task = newTask(form, "  ");
        assertTrue(tapAndAnswer(AppHost.viewWithText(task, "Guardar")).startsWith("Completa todos los campos requeridos"));
        ((EditText) task.findViewById(R.id.task_text)).setText("Revisar bodega");
        ((ToggleButton) task.findViewById(R.id.switchFecha)).setChecked(true);
        // With the date switch on but no date chosen, the save is refused with the date message;
        // the place switch gets the matching message.
        assertTrue(tapAndAnswer(AppHost.viewWithText(task, "Guardar")).startsWith("Si deseas activar el recordatorio por fecha"));
        ((ToggleButton) task.findViewById(R.id.switchFecha)).setChecked(false);
        ((ToggleButton) task.findViewById(R.id.switchLugar)).setChecked(true);
        assertTrue(tapAndAnswer(AppHost.viewWithText(task, "Guardar")).startsWith("Si deseas activar el recordatorio por lugar"));
        // The refused saves keep the screen open, and the count of 0 confirms that none of the
        // three attempts stored a task.
        assertFalse(task.isFinishing());
        assertEquals(0, new TaskDAC(task).getNumberOfTasks());
    }
}
