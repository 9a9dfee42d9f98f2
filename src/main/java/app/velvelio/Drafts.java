/*
 * Lists saved single-form drafts as rows, opens one in the Formulario screen on tap and deletes
 * one after a long press and confirmation. onCreate prepares the list container and the date
 * format, then starts DraftsLoaderAsyncTask. That task reads every campaign off the UI thread and
 * passes each one to addBorradorToList through publishProgress. Each real row carries its Campaign
 * as the view tag, and showDraft and the delete dialog both read it back. Deleting first removes
 * picture files named in the draft's answers, unless a pending response of the same form still
 * uses them, and then deletes the database row.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.helpers.AnimateRightOutListener;
import app.velvelio.wsclient.Conexion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Permite listar, cargar o eliminar un borrador de un formulario
 * */
public class Drafts extends BaseMenuMasItems {
	
	LinearLayout lista;
	WkEliminarDAC eliminar;
	/**
	 * Shared by every row. The pattern gives day/month/year with 24-hour time in the device's
	 * default zone.
	 */
	SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronized_responses);
		
		eliminar = new WkEliminarDAC(this);
		((TextView) findViewById(R.id.mainTitle)).setText(R.string.txt_my_drafts);
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
		sv.setVisibility(View.VISIBLE);
		
		lista = (LinearLayout) findViewById(R.id.lista);
		sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getDefault());
		
		/* Ocultamos el botón de limpiar lista */
		findViewById(R.id.cleanResponsesBtn).setVisibility(View.GONE);
		
		DraftsLoaderAsyncTask task = new DraftsLoaderAsyncTask();
		task.execute();
		
	}
	
	/**
	 * The result type is unused because doInBackground always returns null. Rows are delivered as
	 * progress updates so that each one is inflated on the UI thread.
	 */
	private class DraftsLoaderAsyncTask extends AsyncTask<Void,Campaign,AlertDialog.Builder>
	{
		ProgressDialog progress;
		private Context mContext;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(Drafts.this);
			progress.setMessage(getString(R.string.please_wait_txt));
			progress.show();
		}

		@Override
		protected AlertDialog.Builder doInBackground(Void... params) {
			
			CampaignDAC cdac = new CampaignDAC(Drafts.this);
			List<Campaign> lista = cdac.findAll(false);
			
			// With no drafts, a single placeholder with id 0 shows the empty-list text. Because
			// its id is 0, addBorradorToList leaves it without a tag and without a long-click, so
			// it can't be opened or deleted.
			if(lista.isEmpty()){
				Campaign placeholder = new Campaign();
				placeholder.setId(0);
				
				placeholder.setCreatedAt(getTrueTime(mContext));
				placeholder.setCampaignName(getString(R.string.txt_empty_list));
				publishProgress(placeholder);
			}
			
			for (Campaign c : lista) {
				publishProgress(c);
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Campaign... values) {
			// publishProgress is always called with one campaign, so only the first element is
			// read.
			Campaign borrador = values[0];
			addBorradorToList(borrador);
		}

		@Override
		protected void onPostExecute(AlertDialog.Builder result) {
			// Runs after the published rows, so the spinner stays up until the list is filled.
			progress.dismiss();
		}
		
	}
	
	/**
	 * Only shows a confirmation dialog, and the deleting happens in the positive button. The
	 * returned true says nothing about whether anything was deleted.
	 */
	public boolean deleteDraft(final View v)
    {
    	AlertDialog.Builder di = standardAlertBuilder();
		di.setMessage(R.string.txt_confirm_draft_deletion);
		di.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		di.setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which) 
			{
				
				CampaignDAC campaignDAO = new CampaignDAC(Drafts.this);
				FormularioRespuestaDAC formularioDAO = new FormularioRespuestaDAC(Drafts.this);
				
				// The tag was set by addBorradorToList. Only rows with an id above zero get both
				// the tag and the long-click that leads here.
				Campaign p = (Campaign) v.getTag();
				String formtok = p.getTokenForm();
				String directory = Environment.DIRECTORY_PICTURES;
				if(directory==null){
					directory = "";
				}
				
				try{
					// The stored draft text is parsed as JSON to reach its input answers. Any
					// exception here only skips the file cleanup, because the row is still deleted
					// below.
					NtFormUserResponse borrador = Conexion.parseJson(p.getXML(), NtFormUserResponse.class);
					List<NtFormInputUserResponse> inputs = borrador.getInputResponseList();
					
					/* Eliminamos las imagenes del borrador excepto si existen en FormularioRespuesta */
					for (NtFormInputUserResponse ntFormInputUserResponse : inputs) {
						// Only answers whose text contains the pictures directory name are treated
						// as file paths to delete.
						if(ntFormInputUserResponse.getInput_respuesta() != null && ntFormInputUserResponse.getInput_respuesta().contains(directory)){
							String inputResp = ntFormInputUserResponse.getInput_respuesta();
							
							// No se borran fotos que también usan respuestas pendientes del mismo formulario
							List<FormularioRespuesta> pendientesForm = formularioDAO.findPendientesFormulario(formtok);
							
							boolean okDelete = true;
							for (FormularioRespuesta f : pendientesForm) {
								NtFormUserResponse ntFormUserResponse = Conexion.parseJson(f.getXML(), NtFormUserResponse.class);
								List<NtFormInputUserResponse> ntFormInputUserResponseList = ntFormUserResponse.getInputResponseList();
								for (NtFormInputUserResponse c : ntFormInputUserResponseList) {
									if(c.getInput_respuesta() != null && c.getInput_respuesta().contains(directory) && inputResp.equals(c.getInput_respuesta())){
										okDelete = false;
										break;
									}
								}
							}
							
							if(okDelete){
								// File.delete returns false instead of throwing when it fails, and
								// that result is ignored here.
								File f = new File(ntFormInputUserResponse.getInput_respuesta());
								f.delete();
							}			
					     }
					};
				}catch(Exception ex){
					Log.e("Error al eliminar un borrador", String.valueOf(ex.getMessage()), ex);
				}
					
				/* Siempre se debe eliminar el Borrador del formulario */
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// The row slides right by one full screen width while it fades out, and
				// AnimateRightOutListener receives the row view.
				v.animate().translationXBy(metrics.widthPixels).alpha(0f).setListener(new AnimateRightOutListener(v));
				campaignDAO.delete(p.getId());
			}
		});
		
		AlertDialog alert = di.create();
		alert.show();
    	return true;
    }

	/**
	 * Inflates one f_lista_borradores row and appends it to lista. This must run on the UI thread,
	 * which the loader ensures by calling it only from onProgressUpdate.
	 */
	protected void addBorradorToList(Campaign c) {
		RelativeLayout rl 	= (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_borradores, null);
		if(c.getId() > 0){
			rl.setTag(c);
		}
		TextView nameView	= (TextView) rl.findViewById(R.id.textView1);
		TextView dateView	= (TextView) rl.findViewById(R.id.textView2);
		
		ImageView iv = (ImageView) rl.findViewWithTag("iconImage");
		iv.setImageResource(R.drawable.menu_save);
		
		nameView.setText(c.getCampaignName());
		dateView.setText(sdf.format(c.getCreatedAt()));
		
		if(c.getId() > 0){
			rl.setOnLongClickListener(new View.OnLongClickListener()
			{
	            @Override
	            public boolean onLongClick(View v) 
	            {
	            	// Returning false leaves the long press unconsumed.
	            	deleteDraft(v);
					return false;
	            }
	        });
		}
		lista.addView(rl);
	}

	public void volver(View v)
    {
    	this.finish();
    }
    
    @Override
    public void finish() 
    {
    	super.finish();
    }

	/**
	 * Ignores rows without a Campaign tag, such as the empty-list placeholder. Otherwise it opens
	 * Formulario with the draft id and form token as extras and a slide-up transition.
	 */
	public void showDraft(View v) 
	{
		Object tag = v.getTag();
		if(!(tag instanceof Campaign)) return;
		Campaign c = (Campaign) tag;
		Intent i = new Intent(this, Formulario.class);
		i.putExtra("borrador_id", c.getId());
		i.putExtra("formtok", c.getTokenForm());
		startActivity(i);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}
	
	
}
