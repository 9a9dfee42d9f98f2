package app.velvelio;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.async.AsyncDrawable;
import app.velvelio.helpers.BitmapWorkerTask;
import app.velvelio.helpers.ImagesCache;
import app.velvelio.helpers.LoadBitmapInterface;
import app.velvelio.helpers.VelvelioLocation;
import app.velvelio.helpers.RetainFragment;
import app.velvelio.helpers.exceptions.ListeningLocationDisabledException;
import app.velvelio.util.Utiles;

import com.google.android.gms.time.TrustedTimeClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public abstract class BaseActivity extends AppCompatActivity implements
		LoadBitmapInterface {
	
	public static final int ACTIVITY_STATE_CREATING = 0;
	public static final int ACTIVITY_STATE_SHOWING = 1;
	public static final int ACTIVITY_STATE_HIDDEN = 2;
	public static final int ACTIVITY_STATE_DESTROYED = 3;
	private static final String TAG = "BaseActivity";

	public Formulario formulario;
	protected VelvelioLocation locationListener;


	public Formulario getFormulario() {
		return formulario;
	}

	public void setFormulario(Formulario formulario) {
		this.formulario = formulario;
	}

	protected ImagesCache mMemoryCache;
	
	protected RetainFragment retainFragment;

	private int activityState;

	private Context contexto;

	protected SettingsDAC settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		locationListener = null;
		super.onCreate(savedInstanceState);
		activityState = ACTIVITY_STATE_CREATING;

		// The memory cache lives on the retained fragment, so an activity recreated while that
		// fragment survives reuses the existing cache instead of allocating another.
		retainFragment = RetainFragment.findOrCreateRetainFragment(getSupportFragmentManager());
		mMemoryCache = retainFragment.mMemoryCache;
		if (mMemoryCache == null) {
			// Max memory available to the VM, in kilobytes.
			final int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024;
			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = maxMemory / 8;

			// For example, with a 256 MB heap, maxMemory is 262144 KB and the cache gets 32768 KB.
			mMemoryCache = new ImagesCache(cacheSize);

			retainFragment.mMemoryCache = mMemoryCache;
		}
		settings = new SettingsDAC(getBaseContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onStart and onResume both mark the activity as showing. No pause callback changes the
		// state, so it reads HIDDEN only after onStop.
		activityState = ACTIVITY_STATE_SHOWING;
		// The access check runs only when a token is stored and is skipped for the entry screens
		// (main, splash, login, initial sync). Without that exclusion, the splash screen would
		// relaunch itself whenever access is denied.
		if(getSettings().getToken()!=null && !(this instanceof MainActivity)  && !(this instanceof Splash) && !(this instanceof Login) && !(this instanceof SincronizacionInicial)){
			if(!getSettings().hasAccess()){
				Intent splash = new Intent(this, Splash.class);
				startActivity(splash);
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityState = ACTIVITY_STATE_SHOWING;
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityState = ACTIVITY_STATE_HIDDEN;
	}
	
	@Override
	protected void onDestroy() {
		if(locationListener!=null){
			locationListener.stopListening();
			locationListener = null;
		}
		super.onDestroy();
		activityState = ACTIVITY_STATE_DESTROYED;
	}
	
	/**
	 * @return the activityState
	 * ACTIVITY_STATE_CREATING = 0;
	 * ACTIVITY_STATE_SHOWING = 1;
	 * ACTIVITY_STATE_HIDDEN = 2;
	 * ACTIVITY_STATE_DESTROYED = 3;
	 */
	public int getActivityState() {
		return activityState;
	}

	/**
	 * Only creates and starts a listener when none exists, so repeated calls do not register
	 * twice. finish() clears the field so a later call can start again.
	 */
	protected void startListeningLocation() throws ListeningLocationDisabledException {
		if(locationListener==null){
			locationListener = new VelvelioLocation(this, getSettings());
			locationListener.startListeningLocation();
		}
	}

	protected VelvelioLocation getLocationListener(){
		return locationListener;
	}

	public SettingsDAC getSettings(){
		return settings;
	}

	/**
	 * Falls back to the device clock when the trusted clock is null, when it returns 0, or on any
	 * exception. That includes the application context not being a Main, so this never throws and
	 * never returns null.
	 */
	public static java.util.Date getTrueTime(Context context) {
		try {				
				TrustedTimeClient clock = ((Main)context.getApplicationContext()).getTrustedTimeClient();
			    if (clock != null) {
					long instant = clock.computeCurrentUnixEpochMillis();
					java.util.Date dateRes;
					if(instant!=0){
						dateRes= new java.util.Date(instant);
						Log.d("Fecha","Utilizando TrustedTime :" + dateRes);
					}else{
						dateRes= new java.util.Date();
						Log.d("Fecha","Utilizando fecha del dispositivo :" + dateRes);
					}
			    	return dateRes;
			    } else {
			    	java.util.Date dateRes = new java.util.Date();
			    	Log.d("Fecha","Utilizando fecha del dispositivo :" + dateRes);
			    	return dateRes;
			    }
			} catch (Exception e) {
				java.util.Date dateRes = new java.util.Date();
				Log.d("Fecha","Utilizando fecha del dispositivo :" + dateRes);
		    	return dateRes;
			}
	}

	/**
	 * Falls back to the generic unknown-error text with long duration.
	 */
	public Toast makeToast(){
		return makeToast(R.string.unknown_error);
	}

	/**
	 * Builds the toast from the custom layout, so the message goes into customTextToast rather
	 * than the standard toast text.
	 */
	public Toast makeToast(String message, int duration){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.h_custom_toast, null);
		TextView textView = (TextView)view.findViewById(R.id.customTextToast);
		textView.setText(message);
		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	public Toast makeToast(int resIdMessage, int duration){
		return makeToast(getString(resIdMessage),duration);
	}

	public Toast makeToast(String message){
		return makeToast(message,Toast.LENGTH_LONG);
	}

	public Toast makeToast(int resIdMessage){
		return makeToast(resIdMessage,Toast.LENGTH_LONG);
	}

	@Override
	public void loadBitmapFromUrl(String url, ImageView imgImagen) {
		// Two loads start for the same URL. CargaImagen sets its downloaded bitmap directly on the
		// view while the view still waits for the BitmapWorkerTask beside it, which goes through
		// the AsyncDrawable and the memory cache.
		if (cancelPotentialWork(url, imgImagen)) {
			CargaImagen cargaImagen = new CargaImagen(imgImagen);
			cargaImagen.execute(url);
			BitmapWorkerTask task = new BitmapWorkerTask(imgImagen);
			cargaImagen.task = task;
			final AsyncDrawable
			imgFromNetwork = new AsyncDrawable(getResources(), imgImagen.getDrawingCache(),
					task);
			// The AsyncDrawable holding the task must be set on the view before the task runs,
			// because that is how cancelPotentialWork finds and cancels it on a later call for the
			// same view.
			imgImagen.setImageDrawable(imgFromNetwork);
			task.setBaseActivity(this);
			task.setImageKey(url);
			// A malformed URL leaves the placeholder drawable and its unexecuted task on the view,
			// and the error is only printed.
			try {
				task.execute(new URL(url));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadBitmapFromUrl(String url, ImageView imgImagen, File file) {
		if (cancelPotentialWork(url, imgImagen)) {
			CargaImagen cargaImagen = new CargaImagen(imgImagen, file);
			cargaImagen.execute(url);
			BitmapWorkerTask task = new BitmapWorkerTask(imgImagen);
			cargaImagen.task = task;
			final AsyncDrawable
			imgFromNetwork = new AsyncDrawable(getResources(), imgImagen.getDrawingCache(),
					task);
			imgImagen.setImageDrawable(imgFromNetwork);
			task.setBaseActivity(this);
			task.setImageKey(url);
			try {
				task.execute(new URL(url));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadBitmapFromUrlHideAndShowAtEnd(String url, ImageView imgImagen, File file, List<View> viewsToHide, List<View> viewsToShow) {
		if (cancelPotentialWork(url, imgImagen)) {
			CargaImagen cargaImagen = new CargaImagen(imgImagen, file);
			cargaImagen.execute(url);
			BitmapWorkerTask task = new BitmapWorkerTask(imgImagen);
			cargaImagen.task = task;
			final AsyncDrawable
					imgFromNetwork = new AsyncDrawable(getResources(), imgImagen.getDrawingCache(),
					task);
			imgImagen.setImageDrawable(imgFromNetwork);
			task.setBaseActivity(this);
			task.setImageKey(url);
			task.setViewsToHideOnEnd(viewsToHide);
			task.setViewsToShowOnEnd(viewsToShow);
			try {
				task.execute(new URL(url));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the other loaders, this never calls cancelPotentialWork, so each call starts a new
	 * task even if one for the same URL is already attached.
	 */
	public void loadIconFromUrl(String url, ImageView imgImagen) {
			BitmapWorkerTask task = new BitmapWorkerTask(imgImagen);
			final AsyncDrawable
			imgFromNetwork = new AsyncDrawable(getResources(), imgImagen.getDrawingCache(),
					task);
			imgImagen.setImageDrawable(imgFromNetwork);
			task.setBaseActivity(this);
			task.setImageKey(url);
			try {
				task.execute(new URL(url));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void loadBitmapFromUrlNoFull(String url, ImageView imgImagen) {
		if (cancelPotentialWork(url, imgImagen)) {
			CargaImagen cargaImagen = new CargaImagen(imgImagen, false);
			cargaImagen.execute(url);
			BitmapWorkerTask task = new BitmapWorkerTask(imgImagen);
			cargaImagen.task = task;
			final AsyncDrawable
			imgFromNetwork = new AsyncDrawable(getResources(), imgImagen.getDrawingCache(),
					task);
			imgImagen.setImageDrawable(imgFromNetwork);
			task.setBaseActivity(this);
			task.setImageKey(url);
			try {
				task.execute(new URL(url));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void loadBitmap(Integer resId, ImageView imageView) {
		imageView.setImageResource(resId);
	}
	/**
	 * A null ProgressBar is passed with a cast to pick the ProgressBar overload over the
	 * ProgressDialog one.
	 */
	@Override
	public void loadBitmapFromFile(String sourceUri, ImageView imageView) {
		loadBitmapFromFile(sourceUri,imageView, (ProgressBar)null);
	}
	@Override
	public void loadBitmapFromFile(String sourceUri, ImageView imageView, final ProgressBar progressBar) {
		// Without a progress bar, a plain task is used. Otherwise the anonymous subclass hides the
		// bar once the bitmap has been delivered.
		if (cancelPotentialWork(sourceUri, imageView)) {
			BitmapWorkerTask task;
			if(progressBar == null){
				task = new BitmapWorkerTask(imageView);
			}else{
				task = new BitmapWorkerTask<String>(imageView) {
					@Override
					protected void onPostExecute(
							Bitmap bitmap) {
						super.onPostExecute(bitmap);
						progressBar.setVisibility(View.INVISIBLE);
					}
				};
			}
			final AsyncDrawable
			imgFromFile = new AsyncDrawable(getResources(),imageView.getDrawingCache(),
					task);
			imageView.setImageDrawable(imgFromFile);
			task.setBaseActivity(this);
			task.setImageKey(sourceUri);
			task.execute(sourceUri);
		}
	}
	@Override
	public void loadBitmapFromFile(String sourceUri, ImageView imageView, final ProgressDialog progressDialog) {
		// The same pattern as the ProgressBar overload, except the dialog is dismissed only if it
		// is still showing.
		if (cancelPotentialWork(sourceUri, imageView)) {
			BitmapWorkerTask task;
			if(progressDialog == null){
				task = new BitmapWorkerTask(imageView);
			}else{
				task = new BitmapWorkerTask<String>(imageView) {
					@Override
					protected void onPostExecute(
							Bitmap bitmap) {
						super.onPostExecute(bitmap);
						if (progressDialog.isShowing()){
								progressDialog.dismiss();
						}
					}
				};
			}
			final AsyncDrawable
			imgFromFile = new AsyncDrawable(getResources(),imageView.getDrawingCache(),
					task);
			imageView.setImageDrawable(imgFromFile);
			task.setBaseActivity(this);
			task.setImageKey(sourceUri);
			task.execute(sourceUri);
		}
	}

	/**
	 * Returns false only when the view already carries a task for the same source, so the caller
	 * starts nothing. A task for a different source, or one with a null source, is cancelled, and
	 * the caller may then start fresh.
	 */
	private <Origen> boolean cancelPotentialWork(Origen dataOrigen, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask =
				BitmapWorkerTask.getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.getSource();
			if (bitmapData == null || !bitmapData.equals(dataOrigen)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled.
		return true;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		mMemoryCache.addBitmapToMemoryCache(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String sourceKey, boolean addToCache) {
		return mMemoryCache.getBitmapFromMemCache(sourceKey, addToCache);
	}
	/**
	 * Same as the two-argument form with addToCache set to true.
	 */
	public Bitmap getBitmapFromMemCache(String sourceKey) {
		return mMemoryCache.getBitmapFromMemCache(sourceKey, true);
	}

	/**
	 * Draws values in 0..254 and keeps only '0'-'9' and 'A'-'Z', redrawing the rest, so the result
	 * has exactly lenght characters from those 36. Zero or a negative length returns an empty
	 * string. The generator is seeded with the current time in milliseconds, so two calls in the
	 * same millisecond return the same string.
	 */
	public static String random(int lenght) {
		GregorianCalendar calendar = new GregorianCalendar();
		long st = calendar.getTimeInMillis();
		Random rand = new Random(st);
		String resultado = "";
		int conseguidos = 0;
		while(conseguidos<lenght){
			char caracter = (char)rand.nextInt(255);
			if ((caracter >= '0' && caracter <= '9') || (caracter >= 'A' && caracter <= 'Z')){
				resultado= resultado+caracter;
				conseguidos = conseguidos+1;
			}
		}
		return resultado;
	}

	@Override
	public void finish(){
		// Location updates are stopped before the activity finishes. Clearing the field lets
		// startListeningLocation create a new listener afterwards.
		if(locationListener!=null && locationListener instanceof VelvelioLocation){
			locationListener.stopListening();
			locationListener = null;
		}
		super.finish();
	}


	private class CargaImagen extends AsyncTask<String, Void, Bitmap> {
		ImageView imgImagen;
		boolean full;
		File urlSaveFile;
		/**
		 * The task started beside this one for the same view. Once the view holds another load,
		 * this one no longer sets its image.
		 */
		BitmapWorkerTask task;

		CargaImagen(ImageView imgImagen) {
			this.imgImagen = imgImagen;
			this.full = true;
		}
		CargaImagen(ImageView imgImagen, boolean full) {
			this.imgImagen = imgImagen;
			this.full = full;
		}
		CargaImagen(ImageView imgImagen, File urlSaveFile) {
			this.imgImagen = imgImagen;
			this.urlSaveFile = urlSaveFile;
			this.full = true;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String url = params[0];
			Bitmap logo = null;

			Log.i("doInBackground", "Entra en doInBackground");

			// The full flag chooses between the two Utiles download variants. Only the NoFull
			// loader passes false.
			if(this.full){
				logo = Utiles.descargarImagen(url);
			}else{
				logo = Utiles.descargarImagenNoFull(url);
			}
			return logo;
		}

		/**
		 * Runs on the UI thread. A null result leaves the view unchanged and writes no file.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result!=null && BitmapWorkerTask.getBitmapWorkerTask(imgImagen) == task){
				imgImagen.setImageBitmap(result);
			}
			// The file is written only when both a target file and a bitmap exist. PNG is
			// lossless, so the quality value 100 has no effect on the output.
			if(urlSaveFile!=null && result!=null){
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(urlSaveFile);
					result.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public AlertDialog.Builder createNoInternetConnectionError(String extraMessage, final boolean closeActivity) {

		AlertDialog.Builder alerta = standardAlertBuilder();
		alerta.setMessage(getString(R.string.error_no_internet_connection)+(extraMessage!=null && extraMessage.length()>0? "\n\n"+extraMessage:""));
		// Not cancelable, so the user has to pick a button. The settings button finishes the
		// activity only when closeActivity is true.
		alerta.setCancelable(false);

		alerta.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				if(closeActivity){
					finish();
				}
			}
		});
		// A null listener just dismisses the dialog. With closeActivity, the button also finishes
		// the activity.
		alerta.setNegativeButton(R.string.btn_aceptar, closeActivity?closeActivityClick():null);

		return alerta;
	}

	public AlertDialog.Builder createNotStableConnectionError(String extraMessage, final boolean closeActivity) {

		AlertDialog.Builder alerta = standardAlertBuilder();
		// Unlike createNoInternetConnectionError, the settings button here never finishes the
		// activity.
		alerta.setMessage(getString(R.string.error_no_internet_connection)+(extraMessage!=null && extraMessage.length()>0? "\n\n"+extraMessage:""));
		alerta.setCancelable(false);

		alerta.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		alerta.setNegativeButton(R.string.btn_aceptar, closeActivity?closeActivityClick():null);

		return alerta;
	}



	public AlertDialog.Builder createTimeDifferenceTooLarge(String extraMessage, final boolean closeActivity) {

		AlertDialog.Builder alerta = standardAlertBuilder();
		alerta.setMessage(getString(R.string.error_misconfig_time)+(extraMessage!=null && extraMessage.length()>0? "\n\n"+extraMessage:""));
		alerta.setCancelable(true);

		alerta.setNegativeButton(R.string.btn_aceptar, closeActivity?closeActivityClick():null);
		alerta.setNeutralButton(R.string.btn_configure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
				// Some devices have no activity for the date settings action, so the failure shows
				// a plain alert instead of crashing.
				try {
					startActivity(intent);
				}catch(Exception e){
					AlertDialog.Builder error = new AlertDialog.Builder(BaseActivity.this);
					error.setMessage(R.string.error_not_available_activity);
					error.setCancelable(true);
					error.setNegativeButton(R.string.btn_aceptar,null);
					error.create().show();
				}
			}
		});
		return alerta;
	}

	public AlertDialog.Builder createUpgradeAlert(String message, final boolean closeActivity){

		AlertDialog.Builder alerta = standardAlertBuilder();
		alerta.setMessage(getString(R.string.error_out_date_application)+(message!=null && message.length()>0? "\n\n"+message:""));
		alerta.setCancelable(true);

		alerta.setNeutralButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Utiles.getUrlMarket()));
				startActivity(intent);
			}
		});
		alerta.setNegativeButton(R.string.btn_aceptar, closeActivity?closeActivityClick():null);
		return alerta;
	}

	public AlertDialog.Builder createNotAllowedConnectionAlert(String message, boolean closeActivity){
		AlertDialog.Builder alerta = standardAlertBuilder();
		alerta.setMessage(getString(R.string.error_not_allowed_connection_type)+(message!=null && message.length()>0? "\n\n"+message:""));
		alerta.setCancelable(true);

		alerta.setNeutralButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent login = new Intent(BaseActivity.this,Login.class);
				startActivity(login);
				overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
			}
		});
		// The cancel button exists only when closeActivity is true. Otherwise the dialog has just
		// the login button.
		if(closeActivity){
			alerta.setNegativeButton(R.string.btn_cancel, closeActivityClick());
		}
		return alerta;
	}

	public AlertDialog.Builder createNotAuthorizedAlert(String message, boolean closeActivity){
		AlertDialog.Builder alerta = standardAlertBuilder();
		alerta.setMessage(getString(R.string.error_not_authorized)+(message!=null && message.length()>0? "\n\n"+message:""));
		alerta.setCancelable(true);

		alerta.setNeutralButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent login = new Intent(BaseActivity.this,Login.class);
				startActivity(login);
				overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
			}
		});
		if(closeActivity){
			alerta.setNegativeButton(R.string.btn_cancel, closeActivityClick());
		}
		return alerta;
	}

	public AlertDialog.Builder createSimpleAlert(String message, String buttonText, boolean closeActivity){
		AlertDialog.Builder alerta = standardAlertBuilder();
		alerta.setMessage(message);
		alerta.setCancelable(true);
		alerta.setNegativeButton(R.string.btn_aceptar, closeActivity?closeActivityClick():null);
		return alerta;
	}

	public AlertDialog.Builder createSimpleAlertSinBoton(String message, String buttonText, boolean closeActivity){
		AlertDialog.Builder alerta = standardAlertBuilder();
		alerta.setMessage(message);
		alerta.setCancelable(true);
		return alerta;
	}

	public AlertDialog.Builder standardAlertBuilder() {
		// Every alert goes through this wrapper so it uses the R.style.alert theme.
		return new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alert));
	}

	public String getStringRes(int res) {
		return getString(res);
	}

	/**
	 * Shared listener for dialog buttons that should finish this activity.
	 */
	private DialogInterface.OnClickListener closeActivityClick(){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
	}


	protected void notificarRespuestasPendientes() {
		//Cuántas sincronizaciones hay?
		FormularioRespuestaDAC dac = new FormularioRespuestaDAC(this);
		int pendientes = dac.countPendientes();
		// Nothing is posted when there are no pending answers. For example, 1 gives "respuesta"
		// and 3 gives "respuestas".
		if (pendientes>0) {
			String pendientesMsg = "Tiene " + pendientes + " respuesta" + (pendientes>1?"s":"") + " por sincronizar";
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Respuestas sin enviar")
					.setContentText(pendientesMsg);
			mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
			mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.logo_login));
			mNotifyBuilder.setTicker("Respuestas sin enviar");
			//Establece el momento en el que ocurre el evento
			mNotifyBuilder.setWhen(System.currentTimeMillis());
			//Se podrá borrar la notificación
			mNotifyBuilder.setAutoCancel(true);
			//Asignamos título y mensaje a la notificación
			mNotifyBuilder.setContentTitle("Respuestas sin enviar");
			mNotifyBuilder.setContentText(pendientesMsg);
			//Lanzamos la notificación
			mNotificationManager.notify(2, mNotifyBuilder.build());
		}
	}
}
