/*
 * Collects a free-text support message and sends it to the server off the main thread, then shows
 * one dialog with the outcome. enviar checks the field, shows a progress dialog and starts an
 * AsyncTask. The task builds an NtMessage and hands it to SendSupportMessageConexion, turning
 * success or each caught exception into an alert builder from the base class helpers.
 * onPostExecute runs back on the main thread, dismisses the progress dialog and shows the chosen
 * alert. volver and enviar take a View, so they match layout click handlers.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.velvelio.entities.responses.NtMessage;
import app.velvelio.wsclient.SendSupportMessageConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

public class Support extends BaseMenuMasItems {
    /**
     * Create a new activity
     */
    public Support() {
    }

    /**
     * Called when the activity is first created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support);

        final TextView title = (TextView) this.findViewById(R.id.mainTitle);

        title.setText(R.string.txt_velvelio_support);

    }

    public void volver(View view) {
        finish();
    }

    public void enviar(View view) {
        final SendSupportMessageConexion messageConexion = new SendSupportMessageConexion(this);
        final ProgressDialog progress = new ProgressDialog(this);
        final EditText text = (EditText) findViewById(R.id.editText1);
        // Whitespace-only input such as "   " trims to empty and is rejected with an inline error
        // and hint before any dialog or network work starts.
        if (text.getText() != null && TextUtils.isEmpty(text.getText().toString().trim())) {
            text.setError(this.getString(R.string.one_field_requiered)); //setError will display desired error message
            text.setHint(this.getString(R.string.one_field_requiered));
            return;
        }

        progress.setMessage( this.getString(R.string.txt_sending_response) );
        progress.show();

        // The result of doInBackground is the dialog to show: the success path and every catch
        // branch each return a builder.
        new AsyncTask<Void, Void, AlertDialog.Builder>() {
            @Override
            protected AlertDialog.Builder doInBackground(Void... voids) {
                try {
                    NtMessage message = new NtMessage();
                    // The text is read again from the view here rather than taken from the
                    // validated `text`, so it holds whatever the field contains when the task
                    // runs.
                    message.setMessageText( ( (EditText) findViewById(R.id.editText1) ).getText().toString() );
                    messageConexion.sendMessage( message );
                    return createSimpleAlert( getString( R.string.txt_sending_success ), null, true );
                } catch (NoInternetConnection exception) {
                    exception.printStackTrace();
                    // The no-connection and unstable-connection cases pass false as the second
                    // argument, while every other branch passes true; what that flag changes is
                    // decided by the base class helpers.
                    return createNoInternetConnectionError("", false);
                } catch ( NotAllowedConnectionTypeException e ) {
                    e.printStackTrace();
                    return createNotAllowedConnectionAlert("", true);
                } catch ( UserTokenLeftException e ) {
                    e.printStackTrace();
                    // An exhausted user token, bad credentials and unauthorized access all lead to
                    // the same not-authorized alert.
                    return createNotAuthorizedAlert("", true);
                } catch (OutDateApplicationException e) {
                    e.printStackTrace();
                    return createUpgradeAlert( "", true );
                } catch ( BadCredentialsException e ) {
                    e.printStackTrace();
                    return createNotAuthorizedAlert( "", true );
                } catch ( IllegalStateException e ) {
                    e.printStackTrace();
                    // IllegalStateException, a null response state, a server 500 and an empty
                    // response all produce the same unknown-error alert, so the user cannot tell
                    // these cases apart.
                    return createSimpleAlert( getString( R.string.unknown_error ), null, true );
                } catch (NoStableConnectionException exception) {
                    exception.printStackTrace();
                    return createNotStableConnectionError("", false);
                } catch ( NullResponseStateException e ) {
                    e.printStackTrace();
                    return createSimpleAlert( getString( R.string.unknown_error ), null, true );
                } catch ( Error500Exception e ) {
                    e.printStackTrace();
                    return createSimpleAlert( getString( R.string.unknown_error ), null, true );
                } catch ( EmptyResponse e ) {
                    e.printStackTrace();
                    return createSimpleAlert( getString( R.string.unknown_error ), null, true );
                } catch ( NotAuthorizedAccessException e ) {
                    e.printStackTrace();
                    return createNotAuthorizedAlert("", true);
                }
            }

            @Override
            protected void onPostExecute( AlertDialog.Builder builder ) {
                // The progress dialog is dismissed on every outcome, but the alert is only shown
                // while the activity is not finishing, because its window may already be gone.
                progress.dismiss();
                if (!Support.this.isFinishing()) {
                    builder.create().show();
                }
            }
        }.execute();

    }
}
