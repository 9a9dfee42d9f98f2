/*
 * Lists drafts of form groups, which are CampaignFormGroup records selected by a fixed state code.
 * It opens a chosen draft in VisitaListaForm and deletes a draft after a long press and
 * confirmation. The flow matches the single-form list: a loader task queries off the UI thread and
 * publishes each record, and addBorradorToList builds a row tagged with that record. showDraft
 * rebuilds the group from its stored service description. Deleting removes the group record
 * together with the form responses and link rows stored under its form-group id.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.responses.Service;
import app.velvelio.helpers.AnimateRightOutListener;
import app.velvelio.wsclient.Conexion;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Permite listar, cargar o eliminar un borrador de un formulario
 * */
public class DraftsFormGroup extends BaseMenuMasItems {
	
	LinearLayout lista;
	WkEliminarDAC eliminar;
	SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronized_responses);
		
		eliminar = new WkEliminarDAC(this);
		((TextView) findViewById(R.id.mainTitle)).setText(R.string.txt_my_drafts_form_group);
		
		lista = (LinearLayout) findViewById(R.id.lista);
		sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getDefault());
		
		/* Ocultamos el botón de limpiar lista */
		findViewById(R.id.cleanResponsesBtn).setVisibility(View.GONE);
		
		DraftsLoaderAsyncTask task = new DraftsLoaderAsyncTask();
		task.execute();
		
	}
	
	/**
	 * The state query runs in the background, rows are added in onProgressUpdate, and the null
	 * result is ignored.
	 */
	private class DraftsLoaderAsyncTask extends AsyncTask<Void,CampaignFormGroup,AlertDialog.Builder>
	{
		ProgressDialog progress;
		private Context mContext;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(DraftsFormGroup.this);
			progress.setMessage(getString(R.string.please_wait_txt));
			progress.show();
		}

		@Override
		protected AlertDialog.Builder doInBackground(Void... params) {
			
			CampaignFormGroupDAC cdac = new CampaignFormGroupDAC(DraftsFormGroup.this);
			List<CampaignFormGroup> lista = null;
			// If the query throws a ParseException, lista stays null and is treated like an empty
			// list: one placeholder with id 0 is shown.
			try {
				/* Estado de borrador */
				lista = cdac.findByState("11001");
			} catch (ParseException pe) {
				
				pe.printStackTrace();
			}
			if(lista == null || lista.isEmpty()){
				CampaignFormGroup placeholder = new CampaignFormGroup();
				placeholder.setId(0);
				
				placeholder.setCreated_at(getTrueTime(mContext));
				placeholder.setTitulo(getString(R.string.txt_empty_list));
				publishProgress(placeholder);
			}else{
				for (CampaignFormGroup c : lista) {
					publishProgress(c);
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(CampaignFormGroup... values) {
			CampaignFormGroup borrador = values[0];
			addBorradorToList(borrador);
		}

		@Override
		protected void onPostExecute(AlertDialog.Builder result) {
			progress.dismiss();
		}
		
	}
	
	/**
	 * Confirms before deleting, and the positive button does the work. The view must be a row
	 * tagged with a CampaignFormGroup, which only rows with an id above zero have.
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
		di.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which) 
			{
				
				CampaignFormGroupDAC campaignDAO = new CampaignFormGroupDAC(DraftsFormGroup.this);
				FormularioRespuestaDAC formularioDAO = new FormularioRespuestaDAC(DraftsFormGroup.this);
				FormGroupResponseDAC formGroupResponseDAO = new FormGroupResponseDAC(DraftsFormGroup.this);
				FormGroupResponseFormResponseDAC formGroupResponseFormResponseDAO = new FormGroupResponseFormResponseDAC(DraftsFormGroup.this);
				
				CampaignFormGroup p = (CampaignFormGroup) v.getTag();
				/* Siempre se debe eliminar el Borrador del formulario */
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// The row starts animating out before the deletes run, and everything runs on the
				// UI thread.
				v.animate().translationXBy(metrics.widthPixels).alpha(0f).setListener(new AnimateRightOutListener(v));
				int id = p.getId();
				// Deletes run in this order: the group record, then the form responses in the
				// group, the group-to-response link rows and the group responses. The last three
				// are all keyed by id_form_group, which two of the calls take as a string.
				campaignDAO.deleteForm(p);
				formularioDAO.deleteFormIn(String.valueOf(p.getId_form_group()));
				formGroupResponseFormResponseDAO.deleteFormGroupId(p.getId_form_group());
				formGroupResponseDAO.deleteFormId(String.valueOf(p.getId_form_group()));
			}
		});
		
		AlertDialog alert = di.create();
		alert.show();
    	return true;
    }

	/**
	 * Uses the same row layout as the single-form list. An id above zero decides both the tag and
	 * the long-click, so the placeholder row does nothing.
	 */
	protected void addBorradorToList(CampaignFormGroup c) {
		RelativeLayout rl 	= (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_borradores, null);
		if(c.getId() > 0){
			rl.setTag(c);
		}
		TextView nameView	= (TextView) rl.findViewById(R.id.textView1);
		TextView dateView	= (TextView) rl.findViewById(R.id.textView2);
		
		ImageView iv = (ImageView) rl.findViewWithTag("iconImage");
		iv.setImageResource(R.drawable.menu_save);
		
		nameView.setText(c.getTitulo());
		dateView.setText(sdf.format(c.getCreated_at()));
		
		if(c.getId() > 0){
			rl.setOnLongClickListener(new View.OnLongClickListener()
			{
	            @Override
	            public boolean onLongClick(View v) 
	            {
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
	 * Parses the stored service description with Conexion.parseJson, whose IOException reaches the
	 * caller. It then opens VisitaListaForm in draft-loading mode.
	 */
	public void showDraft(View v) throws IOException 
	{
		Object tag = v.getTag();
		if(!(tag instanceof CampaignFormGroup)) return;
		CampaignFormGroup c = (CampaignFormGroup) tag;
		Service service = Conexion.parseJson(c.getXml(), Service.class);
		
		Intent i = new Intent(this, VisitaListaForm.class);
		// LOAD_ONLINE is added only when the group's online flag is exactly 1. Otherwise the extra
		// is left out.
		if(service.getNtFormGroups().getOnline() == 1){
			i.putExtra(VisitaListaForm.LOAD_ONLINE, 1);
		}
		i.putExtra(VisitaListaForm.TOKEN_ONLINE, c.getToken_service());
		i.putExtra(VisitaListaForm.FORM_GROUP_SERVICIO, service);
		// The same id_form_group value is sent both as the group id and as the draft id.
		i.putExtra(VisitaListaForm.ID_FORM_GROUP_BD, c.getId_form_group());
		i.putExtra(VisitaListaForm.ID_FORM_GROUP_BORRADOR_BD, c.getId_form_group());
		i.putExtra(VisitaListaForm.LOAD_BORRADOR_FORM_GROUP, 1);
		
		startActivity(i);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}
	
	
}
