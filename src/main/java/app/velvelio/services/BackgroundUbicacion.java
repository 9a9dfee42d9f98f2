package app.velvelio.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.velvelio.ApiCompatHelper;
import app.velvelio.R;
import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.wsclient.LocationConexion;

/**
 * Responde a un pedido de ubicación del servidor: GCMVelvelioBroadcastReceiver lo inicia en primer
 * plano (tipo location) con el id del pedido en EXTRA_UBICAR_ID. Toma la primera ubicación de
 * LocationManager y la envía con LocationConexion.sendUbicarLocation; si no se puede enviar, el
 * punto sigue como punto de seguimiento (sendLocationForTracking), que guarda en nt_tracking_offline
 * lo que no llega. Sin ubicación en LIMITE_MS, termina sin enviar.
 */
public class BackgroundUbicacion extends Service implements LocationListener {

    /** Id of the request, as the server names it in /velvelio/ntubicar/smartphone/{id}/... */
    public static final String EXTRA_UBICAR_ID = "NtUbicarUsuarioAndroidIOSId";
    private static final int NOTIFICATION_ID = 113;
    private static final long LIMITE_MS = 2 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private String ubicarId;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notificacion = TrackingService.crearNotificacion(this, getString(R.string.ubicar_notification_text)).build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ApiCompatHelper.startForeground(this, NOTIFICATION_ID, notificacion, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, notificacion);
            }
        } catch (RuntimeException e) {
            Log.e("tracking", "No se pudo iniciar la ubicación en primer plano", e);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ubicarId = intent == null ? null : intent.getStringExtra(EXTRA_UBICAR_ID);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ubicarId == null || TrackingService.escuchar(locationManager, 0, this) == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, LIMITE_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        handler.removeCallbacksAndMessages(null);
        // Only the first location answers the request.
        final String id = ubicarId;
        if (id == null) {
            return;
        }
        ubicarId = null;
        final VelvelioLocationPoint punto = new VelvelioLocationPoint(location.getLatitude(), location.getLongitude(),
                location.getTime(), location.getAccuracy());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationConexion conexion = new LocationConexion(getApplicationContext());
                try {
                    conexion.sendUbicarLocation(id, punto);
                } catch (Exception e) {
                    Log.e("tracking", "Error al enviar la ubicación pedida", e);
                    try {
                        conexion.sendLocationForTracking(punto);
                    } catch (Exception ignored) {
                        // sendLocationForTracking keeps failures offline itself.
                    }
                }
                stopSelf();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
