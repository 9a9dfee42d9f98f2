/*
 * Keeps the app's settings in one private SharedPreferences store and runs a one-time import of
 * data from the previous local database. Most methods are paired setters and getters that commit
 * one key at a time: the token, feature permissions taken from lists of functionalities, a
 * snapshot of the last location, tracking and access flags, last-sync timestamps and
 * structured-file-system flags. hasFirstSync links the two parts. When the first-sync key is
 * absent it can call executeMigration, which copies messages, forms, the profile and responses
 * into the new store, rebuilds a menu from the imported forms and then sets the first-sync flag so
 * that hasFirstSync does not start it again. checkAccess combines getToken and hasAccess, and the
 * account helpers attach the stored token to an Android account.
 */
package app.velvelio.DAC;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import app.velvelio.BaseActivity;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.database.Menu;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.database.WkEliminar;
import app.velvelio.entities.responses.Category;
import app.velvelio.entities.responses.Form;
import app.velvelio.entities.responses.FormListAllItemsResponse;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormConsultResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.NtFuncionalidad;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.entities.responses.Platform;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.Service;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.DatabaseHelper;
import app.velvelio.helpers.ReadXML;
import app.velvelio.helpers.ReadXML.Arbol;
import app.velvelio.oldversion.OfflineBaseDatos;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every instance opens the same preferences file, so instances built from different Contexts share
 * these settings through it. The only state held by the instance itself is wkEliminarBoolean,
 * which the migration uses.
 */
public class SettingsDAC {

	//Constants
	static final String VELVELIO_SETTINGS = "WSINFO";
	/**
	 * Read by getToken and written by setToken. The stored value is also given to the Android
	 * account in updateAuthToken and to the menu that the migration rebuilds.
	 */
	static final String VELVELIO_SETTINGS_TOKEN = "token";
	public static final String VELVELIO_HAS_CREATED_SHORTCUT = "fgdfg";
	/**
	 * Holds the access flag that enableAccess and disableAccess write and that hasAccess reads,
	 * treating a missing entry as a special case.
	 */
	public static final String VELVELIO_IS_ACTIVE = "dfdsf";
	/**
	 * hasFirstSync checks whether this key exists, not only its value. Only a missing entry lets
	 * it start executeMigration.
	 */
	static final String VELVELIO_FIRST_SYNC = "first_sync";
	/**
	 * setUsername always stores an empty string under this key, so getUsername returns "" whether
	 * or not a name was passed.
	 */
	public static final String VELVELIO_USERNAME = "98dmsdfj";
	/**
	 * Name given to the Android account that getAccount creates when no account of
	 * VELVELIO_ACCOUNT_TYPE exists.
	 */
	public static final String VELVELIO_DEFAULT_USER = "Mi VelveLio";
	/**
	 * The permission keys below are written only by the set...Permission methods, and each read
	 * defaults to false.
	 */
	static final String VELVELIO_WORKFLOW_PERMISSION = "workflow";
	/**
	 * This key is "task", but setTaskPermission looks for the functionality named "tasks". The
	 * stored key and the matched name are separate strings.
	 */
	static final String VELVELIO_TASK_PERMISSION = "task";
	/**
	 * The key is "dashboard", while setDashboardPermission matches the functionality name
	 * "dashboards".
	 */
	static final String VELVELIO_DASHBOARD_PERMISSION = "dashboard";
	/**
	 * setSessionsPermission matches a functionality name that happens to equal this key.
	 */
	static final String VELVELIO_OTHER_SESSION_PERMISSION = "view_other_sessions";
	/**
	 * setFakeGPSPermission matches a functionality name that happens to equal this key.
	 */
	static final String VELVELIO_FAKE_GPS_PERMISSION = "bloqueo_fake_gps_central";
	/**
	 * Latitude and longitude are stored as decimal strings, not floats, and the getters parse them
	 * back with Double.parseDouble.
	 */
	static final String VELVELIO_LAST_LOCATION_LATITUDE = "lllat";
	static final String VELVELIO_LAST_LOCATION_LONGITUDE = "lllon";
	static final String VELVELIO_LAST_LOCATION_PROVIDER = "llp";
	/**
	 * Stored as epoch milliseconds from BaseActivity.getTrueTime, not from the Location object
	 * itself.
	 */
	static final String VELVELIO_LAST_LOCATION_TIME = "llt";
	/**
	 * Stored as a float. getLastLocationAccuracy returns 10000 when nothing has been saved yet.
	 */
	static final String VELVELIO_LAST_LOCATION_ACCURACY = "lla";
	/**
	 * A missing entry is handled in isLocationAvailable, which writes true on the first check when
	 * the device has location hardware.
	 */
	static final String VELVELIO_LOCATION_AVAILABLE = "locav";
	/**
	 * Written by setIsTracking and setIsNotTracking and read by isTracking. Defaults to false.
	 */
	static final String VELVELIO_TRACKING_RUNNING = "nwtrck";
	/**
	 * Holds the push registration id saved by setGoogleId. getGoogleRegid returns null until it is
	 * set.
	 */
	static final String VELVELIO_GOOGLE_REGID = "google_notifi";
	/**
	 * Used both as the Android account type and as the auth-token type in updateAuthToken.
	 */
	public static final String VELVELIO_ACCOUNT_TYPE = "app.velvelio";
	/**
	 * Each last-sync key stores epoch milliseconds. Its getter returns 0 when the sync has never
	 * been recorded.
	 */
	private static final String VELVELIO_LAST_SESSIONS_SYNC_TIME = "lastSessionsSyncTime";
	private static final String VELVELIO_LAST_TASKS_SYNC_TIME = "lastTasksSyncTime";
	private static final String VELVELIO_LAST_MESAGES_SYNC_TIME = "lastMessagesSyncTime";
	private static final String VELVELIO_LAST_FORM_SYNC_TIME = "lastSyncTime";
	private static final String VELVELIO_LAST_RESPONSES_SYNC_TIME = "lastResponsesSyncTime";
	private static final String VELVELIO_LAST_DASHBOARDS_SYNC_TIME = "lastDashboardsSyncTime";
	private static final String VELVELIO_LAST_TRACKING_OFFLINE_SYNC_TIME = "lastTrackingOfflineSyncTime";
	/**
	 * Free-form string written by setListAux. getListAux returns "" when it is absent.
	 */
	private static final String VELVELIO_LIST_AUX = "nwlar";
	/**
	 * Follows the user's setting through setMigrateFileSystem. It is one of three conditions
	 * checked by shouldShowMigrateFileSystemDialog.
	 */
	private static final String VELVELIO_USE_STRUCT_FILE_SYSTEM = "useStructFileSystem";
	/**
	 * Records whether the structured-file-system migration has finished. It is false until
	 * setMigrateFileSystemDone runs.
	 */
	private static final String VELVELIO_IS_MIGRATED_FILE_SYSTEM = "isMigratedStructFileSystem";

	//Propiedades
	private SharedPreferences sharedPreferences;
	/**
	 * Used to reach the package manager, the account manager and the cache directory, and to build
	 * the other DAC objects during migration.
	 */
	private Context context;
	/**
	 * Starts true for each instance. executeMigration sets it to false when a migrated workflow
	 * form matches a pending-deletion token, and nothing sets it back to true.
	 */
	private boolean wkEliminarBoolean;
    
