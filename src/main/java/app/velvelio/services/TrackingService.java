package app.velvelio.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import app.velvelio.ApiCompatHelper;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.R;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.LocationConexion;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Seguimiento de la ubicación del usuario, en primer plano (tipo location). Lo inician
 * Utiles.startTrackingService y ServiceLauncher. Usa la configuración del último perfil guardado:
 * trackInterval son los minutos entre puntos, e inicioTrack y finTrack la hora del día ("HH:mm")
 * entre las que se envían. Las ubicaciones llegan de LocationManager, y cada punto sale por
 * LocationConexion.sendLocationForTracking, que guarda en nt_tracking_offline los que no pudo enviar
 * (VelvelioTrackingOfflineSyncAdapter los sube después).
 */
public class TrackingService extends Service implements LocationListener {

    private static final int NOTIFICATION_ID = 112;
    private static final String CHANNEL_ID = "112";
    private static final Pattern HORA = Pattern.compile("(\\d{1,2}):(\\d{2})");

    private final ExecutorService envios = Executors.newSingleThreadExecutor();
    private LocationManager locationManager;
    private User usuario;
    private long intervalo;
    private long ultimoEnvio;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notificacion = crearNotificacion(this, getString(R.string.tracking_notification_text)).build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ApiCompatHelper.startForeground(this, NOTIFICATION_ID, notificacion, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, notificacion);
            }
        } catch (RuntimeException e) {
            // Without the location permission the system refuses a location foreground service.
            Log.e("tracking", "No se pudo iniciar el seguimiento en primer plano", e);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        usuario = ultimoUsuario(this);
        if (!Utiles.trackingConfigurado(usuario)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        intervalo = (long) (Double.parseDouble(usuario.getTrackInterval().trim()) * 60000);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);
        if (escuchar(locationManager, intervalo, this) == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        new SettingsDAC(this).setIsTracking();
        return START_STICKY;
    }

    /**
     * GPS and network both report, so a point goes out at most once per interval (with a tenth of
     * slack for updates that arrive a little early).
     */
    @Override
    public void onLocationChanged(Location location) {
        long ahora = SystemClock.elapsedRealtime();
        if (ultimoEnvio != 0 && ahora - ultimoEnvio < intervalo * 9 / 10) {
            return;
        }
        if (!dentroDelHorario(usuario.getInicioTrack(), usuario.getFinTrack(), Calendar.getInstance())) {
            return;
        }
        ultimoEnvio = ahora;
        final VelvelioLocationPoint punto = new VelvelioLocationPoint(location.getLatitude(), location.getLongitude(),
                location.getTime(), location.getAccuracy());
        envios.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new LocationConexion(getApplicationContext()).sendLocationForTracking(punto);
                } catch (Exception e) {
                    Log.e("tracking", "Error al enviar la ubicación", e);
                }
            }
        });
    }

    /**
     * True when the time of day of ahora lies between inicio and fin, both included. The first
     * "H:mm" in each text is used, so "08:00" and "01/02/2024 08:00:00" both read 08:00. A window
     * whose end is before its start crosses midnight. Without a readable time there is no limit.
     */
    static boolean dentroDelHorario(String inicio, String fin, Calendar ahora) {
        Matcher desde = HORA.matcher(inicio == null ? "" : inicio);
        Matcher hasta = HORA.matcher(fin == null ? "" : fin);
        if (!desde.find() || !hasta.find()) {
            return true;
        }
        int minutoDesde = Integer.parseInt(desde.group(1)) * 60 + Integer.parseInt(desde.group(2));
        int minutoHasta = Integer.parseInt(hasta.group(1)) * 60 + Integer.parseInt(hasta.group(2));
        int minuto = ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE);
        if (minutoDesde <= minutoHasta) {
            return minuto >= minutoDesde && minuto <= minutoHasta;
        }
        return minuto >= minutoDesde || minuto <= minutoHasta;
    }

    /**
     * Asks GPS and network for updates at most every intervalo ms. Returns how many providers
     * accepted: a missing provider or a missing permission is skipped.
     */
    static int escuchar(LocationManager locationManager, long intervalo, LocationListener listener) {
        int escuchando = 0;
        for (String proveedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(proveedor, intervalo, 0, listener);
                escuchando++;
            } catch (RuntimeException e) {
                Log.e("tracking", "No se pudo escuchar " + proveedor, e);
            }
        }
        return escuchando;
    }

    /**
     * The user of the last stored profile, or null when there is none or it cannot be read.
     */
    static User ultimoUsuario(Context context) {
        try {
            return Conexion.parseJson(new ProfileDAC(context).getLast().getXML(), User.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A builder for the app's notifications, on its silent channel from API 26.
     */
    static Notification.Builder crearNotificacion(Context context, CharSequence texto) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationChannel canal = ApiCompatHelper.createNotificationChannel(CHANNEL_ID,
                    context.getString(R.string.tracking_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            canal.setSound(null, null);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(canal);
            builder = ApiCompatHelper.createNotificationBuilder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.ic_launcher).setContentText(texto);
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        envios.shutdown();
        new SettingsDAC(this).setIsNotTracking();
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
