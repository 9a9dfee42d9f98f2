/*
 * Runs one account sync: it downloads the user profile and the catalogue of platforms, categories,
 * services and forms, and rebuilds the local profile, forms, notifications and menu from them.
 * onPerformSync first creates a DataSync record, whose id tags the profile, the menu and every
 * form saved in the run. It then flattens the catalogue into Formulario rows and decides per form
 * whether to fetch its detail, dependencies and choice-resume lists. Progress and the final
 * outcome go out as broadcasts with the status and message extras declared here. Per-form problems
 * are collected and reported without stopping the run, while exceptions from the shared steps end
 * it early.
 */
package app.velvelio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.DAC.DataSyncDAC;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.R;
import app.velvelio.entities.database.DataSync;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.Menu;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.database.WkEliminar;
import app.velvelio.entities.responses.Category;
import app.velvelio.entities.responses.ChoiceResume;
import app.velvelio.entities.responses.Form;
import app.velvelio.entities.responses.NtChoiceResume;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.Platform;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.Service;
import app.velvelio.entities.responses.User;
import app.velvelio.services.AuthExceptionBroadcastReceiver;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.UnknownException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Sync adapter whose only work happens in onPerformSync. The constructor keeps the context that
 * every DAC and the connector are built with.
 */
public class VelvelioFormSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Action for every progress and result broadcast, except the not-authorized case, which uses
     * the auth receiver's own action.
     */
    public static String BROADCAST_ACTION = "broadcast_menu";
    /**
     * Extra key for the integer status, one of the STATUS_ constants below.
     */
    public static String EXTRA_SYNC_STATUS_ID = "status_id";
    /**
     * Extra key for the human-readable text shown with the status.
     */
    public static String EXTRA_SYNC_STATUS_MESSAGE = "sync_status_message";
    /**
     * Status codes sent as EXTRA_SYNC_STATUS_ID: STATUS_PROCESSING while work goes on, then
     * STATUS_SUCCESS or STATUS_FAIL at the end.
     */
    public static int STATUS_FINISHED = 8;
    public static int STATUS_SUCCESS = 9;
    public static int STATUS_FAIL = 10;
    public static int STATUS_PROCESSING = 2;
    protected Context mContext;
    protected AccountManager mAccountManager;
    public static String staticContentFileName = "structure_app.json";
    /**
     * Starts true and is only ever set to false, when a catalogue form hash containing "workf"
     * equals a stored WkEliminar token. While it stays true, the WkEliminar table is cleared at
     * the end of the run. As an instance field, a false value carries into later syncs on the same
     * adapter instance.
     */
    boolean wkEliminarBoolean =true;
    public VelvelioFormSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    /**
     * The outcome comes through two channels. Exceptions from shared steps raise the counters in
     * syncResult.stats and leave the main try. Problems with a single form go into errorsArray and
     * the loop goes on. The final broadcast reports a generic failure if any counter is positive,
     * a failure listing the messages if only errorsArray is non-empty, and success otherwise.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {


        // Holds one message per failed form step. Duplicates are possible, because one form can
        // add several messages.
        List<String> errorsArray = new ArrayList<>();
        // Reset for each form, so a form is saved only if none of its own steps failed.
        boolean hasErrors=false;
        // The outer try only guards the reporting stage: anything thrown while building or sending
        // the final broadcasts is dropped.
        try{
            SincronizacionConexion connector;
            FormularioDAC formularioDAC;
            DataSyncDAC dataSyncDAC;
            DataSync data;
            try {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_ACTION);
                intent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE,getContext().getString(R.string.txt_syncing_menu));
                // Sent before any network call, so listeners see the sync has started even if the
                // user request fails right away.
                getContext().sendBroadcast(intent);

                SettingsDAC settingsDAC = new SettingsDAC(mContext);
                connector = new SincronizacionConexion(mContext);
                MenuDAC menuDAC = new MenuDAC(mContext);
                formularioDAC = new FormularioDAC(mContext);
                NotificacionesDAC notificacionesManager = new NotificacionesDAC(mContext);
                ChoiceResumeDAC choiceResumeDAC = new ChoiceResumeDAC(mContext);

                DependenciasDAC depedenciasDAC = new DependenciasDAC(mContext);


                ProfileDAC profileDAO = new ProfileDAC(mContext);

                User usuario;
                Profile profileUser;
                dataSyncDAC = new DataSyncDAC(mContext);
                // The DataSync is persisted first, and the instance returned by create supplies
                // the id stamped on the profile, the menu and every form.
                data = new DataSync(settingsDAC.getToken(), mContext);
                data = dataSyncDAC.create(data);
                // The user request comes before profileDAO.deleteAll, so a failed request leaves
                // the stored profile untouched.
                usuario = connector.requestUser();
                profileUser = new Profile();
                profileUser.setTokenUser(settingsDAC.getToken());
                profileUser.setCreatedAt(usuario.getDateIncorporation());
                profileUser.setData_sync_id(data.getId());
                profileUser.setIs_active(1);
                profileUser.setXML(Conexion.writeJson(usuario));
                // A null id lets create assign a fresh one for the new row.
                profileUser.setId(null);

                // Deleting all profiles before the insert leaves exactly the one profile from this
                // run.
                profileDAO.deleteAll();
                profileDAO.create(profileUser);

                settingsDAC.setMigrateFileSystem(usuario);

                // Taken once and used as the menu's creation time. Forms of type 100 ask for a
                // fresh true time of their own.
                Date trueTime = BaseActivity.getTrueTime(mContext);

                List<Formulario> listaFormulariosList;

                listaFormulariosList = new ArrayList<>();
                Response response;
                Menu menu;

                //Process JSON and add forms to the sync list
                List<Platform> platforms = connector.requestPlatforms();
                // Wraps the platform list in a locally built Response marked OK, so the stored
                // menu JSON has the same shape as a full server response.
                response = new Response();
                response.setState(Response.RESPONSE_STATUS_OK);
                response.setState_description("Regenerado por la app");
                response.setPlatforms(platforms);


                // The menu is built now but only written after all forms are processed, replacing
                // the previous menu row.
                menu = new Menu();
                menu.setId(null);
                menu.setCreatedAt(trueTime);

                menu.setData_sync_id(data.getId());
                menu.setIs_active(true);
                menu.setTokenUser(settingsDAC.getToken());

                WkEliminarDAC wkEliminarDAC = new WkEliminarDAC(mContext);
                // Loaded once, before the scan, so each "workf" form is compared against the same
                // snapshot.
                List<WkEliminar> wkEliminarList = wkEliminarDAC.findAll();

                for(Platform platform:response.getPlatforms()){
                    for(Category category:platform.getCategorys()){
                        for(Service service: category.getServices()){
                            for(Form form:service.getForms()){

                                // Only hashes containing "workf" are checked, and the match
                                // against a WkEliminar token must be exact.
                                if(form.getFormHash().contains("workf")){
                                    for(WkEliminar wkEliminar : wkEliminarList){
                                         if(form.getFormHash().equals(wkEliminar.getToken())) {
                                             wkEliminarBoolean = false;
                                         }
                                    }
                                }
                            }
                        }
                    }
                }

                // The menu JSON holds the whole catalogue as received, whether or not each form
                // later syncs correctly.
                menu.setXML(Conexion.writeJson(response));
                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The "updateMenu" flag is raised as soon as the catalogue is serialized, before
                // any form detail is fetched.
                shared.edit().putBoolean("updateMenu", true).apply();

                // Flattens the catalogue: each Form becomes one Formulario carrying the hashes of
                // its platform, category and service.
                for (Platform platform:platforms) {
                    String plataformTokenString = platform.getPlatform_hash();
                    String signatureString = platform.getPlatform_signature();
                    for (Category category:platform.getCategorys()) {
                        String categoryTokenString = category.getCategory_hash();

                        for (Service service: category.getServices()) {
                            String serviceTokenString = service.getService_hash();

                            for (Form form: service.getForms()){
                                Formulario formulario = new Formulario();
                                formulario.setTokenCategory(categoryTokenString);
                                formulario.setTokenForm(form.getFormHash());
                                formulario.setTokenPlatform(plataformTokenString);
                                formulario.setTokenService(serviceTokenString);

                                // The remote date is the last update, or the creation date if
                                // there was never an update. It is later compared with the local
                                // row's date. For example, local 10:00 and remote 11:00 forces a
                                // refresh.
                                if (form.getFormLastUpdate()==null){
                                    formulario.setCreatedAt(form.getFormDateCreation());
                                }
                                else {
                                    formulario.setCreatedAt(form.getFormLastUpdate());
                                }
                                formulario.setData_sync_id(data.getId());
                                formulario.setFormularioName(form.getFormTitle());
                                formulario.setIs_active(true);
                                formulario.setTokenUser(settingsDAC.getToken());
                                // XML starts empty. It is filled from the stored copy or from a
                                // freshly fetched detail.
                                formulario.setXML(null);
                                formulario.setURLJSON(form.getFormContentURLJSON());
                                formulario.setURLJSONDependencias(form.getFormContentURLJSONDependencias());
                                formulario.setFormOptionResumeURLJSON(form.getFormOptionResumeURLJSON());
                                formulario.setCreator(form.getFormAdminCreator());
                                formulario.setExpires_at(form.getFormDateExpiration());
                                formulario.setFormIconUrl(form.getFormIconUrl());

                                // The two name phrases are matched case-insensitively. A match
                                // sets type 100 and stamps the current true time. That time is
                                // always later than the stored row's date, so these forms are
                                // rebuilt every sync, without a detail download, since type 100
                                // skips it.
                                if (formulario.getFormularioName().toLowerCase().contains("control de horario") || formulario.getFormularioName().toLowerCase().contains("control de asistencia")){
                                    formulario.setFormType(100);
                                    formulario.setCreatedAt(BaseActivity.getTrueTime(mContext));
                                }
                                else
                                    formulario.setFormType(form.getFormType());

                                formulario.setFormTriggerTable(form.getFormTriggerTable());
                                formulario.setFormTriggerTableId(form.getFormTriggerTableId());
                                formulario.setFormTriggerValue(form.getFormTriggerValue());
                                formulario.setFormTriggerFormToken(form.getFormTriggerFormToken());

                                formulario.setContentOnline(form.getContentOnline());

                                // Version and platform signature are copied together and only when
                                // both are non-empty. Otherwise both stay unset.
                                if (form.getFormVersion() != null && !form.getFormVersion().isEmpty()
                                        && signatureString != null && !signatureString.isEmpty()) {
                                    formulario.setFormVersion(form.getFormVersion());
                                    formulario.setPlatformSignature(signatureString);
                                }

                                listaFormulariosList.add(formulario);

                            }
                        }
                    }

                }



                // Denominator for the progress text. Forms skipped by errors still count.
                int total = listaFormulariosList.size();
                int indice = 0;

                List<Formulario>formsToSave = new ArrayList<>();

                try {
                    // The return value is not kept and any exception is ignored, so the loop below
                    // runs either way.
                    formularioDAC.findAllSincro();
                }catch(Exception e){
                }


                // Each form runs in its own try, so one failure neither stops the loop nor affects
                // other forms.
                for (Formulario formRemoto:listaFormulariosList
                     ) {

                    indice++;
                    hasErrors=false;

                    String errorMessagesAgregar = "Error al obtener la configuracion del formulario"+formRemoto.getFormularioName();

                    try {
                        Intent intent1 = new Intent();
                        intent1.setAction(BROADCAST_ACTION);
                        intent1.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                        // Progress text. For example, the third of 12 forms reads "Sincronizando:
                        // <name> (3/12)".
                        intent1.putExtra(EXTRA_SYNC_STATUS_MESSAGE, "Sincronizando: "+formRemoto.getFormularioName()+" ("+indice+"/"+total+")");
                        getContext().sendBroadcast(intent1);

                        boolean creaForm=false;
                        // the lookup of the stored form threw
                        boolean lookupFailed=false;
                        // the stored form must be deleted before creating it again
                        boolean replaceLocal=false;

                        // Evalua si el formulario ya existe localmente
                        Formulario localForm = null;
                        try {
                            // Looks up the stored copy by form hash. A null result means the form
                            // is new on this device.
                            localForm =  formularioDAC.findByToken(formRemoto.getTokenForm());

                            if(localForm != null){
                                // Copying the stored online flags and XML means a form that needs
                                // no refresh is saved again with its existing detail.
                                formRemoto.setFormOnline(localForm.getFormOnline());
                                formRemoto.setFormOnlineResponse(localForm.getFormOnlineResponse());
                                formRemoto.setXML(localForm.getXML());
                            }

                            // A changed JSON URL forces a refresh even when the dates say the
                            // stored copy is current.
                            if(localForm!=null && localForm.getURLJSON()!=null && formRemoto.getURLJSON()!=null && !localForm.getURLJSON().equals(formRemoto.getURLJSON()))
                                creaForm=true;
                        }catch(Exception e){
                            // A lookup that throws is treated like a corrupt local row: it is
                            // deleted and the form is rebuilt.
                            lookupFailed = true;
                        }

                        if(lookupFailed){
                            replaceLocal = true;
                        }else{
                            try {
                                //verificar si la fecha del formulario local es menor a
                                //la fecha del formulario remoto
                                if(localForm.getCreatedAt().getTime() < formRemoto.getCreatedAt().getTime() || localForm.getXML()==null || localForm.getXML().equals("null"))
                                    creaForm = true;
                                if(formRemoto.getURLJSONDependencias()==null){
                                    formRemoto.getFormOptionResumeURLJSON();
                                }
                            }catch(Exception e){
                                // no stored form (or no dates) to compare against
                                replaceLocal = true;
                            }
                        }

                        // Removes any stored row with this hash and forces a rebuild. If the
                        // rebuild then fails, no stored copy of the form remains.
                        if(replaceLocal){
                            formularioDAC.deleteFormToken(formRemoto.getTokenForm());
                            creaForm = true;
                        }

                        // The detail source depends on the form: online-content forms,
                        // downloadable forms, or types 100, 10 and 11.
                        if(creaForm){
                            Log.e("FormDetail","Va a entrar a obtener form detail");
                            NtFormDetail formDetail;
                            // Online-content forms need no download. Their detail carries only the
                            // online content and zero answers.
                            if(formRemoto.isFormContentOnlineAndGetOnViewStored() || formRemoto.isFormContentOnlineAndGetOnViewStrict() ){
                                formDetail = new NtFormDetail();
                                formDetail.setNumRespuestas(0);
                                formDetail.setFormOnline(formRemoto.getContentOnline());
                            }
                            else if(formRemoto.getFormType()!=100 && formRemoto.getFormType() != 10 && formRemoto.getFormType() != 11) {
                                // Without a JSON URL the detail comes from requestFormDetail, and
                                // an exception there ends this form in the outer per-form catch,
                                // which records its error message. A failed JSON request instead
                                // yields a null detail, which is reported as an error just below.
                                if (formRemoto.getURLJSON() == null) {
                                    // Exceptions here are not caught locally.
                                    formDetail = connector.requestFormDetail(formRemoto);
                                } else {
                                    try {
                                        formDetail = connector.requestFormDetailJson(formRemoto);
                                    }catch (Exception e){
                                        // A failed JSON download clears the XML as well, so no
                                        // stale detail survives for this form.
                                        formDetail = null;
                                        formRemoto.setXML(null);
                                    }
                                }
                            }
                            else {
                                Log.e("FormDetail", "No obtiene form detail");
                                // Types 100, 10 and 11 are stored with an empty detail and zero
                                // answers.
                                formDetail = new NtFormDetail();
                                formDetail.setNumRespuestas(0);
                            }

                            // With no detail the form is marked as failed, which keeps it from
                            // being saved in this run.
                            if (formDetail == null) {
                                intent1 = new Intent();
                                intent1.setAction(BROADCAST_ACTION);
                                intent1.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                                errorsArray.add(errorMessagesAgregar);
                                intent1.putExtra(EXTRA_SYNC_STATUS_MESSAGE, errorMessagesAgregar);
                                getContext().sendBroadcast(intent1);
                                hasErrors=true;
                            } else {

                                // The detail is stored as JSON in the form's XML. Its
                                // online-response boolean is stored as 0 or 1.
                                formRemoto.setXML(Conexion.writeJson(formDetail));

                                formRemoto.setFormOnline(formDetail.getFormOnline());

                                if (!formDetail.isFormOnlineResponse())
                                    formRemoto.setFormOnlineResponse(0);
                                else
                                    formRemoto.setFormOnlineResponse(1);
                            }

                            // This branch runs when the lookup succeeded. The else-if below runs
                            // only when the lookup failed, because it also needs a non-null
                            // detail.
                            if (!lookupFailed && formDetail != null){
                                if(formRemoto.getXML()!=null && formRemoto.getURLJSONDependencias()!=null){
                                    // A non-empty returned string is treated as an error message
                                    // for this form.
                                    String strMensajes = Utiles.obtenerDependencia(connector, formRemoto, depedenciasDAC, indice);
                                    if(!strMensajes.equals("")){
                                        intent1 = new Intent();
                                        intent1.setAction(BROADCAST_ACTION);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                                        errorsArray.add(strMensajes);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_MESSAGE, strMensajes);
                                        getContext().sendBroadcast(intent1);
                                        hasErrors=true;
                                    }
                                }
                                //FormOptionResume
                                if(formRemoto.getXML()!=null && formRemoto.getFormOptionResumeURLJSON()!=null){
                                    Log.e("AsyncTask2","Inicio FormOptionResume");
                                    // A non-null reply first deletes this form's stored
                                    // choice-resume rows, then inserts one row per returned item,
                                    // so repeated syncs replace rows instead of adding more. A
                                    // reply with a null item list just leaves the form with none.
                                    NtChoiceResume choiceResume = connector.requestFormFormOptionResumeJson(formRemoto.getFormOptionResumeURLJSON());
                                    String formToken = null;
                                    if(choiceResume!=null){
                                        formToken = formRemoto.getTokenForm();
                                        choiceResumeDAC.deleteChoiceResumeForm(formToken);
                                        if (choiceResume!=null && choiceResume.getNtListChoiceOptionResume()!=null){
                                            for(ChoiceResume choiceResumeOfFormResponse : choiceResume.getNtListChoiceOptionResume()){
                                                // The database entity is fully qualified because the
                                                // response type with the same simple name is
                                                // imported.
                                                app.velvelio.entities.database.ChoiceResume choiceResumeToInsert = new app.velvelio.entities.database.ChoiceResume();
                                                choiceResumeToInsert.setList_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeNtListId());
                                                choiceResumeToInsert.setLista_item_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeListaItemId());
                                                choiceResumeToInsert.setChoice_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeNtChoiceId());
                                                choiceResumeToInsert.setChoice_option_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeNtChoiceOptionId());
                                                choiceResumeToInsert.setText(choiceResumeOfFormResponse.getNtListChoiceOptionResumeText());
                                                choiceResumeToInsert.setForm_token(formRemoto.getTokenForm());

                                                choiceResumeDAC.create(choiceResumeToInsert);
                                            }
                                        }

                                    }else{
                                        // A null choice-resume reply counts as a failure of the
                                        // form's configuration and blocks its save.
                                        intent1 = new Intent();
                                        intent1.setAction(BROADCAST_ACTION);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                                        errorsArray.add(errorMessagesAgregar);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_MESSAGE, errorMessagesAgregar);
                                        getContext().sendBroadcast(intent1);
                                        hasErrors=true;
                                    }
                                    Log.e("AsyncTask2","FIN FormChoiceDetail");

                                }
                            }
                            else if(formRemoto.getXML()!=null && formDetail!=null){
                                if(formRemoto.getURLJSONDependencias()!=null){
                                    String strMensajes = Utiles.obtenerDependencia(connector, formRemoto, depedenciasDAC, indice);
                                    if(!strMensajes.equals("")){
                                        intent1 = new Intent();
                                        intent1.setAction(BROADCAST_ACTION);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                                        errorsArray.add(strMensajes);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_MESSAGE, strMensajes);
                                        getContext().sendBroadcast(intent1);
                                        hasErrors=true;
                                    }
                                }

                                //FormOptionResume
                                if(formRemoto.getFormOptionResumeURLJSON()!=null){
                                    Log.e("AsyncTask2","Inicio FormOptionResume");
                                    NtChoiceResume choiceResume = connector.requestFormFormOptionResumeJson(formRemoto.getFormOptionResumeURLJSON());
                                    String formToken = null;
                                    if(choiceResume!=null){
                                        formToken = formRemoto.getTokenForm();
                                        choiceResumeDAC.deleteChoiceResumeForm(formToken);
                                        if (choiceResume.getNtListChoiceOptionResume()!=null){
                                            for(ChoiceResume choiceResumeOfFormResponse : choiceResume.getNtListChoiceOptionResume()){
                                                app.velvelio.entities.database.ChoiceResume choiceResumeToInsert = new app.velvelio.entities.database.ChoiceResume();
                                                choiceResumeToInsert.setList_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeNtListId());
                                                choiceResumeToInsert.setLista_item_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeListaItemId());
                                                choiceResumeToInsert.setChoice_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeNtChoiceId());
                                                choiceResumeToInsert.setChoice_option_id(choiceResumeOfFormResponse.getNtListChoiceOptionResumeNtChoiceOptionId());
                                                choiceResumeToInsert.setText(choiceResumeOfFormResponse.getNtListChoiceOptionResumeText());
                                                choiceResumeToInsert.setForm_token(formRemoto.getTokenForm());

                                                choiceResumeDAC.create(choiceResumeToInsert);
                                            }
                                        }

                                    }else{
                                        intent1 = new Intent();
                                        intent1.setAction(BROADCAST_ACTION);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_PROCESSING);
                                        errorsArray.add(errorMessagesAgregar);
                                        intent1.putExtra(EXTRA_SYNC_STATUS_MESSAGE, errorMessagesAgregar);
                                        getContext().sendBroadcast(intent1);
                                        hasErrors=true;
                                    }
                                    Log.e("AsyncTask2","FIN FormChoiceDetail");

                                }

                                // lookupFailed is always true on this path, so this reduces to:
                                // remove the form from notifications unless the detail reports
                                // exactly 0 answers. For example, 0 keeps the entry, while 3 or a
                                // null count removes it.
                                if(!(formDetail.getNumRespuestas()!=null && formDetail.getNumRespuestas()==0 && lookupFailed)){
                                    if(notificacionesManager.isFormInNotifications(formRemoto)){
                                        notificacionesManager.deleteFormFromNotifications(formRemoto);
                                    }
                                }
                            }
                        }

                        if(formRemoto!=null){
                            // Online-content forms are stored with the string "null" as XML. The
                            // refresh check treats that as missing, so these forms are rebuilt on
                            // every sync.
                            if(formRemoto.isFormContentOnlineAndGetOnViewStored() || formRemoto.isFormContentOnlineAndGetOnViewStrict()){
                                formRemoto.setXML("null");
                            }
                        }


                        // Only error-free forms are written. Any stored row is deleted and the new
                        // one created, so each hash has a single row. If the lookup throws, a
                        // plain create is tried. If that fails too, the form is silently left out
                        // of formsToSave.
                        if(!hasErrors){

                            try {
                                //Whether or not the form is a new form, it should be updated according to this new form
                                Formulario currentForm = formularioDAC.findByToken(formRemoto.getTokenForm());
                                if(currentForm != null){
                                    formularioDAC.deleteForm(currentForm);
                                    formularioDAC.create(formRemoto);
                                    formsToSave.add(formRemoto);
                                }else{
                                    formularioDAC.create(formRemoto);
                                    formsToSave.add(formRemoto);
                                }
                            }
                            catch (Exception e){
                                try{
                                    formularioDAC.create(formRemoto);
                                    formsToSave.add(formRemoto);
                                }
                                catch(Exception e1) {

                                }
                            }
                        }
                    }
                    catch (Exception e){
                        // a failure on this form skips it and goes on with the next one
                        errorsArray.add(errorMessagesAgregar);
                    }


                }

                // Notifications are cleared and then filled with the forms saved in this run, once
                // each, so the earlier per-form removals do not outlast this step.
                notificacionesManager.deleteAll();

                for (Formulario notificationForm: formsToSave) {
                    if(!notificacionesManager.isFormInNotifications(notificationForm)){
                        notificacionesManager.addFormToNotifications(notificationForm);
                    }
                }


                // The menu is replaced only after the forms, so the new menu is written only when
                // the loop completes without an exception escaping.
                menuDAC.deleteAll();
                WkEliminarDAC wkEliminar = new WkEliminarDAC(mContext);
                if(wkEliminarBoolean){
                    // Cleared only if no "workf" form in the catalogue matched a stored WkEliminar
                    // token, here or in an earlier sync on this instance.
                    wkEliminar.deleteAll();
                }
                menuDAC.create(menu);

                // Recorded only when the whole run reached this point, even if some forms reported
                // errors.
                settingsDAC.setLastFormSyncTime(BaseActivity.getTrueTime(mContext));
                // The lists are emptied before the method ends.
                listaFormulariosList.clear();
                formsToSave.clear();

            } catch (final ClientProtocolException e) {
                e.printStackTrace();
                // Protocol, empty-response, unstable-connection, null-state and unknown errors
                // count as I/O failures, which leads to the generic failure broadcast.
                syncResult.stats.numIoExceptions++;
            } catch (final EmptyResponse e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (final NoStableConnectionException e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (final Error500Exception e) {
                // A server 500 is counted as a conflict. It still ends in the same generic failure
                // broadcast.
                syncResult.stats.numConflictDetectedExceptions++;
                e.printStackTrace();
            } catch (final NullResponseStateException e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (final UnknownException e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (final NoInternetConnection e) {
                // No connection sends its own failure message and returns at once, so the final
                // report below is skipped.
                final Intent intent = new Intent();
                intent.setAction(BROADCAST_ACTION);
                intent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_FAIL);
                intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.error_sin_internet_sincro));
                Log.e("onPerformSync", "Termino");
                getContext().sendBroadcast(intent);
                return;
            } catch (final NotAuthorizedException e) {
                // Not-authorized failures count as auth exceptions and notify the auth receiver's
                // action instead of the menu action. The early return skips the final report.
                syncResult.stats.numAuthExceptions++;

                final Intent intent = new Intent();
                intent.setAction(AuthExceptionBroadcastReceiver.BROADCAST_ACTION);
                intent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_FAIL);
                intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.error_not_authorized));
                getContext().sendBroadcast(intent);

                e.printStackTrace();
                return;
            } catch (final IOException e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (final IllegalStateException e) {
                // Illegal state and illegal access count as conflicts. Illegal argument counts as
                // I/O.
                syncResult.stats.numConflictDetectedExceptions++;
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                syncResult.stats.numConflictDetectedExceptions++;
                e.printStackTrace();
            } catch (final IllegalArgumentException e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (final Exception e) {
                // any other failure falls through to the result report
                syncResult.stats.numIoExceptions++;
            }
            // Any counted exception wins over per-form messages: the user sees only the generic
            // error text, even if forms also failed.
            if ((syncResult.stats.numIoExceptions > 0 || syncResult.stats.numAuthExceptions > 0 || syncResult.stats.numConflictDetectedExceptions > 0)) {
                final Intent intent = new Intent();
                intent.setAction(BROADCAST_ACTION);
                intent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_FAIL);
                intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.unknown_error));
                Log.e("onPerformSync", "Termino");
                getContext().sendBroadcast(intent);
            }else if (!errorsArray.isEmpty()){
                // Joins the per-form messages, each led by a space and followed by a newline and a
                // space. For example, "A" and "B" become " A\n  B\n ".
                String errorAddSTR = "";
                final Intent intent = new Intent();
                for(String str : errorsArray){
                    errorAddSTR= errorAddSTR+" "+str +"\n ";
                }
                intent.setAction(BROADCAST_ACTION);
                intent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_FAIL);
                intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, errorAddSTR);
                Log.e("onPerformSync", "Termino");
                getContext().sendBroadcast(intent);
            }
            else {
                // Success is reported only when no exception was counted and no form added a
                // message.
                final Intent intent = new Intent();
                intent.setAction(BROADCAST_ACTION);
                intent.putExtra(EXTRA_SYNC_STATUS_ID, STATUS_SUCCESS);
                intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, getContext().getString(R.string.txt_sync_finished));
                Log.e("onPerformSync", "Termino");
                getContext().sendBroadcast(intent);
            }
        }catch(final Exception e){
            // failures while reporting the result are ignored
        }

    }
}
