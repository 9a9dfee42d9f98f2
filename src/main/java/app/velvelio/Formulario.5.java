package app.velvelio;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.account.VelvelioResponseSyncAdapter;
import app.velvelio.async.AsyncFormSender;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.WkEliminar;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormGeoRestriction;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.NtListItemGeo;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.wsclient.Conexion;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.osmdroid.util.GeoPoint;

public class Formulario extends BaseActivity implements FormularioEventsActions {

    Context contexto;
    public LinearLayout formItemList;
    protected AsyncFormSender senderThread;
    public boolean guardar;

    public String tokenForm;
    protected String tokenPlatform;
    protected String tokenCategory;
    protected String tokenService;

    public FormularioDAC formDAO;
    private FormularioRespuestaDAC respuestaDAO;
    private TaskDAC taskDAO;
    private WkEliminarDAC wkEliminarDAC;

    public NtFormDetail form;

    public Boolean visita;
    int form_group_online;
    int idFormGroup;
    public String urlResponse;
    public String urlPdf;
    public int formResponseOnline;
    public boolean contestarControlHorario;
    private Integer defaultRadioListGeo;


    private NtFormGeoRestriction ntFormGeoRestriction;
    private ObjectMapper om;
    protected int geolocalizadaType;
    private Object[] resultsFormGeoRestrictedValidation;
    protected int formType;
    private long mLastClickTime = 0;
    protected String formularioName;
    protected ProgressDialog loading;

    FormularioRespuestaDAC formularioRespuestaDAC;

    FormGroupResponseFormResponseDAC formGroupResponseFormDac;
    FormGroupResponseDAC formGroupResponseDAC;

