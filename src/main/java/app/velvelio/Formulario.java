package app.velvelio;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import app.velvelio.DAC.ChoiceResumeDAC;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.DTO.IdGeoOrdenDTO;
import app.velvelio.async.AsyncFormSender;
import app.velvelio.entities.database.WkEliminar;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormGeoRestriction;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.PadreHijoVisita;
import app.velvelio.entities.responses.PreviousMessageValidation;
import app.velvelio.helpers.ActivityListener;
import app.velvelio.helpers.FormConstructorClass;
import app.velvelio.helpers.FormConstructorInterface;
import app.velvelio.helpers.FormularioEventsActions;
import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.helpers.OnFormularioActivityResult;
import app.velvelio.helpers.ValidatorClass;
import app.velvelio.helpers.ValidatorInterface;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class Formulario extends BaseActivity implements FormularioEventsActions {

    public static final String EXTRA_FORM_TOKEN_2 = "formToken";
    public static final String EXTRA_FORM_RESPUESTA = "formRespuesta";

    public static final String SHOW_TASK_BUTTON = "show_task_button";
    public static final String SHOW_DRAFT_BUTTON = "show_draft_button";

    public static final String EXTRA_BORRADOR_ID = "borrador_id";
    public static final String EXTRA_FORM_VISITA_PADRE_HIJO = "visitaPadreHijo";
    public static final String EXTRA_FORM_VISITA_SELECCION = "visitaSeleccion";

    public static final String NUMERO_RESPUESTA = "numeroRespuesta";
    public static final String BLOCK_USER_INTERACTION = "block_user_interaction";
    public static final String HIDE_SEND_BUTTON  = "hide_send_button";
    public static final String HIDE_LOCATION_ROW = "hide_location_row";
    public static final String ELEMENT_TO_NOTE_ID = "element_to_note_id";
    public static final String ELEMENT_TO_NOTE_TYPE = "element_to_note_type";

    public static final String APPLICATION_PDF = "application/pdf";

    public static final String APPLICATION_KML = "application/vnd.google-earth.kml+xml";
    public static final String APPLICATION_XLS = "application/vnd.ms-excel";
    public static final String APPLICATION_DOC = "application/msword";


    /**
     * Request codes for the permission prompts. Each must stay distinct so the results can be told
     * apart.
     */
    public static final int CAMARA_PERMISO                = 601;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISO = 602;
    public static final int ACCESS_COARSE_LOCATION_PERMISO = 603;
    public static final int ACCESS_FINE_LOCATION_PERMISO = 604;

    //variables para lista de geolocalización
    Location location;
    public boolean creoListaGeo;
    List<IdGeoOrdenDTO> listaGeoOrden;

    int idFormGroup;
    int idFormGroupBorrador;

    int form_group_online;
    String token_online_form_group;

    boolean borradorFormGroup;
    public boolean contestarControlHorario;
    private boolean entreHorario;

    public LinearLayout formItemList;
    public Button botonEnviar;


    Context contexto;
    private boolean confirmClose;
    private Integer defaultRadioListGeo;
    private String serverTime = null;
    private long mLastClickTime = 0L;

    private boolean LOCATION_BACKGROUND_ACTIVE;
    private VelvelioLocationPoint backgroundLocationPoint = null;

    private ValidatorInterface validator;
    private FormConstructorInterface formConstructor;
    private ActivityListener activityListener;


    private int creandoElemento = 0;
    public int listaSeleccion = 0;
    private int numeroContador = -1;
    public boolean entrarLista = true;


    java.util.Map<Integer, NtFormInputResponse> inputMap;
    java.util.Map<Integer, NtFormChoiceResponse> choiceMap;
    java.util.Map<Integer, NtFormListResponse> listMap;
    java.util.Map<Integer, NtFormStringResponse> stringMap;
    java.util.Map<Integer, NtFormImageResponse> imagenMap;
    List<NtDependencia> dependenciasChoiceOptionAcumulado;

    protected ProgressDialog loading;
    public Formulario formUtil;

    public NtFormDetail form;
    public Integer formId;
    protected int formType;
    public boolean guardar;
    SincronizacionConexion sync;
    protected String formularioName;

    protected String tokenCategory;
    protected String tokenService;
    protected String tokenPlatform;
    public String tokenForm;

    private Boolean showTaskButton;
    private Boolean showDraftButton;

    private ObjectMapper om;
    NtFormUserResponse respuestaAutoCompletar;
    protected AsyncFormSender senderThread;

    public FormularioDAC formDAO;
    private FormularioRespuestaDAC respuestaDAO;
    private DependenciasDAC dependenciasDAO;
    private ChoiceResumeDAC choiceResumeDAC;
    private TaskDAC taskDAO;
    private WkEliminarDAC wkEliminarDAC;
    FormGroupResponseDAC formGroupResponseDAC;
    FormGroupResponseFormResponseDAC formGroupResponseFormDac;

    protected int geolocalizadaType;
    private boolean activacionAutomatica;

    public boolean vistaRespuesta;
    public boolean vistaBorrador;
    ArrayList<PadreHijoVisita> listaVistaRespuestaBorrador;
    ArrayList<PadreHijoVisita> visitaPadreHijo;



    public boolean visitaAutoseleccion;
    public static final int VISITA_SUGERIDA = 2;
    public static final int RESPUESTA       = 3;


    public int idElementoLista;

    private Object[] resultsFormGeoRestrictedValidation = new Object[4];

    FormularioRespuestaDAC formularioRespuestaDAC;
    private int tipoOnline;
    public String urlPdf;
    public String urlImagen;
    public String urlResponse;
    private String PATH_CURRENT_PICTURE;
    private String PATH_FILES;
    public static final int AUTO_SELECCION = 1;
    public static final int BORRADOR = 4;
    public static final int FORM_GEORESTRICTED  = 4 ;

    private int creandoElementoVisitaAutoseleccion = 0;
    public static final String EXTRA_FORM_ID = "formId";
    public static final String EXTRA_FORM_TOKEN = "formtok";
    public static final String EXTRA_FORM_VISITA = "visita";
    public static final String EXTRA_FORM_RESPONSE_ID = "f_response_id";

    public List<Timer> listaTimer = new LinkedList<>();
    public ArrayList<Integer> listaHijosOk = new ArrayList<>();


    private PreviousMessageValidation previousMessageValidation = null;


    private NtFormGeoRestriction ntFormGeoRestriction = null;
    private boolean isFormContentOnlineStrict = false;
    private boolean isFormContentOnlineStored = false;

    public Boolean visita = false;
    public Boolean visita2 =false;
    public int formResponseOnline = 0;
    protected Object activityResultPersistentData = null;

    /**
     * Android instantiates activities through a public no-argument constructor; all setup happens
     * in onCreate.
     */
    public Formulario() {
    }

    public void setValidator(ValidatorInterface validator){
        this.validator = validator;
    }

    public void setActivityListener(ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    public ValidatorInterface getValidator() {
        return validator;
    }

    public ActivityListener getActivityListener() {
        return activityListener;
    }

    public FormConstructorInterface getFormConstructor() {
        return formConstructor;
    }

    public void setFormConstructor(FormConstructorInterface formConstructor) {
        this.formConstructor = formConstructor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        contestarControlHorario = true;
        entreHorario = false;
        borradorFormGroup = false;

        //inicializo el objeto
        inputMap = new HashMap<Integer, NtFormInputResponse>();
        choiceMap = new HashMap<Integer, NtFormChoiceResponse>();
        listMap = new HashMap<Integer, NtFormListResponse>();
        stringMap = new HashMap<Integer, NtFormStringResponse>();
        imagenMap = new HashMap<Integer, NtFormImageResponse>();


        formUtil = this;
        confirmClose = false;
        sync = new SincronizacionConexion(getBaseContext());
        // Not cancelable, so the user cannot dismiss it while work is in progress.
        loading = new ProgressDialog(this);
        loading.setMessage(getString(R.string.please_wait_txt));
        loading.setCancelable(false);
        guardar = false;

        //contexto para utilizar la pantalla
        contexto = this;
        visitaAutoseleccion = false;
        vistaRespuesta = false;
        vistaBorrador = false;
        visita2 = false;
        visitaPadreHijo = null;
        listaVistaRespuestaBorrador = null;
        activacionAutomatica = true;

        LOCATION_BACKGROUND_ACTIVE = false;
        dependenciasChoiceOptionAcumulado = new ArrayList<>();
        creoListaGeo = false;

        SettingsDAC settings = getSettings();

        setContentView(R.layout.formulario);
        respuestaDAO = new FormularioRespuestaDAC(getBaseContext());
        dependenciasDAO = new DependenciasDAC(getBaseContext());

        choiceResumeDAC = new ChoiceResumeDAC(getBaseContext());

        formDAO = new FormularioDAC(getBaseContext());
        taskDAO = new TaskDAC(getBaseContext());
        formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(contexto);
        formularioRespuestaDAC = new FormularioRespuestaDAC(contexto);
        formGroupResponseDAC = new FormGroupResponseDAC(contexto);

        // The result of mkdirs is not checked. PATH_FILES ends with "/" so file names can be
        // appended directly.
        File sdDirectoryPath = new File(Environment.getExternalStorageDirectory().toString() + "/" + this.getApplicationContext().getPackageName() + "/Imagenes");
        sdDirectoryPath.mkdirs();
        PATH_FILES = sdDirectoryPath.toString() + "/";
        new File(PATH_FILES, "nw-current-picture.jpg");
        PATH_CURRENT_PICTURE =  sdDirectoryPath.toString() + Utiles.getFotoAux();
        Intent intent = getIntent();
        formItemList = (LinearLayout) findViewById(R.id.formItemList);
        //verificar si el workflow existe
        this.tokenForm = intent.getStringExtra(EXTRA_FORM_TOKEN);
        // A workflow token that matches a stored WkEliminar record ends the activity at once. The
        // return skips the permission check, the load task and everything else below.
        if(this.tokenForm!= null){
            if( this.tokenForm.contains("workf")) {
                System.out.println("**********[NOTIFICACIONES] TOKEN FORM: " + this.tokenForm);
                WkEliminarDAC wkEliminarDAC = new WkEliminarDAC(this);
                List<WkEliminar> wkEliminars = wkEliminarDAC.findAll();
                for (WkEliminar wkEliminar : wkEliminars) {
                    if (this.tokenForm.contains("workf") && this.tokenForm.equals(wkEliminar.getToken())) {
                        Toast.makeText(getApplicationContext(),"Workflow " + getString(R.string.respondido)               , Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                }
            }
        }

        checkPermission();

        // A response id and a draft id can both be present. Each sets its own flag, and the list
        // is a fresh empty one either way.
        if(getIntent().hasExtra(EXTRA_FORM_RESPONSE_ID)) {
            vistaRespuesta = true;
            listaVistaRespuestaBorrador = new ArrayList<>();

        }
        if(getIntent().hasExtra(EXTRA_BORRADOR_ID)){
            vistaBorrador = true;
            listaVistaRespuestaBorrador = new ArrayList<>();
        }

        if (getIntent().hasExtra(NUMERO_RESPUESTA)) {
            // The counter is one past the received number, so an extra of 2 gives 3. Without the
            // extra it keeps its initial -1.
            numeroContador = intent.getIntExtra(NUMERO_RESPUESTA, 0) + 1;
        }


        if (intent.hasExtra(EXTRA_FORM_VISITA)) {
            // visita is set only for the value 1; any other value leaves it false.
            if(intent.getIntExtra(EXTRA_FORM_VISITA,0) == 1){
                visita = true;
            }
            if(intent.hasExtra(VisitaListaForm.ID_FORM_GROUP_BD)){
                idFormGroup = intent.getIntExtra(VisitaListaForm.ID_FORM_GROUP_BD,0);
                idFormGroupBorrador = intent.getIntExtra(VisitaListaForm.ID_FORM_GROUP_BORRADOR_BD,0);
                token_online_form_group =  intent.getStringExtra(VisitaListaForm.TOKEN_ONLINE);
                form_group_online = intent.getIntExtra(VisitaListaForm.LOAD_ONLINE,0);

                // 0 is both the default and the "no draft" value, so only a nonzero draft id marks
                // the group as a draft.
                if(idFormGroupBorrador != 0){
                    borradorFormGroup = true;
                }
            }

            // When both extras are present, the selection branch runs last and replaces the
            // received list with an empty one, while visita2 stays true.
            if(intent.hasExtra(EXTRA_FORM_VISITA_PADRE_HIJO)){
                visita2 = true;
                visitaPadreHijo =(ArrayList<PadreHijoVisita>) intent.getSerializableExtra(EXTRA_FORM_VISITA_PADRE_HIJO);
            }
            if(intent.hasExtra(EXTRA_FORM_VISITA_SELECCION)){
                visitaAutoseleccion = true;
                visitaPadreHijo =new ArrayList<PadreHijoVisita>();
            }
        }

        if (intent.hasExtra(EXTRA_FORM_ID)) {
            if (intent.hasExtra(EXTRA_FORM_ID)) {
                /*Para las campañas*/
                this.tokenForm = intent.getStringExtra(EXTRA_FORM_TOKEN_2);
                System.out.println("**********[CAMPAÑAS] TOKEN FORM: " + this.tokenForm);
                //verificar si el workflow existe
                if( this.tokenForm.contains("workf")) {

                    WkEliminarDAC wkEliminarDAC = new WkEliminarDAC(this);
                    List<WkEliminar> wkEliminars = wkEliminarDAC.findAll();
                    for (WkEliminar wkEliminar : wkEliminars) {
                        if (this.tokenForm.contains("workf") && this.tokenForm.equals(wkEliminar.getToken())) {
                            Toast.makeText(getApplicationContext(),"Workflow " + getString(R.string.respondido)               , Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                    }
                }
                // Only a ParseException from the lookup is caught here and leaves formId null. The
                // branch below catches any Exception.
                try {
                    formId = formDAO.findByToken(this.tokenForm).getId();
                }catch(ParseException e){
                    formId = null;
                }
            }else {
                formId = intent.getIntExtra(EXTRA_FORM_ID, 0);
            }
        } else if (intent.hasExtra(EXTRA_FORM_TOKEN)) {
            this.tokenForm = intent.getStringExtra(EXTRA_FORM_TOKEN);
            // Any failure in the lookup leaves formId null.
            try {
                formId = formDAO.findByToken(this.tokenForm).getId();
            } catch(Exception e){
                formId = null;
            }
        } else {
            this.formId = null;
            this.tokenForm = null;
        }

        // Any parse failure leaves respuestaAutoCompletar null, the same as when the extra is
        // missing or null.
        if(intent.hasExtra(EXTRA_FORM_RESPUESTA)
                && intent.getStringExtra(EXTRA_FORM_RESPUESTA)!=null){
            try {
                respuestaAutoCompletar = Conexion.parseJson(intent.getStringExtra(EXTRA_FORM_RESPUESTA),
                        NtFormUserResponse.class);
            } catch (JsonParseException e) {
                this.respuestaAutoCompletar = null;
                e.printStackTrace();
            } catch (JsonMappingException e) {
                this.respuestaAutoCompletar = null;
                e.printStackTrace();
            } catch (IOException e) {
                this.respuestaAutoCompletar = null;
                e.printStackTrace();
            }

        }else{
            this.respuestaAutoCompletar = null;
        }
        //-- valor por defecto para mostrar los botones si estos se reciben desde otra pantalla no aplica
        showTaskButton  = intent.getBooleanExtra(SHOW_TASK_BUTTON,  true);
        showDraftButton = intent.getBooleanExtra(SHOW_DRAFT_BUTTON, true);

        setValidator(new ValidatorClass(this));
        setActivityListener(new OnFormularioActivityResult(this, PATH_CURRENT_PICTURE, PATH_FILES,this));
        setFormConstructor(

                new FormConstructorClass(
                        formItemList,
                        this,
                        this,
                        settings,
                        intent.getBooleanExtra(HIDE_SEND_BUTTON, false),
                        intent.getBooleanExtra(HIDE_LOCATION_ROW, false)
                )

        );

        boolean tipoDependenciaFormulario = tipoDependenciaFormulario();
        // Any failure while reading the stored form sets tipoOnline to 0. An online-content flag
        // not yet read when the failure happens keeps its false initial value.
        if(tokenForm != null) {
            try {

                app.velvelio.entities.database.Formulario formulario = formDAO.findByToken(tokenForm);
                tipoOnline = formulario.getFormOnline();
                this.isFormContentOnlineStrict = formulario.isFormContentOnlineAndGetOnViewStrict();
                this.isFormContentOnlineStored = formulario.isFormContentOnlineAndGetOnViewStored();
            }catch (Exception e){
                tipoOnline = 0;
            }
        }
        // The load task is started last, after tokenForm, formId, tipoOnline and the helpers above
        // are assigned. The flag picks which of the two loaders runs.
        if(tipoDependenciaFormulario) {
            new LoadFormObjectsAsyncTask().execute();
        }else{
            new LoadFormObjectsAsyncTask2().execute();
        }
    }


    public ProgressDialog getLoading(){
        return this.loading;
    }

    /**
     * Relies on loading having been created in onCreate; it dismisses only when the dialog is
     * visible.
     */
    public void getLoadingHide(){

        if(loading.isShowing()){
            loading.dismiss();
        }
    }

    /**
     * Recreates the dialog if it is null, and calls show only when it is not already showing, so
     * repeated calls leave one dialog on screen.
     */
    public void getLoadingShow(){

        if(loading!=null) {
            loading.setMessage(getString(R.string.please_wait_txt));
            loading.setCancelable(false);
        }else{
            this.loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.please_wait_txt));
            loading.setCancelable(false);
        }
        if(!loading.isShowing()) {
            loading.show();
        }

    }

    @Override
    protected void onPause() {
        // Only a RUNNING sender is cancelled; a pending or finished one is left alone.
        // cancel(false) lets doInBackground run to its end, but onCancelled then runs in place of
        // onPostExecute.
        if (senderThread != null
                && senderThread.getStatus().equals(AsyncTask.Status.RUNNING)) {
            senderThread.cancel(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so a change made while the activity was in
        // the background is caught.
        new CheckMockSettings(getBaseContext()).checkDeveloperOptionsIsEnableCall(
                settings, this,getBaseContext());
    }

    @Override
    public void takePicture(final View view) {
        // Disabled at once so repeated taps cannot launch the camera twice; every path below
        // enables it again.
        view.setEnabled(false);
        if (!settings.isCameraAvailable()) {
            makeToast(R.string.txt_camera_not_available).show();
            view.setEnabled(true);
            return;
        }
        // Stored before leaving the activity so the returning picture can be matched to the view
        // that asked for it.
        getActivityListener().persistDataForResult(view);
        if(!loading.isShowing()){
            loading.show();
        }

        Intent intent = null;
        view.setTag(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri dir = Uri.fromFile(new File(this.PATH_CURRENT_PICTURE));
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                File photoFile = Utiles.createImageFile();
                // urlImagen keeps the path of the file the camera will write, for use when the
                // result comes back.
                this.urlImagen = photoFile.getPath();
                // The authority must match the provider declared in the manifest, or getUriForFile
                // throws and the catch leaves intent null.
                Uri dir = FileProvider.getUriForFile(this, "app.velvelio.provider", photoFile);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            } catch (Exception e) {
                Log.e("Formulario", "Error en tomar foto");
            }
        }else{
            // Create the File where the photo should go
            File directory  = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            try {
                // Above Q the photo goes to the app-specific pictures directory. createTempFile
                // adds a unique part after the "nw-current-picture" prefix, so earlier shots are
                // not overwritten.
                File image = File.createTempFile("nw-current-picture", ".jpg", directory);
                this.urlImagen = image.getAbsolutePath();
                Uri photoURI = FileProvider.getUriForFile(this, "app.velvelio.provider",  image);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // intent is still null if the photo file could not be created. The launch then throws, as
        // it does when no app handles the capture, and the catch shows the alert instead.
        try {
            view.setEnabled(true);
            // 2001 is the request code the camera result arrives with.
            startActivityForResult(intent, 2001);
        } catch (Exception e) {
            createSimpleAlert(getString(R.string.txt_camera_not_available), null, false);
        }

    }


}
