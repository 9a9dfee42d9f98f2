package app.velvelio.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.velvelio.ApiCompatHelper;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.Splash;
import app.velvelio.wsclient.LoginConexion;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receptor de las notificaciones push (Firebase Cloud Messaging).
 * - Un pedido de ubicación (dato BackgroundUbicacion.EXTRA_UBICAR_ID) inicia BackgroundUbicacion en
 *   primer plano, que responde con la ubicación del equipo.
 * - Cualquier otro mensaje con texto (notificación, o datos "title"/"message") se muestra como
 *   notificación que abre la app.
 * - Un token nuevo se envía al servidor, como hacen Login y verificarVersionToken.
 */
public class GCMVelvelioBroadcastReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> datos = remoteMessage.getData();
        String ubicarId = datos.get(BackgroundUbicacion.EXTRA_UBICAR_ID);
        if (ubicarId != null) {
            Intent intent = new Intent(this, BackgroundUbicacion.class);
            intent.putExtra(BackgroundUbicacion.EXTRA_UBICAR_ID, ubicarId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiCompatHelper.startForegroundService(this, intent);
            } else {
                startService(intent);
            }
            return;
        }
        RemoteMessage.Notification notificacion = remoteMessage.getNotification();
        String titulo = notificacion != null ? notificacion.getTitle() : datos.get("title");
        String texto = notificacion != null ? notificacion.getBody() : datos.get("message");
        if (texto == null) {
            return;
        }
        PendingIntent abrirApp = PendingIntent.getActivity(this, 0, new Intent(this, Splash.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) System.currentTimeMillis(),
                TrackingService.crearNotificacion(this, texto).setContentTitle(titulo)
                        .setContentIntent(abrirApp).setAutoCancel(true).build());
    }

    /**
     * Runs on FirebaseMessagingService's worker thread. Before the first login there is no session
     * to tie the token to; Login sends it then.
     */
    @Override
    public void onNewToken(String token) {
        if (new SettingsDAC(this).getToken() == null) {
            return;
        }
        try {
            new LoginConexion(this).updateGoogleToken(token);
            Log.i("Velvelio", "Google Token actualizado");
        } catch (Exception e) {
            Log.i("Velvelio", "Error al guardar el token en BD");
        }
    }
}
