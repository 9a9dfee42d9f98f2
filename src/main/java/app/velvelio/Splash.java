/*
 * Splash screen that prepares the app on launch and then decides where the user goes next.
 * onCreate starts the token-check service when a token is stored and sizes the database
 * CursorWindow from the file-system migration flag. It installs the security provider and reacts
 * to the highest stored VersionApp record. Once the sharing terms are accepted, it also deletes
 * stale local forms, visits and workflows. onResume routes the user. With no token it opens Login;
 * otherwise it may first demand the terms checkbox, then on a worker thread checks the session or
 * runs a migration, and finally opens MenuLateral, MenuCampanas or SincronizacionInicial on the UI
 * thread. The "acceptShareAppsInformation" preference and the settings object inherited from
 * BaseActivity are the state shared between the two phases.
 */
package app.velvelio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.PackageNameDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.VersionAppDAC;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.database.VersionApp;
import app.velvelio.entities.responses.User;
import app.velvelio.location.RequestLocationPermission;
import app.velvelio.services.verificarVersionToken;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.LoginConexion;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.osmdroid.config.Configuration;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lifecycle order matters here: onCreate assigns contexto and the DAC fields before onResume and
 * the cleanup methods read them.
 */
public class Splash extends BaseActivity {
	private TextView textView;
	/**
	 * Set to this activity in onCreate; onResume and requestLocationPermission pass it on, so they
	 * rely on onCreate having run first.
	 */
	Context contexto;
	VersionAppDAC versionDAC;
	private NetworkConnectivityObserver networkConnectivityObserver;
	private Observable<Date> dateObservable;
	private static final String TAG = "Splash";

	/**
	 * These DACs are created in onCreate just before the cleanup calls;
	 * eliminarVisitasNoSincronizadas dereferences them without null checks, so it must not run
	 * earlier.
	 */
	PackageNameDAC packageNameDAC;
	FormGroupResponseFormResponseDAC formGroupResponseFormDac;
	FormularioRespuestaDAC formularioRespuestaDAC;
	FormGroupResponseDAC formGroupResponseDAC;
	CampaignFormGroupDAC campaignFormGroupDAC;
	
