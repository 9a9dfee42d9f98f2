package app.velvelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.async.AsyncFormSender;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormGeoRestriction;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.PadreHijoVisita;
import app.velvelio.entities.responses.PreviousMessageValidation;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import java.util.ArrayList;

public class Formulario extends BaseActivity implements FormularioEventsActions{

	protected AsyncFormSender senderThread;
	protected String formularioName;
    public String tokenForm;
    public LinearLayout formItemList;
	public FormularioDAC formDAO;
	ArrayList<PadreHijoVisita> visitaPadreHijo;
	ArrayList<PadreHijoVisita> listaVistaRespuestaBorrador;
	public Boolean visita;
	public boolean visitaAutoseleccion;
	private int creandoElementoVisitaAutoseleccion;
	public boolean vistaRespuesta;
	public boolean vistaBorrador;
	NtFormUserResponse respuestaAutoCompletar;
	protected int formType;
	protected ProgressDialog loading;
	private boolean entreHorario;
	public boolean contestarControlHorario;
	private boolean isFormContentOnlineStored;
	private boolean isFormContentOnlineStrict;
	private PreviousMessageValidation previousMessageValidation;
	private NtFormGeoRestriction ntFormGeoRestriction;
	private Boolean showDraftButton;
	private Boolean showTaskButton;
	private int tipoOnline;

	/**
	 * Loader for forms that depend on tipoDependenciaFormulario(); it shows the shared loading
	 * dialog as non-cancelable, so the activity must create loading before running it.
	 */
	private class LoadFormObjectsAsyncTask extends AsyncTask< Void , NtFormObject , Object>{

		AlertDialog.Builder builder;
		FormularioDAC formDAO;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			builder= standardAlertBuilder();
			formDAO = new FormularioDAC(getBaseContext());
			loading.setMessage( getString(R.string.please_wait_txt) );
			loading.setCancelable(false);
			if(loading!=null && !loading.isShowing()) {
			    loading.show();
            }
		}

