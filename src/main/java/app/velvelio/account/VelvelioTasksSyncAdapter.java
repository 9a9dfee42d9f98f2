/*
 * Uploads tasks that are stored locally but not yet marked synchronized, and marks them once the
 * server accepts the batch. onPerformSync loads the pending tasks from TaskDAC and converts each
 * database Task into the web-service Task shape, with string fields and UTC-formatted dates. It
 * sends them all in one TaskConexion request and, on an OK response state, sets each task's
 * synchronized flag and updates it. Failures are tallied in SyncResult rather than thrown, and a
 * final phase records the sync time and broadcasts STATUS_SUCCESS or STATUS_FAIL on the tasks
 * action.
 */
package app.velvelio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.R;
import app.velvelio.entities.database.Task;
import app.velvelio.entities.responses.Response;
import app.velvelio.services.AuthExceptionBroadcastReceiver;
import app.velvelio.wsclient.TaskConexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.UnknownException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Define a sync adapter for the app.
 */
public class VelvelioTasksSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The sync message broadcast action.
     */
    public static String BROADCAST_ACTION = "broadcast_tasks";
    /**
     * Extra parameter in the intent to identify the current sync status id.
     */
    public static String EXTRA_SYNC_STATUS_ID = "status_id";
    /**
     * Extra parameter in the intent to identify the current sync status message.
     */
    public static String EXTRA_SYNC_STATUS_MESSAGE = "sync_status_message";

    /**
     * Constant to identify status.
     */
    public static int STATUS_PROCESSING = 2;
    public static int STATUS_FINISHED = 8;
    /**
     * Final status values: STATUS_SUCCESS goes out only when every SyncResult counter is still
     * zero at the end of a run, otherwise STATUS_FAIL.
     */
    public static int STATUS_SUCCESS = 9;
    public static int STATUS_FAIL = 10;

    protected AccountManager mAccountManager;
    protected Context mContext;

    public VelvelioTasksSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Runs on the adapter's own worker thread, so the blocking DAC and network calls are allowed
     * here; account, extras, authority and provider are not used.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider,
                              SyncResult syncResult) {

        // Declared outside the try so the final phase can reuse bcintent; response is assigned
        // only when there are pending tasks.
        Response response;
        Intent bcintent;
        SettingsDAC objSettings = new SettingsDAC(getContext());

        try {
            bcintent = new Intent();
            bcintent.setAction(BROADCAST_ACTION);
            bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
            bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_syncing_tasks));
            getContext().sendBroadcast(bcintent);

            // Hace una petición para enviar las tareas aún no sincronizadas
            TaskConexion objTaskConexion = new TaskConexion(mContext);
            TaskDAC objTask = new TaskDAC(mContext);
            List<Task> tasksNotSynchronized = objTask.getAllTasksNotSynchronized();
            // A null or empty pending list skips the request entirely, and since no counter is
            // raised the run then reports STATUS_SUCCESS.
            if (tasksNotSynchronized != null && tasksNotSynchronized.size() > 0) {
                app.velvelio.entities.responses.Task objTaskWS;
                List<app.velvelio.entities.responses.Task> objListTaskWS = new ArrayList<>();
                // One formatter serves the whole loop, and pinning it to UTC makes the strings
                // independent of the device time zone, so a time of 09:05:07 UTC is sent as its
                // day, month and year followed by 09:05:07 wherever the phone is.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                for (Task pendingTask : tasksNotSynchronized) {
                    objTaskWS = new app.velvelio.entities.responses.Task();
                    // Numeric and boolean fields are sent as text through String.valueOf, so a
                    // draft task sends the string true in its draft field.
                    objTaskWS.setCompleted(String.valueOf(pendingTask.getCompleted()));
                    // The creation time is formatted without a null check, as is
                    // formResponseCreatedAt below, so both must be set on every pending task; a
                    // null would make format throw and end the run through the catch list.
                    objTaskWS.setCreatedAt(sdf.format(pendingTask.getCreatedAt()));

                    // Completion and reminder dates are optional, so a missing one is sent as null
                    // rather than formatted.
                    if (pendingTask.getDateCompleted() == null) {
                        objTaskWS.setDateCompleted(null);
                    } else {
                        objTaskWS.setDateCompleted(sdf.format(pendingTask.getDateCompleted()));
                    }

                    if (pendingTask.getDateReminder() == null) {
                        objTaskWS.setDateReminder(null);
                    } else {
                        objTaskWS.setDateReminder(sdf.format(pendingTask.getDateReminder()));
                    }

                    objTaskWS.setDraft(String.valueOf(pendingTask.isDraft()));
                    objTaskWS.setElementId(pendingTask.getElementId());
                    objTaskWS.setElementType(pendingTask.getElementType());
                    objTaskWS.setFormResponseCreatedAt(sdf.format(pendingTask.getFormResponseCreatedAt()));
                    objTaskWS.setFormResponseId(String.valueOf(pendingTask.getFormResponseId()));
                    objTaskWS.setLocationReminder(pendingTask.getLocationReminder());
                    objTaskWS.setTask(pendingTask.getTask());
                    // toString likewise expects the task id to be present on every pending task.
                    objTaskWS.setTaskId(pendingTask.getTaskId().toString());
                    objTaskWS.setTokenForm(pendingTask.getTokenForm());
                    objTaskWS.setTokenUser(pendingTask.getTokenUser());
                    objTaskWS.setType(String.valueOf(pendingTask.getType()));
                    objListTaskWS.add(objTaskWS);
                }

                // All pending tasks travel in one request, so the marking below applies to the
                // whole batch or to none of it.
                response = objTaskConexion.sendTasks(objListTaskWS);

                bcintent = new Intent();
                bcintent.setAction(BROADCAST_ACTION);
                bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                // This processing broadcast goes out after the request returns and before its
                // state is checked.
                bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_reading_message));
                getContext().sendBroadcast(bcintent);

                // Only an OK state marks the tasks as synced. Any other state counts as a soft
                // error, so the tasks keep their flag and the run ends with STATUS_FAIL.
                if (response.getState().intValue() == Response.RESPONSE_STATUS_OK.intValue()) {
                    // Only the tasks loaded at the start of this run are marked, so tasks stored
                    // while the request was in flight stay pending for the next run.
                    for (Task t : tasksNotSynchronized) {
                        //Marcamos como sincronizado los que se han ido guardando.
                        t.setSynchronizedTask((short) 1);
                        try {
                            // The flag set on the object lasts only once this write succeeds; if
                            // it throws one of the two caught exceptions, the task is logged and
                            // skipped and the run still counts as a success.
                            objTask.updateTask(t);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    syncResult.stats.numIoExceptions++;
                }
                tasksNotSynchronized.clear();
            }

        } catch (final IOException e) {
            // I/O-style failures (IOException, no connection, illegal state, null response state,
            // unstable connection) raise numIoExceptions, which the Android sync framework treats
            // as a soft error.
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (NoInternetConnection e) {
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (NotAllowedConnectionTypeException e) {
            // Connection-type, unknown, server 500, empty-response and catch-all failures count as
            // conflicts; a failure before the response check leaves every pending task unmarked.
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        } catch (NotAuthorizedException e) {
            // The broadcast carries no extras; only its action identifies it to
            // AuthExceptionBroadcastReceiver.
            syncResult.stats.numAuthExceptions++;
            // Avisamos del error de autenticación
            Intent intent = new Intent();
            intent.setAction(AuthExceptionBroadcastReceiver.BROADCAST_ACTION);
            getContext().sendBroadcast(intent);
            e.printStackTrace();
        } catch (UnknownException e) {
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        } catch (NullResponseStateException e) {
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (Error500Exception e) {
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        } catch (EmptyResponse e) {
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        } catch (NoStableConnectionException e) {
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (Exception e) {
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        }
        // Runs after every outcome, so the last tasks sync time is written even when the upload
        // failed; if storing it or the time lookup throws, the exception is dropped and no final
        // status broadcast goes out.
        try {
            // Stores lastTasksSyncTime with TrueTime value
            objSettings.setLastTasksSyncTime(BaseActivity.getTrueTime(mContext));

            // A non-OK response state adds to numIoExceptions above, so it lands here as
            // STATUS_FAIL with the generic unknown_error text, just like a thrown error.
            if (syncResult.stats.numIoExceptions <= 0 && syncResult.stats.numAuthExceptions <= 0 &&
                    syncResult.stats.numConflictDetectedExceptions <= 0) {
                bcintent = new Intent();
                bcintent.setAction(BROADCAST_ACTION);
                bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_SUCCESS);
                bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_sync_finished));
                getContext().sendBroadcast(bcintent);
            } else {
                bcintent = new Intent();
                bcintent.setAction(BROADCAST_ACTION);
                bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_FAIL);
                bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.unknown_error));
                getContext().sendBroadcast(bcintent);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }
}
