package app.velvelio;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.async.AsyncFormSender;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormGeoRestriction;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.PadreHijoVisita;
import app.velvelio.entities.responses.PreviousMessageValidation;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import java.util.ArrayList;

public class Formulario extends BaseActivity implements FormularioEventsActions {

    Context contexto;

    public NtFormDetail form;
    protected String formularioName;
    public String tokenForm;
    public LinearLayout formItemList;

    protected ProgressDialog loading; //progress dialog

    protected int formType;
    protected int geolocalizadaType;

    private Boolean showTaskButton;

    // Control de Contador
    private int numeroContador;

    /**
     * For type 100 forms this is cleared by the five-minute timer started after loading.
     */
    public boolean contestarControlHorario;
    private boolean isFormContentOnlineStrict;
    private boolean isFormContentOnlineStored;

    protected AsyncFormSender senderThread;
    private Boolean showDraftButton;

    /**
     * Connectivity mode for loading. On connection failure, 1 and 2 are checked together with the
     * strict and stored flags, and 3 is set when the user continues offline.
     */
    private int tipoOnline;
    private PreviousMessageValidation previousMessageValidation;
    private NtFormGeoRestriction ntFormGeoRestriction;

    /**
     * Shared by the draft and response views of non-complex forms, which render it with different
     * modes.
     */
    ArrayList<PadreHijoVisita> listaVistaRespuestaBorrador;
    ArrayList<PadreHijoVisita> visitaPadreHijo;

    NtFormUserResponse respuestaAutoCompletar;

    public Boolean visita;
    public boolean vistaBorrador;
    public boolean vistaRespuesta;
    /**
     * The background result is one of four kinds: null, a connection exception, another Exception,
     * or a database Formulario. onPostExecute handles each with a dialog or by rendering the form.
     */
    private class LoadFormObjectsAsyncTask extends AsyncTask<Void,NtFormObject,Object> {

        AlertDialog.Builder builder; // alertDialog

