package app.velvelio.helpers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.EditImageActivity;
import app.velvelio.Formulario;
import app.velvelio.ImageViewActivityWithZoom;
import app.velvelio.R;
import app.velvelio.VisitaListaForm;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.velvelio.DAC.CacheDocumentsDAC;
import app.velvelio.ImageUrlActivity;
import app.velvelio.entities.database.CacheDocuments;
import app.velvelio.entities.responses.FormListAllItemsResponse;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormConsultResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormWorkflowInfo;
import app.velvelio.entities.responses.NtSearchEngineChoiceObject;
import app.velvelio.entities.responses.PadreHijoVisita;
import app.velvelio.views.ErrorTextView;
import app.velvelio.wsclient.SincronizacionConexion;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// Builds and updates form elements.
/**
 * Builds the form's rows into formItemList, one inflated layout per entry, and listens to spinner
 * selections and dependent-element changes.
 *
 * Builds one input row per form field from its numeric type code. Each row is inflated without a
 * parent, so the caller must attach it. Every case looks its views up by tag
 * "input"/"image"/"images" or by id, so the layouts must keep those tags and ids.
 *
 * Builds the view for each form element and appends it to formItemList. Each element's layout
 * carries its response object as its tag.
 *
 * Builds and updates form rows inside formItemList. Each row is a LinearLayout whose tag is its
 * response object, and rows are found by scanning those tags. Cascading lists are filled here, and
 * dependent elements are shown or hidden here.
 *
 * Shows, hides and removes the layouts of form elements that depend on a choice option or a list
 * item. Layouts are located with findLayoutForObjectId(id, type), where the type code follows the
 * element kind as used throughout this class: 1 input, 2 choice, 3 string, 4 image, 5 list, 6
 * consult.
 *
 * Restores saved or reused answers into form views that are already built. Each response is
 * matched to its view through the model objects stored as view tags.
 *
 * Restores saved answers into an already built form. Each question's layout is found by id and
 * carries its response object as its tag, and the restored value is written both into that object
 * and into its views.
 *
 * Fills form choice responses from the option views built for them. The Formulario reference is
 * refreshed at each validation call.
 *
 * Builds and updates the on-screen form inside formItemList. Choice rows are LinearLayouts tagged
 * with their NtFormChoiceResponse, and each option view is tagged with its
 * NtFormChoiceOptionResponse. The methods below find choices by id and change their options'
 * checked state and visibility.
 *
 * Turns a selected choice option into the dependent elements it unlocks, reading the form held in
 * formPrincipal and the stored dependencies. It also resets which choice options are visible.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    BaseActivity activity;
    /**
     * Only direct children are searched by the find methods, so a row nested deeper is never
     * matched.
     *
     * Parent container that deleteDependentElement detaches layouts from.
     */
    LinearLayout formItemList;
    String urlImage;
    LoadBitmapInterface bitmapLoader;
    final SettingsDAC settings;
    // DATOS USADOS
    private NtFormUserResponse myUserResponse;
    // ELEMENTOS DE LA VISTA
    /**
     * Source of the form token for database lookups, and passed to Utiles when a choice option's
     * children must be shown from stored data.
     */
    Formulario formPrincipal;
    private boolean hideLocationRow;
    private boolean hideSendButton;
    /**
     * This is read only while a row is being built. Rows already returned keep the state they were
     * built with when this flag changes.
     */
    private boolean reviewMode;
    ChoiceResumeDAC choiceResumeDAC;
    private ShowDependentElementsInterface dependentManager;
    TextView responseLabel;
    Spinner spinner;
    //Usado para contar la cantidad de errores cuando se cargan las respuestas de la consulta
    /**
     * Counts list answers whose layout could not be found.
     */
    private int errorLoadingResponse = 0;
    int sumatoria = 0;
    /**
     * These collect preselected options that are checked while the form is built, limited to
     * options of choices without parents or options listed in listaHijosOk.
     */
    List<CheckBox> listaCheckboxChecked = new ArrayList<>();
    List<RadioButton> listaRadioChecked = new ArrayList<>();
    List<Integer> listaPadresCheck = new ArrayList<>();
    List<NtFormListResponse> listaListResponse = new ArrayList<>();
    List<TextView> listaDropDown = new ArrayList<>();
    /**
     * Holds dependencies collected while loadItemsByFather2 runs with pendiente true, instead of
     * creating them at once. The list only grows here.
     *
     * Handed to formPrincipal.crearElementosNuevos once all visits are applied.
     *
     * Dependencies queued by loadListPadreHijo while estadoCarga is true, instead of being created
     * at once.
     */
    List<Dependencia> dependenciaCrear = new LinkedList<>();
    List<NtDependencia> dependenciaCrearChioceOption = new LinkedList<>();

    public FormConstructorClass(LinearLayout formItemList, BaseActivity activity, LoadBitmapInterface bitmapLoader, SettingsDAC settings,
                                boolean hideSendButton, boolean hideLocationRow, boolean reviewMode) {
        this.formItemList = formItemList;
        this.bitmapLoader = bitmapLoader;
        this.activity = activity;
        this.myUserResponse = null;
        this.settings = settings;
        this.hideLocationRow = hideLocationRow;
        this.hideSendButton = hideSendButton;
        this.reviewMode = reviewMode;
        // The activity passed in must be a Formulario or this cast throws, and addInput reads
        // vistaBorrador and vistaRespuesta from it.
        this.formPrincipal = ((Formulario)getActivity());
    }

    @Override
    public BaseActivity getActivity() {
        return this.activity;
    }

    @Override
    public void addWorkflowInfoView() {
        LinearLayout itemView = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.workflow_general_info, null);
        formItemList.addView(itemView);
    }

    @Override
    public void addFormEmpty() {
        LinearLayout itemView = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_form_empty, null);
        formItemList.addView(itemView);
    }

    @Override
    public void addFormEmptyHorario() {
        LinearLayout itemView = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_form_empty, null);
        TextView textHorario = itemView.findViewWithTag("texto");
        textHorario.setText(R.string.txt_empty_horarios);
        formItemList.addView(itemView);
    }

    @Override
    public void addInput(NtFormInputResponse inputResponse, Boolean showTaskButton, Boolean lock, Boolean isDuplicated, String idRespuesta) {
        final LinearLayout inputLayout;
        // Info inputs are always locked
        if (inputResponse.getInput_tipo() == NtFormInputResponse.CONTADOR_GRUPO_FORMULARIO)
            lock = true;
        inputLayout =  getInputLayout(inputResponse, lock);
        switch (inputResponse.getInput_tipo()) {
            case NtFormInputResponse.BARCODE:
                EditText input_webID = inputLayout.findViewWithTag("input");
                input_webID.addTextChangedListener(new OnInputEditTextChange(inputResponse));

                // In draft view the stored value is not copied into the field.
                if (!formPrincipal.vistaBorrador){
                    input_webID.setText(inputResponse.getInputValue());
                }

                break;

            case NtFormInputResponse.INTEGER_FORMAT:
            case NtFormInputResponse.MATRICULA:
                EditText editTextNumeric = (EditText) inputLayout.findViewWithTag("input");
                if (inputResponse.getInput_tipo() == NtFormInputResponse.INTEGER_FORMAT) {
                    editTextNumeric.addTextChangedListener(new OnInputEditTextFormatChange(editTextNumeric, inputResponse));
                    editTextNumeric.setOnFocusChangeListener(new OnInputFocusChange() );
                }
                // Only letters and digits are accepted
                InputFilter filter = new InputFilter() {
                    // Any character that is not a letter or digit makes the whole inserted chunk
                    // be dropped by returning "". Returning null keeps the input as typed.
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };

                EditText edittext = (EditText) inputLayout.findViewWithTag("input");
                if (edittext != null) {
                    // Filters run in array order: upper-casing first, then the character check,
                    // then truncation to 6 characters. Example: typing "ab12" becomes "AB12",
                    // pasting "ab-12" is rejected whole, and "abcdefgh" is cut to "ABCDEF".
                    edittext.setFilters(new InputFilter[] {new InputFilter.AllCaps(), filter, new InputFilter.LengthFilter(6) });
                }
                // The watcher is attached before setText, so the prefilled value also passes
                // through it. The same order holds in the other cases.
                editTextNumeric.addTextChangedListener(new OnInputEditTextChange(inputResponse));
                if (!formPrincipal.vistaBorrador){
                    editTextNumeric.setText(inputResponse.getInputValue());
                }
                break;

            case NtFormInputResponse.FECHA:
                TextView inputDate = (TextView) inputLayout.findViewWithTag("date");
                inputDate.addTextChangedListener(new OnInputEditTextChange(inputResponse));
                if (!formPrincipal.vistaBorrador){
                    inputDate.setText(inputResponse.getInputValue());
                }
                break;
            case NtFormInputResponse.HORA:
                TextView inputHour = (TextView) inputLayout.findViewWithTag("time");
                inputHour.addTextChangedListener(new OnInputEditTextChange(inputResponse));
                if (!formPrincipal.vistaBorrador){
                    inputHour.setText(inputResponse.getInputValue());
                }
                break;
            case NtFormInputResponse.FECHA_HORA:
                TextView inputDateHour = (TextView) inputLayout.findViewWithTag("datetime");
                inputDateHour.addTextChangedListener(new OnInputEditTextChange(inputResponse));
                if (!formPrincipal.vistaBorrador){
                    inputDateHour.setText(inputResponse.getInputValue());
                }
                break;

            case NtFormInputResponse.URL_APP:
                Button appButton = inputLayout.findViewWithTag("urlApp");

                // Expected shape after the "URLAPP;" prefix is removed: at least two ';'-separated
                // fields with a ':' somewhere. Field 0 is the button text and field 1 the URL.
                // Example: "URLAPP;Maps;geo:0,0" gives the text "Maps" and the tag
                // "geo:0,0:::Maps".
                String command = inputResponse.getConfigApp();
                if (command.contains("URLAPP")) {
                    String[] elements = command.split("#");
                    // replace removes every "URLAPP;" on the first pass, so later passes of this
                    // loop find no prefix and do nothing.
                    for (int i = 0; i < elements.length;  i++){
                        if (command.contains("URLAPP")) {
                            command = command.replace("URLAPP;", "");
                            if (command.contains(":")) {
                                String[] mapperParameters = command.split(";");
                                if (mapperParameters[0] != null) {
                                    if (mapperParameters[0].length() > 0) {
                                        String titulo = mapperParameters[0];
                                        String url = mapperParameters[1];
                                        if (titulo.contains("#"))
                                            titulo = titulo.replace("#", "");
                                        if (url.contains("#"))
                                            url = url.replace("#", "");
                                        appButton.setText(titulo);
                                        appButton.setTag(url + ":::" + titulo);
                                    }
                                }
                            }
                        }
                    }
                }
                //abre una app y tambien coloca el token
                if (command.contains("URLDASHAPP")) {
                    String[] elements = command.split("#");
                    for (int i = 0; i < elements.length;  i++){
                        if (command.contains("URLDASHAPP")) {
                            command = command.replace("URLDASHAPP;", "");
                            if (command.contains(":")) {
                                String[] mapperParameters = command.split(";");
                                if (mapperParameters[0] != null) {
                                    if (mapperParameters[0].length() > 0) {
                                        String titulo = mapperParameters[0];
                                        String url = mapperParameters[1];
                                        if (titulo.contains("#"))
                                            titulo = titulo.replace("#", "");
                                        // The settings token is appended only when the URL
                                        // contained a '#'. Otherwise the URL is used
                                        // unchanged.
                                        if (url.contains("#"))
                                            url = url.replace("#", "") + "/"+ formPrincipal.getSettings().getToken();

                                        appButton.setText(titulo);
                                        appButton.setTag(url + ":::" + titulo);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case NtFormInputResponse.IMAGEN:
                // If this check fails, control falls through to case 30 and then to 10/22/28.
                // Their checks are identical and fail too, so the first break reached is the one
                // after case 28, and nothing is set up. The break inside each block is what stops
                // a passing case from running the next case's setup.
                if (!formPrincipal.vistaBorrador && !formPrincipal.vistaRespuesta && Conexion.hasInternetConnection(activity) && inputResponse.getInputValue() != null) {

                    //initiate view

                    ImageView im = (ImageView) inputLayout.findViewWithTag("image");
                    ImageView editImage = (ImageView) inputLayout.findViewWithTag("editImage");
                    inputLayout.setTag(inputResponse);
                    urlImage =inputResponse.getInputValue();
                    File outputDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String fileName = BaseActivity.random(15);
                    File imageFile = null;

                    // Above API 29 the temp file goes in the app's own pictures directory. Older
                    // versions use the Utiles.getUrlFoto() directory, created first with mkdirs.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                        try {
                            imageFile = File.createTempFile(fileName, ".jpg", outputDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        File file2 = new File(Utiles.getUrlFoto());
                        file2.mkdirs();
                        try {
                            imageFile = File.createTempFile(fileName, ".jpg", file2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    bitmapLoader.loadBitmapFromUrl(urlImage,im, imageFile);

                    //initiate edit button
                    Button bTakePicture = (Button) inputLayout.findViewById(R.id.buttonTakePicture2);

                    // From here on the input's value is the local temp file path, not the URL it
                    // was loaded from.
                    inputResponse.setValue(imageFile.getPath());
                    // Camera-button tags differ by type: types 3 and 30 store only the random file
                    // name prefix, while 10/22/28 store the full temp file path.
                    bTakePicture.setTag(fileName);

                    final File finalImage = imageFile;
                    editImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageView imagen = (ImageView) inputLayout.findViewWithTag("image");
                            Intent editIntent = new Intent(activity, EditImageActivity.class);
                            // The drawing cache gives the bitmap as currently shown, so the editor
                            // gets the loaded image even if only the view holds it.
                            imagen.setDrawingCacheEnabled(true);
                            imagen.buildDrawingCache();
                            editIntent.putExtra("imagen", Utiles.bitmapToByteArray(imagen.getDrawingCache()));
                            editIntent.putExtra("path", finalImage.getPath());
                            ValidatorClass.removeErrorStatic(inputLayout);
                            // The result arrives in the activity's onActivityResult. The zoom
                            // viewer below uses INTENT_FULL_IMAGE_VIEW.
                            activity.startActivityForResult(editIntent, ActivityListener.INTENT_IMAGEN_DIBUJO);
                            formPrincipal.getActivityListener().persistDataForResult(imagen);
                        }
                    });
                    im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageView imagen = (ImageView) inputLayout.findViewWithTag("image");
                            Intent zoomIntent = new Intent(activity, ImageViewActivityWithZoom.class);
                            zoomIntent.putExtra("path", finalImage.getPath());
                            ValidatorClass.removeErrorStatic(inputLayout);
                            activity.startActivityForResult(zoomIntent, ActivityListener.INTENT_FULL_IMAGE_VIEW);
                        }
                    });
                    break;
                }
            case NtFormInputResponse.DETECCION_OBJETOS_IMAGENES:
                if (!formPrincipal.vistaBorrador && !formPrincipal.vistaRespuesta && Conexion.hasInternetConnection(activity) && inputResponse.getInputValue() != null) {

                    ImageView im = (ImageView) inputLayout.findViewWithTag("image");
                    inputLayout.setTag(inputResponse);
                    urlImage =inputResponse.getInputValue();
                    File outputDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String fileName = BaseActivity.random(15);
                    File imageFile = null;

                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                        try {
                            imageFile = File.createTempFile(fileName, ".jpg", outputDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        File file2 = new File(Utiles.getUrlFoto());
                        file2.mkdirs();
                        try {
                            imageFile = File.createTempFile(fileName, ".jpg", file2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    bitmapLoader.loadBitmapFromUrl(urlImage,im, imageFile);

                    //initiate edit button
                    Button bTakePicture = (Button) inputLayout.findViewById(R.id.buttonTakePicture2);

                    inputResponse.setValue(imageFile.getPath());
                    bTakePicture.setTag(fileName);

                    final File finalImage = imageFile;
                    im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageView imagen = (ImageView) view;
                            Intent zoomIntent = new Intent(activity, ImageViewActivityWithZoom.class);
                            zoomIntent.putExtra("path", finalImage.getPath());
                            ValidatorClass.removeErrorStatic(inputLayout);
                            activity.startActivityForResult(zoomIntent, ActivityListener.INTENT_FULL_IMAGE_VIEW);
                        }
                    });
                    break;
                }
            case NtFormInputResponse.FIRMA:
            case NtFormInputResponse.IMAGEN_INTERNA:
            case NtFormInputResponse.PDF417:
                if (!formPrincipal.vistaBorrador && !formPrincipal.vistaRespuesta && Conexion.hasInternetConnection(activity) && inputResponse.getInputValue() != null) {

                    //initiate view

                    ImageView im = (ImageView) inputLayout.findViewWithTag("image");
                    inputLayout.setTag(inputResponse);
                    urlImage =inputResponse.getInputValue();
                    File outputDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String fileName = BaseActivity.random(15);
                    File imageFile = null;

                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                        try {
                            imageFile = File.createTempFile(fileName, ".jpg", outputDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        File file2 = new File(Utiles.getUrlFoto());
                        file2.mkdirs();
                        try {
                            imageFile = File.createTempFile(fileName, ".jpg", file2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    bitmapLoader.loadBitmapFromUrl(urlImage,im, imageFile);

                    //initiate edit button
                    Button bCaptureSignature = (Button) inputLayout.findViewById(R.id.buttonCaptureSignature);

                    // For signature-like types only the local path is recorded. No click handlers
                    // are attached here.
                    inputResponse.setValue(imageFile.getPath());

                    bCaptureSignature.setTag(imageFile.getPath());
                    //specify tag for later access

                }
                break;
            case NtFormInputResponse.CONTADOR_GRUPO_FORMULARIO:

                EditText input_info = (EditText) inputLayout.findViewWithTag("input");
            if (!formPrincipal.vistaBorrador)
                input_info.setText(inputResponse.getInputValue() + " "+ idRespuesta);

                break;
            default:
                EditText input = inputLayout.findViewWithTag("input");
                input.addTextChangedListener(new OnInputEditTextChange(inputResponse));

                input.setOnFocusChangeListener(new OnInputFocusChange() );
                if (!formPrincipal.vistaBorrador){
                    input.setText(inputResponse.getInputValue());
                }

                break;
        }
        TextView label = inputLayout.findViewWithTag("label");
        // Any obligatorio above zero marks the label as required with "(*) ".
        String requerido = inputResponse.getObligatorio ()> 0 ?"(*) ":" ";
        label.setText(requerido + inputResponse.getInput_etiqueta());
        if(inputResponse.getInput_tipo() == NtFormInputResponse.CONTADOR_GRUPO_FORMULARIO)
        {
            inputResponse.setValue(inputResponse.getInput_etiqueta() + " "+ idRespuesta);
            // Type 24 is made visible here, but the dependency check below runs later and can
            // still hide it.
            inputLayout.setVisibility(View.VISIBLE);
            inputLayout.setClickable(false);
        }

        ImageView newTask = (ImageView) inputLayout.findViewWithTag("new_task");
        if (settings.hasPermissionToTaskFuncionality() && showTaskButton) {
            newTask.setVisibility(View.VISIBLE);
            // The tag pairs a fixed kind "nt_input" with the input id as text, so the task button
            // can tell which input it belongs to.
            newTask.setTag(new String[]{"nt_input", "" + inputResponse.getInput_id()});
        }

        // Dependencia
        inputLayout.setTag(inputResponse);

        // Rows with a dependency object, or with at least one parent, start hidden and are shown
        // later by dependency handling.
        if (inputResponse.getDependencia() != null) {
            inputLayout.setVisibility(View.GONE);
        } else {
            if (inputResponse.getDependenciaNumPadres() > 0)
                inputLayout.setVisibility(View.GONE);
        }

        if (isDuplicated) {
            inputLayout.setBackgroundColor(Color.LTGRAY);
        }
        // A null user-interaction flag counts as allowed. Only an explicit false, or a lock, makes
        // the row non-clickable.
        if (lock == false && (inputResponse.getInputUserInteraction()== null ||
                inputResponse.getInputUserInteraction()== true)) {
            inputLayout.setClickable(true);
            inputLayout.setEnabled(true);
        } else {
            inputLayout.setClickable(false);
        }
        // This field is overwritten on every call, so it refers to the label of the most recently
        // added input.
        responseLabel = (TextView) inputLayout.findViewById(R.id.label_responded);
        if (inputResponse.getInputIndicator() !=null && inputResponse.getInputIndicator() == true
                && inputResponse.getInput_tipo() != NtFormInputResponse.CONTADOR_GRUPO_FORMULARIO){
            responseLabel.setVisibility(View.VISIBLE);
            responseLabel.setText(inputResponse.getInputIndicatorText());

            // Extra padding is added only when the indicator label is shown. Type 24 never shows
            // it.
            inputLayout.setPadding(45, 0, 45, 45);
        }else{
            responseLabel.setVisibility(View.GONE);

        }
        formItemList.addView(inputLayout);
    }

    /**
     * Returns a new row for the field's type. preview is unboxed by the if checks, so passing null
     * throws NullPointerException. Type codes without a case fall through to the plain text
     * layout.
     */
    public LinearLayout getInputLayout(final NtFormInputResponse input, Boolean preview) {

        int tipoInput = input.getInput_tipo();

        LinearLayout finalInputRow;

        switch (tipoInput) {
            // Tipos numéricos
            case NtFormInputResponse.NUMERO:
            case NtFormInputResponse.INTEGER_FORMAT:
                // A null or empty pin selects the plain numeric layout. Any other value selects
                // the _pass layout.
                if(input.getInputPin() != null && !input.getInputPin().equals("")){
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_numeric_pass, null);
                }else{
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_numeric, null);
                }
                if(preview){
                    EditText editTextNumericPass = finalInputRow.findViewWithTag("input");
                    editTextNumericPass.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextNumericPass = finalInputRow.findViewWithTag("input");
                    editTextNumericPass.setFocusable(false);
                    editTextNumericPass.setClickable(false);
                    editTextNumericPass.setLongClickable(false);
                    editTextNumericPass.setInputType(InputType.TYPE_NULL);
                }
                break;
            case NtFormInputResponse.TEXTO:
                // The same pin rule as the numeric case, here choosing between the text layouts.
                if(input.getInputPin() != null && !input.getInputPin().equals("")){
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_texto_pass, null);
                }else{
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_texto, null);
                }
                if(preview){
                    EditText editTextTextPass = finalInputRow.findViewWithTag("input");
                    editTextTextPass.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextTextPass = finalInputRow.findViewWithTag("input");
                    editTextTextPass.setFocusable(false);
                    editTextTextPass.setClickable(false);
                    editTextTextPass.setLongClickable(false);
                    editTextTextPass.setInputType(InputType.TYPE_NULL);
                }
                break;
            case NtFormInputResponse.BARCODE:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_barcode, null);
                // The QR check is wired up only when the list is non-empty, so the watcher never
                // loops over an empty list. TYPE_NULL blocks keyboard typing, so the value comes
                // from the scan button.
                if( input.getQrCiUrlList()!=null && input.getQrCiUrlList().size()>0){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    addTextChangedListenerQRCI(editTextBarcode, finalInputRow, input);
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(true);
                }
                // This runs after the enable above, so preview always leaves the scan button
                // disabled, even when a QR list is present.
                if(preview){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(false);
                }
                
                // Aplicar modo revisión: campo y botón deshabilitados
                if(reviewMode){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    editTextBarcode.setFocusable(false);
                    editTextBarcode.setClickable(false);
                    editTextBarcode.setEnabled(false);
                    buttonScanBarcode.setEnabled(false);
                    buttonScanBarcode.setClickable(false);
                }
                break;
            case NtFormInputResponse.FECHA:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_fecha, null);
                if(preview){
                    TextView textViewClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewClickeable.setClickable(false);
                }
                
                // Aplicar modo revisión: deshabilitar DatePicker completamente
                if(reviewMode){
                    TextView textViewClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewClickeable.setClickable(false);
                    // setEnabled(false) is what stops the picker. Clickable alone would not be
                    // enough if a listener re-enables clicks.
                    textViewClickeable.setEnabled(false); // Evitar que se abra el DatePicker
                    textViewClickeable.setFocusable(false);
                }
                break;
            case NtFormInputResponse.HORA:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_time, null);
                if(preview){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                }
                
                // Aplicar modo revisión: deshabilitar TimePicker completamente
                if(reviewMode){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                    textViewTimeClickeable.setEnabled(false); // Evitar que se abra el TimePicker
                    textViewTimeClickeable.setFocusable(false);
                }
                break;
            case NtFormInputResponse.FECHA_HORA:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_datetime, null);
                if(preview){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                }
                
                // Aplicar modo revisión: deshabilitar DateTimePicker completamente
                if(reviewMode){
                    TextView textViewTimeClickeable = finalInputRow.findViewById(R.id.textViewClickeable);
                    textViewTimeClickeable.setClickable(false);
                    textViewTimeClickeable.setEnabled(false); // Evitar que se abra el DateTimePicker
                    textViewTimeClickeable.setFocusable(false);
                }
                break;
            case NtFormInputResponse.RUT:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_rut, null);
                if(preview){
                    EditText editTextRut = finalInputRow.findViewWithTag("input");
                    editTextRut.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    // Unlike the text and numeric cases, review here disables the field instead of
                    // setting TYPE_NULL, so it also renders in the disabled style.
                    EditText editTextRut = finalInputRow.findViewWithTag("input");
                    editTextRut.setFocusable(false);
                    editTextRut.setClickable(false);
                    editTextRut.setEnabled(false);
                }
                break;
            case NtFormInputResponse.MAIL:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_mail, null);
                if(preview){
                    EditText editTextEmail = finalInputRow.findViewWithTag("input");
                    editTextEmail.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextEmail = finalInputRow.findViewWithTag("input");
                    editTextEmail.setFocusable(false);
                    editTextEmail.setClickable(false);
                    editTextEmail.setEnabled(false);
                }
                break;
            case NtFormInputResponse.URL:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_url, null);
                if(preview){
                    EditText editTextUrl = finalInputRow.findViewWithTag("input");
                    editTextUrl.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextUrl = finalInputRow.findViewWithTag("input");
                    editTextUrl.setFocusable(false);
                    editTextUrl.setClickable(false);
                    editTextUrl.setEnabled(false);
                }
                break;
            case NtFormInputResponse.IMAGEN:
                // A flag value of exactly 1 selects the layout with two buttons,
                // buttonTakePictureInterna and buttonTakePicture2. Any other value uses the layout
                // where only buttonTakePicture2 is looked up.
                if (input.getInputImageFromGallery() == 1){
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_imagen_interna, null);
                }else{
                    finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_imagen, null);
                }
                if(preview){
                    if (input.getInputImageFromGallery() == 1){
                        Button buttonGallery = finalInputRow.findViewById(R.id.buttonTakePictureInterna);
                        buttonGallery.setEnabled(false);
                        Button buttonCamera = finalInputRow.findViewById(R.id.buttonTakePicture2);
                        buttonCamera.setEnabled(false);

                    }else{
                        // The else-branch layout may lack buttonTakePicture2, so the lookup is
                        // null-checked before disabling.
                        if(finalInputRow!=null){
                            Button buttonCamera = finalInputRow.findViewById(R.id.buttonTakePicture2);
                            if(buttonCamera!=null){
                                buttonCamera.setEnabled(false);
                            }
                        }

                    }
                }
                // Aplicar modo revisión: botones deshabilitados e imagen no cliqueable
                if(reviewMode){
                    // The review lookups are null-checked, so a layout without one of these
                    // buttons or without an "image" view is skipped instead of failing.
                    if (input.getInputImageFromGallery() == 1){
                        Button buttonGallery = finalInputRow.findViewById(R.id.buttonTakePictureInterna);
                        Button buttonCamera = finalInputRow.findViewById(R.id.buttonTakePicture2);
                        if(buttonGallery != null){
                            buttonGallery.setEnabled(false);
                        }
                        if(buttonCamera != null){
                            buttonCamera.setEnabled(false);
                        }
                        ImageView imageView = finalInputRow.findViewWithTag("image");
                        if(imageView != null){
                            imageView.setClickable(false);
                        }
                    }else{
                        Button buttonCamera = finalInputRow.findViewById(R.id.buttonTakePicture2);
                        if(buttonCamera != null){
                            buttonCamera.setEnabled(false);
                        }
                        ImageView imageView = finalInputRow.findViewWithTag("image");
                        if(imageView != null){
                            imageView.setClickable(false);
                        }
                    }
                }
                break;
            case NtFormInputResponse.FIRMA:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_firma, null);
                if(preview){
                    Button buttonCaptureSignature = finalInputRow.findViewById(R.id.buttonCaptureSignature);
                    buttonCaptureSignature.setEnabled(false);
                }
                // Aplicar modo revisión: botón y imagen no clicable
                if(reviewMode){
                    Button buttonCaptureSignature = finalInputRow.findViewById(R.id.buttonCaptureSignature);
                    buttonCaptureSignature.setEnabled(false);
                    buttonCaptureSignature.setClickable(false);
                    ImageView imageView = finalInputRow.findViewWithTag("image");
                    if(imageView != null){
                        imageView.setClickable(false);
                    }
                }
                break;
            case NtFormInputResponse.URL_APP:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_url_app, null);
                if(preview){
                    if(finalInputRow!=null){
                        Button button = finalInputRow.findViewById(R.id.buttonUrlApp);
                        if(button!=null){
                            button.setEnabled(false);
                        }
                    }
                }
                break;
            case NtFormInputResponse.DECIMAL_NO_FORMAT:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_decimal_no_format, null);
                EditText editTextDecimal = finalInputRow.findViewWithTag("input");
                editTextDecimal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }
                    // Only one decimal comma is allowed. Once the text holds a comma, the key
                    // listener accepts digits only; otherwise it also accepts ','. The listener is
                    // replaced on every edit, so deleting the comma lets the user type one again.
                    // findViewWithTag returns the view itself when its own tag matches, so this
                    // reaches editTextDecimal.
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Solo se permite una coma decimal
                        if(editable.toString().contains(",")){
                            ((EditText) editTextDecimal.findViewWithTag("input")).setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                        }else{
                            ((EditText) editTextDecimal.findViewWithTag("input")).setKeyListener(DigitsKeyListener.getInstance("0123456789,"));
                        }

                        if(editable.toString() != null){
                            // split drops trailing empty strings. "12," gives 1 part and "1,5"
                            // gives 2, both kept. "1,2,3" gives 3 parts, so the field is cleared.
                            // This catches pasted text that gets past the key listener.
                            if( editable.toString().split(",").length>2){
                                editTextDecimal.setText("");
                            }
                            // A leading comma, as in ",5", is rejected as well. setText("") runs
                            // this watcher again with empty text, which passes both checks and
                            // restores the listener that allows a comma.
                            if( editable.toString().startsWith(",")){
                                editTextDecimal.setText("");
                            }
                        }
                    }
                });

                if(preview){
                    EditText editTextDecimalPass = finalInputRow.findViewWithTag("input");
                    editTextDecimalPass.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextDecimalPass = finalInputRow.findViewWithTag("input");
                    editTextDecimalPass.setFocusable(false);
                    editTextDecimalPass.setClickable(false);
                    editTextDecimalPass.setLongClickable(false);
                    editTextDecimalPass.setInputType(InputType.TYPE_NULL);
                }

                break;
            case NtFormInputResponse.DETECCION_OBJETOS_IMAGENES:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_reconocimiento_objeto_imagen, null);
                if(preview && finalInputRow!=null && finalInputRow.findViewById(R.id.buttonTakePicture2) !=null){
                    Button button = finalInputRow.findViewById(R.id.buttonTakePicture2);
                    button.setEnabled(false);
                }
                
                // Aplicar modo revisión: deshabilitar todos los botones e imágenes
                if(reviewMode && finalInputRow != null){
                    Button buttonTakePicture = finalInputRow.findViewById(R.id.buttonTakePicture2);
                    if(buttonTakePicture != null){
                        buttonTakePicture.setEnabled(false);
                        buttonTakePicture.setClickable(false);
                    }
                    
                    // Deshabilitar todas las imágenes en el LinearLayout de imágenes
                    LinearLayout layoutImages = finalInputRow.findViewWithTag("images");
                    if(layoutImages != null){
                        // Only direct ImageView children of the "images" container present at
                        // build time are locked. This runs once, so images added to the container
                        // later keep their click handlers.
                        for(int i = 0; i < layoutImages.getChildCount(); i++){
                            View child = layoutImages.getChildAt(i);
                            if(child instanceof ImageView){
                                child.setClickable(false);
                                child.setLongClickable(false);
                            }
                        }
                    }
                }
                break;
            case NtFormInputResponse.PDF417:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_pdf417, null);
                // The scan button is enabled only when PDF417 tags are configured. Preview and
                // review run afterwards and can still disable it.
                if( input.getTagsPDF417()!=null && input.getTagsPDF417().size()>0){
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(true);
                }
                if(preview){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode.setEnabled(false);
                }
                
                // Aplicar modo revisión: campo y botón deshabilitados
                if(reviewMode){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    editTextBarcode.setFocusable(false);
                    editTextBarcode.setClickable(false);
                    editTextBarcode.setEnabled(false);
                    buttonScanBarcode.setEnabled(false);
                    buttonScanBarcode.setClickable(false);
                }

                break;
            case NtFormInputResponse.MATRICULA:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_matricula, null);
                // This button is enabled unconditionally here, unlike barcode and PDF417, which
                // depend on a configured list. The preview and review blocks below disable it
                // again.
                Button buttonScanBarcode = finalInputRow.findViewById(R.id.buttonScanBarcode);
                buttonScanBarcode.setEnabled(true);
                if(preview){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    editTextBarcode.setInputType(InputType.TYPE_NULL);
                    Button buttonScanBarcode2 = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    buttonScanBarcode2.setEnabled(false);
                }
                
                // Aplicar modo revisión: campo y botón deshabilitados
                if(reviewMode){
                    EditText editTextBarcode = finalInputRow.findViewWithTag("input");
                    Button buttonScanBarcode2 = finalInputRow.findViewById(R.id.buttonScanBarcode);
                    editTextBarcode.setFocusable(false);
                    editTextBarcode.setClickable(false);
                    editTextBarcode.setEnabled(false);
                    buttonScanBarcode2.setEnabled(false);
                    buttonScanBarcode2.setClickable(false);
                }
                break;
            // Fallback for unknown type codes. In review mode it is disabled like the RUT, mail
            // and URL fields.
            default:
                finalInputRow = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_input_texto, null);
                if(preview){
                    EditText editTextDefault = finalInputRow.findViewWithTag("input");
                    editTextDefault.setInputType(InputType.TYPE_NULL);
                }
                
                // Aplicar modo revisión: campo de solo lectura
                if(reviewMode){
                    EditText editTextDefault = finalInputRow.findViewWithTag("input");
                    editTextDefault.setFocusable(false);
                    editTextDefault.setClickable(false);
                    editTextDefault.setEnabled(false);
                }
                break;
        }


        return  finalInputRow;
    }

    /**
     * Rejects scanned text that doesn't contain any configured entry, and shows an error under the
     * row. It expects a non-null getQrCiUrlList(); the only caller here passes it only when the
     * list is non-empty.
     */
    public void addTextChangedListenerQRCI(final EditText editText, final LinearLayout finalInputRow, NtFormInputResponse input){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString() != null && !editable.toString().isEmpty()){
                    //Verficar si el QR es de los validos
                    boolean isValid = false;

                    for(String qrCI : input.getQrCiUrlList()){
                        if(editable.toString().contains(qrCI)){
                            isValid = true;
                        }
                    }

                    if(!isValid){
                        // Clearing runs this watcher again with empty text. The isEmpty check
                        // skips that pass, so it doesn't loop.
                        editText.getText().clear();

                        ErrorTextView errorTextView = new ErrorTextView(getActivity());
                        errorTextView.setText("El código escaneado no es válido para este tipo de documento");
                        errorTextView.setTag("error");
                        // Each rejected scan inserts a new view tagged "error" at index 1, right
                        // below the row's first child.
                        finalInputRow.addView(errorTextView, 1);
                    }
                }
            }
        });
    }

    @Override
    public void addChoice(NtFormChoiceResponse choiceResponse, Boolean fromConstructor, Boolean init
    , Boolean highlight) {
        LinearLayout spinnerLayout;
        List<NtSearchEngineChoiceObject> ntSearchEngineChoiceObjectList = new ArrayList<>();
        List<NtFormChoiceOptionResponse> listCheckAutomaticos = new ArrayList<>();
        boolean enableSelectSearch = false;

        // There are three layouts: a geo counter button, a geo timestamp button, or a standard
        // choice with radio buttons or checkboxes. The geo branches build no options and no search
        // list.
        if (choiceResponse.getChoiceGeoCounter() != null && choiceResponse.getChoiceGeoCounter()){
            spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice_geo_counter, null);
            spinnerLayout.setTag(choiceResponse);
            Button button = spinnerLayout.findViewById(R.id.confirmLocationButton);
            button.setText(choiceResponse.getChoice_titulo());
            button.setTag(choiceResponse);
            // The location button is disabled during init, or when user interaction is explicitly
            // false. A null flag leaves it enabled.
            if(init || ((choiceResponse.getChoiceUserInteraction() != null)&&(!choiceResponse.getChoiceUserInteraction())))
            {
                button.setEnabled(false);
                button.setClickable(false);
            }
        }
        else if (choiceResponse.getChoiceGeoTimestamp() != null && choiceResponse.getChoiceGeoTimestamp()){
            spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice_geo, null);
            spinnerLayout.setTag(choiceResponse);
            Button button = spinnerLayout.findViewById(R.id.confirmLocationButton);
            button.setText(choiceResponse.getChoice_titulo());
            button.setTag(choiceResponse);
            if(init || ((choiceResponse.getChoiceUserInteraction() != null)&&(!choiceResponse.getChoiceUserInteraction())))
            {
                button.setEnabled(false);
                button.setClickable(false);
            }
        }
        else {
            if( choiceResponse.getChoiceViewWithSearchEngine() != null && choiceResponse.getChoiceViewWithSearchEngine()){
                spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice_search_engine, null);
                enableSelectSearch = true;
            }else {
                spinnerLayout = (LinearLayout) LinearLayout.inflate(getActivity(),R.layout.f_choice, null);
            }

            ArrayList<NtFormChoiceOptionResponse> values = choiceResponse.getChoice_option();
            //CHECK RADIO BUTTONS
            if (choiceResponse.getChoice_tipo() == NtFormChoiceResponse.UNIQUE){//if its radio button
                RadioGroup radioGroup = new RadioGroup(getActivity());
                spinnerLayout.addView(radioGroup);
                for (NtFormChoiceOptionResponse value:values){
                    RadioButton rb = (RadioButton) LinearLayout.inflate(getActivity(),R.layout.f_radio, null);
                    if(reviewMode)
                    {
                        rb.setEnabled(false);
                        rb.setClickable(false);
                    }
                    rb.setText(value.getChoice_option_titulo());
                    rb.setTag(value);
                    rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    rb.setTextColor(getActivity().getResources().getColor(R.color.greyText));
                    rb.setOnClickListener(new OnRadioButtonSelect(this));
                    if(enableSelectSearch){
                        // The search dialog only collects options whose visibility is VISIBLE, so
                        // inline options are squeezed to zero height here instead of being set to
                        // GONE.
                        rb.setHeight(0);
                    }

                    // Options whose lowercased title equals "sr*" are inflated but skipped before
                    // being added. They never appear in the group, in the checked lists or in the
                    // search list.
                    if(value.getChoice_option_titulo().toLowerCase().equals("sr*"))
                        continue;

                    if (init || ((choiceResponse.getChoiceUserInteraction() != null) && (!choiceResponse.getChoiceUserInteraction()) )) {
                        rb.setClickable(false);
                    }

                    // Radios go inside the RadioGroup, which is a child of spinnerLayout, while
                    // checkboxes are direct children of spinnerLayout. The search dialog looks for
                    // them in those places.
                    radioGroup.addView(rb);
                    //if automatico
                    if(value.getChoiceOptionSelected() != null && value.getChoiceOptionSelected()){
                        // In draft view, server-preselected options are shown unchecked and are
                        // not tracked or collected for the search engine.
                        if (formPrincipal.vistaBorrador) {
                            rb.setChecked(false);
                        } else {
                            if(enableSelectSearch)
                                listCheckAutomaticos.add(value);

                            rb.setSelected(true);
                            // A preselected radio ends up clickable even when init or a false
                            // user-interaction flag made it non-clickable just above. Moving this
                            // line above the check reverses that.
                            rb.setClickable(true);

                            rb.setChecked(true);

                            // Preselected options are tracked only when their id is in
                            // listaHijosOk or the choice has no parents. Other preselected options
                            // are checked on screen but not added to the list.
                            if(formPrincipal.listaHijosOk.contains(value.getChoice_id())){
                                listaRadioChecked.add(rb);
                            } else if(choiceResponse.getDependenciaNumPadres()==0){
                                listaRadioChecked.add(rb);
                            }
                        }
                    }

                    if(enableSelectSearch){
                        NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                        ntSearchEngineChoiceObject.setName(value.getChoice_option_titulo());
                        // This snapshot is taken after any preselection above, so it must stay
                        // below that block for the dialog to open with the right options checked.
                        ntSearchEngineChoiceObject.setChecked(rb.isChecked());
                        ntSearchEngineChoiceObject.setRadio(rb);
                        ntSearchEngineChoiceObjectList.add(ntSearchEngineChoiceObject);
                    }

                }
            }else { //else its checkbox
                for (NtFormChoiceOptionResponse value:values){

                    CheckBox rb = (CheckBox) LinearLayout.inflate(getActivity(),R.layout.f_checkbox, null);
                    if(reviewMode)
                    {
                        rb.setEnabled(false);
                        rb.setClickable(false);
                    }
                    if(enableSelectSearch){
                        rb.setHeight(0);
                    }
                    rb.setText(value.getChoice_option_titulo());
                    rb.setTag(value);
                    rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    rb.setTextColor(getActivity().getResources().getColor(R.color.greyText));
                    rb.setOnClickListener(new OnCheckboxClick(this));
                    if(value.getChoice_option_titulo().toLowerCase().equals("sr*"))
                        continue;

                    if(value.getChoiceOptionSelected() != null && value.getChoiceOptionSelected()){
                        if (formPrincipal.vistaBorrador) {
                            rb.setSelected(false);
                            rb.setChecked(false);
                        } else {
                            if(enableSelectSearch)
                                listCheckAutomaticos.add(value);

                            rb.setSelected(true);
                            rb.setChecked(true);

                            if (formPrincipal.listaHijosOk.contains(value.getChoice_id())) {
                                listaCheckboxChecked.add(rb);
                            } else if(choiceResponse.getDependenciaNumPadres()==0){
                                listaCheckboxChecked.add(rb);
                            }
                        }
                    }

                    if(enableSelectSearch){
                        NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                        ntSearchEngineChoiceObject.setName(value.getChoice_option_titulo());
                        ntSearchEngineChoiceObject.setChecked(rb.isChecked());
                        ntSearchEngineChoiceObject.setCheckbox(rb);
                        ntSearchEngineChoiceObject.setCheckBox(true);
                        ntSearchEngineChoiceObjectList.add(ntSearchEngineChoiceObject);
                    }
                    if (init || ((choiceResponse.getChoiceUserInteraction() != null) && (!choiceResponse.getChoiceUserInteraction()) )) {
                        rb.setClickable(false);
                    }

                    spinnerLayout.addView(rb);

                }
            }
        }


        TextView label = spinnerLayout.findViewWithTag("label");
        // Choices with obligatorio above zero get a "(*) " prefix. Otherwise a single space is
        // prepended.
        String obligatorio = (choiceResponse.getObligatorio()>0)?"(*) ":" ";
        label.setText(obligatorio+choiceResponse.getChoice_titulo());


        View viewTask = spinnerLayout.findViewWithTag("new_task");

        // The task view's tag is replaced by the element type and id, but only when the setting
        // allows tasks and the call comes from the constructor.
        if (settings.hasPermissionToTaskFuncionality() && fromConstructor) {
            viewTask.setVisibility(View.VISIBLE);
            viewTask.setTag(new String[]{"nt_choice", choiceResponse.getChoice_id() + ""});
        }

        spinnerLayout.setTag(choiceResponse);
        // An element is hidden at first when it has a dependency object or at least one parent.
        // Other code has to make it visible.
        if (choiceResponse.getDependencia() != null) {
            //child by default hide
            spinnerLayout.setVisibility(View.GONE);
        }else{
            if(choiceResponse.getDependenciaNumPadres()>0)
            {
                //child by default hide
                spinnerLayout.setVisibility(View.GONE);
            }
        }

        if (highlight)
            spinnerLayout.setBackgroundColor(Color.LTGRAY);


        //mostrar lavel de respondido
        responseLabel = spinnerLayout.findViewById(R.id.label_responded);
        if(choiceResponse.getChoiceIndicator() != null && choiceResponse.getChoiceIndicator())
        {
            responseLabel.setVisibility(View.VISIBLE);
            responseLabel.setText(choiceResponse.getChoiceIndicatorText());
            // The padding is in raw pixels, not dp.
            spinnerLayout.setPadding(45, 0, 45, 45);
        }else
            {
                responseLabel.setVisibility(View.GONE);

            }


        if(enableSelectSearch){
            TextView textSelectedOpt2 = spinnerLayout.findViewById(R.id.textPercentSelection2);
            TextView textViewPercent2 = spinnerLayout.findViewById(R.id.textViewPercent);
            Button button = spinnerLayout.findViewById(R.id.button_select_options);
            // The button tag holds the number of options offered to the search, which excludes the
            // skipped "sr*" options.
            button.setTag(ntSearchEngineChoiceObjectList.size());
            // radio button choices (type 3) are single selection
            boolean multiple = choiceResponse.getChoice_tipo() != NtFormChoiceResponse.UNIQUE;


            textSelectedOpt2.setVisibility(View.VISIBLE);
            textViewPercent2.setVisibility(View.VISIBLE);

            // Counts and percentages only make sense for multi-select, so they are hidden for
            // radio choices.
            if(!multiple){
                textSelectedOpt2.setVisibility(View.GONE);
                textViewPercent2.setVisibility(View.GONE);
            }

            updateChoiceSearchEngine(spinnerLayout);

            addChoiceSerachEngineClickListener(button,multiple,label.getText().toString(), spinnerLayout);

        }

        formItemList.addView(spinnerLayout);
    }

    public void addChoiceSerachEngineClickListener(Button button, boolean multiple, String label, LinearLayout spinnerLayout){

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button btn = ((Button)view);

                ArrayList<NtSearchEngineChoiceObject> listAllowOptions = new ArrayList<>();

                // The option list is rebuilt from the current child views on every tap, not taken
                // from the list built in addChoice. Options hidden since construction are left out
                // because only VISIBLE views are collected.
                int childCount = spinnerLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {

                    View view2 = spinnerLayout.getChildAt(i);
                    if(multiple){
                        if (view2 instanceof CheckBox){
                            if(view2.getVisibility() == View.VISIBLE){
                                CheckBox checkBox = ((CheckBox)view2);
                                NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                                ntSearchEngineChoiceObject.setCheckBox(true);
                                ntSearchEngineChoiceObject.setChecked(checkBox.isChecked());
                                ntSearchEngineChoiceObject.setName(checkBox.getText().toString());
                                ntSearchEngineChoiceObject.setCheckbox(checkBox);
                                listAllowOptions.add(ntSearchEngineChoiceObject);
                            }
                        }
                    }else{
                        if(view2 instanceof RadioGroup) {
                            RadioGroup radioGroup = ((RadioGroup) view2);

                            int childRadio = radioGroup.getChildCount();

                            for (int j = 0; j < childRadio; j++) {
                                View radioView = radioGroup.getChildAt(j);
                                if (radioView instanceof RadioButton) {
                                    if(radioView.getVisibility() == View.VISIBLE){
                                        RadioButton radioButton = ((RadioButton) radioView);
                                        NtSearchEngineChoiceObject ntSearchEngineChoiceObject = new NtSearchEngineChoiceObject();
                                        ntSearchEngineChoiceObject.setCheckBox(false);
                                        ntSearchEngineChoiceObject.setChecked(radioButton.isChecked());
                                        ntSearchEngineChoiceObject.setName(radioButton.getText().toString());
                                        ntSearchEngineChoiceObject.setRadio(radioButton);
                                        listAllowOptions.add(ntSearchEngineChoiceObject);
                                    }
                                }
                            }

                        }
                    }
                }

                CoordinatorLayout bottomSheetLayout = ((CoordinatorLayout)CoordinatorLayout.inflate(getActivity(), R.layout.choice_search_bottom_sheet2, null));



                final BottomSheetDialog bottomSheetDialog2 = new BottomSheetDialog(getActivity(),R.style.BottomSheetDialogthemeChoiceSearch);


                bottomSheetDialog2.setContentView(bottomSheetLayout);


                SearchView searchView =  bottomSheetLayout.findViewById(R.id.search_object);
                TextView textLabelSearchChoice =  bottomSheetLayout.findViewById(R.id.textLabelSearchChoice);

                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

                ConstraintLayout constraintLayout =  bottomSheetLayout.findViewById(R.id.main_layout);
                ViewGroup.LayoutParams layoutParams = constraintLayout.getLayoutParams();

                int height = displayMetrics.heightPixels;
                // The sheet is 95% of the screen height. For example, 2000 px gives heightLess 100
                // and a height of 1900.
                int heightLess = (int) (height*0.05);

                layoutParams.height = height - heightLess;

                constraintLayout.setLayoutParams(layoutParams);

                textLabelSearchChoice.setText(label);

                ImageView btn_close =  bottomSheetLayout.findViewById(R.id.btn_close);

                btn_close.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog2.dismiss();
                    }
                });


                RecyclerView recyclerView2 =  bottomSheetLayout.findViewById(R.id.recyclerNoDetected);
                recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
                recyclerView2.addItemDecoration(dividerItemDecoration);

                bottomSheetDialog2.show();

                // The adapter and the search view work on listAllowOptions, and confirming applies
                // the checked flags held in that same list.
                AdapterChoiceSearchList adapterChoiceSearchList = new AdapterChoiceSearchList(listAllowOptions, multiple, getActivity());
                recyclerView2.setAdapter(adapterChoiceSearchList);

                Utiles.configureSearchViewForChoiceSearch(listAllowOptions, adapterChoiceSearchList, searchView);

                Button buttonTodo =  bottomSheetLayout.findViewById(R.id.buttonTodo);
                Button buttonNada =  bottomSheetLayout.findViewById(R.id.buttonNada);

                // Select-all and select-none are offered only for multi-select choices.
                buttonTodo.setVisibility(View.VISIBLE);
                buttonNada.setVisibility(View.VISIBLE);

                if(!multiple){
                    buttonTodo.setVisibility(View.GONE);
                    buttonNada.setVisibility(View.GONE);
                }


                Button buttonConfirmar =  bottomSheetLayout.findViewById(R.id.buttonConfirmar);


                buttonTodo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterChoiceSearchList.selectAll();
                    }
                });

                buttonNada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterChoiceSearchList.deselectAll();
                    }
                });

                buttonConfirmar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming syncs the form's views with the dialog's flags before the
                        // dialog closes.
                        selectOptionsSerachEngine(listAllowOptions , multiple, btn);
                        bottomSheetDialog2.dismiss();
                    }
                });

            }
        });

    }


    /**
     * Returns the real display height minus the usable height, or 0 when the two are equal. For
     * example, 2340 and 2214 give 126.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }


    public void selectOptionsSerachEngine(ArrayList<NtSearchEngineChoiceObject> listAllowOptions, boolean multiple, Button button){

        OnCheckboxClick onCheckboxClick = new OnCheckboxClick(this);
        OnRadioButtonSelect onRadioButtonSelect = new OnRadioButtonSelect(this);
        // This counts options whose flag is checked, whether or not their view had to change.
        int selecteds = 0;

        for (NtSearchEngineChoiceObject ntSearchEngineChoiceObject: listAllowOptions){
            if(ntSearchEngineChoiceObject.isChecked()){
                selecteds++;
                if (multiple){
                    // The view is changed only when its state differs from the flag. Calling the
                    // same click handler a manual tap uses lets that handler's logic run for each
                    // changed option.
                    if(!ntSearchEngineChoiceObject.getCheckbox().isChecked()){
                        ntSearchEngineChoiceObject.getCheckbox().setChecked(true);
                        onCheckboxClick.onClick(ntSearchEngineChoiceObject.getCheckbox());
                    }
                }else{
                    if(!ntSearchEngineChoiceObject.getRadio().isChecked()){
                        ntSearchEngineChoiceObject.getRadio().setChecked(true);
                        onRadioButtonSelect.onClick(ntSearchEngineChoiceObject.getRadio());
                    }
                }
            }
            else {

                // For single-select, a radio that is checked but no longer flagged is explicitly
                // unchecked and its handler is run.
                if (multiple){
                    if(ntSearchEngineChoiceObject.getCheckbox().isChecked()){
                        ntSearchEngineChoiceObject.getCheckbox().setChecked(false);
                        onCheckboxClick.onClick(ntSearchEngineChoiceObject.getCheckbox());
                    }
                }else{
                    if(ntSearchEngineChoiceObject.getRadio().isChecked()){
                        ntSearchEngineChoiceObject.getRadio().setChecked(false);
                        onRadioButtonSelect.onClick(ntSearchEngineChoiceObject.getRadio());
                    }
                }
            }
        }

        // The button's direct parent must be the LinearLayout that holds textSelectedOptions2 and
        // textPercentSelection2, or the lookups below return null.
        LinearLayout linearLayout = ((LinearLayout)button.getParent());

        TextView textSelectedOpt2Update = linearLayout.findViewById(R.id.textSelectedOptions2);
        textSelectedOpt2Update.setText(""+selecteds);

        // Worked example: 3 of 8 options checked gives 37.5, which "%.0f" shows as "38 %". With an
        // empty list this is 0/0.0, which is NaN rather than an exception, and it prints as "NaN
        // %".
        double selection = (double)(selecteds*100)/((double)listAllowOptions.size());
        TextView textViewPercentUpdate = linearLayout.findViewById(R.id.textPercentSelection2);
        textViewPercentUpdate.setText(String.format("%.0f",selection)+" %");
    }




    @Override
    public void addString(NtFormStringResponse stringResponse, Boolean fromConstructor, Boolean init
            , Boolean highlight) {


        LinearLayout spinnerLayout = ((LinearLayout)LinearLayout.inflate(getActivity(),R.layout.f_string, null));
        // When the string id is 27, the default layout inflated above is replaced by the document
        // input layout, and the text field is not filled.
        if (stringResponse.getString_id() == 27){
            try {
                spinnerLayout = ((LinearLayout) LinearLayout.inflate(getActivity(), R.layout.f_document_input27, null));
                TextView label = spinnerLayout.findViewWithTag("label");
                label.setText(stringResponse.getString_titulo());



                if (stringResponse.getExtraData() != null){
                    Map<String, String> extraData = stringResponse.getExtraData();

                    String extension = extraData.get("extension");
                    String ridEncoded = extraData.get("ridEncoded");

                    // A file preview is built only when the extension, ridEncoded and the input
                    // text id are all present. The extension picks the image or document preview.
                    if ( (extension != null) && (ridEncoded != null) && (stringResponse.getNtInputTextId() != null) ){
                        if (Utiles.isImageFile(extension)){
                            buildImageLayoutForFileInput(spinnerLayout, ridEncoded, stringResponse.getNtInputTextId() );
                        }else{
                            buildDocumentLayoutForFileInput(spinnerLayout,ridEncoded, stringResponse.getNtInputTextId(), extension);
                        }
                    }

                }

            }catch (Exception ex){ ex.printStackTrace(); }

        }else {
            TextView label = spinnerLayout.findViewWithTag("label");
            TextView texto = spinnerLayout.findViewWithTag("texto");

            label.setText(stringResponse.getString_titulo());
            texto.setText(stringResponse.getString_texto());
            // As with choices, the text is made non-clickable during init or when user interaction
            // is explicitly false. A null flag leaves it clickable.
            if(init || ((stringResponse.getStringUserInteraction() != null) && (!stringResponse.getStringUserInteraction()) )) {
                texto.setClickable(false);
            }
        }
        spinnerLayout.setTag(stringResponse);

        if (stringResponse.getDependencia() != null) {
            //child by default hide
            spinnerLayout.setVisibility(View.GONE);
        }else{
            if(stringResponse.getDependenciaNumPadres()>0)
            {
                //child by default hide
                spinnerLayout.setVisibility(View.GONE);
            }
        }

        View viewTask = spinnerLayout.findViewWithTag("new_task");

        if (settings.hasPermissionToTaskFuncionality() && fromConstructor) {
            viewTask.setVisibility(View.VISIBLE);
            viewTask.setTag(new String[]{"nt_string", stringResponse.getString_id() + ""});
        }


        //mostrar label de respondido
        responseLabel = spinnerLayout.findViewById(R.id.label_responded);
        if( stringResponse.getStringIndicator() != null && stringResponse.getStringIndicator())
        {
            responseLabel.setVisibility(View.VISIBLE);
            responseLabel.setText(stringResponse.getStringIndicatorText());
            spinnerLayout.setPadding(45, 0, 45, 45);
        }else
            {
                responseLabel.setVisibility(View.GONE);
            }




        if (highlight)
            spinnerLayout.setBackgroundColor(Color.LTGRAY);
        formItemList.addView(spinnerLayout);
    }



    @Override
    public void addTextoControlHorario(String stringResponse) {
        // This element gets no tag, no dependency hiding and no highlight, so it is always shown.
        LinearLayout spinnerLayout = ((LinearLayout)LinearLayout.inflate(getActivity(),R.layout.f_string, null));
        TextView label = spinnerLayout.findViewWithTag("label");
        TextView texto = spinnerLayout.findViewWithTag("texto");

        label.setText("");
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        label.setVisibility(View.INVISIBLE);
        texto.setText(stringResponse);
        // NO MANEJAMOS EL LABEL DE RESPONDIDO EN CONTROL HORARIO
        responseLabel = spinnerLayout.findViewById(R.id.label_responded);
        responseLabel.setVisibility(View.GONE);

        formItemList.addView(spinnerLayout);
    }

  @Override
  public void addImage(final NtFormImageResponse image, Boolean agregarTarea, Boolean forBloqued, Boolean destacado) {
    LinearLayout imageInflation = null;
    switch (image.getImageType()){
      case NtFormImageResponse.IMAGE:
        //Imagen
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_image, null);
        final ImageView ivImage = imageInflation.findViewWithTag("image");
        final ImageView ivZoom = imageInflation.findViewWithTag("lupa");
        // Each listener captures its own image's url. The urlImage field only keeps the URL of the
        // most recently added image.
        final String url = image.getFullImageUrl();

        setImageTitle(imageInflation, image);

        ivImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(), ImageUrlActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);

          }
        });
        ivZoom.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(), ImageUrlActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
          }
        });
        imageInflation.setTag(image);

        //Coloco el layout para la posicion
        switch (image.getImagePosicion()){
          case 1:
            //Lado Izquierdo
            ivImage.setScaleType(ImageView.ScaleType.FIT_START);
            break;
          case 2:
            //Lado Derecho
            ivImage.setScaleType(ImageView.ScaleType.FIT_END);
            break;
          case 3:
            ivImage.setScaleType(ImageView.ScaleType.CENTER);
          // Case 3 has no break and falls into the empty default, so only CENTER is applied.
          case 0:
          default:
            break;
        }

        urlImage = image.getFullImageUrl();
        bitmapLoader.loadBitmapFromUrlNoFull(image.getFullImageUrl(), ivImage);
        break;
      case NtFormImageResponse.VIDEO:
        //Video de YouTube
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_video, null);
        ImageView imageThumbnail = imageInflation.findViewWithTag("image");
        setImageTitle(imageInflation, image);

        imageInflation.setTag(image);
        // This is YouTube's public thumbnail URL for the video id, e.g. id "abc" gives
        // .../vi/abc/0.jpg.
        String youTubeThumbnail = "https://img.youtube.com/vi/"+image.getVideoId()+"/0.jpg";
        bitmapLoader.loadBitmapFromUrl(youTubeThumbnail,imageThumbnail);
        break;
      case NtFormImageResponse.KML:
        //Documento KML
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_kml, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
      case NtFormImageResponse.DOCUMENTO_DOC:
        //Documento DOC
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_doc, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
      case NtFormImageResponse.DOCUMENTO_XLS:
        //Documento XLS
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_xls, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
      case NtFormImageResponse.DOCUMENTO_PDF:
        //Documento PDF
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_pdf, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
    }

    // Elements with a dependency or with parent elements start hidden and are shown by
    // showDependentElement.
    if(image.getDependencia() != null){
      imageInflation.setVisibility(View.GONE);
    }else if(image.getDependenciaNumPadres() > 0){
      imageInflation.setVisibility(View.GONE);
    }

    //Icono para crear tarea
    ImageView ivTodo = imageInflation.findViewWithTag("new_task");
    if (settings.hasPermissionToTaskFuncionality() && agregarTarea) {
      ivTodo.setVisibility(View.VISIBLE);
      // The tag is a pair of element kind and element id as a string.
      ivTodo.setTag(new String[]{"nt_image", image.getImageId() + ""});
    }

    //destacado
    if (destacado) {
      imageInflation.setBackgroundColor(Color.LTGRAY);
    }

    //Imagen no interactiva
    if (forBloqued || (image.getImageUserInteraction() != null && image.getImageUserInteraction() == false)) {
      imageInflation.setClickable(false);
    }

    //Indicador de respuesta
    responseLabel = (TextView) imageInflation.findViewById(R.id.label_responded);

    if (image.getImageIndicator() != null && image.getImageIndicator()) {
      // Image layouts are null-checked here because not every image layout may contain
      // label_responded.
      if (responseLabel != null) {
        responseLabel.setVisibility(View.VISIBLE);
        responseLabel.setText(image.getImageIndicatorText());
        // setPadding takes pixels, so 45 is not density-scaled.
        imageInflation.setPadding(45, 0, 45, 45);
      }
    }
    formItemList.addView(imageInflation);
  }

  private void setImageTitle(LinearLayout parentLayout, final NtFormImageResponse imageData) {
    // Buscamos el TextView del título por su id
    TextView tvTitle = parentLayout.findViewById(R.id.imageTitleView);
    if (tvTitle != null) {
      // Asignamos el título que nos da la API
      tvTitle.setText(imageData.getImageTitle() != null && !imageData.getImageTitle().isEmpty() ? imageData.getImageTitle() : "Sin título");
      // Lo hacemos visible
      tvTitle.setVisibility(View.VISIBLE);
    }else{
      Log.e("DEBUG_UI", "TextView imageTitleView no encontrado en la vista del item.");
    }
  }

  @Override
  public void addList(final NtFormListResponse list, Boolean agregarTarea, Boolean forBloqued, Boolean destacado) {
    LinearLayout listInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_lista, null);
    TextView title  = listInflation.findViewWithTag("label");
    RelativeLayout rlAux = listInflation.findViewWithTag("relative_aux");
    Spinner spinner = rlAux.findViewWithTag("lista");
    if (reviewMode) {
      spinner.setEnabled(false);
      spinner.setClickable(false);
    }

    // Mandatory lists (obligatorio > 0) get the "(*) " prefix; others get a single space.
    title.setText((list.getObligatorio() > 0?"(*) ":" ")+list.getList_titulo());

    ArrayList<Item> items = new ArrayList<>();
    // The placeholder has id 0 and sits at position 0, matching the "0" value used for "no
    // selection" elsewhere.
    Item option0 = new Item();
    option0.setItem_id(0);
    option0.setItem_titulo(getActivity().getString(R.string.txt_select_option));
    items.add(option0);

    if(list.getItem() != null)
      items.addAll(list.getItem());

    ArrayAdapter<Item> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(dataAdapter);
    // Every spinner routes its selections to this class's listener.
    spinner.setOnItemSelectedListener(this);

    listInflation.setTag(list);

    if(list.getDependencia() != null){
      listInflation.setVisibility(View.GONE);
    }else if(list.getDependenciaNumPadres() > 0){
      listInflation.setVisibility(View.GONE);
    }

    //Icono para crear tarea
    ImageView ivTodo = listInflation.findViewWithTag("new_task");
    if (settings.hasPermissionToTaskFuncionality() && agregarTarea) {
      ivTodo.setVisibility(View.VISIBLE);
      ivTodo.setTag(new String[]{"nt_lista", list.getList_id() + ""});
    }

    //destacado
    if (destacado) {
      listInflation.setBackgroundColor(Color.LTGRAY);
    }

    //Lista no interactiva
    if (forBloqued || (list.getListUserInteraction() != null && list.getListUserInteraction() == false)) {
      listInflation.setClickable(false);
    }

    //Indicador de respuesta
    responseLabel = (TextView) listInflation.findViewById(R.id.label_responded);

    if (list.getListIndicator() != null && list.getListIndicator()) {
      responseLabel.setVisibility(View.VISIBLE);
      responseLabel.setText(list.getListIndicatorText());
      listInflation.setPadding(45, 0, 45, 45);
    } else {
      responseLabel.setVisibility(View.GONE);
    }
    formItemList.addView(listInflation);
  }

  @Override
  public void addListNew(final NtFormListResponse list, final Boolean agregarTarea, Boolean forBloqued, Boolean destacado) {

    // The value is reset to "0", meaning "no selection", before any saved value is restored. A
    // list with no saved value therefore starts unselected.
    list.setValue("0");
    LinearLayout listInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_lista_new, null);
    TextView title  = listInflation.findViewWithTag("label");
    RelativeLayout rlAux = listInflation.findViewWithTag("relative_aux");
    TextView tvSelect = rlAux.findViewWithTag("lista");
    if (reviewMode) {
      tvSelect.setClickable(false);
      tvSelect.setEnabled(false);
      tvSelect.setFocusable(false);
    }
    listInflation.setTag(list);

    // The selector's tag holds the item list, while the row layout's tag holds the list object
    // itself.
    tvSelect.setTag(list.getItem());

    title.setText((list.getObligatorio() > 0?"(*) ":" ")+list.getList_titulo());

    //Icono para crear tarea
    ImageView ivTodo = listInflation.findViewWithTag("new_task");
    if (settings.hasPermissionToTaskFuncionality() && agregarTarea) {
      ivTodo.setVisibility(View.VISIBLE);
      ivTodo.setTag(new String[]{"nt_lista", list.getList_id() + ""});
    }

    ImageView geoList = listInflation.findViewWithTag("gps_lista");
    // Only the first geo list in the form shows the GPS icon, because creoListaGeo is set once it
    // has been shown. The icon is never shown in parent-child or auto-selection visits. The radius is
    // stored in the icon's tag only when present.
    if(list.isListGeo() && !formPrincipal.creoListaGeo && !formPrincipal.esVisitaPadreHijo && !formPrincipal.visitaAutoseleccion) {
      geoList.setVisibility(View.VISIBLE);
      if(list.getListGeoRadius() != null) {

        geoList.setTag(list.getListGeoRadius());

      }
      formPrincipal.creoListaGeo=true;
    }

    //Lista no interactiva
    if (forBloqued || (list.getListUserInteraction() != null && list.getListUserInteraction() == false)){
      tvSelect.setClickable(false);
    }

    //Tengo que poner un default para el dropdown aparezca, sino solo si hay respuesta guardada, si no no.
    if (formPrincipal.listaHijosOk.contains(list.getList_id())) {

      if (!formPrincipal.vistaBorrador) {

        listaListResponse.add(list);
        listaDropDown.add(tvSelect);

        // A null saved value leaves the "0" set above.
        if (list.getListValue() != null) {
          list.setValue(list.getListValue());
        }

      }

    } else if (list.getDependenciaNumPadres() == 0) {
      if (!formPrincipal.vistaBorrador) {
        listaListResponse.add(list);
        listaDropDown.add(tvSelect);

        if (list.getListValue() != null) {
          list.setValue(list.getListValue());
        }
      }
    } else {
      if (list.getListValue() != null) {
        list.setValue(list.getListValue());
      }
    }

    mostrarDatosLista(list, tvSelect);

    //Indicador de respuesta
    responseLabel = (TextView) listInflation.findViewById(R.id.label_responded);

    if (list.getListIndicator() != null && list.getListIndicator()) {
      responseLabel.setVisibility(View.VISIBLE);
      responseLabel.setText(list.getListIndicatorText());
      listInflation.setPadding(45, 0, 45, 45);
    } else {
      responseLabel.setVisibility(View.GONE);
    }

    //destacado
    if (destacado) {
      listInflation.setBackgroundColor(Color.LTGRAY);
    }

    formItemList.addView(listInflation);

    // The view is added to formItemList before being hidden. Dependent lists therefore stay in the
    // layout, hidden, until a parent selection shows them.
    if(list.getDependencia() != null){
      listInflation.setVisibility(View.GONE);
    }else if(list.getDependenciaNumPadres() > 0){
      listInflation.setVisibility(View.GONE);
    }
  }

  //Muestra el título del item guardado y sus elementos dependientes habilitados
  private void mostrarDatosLista(NtFormListResponse list, TextView tvSelect) {
    // The id compared below comes from getListValue, not getValue. A null or non-numeric saved
    // value makes Integer.parseInt throw NumberFormatException, which is caught at the end, so the
    // list is left showing no selection.
    if (list.getValue() != null) {
      try {
        // The flat item list takes precedence. The grouped getAllItems lists are only searched
        // when getItem is null or empty.
        if (list.getItem() != null && list.getItem().size() > 0) {
          for (Item item : list.getItem()) {
            // There is no break, so if ids repeat, the last match's title wins and the
            // dependencies of every match are shown.
            if (item.getItem_id() == Integer.parseInt(list.getListValue())) {
              tvSelect.setText(item.getItem_titulo());
              if (item.getDependencias() != null) {
                for (NtDependencia dependencia : item.getDependencias()) {
                  // Only dependencies whose element id is in listaHijosOk are made visible.
                  if (formPrincipal.listaHijosOk.contains(dependencia.getElementoId())) {
                    showDependentElement(dependencia);
                  }
                }
              }
            }
          }
        } else if (list.getAllItems() != null && list.getAllItems().size() > 0) {
          for (FormListAllItemsResponse items : list.getAllItems()) {
            for (Item item : items.getItems()) {
              if (item.getItem_id() == Integer.parseInt(list.getListValue())) {
                tvSelect.setText(item.getItem_titulo());
                if (item.getDependencias() != null) {
                  for (NtDependencia dependencia : item.getDependencias()) {
                    if (formPrincipal.listaHijosOk.contains(dependencia.getElementoId())) {
                      showDependentElement(dependencia);
                    }
                  }
                }
              }
            }
          }
        }
      } catch (NumberFormatException e) {
        //Sin valor guardado válido: la lista queda sin selección
      }
    }
  }

  @Override
  public void addWorkflowInfo(NtFormWorkflowInfo workflowInfo) {
    LinearLayout workflowInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.workflow_general_info, null);
    TextView title  = workflowInflation.findViewById(R.id.workflow_title);
    TextView fullname  = workflowInflation.findViewById(R.id.fullname);
    TextView responseDate  = workflowInflation.findViewById(R.id.response_date);
    TextView responseDateTitle  = workflowInflation.findViewById(R.id.response_date_title);

    title.setText(workflowInfo.getWorkflowName());
    fullname.setText(workflowInfo.getWorkflowUser());
    responseDate.setText(workflowInfo.getWorkflowDate());

    // Only when the user shown is literally "Tú" and the limit date is not "" is the date row
    // switched to the limit date and time.
    if(workflowInfo.getWorkflowUser().equals("Tú") && !"".equals(workflowInfo.getWorkflowLimitDate())){
      responseDateTitle.setText("Fecha límite de atención: ");
      responseDate.setText(workflowInfo.getWorkflowLimitDate()+" a las "+workflowInfo.getWorkflowLimitTime());
    }
    formItemList.addView(workflowInflation);
  }

  @Override
  public void addConfirmLocation(int type, int formTag){
    // A location row is only built for type 1, type 2, or type 0 with formTag 100. formTag 2,
    // types 3 and 4, and hideLocationRow always suppress it.
    if(type == 0 && formTag != 100){return;}
    if(formTag == 2){return;}
    if(this.hideLocationRow == true){return;}
    if(type == 3){return;}
    if(type == Formulario.FORM_GEORESTRICTED){return;}

    LinearLayout sendLocationInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_confirm_location, null);

    // Type 2 marks the checkbox as mandatory and stores the type in its tag.
    if(type == 2) {
      CheckBox confirmLocationCheckox = (CheckBox) sendLocationInflation.findViewById(R.id.confirmLocationCheckbox);
      confirmLocationCheckox.setTag(type);
      confirmLocationCheckox.setText("(*) ");
    }
    sendLocationInflation.setTag(null);
    formItemList.addView(sendLocationInflation);
  }

  @Override
  public void addSendButton(int formTag) {
    if(this.hideSendButton){return;}

    LinearLayout sendingButtonInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_send_button, null);
    Button buttonSendingForm = (Button)sendingButtonInflation.findViewById(R.id.sendingButton);
    // formTag 101 returns before botonEnviar is set and before mostrarDependenciasPreDefinidas
    // runs. Predefined dependencies are therefore only shown when a send button is actually added.
    switch(formTag){
      case 5:
        buttonSendingForm.setText(R.string.btn_consult);
        break;
      case 101:
        //Sin botón de envío
        return;
    }
    formPrincipal.botonEnviar = buttonSendingForm;
    formItemList.addView(sendingButtonInflation);
    this.mostrarDependenciasPreDefinidas();
  }

  @Override
  public List<Item> createItemsEmptyList(){
    List<Item> items = new ArrayList<>();
    Item option0 = new Item();
    option0.setItem_id(0);
    option0.setItem_titulo(getActivity().getString(R.string.txt_select_option));
    items.add(option0);

    return items;
  }

  @Override
  public void clearSonList(Integer listId) {
    LinearLayout sonLayout = this.findLayoutForObjectId(listId, NtFormObject.FORM_OBJECT_LIST);
    if (sonLayout == null){return;}
    this.setDefaultVisibilityFormMinimize(sonLayout);
    ((TextView)((RelativeLayout)sonLayout.findViewWithTag("relative_aux")).getChildAt(0)).setText(R.string.txt_select_option);
    NtFormListResponse list = (NtFormListResponse) sonLayout.getTag();
    // Dependents of every item are hidden before the items are replaced with an empty list; after
    // the replacement they could no longer be found. getItem is assumed non-null here.
    for (Item item : list.getItem()) {
      if(item.getDependencias() != null){
        for(NtDependencia dependencia: item.getDependencias()){
          hideDependentElement(dependencia);
        }
      }

    }
    list.setItem(new ArrayList<>());
    list.setValue("0");

    // Clearing cascades down the hijoMayor chain. It stops when a list has no hijoMayor or its
    // layout is not found.
    NtFormListSonsResponse hijoMayor = list.getHijoMayor();
    if(hijoMayor != null){
      clearSonList(hijoMayor.getHijo_list_id());
    }
  }

  public void clearSonList2(Integer listId) {
    Log.e("INICIO", "INICIO clearSonList2 ------------------------------------");
    LinearLayout sonLayout = this.findLayoutForObjectId(listId, NtFormObject.FORM_OBJECT_LIST);
    if (sonLayout == null){return;}
    this.setDefaultVisibilityFormMinimize(sonLayout);
    ((TextView)((RelativeLayout)sonLayout.findViewWithTag("relative_aux")).getChildAt(0)).setText(R.string.txt_select_option);
    NtFormListResponse list = (NtFormListResponse) sonLayout.getTag();

    // This variant hides the selected item and walks getAllItems instead of getItem before
    // clearing, then cascades the same way.
    formPrincipal.getFormConstructor().ocultarListItemSelected(list.getList_id());
    for (FormListAllItemsResponse items : list.getAllItems()) {
      for (Item item: items.getItems()){
        if(item.getDependencias() != null){
          for(NtDependencia dependencia: item.getDependencias()){
            hideDependentElement(dependencia);
          }
        }

      }

    }

    list.setItem(new ArrayList<>());
    list.setValue("0");

    NtFormListSonsResponse hijoMayor = list.getHijoMayor();
    if(hijoMayor != null){
      clearSonList2(hijoMayor.getHijo_list_id());
    }
    Log.e("INICIO", "FIN clearSonList2 ------------------------------------");
  }

    @Override
    public void loadItemsByFather2(int list_id, int itemFather, boolean pendiente) {

        Log.e("INICIO", "INICIO loadItemsByFather2----------------------------------------------------------------------");

        LinearLayout list;
        if ((list = findLayoutForObjectId(list_id, NtFormObject.FORM_OBJECT_LIST)) == null)
            return;

        Log.e("INICIO", "INICIO loadItemsByFather2 1");

        RelativeLayout layoutAux = (RelativeLayout) list.findViewWithTag("relative_aux");
        TextView text = (TextView) layoutAux.getChildAt(0);

        Log.e("INICIO", "INICIO loadItemsByFather2 2");

        // All dependencies of the items currently in the list are hidden first, so a stale
        // selection leaves nothing visible.
        for (Item item : ((NtFormListResponse) list.getTag()).getItem()){

            if (item.getDependencias() != null) {
                for (NtDependencia aux : item.getDependencias()) {
                            hideDependentElement(aux);
                }
            }
        }

        Log.e("INICIO", "INICIO loadItemsByFather2 3");

        NtFormListResponse listResponse = ((NtFormListResponse) list.getTag());

        if(listResponse.getValue()!= null){

            // Runs only when the list already has a selected value.
            ocultarListItemSelected(listResponse.getList_id());

        }

        Log.e("INICIO", "INICIO loadItemsByFather2 4");

        for (FormListAllItemsResponse itemAux : listResponse.getAllItems()) {

            if (itemAux.getItemFather() == itemFather) {
                List<Item> items = itemAux.getItems();
                ArrayList<Item> list_items = new ArrayList<Item>();
                list_items.addAll(items);

                if (items.size() == 1) {

                    Item item = items.get(0);
                    // Dependencies come from the local database here, not from
                    // item.getDependencias() as in loadItemsByFather.
                    List<Dependencia> aux = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, item.getItem_id(), 1);

                    if (!aux.isEmpty()) {
                        // With pendiente true, the dependencies are only queued in
                        // dependenciaCrear. Nothing is created for them in this call.
                        if (pendiente) {
                            dependenciaCrear.addAll(aux);
                        } else {
                            formPrincipal.crearElementosNuevos(aux, item.getItem_id());
                        }
                    }

                    text.setText(item.getItem_titulo());
                    // The value must be set before the recursive call. The child's
                    // findLayoutForListItemId(item id) locates this list by comparing its value to
                    // the id as a string, so item 42 needs value "42".
                    listResponse.setValue(item.getItem_id() + "");

                    NtFormListSonsResponse listSonsResponse = listResponse.getHijoMayor();
                    if (listSonsResponse != null) {
                        // Children always recurse with pendiente false, so only the top list's own
                        // dependencies can be deferred.
                        loadItemsByFather2(listSonsResponse.getHijo_list_id(), item.getItem_id(), false);
                    }
                    try {
                        LinearLayout layout_padre;
                        if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                            NtFormListResponse responsePadre;
                            if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null) {
                                RelativeLayout layout_padre2;
                                layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                if (textPadre != null){
                                    if (textPadre.getText() != null) {
                                        String valor;
                                        // If the parent's shown text equals its
                                        // showMinimizeOnSelectValue, both parent and this list
                                        // collapse to their minimize bar. Any other text expands
                                        // both.
                                        if ((valor = textPadre.getText().toString()) != null && valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                            this.setVisibleListMinimize(layout_padre, layout_padre2, false);
                                            this.setVisibleListMinimize(list, layoutAux, false);
                                        } else {
                                            this.setVisibleListMinimize(layout_padre, layout_padre2, true);
                                            this.setVisibleListMinimize(list, layoutAux, true);
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){}

                } else if (items.size() > 1) {
                    try {
                        LinearLayout layout_padre;
                        if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                            NtFormListResponse responsePadre;
                            if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null) {
                                RelativeLayout layout_padre2;
                                layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                if (textPadre != null){
                                    if (textPadre.getText() != null) {
                                        String valor;
                                        // With several choices left, the parent is restored to
                                        // full view only when its text differs from the collapse
                                        // value.
                                        if ((valor = textPadre.getText().toString()) != null && !valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                            this.setDefaultVisibilityFormMinimize(layout_padre);
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){}
                    // With more than one item, and also with none, the child lists below this one
                    // are cleared. No child is picked automatically.
                    clearSonList2(listResponse.getList_id());
                } else {
                    clearSonList2(listResponse.getList_id());
                }

                // Receives its own ArrayList copy, so this list's item list is separate from the
                // list object held by the allItems group.
                listResponse.setItem(list_items);

                // Select the first item that the user already has a response for
                if (myUserResponse != null) {

                    for (Item item : list_items) {

                        // An item id of 0 is never preselected.
                        if (item.getItem_id() == 0) {
                            continue;
                        }

                        for (NtFormListUserResponse listResp : myUserResponse.getListResponseList()) {
                            if (listResp.getItemId() == item.getItem_id()) {
                                listResponse.setValue(String.valueOf(item.getItem_id()));
                                Log.e("INICIO", "INICIO loadItemsByFather2----------------------------------------------------------------------");
                                // Only the first item with a stored user answer is selected. Only
                                // its value changes; the shown text is left as set above.
                                return;
                            }
                        }
                    }
                }

                Log.e("INICIO", "FIN loadItemsByFather2----------------------------------------------------------------------");
                // Only the first allItems group whose father matches is used, even if later groups
                // have the same father.
                return;
            }
        }
        // Reached only when no group matches itemFather. The list then keeps its old items,
        // already hidden dependencies stay hidden, and the list is not cleared.
        Log.e("INICIO", "INICIO loadItemsByFather2 5");
    }

    @Override
    public void loadItemsByFather(int list_id, int itemFather) {
        LinearLayout list;
        if ((list = findLayoutForObjectId(list_id, NtFormObject.FORM_OBJECT_LIST)) == null)
            return;

        RelativeLayout layoutAux = (RelativeLayout) list.findViewWithTag("relative_aux");
        TextView text = (TextView) layoutAux.getChildAt(0);

        for (Item item : ((NtFormListResponse) list.getTag()).getItem()){
            if (item.getDependencias() != null) {
                for (NtDependencia aux : item.getDependencias()) {
                    hideDependentElement(aux);
                }
            }
        }

        NtFormListResponse listResponse = ((NtFormListResponse) list.getTag());

        // A null or empty allItems leaves the list untouched, except that its dependencies were
        // hidden above.
        if (listResponse.getAllItems() != null && listResponse.getAllItems().size() > 0) {
            for (FormListAllItemsResponse itemAux : listResponse.getAllItems()) {
                if (itemAux.getItemFather() == itemFather) {
                    List<Item> items = itemAux.getItems();

                    ArrayList<Item> list_items = new ArrayList<Item>();
                    list_items.addAll(items);

                    if (items.size() == 1) {
                        Item item = items.get(0);
                        text.setText(item.getItem_titulo());
                        listResponse.setValue(item.getItem_id() + "");
                        // Here the single item's own dependencies are shown directly from the
                        // response. No database lookup is made and nothing is deferred.
                        if (item.getDependencias() != null) {
                            for (NtDependencia aux : item.getDependencias()) {
                                showDependentElement(aux);
                            }
                        }

                        NtFormListSonsResponse listSonsResponse = listResponse.getHijoMayor();
                        if (listSonsResponse != null) {
                            loadItemsByFather(listSonsResponse.getHijo_list_id(), item.getItem_id());
                        }
                        try {
                            LinearLayout layout_padre;
                            if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                                NtFormListResponse responsePadre;
                                if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null) {
                                    RelativeLayout layout_padre2;
                                    layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                    TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                    if (textPadre != null){
                                        if (textPadre.getText() != null) {
                                            String valor;
                                            if ((valor = textPadre.getText().toString()) != null && valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                                this.setVisibleListMinimize(layout_padre, layout_padre2, false);
                                                this.setVisibleListMinimize(list, layoutAux, false);
                                            } else {
                                                this.setVisibleListMinimize(layout_padre, layout_padre2, true);
                                                this.setVisibleListMinimize(list, layoutAux, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){}

                    } else if (items.size() > 1) {
                        try {
                            LinearLayout layout_padre;
                            if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                                NtFormListResponse responsePadre;
                                if ((responsePadre = (NtFormListResponse) layout_padre.getTag()) != null && responsePadre.getShowMinimizeOnSelectValue() != null ) {
                                    RelativeLayout layout_padre2;
                                    layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                                    TextView textPadre = (TextView) layout_padre2.getChildAt(0);
                                    if (textPadre != null){
                                        if (textPadre.getText() != null) {
                                            String valor;
                                            if ((valor = textPadre.getText().toString()) != null && !valor.equals(responsePadre.getShowMinimizeOnSelectValue())) {
                                                this.setDefaultVisibilityFormMinimize(layout_padre);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){}
                    }

                    listResponse.setItem(list_items);

                    if(myUserResponse != null){
                        for (Item item : list_items) {
                            if(item.getItem_id() == 0){
                                continue;
                            }
                            boolean stop = false;
                            for(NtFormListUserResponse listResp : myUserResponse.getListResponseList()){
                                if(listResp.getItemId() == item.getItem_id()){
                                    listResponse.setValue(String.valueOf(item.getItem_id()));
                                    stop = true;
                                    break;
                                }
                            }

                            // Stops at the first item with a stored user answer; item id 0 is
                            // skipped.
                            if(stop){
                                break;
                            }
                        }
                    }
                    // Only the first group with a matching father is processed.
                    break;
                }
            }
        }
    }

    /**
     * A null itemFather fails when unboxed for findLayoutForListItemId, and the catch makes the
     * call do nothing.
     */
    public void setDefaultVisibilityFormMinimize(Integer itemFather, LinearLayout layout, RelativeLayout layout2){
        try {
            LinearLayout layout_padre;
            if ((layout_padre = findLayoutForListItemId(itemFather)) != null) {
                RelativeLayout layout_padre2;
                layout_padre2 = (RelativeLayout) layout_padre.findViewWithTag("relative_aux");
                this.setVisibleListMinimize(layout_padre, layout_padre2, true);
                this.setVisibleListMinimize(layout, layout2, true);
            }
        }catch (Exception e){}
    }

    /**
     * Returns a row to full view, with the minimize bar hidden and its label cleared. A missing
     * tagged child throws, and the catch skips the remaining steps.
     */
    public void setDefaultVisibilityFormMinimize(LinearLayout layout){
        try {
            LinearLayout minimize = (LinearLayout) layout.findViewWithTag("minimize");
            minimize.setVisibility(View.GONE);
            RelativeLayout layout2 = (RelativeLayout) layout.findViewWithTag("relative_aux");
            layout2.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("minimize_text")).setText(getActivity().getString(R.string.txt_show));
            ((ImageView) minimize.findViewWithTag("minimize_image")).setRotation(-90);

            TextView label = (TextView) layout.findViewWithTag("label");
            label.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("label_minimize")).setText("");
        }catch (Exception e){}
    }

    /**
     * Requires children tagged "minimize", "minimize_text", "minimize_image", "label" and
     * "label_minimize". A missing tag throws here without being caught, so the callers wrap this
     * in try.
     */
    public void setVisibleListMinimize(LinearLayout toMinimize, RelativeLayout layout_aux, boolean show) {
        if (show) {
            layout_aux.setVisibility(View.VISIBLE);
            LinearLayout minimize = (LinearLayout) toMinimize.findViewWithTag("minimize");
            minimize.setVisibility(View.GONE);
            ((TextView) minimize.findViewWithTag("minimize_text")).setText(getActivity().getString(R.string.txt_show));
            ((ImageView) minimize.findViewWithTag("minimize_image")).setRotation(-90);

            TextView label = (TextView) toMinimize.findViewWithTag("label");
            label.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("label_minimize")).setText(label.getText());
        } else {
            // Collapsed state: content and label hidden, bar visible. In both branches the bar
            // text is reset to txt_show, the arrow is rotated to -90, and the label is copied into
            // the bar.
            layout_aux.setVisibility(View.GONE);
            LinearLayout minimize = (LinearLayout) toMinimize.findViewWithTag("minimize");
            minimize.setVisibility(View.VISIBLE);
            ((TextView) minimize.findViewWithTag("minimize_text")).setText(getActivity().getString(R.string.txt_show));
            ((ImageView) minimize.findViewWithTag("minimize_image")).setRotation(-90);

            TextView label = (TextView) toMinimize.findViewWithTag("label");
            label.setVisibility(View.GONE);
            ((TextView) minimize.findViewWithTag("label_minimize")).setText(label.getText());
        }
    }


    @Override
    public LinearLayout findLayoutForObjectId(int id, int tipo) {
        // Ids of zero or below return null, except -100, which is still searched.
        if (id <= 0 && id != -100) {
            return null;
        }
        int len = formItemList.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) view;
                Object tag = linear.getTag();
                // tipo codes: 1 input, 2 choice, 3 string, 4 image, 5 list, 6 consult. Any other
                // tipo always returns null.
                switch(tipo){
                    case NtFormObject.FORM_OBJECT_INPUT:
                        if (tag instanceof NtFormInputResponse && ((NtFormInputResponse) tag).getInput_id() == id) {
                            return linear;
                        }
                        break;
                    case NtFormObject.FORM_OBJECT_CHOICE:
                        if (tag instanceof NtFormChoiceResponse && ((NtFormChoiceResponse) tag).getChoice_id() == id) {
                            return linear;
                        }
                        break;
                    case NtFormObject.FORM_OBJECT_STRING:
                        if (tag instanceof NtFormStringResponse && ((NtFormStringResponse) tag).getString_id() == id) {
                            return linear;
                        }
                        break;
                    case NtFormObject.FORM_OBJECT_IMAGE:
                        if (tag instanceof NtFormImageResponse && ((NtFormImageResponse) tag).getImageId() == id) {
                            return linear;
                        }
                        break;
                    case NtFormObject.FORM_OBJECT_LIST:
                        if (tag instanceof NtFormListResponse && ((NtFormListResponse) tag).getList_id() == id ) {
                            return linear;
                        }
                        break;
                    case NtFormObject.FORM_OBJECT_CONSULTA:
                        if (tag instanceof NtFormConsultResponse && ((NtFormConsultResponse) tag).getConsulta_input_id() == id) {
                            return linear;
                        }
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Matches a list row by its selected value, not by its list id. This finds the parent list
     * whose chosen item is id, and the first such row wins.
     */
    public LinearLayout findLayoutForListItemId(int id) {
        if (id <= 0 && id != -100) {
            return null;
        }
        int len = formItemList.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) view;
                Object tag = linear.getTag();
                if (tag instanceof NtFormListResponse && ((NtFormListResponse) tag).getValue() != null && ((NtFormListResponse) tag).getValue().equals(String.valueOf(id))) {
                        return linear;
                    }
                }
            }
        return null;
    }

    public List<LinearLayout> findLayoutsForList() {
        List<LinearLayout> list = new ArrayList<>();
        int len = formItemList.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) view;
                Object tag = linear.getTag();
                if (tag instanceof NtFormListResponse) {
                       list.add(linear);
                   }
               }
           }
        return list;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selections with a null view or parent are ignored.
        if (view != null && parent != null) {
            // The selected view's parent is cast to Spinner. Both task steps run one after the
            // other on the calling thread.
            ItemSelectionAsyncTask async = new ItemSelectionAsyncTask((Item) parent.getItemAtPosition(pos), (Spinner) view.getParent());
            NtFormListSonsResponse responses = async.doInBackground();
            async.onPostExecute(responses);
        }
    }

    @Override
    public NtFormChoiceOptionResponse estaChoiceSeleccionado(NtDependencia elementoDependencia, int opcionID) {
        // Only dependencies naming NtFormChoiceResponse are examined.
        if (elementoDependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            LinearLayout layoutOpciones;
            if ((layoutOpciones = findLayoutForObjectId(elementoDependencia.getElementoId(), NtFormObject.FORM_OBJECT_CHOICE)) != null) {
                for (int i = 0; i < layoutOpciones.getChildCount(); i++) {
                    if (layoutOpciones.getChildAt(i) instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) layoutOpciones.getChildAt(i);
                        for (int j = 0; j < radioGroup.getChildCount(); j++) {
                            if (radioGroup.getChildAt(j) instanceof RadioButton) {
                                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                                if (radioButton.isChecked()) {
                                    NtFormChoiceOptionResponse aux = (NtFormChoiceOptionResponse) radioButton.getTag();
                                    if (aux.getChoice_option_id() == opcionID) {

                                        return aux;
                                    }
                                }
                            }
                        }
                    } else if (layoutOpciones.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) layoutOpciones.getChildAt(i);
                        if (checkBox.isChecked()) {
                            NtFormChoiceOptionResponse aux = (NtFormChoiceOptionResponse) checkBox.getTag();
                            if (aux.getChoice_option_id() == opcionID) {

                                return aux;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }


    @Override
    public boolean existeDependentElement(NtDependencia elementoDependencia) {
        if (elementoDependencia.getElementoNombre().equals("NtFormInputResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), NtFormObject.FORM_OBJECT_INPUT) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), NtFormObject.FORM_OBJECT_CHOICE) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormListResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), NtFormObject.FORM_OBJECT_LIST) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormStringResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), NtFormObject.FORM_OBJECT_STRING) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormImageResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), NtFormObject.FORM_OBJECT_IMAGE) != null);

        } else if (elementoDependencia.getElementoNombre().equals("NtFormConsultResponse")) {
            return (findLayoutForObjectId(elementoDependencia.getElementoId(), NtFormObject.FORM_OBJECT_CONSULTA) != null);
        }
        return false;
    }


    @Override
    public boolean existeDependentElement(int i, NtDependencia elementoDependencia) {
        if (elementoDependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")) {
            LinearLayout linearLayout;
            if ((linearLayout = findLayoutForObjectId(i, NtFormObject.FORM_OBJECT_CHOICE)) != null) {
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    if (linearLayout.getChildAt(j) instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(j);
                        for (int k = 0; k < radioGroup.getChildCount(); k++) {
                            if (radioGroup.getChildAt(k) instanceof RadioButton) {
                                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(k);
                                NtFormChoiceOptionResponse option = (NtFormChoiceOptionResponse) radioButton.getTag();
                                // Options with a null tag are skipped. The ids are compared by
                                // their string form, so equal numbers match.
                                if (option != null && String.valueOf(option.getChoice_option_id()).equals(String.valueOf(elementoDependencia.getElementoId()))) {
                                    return true;
                                }
                            }
                        }
                    } else if ((linearLayout.getChildAt(j) instanceof CheckBox)) {
                        CheckBox checkBox = (CheckBox) linearLayout.getChildAt(j);
                        NtFormChoiceOptionResponse option = (NtFormChoiceOptionResponse) checkBox.getTag();
                        if (option != null && String.valueOf(option.getChoice_option_id()).equals(String.valueOf(elementoDependencia.getElementoId()))) {
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    //Metodos de elementos dependientes
    public void showDependentElement(NtDependencia dependencia) {

        // Dispatches on the element's class name as a plain string. A name matching none of the
        // branches is ignored and nothing is shown.
        if (dependencia.getElementoNombre().equals("NtFormInputResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_INPUT);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else if (dependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            // For a choice, the layout alone is not enough: every checked option's own dependents
            // are revealed too, recursively, so nested chains open in one call.
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_CHOICE);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                for (int m = 0; m < layout.getChildCount(); m++) {

                    if (layout.getChildAt(m) instanceof RadioGroup) {
                        RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);

                        for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                            //Si es un RadioButton
                            if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {
                                RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);
                                // A radio option counts as active when it is either selected or
                                // checked. Only a checked one replays the click handler, so
                                // selection side effects run again for it.
                                if(choiceRadioButton.isSelected()||choiceRadioButton.isChecked()){
                                    NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());
                                    if(choiceRadioButton.isChecked()){
                                        new OnRadioButtonSelect(this).onClick(choiceRadioButton);
                                    }

                                    // An option's explicit dependency list takes priority. Utiles
                                    // is used only when that list is null or empty but the option
                                    // reports child elements.
                                    if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                        for (NtDependencia hijo : optionChoice.getDependencias()) {
                                            showDependentElement(hijo);
                                        }
                                    } else if (optionChoice.getDependenciaNumHijos() > 0) {
                                        Utiles.mostrarDependenciaChoiceOption(optionChoice, formPrincipal);
                                    }
                                }

                                // Every radio option in the group is made visible, checked or not.
                                choiceRadioButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else if(layout.getChildAt(m) instanceof  CheckBox){
                        CheckBox choiceCheckButton=(CheckBox)layout.getChildAt(m);

                        if(choiceCheckButton.isChecked()){
                            NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceCheckButton.getTag());

                            if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                for (NtDependencia hijo : optionChoice.getDependencias()) {
                                    showDependentElement(hijo);
                                }
                            } else if (optionChoice.getDependenciaNumHijos() > 0) {
                                Utiles.mostrarDependenciaChoiceOption(optionChoice, formPrincipal);
                            }
                        }

                        // Every checkbox in the layout is made visible, checked or not.
                        choiceCheckButton.setVisibility(View.VISIBLE);
                    }
                }

                // Recount after revealing options, since the counters count only visible options.
                updateChoiceSearchEngine(layout);
            }
        } else if (dependencia.getElementoNombre().equals("NtFormListResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_LIST);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);

                // The tag of a type-5 layout must be an NtFormListResponse; any other tag throws
                // here.
                NtFormListResponse choiceItemList = (NtFormListResponse) layout.getTag();

                Item itemDefecto = null;

                for (Item item : choiceItemList.getItem()) {
                    // The list's value is compared as a string with the item id, so item id 7
                    // matches value "7". With no match, no item's dependents are revealed.
                    if (String.valueOf(item.getItem_id()).equals(choiceItemList.getValue())) {
                        itemDefecto = item;
                        break;
                    }
                }

                if (itemDefecto != null && itemDefecto.getDependencias() != null && !itemDefecto.getDependencias().isEmpty()) {
                    for (NtDependencia itemChild : itemDefecto.getDependencias()) {
                        showDependentElement(itemChild);
                    }
                }


            }
        } else if (dependencia.getElementoNombre().equals("NtFormStringResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_STRING);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else if (dependencia.getElementoNombre().equals("NtFormImageResponse")) {
            LinearLayout layout = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_IMAGE);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else if(dependencia.getElementoNombre().equals("NtFormConsultResponse")){
            LinearLayout layout=findLayoutForObjectId(dependencia.getElementoId(),NtFormObject.FORM_OBJECT_CONSULTA);
            if (layout!=null){
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    //MOSTRAR ELEMENTO DEPENDIENTE O HIJO DE UN CHOICE OPCION
    public void showDependentElement(int id, NtDependencia hijo) {

        // Acts only for choice or choice-option dependencies; any other element name leaves the
        // view untouched.
        if (hijo.getElementoNombre().equals("NtFormChoiceResponse")
                || hijo.getElementoNombre().equals("NtFormChoiceOptionResponse")) {

            LinearLayout layout = findLayoutForObjectId(id, NtFormObject.FORM_OBJECT_CHOICE);
            if(layout!=null){
                layout.setVisibility(View.VISIBLE);
            }

            for (int m = 0; m < layout.getChildCount(); m++) {

                if (layout.getChildAt(m) instanceof RadioGroup) {

                    RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);


                    for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                        //Si es un RadioButton
                        if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                            RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                            NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                            if (optionChoice != null) {

                                // Both ids go through String.valueOf, so a numeric option id 42
                                // matches an element id given as 42 or "42".
                                if (String.valueOf(optionChoice.getChoice_option_id())
                                        .equals(String.valueOf(hijo.getElementoId()))) {

                                    // The matched option's own dependents are opened only when it
                                    // is already checked. An unchecked match is shown without
                                    // expanding its children.
                                    if (choiceRadioButton.isChecked() && optionChoice.getDependencias() != null
                                            && !optionChoice.getDependencias().isEmpty()) {

                                        for (NtDependencia items : optionChoice.getDependencias()) {
                                            showDependentElement(items);
                                        }
                                    }

                                    choiceRadioButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                else if(layout.getChildAt(m) instanceof CheckBox){

                    CheckBox choiceCheckButton=(CheckBox)layout.getChildAt(m);

                    NtFormChoiceOptionResponse optionChoice=(NtFormChoiceOptionResponse)choiceCheckButton.getTag();

                    if(optionChoice!=null){
                        if(String.valueOf(optionChoice.getChoice_option_id()).equals(String.valueOf(hijo.getElementoId()))){

                            if(choiceCheckButton.isChecked() && optionChoice.getDependencias()!= null && !optionChoice.getDependencias().isEmpty()){

                                for(NtDependencia items:optionChoice.getDependencias()){
                                    showDependentElement(items);
                                }
                            }

                            choiceCheckButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            updateChoiceSearchEngine(layout);
        }
    }

    //ACTUALIZAR EL MOTOR DE BUSQUEDA AL MOSTRAR U OCULTAR HIJOS
    public void updateChoiceSearchEngine(LinearLayout choiceLayout) {

        // Any exception is swallowed and the labels keep their old text. This includes a tag that
        // is not an NtFormChoiceResponse and a missing label view.
        try {
            String numeroRespuestasSeleccionadas = "";
            String numeroRespuestasPermitidas = "";
            float porcentajeFinal = 0;

            if (choiceLayout != null) {

                NtFormChoiceResponse choiceData = (NtFormChoiceResponse) choiceLayout.getTag();

                if (choiceData != null
                        && choiceData.getChoiceViewWithSearchEngine() != null
                        && choiceData.getChoiceViewWithSearchEngine()) {

                    int opcionesVisibles = 0;
                    int opcionesSeleccionadas = 0;


                    for (int m = 0; m < choiceLayout.getChildCount(); m++) {

                        View layoutChildren = (choiceLayout.getChildAt(m));

                        // Choice type 2 keeps its checkboxes as direct children of the layout. Any
                        // other type is counted through the radio buttons inside a RadioGroup.
                        if (choiceData.getChoice_tipo() == NtFormChoiceResponse.MULTIPLE) {

                            // Hidden options are left out of both counts, so hiding a dependent
                            // option lowers the denominator as well as the numerator.
                            if (layoutChildren instanceof CheckBox && layoutChildren.getVisibility() == View.VISIBLE) {

                                CheckBox choiceCheckButton = (CheckBox) layoutChildren;
                                opcionesVisibles++;

                                if (choiceCheckButton.isChecked()) {
                                    opcionesSeleccionadas++;
                                }
                            }
                        } else {
                            if (layoutChildren instanceof RadioGroup) {

                                RadioGroup choiceRadioGroup = (RadioGroup) layoutChildren;

                                for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                                    //Si es un RadioButton
                                    if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                        RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                        if (choiceRadioButton.getVisibility() == View.VISIBLE) {
                                            opcionesVisibles++;

                                            if (choiceRadioButton.isChecked()) {
                                                opcionesSeleccionadas++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    TextView textNumeroRespuestasPermitidas = choiceLayout.findViewById(R.id.textAllowOptions2);
                    TextView textNumeroRespuestasSeleccionadas = choiceLayout.findViewById(R.id.textSelectedOptions2);
                    TextView textPorcentajeSeleccionadas = choiceLayout.findViewById(R.id.textPercentSelection2);

                    // The division is done in double. For example, 3 selected of 4 visible gives
                    // 75.0, shown as "75 %", and 1 of 3 gives 33.33, shown as "33 %". With 0
                    // visible options, 0 * 100.0 / 0 is NaN rather than an exception.
                    porcentajeFinal = (float) (opcionesSeleccionadas * 100.0 / opcionesVisibles);

                    numeroRespuestasSeleccionadas = opcionesSeleccionadas + "";
                    numeroRespuestasPermitidas = opcionesVisibles + "";


                    textPorcentajeSeleccionadas.setText(String.format("%.0f", porcentajeFinal) + " %");
                    textNumeroRespuestasSeleccionadas.setText(numeroRespuestasSeleccionadas);
                    textNumeroRespuestasPermitidas.setText(numeroRespuestasPermitidas);
                }
            }
        } catch (Exception ex) {

        }
    }


    //Ocultar los hijos del item seleccionado de la lista
    public void ocultarListItemSelected(int elementHideId) {

        LinearLayout itemListLayout = findLayoutForObjectId(elementHideId, NtFormObject.FORM_OBJECT_LIST);

        if (itemListLayout != null) {
            NtFormListResponse itemList = (NtFormListResponse) itemListLayout.getTag();

            Item itemDefecto = null;

            for (Item item : itemList.getItem()) {
                if (String.valueOf(item.getItem_id()).equals(itemList.getValue())) {
                    itemDefecto = item;
                    break;
                }
            }

            if (itemDefecto != null) {

                // A non-null dependency list is used exclusively, even when it is empty. The hijo
                // id fields and the database are consulted only when that list is null.
                if (itemDefecto.getDependencias() != null) {
                    for (NtDependencia dependenciaOculta : itemDefecto.getDependencias()) {
                        hideDependentElement(dependenciaOculta);
                    }
                } else if (itemDefecto.getHijoChoiceOptionId() == null &&
                        itemDefecto.getHijoChoiceId() == null &&
                        itemDefecto.getHijoInputId() == null &&
                        itemDefecto.getHijoImagenId() == null &&
                        itemDefecto.getHijoListId() == null &&
                        itemDefecto.getHijoStringId() == null) {


                    // Children are looked up in the local database by form token and item id only
                    // when all six hijo id fields are null. The results are written back onto the
                    // item before it is searched.
                    List<Dependencia> dependencias =
                            formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, itemDefecto.getItem_id(), 1);


                    for (Dependencia dependenciaBD : dependencias) {

                        if (dependenciaBD.getNt_choice() != null) {
                            if (itemDefecto.getHijoChoiceId() != null) {
                                itemDefecto.setHijoChoiceId(dependenciaBD.getNt_choice());
                            } else {
                                itemDefecto.setHijoChoiceId("," + dependenciaBD.getNt_choice());
                            }
                        }


                        if (dependenciaBD.getNt_choice_option() != null) {
                            if (itemDefecto.getHijoChoiceOptionId() != null) {
                                itemDefecto.setHijoChoiceOptionId(dependenciaBD.getNt_choice_option());
                            } else {
                                itemDefecto.setHijoChoiceOptionId("," + dependenciaBD.getNt_choice_option());
                            }
                        }

                        if (dependenciaBD.getNt_image() != null) {
                            if (itemDefecto.getHijoImagenId() == null) {
                                itemDefecto.setHijoImagenId(dependenciaBD.getNt_image());
                            } else {
                                itemDefecto.setHijoImagenId("," + dependenciaBD.getNt_image());
                            }
                        }


                        if (dependenciaBD.getNt_input_text() != null) {
                            if (itemDefecto.getHijoInputId() == null) {
                                itemDefecto.setHijoInputId(dependenciaBD.getNt_input_text());
                            } else {
                                itemDefecto.setHijoInputId("," + dependenciaBD.getNt_input_text());
                            }
                        }

                        if (dependenciaBD.getNt_string() != null) {
                            if (itemDefecto.getHijoStringId() != null) {
                                itemDefecto.setHijoStringId(dependenciaBD.getNt_string());
                            } else {
                                itemDefecto.setHijoStringId("," + dependenciaBD.getNt_string());
                            }
                        }

                        if (dependenciaBD.getNt_lista() != null) {
                            if (itemDefecto.getHijoListId() != null) {
                                itemDefecto.setHijoListId(dependenciaBD.getNt_lista());
                            } else {
                                itemDefecto.setHijoListId("," + dependenciaBD.getNt_lista());
                            }
                        }
                    }

                    buscarHijosListaYOcultar(itemDefecto);

                } else {
                    // At least one hijo id is already set, so the item is searched without reading
                    // the database.
                    buscarHijosListaYOcultar(itemDefecto);
                }
            }

        }
    }


    //METODOS QUE BUSCAN HIJOS Y SUB HIJOS Y LOS OCULTAN
    public void hideDependentElement(List<LinearLayout> hijos, String[] elementos) {
        LinearLayout layout;
        for (LinearLayout hijo : hijos) {

            for (int i = 0; i < elementos.length; i++) {
                // Empty ids and null layouts are skipped.
                if (!elementos[i].equals("") && hijo != null) {
                    layout = hijo;

                    //TOMO TODO LOS CHOICE OPTION DE ESE CHOICE
                    for (int m = 0; m < layout.getChildCount(); m++) {

                        if (layout.getChildAt(m) instanceof RadioGroup) {

                            RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);


                            for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                                //Si es un RadioButton
                                if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                    RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                    NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                                    // Descendants are hidden before the option itself. That way,
                                    // nested dependents of an option that disappears are never
                                    // left visible.
                                    if (String.valueOf(optionChoice.getChoice_option_id()).equals(elementos[i])) {

                                        if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                            for (NtDependencia items : optionChoice.getDependencias()) {
                                                hideDependentElement(items);
                                            }
                                        }

                                        choiceRadioButton.setVisibility(View.GONE);

                                        buscarHijosChoiceYOcultar(optionChoice);
                                    }
                                }
                            }
                        } else if (layout.getChildAt(m) instanceof CheckBox) {

                            CheckBox choiceCheckButton;
                            choiceCheckButton = (CheckBox) layout.getChildAt(m);

                            NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();

                            if (String.valueOf(optionChoice.getChoice_option_id()).equals(elementos[i])) {

                                if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {
                                    for (NtDependencia items : optionChoice.getDependencias()) {
                                        hideDependentElement(items);
                                    }
                                }

                                choiceCheckButton.setVisibility(View.GONE);

                                buscarHijosChoiceYOcultar(optionChoice);
                            }
                        }
                    }

                    // This counts the options still VISIBLE. The whole choice is
                    // hidden only when that count is 0.
                    int visibleChildCounter = 0;

                    // The recount runs once per id in elementos, after that id's options have been
                    // hidden.
                    for (int m = 0; m < layout.getChildCount(); m++) {

                        if (layout.getChildAt(m) instanceof RadioGroup) {

                            RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(m);


                            for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                                //Si es un RadioButton
                                if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                    RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                    NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                                    if (choiceRadioButton.getVisibility() == View.VISIBLE) {
                                        visibleChildCounter++;
                                    }
                                }
                            }
                        } else if (layout.getChildAt(m) instanceof CheckBox) {

                            CheckBox choiceCheckButton;
                            choiceCheckButton = (CheckBox) layout.getChildAt(m);

                            NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();

                            if (choiceCheckButton.getVisibility() == View.VISIBLE) {
                                visibleChildCounter++;
                            }
                        }
                    }

                    if (visibleChildCounter == 0) {
                        layout.setVisibility(View.GONE);
                    }


                    // Refresh the counters and percentage so they reflect the options just hidden.
                    updateChoiceSearchEngine(layout);
                }
            }
        }
    }


    public void seleccionarChoiceUbicacion(int idLayout, int idDependencia) {

        LinearLayout layout = findLayoutForObjectId(idLayout, NtFormObject.FORM_OBJECT_CHOICE);

        for (int i = 0; i < layout.getChildCount(); i++) {

            if (layout.getChildAt(i) instanceof LinearLayout) {

                LinearLayout linearArribaAbajo = (LinearLayout) layout.getChildAt(i);

                int childCount = linearArribaAbajo.getChildCount();

                for (int k = 0; k < childCount; k++) {

                    if (linearArribaAbajo.getChildAt(childCount) instanceof RadioGroup) {

                        RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(i);


                        for (int m = 0; m < choiceRadioGroup.getChildCount(); m++) {

                            //Si es un RadioButton
                            if (choiceRadioGroup.getChildAt(m) instanceof RadioButton) {

                                RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(m);

                                NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());
                                choiceRadioButton.setChecked(true);
                                choiceRadioButton.setSelected(true);
                            }
                        }
                    } else if (linearArribaAbajo.getChildAt(childCount) instanceof CheckBox) {

                        CheckBox choiceCheckButton;
                        choiceCheckButton = (CheckBox) layout.getChildAt(i);

                        NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();
                        choiceCheckButton.setSelected(true);
                        choiceCheckButton.setChecked(true);
                    }
                }
            }
        }
    }

    //MÉTODOS PARA ELIMINAR ELEMENTOS
    public void deleteDependentElement(NtDependencia dependenciaBD) {

        LinearLayout layout = null;


        if (dependenciaBD.getElementoNombre().equals("NtFormInputResponse")) {
            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), NtFormObject.FORM_OBJECT_INPUT);
        } else if (dependenciaBD.getElementoNombre().equals("NtFormChoiceResponse")) {

            // For a choice, the descendants of every option are hidden, whether checked or not,
            // before the layout is removed.
            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), NtFormObject.FORM_OBJECT_CHOICE);

            if (layout != null) {
                for (int i = 0; i < layout.getChildCount(); i++) {

                    if (layout.getChildAt(i) instanceof RadioGroup) {

                        RadioGroup choiceRadioGroup = (RadioGroup) layout.getChildAt(i);

                        for (int j = 0; j < choiceRadioGroup.getChildCount(); j++) {

                            //Si es un RadioButton
                            if (choiceRadioGroup.getChildAt(j) instanceof RadioButton) {

                                RadioButton choiceRadioButton = (RadioButton) choiceRadioGroup.getChildAt(j);

                                NtFormChoiceOptionResponse optionChoice = ((NtFormChoiceOptionResponse) choiceRadioButton.getTag());

                                // lista de dependeuncias con las opciones del choice
                                if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {

                                    for (NtDependencia items : optionChoice.getDependencias()) {
                                        hideDependentElement(items);
                                    }
                                }
                                //busca todos los hijos
                                buscarHijosChoiceYOcultar(optionChoice);
                            }
                        }
                    } else if (layout.getChildAt(i) instanceof CheckBox) {

                        CheckBox choiceCheckButton;
                        choiceCheckButton = (CheckBox) layout.getChildAt(i);

                        NtFormChoiceOptionResponse optionChoice = (NtFormChoiceOptionResponse) choiceCheckButton.getTag();
                        if (optionChoice.getDependencias() != null && !optionChoice.getDependencias().isEmpty()) {

                            for (NtDependencia items : optionChoice.getDependencias()) {
                                hideDependentElement(items);
                            }
                        }
                        buscarHijosChoiceYOcultar(optionChoice);
                    }
                }
            }
        } else if (dependenciaBD.getElementoNombre().equals("NtFormListResponse")) {

            // For a list, only the descendants of the currently selected item are hidden.
            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), NtFormObject.FORM_OBJECT_LIST);
            if (layout != null) {
                NtFormListResponse choiceItemList = (NtFormListResponse) layout.getTag();

                Item itemDefecto = null;

                for (Item item : choiceItemList.getItem()) {
                    if (String.valueOf(item.getItem_id()).equals(choiceItemList.getValue())) {
                        itemDefecto = item;
                        break;
                    }
                }

                if (itemDefecto != null) {

                    if (itemDefecto.getDependencias() != null) {
                        for (NtDependencia items : itemDefecto.getDependencias()) {
                            hideDependentElement(items);
                        }
                    }

                    buscarHijosListaYOcultar(itemDefecto);
                }

            }
        }

        else if (dependenciaBD.getElementoNombre().equals("NtFormStringResponse")) {

            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), NtFormObject.FORM_OBJECT_STRING);

        } else if (dependenciaBD.getElementoNombre().equals("NtFormImageResponse")) {

            layout = findLayoutForObjectId(dependenciaBD.getElementoId(), NtFormObject.FORM_OBJECT_IMAGE);

        }
        else if (dependenciaBD.getElementoNombre().equals("NtFormConsultResponse")){
                layout=findLayoutForObjectId(dependenciaBD.getElementoId(),NtFormObject.FORM_OBJECT_CONSULTA);
        }

        // After removal, the same dependency is processed again. The recursion stops only when
        // findLayoutForObjectId returns null for it, so that lookup must stop finding a layout
        // once the layout is detached from formItemList.
        if (layout != null) {
            formItemList.removeView(layout);
            deleteDependentElement(dependenciaBD);
        }
    }

    @Override
    public void hideDependentElement(NtDependencia dependencia) {
        int i;
        View view, view2;
        RadioButton selectRdb;
        LinearLayout linearTopNext = null;
        if (dependencia.getElementoNombre().equals("NtFormInputResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_INPUT);
        } else if (dependencia.getElementoNombre().equals("NtFormChoiceResponse")) {
            //ACA SE BUSCA SI SE OCULTA EL CHOICE
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_CHOICE);
            if (linearTopNext != null) {
                // All options are hidden, not just the selected one. Each option's dependents and
                // children are hidden before the layout itself goes away.
                for (i = 0; i < linearTopNext.getChildCount(); i++) {
                    view = linearTopNext.getChildAt(i);
                    if (view instanceof RadioGroup) {
                        RadioGroup selectRgs = (RadioGroup) view;
                        for (int j = 0; j < selectRgs.getChildCount(); j++) {
                            view2 = selectRgs.getChildAt(j);
                            if (view2 instanceof RadioButton) {
                                selectRdb = (RadioButton) view2;
                                selectRdb.setVisibility(View.GONE);
                                // Every RadioButton and CheckBox inside a choice layout must carry
                                // an NtFormChoiceOptionResponse tag. Any other tag fails the cast,
                                // and a null tag fails on getDependencias.
                                NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectRdb.getTag();
                                if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                                    // ACA VEO LAS DEPENDENCIAS DEL CHOICE
                                    List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                                    for (NtDependencia dep : myNtDependencias) {
                                        hideDependentElement(dep);
                                    }
                                }
                                // VEO LOS HIJOS, CONSECUENTE A ESTO, DIRECTAMENTE ENTRE LOS HIJOS ME FIJO SI TIENEN DEPENDENCIAS.
                                buscarHijosChoiceYOcultar(choiceOptionResponse);
                            }
                        }
                    } else if (view instanceof CheckBox) {
                        CheckBox selectCkb = (CheckBox) view;
                        selectCkb.setVisibility(View.GONE);
                        NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectCkb.getTag();
                        if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                            List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                            for (NtDependencia dep : myNtDependencias) {
                                hideDependentElement(dep);
                            }
                        }
                        buscarHijosChoiceYOcultar(choiceOptionResponse);
                    }
                }
            }
        } else if (dependencia.getElementoNombre().equals("NtFormListResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_LIST);
            if (linearTopNext != null) {
                NtFormListResponse myListResponse = (NtFormListResponse) linearTopNext.getTag();
                // Only the item whose id equals the list's current value has its dependents
                // hidden, and the loop stops at the first match. A list with no matching value
                // hides only its own layout below.
                for (Item item : myListResponse.getItem()) {
                    if (String.valueOf(item.getItem_id()).equals(myListResponse.getValue())) {
                        if (item.getDependencias() != null) {
                            List<NtDependencia> myNtDependencias = item.getDependencias();
                            for (NtDependencia dep : myNtDependencias) {
                                hideDependentElement(dep);
                            }
                        }
                        buscarHijosListaYOcultar(item);
                        break;
                    }
                }
            }
        } else if (dependencia.getElementoNombre().equals("NtFormStringResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_STRING);
        } else if (dependencia.getElementoNombre().equals("NtFormImageResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_IMAGE);
        } else if (dependencia.getElementoNombre().equals("NtFormConsultResponse")) {
            linearTopNext = findLayoutForObjectId(dependencia.getElementoId(), NtFormObject.FORM_OBJECT_CONSULTA);
        }
        // Every branch ends here, so the element's own layout is hidden last. Input, string, image
        // and consult types only get this step.
        if (linearTopNext != null) {
            linearTopNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void buscarHijosChoiceYOcultar(NtFormChoiceOptionResponse opcionChoice) {
        if (opcionChoice.getHijoChoiceId() != null) {
            String hijoChoiceIdAux = opcionChoice.getHijoChoiceId();
            // Children are hidden in this order: choices, images, choice options, lists, strings,
            // inputs.
            if (hijoChoiceIdAux.contains(",")) {
                String[] listaIdsChoice = hijoChoiceIdAux.split(",");
                for (int cont = 0; cont < listaIdsChoice.length; cont++) {
                    if (!listaIdsChoice[cont].equals("")) {
                        ocultar(Integer.valueOf(listaIdsChoice[cont]), "NtFormChoiceResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoChoiceIdAux), "NtFormChoiceResponse");
            }
        }
        if (opcionChoice.getHijoImagenId() != null) {
            String hijoImgAux = opcionChoice.getHijoImagenId();
            if (hijoImgAux.contains(",")) {
                String[] listaIdsImagen = hijoImgAux.split(",");
                for (int cont2 = 0; cont2 < listaIdsImagen.length; cont2++) {
                    if (!listaIdsImagen[cont2].equals("")) {
                        ocultar(Integer.valueOf(listaIdsImagen[cont2]), "NtFormImageResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoImgAux), "NtFormImageResponse");
            }
        }
        if (opcionChoice.getHijoChoiceOptionId() != null) {
            String hijoChoiceOptionIdAux = opcionChoice.getHijoChoiceOptionId();
            if (hijoChoiceOptionIdAux.contains(",")) {
                String[] listaIdsChoiceOption = hijoChoiceOptionIdAux.split(",");
                for (int cont3 = 0; cont3 < listaIdsChoiceOption.length; cont3++) {
                    if (!listaIdsChoiceOption[cont3].equals("")) {
                        ocultar(Integer.valueOf(listaIdsChoiceOption[cont3]), "NtFormChoiceOptionResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoChoiceOptionIdAux), "NtFormChoiceOptionResponse");
            }
        }
        if (opcionChoice.getHijoListId() != null) {
            String hijoListIdAux = opcionChoice.getHijoListId();
            if (hijoListIdAux.contains(",")) {
                String[] listaIdsList = hijoListIdAux.split(",");
                for (int cont5 = 0; cont5 < listaIdsList.length; cont5++) {
                    if (!listaIdsList[cont5].equals("")) {
                        ocultar(Integer.valueOf(listaIdsList[cont5]), "NtFormListResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoListIdAux), "NtFormListResponse");
            }
        }
        if (opcionChoice.getHijoStringId() != null) {
            String hijoStringIdAux = opcionChoice.getHijoStringId();
            if (hijoStringIdAux.contains(",")) {
                String[] listaIdsString = hijoStringIdAux.split(",");
                for (int cont6 = 0; cont6 < listaIdsString.length; cont6++) {
                    if (!listaIdsString[cont6].equals("")) {
                        ocultar(Integer.valueOf(listaIdsString[cont6]), "NtFormStringResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoStringIdAux), "NtFormStringResponse");
            }
        }
        if (opcionChoice.getHijoInputId() != null) {
            String hijoInputIdAux = opcionChoice.getHijoInputId();
            if (hijoInputIdAux.contains(",")) {
                String[] listaIdsInput = hijoInputIdAux.split(",");
                for (int cont7 = 0; cont7 < listaIdsInput.length; cont7++) {
                    if (!listaIdsInput[cont7].equals("")) {
                        ocultar(Integer.valueOf(listaIdsInput[cont7]), "NtFormInputResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoInputIdAux), "NtFormInputResponse");
            }
        }
    }

    @Override
    public void buscarHijosListaYOcultar(Item lista) {
        lista.getDependenciaNumHijos();
        if (lista.getHijoChoiceId() != null) {
            String hijoChoiceIdAux = lista.getHijoChoiceId();
            if (hijoChoiceIdAux.contains(",")) {
                String[] listaIdsChoice = hijoChoiceIdAux.split(",");
                for (int cont = 0; cont < listaIdsChoice.length; cont++) {
                    if (!listaIdsChoice[cont].equals("")) {
                        ocultar(Integer.valueOf(listaIdsChoice[cont]), "NtFormChoiceResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoChoiceIdAux), "NtFormChoiceResponse");
            }
        }
        if (lista.getHijoImagenId() != null) {
            String hijoImagenIdAux = lista.getHijoImagenId();
            if (hijoImagenIdAux.contains(",")) {
                String[] listaIdsImagen = hijoImagenIdAux.split(",");
                for (int cont2 = 0; cont2 < listaIdsImagen.length; cont2++) {
                    if (!listaIdsImagen[cont2].equals("")) {
                        ocultar(Integer.valueOf(listaIdsImagen[cont2]), "NtFormImageResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoImagenIdAux), "NtFormImageResponse");
            }
        }
        if (lista.getHijoChoiceOptionId() != null) {
            String hijoChoiceOptionIdAux = lista.getHijoChoiceOptionId();
            if (hijoChoiceOptionIdAux.contains(",")) {
                // A comma list of choice options goes through the bulk path instead of one ocultar
                // call per id.
                ocultarListaChoice(hijoChoiceOptionIdAux.split(","));
            } else {
                ocultar(Integer.valueOf(hijoChoiceOptionIdAux), "NtFormChoiceOptionResponse");
            }
        }
        if (lista.getHijoListId() != null) {
            String hijoListIdAux = lista.getHijoListId();
            if (hijoListIdAux.contains(",")) {
                String[] listaIdsList = hijoListIdAux.split(",");
                for (int cont5 = 0; cont5 < listaIdsList.length; cont5++) {
                    if (!listaIdsList[cont5].equals("")) {
                        ocultar(Integer.valueOf(listaIdsList[cont5]), "NtFormListResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoListIdAux), "NtFormListResponse");
            }
        }
        if (lista.getHijoStringId() != null) {
            String hijoStringIdAux = lista.getHijoStringId();
            if (hijoStringIdAux.contains(",")) {
                String[] listaIdsString = hijoStringIdAux.split(",");
                for (int cont6 = 0; cont6 < listaIdsString.length; cont6++) {
                    if (!listaIdsString[cont6].equals("")) {
                        ocultar(Integer.valueOf(listaIdsString[cont6]), "NtFormStringResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoStringIdAux), "NtFormStringResponse");
            }
        }
        if (lista.getHijoInputId() != null) {
             String hijoInputIdAux = lista.getHijoInputId();
            if (hijoInputIdAux.contains(",")) {
                String[] listaIdsInput = hijoInputIdAux.split(",");
                for (int cont7 = 0; cont7 < listaIdsInput.length; cont7++) {
                    if (!listaIdsInput[cont7].equals("")) {
                        ocultar(Integer.valueOf(listaIdsInput[cont7]), "NtFormInputResponse");
                    }
                }
            } else {
                ocultar(Integer.valueOf(hijoInputIdAux), "NtFormInputResponse");
            }
        }
    }

    /**
     * Builds a dependency for one child id and hides it. A choice option also needs its parent
     * choice id, resolved through formPrincipal, so it takes the two-argument overload.
     */
    private void ocultar(int elementoId, String elementoTipo) {
        NtDependencia miDep = new NtDependencia();
        //Choice Option necesita el choice id padre.
        miDep.setElementoId(elementoId);
        miDep.setElementoNombre(elementoTipo);
        if (miDep.getElementoNombre().equals("NtFormChoiceOptionResponse")) {
            int choiceId = formPrincipal.obtenerChoiceDeChoiceOption(miDep.getElementoId());
            hideDependentElement(choiceId, miDep);
        } else {
            hideDependentElement(miDep);
        }

    }

    private void ocultarListaChoice(String[] lista) {
        List<LinearLayout> myLinTop = obtenerListaLinearLayoutChoice(lista);
        hideDependentElement(myLinTop, lista);
    }

    @Override
    public void hideDependentElement(int padre, NtDependencia dependencia) {
        RadioButton selectA;
        LinearLayout linearTopNextA = null;

        if (dependencia.getElementoNombre().equals("NtFormChoiceResponse") || dependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")) {
            // The layout is looked up by the parent choice id, not the option id. The option
            // itself is matched by choice_option_id in the loop below.
            linearTopNextA = findLayoutForObjectId(padre, NtFormObject.FORM_OBJECT_CHOICE);
            if (linearTopNextA != null) {
                for (int i = 0; i < linearTopNextA.getChildCount(); i++) {
                    View view = linearTopNextA.getChildAt(i);
                    if (view instanceof RadioGroup) {
                        RadioGroup selectRgA = (RadioGroup) view;

                        for (int cantOpcionAux = 0; cantOpcionAux < selectRgA.getChildCount(); cantOpcionAux++) {
                            View radioView = selectRgA.getChildAt(cantOpcionAux);
                            if (radioView instanceof RadioButton) {
                                selectA = (RadioButton) radioView;
                                NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectA.getTag();
                                if (choiceOptionResponse.getChoice_option_id() == dependencia.getElementoId()) {
                                    if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                                        List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                                        for (NtDependencia dep : myNtDependencias) {
                                            hideDependentElement(dep);
                                        }
                                    }
                                    selectA.setVisibility(View.GONE);
                                    buscarHijosChoiceYOcultar(choiceOptionResponse);
                                }
                            }
                        }
                    } else if (view instanceof CheckBox) {
                        CheckBox selectCkbA = (CheckBox) view;
                        NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectCkbA.getTag();
                        if (choiceOptionResponse.getChoice_option_id() == dependencia.getElementoId()) {
                            if (choiceOptionResponse.getDependencias() != null && !choiceOptionResponse.getDependencias().isEmpty()) {
                                List<NtDependencia> myNtDependencias = choiceOptionResponse.getDependencias();
                                for (NtDependencia dep : myNtDependencias) {
                                    hideDependentElement(dep);
                                }
                            }
                            selectCkbA.setVisibility(View.GONE);
                            buscarHijosChoiceYOcultar(choiceOptionResponse);
                        }
                    }
                }


                // SECCION PARA HACER DESAPARECER EL LAYOUT PADRE DEL OBJETO CHOICE O CHOICE OPTION
                int cont = 0;
                // This second pass runs after the option has been hidden above, so it counts the
                // options still visible. With 3 options and 1 now gone, cont is 2 and the choice
                // stays shown. When cont reaches 0, the whole choice layout is hidden.
                for (int i = 0; i < linearTopNextA.getChildCount(); i++) {
                    View view = linearTopNextA.getChildAt(i);
                    if (view instanceof RadioGroup) {
                        RadioGroup selectRgA = (RadioGroup) view;

                        for (int cantOpcionAux = 0; cantOpcionAux < selectRgA.getChildCount(); cantOpcionAux++) {
                            View radioView = selectRgA.getChildAt(cantOpcionAux);
                            if (radioView instanceof RadioButton) {
                                selectA = (RadioButton) radioView;
                                NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectA.getTag();
                                if (selectA.getVisibility() == View.VISIBLE) {
                                    cont++;
                                }
                            }
                        }
                    } else if (view instanceof CheckBox) {
                        CheckBox selectCkbA = (CheckBox) view;
                        NtFormChoiceOptionResponse choiceOptionResponse = (NtFormChoiceOptionResponse) selectCkbA.getTag();

                        if (selectCkbA.getVisibility() == View.VISIBLE) {
                            cont++;
                        }
                    }
                }
                if (cont == 0) {
                    linearTopNextA.setVisibility(View.GONE);
                }
                // This runs whenever the choice layout is found, even when nothing matched or the
                // layout stays visible.
                updateChoiceSearchEngine(linearTopNextA);
            }
        }

    }

    /**
     * Returns the choice layouts that own any of the given option ids. A layout is added once for
     * each matching id, so two options of the same choice put that layout in the list twice. Empty
     * ids never match.
     */
    protected List<LinearLayout> obtenerListaLinearLayoutChoice(String[] lista) {
        List<LinearLayout> choiceLayouts = new LinkedList<>();
        int cantidadComponentes = formItemList.getChildCount();
        for (int i = 0; i < cantidadComponentes; i++) {
            View view = formItemList.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout linearLayoutI = (LinearLayout) view;
                Object tagObjcet = linearLayoutI.getTag();
                if (tagObjcet instanceof NtFormChoiceResponse) {
                    NtFormChoiceResponse choiceResponse = (NtFormChoiceResponse) tagObjcet;
                    for (NtFormChoiceOptionResponse option : choiceResponse.getChoice_option()) {
                        for (int cont = 0; cont < lista.length; cont++) {
                            if (!lista[cont].equals("") && String.valueOf(option.getChoice_option_id()).equals(lista[cont])) {
                                choiceLayouts.add(linearLayoutI);
                            }
                        }
                    }
                }
            }
        }
        return choiceLayouts;
    }


    protected LinearLayout findChoiceLayoutForOptionId(int choiceOptionId) {
        // Ids of 0 or less return null without searching.
        if (choiceOptionId <= 0) return null;

        // Get the number of child views of the form item list
        int listItemsCount = formItemList.getChildCount();

        // Only direct LinearLayout children of formItemList with an NtFormChoiceResponse tag are
        // searched, and the first choice holding the option wins.
        for (int view_idx = 0; view_idx < listItemsCount; view_idx++) {
            // Only LinearLayout children are considered
            View sysView = formItemList.getChildAt(view_idx);
            if (!(sysView instanceof LinearLayout)) continue;

            // Get the object attached to the LinearLayout tag attribute
            LinearLayout androidLinearLayoutView = (LinearLayout) sysView;
            Object tagObjcet = androidLinearLayoutView.getTag();

            if (!(tagObjcet instanceof NtFormChoiceResponse)) continue;

            NtFormChoiceResponse choiceElement = (NtFormChoiceResponse) tagObjcet;

            for (NtFormChoiceOptionResponse option : choiceElement.getChoice_option()) {
                //entro a esta condicion cuando el choiceOptionId que le envio por parametro coincide con la opción del ciclo for iterado.
                if (option.getChoice_option_id() == choiceOptionId) {
                    return androidLinearLayoutView;
                }
            }
        }
        return null;
    }

    protected LinearLayout findChoiceLayoutForChoiceValor(String choiceOptionName) {
        if (choiceOptionName == null) return null;

        // Get the number of child views of the form item list
        int listItemsCount = formItemList.getChildCount();

        for (int view_idx = 0; view_idx < listItemsCount; view_idx++) {
            // Only LinearLayout children are considered
            View sysView = formItemList.getChildAt(view_idx);
            if (!(sysView instanceof LinearLayout)) continue;

            // Get the object attached to the LinearLayout tag attribute
            LinearLayout androidLinearLayoutView = (LinearLayout) sysView;
            Object tagObjcet = androidLinearLayoutView.getTag();

            if (!(tagObjcet instanceof NtFormChoiceResponse)) continue;

            NtFormChoiceResponse choiceElement = (NtFormChoiceResponse) tagObjcet;

            for (NtFormChoiceOptionResponse option : choiceElement.getChoice_option()) {
                //entro a esta condicion cuando el título de la opción coincide con el valor que le envio por parametro.
                if(option.getChoice_option_titulo().equals(choiceOptionName)){
                    return androidLinearLayoutView;
                }
            }
        }
        return null;
    }

    protected LinearLayout findChoiceLayoutForChoiceId(int choiceId) {

        // Get the number of child views of the form item list
        int listItemsCount = formItemList.getChildCount();

        for (int view_idx = 0; view_idx < listItemsCount; view_idx++) {
            // Only LinearLayout children are considered
            View sysView = formItemList.getChildAt(view_idx);
            if (!(sysView instanceof LinearLayout)) continue;

            // Get the object attached to the LinearLayout tag attribute
            LinearLayout androidLinearLayoutView = (LinearLayout) sysView;
            Object tagObjcet = androidLinearLayoutView.getTag();

            if (!(tagObjcet instanceof NtFormChoiceResponse)) continue;

            NtFormChoiceResponse choiceElement = (NtFormChoiceResponse) tagObjcet;

            // Any exception while comparing ids skips this layout, and the search goes on with the
            // next one.
            try {
                if(choiceElement.getChoice_id() == (choiceId)){
                    return androidLinearLayoutView;
                }
            }catch (Exception e){

            }
        }
        return null;
    }

    @Override
    public void loadUserResponse(NtFormUserResponse userResponse) {

        // The response is stored before any loading starts.
        myUserResponse = userResponse;

        // When tipoDependenciaFormulario is false, the dependencies stored in the database are
        // applied for list answers and choices are shown. This happens before the values are
        // loaded below, so these steps always come first. Null choice entries are skipped.
        if (!formPrincipal.tipoDependenciaFormulario()) {
            for (NtFormListUserResponse aux : userResponse.getListResponseList()) {
                List<Dependencia> existeDependencia = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, aux.getItemId(), 1);

                if (!existeDependencia.isEmpty()) {
                    crearElementosNuevosBorrador(existeDependencia, aux.getItemId());
                }
            }
            for (NtFormChoiceOptionUserResponse aux : userResponse.getChoiceResponseList()) {
                if (aux != null) {
                    mostrar(Integer.valueOf(aux.getChoice_id()), aux);
                }

            }
        }

        // Lists load first, then choices, then inputs.
        loadListResponses(userResponse.getListResponseList());
        loadChoiceResponses(userResponse.getChoiceResponseList());
        loadInputResponses(userResponse.getInputResponseList());

        // Alerts user if some responses weren't loaded
        if (errorLoadingResponse > 0) {
            getActivity().createSimpleAlert(
                    getActivity().getResources().getQuantityString(R.plurals.error_not_loaded_fields, errorLoadingResponse, errorLoadingResponse), null, false)
                    .create().show();
        }
    }


    // Method to fill the AutoRespuesta Form
    @Override
    public void loadUserResponseAutoRespuesta(NtFormUserResponse userResponse) {
        // The order here is inputs, then choices, then lists. This differs from loadUserResponse.
        loadInputAutoRespuesta(userResponse.getInputResponseList());
        loadChoiceAutoRespuesta(userResponse.getChoiceResponseList());
        loadListAutoRespuesta(userResponse.getListResponseList());
    }

    private void loadListResponses(ArrayList<NtFormListUserResponse> listResponses) {
        for (NtFormListUserResponse aux : listResponses) {
            // A list id with no layout on screen is counted as a load error and skipped. The
            // remaining answers still load.
            LinearLayout linearListResponse = findLayoutForObjectId(aux.getListId(), NtFormObject.FORM_OBJECT_LIST);
            if (linearListResponse == null) {
                errorLoadingResponse++;
                continue;
            }
            NtFormListResponse myListResponse = (NtFormListResponse) linearListResponse.getTag();
            // The list layout must contain a view tagged "relative_aux" whose first child is the
            // TextView showing the chosen title.
            RelativeLayout relative = (RelativeLayout) linearListResponse.findViewWithTag("relative_aux");
            TextView textView = (TextView) relative.getChildAt(0);
            // The stored value is the item id as text, for example item 42 becomes "42".
            // hideDependentElement compares against this same text form when it picks a list's
            // selected item, so both sides must stay strings.
            myListResponse.setValue(String.valueOf(aux.getItemId()));
            // First hide the dependents of every item, then show only the chosen item's dependents
            // below. If the order were reversed, the chosen item's dependents would be hidden
            // again whenever another item shares them.
            for(Item item : myListResponse.getItem()){
                if (item.getDependencias() != null) {
                    List<NtDependencia> myNtDependencias = item.getDependencias();
                    for (NtDependencia dep : myNtDependencias) {
                        hideDependentElement(dep);
                    }
                }
            }
            // Only the first item with the answered id is applied. If no item matches, the title
            // text is left unchanged and no dependents are shown.
            for (Item item : myListResponse.getItem()) {
                if (item.getItem_id() == aux.getItemId()) {
                    textView.setText(item.getItem_titulo());

                    if (item.getDependencias() != null) {
                        List<NtDependencia> myNtDependencias = item.getDependencias();
                        for (NtDependencia dep : myNtDependencias) {
                            showDependentElement(dep);
                        }
                    }else{

                        // An item without in-memory dependencies falls back to the dependencies
                        // stored in the database for this form token and item id.
                        List<Dependencia> existeDependencia = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, item.getItem_id(), 1);
                        if(!existeDependencia.isEmpty()){
                            formPrincipal.crearElementosNuevos(existeDependencia, item.getItem_id());
                        }

                    }

                    break;
                }
            }

            boolean dependencia = formPrincipal.tipoDependenciaFormulario();

            // The child list is filled using the answered item id as the father. The loader is
            // chosen by tipoDependenciaFormulario.
            NtFormListSonsResponse listSon = myListResponse.getHijoMayor();
            if (listSon != null) {
                if (dependencia) {
                    loadItemsByFather(listSon.getHijo_list_id(), aux.getItemId());
                } else {
                    loadItemsByFather2(listSon.getHijo_list_id(), aux.getItemId(), false);
                }
            }
        }
    }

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
            if (choiceResponse.getChoice_tipo() == NtFormChoiceResponse.UNIQUE) {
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
                                String key = String.valueOf(choiceResponse.getChoice_id());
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
                                    String key = String.valueOf(choiceResponse.getChoice_id());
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
            LinearLayout layoutTag = findLayoutForObjectId(inputIdResponse, NtFormObject.FORM_OBJECT_INPUT);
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
                case NtFormInputResponse.IMAGEN:/**Imagen con o sin camino*/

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
                case NtFormInputResponse.FECHA:/**Fecha*/

                    TextView textViewFecha = layoutTag.findViewWithTag("date");
                    // An empty or null answer falls back to the predefined inputValue. The same
                    // rule applies to time and date-time below.
                    if (nfiur.getInput_respuesta() == null || nfiur.getInput_respuesta().equals("")) {
                        textViewFecha.setText(inputResponse.getInputValue());

                    } else {
                        textViewFecha.setText(nfiur.getInput_respuesta());
                    }

                    break;
                case NtFormInputResponse.HORA:/**Hora*/

                    TextView textViewHora = layoutTag.findViewWithTag("time");
                    if (nfiur.getInput_respuesta() == null || nfiur.getInput_respuesta().equals("")) {
                        textViewHora.setText(inputResponse.getInputValue());

                    } else {
                        textViewHora.setText(nfiur.getInput_respuesta());
                    }

                    break;
                case NtFormInputResponse.FECHA_HORA:/**Fecha y hora*/

                    TextView textViewFechaYHora = layoutTag.findViewWithTag("datetime");
                    if (nfiur.getInput_respuesta() == null || nfiur.getInput_respuesta().equals("")) {
                        textViewFechaYHora.setText(inputResponse.getInputValue());

                    } else {
                        textViewFechaYHora.setText(nfiur.getInput_respuesta());
                    }

                    break;

                case NtFormInputResponse.IMAGEN_INTERNA:
                case NtFormInputResponse.FIRMA:/**Imagen cualquier cosa*/
                    ImageView imageViewCavaByW = layoutTag.findViewWithTag("image");
                    //Verificar si el valor apunta a una imagen ya subida
                    if (inputResponse.getValue().contains("velvelio/user_upload")) {
                        //solo cuando tiene contenido inputResponse.getInputValue()
                        if (inputResponse.getInputValue() != null) {
                            /**Tomamos el directorio de archivos de imagenes de aplicacion*/
                            File storageDir;

                            // An uploaded, predefined image is downloaded into a new local jpg.
                            // The button tag then points at a file on the device, just as it does
                            // for a locally taken image.
                            storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                            String filename = BaseActivity.random(15);

                            File imageFile = null;
                            // Above API 29 the file goes into the app-specific pictures directory.
                            // Otherwise it is created in the folder from Utiles.getUrlFoto(), made
                            // first with mkdirs. createTempFile adds its own suffix to the name,
                            // and a failure there leaves imageFile null.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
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

                case NtFormInputResponse.PDF417:/** Camara para el reconocimiento e interpretaciones de PDF417*/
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

                case NtFormInputResponse.DETECCION_OBJETOS_IMAGENES:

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
                                // Long-press deletes only locally stored images. It returns true,
                                // so the event is consumed and the click does not also fire.
                                imageTemp.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        OnFormularioActivityResult.deleteImageObjectDetection(view, inputResponse, addFotoBtn, imagesLayout, getActivity());
                                        return true;
                                    }
                                });

                            }

                        }

                    }

                    List<ImageObjectKey> lista = OnFormularioActivityResult.getImageObjectKeyListFromLayout(imagesLayout);

                    Gson gson = new Gson();

                    // The value is rebuilt from the slots actually filled, not from the list that
                    // was read. Images that found no free slot are dropped. The written form
                    // "{'images': [...]}" is the same one that is parsed back.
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
            LinearLayout layoutTag = findLayoutForObjectId(inputIdResponse, NtFormObject.FORM_OBJECT_INPUT);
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
                case NtFormInputResponse.IMAGEN:/**Imagen con o sin camino*/
                    ImageView imageView = layoutTag.findViewWithTag("image");
                    //Verificar si el valor apunta a una imagen ya subida
                    if (inputResponse.getValue().contains("velvelio/user_upload")) {
                        bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + nfiur.getInput_respuesta(), imageView);
                        //getInputValue es el precargado del objeto del servidor si la imagen es predefinida
                    } else {
                        bitmapLoader.loadBitmapFromFile(nfiur.getInput_respuesta(), imageView);
                    }
                    break;
                case NtFormInputResponse.FECHA:/**Fecha*/
                    TextView textViewFecha = layoutTag.findViewWithTag("date");
                    textViewFecha.setText(nfiur.getInput_respuesta());
                    break;
                case NtFormInputResponse.HORA:/**Hora*/
                    TextView textViewHora = layoutTag.findViewWithTag("time");
                    textViewHora.setText(nfiur.getInput_respuesta());
                    break;
                case NtFormInputResponse.FECHA_HORA:/**Fecha y hora*/
                    TextView textViewFechaYHora = layoutTag.findViewWithTag("datetime");
                    textViewFechaYHora.setText(nfiur.getInput_respuesta());
                    break;

                case NtFormInputResponse.FIRMA:/**Imagen cualquier cosa*/
                case NtFormInputResponse.IMAGEN_INTERNA:
                    ImageView imageViewCavaByW = layoutTag.findViewWithTag("image");
                    //Verificar si el valor apunta a una imagen ya subida
                    if (inputResponse.getValue().contains("velvelio/user_upload")) {
                        bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/" + nfiur.getInput_respuesta(), imageViewCavaByW);
                        //getInputValue es el precargado del objeto del servidor si la imagen es predefinida
                    } else {
                        bitmapLoader.loadBitmapFromFile(nfiur.getInput_respuesta(), imageViewCavaByW);
                    }
                    break;

                case NtFormInputResponse.DETECCION_OBJETOS_IMAGENES:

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
                                        return true;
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

            if (choiceResponse.getChoice_tipo() == NtFormChoiceResponse.UNIQUE) {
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


    /**
     * Restores reusable list answers. For each one it sets the selected item, shows its title and
     * dependents, then loads the child list filtered by that item.
     */
    private void  loadListAutoRespuesta(ArrayList<NtFormListUserResponse> listResponses){

        for(final NtFormListUserResponse response: listResponses){

            // A missing layout is counted in errorLoadingResponse, and that answer is skipped.
            final LinearLayout list_layout = findLayoutForObjectId(response.getListId(), NtFormObject.FORM_OBJECT_LIST);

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
                    case VisitaListaForm.ID_TIPO_LISTA:
                        if (visit.getValor() != null) {

                           if (!onlyChoice) {
                                loadListPadreHijo(visit.getId(), visit.getValor(), clickable, TAG, false, true);

                                if(summary_active) {
                                    if (listaId_aux > 0 && visit.getId() == listaId_aux) {
                                        try {
                                            LinearLayout list_layout = findLayoutForObjectId(listaId_aux, NtFormObject.FORM_OBJECT_LIST);
                                            if (list_layout != null) {
                                                NtFormListResponse formList = (NtFormListResponse) list_layout.getTag();
                                                // Integer.valueOf throws on a null or non-numeric
                                                // value, and the empty catch then keeps itemID_aux
                                                // at its previous value. This reads the list's value
                                                // only after loadListPadreHijo has run for the same
                                                // id.
                                                itemID_aux = Integer.valueOf(formList.getValue());
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        case VisitaListaForm.ID_TIPO_INPUT:
                            if(!onlyChoice) {
                                loadInputPadreHijo(visit.getId(), visit.getValor(), clickable, TAG);
                            }
                        break;

                        case VisitaListaForm.ID_TIPO_CHOICE:
                            if(visit.getValor() != null && !visit.getValor().equals("")) {
                                if (onlyChoice) {
                                    loadChoicePadreHijo(visit.getId(), visit.getValor(), clickable, true);
                                }
                            }
                            break;
                        case VisitaListaForm.ID_TIPO_CHOICE_OPTION:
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
             case VisitaListaForm.ID_TIPO_LISTA:
                 if (visit.getValor() != null) {
                   if (!onlyChoice) {
                                loadListPadreHijoGPS(visit.getId(), visit.getValor(), clickable, TAG, false);
                            }
                        }
                        break;
                    case VisitaListaForm.ID_TIPO_INPUT:
                        if (!onlyChoice) {
                            loadInputPadreHijo(visit.getId(), visit.getValor(), clickable, TAG);
                        }
                        break;
                    case VisitaListaForm.ID_TIPO_CHOICE:
                        if (visit.getValor() != null && !visit.getValor().equals("")) {
                            if (onlyChoice) {
                                loadChoicePadreHijo(visit.getId(), visit.getValor(), clickable, false);
                            }
                        }
                        break;
                    case VisitaListaForm.ID_TIPO_CHOICE_OPTION:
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
                    case VisitaListaForm.ID_TIPO_CHOICE:
                        int choice_id = visit.getId();
                        mostarNoSeleccionados(choice_id);
                    break;
                    default:
                        break;
                }
            }
        }

    }
    /**
     * TAG 3 and 4 skip the "answered" label. TAG 4 also leaves the views clickable and the text
     * editable.
     */
    private void loadInputPadreHijo(int idInput,String valor_input,boolean clickable, int TAG){
        Log.e("INICIO","INICIO loadInputPadreHijo ------------------------------------");
        // Kind 1 looks up input layouts, while lists use 5.
        LinearLayout item_layout = findLayoutForObjectId(idInput, NtFormObject.FORM_OBJECT_INPUT);

        if(item_layout!= null){
            NtFormInputResponse inputResponse = (NtFormInputResponse) item_layout.getTag();

            if(TAG!= Formulario.RESPUESTA && TAG!= Formulario.BORRADOR) {
                responseLabel = (TextView) item_layout.findViewById(R.id.label_responded);
                responseLabel.setVisibility(View.VISIBLE);
                responseLabel.setText(R.string.respondido);
            }

            // The value is stored before the type switch because the image and detection cases
            // read it back through getValue.
            inputResponse.setValue(valor_input);

            if(TAG != Formulario.BORRADOR){
                item_layout.setClickable(false);
            }
            // Obtenemos el tipo para aplicar el caso correspondiente
            switch((inputResponse).getInput_tipo()) {
                case NtFormInputResponse.IMAGEN:
                case NtFormInputResponse.FIRMA:
                case NtFormInputResponse.IMAGEN_INTERNA: // tipos con imagen
                    ImageView input_image =  (ImageView)item_layout.findViewWithTag("image");
                            // A value containing this path segment is treated as an S3 key and
                            // fetched by prefixing the S3 host. Any other value is read as a local
                            // file path.
                            if(inputResponse.getValue().contains("velvelio/user_upload")){
                    bitmapLoader.loadBitmapFromUrl("https://s3.amazonaws.com/"+valor_input, input_image);
                            }else{
                    bitmapLoader.loadBitmapFromFile(valor_input, input_image);
                            }
                            if(TAG !=  Formulario.BORRADOR){
                        input_image.setClickable(false);
                    }
                   break;

                case NtFormInputResponse.FECHA:// date
                    TextView input_date = (TextView) item_layout.findViewWithTag("date");
                    if(TAG !=  Formulario.BORRADOR) {
                        input_date.setClickable(false);
                    }
                    input_date.setText(valor_input);
                    input_date.setSelected(true);
                    break;
                case NtFormInputResponse.HORA:// hora
                    TextView input_time = (TextView) item_layout.findViewWithTag("time");
                    if(TAG != Formulario.BORRADOR)  {
                        input_time.setClickable(false);
                    }
                    input_time.setText(valor_input);
                    input_time.setSelected(true);
                    break;
                case NtFormInputResponse.FECHA_HORA:// datetime
                    TextView input_datetime = (TextView) item_layout.findViewWithTag("datetime");
                    if(TAG != Formulario.BORRADOR)  {
                        input_datetime.setClickable(false);
                    }
                    input_datetime.setText(valor_input);
                    input_datetime.setSelected(true);
                    break;
                case NtFormInputResponse.DETECCION_OBJETOS_IMAGENES: // Imágenes con Object Detection
                    // The saved value is a JSON object with an "images" array of keys. A null or
                    // "" value leaves the list empty, so no slot is filled.
                    List<ImageObjectKey> objectKeys = new ArrayList<>();
                    final NtFormInputResponse input_object_detection = inputResponse;
                    final Button addPictureButtonObjectDetection = (Button) item_layout.findViewById(R.id.buttonTakePicture2);
                    if (input_object_detection.getValue() != null && !input_object_detection.getValue().equals("")) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(input_object_detection.getValue(), JsonObject.class);
                        JsonArray images_array = jsonObject.getAsJsonArray("images");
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
                                        return true;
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
                case NtFormInputResponse.CONTADOR_GRUPO_FORMULARIO:
                    item_layout.setClickable(false);
                    break;
                default:
                     EditText input = (EditText) item_layout.findViewWithTag("input");
                     input.setText(valor_input);
                     // Dropping the key listener makes the field read-only while keeping its text.
                     if(TAG !=  Formulario.BORRADOR){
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
    private void loadChoiceOptionPadreHijo(int id_choice, String valor_choice_option, boolean clickable, int TAG, boolean onlySelections, boolean loadAll, String nombreItem){
        Log.e("INICIO","INICIO loadChoiceOptionPadreHijo ------------------------------------");
        //Obtenemos el layout correspondiente a dicha pregunta
        LinearLayout choice_option_layout = findChoiceLayoutForChoiceId(id_choice);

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
                        View view = choice_option_layout.getChildAt(i);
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
                                    if(TAG != 2 && TAG != Formulario.BORRADOR){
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
                                View view = choice_option_layout.getChildAt(i);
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
                                            if(TAG != 2 && TAG != Formulario.BORRADOR){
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
                case NtFormChoiceResponse.UNIQUE: // radio button
                    RadioGroup radio_group = null;
                    int number_of_items_choice = choice_option_layout.getChildCount();
                    for (int i = 0; i < number_of_items_choice; i++) {
                        View view = choice_option_layout.getChildAt(i);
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
                                    if(TAG != 2 && TAG != Formulario.BORRADOR){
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
                case NtFormChoiceResponse.UNIQUE: // radio button
                    RadioGroup radio_group = null;
                    int number_of_items_choice = choice_layout.getChildCount();
                    for(int i = 0; i < number_of_items_choice; i++) {
                        View view = choice_layout.getChildAt(i);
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
                        View view = choice_layout.getChildAt(i);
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

	// ==========================
// Cargar LIST PADRE → HIJO
// ==========================
	private void loadListPadreHijoGPS(
			int padreId,
			String respuesta,
			boolean clickable,
			int TAG,
			boolean totalItems
	) {
	
		// Same restoration as loadListPadreHijo without the label, the placeholder check or
		// database dependencies. A null answer or a missing layout does nothing. A match locks the
		// list unless TAG is 4. Items without dependencias go to crearDependenciaList. The
		// child list is always reloaded, passing false where loadListPadreHijo passes true.
		if (respuesta == null) return;
	
		LinearLayout padreLayout =
				findLayoutForObjectId(padreId, NtFormObject.FORM_OBJECT_LIST);
	
		if (padreLayout == null) return;
	
		NtFormListResponse padreListResponse =
				(NtFormListResponse) padreLayout.getTag();
	
		RelativeLayout relativePadreAux =
				padreLayout.findViewWithTag("relative_aux");
	
		TextView textoListPadre =
				(TextView) relativePadreAux.getChildAt(0);
	
		textoListPadre.getText().toString();
	
		int itemId = 0;
	
		for (Item item : padreListResponse.getItem()) {
	
			// An answer matches either the item id as text or the exact title. The break makes the
			// first match win.
			boolean esRespuesta =
					respuesta.equals(String.valueOf(item.getItem_id()))
							|| item.getItem_titulo().equals(respuesta);
	
			if (esRespuesta) {
	
				if (TAG != Formulario.BORRADOR) {
	
	
					padreLayout.setClickable(false);
					padreLayout.setEnabled(false);
					
				}
	
				itemId = item.getItem_id();
				textoListPadre.setText(item.getItem_titulo());
	
				if (item.getDependencias() != null) {
	
					for (NtDependencia dependencia : item.getDependencias()) {
						showDependentElement(dependencia);
					}
	
				} else {
					formPrincipal.crearDependenciaList(item);
				}
	
				break;
			}
		}
	
		// With no match, itemId stays 0, so the value is stored as "0" and children are loaded for
		// 0.
		padreListResponse.setValue(String.valueOf(itemId));
	
		NtFormListSonsResponse hijoList =
				padreListResponse.getHijoMayor();
	
		if (hijoList != null) {
			if (formPrincipal.tipoDependenciaFormulario()) {
				loadItemsByFather(
						hijoList.getHijo_list_id(),
						itemId
				);
		} else {
			
				loadItemsByFather2(
						hijoList.getHijo_list_id(),
						itemId,
						false
				);
		}
	}
}
	
	/**
	 * Restores a parent list's answer, matched by item id or title. TAG 3 and 4 skip the
	 * respondido label, and 4 also leaves the list clickable. With estadoCarga true, dependencies
	 * read from the database are queued in dependenciaCrear instead of being created now.
	 */
	private void loadListPadreHijo(
			int padreId,
			String respuesta,
			boolean clickable,
			int TAG,
			boolean cost,
			boolean estadoCarga
	) {
           Log.e("INICIO","INICIO loadListPadreHijo----------------------------------------------------------------------");
		if (respuesta != null) {
	
		LinearLayout padreLayout =
				findLayoutForObjectId(padreId, NtFormObject.FORM_OBJECT_LIST);
	
		if (padreLayout != null) {
	
		NtFormListResponse padreListResponse =
				(NtFormListResponse) padreLayout.getTag();
	
		RelativeLayout relativePadreAux =
				padreLayout.findViewWithTag("relative_aux");
	
		TextView textoListPadre =
				(TextView) relativePadreAux.getChildAt(0);
	
		// Read before the matching item's title is written into this view, so every later
		// comparison with txt_select_option sees the text as it was on entry. Dependents and the
		// child list are therefore built only while the placeholder was still showing.
		String itxt = textoListPadre.getText().toString();
	
		int itemId = 0;
	
		for (Item item : padreListResponse.getItem()) {
	
			boolean esRespuesta =
					respuesta.equals(String.valueOf(item.getItem_id()))
							|| item.getItem_titulo().equals(respuesta);
	
			if (esRespuesta) {
	
				if (TAG != Formulario.BORRADOR && TAG !=Formulario.RESPUESTA) {
	
					// Label
					responseLabel = padreLayout.findViewById(R.id.label_responded);
					responseLabel.setVisibility(View.VISIBLE);
					responseLabel.setText(R.string.respondido);
	
					// TextView
					textoListPadre.setEnabled(false);
					textoListPadre.setSelected(false);
					textoListPadre.setEnabled(false);
					
				}
	
				if (TAG != Formulario.BORRADOR) {
					padreLayout.setClickable(false);
					padreLayout.setEnabled(false);
				}
	

				itemId = item.getItem_id();
				textoListPadre.setText(item.getItem_titulo());
	
				// DEPENDENCIAS DEL ITEM
				if (item.getDependencias() != null) {
					for (NtDependencia dependencia : item.getDependencias()) {
						showDependentElement(dependencia);
					}
	
				}
				// SIN DEPENDENCIAS EN EL ITEM
				else {
					if (TAG == 2) {
						if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
							// With TAG 2, an item that names any hijo id builds its
							// dependents from the item itself. Only otherwise are they read from
							// the database.
							if (item.getHijoChoiceId() != null
									|| item.getHijoImagenId() != null
									|| item.getHijoChoiceOptionId() != null
									|| item.getHijoListId() != null
									|| item.getHijoStringId() != null
									|| item.getHijoInputId() != null) {
	
								formPrincipal.crearDependenciaList(item);
	
							} else {
								if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
									List<Dependencia> dependencias =
											formPrincipal.obtenerListaDependenciasBD(
													formPrincipal.tokenForm,
													item.getItem_id(),
													1
											);
	
									if (!dependencias.isEmpty()) {
	
										// While estadoCarga is true, creation is deferred by
										// queuing into dependenciaCrear.
										if (estadoCarga) {
	
											dependenciaCrear.addAll(dependencias);
	
										} else {
	
											formPrincipal.crearElementosNuevos(
													dependencias,
													item.getItem_id()
											);
										}
									}
								}
							}
						}
	
					} else {
	
						if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
							List<Dependencia> dependencias =
									formPrincipal.obtenerListaDependenciasBD(
											formPrincipal.tokenForm,
											item.getItem_id(),
											1
									);
	
							if (!dependencias.isEmpty()) {
	
								if (estadoCarga) {
	
									dependenciaCrear.addAll(dependencias);
	
								} else {
	
									formPrincipal.crearElementosNuevos(
											dependencias,
											item.getItem_id()
									);
								}
							}
						}
					}
				}
	
				break;
			}
		}
	
		// When no item matched, itemId stays 0, so the stored value becomes "0" and any child list
		// is loaded for item 0.
		padreListResponse.setValue(String.valueOf(itemId));
	
		NtFormListSonsResponse hijoList =
				padreListResponse.getHijoMayor();
	
		if (hijoList != null) {
			if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
				if (formPrincipal.tipoDependenciaFormulario()) {
					loadItemsByFather(
							hijoList.getHijo_list_id(),
							itemId
					);
				} else {
					loadItemsByFather2(
							hijoList.getHijo_list_id(),
							itemId,
							true
					);
				}
			}

		}
		}
		}
		Log.e("INICIO","FIN loadListPadreHijo----------------------------------------------------------------------");
	}


	/**
	 * Links draft dependents to a parent. Each form object whose id matches a pending dependency
	 * of the same kind gets the parent id added to its comma-separated padresId. It is created if
	 * no dependent element exists for it yet; otherwise the matching entry in the form's typed
	 * list is updated. dependencias3 gathers choice option ids that are resolved after each
	 * object.
	 */
	public void crearElementoBorrador(List<NtDependencia> dependencias,
									  List<NtDependencia> dependencias2, 
									  int padre, 
									  String origen, 
									  int itemId, 
									  int listItemId){
		// Any exception ends the walk silently, and mostrarElementos is then not called.
		try {

			String tokenForm = formPrincipal.tokenForm;
			NtFormDetail formulario = formPrincipal.form;
			List<NtDependencia> dependenciasNuevas = new ArrayList<>();
			dependenciasNuevas.addAll(dependencias);
			app.velvelio.entities.database.Formulario formularioBD;
			List<NtDependencia> dependencias3;

			if (tokenForm != null){
				formularioBD = formPrincipal.formDAO.findByToken(tokenForm);
			} else {
				formularioBD =  null;
			}

			boolean existe;

			NtDependencia dependenciAux;

			ArrayList<Object> nt_form_object = formulario.getNt_form_object();

			if (dependencias2 == null){
				dependencias3 = new LinkedList<>();
			} else {
				// When dependencias2 is passed, the caller's list is filled in place. Otherwise a
				// fresh list collects the option ids.
				dependencias3 = dependencias2;
			}

			Iterator<Object> iterator = nt_form_object.iterator();
			Object objectValue;
			NtFormChoiceResponse choiceResponse;
			NtFormImageResponse imageResponse;
			NtFormListResponse listResponse;
			NtFormInputResponse inputResponse;
			NtFormStringResponse stringResponse;

			// Fuera de un choice, el id usado como padre es el recibido en "padre"
			if (!origen.equals("choice")){
				itemId = padre;
			}

			while (iterator.hasNext()) {
				objectValue = iterator.next();

				Iterator<NtDependencia> iDependencia = dependenciasNuevas.iterator();
				while (iDependencia.hasNext()) {
					NtDependencia dependencia = iDependencia.next();

					// Runs for every form object visited while this dependency is still pending,
					// so the same option id can be appended to dependencias3 more than once.
					if (dependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")){
						dependenciAux = new NtDependencia();
						dependenciAux.setElementoId(dependencia.getElementoId());
						dependenciAux.setElementoNombre(dependencia.getElementoNombre());
						dependencias3.add(dependenciAux);
					}

					if (dependencia.getElementoId() == NtFormObject.getId(objectValue)) {

						existe = existeDependentElement(dependencia);

						switch (NtFormObject.getType(objectValue)){
							case NtFormObject.FORM_OBJECT_INPUT:
								if (dependencia.getElementoNombre().equals("NtFormInputResponse")){

									inputResponse = NtFormObject.getInstanceOf(objectValue,NtFormInputResponse.class);;

									String padresId = inputResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											inputResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										inputResponse.setPadresId(String.valueOf(itemId));
									}

									// The merged padresId built above is kept only when the
									// element already exists. A newly created element gets itemId
									// as its only parent. With padresId "5" and itemId 7, an
									// existing element ends with "5,7" and a new one with "7".
									if (!existe){
										inputResponse.setPadresId(String.valueOf(itemId));
										crearElemento(inputResponse);
									} else {
										ArrayList<NtFormInputResponse> form = formulario.getInputList();
										for (NtFormInputResponse  input: form){
											if (input.getInput_id() == inputResponse.getInput_id()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									continue;
								}
								break;

							case NtFormObject.FORM_OBJECT_CHOICE:
								choiceResponse = NtFormObject.getInstanceOf(objectValue,
									NtFormChoiceResponse.class);
								if (dependencia.getElementoNombre().equals("NtFormChoiceResponse")){

									// Only form type 100 is switched to 102, and only when this
									// choice has no options.
									if (formularioBD.getFormType() == 100){
										List<NtFormChoiceOptionResponse> choiceOptionList = choiceResponse.getChoice_option();
										if (choiceOptionList.isEmpty()){
											formularioBD.setFormType(102);
										}

									}
									String padresId = choiceResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											choiceResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										choiceResponse.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										choiceResponse.setPadresId(String.valueOf(itemId));
										crearElemento(choiceResponse);
									} else {
										ArrayList<NtFormChoiceResponse> form = formulario.getChoiceList();
										for (NtFormChoiceResponse  input: form){
											if (input.getChoice_id() == choiceResponse.getChoice_id()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									// A dependency of another kind that carries this choice's id
									// pulls in all of the choice's options, named
									// "NtFormChoiceOption". The option pass after the inner loop
									// can then attach them.
									if(String.valueOf(choiceResponse.getChoice_id()).equals(String.valueOf(dependencia.getElementoId()))){
										List<NtFormChoiceOptionResponse> choiceOptionList = choiceResponse.getChoice_option();
										for (NtFormChoiceOptionResponse option : choiceOptionList){
											dependenciAux = new NtDependencia();
											dependenciAux.setElementoId(option.getChoice_option_id());
											dependenciAux.setElementoNombre("NtFormChoiceOption");
											dependencias3.add(dependenciAux);
										}
									}
								}
								break;

							case NtFormObject.FORM_OBJECT_STRING:
								if (dependencia.getElementoNombre().equals("NtFormStringResponse")){
									stringResponse = NtFormObject.getInstanceOf(objectValue,NtFormStringResponse.class);
									String padresId = stringResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											stringResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										stringResponse.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										stringResponse.setPadresId(String.valueOf(itemId));
										crearElemento(stringResponse);
									} else {
										ArrayList<NtFormStringResponse> form = formulario.getStringList();
										for (NtFormStringResponse  input: form){
											if (input.getString_id() == stringResponse.getString_id()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									continue;
								}
								break;

							case NtFormObject.FORM_OBJECT_IMAGE:
								if (dependencia.getElementoNombre().equals("NtFormImageResponse")){
									imageResponse = NtFormObject.getInstanceOf(objectValue,NtFormImageResponse.class);
									String padresId = imageResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											imageResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										imageResponse.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										imageResponse.setPadresId(String.valueOf(itemId));
										crearElemento(imageResponse);
									} else {
										ArrayList<NtFormImageResponse> form = formulario.getImageList();
										for (NtFormImageResponse  input: form){
											if (input.getImageId() == imageResponse.getImageId()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									continue;
								}
								break;

							case NtFormObject.FORM_OBJECT_LIST:
								if (!dependencia.getElementoNombre().equals("NtFormListResponse")){
									continue;

								}
								listResponse = NtFormObject.getInstanceOf(objectValue,NtFormListResponse.class);

								String padresId = listResponse.getPadresId();
					
								if (padresId != null && padresId.length()>0){
									if (!padresId.contains(String.valueOf(itemId))){
										listResponse.setPadresId(padresId + "," + String.valueOf(itemId));
									}
								} else {
									listResponse.setPadresId(String.valueOf(itemId));
								}

								if (!existe){
									listResponse.setPadresId(String.valueOf(itemId));
									crearElemento(listResponse);

								} else {
									ArrayList<NtFormListResponse> form = formulario.getListList();
									for (NtFormListResponse  input: form){
										if (input.getList_id() == listResponse.getList_id()){
											String padresId1 = input.getPadresId();
                                                
											if (padresId1 != null && padresId1.length()>0){
												if (!padresId1.contains(String.valueOf(itemId))){
													input.setPadresId(padresId1 + "," + String.valueOf(itemId));
												}
											} else {
												input.setPadresId(String.valueOf(itemId));
											}
										}
									}
								}
								break;

							case NtFormObject.FORM_OBJECT_WORKFLOW_INFO:

								crearElemento(NtFormObject.getInstanceOf(objectValue,NtFormWorkflowInfo.class));
								// Inside the switch, continue resumes the inner while loop. This
								// dependency is then not removed and stays pending. The same holds
								// for every other continue branch in this switch.
								continue;

							default:
								continue;
						}
						// Removing through the list rather than the iterator works only because
						// the break right after ends all use of iDependencia. Each matched
						// dependency is consumed here and is not compared with later form objects.
						dependenciasNuevas.remove(dependencia);
						break;
					}
				}
				// Second pass over choice objects. Each option whose id appears in dependencias3
				// gets itemId as a parent. The owning choice is created when no dependent element
				// with its choice id exists yet; otherwise the matching option in the form's
				// choice list is updated.
				if (NtFormObject.getType(objectValue) == NtFormObject.FORM_OBJECT_CHOICE){

					if (dependencias3 != null && !dependencias3.isEmpty()  ){

						choiceResponse = NtFormObject.getInstanceOf(objectValue, NtFormChoiceResponse.class);
						List<NtFormChoiceOptionResponse> choiceOptionList = choiceResponse.getChoice_option();

						for (NtFormChoiceOptionResponse opcion : choiceOptionList){
							for (NtDependencia dependencia : dependencias3){
								if (opcion.getChoice_option_id() == dependencia.getElementoId()){
									dependenciAux = new NtDependencia();
									dependenciAux.setElementoId(choiceResponse.getChoice_id());
									dependenciAux.setElementoNombre("NtFormChoiceResponse");
									existe = existeDependentElement(dependenciAux);

									String padresId = opcion.getPadresId();
                
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											opcion.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										opcion.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										opcion.setPadresId(String.valueOf(itemId));
										NtFormObject.getInstanceOf(objectValue, NtFormChoiceResponse.class);
										crearElemento(choiceResponse);
									} else {
										ArrayList<NtFormChoiceResponse> form = formulario.getChoiceList();
										for (NtFormChoiceResponse  res1: form){
											for (NtFormChoiceOptionResponse op: res1.getChoice_option()){
												if (op.getChoice_option_id() == opcion.getChoice_option_id()){
													String padresId1 = op.getPadresId();
                                                
													if (padresId1 != null && padresId1.length()>0){
														if (!padresId1.contains(String.valueOf(itemId))){
															op.setPadresId(padresId1 + "," + String.valueOf(itemId));
														}
													} else {
														op.setPadresId(String.valueOf(itemId));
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
			}
			// Receives the original dependencias, not the reduced dependenciasNuevas.
			mostrarElementos(dependencias, dependencias3, padre, listItemId);

		} catch (Exception e) {
		
		}
	}



	// ============================================
	// Obtener opciones seleccionadas de un CHOICE
	// ============================================
	@Override
	public String choiceSeleccionados(int objectId) {

		// Returns the ids of checked options as a comma-separated string in child order; checked
		// options 4 and 9 give "4,9". Returns "" when the layout is not found, when choice_tipo is
		// 3, or when nothing is checked. Only direct CheckBox children are read.
		String choiceOptionSelect = "";
		LinearLayout layout = findChoiceLayoutForChoiceId(objectId);

		if (layout != null) {

			int choiceTipo =
					((NtFormChoiceResponse) layout.getTag())
							.getChoice_tipo();

			if (choiceTipo != NtFormChoiceResponse.UNIQUE) {

				for (int i = 0; i < layout.getChildCount(); i++) {

					if (layout.getChildAt(i) instanceof CheckBox) {

						CheckBox checkBox =
								(CheckBox) layout.getChildAt(i);

						if (checkBox != null && checkBox.isChecked()) {

							NtFormChoiceOptionResponse option =
									(NtFormChoiceOptionResponse)
											checkBox.getTag();

							if (choiceOptionSelect.equals("")) {

								choiceOptionSelect =
										"" + option.getChoice_option_id();

							} else {

								choiceOptionSelect =
										choiceOptionSelect + ","
												+ option.getChoice_option_id();
							}
						}
					}
				}
			}
		}

		return choiceOptionSelect;
	}
	
	/**
	 * Returns the option tagged on every direct CheckBox child, checked or not. The list is empty
	 * when the layout is not found or choice_tipo is 3.
	 */
	@Override
	public ArrayList<NtFormChoiceOptionResponse> choiceTodos(int objectId) {

		ArrayList<NtFormChoiceOptionResponse> arrayTodos =
				new ArrayList<>();

		LinearLayout layout =
				findChoiceLayoutForChoiceId(objectId);

		if (layout != null) {

			int choiceTipo =
					((NtFormChoiceResponse) layout.getTag())
							.getChoice_tipo();

			if (choiceTipo != NtFormChoiceResponse.UNIQUE) {

				for (int i = 0; i < layout.getChildCount(); i++) {

					if (layout.getChildAt(i) instanceof CheckBox) {

						CheckBox checkBox =
								(CheckBox) layout.getChildAt(i);

						arrayTodos.add(
								(NtFormChoiceOptionResponse)
										checkBox.getTag()
						);
					}
				}
			}
		}

		return arrayTodos;
	}

    /*
     * Collects the options of a choice from the child views of the layout and stores the joined
     * option ids, date and location back on the response. Returns null for a required choice
     * with no answer when the choice is set to send its response.
     */
    @Override
    public ArrayList<NtFormChoiceOptionResponse> validateChoiceAll(LinearLayout parent,NtFormChoiceResponse formChoiceResponse){
        // The host activity is read again on every call and must be a Formulario, or the cast
        // throws. It is only consulted for visitaAutoseleccion in the plain checkbox and radio
        // branches.
        formPrincipal=(Formulario)getActivity();
        formChoiceResponse.getValue();
        ArrayList<NtFormChoiceOptionResponse> choiceOption=new ArrayList<>();
        String rString="";
        String fecha="";
        String geo="";
        // A positive value takes the required branch. The required branch takes counter and
        // timestamp rows whatever their visibility, records date and location for plain options
        // too, and returns null when empty. The optional branch skips hidden rows and falls back
        // to the "sr*" option.
        if(formChoiceResponse.getObligatorio()>0){
            //Existen campos obligatorios
            int countChild=parent.getChildCount();
            AppCompatCheckBox cb1;
            boolean band=false;
            for(int i=0;i<countChild;i++){
                View view1=parent.getChildAt(i);
                // Counter mode wins when both the counter and timestamp flags are set; a null flag
                // counts as false.
                if(formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter()){
                    //Si es opcions en varios espacios con counter
                    if(view1 instanceof LinearLayout){
                        LinearLayout linearLayout=(LinearLayout)view1;
                        int countChild2=linearLayout.getChildCount();
                        for(int a=0;a<countChild2;a++){
                            View view2=linearLayout.getChildAt(a);
                            // The check state is not read here or in the other branches. Each
                            // checkbox or radio button that passes the mode and visibility tests
                            // adds its option.
                            if(view2 instanceof AppCompatCheckBox){
                                // The counter text is looked up from the row's parent, which is
                                // the layout passed in. So every row reads the same "contador"
                                // view, and all options in one call get the same date and time.
                                // The layout must contain a view with that tag, or the cast of the
                                // lookup result fails.
                                String horaFecha=((TextView)((LinearLayout)view1.getParent()).findViewWithTag("contador")).getText().toString();
                                // In counter and timestamp modes the option data is the tag of the
                                // row layout, of type NtFormChoiceOptionUserResponse. In the plain
                                // branches it is the tag of the checkbox or radio button itself,
                                // of type NtFormChoiceOptionResponse. A view tagged with the other
                                // type fails the cast.
                                NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                cb1=(AppCompatCheckBox)view2;
                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                tmp.setChoice_option_resume_value(cb1.getText().toString());
                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                tmp.setFechaHora(horaFecha);
                                // Location comes from the row's own data, not from the counter
                                // view.
                                tmp.setGeo(userResponse.getGeo());
                                tmp.setChoice_option_titulo(userResponse.getNombre());
                                tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                choiceOption.add(tmp);
                                // The choice's date is set from the shared counter text, but only
                                // for options whose own date is non-empty. Date and location keep
                                // the last non-empty value seen, so with several rows the last one
                                // in layout order decides.
                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                    fecha=horaFecha;
                                }
                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                    geo=userResponse.getGeo();
                                }
                                // Ids are joined with commas in child order; the flag only marks
                                // that the first id has been written. For ids 4, 7 and 9 the value
                                // is "4,7,9", and with no options it stays "".
                                if(band){
                                    rString+=","+userResponse.getChoice_option_id();
                                }else{
                                    rString+=""+userResponse.getChoice_option_id();
                                    band=true;
                                }
                            }
                        }
                    }
                }else{
                    //Si es times
                    if(formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp()){
                        if(view1 instanceof LinearLayout){
                            LinearLayout linearLayout=(LinearLayout)view1;
                            int countChild2=linearLayout.getChildCount();
                            for(int a=0;a<countChild2;a++){
                                View view2=linearLayout.getChildAt(a);
                                if(view2 instanceof AppCompatCheckBox){
                                    NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                    cb1=(AppCompatCheckBox)view2;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                    tmp.setChoice_option_resume_value(cb1.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    // In timestamp mode each option keeps its own date, unlike
                                    // counter mode where the shared counter text is used for every
                                    // option.
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getNombre());
                                    tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                    choiceOption.add(tmp);
                                    if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                        fecha=userResponse.getFechaHora();
                                    }
                                    if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                        geo=userResponse.getGeo();
                                    }
                                    if(band){
                                        rString+=","+userResponse.getChoice_option_id();
                                    }else{
                                        rString+=""+userResponse.getChoice_option_id();
                                        band=true;
                                    }
                                }
                            }
                        }
                    }else{
                        //Otro
                        if(view1 instanceof AppCompatCheckBox){
                            // With visitaAutoseleccion every option is taken, hidden ones
                            // included; otherwise only views that are VISIBLE count. The same rule
                            // applies to the radio buttons below.
                            if(formPrincipal.visitaAutoseleccion){
                                NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                                cb1=(AppCompatCheckBox)view1;
                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                tmp.setChoice_option_resume_value(cb1.getText().toString());
                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                tmp.setFechaHora(userResponse.getFechaHora());
                                tmp.setGeo(userResponse.getGeo());
                                tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                tmp.setChoice_id(userResponse.getChoice_id());
                                choiceOption.add(tmp);
                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                    fecha=userResponse.getFechaHora();
                                }
                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                    geo=userResponse.getGeo();
                                }
                                if(band){
                                    rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                }else{
                                    rString+=String.valueOf(userResponse.getChoice_option_id());
                                    band=true;
                                }
                            }else{
                                if(view1.getVisibility()==View.VISIBLE){
                                    NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                                    cb1=(AppCompatCheckBox)view1;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                    tmp.setChoice_option_resume_value(cb1.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                    tmp.setChoice_id(userResponse.getChoice_id());
                                    choiceOption.add(tmp);
                                    if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                        fecha=userResponse.getFechaHora();
                                    }
                                    if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                        geo=userResponse.getGeo();
                                    }
                                    if(band){
                                        rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                    }else{
                                        rString+=String.valueOf(userResponse.getChoice_option_id());
                                        band=true;
                                    }
                                }
                            }
                        }else{
                            // Radio options are read from each AppCompatRadioButton inside the
                            // group; other children of the group are skipped.
                            if(view1 instanceof RadioGroup){
                                RadioGroup group=(RadioGroup)view1;
                                AppCompatRadioButton radioButton;
                                int countChild2=group.getChildCount();
                                for(int j=0;j<countChild2;j++){
                                    View view2=group.getChildAt(j);
                                    if(view2 instanceof AppCompatRadioButton){
                                        if(formPrincipal.visitaAutoseleccion){
                                            NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                            radioButton=(AppCompatRadioButton)view2;
                                            NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                            tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                            tmp.setChoice_option_resume_value(radioButton.getText().toString());
                                            tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                            tmp.setFechaHora(userResponse.getFechaHora());
                                            tmp.setGeo(userResponse.getGeo());
                                            tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                            tmp.setChoice_id(userResponse.getChoice_id());
                                            choiceOption.add(tmp);
                                            if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                                fecha=userResponse.getFechaHora();
                                            }
                                            if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                                geo=userResponse.getGeo();
                                            }
                                            if(band){
                                                rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                            }else{
                                                rString+=String.valueOf(userResponse.getChoice_option_id());
                                                band=true;
                                            }
                                        }else{
                                            if(view2.getVisibility()==View.VISIBLE){
                                                NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                                radioButton=(AppCompatRadioButton)view2;
                                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                                tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                                tmp.setChoice_option_resume_value(radioButton.getText().toString());
                                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                                tmp.setFechaHora(userResponse.getFechaHora());
                                                tmp.setGeo(userResponse.getGeo());
                                                tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                                tmp.setChoice_id(userResponse.getChoice_id());
                                                choiceOption.add(tmp);
                                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                                    fecha=userResponse.getFechaHora();
                                                }
                                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                                    geo=userResponse.getGeo();
                                                }
                                                if(band){
                                                    rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                                }else{
                                                    rString+=String.valueOf(userResponse.getChoice_option_id());
                                                    band=true;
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
            // These three fields are always overwritten, with empty strings when nothing was
            // collected. This happens before the null return below, so a previous answer is
            // cleared even when a required choice comes back empty.
            formChoiceResponse.setFechaHora(fecha);
            formChoiceResponse.setLatLong(geo);
            formChoiceResponse.setValue(rString);
            if((formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp())||
                    (formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter())){
                choiceOption.isEmpty();
            }

            // A null result, not an empty list, tells the caller that a required choice has no
            // answer. This only happens when the choice is set to send its response; otherwise the
            // empty list is returned.
            if(rString.length()==0&&formChoiceResponse.getChoiceSendResponse()){
                return null;
            }
        }else{
            //No existen campos obligatorios
            int countChild=parent.getChildCount();
            AppCompatCheckBox cb1;
            boolean band=false;
            for(int i=0;i<countChild;i++){
                View view1=parent.getChildAt(i);
                if(formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter()){
                    //Si es opcions en varios espacios con geo counter
                    if(view1 instanceof LinearLayout){
                        LinearLayout linearLayout=(LinearLayout)view1;
                        int countChild2=linearLayout.getChildCount();
                        for(int a=0;a<countChild2;a++){
                            View view2=linearLayout.getChildAt(a);
                            // Unlike the required branch, hidden rows are skipped here. Visibility
                            // is read from the row layout, not from the checkbox.
                            if(view2 instanceof AppCompatCheckBox&&view1.getVisibility()==View.VISIBLE){
                                String horaFecha=((TextView)((LinearLayout)view1.getParent()).findViewWithTag("contador")).getText().toString();
                                NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                cb1=(AppCompatCheckBox)view2;
                                NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                tmp.setChoice_option_resume_value(cb1.getText().toString());
                                tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                tmp.setFechaHora(horaFecha);
                                tmp.setGeo(userResponse.getGeo());
                                tmp.setChoice_option_titulo(userResponse.getNombre());
                                tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                choiceOption.add(tmp);
                                if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                    fecha=horaFecha;
                                }
                                if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                    geo=userResponse.getGeo();
                                }
                                if(band){
                                    rString+=","+userResponse.getChoice_option_id();
                                }else{
                                    rString+=""+userResponse.getChoice_option_id();
                                    band=true;
                                }
                            }
                        }
                    }
                }else{
                    //Si es times
                    if(formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp()){
                        if(view1 instanceof LinearLayout){
                            LinearLayout linearLayout=(LinearLayout)view1;
                            int countChild2=linearLayout.getChildCount();
                            for(int a=0;a<countChild2;a++){
                                View view2=linearLayout.getChildAt(a);
                                // Same visibility rule as counter mode: a hidden row adds nothing
                                // to the value, the list, the date or the location.
                                if(view2 instanceof AppCompatCheckBox&&view1.getVisibility()==View.VISIBLE){
                                    NtFormChoiceOptionUserResponse  userResponse=(NtFormChoiceOptionUserResponse)view1.getTag();
                                    cb1=(AppCompatCheckBox)view2;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(Integer.valueOf(userResponse.getChoice_option_id()));
                                    tmp.setChoice_option_resume_value(cb1.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getNombre());
                                    tmp.setChoice_id(Integer.valueOf(userResponse.getChoice_id()));
                                    choiceOption.add(tmp);
                                    if(userResponse.getFechaHora()!=null&&userResponse.getFechaHora().length()>0){
                                        fecha=userResponse.getFechaHora();
                                    }
                                    if(userResponse.getGeo()!=null&&userResponse.getGeo().length()>0){
                                        geo=userResponse.getGeo();
                                    }
                                    if(band){
                                        rString+=","+userResponse.getChoice_option_id();
                                    }else{
                                        rString+=""+userResponse.getChoice_option_id();
                                        band=true;
                                    }
                                }
                            }
                        }
                    }
                }
                // In the optional branch this check is not chained to the counter and timestamp
                // checks, so it runs for every child in every mode. A direct checkbox or radio
                // group child is collected even when the choice uses counter or timestamp rows.
                if(view1 instanceof AppCompatCheckBox){
                    if(formPrincipal.visitaAutoseleccion){
                        NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                        cb1=(AppCompatCheckBox)view1;
                        NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                        tmp.setChoice_option_id(userResponse.getChoice_option_id());
                        tmp.setChoice_option_resume_value(cb1.getText().toString());
                        tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                        tmp.setFechaHora(userResponse.getFechaHora());
                        tmp.setGeo(userResponse.getGeo());
                        tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                        tmp.setChoice_id(userResponse.getChoice_id());
                        choiceOption.add(tmp);
                        // In the optional branch, plain checkboxes and radio buttons never update
                        // the date or location. Those two fields are filled only from counter or
                        // timestamp rows and stay empty otherwise.
                        if(band){
                            rString+=","+String.valueOf(userResponse.getChoice_option_id());
                        }else{
                            rString+=String.valueOf(userResponse.getChoice_option_id());
                            band=true;
                        }
                    }else{
                        if(view1.getVisibility()==View.VISIBLE){
                            NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view1.getTag();
                            cb1=(AppCompatCheckBox)view1;
                            NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                            tmp.setChoice_option_id(userResponse.getChoice_option_id());
                            tmp.setChoice_option_resume_value(cb1.getText().toString());
                            tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                            tmp.setFechaHora(userResponse.getFechaHora());
                            tmp.setGeo(userResponse.getGeo());
                            tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                            tmp.setChoice_id(userResponse.getChoice_id());
                            choiceOption.add(tmp);

                            if(band){
                                rString+=","+String.valueOf(userResponse.getChoice_option_id());
                            }else{
                                rString+=String.valueOf(userResponse.getChoice_option_id());
                                band=true;
                            }
                        }
                    }
                }else{
                    if(view1 instanceof RadioGroup){
                        RadioGroup group=(RadioGroup)view1;
                        AppCompatRadioButton radioButton;
                        int countChild2=group.getChildCount();
                        for(int j=0;j<countChild2;j++){
                            View view2=group.getChildAt(j);
                            if(view2 instanceof AppCompatRadioButton){
                                if(formPrincipal.visitaAutoseleccion){
                                    NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                    radioButton=(AppCompatRadioButton)view2;
                                    NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                    tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                    tmp.setChoice_option_resume_value(radioButton.getText().toString());
                                    tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                    tmp.setFechaHora(userResponse.getFechaHora());
                                    tmp.setGeo(userResponse.getGeo());
                                    tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                    tmp.setChoice_id(userResponse.getChoice_id());
                                    choiceOption.add(tmp);

                                    if(band){
                                        rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                    }else{
                                        rString+=String.valueOf(userResponse.getChoice_option_id());
                                        band=true;
                                    }
                                }else{
                                    if(view2.getVisibility()==View.VISIBLE){
                                        NtFormChoiceOptionResponse  userResponse=(NtFormChoiceOptionResponse)view2.getTag();
                                        radioButton=(AppCompatRadioButton)view2;
                                        NtFormChoiceOptionResponse tmp=new NtFormChoiceOptionResponse();
                                        tmp.setChoice_option_id(userResponse.getChoice_option_id());
                                        tmp.setChoice_option_resume_value(radioButton.getText().toString());
                                        tmp.setDependenciaNumHijos(userResponse.getDependenciaNumHijos());
                                        tmp.setFechaHora(userResponse.getFechaHora());
                                        tmp.setGeo(userResponse.getGeo());
                                        tmp.setChoice_option_titulo(userResponse.getChoice_option_titulo());
                                        tmp.setChoice_id(userResponse.getChoice_id());
                                        choiceOption.add(tmp);
                                        if(band){
                                            rString+=","+String.valueOf(userResponse.getChoice_option_id());
                                        }else{
                                            rString+=String.valueOf(userResponse.getChoice_option_id());
                                            band=true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            formChoiceResponse.setFechaHora(fecha);
            formChoiceResponse.setLatLong(geo);
            formChoiceResponse.setValue(rString);
            if((formChoiceResponse.getChoiceGeoTimestamp()!=null&&formChoiceResponse.getChoiceGeoTimestamp())||
                    (formChoiceResponse.getChoiceGeoCounter()!=null&&formChoiceResponse.getChoiceGeoCounter())){
                choiceOption.isEmpty();
            }
            // The fallback runs only for a choice set to send its response; otherwise the empty
            // value is kept.
            if(rString.length()==0&&formChoiceResponse.getChoiceSendResponse()){
                // with no answer, the value becomes the id of the "sr*" option if there is one
                for(NtFormChoiceOptionResponse optionElem:formChoiceResponse.getChoice_option()){
                    // The title comparison ignores case, so "SR*" also matches, and the first
                    // match wins. Only the value changes: the returned list stays empty and date
                    // and location stay empty.
                    if(optionElem.getChoice_option_titulo().toLowerCase().equals("sr*")){
                        formChoiceResponse.setValue(""+optionElem.getChoice_option_id());
                        break;
                    }
                }
            }
        }
        // In the optional branch this is never null, but it may be empty. It holds one entry per
        // collected view, in layout order.
        return choiceOption;
    }

    // Mostrar las opciones seleccionadas de un elemento choice
    @Override
    public void mostrarTodos(int choice_id) {

        LinearLayout elemento_choice = findChoiceLayoutForChoiceId(choice_id);

        if(elemento_choice != null){
            NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
            // Choice type 3 is handled as a RadioGroup of RadioButtons, and every other type as
            // CheckBox children placed directly in the row.
            if(choice.getChoice_tipo() == NtFormChoiceResponse.UNIQUE){
                RadioGroup radioGroup = null;
                RadioButton radioButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    // If a row held more than one RadioGroup, the last one would win. The later
                    // methods use the same lookup.
                    if(elemento_choice.getChildAt(i) instanceof RadioGroup){
                        radioGroup = (RadioGroup) elemento_choice.getChildAt(i);
                    }
                }
                if(radioGroup != null){
                    int size_radios = radioGroup.getChildCount();
                    for (int j=0; j<size_radios; j++){
                        radioButton = (RadioButton)radioGroup.getChildAt(j);
                        if(radioButton != null && radioButton.isChecked()){
                            radioButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                CheckBox checkBoxButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof CheckBox){
                        checkBoxButton = (CheckBox) elemento_choice.getChildAt(i);
                        if(checkBoxButton != null && checkBoxButton.isChecked()){
                            checkBoxButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    // Ocultar todas las opciones de un elemento choice
    @Override
    public void OcultarTodosChoiceOption(int choice_id, int choice_opt_id, int case_type) {

        RadioButton selectedRadioButton = null;
        LinearLayout elemento_choice = findChoiceLayoutForChoiceId(choice_id);
        if(elemento_choice != null){
            NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
            if(choice.getChoice_tipo() == NtFormChoiceResponse.UNIQUE){
                RadioGroup radioGroup = null;
                RadioButton radioButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof RadioGroup){
                        radioGroup = (RadioGroup) elemento_choice.getChildAt(i);
                    }
                }
                if(radioGroup != null){
                    int size_radios = radioGroup.getChildCount();
                    for (int j=0; j<size_radios; j++){
                        radioButton = (RadioButton)radioGroup.getChildAt(j);
                        // Options without a tag are skipped. Any exception from a tag of another
                        // type is swallowed for that button alone.
                        if(radioButton != null && radioButton.getTag() != null){
                            try{
                                NtFormChoiceOptionResponse choice_opt = (NtFormChoiceOptionResponse) radioButton.getTag();
                                if(choice_opt.getChoice_option_id() != choice_opt_id){
                                    if(case_type == 2){
                                        radioButton.setSelected(false);
                                        radioButton.setChecked(false);
                                        if (choice.getChoiceShowHide() == false){
                                            radioButton.setVisibility(View.VISIBLE);
                                        }else{
                                            radioButton.setVisibility(View.GONE);
                                        }
                                    }else{
                                        radioButton.setSelected(true);
                                        radioButton.setChecked(true);
                                    }
                                } else{
                                    try{
                                        radioButton.setSelected(true);
                                        radioButton.setChecked(true);
                                    }catch(Exception e){}
                                    selectedRadioButton = radioButton;
                                }
                            }catch(Exception e){

                            }
                        }

                    }
                }
            }else{
                CheckBox checkBoxButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof CheckBox){
                        checkBoxButton = (CheckBox) elemento_choice.getChildAt(i);
                        if(checkBoxButton != null && checkBoxButton.isChecked()){
                            checkBoxButton.setSelected(false);
                            checkBoxButton.setChecked(false);
                        }
                    }
                }
            }
        }
        // This runs after the loop on purpose. When case_type is not 2, the loop checks every
        // other option in the same RadioGroup, and a later check can uncheck the matching button.
        // Re-checking it here makes the option with choice_opt_id the one left checked.
        if(selectedRadioButton != null){
            selectedRadioButton.setSelected(true);
            selectedRadioButton.setChecked(true);
        }
    }


    // Mostrar u ocultar las opciones seleccionadas de un elemento choice según choiceShowHide
    @Override
    public void mostarNoSeleccionados(int choice_id) {

        LinearLayout elemento_choice = findChoiceLayoutForChoiceId(choice_id);
        if(elemento_choice != null){
            NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
            if(choice.getChoice_tipo() == NtFormChoiceResponse.UNIQUE){
                RadioGroup radioGroup = null;
                RadioButton radioButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof RadioGroup){
                        radioGroup = (RadioGroup) elemento_choice.getChildAt(i);
                    }
                }
                if(radioGroup != null){
                    int size_radios = radioGroup.getChildCount();
                    for (int j=0; j<size_radios; j++){
                        radioButton = (RadioButton)radioGroup.getChildAt(j);
                        if(radioButton != null && radioButton.isChecked()){
                            if(choice.getChoiceShowHide()){
                                radioButton.setVisibility(View.GONE);
                            }else{
                                radioButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }else{
                CheckBox checkBoxButton;
                int size = elemento_choice.getChildCount();
                for(int i=0; i<size; i++){
                    if(elemento_choice.getChildAt(i) instanceof CheckBox){
                        checkBoxButton = (CheckBox) elemento_choice.getChildAt(i);
                        if(checkBoxButton != null && checkBoxButton.isChecked()){
                            if(choice.getChoiceShowHide()){
                                checkBoxButton.setVisibility(View.GONE);
                            }else{
                                checkBoxButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts newElement among the existing rows by its position value. If newElement is none of
     * the five handled types, new_pos stays 0.
     */
    public void crearElemento(NtFormObject newElement){
        List<View> itemsBeforeNew = new ArrayList<>();
        List<View> itemsAfterNew = new ArrayList<>();
        boolean added = false;
        int new_pos = 0;

        // Obtener la posición del nuevo elemento según su tipo
        if (newElement instanceof NtFormStringResponse) {
            new_pos = ((NtFormStringResponse) newElement).getString_item_posicion();
        }
        if (newElement instanceof NtFormImageResponse) {
            new_pos = ((NtFormImageResponse) newElement).getImagePosicionItem();
        }
        if (newElement instanceof NtFormInputResponse) {
            new_pos = ((NtFormInputResponse) newElement).getInput_posicion();
        }
        if (newElement instanceof NtFormChoiceResponse) {
            new_pos = ((NtFormChoiceResponse) newElement).getChoice_posicion();
        }
        if (newElement instanceof NtFormListResponse) {
            new_pos = ((NtFormListResponse) newElement).getList_posicion();
        }

        // Once added turns true it is never reset. The first child that triggers it and every
        // child after it go to itemsAfterNew, even if a later child has a smaller position.
        for (int i = 0; i < formItemList.getChildCount(); i++) {
            View child = formItemList.getChildAt(i);
            Object tag = child.getTag();

            // Determinar si el elemento es mayor que la nueva posición
            if (tag instanceof NtFormObject) {
                NtFormObject ntForm = (NtFormObject) tag;
                int posicion = 0;

                if (ntForm instanceof NtFormInputResponse) {
                    posicion = ((NtFormInputResponse) ntForm).getInput_posicion();
                } else if (ntForm instanceof NtFormChoiceResponse) {
                    posicion = ((NtFormChoiceResponse) ntForm).getChoice_posicion();
                } else if (ntForm instanceof NtFormListResponse) {
                    posicion = ((NtFormListResponse) ntForm).getList_posicion();
                }

                // A tie does not count as larger. An existing item with the same position as the
                // new one stays before it.
                if (posicion > new_pos) {
                    added = true;
                }
            } else if(child instanceof LinearLayout){
                LinearLayout internal = (LinearLayout) child;
                int internalChildCount = internal.getChildCount();
                for (int j = 0; j < internalChildCount; j++) {
                    View internalChild = internal.getChildAt(j);
                    // Si es un LinearLayout, buscar el botón de confirmar ubicación
                    if (internalChild instanceof LinearLayout) {
                        LinearLayout internalLinear = (LinearLayout) internalChild;
                        int addButtoInternalChildCount = internalLinear.getChildCount();
                        for (int k = 0; k < addButtoInternalChildCount; k++) {
                            View addButtonInternalChild = internalLinear.getChildAt(k);
                            if (addButtonInternalChild instanceof AppCompatButton) {
                                AppCompatButton button = (AppCompatButton) addButtonInternalChild;
                                if(String.valueOf(button.getText()).equals("Confirmar Ubicación")){
                                    added = true;
                                }
                            }
                        }
                    } else if(internalChild instanceof AppCompatButton){
                        AppCompatButton button = (AppCompatButton) internalChild;
                        if(button.getText().equals("Enviar")){
                            added = true;
                        }
                    }
                }
            }

            // Clasificar vistas en "antes" o "después" del nuevo elemento
            if (added) {
                itemsAfterNew.add(child);
            } else {
                itemsBeforeNew.add(child);
            }
        }
        // Limpiar el layout y reagregar en el nuevo orden
        formItemList.removeAllViews();

        // Reagregar los elementos anteriores al nuevo
        for (View view : itemsBeforeNew) {
            formItemList.addView(view);
        }

        // Agregar el nuevo elemento en su posición correspondiente
        formPrincipal.crearInput(newElement, 2);

        // Reagregar los elementos posteriores al nuevo
        for (View view : itemsAfterNew) {
            formItemList.addView(view);
        }
    }

    // Mostrar elementos a partir de un lector barras.
    @Override
    public void seleccionarBarCode(String[] listaBarcodes, String barcode) {

        LinearLayout elemento_choice;
        // Each entry should be a choice id as text. An entry that does not parse leaves choice_id
        // at 0, and that value is still looked up.
        for(int i=0; i<listaBarcodes.length; i++) {
            int choice_id = 0;
            try {
                choice_id = Integer.valueOf(listaBarcodes[i]);
            }catch (Exception e){}

            elemento_choice = findChoiceLayoutForChoiceId(choice_id);
            if(elemento_choice != null){
                NtFormChoiceResponse choice = (NtFormChoiceResponse) elemento_choice.getTag();
                if(choice.getChoice_tipo() == NtFormChoiceResponse.UNIQUE){
                    RadioGroup radioGroup = null;
                    RadioButton radioButton;
                    int size = elemento_choice.getChildCount();
                    for(int i2=0; i2<size; i2++){
                        if(elemento_choice.getChildAt(i2) instanceof RadioGroup){
                            radioGroup = (RadioGroup) elemento_choice.getChildAt(i2);
                        }
                    }
                    boolean find;
                    int option_id = 0;
                    if(radioGroup != null){
                        int size_radios = radioGroup.getChildCount();
                        for (int j=0; j<size_radios; j++){

                            radioButton = (RadioButton)radioGroup.getChildAt(j);
                            if(radioButton != null && radioButton.getTag() != null){
                                // Each radio button is handled in its own try, so one bad tag does
                                // not stop the scan of the group.
                                try{
                                    NtFormChoiceOptionResponse choice_opt = (NtFormChoiceOptionResponse) radioButton.getTag();
                                    find = false;
                                    if(choice_opt != null){
                                        // A matching barcode checks this button. In a RadioGroup
                                        // that also unchecks the previously checked one.
                                        if(choice_opt.getChoice_option_barcode() != null && choice_opt.getChoice_option_barcode().equals(barcode)){
                                            find = true;
                                            option_id = choice_opt.getChoice_option_id();
                                            radioButton.setSelected(true);
                                            radioButton.setChecked(true);
                                        }
                                    }
                                    if(find && choice_opt != null){
                                        if(choice_opt.getChoice_option_id() != option_id){
                                            radioButton.setSelected(false);
                                            radioButton.setChecked(false);
                                        }
                                    }
                                }catch(Exception e){

                                }
                            }

                        }
                    }
                }else{
                    CheckBox checkBox;
                    int size = elemento_choice.getChildCount();
                    for(int j=0; j<size; j++){
                        if(elemento_choice.getChildAt(j) instanceof CheckBox){
                            checkBox = (CheckBox) elemento_choice.getChildAt(j);
                            // The try is per checkbox, so a tag of another type or a failure in
                            // dependency handling skips only that option.
                            try {
                                NtFormChoiceOptionResponse choice_opt = (NtFormChoiceOptionResponse) checkBox.getTag();
                                // The stored option barcode is trimmed before comparing, and the
                                // scanned value is compared as given. The radio branch compares
                                // without trimming. Checkboxes are only ever checked here, so
                                // earlier scans stay selected.
                                if(choice_opt != null && choice_opt.getChoice_option_barcode() != null && choice_opt.getChoice_option_barcode().trim().equals(barcode)) {
                                    checkBox.setSelected(true);
                                    checkBox.setChecked(true);
                                    // The true branch shows each dependency of the option
                                    // directly. The false branch hands the choice and option to
                                    // crearDependenciaChoiceOption with three fresh empty lists,
                                    // and their contents are not used here.
                                    if(formPrincipal.tipoDependenciaFormulario()){
                                        Log.e("INICIO","Entra a comprobar dependencias antiguo ------------------------------------");
                                        if (choice_opt.getDependencias() != null && !choice_opt.getDependencias().isEmpty()) {
                                            for (NtDependencia dependencia : choice_opt.getDependencias()) {
                                                showDependentElement(dependencia);
                                            }
                                        }
                                    }else{
                                        Log.e("INICIO","Entra a comprobar dependencias nuevo ------------------------------------");
                                        try {
                                            LinkedList<NtDependencia> mostrarItems = new LinkedList<>();
                                            LinkedList<NtDependencia> ocultarItems = new LinkedList<>();
                                            LinkedList<NtDependencia> reiniciarItems = new LinkedList<>();
                                            formPrincipal.crearDependenciaChoiceOption(choice, choice_opt, mostrarItems, ocultarItems, reiniciarItems, null);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                }
            }
        }
    }

    // Mostrar elementos dependientes a partir de una lista de dependencias
    public void mostrarElementos(List<NtDependencia> dependencias, List<NtDependencia> canShow, int padre, int listItemId) {

        if(dependencias!= null){
            for (NtDependencia dependencia: dependencias) {
                showDependentElement(dependencia);
            }
        }
        if (canShow != null) {
            formPrincipal.mostrarChoiceOption(formPrincipal.form, canShow, padre, listItemId);
        }
    }


    /**
     * Shows every element whose parent list names the selected option. The in-memory form is tried
     * first, and the database only if nothing matched there. choice_id is the choice the option
     * belongs to.
     */
    private void mostrar(int choice_id, NtFormChoiceOptionUserResponse ntFormChoiceOptionUserResponse) {
        boolean esVisible = false;
        // Nothing happens unless the option has at least one child dependency. With a count of
        // zero or below, the method returns without showing anything or querying the database.
        if (ntFormChoiceOptionUserResponse.getDependenciaNumHijos() > 0) {
            //COMPROBAR QUE ES VISIBLE
            NtFormDetail form = formPrincipal.obtenerFormDetail();
            for (Object element : form.getNt_form_object()) {
                switch (NtFormObject.getType(element)) {
                    case NtFormObject.FORM_OBJECT_INPUT: // input
                        NtFormInputResponse input = NtFormObject.getInstanceOf(element, NtFormInputResponse.class);
                        if (form.getInputList() != null)
                            for (NtFormInputResponse inputResponse : form.getInputList()) {
                                if (inputResponse.getInput_id() == input.getInput_id()){
                                    // padresId holds parent option ids separated by commas.
                                    // Without a comma, the whole string must equal the option id.
                                    // So "17" does not show the element for option 7.
                                    String padres = inputResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            // Tokens are compared exactly, with no trimming. For
                                            // option 7, "4,7,9" matches on its second token, but
                                            // "4, 7" matches nothing. A token that appears twice
                                            // calls showDependentElement twice.
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(input.getInput_id());
                                                nuevoElemento.setElementoNombre("NtFormInputResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(input.getInput_id());
                                        nuevoElemento.setElementoNombre("NtFormInputResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                    case NtFormObject.FORM_OBJECT_CHOICE: // choice
                        NtFormChoiceResponse choice = NtFormObject.getInstanceOf(element, NtFormChoiceResponse.class);
                        if (form.getChoiceList() != null){
                            // This branch runs only for the form object of the answered choice. It
                            // then scans the whole choice list once, checking every choice and
                            // each of its options, not just the answered choice.
                            if(choice_id == choice.getChoice_id()){
                                for (NtFormChoiceResponse choiceResponse : form.getChoiceList()){
                                    //mostrar el choice definido como dependencia
                                    String padresChoice = choiceResponse.getPadresId();
                                    if (padresChoice != null && padresChoice.contains(",")){
                                        String[] padresArray = padresChoice.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(choiceResponse.getChoice_id());
                                                nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padresChoice!=null && padresChoice.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(choiceResponse.getChoice_id());
                                        nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                    //mostrar options de ese choice que sean dependientes del padre
                                    for (NtFormChoiceOptionResponse optionResponse : choiceResponse.getChoice_option()){
                                        String padresOption = optionResponse.getPadresId();
                                        if (padresOption != null && padresOption.contains(",")){
                                            String[] padresArray = padresOption.split(",");
                                            for (int i=0; i<padresArray.length;i++) {
                                                if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                    NtDependencia nuevoElemento = new NtDependencia();
                                                    nuevoElemento.setElementoId(optionResponse.getChoice_option_id());
                                                    nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                                    formPrincipal.getFormConstructor().showDependentElement(choiceResponse.getChoice_id(), nuevoElemento);
                                                    esVisible = true;
                                                }
                                            }
                                        } else if (padresOption!=null && padresOption.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                            NtDependencia nuevoElemento = new NtDependencia();
                                            nuevoElemento.setElementoId(optionResponse.getChoice_option_id());
                                            nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                            formPrincipal.getFormConstructor().showDependentElement(choiceResponse.getChoice_id(),nuevoElemento);
                                            esVisible = true;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case NtFormObject.FORM_OBJECT_STRING: // string
                        NtFormStringResponse string = NtFormObject.getInstanceOf(element, NtFormStringResponse.class);
                        if (form.getStringList() != null)
                            for (NtFormStringResponse stringResponse : form.getStringList()) {
                                if(stringResponse.getString_id() == string.getString_id()){
                                    String padres = stringResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(string.getString_id());
                                                nuevoElemento.setElementoNombre("NtFormStringResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))) {
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(string.getString_id());
                                        nuevoElemento.setElementoNombre("NtFormStringResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                    case NtFormObject.FORM_OBJECT_IMAGE: // image
                        NtFormImageResponse image = NtFormObject.getInstanceOf(element, NtFormImageResponse.class);
                        if (form.getImageList() != null)
                            for (NtFormImageResponse imageResponse : form.getImageList()) {
                                if(imageResponse.getImageId() == image.getImageId()){
                                    String padres = imageResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(image.getImageId());
                                                nuevoElemento.setElementoNombre("NtFormImageResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(image.getImageId());
                                        nuevoElemento.setElementoNombre("NtFormImageResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                    case NtFormObject.FORM_OBJECT_LIST: // list
                        NtFormListResponse list = NtFormObject.getInstanceOf(element, NtFormListResponse.class);
                        if (form.getListList() != null)
                            for (NtFormListResponse listResponse : form.getListList()) {
                                if(listResponse.getList_id() == list.getList_id()){
                                    String padres = listResponse.getPadresId();
                                    if (padres != null && padres.contains(",")){
                                        String[] padresArray = padres.split(",");
                                        for (int i=0; i<padresArray.length;i++) {
                                            if (padresArray[i].equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                                NtDependencia nuevoElemento = new NtDependencia();
                                                nuevoElemento.setElementoId(list.getList_id());
                                                nuevoElemento.setElementoNombre("NtFormListResponse");
                                                formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                                esVisible = true;
                                            }
                                        }
                                    } else if (padres!=null && padres.equals(String.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()))){
                                        NtDependencia nuevoElemento = new NtDependencia();
                                        nuevoElemento.setElementoId(list.getList_id());
                                        nuevoElemento.setElementoNombre("NtFormListResponse");
                                        formPrincipal.getFormConstructor().showDependentElement(nuevoElemento);
                                        esVisible = true;
                                    }
                                }
                            }
                        break;
                }
            }
            // The stored dependencies are consulted only when no element in the in-memory form
            // named this option as a parent. If even one matched, the database is not read.
            if (!esVisible){
                //consultar en la bd
                List<Dependencia> dependencias = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, Integer.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()), 2);
                if (!dependencias.isEmpty()){
                    // Options go in their own list, apart from whole elements. Within ntElementos,
                    // each dependency row adds its ids in field order: choice, image, input, list,
                    // string.
                    List<NtDependencia> ntElementos = new LinkedList<>();
                    List<NtDependencia> ntOptions = new LinkedList<>();
                    for (Dependencia dependencia : dependencias){
                        // The empty check is needed because splitting "" gives one empty token,
                        // and Integer.valueOf("") throws NumberFormatException. Non-empty fields
                        // must still be plain integers. A space, or an empty token between two
                        // commas, also throws. Example: "12,15" adds two entries, with ids 12 and
                        // 15.
                        if (dependencia.getNt_choice() != null && !dependencia.getNt_choice().equals("")){
                            for (String elemento : dependencia.getNt_choice().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_choice_option() != null && !dependencia.getNt_choice_option().equals("")){
                            for (String option : dependencia.getNt_choice_option().split(",")){
                                NtDependencia nuevaOption = new NtDependencia();
                                nuevaOption.setElementoId(Integer.valueOf(option));
                                // Options are labelled "NtFormChoiceOption" here and in
                                // mostrarDependenciasElementoChoice. crearElementosNuevosBorrador
                                // labels them "NtFormChoiceResponse".
                                nuevaOption.setElementoNombre("NtFormChoiceOption");
                                ntOptions.add(nuevaOption);
                            }
                        }
                        if (dependencia.getNt_image() != null && !dependencia.getNt_image().equals("")){
                            for (String elemento : dependencia.getNt_image().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormImageResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_input_text() != null && !dependencia.getNt_input_text().equals("")){
                            for (String elemento : dependencia.getNt_input_text().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormInputResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_lista() != null && !dependencia.getNt_lista().equals("")){
                            for (String elemento : dependencia.getNt_lista().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormListResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                        if (dependencia.getNt_string() != null && !dependencia.getNt_string().equals("")){
                            for (String elemento : dependencia.getNt_string().split(",")){
                                NtDependencia nuevoElemento = new NtDependencia();
                                nuevoElemento.setElementoId(Integer.valueOf(elemento));
                                nuevoElemento.setElementoNombre("NtFormStringResponse");
                                ntElementos.add(nuevoElemento);
                            }
                        }
                    }
                    // The "choice" path passes the option id followed by 0.
                    // crearElementosNuevosBorrador passes 0 followed by listItemId, with "lista".
                    // Keep that pairing when adding callers.
                    crearElementoBorrador(ntElementos, ntOptions, choice_id, "choice", Integer.valueOf(ntFormChoiceOptionUserResponse.getChoice_option_id()), 0);
                }
                }
            }
    }

    /**
     * Builds the element and option lists from already loaded dependency rows and hands them to
     * crearElementoBorrador with the "lista" arguments. The id fields must be comma-separated
     * integers.
     */
    public void crearElementosNuevosBorrador(List<Dependencia> dependencias, int listItemId){
        List<NtDependencia> ntElementos = new LinkedList<>();
        List<NtDependencia> ntOptions = new LinkedList<>();
        // There is no early return here. An empty dependencias still reaches crearElementoBorrador
        // with two empty lists, unlike the two other builders, which stop on an empty result.
        for (Dependencia dependencia : dependencias){
            if (dependencia.getNt_choice() != null && !dependencia.getNt_choice().equals("")){
                for (String elemento : dependencia.getNt_choice().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_choice_option() != null && !dependencia.getNt_choice_option().equals("")){
                for (String option : dependencia.getNt_choice_option().split(",")){
                    NtDependencia nuevaOption = new NtDependencia();
                    nuevaOption.setElementoId(Integer.valueOf(option));
                    // Options built here are named "NtFormChoiceResponse", not
                    // "NtFormChoiceOption" as in the two other builders. Code that reads the name
                    // from ntOptions sees both.
                    nuevaOption.setElementoNombre("NtFormChoiceResponse");
                    ntOptions.add(nuevaOption);
                }
            }
            if (dependencia.getNt_image() != null && !dependencia.getNt_image().equals("")){
                for (String elemento : dependencia.getNt_image().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormImageResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_input_text() != null && !dependencia.getNt_input_text().equals("")){
                for (String elemento : dependencia.getNt_input_text().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormInputResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_lista() != null && !dependencia.getNt_lista().equals("")){
                for (String elemento : dependencia.getNt_lista().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormListResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
            if (dependencia.getNt_string() != null && !dependencia.getNt_string().equals("")){
                for (String elemento : dependencia.getNt_string().split(",")){
                    NtDependencia nuevoElemento = new NtDependencia();
                    nuevoElemento.setElementoId(Integer.valueOf(elemento));
                    nuevoElemento.setElementoNombre("NtFormStringResponse");
                    ntElementos.add(nuevoElemento);
                }
            }
        }
        // Argument order differs from the "choice" calls: 0 comes fifth and listItemId sixth.
        crearElementoBorrador(ntElementos, ntOptions, listItemId, "lista", 0, listItemId);
    }

    /**
     * Makes visible only the options of a choice that have no parent dependency, and hides every
     * other option. If no layout is found for choice_id, nothing changes.
     */
    @Override
    public void ocultarChoiceOptionSinDependencia(int choice_id){
        LinearLayout layout = findChoiceLayoutForChoiceId(choice_id);
        if(layout != null){
            // The layout's tag must be an NtFormChoiceResponse. The cast sits outside any try.
            NtFormChoiceResponse ntFormChoiceResponse = (NtFormChoiceResponse) layout.getTag();

            // Type 3 keeps its options as buttons inside a RadioGroup child of the layout. Any
            // other type holds CheckBox children directly in the layout.
            if(ntFormChoiceResponse.getChoice_tipo() == NtFormChoiceResponse.UNIQUE){
                View radioGroup = null;
                // The loop does not break, so the last RadioGroup child wins. With none, no button
                // changes, but updateChoiceSearchEngine still runs.
                for(int j = 0; j < layout.getChildCount(); j++) {
                    if(layout.getChildAt(j) instanceof RadioGroup){
                        radioGroup = layout.getChildAt(j);
                    }
                }
                if(radioGroup != null){
                    for(int i = 0; i < ((RadioGroup) radioGroup).getChildCount(); i++){
                        // Every child of the group is cast to RadioButton before the try. The
                        // group must therefore hold only radio buttons.
                        RadioButton radioButton = (RadioButton) ((RadioGroup) radioGroup).getChildAt(i);
                        if(radioButton != null && radioButton.getTag() != null)
                            try {
                            NtFormChoiceOptionResponse ntFormChoiceResponseButton = (NtFormChoiceOptionResponse) radioButton.getTag();
                            // A parent count of zero means no dependency, so the option is always
                            // shown. Any positive count hides it with GONE, which frees its space
                            // in the layout.
                            if(ntFormChoiceResponseButton.getDependenciaNumPadres() == 0){
                                radioButton.setVisibility(View.VISIBLE);
                            }else{
                                radioButton.setVisibility(View.GONE);
                            }
                        }catch (Exception e){

                            }
                    }
                }
            }else{
                // Only direct CheckBox children are checked. Checkboxes nested in other views are
                // not reached.
                for(int i = 0; i < layout.getChildCount(); i++) {
                    if (layout.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) layout.getChildAt(i);
                        if(checkBox != null && checkBox.getTag() != null)
                            try {
                            NtFormChoiceOptionResponse ntFormChoiceResponseCheckBox = (NtFormChoiceOptionResponse) checkBox.getTag();
                            if(ntFormChoiceResponseCheckBox.getDependenciaNumPadres() == 0){
                                checkBox.setVisibility(View.VISIBLE);
                            }else{
                                checkBox.setVisibility(View.GONE);
                            }
                        }catch (Exception e){

                            }
                    }
                }
            }

            // Runs once, after every option's visibility is set, and also when the radio group was
            // missing.
            updateChoiceSearchEngine(layout);
        }
    }

    /**
     * Shows the dependents of one option straight from the database. The in-memory form is not
     * checked. An empty result changes nothing.
     */
    public void mostrarDependenciasElementoChoice(NtFormChoiceOptionResponse option) {
        //consultar en la bd
        List<Dependencia> dependencias = formPrincipal.obtenerListaDependenciasBD(formPrincipal.tokenForm, option.getChoice_option_id(), 2);
        if (!dependencias.isEmpty()){
            List<NtDependencia> ntElementos = new LinkedList<>();
            List<NtDependencia> ntOptions = new LinkedList<>();
            for (Dependencia dependencia : dependencias){
                if (dependencia.getNt_choice() != null && !dependencia.getNt_choice().equals("")){
                    for (String elemento : dependencia.getNt_choice().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormChoiceResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_choice_option() != null && !dependencia.getNt_choice_option().equals("")){
                    for (String opcion : dependencia.getNt_choice_option().split(",")){
                        NtDependencia nuevaOption = new NtDependencia();
                        nuevaOption.setElementoId(Integer.valueOf(opcion));
                        nuevaOption.setElementoNombre("NtFormChoiceOption");
                        ntOptions.add(nuevaOption);
                    }
                }
                if (dependencia.getNt_image() != null && !dependencia.getNt_image().equals("")){
                    for (String elemento : dependencia.getNt_image().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormImageResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_input_text() != null && !dependencia.getNt_input_text().equals("")){
                    for (String elemento : dependencia.getNt_input_text().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormInputResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_lista() != null && !dependencia.getNt_lista().equals("")){
                    for (String elemento : dependencia.getNt_lista().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormListResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
                if (dependencia.getNt_string() != null && !dependencia.getNt_string().equals("")){
                    for (String elemento : dependencia.getNt_string().split(",")){
                        NtDependencia nuevoElemento = new NtDependencia();
                        nuevoElemento.setElementoId(Integer.valueOf(elemento));
                        nuevoElemento.setElementoNombre("NtFormStringResponse");
                        ntElementos.add(nuevoElemento);
                    }
                }
            }
            // The owning choice comes from the option itself. This keeps the "choice" argument
            // order: option id, then 0.
            crearElementoBorrador(ntElementos, ntOptions, option.getChoice_id(), "choice", option.getChoice_option_id(),0);
        }
    }

    public void mostrarDependenciasPreDefinidas() {
        OnCheckboxClick checkboxDependencias = new OnCheckboxClick(this);
        OnRadioButtonSelect radioDependencias = new OnRadioButtonSelect(this);

        // Volver a aplicar las dependencias de los radio buttons y checkboxes ya marcados
        for (RadioButton radioButton : listaRadioChecked) {
            // Re-running the click handlers on items that are already checked re-applies their
            // show/hide dependencies after the form is rebuilt.
            radioDependencias.onClick(radioButton);
        }

        for (CheckBox checkBox : listaCheckboxChecked) {
            checkboxDependencias.onClick(checkBox);
        }

        // listaListResponse and listaDropDown are paired by index, so both lists must have the
        // same length and order.
        for (int i = 0; i < listaListResponse.size(); ++i) {
            Item itemSeleccionado = null;
            mostrarDatosLista(listaListResponse.get(i), listaDropDown.get(i));
            NtFormListSonsResponse hijoRespuesta = listaListResponse.get(i).getHijoMayor();

            if (hijoRespuesta != null) {
                if (listaListResponse.get(i).getListValue() != null) {
                    listaListResponse.get(i).setValue(listaListResponse.get(i).getListValue());
                }
                final boolean tipoDependenciasFormulario = formPrincipal.tipoDependenciaFormulario();
                for (Item item : listaListResponse.get(i).getItem()) {
                    try {
                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // list value; that item is skipped. If several items match, the last one
                        // wins.
                        if (item.getItem_id() == Integer.valueOf(listaListResponse.get(i).getListValue())) {
                            itemSeleccionado = item;
                        }
                    } catch (NumberFormatException ignored) {

                    }
                }

                int hijo_list_id = hijoRespuesta.getHijo_list_id();

                // The child list is loaded only when a selected item with a positive id exists.
                // Otherwise the child keeps whatever it already holds.
                if (itemSeleccionado != null && itemSeleccionado.getItem_id() > 0) {
                    // The form's dependency type picks the loader: loadItemsByFather when it is
                    // true, and loadItemsByFather2 with false when it is not.
                    if (!tipoDependenciasFormulario) {
                        formPrincipal.getFormConstructor().loadItemsByFather2(hijo_list_id, itemSeleccionado.getItem_id(), false);
                    } else {
                        formPrincipal.getFormConstructor().loadItemsByFather(hijo_list_id, itemSeleccionado.getItem_id());
                    }

                }

            } else {
                if (listaListResponse.get(i).getListValue() != null) {
                    listaListResponse.get(i).setValue(listaListResponse.get(i).getListValue());
                }
            }
        }

    }

    private void buildDocumentLayoutForFileInput(LinearLayout ll, final String entityType, final Integer entityId, String formato) {
        ImageView imageView = ll.findViewById(R.id.image);
        ImageView drawable_document = ll.findViewById(R.id.drawable_document);
        drawable_document.setImageResource(Utiles.getDrawableByExtension(formato));
        final Button btnShowDocument = ll.findViewById(R.id.btn_show_document);
        imageView.setVisibility(View.GONE);
        final String pathGetSignedUrl = "/velvelio/archives/signed-url/" + entityType + "/" + entityId;
        final String extension = formato;
        btnShowDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected String doInBackground(Void... voids) {
                        return new SincronizacionConexion(getActivity()).requestSignedUrlForPdf(pathGetSignedUrl);
                    }

                    @Override
                    protected void onPostExecute(String signedUrlGetFile) {
                        if (signedUrlGetFile != null) {
                            new LoadDocumentAsyncTaskGenericExtension(view, extension, signedUrlGetFile).execute();
                        } else {
                            activity.createSimpleAlert(activity.getString(R.string.error_file_cant_be_downloaded), null, false).create().show();
                        }
                    }
                }.execute();
            }
        });
    }

    private void buildImageLayoutForFileInput(LinearLayout ll, String entityType, final Integer entityId) {
        ImageView imageView = ll.findViewById(R.id.image);
        final ImageView drawable_document = ll.findViewById(R.id.drawable_document);
        final LottieAnimationView loading_animation = ll.findViewById(R.id.loading_animation);
        loading_animation.setVisibility(View.VISIBLE);
        final Button btnShowDocument = ll.findViewById(R.id.btn_show_document);
        btnShowDocument.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        final String pathGetSignedUrl = "/velvelio/archives/signed-url/" + entityType + "/" + entityId;

        final File filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photoF = null;
        String photoName = BaseActivity.random(15);
        // Above API 29 the temp file goes in the app-specific pictures directory. Older versions
        // use the Utiles.getUrlFoto directory, created first with mkdirs. photoF stays null if
        // creation throws.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                photoF = File.createTempFile(photoName, ".jpg", filesDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File f = new File(Utiles.getUrlFoto());
            f.mkdirs();
            try {
                photoF = File.createTempFile(photoName, ".jpg", f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final File finalPhotoF = photoF;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                drawable_document.setVisibility(View.GONE);
                btnShowDocument.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lupa_zoom, 0, 0, 0);
                btnShowDocument.setCompoundDrawablePadding(-25);
                btnShowDocument.setText(R.string.view_zoom_image_title);
                btnShowDocument.setGravity(Gravity.CENTER);
            }

            @Override
            protected String doInBackground(Void... voids) {
                return new SincronizacionConexion(getActivity()).requestSignedUrlForPdf(pathGetSignedUrl);
            }

            @Override
            protected void onPostExecute(String signedUrlGetFile) {
                if (signedUrlGetFile != null) {
                    btnShowDocument.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            Intent intent = new Intent(activity, ImageViewActivityWithZoom.class);
                            intent.putExtra("path", finalPhotoF.getPath());
                            // The zoom viewer receives the path of the same file the bitmap loader
                            // writes into.
                            activity.startActivityForResult(intent, ActivityListener.INTENT_FULL_IMAGE_VIEW);
                        }
                    });

                    List<View> viewsToHide = new ArrayList<>();
                    viewsToHide.add(loading_animation);

                    List<View> viewsToShow = new ArrayList<>();
                    viewsToShow.add(btnShowDocument);
                    viewsToShow.add(imageView);
                    // The loader gets both view lists so the loading animation is hidden, and the
                    // button and image are shown, only when loading ends.
                    bitmapLoader.loadBitmapFromUrlHideAndShowAtEnd(signedUrlGetFile, imageView, finalPhotoF, viewsToHide, viewsToShow);
                } else {
                    // Without a signed URL the button stays hidden, so zoom is not offered. Only
                    // the empty image view is revealed.
                    loading_animation.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public View addMoney() {
        return null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Item selection for a list spinner. It stores the chosen id in the list's tagged
     * NtFormListResponse, refreshes dependent elements and reloads the child list.
     */
    private class ItemSelectionAsyncTask extends AsyncTask<Void, LinearLayout, NtFormListSonsResponse> {
        Item item;
        Spinner spinner;
        NtFormListResponse list;

        public ItemSelectionAsyncTask(Item item, Spinner spinner) {
            this.item = item;
            this.spinner = spinner;
        }

        @Override
        protected NtFormListSonsResponse doInBackground(Void... voids) {
            if (spinner == null) return null;
            // Expects the spinner inside a RelativeLayout whose parent LinearLayout carries the
            // NtFormListResponse as its tag. Any other layout makes these casts fail.
            LinearLayout llParent = (LinearLayout) ((RelativeLayout) spinner.getParent()).getParent();
            // Error removal touches views, so it is sent through onProgressUpdate to run on the UI
            // thread.
            this.publishProgress(llParent);
            // setting the value for the requestlist
            list = (NtFormListResponse) llParent.getTag();
            // The selected id is stored as a string, for example item id 7 becomes "7".
            list.setValue("" + item.getItem_id());
            return list.getHijoMayor();
        }

        @Override
        protected void onProgressUpdate(LinearLayout... values) {
            ValidatorClass.removeErrorStatic(values[0]);
        }

        @Override
        protected void onPostExecute(NtFormListSonsResponse hijoRespuesta) {
            // Dependencies of every item are hidden first and then only the selected item's are
            // shown. Reversing this order would hide what was just shown.
            if (spinner != null && spinner.getAdapter() != null) {
                int itemCount = spinner.getAdapter().getCount();
                for (int i = 0; i < itemCount; ++i) {
                    Item item = (Item) spinner.getAdapter().getItem(i);
                    if (item.getDependencias() == null) continue;
                    for (NtDependencia ntDependencia : item.getDependencias()) {
                        hideDependentElement(ntDependencia);
                    }
                }
            }

            if (item.getDependencias() != null) {
                for (final NtDependencia ntDependencia : item.getDependencias()) {
                    showDependentElement(ntDependencia);
                }
            }

            if (hijoRespuesta == null) return;
            int hijo_list_id = hijoRespuesta.getHijo_list_id();
            final boolean tipoDependenciasFormulario = formPrincipal.tipoDependenciaFormulario();
            // In this mode the child list is emptied even when the new item id is not positive, so
            // it stays empty.
            if (tipoDependenciasFormulario) {
                clearSonList(hijo_list_id);
            }

            if (item.getItem_id() > 0) {
                if (tipoDependenciasFormulario) {
                    loadItemsByFather(hijo_list_id, item.getItem_id());
                } else {
                    loadItemsByFather2(hijo_list_id, item.getItem_id(), false);
                }
            }
        }
    }

    /**
     * Downloads a document from a signed URL into a random 15-character file name with the given
     * extension. It records the file in CacheDocuments and opens it in an external viewer.
     */
    public class LoadDocumentAsyncTaskGenericExtension extends AsyncTask<Void, Integer, File> {
        private String contentType;
        View view;
        String type;
        String mimetype = "txt";
        String urlFile;
        ProgressBar progressBar;
        LinearLayout imageRow;
        CacheDocumentsDAC cacheDocumentsDAO;

        public LoadDocumentAsyncTaskGenericExtension(View view, String type, String urlFile) {
            this.view = view;
            this.type = type;
            this.urlFile = urlFile;
        }

        @Override
        protected void onPreExecute() {
            // The clicked view's grandparent must be a LinearLayout that holds a child tagged
            // "progressBar".
            imageRow = (LinearLayout) view.getParent().getParent();
            progressBar = imageRow.findViewWithTag("progressBar");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            cacheDocumentsDAO = new CacheDocumentsDAC(view.getContext());
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                File filesDir = null;
                // filesDir is used only above API 29. Older versions write under
                // Utiles.getUrlDocumento.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                else
                    filesDir = activity.getFilesDir();
                File f = new File(Utiles.getUrlDocumento());
                f.mkdirs();
                String filePath = Utiles.getUrlDocumento() + "/" + Formulario.random(15) + "." + type;
                File file = new File(filePath);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    String fileName = Formulario.random(15) + "." + type;
                    file = new File(filesDir, fileName);
                }

                URL url = new URL(urlFile);
                URLConnection connection = url.openConnection();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();

                // The first update carries 0 and the total length so the bar can leave
                // indeterminate mode and set its max. The length is -1 when the server sends none.
                publishProgress(0, fileLength); // Setear progressBar.setMax(publishProgress[1]
                contentType = connection.getContentType();

                // input stream to read file
                InputStream input = connection.getInputStream();
                // Output stream to write file

                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Later updates carry the running byte count. After the first read it is never
                    // 0, so it is never mistaken for the setup update.
                    total += count;
                    // publishing the progress....
                    publishProgress((int) total);
                    // writing data to file y guardar en BD con uri interna
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

                CacheDocuments cacheDocuments = new CacheDocuments();
                cacheDocuments.setKey(urlFile);
                // The cache row is keyed by the download URL and stores
                // "absolutePath::contentType". The content type becomes "null" when the server
                // sends none.
                cacheDocuments.setInternal_uri(file.getAbsolutePath() + "::" + contentType);
                cacheDocumentsDAO.create(cacheDocuments);
                return file;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any URL or I/O failure returns null, which onPostExecute turns into an alert and a
            // re-enabled button.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // setting progress percentage
            int actual = values[0];
            if (actual == 0) {
                progressBar.setIndeterminate(false);
                progressBar.setMax(values[1]);
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress(actual);
            }
        }

        @Override
        protected void onPostExecute(File file) {
            progressBar.setVisibility(View.GONE);
            Intent intent;
            if (file == null) {
                activity.createSimpleAlert(activity.getString(R.string.error_file_cant_be_downloaded), null, false).create().show();
                view.setEnabled(true);
            } else {
                Log.i("Velvelio", "File returned: " + file);
                // Form data is persisted before control passes to the external viewer.
                formPrincipal.getActivityListener().persistDataForResult(view);
                intent = new Intent(Intent.ACTION_VIEW);
                Uri uriFile = null;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uriFile = Uri.fromFile(file);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    try {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uriFile = FileProvider.getUriForFile(view.getContext(), view.getContext().getApplicationContext().getPackageName() + ".provider", file);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("Formulario", "Error en tomar foto");
                    }
                }

                // An unknown extension gives a null MIME type.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());

                intent.setDataAndType(uriFile, mimeType); // Debe coincidir con el tipo devuelto
                try {
                    // When no app can open the type, the exception is caught
                    // and a "reader not found" alert is shown.
                    activity.startActivityForResult(intent, ActivityListener.INTENT_SHOW_DOCUMENT);
                } catch (Exception e) {
                    formPrincipal.createSimpleAlert(activity.getString(R.string.error_document_reader_not_found), null, false).create().show();
                }
            }
        }
    }

}
