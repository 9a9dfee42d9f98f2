package app.velvelio.helpers;

import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.velvelio.BaseActivity;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.util.Utiles;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Restores saved or reused answers into form views that are already built. Each response is
 * matched to its view through the model objects stored as view tags.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    //Usado para contar la cantidad de errores cuando se cargan las respuestas de la consulta
    private int errorLoadingResponse = 0;

    LoadBitmapInterface bitmapLoader;
    BaseActivity activity;
    Formulario formPrincipal;

    /**
     * Restores choice answers. Single choice (tipo 3) is applied at once. Checkboxes are gathered
     * and checked after the loop. Selection counts for search-engine views are added up per choice
     * and written once at the end.
     */
    private void loadChoiceResponses(ArrayList<NtFormChoiceOptionUserResponse> listNtFormChoiceOptionUserResponse) {
        /** Inicio: Recorrer la lista de respuestas de opciones*/
        List<CheckBox> listCheck = new ArrayList<>();
        Map<String, Object[]> mapCountTag = new HashMap<>();
        for (NtFormChoiceOptionUserResponse nfocur : listNtFormChoiceOptionUserResponse) {
            // The option id arrives as a String. Integer.valueOf throws on null or non-numeric
            // text, which stops the whole restore.
            int choiceOptionIdResponse = Integer.valueOf(nfocur.getChoice_option_id());
            //Buscar el tag exacto al cual se hace referencia en la respuesta
            LinearLayout layoutTag = findChoiceLayoutForOptionId(choiceOptionIdResponse);
            // A response with no matching view is counted in errorLoadingResponse and skipped, so
            // the rest still load.
            if (layoutTag == null) {
                errorLoadingResponse++;
                continue;
            }

            NtFormChoiceResponse choiceResponse = (NtFormChoiceResponse) layoutTag.getTag();
            if (choiceResponse.getChoice_tipo() == 3) {
                //Recorrer los elementos de ese layout para encontrar un childLayout item de camino
                int sizeViewGroup = layoutTag.getChildCount();
                RadioGroup radioGroup = null;
                // If several RadioGroups exist, the last one found is used.
                for (int i = 0; i < sizeViewGroup; i++) {
                    if (layoutTag.getChildAt(i) instanceof RadioGroup) {
                        radioGroup = (RadioGroup) layoutTag.getChildAt(i);
                    }
                }
                /**
                 * Recorrer las opinionesTag y buscar cual es la que se encuentra seleccionada con la respuesta
                 * Se aplica logica y cambio para SIngle Choice para que recorra los childrens del LinearLayout para
                 * buscar si tiene camino condicional
                 */
                if (radioGroup != null) {
                    int sizeRadioGroup = radioGroup.getChildCount();
                    for (int i = 0; i < sizeRadioGroup; i++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        NtFormChoiceOptionResponse nfcor = (NtFormChoiceOptionResponse) radioButton.getTag();
                        Integer choiceOptionIdTag = nfcor.getChoice_option_id();
                        /**
                         * Entrar solo si se encontro la opcion seleccionada
                         */
                        if (choiceOptionIdTag.equals(choiceOptionIdResponse)) {
                            //con esto ya se marca la respuesta
                            radioButton.setSelected(true);
                            radioButton.setChecked(true);
                            // setChecked alone does not run the click listener, so the handler is
                            // called by hand. This shows the elements that depend on the restored
                            // option, just as a real tap would.
                            new OnRadioButtonSelect(this).onClick(radioButton);
                            /**
                             * CHOICE VIEW WITH SEARCH ENGINE
                             */
                            if (choiceResponse.getChoiceViewWithSearchEngine() != null && choiceResponse.getChoiceViewWithSearchEngine()) {
                                String key = choiceResponse.getChoice_id();
                                // Counts are keyed by choice_id, not by option, so several options
                                // of one choice add up in one entry. The array is changed in
                                // place: index 0 is the count and index 1 is the layout that is
                                // updated at the end.
                                if (mapCountTag.containsKey(key)) {
                                    Object[] array = mapCountTag.get(key);
                                    int countSelected = (int) array[0];
                                    countSelected++;
                                    array[0] = countSelected;
                                    mapCountTag.put(key, array);
                                } else {
                                    int countSelected = 1;
                                    Object[] array = new Object[]{countSelected, layoutTag};
                                    mapCountTag.put(key, array);
                                }
                            }
                            // One response selects one option, so the search stops at the first
                            // match.
                            break;
                        }
                    }
                }
            } else {
                // For the geo/timestamp choice, the checkbox is ticked whenever the choice has
                // options. The option id in the response is not compared. The response's date and
                // geo are copied onto a new object stored as the tag of locationLayout.
                if (choiceResponse.getChoiceGeoTimestamp() != null && choiceResponse.getChoiceGeoTimestamp()) {
                    /**
                     * Este choice es el GEO y TIMESTAMP por tanto simplemente se verifica que hay un objeto dentro y que choicoption_id este con valor
                     * Y se colocara el check true por defecto
                     */

                    if (choiceResponse.getChoice_option() != null && !choiceResponse.getChoice_option().isEmpty()) {
                        CheckBox checkBoxAux = layoutTag.findViewById(R.id.confirmLocationCheckboxFecha);
                        String choiceIdAux = nfocur.getChoice_id();
                        String choiceOptionIdAux = nfocur.getChoice_option_id();
                                /*
                                Aqui incluir el chequeo del hilo y la respuesta con la comparación completa, por ahora se colocara un check por defecto
                                 */
                        if (checkBoxAux != null) {
                            checkBoxAux.setChecked(true);
                        }

                        NtFormChoiceOptionUserResponse nfocurRespuesta = new NtFormChoiceOptionUserResponse();
                        nfocurRespuesta.setChoice_id(choiceIdAux);
                        nfocurRespuesta.setChoice_option_id(choiceOptionIdAux);
                        nfocurRespuesta.setFechaHora(nfocur.getFechaHora());
                        nfocurRespuesta.setGeo(nfocur.getGeo());

                        //Guardamos el tag de la respuesta en el layoutTag
                        LinearLayout vista = layoutTag.findViewById(R.id.locationLayout);
                        vista.setTag(nfocurRespuesta);
                    }
                } else {
                    //Recorrer los elementos de ese layout para encontrar un childLayout de tipo CheckBox
                    int sizeViewGroup = layoutTag.getChildCount();
                    for (int j = 0; j < sizeViewGroup; j++) {
                        if (layoutTag.getChildAt(j) instanceof CheckBox) {
                            CheckBox checkBoxElemento = (CheckBox) layoutTag.getChildAt(j);
                            /**
                             * Recorrer el tag del checkboxelemento
                             */
                            NtFormChoiceOptionResponse checkBoxTag = (NtFormChoiceOptionResponse) checkBoxElemento.getTag();
                            /**
                             * Tomar el que se encuentra marcado de acuerdo a la respuesta.choice_option_id
                             */
                            checkBoxElemento.setChecked(false);
                            // Options are matched by choice_option_id on the tag. The unchecking
                            // just above is why checking waits for the final loop.
                            Integer choiceOptionIdTag = checkBoxTag.getChoice_option_id();
                            if (choiceOptionIdTag.equals(choiceOptionIdResponse)) {
                                listCheck.add(checkBoxElemento);
                                /**
                                 * Aplicar logica de count para las vistas con motor de busqueda
                                 */
                                if (choiceResponse.getChoiceViewWithSearchEngine() != null && choiceResponse.getChoiceViewWithSearchEngine()) {
                                    String key = choiceResponse.getChoice_id();
                                    if (mapCountTag.containsKey(key)) {
                                        Object[] array = mapCountTag.get(key);
                                        int countSelected = (int) array[0];
                                        countSelected++;
                                        array[0] = countSelected;
                                        mapCountTag.put(key, array);
                                    } else {
                                        int countSelected = 1;
                                        Object[] array = new Object[]{countSelected, layoutTag};
                                        mapCountTag.put(key, array);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Checkboxes are checked only here, after every response has been read, because the loop
        // above unchecks every checkbox of a layout each time it visits that layout. Checking them
        // inside the loop would let a later response for the same choice clear an option an
        // earlier response had set.
        if (listCheck.size() > 0) {
            for (CheckBox checkBox : listCheck) {
                checkBox.setChecked(true);
                // The click handler is called by hand for the same reason as with radio buttons:
                // checking in code does not fire the listener, and dependent elements would stay
                // hidden.
                new OnCheckboxClick(this).onClick(checkBox);
            }
        }
        // Each entry holds the number of options restored for one search-engine choice, plus the
        // first layout seen for it. The total option count is read from the select button's tag,
        // and the count already on screen must parse as an int. For example, 3 restored plus "2"
        // shown out of 10 gives "5" and "50 %". The percentage is rounded to whole numbers by
        // "%.0f".
        for (Map.Entry<String, Object[]> entry : mapCountTag.entrySet()) {
            Object[] array = entry.getValue();
            int countSelected = (int) array[0];
            LinearLayout vistaLayoutEntra = (LinearLayout) array[1];
            Button buttonSeleccionarOpciones = vistaLayoutEntra.findViewById(R.id.button_select_options);
            int countTotal = (int) buttonSeleccionarOpciones.getTag();
            TextView textViewCountSelected = vistaLayoutEntra.findViewById(R.id.textSelectedOptions2);
            int countSelectedTotal = countSelected + Integer.parseInt(textViewCountSelected.getText().toString());

            TextView textViewPercentSelected = vistaLayoutEntra.findViewById(R.id.textPercentSelection2);
            textViewPercentSelected.setText(String.format("%.0f", (float) (countSelectedTotal * 100.0 / countTotal)) + " %");
            textViewCountSelected.setText(countSelectedTotal+"");
        }

        /** Fin: Recorrer la lista de respuestas de opciones*/

    }

    /**
     * Restores input answers. The value is written to the model first, and the view is then filled
     * according to input_tipo.
     */
    private void loadInputResponses(ArrayList<NtFormInputUserResponse> listNtFormInputUserResponse) {
/** Inicio: Recorrer la lista de respuestas de textos*/

        for (NtFormInputUserResponse nfiur : listNtFormInputUserResponse) {
            int inputIdResponse = Integer.valueOf(nfiur.getInput_id());
            //Buscar el tag exacto al cual se hace referencia en la respuesta
            LinearLayout layoutTag = findLayoutForObjectId(inputIdResponse, 1);
            // An unmatched input id is counted as an error and skipped.
            if (layoutTag == null) {
                errorLoadingResponse++;
                continue;
            }
            NtFormInputResponse inputResponse = (NtFormInputResponse) layoutTag.getTag();
            // Every branch below reads getValue(), so it must be set before the switch.
            inputResponse.setValue(nfiur.getInput_respuesta());
            /**
             * Recorrer los views del LinearLayout tagDestino para acceder a su identificador para acceder
             * en base a los geters y setters de la clase NtFormInputResponse
             */
            switch (inputResponse.getInput_tipo()) {
                case 3:/**Imagen con o sin camino*/

                    // A value containing "velvelio/user_upload" is an S3 key and is fetched with
                    // the S3 host prefix. Any other value is treated as a local file path.
                    ImageView imageView = layoutTag.findViewWithTag("image");
                    //Verificar si el valor apunta a una imagen ya subida
                    if (inputResponse.getValue().contains("velvelio/user_upload")) {
                        //getInputValue es el precargado del objeto del servidor si la imagen es predefinida
                        bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + nfiur.getInput_respuesta(), imageView);
                    } else {
                        bitmapLoader.loadBitmapFromFile(nfiur.getInput_respuesta(), imageView);
                    }

                    // A predefined image (non-null inputValue) cannot be replaced, so its click
                    // action is removed.
                    if (inputResponse.getInputValue() != null) {
                        /*
                        * Invalidamos el click listener para el input de Imagen
                        * */
                        imageView.setOnClickListener(null);
                    }

                    break;
                case 4:/**Fecha*/

                    TextView textViewFecha = layoutTag.findViewWithTag("date");
                    // An empty or null answer falls back to the predefined inputValue. The same
                    // rule applies to time and date-time below.
                    if (nfiur.getInput_respuesta() == null || nfiur.getInput_respuesta().equals("")) {
                        textViewFecha.setText(inputResponse.getInputValue());

                    } else {
                        textViewFecha.setText(nfiur.getInput_respuesta());
                    }

                    break;
                case 5:/**Hora*/

                    TextView textViewHora = layoutTag.findViewWithTag("time");
                    if (nfiur.getInput_respuesta() == null || nfiur.getInput_respuesta().equals("")) {
                        textViewHora.setText(inputResponse.getInputValue());

                    } else {
                        textViewHora.setText(nfiur.getInput_respuesta());
                    }

                    break;
                case 6:/**Fecha y hora*/

                    TextView textViewFechaYHora = layoutTag.findViewWithTag("datetime");
                    if (nfiur.getInput_respuesta() == null || nfiur.getInput_respuesta().equals("")) {
                        textViewFechaYHora.setText(inputResponse.getInputValue());

                    } else {
                        textViewFechaYHora.setText(nfiur.getInput_respuesta());
                    }

                    break;

                case 22:
                case 10:/**Imagen cualquier cosa*/
                    ImageView imageViewCavaByW = layoutTag.findViewWithTag("image");
                    //Verificar si el valor apunta a una imagen ya subida
                    if (inputResponse.getValue().contains("velvelio/user_upload")) {
                        //solo cuando tiene contenido inputResponse.getInputValue()
                        if (inputResponse.getInputValue() != null) {
                            /**Tomamos el directorio de archivos de imagenes de aplicacion*/
                            File storageDir;

                            // An uploaded, predefined image is downloaded into a new local jpg.
                            // The button tag then points at a file on the device, just as it does
                            // for a locally taken image at 316.
                            storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                            String filename = BaseActivity.random(15);

                            File imageFile = null;
                            // Above API 29 the file goes into the app-specific pictures directory.
                            // Otherwise it is created in the folder from Utiles.getUrlFoto(), made
                            // first with mkdirs. createTempFile adds its own suffix to the name,
                            // and a failure there leaves imageFile null.
                            if (Build.VERSION.SDK_INT > 29) {
                                imageFile = new File(storageDir, filename + ".jpg");
                            } else {
                                File carpeta = new File(Utiles.getUrlFoto());
                                carpeta.mkdirs();
                                try {
                                    imageFile = File.createTempFile(filename, ".jpg", carpeta);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + nfiur.getInput_respuesta(), imageViewCavaByW, imageFile);
                            //getInputValue es el precargado del objeto del servidor si la imagen es predefinida

                            Button buttonCaptureSignature = layoutTag.findViewById(R.id.buttonCaptureSignature);
                            // The capture button's tag carries the local image path for this
                            // input.
                            buttonCaptureSignature.setTag(imageFile.getPath());

                        } else {
                            bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + nfiur.getInput_respuesta(), imageViewCavaByW);
                        }

                    } else {
                        bitmapLoader.loadBitmapFromFile(nfiur.getInput_respuesta(), imageViewCavaByW);
                        Button buttonCaptureSignature = layoutTag.findViewById(R.id.buttonCaptureSignature);
                        buttonCaptureSignature.setTag(nfiur.getInput_respuesta());
                    }

                    break;

                case 28:/** Camara para el reconocimiento e interpretaciones de PDF417*/
                    if (nfiur.getInput_respuesta() != null && !nfiur.getInput_respuesta().isEmpty()) {
                        // Only answers starting with "withUploaderInfo" can show decoded content.
                        // Any other non-empty answer, or any error while reading or validating the
                        // file, shows the "not available in draft" text. If the path is null or
                        // validation returns null, the text is left unchanged.
                        if (nfiur.getInput_respuesta().startsWith("withUploaderInfo")) {
                            /**
                             * Se obtiene el path del archivo desde la informacion del uploader
                             */
                            String path = Utiles.getPathFileFromUploaderInfo(nfiur.getInput_respuesta());

                            if (path != null) {
                                try {
                                    String content = Utiles.getStringFromFile(path);
                                    String contentPDF417 = Utiles.validatePDF417(content, inputResponse.getTagsPDF417());
                                    if (contentPDF417 != null) {
                                        TextView textViewContentPDF417 = layoutTag.findViewWithTag("contentPDF417");
                                        textViewContentPDF417.setText(Html.fromHtml(contentPDF417));
                                    }
                                } catch (Exception err) {
                                    TextView textViewContentPDF417 = layoutTag.findViewWithTag("contentPDF417");
                                    textViewContentPDF417.setText("Esta información no esta disponible en borrador para este tipo de elemento");
                                }
                            }
                        } else {
                            TextView textViewContentPDF417 = layoutTag.findViewWithTag("contentPDF417");
                            textViewContentPDF417.setText("Esta información no esta disponible en borrador para este tipo de elemento");
                        }
                    }
                    // The scan button is disabled for every restored answer, including an empty
                    // one.
                    Button botonDetectarPDF417 = layoutTag.findViewById(R.id.buttonScanBarcode);
                    botonDetectarPDF417.setEnabled(false);
                    break;

                case 30:

                    List<ImageObjectKey> images = new ArrayList<>();

                    Button addFotoBtn = layoutTag.findViewById(R.id.buttonTakePicture2);

                    // Images listed in the response are treated as uploaded. They load from S3,
                    // get no delete action, and the add button starts disabled. Without that list,
                    // the images come from the JSON in the input's value and are local files.
                    if (nfiur.getListImages() != null && nfiur.getListImages().size() > 0) {
                        images = nfiur.getListImages();

                        addFotoBtn.setEnabled(false);
                    } else if (inputResponse.getValue() != null && !inputResponse.getValue().equals("")) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(inputResponse.getValue(), JsonObject.class);
                        JsonArray imagesArray = jsonObject.getAsJsonArray("images");

                        Type listType = new TypeToken<List<ImageObjectKey>>() {
                        }.getType();
                        images = gson.fromJson(imagesArray.toString(), listType);
                    }

                    LinearLayout imagesLayout = layoutTag.findViewWithTag("images");

                    // Each image takes the first ImageView whose tag is null or "image", and that
                    // tag is replaced by the S3 key or local path. A filled slot is therefore
                    // skipped by the next image. Every child of a frame is cast to ImageView, so
                    // frames must hold only ImageViews.
                    for (ImageObjectKey image : images) {
                        boolean hasNextImageView = false;
                        ImageView imageTemp = null;

                        //Buscamos si hay un ImageView disponible dentro del contenedor de imagenes
                        for (int i = 0; i < imagesLayout.getChildCount(); i++) {

                            View imageFrame = imagesLayout.getChildAt(i);
                            if (imageFrame instanceof LinearLayout && !hasNextImageView) {

                                LinearLayout imageFrameAux = (LinearLayout) imageFrame;

                                for (int j = 0; j < imageFrameAux.getChildCount(); j++) {

                                    ImageView aux = (ImageView) imageFrameAux.getChildAt(j);
                                    if (aux.getTag() == null || aux.getTag().equals("image")) {

                                        if (!hasNextImageView) {
                                            //Guardamos la imagen en el tag
                                            aux.setTag(image.getS3Key());
                                            hasNextImageView = true;
                                            imageTemp = aux;
                                            break;
                                        }

                                    }

                                }

                            }
                        }

                        if (hasNextImageView) {

                            //Si la respuesta trae imagenes subidas se cargan desde S3, sino del directorio local
                            if (nfiur.getListImages() != null && nfiur.getListImages().size() > 0) {
                                bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + imageTemp.getTag().toString(), imageTemp);
                            } else {
                                bitmapLoader.loadBitmapFromFile(imageTemp.getTag().toString(), imageTemp);
                                // Long-press deletes only locally stored images. It returns false,
                                // so the event is not consumed.
                                imageTemp.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        OnFormularioActivityResult.deleteImageObjectDetection(view, inputResponse, addFotoBtn, imagesLayout, getActivity());
                                        return false;
                                    }
                                });

                            }

                        }

                    }

                    List<ImageObjectKey> lista = OnFormularioActivityResult.getImageObjectKeyListFromLayout(imagesLayout);

                    Gson gson = new Gson();

                    // The value is rebuilt from the slots actually filled, not from the list that
                    // was read. Images that found no free slot are dropped. The written form
                    // "{'images': [...]}" is the same one parsed back at 363.
                    inputResponse.setValue("{'images': " + gson.toJson(lista) + "}");

                    //Control de cantidad de imagenes
                    if (lista != null && lista.size() == 10) {
                        // Ten images is the limit. At that count the add button is disabled and
                        // shown with the light background.
                        addFotoBtn.setEnabled(false);

                        addFotoBtn.setBackgroundColor(addFotoBtn.getContext().getResources().getColor(R.color.lightAppBackground));

                    } else {

                        // With no images left, the value becomes "" instead of an empty JSON list,
                        // so the input reads as unanswered.
                        if (lista != null && lista.size() == 0)
                            inputResponse.setValue("");

                        addFotoBtn.setEnabled(true);
                        addFotoBtn.setBackgroundColor(addFotoBtn.getContext().getResources().getColor(R.color.backgroundApp));
                    }

                    break;

                default:
                    /**Cajas de textos*/

                    EditText editText = layoutTag.findViewWithTag("input");
                    // Text-like inputs without an "input" EditText are left untouched.
                    if (editText != null) {
                        editText.setText(nfiur.getInput_respuesta());
                    }

                    break;
            }
        }
        /** Fin: Recorrer la lista de respuestas de textos*/
    }

    /**
     * Like loadInputResponses, but only for inputs marked reusable. Dates and times have no
     * fallback to the predefined value, and uploaded images are not copied to a local file.
     */
    private void loadInputAutoRespuesta(ArrayList<NtFormInputUserResponse> listNtFormInputUserResponse) {
        /** Inicio: Recorrer la listaConReferencias de respuestas de textos*/
        for (NtFormInputUserResponse nfiur : listNtFormInputUserResponse) {
            int inputIdResponse = Integer.valueOf(nfiur.getInput_id());
            //Buscar el tag exacto al cual se hace referencia en la respuesta
            LinearLayout layoutTag = findLayoutForObjectId(inputIdResponse, 1);
            if (layoutTag == null) {
                errorLoadingResponse++;
                continue;
            }
            /*
            * Aqui vamos a acceder al tag para acceder al inputResponse sino es reutilizable saltamos el elemento.
            * */
            NtFormInputResponse inputResponse = (NtFormInputResponse) layoutTag.getTag();
            // Inputs not marked reusable keep their current content.
            if (!inputResponse.getInputReusableResponse()) {
                continue;
            }
            inputResponse.setValue(nfiur.getInput_respuesta());
            /**
             * Recorrer los views del LinearLayout tagDestino para acceder a su identificador para acceder
             * en base a los geters y setters de la clase NtFormInputResponse
             */
            switch (inputResponse.getInput_tipo()) {
                case 3:/**Imagen con o sin camino*/
                    ImageView imageView = layoutTag.findViewWithTag("image");
                    //Verificar si el valor apunta a una imagen ya subida
                    if (inputResponse.getValue().contains("velvelio/user_upload")) {
                        bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + nfiur.getInput_respuesta(), imageView);
                        //getInputValue es el precargado del objeto del servidor si la imagen es predefinida
                    } else {
                        bitmapLoader.loadBitmapFromFile(nfiur.getInput_respuesta(), imageView);
                    }
                    break;
                case 4:/**Fecha*/
                    TextView textViewFecha = layoutTag.findViewWithTag("date");
                    textViewFecha.setText(nfiur.getInput_respuesta());
                    break;
                case 5:/**Hora*/
                    TextView textViewHora = layoutTag.findViewWithTag("time");
                    textViewHora.setText(nfiur.getInput_respuesta());
                    break;
                case 6:/**Fecha y hora*/
                    TextView textViewFechaYHora = layoutTag.findViewWithTag("datetime");
                    textViewFechaYHora.setText(nfiur.getInput_respuesta());
                    break;

                case 10:/**Imagen cualquier cosa*/
                case 22:
                    ImageView imageViewCavaByW = layoutTag.findViewWithTag("image");
                    //Verificar si el valor apunta a una imagen ya subida
                    if (inputResponse.getValue().contains("velvelio/user_upload")) {
                        bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + nfiur.getInput_respuesta(), imageViewCavaByW);
                        //getInputValue es el precargado del objeto del servidor si la imagen es predefinida
                    } else {
                        bitmapLoader.loadBitmapFromFile(nfiur.getInput_respuesta(), imageViewCavaByW);
                    }
                    break;

                case 30:

                    List<ImageObjectKey> images = new ArrayList<>();

                    Button addFotoBtn = layoutTag.findViewById(R.id.buttonTakePicture2);

                    if (inputResponse.getValue() != null && !inputResponse.getValue().equals("")) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(inputResponse.getValue(), JsonObject.class);
                        JsonArray imagesArray = jsonObject.getAsJsonArray("images");

                        Type listType = new TypeToken<List<ImageObjectKey>>() {
                        }.getType();
                        images = gson.fromJson(imagesArray.toString(), listType);
                    }

                    LinearLayout imagesLayout = layoutTag.findViewWithTag("images");

                    for (ImageObjectKey image : images) {
                        boolean hasNextImageView = false;
                        ImageView imageTemp = null;

                        for (int i = 0; i < imagesLayout.getChildCount(); i++) {


                            View imageFrame = imagesLayout.getChildAt(i);
                            if (imageFrame instanceof LinearLayout && !hasNextImageView) {

                                LinearLayout imageFrameAux = (LinearLayout) imageFrame;

                                for (int j = 0; j < imageFrameAux.getChildCount(); j++) {

                                    ImageView aux = (ImageView) imageFrameAux.getChildAt(j);
                                    if (aux.getTag() == null || aux.getTag().equals("image")) {

                                        if (!hasNextImageView) {
                                            //Guardamos la imagen en el tag
                                            aux.setTag(image.getS3Key());
                                            hasNextImageView = true;
                                            imageTemp = aux;
                                            break;
                                        }

                                    }

                                }

                            }
                        }

                        if (hasNextImageView) {

                            // Local files with long-press delete are used only in a draft view
                            // that is not an answer view. Every other case loads from S3.
                            if (!formPrincipal.vistaRespuesta && formPrincipal.vistaBorrador) {
                                bitmapLoader.loadBitmapFromFile(imageTemp.getTag().toString(), imageTemp);
                                imageTemp.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        OnFormularioActivityResult.deleteImageObjectDetection(view, inputResponse, addFotoBtn, imagesLayout, getActivity());
                                        return false;
                                    }
                                });
                            } else {
                                bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + imageTemp.getTag().toString(), imageTemp);
                            }
                        }

                    }

                    // Counters and the stored value are rebuilt only in draft or answer views. An
                    // answer view always leaves the add button disabled, even below ten images.
                    if (formPrincipal.vistaBorrador || formPrincipal.vistaRespuesta) {


                        List<ImageObjectKey> lista = OnFormularioActivityResult.getImageObjectKeyListFromLayout(imagesLayout);

                        Gson gson = new Gson();

                        inputResponse.setValue("{'images': " + gson.toJson(lista) + "}");

                        //Control de cantidad de imagenes
                        if (lista != null && lista.size() == 10) {
                            addFotoBtn.setEnabled(false);
                            addFotoBtn.setBackgroundColor(addFotoBtn.getContext().getResources().getColor(R.color.lightAppBackground));

                        } else {

                            if (lista != null && lista.size() == 0)
                                inputResponse.setValue("");

                            addFotoBtn.setEnabled(true);
                            addFotoBtn.setBackgroundColor(addFotoBtn.getContext().getResources().getColor(R.color.backgroundApp));
                        }

                        if (formPrincipal.vistaRespuesta) {
                            addFotoBtn.setEnabled(false);
                            addFotoBtn.setBackgroundColor(addFotoBtn.getContext().getResources().getColor(R.color.lightAppBackground));
                        }

                    }

                    break;

                default:
                    /**Cajas de textos*/
                    EditText editText = layoutTag.findViewWithTag("input");
                    if (editText != null) {
                        editText.setText(nfiur.getInput_respuesta());
                    }
                    break;
            }
        }
        /** Fin: Recorrer la listaConReferencias de respuestas de textos*/
    }


    /**
     * Like loadChoiceResponses, but only for choices marked reusable. Checkboxes are checked at
     * once and others are not cleared. There is no geo/timestamp handling and no search-engine
     * counting.
     */
    private void loadChoiceAutoRespuesta(ArrayList<NtFormChoiceOptionUserResponse> listNtFormChoiceOptionUserResponse) {
        for (NtFormChoiceOptionUserResponse nfocur : listNtFormChoiceOptionUserResponse) {
            int choiceOptionIdResponse = Integer.valueOf(nfocur.getChoice_option_id());
            //Buscar el tag exacto al cual se hace referencia en la respuesta
            LinearLayout layoutTag = findChoiceLayoutForOptionId(choiceOptionIdResponse);
            if (layoutTag == null) {
                errorLoadingResponse++;
                continue;
            }

            /*
             * Aqui vamos a acceder al tag para acceder al choiceResponse sino es reutilizable saltamos el elemento.
             * */
            NtFormChoiceResponse choiceResponse = (NtFormChoiceResponse) layoutTag.getTag();
            // Choices not marked reusable keep their current selection.
            if (!choiceResponse.getChoiceReusableResponse()) {
                continue;
            }

            if (choiceResponse.getChoice_tipo() == 3) {
                //Recorrer los elementos de ese layout para encontrar un childLayout item de camino
                int sizeViewGroup = layoutTag.getChildCount();
                RadioGroup radioGroup = null;
                for (int i = 0; i < sizeViewGroup; i++) {
                    if (layoutTag.getChildAt(i) instanceof RadioGroup) {
                        radioGroup = (RadioGroup) layoutTag.getChildAt(i);
                    }
                }
                /**
                 * Recorrer las opinionesTag y buscar cual es la que se encuentra seleccionada con la respuesta
                 * Se aplica logica y cambio para SIngle Choice para que recorra los childrens del LinearLayout para
                 * buscar si tiene camino condicional
                 */
                if (radioGroup != null) {
                    int sizeRadioGroup = radioGroup.getChildCount();
                    for (int i = 0; i < sizeRadioGroup; i++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        NtFormChoiceOptionResponse nfcor = (NtFormChoiceOptionResponse) radioButton.getTag();
                        Integer choiceOptionIdTag = nfcor.getChoice_option_id();
                        /**
                         * Entrar solo si se encontro la opcion seleccionada
                         */
                        if (choiceOptionIdTag.equals(choiceOptionIdResponse)) {
                            //con esto ya se marca la respuesta
                            radioButton.setSelected(true);
                            radioButton.setChecked(true);
                            new OnRadioButtonSelect(this).onClick(radioButton);
                            break;
                        }
                    }
                }
            } else {
                //Recorrer los elementos de ese layout para encontrar un childLayout de tipo CheckBox
                int sizeViewGroup = layoutTag.getChildCount();
                for (int j = 0; j < sizeViewGroup; j++) {
                    if (layoutTag.getChildAt(j) instanceof CheckBox) {
                        CheckBox checkBoxElemento = (CheckBox) layoutTag.getChildAt(j);
                        /**
                         * Recorrer el tag del checkboxelemento
                         */
                        NtFormChoiceOptionResponse checkBoxTag = (NtFormChoiceOptionResponse) checkBoxElemento.getTag();
                        /**
                         * Tomar el que se encuentra marcado de acuerdo a la respuesta.choice_option_id
                         */
                        Integer choiceOptionIdTag = checkBoxTag.getChoice_option_id();
                        if (choiceOptionIdTag.equals(choiceOptionIdResponse)) {
                            // The checkbox is set selected as well as checked, then its click
                            // handler runs so dependent elements appear.
                            checkBoxElemento.setSelected(true);
                            checkBoxElemento.setChecked(true);
                            new OnCheckboxClick(this).onClick(checkBoxElemento);
                        }
                    }
                }
            }
        }

    }

}
