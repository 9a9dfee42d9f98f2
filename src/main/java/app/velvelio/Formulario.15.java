package app.velvelio;
import android.os.AsyncTask;
import android.util.Log;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.entities.responses.FormListAllItemsResponse;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormGeoRestriction;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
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
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Formulario extends BaseActivity implements FormularioEventsActions {

    public  String  urlResponse;
    public  String  urlPdf;


    Map<Integer,NtFormInputResponse> inputMap;
    Map<Integer,NtFormStringResponse> stringMap;
    Map<Integer,NtFormListResponse> listMap;
    Map<Integer,NtFormChoiceResponse> choiceMap;
    Map<Integer,NtFormImageResponse> imagenMap;


    public  Integer           formId;
    public  NtFormDetail      form;
    public  FormularioDAC     formDAO;
    SincronizacionConexion sync;

    private Boolean showTaskButton;
    public String  tokenForm;
    public Boolean visita;
    public boolean visitaAutoseleccion;
    /**
     * Values 1 and 2 force the online load. A type 100 form sets it to 1 when the fetch returns
     * nothing.
     */
    private int tipoOnline;
    /**
     * Set only when a fetched detail is cached successfully.
     */
    private String serverTime = null;
    private int numeroContador;

    /**
     * Ids of child elements whose parent has a value. It is filled while elements are added and
     * consulted by dependent lists.
     */
    public ArrayList<Integer> listaHijosOk;
    ArrayList<PadreHijoVisita> visitaPadreHijo;
    private PreviousMessageValidation previousMessageValidation;

    private NtFormGeoRestriction ntFormGeoRestriction;
    private boolean isFormContentOnlineStrict , isFormContentOnlineStored;

    protected String tokenPlatform;
    protected String tokenCategory;
    protected String tokenService;

    /**
     * Loads the form definition off the UI thread and publishes each element so the constructor
     * adds it to the screen.
     */
    private class LoadFormObjectsAsyncTask extends AsyncTask<Void, NtFormObject, Object> {

        FormularioDAC formDAO;

        /**
         * Result contract: the loaded database record on success, an Exception instance (returned,
         * not thrown) for failures the caller must show, or null when there is no token or parsing
         * failed.
         */
        @Override
        protected Object doInBackground(Void... params) {
            Log.e("LoadFormObjectsAsync","Inicio");
            try {

                app.velvelio.entities.database.Formulario formulario=null;
                if (tokenForm != null){
                    formulario = formDAO.findByToken(tokenForm);
                }

                if ( (formulario == null) && (tokenForm == null) ){
                    return null;
                }else if(formulario == null){
                    formulario = formDAO.findByToken(tokenForm);
                    if (formulario == null) {
                        return new Exception(getString(R.string.error_form_not_found));
                    }
                    formId = formulario.getId();
                }

                String formXML = null;
                if (formulario != null)
                {
                    // Tokens are overwritten with the stored record's values, so later requests
                    // use the record's own tokens.
                    formXML = formulario.getXML();
                    tokenPlatform = formulario.getTokenPlatform();
                    tokenCategory = formulario.getTokenCategory();
                    tokenService = formulario.getTokenService();
                    tokenForm = formulario.getTokenForm();
                }

                // Forms named like time or attendance control are forced to type 100
                // (case-insensitive match), which always takes the online path below.
                if((formulario.getFormularioName().toLowerCase().contains("control de horario")) ||(formulario.getFormularioName().toLowerCase().contains("control de asistencia"))){
                    formulario.setFormType(100);
                }

                // Online path: the stored XML is ignored and the detail is fetched again for type
                // 100, tipoOnline 1 or 2, or either online-content flag.
                if ((formulario.getFormType() == 100) || (tipoOnline == 1) || (tipoOnline == 2)  || isFormContentOnlineStrict || isFormContentOnlineStored   ) {
                    try{
                        form = sync.requestFormDetail(formulario);

                        // Caching the fetched detail is best effort. A failed write or update is
                        // swallowed so the form still loads, but serverTime then stays unset.
                        try {
                            if (form != null) {
                                formulario.setXML(Conexion.writeJson(form));
                                formDAO.update(formulario);
                                serverTime = form.getFormServerTime();
                            }
                        } catch (Exception e) {
                        }



                        // No detail means no connection. Type 100 also switches tipoOnline to 1
                        // before the exception is returned.
                        if(form == null ){
                            if (formulario.getFormType() == 100) {
                                tipoOnline = 1;
                            }
                            throw new NoInternetConnection();
                        }

                        // Both states disable access in the settings and end the load with the
                        // server's description.
                        if (form.getState() == Response.RESPONSE_NOT_ALLOWED_CONNECTION_TYPE ||
                                form.getState() == Response.RESPONSE_NOT_AUTHORIZED_ACCESS) {
                            getSettings().disableAccess();
                            return new NotAuthorizedException(form.getState_description());
                        }

                        if (formulario.getFormType() == 100) {
                            form.setFormGeolocalizacion(2);
                        }
                    }catch (NoInternetConnection ex){
                        ex.printStackTrace();
                        return ex;
                    }catch (IllegalStateException ex){
                        ex.printStackTrace();
                        return ex;
                    }catch (EmptyResponse ex){
                        ex.printStackTrace();
                        return ex;
                    }
                }else {
                    // A stored literal "null" counts as missing XML, the same as a null value.
                    if (formXML == null || formXML.equals("null")) {
                        try {
                            form = sync.requestFormDetail(formulario);
                            if (form != null) {
                                // The record is read again and written only if its XML is still
                                // empty, so cached XML stored in the meantime is kept.
                                formulario = formDAO.findById(formulario.getId());
                                if (formulario.getXML() == null || formulario.getXML().equals("null")) {
                                    formulario.setXML(Conexion.writeJson(form));
                                    formDAO.update(formulario);
                                }
                            } else {
                                return new Exception("errorxml");
                            }
                        }catch (Exception ex){
                            return new Exception("errorxml");
                        }
                    }else {
                        form = Conexion.parseJson(formXML, NtFormDetail.class);
                    }
                }
                // Default values turn on autoselection and start an empty parent-child visit list
                // that the loop below fills.
                if(form.getDefaultValues() != null && form.getDefaultValues()){
                    visitaAutoseleccion = true;
                    visitaPadreHijo = new ArrayList<>();
                }

                formulario.setNtFormDetail(form);

                urlResponse = form.getUrlResponse();
                urlPdf = form.getUrlPdf();
                ArrayList<Object> objectList = form.getNt_form_object();

                // Only an empty list marks the form as type 101. A null list leaves the type
                // unchanged.
                if (objectList != null && objectList.isEmpty()) {
                    formulario.setFormType(101);
                }

                if(form.getPreviousMessageValidation() != null) {
                    previousMessageValidation = form.getPreviousMessageValidation();
                }

                // The geo restriction is kept only for geolocation mode 4.
                if(form.getFormGeolocalizacion() != null && form.getFormGeolocalizacion() == 4){
                    ntFormGeoRestriction = form.getNtFormGeoRestriction();
                }


                // Elements go into their map by id, so a repeated id keeps the last one. Each is
                // published separately, in form order.
                for (Object o : objectList) {
                    Object element = NtFormObject.getElemento(o);
                    Log.e("AsyncTask2","FIN getElemento ---->");
                    if (element instanceof NtFormInputResponse){

                        NtFormInputResponse action = (NtFormInputResponse) element;
                        // Visit entry type 2 records an input that arrives with a value.
                        if(visitaAutoseleccion && action.getInputValue() != null){
                            PadreHijoVisita padreHijoVisita = new PadreHijoVisita();
                            padreHijoVisita.setTipo(2);
                            padreHijoVisita.setValor(action.getInputValue());
                            padreHijoVisita.setId(action.getInput_id());
                            visitaPadreHijo.add(padreHijoVisita);
                        }
                        inputMap.put(action.getInput_id(), (NtFormInputResponse) element);
                        publishProgress((NtFormInputResponse) element);
                    }else if(element instanceof NtFormChoiceResponse){
                        NtFormChoiceResponse action = (NtFormChoiceResponse) element;
                        // For type 100, a choice without options stops loading at once with type
                        // 102. Elements after it are neither mapped nor published.
                        if (formulario.getFormType() == 100){
                            if(action.getChoice_option().isEmpty()){
                                formulario.setFormType(102);
                                return formulario;
                            }
                        }
                        // Each selected option adds a type 4 entry with the option id. One type 3
                        // entry with an empty value then follows for the choice, but only if any
                        // option was selected.
                        if(visitaAutoseleccion){
                            boolean hayAlgunCheckSeleccionado = false;
                            for (NtFormChoiceOptionResponse opciones : action.getChoice_option()) {
                                if(opciones.getChoiceOptionSelected() != null && opciones.getChoiceOptionSelected()){
                                    PadreHijoVisita padreHijoVisita = new PadreHijoVisita();
                                    padreHijoVisita.setTipo(4);
                                    padreHijoVisita.setValor(String.valueOf(opciones.getChoice_option_id()));
                                    padreHijoVisita.setId(action.getChoice_id());
                                    visitaPadreHijo.add(padreHijoVisita);
                                    hayAlgunCheckSeleccionado = true;
                                }
                            }
                            if(hayAlgunCheckSeleccionado){
                                PadreHijoVisita padreHijoVisita2 = new PadreHijoVisita();
                                padreHijoVisita2.setTipo(3);
                                padreHijoVisita2.setValor("");
                                padreHijoVisita2.setId(action.getChoice_id());
                                visitaPadreHijo.add(padreHijoVisita2);
                            }
                        }
                        choiceMap.put(action.getChoice_id(), (NtFormChoiceResponse) element);
                        publishProgress((NtFormChoiceResponse) element);
                    }
                    else if(element instanceof NtFormStringResponse){
                        NtFormStringResponse action = (NtFormStringResponse) element;
                        stringMap.put(action.getString_id(), (NtFormStringResponse) element);
                        publishProgress((NtFormStringResponse) element);

                    }
                    else if(element instanceof NtFormImageResponse){
                        NtFormImageResponse action = (NtFormImageResponse) element;
                        imagenMap.put(action.getImageId(), (NtFormImageResponse) element);
                        publishProgress((NtFormImageResponse) element);
                    }
                    else if(element instanceof NtFormListResponse){
                        NtFormListResponse action = (NtFormListResponse) element;
                        // Visit entry type 1 records a list that arrives with a value.
                        if(visitaAutoseleccion && action.getListValue() != null){
                            PadreHijoVisita padreHijoVisita = new PadreHijoVisita();
                            padreHijoVisita.setTipo(1);
                            padreHijoVisita.setValor(action.getListValue());
                            padreHijoVisita.setId(action.getList_id());
                            visitaPadreHijo.add(padreHijoVisita);
                        }
                        listMap.put(action.getList_id(), (NtFormListResponse) element);
                        publishProgress((NtFormListResponse) element);
                    }
                    else if(element instanceof NtFormWorkflowInfo){
                        publishProgress((NtFormWorkflowInfo) element);
                    }
                }

                return formulario;

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread once per publishProgress call, so only element[0] is ever present.
         */
        @Override
        protected void onProgressUpdate(NtFormObject... element) {
            Boolean haveToBeNoted = false;
            // Stays false for every element added here.
            Boolean isBlocked     = false;
            // The requested block is evaluated but not applied to the elements added here.
            Boolean blockRequested = false;
            if(getIntent().hasExtra("f_response_id") || getIntent().getBooleanExtra("block_user_interaction",false)){

                blockRequested = true;
            }
            if(element[0] instanceof NtFormInputResponse){
                // The element is highlighted only when both note extras are present and the type
                // and id match this element.
                if(     getIntent().hasExtra("element_to_note_type") &&
                        getIntent().hasExtra("element_to_note_id") &&
                        getIntent().getStringExtra("element_to_note_type").equals("nt_input") &&
                        getIntent().getIntExtra("element_to_note_id",0) == ((NtFormInputResponse) element[0]).getInput_id()){
                    haveToBeNoted = true;
                }
                // A positive counter is passed on as a text label. Zero or less passes null.
                if(numeroContador > 0) {
                    getFormConstructor().addInput((NtFormInputResponse) element[0], showTaskButton, isBlocked, haveToBeNoted, String.valueOf(numeroContador));
                }else {
                    getFormConstructor().addInput((NtFormInputResponse) element[0], showTaskButton, isBlocked, haveToBeNoted, null);
                }
            }
            else if(element[0] instanceof NtFormChoiceResponse){
                if(     getIntent().hasExtra("element_to_note_type") &&
                        getIntent().hasExtra("element_to_note_id") &&
                        getIntent().getStringExtra("element_to_note_type").equals("nt_choice") &&
                        getIntent().getIntExtra("element_to_note_id",0) == ((NtFormChoiceResponse) element[0]).getChoice_id()){
                    haveToBeNoted = true;
                }

                List<NtFormChoiceOptionResponse> lista = ((NtFormChoiceResponse) element[0]).getChoice_option();
                // Only selected options with dependencies count. Only child choices and lists,
                // recognised by class name, are marked as having a satisfied parent.
                for (NtFormChoiceOptionResponse opciones: lista) {
                    if(opciones.getChoiceOptionSelected() != null && opciones.getChoiceOptionSelected() && opciones.getDependencias() != null){
                        for (NtDependencia depen: opciones.getDependencias()) {
                            if(depen.getElementoNombre().contains("NtFormChoiceResponse") || depen.getElementoNombre().contains("NtFormListResponse") ){
                                listaHijosOk.add(depen.getElementoId());
                            }
                        }
                    }
                }
                getFormConstructor().addChoice((NtFormChoiceResponse) element[0], showTaskButton, isBlocked, haveToBeNoted);
            }
            else if(element[0] instanceof NtFormStringResponse){
                if(     getIntent().hasExtra("element_to_note_type") &&
                        getIntent().hasExtra("element_to_note_id") &&
                        getIntent().getStringExtra("element_to_note_type").equals("nt_string") &&
                        getIntent().getIntExtra("element_to_note_id",0) == ((NtFormStringResponse) element[0]).getString_id()){
                    haveToBeNoted = true;
                }
                getFormConstructor().addString((NtFormStringResponse) element[0], showTaskButton, isBlocked, haveToBeNoted);
            }
            else if(element[0] instanceof NtFormImageResponse){
                if(     getIntent().hasExtra("element_to_note_type") &&
                        getIntent().hasExtra("element_to_note_id") &&
                        getIntent().getStringExtra("element_to_note_type").equals("nt_image") &&
                        getIntent().getIntExtra("element_to_note_id",0) == ((NtFormImageResponse) element[0]).getImageId()){
                    haveToBeNoted = true;
                }
                getFormConstructor().addImage((NtFormImageResponse) element[0], showTaskButton, isBlocked, haveToBeNoted);
            }
            else if(element[0] instanceof NtFormListResponse){
                if(     getIntent().hasExtra("element_to_note_type") &&
                        getIntent().hasExtra("element_to_note_id") &&
                        getIntent().getStringExtra("element_to_note_type").equals("nt_list") &&
                        getIntent().getIntExtra("element_to_note_id",0) == ((NtFormListResponse) element[0]).getList_id()){
                    haveToBeNoted = true;
                }
                NtFormListResponse nt = (NtFormListResponse) element[0];
                // A root list with a value marks the dependencies of every item, not just the
                // selected one. Items take precedence, and the grouped allItems are used only when
                // items is null or empty.
                if(nt.getDependenciaNumPadres() == 0){
                    if(nt.getListValue() != null){
                        if(nt.getItem() != null && nt.getItem().size() > 0){
                            for(Item item:nt.getItem()){
                                if(item.getDependencias() != null){
                                    List<NtDependencia> lista = item.getDependencias();
                                    for(NtDependencia hijos: lista){
                                        // The same id may be added more than once. Only membership
                                        // is checked later.
                                        listaHijosOk.add(hijos.getElementoId());
                                    }
                                }
                            }
                        }
                        else if(nt.getAllItems() != null && nt.getAllItems().size() > 0){

                            for(FormListAllItemsResponse verItems: nt.getAllItems()){

                                if(verItems.getItems() != null ){

                                    for(Item item:verItems.getItems()){
                                        if(item.getDependencias() != null){
                                            List<NtDependencia> lista = item.getDependencias();
                                            for(NtDependencia hijos: lista){

                                                listaHijosOk.add(hijos.getElementoId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }else {
                    // A list with parents propagates only if an earlier element already put its id
                    // into listaHijosOk. Parents must therefore be published before their
                    // children, which follows from the form's object order.
                    if(nt.getListValue() != null ){
                        if(listaHijosOk.contains(nt.getList_id())){
                            if(nt.getItem() != null && nt.getItem().size() > 0){
                                for(Item item:nt.getItem()){
                                    if(item.getDependencias() != null){
                                        List<NtDependencia> lista = item.getDependencias();
                                        for(NtDependencia hijos: lista){
                                            listaHijosOk.add(hijos.getElementoId());
                                        }
                                    }
                                }
                            }
                            else if(nt.getAllItems() != null && nt.getAllItems().size() > 0){

                                for(FormListAllItemsResponse verItems: nt.getAllItems()){

                                    if(verItems.getItems() != null ){

                                        for(Item item:verItems.getItems()){
                                            if(item.getDependencias() != null){
                                                List<NtDependencia> lista = item.getDependencias();
                                                for(NtDependencia hijos: lista){

                                                    listaHijosOk.add(hijos.getElementoId());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                getFormConstructor().addListNew((NtFormListResponse) element[0], showTaskButton, isBlocked, haveToBeNoted);
            }
            else if(element[0] instanceof NtFormWorkflowInfo){
                getFormConstructor().addWorkflowInfo((NtFormWorkflowInfo) element[0]);
            }

        }


    }

}