		@Override
		protected Object doInBackground(Void... arg0) {
			return null;
		}
	}

	/**
	 * Loader for the other dependency type. Each published NtFormObject becomes an input on the UI
	 * thread, and onPostExecute then decides how the finished form is shown.
	 */
	private class LoadFormObjectsAsyncTask2 extends AsyncTask< Void , NtFormObject , Object >{

        AlertDialog.Builder builder;

		@Override
		protected Object doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onProgressUpdate(NtFormObject... item){
			Log.e("AsyncTask2", "INICIO Crear Elementox");
			crearInput(item[0], 1);
			Log.e("AsyncTask2", "FIN Crear Elemento");
		}
		
		@Override
		protected void onPostExecute(Object resultado){

            Log.e("AsyncTask2", "INICIO onPostExecute");
            // The previous-message checks and the entry-date save run before the result is
            // inspected, so they happen even when loading failed.
            if (previousMessageValidation != null) {
				validatePreviousMessage(tokenForm, previousMessageValidation);
			} else if (ntFormGeoRestriction != null && ntFormGeoRestriction.getPreviousMessage() != null) {
				validatePreviousMessageGeoRestriction(ntFormGeoRestriction);
			}
			saveEntryDateForm(tokenForm);

			// A null result counts as an unknown error. As on every closing path here,
			// eliminarContador runs before finish().
			if (resultado==null) {
				builder.setMessage(R.string.unknown_error);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						eliminarContador();
						Formulario.this.finish();
					}
				});
				builder.create().show();
			} else {

				if (resultado instanceof NoInternetConnection || resultado instanceof NoStableConnectionException) {
					// 1: strictly online, 2: stored content may be used offline
					if (tipoOnline == 1 || isFormContentOnlineStrict) {
						builder.setMessage(R.string.txt_no_internet_for_campaign);
						builder.setCancelable(false);
						builder.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});
						builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}
						});
						builder.create().show();
					} else if (tipoOnline == 2 || isFormContentOnlineStored) {

						builder.setMessage(R.string.txt_no_internet_for_campaign);
						builder.setCancelable(false);
						builder.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});

						builder.setNegativeButton(R.string.txt_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}
						});

						builder.setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								boolean tipodependenciaFormulario = tipoDependenciaFormulario();
								// Setting tipoOnline to 3 before retrying means a second
								// connection failure no longer matches 1 or 2. Only the stored or
								// strict flags can show this dialog again.
								tipoOnline = 3;

								// The retry reuses whichever loader matches the form's dependency
								// type, just as the first load did.
								if (tipodependenciaFormulario)
									new LoadFormObjectsAsyncTask().execute();
								else
									new LoadFormObjectsAsyncTask2().execute();
							}
						});

						builder.create().show();
					}

				}else if (resultado instanceof Exception) {
					Exception ex = (Exception) resultado;
					// Only the exact message "errorxml" offers a resync. Any other exception shows
					// its own message and closes the form.
					if("errorxml".equals(ex.getMessage())){
						builder.setMessage(R.string.error_xml);
						builder.setCancelable(false);
						builder.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}

						});
						builder.setNegativeButton(R.string.btn_sincronizar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The loading dialog is dismissed before obtenerXMLFormulario
									// starts. If starting it throws, the form closes.
									if (loading.isShowing()) {
										loading.dismiss();
									}
									new obtenerXMLFormulario().execute();
								} catch (Exception e) {
									eliminarContador();
									Formulario.this.finish();
								}

							}

						});
						builder.create().show();
					}else{
						builder.setMessage(ex.getMessage());
						builder.setCancelable(false);
						builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}
						});
						builder.create().show();
					}
				}else if (resultado instanceof app.velvelio.entities.database.Formulario) {

					app.velvelio.entities.database.Formulario formData = (app.velvelio.entities.database.Formulario) resultado;
					NtFormDetail detail = formData.getNtFormDetail();
					formType = formData.getFormType();
					// Types 101, 102 and 2, and reopening a saved response, skip the draft,
					// location, send and task controls added in the final branch.
					if (formData.getFormType() == 101) {
						getFormConstructor().addFormEmpty();
					} else if (formData.getFormType() == 102) {
                        getFormConstructor().addFormEmptyHorario();
                    } else if(formData.getFormType() == 2){
                        senderThread = new AsyncFormSender(Formulario.this, formItemList, null, formData.getFormType(), 0);
						senderThread.execute();
					} else if (getIntent().hasExtra("f_response_id")) {

						try {
							FormularioRespuesta formRes = new FormularioRespuestaDAC(Formulario.this).findById(
									getIntent().getIntExtra("f_response_id", 0));
							if (tipoDependenciaFormulario()) {
								getFormConstructor().loadUserResponse(Conexion.parseJson(formRes.getXML(), NtFormUserResponse.class));
							} else {
								getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false,
										3, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// If a saved response cannot be loaded, an alert is shown but the form
							// stays open.
							Dialog alertDialog = createSimpleAlert(getString(R.string.alert_draft_cannot_be_loaded), null, false);
							alertDialog.show();
						}
					} else {
						// showDraftButton and visita are Boolean objects unboxed here, so they
						// must be set before this runs.
						if (formData.getFormOnlineResponse() != 1 && showDraftButton &&
								formData.getFormType() != 100 && !visita) {
                            findViewById(R.id.draftSaver).setVisibility(View.VISIBLE);
                        }
						getFormConstructor().addConfirmLocation(detail.getFormGeolocalizacion(), formData.getFormType());
						getFormConstructor().addSendButton(formData.getFormType());

						ImageView actionButton = (ImageView) findViewById(R.id.new_task_general);
						ImageView viewTask = (ImageView) findViewById(R.id.view_tasks);
						if (settings.hasPermissionToTaskFuncionality() && showTaskButton) {
							actionButton.setVisibility(View.VISIBLE);
							viewTask.setVisibility(View.VISIBLE);
						}
					}
					formularioName = detail.getFormTitle();
					((TextView) findViewById(R.id.tituloFormulario)).setText(formularioName);

					// Drafts pass true and 4 and responses pass false and 3, matching the second
					// pass at 308 and 311.
					if (getIntent().hasExtra("borrador_id")) {

						Campaign datosCiudad;
						try {
							datosCiudad = new CampaignDAC(Formulario.this).findById(getIntent().getIntExtra("borrador_id", 0));

							if (tipoDependenciaFormulario()) {
								getFormConstructor().loadUserResponse(Conexion.parseJson(datosCiudad.getXML(), NtFormUserResponse.class));
							} else {
								if(vistaBorrador){
									getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true,
											4, false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Dialog d = createSimpleAlert(getString(R.string.alert_draft_cannot_be_loaded), null, false);
							d.show();
						}
					} else if (getIntent().hasExtra("formRespuesta")) {
						try {
							if (tipoDependenciaFormulario()) {
								getFormConstructor().loadUserResponseAutoRespuesta(respuestaAutoCompletar);
							} else {
								if(vistaRespuesta){
									getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false,
											3, false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (getIntent().hasExtra("visitaPadreHijo")) {
						getFormConstructor().loadUserResponsePadreHijo(visitaPadreHijo, false,
								1, false);
					} else if (getIntent().hasExtra("visitaSeleccion")) {
						getFormConstructor().loadUserResponsePadreHijo(visitaPadreHijo, true,
								2, false);

						getFormConstructor().ocultarChoiceOptionsSeleccionados(visitaPadreHijo);
					}

					// In visit, draft and response modes the second load pass runs, and the dialog
					// closes, only while creandoElementoVisitaAutoseleccion is 0. Otherwise
					// loading stays on screen.
					if (visita || visitaAutoseleccion || vistaRespuesta || vistaBorrador) {
						if (loading.isShowing() && creandoElementoVisitaAutoseleccion == 0) {
							if (visitaAutoseleccion) {
								getFormConstructor().ocultarChoiceOptionsSeleccionados(visitaPadreHijo);
							} else if (vistaBorrador) {
								getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true,
										4, true);
							} else if (vistaRespuesta) {
								getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false,
										3, true);
							}

							loading.setTitle("");
							loading.dismiss();
						}
					} else if (loading.isShowing() && !visitaAutoseleccion && !visita && !vistaRespuesta && !vistaBorrador) {
						loading.dismiss();
					}
					if (formType == 100) {
						// 300000 ms is 5 minutes. When it ends, contestarControlHorario becomes
						// false for a type 100 form.
						new CountDownTimer(300000, 300000) {

							public void onTick(long millisUntilFinished) {
								entreHorario = false;
							}

							@Override
							public void onFinish() {
								contestarControlHorario = false;
							}
						}.start();
					}
                    // Workflow minimizing needs a token containing "workf" and the detail flag.
                    // Both nulls are checked first.
                    if (formData.getTokenForm() != null && detail != null && formData.getTokenForm().contains("workf") && detail.getMinimizeWorkflowPreviousResponsesApps()) {
                        initWorkflowMinimizeValidateLastWorkflow();
                    }

					Log.e("AsyncTask2", "FIN LoadFormObjectsAsyncTask2");
                }
			}
		}

        private Object crearObjetosFormularios(app.velvelio.entities.database.Formulario responseFormulario, Object respuesta){
            return null;
        }

    }

}
