/*
 * Builds one sync adapter when the service is created and returns that adapter's binder to the
 * sync framework on every bind. Each nested subclass chooses the adapter through crearAdapter. For
 * the service's whole life it also listens for the auth-error broadcast. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
 * service. Android calls onCreate before onBind, so adapter is set by the time the binder is
 * requested.
 */
package app.velvelio.account;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.velvelio.services.AuthExceptionBroadcastReceiver;

/**
 * Servicio que el SyncManager enlaza para correr un adaptador (action android.content.SyncAdapter,
 * con su res/xml/sync_*.xml). Hay una subclase por authority, porque cada servicio declara un solo
 * adaptador.
 * Mientras vive registra AuthExceptionBroadcastReceiver para BROADCAST_ACTION: los adaptadores lo envían
 * como broadcast implícito, que desde Android 8 no llega a un receptor declarado en el manifiesto.
 */
public abstract class VelvelioSyncService extends Service {

    /**
     * Set once in onCreate and then shared by every bind, so all clients of this service talk to
     * the same adapter instance.
     */
    private AbstractThreadedSyncAdapter adapter;
    /**
     * Kept as a field because onDestroy must unregister the same instance that onCreate
     * registered.
     */
    private AuthExceptionBroadcastReceiver authReceiver;

    /**
     * Called once per service instance, from onCreate. The returned adapter must not be null,
     * since onBind dereferences it.
     */
    protected abstract AbstractThreadedSyncAdapter crearAdapter(Context context);

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application context, not the service, so the adapter holds no reference to this
        // service after the service is destroyed.
        adapter = crearAdapter(getApplicationContext());
        authReceiver = new AuthExceptionBroadcastReceiver();
        IntentFilter filtro = new IntentFilter(AuthExceptionBroadcastReceiver.BROADCAST_ACTION);
        // The overload that takes flags exists from API 26. With it the receiver is marked not
        // exported, so other apps cannot deliver this action to it. Older releases only have the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(authReceiver, filtro, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authReceiver, filtro);
        }
    }

    @Override
    public void onDestroy() {
        // Must match the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(authReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder of the single adapter built in onCreate, whatever the intent holds.
        return adapter.getSyncAdapterBinder();
    }

    /** app.velvelio.account */
    public static class Form extends VelvelioSyncService {
        /**
         * Each nested subclass differs only in the adapter class it builds, and all of them pass
         * true as the second constructor argument.
         */
        @Override
        protected AbstractThreadedSyncAdapter crearAdapter(Context context) {
            return new VelvelioFormSyncAdapter(context, true);
        }
    }

    /** app.velvelio.messages */
    public static class Messages extends VelvelioSyncService {
        @Override
        protected AbstractThreadedSyncAdapter crearAdapter(Context context) {
            return new VelvelioMessagesSyncAdapter(context, true);
        }
    }

    /** app.velvelio.responses */
    public static class Responses extends VelvelioSyncService {
        @Override
        protected AbstractThreadedSyncAdapter crearAdapter(Context context) {
            return new VelvelioResponseSyncAdapter(context, true);
        }
    }

    /** app.velvelio.sessions */
    public static class Sessions extends VelvelioSyncService {
        @Override
        protected AbstractThreadedSyncAdapter crearAdapter(Context context) {
            return new VelvelioSessionsSyncAdapter(context, true);
        }
    }

    /** app.velvelio.dashboards */
    public static class Dashboards extends VelvelioSyncService {
        @Override
        protected AbstractThreadedSyncAdapter crearAdapter(Context context) {
            return new VelvelioDashboardsSyncAdapter(context, true);
        }
    }

    /** app.velvelio.tasks */
    public static class Tasks extends VelvelioSyncService {
        @Override
        protected AbstractThreadedSyncAdapter crearAdapter(Context context) {
            return new VelvelioTasksSyncAdapter(context, true);
        }
    }

    /** app.velvelio.offlinetrack */
    public static class TrackingOffline extends VelvelioSyncService {
        @Override
        protected AbstractThreadedSyncAdapter crearAdapter(Context context) {
            return new VelvelioTrackingOfflineSyncAdapter(context, true);
        }
    }
}
