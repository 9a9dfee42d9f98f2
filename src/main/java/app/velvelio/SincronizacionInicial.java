/*
 * Runs the initial synchronization screen. startSync disables its button, reads and then sets the
 * first-sync setting to false, and runs a background cleaning step. On a first sync, that step
 * keeps local data for the same user or wipes it for a different one. AsyncDataSynchronization
 * starts only after the cleaning ends, and a successful sync starts the tracking service.
 * Meanwhile the syncing flag blocks the back button. Before the first sync, repeated taps on
 * imageView1 open RestoreActivity.
 */
package app.velvelio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.MensajesDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.UsuarioDAC;
import app.velvelio.async.AsyncDataSynchronization;
import app.velvelio.async.AsyncTaskResult;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.database.Usuario;
import app.velvelio.entities.responses.User;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

public class SincronizacionInicial extends BaseActivity{
	
	/**
	 * Static, so every instance of this screen shares it; onCreate sets it back to zero.
	 */
	private static short pulsos;
	ProfileDAC profileDAO;
    boolean syncing = false; 
    /**
     * Last stored user, read once in onCreate. A user type of "5" changes the intro text and the
     * screen opened after syncing.
     */
    Usuario usuario;
    
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincronizacion_inicial);
        profileDAO = new ProfileDAC(this);
        usuario = new UsuarioDAC(this).getLast();
        pulsos = 0;
        SettingsDAC pref = new SettingsDAC(this);
        if(!pref.hasFirstSync()){
        	// Mas de cinco pulsaciones sobre la imagen abren la restauracion de respaldo
        	findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  					pulsos++;
  					// Because the test is pulsos > 5, the sixth tap after onCreate opens the
  					// restore screen.
  					if(pulsos>5){
  						Intent i = new Intent(SincronizacionInicial.this,RestoreActivity.class);
  						startActivity(i);
  						finish();
  					}
  				}
  			});
        } 
        
        if (usuario!=null && usuario.getUserType()!=null && usuario.getUserType().equals("5")) {
        	((TextView)findViewById(R.id.textView1)).setText(R.string.txt_sincronizacion_usuario_visualizador);
        }
    }
	
	public void onBackPressed() {
		// While syncing is true, back can't leave the screen. The flag is cleared only in the sync
		// task's onPostExecute.
		if (syncing) {
			makeToast(R.string.txt_wait_until_process_ends).show();
		} else {
			super.onBackPressed();
		}
    }
	
	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, including the one that follows the restore taps.
		this.overridePendingTransition(R.anim.from_right, R.anim.to_left);
	}
	
	public void startSync(final View thisButton){
          /*Validacion de opciones de desarrollador activadas*/
          CheckMockSettings cs = new CheckMockSettings(getBaseContext());
		  // The settings passed here is a member, not the local of that name declared further
		  // down. A false answer returns before anything changes.
		  if(!cs.checkDeveloperOptionsIsEnableCall(settings, this, getBaseContext())){
			 return;
		  }
		thisButton.setEnabled(false);
		syncing = true;
	    final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
	    final TextView progressText = (TextView)findViewById(R.id.progressText);
	    final TextView mensaje1 = (TextView) findViewById(R.id.textView5);
	    final TextView mensaje2 = (TextView) findViewById(R.id.textView6);
	    mensaje1.setVisibility(View.VISIBLE);
	    mensaje2.setVisibility(View.INVISIBLE);
	    final SettingsDAC settings = getSettings();
	    final boolean firstSync = settings.hasFirstSync(false);
	    // Written before the cleaning task runs, which branches on the value read above.
	    settings.setFirstSync(false);
	    
          
	    AsyncTask<Void, Void, Void> cleaning = new AsyncTask<Void, Void, Void>(){
	    	
	    	@Override
			protected Void doInBackground(Void... params) {
	    		// Only a first sync touches stored data. If the last profile's user has the same
	    		// username as the settings, saved responses get the current token. A different
	    		// user, or any exception while reading the profile, deletes profiles, messages,
	    		// menus, forms and responses.
	    		if(firstSync){
	    			Profile perfil = profileDAO.getLast();
	    			User usuario = null;
					try {
						usuario = Conexion.parseJson(perfil.getXML(), User.class);
						if (usuario.getUsername().equals(getSettings().getUsername())) {
							new FormularioRespuestaDAC(SincronizacionInicial.this).updateToken(settings.getToken());
						} else {
							profileDAO.deleteAll();
			        		new MensajesDAC(SincronizacionInicial.this).deleteAll();
			        		new MenuDAC(SincronizacionInicial.this).deleteAll();
			        		new FormularioDAC(SincronizacionInicial.this).deleteAll();
			        		new FormularioRespuestaDAC(SincronizacionInicial.this).deleteAll();
						}
					} catch (Exception e) {
						e.printStackTrace();
						profileDAO.deleteAll();
		        		new MensajesDAC(SincronizacionInicial.this).deleteAll();
		        		new MenuDAC(SincronizacionInicial.this).deleteAll();
		        		new FormularioDAC(SincronizacionInicial.this).deleteAll();
		        		new FormularioRespuestaDAC(SincronizacionInicial.this).deleteAll();
					}
	        		
	    		}
	    		return null;
			}
	    	
	    	@Override
			protected void onPostExecute(Void result) {
			    final AsyncDataSynchronization asincrono = new AsyncDataSynchronization(progressBar, progressText,
			    		SincronizacionInicial.this, settings, thisButton){
			    	
					@Override
					protected void onPostExecute(AsyncTaskResult result) {
						syncing = false;
						// A null result fails the instanceof test and counts as a failure. Only
						// success starts tracking, with a null user if the profile can't be
						// parsed.
						if(result instanceof AsyncTaskResult && result.isExito()){
							Profile perfil = profileDAO.getLast();
				    		User usuario = null;
							try {
								usuario = Conexion.parseJson(perfil.getXML(), User.class);
							} catch (Exception e) {
							}
				    		Utiles.startTrackingService(SincronizacionInicial.this.getBaseContext(),usuario);
						}
						// Called last, so the flag and the service start come before the base
						// class handles the result.
						super.onPostExecute(result);
					}
			    	
			    };
			    
			    // This usuario is the field loaded in onCreate, not the local parsed during
			    // cleaning.
			    if (usuario!=null && usuario.getUserType()!=null && usuario.getUserType().equals("5")) {
			    	Log.d("SincronizacionInicial", "Usuario 5 MenuLateral"+usuario.getUserType());
			    	asincrono.setIntent(MenuLateral.class);
			    } else {
			    	Log.d("SincronizacionInicial", "Usuario no 5 MenuCampanas"+(usuario != null ? usuario.getUserType() : null));
			    	asincrono.setIntent(MenuCampanas.class);
			    }
			    
				mensaje1.setVisibility(View.VISIBLE);
				mensaje2.setVisibility(View.INVISIBLE);
			    asincrono.execute();
			}
	    };
	    cleaning.execute();
	    
	    
	}
	
	
	
}
