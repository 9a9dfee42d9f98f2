package app.velvelio;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.NtFormUserStats;
import app.velvelio.entities.responses.NtWaterMarkImageConfig;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.helpers.InputUploaderManager;
import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.wsclient.Conexion;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds a NtFormUserResponse from the visible form views, stamps the pending images with a
 * watermark and attaches the location.
 */
public class Formulario extends BaseActivity implements FormularioEventsActions {
    Context contexto;

    /** The Form. */
    public NtFormDetail form;

    public String tokenForm;
    protected String tokenService, tokenCategory, tokenPlatform;

    /**Indica si es formulario de visita para grabar nuevo registro en FormGroup*/
    public Boolean visita;
    /**
     * Indica el Id de la visita del FormGroup a la cual está respondiendo el formulario
     */
    int idFormGroup;
    /**Indica si se usa la ubicación obtenida en segundo plano (backgroundLocationPoint)*/
    private boolean LOCATION_BACKGROUND_ACTIVE;
    private VelvelioLocationPoint backgroundLocationPoint;
    /**Indica si es una visita online y qué token tiene*/
    String token_online_form_group;

    /** Linear layout con todos los controles a mostrar de esta encuesta */
    public LinearLayout formItemList;

    /**
     * Loads the user stats on the formUserResponse object (Finish time and form entry time)
     * @param formUserResponse
     */
    public void updateNtFormUserStats(NtFormUserResponse formUserResponse, String formResponseDateStr, String tokenForm){
        // Fills the stats with the form entry time and the response time. On any mismatch or
        // error, both dates are null.
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String tokenEntryForm = prefs.getString("token_entry_form", "");
            Long formEntryTime = prefs.getLong("date_entry_form", 0);
            // Entry time is only trusted when it was saved for this same form token. A stored time
            // of 0 means no entry was recorded, and then both stats dates are sent as null.
            if(formEntryTime > 0 && formResponseDateStr!=null && tokenEntryForm.equals(tokenForm)){
                Date dateEntryTime = new Date(formEntryTime);
                // Uses the same pattern and UTC zone as the response date, so both stats dates are
                // comparable.
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_form_user_response));
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String entryDateStr = sdf.format(dateEntryTime);
                NtFormUserStats formUserStats = new NtFormUserStats();
                formUserStats.setFormEntryDate(entryDateStr);
                formUserStats.setFormResponseDate(formResponseDateStr);
                formUserResponse.setNtFormUserStats(formUserStats);
            }else {
                NtFormUserStats formUserStats = new NtFormUserStats();
                formUserStats.setFormEntryDate(null);
                formUserStats.setFormResponseDate(null);
                formUserResponse.setNtFormUserStats(formUserStats);
            }
        }catch (Exception e){
            e.printStackTrace();
            NtFormUserStats formUserStats = new NtFormUserStats();
            formUserStats.setFormEntryDate(null);
            formUserStats.setFormResponseDate(null);
            formUserResponse.setNtFormUserStats(formUserStats);
        }
    }


    /*
     * Lee todos los valores de los View del formulario, crea un objeto NtFormUserResponse
     * y le incrusta todos los respuestas del usuario, finalmente devuelve dicho objeto
     */
    public NtFormUserResponse createFormUserResonse() {
        InputUploaderManager _uploaderManager = new InputUploaderManager(this);
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_form_user_response));
        SimpleDateFormat sdf_json_time_answer = new SimpleDateFormat(getString(R.string.date_form_user_response));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        NtFormUserResponse formUserResponse = new NtFormUserResponse();
        formUserResponse.setPlatform_token(tokenPlatform);
        formUserResponse.setCategory_token(tokenCategory);
        formUserResponse.setService_token(tokenService);
        formUserResponse.setForm_token(tokenForm);
        formUserResponse.setChoiceResponseList(new ArrayList<NtFormChoiceOptionUserResponse>());
        formUserResponse.setInputResponseList(new ArrayList<NtFormInputUserResponse>());
        formUserResponse.setListResponseList(new ArrayList<NtFormListUserResponse>());
        // The view list exists only when resume options are active. Every add to it below is
        // guarded by the same check.
        if (form.getFormOptionResumeActive() != null && form.getFormOptionResumeActive()) formUserResponse.setChoiceResponseListView(new ArrayList<NtFormChoiceOptionUserResponse>());
        if (token_online_form_group != null) formUserResponse.setFormGroupOnlineToken(token_online_form_group);
        //marcaAgua
        LinkedHashMap<String, String> valores = new LinkedHashMap<String, String>();
        List<String> valoresInput;
        List<String> valoresLista;
        List<String> valoresChoice;
        NtWaterMarkImageConfig marcaAguaConfig = null;

        if(form.getNtWaterMarkImageConfig() != null) marcaAguaConfig = form.getNtWaterMarkImageConfig();
        if(marcaAguaConfig != null  && marcaAguaConfig.getInputs() != null){
            valoresInput = marcaAguaConfig.getInputs();
        } else {
            valoresInput = new ArrayList<String>();
        }
        if(marcaAguaConfig != null  && marcaAguaConfig.getListas() != null){
            valoresLista = marcaAguaConfig.getListas();
        } else {
            valoresLista = new ArrayList<String>();
        }
        if(marcaAguaConfig != null  && marcaAguaConfig.getChoiceSeleccionUnica() != null){
            valoresChoice = marcaAguaConfig.getChoiceSeleccionUnica();
        } else {
            valoresChoice = new ArrayList<String>();
        }
        //end marcaAgua
        formUserResponse.setBdOfflineId(null);
        // The true time, not the raw device clock, stamps the response. updateNtFormUserStats
        // receives the same string.
        Date responseTime = BaseActivity.getTrueTime();
        String formResponseDateStr = sdf.format(responseTime);
        // This formatter has no time zone set, so it uses the device default, unlike the UTC
        // string above. Both strings come from the same instant.
        String formResponseDateForJson = sdf_json_time_answer.format(responseTime);
        formUserResponse.setFechaHora(formResponseDateStr);
        updateNtFormUserStats(formUserResponse, formResponseDateStr, tokenForm);

        formUserResponse.setUser_token(getSettings().getToken());

        int childCount = formItemList.getChildCount();
        ArrayList<NtFormInputUserResponse> listInputFiles = new ArrayList<NtFormInputUserResponse>();
        for (int i = 0; i < childCount; i++) {
            View child = formItemList.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) child;
                Object tag = layout.getTag();
                if (tag != null && tag instanceof NtFormObject) {
                    // Questions hidden with GONE are not sent. INVISIBLE ones still are.
                    if(layout.getVisibility() != View.GONE){
                        NtFormObject content = (NtFormObject) tag;
                        //En caso sea un input
                        if (content instanceof NtFormInputResponse) {
                            NtFormInputResponse input = (NtFormInputResponse) content;
                            NtFormInputUserResponse inputResponse = new NtFormInputUserResponse();
                            //Los tipos 20 y 15 se envían con prefijo "$"
                            if (input.getInput_tipo() == 20 || input.getInput_tipo() == 15) {
                                // Types 20 and 15 are sent with a "$" prefix, e.g. value "1500"
                                // becomes "$1500". Watermark values below carry the prefix too.
                                inputResponse.setInput_respuesta("$" + input.getValue());
                            } else {
                                inputResponse.setInput_respuesta(input.getValue());
                            }
                            // The id is kept as text so it can be matched against the watermark
                            // config's input ids.
                            inputResponse.setInput_id("" + input.getInput_id());
                            //Tipos de input que llevan archivo
                            if (input.getInput_tipo() == 22
                                    || input.getInput_tipo() == 3
                                    || input.getInput_tipo() == 10
                                    || input.getInput_tipo() == 28
                                    || input.getInput_tipo() == 30) {
                                inputResponse.setHasFile(true);
                            }
                            inputResponse.setListResumenTitle(input.getListResumenTitle());
                            formUserResponse.getInputResponseList().add(inputResponse);
                            //Archivos pendientes de subir (excepto tipos 10, 28 y 22) a los que se agrega marca de agua
                            if (_uploaderManager.checkIfHasFileToUpload(inputResponse) && (inputResponse.isUploaded() == false) && input.getInput_tipo() != 10 && input.getInput_tipo() != 28 && input.getInput_tipo() != 22) {
                                // Imagen tipo 3 tomada desde la galería
                                if(input.getInput_tipo() == 3 && input.getInputImageFromGallery() == 1 && input.getValue() != null && input.getValue().contains("_interna_")){
                                    // Solo se agrega si el ConfigApp tiene la marca AddWaterMarkToImageFromGallery
                                    if(input.getConfigApp() != null && !input.getConfigApp().isEmpty() && input.getConfigApp().contains("#AddWaterMarkToImageFromGallery#")){
                                        listInputFiles.add(inputResponse);
                                    }
                                } else {
                                    // En los demás casos se agrega siempre
                                    listInputFiles.add(inputResponse);
                                }

                            }
                            //marcaAgua: valores de los inputs configurados <<valoresInput>>
                            for (String campoValor : valoresInput) {
                                try {
                                    if(inputResponse.getInput_id().equals(campoValor)){
                                        // valores is a LinkedHashMap, so watermark lines keep the
                                        // form's order. A repeated label keeps its first position
                                        // but takes the latest value.
                                        valores.put(input.getInput_etiqueta(),inputResponse.getInput_respuesta());
                                    }
                                } catch (Exception e) {
                                   e.printStackTrace();
                                }
                            }
                            //end marcaAgua
                        }//si tiene opciones
                        else if (content instanceof NtFormChoiceResponse) {
                            NtFormChoiceResponse formChoiceResponse = (NtFormChoiceResponse) content;
                            // getValue() must be non-null here. An empty value means the view held
                            // no selection yet, so the constructor is asked for the currently
                            // selected ids.
                            if(formChoiceResponse.getValue().length() == 0){
                                String valueChoice = getFormConstructor().choiceSeleccionados(formChoiceResponse.getChoice_id());
                                formChoiceResponse.setValue(valueChoice);
                                // An empty selection hits continue, so the comma split below is
                                // skipped and no choice entry is sent. Only the hidden resume
                                // options are recorded for it.
                                if(formChoiceResponse.getValue().length() == 0){
                                    // Guarda SOLO las opciones ocultas resumen (Vista) aunque no se seleccione ninguna de la lista
                                    /*************************************************************************/
                                    if (form.getFormOptionResumeActive() != null && form.getFormOptionResumeActive()){
                                        // validateChoiceAll returns the hidden resume options of
                                        // this choice, which are saved even when nothing was
                                        // selected.
                                        ArrayList<NtFormChoiceOptionResponse> choiceOptions = getFormConstructor().validateChoiceAll(layout, formChoiceResponse);
                                        if (choiceOptions != null) {
                                            for(NtFormChoiceOptionResponse itemOption : choiceOptions){
                                                NtFormChoiceOptionUserResponse userOption = new NtFormChoiceOptionUserResponse();
                                                userOption.setChoice_option_id(String.valueOf(itemOption.getChoice_option_id()));
                                                userOption.setChoice_id(String.valueOf(formChoiceResponse.getChoice_id()));
                                                userOption.setGeo(formChoiceResponse.getLatLong());
                                                userOption.setFechaHora(formChoiceResponse.getFechaHora());
                                                if (itemOption.getChoice_option_resume_value() != null && !itemOption.getChoice_option_resume_value().isEmpty()) {
                                                    userOption.setChoice_option_resume_value(itemOption.getChoice_option_resume_value());
                                                }
                                                userOption.setNombre(itemOption.getChoice_option_titulo());
                                                userOption.setDependenciaNumHijos(itemOption.getDependenciaNumHijos());
                                                formUserResponse.getChoiceResponseListView().add(userOption);
                                            }
                                        }
                                    }
                                    /*****************************/
                                    continue;
                                }
                            }
                            // A value of "12,15" yields two NtFormChoiceOptionUserResponse entries
                            // with the same choice_id, one per selected option id.
                            String[] valores_choices = formChoiceResponse.getValue().split(",");
                            Log.e("valores", formChoiceResponse.getValue());
                            for (String value : valores_choices) {
                                NtFormChoiceOptionUserResponse formChoiceOptionUserResponse = new NtFormChoiceOptionUserResponse();
                                formChoiceOptionUserResponse.setChoice_option_id(value);
                                formChoiceOptionUserResponse.setChoice_id(String.valueOf(formChoiceResponse.getChoice_id()));
                                formChoiceOptionUserResponse.setGeo(formChoiceResponse.getLatLong());
                                formChoiceOptionUserResponse.setFechaHora(formChoiceResponse.getFechaHora());
                                if(formChoiceResponse.getChoice_option() != null){
                                    // The option is matched by its id as text. If no option
                                    // matches, nombre stays null, and the entry is still sent but
                                    // left out of the watermark.
                                    for(NtFormChoiceOptionResponse animal : formChoiceResponse.getChoice_option()) {
                                        int id = animal.getChoice_option_id();
                                        if (value.equals(String.valueOf(id))) {
                                            if (animal.getChoice_option_resume_value() != null && !animal.getChoice_option_resume_value().isEmpty()) {
                                                formChoiceOptionUserResponse.setChoice_option_resume_value(animal.getChoice_option_resume_value());
                                            }
                                            formChoiceOptionUserResponse.setNombre(animal.getChoice_option_titulo());
                                            formChoiceOptionUserResponse.setDependenciaNumHijos(animal.getDependenciaNumHijos());
                                            break;
                                        }

                                    }
                                }
                                formUserResponse.getChoiceResponseList().add(formChoiceOptionUserResponse);
                                //marcaAgua
                                if(formChoiceResponse != null && formChoiceOptionUserResponse.getNombre() != null){
                                    // Only choices of choice_tipo 3 feed the watermark, and only
                                    // options whose name was resolved.
                                    if(formChoiceResponse.getChoice_tipo() == 3){
                                        for (String marcaAquaItem : valoresChoice) {
                                            try {
                                                if(formChoiceOptionUserResponse.getChoice_id() != null && formChoiceOptionUserResponse.getChoice_id().equals(marcaAquaItem)){
                                                    valores.put(formChoiceResponse.getChoice_titulo(),formChoiceOptionUserResponse.getNombre());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                //end marcaAgua
                            }
                            //Guarda SOLO las opciones ocultas resumen (Vista), se haya seleccionado algún item de la lista o no
                            /*************************************************************************/
                            if (form.getFormOptionResumeActive() != null && form.getFormOptionResumeActive()){
                                ArrayList<NtFormChoiceOptionResponse> choiceOptions = getFormConstructor().validateChoiceAll(layout, formChoiceResponse);
                                if (choiceOptions != null) {
                                    for(NtFormChoiceOptionResponse itemOption : choiceOptions){
                                        NtFormChoiceOptionUserResponse userOption = new NtFormChoiceOptionUserResponse();
                                        userOption.setChoice_option_id(String.valueOf(itemOption.getChoice_option_id()));
                                        userOption.setChoice_id(String.valueOf(formChoiceResponse.getChoice_id()));
                                        userOption.setGeo(formChoiceResponse.getLatLong());
                                        userOption.setFechaHora(formChoiceResponse.getFechaHora());
                                        if (itemOption.getChoice_option_resume_value() != null && !itemOption.getChoice_option_resume_value().isEmpty()) {
                                            userOption.setChoice_option_resume_value(itemOption.getChoice_option_resume_value());
                                        }
                                        userOption.setNombre(itemOption.getChoice_option_titulo());
                                        userOption.setDependenciaNumHijos(itemOption.getDependenciaNumHijos());
                                        formUserResponse.getChoiceResponseListView().add(userOption);
                                    }
                                }
                            }
                            /*****************************/
                        } else if(content instanceof NtFormListResponse){
                            NtFormListResponse item = (NtFormListResponse) content;

                            NtFormListUserResponse listItem = new NtFormListUserResponse();
                            // The stored value must be a numeric item id. Integer.parseInt throws
                            // on an empty or non-numeric value, and nothing in this method catches
                            // it, so the whole response build fails.
                            listItem.setItemId(Integer.parseInt(item.getValue()));
                            listItem.setListId(item.getList_id());

                            // The first item with the chosen id gives the name. If none matches,
                            // nombre stays null and the list answer is left out of the watermark.
                            for (Item listOption : item.getItem()) {
                                if(listOption.getItem_id() == listItem.getItemId()){
                                    listItem.setNombre(listOption.getItem_titulo());
                                    break;
                                }
                            }
                            listItem.setListResumenTitle(item.getListResumenTitle());
                            formUserResponse.getListResponseList().add(listItem);
                            //marcaAgua
                            for (String listaItem : valoresLista) {
                                try {
                                    if(item != null && listItem.getNombre() != null){
                                        // Each list id in the config is parsed per item. A
                                        // non-numeric config entry throws and is skipped by the
                                        // catch.
                                        if(item.getList_id() == Integer.parseInt(listaItem)){
                                            valores.put(item.getList_titulo(),listItem.getNombre());
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //end marcaAgua
                        }
                    }
                }
            }
        }
        //marcaAgua
        agregarMarcaAgua(listInputFiles, formResponseDateForJson,valores);
        //end marcaAgua
        CheckBox geolocationConfirmCheckbox = findViewById(R.id.confirmLocationCheckbox);
        VelvelioLocationPoint location = null;
        if (geolocationConfirmCheckbox != null) {
            // The location confirmed by the user is kept as the tag of the checkbox's parent
            // layout.
            LinearLayout checkboxLocationLayout = (LinearLayout) geolocationConfirmCheckbox.getParent();
            location = (VelvelioLocationPoint) checkboxLocationLayout.getTag();
        }
        // The background location always wins over the one stored on the confirm checkbox, even
        // when the checkbox location exists.
        if (LOCATION_BACKGROUND_ACTIVE) {
            location = backgroundLocationPoint;
        }
        if(location == null) {
            // Sin ubicación: se usa la última conocida si tiene como máximo 2 minutos
            if (getSettings()!= null && getSettings().getLastLocationTime() != 0 && (BaseActivity.getTrueTime().getTime() - getSettings().getLastLocationTime()) <= 120000L) {
                formUserResponse.setLatitud("" + getSettings().getLastLocationLatitude());
                formUserResponse.setLongitud("" + getSettings().getLastLocationLongitude());
                formUserResponse.setGeoAccuracy("0");
                formUserResponse.setGeoMethod("BALANCEADO");
            } else {
                // With no usable location, the coordinates become "0.0"/"0.0" and the method is
                // set to "ERROR", so the server receives a marker instead of a missing field.
                formUserResponse.setLatitud("0.0");
                formUserResponse.setLongitud("0.0");
                formUserResponse.setGeoAccuracy("0");
                formUserResponse.setGeoMethod("ERROR");
            }
        } else {
            formUserResponse.setLatitud("" + location.getLatitude());
            formUserResponse.setLongitud("" + location.getLongitude());
            formUserResponse.setGeoAccuracy(""+location.getGeoAccuracy());
            formUserResponse.setGeoMethod(""+location.getGeoMethod());
            // visita is unboxed here, so it must be non-null whenever a location was found. The
            // FormGroup row is only updated from a real location, never from the fallback values
            // above.
            if(visita){
                try{
                    FormGroupResponseDAC dac = new FormGroupResponseDAC(contexto);
                    FormGroupResponse formGroupResponse =dac.findById(idFormGroup);
                    formGroupResponse.setLatitude(""+location.getLatitude());
                    formGroupResponse.setLongitude(""+location.getLongitude());
                    dac.update(formGroupResponse);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return formUserResponse;
    }

    // Aplica la marca de agua a las imágenes de los inputs recibidos
    public void agregarMarcaAgua(ArrayList<NtFormInputUserResponse> inputInputUserResponse, String fechaHora,  LinkedHashMap<String, String> valores) {
        try {
            // An empty list skips the profile lookup and any image work.
            if (inputInputUserResponse.size() > 0) {
                // Se obtiene informacion del perfil del usuario
                ProfileDAC profileDAC = new ProfileDAC(this);
                Profile perfil = profileDAC.getLast();
                String userName = "";
                try {
                    // If the profile cannot be parsed, the user name stays "" and the images are
                    // still stamped.
                    User userObject = Conexion.parseJson(perfil.getXML(), User.class);
                    userName += userObject.getName() + " " + userObject.getLastname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recorremos la fotos con marca de agua
                for(NtFormInputUserResponse inputImage : inputInputUserResponse){
                    String stringImages = inputImage.getInput_respuesta();
                    // Responses already containing "withUploaderInfo" are skipped, so the
                    // watermark is not applied twice.
                    if(stringImages != null && !stringImages.isEmpty() && !stringImages.contains("withUploaderInfo")) {
                        // The check matches a single-quoted 'images' key. Each image is stamped
                        // through its S3 key. Otherwise the whole response is treated as one local
                        // path.
                        if(stringImages.contains("'images':")){
                            ArrayList<String> imageUrls = new ArrayList<String>();
                            try{
                                Gson gson = new Gson();

                                JsonObject jsonOBJ = gson.fromJson(stringImages, JsonObject.class);
                                JsonArray jsarray = jsonOBJ.getAsJsonArray("images");
                                Type listType = new TypeToken<List<ImageObjectKey>>(){}.getType();
                                List<ImageObjectKey> images = (List<ImageObjectKey>) gson.fromJson(jsarray.toString(), listType);

                                for(ImageObjectKey imageObject: images){
                                    // Para cada una de las imágenes se ejecuta la logica de marca de agua
                                    addMarcaAguaByLocalPath(imageObject.getS3Key(),fechaHora, userName,valores);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            addMarcaAguaByLocalPath(stringImages,fechaHora, userName,valores);
                        }

                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void drawTextOnImageLeft(String message, int textX, int textY, int textColor, int textBGColor) {
        Typeface font = Typeface.create("Roboto", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
