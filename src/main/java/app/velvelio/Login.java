/*
 * Signs the user in. loginClick checks that both fields are non-empty, then shows a terms dialog
 * whose accept button proceeds only when the checkbox is ticked. Accepting starts a background
 * task that authenticates, stores a user record and session settings, pauses two seconds and asks
 * Firebase for the messaging token; errors are passed to the UI thread and shown as a dialog or
 * toast. onPostExecute goes straight to CampanasVigentes when a first sync exists and the last
 * saved profile has the same username, and to SincronizacionInicial otherwise. The second button
 * leaves for RecuperarPassword.
 */
package app.velvelio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.PackageNameDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.UsuarioDAC;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.database.Usuario;
import app.velvelio.entities.responses.NtUser;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.User;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.LoginConexion;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class Login extends BaseActivity {
    PackageNameDAC packageNameDAC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Button btn = (Button) findViewById(R.id.button2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen finishes so that Back from password recovery does not return
                // here.
                Intent i = new Intent(Login.this, RecuperarPassword.class);
                startActivity(i);
                finish();
            }
        });
    }

    public void loginClick(View v) {
        EditText username = (EditText) findViewById(R.id.txt_username);
        EditText password = (EditText) findViewById(R.id.txt_confirma_pwd);

        final String username_str = username.getText().toString();
        final String password_str = password.getText().toString();

        final SettingsDAC settings = getSettings();

        // Only length is checked, so a value of spaces passes to the server.
        if (username_str.length() == 0) {
            makeToast(R.string.alert_empty_username).show();
            return;
        }

        if (password_str.length() == 0) {
            makeToast(R.string.alert_empty_password).show();
            return;
        }

        final Intent sync = new Intent(this, SincronizacionInicial.class);

        final ProgressDialog loading = new ProgressDialog(this);

        final View termsView = View.inflate(this, R.layout.checkboxterms, null);

        final CheckBox box = (CheckBox) termsView.findViewById(R.id.checkbox);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });

        box.setText(getText(R.string.terms_check));

        // The positive button gets a null listener and is rewired after show(). A listener set
        // this way replaces the default dismiss, so the dialog stays open while the box is
        // unticked; getButton returns null before show().
        final AlertDialog dialog = new AlertDialog.Builder(Login.this).setView(termsView)
                .setNeutralButton(R.string.btn_rechazar,
                        new DialogInterface.OnClickListener() {

                            // Reject does nothing beyond the default dismiss, so no login is
                            // attempted.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setPositiveButton(R.string.btn_permitir, null).show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (box.isChecked()) {
                    // commit() writes synchronously, so the acceptance is stored before
                    // authentication starts.
                    prefs.edit().putBoolean("acceptShareAppsInformation", true).commit();

                    loading.setTitle(R.string.authenticating);
                    loading.setMessage(getString(R.string.please_wait_txt));
                    loading.setCancelable(false);
                    loading.show();

                    // Exception is the progress type so that doInBackground can hand failures to
                    // the UI thread through publishProgress and then return null.
                    @SuppressLint("StaticFieldLeak") AsyncTask<Void, Exception, Response> loginTask = new AsyncTask<Void, Exception, Response>() {

                        @Override
                        protected Response doInBackground(Void... voids) {
                            LoginConexion conexion = new LoginConexion(Login.this);

                            try {
                                // Any exception from authenticate, from a missing user_login, or
                                // from the stores below skips the rest, is published and makes the
                                // task return null.
                                Response response = conexion.authenticate(username_str, password_str);

                                //registro de usuario
                                UsuarioDAC usuarioDAC = new UsuarioDAC(Login.this);
                                Usuario encuestador = new Usuario();
                                NtUser user_login = response.getUser_login();
                                encuestador.setLastname(user_login.getLast_name());
                                encuestador.setUserType(String.valueOf(user_login.getUser_type()));
                                encuestador.setName(user_login.getName());
                                usuarioDAC.create(encuestador);

                                settings.setUsername(username_str);
                                settings.setToken(response.getUser_login().getToken());

                                // Access is enabled and all four permission flags are derived from
                                // the same getFuncionalidades list before the task returns.
                                settings.enableAccess();
                                settings.setTaskPermission(response.getFuncionalidades());
                                settings.setDashboardPermission(response.getFuncionalidades());
                                settings.setSessionsPermission(response.getFuncionalidades());
                                settings.setFakeGPSPermission(response.getFuncionalidades());

                                try {
                                    // A fixed two-second pause; an interruption only shortens it.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                }

                                // Registers an asynchronous token listener and returns
                                // immediately, so the response does not wait for the token upload.
                                checkListeningNotifications();

                                return response;
                            } catch (Exception e) {
                                publishProgress(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(Exception... exceptions) {
                            // An OutDateApplicationException gets a dialog whose button opens the
                            // store URL; any other exception is shown as a toast of its message.
                            final Exception e = exceptions[0];
                            if (e instanceof OutDateApplicationException) {
                                AlertDialog.Builder builder = standardAlertBuilder();
                                builder.setMessage(e.getMessage());
                                builder.setCancelable(true);
                                builder.setNeutralButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Utiles.getUrlMarket()));
                                        startActivity(goToMarket);
                                    }
                                });
                                builder.create().show();
                            } else {
                                makeToast(e.getMessage()).show();
                            }
                        }

                        @Override
                        protected void onPostExecute(Response response) {
                            loading.dismiss();
                            // A null response fails instanceof, so a failed login only dismisses
                            // the progress dialog and stays on this screen.
                            if (response instanceof Response) {
                                if (settings.hasFirstSync()) {
                                    // buscar mis datos guardados en el ultimo perfil
                                    ProfileDAC profileDAC = new ProfileDAC(Login.this);
                                    Profile profile = profileDAC.getLast();

                                    try {
                                        // If no profile exists, the stored text does not parse or
                                        // the username differs, control falls through to the full
                                        // initial sync below.
                                        User last = Conexion.parseJson(profile.getXML(), User.class);
                                        if (last.getUsername().equals(username_str)) {
                                            // Stored form answers get the new token before the
                                            // user resumes on the campaigns screen.
                                            new FormularioRespuestaDAC(Login.this).updateToken(settings.getToken());
                                            Intent intent = new Intent(Login.this, CampanasVigentes.class);
                                            makeToast(response.getState_description()).show();
                                            startActivity(intent);
                                            finish();
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                makeToast(response.getState_description()).show();
                                startActivity(sync);
                                finish();
                            }
                        }
                    };
                    loginTask.execute();

                    // The terms dialog closes as soon as the task starts, leaving only the
                    // non-cancelable progress dialog.
                    dialog.dismiss();

                } else {
                    // With the box unticked, the error is set on the checkbox and the dialog stays
                    // open for another try.
                    box.setError("Please Enter First Name");
                    box.requestFocus();
                }

            }
        });

        // Button colours are set only on API 23 and later, where ApiCompatHelper.getColor is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ApiCompatHelper.getColor(this, R.color.splashText));
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ApiCompatHelper.getColor(this, R.color.splashText));
        }
    }

    /**
     * Fetches the Firebase instance token asynchronously and, when it is non-null and non-empty,
     * sends it through updateGoogleToken on the UI thread. A failed task sends nothing, and upload
     * errors are only logged.
     */
    private void checkListeningNotifications() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            // Created with the base context when the listener object is built, before the token
            // result arrives.
            final LoginConexion login = new LoginConexion(getBaseContext());

            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    final String token = task.getResult().getToken();
                    if (token != null && token.length() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    login.updateGoogleToken(token);
                                    Log.i("Velvelio", "Google Token actualizado");
                                } catch (Exception e) {
                                    Log.i("Velvelio", "Error al guardar el token en BD");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

}
