/*
 * Fills a home-screen widget with reminder text for pending tasks. onUpdate reads the last stored
 * location and asks TaskDAC for the tasks due for notification at that point. It then writes into
 * one RemoteViews either a "no reminders" message or each task's fields; every task writes the
 * same view ids, so the last task in the list is the one left showing. A reload button is wired to
 * a broadcast that sends ACTION_APPWIDGET_UPDATE back to this provider with the same ids, which
 * runs onUpdate again. The same views are pushed to all the given widget ids.
 */
package app.velvelio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.Task;
import app.velvelio.helpers.VelvelioLocation;
import app.velvelio.helpers.VelvelioLocationPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class TaskWidget extends AppWidgetProvider {

    /**
     * Refreshed at the start of each onUpdate; the place checks inside the task loop compare
     * against it.
     */
    VelvelioLocationPoint actualPoint;
    /**
     * Day/month/year with 24-hour time; its zone is set to the device default on each onUpdate.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        TaskDAC taskDAC = new TaskDAC(context);
        FormularioDAC formularioDAC = new FormularioDAC(context);
        // The widget listens for no location itself: place reminders are checked against the last
        // location the app stored.
        actualPoint = new VelvelioLocation(context, new SettingsDAC(context)).getCurrentPoint();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.task_widget);
        List<Task> tasks = taskDAC.getTasksForNotifications(actualPoint);

        //widget_reminder_task_title, widget_task_form_name, widget_task_created_at, widget_task_description
        RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(context, R.layout.task_widget, null);
        ImageView notificationIcon = (ImageView) layout.findViewById(R.id.imageView2);
        TextView title = (TextView) layout.findViewById(R.id.widget_reminder_task_title);
        TextView formName = (TextView) layout.findViewById(R.id.widget_task_form_name);
        TextView description = (TextView) layout.findViewById(R.id.widget_task_description);
        TextView createdAt = (TextView) layout.findViewById(R.id.widget_task_created_at);

        sdf.setTimeZone(TimeZone.getDefault());

        // With no tasks, the congratulation text goes into the form-name slot and the title,
        // description and date are cleared.
        if (tasks.size() == 0) {
            views.setImageViewResource(notificationIcon.getId(), R.drawable.info_orange);
            views.setTextViewText(title.getId(), "");
            views.setTextViewText(formName.getId(), "Felicitaciones! No tiene recordatorios pendientes.");
            views.setTextViewText(description.getId(), "");
            views.setTextViewText(createdAt.getId(), "");
        }

        // Each pass overwrites the same views, so with tasks A then B the widget ends up showing
        // only B.
        for (Task task : tasks) {
            // Title priority: both date expiry and place match, then date only, then place only,
            // otherwise the generic title; isExpired and inPlace may each be evaluated twice per
            // task.
            if (task.isExpired(context) && task.inPlace(actualPoint)) {
                views.setTextViewText(title.getId(), "Recordatorio por Fecha y Lugar");
            } else if (task.isExpired(context)) {
                views.setTextViewText(title.getId(), "Recordatorio por Fecha");
            } else if (task.inPlace(actualPoint)) {
                views.setTextViewText(title.getId(), "Recordatorio por Lugar");
            }else {
                views.setTextViewText(title.getId(), "Recordatorio");
            }

            //Ahora busco el formulario
            Formulario mFormulario = null;
            // A ParseException is only printed and leaves the form null, so the form name falls
            // back to "-" just as when no form matches the token.
            try {
                mFormulario  = formularioDAC.findByToken(task.getTokenForm());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(mFormulario != null)
            {
                views.setTextViewText(formName.getId(), mFormulario.getFormularioName());
            }else{
                views.setTextViewText(formName.getId(), "-");
            }

            views.setImageViewResource(notificationIcon.getId(), R.drawable.nw_agenda);
            views.setTextViewText(description.getId(), task.getTask());
            views.setTextViewText(createdAt.getId(), "Fecha de creación: " + sdf.format(task.getCreatedAt()));
            layout.setClickable(true);
        }

        // The intent targets this provider explicitly with the update action and the current ids,
        // so a tap re-runs onUpdate for these same widgets.
        Intent intent = new Intent(context, TaskWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Need to update that your widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. Both branches use FLAG_UPDATE_CURRENT, so the new extras replace those of a
        // matching existing intent. Request code 0 is shared by all widgets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The reloadReminder view is the only one here that gets a click action.
        views.setOnClickPendingIntent(R.id.reloadReminder, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
