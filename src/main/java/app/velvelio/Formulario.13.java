package app.velvelio;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.entities.database.ChoiceResume;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.DependenciaFormulario;
import app.velvelio.entities.responses.NtChoiceResume;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDependencia;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.NtFormWorkflowInfo;
import app.velvelio.entities.responses.PadreHijoVisita;
import app.velvelio.entities.responses.PreviousMessageValidation;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.gson.Gson;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Activity that shows one form. The loading task below fills the element maps and the saved-answer
 * lists, and hands each element to be shown through publishProgress.
 */
public class Formulario extends BaseActivity implements FormularioEventsActions {

    public FormularioDAC formDAO;
    public Integer formId;
    public String tokenForm;

    private DependenciasDAC dependenciasDAO;
    private ChoiceResumeDAC choiceResumeDAC;
    public Boolean visita;
    public NtFormDetail form;
    SincronizacionConexion sync;

    /**
     * Element maps are keyed by each element's own id. Every element read from the detail lands
     * here, including dependent ones that are never published, and a repeated id replaces the
     * earlier entry.
     */
    java.util.Map<Integer, NtFormInputResponse> inputMap;
    java.util.Map<Integer, NtFormListResponse> listMap;
    java.util.Map<Integer, NtFormChoiceResponse> choiceMap;
    java.util.Map<Integer, NtFormStringResponse> stringMap;
    java.util.Map<Integer, NtFormImageResponse> imagenMap;

    protected String tokenPlatform, tokenCategory, tokenService;

    private PreviousMessageValidation previousMessageValidation;
    public String urlResponse;
    public String urlPdf;
    public boolean vistaRespuesta, vistaBorrador, visitaAutoseleccion;

    /**
     * Values recorded while visitaAutoseleccion is set, taken from defaults in the detail and, for
     * choices, from saved answers. Entry tipo codes used below: 1 list item, 2 input, string or
     * image value, 3 choice marker, 4 selected choice option.
     */
    ArrayList<PadreHijoVisita> visitaPadreHijo;
    /**
     * Values taken from the response or draft being viewed, using the same tipo codes as
     * visitaPadreHijo.
     */
    ArrayList<PadreHijoVisita> listaVistaRespuestaBorrador;
    /**
     * tipoOnline 1 or 2 forces the online path, and 1 also forbids falling back from the JSON URL
     * request to requestFormDetail. It is set to 1 when a type 100 form gets no detail.
     */
    private int tipoOnline;
    private boolean isFormContentOnlineStored;
    private boolean isFormContentOnlineStrict;

    /**
     * Loads the form detail, either from the stored copy or from the server, then walks its
     * objects. The result is the stored Formulario row on success, an Exception describing a
     * failure, or null when there is no form token or a parse or IO error escapes.
     */
    private class LoadFormObjectsAsyncTask2 extends AsyncTask<Void, NtFormObject, Object> {

        AlertDialog.Builder builder;

