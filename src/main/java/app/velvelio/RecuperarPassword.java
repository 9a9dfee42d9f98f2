/*
 * Password recovery screen: recuperarPassword sends the typed username to the server on a
 * background task and shows the reply in a dialog. A success reply returns to Login, while a
 * failure leaves the user here to try again. Back is disabled, so the volver button is the way
 * out.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.velvelio.entities.responses.Response;
import app.velvelio.wsclient.LoginConexion;

public class RecuperarPassword extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.recuperar_password);
		
		((Button) findViewById(R.id.volver)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(RecuperarPassword.this, Login.class);
				startActivity(myIntent);
				finish();
			}
		});
	}
	
	public void recuperarPassword(View v) {
		
		final LoginConexion login = new LoginConexion(getBaseContext());
		final String username = ((EditText) findViewById(R.id.username_txt))
			.getText()
			.toString();
		
		final AlertDialog.Builder alert = standardAlertBuilder();
		
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(this.getString(R.string.please_wait_txt));
		progress.setCancelable(false);
	
		AsyncTask<Void, Void, String[]> processTask = new AsyncTask<Void, Void, String[]>() {
			protected void onPreExecute() {
				progress.show();
			};
			@Override
			protected String[] doInBackground(Void... params) {
				try {
					Response resp = login.recoverPassword(username);
					if(	resp.getState().intValue() == Response.RESPONSE_STATUS_OK.intValue()) {
						return new String[]{"1",resp.getState_description()};
					} else {
						return new String[]{"0",resp.getState_description()};
					}
				} catch (Exception e){
					return new String[]{"-1",e.getMessage()};
				}
			}
	
			protected void onPostExecute(final String result[]) {
				alert.setTitle(R.string.recover_password_txt);
				alert.setMessage(result[1]);
				alert.setCancelable(false);
				// The code is parsed back from its string; only 1 leads to Login, while 0 and -1
				// just close the dialog.
				if(Integer.parseInt(result[0]) == 1) {
					alert.setNegativeButton(R.string.btn_aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// Login finished itself when it opened this screen.
								startActivity(new Intent(RecuperarPassword.this, Login.class));
								finish();
							}
						});
				} else {
					alert.setNegativeButton(R.string.btn_aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});					
				}
				// The wait dialog is closed before the result dialog is shown, so the two never
				// overlap.
				progress.dismiss();
				                    
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}
			
		};
		processTask.execute();
	
	}
	
	/**
	 * Empty override: the system back action does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
