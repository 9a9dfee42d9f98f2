package app.velvelio.helpers;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.PadreHijoVisita;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Restores saved answers into an already built form. Each question's layout is found by id and
 * carries its response object as its tag, and the restored value is written both into that object
 * and into its views.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {
    /**
     * Counts list answers whose layout could not be found.
     */
    private int errorLoadingResponse = 0;
    /**
     * Handed to formPrincipal.crearElementosNuevos once all visits are applied.
     */
    List<Dependencia> dependenciaCrear = new LinkedList<Dependencia>();
    LoadBitmapInterface bitmapLoader;
    Formulario formPrincipal;


    /**
     * Restores reusable list answers. For each one it sets the selected item, shows its title and
     * dependents, then loads the child list filtered by that item.
     */
    private void  loadListAutoRespuesta(ArrayList<NtFormListUserResponse> fohu){

        for(final NtFormListUserResponse response: fohu){

            // A missing layout is counted in errorLoadingResponse, and that answer is skipped.
            LinearLayout itemLayout = findLayoutForObjectId(response.getListId(), 5);
            final LinearLayout list_layout = itemLayout;

            if(list_layout == null){
                errorLoadingResponse++;
            }else{
                NtFormListResponse formList = (NtFormListResponse) list_layout.getTag();
                // Only reusable lists are restored; others stay as built.
                if(formList.getListReusableResponse()) {

                    // The displayed text is child 0 of the "relative_aux" RelativeLayout, which
                    // must be a TextView.
                    RelativeLayout rl1 = (RelativeLayout) list_layout.findViewWithTag("relative_aux");
                    TextView t = (TextView) rl1.getChildAt(0);

                    // The value is stored as the item id in text, so 42 becomes "42". It is stored
                    // even if no item matches, in which case the text and dependents are left
                    // unchanged.
                    formList.setValue(String.valueOf(response.getItemId()));

                    for (Item item : formList.getItem()) {
                        if (item.getItem_id() == response.getItemId()) {
                            t.setText(item.getItem_titulo());
                            if(item.getDependencias() != null) {
                                for (NtDependencia dependency : item.getDependencias()) {
                                    showDependentElement(dependency);

                                }

                            }
                            // Only the first item with this id is shown and expands its
                            // dependents.
                            break;
                        }
                    }

                    NtFormListSonsResponse listLoadResponse = formList.getHijoMayor();

                    // The child list is loaded only when the list has a getHijoMayor. The selected
                    // item id is its father id, and tipoDependenciaFormulario picks which loader
                    // is used.
                    if (listLoadResponse!=null){
                        if(formPrincipal.tipoDependenciaFormulario()) {
                            loadItemsByFather(listLoadResponse.getHijo_list_id(), response.getItemId());
                        }else
                            loadItemsByFather2(listLoadResponse.getHijo_list_id(), response.getItemId(), false);

                    }

                }
            }
        }
    }

    ChoiceResumeDAC choiceResumeDAC;

    /**
     * Applies each saved visit by type: 1 list, 2 input, 3 choice, 4 option. Types 1 and 2 apply
     * only when onlyChoice is false, type 3 only when it is true, and type 4 in both passes.
     * Unknown types are ignored.
     */
    @Override
    public void loadUserResponsePadreHijo(ArrayList<PadreHijoVisita> padreHijoVisita, boolean clickable,  int TAG, boolean onlyChoice){
        List<NtFormChoiceResponse> ListaChoice =  new ArrayList<NtFormChoiceResponse>();
        int listaId_aux=0;
        int choiceId_aux=0;
        int itemID_aux = 0; // ID del item respondido en la lista del resumen
        Boolean summary_active=false;
        // Summary mode needs the flag to be exactly true. A null or 0 list id leaves listaId_aux
        // at 0, which the check below treats as no summary list.
        if(formPrincipal.form.getFormOptionResumeActive()!=null && formPrincipal.form.getFormOptionResumeActive()) {

            choiceResumeDAC = new ChoiceResumeDAC(formPrincipal);

            if (formPrincipal.form.getFormOptionResumeListId()!=null && formPrincipal.form.getFormOptionResumeListId()!=0)
                listaId_aux=formPrincipal.form.getFormOptionResumeListId();

            if (formPrincipal.form.getFormOptionResumeChoiceId()!=null && formPrincipal.form.getFormOptionResumeChoiceId() != 0) {
                choiceId_aux=formPrincipal.form.getFormOptionResumeChoiceId();
            }

            summary_active=true;

        }

            Log.e("INICIO","INICIO loadUserResponsePadreHijo----------------------------------------------------------------------");
        // A null or empty list skips everything, including crearElementosNuevos.
        if(padreHijoVisita!= null && padreHijoVisita.size()>0) {
            for (PadreHijoVisita visit : padreHijoVisita) {
                switch(visit.getTipo()) {
                    case 1:  //lista
                        if (visit.getValor() != null) {

                           if (!onlyChoice) {
                                loadListPadreHijo(visit.getId(), visit.getValor(), clickable, TAG, false, true);

                                if(summary_active) {
                                    if (listaId_aux > 0 && visit.getId() == listaId_aux) {
                                        try {
                                            LinearLayout list_layout = findLayoutForObjectId(listaId_aux, 5);
                                            if (list_layout != null) {
                                                NtFormListResponse formList = (NtFormListResponse) list_layout.getTag();
                                                String valueTexto = formList.getValue();
                                                // Integer.valueOf throws on a null or non-numeric
                                                // value, and the empty catch then keeps itemID_aux
                                                // at its previous value. This reads the list's value
                                                // only after loadListPadreHijo has run for the same
                                                // id.
                                                itemID_aux = Integer.valueOf(valueTexto);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        case 2:  //input
                            if(!onlyChoice) {
                                loadInputPadreHijo(visit.getId(), visit.getValor(), clickable, TAG);
                            }
                        break;

                        case 3:  //choice
                            if(visit.getValor() != null && !visit.getValor().equals("")) {
                                if (onlyChoice) {
                                    loadChoicePadreHijo(visit.getId(), visit.getValor(), clickable, true);
                                }
                            }
                            break;
                        case 4:  //option
                            loadChoiceOptionPadreHijo(visit.getId(), visit.getValor(), clickable, TAG, onlyChoice,true,null);
                        break;

                        default:
                            break;
                    }
                }

                // New elements are created once, after every visit is applied, and only in the
                // pass that is not choice-only. itemID_aux is 0 when no summary list was answered
                // or its value did not parse.
                if(!onlyChoice)
                 formPrincipal.crearElementosNuevos(dependenciaCrear,itemID_aux);

        }


        Log.e("INICIO","FIN loadUserResponsePadreHijo----------------------------------------------------------------------");
    }
    /**
     * Same dispatch as loadUserResponsePadreHijo, but lists go through loadListPadreHijoGPS. It
     * has no summary handling, passes false where the other passes true, and never calls
     * crearElementosNuevos.
     */
    @Override
    public void loadUserResponsePadreHijoGPS(ArrayList<PadreHijoVisita> padreHijoVisita, boolean clickable,  int TAG, boolean onlyChoice){

        if(padreHijoVisita!= null && padreHijoVisita.size()>0) {
            for (PadreHijoVisita visit : padreHijoVisita) {
                switch(visit.getTipo()) {
             case 1:  //lista
                 if (visit.getValor() != null) {
                   if (!onlyChoice) {
                                loadListPadreHijoGPS(visit.getId(), visit.getValor(), clickable, TAG, false);
                            }
                        }
                        break;
                    case 2:  //input
                        if (!onlyChoice) {
                            loadInputPadreHijo(visit.getId(), visit.getValor(), clickable, TAG);
                        }
                        break;
                    case 3:  //choice
                        if (visit.getValor() != null && !visit.getValor().equals("")) {
                            if (onlyChoice) {
                                loadChoicePadreHijo(visit.getId(), visit.getValor(), clickable, false);
                            }
                        }
                        break;
                    case 4:  //option
                        loadChoiceOptionPadreHijo(visit.getId(), visit.getValor(), clickable, TAG, onlyChoice,false,null);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only choice visits (type 3) are passed to mostarNoSeleccionados, by choice id.
     */
    @Override
    public void ocultarChoiceOptionsSeleccionados(ArrayList<PadreHijoVisita> padreHijoVisita){
        if(padreHijoVisita!= null && padreHijoVisita.size()>0) {
            for (PadreHijoVisita visit : padreHijoVisita) {
                switch(visit.getTipo()) {
                    case 3:  //choice
                        int choice_id = visit.getId();
                        mostarNoSeleccionados(choice_id);
                    break;
                    default:
                        break;
                }
            }
        }

    }
    TextView responseLabel;
    /**
     * TAG 3 and 4 skip the "answered" label. TAG 4 also leaves the views clickable and the text
     * editable.
     */
    private void loadInputPadreHijo(int idInput,String valor_input,boolean clickable, int TAG){
        Log.e("INICIO","INICIO loadInputPadreHijo ------------------------------------");
        // Kind 1 looks up input layouts, while lists use 5.
        LinearLayout item_layout = findLayoutForObjectId(idInput, 1);

        if(item_layout!= null){
            NtFormInputResponse inputResponse = (NtFormInputResponse) item_layout.getTag();

            if(TAG!= 3 && TAG!= 4) {
                responseLabel = (TextView) item_layout.findViewById(R.id.label_responded);
                responseLabel.setVisibility(View.VISIBLE);
                responseLabel.setText(R.string.respondido);
            }

            // The value is stored before the type switch because the image and detection cases
            // read it back through getValue.
            inputResponse.setValue(valor_input);

            if(TAG != 4){
                item_layout.setClickable(false);
            }
            // Obtenemos el tipo para aplicar el caso correspondiente
            switch((inputResponse).getInput_tipo()) {
                case 3:
                case 10:
                case 22: // tipos con imagen
                    ImageView input_image =  (ImageView)item_layout.findViewWithTag("image");
                            // A value containing this path segment is treated as an S3 key and
                            // fetched by prefixing the S3 host. Any other value is read as a local
                            // file path.
                            if(inputResponse.getValue().contains("velvelio/user_upload")){
                    bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/"+valor_input, input_image);
                            }else{
                    bitmapLoader.loadBitmapFromFile(valor_input, input_image);
                            }
                            if(TAG !=  4){
                        input_image.setClickable(false);
                    }
                   break;

                case 4:// date
                    TextView input_date = (TextView) item_layout.findViewWithTag("date");
                    if(TAG !=  4) {
                        input_date.setClickable(false);
                    }
                    input_date.setText(valor_input);
                    input_date.setSelected(true);
                    break;
                case 5:// hora
                    TextView input_time = (TextView) item_layout.findViewWithTag("time");
                    if(TAG != 4)  {
                        input_time.setClickable(false);
                    }
                    input_time.setText(valor_input);
                    input_time.setSelected(true);
                    break;
                case 6:// datetime
                    TextView input_datetime = (TextView) item_layout.findViewWithTag("datetime");
                    if(TAG != 4)  {
                        input_datetime.setClickable(false);
                    }
                    input_datetime.setText(valor_input);
                    input_datetime.setSelected(true);
                    break;
                case 30: // Imágenes con Object Detection
                    // The saved value is a JSON object with an "images" array of keys. A null or
                    // "" value leaves the list empty, so no slot is filled.
                    List<ImageObjectKey> objectKeys = new ArrayList<>();
                    final NtFormInputResponse input_object_detection = (NtFormInputResponse) inputResponse;
                    final Button addPictureButtonObjectDetection = (Button) item_layout.findViewById(R.id.buttonTakePicture2);
                    if (input_object_detection.getValue() != null && !input_object_detection.getValue().equals("")) {
                        Gson gson = new Gson();
                        JsonObject o = gson.fromJson(input_object_detection.getValue(), JsonObject.class);
                        JsonArray images_array = o.getAsJsonArray("images");
                        Type listType = new TypeToken<List<ImageObjectKey>>() {
                        }.getType();
                        objectKeys = gson.fromJson(images_array.toString(), listType);

                    }

                    final LinearLayout images_detection = (LinearLayout)item_layout.findViewWithTag("images");

                    // Each saved key goes into the first ImageView inside the LinearLayout rows of
                    // "images" whose tag is still null or "image". Writing the key into the tag
                    // marks that slot as taken. Keys left over once every slot is tagged are not
                    // shown.
                    for(ImageObjectKey imageObjectKey : objectKeys){
                        int images_detection_count = images_detection.getChildCount();
                        boolean inserted = false;
                        ImageView image_detection_view = null;
                        // asigna la clave al primer ImageView libre
                        for(int i = 0; i < images_detection_count; i++){
                            View child_detection = images_detection.getChildAt(i);
                            if(child_detection instanceof LinearLayout && !inserted){
                                LinearLayout linear_detection = (LinearLayout) child_detection;
                                for(int j = 0; j < linear_detection.getChildCount(); j++){
                                    // Every child of a row is cast to ImageView, so a row must
                                    // hold only ImageViews.
                                    image_detection_view = (ImageView) linear_detection.getChildAt(j);
                                    if(image_detection_view.getTag() == null || image_detection_view.getTag().equals("image")) {
                                        if (!inserted) {
                                            image_detection_view.setTag(imageObjectKey.getS3Key());
                                            inserted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if(inserted){
                            // Images come from S3 in the response view and in any view that is not
                            // a draft. Only the draft case loads from the phone and gets the
                            // long-press delete.
                            if(formPrincipal.vistaRespuesta || !formPrincipal.vistaBorrador) {
                                //CASO VISTA DE RESPUESTA -> DEBE CARGAR IMAGEN DESDE S3
                                bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + image_detection_view.getTag().toString(), image_detection_view);
                            } else {
                                //CASO VISTA DE BORRADOR -> DEBE CARGAR LA IMAGEN DESDE EL TELEFONO
                                bitmapLoader.loadBitmapFromFile(image_detection_view.getTag().toString(), image_detection_view);
                                image_detection_view.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        OnFormularioActivityResult.deleteImageObjectDetection(v, input_object_detection, addPictureButtonObjectDetection, images_detection, getActivity());
                                        // Returning false leaves the long press unconsumed.
                                        return false;
                                    }
                                });
                            }
                        }
                    }
                    // The value is replaced with keys read back from the layout, in the same
                    // {'images': [...]} shape that is parsed above. The single-quoted key is
                    // accepted because Gson.fromJson reads leniently.
                    if(formPrincipal.vistaBorrador || formPrincipal.vistaRespuesta) {
                        List<ImageObjectKey> keys = OnFormularioActivityResult.getImageObjectKeyListFromLayout(images_detection);
                        input_object_detection.setValue("{'images': " + (new Gson()).toJson(keys) + "}");
                        // Ten keys is the cap, so the add-picture button is disabled and greyed.
                        // Any other count re-enables it. An empty list resets the value to "", so
                        // a later load takes the empty branch at the top of this case.
                        if (keys != null && keys.size() == 10) {
                            addPictureButtonObjectDetection.setEnabled(false);
                            addPictureButtonObjectDetection.setBackgroundColor(addPictureButtonObjectDetection.getContext().getResources().getColor(R.color.lightAppBackground));
                        } else {
                            if (keys != null && keys.size() == 0) {
                                input_object_detection.setValue("");
                            }
                            addPictureButtonObjectDetection.setEnabled(true);
                            addPictureButtonObjectDetection.setBackgroundColor(addPictureButtonObjectDetection.getContext().getResources().getColor(R.color.backgroundApp));
                        }
                        // The response view is read-only, so it disables the button whatever the
                        // count.
                        if (formPrincipal.vistaRespuesta) {
                            addPictureButtonObjectDetection.setEnabled(false);
                            addPictureButtonObjectDetection.setBackgroundColor(addPictureButtonObjectDetection.getContext().getResources().getColor(R.color.lightAppBackground));
                        }
                    }

                    break;
                // This type only makes the layout non-clickable, whatever TAG is.
                case 24:
                    item_layout.setClickable(false);
                    break;
                default:
                     EditText input = (EditText) item_layout.findViewWithTag("input");
                     input.setText(valor_input);
                     // Dropping the key listener makes the field read-only while keeping its text.
                     if(TAG !=  4){
                         input.setKeyListener(null);
                     }
            }
        }
        Log.e("INICIO","FIN loadInputPadreHijo ------------------------------------");
    }
    /**
     * Applies one saved option to its choice question. onlySelections limits the work to the
     * matching option, and nombreItem, when not null, is appended to option texts.
     */
    private void loadChoiceOptionPadreHijo(int id_choice_option, String valor_choice_option, boolean clickable, int TAG, boolean onlySelections, boolean loadAll, String nombreItem){
        Log.e("INICIO","INICIO loadChoiceOptionPadreHijo ------------------------------------");
        //Obtenemos el layout correspondiente a dicha pregunta
        LinearLayout choice_option_layout = findChoiceLayoutForChoiceId(id_choice_option);

        if (choice_option_layout!=null){
            NtFormChoiceResponse choiceResponse = (NtFormChoiceResponse) choice_option_layout.getTag();
            choiceResponse.getValue();
            // Obtenemos el tipo para aplicar el caso correspondiente
            switch (choiceResponse.getChoice_tipo()) {
                // Although listed first, default only catches tipos other than 3, and all of them
                // are handled as checkboxes.
                default: // check box
                    // In the full pass every checkbox is visited: matches are checked and passed
                    // to seleccionChoice, and the rest take the clickable argument. With
                    // onlySelections only the first match is touched, seleccionChoice is not
                    // called, and the method returns there, skipping the closing log line.
                    if(!onlySelections) {
                    int number_of_items = choice_option_layout.getChildCount();
                    for (int i = 0; i < number_of_items; i++) {
                        View view = (View) choice_option_layout.getChildAt(i);
                        if (view instanceof CheckBox) {
                            CheckBox choice_option_views = (CheckBox) view;
                            if (choice_option_views != null && choice_option_views.getTag() != null) {
                                NtFormChoiceOptionResponse choice_option_response = (NtFormChoiceOptionResponse) choice_option_views.getTag();
                                //Agregamos titulo de item seleccionado si existe
                                if(nombreItem!=null) {
                                    // When nombreItem is given, it is appended after a space to
                                    // every option's text, matched or not. The match test below
                                    // still uses the unmodified title.
                                    String nombreOriginal = choice_option_response.getChoice_option_titulo();  // Nombre original
                                    choice_option_views.setText(nombreOriginal + " " + nombreItem);
                                }
                                // An option matches when the saved value equals either its id as
                                // text or its title. For example, "12" matches id 12 or an option
                                // titled "12".
                                if(valor_choice_option.equals(String.valueOf(choice_option_response.getChoice_option_id())) || choice_option_response.getChoice_option_titulo().equals(valor_choice_option)){
                                    // TAG 2 hides or shows the matched option per
                                    // getChoiceShowHide, while TAG 1 shows the "answered" label
                                    // instead. Matched options stay clickable only under TAG 2 or
                                    // 4.
                                    if(TAG == 2) {
                                        if(choiceResponse.getChoiceShowHide()){
                                            choice_option_views.setVisibility(View.GONE);
                                        }else{
                                            choice_option_views.setVisibility(View.VISIBLE);
                                        }
                                    } else if(TAG == 1) {
                                        responseLabel = (TextView) choice_option_layout.findViewById(R.id.label_responded);
                                        responseLabel.setVisibility(View.VISIBLE);
                                        responseLabel.setText(R.string.respondido);
                                    }
                                    if(TAG != 2 && TAG != 4){
                                        choice_option_views.setClickable(false);
                                    }else{
                                        choice_option_views.setClickable(true);
                                    }
                                    // seleccionChoice runs before the box is marked checked.
                                    formPrincipal.seleccionChoice(choice_option_views);
                                    choice_option_views.setSelected(true);
                                    choice_option_views.setChecked(true);
                                } else {
                                    choice_option_views.setClickable(clickable);
                                }
                            }
                        }
                    }
                    }else{  // marca solo la opción que coincide y termina
                        if(onlySelections) {
                            int number_of_items = choice_option_layout.getChildCount();
                            for (int i = 0; i < number_of_items; i++) {
                                View view = (View) choice_option_layout.getChildAt(i);
                                if (view instanceof CheckBox) {
                                    CheckBox choice_option_views = (CheckBox) view;
                                    if (choice_option_views != null && choice_option_views.getTag() != null) {
                                        NtFormChoiceOptionResponse choice_option_response = (NtFormChoiceOptionResponse) choice_option_views.getTag();
                                        //Agregamos titulo de item seleccionado si existe
                                        if(nombreItem!=null) {
                                            String nombreOriginal = choice_option_response.getChoice_option_titulo();  // Nombre original
                                            choice_option_views.setText(nombreOriginal + " " + nombreItem);
                                        }
                                        if(valor_choice_option.equals(String.valueOf(choice_option_response.getChoice_option_id())) || choice_option_response.getChoice_option_titulo().equals(valor_choice_option)){
                                            if(TAG == 2) {
                                                if(choiceResponse.getChoiceShowHide()){
                                                    choice_option_views.setVisibility(View.GONE);
                                                }else{
                                                    choice_option_views.setVisibility(View.VISIBLE);
                                                }
                                            } else if(TAG == 1) {
                                                responseLabel = (TextView) choice_option_layout.findViewById(R.id.label_responded);
                                                responseLabel.setVisibility(View.VISIBLE);
                                                responseLabel.setText(R.string.respondido);
                                            }
                                            if(TAG != 2 && TAG != 4){
                                                choice_option_views.setClickable(false);
                                            }else{
                                                choice_option_views.setClickable(true);
                                            }
                                            choice_option_views.setSelected(true);
                                            choice_option_views.setChecked(true);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 3: // radio button
                    RadioGroup radio_group = null;
                    int number_of_items_choice = choice_option_layout.getChildCount();
                    for (int i = 0; i < number_of_items_choice; i++) {
                        View view = (View) choice_option_layout.getChildAt(i);
                        if (view instanceof RadioGroup) {
                            // If the layout holds several RadioGroups, the last one is used.
                            radio_group = (RadioGroup) choice_option_layout.getChildAt(i);
                        }
                    }
                    if (radio_group != null) {
                        // The loop bound is the outer layout's child count. Indices past the
                        // group's end return null from getChildAt and are skipped by the null
                        // check.
                        for (int i = 0; i < number_of_items_choice; i++) {
                            RadioButton choice_option_views = (RadioButton) radio_group.getChildAt(i);
                            if (choice_option_views != null && choice_option_views.getTag() != null) {
                                NtFormChoiceOptionResponse choice_option_response = (NtFormChoiceOptionResponse) choice_option_views.getTag();
                                //Agregamos titulo de item seleccionado si existe
                                if(nombreItem!=null) {
                                    String nombreOriginal = choice_option_response.getChoice_option_titulo();  // Nombre original
                                    choice_option_views.setText(nombreOriginal + " " + nombreItem);
                                }
                                if(valor_choice_option.equals(String.valueOf(choice_option_response.getChoice_option_id())) || choice_option_response.getChoice_option_titulo().equals(valor_choice_option)) {

                                    if(TAG == 2) {
                                        if(choiceResponse.getChoiceShowHide()){
                                            choice_option_views.setVisibility(View.GONE);
                                        }else{
                                            choice_option_views.setVisibility(View.VISIBLE);
                                        }
                                    } else if(TAG == 1) {
                                        responseLabel = (TextView) choice_option_layout.findViewById(R.id.label_responded);
                                        responseLabel.setVisibility(View.VISIBLE);
                                        responseLabel.setText(R.string.respondido);
                                        choice_option_views.setVisibility(View.VISIBLE);
                                    } else {
                                        choice_option_views.setVisibility(View.VISIBLE);
                                    }
                                    if(TAG != 2 && TAG != 4){
                                        choice_option_views.setClickable(false);
                                    }else{
                                        choice_option_views.setClickable(true);
                                    }
                                    // The matched button is not checked here. It is handed to
                                    // OnRadioButtonSelect.onClick, built with this instance.
                                    OnRadioButtonSelect mListener = new OnRadioButtonSelect(FormConstructorClass.this);
                                    mListener.onClick(choice_option_views);
                                } else {
                                    // Non-matching buttons are explicitly unchecked, clearing any
                                    // earlier selection in the group.
                                    choice_option_views.setSelected(false);
                                    choice_option_views.setChecked(false);
                                    choice_option_views.setClickable(clickable);
                                }
                            }
                        }
                    }
                    break;
            }
    }
        Log.e("INICIO","FIN loadChoiceOptionPadreHijo ------------------------------------");
    }

    /**
     * The layout is looked up by the saved value, not by id_choice.
     */
    private void loadChoicePadreHijo(int id_choice, String valor_choice_id,boolean clickable, boolean loadLink){
    Log.e("INICIO","INICIO loadChoicePadreHijo ------------------------------------");

        //Obtenemos el layout correspondiente a dicha pregunta
        LinearLayout choice_layout = findChoiceLayoutForChoiceValor(valor_choice_id);


       if (choice_layout!=null){
            NtFormChoiceResponse choiceResponse = (NtFormChoiceResponse) choice_layout.getTag();
           switch(choiceResponse.getChoice_tipo()) {
                case 3: // radio button
                    RadioGroup radio_group = null;
                    int number_of_items_choice = choice_layout.getChildCount();
                    for(int i = 0; i < number_of_items_choice; i++) {
                        View view = (View) choice_layout.getChildAt(i);
                        if(view instanceof RadioGroup){
                            radio_group = (RadioGroup) choice_layout.getChildAt(i);
                        }
                    }
                    if(radio_group!=null) {
                        for (int i = 0; i < number_of_items_choice; i++) {
                            RadioButton choice_option_views = (RadioButton) radio_group.getChildAt(i);
                            if (choice_option_views != null && choice_option_views.getTag() != null) {
                                NtFormChoiceOptionResponse choice_option_response = (NtFormChoiceOptionResponse) choice_option_views.getTag();
                                // With clickable, an id match selects the option, keeps it
                                // clickable and applies getChoiceShowHide. A title match, the only
                                // kind possible when clickable is false, marks the question
                                // answered and selects the option without changing its visibility
                                // or clickability.
                                if(clickable && valor_choice_id.equals(String.valueOf(choice_option_response.getChoice_option_id()))){
                                    choice_option_views.setSelected(true);
                                    choice_option_views.setChecked(true);
                                    choice_option_views.setClickable(true);

                                    if(choiceResponse.getChoiceShowHide()){
                                        choice_option_views.setVisibility(View.GONE);
                                    }else{
                                        choice_option_views.setVisibility(View.VISIBLE);
                                    }

                                    OnRadioButtonSelect mListener = new OnRadioButtonSelect(FormConstructorClass.this);
                                    mListener.onClick(choice_option_views);
                                }else if(choice_option_response.getChoice_option_titulo().equals(valor_choice_id)){
                                    responseLabel = (TextView) choice_layout.findViewById(R.id.label_responded);
                                    responseLabel.setVisibility(View.VISIBLE);
                                    responseLabel.setText(R.string.respondido);
                                    choice_option_views.setSelected(true);
                                    choice_option_views.setChecked(true);
                                    OnRadioButtonSelect mListener = new OnRadioButtonSelect(FormConstructorClass.this);
                                    mListener.onClick(choice_option_views);
                                }
                                else {
                                    // Options that match neither way take the clickable argument.
                                    choice_option_views.setClickable(clickable);
                                }
                            }
                        }
                    }
                    break;
                default:
                    int number_of_items_choicecheck = choice_layout.getChildCount();
                    for(int i = 0; i < number_of_items_choicecheck; i++) {
                        View view = (View) choice_layout.getChildAt(i);
                        if(view instanceof CheckBox){
                            CheckBox choice_option_views = (CheckBox) view;
                            if (choice_option_views != null && choice_option_views.getTag() != null) {
                                NtFormChoiceOptionResponse choice_option_response = (NtFormChoiceOptionResponse) choice_option_views.getTag();
                                if(clickable && valor_choice_id.equals(String.valueOf(choice_option_response.getChoice_option_id()))){
                                    choice_option_views.setSelected(true);
                                    choice_option_views.setChecked(true);
                                    if(choiceResponse.getChoiceShowHide()){
                                        choice_option_views.setVisibility(View.GONE);
                                    }else{
                                        choice_option_views.setVisibility(View.VISIBLE);
                                    }
                                    choice_option_views.setClickable(true);
                                    formPrincipal.seleccionChoice(choice_option_views);
                                }else if(choice_option_response.getChoice_option_titulo().equals(valor_choice_id)){
                                    responseLabel = (TextView) choice_layout.findViewById(R.id.label_responded);
                                    responseLabel.setVisibility(View.VISIBLE);
                                    responseLabel.setText(R.string.respondido);
                                    choice_option_views.setSelected(true);
                                    choice_option_views.setChecked(true);
                                    formPrincipal.seleccionChoice(choice_option_views);
                                }
                                else {
                                    choice_option_views.setClickable(clickable);
                                }
                            }
                        }
                    }
                    break;
            }


        }

        Log.e("INICIO","FIN loadChoicePadreHijo ------------------------------------");
    }


}