        @Override
        protected Object doInBackground(Void... params) {
            try {
                NtFormUserResponse response = null;
                Log.e("AsyncTask2", "INICIO LoadFormObjectsAsyncTask2");

                // In response or draft view the earlier answers are parsed first so each element
                // can be matched to them. If loading fails, response stays null and the form is
                // walked with no saved answers.
                if (vistaRespuesta) {

                    try {
                        FormularioRespuestaDAC formularioRespuestaDAC = new FormularioRespuestaDAC(Formulario.this);
                        response = Conexion.parseJson(formularioRespuestaDAC.findById(getIntent().getIntExtra("f_response_id", 0)).getXML(), NtFormUserResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        createSimpleAlert(getString(R.string.alert_response_cannot_be_loaded), null, false).show();
                    }
                } else if(vistaBorrador){

                    try {
                        CampaignDAC formularioRespuestaDAC = new CampaignDAC(Formulario.this);
                        response = Conexion.parseJson(formularioRespuestaDAC.findById(getIntent().getIntExtra("borrador_id", 0)).getXML(), NtFormUserResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        createSimpleAlert(getString(R.string.alert_draft_cannot_be_loaded), null, false).show();
                    }
                }

                //obteniendo el formulario correspondiente al token

                app.velvelio.entities.database.Formulario form = null;

                // With no token the task returns null at once. A token with no stored row returns
                // an Exception carrying the not-found message.
                if(tokenForm != null) {
                    form = formDAO.findByToken(tokenForm);
                }

                if(form == null && tokenForm == null) {
                    return null;

                }else if (form == null) {
                    form = formDAO.findByToken(tokenForm);
                    if(form == null) {
                        return new Exception(getString(R.string.error_form_not_found));
                    }

                    formId = form.getId();
                }


                String jsonForm = null;

                if (form != null) {
                    jsonForm = form.getXML();
                    tokenPlatform = form.getTokenPlatform();
                    tokenCategory = form.getTokenCategory();
                    tokenService = form.getTokenService();
                    tokenForm = form.getTokenForm();
                }

                // Forms whose lowercased name contains either text are treated as type 100. That
                // type forces online loading, sets setFormGeolocalizacion to 2 and makes an
                // option-less choice end the walk as type 102.
                if(form.getFormularioName().toLowerCase().contains("control de horario") ||
                        form.getFormularioName().toLowerCase().contains("control de asistencia")){

                    form.setFormType(100);
                }

                // Any of these conditions skips the stored JSON and asks the server. The stored
                // copy is only used on the else branch.
                if (form.getFormType() == 100 || tipoOnline == 1 || tipoOnline == 2
                || isFormContentOnlineStrict || isFormContentOnlineStored) {

                    Log.e("AsyncTask2", "INICIO Formulario ON-LINE");

                    try {
                        if (form.getURLJSON() != null) {
                            try {
                                Formulario.this.form = sync.requestFormDetailJson(form);
                            } catch (Exception e) {
                                // Falling back to requestFormDetail happens only outside strict
                                // mode. In strict mode the user is offered the wireless settings
                                // or acceptance, and either button clears the counter and closes
                                // the activity. If no detail was loaded, the null check below
                                // raises NoInternetConnection.
                                if (tipoOnline != 1 && !isFormContentOnlineStrict) {
                                    Formulario.this.form = sync.requestFormDetail(form);
                                }else{
                                    builder.setMessage(R.string.txt_no_internet_for_campaign);
                                    builder.setCancelable(false);
                                    builder.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new  Intent("android.settings.WIRELESS_SETTINGS");
                                            startActivity(intent);
                                            eliminarContador();
                                            finish();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            eliminarContador();
                                            finish();
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }
                        } else {
                            Formulario.this.form = sync.requestFormDetail(form);
                        }

                        // The fetched detail is written back to the stored row as JSON. A failure
                        // here is ignored so the online detail is still used.
                        try {
                            if (Formulario.this.form != null) {
                                form.setXML(Conexion.writeJson(Formulario.this.form));
                                formDAO.update(form);
                            }
                        } catch (Exception e) {
                            ;
                        }

                        // No detail ends the online path with NoInternetConnection, which the
                        // catch below returns to the caller.
                        if (Formulario.this.form == null) {
                            if (form.getFormType() == 100)
                                tipoOnline = 1;
                            throw new NoInternetConnection();
                        }

                        // Server states for a disallowed connection type or unauthorized access
                        // disable access in the settings. They return NotAuthorizedException
                        // carrying the server's description.
                        if (Formulario.this.form.getState() == Response.RESPONSE_NOT_ALLOWED_CONNECTION_TYPE
                                || Formulario.this.form.getState() == Response.RESPONSE_NOT_AUTHORIZED_ACCESS) {
                            getSettings().disableAccess();
                            return new NotAuthorizedException(Formulario.this.form.getState_description());
                        }

                        if (form.getFormType() == 100)
                            Formulario.this.form.setFormGeolocalizacion(2);

                    } catch (NoInternetConnection e) {
                        // These failures are returned as the task result instead of thrown. Any
                        // other exception here is not caught in this block.
                        e.printStackTrace();
                        return e;
                    } catch (IllegalStateException e) {

                        e.printStackTrace();
                        return e;
                    } catch (EmptyResponse e) {
                        e.printStackTrace();
                        return e;
                    }
                    Log.e("AsyncTask2", "FIN Formulario ON-LINE");


                } else {

                    // The literal text "null" counts as no stored copy, the same as a null column.
                    if (jsonForm != null && !jsonForm.equals("null")) {
                        Formulario.this.form = Conexion.parseJson(jsonForm, NtFormDetail.class);
                    } else {

                        // A null detail or any exception in this block, including the downloads,
                        // ends the task with Exception("errorxml").
                        try {

                            // The JSON URL is tried first, and any failure there falls back to
                            // requestFormDetail.
                            if (form.getURLJSON() != null) {
                                try {

                                    Formulario.this.form = sync.requestFormDetailJson(form);
                                } catch (Exception e) {
                                    Formulario.this.form = sync.requestFormDetail(form);
                                }
                            } else {
                                Formulario.this.form = sync.requestFormDetail(form);
                            }

                            if (Formulario.this.form == null)
                                return new Exception("errorxml");

                            // The row is read again by id. Only when its stored JSON is still
                            // empty is the detail saved and the dependencies and option resume
                            // downloaded.
                            form = formDAO.findById(form.getId());
                            if (form.getXML() == null || form.getXML().equals("null")) {
                                form.setXML(Conexion.writeJson(Formulario.this.form));
                                formDAO.update(form);


                                if (form != null && form.getXML() != null && form.getURLJSONDependencias() != null) {

                                    Log.e("AsyncTask2", "Inicio Dependencia");

                                    NtFormDependencia dependencia = sync.requestFormDetailDependenciaJson(form.getURLJSONDependencias());

                                    if(dependencia != null){

                                        // Old dependency rows for this form token are removed
                                        // before inserting, so downloading again does not
                                        // duplicate them.
                                        dependenciasDAO.deleteDependenciaForm(form.getTokenForm());

                                        // Both lists map fields the same way. Rows from getHli()
                                        // get tipo_padre 1 and rows from getHco() get tipo_padre
                                        // 2.
                                        if(dependencia.getHli() != null){
                                            for(DependenciaFormulario item: dependencia.getHli()){
                                                Dependencia dependenciaRow = new Dependencia();
                                                dependenciaRow.setId_interno_form(form.getId());
                                                dependenciaRow.setNt_choice(item.getH2());
                                                dependenciaRow.setNt_choice_option(item.getH6());
                                                dependenciaRow.setNt_image(item.getH3());
                                                dependenciaRow.setNt_input_text(item.getH1());
                                                dependenciaRow.setNt_lista(item.getH4());
                                                dependenciaRow.setNt_string(item.getH5());
                                                dependenciaRow.setPadre(Integer.valueOf(item.getP()));
                                                dependenciaRow.setTipo_padre(1);
                                                dependenciaRow.setToken_form(form.getTokenForm());
                                                dependenciasDAO.create(dependenciaRow);
                                            }
                                        }

                                        if(dependencia.getHco() != null){
                                            for(DependenciaFormulario item: dependencia.getHco()){
                                                Dependencia dependenciaRow = new Dependencia();
                                                dependenciaRow.setId_interno_form(form.getId());
                                                dependenciaRow.setNt_choice(item.getH2());
                                                dependenciaRow.setNt_choice_option(item.getH6());
                                                dependenciaRow.setNt_image(item.getH3());
                                                dependenciaRow.setNt_input_text(item.getH1());
                                                dependenciaRow.setNt_lista(item.getH4());
                                                dependenciaRow.setNt_string(item.getH5());
                                                dependenciaRow.setPadre(Integer.valueOf(item.getP()));
                                                dependenciaRow.setTipo_padre(2);
                                                dependenciaRow.setToken_form(form.getTokenForm());
                                                dependenciasDAO.create(dependenciaRow);
                                            }
                                        }


                                    }

                                    Log.e("AsyncTask2", "FIN Dependencia");



                                }

                                if (form != null && form.getXML() != null && form.getFormOptionResumeURLJSON() != null) {

                                    Log.e("AsyncTask2", "Inicio FormOptionResume");

                                    NtChoiceResume item = sync.requestFormFormOptionResumeJson(form.getFormOptionResumeURLJSON());

                                    if(item != null){

                                        // Old resume rows for the token are removed first, for the
                                        // same reason as the dependencies.
                                        choiceResumeDAC.deleteChoiceResumeForm(form.getTokenForm());

                                        if(item.getNtListChoiceOptionResume() != null){

                                            for(app.velvelio.entities.responses.ChoiceResume i: item.getNtListChoiceOptionResume()){

                                                ChoiceResume c = new ChoiceResume();
                                                c.setList_id(i.getNtListChoiceOptionResumeNtListId());
                                                c.setLista_item_id(i.getNtListChoiceOptionResumeListaItemId());
                                                c.setChoice_id(i.getNtListChoiceOptionResumeNtChoiceId());
                                                c.setChoice_option_id(i.getNtListChoiceOptionResumeNtChoiceOptionId());
                                                c.setText(i.getNtListChoiceOptionResumeText());
                                                c.setForm_token(form.getTokenForm());

                                                choiceResumeDAC.create(c);
                                            }
                                        }
                                    }

                                    Log.e("AsyncTask2", "FIN FormChoiceDetail");
                                }
                            }

                        } catch (Exception e){
                            return new Exception("errorxml");
                        }
                    }
                }

                // Attach the detail to the row returned as the task result.
                form.setNtFormDetail(Formulario.this.form);

                urlResponse = Formulario.this.form.getUrlResponse();
                urlPdf = Formulario.this.form.getUrlPdf();

                // A detail without a validation message keeps the value held from before.
                if (Formulario.this.form.getPreviousMessageValidation() != null)
                    previousMessageValidation = Formulario.this.form.getPreviousMessageValidation();

                ArrayList<Object> formObjects = Formulario.this.form.getNt_form_object();

                // An empty object list marks the form as type 101. A null list leaves the type
                // unchanged. In both cases nothing is published.
                if(formObjects != null && formObjects.isEmpty()){
                    form.setFormType(101);
                }

                if (formObjects != null) {

                    Log.e("AsyncTask2", "INICIO Object obj : formObjects");

                    int iterator = 0;

                    // Objects are handled in detail order, so elements reach publishProgress in
                    // that order. Each raw object is converted by NtFormObject.getElemento, and a
                    // result of any type not tested below is skipped.
                    for (Object obj : formObjects) {
                        Log.e("AsyncTask2", "INICIO Object " + iterator);
                        obj = NtFormObject.getElemento(obj);
                        iterator++;
                        Log.e("AsyncTask2", "FIN getElemento ---->");

                        if (obj instanceof NtFormInputResponse) {

                            NtFormInputResponse wrapper = (NtFormInputResponse) obj;
                            inputMap.put(wrapper.getInput_id(), wrapper);

                            // visitaPadreHijo is used here and in the list and choice branches
                            // without a null check, so it must exist whenever visitaAutoseleccion
                            // is set.
                            if(visitaAutoseleccion && wrapper.getInputValue() != null){
                                PadreHijoVisita item = new PadreHijoVisita();
                                item.setTipo(2);
                                item.setValor(wrapper.getInputValue());
                                item.setId(wrapper.getInput_id());

                                visitaPadreHijo.add(item);

                            }

                            // A dependent input without its own value is published only when a
                            // saved answer matches it. With a value it is published directly.
                            // Inputs with no dependency are always published, after any saved
                            // answer is recorded.
                            if (wrapper.getDependencia() != null || wrapper.getDependenciaNumPadres() != 0) {

                                if ((visitaPadreHijo == null && visitaAutoseleccion) || (wrapper.getValue() == null || wrapper.getValue().equals(""))) {
                                    //vista de respuesta
                                    if (response != null && response.getInputResponseList() != null && !response.getInputResponseList().isEmpty()) {

                                        for (NtFormInputUserResponse listResponse : response.getInputResponseList()) {
                                            try {
                                                if (String.valueOf(wrapper.getInput_id()).equals(listResponse.getInput_id())) {

                                                    PadreHijoVisita item = new PadreHijoVisita();
                                                    item.setTipo(2);
                                                    item.setValor(listResponse.getInput_respuesta());
                                                    item.setId(wrapper.getInput_id());

                                                    // For input type 30 with saved images, the value
                                                    // becomes the image list serialized by Gson inside
                                                    // {'images': ...}, replacing the text answer. With
                                                    // two saved images, that list holds two entries.
                                                    if (wrapper.getInput_tipo() == 30 && listResponse.getListImages() != null && !listResponse.getListImages().isEmpty())
                                                        item.setValor("{'images': " + new Gson().toJson(listResponse.getListImages()) + "}");

                                                    listaVistaRespuestaBorrador.add(item);

                                                    publishProgress(wrapper);

                                                    // Only the first saved answer with a matching id is
                                                    // used.
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                // A failing comparison skips that saved answer and
                                                // moves on to the next.
                                                ;
                                            }
                                        }
                                    }
                                }
                                else {
                                    publishProgress(wrapper);
                                }
                            } else { // Dependencia es null

                                //vista de respuesta
                                if (response != null && response.getInputResponseList() != null && !response.getInputResponseList().isEmpty()) {

                                    for (NtFormInputUserResponse listResponse : response.getInputResponseList()) {
                                        try {
                                            if (String.valueOf(wrapper.getInput_id()).equals(listResponse.getInput_id())) {

                                                PadreHijoVisita item = new PadreHijoVisita();
                                                item.setTipo(2);
                                                item.setValor(listResponse.getInput_respuesta());
                                                item.setId(wrapper.getInput_id());

                                                if (wrapper.getInput_tipo() == 30 && listResponse.getListImages() != null && !listResponse.getListImages().isEmpty())
                                                    item.setValor("{'images': " + new Gson().toJson(listResponse.getListImages()) + "}");

                                                listaVistaRespuestaBorrador.add(item);

                                                break;
                                            }
                                        } catch (Exception e) {
                                            ;
                                        }
                                    }
                                }

                                publishProgress(wrapper);
                            }
                        }

                        else if (obj instanceof NtFormChoiceResponse) {
                            NtFormChoiceResponse wrapper = (NtFormChoiceResponse) obj;
                            // getChoice_option() is iterated without a null check here, below and
                            // at the type 100 test, so every choice must carry an option list,
                            // possibly empty.
                            choiceMap.put(wrapper.getChoice_id(), wrapper);

                            boolean seleccionChoice = false;

                            if(visitaAutoseleccion) {
                                boolean seleccionVisita = false;

                                // Options flagged as selected are recorded as tipo 4. An unflagged
                                // option is looked up among the saved choice answers instead.
                                for (NtFormChoiceOptionResponse optionResponse : wrapper.getChoice_option()) {
                                    if (optionResponse.getChoiceOptionSelected() != null && optionResponse.getChoiceOptionSelected()) {
                                        PadreHijoVisita item = new PadreHijoVisita();
                                        item.setTipo(4);
                                        item.setValor(String.valueOf(optionResponse.getChoice_option_id()));
                                        item.setId(wrapper.getChoice_id());

                                        visitaPadreHijo.add(item);
                                        seleccionVisita = true;

                                    } else { //Busco si esta por el response
                                        if (response != null && response.getInputResponseList() != null && !response.getInputResponseList().isEmpty()) {

                                            for (NtFormChoiceOptionUserResponse listResponse : response.getChoiceResponseList()) {
                                                try {
                                                    if (String.valueOf(optionResponse.getChoice_option_id()).equals(listResponse.getChoice_option_id())) {

                                                        PadreHijoVisita item = new PadreHijoVisita();
                                                        item.setTipo(4);
                                                        item.setValor(String.valueOf(optionResponse.getChoice_option_id()));
                                                        item.setId(wrapper.getChoice_id());

                                                        visitaPadreHijo.add(item);
                                                        seleccionVisita = true;
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    ;
                                                }

                                            }
                                        }
                                    }

                                }

                                // In autoselection a single tipo 3 marker follows all option
                                // entries of the choice, while in the response view below a marker
                                // follows each matched option. For example, options 7 and 9
                                // selected in choice 12 give (4,"7"), (4,"9"), (3,"") here but
                                // (4,"7"), (3,""), (4,"9"), (3,"") below.
                                if(seleccionVisita){
                                    PadreHijoVisita item = new PadreHijoVisita();
                                    item.setTipo(3);
                                    item.setValor("");
                                    item.setId(wrapper.getChoice_id());

                                    visitaPadreHijo.add(item);
                                }

                            } else {

                                if (response != null && response.getChoiceResponseList() != null && !response.getChoiceResponseList().isEmpty()) {

                                    for (NtFormChoiceOptionResponse optionResponse : wrapper.getChoice_option()) {

                                        for (NtFormChoiceOptionUserResponse listResponse : response.getChoiceResponseList()) {

                                            try {
                                                if (String.valueOf(optionResponse.getChoice_option_id()).equals(listResponse.getChoice_option_id())) {

                                                    PadreHijoVisita item = new PadreHijoVisita();
                                                    item.setTipo(4);
                                                    item.setValor(String.valueOf(optionResponse.getChoice_option_id()));
                                                    item.setId(wrapper.getChoice_id());

                                                    listaVistaRespuestaBorrador.add(item);
                                                    seleccionChoice = true;

                                                    // each matched option is followed by its choice marker
                                                    PadreHijoVisita itemChoice = new PadreHijoVisita();
                                                    itemChoice.setTipo(3);
                                                    itemChoice.setValor("");
                                                    itemChoice.setId(wrapper.getChoice_id());

                                                    listaVistaRespuestaBorrador.add(itemChoice);

                                                    break;
                                                }
                                            } catch (Exception e) {
                                                ;
                                            }
                                        }
                                    }
                                }
                            }

                            // For a type 100 form, a choice with no options marks the form type
                            // 102 and returns at once, so later objects are neither stored nor
                            // published.
                            if(form.getFormType() == 100 && wrapper.getChoice_option().isEmpty()) {
                                form.setFormType(102);
                                return form;

                            }else if (wrapper.getDependencia() != null || wrapper.getDependenciaNumPadres() != 0 || hijosConDependencia(wrapper)) {

                                // Dependent choices are those with their own dependency, with
                                // parents, or for which hijosConDependencia is true. They are
                                // published when hijosConChoiceSeleccionado is true, unless
                                // visitaPadreHijo is null during autoselection. Otherwise they are
                                // published only when a saved option matched. seleccionChoice is
                                // set only outside autoselection, so in that mode the saved-answer
                                // route never publishes. Choices with no dependency are always
                                // published.
                                if ((visitaPadreHijo == null && visitaAutoseleccion) || !hijosConChoiceSeleccionado(wrapper)) {
                                    //vista de respuesta
                                    if (response != null && response.getChoiceResponseList() != null && !response.getChoiceResponseList().isEmpty() && seleccionChoice){
                                        publishProgress(wrapper);
                                    }

                                } else{
                                    publishProgress(wrapper);
                                }

                            } else {
                                publishProgress(wrapper);
                            }

                        }

                        else if (obj instanceof NtFormStringResponse) {

                            NtFormStringResponse wrapper = (NtFormStringResponse) obj;
                            stringMap.put(wrapper.getString_id(), wrapper);

                            // Dependent strings have no default-value route and are published only
                            // when a saved answer matches. Strings without dependency are always
                            // published.
                            if(wrapper.getDependencia() != null || wrapper.getDependenciaNumPadres() != 0) {

                                if (response != null && response.getInputResponseList() != null && !response.getInputResponseList().isEmpty()) {

                                    for (NtFormInputUserResponse listResponse : response.getInputResponseList()) {
                                        try {
                                            if (String.valueOf(wrapper.getString_id()).equals(listResponse.getInput_id())) {

                                                PadreHijoVisita item = new PadreHijoVisita();
                                                item.setTipo(2);
                                                item.setValor(listResponse.getInput_respuesta());
                                                item.setId(wrapper.getString_id());

                                                listaVistaRespuestaBorrador.add(item);

                                                publishProgress(wrapper);

                                                break;

                                            }
                                        } catch (Exception e) {
                                            ;
                                        }
                                    }
                                }

                            } else {

                                if (response != null && response.getInputResponseList() != null && !response.getInputResponseList().isEmpty()) {

                                    for (NtFormInputUserResponse listResponse : response.getInputResponseList()) {
                                        try {
                                            if (String.valueOf(wrapper.getString_id()).equals(listResponse.getInput_id())) {

                                                PadreHijoVisita item = new PadreHijoVisita();
                                                item.setTipo(2);
                                                item.setValor(listResponse.getInput_respuesta());
                                                item.setId(wrapper.getString_id());

                                                listaVistaRespuestaBorrador.add(item);

                                                break;

                                            }
                                        } catch (Exception e) {
                                            ;
                                        }
                                    }
                                }

                                publishProgress(wrapper);
                            }
                        }

                        else if (obj instanceof NtFormImageResponse) {

                            NtFormImageResponse wrapper = (NtFormImageResponse) obj;
                            imagenMap.put(wrapper.getImageId(), wrapper);

                            // Images follow the same publishing rule as strings.
                            if(wrapper.getDependencia() != null || wrapper.getDependenciaNumPadres() != 0) {

                                if (response != null && response.getInputResponseList() != null && !response.getInputResponseList().isEmpty()) {

                                    for (NtFormInputUserResponse listResponse : response.getInputResponseList()) {

                                        try {
                                            if (String.valueOf(wrapper.getImageId()).equals(listResponse.getInput_id())) {

                                                PadreHijoVisita item = new PadreHijoVisita();
                                                item.setTipo(2);
                                                item.setValor(listResponse.getInput_respuesta());
                                                item.setId(wrapper.getImageId());

                                                listaVistaRespuestaBorrador.add(item);

                                                publishProgress(wrapper);

                                                break;
                                            }
                                        } catch (Exception e) {
                                            ;
                                        }
                                    }
                                }
                            } else {

                                if (response != null && response.getInputResponseList() != null && !response.getInputResponseList().isEmpty()) {

                                    for (NtFormInputUserResponse listResponse : response.getInputResponseList()) {
                                        try {
                                            if (String.valueOf(wrapper.getImageId()).equals(listResponse.getInput_id())) {

                                                PadreHijoVisita item = new PadreHijoVisita();
                                                item.setTipo(2);
                                                item.setValor(listResponse.getInput_respuesta());
                                                item.setId(wrapper.getImageId());

                                                listaVistaRespuestaBorrador.add(item);

                                                break;
                                            }
                                        } catch (Exception e) {
                                            ;
                                        }
                                    }
                                }

                                publishProgress(wrapper);
                            }
                        }

                        else if (obj instanceof NtFormListResponse) {
                            NtFormListResponse wrapper = (NtFormListResponse) obj;
                            listMap.put(wrapper.getList_id(), wrapper);

                            // In autoselection a list default value is recorded as tipo 1.
                            if(visitaAutoseleccion && wrapper.getListValue() != null){
                                PadreHijoVisita item = new PadreHijoVisita();
                                item.setTipo(1);
                                item.setValor(wrapper.getListValue());
                                item.setId(wrapper.getList_id());

                                visitaPadreHijo.add(item);

                            }

                            // Lists follow the same publishing rule as inputs: a dependent list
                            // without its own value needs a matching saved answer.
                            if (wrapper.getDependencia() != null || wrapper.getDependenciaNumPadres() != 0) {

                                if ((visitaPadreHijo == null && visitaAutoseleccion) || (wrapper.getValue() == null || wrapper.getValue().equals(""))) {
                                    //vista de respuesta
                                    if (response != null && response.getListResponseList() != null && !response.getListResponseList().isEmpty()) {

                                        for (NtFormListUserResponse listResponse : response.getListResponseList()) {
                                            try {
                                                if (String.valueOf(wrapper.getList_id()).equals(listResponse.getListId())) {

                                                    PadreHijoVisita item = new PadreHijoVisita();
                                                    item.setTipo(1);
                                                    item.setValor(String.valueOf(listResponse.getItemId()));
                                                    item.setId(wrapper.getList_id());

                                                    listaVistaRespuestaBorrador.add(item);

                                                    publishProgress(wrapper);

                                                    break;
                                                }
                                            } catch (Exception e) {
                                                ;
                                            }
                                        }
                                    }
                                }
                                else {
                                    publishProgress(wrapper);
                                }
                            } else { // Dependencia es null

                                //vista de respuesta
                                if (response != null && response.getListResponseList() != null && !response.getListResponseList().isEmpty()) {

                                    for (NtFormListUserResponse listResponse : response.getListResponseList()) {
                                        try {
                                            if (wrapper.getList_id() == listResponse.getListId()) {
                                                PadreHijoVisita item = new PadreHijoVisita();
                                                item.setTipo(1);
                                                item.setValor(String.valueOf(listResponse.getItemId()));
                                                item.setId(wrapper.getList_id());

                                                listaVistaRespuestaBorrador.add(item);

                                                break;
                                            }
                                        } catch (Exception e) {
                                            ;
                                        }

                                    }
                                }

                                publishProgress(wrapper);
                            }
                        }

                        else if (obj instanceof NtFormWorkflowInfo) {
                            // Workflow info is not stored in a map and is always published.
                            NtFormWorkflowInfo wrapper = (NtFormWorkflowInfo) obj;
                            publishProgress(wrapper);
                        }
                    }

                    Log.e("AsyncTask2", "FIN Object obj : formObjects");
                }
                // Reached on success. The returned row carries the detail and any type set above.
                return form;

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Parse and IO errors end the task with null, the same result as a missing token.
            return null;
        }

    }
}
