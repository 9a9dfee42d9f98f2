/*
 * Lets the user change their password. onCreate shows the password rules and parses the profile
 * passed as JSON in the intent. save runs an AsyncTask that reads the three password fields,
 * checks them locally, sends the change through UserConexion, and turns each outcome into an
 * AlertDialog.Builder. onPostExecute dismisses the progress dialog and shows that builder, or
 * shows nothing when the builder is null. Any failure during onCreate is caught and reported with
 * a generic alert.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.User;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.UserConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

public class MyProfilePassword extends BaseMenuMasItems {

    /**
     * Filled in onCreate from the EXTRA_PROFILE JSON; it is not assigned if parsing throws.
     */
    Profile profile;
    /**
     * Intent extra key under which the caller passes the profile as a JSON string.
     */
    public static final String EXTRA_PROFILE = "profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_password);

        /* Establece el título */
        try{
            TextView TxtTitleScreen = (TextView)findViewById(R.id.mainTitle);
            TxtTitleScreen.setText(R.string.title_change_password);

            TextView password_warning = (TextView)findViewById(R.id.password_warning);
            // Builds a four-line bulleted list of password rules from string resources, each line
            // ending with a period and a newline.
            password_warning.setText(
                " - " + getString(R.string.txt_passwords_eight_characters) + ". \n" +
                " - " + getString(R.string.txt_passwords_valid_characters) + ". \n" +
                " - " + getString(R.string.txt_passwords_one_digit) + ". \n" +
                " - " + getString(R.string.txt_passwords_lower_case) + ". \n"
            );

            password_warning.getText().toString();

            /* Carga el perfil recibido */
            String jsonProfile = getIntent().getStringExtra(EXTRA_PROFILE);
            // Turns the JSON extra back into a Profile through Conexion.parseJson.
            profile = Conexion.parseJson(jsonProfile, Profile.class);
        }catch (Exception e){
            e.printStackTrace();
            // Covers any setup failure here, such as a missing view or unparsable JSON, with one
            // unknown-error alert.
            createSimpleAlert(getString(R.string.unknown_error), null, true);
        }

    }

    /**
     * Back button handler: closes the screen without sending anything.
     */
    public void volver(View view){
        finish();
    }

    /**
     * Click handler for saving; all work runs in the AsyncTask so the network call stays off the
     * UI thread.
     */
    public void save(View view){
        new AsyncTask<Void, Void, AlertDialog.Builder>(){

            // Created in onPreExecute and dismissed in onPostExecute, so it stays visible for the
            // whole request.
            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                progress = new ProgressDialog(MyProfilePassword.this);
                progress.setMessage(getString(R.string.txt_saving_data));
                progress.show();
            }

            @Override
            protected AlertDialog.Builder doInBackground(Void... params) {
                try{

                    UserConexion userConexion = new UserConexion(MyProfilePassword.this);

                    EditText oldPassword = (EditText)MyProfilePassword.this.findViewById(R.id.editText1);
                    EditText newPassword = (EditText)MyProfilePassword.this.findViewById(R.id.editText2);
                    EditText repeatPassword = (EditText)MyProfilePassword.this.findViewById(R.id.editText3);

                    // All three fields must be non-empty before anything else happens; otherwise
                    // the required-fields alert is returned and the server is never contacted.
                    if(oldPassword.getText().toString().length() != 0 && newPassword.getText().toString().length() != 0 && repeatPassword.getText().toString().length() != 0){
                        //verificamos que las claves coincidan
                        if(!newPassword.getText().toString().equals(repeatPassword.getText().toString())){
                            // A mismatch between the new and repeated password is caught here,
                            // before any network call.
                            return createSimpleAlert(getString(R.string.txt_passwords_dont_match), null, false);
                        }
                        User data = new User();
                        data.setCurrentPass(oldPassword.getText().toString());
                        data.setNewPass(newPassword.getText().toString());
                        // Only the current and new passwords are sent; the repeat field is used
                        // only for the local check.
                        Response response = userConexion.changePassword(data);

                        // A state equal to RESPONSE_STATUS_OK or to 2511 counts as success. Any
                        // other state goes to analyzeExceptions, and whatever it throws is mapped
                        // by the catch blocks below. If it returns normally, null is returned, so
                        // only the progress dialog closes.
                        if(response.getState().intValue() != Response.RESPONSE_STATUS_OK.intValue() && response.getState().intValue() != 2511){
                            response.analyzeExceptions();
                            return null;
                        }
                        return createSimpleAlert(getString(R.string.txt_change_password_success), null, true);

                    }else{
                        return createSimpleAlert(getString(R.string.error_all_fields_required), null, false);
                    }

                }catch(NotAllowedConnectionTypeException e){
                    // Each specific connection or session exception maps to its own alert builder;
                    // the generic Exception catch must stay last.
                    e.printStackTrace();
                    return createNotAllowedConnectionAlert("", false);
                }catch(UserTokenLeftException e){
                    e.printStackTrace();
                    // An exhausted token and bad credentials (below) both lead to the same
                    // not-authorized alert.
                    return createNotAuthorizedAlert("", true);
                }catch(OutDateApplicationException e){
                    e.printStackTrace();
                    return createUpgradeAlert("", false);
                }catch(BadCredentialsException e){
                    e.printStackTrace();
                    return createNotAuthorizedAlert("", true);
                }catch(NoInternetConnection e){
                    e.printStackTrace();
                    return createNoInternetConnectionError("", false);
                }catch(NoStableConnectionException e){
                    e.printStackTrace();
                    return createNotStableConnectionError("", false);
                }catch(Exception e){
                    e.printStackTrace();
                    // Any other failure shows its own message in a plain alert.
                    return createSimpleAlert(e.getMessage(), null, false);
                }

            }

            @Override
            protected void onPostExecute(AlertDialog.Builder result) {
                // Runs on the UI thread: the progress dialog is closed first, then the resulting
                // alert is shown if one was built.
                progress.dismiss();
                if(result!=null){
                    result.create().show();
                }
            }

        }.execute();
    }
}
