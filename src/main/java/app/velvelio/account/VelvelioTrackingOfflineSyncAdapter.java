/*
 * Uploads locally stored offline tracking points and deletes them from the device once a run
 * finishes without errors. onPerformSync first purges expired points, then fetches a batch of
 * points together with their ids, serializes the points with Gson and sends them through
 * LocationConexion. The ids are held outside the inner try so the outer block can delete exactly
 * the fetched rows, which it does only when every SyncResult counter is zero; otherwise the rows
 * remain for a later run. Progress and outcome are broadcast on this class's own action.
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
import android.text.TextUtils;
import android.util.Log;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TrackingOfflineDAC;
import app.velvelio.R;
import app.velvelio.services.AuthExceptionBroadcastReceiver;
import app.velvelio.wsclient.LocationConexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.UnknownException;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners must use this class's constants: both the action and the message extra key,
 * sync_status_offlinetracking, differ from those of the sessions and tasks adapters.
 */
public class VelvelioTrackingOfflineSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The sync message broadcast action.
     */
    public static String BROADCAST_ACTION = "broadcast_trackingoffline";
    /**
     * Extra parameter in the intent to identify the current sync status id.
     */
    public static String EXTRA_SYNC_STATUS_ID = "status_id";
    /**
     * Extra parameter in the intent to identify the current sync status message.
     */
    public static String EXTRA_SYNC_STATUS_MESSAGE = "sync_status_offlinetracking";

    /**
     * Constant to identify status.
     */
    public static int STATUS_PROCESSING = 2;
    public static int STATUS_FINISHED = 8;
    public static int STATUS_SUCCESS = 9;
    /**
     * Final values: a run ends with one of these two unless sending the broadcast itself throws.
     */
    public static int STATUS_FAIL = 10;

    protected AccountManager mAccountManager;
    protected Context mContext;

    public VelvelioTrackingOfflineSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Runs on the adapter's worker thread; account, extras, authority and provider are not read.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider,
                              SyncResult syncResult) {

        String QUERY_LIMIT = "200";
        // Starts empty, so if the fetch fails before ids is assigned, the success branch has
        // nothing to delete.
        List ids = new ArrayList<>();
        TrackingOfflineDAC objTracking = new TrackingOfflineDAC(mContext);
        try {
            Log.i("Velvelio", "VelvelioOfflineTrackSyncAdapter");
            SettingsDAC objSettings = new SettingsDAC(getContext());
            LocationConexion conexionObj = new LocationConexion(mContext);
            try {
                Intent bcintent = new Intent();
                bcintent.setAction(BROADCAST_ACTION);
                bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_syncing_offline_tracking));
                getContext().sendBroadcast(bcintent);
                // The purge runs before the fetch, so rows it removes are not part of this run's
                // batch; the limit is passed through as text.
                String TIME_LIMIT = "7";
                // Elimina los trackings offline caducados
                objTracking.deleteTrackingOfflineExpired(TIME_LIMIT);
                // Obtiene los trackings offline y sus ids
                Object[] result = objTracking.findWithLimitAndParseObject(QUERY_LIMIT);

                // The DAC result is read as a two-element array, with the point objects at index 0
                // and their row ids at index 1; a shorter array or other element types throw here
                // and count as an I/O error in the last inner catch.
                List obj_offline = (List) result[0];
                ids = (List) result[1];
                if (obj_offline != null && obj_offline.size() > 0) {
                    // Only a non-empty batch is sent, wrapped as written, so two points produce
                    // {'offlinePoints':[{...},{...}]} with the key in single quotes.
                    conexionObj.sendTrackingOffline("{'offlinePoints':" + new Gson().toJson(obj_offline) + "}");
                }
            } catch (NoInternetConnection e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (NotAllowedConnectionTypeException e) {
                syncResult.stats.numConflictDetectedExceptions++;
                e.printStackTrace();
            } catch (NotAuthorizedException e) {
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
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            }
            // Stores lastTrackingOfflineSyncTime with TrueTime value
            objSettings.setLastTrackingOfflineSyncTime(BaseActivity.getTrueTime(mContext));

            // The sync time was stored above whatever the inner outcome; any counter above zero
            // keeps the fetched rows and reports STATUS_FAIL.
            if (syncResult.stats.numIoExceptions > 0 || syncResult.stats.numAuthExceptions > 0 ||
                    syncResult.stats.numConflictDetectedExceptions > 0) {
                Intent bcintent = new Intent();
                bcintent.setAction(BROADCAST_ACTION);
                bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_FAIL);
                bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.unknown_error));
                getContext().sendBroadcast(bcintent);
            } else {
                Intent bcintent = new Intent();
                bcintent.setAction(BROADCAST_ACTION);
                bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_SUCCESS);
                bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_sync_finished));
                if (ids.size() > 0) {
                    // Deletion runs only on this branch and before the success broadcast, so
                    // listeners hear STATUS_SUCCESS only after the sent rows are removed; ids 4, 7
                    // and 9 become the text "4, 7, 9". A failed delete falls into the outer catch
                    // and sends STATUS_FAIL instead.
                    objTracking.deleteTrackingOfflineIn(TextUtils.join(", ", ids));
                }
                getContext().sendBroadcast(bcintent);
            }
        } catch (Exception e) {
            // Catches failures outside the inner try, such as building the settings or connection
            // objects, storing the sync time or deleting rows, and reports them as an I/O error
            // with STATUS_FAIL.
            syncResult.stats.numIoExceptions++;
            Intent bcintent = new Intent();
            bcintent.setAction(BROADCAST_ACTION);
            bcintent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_FAIL);
            bcintent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.unknown_error));
            getContext().sendBroadcast(bcintent);
            e.printStackTrace();
        }
    }
}