	/** 
	 * Called when the activity is first created. 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The verificarVersionToken service is started only when a token is stored; from API 26
		// (O) a service launched this way has to go through startForegroundService.
		if(getSettings().getToken() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(this, verificarVersionToken.class));
			}else {
				startService(new Intent(this, verificarVersionToken.class));
			}
		}
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    	WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Above Android 10 (Q), the osmdroid base path is moved to an "osmdroid" folder inside the
		// app's private files directory; mkdirs creates it when absent and does nothing when it
		// already exists.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
			File tiles = getFilesDir();
			File fileTiles = new File(tiles, "osmdroid");
			fileTiles.mkdirs();
			Configuration.getInstance().setOsmdroidBasePath(fileTiles);
		}
		// The private static CursorWindow size is set by reflection: 20 * 1024 * 1024 = 20971520
		// bytes before the file-system migration and 2 * 1024 * 1024 = 2097152 after it. Any
		// reflection failure is swallowed and leaves the platform default.
		Boolean migrateFileSystemDone = settings.hasMigrateFileSystemDone();
		try {
			// Enlarge the CursorWindow size via reflection
			if(!migrateFileSystemDone) {
				Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
				field.setAccessible(true);
				field.set(null, 20 * 1024 * 1024); //the new size you want
			}else {
				Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
				field.setAccessible(true);
				field.set(null, 2 * 1024 * 1024); //the new size you want
			}
		}catch(Exception e) {
		}


		try {
			// ProviderInstaller updates the security provider through Google Play services, then a
			// TLSv1.2 context is initialised with default managers; every listed failure is only
			// logged and startup continues.
			ProviderInstaller.installIfNeeded(getApplicationContext());
			SSLContext sslContext;
			sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
		}
		
		contexto=Splash.this;

		versionDAC = new VersionAppDAC(getBaseContext());

		// findMayor returns a VersionApp record or null, and its tipo picks the case: 1 uses the
		// not-allowed-connection message, 2 the upgrade message, and 3 the not-authorized message.
		VersionApp vp = versionDAC.findMayor();
		if(vp != null) {


			if (vp.getTipo() == 1) {
				AlertDialog.Builder builder = standardAlertBuilder();

				builder.setMessage(getString(R.string.error_not_allowed_connection_type));

				builder.setCancelable(true);
				builder.setNeutralButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Splash.this, Login.class);
						startActivity(intent);
						overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
					}
				});
			} else if (vp.getTipo() == 2 && settings.getVersionApp().equals(vp.getVersion())) {
				AlertDialog.Builder alert = standardAlertBuilder();
				alert.setMessage(vp.getError());
				alert.setCancelable(true);
				alert.setNeutralButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// On upgrade, the record is re-read and saved with tipo 0 and an empty
						// error, so the tipo 2 check no longer matches on the next launch; only
						// then is the market URL opened.
						VersionApp vp = versionDAC.findMayor();
						vp.setTipo(0);
						vp.setError("");
						try {
							versionDAC.create(vp);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Utiles.getUrlMarket()));
						startActivity(i);
					}
				});

				AlertDialog upgrade = alert.create();
				upgrade.show();
			} else if (vp.getTipo() == 3) {
				AlertDialog.Builder builder = standardAlertBuilder();

				builder.setMessage(getString(R.string.error_not_authorized));

				builder.setCancelable(true);
				builder.setNeutralButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Splash.this, Login.class);
						startActivity(intent);
						overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
					}
				});
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);

		// Defaults to false until the checkbox dialog in onResume is accepted, so on a first
		// launch no layout is set here and nothing is deleted.
		Boolean acceptShareInfo = prefs.getBoolean("acceptShareAppsInformation", false);

		formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(this);
		formularioRespuestaDAC = new FormularioRespuestaDAC(this);
		formGroupResponseDAC = new FormGroupResponseDAC(this);
		packageNameDAC = new PackageNameDAC(this);
		campaignFormGroupDAC = new CampaignFormGroupDAC(this);

		if(acceptShareInfo) {
			CheckMockSettings checkMockSettings = new CheckMockSettings(contexto);
			checkMockSettings.checkDeveloperOptionsIsEnableCall(settings, Splash.this, contexto);
			setContentView(R.layout.splash);
			getContentResolver();

			textView = (TextView) findViewById(R.id.textView1);
			// Cleanup order: unused response forms, then unsent visits, then synced workflows
			// (only after a first sync), then unused file structures (only after the file-system
			// migration).
			eliminarFormulariosDeRespuestasNoUsados();
			eliminarVisitasNoSincronizadas();

			if(settings.hasFirstSync(false))
			{
				eliminarWorkflowsSincronizados();
			}


			if(settings.hasMigrateFileSystemDone()) {
				Utiles.removeStructureFilesNotUse(contexto);
			}

		}


	}


	/**
	 * Loads [formId, token] pairs for forms whose token matches "RID-", strips that prefix and
	 * deletes each form whose remainder starts with no saved response id. This is a prefix match:
	 * "RID-42_x" becomes "42_x", and saved ids [4, 7] keep it because "42_x" starts with "4". With
	 * no saved ids, every such form is deleted. Any exception is logged and deletions already made
	 * stay.
	 */
	private void eliminarFormulariosDeRespuestasNoUsados() {
		try{

			FormularioRespuestaDAC formsDAC = new FormularioRespuestaDAC(getBaseContext());
			FormularioDAC fDAC = new FormularioDAC(getBaseContext());
			List<Object[]> tokenID = fDAC.findAllTokenAndIdsByTokenLike("RID-");
			List<Integer> idsFormsGuardados = formsDAC.findAllIds();

			for (Object[] objects : tokenID) {
				String formId = objects[0].toString();
				String responseIdInToken = objects[1].toString();
				responseIdInToken = responseIdInToken.replace("RID-", "");

				boolean noUsado = true;
				for (Integer idFormGuardado : idsFormsGuardados) {
					if(responseIdInToken.startsWith(idFormGuardado.toString())) {
						noUsado = false;
					}
				}
				if(noUsado)
					fDAC.deleteFormIn(formId);
			}


		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Gathers "workf" tokens from campaigns and form responses, asks the notifications table for
	 * responded workflow ids outside that list, and deletes forms with those ids. Failures inside
	 * a batch are logged and the loop continues; any other failure is rethrown as a
	 * RuntimeException out of onCreate.
	 */
	private void eliminarWorkflowsSincronizados() {

		NotificacionesDAC notificacionesDAC= new NotificacionesDAC(getBaseContext());
		FormularioDAC formulariosDac=new FormularioDAC(getBaseContext());
		CampaignDAC campaignDAC = new CampaignDAC(getBaseContext());
		FormularioRespuestaDAC formRespuestaDAC = new FormularioRespuestaDAC(getBaseContext());

		try {
			List<String> fromCampaignWorkflow = campaignDAC.findAllByTokenLike("workf");
			List<String> fromFormRespuestaWorkflow = formRespuestaDAC.findAllByTokenLike("workf");
			// addAll changes the list returned by findAllByTokenLike, so that list has to be
			// modifiable.
			fromFormRespuestaWorkflow.addAll(fromCampaignWorkflow);

			List<Integer> idsNotificacionRespondidaYSincronizada = notificacionesDAC.getAllWorkflowsRespondedByLimitNotIn(fromFormRespuestaWorkflow);
			// Delete in batches of 10 ids
			for (int i = 0; i < idsNotificacionRespondidaYSincronizada.size(); i += 10) {
				// Slices of at most 10 ids: for 23 ids the slices are [0,10), [10,20) and [20,23),
				// joined as e.g. "5,9,12". Below API 24 (N) streams are unavailable, so no slice
				// is deleted.
				List<Integer> subList = idsNotificacionRespondidaYSincronizada.subList(i, Math.min(i + 10, idsNotificacionRespondidaYSincronizada.size()));
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					String notificationIdsString = subList.stream().map(String::valueOf).collect(Collectors.joining(","));
					try {
						formulariosDac.deleteFormIn(notificationIdsString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException("Error al eliminar workflows sincronizados", e);
		}
	}

	/**
	 * Resolves the string resource and hands it to the String overload, which posts a Runnable to
	 * the UI thread so callers on worker threads can use it.
	 */
	private void showInfoOnUiThread(final int txtId) {

		showInfoOnUiThread(getString(txtId));
	}

	private void showInfoOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
	}

	/**
	 * Back is intercepted with a toast and never calls super, so the splash cannot be left with
	 * the back key while routing runs.
	 */
	@Override
	public void onBackPressed() {
		this.makeToast(R.string.txt_wait_until_process_ends).show();
	}
	

	protected void onResume() {	
		super.onResume();

		CheckMockSettings checkMockSettings = new CheckMockSettings(contexto);
		checkMockSettings.checkDeveloperOptionsIsEnableCall(settings, Splash.this, contexto);

		final String token = getSettings().getToken();
		final LoginConexion login = new LoginConexion(this);

		// With no stored token, the user goes straight to Login and the splash finishes.
		if(token==null) {

			showInfoOnUiThread(R.string.token_not_found);
			
			startActivity(new Intent(this, Login.class));
			
			this.finish();
		}else {
			final SharedPreferences preferencia = PreferenceManager
					.getDefaultSharedPreferences(this);
			Boolean acceptShareInfo = preferencia.getBoolean("acceptShareAppsInformation", false);

			if(token != null && !acceptShareInfo) {

				// The terms dialog appears on every resume until the checkbox is accepted once;
				// its view is the inflated checkboxterms layout.
				View checkBoxView = View.inflate(this, R.layout.checkboxterms, null);

			    final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
			    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			        }
			    });

				checkBox.setText(getText(R.string.terms_check));

				// Rejecting finishes the activity and ends the process. The positive button gets a
				// null listener here because its real click handler is attached at 370.
				AlertDialog diag = new AlertDialog.Builder(this)
						.setView(checkBoxView)
						.setNeutralButton(R.string.btn_rechazar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
								System.exit(0);
							}
						})
						.setPositiveButton(R.string.btn_permitir, null)
						.show();

				// getButton only returns the button after show(), which is why the dialog is shown
				// inside the builder chain before the button is fetched.
				Button button = diag.getButton(AlertDialog.BUTTON_POSITIVE);


				// Any dismissal of the terms dialog finishes the activity and ends the process.
				diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						finish();
						System.exit(0);
					}
				});

				// Attaching the handler to the Button itself replaces the default dismiss, so the
				// dialog stays open while the box is unchecked.
				button.setOnClickListener(new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {

			            if (checkBox.isChecked() ) {
			                    // commit writes the acceptance synchronously before routing
			                    // begins, so onCreate's cleanup sees it on the next launch.
			                    preferencia.edit().putBoolean("acceptShareAppsInformation", true).commit();
		      
			                    // Without access enabled, the session is checked over the network;
			                    // with access, only a local migration may run before routing.
			                    if(!getSettings().hasAccess())
								{
			                    	// Runs on a worker thread because checkSession does network
			                    	// work; every UI change goes back through runOnUiThread.
			                    	new Thread() {
										@Override
										public void run() {
											try {
												// enableAccess runs only if checkSession returns
												// normally. Each typed exception maps to one
												// outcome: connection-type, token, outdated-app and
												// not-authorized alerts; Login for no or unstable
												// connection; and a simple alert with the message
												// for anything else.
												login.checkSession();

												getSettings().enableAccess();
												
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {

														// Routing rule: after a first sync, the last
														// profile's XML is parsed into a User (any failure,
														// including a missing profile, leaves it null) and
														// tracking starts. User type "5" opens MenuLateral;
														// anything else calls syncForms and opens
														// MenuCampanas. Without a first sync,
														// SincronizacionInicial opens.
														Intent intent = null;
														User user = null;
														if(getSettings().hasFirstSync()) {
															ProfileDAC pDAC = new ProfileDAC(Splash.this);
															Profile profile = pDAC.getLast();
															try{
																user = Conexion.parseJson(profile.getXML(), User.class);
															}catch (Exception e) {
																user = null;
															}
															Utiles.startTrackingService(Splash.this.getBaseContext(),user);

															if(user != null && user.getUserType().equals("5")){
																intent = new Intent(Splash.this, MenuLateral.class);
															}else {
																syncForms();
																intent = new Intent(Splash.this, MenuCampanas.class);
															}
														}else {
															intent = new Intent(Splash.this, SincronizacionInicial.class);
														}

														startActivity(intent);
														// The permission and migration screens are launched
														// after the target activity, so they open on top of
														// it.
														requestLocationPermission(user);
														requestMigrateFileSystemStruct(settings);
														finish();
														Splash.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
													}
												});

											} catch (NotAllowedConnectionTypeException e) {
												runOnUiThread(new Runnable() {													
													@Override
													public void run() {
														AlertDialog.Builder notAllowedConnectionAlert = createNotAllowedConnectionAlert("", true);
														notAllowedConnectionAlert.create().show();
													}
												});

												e.printStackTrace();
											}catch (final UserTokenLeftException e) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														createNotAuthorizedAlert(e.getMessage(), true).create().show();
													}
												});
												e.printStackTrace();
											}catch (OutDateApplicationException e) {
												runOnUiThread(new Runnable() {													
													@Override
													public void run() {
														AlertDialog.Builder upgradeAlert = createUpgradeAlert(null, true);
														upgradeAlert.create().show();
													}
												});
												e.printStackTrace();
											}catch (NoInternetConnection e) {
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														Intent intent = new Intent(Splash.this, Login.class);
														startActivity(intent);
														overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
														finish();
													}
												});
												
												e.printStackTrace();
											}catch (NotAuthorizedAccessException e) {
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														AlertDialog.Builder notAuthorizedAlert = createNotAuthorizedAlert("", true);
														
														notAuthorizedAlert.create().show();													
													}
												});
												e.printStackTrace();
											}catch (NoStableConnectionException e) {
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														Intent intent = new Intent(Splash.this, Login.class);
														startActivity(intent);
														overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
														finish();
													}
												});
												e.printStackTrace();
											} catch (final Exception e) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														createSimpleAlert(e.getMessage(), null, true).create().show();
													}
												});
												e.printStackTrace();
											}
										}
			                    	}.start();
			                    	
								}else {
									new Thread() {
										@Override
										public void run() {

											// The migration runs only when no first sync exists
											// yet and settings report one is pending, and it runs
											// here off the UI thread.
											if(!getSettings().hasFirstSync(false) && getSettings().hasToMigrate()) {
												showInfoOnUiThread(R.string.txt_executing_migration);
												getSettings().executeMigration();
											}

											// Prechequeo de acceso

											getSettings().enableAccess();

											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													Intent intent = null;
													User user = null;


													if(getSettings().hasFirstSync()) {
														ProfileDAC pDAC = new ProfileDAC(Splash.this);
														Profile profile = pDAC.getLast();
														try{
															user = Conexion.parseJson(profile.getXML(), User.class);
														}catch (Exception e) {
															user = null;
														}
														Utiles.startTrackingService(Splash.this.getBaseContext(),user);

														if(user != null && user.getUserType().equals("5")){
															intent = new Intent(Splash.this, MenuLateral.class);
														}else {
															syncForms();
															intent = new Intent(Splash.this, MenuCampanas.class);
														}

													}else {
														intent = new Intent(Splash.this, SincronizacionInicial.class);
													}

													startActivity(intent);
													requestLocationPermission(user);
													requestMigrateFileSystemStruct(settings);

													finish();
													Splash.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
												}
											});
										}
			                    	}.start();
								}
			            } else {
			                // With the box unchecked, an error is set on the checkbox and the
			                // dialog stays up.
			                checkBox.setError("Please Enter First Name");
			                checkBox.requestFocus();
			            }
			        }
			    });
				
				// Context.getColor(int) exists from API 23 (M), so older devices keep the default
				// button colours.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					diag.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.splashText));
					diag.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getColor(R.color.splashText));
				}
				
			}else if(!getSettings().hasAccess()) {
				new Thread() {

					@Override
					public void run() {
						try {
							login.checkSession();

							getSettings().enableAccess();
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {

									Intent intent = null;
									User user = null;
									if(getSettings().hasFirstSync()) {
										ProfileDAC pDAC = new ProfileDAC(Splash.this);
										Profile profile = pDAC.getLast();
										try{
											user = Conexion.parseJson(profile.getXML(), User.class);
										}catch (Exception e) {
											user = null;
										}
										Utiles.startTrackingService(Splash.this.getBaseContext(),user);

										if(user != null && user.getUserType().equals("5")){
											intent = new Intent(Splash.this, MenuLateral.class);
										}else {
											syncForms();
											intent = new Intent(Splash.this, MenuCampanas.class);
										}

									}else {
										intent = new Intent(Splash.this, SincronizacionInicial.class);
									}

									startActivity(intent);
									requestLocationPermission(user);
									requestMigrateFileSystemStruct(settings);
									finish();
									Splash.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);									
								}
							});

						} catch (NotAllowedConnectionTypeException e) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder noAllowedConnectionAlert = createNotAllowedConnectionAlert("", true);
									noAllowedConnectionAlert.create().show();
								}
							});
							e.printStackTrace();
						}catch (final UserTokenLeftException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									createNotAuthorizedAlert(e.getMessage(), true).create().show();
								}
							});
							e.printStackTrace();
						}catch (OutDateApplicationException e) {
							runOnUiThread(new Runnable() {													
								@Override
								public void run() {
									AlertDialog.Builder upgradeAlert = createUpgradeAlert(null, true);
									upgradeAlert.create().show();
								}
							});
							e.printStackTrace();
						}catch (NoInternetConnection e) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(Splash.this, Login.class);
									startActivity(intent);
									overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
									finish();
								}
							});

							e.printStackTrace();
						}catch (NotAuthorizedAccessException e) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The alert is only shown while the activity is alive, because
									// attaching a dialog to a finishing or destroyed activity
									// fails.
									if(!Splash.this.isFinishing() && !Splash.this.isDestroyed()) {
										AlertDialog.Builder notAuthorizedAlert = createNotAuthorizedAlert("", true);
										notAuthorizedAlert.create().show();
									}
								}
							});
							e.printStackTrace();
						}catch (NoStableConnectionException e) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Intent intent = new Intent(Splash.this, Login.class);
									startActivity(intent);
									overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
									finish();
								}
							});
							e.printStackTrace();
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									createSimpleAlert(e.getMessage(), null, true).create().show();
								}
							});
							e.printStackTrace();
						}
					}
				}.start();   	
			}else {
				// Access is already enabled: no network check, only the optional migration,
				// enableAccess and the same routing.
				new Thread() {
					@Override
					public void run() {

						if(!getSettings().hasFirstSync(false) && getSettings().hasToMigrate()) {
							showInfoOnUiThread(R.string.txt_executing_migration);
							getSettings().executeMigration();
						}

						// Prechequeo de acceso

						getSettings().enableAccess();

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = null;

								User user = null;

								if(getSettings().hasFirstSync()) {

									ProfileDAC pDAC = new ProfileDAC(Splash.this);
									Profile profile = pDAC.getLast();
									try{
										user = Conexion.parseJson(profile.getXML(), User.class);
									}catch (Exception e) {
										user = null;
									}

									Utiles.startTrackingService(Splash.this.getBaseContext(),user);
									if(user != null && user.getUserType().equals("5")){
										intent = new Intent(Splash.this, MenuLateral.class);
									}else {
										syncForms();
										intent = new Intent(Splash.this, MenuCampanas.class);
									}

								}else {
									intent = new Intent(Splash.this, SincronizacionInicial.class);
								}

								startActivity(intent);
								requestLocationPermission(user);
								requestMigrateFileSystemStruct(settings);
								finish();
								Splash.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
							}
						});
					}
				}.start();
			}
		}
					
	}


	/**
	 * Runs only when tracking is configured for the user, which may be null. Below Q it asks for
	 * coarse and fine location; from Q it also asks for background location.
	 */
	public void requestLocationPermission(User user) {
		if(Utiles.trackingConfigurado(user)){
			String[] perms = Build.VERSION.SDK_INT <
					Build.VERSION_CODES.Q ? new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION
					} : new String[]{
							Manifest.permission.ACCESS_BACKGROUND_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION
					};

			if (!EasyPermissions.hasPermissions(this, perms)) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contexto);
				// The "requestPermissionCount" preference caps prompts. If absent (-1) it is set
				// to 1 and the screen opens; at 1 to 3 it opens and the count goes up. Launches
				// happen at absent, 1, 2 and 3, so after four prompts the count is 4 and no more
				// are shown.
				int count = preferences.getInt("requestPermissionCount", -1);
				if(count != -1 && count < 4){
					startActivity(new Intent(this, RequestLocationPermission.class));
					preferences.edit().putInt("requestPermissionCount", count+1).commit();
				}else if(count == -1){
					preferences.edit().putInt("requestPermissionCount", 1).commit();
					startActivity(new Intent(this, RequestLocationPermission.class));
				}
			}
		}

	}

	/**
	 * Opens the migration screen only when the settings say its dialog should be shown.
	 */
	public void requestMigrateFileSystemStruct(SettingsDAC settingsDAC) {
		if(settingsDAC.shouldShowMigrateFileSystemDialog()){
			startActivity(new Intent(this, MigrateToStructFileSystemView.class));
		}
	}

	/**
	 * Loads form group responses in state "10001" and campaign form groups in states "11000" and
	 * "11001". For each response whose id equals no group's id_form_group, its form links are
	 * deleted. Then "10001" rows are removed from both response tables, except those whose ids are
	 * in the group list. Any exception is logged.
	 */
	public void eliminarVisitasNoSincronizadas() {
		try {
			List<FormGroupResponse> notSentGroups = formGroupResponseDAC.findByState("10001");
			List<CampaignFormGroup> finishFormsNotSentGroup = campaignFormGroupDAC.findByState("11000");
			List<CampaignFormGroup> nullGropus = campaignFormGroupDAC.findByState("11001");

			finishFormsNotSentGroup.addAll(nullGropus);

			if(notSentGroups != null){
				for (FormGroupResponse notSentGroup : notSentGroups) {
					boolean doDelete = true;
					for (CampaignFormGroup finishFormGroup : finishFormsNotSentGroup) {
						if (notSentGroup.getId() == finishFormGroup.getId_form_group()) {
							doDelete = false;
						}
					}
					if (doDelete) {
						formGroupResponseFormDac.deleteFormGroupId(notSentGroup.getId());
					}
				}
			}


			// Group ids are comma-joined for the exclusion list, e.g. [3, 8] becomes "3,8"; with
			// no groups, every "10001" row is deleted instead.
			List<Integer> ids = new ArrayList<>();
			List<String> tokens = new ArrayList<>();

			for (CampaignFormGroup formGroup : finishFormsNotSentGroup) {
				ids.add(formGroup.getId_form_group());
				tokens.add("'"+formGroup.getTokenFormGroup()+"'");
			}

			String formGroupIds = TextUtils.join(",", ids);
			String tokensS = TextUtils.join(",", tokens);
			if(ids.size() >0){
				formGroupResponseDAC.deleteFormStateNotIn("10001",formGroupIds);
			}else {
				formGroupResponseDAC.deleteFormState("10001");
			}

			// tokens gets one entry per group, like ids, so this branch matches the one at 810.
			if(tokens.size() >0){
				formularioRespuestaDAC.deleteFormStateNotIn("10001",formGroupIds);

			}else {
				formularioRespuestaDAC.deleteFormState("10001");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called before MenuCampanas opens on every routing path where the user type is not "5".
	 */
	public void syncForms() {
	}
}
