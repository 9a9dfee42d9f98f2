/*
 * Pulls the account's session list from the server and replaces the locally stored sessions with
 * it, reporting progress to the rest of the app through broadcasts. onPerformSync announces the
 * start, reads the stored token and asks SincronizacionConexion for the sessions. When any come
 * back, it wipes the SessionDAC table and inserts one database row per session. Failures are
 * tallied in the SyncResult counters instead of being rethrown, and a second phase records the
 * sync time and turns those counters into one final success or failure broadcast.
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
import app.velvelio.DAC.SessionDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.R;
import app.velvelio.entities.responses.Session;
import app.velvelio.services.AuthExceptionBroadcastReceiver;
import app.velvelio.wsclient.SincronizacionConexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.UnknownException;

import java.io.IOException;
import java.util.List;

/**
 * Sincronización de sesiones
 */
public class VelvelioSessionsSyncAdapter extends AbstractThreadedSyncAdapter {
    /** The sync message broadcast action. */
    public static String BROADCAST_ACTION = "broadcast_sessions";
    /** Extra parameter in the intent to identify the current sync status id. */
    public static String EXTRA_SYNC_STATUS_ID = "status_id";
    /** Extra parameter in the intent to identify the current sync status message. */
    public static String EXTRA_SYNC_STATUS_MESSAGE = "sync_status_message";

    /** Constant to identify status. */
    public static int STATUS_PROCESSING = 2;
    public static int STATUS_FINISHED = 8;
    /**
     * Sent with the final broadcast when all three SyncResult counters are still zero; STATUS_FAIL
     * goes out when any of them is above zero.
     */
    public static int STATUS_SUCCESS = 9;
    public static int STATUS_FAIL = 10;

    protected AccountManager mAccountManager;
    protected Context mContext;

    /**
     * The AccountManager is looked up once here and kept in the field, and mContext is the same
     * object that getContext() returns.
     */
    public VelvelioSessionsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Runs on the worker thread that AbstractThreadedSyncAdapter starts for the sync, so blocking
     * network and database calls are allowed here; account, extras, authority and provider are not
     * read.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider,
                              SyncResult syncResult) {

        SettingsDAC objSettings = new SettingsDAC(getContext());

        try {
            Intent bcintent = new Intent();
            bcintent.setAction(BROADCAST_ACTION);
            bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
            bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_syncing_sessions));
            getContext().sendBroadcast(bcintent);
            String MyToken = objSettings.getToken();

            SessionDAC objSession = new SessionDAC(mContext);

            SincronizacionConexion objSinc = new SincronizacionConexion(mContext);

            // Whatever this call throws is handled by the catch list below, so no exception leaves
            // onPerformSync from the request.
            List<Session> sessions = objSinc.requestSessions(MyToken);

            int cnTotal = sessions.size();
            // Local rows are cleared only when the server returned at least one session, so an
            // empty reply leaves the previously stored list in place rather than emptying it.
            if (cnTotal > 0) {
                objSession.deleteAll();
                int cnCurrent = 0;
                for (Session session : sessions) {
                    Intent bcintentInProgress = new Intent();
                    bcintentInProgress.setAction(BROADCAST_ACTION);
                    bcintentInProgress.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                    // cnCurrent is pre-incremented inside the message, so with three sessions
                    // listeners receive the suffixes 1/3, 2/3 and 3/3 in that order.
                    bcintentInProgress.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_processing_sessions) + " " + (++cnCurrent) + "/" + cnTotal);
                    getContext().sendBroadcast(bcintentInProgress);
                    // Fields are copied one by one from the response entity into a new database
                    // entity, so a field added to either Session class is not stored unless it is
                    // copied here too.
                    app.velvelio.entities.database.Session objBd = new app.velvelio.entities.database.Session();
                    objBd.setPlatform(session.getPlatform());
                    objBd.setAppVersion(session.getAppVersion());
                    objBd.setCreatedAt(session.getCreatedAt());
                    objBd.setDateOfLastRequest(session.getDateOfLastRequest());
                    objBd.setCurrentSession(session.getCurrentSession());
                    objBd.setApp(session.getApp());
                    objBd.setPhone(session.getPhone());
                    objBd.setPhoneOsVersion(session.getPhoneOsVersion());
                    try {
                        // A row that throws one of these two exceptions is only logged and no
                        // counter is raised, so the loop moves on and the run can still end with
                        // STATUS_SUCCESS.
                        objSession.create(objBd);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                sessions.clear();
            }

        } catch (final IOException e) {
            // The Android sync framework treats numIoExceptions as a soft error and the auth and
            // conflict counts as hard errors; I/O, no-connection, illegal-state, null-state and
            // unstable-connection failures go to the first group.
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (NoInternetConnection e) {
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (NotAllowedConnectionTypeException e) {
            // Connection-type, unknown, server 500 and empty-response failures, plus the final
            // catch-all, are recorded as conflicts rather than I/O errors.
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
            // Comes last so the specific handlers above win; a null session list, for instance,
            // throws NullPointerException at size() and lands here.
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        }
        // Runs after either outcome, so the last sync time is stored even after an error; if
        // storing it or the time lookup throws, the exception is dropped and no final status
        // broadcast is sent.
        try {
            // Stores lastSessionsSyncTime with TrueTime value
            objSettings.setLastSessionsSyncTime(BaseActivity.getTrueTime(mContext));

            // Any increment from the catches above turns the outcome into STATUS_FAIL with the
            // generic unknown_error text, whatever the failure was.
            if (syncResult.stats.numIoExceptions <= 0 && syncResult.stats.numAuthExceptions <= 0 &&
                    syncResult.stats.numConflictDetectedExceptions <= 0) {
                Intent bcintent = new Intent();
                bcintent.setAction(BROADCAST_ACTION);
                bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_SUCCESS);
                bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_sync_finished));
                getContext().sendBroadcast(bcintent);
            } else {
                Intent bcintent = new Intent();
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
