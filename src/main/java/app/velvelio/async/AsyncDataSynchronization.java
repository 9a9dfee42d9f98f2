/*
 * Runs a background synchronization that pulls messages, profile, dashboards, sessions and the
 * menu with its forms from the server and writes each into local tables through DAO objects.
 * doInBackground picks the sections from the integers passed to execute, or runs all of them in a
 * fixed order, after creating a DataSync row whose id tags the stored messages, profile, menu and
 * forms. Each section reports (text, percent) pairs through publishProgress inside its own percent
 * band, and onProgressUpdate shows them only when progress views were supplied. The outcome
 * travels as an AsyncTaskResult to onPostExecute, which either navigates or shows an alert
 * depending on the hosting activity's type. mContext and wkEliminarBoolean are set by
 * doInBackground and read later by menuSynchronization, so that method depends on doInBackground
 * having run first.
 */
package app.velvelio.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.velvelio.BaseActivity;
import app.velvelio.BaseMainMenuActivity;
import app.velvelio.CampanasVigentes;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.DAC.DashboardDAC;
import app.velvelio.DAC.DataSyncDAC;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.MensajesDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SessionDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.UsuarioDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.DataSynchronization;
import app.velvelio.R;
import app.velvelio.SincronizacionInicial;
import app.velvelio.entities.database.DataSync;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.database.Menu;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.database.Usuario;
import app.velvelio.entities.database.WkEliminar;
import app.velvelio.entities.responses.Category;
import app.velvelio.entities.responses.ChoiceResume;
import app.velvelio.entities.responses.Dashboard;
import app.velvelio.entities.responses.Form;
import app.velvelio.entities.responses.NtChoiceResume;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.entities.responses.Platform;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.Service;
import app.velvelio.entities.responses.Session;
import app.velvelio.entities.responses.User;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UnknownException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Type parameters: the Integer varargs are section codes, each progress update is a String pair of
 * message and integer percent, and the result is an AsyncTaskResult that wraps either a DataSync
 * or an error message.
 */
public class AsyncDataSynchronization extends AsyncTask<Integer, String, AsyncTaskResult> {

	/**
	 * Section codes passed to execute. They run in the order given, a repeated code runs its
	 * section again, and any other integer matches no case in the switch and is ignored.
	 */
	public static final int SYNC_MESSAGE = 0;
	public static final int SYNC_PROFILE = 1;
	public static final int SYNC_MENU = 2;
	public static final int SYNC_DASHBOARDS = 3;
	public static final int SYNC_SESSIONS = 4;

	/**
	 * Set to null by the three-argument constructor; every UI update first checks progressBar, so
	 * progressText is assumed to be null or non-null together with it.
	 */
	protected ProgressBar progressBar;
	protected TextView progressText;
	protected BaseActivity activity;

	/**
	 * Re-enabled only on the paths of onPostExecute that reach its final line.
	 */
	protected View thisButton;
	protected SettingsDAC settings;

	/**
	 * Target activity started after a successful run from SincronizacionInicial; it is built
	 * lazily in onPostExecute when setIntent was never called.
	 */
	private Intent intent;

	/**
	 * Assigned at the start of doInBackground and never set anywhere else; it refers to the same
	 * object as activity.
	 */
	private Context mContext;
	/**
	 * Reset to true at the start of each run. It is cleared when a stored WkEliminar token matches
	 * the hash of a form containing "workf", and it decides whether the WkEliminar table is
	 * emptied at the end of the menu sync.
	 */
	boolean wkEliminarBoolean;
	public static String staticContentFileName = "structure_app.json";
	
	/**
	 * Variant with progress views, which receive the progress text and percentage updates.
	 */
	public AsyncDataSynchronization(ProgressBar progressBar, TextView progressText, BaseActivity activity, SettingsDAC settings, View thisButton) {
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.activity = activity;
		this.settings = settings;
		this.thisButton = thisButton;
	}

	/**
	 * Variant without progress views, so every progress update is skipped; on failure,
	 * onPostExecute returns before alerting or re-enabling the button.
	 */
	public AsyncDataSynchronization(BaseActivity activity, SettingsDAC settings, View thisButton) {
		this.progressBar = null;
		this.progressText = null;
		this.activity = activity;
		this.settings = settings;
		this.thisButton = thisButton;
	}

