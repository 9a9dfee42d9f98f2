package app.velvelio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.velvelio.DAC.SettingsDAC;

/**
 * Recibe el aviso de los adaptadores de sincronización cuando el servidor rechaza la sesión
 * (NotAuthorizedException, p. ej. el token del usuario fue dado de baja). Bloquea el acceso como
 * hace Conexion con sus errores de acceso: la próxima pantalla que se muestre (BaseActivity.onResume)
 * vuelve a Splash, que revisa la sesión y lleva a Login.
 */
public class AuthExceptionBroadcastReceiver extends BroadcastReceiver {

    public static final String BROADCAST_ACTION = "broadcast_auth_exception";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Velvelio", "Sesión rechazada por el servidor durante la sincronización");
        new SettingsDAC(context).disableAccess();
    }
}
