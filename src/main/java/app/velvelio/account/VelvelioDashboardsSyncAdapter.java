/*
 * Runs on the thread the sync framework gives it. It broadcasts a processing status, asks the
 * server for the dashboards with the saved token, and stores a database entity copied from each
 * response. Each kind of failure is counted in SyncResult's stats. The last sync time is then
 * saved whatever the outcome, and one final broadcast reports success or failure according to
 * syncResult.hasError.
 */
package app.velvelio.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.DashboardDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.R;
import app.velvelio.entities.responses.Dashboard;
import app.velvelio.services.AuthExceptionBroadcastReceiver;
import app.velvelio.wsclient.SincronizacionConexion;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;

import java.io.IOException;
import java.util.List;

/**
 * Sincronización de dashboards (authority app.velvelio.dashboards): como la primera descarga
 * (AsyncDataSynchronization.dashboardsSynchronization), reemplaza los dashboards guardados por los
 * del servidor cuando llega al menos uno. Avisa el avance y el resultado en BROADCAST_ACTION.
 */
public class VelvelioDashboardsSyncAdapter extends AbstractThreadedSyncAdapter {
    /** The sync message broadcast action. */
    public static String BROADCAST_ACTION = "broadcast_dashboards";
    /** Extra parameter in the intent to identify the current sync status id. */
    public static String EXTRA_SYNC_STATUS_ID = "status_id";
    /** Extra parameter in the intent to identify the current sync status message. */
    public static String EXTRA_SYNC_STATUS_MESSAGE = "sync_status_message";

    /** Constant to identify status. */
    public static int STATUS_PROCESSING = 2;
    public static int STATUS_SUCCESS = 9;
    public static int STATUS_FAIL = 10;

    public VelvelioDashboardsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Used both for the request token and for saving the sync time at the end.
        SettingsDAC settings = new SettingsDAC(getContext());
        // Sent before the request, so listeners hear of the sync even when it then fails.
        enviarEstado(STATUS_PROCESSING, getContext().getString(R.string.txt_getting_dashboards));
        try {
            List<Dashboard> dashboards = new SincronizacionConexion(getContext()).requestDashboards(settings.getToken());
            // Example: 0 dashboards from the server keep the stored rows, while 3 replace them all
            // with those 3.
            if (dashboards.size() > 0) {
                DashboardDAC dashboardDAC = new DashboardDAC(getContext());
                // The delete and each insert are separate DAC calls, so an exception inside the
                // loop leaves only the dashboards created before it.
                dashboardDAC.deleteAll();
                for (Dashboard dashboard : dashboards) {
                    // Written out in full because the response class of the same simple name is
                    // imported.
                    app.velvelio.entities.database.Dashboard nuevo = new app.velvelio.entities.database.Dashboard();
                    nuevo.setCreatedAt(dashboard.getCreatedAt());
                    nuevo.setCreatorUserName(dashboard.getCreatorUserName());
                    nuevo.setDateOfAssignment(dashboard.getDateOfAssignment());
                    nuevo.setDateRange(dashboard.getDateRange());
                    nuevo.setDescription_dash(dashboard.getDescription());
                    nuevo.setRefreshTime(dashboard.getRefreshTime());
                    nuevo.setTitle(dashboard.getTitle());
                    nuevo.setUrl(dashboard.getUrl());
                    dashboardDAC.create(nuevo);
                }
            }
        } catch (NotAuthorizedException e) {
            // An auth failure counts as a hard error in SyncResult, so the end of this method
            // reports failure.
            syncResult.stats.numAuthExceptions++;
            // Avisamos del error de autenticación
            getContext().sendBroadcast(new Intent(AuthExceptionBroadcastReceiver.BROADCAST_ACTION));
            e.printStackTrace();
        } catch (IOException | NoInternetConnection | IllegalStateException | NullResponseStateException
                | NoStableConnectionException e) {
            // Connection and response problems count as soft errors in SyncResult.
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as one from the database, is counted as a conflict, which
            // is a hard error.
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        }
        // Saved after failures too, using the time that BaseActivity.getTrueTime gives.
        settings.setLastDashboardsSyncTime(BaseActivity.getTrueTime(getContext()));
        // Any counter raised above makes hasError true. Every kind of error therefore ends in the
        // same FAIL broadcast with a generic message.
        if (syncResult.hasError()) {
            enviarEstado(STATUS_FAIL, getContext().getString(R.string.unknown_error));
        } else {
            enviarEstado(STATUS_SUCCESS, getContext().getString(R.string.txt_sync_finished));
        }
    }

    private void enviarEstado(int estado, String mensaje) {
        // The intent names only an action, so every receiver registered for broadcast_dashboards
        // gets it.
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTRA_SYNC_STATUS_ID, estado);
        intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, mensaje);
        getContext().sendBroadcast(intent);
    }
}