	/**
	 * Runs on the UI thread before the background work starts and puts the bar at 0 with the
	 * connectivity-check text.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(progressBar != null) {
			progressBar.setProgress(0);
			progressText.setText(R.string.txt_checking_internet);
		}
	}


	/**
	 * With no codes or an empty array, runs every section. Otherwise it runs only the requested
	 * ones. Checked network exceptions are turned into failure results carrying localized text.
	 */
	@Override
	protected AsyncTaskResult doInBackground(Integer... syncTypes) {
		String errorMessage = "";

		wkEliminarBoolean = true;
		mContext = getActivity();
		UsuarioDAC usuarioDAC = new UsuarioDAC(getActivity());
		// Most recently stored user; it may be null, for example before any login data exists, and
		// a null user is still allowed to run the menu sync.
		Usuario usuario = usuarioDAC.getLast();
		SincronizacionConexion connection = new SincronizacionConexion(getActivity());
		// Without connectivity it returns a failure at once, and no DataSync row is created.
		if(connection.checkInternetConnection()) {
			// Each array is a [start, end] percent band on the bar, for example forms cover 50 to
			// 100. The bands are contiguous in the default run order of messages, profile,
			// dashboards, sessions and menu.
			double[] messageTimeRange = {5, 15};
			double[] profileTimeRange = {15, 25};
			double[] dahsboardTimeRange = {25, 30};
			double[] sessionsTimeRange = {30, 35};
			double[] menuTimeRange = {35, 50};
			double[] formTimeRange = {50, 100};
			DataSync dataSync;
			publishProgress(new String[] {getActivity().getString(R.string.txt_getting_messages), String.valueOf((int) messageTimeRange[0])});

			try {
				DataSyncDAC dataSyncDAC = new DataSyncDAC(getActivity());
				// Created before any section so that its generated id is available to tag the rows
				// each section writes.
				dataSync = dataSyncDAC.create(new DataSync(settings.getToken(), mContext));
				if(syncTypes != null && syncTypes.length != 0) {
					for(int type : syncTypes) {
						switch(type) {
							case SYNC_MESSAGE:
								messagesSynchronization(messageTimeRange, connection, dataSync);
								break;
							case SYNC_PROFILE:
								profileSynchronization(profileTimeRange, connection, dataSync);
								break;
							case SYNC_MENU: {
								// Users whose type equals "5" skip the menu sync. A non-empty
								// returned string aborts the whole run with that message, and any
								// codes after this one are not processed.
								if (usuario == null || (usuario != null && !usuario.getUserType().equals("5"))) {
									errorMessage = menuSynchronization(menuTimeRange, formTimeRange, connection, dataSync);
									if (!errorMessage.equals("")) {
										return new AsyncTaskResult(false, errorMessage);
									}
								}
								break;
							}
							case SYNC_DASHBOARDS:
								dashboardsSynchronization(dahsboardTimeRange, connection);
								break;
							case SYNC_SESSIONS:
								sessionsSynchronization(sessionsTimeRange, connection);
								break;
						}
					}
				} else {
					// Default order. Dashboards depend on a settings permission, and the menu sync
					// is gated on user type exactly as in the switch.
					messagesSynchronization(messageTimeRange, connection, dataSync);
					profileSynchronization(profileTimeRange, connection, dataSync);
					if(settings.hasPermissionToDashboardFuncionality()) {
						dashboardsSynchronization(dahsboardTimeRange, connection);
					}
					sessionsSynchronization(sessionsTimeRange, connection);
						if (usuario == null || (usuario != null && !usuario.getUserType().equals("5"))) {
							errorMessage = menuSynchronization(menuTimeRange, formTimeRange, connection, dataSync);
							if (!errorMessage.equals("")) {
								return new AsyncTaskResult(false, errorMessage);
							}
						}

				}
				// Reached only after every selected section has returned without an error.
				publishProgress(new String[] {getActivity().getString(R.string.txt_sync_finished), String.valueOf(100)});
				settings.setFirstSync(true);
				// The undone flag is always written first, then flipped to done only when the
				// migration setting reports it is enabled.
				settings.setMigrateFileSystemUndone();
				if(settings.hasMigrateFileSystemEnabled()) {
					settings.setMigrateFileSystemDone();
				}
				// The success result carries the DataSync row created for this run.
				return new AsyncTaskResult(true, dataSync);
			} catch (NoInternetConnection e1) {
				e1.printStackTrace();
				return new AsyncTaskResult(e1, getActivity().getString(R.string.error_no_internet_connection));
			} catch (NoStableConnectionException e1) {
				e1.printStackTrace();
				return new AsyncTaskResult(e1, getActivity().getString(R.string.error_no_stable_connection));
			} catch (Exception e1) {
				e1.printStackTrace();
				return new AsyncTaskResult(e1, getActivity().getString(R.string.unknown_error));
			}
		} else {
			return new AsyncTaskResult(false, getActivity().getString(R.string.error_no_internet_connection));
		}
	}
	
	/**
	 * Every publishProgress call in this class sends exactly two strings: index 0 is the label and
	 * index 1 is an integer percent for parseInt.
	 */
	@Override
	protected void onProgressUpdate(String... strings) {
		if (progressBar==null)
			return;

		progressText.setText(strings[0]);
	    progressBar.setProgress(Integer.parseInt(strings[1]));
	}
	
