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

/**
 * Builds the form's rows into formItemList, one inflated layout per entry, and listens to spinner
 * selections and dependent-element changes.
 */
public class FormConstructorClass implements FormConstructorInterface, AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

    BaseActivity activity;
    LinearLayout formItemList;
    String urlImage;
    LoadBitmapInterface bitmapLoader;
    final SettingsDAC settings;
    private NtFormUserResponse myUserResponse;
    Formulario formPrincipal;
    private boolean hideLocationRow;
    private boolean hideSendButton;
    private boolean reviewMode;
    ChoiceResumeDAC choiceResumeDAC;
    private ShowDependentElementsInterface dependentManager;
    TextView responseLabel;
    Spinner spinner;
    private int errorLoadingResponse = 0;
    int sumatoria = 0;
    List<CheckBox> listaCheckboxChecked = new ArrayList<>();
    List<RadioButton> listaRadioChecked = new ArrayList<>();
    List<Integer> listaPadresCheck = new ArrayList<>();
    List<NtFormListResponse> listaListResponse = new ArrayList<>();
    List<TextView> listaDropDown = new ArrayList<>();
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
        if (inputResponse.getInput_tipo() == 24)
            lock = true;
        inputLayout =  getInputLayout(inputResponse, lock);
        switch (inputResponse.getInput_tipo()) {
            case 12:
                EditText input_webID = inputLayout.findViewWithTag("input");
                input_webID.addTextChangedListener(new OnInputEditTextChange(inputResponse));

                // In draft view the stored value is not copied into the field.
                if (!formPrincipal.vistaBorrador){
                    input_webID.setText(inputResponse.getInputValue());
                }

                break;

            case 18:
            case 29:
                EditText editTextNumeric = (EditText) inputLayout.findViewWithTag("input");
                if (inputResponse.getInput_tipo() == 18) {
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

            case 4:
                TextView inputDate = (TextView) inputLayout.findViewWithTag("date");
                inputDate.addTextChangedListener(new OnInputEditTextChange(inputResponse));
                if (!formPrincipal.vistaBorrador){
                    inputDate.setText((String)inputResponse.getInputValue());
                }
                break;
            case 5:
                TextView inputHour = (TextView) inputLayout.findViewWithTag("time");
                inputHour.addTextChangedListener(new OnInputEditTextChange(inputResponse));
                if (!formPrincipal.vistaBorrador){
                    inputHour.setText((String)inputResponse.getInputValue());
                }
                break;
            case 6:
                TextView inputDateHour = (TextView) inputLayout.findViewWithTag("datetime");
                inputDateHour.addTextChangedListener(new OnInputEditTextChange(inputResponse));
                if (!formPrincipal.vistaBorrador){
                    inputDateHour.setText((String)inputResponse.getInputValue());
                }
                break;

            case 26:
                Button appButton = inputLayout.findViewWithTag("urlApp");

                // Expected shape after the "URLAPP;" prefix is removed: at least two ';'-separated
                // fields with a ':' somewhere. Field 0 is the button text and field 1 the message.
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
                                        String urlApp = mapperParameters[0];
                                        String mensaje = mapperParameters[1];
                                        if (urlApp.contains("#"))
                                            urlApp = urlApp.replace("#", "");
                                        if (mensaje.contains("#"))
                                            mensaje = mensaje.replace("#", "");
                                        appButton.setText(urlApp);
                                        appButton.setTag(mensaje + ":::" + urlApp);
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
                                        String urlApp = mapperParameters[0];
                                        String mensaje = mapperParameters[1];
                                        if (urlApp.contains("#"))
                                            urlApp = urlApp.replace("#", "");
                                        // The settings token is appended only when the message
                                        // contained a '#'. Otherwise the message is used
                                        // unchanged.
                                        if (mensaje.contains("#"))
                                            mensaje = mensaje.replace("#", "") + "/"+ formPrincipal.getSettings().getToken();

                                        appButton.setText(urlApp);
                                        appButton.setTag(mensaje + ":::" + urlApp);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case 3:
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
                            // The result arrives in the activity's onActivityResult under request
                            // code 2011. The zoom viewer below uses 2002.
                            activity.startActivityForResult(editIntent, 2011);
                            formPrincipal.getActivityListener().persistDataForResult(imagen);
                        }
                    });
                    im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageView imagen = (ImageView) inputLayout.findViewWithTag("image");
                            Intent cameraIntent2 = new Intent(activity, ImageViewActivityWithZoom.class);
                            cameraIntent2.putExtra("path", finalImage.getPath());
                            ValidatorClass.removeErrorStatic(inputLayout);
                            activity.startActivityForResult(cameraIntent2, 2002);
                        }
                    });
                    break;
                }
            case 30:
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
                            Intent cameraIntent2 = new Intent(activity, ImageViewActivityWithZoom.class);
                            cameraIntent2.putExtra("path", finalImage.getPath());
                            ValidatorClass.removeErrorStatic(inputLayout);
                            activity.startActivityForResult(cameraIntent2, 2002);
                        }
                    });
                    break;
                }
            case 10:
            case 22:
            case 28:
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
                    Button bTakePicture = (Button) inputLayout.findViewById(R.id.buttonCaptureSignature);

                    // For signature-like types only the local path is recorded. No click handlers
                    // are attached here.
                    inputResponse.setValue(imageFile.getPath());

                    bTakePicture.setTag(imageFile.getPath());
                    //specify tag for later access

                }
                break;
            case 24:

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
        if(inputResponse.getInput_tipo() == 24)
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
                && inputResponse.getInput_tipo() != 24){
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

}