        @Override
        protected void onPostExecute(Object result) {
            // The entry date is saved before any check. Every load attempt records it, including
            // ones that end in an error dialog or a developer-options return.
            saveEntryDateForm(tokenForm);
            if(loading.isShowing()){loading.dismiss();}
            CheckMockSettings checkMockSettings = new CheckMockSettings(contexto);
            if(!checkMockSettings.checkDeveloperOptionsIsEnableCall(settings, Formulario.this,contexto)){
                return;
            }
            // These prompts are raised before the result is examined, so they also appear when the
            // load failed or the developer-options check passed with an error result.
            if(previousMessageValidation!=null){
                validatePreviousMessage(tokenForm, previousMessageValidation);
            } else if (ntFormGeoRestriction != null && ntFormGeoRestriction.getPreviousMessage()!=null) {
                validatePreviousMessageGeoRestriction(ntFormGeoRestriction);
            }

            if(result==null){
                builder.setMessage(R.string.unknown_error);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        Formulario.this.finish();
                    }
                });
                builder.create().show();
                return;
            }else if(result instanceof NoInternetConnection || result instanceof NoStableConnectionException){
                // In strict online mode (tipoOnline 1 or the strict flag) there is no offline
                // fallback. The user can only open wireless settings or close, and both end the
                // activity.
                if(tipoOnline==1||isFormContentOnlineStrict) {
                    builder.setMessage(R.string.txt_no_internet_for_campaign);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity finishes right after opening wireless settings, so the
                            // user has to reopen the form once connected.
                            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                            startActivity(intent);
                            eliminarContador();
                            Formulario.this.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            eliminarContador();
                            Formulario.this.finish();
                        }
                    });
                    builder.create().show();
                }else if(tipoOnline==2 || isFormContentOnlineStored){
                    builder.setMessage(R.string.txt_no_internet_for_campaign_semi_online);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                            startActivity(intent);
                            eliminarContador();
                            Formulario.this.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.txt_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            eliminarContador();
                            Formulario.this.finish();
                        }
                    });
                    builder.setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Complex forms reload through this same task, others through
                            // LoadFormObjectsAsyncTask2, so the choice must match the path used
                            // for the first load.
                            boolean isFormComplex = tipoDependenciaFormulario();

                            // Continue without connection: switch to offline mode and reload
                            tipoOnline=3;
                            // Both flags must be cleared along with the mode change. Otherwise the
                            // reload hits the strict or stored branch again on the next connection
                            // failure and shows this same dialog instead of loading offline.
                            isFormContentOnlineStrict=false;
                            isFormContentOnlineStored=false;

                            if(isFormComplex){
                                LoadFormObjectsAsyncTask b = new LoadFormObjectsAsyncTask();
                                b.execute();
                            }else{
                                LoadFormObjectsAsyncTask2 a = new LoadFormObjectsAsyncTask2();
                                a.execute();
                            }
                        }
                    });
                    builder.create().show();
                }
                return;
            }else if(result instanceof Exception){
                Exception e = (Exception) result;
                // The resync offer depends on an exact match with the message "errorxml". Any
                // other exception falls through to the generic alert that shows its message.
                if("errorxml".equals(e.getMessage())){
                    builder.setMessage(R.string.error_xml);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            eliminarContador();
                            Formulario.this.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_sincronizar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            obtenerXMLFormulario reenviar;
                            try {
                                // If starting the re-download throws, the counter is removed and
                                // the activity closes rather than leaving the form empty.
                                if(loading.isShowing()){loading.dismiss();}
                                reenviar = new obtenerXMLFormulario();
                                reenviar.execute();
                            } catch (Exception exception) {
                                eliminarContador();
                                Formulario.this.finish();
                            }
                        }
                    });
                    builder.create().show();
                    return;
                }
                builder.setMessage(e.getMessage());
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        Formulario.this.finish();
                    }
                });
                builder.create().show();
                return;
            }
            else if(result instanceof app.velvelio.entities.database.Formulario){

                app.velvelio.entities.database.Formulario formulario = (app.velvelio.entities.database.Formulario) result;
                NtFormDetail mForm = formulario.getNtFormDetail();
                formType = formulario.getFormType();

                geolocalizadaType = mForm.getFormGeolocalizacion();

                // Check form type
                if (formulario.getFormType() == 101) {
                    getFormConstructor().addFormEmpty();
                }else if(formulario.getFormType() == 102){
                    getFormConstructor().addFormEmptyHorario();
                }else if (formulario.getFormType() ==2) {
                    // The developer-options check is repeated here because type 2 is sent at once
                    // through AsyncFormSender without user input. Returning here leaves the title
                    // unset and skips the draft and visit restore.
                    CheckMockSettings checkMockSettings2 = new CheckMockSettings(contexto);
                    if(!checkMockSettings2.checkDeveloperOptionsIsEnableCall(settings, Formulario.this,contexto)){
                        return;
                    }
                    senderThread = new AsyncFormSender(Formulario.this, formItemList, null,formulario.getFormType(),0);
                    senderThread.execute();
                }
                else if(getIntent().hasExtra("f_response_id")){
                    try {
                        FormularioRespuestaDAC respuestaDAC = new FormularioRespuestaDAC(Formulario.this);

                        FormularioRespuesta respuesta = respuestaDAC.findById(getIntent().getIntExtra("f_response_id",0));

                        // On Android the default charset is UTF-8, so getBytes() followed by a
                        // UTF-8 decode yields the same text.
                        String json  = new String(respuesta.getXML().getBytes(),"UTF-8");

                        boolean isFormComplex = tipoDependenciaFormulario();

                        // Only complex forms parse the stored JSON. Other forms ignore it and
                        // render from listaVistaRespuestaBorrador in mode 3, as the response view
                        // below does.
                        if(isFormComplex) {
                            NtFormUserResponse userResponse = Conexion.parseJson(json, NtFormUserResponse.class);
                            getFormConstructor().loadUserResponse(userResponse);
                        }
                        else
                            getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false, 3, false);
                    }catch(Exception e){
                        e.printStackTrace();
                        createSimpleAlert(getString(R.string.alert_draft_cannot_be_loaded), null, false).show();
                    }
                }
                else {
                    // Evaluate if the save as draft button will be shown
                    if(formulario.getFormOnlineResponse() != 1){
                        if (showDraftButton && formulario.getFormType() != 100) {
                            if(!visita){
                                if(formulario.getFormOnlineResponse() != 1){
                                    if (mForm.getDisableDraft() != null && form.getDisableDraft()) {
                                        findViewById(R.id.draftSaver).setVisibility(View.GONE); // hide save as draft button
                                    } else {
                                        findViewById(R.id.draftSaver).setVisibility(View.VISIBLE); // activate show as draft button
                                    }
                                }
                            }
                        }
                    }

                    // Render location confirmation button if needed
                    getFormConstructor().addConfirmLocation(mForm.getFormGeolocalizacion(), formulario.getFormType());

                    // Construct the send button
                    getFormConstructor().addSendButton(formulario.getFormType());
                    NtFormStringResponse stringResponse = new NtFormStringResponse();

                    if (formulario.getFormType() == 100) {
                        getFormConstructor().addTextoControlHorario(getString(R.string.texto_control_horario));
                    }

                    ImageView tareasLauncher = (ImageView) findViewById(R.id.new_task_general);
                    ImageView vwTareas = (ImageView) findViewById(R.id.view_tasks);

                    // Task buttons are only made visible here, when the user has task permission
                    // and showTaskButton is set. Otherwise they keep their layout visibility.
                    if(settings.hasPermissionToTaskFuncionality() && showTaskButton) {
                        tareasLauncher.setVisibility(View.VISIBLE);
                        vwTareas.setVisibility(View.VISIBLE);
                    }

                }

                // Set Title
                formularioName = mForm.getFormTitle();
                TextView tituloFormulario = (TextView)findViewById(R.id.tituloFormulario);
                // A positive counter is appended to the title, e.g. name "Check" with
                // numeroContador 2 gives "Check 2". Zero or less shows the name alone.
                if(numeroContador >0){
                    tituloFormulario.setText(formularioName +" " + numeroContador);
                }else{
                    tituloFormulario.setText(formularioName);
                }

                // Just restore a draft if it exist
                if(getIntent().hasExtra("borrador_id")){
                    try {
                        CampaignDAC campaignDAC = new CampaignDAC(Formulario.this);
                        Campaign campaign = campaignDAC.findById(getIntent().getIntExtra("borrador_id", 0));
                        boolean isFormComplex = tipoDependenciaFormulario();

                        if(isFormComplex){
                            NtFormUserResponse userResponse = Conexion.parseJson(campaign.getXML(), NtFormUserResponse.class);
                            getFormConstructor().loadUserResponse(userResponse);
                        }else if (vistaBorrador){
                            // Show and dismiss are each guarded by isShowing, so an already
                            // visible dialog is not shown twice or dismissed when hidden.
                            if(!loading.isShowing()){loading.show();}
                            getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true, 4, false);
                            if(loading.isShowing()){loading.dismiss();}
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        createSimpleAlert(getString(R.string.alert_draft_cannot_be_loaded), null, false).show();
                    }
                }else if(getIntent().hasExtra("formRespuesta")){
                    try {
                        boolean isFormComplex = tipoDependenciaFormulario();

                        if(isFormComplex){
                            getFormConstructor().loadUserResponseAutoRespuesta(respuestaAutoCompletar);
                        }else if (vistaRespuesta){
                            if(!loading.isShowing()){loading.show();}
                            getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false, 3, false);
                            if(loading.isShowing()){loading.dismiss();}
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if(getIntent().hasExtra("visitaPadreHijo")){
                    if(!loading.isShowing()){loading.show();}
                    getFormConstructor().loadUserResponsePadreHijo(visitaPadreHijo, false, 1, false);
                    if(loading.isShowing()){loading.dismiss();}
                }else if(getIntent().hasExtra("visitaSeleccion")){
                    if(!loading.isShowing()){loading.show();}
                    // Selection visits render in mode 2 and then hide choice options that the
                    // visit list already selected.
                    getFormConstructor().loadUserResponsePadreHijo(visitaPadreHijo, true, 2, false);
                    getFormConstructor().ocultarChoiceOptionsSeleccionados(visitaPadreHijo);
                    if(loading.isShowing()){loading.dismiss();}
                }

                // Time-control form: the answer window closes after five minutes
                if(formType == 100){
                    // With the interval equal to the total time, onTick does nothing useful. Only
                    // onFinish matters, clearing contestarControlHorario after 300000 ms (five
                    // minutes).
                    CountDownTimer countDownTimer = new CountDownTimer(300000, 300000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            contestarControlHorario = false;
                            return;
                        }
                    }.start();
                }

                // The workflow check runs only when the token contains "workf" and the form
                // enables minimizing previous workflow responses. A null token skips it.
                if (formulario.getTokenForm()!=null && mForm!=null && formulario.getTokenForm().contains("workf") && mForm.getMinimizeWorkflowPreviousResponsesApps()) {
                    initWorkflowMinimizeValidateLastWorkflow();
                }
                Log.e("LoadFormObjectsAsync", "Inicio");

            }
        }
    }

}