	/**
	 * Builds the intent from the activity held by the constructor, so it may be called any time
	 * before onPostExecute.
	 */
	public void setIntent(Class<?> intentClass){
		this.intent = new Intent(getActivity(), intentClass);
	}
	
	/**
	 * A successful run from SincronizacionInicial opens the next screen and finishes.
	 * DataSynchronization and other activities that are not BaseMainMenuActivity get an alert,
	 * differing only in the boolean flag. Those three paths return before re-enabling thisButton,
	 * while a BaseMainMenuActivity falls through to re-enable it.
	 */
	@Override
	protected void onPostExecute(AsyncTaskResult resultado) {
		if(resultado instanceof AsyncTaskResult) {
			if(resultado.isExito()) {
				if(getActivity() instanceof SincronizacionInicial) {
					if(intent == null) {
						setIntent(CampanasVigentes.class);
					}
					getActivity().startActivity(intent);
					getActivity().finish();
					return;
				} else if(getActivity() instanceof DataSynchronization) {
					getActivity().createSimpleAlert(getActivity().getString(R.string.txt_sync_finished), null, true).create().show();
					return;
				} else if(!(getActivity() instanceof BaseMainMenuActivity) ){
					getActivity().createSimpleAlert(getActivity().getString(R.string.txt_sync_finished), null, false).create().show();
					return;
				}
			} else {
				if(progressBar == null) {
					return;
				}

				// The failure payload is read as a String. An empty message falls back to the
				// unknown_error text in the alert, but the label still shows the empty string.
				String failureMessage = (String)resultado.getResult();
				progressText.setText(failureMessage);
				progressBar.setProgress(0);
				getActivity().createSimpleAlert(failureMessage.length() > 0 ? failureMessage : getActivity().getString(R.string.unknown_error), null, false).create().show();
			}
		}

		// Needs thisButton to be non-null whenever this line is reached.
		thisButton.setEnabled(true);
	}