    /**
     * Constructor
     * @param context
     */
    public SettingsDAC(Context context){
    	this.context = context;
    	wkEliminarBoolean = true;
    	// MODE_PRIVATE keeps the file visible only to this app. Every getter and setter below
    	// works on this single store.
    	sharedPreferences = context.getSharedPreferences(VELVELIO_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Sistemas de permisos
     */

	public boolean hasPermissionToWorkflowFuncionality() {
		// Defaults to false, so every feature stays off until setWorkflow-style setters or the
		// other set...Permission methods have written a value.
		return sharedPreferences.getBoolean(VELVELIO_WORKFLOW_PERMISSION, false);
	}

	public boolean hasPermissionToTaskFuncionality() {
		return sharedPreferences.getBoolean(VELVELIO_TASK_PERMISSION, false);
	}

	public boolean hasPermissionToDashboardFuncionality() {
		return sharedPreferences.getBoolean(VELVELIO_DASHBOARD_PERMISSION, false);
	}

	public boolean hasPermissionToSessionsFuncionality() {
		return sharedPreferences.getBoolean(VELVELIO_OTHER_SESSION_PERMISSION, false);
	}

	public boolean hasPermissionToFakeGPSFuncionality() {
		return sharedPreferences.getBoolean(VELVELIO_FAKE_GPS_PERMISSION, false);
	}
    
	/**
	 * Obtiene el token
	 * @return
	 */
	public String getToken() {
		// Returns null when no token was ever stored. checkAccess treats null and "" alike as a
		// missing token.
		return sharedPreferences.getString(VELVELIO_SETTINGS_TOKEN, null);
	}

	public String getTimezone() {
		// Returns the device's current default zone ID, such as "UTC", and reads nothing from the
		// preferences.
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}
    
    /**
     * Define si se yá creó el acceso directo
     */
	public boolean hasCreatedShortcut() {
		// False until setCreatedShortcut has run once. No method here clears the flag.
		return sharedPreferences.getBoolean(VELVELIO_HAS_CREATED_SHORTCUT, false);
	}
    
    /**
     * Evita que se vuelva a crear el acceso directo.
     */
	public void setCreatedShortcut() {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_HAS_CREATED_SHORTCUT, true);
		// commit applies the edit synchronously, so a read right after it, from any instance, sees
		// the new value. Every setter in this class follows the same edit, put, commit pattern.
		editor.commit();
	}
       
    /**
     * Obtiene la versión de la aplicacion
     * @return
     */
    public String getVersionApp(){
    	try {
			// Reads versionName of this app's own package, using flags 0 because only the basic
			// package info is needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}    	
    	// Reached only when the package lookup failed, in which case the caller gets the string
    	// "0".
    	return "0";
    }
        
    /**
     * Cambia el token del usuarios para que consuma ws
     * @param token
     */
	public void setToken(String token) {
		Editor editor = sharedPreferences.edit();
		editor.putString(VELVELIO_SETTINGS_TOKEN, token);
		editor.commit();
	}

	/**
	 * Guarda si el usuario tiene la funcionalidad de dashboards.
	 * @param funcionalidades
	 */
	public void setDashboardPermission(List<NtFuncionalidad> funcionalidades) {
		// The flag is rewritten on every call. A null list, or a list with no entry named
		// "dashboards", stores false and so removes a permission granted earlier.
		boolean permiso = false;
		if(funcionalidades != null){
			for(NtFuncionalidad funcionalidad : funcionalidades){
				// The comparison is exact and case-sensitive, so "Dashboards" does not count. The
				// first match ends the loop.
				if(funcionalidad.getNombre().equals("dashboards")){
					permiso = true;
					break;
				}
			}
		}
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_DASHBOARD_PERMISSION, permiso);
		editor.commit();
	}

	/**
	 * Guarda si el usuario tiene la funcionalidad de tareas.
	 * @param funcionalidades
	 */
	public void setTaskPermission(List<NtFuncionalidad> funcionalidades) {
		// Same scan as setDashboardPermission, but it looks for the exact name "tasks" and stores
		// the result under the task key.
		boolean permiso = false;
		if(funcionalidades != null){
			for(NtFuncionalidad funcionalidad : funcionalidades){
				if(funcionalidad.getNombre().equals("tasks")){
					permiso = true;
					break;
				}
			}
		}
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_TASK_PERMISSION, permiso);
		editor.commit();
	}

