/*
 * Decides where the user goes each time this screen resumes. With no stored token it opens Login.
 * Otherwise a background task checks the session with the server, runs a pending data migration
 * when no first sync has happened, and enables access. On success the auth token is refreshed and
 * the user is sent either to the initial synchronization screen or to a menu chosen by the last
 * stored profile's user type. Failures are sorted by exception type: some become alerts, and
 * connectivity errors take an offline route that still reaches the menu when a first sync and
 * access already exist.
 */
package app.velvelio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.async.AsyncTaskResult;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.User;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.LoginConexion;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

@Deprecated
public class MainActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentResolver();
    }

    /**
     * Fetches the Firebase instance ID asynchronously and passes a non-empty token to
     * LoginConexion.updateGoogleToken inside a Runnable posted with runOnUiThread. A failed task
     * or an empty token does nothing, and an error while saving is only logged.
     */
    private void checkListeningNotifications(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                  // Built once, when the listener is created, and captured by the Runnable below,
                  // so the same LoginConexion instance handles the update.
                  final  LoginConexion login = new LoginConexion(getBaseContext());
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed task has no result to read, so this returns before getResult is
                        // called.
                        if (!task.isSuccessful()) {

                            return;
                        }

                        // Get new Instance ID token
                        final String token = task.getResult().getToken();

                        if(token != null && token.length() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        login.updateGoogleToken(token);
                                        Log.i("Velvelio", "Google Token actualizado");
                                    } catch (Exception exc) {
                                        Log.i("Velvelio", "Error al guardar el token en BD");
                                    }
                                }
                            });
                        }



                    }
                });
    }
    @Override
    public void onBackPressed(){
        // Does not call super, so Back only shows a waiting toast and the user cannot leave this
        // screen while the session check runs.
        makeToast(R.string.txt_wait_until_process_ends).show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        final TextView textView = findViewById(R.id.textView1);
        final SettingsDAC settings = new SettingsDAC(MainActivity.this);
        final ProfileDAC profileDAO = new ProfileDAC(MainActivity.this);
        // The stored token decides the path: null means there was no previous login, so Login is
        // started. Because this runs on every resume, coming back from Login repeats the whole
        // check.
        String token = settings.getToken();
        if(token == null) {
            textView.setText(R.string.token_not_found);

            Intent intent = new Intent(MainActivity.this, Login.class);
            startActivity(intent);
        } else {
            Log.i("Velvelio", "Token encontrado");


            textView.setText(R.string.token_found);

            final LoginConexion login = new LoginConexion(this);

            // No input. String progress messages are shown in textView. The AsyncTaskResult holds
            // either success with the server Response or the exception that was caught.
            new AsyncTask<Void, String, AsyncTaskResult>(){

                @Override
                protected void onPreExecute(){
                    textView.setText(R.string.txt_checking_session);
                }
                @Override
                protected void onProgressUpdate(String... progress){
                    textView.setText(progress[0]);
                }

                @Override
                protected AsyncTaskResult doInBackground(Void... params){
                    try{
                        // Only starts the Firebase request, whose callback finishes on its own, so
                        // the token refresh does not change the result returned here.
                        checkListeningNotifications();
                        Response r = login.checkSession();
                        // Migration runs only when hasFirstSync(false) reports no completed first
                        // sync and hasToMigrate is true. The same check is repeated in the catch
                        // so that data is still migrated when the session check throws.
                        if(!settings.hasFirstSync(false) && settings.hasToMigrate()){
                            publishProgress(getString(R.string.txt_executing_migration));
                            settings.executeMigration();
                        }
                        // Reached only when checkSession returns without throwing. The offline
                        // branches below later read this as hasAccess.
                        getSettings().enableAccess();
                        return new AsyncTaskResult(true, r);
                    } catch(Exception e){
                        e.printStackTrace();
                        if(!settings.hasFirstSync(false) && settings.hasToMigrate()){
                            publishProgress(getString(R.string.txt_executing_migration));
                            settings.executeMigration();
                        }
                        return new AsyncTaskResult(e);
                    }
                }

                @Override
                protected void onPostExecute(AsyncTaskResult result){
                    // The activity may have finished while the task ran. Stopping here avoids
                    // showing dialogs or starting activities from a finishing screen.
                    if(MainActivity.this.isFinishing()) {
                        return;
                    }
                    if(result.isExito()) {
                        settings.updateAuthToken();
                        //Si completó la sincronización inicial, salta al menu, sino vuelve a pasar por el sincrozinador inicial
                        if(settings.hasFirstSync()) {
                            // Once a first sync is complete, pending answers are announced before
                            // the menu opens. Without one, the user goes back through
                            // SincronizacionInicial.
                            notificarRespuestasPendientes();
                            Profile p = profileDAO.getLast();
                            User u = null;
                            // Any exception while reading or parsing the last profile leaves u
                            // null. The tracking service is then started with null, and the user
                            // goes to MenuCampanas.
                            try{
                                u = Conexion.parseJson(p.getXML(), User.class);
                            } catch(Exception e){

                            }
                            Utiles.startTrackingService(MainActivity.this, u);
                            Intent intent = null;
                            // User type "5" goes to MenuLateral. Any other type, for example "3",
                            // or a null user goes to MenuCampanas.
                            if(u!=null&&u.getUserType().equals("5"))
                                intent = new Intent(MainActivity.this, MenuLateral.class);
                            else
                                intent = new Intent(MainActivity.this, MenuCampanas.class);
                            startActivity(intent);
                            MainActivity.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
                        } else {
                            Intent intent = new Intent(MainActivity.this, SincronizacionInicial.class);
                            startActivity(intent);
                            MainActivity.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
                        }
                    } else {

                        try{
                            // Rethrowing the stored error lets the catch clauses pick a handler by
                            // exception type. The final Exception clause catches whatever the
                            // specific clauses before it did not match.
                            throw result.getError();
                        } catch(NotAllowedConnectionTypeException ex) {
                            //El usuario está usando una red no permitida
                            MainActivity.this.createNotAllowedConnectionAlert("", true).create().show();
                        } catch(OutDateApplicationException ex) {
                            //La versión que tiene la aplicación es obsoleta, es necesario avisarle para que actualice
                            MainActivity.this.createUpgradeAlert(null, true).create().show();
                        } catch(NotAuthorizedException ex) {
                            //La sesion no es válida
                            MainActivity.this.createNotAuthorizedAlert("", true).create().show();
                        } catch(NoInternetConnection e) {
                            //No hay internet: con sincronización y acceso previos va al menu, si no a la sincronización inicial
                            if(settings.hasFirstSync()&& settings.hasAccess()) {
                                Profile p = profileDAO.getLast();
                                User u = null;
                                try{
                                    u = Conexion.parseJson(p.getXML(), User.class);
                                } catch(Exception ex){

                                }
                                Utiles.startTrackingService(MainActivity.this, u);
                                Intent intent = null;
                                if(u!=null&&u.getUserType().equals("5"))
                                    intent = new Intent(MainActivity.this, MenuLateral.class);
                                else {
                                    notificarRespuestasPendientes();
                                    intent = new Intent(MainActivity.this, MenuCampanas.class);
                                }
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, SincronizacionInicial.class);
                                startActivity(intent);
                                MainActivity.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
                            }
                        } catch(NoStableConnectionException e){
                            //Conexión inestable: con sincronización y acceso previos va al menu, si no a la sincronización inicial
                            if(settings.hasFirstSync()&& settings.hasAccess()) {
                                Profile p = profileDAO.getLast();
                                User u = null;
                                try{
                                    u = Conexion.parseJson(p.getXML(), User.class);
                                } catch(Exception ex){

                                }
                                Utiles.startTrackingService(MainActivity.this, u);
                                Intent intent = null;
                                if(u!=null&&u.getUserType().equals("5"))
                                    intent = new Intent(MainActivity.this, MenuLateral.class);
                                else {
                                    notificarRespuestasPendientes();
                                    intent = new Intent(MainActivity.this, MenuCampanas.class);
                                }
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, SincronizacionInicial.class);
                                startActivity(intent);
                                MainActivity.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
                            }
                        } catch(Exception e) {
                            //Cualquier otro error se muestra en una alerta
                            MainActivity.this.createSimpleAlert(e.getMessage(), null, true).create().show();
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items to the menu passed in.
        return true;
    }
}