	/**
	 * Fetches the platform tree, flattens every form into a Formulario, downloads details only
	 * where needed, stores dependencies and choice summaries, and replaces each stored form. It
	 * then rebuilds notifications and the menu. It returns an empty string on success, or a
	 * user-facing message that makes doInBackground stop.
	 */
	private String menuSynchronization(double[] menuTimeRange, double[] formTimeRange, SincronizacionConexion connection, DataSync dataSync) throws ClientProtocolException, IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NoInternetConnection, UnknownException, IOException,
			NullResponseStateException, Error500Exception, EmptyResponse, NoStableConnectionException, IllegalAccessException, IllegalArgumentException, NotAuthorizedAccessException {
		MenuDAC menuDAC = new MenuDAC(getActivity());
		FormularioDAC formularioDAC = new FormularioDAC(getActivity());
		DependenciasDAC dependenciasDAC = new DependenciasDAC(getActivity());
		ChoiceResumeDAC choiceResumeDAC = new ChoiceResumeDAC(getActivity());
		NotificacionesDAC notificationsDAC = new NotificacionesDAC(getActivity());

		// Time taken from BaseActivity.getTrueTime rather than the device clock, used as the
		// creation time of the new menu row.
		Date date = BaseActivity.getTrueTime(mContext);

		ArrayList<Formulario> listFormularios = new ArrayList<Formulario>();
		Menu menu;
		Integer numRespuestas = 0;

		int formAcount = 0;

		Formulario newFormulario;

		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_menu), String.valueOf((int) menuTimeRange[0])});

		List<Platform> listPlatforms = connection.requestPlatforms();
		// The platform list is wrapped in a locally built Response marked OK, so the stored menu
		// JSON has the shape of a full server response.
		Response nuevoMenu = new Response();
		nuevoMenu.setState(Response.RESPONSE_STATUS_OK);
		nuevoMenu.setState_description("Regenerado por la app");
		nuevoMenu.setPlatforms(listPlatforms);

		menu = new Menu();
		menu.setId(null);
		menu.setCreatedAt(date);
		menu.setData_sync_id(dataSync.getId());
		menu.setIs_active(true);
		menu.setTokenUser(settings.getToken());
		menu.setXML(Conexion.writeJson(nuevoMenu));

		// Loaded once before the scan; the table itself is only cleared at the end, after every
		// form has been stored.
		List<WkEliminar> wkEliminarList = new WkEliminarDAC(mContext).findAll();

		// The scan only changes the flag. For example, one form whose hash contains "workf" and
		// equals any stored token is enough to keep the table.
		for(Platform platform: nuevoMenu.getPlatforms()) {
			for(Category category : platform.getCategorys()) {
				for(Service service : category.getServices()) {
					for(Form form : service.getForms()) {
						if(form.getFormHash().contains("workf"))  {
							for(WkEliminar wkEliminar : wkEliminarList) {
								if (form.getFormHash().equals(wkEliminar.getToken())) {
									wkEliminarBoolean = false;
								}
							}
						}
					}

				}
			}
		}

		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_forms), String.valueOf((int) formTimeRange[0])});

		// Second pass over the same tree. It builds one Formulario per form, carrying its
		// platform, category and service tokens, with XML left empty until the detail step.
		for(Platform platform: listPlatforms) {
			String platformToken = platform.getPlatform_hash();
			String platform_signature = platform.getPlatform_signature();

			for(Category category: platform.getCategorys()) {
				String categoryToken = category.getCategory_hash();
				for(Service service: category.getServices()) {
					String serviceToken = service.getService_hash();
					for(Form form: service.getForms()) {
						newFormulario = new Formulario();

						newFormulario.setTokenCategory(categoryToken);
						newFormulario.setTokenForm(form.getFormHash());
						newFormulario.setTokenPlatform(platformToken);
						newFormulario.setTokenService(serviceToken);
						// The creation time falls back to the creation date when the form has no
						// last-update date. Later it is compared with the stored copy's time to
						// decide whether to download again.
						if(form.getFormLastUpdate() == null){
							newFormulario.setCreatedAt(form.getFormDateCreation());
						} else {
							newFormulario.setCreatedAt(form.getFormLastUpdate());
						}
						newFormulario.setData_sync_id(dataSync.getId());
						newFormulario.setFormularioName(form.getFormTitle());
						newFormulario.setIs_active(true);
						newFormulario.setTokenUser(settings.getToken());
						newFormulario.setXML(null);
						newFormulario.setCreator(form.getFormAdminCreator());
						newFormulario.setExpires_at(form.getFormDateExpiration());
						newFormulario.setFormIconUrl(form.getFormIconUrl());
						newFormulario.setURLJSON(form.getFormContentURLJSON());
						//se añade el campo de las respuestas resumen al formulario en el json nuevo manejado por la tabla DependenciasDAC
						newFormulario.setURLJSONDependencias(form.getFormContentURLJSONDependencias());
						// se añade el campo de opciones en el json maneja por la tabla ChoiceResume
						newFormulario.setFormOptionResumeURLJSON(form.getFormOptionResumeURLJSON());

						// Forms whose lowercased title contains either phrase are forced to type
						// 100 and stamped with the current time, and type 100 forms never download
						// a detail.
						if (newFormulario.getFormularioName().toLowerCase().contains("control de horario") ||
								newFormulario.getFormularioName().toLowerCase().contains("control de asistencia") ) {
							newFormulario.setFormType(100);
							newFormulario.setCreatedAt(BaseActivity.getTrueTime(mContext));
						} else {
							newFormulario.setFormType(form.getFormType());
						}
						newFormulario.setFormTriggerTable(form.getFormTriggerTable());
						newFormulario.setFormTriggerTableId(form.getFormTriggerTableId());
						newFormulario.setFormTriggerValue(form.getFormTriggerValue());
						newFormulario.setFormTriggerFormToken(form.getFormTriggerFormToken());
						newFormulario.setContentOnline(form.getContentOnline());
						// Version and signature are copied only as a pair and only when both are
						// non-empty; otherwise both keep their defaults.
						if(form.getFormVersion() != null && !form.getFormVersion().isEmpty() && platform_signature != null && !platform_signature.isEmpty()) {
							newFormulario.setFormVersion(form.getFormVersion());
							newFormulario.setPlatformSignature(platform_signature);

						}

						listFormularios.add(newFormulario);

					}
				}
			}
		}

		int formularios =listFormularios.size();

		// Percent equals 50 + (50 / count) × index, with the index taken before incrementing. With
		// 10 forms the bar shows 50, 55, ... up to 95, and with zero forms the loop does not run.
		double d = formTimeRange[0];
		int percentForm = 0;
		List<Formulario> formulariosFinal = new ArrayList<Formulario>();
		for(Formulario formulario: listFormularios) {
			percentForm = (int)(d+((formTimeRange[1]-formTimeRange[0])/formularios)*formAcount);

			formAcount++;
			publishProgress(new String[] {getActivity().getString(R.string.txt_getting_forms)+" ("+formAcount+"/"+formularios+")", String.valueOf(percentForm)});

			NtFormDetail formDetail = null;
			boolean crear = false;
			boolean ligarDAC = false;
			Formulario formularioAnterior = null;
			// Copies the online flags and XML from the stored copy so an unchanged form keeps its
			// content. crear becomes true when the JSON URL changed, when the stored copy is
			// older, or when its XML is null or the literal "null".
			try{
				formularioAnterior = formularioDAC.findByToken(formulario.getTokenForm());
				if(formularioAnterior != null) {
					formulario.setFormOnline(formularioAnterior.getFormOnline());
					formulario.setFormOnlineResponse(formularioAnterior.getFormOnlineResponse());
					formulario.setXML(formularioAnterior.getXML());
				}
				if (formularioAnterior != null && formularioAnterior.getURLJSON() != null && formulario.getURLJSON() != null) {
					if(!formularioAnterior.getURLJSON().equals(formulario.getURLJSON())) {
						crear = true;
					}
				}
				ligarDAC = true;
				// When no stored form exists for this token, formularioAnterior is null here and
				// this dereference throws. The catch below then deletes by token and sets crear,
				// with ligarDAC already true, so new forms take the first branch of Paso 2.
				if(formularioAnterior.getCreatedAt().getTime() < (formulario.getCreatedAt().getTime())) {
					crear = true;
				} else if(formularioAnterior.getXML() == null || formularioAnterior.getXML().equals("null")) {
					crear = true;
				}

			} catch (Exception e) {

				formularioDAC.deleteFormToken(formulario.getTokenForm());
				crear = true;
			}


			// ligarDAC stays false only when something before it threw, such as findByToken
			// itself. So this block runs for every form that needs new content.
			if(!ligarDAC || crear) {
				// Forms whose content is loaded when viewed get a placeholder detail that carries
				// only the online content value, with no download.
				if(formulario != null && (formulario.isFormContentOnlineAndGetOnViewStored() || formulario.isFormContentOnlineAndGetOnViewStrict())) {
					formDetail = new NtFormDetail();
					formDetail.setNumRespuestas(numRespuestas);
					formDetail.setFormOnline(formulario.getContentOnline());

				} else if(formulario.getFormType().intValue() != 100
						&& formulario.getFormType().intValue() != 10
						&& formulario.getFormType().intValue() != 11) {


					if(formulario.getURLJSON() != null) {
						try{
							formDetail = connection.requestFormDetailJson(formulario);
						} catch (Exception e) {
							formulario.setXML(null);
						}
					} else {
						formDetail = connection.requestFormDetail(formulario);
					}
				} else {
					// Types 100, 10 and 11 store an empty placeholder detail with a zero answer
					// count.
					formDetail = new NtFormDetail();
					formDetail.setNumRespuestas(numRespuestas);
				}

				// Returning here stops the loop: forms already processed stay stored, but
				// notifications, the menu and the WkEliminar table are not rebuilt in this run.
				if(formDetail == null) {
					return "Error al obtener el formulario " + formulario.getFormularioName();
				}
				// The serialized detail becomes the form's XML, and this non-null XML is what the
				// dependency and choice-summary steps below require.
				formulario.setXML(Conexion.writeJson(formDetail));
				formulario.setFormOnline(formDetail.getFormOnline());
				if(formDetail.isFormOnlineResponse()) {
					formulario.setFormOnlineResponse(1);
				} else {
					formulario.setFormOnlineResponse(0);
				}

				// Paso 2. Crear JSON dependencias y Choice Resume
				if (ligarDAC && formDetail != null) {
					if (formulario != null && formulario.getXML() != null && formulario.getURLJSONDependencias() != null) {
						// An empty string from obtenerDependencia means success; any other text
						// aborts the menu sync with that text.
						String errorJSON = Utiles.obtenerDependencia(connection, formulario, dependenciasDAC, 0);
						if (!errorJSON.equals("")) {
							return errorJSON;
						}
					}
					if (formulario != null && formulario.getXML() != null && formulario.getFormOptionResumeURLJSON() != null) {
						Log.e("AsyncTask2", "Inicio FormOptionResume");
						NtChoiceResume ntChoiceResume = connection.requestFormFormOptionResumeJson(formulario.getFormOptionResumeURLJSON());
						if (ntChoiceResume == null) {
							return "No se pudo obtener la configuracion del formulario " + formulario.getFormularioName();
						}
						// Old summaries for this form token are deleted before inserting, so
						// repeated syncs do not pile up duplicate rows.
						choiceResumeDAC.deleteChoiceResumeForm(formulario.getTokenForm());
						if (ntChoiceResume.getNtListChoiceOptionResume() != null) {
							for (ChoiceResume choiceResume : ntChoiceResume.getNtListChoiceOptionResume()) {
								app.velvelio.entities.database.ChoiceResume newChoiceResume = new app.velvelio.entities.database.ChoiceResume();
								newChoiceResume.setList_id(choiceResume.getNtListChoiceOptionResumeNtListId());
								newChoiceResume.setLista_item_id(choiceResume.getNtListChoiceOptionResumeListaItemId());
								newChoiceResume.setChoice_id(choiceResume.getNtListChoiceOptionResumeNtChoiceId());
								newChoiceResume.setChoice_option_id(choiceResume.getNtListChoiceOptionResumeNtChoiceOptionId());
								newChoiceResume.setText(choiceResume.getNtListChoiceOptionResumeText());
								newChoiceResume.setForm_token(formulario.getTokenForm());
								choiceResumeDAC.create(newChoiceResume);
							}
						}
						Log.e("AsyncTask2", "FIN FormChoiceDetail");
					}
				} else {
					// Reached when ligarDAC is false. It repeats the dependency and choice-summary
					// steps, then may drop the form from notifications.
					if(formulario != null && formulario.getXML() != null) {
						if (formulario.getURLJSONDependencias() != null) {
							String errorJSON = Utiles.obtenerDependencia(connection, formulario, dependenciasDAC, 0);
							if (!errorJSON.equals("")) {
								return errorJSON;
							}
						}
						if (formulario.getFormOptionResumeURLJSON() != null ) {
							Log.e("AsyncTask2", "Inicio FormOptionResume");
							NtChoiceResume ntChoiceResume = connection.requestFormFormOptionResumeJson(formulario.getFormOptionResumeURLJSON());
							if (ntChoiceResume == null) {
								return "No se pudo obtener la configuracion del formulario " + formulario.getFormularioName();
							}
							choiceResumeDAC.deleteChoiceResumeForm(formulario.getTokenForm());
							if (ntChoiceResume.getNtListChoiceOptionResume() != null) {
								for (ChoiceResume choiceResume : ntChoiceResume.getNtListChoiceOptionResume()) {
									app.velvelio.entities.database.ChoiceResume newChoiceResume = new app.velvelio.entities.database.ChoiceResume();
									newChoiceResume.setList_id(choiceResume.getNtListChoiceOptionResumeNtListId());
									newChoiceResume.setLista_item_id(choiceResume.getNtListChoiceOptionResumeListaItemId());
									newChoiceResume.setChoice_id(choiceResume.getNtListChoiceOptionResumeNtChoiceId());
									newChoiceResume.setChoice_option_id(choiceResume.getNtListChoiceOptionResumeNtChoiceOptionId());
									newChoiceResume.setText(choiceResume.getNtListChoiceOptionResumeText());
									newChoiceResume.setForm_token(formulario.getTokenForm());
									choiceResumeDAC.create(newChoiceResume);
								}
							}
							Log.e("AsyncTask2", "FIN FormChoiceDetail");
						}

						// In this branch formDetail is non-null and ligarDAC is false. The form is
						// therefore removed from notifications only when its answer count is
						// missing or non-zero.
						if (formDetail == null || formDetail.getNumRespuestas() == null || formDetail.getNumRespuestas().intValue() != 0 || ligarDAC) {
							if (notificationsDAC.isFormInNotifications(formulario)) {
								notificationsDAC.deleteFormFromNotifications(formulario);
							}
						}
					}
				}
			}

			// View-time forms are always stored with the literal XML "null", which makes the next
			// sync treat them as needing new content.
			if (formulario != null && (formulario.isFormContentOnlineAndGetOnViewStored() || formulario.isFormContentOnlineAndGetOnViewStrict())) {
				formulario.setXML("null");
			}

			// Replaces the stored row by deleting and then creating; if the lookup throws, it just
			// creates. Either way, every form that reaches this point is added to
			// formulariosFinal.
			try{
				Formulario formularioViejo = formularioDAC.findByToken(formulario.getTokenForm());
				if(formularioViejo != null) {
					formularioDAC.deleteForm(formularioViejo);
					formularioDAC.create(formulario);
					formulariosFinal.add(formulario);
				} else {
					formularioDAC.create(formulario);
					formulariosFinal.add(formulario);
				}
			} catch (Exception e) {
				formularioDAC.create(formulario);
				formulariosFinal.add(formulario);
			}
		}

		// Notifications are rebuilt from scratch with only the forms stored in this run; the
		// membership check skips forms already added.
		notificationsDAC.deleteAll();

		for(Formulario formulario: formulariosFinal) {
			if(!notificationsDAC.isFormInNotifications(formulario)) {
				notificationsDAC.addFormToNotifications(formulario);
			}
		}

		// The old menu is removed just before the new one is inserted. WkEliminar rows are dropped
		// only when no workflow form matched a stored token.
		menuDAC.deleteAll();
		WkEliminarDAC wkEliminarDAC = new WkEliminarDAC(mContext);

		if (wkEliminarBoolean)
			wkEliminarDAC.deleteAll();

		menuDAC.create(menu);
		// Recorded only when every form succeeded, because any earlier error return skips this
		// line.
		settings.setLastFormSyncTime(BaseActivity.getTrueTime(mContext));
		listFormularios.clear();
		formulariosFinal.clear();
		return "";
	}

	/**
	 * Replaces all stored profiles with a single row holding the fetched user's JSON, then updates
	 * the file-system migration setting from that user. Progress moves from 15 to 25.
	 */
	private void profileSynchronization(double[] profileTimeRange, SincronizacionConexion connection, DataSync dataSync) throws ClientProtocolException, IllegalStateException, NotAllowedConnectionTypeException,
			UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NoInternetConnection, UnknownException, IOException,
			NullResponseStateException, Error500Exception, EmptyResponse, NoStableConnectionException, IllegalAccessException, IllegalArgumentException, NotAuthorizedAccessException {
		ProfileDAC profileDAC = new ProfileDAC(getActivity());
		SettingsDAC settingsDAC = new SettingsDAC(getActivity());

		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_profile), String.valueOf((int) profileTimeRange[0])});

		User user = connection.requestUser();
		Profile profile = new Profile();
		profile.setTokenUser(settings.getToken());
		profile.setCreatedAt(user.getDateIncorporation());
		profile.setData_sync_id(dataSync.getId());
		profile.setIs_active(1);
		profile.setXML(Conexion.writeJson(user));
		profile.setId(null);
		profileDAC.deleteAll();
		profileDAC.create(profile);

		// This goes through a separate SettingsDAC built from the activity, not through the
		// settings field.
		settingsDAC.setMigrateFileSystem(user);
		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_profile), String.valueOf((int) profileTimeRange[1])});

	}


	protected BaseActivity getActivity() {
		return activity;
	}
	
	/**
	 * Inserts only messages whose id is not already stored and never deletes any, so an empty
	 * response leaves the table unchanged. Progress starts at 5, then 8, then advances once per
	 * message.
	 */
	public void messagesSynchronization(double[] messageTimeRange, SincronizacionConexion connection, DataSync dataSync) throws JsonParseException, JsonMappingException,
	IOException, NoInternetConnection, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException,
	OutDateApplicationException, BadCredentialsException, UnknownException, NullResponseStateException, Error500Exception,
	EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException {

		MensajesDAC mensajesDAC = new MensajesDAC(getActivity());

		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_messages), String.valueOf((int) messageTimeRange[0])});
		List<NtMessage> listMessages = connection.requestMessages();
		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_messages), String.valueOf((int) (messageTimeRange[0]+3))});
		int cantidadDeMensajes = listMessages.size();

		// Se actualiza los mensajes sólo si llegó alguno.
		if(cantidadDeMensajes > 0) {

			double d = messageTimeRange[0]+3;
			int countMessages = 0;
			// With the count still at zero this evaluates to start + 3, which is 8 for the default
			// band.
			int percent = (int)(d+((messageTimeRange[1]-messageTimeRange[0]-3)/(float)cantidadDeMensajes)*countMessages);
			publishProgress(new String[] {getActivity().getString(R.string.txt_getting_messages), String.valueOf(percent)});

			boolean isRepeated = false;
			List<Mensajes> previous = mensajesDAC.findAll();
			for(NtMessage message: listMessages) {

				d = messageTimeRange[0];
				// The loop uses the full band: message i (counting from 0) of n shows 5 + (10 / n)
				// × i. For example, with n = 4 that gives 5, 7, 10 and 12.
				percent = (int)(d+((messageTimeRange[1]-messageTimeRange[0])/(float)cantidadDeMensajes)*countMessages);

				publishProgress(new String[] {getActivity().getString(R.string.txt_getting_messages), String.valueOf(percent)});

				countMessages++;
				isRepeated = false;
				// Every incoming message is compared against the whole list of messages stored
				// before this run.
				for(Mensajes auxMensaje: previous) {
					NtMessage auxNtMessage = auxMensaje.getMessage();
					if(auxNtMessage != null && auxNtMessage.getMessageId() == message.getMessageId()) {
						isRepeated = true;
					}
				}
				if(!isRepeated) {
					Mensajes mensaje = new Mensajes();
					mensaje.setCreatedAt(message.getMessageReleaseDate());
					mensaje.setIs_active(true);
					mensaje.setTokenUser(settings.getToken());
					mensaje.setXML(Conexion.writeJson(message));
					// A DataSync without an id is recorded as 0.
					mensaje.setData_sync_id(dataSync.getId() == null ? 0 : dataSync.getId().intValue());
					mensajesDAC.create(mensaje);
				}
			}
			listMessages.clear();
		}
	}

	/**
	 * Replaces all stored dashboards, but only when the server returns at least one; an empty list
	 * leaves the old ones in place. Individual insert failures are logged and skipped.
	 */
	public void dashboardsSynchronization(double[] dashboardsTimeRange, SincronizacionConexion connection) throws JsonParseException, JsonMappingException,
	IOException, NoInternetConnection, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, 
	OutDateApplicationException, BadCredentialsException, UnknownException, NullResponseStateException, Error500Exception, 
	EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException {
		DashboardDAC dashboardDAC = new DashboardDAC(getActivity());

		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_dashboards), String.valueOf((int) dashboardsTimeRange[0])});
		List<Dashboard> listDashboards = connection.requestDashboards();
		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_dashboards), String.valueOf((int) (dashboardsTimeRange[0]+3))});
		int cantidadDeDashboards = listDashboards.size();

		if(cantidadDeDashboards > 0) {

			dashboardDAC.deleteAll();
		
			double d = dashboardsTimeRange[0]+3;
			int countDashboards = 0;
			int percent = (int)(d+((dashboardsTimeRange[1]-dashboardsTimeRange[0]-3)/(float)cantidadDeDashboards)*countDashboards);
			publishProgress(new String[] {getActivity().getString(R.string.txt_getting_dashboards), String.valueOf(percent)});
			
			for(Dashboard dashboard: listDashboards) {

				d = dashboardsTimeRange[0];
				// Percent equals 25 + (5 / n) × i for the default band; with 2 dashboards that
				// gives 25 and 27.
				percent = (int)(d+((dashboardsTimeRange[1]-dashboardsTimeRange[0])/(float)cantidadDeDashboards)*countDashboards);

				publishProgress(new String[] {getActivity().getString(R.string.txt_getting_dashboards), String.valueOf(percent)});

				countDashboards++;
				
				app.velvelio.entities.database.Dashboard newDashboard = new app.velvelio.entities.database.Dashboard();
				newDashboard.setCreatedAt(dashboard.getCreatedAt());
				newDashboard.setCreatorUserName(dashboard.getCreatorUserName());
				newDashboard.setDateOfAssignment(dashboard.getDateOfAssignment());
				newDashboard.setDateRange(dashboard.getDateRange());
				newDashboard.setDescription_dash(dashboard.getDescription());
				newDashboard.setRefreshTime(dashboard.getRefreshTime());
				newDashboard.setTitle(dashboard.getTitle());
				newDashboard.setUrl(dashboard.getUrl());
				
				try {
					dashboardDAC.create(newDashboard);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			listDashboards.clear();
		}
	}

	/**
	 * Replaces all stored sessions only when at least one arrives. Rows that fail to insert are
	 * logged and skipped, and the rest are still written.
	 */
	public void sessionsSynchronization(double[] sessionsTimeRange, SincronizacionConexion connection) throws JsonParseException, JsonMappingException,
	IOException, NoInternetConnection, IllegalStateException, NotAllowedConnectionTypeException, UserTokenLeftException, 
	OutDateApplicationException, BadCredentialsException, UnknownException, NullResponseStateException, Error500Exception, 
	EmptyResponse, NoStableConnectionException, NotAuthorizedAccessException {

		SessionDAC sessionDAC = new SessionDAC(getActivity());

		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_sessions), String.valueOf((int) sessionsTimeRange[0])});
		List<Session> listSessions = connection.requestSessions();
		publishProgress(new String[] {getActivity().getString(R.string.txt_getting_sessions), String.valueOf((int) (sessionsTimeRange[0]+3))});
		int cantidadDeSessions = listSessions.size();

		// Se actualizan las sesiones sólo si llegó alguna.
		if(cantidadDeSessions > 0) {
			double d = sessionsTimeRange[0]+3;
			int countSessions = 0;
			int percent = (int)(d+((sessionsTimeRange[1]-sessionsTimeRange[0]-3)/(float)cantidadDeSessions)*countSessions);
			publishProgress(new String[] {getActivity().getString(R.string.txt_getting_sessions), String.valueOf(percent)});

			// Clearing happens after the progress update but before any insert, so a failure
			// partway through leaves only the sessions inserted so far.
			sessionDAC.deleteAll();
			for(Session session: listSessions) {
				d = sessionsTimeRange[0];
				// Percent equals 30 + (5 / n) × i for the default band; with 5 sessions that gives
				// 30, 31, 32, 33 and 34.
				percent = (int)(d+((sessionsTimeRange[1]-sessionsTimeRange[0])/(float)cantidadDeSessions)*countSessions);

				publishProgress(new String[] {getActivity().getString(R.string.txt_getting_sessions), String.valueOf(percent)});

				countSessions++;
				app.velvelio.entities.database.Session dbSession = new app.velvelio.entities.database.Session();
				dbSession.setPlatform(session.getPlatform());
				dbSession.setAppVersion(session.getAppVersion());
				dbSession.setCreatedAt(session.getCreatedAt());
				dbSession.setDateOfLastRequest(session.getDateOfLastRequest());
				dbSession.setCurrentSession(session.getCurrentSession());
				dbSession.setApp(session.getApp());
				dbSession.setPhone(session.getPhone());
				dbSession.setPhoneOsVersion(session.getPhoneOsVersion());

				try {
					sessionDAC.create(dbSession);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