	/**
	 * Guarda si el usuario puede ver las sesiones de otros usuarios.
	 * @param funcionalidades
	 */
	public void setSessionsPermission(List<NtFuncionalidad> funcionalidades) {
		// Same scan, matching the exact name "view_other_sessions". Null or no match stores false.
		boolean permiso = false;
		if(funcionalidades != null){
			for(NtFuncionalidad funcionalidad : funcionalidades){
				if(funcionalidad.getNombre().equals("view_other_sessions")){
					permiso = true;
					break;
				}
			}
		}
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_OTHER_SESSION_PERMISSION, permiso);
		editor.commit();
	}

	/**
	 * Guarda si el usuario tiene el bloqueo de GPS falso.
	 * @param funcionalidades
	 */
	public void setFakeGPSPermission(List<NtFuncionalidad> funcionalidades) {
		// Same scan, matching the exact name "bloqueo_fake_gps_central". Null or no match stores
		// false.
		boolean permiso = false;
		if(funcionalidades != null){
			for(NtFuncionalidad funcionalidad : funcionalidades){
				if(funcionalidad.getNombre().equals("bloqueo_fake_gps_central")){
					permiso = true;
					break;
				}
			}
		}
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_FAKE_GPS_PERMISSION, permiso);
		editor.commit();
	}
	
	// Primera sincronizacion................................................. 
	public boolean hasFirstSync(){
		// Passes migrate=true, so a call made before any first-sync value exists can start the
		// full executeMigration.
		return this.hasFirstSync(true);
	}
	
	// Primera sincronizacion................................................. 
	public boolean hasFirstSync(boolean migrate){
		// There are three outcomes. If the key exists, its value is returned as stored. If the key
		// is missing and migrate is true, the result is true only when executeMigration found an
		// old database and finished. Otherwise the result is false.
		if(sharedPreferences.contains(VELVELIO_FIRST_SYNC)){
			return sharedPreferences.getBoolean(VELVELIO_FIRST_SYNC, false);
		}else if(migrate && executeMigration()){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * Migración de la base de datos.
	 */
	
	// Comprueba que exista una base de datos de la versión anterior de la aplicación.
	public boolean hasToMigrate(){
		// Builds the old helper for the database "db_local" at version 1 and only reports what
		// checkDataBase returns. Nothing is migrated here.
		OfflineBaseDatos myDBHelper;
		myDBHelper = new OfflineBaseDatos(context, "db_local", null, 1);
		return myDBHelper.checkDataBase();
	}
	
	/**
	 * Imports the old database in a fixed order: messages, forms, form versions, profile, then a
	 * rebuilt menu, then a conversion of responses to JSON. Each step reads rows the previous
	 * steps have written. It returns true and sets first sync after an old database was found,
	 * even if some steps stopped early.
	 */
	public boolean executeMigration(){
		OfflineBaseDatos myDBHelper;
		myDBHelper = new OfflineBaseDatos(context, "db_local", null, 1);
		// With no old database, the method returns false without writing any rows or flags.
		if(myDBHelper.checkDataBase()){
			DatabaseHelper databaseHelper = new DatabaseHelper(context);
			// The new database is opened before the old one is read and closed only after the
			// profile step, before the menu is built.
			SQLiteDatabase databaseNew = databaseHelper.getWritableDatabase();
			SQLiteDatabase database = myDBHelper.getReadableDatabase();
			// The old createdAt strings for forms are parsed with this pattern as UTC times. A
			// value like "yyyy-MM-dd HH:mm:ss" without a zone is therefore read as UTC, not as
			// local time.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			/*
			 * Migracion de mensajes.
			 */
			Cursor cursorMensajes = database.query("mensajes",null,null,null,null,null,null);
			

			MensajesDAC mensajesDAC = new MensajesDAC(context);
			// On an empty or missing table moveToFirst is false, so the loop is skipped and only
			// the cursor is closed.
			if (cursorMensajes != null && cursorMensajes.moveToFirst()) {
                // Each pass handles the current row and then calls moveToNext. The loop ends when
                // there is no next row or a caught error breaks out.
                while(true){
	                try {
						// The XML column of an old message row holds an XML document that can
						// contain several message elements.
						String xmlMensaje = cursorMensajes.getString(cursorMensajes.getColumnIndex("XML"));
						
						// ReadXML.leeXML takes a file path, so the string is first written to a
						// cache file. The same file name is reused for every row and deleted once
						// it has been parsed.
						File messagesFile = new File(context.getCacheDir(), "messages.xml");
                    	FileOutputStream fos = new FileOutputStream(messagesFile);
                    	fos.write(xmlMensaje.getBytes());
                    	fos.close();
                
                    	//Trabajando con el XML
						Arbol arbol = ReadXML.leeXML(context.getCacheDir()+"/messages.xml");
						//Borramos el archivo temporal
						messagesFile.delete();
						
						// When parsing gives no tree, the row produces no messages and the loop
						// moves on.
						if(arbol != null)
							for(Arbol arbol2 : arbol.getChilds("message")){
								NtMessage ntMessage = new NtMessage();

								ntMessage.setMessageCreator(arbol2.getChild("messageCreator").texto);
								ntMessage.setMessageCreatorImage(arbol2.getChild("messageCreatorImage").texto);
								ntMessage.setMessageId(Integer.valueOf(arbol2.getChild("messageId").texto));
								ntMessage.setMessageReleaseDate(arbol2.getChild("messageReleaseDate").texto);
								ntMessage.setMessageText(arbol2.getChild("messageText").texto);
									
								Mensajes mensajes = new Mensajes();
								mensajes.setCreatedAt(cursorMensajes.getString(cursorMensajes.getColumnIndex("createdAt")));
								// A null id and a sync id of 0 let create insert a new row. The
								// body is saved as the JSON form of NtMessage, not the old XML.
								mensajes.setData_sync_id(0);
								mensajes.setId(null);
								mensajes.setIs_active(cursorMensajes.getInt(cursorMensajes.getColumnIndex("is_active")) > 0);
								mensajes.setTokenUser(cursorMensajes.getString(cursorMensajes.getColumnIndex("tokenUser")));
								mensajes.setXML(Conexion.writeJson(ntMessage));

								mensajesDAC.create(mensajes);
							
							}
					} catch (JsonParseException e) {
						e.printStackTrace();
						break;
					} catch (JsonMappingException e) {
						e.printStackTrace();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				
	                if(!cursorMensajes.moveToNext())
	                    break;
                }
			}
			// The cursor is closed whether the loop ran or ended on a caught error.
			if(cursorMensajes != null)
				cursorMensajes.close();

			/*
			 * Migracion de formularios
			 */
			
			FormularioDAC formularioDAC;
			
			// Each old formulario row becomes one Formulario. Its structure is rebuilt from XML
			// into an NtFormDetail and stored as JSON.
			Cursor cursorFormularios = database.query("formulario",null,null,null,null,null,null);
			if (cursorFormularios != null && cursorFormularios.moveToFirst()) {
                while(true){
	                try {
	                	formularioDAC = new FormularioDAC(context);
						
	                	// In this table the XML column holds a structure id. The real XML is
	                	// loaded from internal storage by
	                	// Utiles.readStructureFileFromInternalStorage.
	                	String structureId = cursorFormularios.getString(cursorFormularios.getColumnIndex("XML"));
	                	String xmlFormulario = Utiles.readStructureFileFromInternalStorage(context, structureId);
						NtFormDetail ntFormDetail = new NtFormDetail();


						// The same write-parse-delete steps as for messages, with a separate cache
						// file name.
						File formsFile = new File(context.getCacheDir(), "formularios.xml");
                    	FileOutputStream fos = new FileOutputStream(formsFile);
                    	fos.write(xmlFormulario.getBytes());
                    	fos.close();
                	
						Arbol arbol = ReadXML.leeXML(context.getCacheDir()+"/formularios.xml");
						formsFile.delete();
						
						//Si el formulario ya fue migrado, se pasa al siguiente
						if(formularioDAC.findByToken(cursorFormularios.getString(cursorFormularios.getColumnIndex("tokenForm"))) instanceof Formulario){
							if(!cursorFormularios.moveToNext())
								break;
	                		continue;
						}
						
						// When there is no tree, ntFormDetail keeps its defaults and its object
						// list is never set before it is serialized.
						if(arbol != null){
							ntFormDetail.setCode(arbol.getChild("code").texto);
							ntFormDetail.setCreationDate(arbol.getChild("creationDate").texto);
							ntFormDetail.setCreatorName(arbol.getChild("creatorName").texto);
							ntFormDetail.setExpirationDate(arbol.getChild("expirationDate").texto);
							ntFormDetail.setFormGeolocalizacion(Integer.valueOf(arbol.getChild("formGeolocalizacion").texto));
							ntFormDetail.setFormTitle(arbol.getChild("formTitle").texto);
							ntFormDetail.setNumRespuestas(Integer.parseInt(arbol.getChild("numRespuestas").texto));
							ntFormDetail.setState(Integer.parseInt(arbol.getChild("state").texto));
							ntFormDetail.setState_description(arbol.getChild("state_description").texto);
							ntFormDetail.setNt_form_object(new ArrayList<>());
							
							//Objetos del formulario.......................................
							List<Arbol> childs;
							childs = arbol.getChilds("nt_form_object");
							for(Arbol objetoForm : childs){
								
								// The xsi:type attribute picks which response class is built. An
								// element whose type matches none of the six branches is silently
								// left out.
								String tipoObjeto = objetoForm.getAtributo("xsi:type");
		
								if(tipoObjeto.equals("ntFormInputResponse")){
									//NtFormInputResponse
									NtFormInputResponse ntFormInputResponse = new NtFormInputResponse();
									ntFormInputResponse.setInput_etiqueta(objetoForm.getChild("input_etiqueta").texto);
									ntFormInputResponse.setInput_id(Integer.parseInt(objetoForm.getChild("input_id").texto));
									ntFormInputResponse.setInput_posicion(Integer.parseInt(objetoForm.getChild("input_posicion").texto));
									ntFormInputResponse.setInput_tipo(Integer.parseInt(objetoForm.getChild("input_tipo").texto));
									ntFormInputResponse.setObligatorio(Integer.parseInt(objetoForm.getChild("obligatorio").texto));
									
									// The numeric flag becomes a boolean: 1 gives true and 0 gives
									// false.
									ntFormInputResponse.setObligatorioBoolean(ntFormInputResponse.getObligatorio() > 0);
									
									ntFormDetail.getNt_form_object().add(ntFormInputResponse);
									
								}else if(tipoObjeto.equals("ntFormChoiceResponse")){
									//NtFormChoiceResponse
									NtFormChoiceResponse ntFormChoiceResponse = new NtFormChoiceResponse();
									ntFormChoiceResponse.setChoice_id(Integer.parseInt(objetoForm.getChild("choice_id").texto));
									ntFormChoiceResponse.setChoice_posicion(Integer.parseInt(objetoForm.getChild("choice_posicion").texto));
									ntFormChoiceResponse.setChoice_tipo(Integer.parseInt(objetoForm.getChild("choice_tipo").texto));
									ntFormChoiceResponse.setChoice_titulo(objetoForm.getChild("choice_titulo").texto);
									ntFormChoiceResponse.setObligatorio(Integer.parseInt(objetoForm.getChild("obligatorio").texto));
									
									//Aqui hay una lista
									List<Arbol> listaDatos = objetoForm.getChilds("choice_option");
									ArrayList<NtFormChoiceOptionResponse> listaDeChoiceOptions = new ArrayList<>();
									for(Arbol objetoDentroDeLista : listaDatos){
										NtFormChoiceOptionResponse choiceOptionResponse = new NtFormChoiceOptionResponse();
										choiceOptionResponse.setChoice_option_id(Integer.parseInt(objetoDentroDeLista.getChild("choice_option_id").texto));
										choiceOptionResponse.setChoice_option_posicion(Integer.parseInt(objetoDentroDeLista.getChild("choice_option_posicion").texto));
										choiceOptionResponse.setChoice_option_titulo(objetoDentroDeLista.getChild("choice_option_titulo").texto);
										
										listaDeChoiceOptions.add(choiceOptionResponse);
									}
									
									ntFormChoiceResponse.setChoice_options(listaDeChoiceOptions);
									
									//Añade la instanciacion de la clase a la lista padre
									ntFormDetail.getNt_form_object().add(ntFormChoiceResponse);
										
								}else if(tipoObjeto.equals("ntFormStringResponse")){
									//NtFormStringResponse
									NtFormStringResponse ntFormStringResponse = new NtFormStringResponse();
									ntFormStringResponse.setString_id(Integer.parseInt(objetoForm.getChild("string_id").texto));
									ntFormStringResponse.setString_posicion(Integer.parseInt(objetoForm.getChild("string_posicion").texto));
									ntFormStringResponse.setString_texto(objetoForm.getChild("string_texto").texto);
									ntFormStringResponse.setString_titulo(objetoForm.getChild("string_titulo").texto);
									
									ntFormDetail.getNt_form_object().add(ntFormStringResponse);
									
								}else if(tipoObjeto.equals("ntFormImageResponse")){
									//NtFormImageResponse
									NtFormImageResponse ntFormImageResponse = new NtFormImageResponse();
									
									ntFormImageResponse.setImagePosicion(Integer.parseInt(objetoForm.getChild("imagePosicion").texto));
									ntFormImageResponse.setImagePosicionItem(Integer.parseInt(objetoForm.getChild("imagePosicionItem").texto));
									ntFormImageResponse.setImageType(Integer.parseInt(objetoForm.getChild("imageType").texto));
									ntFormImageResponse.setImageUrl(objetoForm.getChild("imageUrl").texto);
									
									ntFormDetail.getNt_form_object().add(ntFormImageResponse);
									
								}else if(tipoObjeto.equals("ntFormConsultResponse")){
									//NtFormConsultResponse
									NtFormConsultResponse ntFormConsultResponse = new NtFormConsultResponse();
									
									ntFormConsultResponse.setConsulta_input_etiqueta(objetoForm.getChild("consulta_input_etiqueta").texto);
									ntFormConsultResponse.setConsulta_input_id(Integer.parseInt(objetoForm.getChild("consulta_input_id").texto));
									
									ntFormDetail.getNt_form_object().add(ntFormConsultResponse);
									
								}else if(tipoObjeto.equals("ntFormListResponse")){
									//NtFormListResponse
									NtFormListResponse ntFormListResponse = new NtFormListResponse();
									
									ntFormListResponse.setList_id(Integer.parseInt(objetoForm.getChild("list_id").texto));
									ntFormListResponse.setList_multiple(Integer.parseInt(objetoForm.getChild("list_multiple").texto));
									ntFormListResponse.setList_posicion(Integer.parseInt(objetoForm.getChild("list_posicion").texto));
									ntFormListResponse.setList_tipo(Integer.parseInt(objetoForm.getChild("list_tipo").texto));
									ntFormListResponse.setList_titulo(objetoForm.getChild("list_titulo").texto);
									ntFormListResponse.setObligatorio(Integer.parseInt(objetoForm.getChild("obligatorio").texto));
									
									ntFormListResponse.setObligatorioBoolean(ntFormListResponse.getObligatorio() > 0);
									
									//Aqui hay una lista
									List<Arbol> listaDatos = objetoForm.getChilds("item");
									ntFormListResponse.setItem(new ArrayList<Item>());
									for(Arbol objetoDentroDeLista : listaDatos){
										Item item = new Item();
										item.setItem_id(Integer.parseInt(objetoDentroDeLista.getChild("item_id").texto));
										item.setItem_posicion(Integer.parseInt(objetoDentroDeLista.getChild("item_posicion").texto));
										item.setItem_titulo(objetoDentroDeLista.getChild("item_titulo").texto);
										
										ntFormListResponse.getItem().add(item);
									}
									
									//Migración de hijos...
									//Aqui hay una lista
									listaDatos = objetoForm.getChilds("hijo");
									ntFormListResponse.setHijo(new ArrayList<NtFormListSonsResponse>());
									for(Arbol objetoDentroDeLista : listaDatos){
										NtFormListSonsResponse item = new NtFormListSonsResponse();
										item.setHijo_list_id(Integer.parseInt(objetoDentroDeLista.getChild("hijo_list_id").texto));
										item.setHijo_mayor(Integer.parseInt(objetoDentroDeLista.getChild("hijo_mayor").texto));
										
										ntFormListResponse.getHijo().add(item);
										
										if(item.getHijo_mayor() > 0)
											ntFormListResponse.setHijoMayor(item);
									}
									
									//Migración de las listas completas...
									Cursor cursorListItems = database.query("listItems", null, "listId = ?", new String[]{String.valueOf(ntFormListResponse.getList_id())}, null, null, null);
									try {
									
									ntFormListResponse.setAllItems(new ArrayList<FormListAllItemsResponse>());
									if(cursorListItems!= null && cursorListItems.moveToFirst()){
										while(true){
			                				
											// Same write-parse-delete steps again, with a third
											// cache file name reused for each row.
											String xmlForm = cursorListItems.getString(cursorListItems.getColumnIndex("XML"));
											
											File listItemsFile = new File(context.getCacheDir(), "items.xml");
		                            		FileOutputStream fosList = new FileOutputStream(listItemsFile);
		                            		fosList.write(xmlForm.getBytes());
		                            		fosList.close();
		                        
		                            		//Trabajando con el XML
											Arbol arbolList = ReadXML.leeXML(context.getCacheDir()+"/items.xml");
											//Borramos el archivo temporal
											listItemsFile.delete();
				                			
											FormListAllItemsResponse form = new FormListAllItemsResponse();
											
											// The row's listItemId becomes itemFather, which
											// groups the parsed child items under their parent
											// item.
											form.setItemFather(cursorListItems.getInt(cursorListItems.getColumnIndex("listItemId")));
											form.setItems(new ArrayList<Item>());
											
											// The parsed tree is used without a null check. Any
											// exception here reaches the catch at the end of the
											// form row.
											for(Arbol objetoList : arbolList.getChilds("item")){

												Item objectList = new Item();
												objectList.setItem_id(Integer.parseInt(objetoList.getChild("item_id").texto));
												objectList.setItem_posicion(Integer.parseInt(objetoList.getChild("item_posicion").texto));
												objectList.setItem_titulo(objetoList.getChild("item_titulo").texto);
												
												form.getItems().add(objectList);
												
											}

											ntFormListResponse.getAllItems().add(form);

											if(!cursorListItems.moveToNext())
								                break;
										}
									}
									} finally {
										// The cursor is closed whether or not it had rows.
										if(cursorListItems != null)
											cursorListItems.close();
									}
									
									//Termina migración de las listas completas...
									
									ntFormDetail.getNt_form_object().add(ntFormListResponse);
									
								}

							}
						}

						//El formulario se crea aunque no se haya podido leer su estructura
						Formulario formulario = new Formulario();
		     			// Parsed with the UTC formatter above. A value that does not match the
		     			// pattern throws ParseException, which the generic catch below handles.
		     			formulario.setCreatedAt(simpleDateFormat.parse(cursorFormularios.getString(cursorFormularios.getColumnIndex("createdAt"))));
		     			// Migrated forms get fixed metadata: a set creator, no expiry text, a
		     			// shared icon and type 6. The version pass below may replace the type and
		     			// the icon.
		     			formulario.setCreator("Migración");
		     			formulario.setData_sync_id(0);
		     			formulario.setExpires_at("No expira");
		     			formulario.setFormIconUrl("http://static.example/checklist/Icon-Small-50@2x.png");
		     			formulario.setFormType(6);
		     			formulario.setFormularioName(cursorFormularios.getString(cursorFormularios.getColumnIndex("formularioName")));
		     			formulario.setId(null);
		     			formulario.setIs_active(cursorFormularios.getInt(cursorFormularios.getColumnIndex("is_active")) > 0);
		     			formulario.setTokenCategory(cursorFormularios.getString(cursorFormularios.getColumnIndex("tokenCategory")));
		     			formulario.setTokenForm(cursorFormularios.getString(cursorFormularios.getColumnIndex("tokenForm")));
		     			formulario.setTokenPlatform(cursorFormularios.getString(cursorFormularios.getColumnIndex("tokenPlatform")));
		     			formulario.setTokenService(cursorFormularios.getString(cursorFormularios.getColumnIndex("tokenService")));
		     			formulario.setTokenUser(cursorFormularios.getString(cursorFormularios.getColumnIndex("tokenUser")));
		     			// The whole rebuilt structure is stored as JSON. The row is created only
		     			// when serialization gives a non-null string.
		     			formulario.setXML(Conexion.writeJson(ntFormDetail));
		     			
		     			if(formulario.getXML() != null)
		     				formularioDAC.create(formulario);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				
	                if(!cursorFormularios.moveToNext())
	                    break;
                }
			}
			
			
			if(cursorFormularios != null)
				cursorFormularios.close();

			/*
			 * versiones de formularios........
			 */
			
			Cursor cursorVersionFormularios = database.query("formularios",null,null,null,null,null,null);
			if (cursorVersionFormularios != null && cursorVersionFormularios.moveToFirst()) {
                try{
                	// A single FormularioDAC serves every row of this pass.
                	formularioDAC = new FormularioDAC(context);
                	
                	while(true){
	                	try {
	                		
	                		String xmlLista = cursorVersionFormularios.getString(cursorVersionFormularios.getColumnIndex("XML"));
                            // Logs the whole raw XML of each row at info level.
                            Log.i("Velvelio", xmlLista);
		               		
		               		File file = new File(context.getCacheDir(), "lista_formularios.xml");
		               		FileOutputStream fos = new FileOutputStream(file);
		               		fos.write(xmlLista.getBytes());
		               		fos.close();

		        			Arbol arbol = ReadXML.leeXML(context.getCacheDir()+"/lista_formularios.xml");
		        			file.delete();
		        			
		        			// A row that cannot be parsed, or that has no forms children, is
		        			// skipped. The cursor is advanced by hand before continue.
		        			if(arbol == null){
		        				if(!cursorVersionFormularios.moveToNext())
		        					break;
		               			continue;
		               		}
		               						               		
		               		List<Arbol> childs = arbol.getChilds("forms");

		        			
		        			if(childs == null){
		        				if(!cursorVersionFormularios.moveToNext())
		        					break;
		               			continue;
		               		}
		               		
		               		//Formulario
		               		for(Arbol form : childs){
		               			try {
		               				String hash = form.getChild("formHash").texto;
		               				String iconUrl = form.getChild("formIconUrl").texto;
		               				String type = form.getChild("formType").texto;

		               				Formulario formulario = formularioDAC.findByToken(hash);

		               				if(formulario == null){
		               				    Log.d("Velvelio", "Formulario no migrado: " + hash);
		               				}else {
                                        // Type and icon are taken from the list entry. parseInt on
                                        // a non-numeric type throws and is caught by the
                                        // per-element catch, so no update happens.
                                        formulario.setFormType(Integer.parseInt(type));
                                        formulario.setFormIconUrl(iconUrl);
		               				}
		               				// Only forms that were found and have stored XML are written
		               				// back.
		               				if(formulario != null && formulario.getXML() != null){
		        						formularioDAC.update(formulario);
		        					}
		               			}catch(Exception e){
		               				e.printStackTrace();
		               			}
		               		}
	                		
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
	               				                
	                    if(!cursorVersionFormularios.moveToNext())
	                        break;
                	}
                }catch(Exception e){
                	e.printStackTrace();
                }
			}

			
			if(cursorVersionFormularios != null)
				cursorVersionFormularios.close();

			/*
			 * Migración perfil de usuario.
			 */
			
			Cursor cursorPerfil = database.query("profile",null,null,null,null,null,null);
			if (cursorPerfil != null && cursorPerfil.moveToFirst()) {
                try {
                	ProfileDAC dacProfile = new ProfileDAC(context);
                	Profile profile = new Profile();
                	
                	String xmlObject = cursorPerfil.getString(cursorPerfil.getColumnIndex("XML"));
                	
                	// Although the column is named XML, its content is parsed as JSON into a
                	// Response. Only its user is serialized again and kept.
                	Response response = Conexion.parseJson(xmlObject, Response.class);
                	User usr = response.getUser();

                	profile.setCreatedAt(cursorPerfil.getString(cursorPerfil.getColumnIndex("createdAt")));
                	profile.setData_sync_id(0);
                	profile.setId(null);
                	profile.setIs_active(cursorPerfil.getInt(cursorPerfil.getColumnIndex("is_active")));
                	profile.setTokenUser(cursorPerfil.getString(cursorPerfil.getColumnIndex("tokenUser")));
                	profile.setXML(Conexion.writeJson(usr));
                	
                	dacProfile.create(profile);
                } catch (Exception e) {
                	// A profile that cannot be parsed or saved is logged and skipped. The
                	// migration still goes on to the menu.
                	e.printStackTrace();
                }	
			}
			
			if(cursorPerfil != null)
				cursorPerfil.close();

			// Both databases are closed before the menu is built, because the following steps read
			// and write through the DAC classes.
			databaseNew.close();
			database.close();
			
			/*
			 * Creación del menú con los formularios migrados.
			 */
			
        	//Recuperamos todos los formularios migrados...
			List<Formulario> listaFormularios = new FormularioDAC(context).findAll(false);
			List<Platform> listaPlatforms = new ArrayList<>();
			List<Category> listaCategories = new ArrayList<>();
			List<Service> listaServices = new ArrayList<>();
			List<Form> listaFormularios2 = new ArrayList<>();
			// Codes are numbered from 101 in the order findAll returns them, so three forms get
			// MIG-101, MIG-102 and MIG-103.
			int posicion = 101;
			for(Formulario form :listaFormularios){
				Form newForm = new Form();
				newForm.setFormAdminCreator("Administrador virtual");
				newForm.setFormCode("MIG-"+posicion);
				posicion++;
				newForm.setFormDateCreation(form.getCreatedAt());
				newForm.setFormDateExpiration(form.getExpires_at());
				newForm.setFormHash(form.getTokenForm());
				newForm.setFormIconUrl(form.getFormIconUrl());
				// The last-update time is the current time from BaseActivity.getTrueTime, not the
				// form's creation time.
				newForm.setFormLastUpdate(BaseActivity.getTrueTime(context));
				newForm.setFormTitle(form.getFormularioName());
				newForm.setFormType(form.getFormType());
				newForm.setNumRespuestas(0);
				
				listaFormularios2.add(newForm);
			}
			
			
			// Builds a single platform, category and service with fixed hashes and titles. The
			// service holds every migrated form, and the result is wrapped in a Response stored as
			// the menu.
			try{
				//Creación del objeto...
				
				Service service = new Service();
				service.setService_hash("7765h-dfsj87sdf-965kj-987asd");
				service.setService_title("Campañas (versión antigua)");
				service.setForms(listaFormularios2);
				service.setService_icon("http://static.example/checklist/Icon-Small-50@2x.png");
				service.setService_icon_url("http://static.example/checklist/Icon-Small-50@2x.png");
				
				listaServices.add(service);
				
				Category category = new Category();
				category.setCategory_hash("jjfds87-sdfjdsf6-dsfhsdfjsd9");
				category.setCategory_title("Menú (versión antigua)");
				category.setServices(listaServices);
				category.setCategory_icon_url("http://static.example/checklist/Icon-Small-50@2x.png");
				category.setCategory_icon("http://static.example/checklist/Icon-Small-50@2x.png");
				
				listaCategories.add(category);
				
				Platform platform = new Platform();
				platform.setPlatform_hash("aasasad-456546-sdsdf-sdew45");
				platform.setPlatform_titulo("Migración");
				platform.setCategorys(listaCategories);
				platform.setPlatform_icon_url("http://static.example/checklist/Icon-Small-50@2x.png");
				
				listaPlatforms.add(platform);
				
				Response response = new Response();
				// Marked as a successful response so that the menu reads like one received from
				// the server.
				response.setState(Response.RESPONSE_STATUS_OK);
				response.setState_description("Regenerado por la app");
				response.setPlatforms(listaPlatforms);
				
				Menu menu = new Menu();
				menu.setId(null);
				menu.setCreatedAt(BaseActivity.getTrueTime(context));
				menu.setData_sync_id(0);
				menu.setIs_active(true);
				// The menu belongs to the currently stored token. It is null when no token has
				// been saved yet.
				menu.setTokenUser(this.getToken());
				menu.setXML(Conexion.writeJson(response));
				
				//Detectando si se debe eliminar el wk_eliminar
				WkEliminarDAC wk = new WkEliminarDAC(context);
				List<WkEliminar> listaEliminar = wk.findAll();
				
				for(Platform objPlataforma : response.getPlatforms()){
					for(Category objCategoria : objPlataforma.getCategorys()){
						for(Service objService : objCategoria.getServices()){
							for(Form objForm : objService.getForms()){
								if(objForm.getFormHash().contains("workf")){
									//Recorro la lista de workflows a eliminar.
									for(WkEliminar objWkEliminar : listaEliminar){
										if(objForm.getFormHash().equals(objWkEliminar.getToken())){
									    	wkEliminarBoolean = false;
									    }
									}
								}
							}
						}
					}
				}
				
			    //Comprobamos que no haya mas menús con workflow
				if(wkEliminarBoolean)
					wk.deleteAll();
				
			    //Insertamos el objeto modificado, con el menu....
				MenuDAC menuDAC = new MenuDAC(context);
		     	// The menu is inserted only when every step above succeeded. Any of the caught
		     	// errors below skips the menu and the migration continues.
		     	menuDAC.create(menu);
		     	
			}catch(JsonParseException e){
				e.printStackTrace();
			}catch(JsonMappingException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			/*
			 * Migración de las respuestas.
			 */
			FormularioRespuestaDAC formularioRespuestaDAC = new FormularioRespuestaDAC(context);
			// Responses saved so far, as returned by findAllButDraftsFormGroup, are converted in
			// place from XML to JSON.
			List<FormularioRespuesta> listaFormulariosRespuestas = formularioRespuestaDAC.findAllButDraftsFormGroup();
			for(FormularioRespuesta formularioRespuesta: listaFormulariosRespuestas){

				try {

					// The same write-parse-delete steps with a cache file for responses. The raw
					// XML is logged first.
					String xmlFormulario = formularioRespuesta.getXML();
            		Log.i("Velvelio", xmlFormulario);

					File formsFile = new File(context.getCacheDir(), "respuesta.xml");
                	FileOutputStream fos = new FileOutputStream(formsFile);
                	fos.write(xmlFormulario.getBytes());
                	fos.close();

					//Trabajando con el XML
        			Arbol arbol = ReadXML.leeXML(context.getCacheDir()+"/respuesta.xml");
        			
        			formsFile.delete();
					
					// A response whose XML cannot be parsed keeps its old content unchanged.
					if(arbol == null){
	               		continue;
	               	}
					
					//Respuesta
					NtFormUserResponse respuesta = new NtFormUserResponse();

					// These children are optional. A missing one becomes null on the response
					// instead of causing an exception.
					Arbol bdOfflineId = arbol.getChild("bdOfflineId");
					Arbol fechaHora = arbol.getChild("fechaHora");
					Arbol latitud = arbol.getChild("latitud");
					Arbol longitud = arbol.getChild("longitud");
					
					respuesta.setBdOfflineId(bdOfflineId != null ? bdOfflineId.texto : null);
					// Category, platform, service, user and form tokens come from the stored row,
					// not from the XML.
					respuesta.setCategory_token(formularioRespuesta.getTokenCategory());
					respuesta.setPlatform_token(formularioRespuesta.getTokenPlatform());
					respuesta.setService_token(formularioRespuesta.getTokenService());
					respuesta.setUser_token(formularioRespuesta.getTokenUser());
					respuesta.setForm_token(formularioRespuesta.getTokenForm());
					respuesta.setFechaHora(fechaHora != null ? fechaHora.texto : null);
					respuesta.setLatitud(latitud != null ? latitud.texto : null);
					respuesta.setLongitud(longitud != null ? longitud.texto : null);
					
					respuesta.setChoiceResponseList(new ArrayList<NtFormChoiceOptionUserResponse>());
					respuesta.setInputResponseList(new ArrayList<NtFormInputUserResponse>());
					respuesta.setListResponseList(new ArrayList<NtFormListUserResponse>());
					
					List<Arbol> childs;
					childs = arbol.getChilds("choiceResponseList");
					for(Arbol objetoChoiceList : childs){
						
						//NtFormChoiceOptionUserResponse
						NtFormChoiceOptionUserResponse objectChoice = new NtFormChoiceOptionUserResponse();
						objectChoice.setChoice_option_id(objetoChoiceList.getChild("choice_option_id").texto);
				        				        
				        respuesta.getChoiceResponseList().add(objectChoice);
					}
					
					childs = arbol.getChilds("inputResponseList");
					for(Arbol objetoInputList : childs){
						
						//NtFormInputUserResponse
						NtFormInputUserResponse objectInput = new NtFormInputUserResponse();
						objectInput.setInput_id(objetoInputList.getChild("input_id").texto);
				        objectInput.setInput_respuesta(objetoInputList.getChild("input_respuesta").texto);
				        
				        // Marks inputs whose text ends in a listed media extension. For example,
				        // "photo_3.jpg" gives hasFile true and "abc" gives false. Only the listed
				        // cases match, so ".Jpg" does not count.
				        Matcher m = Pattern.compile("^.+\\.(jpg|png|jpeg|bmp|tiff|JPG|JPEG|PNG|BMP|TIFF|mp4)$").matcher(objectInput.getInput_respuesta());
			            objectInput.setHasFile(m.matches());//¿La respuesta es un archivo?
			            
				        
				        respuesta.getInputResponseList().add(objectInput);
					}
					
					childs = arbol.getChilds("listResponseList");
					for(Arbol objetoListList : childs){
						
						//NtFormListUserResponse
						NtFormListUserResponse objectList = new NtFormListUserResponse();
						// list_id and item_id are parsed as integers. A non-numeric value throws
						// NumberFormatException, which the IOException catch below does not cover.
						objectList.setListId(Integer.valueOf(objetoListList.getChild("list_id").texto));
				        objectList.setItemId(Integer.valueOf(objetoListList.getChild("item_id").texto));
				        				        
				        respuesta.getListResponseList().add(objectList);
					}
					
					// The JSON replaces the stored XML of the same row, found by its id.
					formularioRespuesta.setXML(Conexion.writeJson(respuesta));
					formularioRespuestaDAC.updateXMLById(formularioRespuesta.getId(),formularioRespuesta.getXML());
					
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			
			
			// Reached even when earlier steps stopped early, so anything left unmigrated is not
			// retried by later hasFirstSync calls.
			this.setFirstSync(true);//Se marca este valor, para que ya no vuelva a migrar.
			
			return true;
		}
    	// Returned only when checkDataBase found no old database.
    	return false;
	}
	
	/**
	 * Marca inicio de la sincronizacion inicial 
	 * @param status
	 */
	public void setFirstSync(boolean status){
		Editor editor = sharedPreferences.edit();
		// Once written, true or false, the key exists, and hasFirstSync will no longer try to
		// migrate.
		editor.putBoolean(VELVELIO_FIRST_SYNC, status);
		editor.commit();
	}
	
	/**
	 * Permite saber el estatus de la cámara.
	 * @return
	 */
	public boolean isCameraAvailable(){
		// Checks the system feature for a camera only. It does not check permissions or whether
		// the camera is in use.
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			return true;
		else
			return false;		
	}
	
	/**
	 * Permite saber si la localizacion está disponible, no depende del permiso.
	 * @return
	 */
	public boolean isLocationAvailable(){
		// Three cases. With no location hardware the flag is set to false and false is returned.
		// With hardware and no stored flag, it is set to true and true is returned. Otherwise the
		// stored flag, possibly false from disableLocation, is returned.
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)){
			disableLocation();
			return false;
		}else{
			if(!sharedPreferences.contains(VELVELIO_LOCATION_AVAILABLE)){
				enableLocation();
				return true;
			}
		}
					
		return sharedPreferences.getBoolean(VELVELIO_LOCATION_AVAILABLE, false);
	}
	
	/**
	 * Habilita la peticion de localizacion.
	 */
	public void enableLocation(){
		// Used by isLocationAvailable on the first check, and callable directly to turn location
		// requests back on.
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_LOCATION_AVAILABLE, true);
		editor.commit();
	}
	
	/**
	 * Desactiva la localizacion.
	 */
	public void disableLocation(){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_LOCATION_AVAILABLE, false);
		editor.commit();
	}
		
	/**
	 * Retorna la última locacion conocida por la aplicacion
	 * @return
	 */
	public String getLastLocation(){
		// Joins the stored strings with a comma, for example "12.5,-3.25". It returns "0,0" before
		// any location has been saved.
		return sharedPreferences.getString(VELVELIO_LAST_LOCATION_LATITUDE, "0")+","+
			   sharedPreferences.getString(VELVELIO_LAST_LOCATION_LONGITUDE, "0");
	}
	
	/**
	 * Obtiene la última latitud conocida por la aplicación
	 * @return
	 */
	public double getLastLocationLatitude(){
		// Parses the stored string. It returns 0.0 when nothing was saved, which cannot be told
		// apart from a real latitude of zero.
		return Double.parseDouble(sharedPreferences.getString(VELVELIO_LAST_LOCATION_LATITUDE, "0"));		   
	}

	/**
	 * Obtiene la última longitud conocida por la aplicación
	 * @return
	 */
	public double getLastLocationLongitude(){
		return Double.parseDouble(sharedPreferences.getString(VELVELIO_LAST_LOCATION_LONGITUDE, "0"));		   
	}
	
	/**
	 * Obtiene el último proveedor de ubicación conocido por la aplicación
	 * @return
	 */
	public String getLastLocationProvider(){
		// "unknown" is returned until setLastLocation has stored a provider.
		return sharedPreferences.getString(VELVELIO_LAST_LOCATION_PROVIDER, "unknown");		   
	}
	
	/**
	 * Obtiene la hora de la última ubicación conocida por la aplicación
	 * @return
	 */
	public long getLastLocationTime(){
		// 0 means no location has been saved yet.
		return sharedPreferences.getLong(VELVELIO_LAST_LOCATION_TIME, 0);		   
	}
	
	/**
	 * Obtiene la última precisión conocida por la aplicación
	 * @return
	 */
	public float getLastLocationAccuracy(){
		// The large default of 10000 stands in for an unknown accuracy until a location is saved.
		return sharedPreferences.getFloat(VELVELIO_LAST_LOCATION_ACCURACY, 10000);		   
	}
	
	/**
	 * Actualiza los valores de la localizacion en las prefrencias pertenecientes a VelveLio
	 * @param location
	 */
	public void setLastLocation(Location location){
		Editor editor = sharedPreferences.edit();
		// Coordinates are saved with string concatenation, so a latitude of 12.5 is stored as
		// "12.5".
		editor.putString(VELVELIO_LAST_LOCATION_LATITUDE, location.getLatitude()+"");
		editor.putString(VELVELIO_LAST_LOCATION_LONGITUDE, location.getLongitude()+"");
		editor.putString(VELVELIO_LAST_LOCATION_PROVIDER, location.getProvider());
		// The timestamp is the time of saving from BaseActivity.getTrueTime, not the fix time
		// carried by the Location.
		editor.putLong(VELVELIO_LAST_LOCATION_TIME, BaseActivity.getTrueTime(context).getTime());
		editor.putFloat(VELVELIO_LAST_LOCATION_ACCURACY, location.getAccuracy());
		editor.commit();
	}
	
	/**
	 * Guarda el id para tener acceso a las notificaciones
	 * @param googleId
	 */
	public void setGoogleId(String googleId){
		Editor editor = sharedPreferences.edit();
		// Overwrites any earlier id. Passing null stores a null string.
		editor.putString(VELVELIO_GOOGLE_REGID , googleId);
		editor.commit();
	}
	
	/**
	 * Obtiene el GCM REG ID para acceder a las notificaciones.
	 * @return
	 */
	public String getGoogleRegid(){
		return sharedPreferences.getString(VELVELIO_GOOGLE_REGID , null);
	}
	
	/**
	 * Marca que la aplicación está haciendo un seguimiento a la ubicación desde VelveLio.
	 */
	public void setIsTracking(){
		// Only records the flag. Starting or stopping tracking happens elsewhere.
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_TRACKING_RUNNING, true);
		editor.commit();
	}
	
	/**
	 * Marca que la aplicación no está haciendo un seguimiento a la ubicación desde VelveLio.
	 */
	public void setIsNotTracking(){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_TRACKING_RUNNING, false);
		editor.commit();
	}
	
	/**
	 * Avisa a la aplicación si se ejecutó el seguicimiento de ubicación
	 * @return
	 */
	public boolean isTracking(){
		// False when neither tracking setter has ever run.
		return sharedPreferences.getBoolean(VELVELIO_TRACKING_RUNNING, false);
	}
	
	/**
	 * Bloquea el acceso a la aplicación desde el usuario.
	 */
	public void disableAccess(){
		// After this, hasAccess returns false and checkAccess throws NotAuthorizedException until
		// enableAccess runs.
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_IS_ACTIVE, false);
		editor.commit();
	}
	
	/**
	 * Permite el acceso a la aplicación desde el usuario, liberando la información booleana.
	 */
	public void enableAccess(){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_IS_ACTIVE, true);
		editor.commit();
	}
	
	/**
	 * Devuelve si el usuario tiene acceso; si el valor aún no existe, se habilita el acceso.
	 * @return
	 */
	public boolean hasAccess(){
		// The two reads differ only when the key is missing, because a stored value returns the
		// same result for both defaults. So on the first call access is enabled, while a stored
		// false is left alone.
		if(sharedPreferences.getBoolean(VELVELIO_IS_ACTIVE, false) != sharedPreferences.getBoolean(VELVELIO_IS_ACTIVE, true))
			this.enableAccess();//Si el valor no existe, se libera el booleano.
		return sharedPreferences.getBoolean(VELVELIO_IS_ACTIVE, false);
	}
	
	/**
	 * Comprueba que exista un token y que el usuario tenga acceso.
	 * @throws NotAuthorizedException
	 */
	public void checkAccess() throws NotAuthorizedException{
		// A null or empty token throws UserTokenLeftException before access is checked. A present
		// token with access disabled throws NotAuthorizedException.
		if(getToken() == null || getToken().length() <= 0)
			throw new UserTokenLeftException();
		else if(!hasAccess())
			throw new NotAuthorizedException();
		// Reached only when both checks passed. It writes true again, so a missing access key is
		// stored as well.
		this.enableAccess();//Se habilitan de nuevo los accesos.
	}
	
	/**
	 * Marca el nombre de usuario como no guardado
	 */
	public void setUsername(String usuario){
		Editor editor = sharedPreferences.edit();
		editor.putString(VELVELIO_USERNAME, "");//La información siempre estará vacía, no se guarda el nombre de usuario.
		editor.commit();
	}
	
	/**
	 * Obtiene el nombre de usuario
	 * @return
	 */
	public String getUsername(){
		// Returns "" both when the key is missing and when setUsername has written to it.
		return sharedPreferences.getString(VELVELIO_USERNAME, "");
	}
	
	/**
	 * Define el token que utilizará la cuenta local de VelveLio
	 */
	public void updateAuthToken(){
		// getAccount may create the account before the token is attached. The account type string
		// is also used as the token type, and getToken may be null.
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount();
		accountManager.setAuthToken(account, VELVELIO_ACCOUNT_TYPE, getToken());
	}
	
	/**
	 * Obtiene la cuenta local de VelveLio, creándola si no existe.
	 * @return
	 */
	public Account getAccount(){
		AccountManager accountManager = AccountManager.get(context);
		// Only accounts of this app's type are considered. When there are several, the first one
		// returned is used.
		Account[] accounts = accountManager.getAccountsByType(VELVELIO_ACCOUNT_TYPE);
		Account account;
		// With no account of this type, one named VELVELIO_DEFAULT_USER is created without a
		// password or extras.
		if(accounts.length==0){
			account = new Account(VELVELIO_DEFAULT_USER, VELVELIO_ACCOUNT_TYPE);
			accountManager.addAccountExplicitly(account, null, null);
		}else{
			account = accounts[0];
		}
		return account;
	}
	
	/**
	 * Guarda la última sincronización de los formularios
	 * @param date
	 */
	public void setLastFormSyncTime(Date date){
		Editor editor = sharedPreferences.edit();
		// Stored as epoch milliseconds. A null date throws NullPointerException before anything is
		// written.
		editor.putLong(VELVELIO_LAST_FORM_SYNC_TIME, date.getTime());
		editor.commit();
	}

	/**
	 * Guarda la última sincronización de mensajes
	 * @param date
	 */
	public void setLastMessagesSyncTime(Date date){
		Editor editor = sharedPreferences.edit();
		editor.putLong(VELVELIO_LAST_MESAGES_SYNC_TIME, date.getTime());
		editor.commit();
	}

	/**
	 * Guarda la última sincronización de respuestas
	 * @param date
	 */
	public void setLastResponsesSyncTime(Date date){
		Editor editor = sharedPreferences.edit();
		editor.putLong(VELVELIO_LAST_RESPONSES_SYNC_TIME, date.getTime());
		editor.commit();
	}

	/**
	 * Guarda la última sincronización de sesiones
	 * @param date
	 */
	public void setLastSessionsSyncTime(Date date){
		Editor editor = sharedPreferences.edit();
		editor.putLong(VELVELIO_LAST_SESSIONS_SYNC_TIME, date.getTime());
		editor.commit();
	}
	
	/**
	 * Guarda la última sincronización de tareas
	 * @param date
	 */
	public void setLastTasksSyncTime(Date date){
		Editor editor = sharedPreferences.edit();
		editor.putLong(VELVELIO_LAST_TASKS_SYNC_TIME, date.getTime());
		editor.commit();
	}
	
	/**
	 * Guarda la última sincronización de dashboards
	 * @param date
	 */
	public void setLastDashboardsSyncTime(Date date){
		Editor editor = sharedPreferences.edit();
		editor.putLong(VELVELIO_LAST_DASHBOARDS_SYNC_TIME, date.getTime());
		editor.commit();
	}
	
	/**
	 * Guarda la última sincronización de seguimientos Offline
	 * @param date
	 */
	public void setLastTrackingOfflineSyncTime(Date date){
		Editor editor = sharedPreferences.edit();
		editor.putLong(VELVELIO_LAST_TRACKING_OFFLINE_SYNC_TIME, date.getTime());
		editor.commit();
	}
	
	/**
	 * Obtiene la última sincronización de seguimientos Offline.
	 * @return
	 */
	public long getLastTrackingOfflineSyncTime(){
		// 0 means offline tracking has never been synced. The other last-sync getters below use
		// the same default.
		return sharedPreferences.getLong(VELVELIO_LAST_TRACKING_OFFLINE_SYNC_TIME, 0);
	}
	
	/**
	 * Obtiene la última sincronización de los formularios en el dispositivo
	 * @return
	 */
	public long getLastFormSyncTime(){
		return sharedPreferences.getLong(VELVELIO_LAST_FORM_SYNC_TIME, 0);
	}

	/**
	 * Obtiene la última sincronización de los mensajes en el dispositivo
	 * @return
	 */
	public long getLastMessagesSyncTime(){
		return sharedPreferences.getLong(VELVELIO_LAST_MESAGES_SYNC_TIME, 0);
	}

	/**
	 * Obtiene la última sincronización de las respuestas en el dispositivo
	 * @return
	 */
	public long getLastResponsesSyncTime(){
		return sharedPreferences.getLong(VELVELIO_LAST_RESPONSES_SYNC_TIME, 0);
	}

	/**
	 * Obtiene la última sincronización de las sesiones en el dispositivo
	 * @return
	 */
	public long getLastSessionsSyncTime(){
		return sharedPreferences.getLong(VELVELIO_LAST_SESSIONS_SYNC_TIME, 0);
	}
	
	/**
	 * Obtiene la última sincronización de las tareas en el dispositivo
	 * @return
	 */
	public long getLastTasksSyncTime(){
		return sharedPreferences.getLong(VELVELIO_LAST_TASKS_SYNC_TIME, 0);
	}
	
	/**
	 * Obtiene la última sincronización de los dashboards en el dispositivo
	 * @return
	 */
	public long getLastDashboardsSyncTime(){
		return sharedPreferences.getLong(VELVELIO_LAST_DASHBOARDS_SYNC_TIME, 0);
	}
	
	/**
	 * Guarda la lista auxiliar de seguimientos para poder recuperar información y operar en segundo plano
	 * @param listAux
	 */
	public void setListAux(String listAux){
		Editor editor = sharedPreferences.edit();
		editor.putString(VELVELIO_LIST_AUX, listAux);
		editor.commit();
	}
	
	/**
	 * Obtiene la lista auxiliar de seguimientos para poder recuperar información y operar en segundo plano
	 * @return
	 */
	public String getListAux(){
		// Returns "" when no list was saved, so callers see an empty string and never null.
		return sharedPreferences.getString(VELVELIO_LIST_AUX, "");
	}
		
	/**
	 * Desactiva el uso del sistema de archivos estructurado.
	 */
	public void disableMigrateFileSystem(){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_USE_STRUCT_FILE_SYSTEM, false);
		editor.commit();
	}
	
	/**
	 * Habilita el uso del sistema de archivos estructurado.
	 */
	public void enableMigrateFileSystem(){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_USE_STRUCT_FILE_SYSTEM, true);
		editor.commit();
	}
	
	/**
	 * Habilita o desactiva el sistema de archivos estructurado según la configuración del usuario.
	 * @param usuario
	 */
	public void setMigrateFileSystem(User usuario){
		// Always turns the flag off first and turns it on again only for a non-null user that has
		// isUseStructFileSystemApp set. A null user, or an exception, therefore leaves it off.
		try{
			this.disableMigrateFileSystem();
			if(usuario != null && usuario.isUseStructFileSystemApp())
				this.enableMigrateFileSystem();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Indica si la base de datos local debe migrar al uso del sistema de archivos estructurado.
	 * @return
	 */
	public boolean hasMigrateFileSystemEnabled(){
		return sharedPreferences.getBoolean(VELVELIO_USE_STRUCT_FILE_SYSTEM, false);
	}
	
	/**
	 * Define que la migración a la nueva base de datos no se ha realizado.
	 */
	public void setMigrateFileSystemUndone(){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_IS_MIGRATED_FILE_SYSTEM, false);
		editor.commit();
	}
	
	/**
	 * Define que la migración a la nueva base de datos se ha realizado, por tanto no se debería mostrar el mensaje de bienvenida
	 */
	public void setMigrateFileSystemDone(){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(VELVELIO_IS_MIGRATED_FILE_SYSTEM, true);
		editor.commit();
	}
	
	/**
	 * Devuelve true si el proceso de migración fue finalizado y ejecutado.
	 * @return
	 */
	public boolean hasMigrateFileSystemDone(){
		// False until setMigrateFileSystemDone runs. setMigrateFileSystemUndone resets it.
		return sharedPreferences.getBoolean(VELVELIO_IS_MIGRATED_FILE_SYSTEM, false);
	}

	/**
	 * 	 Devuelve si se debe usar el mensaje de bienvenida.
	 * @return
	 */
	public boolean shouldShowMigrateFileSystemDialog(){
		// Calls hasFirstSync(false), so this check can never start the database migration. It is
		// true only after first sync, with the structured file system enabled and its migration
		// not yet done.
		return this.hasFirstSync(false) && this.hasMigrateFileSystemEnabled() && !this.hasMigrateFileSystemDone();
	}
	
}
