/*
 * Checks on a worker thread whether the session and installed app version are accepted, stores the
 * outcome as a VersionApp row, then registers the device's Firebase instance token. On Android O
 * and later the service first promotes itself to the foreground with a silent notification
 * channel. A successful checkSession may add a valid row, while each of three typed failures adds
 * an invalid row whose tipo marks the cause. Any other Exception is swallowed, so the token fetch
 * still follows, and its result is saved later on a background thread through
 * LoginConexion.updateGoogleToken.
 */
package app.velvelio.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.VersionAppDAC;
import app.velvelio.R;
import app.velvelio.entities.database.VersionApp;
import app.velvelio.wsclient.LoginConexion;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class verificarVersionToken extends IntentService {

    public static final int ITERACION_MAXIMA = 240;

    public verificarVersionToken() {
        super("verificarVersionToken");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O, so below O the service runs without a
        // channel or a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder below must name this same id, or the notification would have no channel
            // to post to.
            String NOTIFICATION_CHANNEL_ID = "111";
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,"VelveLio_Usuario",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Notificaciones App");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            // Together with disabled lights and vibration this makes the channel silent; the
            // platform keeps these settings once the channel exists, so changing them here only
            // affects fresh installs or a new id.
            notificationChannel.setSound(null,null);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification =
                    new Notification
                            .Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
                            .setContentTitle("TEST")
                            .setContentText("SmartTracker Running")
                            .setAutoCancel(true)
                            .build();
            // The overload that takes a service type exists only from Q, so older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(111, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            }else {
                startForeground(111, notification);
            }
        }
    }

    Context context;
    protected SettingsDAC settings;
    protected VersionAppDAC versionAppDAC;
    LoginConexion login;

    @Override
    protected void onHandleIntent(Intent intent) {
        context=this;
        this.settings = new SettingsDAC(getBaseContext());
        this.versionAppDAC =  new VersionAppDAC(getBaseContext());

        login=new LoginConexion(this);
        try{
            try{
                login.checkSession();
                // May be null when no row is stored; the condition below checks for null before
                // reading it.
                VersionApp actualVersionApp= versionAppDAC.findMayor();

                // Example: a stored row with version "1.2" and tipo 2, with settings reporting
                // "1.3", gives true and a valid row is added; with settings still at "1.2" it is
                // false and no row is written.
                boolean nuevaVersion=(actualVersionApp!=null && !settings.getVersionApp().equals(actualVersionApp.getVersion()) && actualVersionApp.getTipo().intValue()==2);
                // A valid row (valido 1, tipo 0) is written after an update, or when there is no
                // stored row or the latest row is not an out-of-date record.
                if(nuevaVersion || actualVersionApp==null || actualVersionApp.getTipo().intValue()!=2) {
                    // Registrar la version actual como valida
                    VersionApp versionApp= new VersionApp();
                    versionApp.setError("Version Actualizada");
                    versionApp.setVersion(settings.getVersionApp());
                    versionApp.setValido(1);
                    versionApp.setTipo(0);
                    versionAppDAC.create(versionApp);
                }
            } catch (NotAllowedConnectionTypeException e) {
                //Si es un error invalido
                VersionApp versionApp= new VersionApp();
                // Each handled failure writes valido 0 with its own tipo: 1 for a disallowed
                // connection type, 2 for an out-of-date application, 3 for unauthorized access;
                // tipo 2 is the value the success path compares against.
                versionApp.setError(getString(R.string.error_not_allowed_connection_type));
                versionApp.setVersion(settings.getVersionApp());
                versionApp.setValido(0);
                versionApp.setTipo(1);
                versionAppDAC.create(versionApp);
            } catch (OutDateApplicationException e) {
                //Si es un error invalido
                VersionApp versionApp= new VersionApp();
                versionApp.setError(getString(R.string.error_out_date_application));
                versionApp.setVersion(settings.getVersionApp());
                versionApp.setValido(0);
                versionApp.setTipo(2);
                versionAppDAC.create(versionApp);
            } catch (NotAuthorizedAccessException e) {
                //Si es un error invalido
                VersionApp versionApp= new VersionApp();
                versionApp.setError(getString(R.string.error_not_authorized));
                versionApp.setVersion(settings.getVersionApp());
                versionApp.setValido(0);
                versionApp.setTipo(3);
                versionAppDAC.create(versionApp);
            }
        }catch(Exception e){}

        // Runs after the checks even when they or the DAC writes throw, so the token is refreshed
        // whatever the version result.
        obtenerTokenGoogle();

    }
    private void obtenerTokenGoogle(){
        // The listener's onComplete runs on the main thread, which is why the save is handed to
        // AsyncTask.execute instead of running inline.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    // Built once with the listener and shared by the Runnable below.
                    final LoginConexion login =new LoginConexion(getBaseContext());
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed fetch is dropped without logging or retry; nothing is saved
                        // until another intent is handled.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String deviceToken = task.getResult().getToken();

                        if(deviceToken!=null && deviceToken.length() > 0){
                            final String token= deviceToken;
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Exceptions from the save are caught and only logged, so they
                                    // cannot end the background task abnormally.
                                    try{
                                        //Guardar token
                                        login.updateGoogleToken(token);
                                        Log.i("Velvelio", "Google Token actualizado");
                                    }catch (Exception e){
                                        Log.i("Velvelio", "Error al guardar el token en BD");
                                    }
                                }
                            });
                        }
                    }
                });
    }
}
