/*
 * Shared base for the main menu screens. onCreate raises a not-authorized alert when settings deny
 * access. Each onResume runs a background task that reads the pending-response count and a
 * notification count from local DAC classes and shows them on two badges. Four click handlers swap
 * this screen for another menu screen without animation, and Back must be pressed twice within two
 * seconds to leave. Subclasses supply refresh.
 */
package app.velvelio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.responses.Form;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.Service;
import app.velvelio.wsclient.Conexion;

import java.text.ParseException;
import java.util.List;

public abstract class BaseMainMenuActivity extends BaseActivity {
	/**
	 * Set by the first Back press and cleared two seconds later by a posted runnable.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	public BaseMainMenuActivity() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!getSettings().hasAccess()) {
			createNotAuthorizedAlert("", true);
		}

	}

	protected void onResume() {
		super.onResume();

		// Re-reads both counts on every resume; the views are found in onPreExecute on the UI
		// thread and updated in onPostExecute.
		new AsyncTask<Void, Void, Integer[]>() {
			TextView respuestasBadge;
			TextView notificationBadge;

			protected void onPreExecute() {
				respuestasBadge = findViewById(R.id.mainBadge);
				notificationBadge = findViewById(R.id.notificationBadge);
			}

			@Override
			protected Integer[] doInBackground(Void... arg0) {
				FormularioRespuestaDAC formDAO = new FormularioRespuestaDAC(
						BaseMainMenuActivity.this);
				NotificacionesDAC notifDAC = new NotificacionesDAC(
						BaseMainMenuActivity.this);
				List<Formulario> notificacionesFormulario = null;
				try {
					notificacionesFormulario = notifDAC
							.getAllNotificacionesFormulariosResumen();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The second value subtracts the form-notification summaries from all
				// notifications, e.g. 7 minus 3 gives a badge of 4; if the summary query threw
				// ParseException the list is null and 0 is subtracted.
				return new Integer[] {
						formDAO.countPendientes(),
						notifDAC.count().intValue()
								- (notificacionesFormulario == null ? 0
										: notificacionesFormulario.size()) };
			}

			// Counts notifications whose token equals a form hash under any service that has form
			// groups, looking only at the first category of the first platform in the last stored
			// menu; if the menu can't be read the count is 0.
			private int formulariosPertenecenFormGroup(List<Formulario> notifs) {
				int i = 0;
				MenuDAC menuDAC = new MenuDAC(getBaseContext());
				Response response = null;
				List<Service> services = null;
				try {
					response = Conexion.parseJson(menuDAC.getLastMenu().getXML(),
							Response.class);
					services = response.getPlatforms()
							.get(0).getCategorys().get(0).getServices();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				for (Formulario formulario : notifs) {
					boolean pertenece = false;
					if (services != null && !services.isEmpty()) {
						for (Service service : services) {
							if (service.getNtFormGroups() != null) {
								List<Form> forms = service.getForms();
								if (forms != null && !forms.isEmpty()) {
									for (Form form : forms) {
										if (form.getFormHash().equals(
												formulario.getTokenForm())) {
											pertenece = true;
										}
									}
								}
							}
						}
					}
					if (pertenece)
						i++;
				}
				return i;
			}

			@Override
			protected void onPostExecute(Integer[] result) {
				if (result == null)
					return;
				Integer respuestas = result[0];
				Integer notificaciones = result[1];

				// Zero or less hides the badge, which also covers a negative notification count;
				// INVISIBLE keeps the badge's layout space.
				if (respuestas != null && respuestas.intValue() > 0) {
					respuestasBadge.setVisibility(View.VISIBLE);
					respuestasBadge.setText(String.valueOf(respuestas));
				} else {
					respuestasBadge.setVisibility(View.INVISIBLE);
				}

				if (notificaciones != null && notificaciones.intValue() > 0) {
					notificationBadge.setVisibility(View.VISIBLE);
					notificationBadge.setText(String.valueOf(notificaciones));
				} else {
					notificationBadge.setVisibility(View.INVISIBLE);
				}

			}
		}.execute();
	}

	public void notificationClick(View view) {
		Intent intent = new Intent(this, CampanasVigentes.class);
		startActivity(intent);

		// Passing 0, 0 turns off the transition, and finish removes this menu so menus replace
		// each other rather than stack; the other three handlers do the same.
		overridePendingTransition(0, 0);
		finish();
	}

	public void campanasClick(View view) {
		Intent intent = new Intent(this, MenuCampanas.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	public void mensajesClick(View view) {
		Intent intent = new Intent(this, MensajesMenu.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	public void moreClick(View view) {
		Intent intent = new Intent(this, MenuMas.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		makeToast(R.string.txt_press_back_again_to_exit,
				Toast.LENGTH_SHORT).show();

		// The Handler posts to the calling thread's looper, which is the UI thread here.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	public abstract void refresh(View view);
}