    /**
     * Points the geo restriction at the first visible geo-list answer whose chosen item has both
     * coordinates. Latitude and longitude are cleared first, so if no answer matches they stay
     * null. The first non-null restriction radius is kept in defaultRadioListGeo, and while none
     * has been kept the radius is cleared.
     */
    public void validateGeoListForGeoRestrictedForm(){
        ArrayList<NtListItemGeo> ntListItemGeos = form.getNtListItemGeo();
        // Does nothing when the form has no geo items or there is no restriction to adjust.
        if (ntListItemGeos != null && ntListItemGeos.size() > 0 && ntFormGeoRestriction != null) {

            Map<String, NtListItemGeo> ntListItem =  new HashMap<>();
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N){
                // Keyed by list item id. Collectors.toMap throws IllegalStateException on a
                // duplicate id, while the loop below keeps the last item for that id.
                ntListItem = ntListItemGeos.stream()
                        .collect(Collectors.toMap(NtListItemGeo::getNtListItemGeoListItemId, Function.identity()));

            }else{
                for(NtListItemGeo geo : ntListItemGeos){
                    ntListItem.put(geo.getNtListItemGeoListItemId(), geo);
                }

            }

            if (ntListItem != null && !ntListItem.isEmpty()) {
                // Si el radio calculado por la lista aun no se ha calculado se proceda a setear el predeterminado
                // en caso contrario se reemplaza
                if (ntFormGeoRestriction.getRadio() != null && defaultRadioListGeo == null) {
                    defaultRadioListGeo = ntFormGeoRestriction.getRadio();
                }
                if (defaultRadioListGeo == null) {
                    ntFormGeoRestriction.setRadio(null);
                }
                // Set a null latitud y longitud
                ntFormGeoRestriction.setLon(null);
                ntFormGeoRestriction.setLat(null);

                // Only direct children of formItemList are scanned, in layout order. A child
                // counts only if it is a LinearLayout tagged with an NtFormObject and is not GONE,
                // so hidden questions never move the centre.
                int mainCount = formItemList.getChildCount();
                for (int k = 0; k < mainCount; k++) {
                    View child = formItemList.getChildAt(k);
                    if (child instanceof LinearLayout) {
                        LinearLayout itemContainer = (LinearLayout) child;
                        Object tag = itemContainer.getTag();
                        if (tag != null && tag instanceof NtFormObject) {
                            boolean isGone = itemContainer.getVisibility() == View.GONE;
                            if (!isGone) {
                                // Verificamos si es una lista georeferenciada y si realmente cuenta con date en esa respuesta
                                NtFormObject ntFormObject = (NtFormObject) tag;
                                if (ntFormObject instanceof NtFormListResponse && ((NtFormListResponse) ntFormObject).isListGeo() && ((NtFormListResponse) ntFormObject).getValue() != null) {
                                    NtFormListResponse ntListResponse = (NtFormListResponse) ntFormObject;
                                    // The answer's value is the selected list item id, which is
                                    // how it matches the map key.
                                    if (ntListItem.containsKey(ntListResponse.getValue())) {
                                        NtListItemGeo ntListItemGeo = ntListItem.get(ntListResponse.getValue());
                                        if (ntListItemGeo != null && ntListItemGeo.getNtListItemGeoLatitud() != null && ntListItemGeo.getNtListItemGeoLongitud() != null) {
                                            ntFormGeoRestriction.setLat(ntListItemGeo.getNtListItemGeoLatitud());
                                            ntFormGeoRestriction.setLon((ntListItemGeo.getNtListItemGeoLongitud()));
                                            // The item's own radius replaces the current one only
                                            // when present. Otherwise the radius set above stays.
                                            if(ntListItemGeo.getNtListItemGeoRadio() != null){
                                                ntFormGeoRestriction.setRadio(ntListItemGeo.getNtListItemGeoRadio());
                                            }
                                            // Exits the scan of children, so the first qualifying
                                            // answer wins even if later ones also match.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Checks run in a fixed order: tap debounce, developer-options check, field validation, pin
     * validation, time control, background location, geo restriction, and finally the guardar
     * guard. Any failed check returns before anything is stored.
     */
    @Override
    public void sendForm(View v) {

        // Taps less than 3500 ms after the last accepted one are ignored. elapsedRealtime is
        // monotonic, so wall-clock changes don't affect this. The timestamp is taken before
        // validation, so a tap rejected by validation also blocks taps for 3.5 s.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 3500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if(new CheckMockSettings(contexto).checkDeveloperOptionsIsEnableCall(settings,this,contexto)) {


            if (!getValidator().validate(formItemList)) {
                createSimpleAlert(getString(R.string.txt_errors_detected), null, false).create().show();
                return;
            }
            if (!getValidator().validatePin(formItemList)) {
                createSimpleAlert(getString(R.string.error_pin_lista), null, false).create().show();
                return;
            }
            // Type 100 forms can only be sent when contestarControlHorario is set.
            if (!contestarControlHorario && formType == 100) {
                createSimpleAlert(getString(R.string.error_tiempo), null, true).create().show();
                return;
            }
            if (!isBackgroundLocationCaptureAction(geolocalizadaType, formType)) {
                return;
            }
            if (!isFormGeoRestrictedLocationAction(geolocalizadaType, formType)) {
                // Index 0 must hold an Integer status. For status 1 or 2, indexes 1 and 3 must
                // hold GeoPoints and indexes 2 and 4 must hold Floats, or the casts throw. Other
                // statuses read only index 0.
                int status = (int) resultsFormGeoRestrictedValidation[0];
                if(status == 1 || status == 2) {
                    float distance = (float) resultsFormGeoRestrictedValidation[2];
                    showMessageResultFormRestrictedValidation(status,
                            (GeoPoint) resultsFormGeoRestrictedValidation[1],
                            (GeoPoint) resultsFormGeoRestrictedValidation[3],
                            distance,
                            (float) resultsFormGeoRestrictedValidation[4]
                    );
                }else {
                    showMessageResultFormRestrictedValidation(status,
                            null,
                            null,
                            0.0f,
                            0.0f
                    );
                }
                return;
            }
            // guardar blocks a second save while one is running. It is reset on failure and after
            // the sender is started.
            if (!guardar) {
                guardar = true;


                om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                FormularioRespuesta formularioRespuestas = null;
                NtFormUserResponse responseObject = null;
                try {
                    responseObject = createFormUserResonse();

                    app.velvelio.entities.database.Formulario form = formDAO.findByToken(responseObject.getForm_token());

                    //si no es borrador comprobar si es una respuesta online
                    if (getIntent().getIntExtra("borrador_id", 0) == 0) {
                        // Online-response forms and types 100 and 102 are stored through the
                        // bloqueo builder, giving state 2200 unless this is a visit. Drafts, where
                        // borrador_id is non-zero, always use the regular builder.
                        if (form.getFormOnlineResponse() == 1) {
                            formularioRespuestas = respuestaDAO.create(createFormularioRespuestaBloqueo(om.writeValueAsString(responseObject)));
                        } else {
                            if(formType == 100 || formType == 102 ) {
                                formularioRespuestas = respuestaDAO.create(createFormularioRespuestaBloqueo(om.writeValueAsString(responseObject)));
                            }
                            else{
                                formularioRespuestas = respuestaDAO.create(createFormularioRespuesta(om.writeValueAsString(responseObject)));
                            }

                        }
                    } else {
                        formularioRespuestas = respuestaDAO.create(createFormularioRespuesta(om.writeValueAsString(responseObject)));
                    }


                    // The row id exists only after the insert, so the response is serialized
                    // twice. The first copy creates the row, and the stored XML is then rewritten
                    // so it carries its own offline id. Swapping these steps would leave
                    // BdOfflineId empty in the database.
                    responseObject.setBdOfflineId(String.valueOf(formularioRespuestas.getId()));

                    respuestaDAO.updateXMLById(formularioRespuestas.getId(), om.writeValueAsString(responseObject));

                    // For a draft, the task tied to the draft id is updated first. The updateTask
                    // call below then runs in every case.
                    if (getIntent().getIntExtra("borrador_id", 0) != 0){
                        taskDAO.updateTaskFromDraft(formularioRespuestas.getTokenForm(), formularioRespuestas.getId(), (short) 0, formularioRespuestas.getCreatedAt(),getIntent().getIntExtra("borrador_id", 0));
                    }
                    taskDAO.updateTask(formularioRespuestas.getTokenForm(), formularioRespuestas.getId(), (short) 0, formularioRespuestas.getCreatedAt());

                    //guardo si es online la respuesta
                    formResponseOnline = form.getFormOnlineResponse();
                    // Notification cleanup and the workflow reminder removal apply only to
                    // offline-response forms that are not type 100 or 102.
                    if (form.getFormOnlineResponse() != 1) {
                        if(formType != 100 && formType != 102) {
                            //borra cualquier tarea que tienen sincronizarse o no
                            app.velvelio.entities.database.Formulario formulario = formDAO.findByToken(responseObject.getForm_token());
                            NotificacionesDAC notiDAC = new NotificacionesDAC(getBaseContext());
                            notiDAC.deleteFormFromNotifications(formulario);
                            // Tokens containing "workf" get a WkEliminar row holding the token. A
                            // failure to create that row is printed and does not abort the save.
                            if(formularioRespuestas.getTokenForm().contains("workf")){
                                //eliminar el recordatorio
                                wkEliminarDAC = new WkEliminarDAC(this);
                                WkEliminar objeto = new WkEliminar();
                                objeto.setToken(formularioRespuestas.getTokenForm());
                                try {
                                    wkEliminarDAC.create(objeto);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    eliminarContador();
                } catch (Exception e) {
                    errorEnRespuesta(formularioRespuestas);
                    createSimpleAlert(getString(R.string.unknown_error), null, shouldCloseOnException()).show();
                    v.setEnabled(true);
                    guardar = false;
                }
                // For a visit, the stored response is linked to idFormGroup so the group sync can
                // find it.
                if(visita) {
                    try {
                        FormGroupResponseFormResponse formGroupResponseFormResponse = new FormGroupResponseFormResponse();
                        formGroupResponseFormResponse.setFormulario_respuesta_id(formularioRespuestas.getId());
                        formGroupResponseFormResponse.setNt_form_groups_response_id(idFormGroup);
                        formGroupResponseFormResponse.setNt_form_token(formularioRespuestas.getTokenForm());

                        new FormGroupResponseFormResponseDAC(contexto).create(formGroupResponseFormResponse);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        guardar = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        guardar = false;
                    }

                }
                // For an online form group without internet, sync stays false and the activity
                // finishes below. With internet, the activity is not finished here; the sync
                // receiver finishes it once the sync reports success or failure.
                boolean sync = true;
                if (form_group_online == 1) {
                    sync = false;
                    RelativeLayout responseSyncLayout = findViewById(R.id.menuSincro3);
                    responseSyncLayout.setVisibility(View.VISIBLE);
                    cambiarEstadosResponseById();
                    //si estoy conectado a internet sincronizo
                    if (Conexion.hasInternetConnection(contexto)) {
                        syncResponses(responseSyncLayout);
                        sync = true;
                    }

                }


                // Offline-response forms other than types 100 and 102 go no further than local
                // storage. They return idForm, formType and tokenForm to the caller with
                // RESULT_OK, and AsyncFormSender is not started.
                if (formResponseOnline != 1) {
                    if(formType != 100 && formType != 102) {


                        Intent intent = new Intent();

                        intent.putExtra("idForm", formularioRespuestas.getId());
                        intent.putExtra("formType", formType);
                        intent.putExtra("tokenForm", this.tokenForm);

                        this.setResult(RESULT_OK, intent);
                        eliminarContador();
                        if(form_group_online == 0) {
                            finish();
                        }
                        else if(sync== false){
                            finish();
                        }
                        return;
                    }
                }

                this.setFormulario(this.formulario);
                // Only online-response forms and types 100 and 102 reach this point.
                senderThread = new AsyncFormSender(this, formItemList, (Button) v, formType, getIntent().getIntExtra("borrador_id", 0), formResponseOnline, formularioRespuestas.getId());

                v.setEnabled(false);
                senderThread.execute();
                // The button and guardar are restored as soon as execute returns.
                guardar = false;
                v.setEnabled(true);

            }
        }
    }
    /**
     * Moves every pending visit draft linked to idFormGroup to state 10002, "Listo para
     * sincronizar". Any exception is printed and the remaining rows are skipped.
     */
    public void cambiarEstadosResponseById(){
        try {
            List<FormGroupResponseFormResponse> formGroupResponseFormResponses= formGroupResponseFormDac.findByIdFormGroupResponse(idFormGroup);
            if(formGroupResponseFormResponses != null){
                for(FormGroupResponseFormResponse formGroupResponseForm : formGroupResponseFormResponses){
                    List<FormularioRespuesta> visitas = formularioRespuestaDAC.findPendientesVisitaBorrador(formGroupResponseForm.getFormulario_respuesta_id());
                    if(visitas != null){
                        for(FormularioRespuesta visita: visitas){
                            formularioRespuestaDAC.updateState(visita.getId(),"10002","Listo para sincronizar");
                        }
                    }
                    formGroupResponseDAC.findById(idFormGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts a manual, expedited sync of the responses authority limited to idFormGroup, and shows
     * a non-cancelable dialog while it runs. The receiver is unregistered only on STATUS_SUCCESS
     * or STATUS_FAIL; any other status only updates the message text.
     */
    public void syncResponses(RelativeLayout response_sync_layout) {
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait_txt));
        mProgressDialog.setCancelable(false);
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();

        ProgressBar responseSyncProgressBar = response_sync_layout.findViewWithTag("progress");
        TextView responseSyncText = response_sync_layout.findViewWithTag("lastSync");
        TextView titulo = response_sync_layout.findViewWithTag("titulo");
        titulo.setText("Sincronizando Respuestas");
        Account SYNC_ACCOUNT =  getSettings().getAccount();

        Bundle extras = new Bundle();

        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean(VelvelioResponseSyncAdapter.EXTRA_SYNC_FORM_GROUP_ONLINE, true);
        extras.putInt(VelvelioResponseSyncAdapter.EXTRA_SYNC_FORM_GROUP_ONLINE_ID, idFormGroup);

        responseSyncProgressBar.setVisibility(View.VISIBLE);
        responseSyncText.setText(R.string.txt_sync_starting);
        ContentResolver.requestSync(
                SYNC_ACCOUNT, "app.velvelio.responses", extras);

        try {
            BroadcastReceiver myReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    final BroadcastReceiver receiver = this;
                    // The broadcast may arrive off the UI thread, and the views below must be
                    // touched on it.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                int status = intent.getIntExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                                if (status == VelvelioResponseSyncAdapter.STATUS_SUCCESS) {
                                    long last_sync = getSettings().getLastResponsesSyncTime();
                                    // The last sync time is used as epoch milliseconds. A value of
                                    // 0 or less leaves the previous text in place.
                                    if (last_sync > 0) {

                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        Date date = new Date(last_sync);
                                        String formattedDateString = simpleDateFormat.format(date);
                                        String formattedDateTimeText = getString(R.string.txt_last_sync) + formattedDateString;
                                        responseSyncText.setText(formattedDateTimeText);
                                    }
                                } else {
                                    responseSyncText.setText(intent.getStringExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }
                                if (status == VelvelioResponseSyncAdapter.STATUS_SUCCESS || status == VelvelioResponseSyncAdapter.STATUS_FAIL) {

                                    response_sync_layout.setVisibility(View.GONE);
                                    responseSyncProgressBar.setVisibility(View.GONE);
                                    unregisterReceiver(receiver);
                                    // The dialog is dismissed only on this path. When
                                    // form_group_online is not 1, it stays up.
                                    if (form_group_online == 1) {
                                        finish();
                                        if (mProgressDialog.isShowing())
                                            mProgressDialog.dismiss();
                                    }

                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };

            // The three-argument registerReceiver overload exists from API 26.
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(myReceiver, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION));
            }
        } catch (Exception e) {

        }
    }

    /**
     * loading must already be created. It is made non-cancelable and handed to DraftSaverThread,
     * which is left to close it.
     */
    public void saveDraft(View view) {
        loading.setMessage(getString(R.string.txt_saving_data));
        loading.setCancelable(false);
        if (!loading.isShowing())
            loading.show();

        new DraftSaverThread(loading).start();
    }

    /**
     * The three builders fill the same fields and differ only in the sync state. This one uses 0
     * "Sin sincronizar", or 10001 for visits. The group-draft builder uses 11000 for visits, and
     * the bloqueo builder uses 2200 for non-visits. createdAt comes from getTrueTime.
     */
    public FormularioRespuesta createFormularioRespuesta(String xml) {
        FormularioRespuesta formularioRespuesta = new FormularioRespuesta();
        formularioRespuesta.setFormularioName(this.formularioName);
        formularioRespuesta.setTokenPlatform(this.tokenPlatform);
        formularioRespuesta.setTokenCategory(this.tokenCategory);
        formularioRespuesta.setTokenService(this.tokenService);
        formularioRespuesta.setTokenForm(this.tokenForm);
        formularioRespuesta.setTokenUser(getSettings().getToken());
        if(visita) {
            formularioRespuesta.setState_sincronizacion("10001");
            formularioRespuesta.setState_description_sincronizacion("Sin sincronizar visita");
        } else {
            formularioRespuesta.setState_sincronizacion("0");
            formularioRespuesta.setState_description_sincronizacion("Sin sincronizar");
        }
        formularioRespuesta.setXML(xml);
        formularioRespuesta.setCreatedAt(getTrueTime());
        formularioRespuesta.setUrlResponse(urlResponse);
        formularioRespuesta.setUrlPdf(urlPdf);
        return formularioRespuesta;
    }
    public FormularioRespuesta createFormularioRespuestaBorradorGrupoFormulario(String xml) {
        FormularioRespuesta formularioRespuesta = new FormularioRespuesta();
        formularioRespuesta.setFormularioName(this.formularioName);
        formularioRespuesta.setTokenPlatform(this.tokenPlatform);
        formularioRespuesta.setTokenCategory(this.tokenCategory);
        formularioRespuesta.setTokenService(this.tokenService);
        formularioRespuesta.setTokenForm(this.tokenForm);
        formularioRespuesta.setTokenUser(getSettings().getToken());
        if(visita) {
            formularioRespuesta.setState_sincronizacion("11000");
            formularioRespuesta.setState_description_sincronizacion("BORRADOR GRUPO FORMULARIO AUTOGUARDADO");
        } else {
            formularioRespuesta.setState_sincronizacion("0");
            formularioRespuesta.setState_description_sincronizacion("Sin sincronizar");
        }
        formularioRespuesta.setXML(xml);
        formularioRespuesta.setCreatedAt(getTrueTime());
        formularioRespuesta.setUrlResponse(urlResponse);
        formularioRespuesta.setUrlPdf(urlPdf);
        return formularioRespuesta;
    }
    public FormularioRespuesta createFormularioRespuestaBloqueo(String xml) {
        FormularioRespuesta formularioRespuesta = new FormularioRespuesta();
        formularioRespuesta.setFormularioName(this.formularioName);
        formularioRespuesta.setTokenPlatform(this.tokenPlatform);
        formularioRespuesta.setTokenCategory(this.tokenCategory);
        formularioRespuesta.setTokenService(this.tokenService);
        formularioRespuesta.setTokenForm(this.tokenForm);
        formularioRespuesta.setTokenUser(getSettings().getToken());
        if(visita) {
            formularioRespuesta.setState_sincronizacion("10001");
            formularioRespuesta.setState_description_sincronizacion("Sin sincronizar visita");
        } else {
            formularioRespuesta.setState_sincronizacion("2200");
            formularioRespuesta.setState_description_sincronizacion("Sincronido");
        }
        formularioRespuesta.setXML(xml);
        formularioRespuesta.setCreatedAt(getTrueTime());
        formularioRespuesta.setUrlResponse(urlResponse);
        formularioRespuesta.setUrlPdf(urlPdf);
        return formularioRespuesta;
    }


}
