/*
 * Lists the responses already sent from the device in two sections, today and earlier, and offers
 * actions on each response. ResponsesLoaderAsyncTask reads non-draft responses off the main
 * thread, gathers responses that belong to a form group under one synthetic header response, sorts
 * the entries by date and publishes them one by one. For each entry, onProgressUpdate works out a
 * group status and passes it to addRespuestaToList, which builds the row and files it into
 * subItemsToday or subItemsYesterday; onPostExecute then wraps both lists in section adapters.
 * Tapping an ungrouped row opens an options overlay whose buttons carry the response as their tag
 * and lead to review, server status, derived tasks or a server PDF. The PDF is fetched through a
 * signed URL, downloaded and opened in an external viewer.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.account.VelvelioResponseSyncAdapter;
import app.velvelio.entities.GenericItemRecycleView;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.AdapterRecycleListGeneric;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * State is shared between the loader task and the row builder: the two section lists receive rows
 * on the main thread during progress updates and are read once in the loader's onPostExecute.
 */
public class SynchronizedResponses extends BaseMenuMasItems{

	private static final String PATH_GET_URL =  "/velvelio/pdf/getPdfUrl/";

	RecyclerView lista;

	/**
	 * Rows created at or after local midnight of the time from BaseActivity.getTrueTime go here,
	 * and all older rows go to subItemsYesterday. Both lists are also handed to the search view,
	 * so each section is filtered separately.
	 */
	ArrayList<GenericItemRecycleView> subItemsToday;
	ArrayList<GenericItemRecycleView> subItemsYesterday;

	/**
	 * Used only to count the tasks derived from a response when the options overlay is built.
	 */
	TaskDAC taskDAO;

	/**
	 * Guard for the options overlay, true while none is open. showResponseOptions clears it when
	 * it adds the overlay and cancel sets it again, so another row tap while the overlay is shown
	 * does nothing.
	 */
	boolean mostrar=false;
	
	/**
	 * Shared dialog for the PDF flow. It is shown before the signed URL request and hidden either
	 * when that request returns no URL or when DownloadFile finishes.
	 */
	private ProgressDialog pDialog;
	/**
	 * 1,048,576 bytes, the size of the copy buffer in DownloadFile.
	 */
	private static final int MEGABYTE = 1024 * 1024;
	/**
	 * Display format of day/month/year hours:minutes in the default time zone, used for the date
	 * line of each row.
	 */
	SimpleDateFormat sdf;
	/**
	 * Records which section the most recent row was put into by addRespuestaToList.
	 */
	private Boolean isToday=null;

	SearchView searchView;

    /**
     * Built during field initialization with the activity as context, before onCreate runs; it
     * resolves the numeric form type from a response's form token.
     */
    FormularioDAC formularioDAC=new FormularioDAC(this);

	//////////////////////////////////LIFECYCLE /////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronized_responses);
		taskDAO=new TaskDAC(getBaseContext());

		TextView titulo=(TextView)findViewById(R.id.mainTitle);
		titulo.setText(R.string.txt_sended_responses);

		lista=(RecyclerView)findViewById(R.id.recyclerView);

		sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getDefault());

		// The loader starts before the section lists below are created. Its onPreExecute runs at
		// once and only shows the wait dialog, while its progress and post-execute callbacks are
		// posted to the main thread and cannot run until onCreate returns, by which point the
		// lists exist.
		new ResponsesLoaderAsyncTask().execute((Void[])null);

		mostrar=true;
	    // A non-cancelable dialog cannot be dismissed with the back key while the signed URL and
	    // file are being fetched.
	    pDialog = new ProgressDialog(this);
        pDialog.setMessage("Descargando PDF...");
        pDialog.setCancelable(false);

		lista.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		SimpleDateFormat sdfo = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		sdfo.setTimeZone(TimeZone.getDefault());

		subItemsToday = new ArrayList<GenericItemRecycleView>();
		subItemsYesterday = new ArrayList<GenericItemRecycleView>();

		searchView = (SearchView) findViewById(R.id.search);

	}

	/**
	 * Turns one published entry into a list row. Slot 0 holds the header FormularioRespuesta. For
	 * a group, that header is the synthetic response whose token is the group marker, and slot 1
	 * holds the member responses. The label, color and icon come from the form type or from the
	 * group flags, and the row is then filed by date. hasError and hasPending only affect group
	 * rows.
	 */
	protected void addRespuestaToList(Object[] respuesta, boolean hasError, boolean hasPending )
	{
		Drawable iconoCompleta = null;
		View.OnClickListener listener = null;
		AdapterRecycleListGeneric subAdapter = null;
		ArrayList<GenericItemRecycleView>  subItems = null;
		FormularioRespuesta respuesta1;

		respuesta1 = (FormularioRespuesta) (respuesta[0]);

		// Default text color, which stays in place for plain forms whose type lookup returns null.
		int color=getResources().getColor(R.color.AppText);
		String fecha=sdf.format(respuesta1.getCreatedAt());
		String linea1="<b>" + respuesta1.getFormularioName() + "</b>" + "<br>";
		String linea2 = "<small>" + fecha + "</small>" + "<br>";

		String description = linea1 + linea2;
		String type=null;

		// The loader marks synthetic group headers by setting their form token to the literal
		// isFormGroupResponse; only other responses get a type lookup by token.
		boolean esFormGroupResponse = (respuesta1.getTokenForm()!=null && respuesta1.getTokenForm().equals("isFormGroupResponse")) ? true : false ;

		Integer tipoFormulario=null;
		if (!esFormGroupResponse){
			try {
				// The checked ParseException is rethrown unchecked and is not caught anywhere in
				// this class, so a failed lookup ends the progress handling instead of producing a
				// row.
				tipoFormulario=formularioDAC.findTypeByToken(respuesta1.getTokenForm());
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}

		// si el tipo viene vacio quiere decir que la describimos de forma distinta
		if (tipoFormulario!=null){
			type=getTypeRespuestaNormal(respuesta1, tipoFormulario);
			color=getColorRespuestaNormal(respuesta1, tipoFormulario);
		}
		else if(esFormGroupResponse)
		{
			// Group headers get the visit label and the same stroke color that type 6 workflow
			// responses use.
			type=getString(R.string.visita_label_txt);
			color=getResources().getColor(R.color.georestricted_radio_color_stroke);
		}
		else
		{
			type =  "Formulario";
		}

		iconoCompleta = getResources().getDrawable(R.drawable.icon_response_done);
		// Icon precedence for a group is: any failed member gives red even if other members are
		// pending, then any pending member gives the cloud warning, and otherwise the icon is
		// green. For example, one failed member and one pending member give red.
		if (esFormGroupResponse) {

			if (hasError)
				iconoCompleta = getResources().getDrawable(R.drawable.notok_red_mini);
			else
			if (hasPending)
				iconoCompleta = getResources().getDrawable(R.drawable.cloud_warning);
			else
				iconoCompleta = getResources().getDrawable(R.drawable.ok_green_mini);
		} else {
			// Only ungrouped rows get a click listener. A group row has none and instead carries a
			// nested adapter whose member items each open the options for their own response.
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showResponseOptions(respuesta1);
				}
			};
			iconoCompleta = getIconRespuestaNormal(respuesta1);
		}

		GenericItemRecycleView itemRespuestaNueva=null;

		if(esFormGroupResponse)
		{
			subItems=new ArrayList<GenericItemRecycleView>();
			// Unchecked cast; the loader puts an ArrayList of member responses in slot 1 of each
			// group entry.
			ArrayList<FormularioRespuesta> listaFormGroupResponse = (ArrayList<FormularioRespuesta>)respuesta[1];

            if (listaFormGroupResponse!=null && listaFormGroupResponse.size() > 0) {
                for (FormularioRespuesta formRes : listaFormGroupResponse) {

					String linea1Res=""+"<b>" + formRes.getFormularioName() + "</b>" + "<br>";
					String fechaRes=sdf.format(formRes.getCreatedAt());
					String linea2Res = "<small>" + fechaRes+ "</small>" + "<br>";

					String descriptionFormResponse=linea1Res+linea2Res;
					Integer tipoFormularioResponse=null;
					if (!esFormGroupResponse){
						try {
							tipoFormularioResponse=formularioDAC.findTypeByToken(formRes.getTokenForm());
						} catch (ParseException e) {
							throw new RuntimeException(e);
						}
					}
					View.OnClickListener listenerSubrespuesta= new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showResponseOptions(formRes);
						}
					};
					// Each member row uses the same icon, label and color helpers as an ungrouped
					// response, with the member's own id.
					GenericItemRecycleView itemFormResponse=new GenericItemRecycleView(descriptionFormResponse, getIconRespuestaNormal(formRes), getTypeRespuestaNormal(formRes,tipoFormularioResponse), formRes.getId(), listenerSubrespuesta, null, getColorRespuestaNormal(formRes,tipoFormularioResponse));
                    subItems.add(itemFormResponse);
                }
            }
			subAdapter = new AdapterRecycleListGeneric(subItems, true,false, 0, 0, false);
			itemRespuestaNueva = new GenericItemRecycleView(description, iconoCompleta, type, respuesta1.getId(), null, subAdapter, color, true, 50);

        }
		else
		{
			itemRespuestaNueva = new GenericItemRecycleView(description, iconoCompleta, type, respuesta1.getId(), listener, null, color);
		}

		try {

			//Fecha dia actual
			SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
			String hoy = sdfo.format(BaseActivity.getTrueTime(getBaseContext()));
			Date hoyMenosFecha = sdfo.parse(hoy);

			if (respuesta1.getCreatedAt().compareTo(hoyMenosFecha) >= 0) {
				isToday = true;
				subItemsToday.add(itemRespuestaNueva);

			}else{
				isToday = false;
				subItemsYesterday.add(itemRespuestaNueva);

			}
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Maps a form type to a row color. Types 1, 2, 5 and 100 use the workflow label color. Type 6
	 * uses the stroke color only when the form token starts with workf. Every other type uses the
	 * default text color, and a null type returns 0.
	 */
	private int getColorRespuestaNormal(FormularioRespuesta formularioRespuesta, Integer tipoFormulario) {
		int color =0;

		if (tipoFormulario!=null){
			switch (tipoFormulario) {
				case 1:
					color=getResources().getColor(R.color.workflowLabelColor);
					break;
				case 2:
					color=getResources().getColor(R.color.workflowLabelColor);
					break;
				case 5:
					color=getResources().getColor(R.color.workflowLabelColor);
					break;
				case 6:
					if (formularioRespuesta.getTokenForm()!=null && formularioRespuesta.getTokenForm().startsWith("workf")){
						color=getResources().getColor(R.color.georestricted_radio_color_stroke);
					}
					else{
						color=getResources().getColor(R.color.AppText);
					}
					break;
				case 100:
					color=getResources().getColor(R.color.workflowLabelColor);
					break;
				default:
					color=getResources().getColor(R.color.AppText);
					break;
			}
		}
		return color;
	}

	/**
	 * Label counterpart of the color helper, with the same cases. Types 1, 2, 5 and 100 each get
	 * their own string, type 6 gets the workflow label only for tokens starting with workf, and a
	 * null or unknown type gets the generic forms label.
	 */
	private String getTypeRespuestaNormal(FormularioRespuesta formularioRespuesta, Integer tipoFormulario) {
		String type = getString(R.string.forms_label_txt);
		if (tipoFormulario!=null){
			switch (tipoFormulario) {
				case 1:
					type = getString(R.string.encuesta_label_txt);
					break;
				case 2:
					type = getString(R.string.novedad_label_txt);
					break;
				case 5:
					type = getString(R.string.consulta_label_txt);
					break;
				case 6:
					if (formularioRespuesta.getTokenForm()!=null && formularioRespuesta.getTokenForm().startsWith("workf")){
						type = getString(R.string.workflow_label_txt);
					}
					else{
						type = getString(R.string.forms_label_txt);
					}
					break;
				case 100:
					type = getString(R.string.control_horario_label);
					break;
				default:
					type = getString(R.string.forms_label_txt);
					break;
			}
		}
		return type;
	}

	/**
	 * Sync icon for one response, decided in order. A sync state equal to the string 10000 gives
	 * green. Otherwise a non-empty stored submit response is parsed and its state compared with
	 * Response.RESPONSE_STATUS_OK, giving green on a match and red if not. A null parse result or
	 * no submit response gives the cloud warning. Any exception leaves the neutral done icon.
	 */
	private Drawable getIconRespuestaNormal(FormularioRespuesta respuesta1) {

		Drawable iconoCompleta = getResources().getDrawable(R.drawable.icon_response_done);;
		try {

			if (respuesta1 != null && respuesta1.getState_sincronizacion() != null && respuesta1.getState_sincronizacion().equals("10000")) {
				iconoCompleta = getResources().getDrawable(R.drawable.ok_green_mini);
			} else if (respuesta1.getSubmitResponse() != null && respuesta1.getSubmitResponse().length() > 0) {
				NtFormSubmitResponse submitResponse = Conexion.parseJson(respuesta1.getSubmitResponse(), NtFormSubmitResponse.class);
				if (submitResponse != null) {
					if (submitResponse.getState().intValue() == Response.RESPONSE_STATUS_OK.intValue()) {
						iconoCompleta = getResources().getDrawable(R.drawable.ok_green_mini);
					} else
						iconoCompleta = getResources().getDrawable(R.drawable.notok_red_mini);
				} else
					iconoCompleta = getResources().getDrawable(R.drawable.cloud_warning);
			} else
				iconoCompleta = getResources().getDrawable(R.drawable.cloud_warning);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconoCompleta;
	}

	
	public void volver(View v)
	{
		finish();
	}
	
	/**
	 * Asks for confirmation before running ResponseCleanerAsyncTask; the cancel button only closes
	 * the dialog.
	 */
	public void clean(View v)
	{
		AlertDialog.Builder builder=standardAlertBuilder();
		builder.setMessage(R.string.alert_clean_sended_responses);
		builder.setPositiveButton(R.string.btn_aceptar,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new ResponseCleanerAsyncTask().execute((Void[])null);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, null);
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	///////////////////////////////////////////////////////////////////////////////////////
	
	
	
	public void showResponseOptions(FormularioRespuesta respuesta)
	{
		RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
			if(mostrar)
			{
				mostrar=false;
				RelativeLayout opciones=(RelativeLayout)RelativeLayout.inflate(this, R.layout.synchronized_responses_options, null);;
				//evita el onTouch para las cosas de adentro de opciones
				opciones.setOnTouchListener(new View.OnTouchListener() {
					// Returning true consumes touches on the overlay so they do not fall through
					// to the list underneath.
					public boolean onTouch(View v,MotionEvent e)
					{
						return true;
					}
				});
				opciones.findViewById(R.id.button1).setTag(respuesta);
				opciones.findViewById(R.id.button2).setTag(respuesta);
				opciones.findViewById(R.id.button3).setVisibility(View.GONE);

				// viewServerPdf builds its request from the id in the stored submit response, not
				// from this URL, which only decides whether the button is visible.
				if(respuesta.getUrlPdf()!=null)
				{
					opciones.findViewById(R.id.button3).setTag(respuesta);
					opciones.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				}

				//btn ver tasks derivas
				Integer cantTasksDeriv=taskDAO.getNumberOfTasksByTokenFormAndFormResponseIdAndDraft(respuesta.getTokenForm(), respuesta.getId(),0);
				// Counts tasks created from this response, matching the form token and the
				// response id with draft flag 0. The tasks button is kept only for a positive
				// count.
				if(cantTasksDeriv>0){
					View btnVerTasks=opciones.findViewById(R.id.button4);
					btnVerTasks.setTag(respuesta);
				}
				else
				{
					opciones.findViewById(R.id.button4).setVisibility(View.GONE);
				}


				mainLayout.addView(opciones); 
			}
	}
	
	public void cancel(View v)
	{
		// Finds the overlay root by its shadow id. When no overlay is present nothing changes, so
		// mostrar is set again only when an overlay was actually removed.
		RelativeLayout opciones=(RelativeLayout)findViewById(R.id.shadow);
		if(opciones!=null)
		{
			mostrar=true;
			RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
			mainLayout.removeView(opciones);
		}
	}
	
	/**
	 * Opens the response in Formulario in review mode, with the task and draft buttons hidden. A
	 * form copy stored for this response is looked up under RID- plus the response id, an
	 * underscore and the form token; for example, id 12 and token abc give RID-12_abc. If the copy
	 * is found its token is passed; otherwise, or on any error, the response's own token is
	 * passed.
	 */
	public void viewResponse(View v)
	{
		FormularioRespuesta respuesta= ((FormularioRespuesta)v.getTag()) ;
		Intent i=new Intent(this, Formulario.class);

		try {
			FormularioDAC dao = new FormularioDAC(v.getContext());
			app.velvelio.entities.database.Formulario formulario = dao.findByToken ("RID-"+respuesta.getId()+"_"+respuesta.getTokenForm());

			if(formulario!=null){
				i.putExtra("formtok",formulario.getTokenForm());
			}else{
				i.putExtra("formtok", respuesta.getTokenForm());
			}

		} catch (Exception e) {
			e.printStackTrace();
			i.putExtra("formtok", respuesta.getTokenForm());
		}

		i.putExtra("f_response_id", respuesta.getId());
		i.putExtra("show_task_button",false);
		i.putExtra("show_draft_button",false);
		i.putExtra("reviewMode", true);
		startActivity(i);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}
	
	
	/**
	 * Shows the stored sync state description in a simple alert; a view without a response tag
	 * does nothing.
	 */
	public void viewServerResponse(View v)
	{
		FormularioRespuesta respuesta= ((FormularioRespuesta)v.getTag()); 
		if(respuesta!=null)
			createSimpleAlert(respuesta.getState_description_sincronizacion(), null,false).show();	
	}
	
	
	/**
	 * Three-step PDF chain. The server response id is read from the stored submit response JSON, a
	 * background request exchanges the path for a signed URL, and DownloadFile fetches that URL
	 * and opens the result through viewPDF. A parse failure is ignored and leaves the id null.
	 */
	public void viewServerPdf(View v)
	{
		final FormularioRespuesta respuesta= ((FormularioRespuesta)v.getTag());
		if(respuesta != null) {
			String ntFormResponseId = null;
			String pathGetPdfUrl = null;
			try {
				NtFormSubmitResponse submitResponse = Conexion.parseJson(respuesta.getSubmitResponse(), NtFormSubmitResponse.class);
				if (submitResponse != null && submitResponse.getNtFormResponseId() != null) {
					ntFormResponseId = submitResponse.getNtFormResponseId();
				}
			} catch (Exception ignore) {}
			if (ntFormResponseId != null) {
				// The server response id is appended to the fixed path, for example id "77" gives
				// "/velvelio/pdf/getPdfUrl/77". If no id can be parsed, nothing happens and no
				// dialog is shown.
				pathGetPdfUrl = PATH_GET_URL + ntFormResponseId;
			}

			if (pathGetPdfUrl != null) {
				final String finalPathGetPdfUrl = pathGetPdfUrl;
				// The task shows the shared dialog first. On success the dialog stays up because
				// DownloadFile hides it later; it is hidden here only when no signed URL comes
				// back.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showpDialog();
					}

					@Override
					protected String doInBackground(Void... voids) {
						SincronizacionConexion con = new SincronizacionConexion(getBaseContext());
						return con.requestSignedUrlForPdf(finalPathGetPdfUrl);
					}

					@Override
					protected void onPostExecute(String signedUrl) {
						if (signedUrl != null) {

							// This file name must match the one viewPDF uses above Android Q,
							// where the path is rebuilt from the app's Documents folder and this
							// same name.
							new DownloadFile().execute(signedUrl, "pdfnearway.pdf");
						} else {
							hidepDialog();
							createSimpleAlert("Error al obtener el PDF", null, false).show();
						}
					}
				}.execute();
			}	
		}
	}

	/**
	 * Opens MyTasks filtered by the response's form token and id, passing the form name along as
	 * an extra.
	 */
	public void viewTasks(View v)
	{
		FormularioRespuesta respuesta= ((FormularioRespuesta)v.getTag());
		if(respuesta!=null)
		{
			Intent i=new Intent(this,MyTasks.class);
			i.putExtra("tokenForm",respuesta.getTokenForm());
			i.putExtra("formName",respuesta.getFormularioName());
			i.putExtra("ntFormResponseId",respuesta.getId());
			startActivity(i);
		}
	}
	

	
	/**
	 * Handles a tap on a row view whose tag holds a response. A response with a stored submit
	 * response opens in FormSubmitResponse. Otherwise the user is asked whether to sync it. The
	 * tag stays cleared while the question is open and after accepting, so another tap in that
	 * state shows the has-to-be-synced alert; cancelling puts the tag back.
	 */
	public void showSubmitResponse(View v)
	{
		final View view=v;
		final FormularioRespuesta respuesta=((FormularioRespuesta)((RelativeLayout)v).getTag());
		if(respuesta==null)
		{
			createSimpleAlert(getString(R.string.txt_has_to_be_synced), null, false).show();;
		}
		else
		{
			if(respuesta.getSubmitResponse()==null || respuesta.getSubmitResponse().length()==0)
			{
				v.setTag(null);
				AlertDialog.Builder alertBuilder=standardAlertBuilder();
				alertBuilder.setMessage(R.string.txt_want_to_sync);
				alertBuilder.setPositiveButton(getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// seteamos que respuesta hay que subir
						Bundle extras = new Bundle();
						// The extra limits the sync adapter run to this single response id. The
						// request goes to the settings account under the app.velvelio.responses
						// authority.
						extras.putInt(VelvelioResponseSyncAdapter.EXTRA_SYNC_ONLY_THIS_RESPONSE, respuesta.getId());
						//Forzamos a q se sincronize esta respuesta
						ContentResolver.requestSync(getSettings().getAccount(),"app.velvelio.responses",extras);
						// Define a receiver for progress of a sync operation
						try
						{
							// The sync adapter broadcasts its status as a bit set. While the
							// finished bit is absent, the progress bar found by tag progress in
							// the tapped view stays visible. Once the bit is set, the bar is
							// hidden, and only when the status equals STATUS_SUCCESS exactly does
							// the activity restart itself, so the list reloads with the new submit
							// response.
							BroadcastReceiver receiverNewSyncAdapter = new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
									// UI update here
				
									ProgressBar progress=(ProgressBar)view.findViewWithTag("progress");
									int status = intent.getIntExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
									if((status & VelvelioResponseSyncAdapter.STATUS_FINISHED)>0)
									{
										progress.setVisibility(View.INVISIBLE);
										status = intent.getIntExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
										if(status==VelvelioResponseSyncAdapter.STATUS_SUCCESS)
										{
											Intent i=new Intent(SynchronizedResponses.this, SynchronizedResponses.class);
											SynchronizedResponses.this.startActivity(i);
											SynchronizedResponses.this.finish();
										}
									}
									else
									{
										progress.setVisibility(View.VISIBLE);
									}
	
								}
							};
							// The registerReceiver overload that takes export flags exists from
							// Android O; older versions use the two-argument form.
							if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
								registerReceiver(receiverNewSyncAdapter, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED);
							else
								registerReceiver(receiverNewSyncAdapter, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION));
						}
						catch (Exception e)
						{

						}
					}
				});
				alertBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						view.setTag(respuesta);
					}
				});
				alertBuilder.create().show();
			}
			else
			{
				Intent i=new Intent(this,FormSubmitResponse.class);
				i.putExtra("submit_response", respuesta.getSubmitResponse());
				startActivity(i);
				overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
			}
		}

	}

	/**
	 * Opens the downloaded PDF in an external viewer. Below Android N it uses a file URI for the
	 * auxiliary PDF path. From N on it builds a FileProvider content URI with the package name
	 * plus .provider as authority and grants the viewer read permission. Above Q the file is taken
	 * from the app's external Documents folder as pdfnearway.pdf, where DownloadFile writes on
	 * those versions. If no app can show a PDF, a short toast appears instead.
	 */
	public void viewPDF()
	{
		String path;

		Intent intent = null;
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
			path = Utiles.getUrlPdfAuxiliar();

			Uri uri = Uri.fromFile(new File(path));
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{

			try{
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


				File file = new File(Utiles.getUrlPdfAuxiliar());
				Uri uri;
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
					File directory = SynchronizedResponses.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
					String filename = "pdfnearway.pdf";
					file = new File(directory, filename);
					uri = FileProvider.getUriForFile(this,
							getApplicationContext().getPackageName()+".provider", file);

				}else{
					uri = FileProvider.getUriForFile(this,
							getApplicationContext().getPackageName() + ".provider",
							file);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri, "application/pdf");
			}catch(Exception e){
				Log.e("Formulario","Error en tomar foto");
			}
		}

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 * Runs the cleanup off the main thread behind a wait dialog and reports the returned count in
	 * a plural message.
	 */
	private class ResponseCleanerAsyncTask extends AsyncTask<Void, Void, Integer>
	{
		
		protected ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog=new ProgressDialog(SynchronizedResponses.this);
			progressDialog.setMessage(getString(R.string.please_wait_txt));
			progressDialog.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			FormularioRespuestaDAC responseDAC=new FormularioRespuestaDAC(SynchronizedResponses.this);
			CampaignFormGroupDAC campainFormGroupDAC=new CampaignFormGroupDAC(SynchronizedResponses.this);

			try {
				// Collects the form group id of each campaign form group returned by findByOnline
				// and joins the ids with commas; for example, ids 4 and 9 give 4,9. With at least
				// one id, that string goes to cleanFinishedNotInt; otherwise cleanFinished runs. A
				// ParseException also falls back to cleanFinished.
				List<Object> arrayNoInt = new ArrayList<Object>();
				List<CampaignFormGroup> resultCampaignFormGroup = campainFormGroupDAC.findByOnline();
				for (CampaignFormGroup campaignFormGroup : resultCampaignFormGroup) {
					arrayNoInt.add(campaignFormGroup.getId_form_group());
				}
				String result = TextUtils.join(",", arrayNoInt);

				if (arrayNoInt.size() > 0) {
					return responseDAC.cleanFinishedNotInt(result);
				} else {
					return responseDAC.cleanFinished();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				return responseDAC.cleanFinished();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A null count is treated as 0, so the plural lookup and the formatted number both
			// have a value.
			if (result==null)
				result=0;
			progressDialog.dismiss();
			AlertDialog.Builder builder=createSimpleAlert(getResources().getQuantityString(R.plurals.txt_cleaned_responses, result, result), null,true);
			AlertDialog dialog=builder.create();
			dialog.show(); 
		}
		
	}
	/**
	 * The AlertDialog.Builder result is not produced, since doInBackground returns null; all
	 * output goes through progress updates.
	 */
	private class ResponsesLoaderAsyncTask extends AsyncTask<Void,Object[],AlertDialog.Builder>
	{
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress=new ProgressDialog(SynchronizedResponses.this);
			progress.setMessage(getString(R.string.please_wait_txt));
			progress.show();
		}

		@Override
		protected AlertDialog.Builder doInBackground(Void... params) {
			FormularioRespuestaDAC responseDAC=new FormularioRespuestaDAC(SynchronizedResponses.this);
			FormGroupResponseFormResponseDAC formGroupResponseFormResponseDAC = new FormGroupResponseFormResponseDAC(SynchronizedResponses.this);
			FormGroupResponseDAC formGroupResponseDAC = new FormGroupResponseDAC(SynchronizedResponses.this);

			List<Object[]> listaObjetos = new ArrayList<Object[]>();

			// Every response returned here is either published on its own or gathered into its
			// form group below.
			List<FormularioRespuesta> result= responseDAC.findAllButDraftsFormGroup();

			//La idea seria tener todos los FormularioRespesta mezclados y q en el grupo vayan dentro de ese FormularioRespuesta
			Map<Integer,ArrayList<FormularioRespuesta>> mapRespuestasFormGroup = new LinkedHashMap<Integer,ArrayList<FormularioRespuesta>>();



			// With no responses, a single placeholder row is published with id 0, the current time
			// and the empty-list text, so the list is not blank; the loop below then does nothing.
			if (result.isEmpty()){
				FormularioRespuesta formularioRespuestaText = new FormularioRespuesta();
				formularioRespuestaText.setId(0);
				formularioRespuestaText.setCreatedAt(BaseActivity.getTrueTime(getBaseContext()));
				formularioRespuestaText.setFormularioName(getString(R.string.txt_empty_list));

				Object[] objetos = new Object[1];
				objetos[0] = formularioRespuestaText;
				publishProgress(objetos);
			}


			for(FormularioRespuesta res : result)
			{
				FormGroupResponseFormResponse resultFormGroupResponseFormResponse = null;
				try {
					resultFormGroupResponseFormResponse = formGroupResponseFormResponseDAC.findByFormularioRespuestaId(res.getId());
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}

				if(resultFormGroupResponseFormResponse!=null){//Significa que la respuesta pertenece a un form group
					// Appends to the group's list or creates one on first sight; the put below
					// stores a new list and leaves an existing one in place.
					ArrayList<FormularioRespuesta> formularioRespuestasxFormGroup = mapRespuestasFormGroup.get(resultFormGroupResponseFormResponse.getNt_form_groups_response_id());
					if(formularioRespuestasxFormGroup!=null){
						formularioRespuestasxFormGroup.add(res);
					}else{
						formularioRespuestasxFormGroup = new ArrayList<FormularioRespuesta>();
						formularioRespuestasxFormGroup.add(res);
					}
					mapRespuestasFormGroup.put(resultFormGroupResponseFormResponse.getNt_form_groups_response_id(),formularioRespuestasxFormGroup);
				}else{
					Object[] objetos = new Object[1];
					objetos[0] = res;
					listaObjetos.add(objetos);
				}

			}

			// Each group becomes one two-slot entry. Slot 0 is a synthetic header carrying the
			// group response id, its title or Sin título, a date and the marker token; slot 1 is
			// the member list.
			Iterator iterator = mapRespuestasFormGroup.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry pairMap = (Map.Entry)iterator.next();
				Integer id_form_group_response = (Integer) pairMap.getKey();
				ArrayList<FormularioRespuesta> formRespuestas = (ArrayList<FormularioRespuesta>) pairMap.getValue();

				FormGroupResponse resultFormGroupResponse = null;
				try {
					resultFormGroupResponse = formGroupResponseDAC.findById(id_form_group_response);
					// A group id with no stored FormGroupResponse is logged and skipped, so its
					// member responses appear nowhere in the list.
					if (resultFormGroupResponse == null) {
						Log.w("SynchronizedResponses", "No se encontró FormGroupResponse para el key: " + id_form_group_response);
						continue;
					}


					FormularioRespuesta formularioRespuestaFormGroupResponse = new FormularioRespuesta();
					formularioRespuestaFormGroupResponse.setId(id_form_group_response);
					formularioRespuestaFormGroupResponse.setFormularioName(resultFormGroupResponse.getTitulo() != null ? resultFormGroupResponse.getTitulo() : "Sin título");
					// The user time-out date is preferred for the header, with created_at as the
					// fallback. This date decides both the sort position and the section.
					if (resultFormGroupResponse.getCreated_at_user_time_out() != null) {
						formularioRespuestaFormGroupResponse.setCreatedAt(resultFormGroupResponse.getCreated_at_user_time_out());
					} else {
						formularioRespuestaFormGroupResponse.setCreatedAt(resultFormGroupResponse.getCreated_at());
					}
					formularioRespuestaFormGroupResponse.setTokenForm("isFormGroupResponse");

					Object[] objetos2 = new Object[2];
					objetos2[0] = formularioRespuestaFormGroupResponse;
					if (formRespuestas != null)
						objetos2[1] = formRespuestas;
					else
						objetos2[1] = null;

					listaObjetos.add(objetos2);
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
			}

			// Ahora si vamos a ordenarlos
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				listaObjetos.sort(new Comparator<Object[]>() {
					@Override
					public int compare(Object[] o1, Object[] o2) {

						//En la posicion 0 esta el formResponse cabezera
						FormularioRespuesta cabecera1 = (FormularioRespuesta) o1[0];
						FormularioRespuesta cabecera2 = (FormularioRespuesta) o2[0];

						Date dateO1 = cabecera1.getCreatedAt();
						Date dateO2 = cabecera2.getCreatedAt();

						// Reversed arguments give descending order; for example, a header from
						// 10:00 sorts before one from 09:00.
						return dateO2.compareTo(dateO1);
					}
				});
			}

			// Each entry is published separately, and onProgressUpdate appends a row for it on the
			// main thread in this order.
			for(Object[] objeto : listaObjetos){
				publishProgress(objeto);
			}

			return(null);
			
		}

		@Override
		protected void onProgressUpdate(Object[]... values) {

			//Si tiene 2 es porque es un grupo, en la posicion 0 esta el formResponse cabezera
			FormularioRespuesta formularioRespuestaCabezera = (FormularioRespuesta) values[0][0];

			boolean hasError = false;
			boolean hasPending = false;

			// Only group entries have a second slot. Members are classified with the same tests as
			// getIconRespuestaNormal. The 10000 state counts as fine. A parsed submit response
			// whose state differs from RESPONSE_STATUS_OK sets hasError. A missing submit
			// response, or one that parses to null, sets hasPending. An exception for one member
			// is printed and that member is skipped.
			if(values[0].length>1){
				List<FormularioRespuesta> formularios = (List<FormularioRespuesta>) values[0][1];
				for (FormularioRespuesta form:formularios) {
					try {

						if (form != null && form.getState_sincronizacion() != null && form.getState_sincronizacion().equals("10000")) {

						} else if (form.getSubmitResponse() != null && form.getSubmitResponse().length() > 0) {
							NtFormSubmitResponse submitResponse = Conexion.parseJson(form.getSubmitResponse(), NtFormSubmitResponse.class);
							if (submitResponse != null) {
								if (submitResponse.getState().intValue() != Response.RESPONSE_STATUS_OK.intValue()) {
									hasError = true;
								}

							} else
								hasPending = true;
						} else
							hasPending = true;

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			addRespuestaToList(values[0], hasError, hasPending);
		}
		
		
		@Override
		protected void onPostExecute(AlertDialog.Builder result) {

			// Builds the two-level list. A today header and an earlier header are each added only
			// when their list has rows, and each holds its own nested adapter; the outer adapter
			// holds only these headers. The search view is then wired to both lists and adapters,
			// and an empty section passes a null adapter.
			ArrayList<GenericItemRecycleView> genericItemRecycleViewList = new ArrayList<GenericItemRecycleView>();

			Drawable iconoHoy = getResources().getDrawable(R.drawable.icon_today);
			Drawable iconoAyer = getResources().getDrawable(R.drawable.icon_yesterday);

			AdapterRecycleListGeneric adapterHoy = null;
			AdapterRecycleListGeneric adapterAyer = null;

			if (subItemsToday!=null && subItemsToday.size()>0){
				adapterHoy = new AdapterRecycleListGeneric(subItemsToday, true, false, 0, 0,true);
				GenericItemRecycleView titleHoy = new GenericItemRecycleView("<b><small>" + getString(R.string.txt_today) +  "</small></b>",iconoHoy,null,null,null,adapterHoy);
				genericItemRecycleViewList.add(titleHoy);

			}

			if (subItemsYesterday!=null && subItemsYesterday.size()>0) {
				adapterAyer = new AdapterRecycleListGeneric(subItemsYesterday, true, false, 0, 0,true);
				GenericItemRecycleView titleAyer = new GenericItemRecycleView("<b><small>" + getString(R.string.txt_before_today) +  "</small></b>",iconoAyer,null,null,null,adapterAyer);
				genericItemRecycleViewList.add(titleAyer);
			}

			AdapterRecycleListGeneric adapter1 = new AdapterRecycleListGeneric(genericItemRecycleViewList, false, true, 45, 45, false);

			lista.setAdapter(adapter1);

			Utiles.configureSearchViewForGenericListMultiple(subItemsToday,adapterHoy,subItemsYesterday,adapterAyer,searchView);

			progress.dismiss();
		}



	}
	
	// Downloader para pdf
	/**
	 * Background Async Task to download file
	 * */
	private class DownloadFile extends AsyncTask<String, Void, Void> {

		/**
		 * Set only after the whole body has been written and the stream closed. Any exception
		 * leaves it false, so onPostExecute shows the error alert instead of opening the viewer.
		 */
		boolean descargado;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected Void doInBackground(String... f_url) {
			File file;
			String url=f_url[0];

			// f_url[0] is the URL and f_url[1] the file name. Above Q the file goes into the
			// app-specific external Documents folder. Otherwise it goes into a PDF subfolder of
			// the Utiles.getUrlFoto directory, with the folders and an empty file created first.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){

				File directory = SynchronizedResponses.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
				String filename = f_url[1];
				file = new File(directory, filename);
			}else {
				//tenemos que bajarlo, primero vamos a la carpeta
				String filename = f_url[1];
				new File(Utiles.getUrlFoto()).mkdirs();
				File dirPadre = new File(Utiles.getUrlFoto());
				File dirPdf = new File(dirPadre, "PDF");
				dirPdf.mkdir();
				file = new File(dirPdf, filename);
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				URL url_pdf = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) url_pdf.openConnection();

				// manejar redirección
				int responseCode = connection.getResponseCode();
				// A single redirect is followed by hand for 301, 302 and 303, by reconnecting to
				// the URL in the Location header.
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
						responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
						responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

					String newUrl = connection.getHeaderField("Location");
					connection.disconnect();
					url_pdf = new URL(newUrl);
					connection = (HttpURLConnection) url_pdf.openConnection();
				}

				InputStream inputStream = connection.getInputStream();

				FileOutputStream outputStream = new FileOutputStream(file);

				int totalSize = connection.getContentLength();

				// Copies in 1 MiB chunks until read returns -1. FileOutputStream opens without
				// append, so each download overwrites the previous file.
				byte[] buffer = new byte[MEGABYTE];
				int bufferLength;

				while ((bufferLength = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, bufferLength);
				}
				outputStream.close();
				descargado = true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(Void result) {
			// dismiss the dialog after the file was downloaded
			super.onPostExecute(result);
			// The shared dialog opened in viewServerPdf is hidden here whether or not the download
			// worked.
			hidepDialog();
			if (descargado) {
				viewPDF();
			} else {
				createSimpleAlert("Error al obtener el PDF", null, false).show();
			}
		}

	}
	
	/**
	 * The isShowing checks make a repeated show or hide a no-op on the shared dialog.
	 */
	private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
 
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
	
}
