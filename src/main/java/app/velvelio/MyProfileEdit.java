/*
 * Lets the user edit the name, last name, email and phone of the profile passed in as JSON under
 * EXTRA_PROFILE, then saves the edits to the server and the local database. onCreate parses the
 * extra into profile, parses the text from profile.getXML() into user, and fills the four fields.
 * save runs an AsyncTask that validates the fields, sends user through UserConexion and, only on
 * an OK response, stores the profile through ProfileDAC. On success the updated profile JSON goes
 * back to the caller with RESULT_OK under the same key.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.velvelio.DAC.ProfileDAC;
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

/** 
 *  Actividad que muestra "Editar mi Usuario"
 * 		
 */
public class MyProfileEdit extends BaseMenuMasItems {
	/**
	 * The same key carries the profile JSON in the incoming intent and in the result intent.
	 */
	public static final String EXTRA_PROFILE = "user";
	/**
	 * user and profile are set in onCreate and changed by save. If parsing failed, they stay null,
	 * and save ends in the unknown-error alert through the generic catch.
	 */
	private User user;
	private Profile profile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.my_profile_edit);
			
			((TextView) findViewById(R.id.mainTitle)).setText(R.string.title_my_profile_edit);
			
			Intent intent = getIntent();
			String jsonProfile = intent.getStringExtra(EXTRA_PROFILE);

			profile = Conexion.parseJson(jsonProfile,Profile.class);
			// The user is nested as JSON text inside the profile, so it is parsed in a second step
			// from profile.getXML().
			user = Conexion.parseJson(profile.getXML(),User.class);
			
			EditText name 			= (EditText) findViewById(R.id.editText1);
			EditText lastName 		= (EditText) findViewById(R.id.editText2);
			EditText emailText 		= (EditText) findViewById(R.id.editText3);
			EditText tel 			= (EditText) findViewById(R.id.editText4tel);

			name.setText(user.getName());
			lastName.setText(user.getLastname());
			// R.id.editText3 shows and saves the email; tel holds the phone number.
			emailText.setText(user.getEmail());
			tel.setText(user.getPhone());
			
		} catch (Exception e) {
			e.printStackTrace();
			createSimpleAlert(getString(R.string.unknown_error), null, true);
		}
	}
	
	/**
	 * Cerrar esta actividad, sin guardar cambios
	 * @param v sin uso
	 */
	public void volver(View v) {
		finish();
	}

	public void save(View v) {
		AsyncTask<Void, Void, AlertDialog.Builder> actualizarPerfil = new AsyncTask<Void, Void, AlertDialog.Builder>(){
			ProgressDialog progress;
			
			@Override
			protected void onPreExecute() {
				progress = new ProgressDialog(MyProfileEdit.this);
				progress.setMessage(getString(R.string.txt_saving_data));
				progress.show();
			}
			
			@Override
			protected AlertDialog.Builder doInBackground(Void... arg0) {
		
				try {
					EditText name 			= (EditText) findViewById(R.id.editText1);
					EditText lastName 		= (EditText) findViewById(R.id.editText2);
					EditText emailText 		= (EditText) findViewById(R.id.editText3);
					EditText tel 			= (EditText) findViewById(R.id.editText4tel);

					// Copies with spaces removed are used only for the emptiness check. For
					// example, a name of two spaces becomes "" and triggers the error alert, while
					// a name with text and inner spaces passes.
					String workingP = tel.getText().toString();
					workingP = workingP.replace(" ", "").trim();
					workingP = workingP.replace(" ", "").trim();
					String telefono = workingP;

					workingP = name.getText().toString();
					workingP = workingP.replace(" ", "").trim();
					workingP = workingP.replace(" ", "").trim();
					String usuario_nombre = workingP;

					workingP = lastName.getText().toString();
					workingP = workingP.replace(" ", "").trim();
					workingP = workingP.replace(" ", "").trim();
					String apellido = workingP;

					workingP = emailText.getText().toString();
					workingP = workingP.replace(" ", "").trim();
					workingP = workingP.replace(" ", "").trim();
					String email = workingP;

					if ((telefono.length() == 0 && telefono.equals("")) || (usuario_nombre.length() == 0 && usuario_nombre.equals("")) || (apellido.length()== 0 && apellido.equals("")) || (email.length()== 0 && email.equals(""))) {
						// Show error
						return createSimpleAlert(getString(R.string.error_campos), null, false);
					}else {
						// The stored values are the raw field texts, with any spaces kept, not the
						// stripped copies used for validation.
						user.setName(name.getText().toString());
						user.setLastname(lastName.getText().toString());
						user.setEmail(emailText.getText().toString());
						user.setPhone(tel.getText().toString());
						
						UserConexion userConexion = new UserConexion(MyProfileEdit.this);
						ProfileDAC profileDAC = new ProfileDAC(MyProfileEdit.this);
						// The profile's JSON is rewritten before the server call, so the in-memory
						// profile holds the edits even if the server rejects them. Only the
						// database write waits for an OK state.
						profile.setXML(Conexion.writeJson(user));
						Response resp = userConexion.updateUser(user);
						if(resp.getState().intValue() == Response.RESPONSE_STATUS_OK.intValue()) {
							profileDAC.update(profile);
						} else {
							return createSimpleAlert(getString(R.string.unknown_error), null, false);
						}
						
					}
				} catch(NotAllowedConnectionTypeException e) {
					// Each connection exception maps to its own alert builder, and an expired
					// token and bad credentials both produce the not-authorized alert.
					e.printStackTrace();
					return createNotAllowedConnectionAlert("", false);
				} catch (UserTokenLeftException e) {
					e.printStackTrace();
					return createNotAuthorizedAlert("", true);
				} catch (OutDateApplicationException e) {
					e.printStackTrace();
					return createUpgradeAlert("", false);
				} catch (BadCredentialsException e) {
					e.printStackTrace();
					return createNotAuthorizedAlert("", true);
				} catch (NoInternetConnection e) {
					e.printStackTrace();
					return createNoInternetConnectionError("", false);
				} catch (NoStableConnectionException e) {
					e.printStackTrace();
					return createNotStableConnectionError("", false);
				} catch (Exception e) {
					e.printStackTrace();
					return createSimpleAlert(getString(R.string.unknown_error), null, false);
				}
				// A null result means success, and onPostExecute uses that to decide between
				// showing an alert and returning the profile.
				return null;
			}
			
			@Override
			protected void onPostExecute(AlertDialog.Builder error) {
				// The dialog is dismissed first, then either the returned builder is shown or the
				// result is sent back and the activity closes.
				progress.dismiss();
				if(error!=null) {
					error.create().show();
				} else {
					try {
						Intent intent = new Intent();
						intent.putExtra(EXTRA_PROFILE,Conexion.writeJson(profile));
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						createSimpleAlert(getString(R.string.unknown_error), null, false);
					}
				}
			}
		};
		actualizarPerfil.execute();
		
	}
}
