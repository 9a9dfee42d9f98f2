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

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import app.velvelio.DAC.CacheDocumentsDAC;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.MlKit.java.LivePreviewActivity;
import app.velvelio.account.VelvelioResponseSyncAdapter;
import app.velvelio.cameraX.CameraXPreviewJava;
import app.velvelio.dialogs.DatePickerFragment;
import app.velvelio.dialogs.DatetimePickerFragment;
import app.velvelio.dialogs.TimePickerFragment;
import app.velvelio.entities.database.CacheDocuments;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.ChoiceResume;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.DependenciaFormulario;
import app.velvelio.entities.responses.FormListAllItemsResponse;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtChoiceResume;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormDependencia;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormUploaderInfo;
import app.velvelio.entities.responses.NtFormUserStats;
import app.velvelio.entities.responses.NtFormWorkflowInfo;
import app.velvelio.entities.responses.NtListItemGeo;
import app.velvelio.entities.responses.NtListResume;
import app.velvelio.entities.responses.NtWaterMarkImageConfig;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.InputUploaderManager;
import app.velvelio.helpers.VelvelioLocation;
import app.velvelio.helpers.exceptions.ListeningLocationDisabledException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Form activity that launches helper screens for results. It routes each request code back to the
 * activity listener together with the view that started it.
 *
 * Activity that shows a form and reacts to its dependency rules. Elements are addressed by an
 * NtDependencia that pairs a type name string with a numeric id.
 *
 * Builds a NtFormUserResponse from the visible form views, stamps the pending images with a
 * watermark and attaches the location.
 *
 * Form screen logic for watermarking captured images, showing pre-form messages, checking
 * geo-restricted locations and collapsing answered workflow steps.
 *
 * Controlador de Formulario
 *
 * Activity that drives form dependencies: a child element is shown again if it is already built,
 * otherwise it is created. The JSON path and the locally built path both end in
 * getFormConstructor().
 *
 * Screen that builds a form from its downloaded detail and updates dependent elements as list
 * items are selected.
 *
 * Activity that shows one form. The loading task below fills the element maps and the saved-answer
 * lists, and hands each element to be shown through publishProgress.
 */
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
    /**
     * Filled by buscarListaIdGeo and never cleared here, so repeated searches append to it.
     */
    List<IdGeoOrdenDTO> listaGeoOrden;

    /**
     * Indica el Id de la visita del FormGroup a la cual está respondiendo el formulario
     */
    int idFormGroup;
    int idFormGroupBorrador;

    int form_group_online;
    /**Indica si es una visita online y qué token tiene*/
    String token_online_form_group;

    boolean borradorFormGroup;
    /**
     * For type 100 forms this is cleared by the five-minute timer started after loading.
     */
    public boolean contestarControlHorario;
    private boolean entreHorario;

    /** Linear layout con todos los controles a mostrar de esta encuesta */
    /**
     * Linear Layout base(donde se agregaran los items del formulario)
     *
     * Must be set before the hide and show methods run. Only direct LinearLayout children tagged
     * with NtFormChoiceResponse are treated as choices. Their options are either direct
     * AppCompatCheckBox children or AppCompatRadioButtons inside a RadioGroup child.
     *
     * View with all formElements
     */
    public LinearLayout formItemList;
    public Button botonEnviar;


    /**
     * Contexto
     */
    Context contexto;
    private boolean confirmClose;
    private Integer defaultRadioListGeo;
    /**
     * Sent to the location screen as "timeserver" only when it isn't null.
     *
     * Set only when a fetched detail is cached successfully.
     */
    private String serverTime = null;
    private long mLastClickTime = 0L;

    /**Indica si se usa la ubicación obtenida en segundo plano (backgroundLocationPoint)*/
    // used to track if location capture is triggered by a location background process
    private boolean LOCATION_BACKGROUND_ACTIVE;
    // Used by location background triggered event
    private VelvelioLocationPoint backgroundLocationPoint = null;

    private ValidatorInterface validator;
    /**
     * Constructor de fomrulario
     */
    private FormConstructorInterface formConstructor;
    private ActivityListener activityListener;


    /**
     * Counts elements being created; the loading dialog is closed only when it is 0.
     */
    private int creandoElemento = 0;
    public int listaSeleccion = 0;
    // Control de Contador
    private int numeroContador = -1;
    public boolean entrarLista = true;


    /**
     * Instances for Input types
     *
     * Element maps are keyed by each element's own id. Every element read from the detail lands
     * here, including dependent ones that are never published, and a repeated id replaces the
     * earlier entry.
     */
    java.util.Map<Integer, NtFormInputResponse> inputMap;
    /**
     * Choices keyed by Integer and searched by option id. Null or empty makes lookups return an
     * empty set or 0.
     */
    java.util.Map<Integer, NtFormChoiceResponse> choiceMap;
    java.util.Map<Integer, NtFormListResponse> listMap;
    java.util.Map<Integer, NtFormStringResponse> stringMap;
    java.util.Map<Integer, NtFormImageResponse> imagenMap;
    List<NtDependencia> dependenciasChoiceOptionAcumulado;

    /**
     * Progress Dialog for async processes
     */
    protected ProgressDialog loading;
    public Formulario formUtil;

    /** VALORES DE INPUTS DEL FORMULARIO **/
    /** The Form. */
    /**
     * Form settings that drive watermark text, size, colour and whether dates are stamped at all.
     */
    public NtFormDetail form;
    /**
     * Set by tipoDependenciaFormulario when the record is found through tokenForm.
     */
    public Integer formId;
    /**
     * Values 2, 5 and 100 change offline saving and exception handling.
     */
    protected int formType;
    public boolean guardar;
    SincronizacionConexion sync;
    protected String formularioName;

    protected String tokenCategory;
    protected String tokenService;
    protected String tokenPlatform;
    /**
     * Key passed to obtenerListaDependenciasBD when ocultarTodo looks up the dependencies of an
     * element.
     */
    public String tokenForm;

    private Boolean showTaskButton;
    private Boolean showDraftButton;

    private ObjectMapper om;
    NtFormUserResponse respuestaAutoCompletar;
    protected AsyncFormSender senderThread;

    public FormularioDAC formDAO;
    private FormularioRespuestaDAC respuestaDAO;
    private DependenciasDAC dependenciasDAO;
    /**
     * Lookup source for option resume texts in mostrarChoiceOption. The call sits inside a try, so
     * if this is unset the exception is swallowed and labels are shown without resume text.
     */
    private ChoiceResumeDAC choiceResumeDAC;
    private TaskDAC taskDAO;
    private WkEliminarDAC wkEliminarDAC;
    FormGroupResponseDAC formGroupResponseDAC;
    FormGroupResponseFormResponseDAC formGroupResponseFormDac;

    protected int geolocalizadaType;
    private boolean activacionAutomatica;

    public boolean vistaRespuesta;
    public boolean vistaBorrador;
    /**
     * Values taken from the response or draft being viewed, using the same tipo codes as
     * visitaPadreHijo.
     *
     * Shared by the draft and response views of non-complex forms, which render it with different
     * modes.
     */
    ArrayList<PadreHijoVisita> listaVistaRespuestaBorrador;
    /**
     * Values recorded while visitaAutoseleccion is set, taken from defaults in the detail and, for
     * choices, from saved answers. Entry tipo codes used below: 1 list item, 2 input, string or
     * image value, 3 choice marker, 4 selected choice option.
     */
    ArrayList<PadreHijoVisita> visitaPadreHijo;



    public boolean visitaAutoseleccion;
    public static final int VISITA_SUGERIDA = 2;
    public static final int RESPUESTA       = 3;


    /**
     * Parent id and last parent id for local list dependencies in mostrar, when the item carries
     * no dependencias of its own.
     */
    public int idElementoLista;

    // Used to notify result through this class
    private Object[] resultsFormGeoRestrictedValidation = new Object[4];

    FormularioRespuestaDAC formularioRespuestaDAC;
    /**
     * tipoOnline 1 or 2 forces the online path, and 1 also forbids falling back from the JSON URL
     * request to requestFormDetail. It is set to 1 when a type 100 form gets no detail.
     *
     * Values 1 and 2 force the online load. A type 100 form sets it to 1 when the fetch returns
     * nothing.
     *
     * Connectivity mode for loading. On connection failure, 1 and 2 are checked together with the
     * strict and stored flags, and 3 is set when the user continues offline.
     */
    private int tipoOnline;
    public String urlPdf;
    public String urlImagen;
    public String urlResponse;
    /**
     * Destination file for the image copied under request code
     * ActivityListener.INTENT_IMAGEN_INTERNA.
     */
    private String PATH_CURRENT_PICTURE;
    private String PATH_FILES;
    public static final int AUTO_SELECCION = 1;
    public static final int BORRADOR = 4;
    public static final int FORM_GEORESTRICTED  = 4 ;

    /**
     * Increased by crearElemento whenever a visit, auto-select, draft or response view is active.
     */
    private int creandoElementoVisitaAutoseleccion = 0;
    public static final String EXTRA_FORM_ID = "formId";
    public static final String EXTRA_FORM_TOKEN = "formtok";
    public static final String EXTRA_FORM_VISITA = "visita";
    public static final String EXTRA_FORM_RESPONSE_ID = "f_response_id";

    public List<Timer> listaTimer = new LinkedList<>();
    /**
     * Ids of child elements whose parent has a value. It is filled while elements are added and
     * consulted by dependent lists.
     */
    public ArrayList<Integer> listaHijosOk = new ArrayList<>();


    private PreviousMessageValidation previousMessageValidation = null;


    /**
     * Centre (lat, lon) and radius that isFormGeoRestrictedLocationAction checks the captured
     * point against.
     */
    private NtFormGeoRestriction ntFormGeoRestriction = null;
    private boolean isFormContentOnlineStrict = false;
    private boolean isFormContentOnlineStored = false;

    /**Indica si es formulario de visita para grabar nuevo registro en FormGroup*/
    public Boolean visita = false;
    public Boolean esVisitaPadreHijo =false;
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
        esVisitaPadreHijo = false;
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
            // received list with an empty one, while esVisitaPadreHijo stays true.
            if(intent.hasExtra(EXTRA_FORM_VISITA_PADRE_HIJO)){
                esVisitaPadreHijo = true;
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
                        intent.getBooleanExtra(HIDE_LOCATION_ROW, false),
                        intent.getBooleanExtra("reviewMode", false)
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
            startActivityForResult(intent, ActivityListener.INTENT_CAMERA_CAPTURE);
        } catch (Exception e) {
            createSimpleAlert(getString(R.string.txt_camera_not_available), null, false);
        }

    }

    @Override
    public void takePictureObjectDetection(View v) {
        v.setEnabled(false);

        if(!this.settings.isCameraAvailable()){
            this.makeToast(R.string.txt_camera_not_available).show();
            v.setEnabled(true);
            return;
        }

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        v.setTag(null);
        Intent cameraIntent = null;

        try {
            File foto;
            // Below API 24 the preset PATH_CURRENT_PICTURE file is used. From 24 on, a fresh image
            // file is created instead. Above API 29 (scoped storage) it goes in the app's own
            // external Pictures directory.
            if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                foto= new File(urlImagenCurrent);
            } else {
                if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
                    foto = Utiles.createImageFile(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                }else{
                    foto = Utiles.createImageFile();
                }

            }
            // The result of an EXTRA_OUTPUT capture need not carry the file location, so the path
            // is kept in urlImagen for the result handler.
            urlImagen = foto.getPath();
            // The authority string must match the FileProvider authority declared for the app, or
            // getUriForFile throws. That exception is caught below and leaves cameraIntent null,
            // so the launch fails and the user sees the camera-unavailable alert.
            Uri uriSavedImage = FileProvider.getUriForFile(this, "app.velvelio.provider", foto);
            cameraIntent = new Intent(this, CameraXPreviewJava.class);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            cameraIntent.putExtra("urlImagen", urlImagen);
        } catch (Exception ex) {
            Log.e("Formulario","Error en tomar foto");
        }
        try {
            v.setEnabled(true);
            // Its own request code keeps object-detection shots apart from the regular camera
            // shots, which use INTENT_CAMERA_CAPTURE_INTERNA.
            startActivityForResult(cameraIntent, ActivityListener.INTENT_CAMERA_CAPTURE_OBJECT_DETECTION);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    public void takePicture2(View v) {
        v.setEnabled(false);

        if(!this.settings.isCameraAvailable()){
            this.makeToast(R.string.txt_camera_not_available).show();
            v.setEnabled(true);
            return;
        }

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        v.setTag(null);
        Intent cameraIntent;
        if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
            // create Intent to take a picture and return control to the calling application
            File foto = new File(urlImagenCurrent);
            Uri fileUri = Uri.fromFile(foto);
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }else{
            cameraIntent = null;
            try {
                File foto;
                if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
                    foto = Utiles.createImageFile(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                }else{
                    foto = Utiles.createImageFile();
                }
                urlImagen = foto.getPath();
                Uri uriSavedImage = FileProvider.getUriForFile(this, "app.velvelio.provider", foto);
                //abrir camara en layout por defecto
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            } catch (Exception ex) {
                Log.e("Formulario","Error en tomar foto");
            }
        }
        try {
            v.setEnabled(true);
            startActivityForResult(cameraIntent, ActivityListener.INTENT_CAMERA_CAPTURE_INTERNA);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    public void takePictureCameraX(View v) {
        v.setEnabled(false);

        if(!this.settings.isCameraAvailable()){
            this.makeToast(R.string.txt_camera_not_available).show();
            v.setEnabled(true);
            return;
        }

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        v.setTag(null);
        Intent cameraIntent = null;

        try {
            File foto;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                foto= new File(urlImagenCurrent);
            } else {
                if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
                    foto = Utiles.createImageFile(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                }else{
                    foto = Utiles.createImageFile();
                }

            }
            urlImagen = foto.getPath();
            Uri uriSavedImage = FileProvider.getUriForFile(this, "app.velvelio.provider", foto);
            cameraIntent = new Intent(this, CameraXPreviewJava.class);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            cameraIntent.putExtra("urlImagen", urlImagen);
        } catch (Exception ex) {
            Log.e("Formulario","Error en tomar foto");
        }
        try {
            v.setEnabled(true);
            // This uses the same request code as takePicture2, so CameraX shots and
            // system-camera shots come back through the same result path.
            startActivityForResult(cameraIntent, ActivityListener.INTENT_CAMERA_CAPTURE_INTERNA);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    @Override
    public void takePictureInterna(View v) {
        v.setEnabled(false);

        getActivityListener().persistDataForResult(v);

        if (!loading.isShowing()){
            loading.show();
        }

        String urlImagenCurrent = PATH_CURRENT_PICTURE;
        Uri fileUri = Uri.fromFile(new File(urlImagenCurrent));

        v.setTag(null);

        //INSTANTIATE INTENT
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            v.setEnabled(true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), ActivityListener.INTENT_IMAGEN_INTERNA);
        }catch (Exception e){
            this.createSimpleAlert(this.getString(R.string.txt_camera_not_available),null,false);
        }
    }

    public void verUrl(View v){
        v.setEnabled(false);
        if(v.getTag()!=null) {
            if (v.getTag().toString() != null && v.getTag().toString().contains("")) {
                String tagUrl = v.getTag().toString();
                // The tag is expected as "url:::title". Without a ":::" separator, url[1] throws.
                String[] url = tagUrl.split(":::");
                String str_url = url[0];
                String titulo = url[1];
                Intent i = new Intent(this, WebViewFaq.class);
                i.putExtra("web",str_url);
                i.putExtra("titulo",titulo);
                startActivity(i);
                v.setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog as the close button.
        cerrar(null);
    }

    public void eliminarContador(){
        // Cancelled timers stay in the list. Timer.cancel() has no effect on a second call, so
        // running this again from finish() is harmless.
        if(!listaTimer.isEmpty()){
            for(Timer timer: listaTimer){
                timer.cancel();
            }
        }
    }

    @Override
    public void cerrar(View view) {
        // The discard-or-keep-draft dialog appears only for an editable form that is not yet
        // confirmed closed. A form with formType 2, an existing response, blocked interaction or a
        // visit gets the plain yes/no dialog instead.
        if(!this.confirmClose && formType!=2 && !getIntent().hasExtra("f_response_id") && !getIntent().getBooleanExtra("block_user_interaction", false) && !visita) {

            String mensaje = getString(getIntent().hasExtra("borrador_id")?R.string.alert_from_closing_draft:R.string.alert_form_closing);
            AlertDialog.Builder cerraralert = createSimpleAlert(mensaje, null, true);
            cerraralert.setCancelable(false);

            cerraralert.setNegativeButton(getString(R.string.txt_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Photo files are deleted only for a new form. A reopened draft (borrador_id
                    // present) keeps its files.
                    if(!getIntent().hasExtra("borrador_id")) {
                        //eliminar borradores de las imagenes ya que cerro el formulario
                        List<String> FormFilePathToDelete = new LinkedList<String>();
                        //obtener los paths de las imagenes a borrar
                        int childInputs = formItemList.getChildCount();
                        for (int index = 0; index < childInputs; ++index) {

                            View childInput = formItemList.getChildAt(index);
                            if (childInput instanceof LinearLayout) {
                                LinearLayout item = (LinearLayout) childInput;
                                Object objTag = item.getTag();
                                if (objTag == null || !(objTag instanceof NtFormObject)) continue;
                                // Hidden inputs are skipped, so files held by GONE inputs stay on
                                // disk.
                                if (item.getVisibility() == View.GONE) continue;

                                NtFormObject tagObject = (NtFormObject) objTag;

                                if (tagObject instanceof NtFormInputResponse) {

                                    NtFormInputResponse formInput = (NtFormInputResponse) tagObject;
                                    NtFormInputUserResponse dataHolder = new NtFormInputUserResponse();

                                    final int tipoInput = formInput.getInput_tipo();

                                    dataHolder.setInput_id(formInput.getInput_id() + "");

                                    // si el input es de tipo foto
                                    if (formInput.getInput_tipo() == NtFormInputResponse.IMAGEN_INTERNA || formInput.getInput_tipo() == NtFormInputResponse.IMAGEN || formInput.getInput_tipo()==NtFormInputResponse.FIRMA) {
                                        FormFilePathToDelete.add(formInput.getValue());
                                    }
                                }
                            }
                        }

                        // eliminar lista de fotos del form
                        for (String path : FormFilePathToDelete) {
                            // Inputs with no picture yield null or empty values. The result of
                            // delete() is ignored.
                            if (path != null && !path.isEmpty()) {
                                new File(path).delete();
                            }
                        }
                    }
                    // Both close paths drop the form's uncompleted tasks, cancel the timers and
                    // only then finish.
                    new TaskDAC(getBaseContext()).deleteAllTaskForFormNoCompleted(tokenForm);
                    confirmClose = true;
                    eliminarContador();
                    finish();
                }
            });

            cerraralert.setPositiveButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    confirmClose = false;
                }
            });
            AlertDialog alert = cerraralert.create();
            alert.show();
        }else{
            String mensaje = getString(R.string.alert_form_closing_no_draft);
            AlertDialog.Builder cerraralert = createSimpleAlert(mensaje, null, true);
            cerraralert.setCancelable(false);

            cerraralert.setNegativeButton(getString(R.string.txt_si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    new TaskDAC(getBaseContext()).deleteAllTaskForFormNoCompleted(tokenForm);
                    confirmClose = true;
                    eliminarContador();
                    finish();
                }
            });

            cerraralert.setPositiveButton(getString(R.string.txt_no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    confirmClose = false;
                }
            });
            AlertDialog alert = cerraralert.create();
            alert.show();
        }
    }

    @Override
    public void finish() {

        eliminarContador();

        // The progress dialog is dismissed before finishing so its window does not outlive the
        // activity.
        if (loading.isShowing()){
            loading.dismiss();
        }
        super.finish();
        // This runs after super.finish() so the slide animation applies to the closing transition.
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }

    @Override
    public void showFullImage(View v) {

        this.getActivityListener().persistDataForResult(v);

        // conseguir el objecto que tiene los datos adicionales
        LinearLayout view = (LinearLayout)v.getParent();
        // The image data object is stored on the tapped view's direct parent layout.
        NtFormImageResponse NtFormImageResponse = (NtFormImageResponse)view.getTag();
        Intent intent = new Intent(this, ImageUrlActivity.class);

        String url = NtFormImageResponse.getFullImageUrl();
        intent.putExtra("url", url);

        startActivity(intent);
    }

    @Override
    public void showFullImageFirma(View v) {

        this.getActivityListener().persistDataForResult(v);

        // conseguir el objecto que tiene los datos adicionales
        LinearLayout view = (LinearLayout)v.getParent().getParent(); //contiene todo el inputview
        // For a signature, the input's layout is two levels up. The captured signature's path, if
        // any, is stored on the capture button's tag.
        NtFormInputResponse ntFormInputResponse = (NtFormInputResponse)view.getTag();
        Intent intent = new Intent(this, ImageUrlActivity.class);

        ImageView imageView = (ImageView)view.findViewWithTag("image");
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        byte[] image_base64 = Utiles.bitmapToByteArray(imageView.getDrawingCache());
        Button btnCaptureSignature = (Button)view.findViewById(R.id.buttonCaptureSignature);
        if(btnCaptureSignature.getTag()!=null) {
            String path_signature = (String) btnCaptureSignature.getTag();
            intent.putExtra("path", path_signature);
        }
        startActivity(intent);
    }

    @Override
    public void showFullVideo(View v) {

        this.getActivityListener().persistDataForResult(v);

        // conseguir el objecto que tiene los datos adicionales
        LinearLayout view = (LinearLayout)v.getParent();
        NtFormImageResponse NtFormImageResponse = (NtFormImageResponse)view.getTag();
        Intent intent = new Intent(this, YoutubePlayer.class);

        String idVideo = NtFormImageResponse.getVideoId();
        intent.putExtra("idVideo", idVideo);

        startActivity(intent);
    }

    @Override
    public void captureSignature(View v){
        v.setEnabled(false);

        // This is the default signature path. On API 30+ a temp file in the app's Pictures
        // directory replaces it. If that creation fails, the PATH_FILES name is kept.
        String fileNameTemp = PATH_FILES + random(15) +".png";

        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
            File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String name = random(15);
            try {
                File image = File.createTempFile(name, ".png", path);
                fileNameTemp = image.getPath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        v.setTag(null);

        //INSTANTIATE INTENT

        Intent intentSignature = new Intent(this, app.velvelio.Firma.class);
        intentSignature.putExtra(MediaStore.EXTRA_OUTPUT,fileNameTemp);

        // The target path travels in EXTRA_OUTPUT as a plain string.
        startActivityForResult(intentSignature, ActivityListener.INTENT_SIGNATURE);

        this.getActivityListener().persistDataForResult(v);

        v.setEnabled(true);
    }

    @Override
    public void viewTasks(View view){
        if(getIntent().hasExtra("borrador_id")){
            TaskDAC taskDac = new TaskDAC(getBaseContext());
            // A missing borrador_id reads as 0. The count covers only tasks flagged as draft (1)
            // for this draft response.
            int ntFormRId = getIntent().getIntExtra("borrador_id",0);
            int taskCount = taskDac.countTasksByNtFormResponseIdAndDraft(tokenForm,ntFormRId,(short)1);
            if(taskCount>0) {
                view.setEnabled(false);
                this.getActivityListener().persistDataForResult(view);
                Intent intent = new Intent(this, app.velvelio.MyTasks.class);
                intent.putExtra("tokenForm", tokenForm);
                intent.putExtra("formName", formularioName);
                intent.putExtra("ntFormResponseId",getIntent().getIntExtra("borrador_id",0));
                // MyTasks is opened only when there is at least one task. Otherwise the no-task
                // alert is shown.
                intent.putExtra("draft",1);
                view.setEnabled(true);
                this.startActivityForResult(intent, ActivityListener.INTENT_ITEM_TASK_LIST);
            }else{
                createSimpleAlert(this.getString(R.string.task_alert_no_task), null, false).show();
            }
        }else{
            TaskDAC taskDac = new TaskDAC(getBaseContext());
            int taskCount = taskDac.countTasksByTokenFormNotSave(tokenForm);

            if(taskCount>0) {
                view.setEnabled(false);
                this.getActivityListener().persistDataForResult(view);
                Intent intent = new Intent(this, app.velvelio.MyTasks.class);
                intent.putExtra("tokenForm", tokenForm);
                intent.putExtra("formName", formularioName);
                view.setEnabled(true);
                view.setEnabled(true);
                this.startActivityForResult(intent, ActivityListener.INTENT_ITEM_TASK_LIST);
            }else{
                createSimpleAlert(this.getString(R.string.task_alert_no_task), null, false).show();
            }
        }
    }

    @Override
    public void newGeneralTask(View view){
        view.setEnabled(false);
        this.getActivityListener().persistDataForResult(view);
        Intent intent = new Intent(this, app.velvelio.NewTask.class);
        intent.putExtra("type",0);
        intent.putExtra("newEditSave",0);
        /**
         * type
         *  0=General
         *  1=Element
         * */
        intent.putExtra("tokenForm",tokenForm);
        if(getIntent().hasExtra("borrador_id")){
            intent.putExtra("isDraft",true);
            intent.putExtra("draftId",getIntent().getIntExtra("borrador_id",0));
        }else{
            intent.putExtra("isDraft",false);
            // A non-draft form always sends draftId 0 with isDraft false.
            intent.putExtra("draftId", 0);
        }
        view.setEnabled(true);
        // INTENT_NEW_GENERAL_TASK marks general tasks and INTENT_NEW_ELEMENT_TASK element tasks.
        // Type 0 or 1 tells NewTask which one it is creating.
        this.startActivityForResult(intent,ActivityListener.INTENT_NEW_GENERAL_TASK);
    }

    @Override
    public void newElementTask(View view){
        view.setEnabled(false);
        this.getActivityListener().persistDataForResult(view);
        Intent intent = new Intent(this, app.velvelio.NewTask.class);
        intent.putExtra("type",1);
        intent.putExtra("newEditSave",0);
        /**
         * type
         *  0=General
         *  1=Element
         * */
        intent.putExtra("tokenForm",tokenForm);
        // The tag must be a String[] holding at least the element type at index 0 and the element
        // id at index 1.
        String[] idInputs =(String[]) view.getTag();
        intent.putExtra("ElementType",idInputs[0]);
        intent.putExtra("ElementId",idInputs[1]);

        if(getIntent().hasExtra("borrador_id")){
            intent.putExtra("isDraft",true);
            intent.putExtra("draftId",getIntent().getIntExtra("borrador_id",0));
        }else{
            intent.putExtra("isDraft",false);
            intent.putExtra("draftId", 0);
        }
        view.setEnabled(true);
        this.startActivityForResult(intent,ActivityListener.INTENT_NEW_ELEMENT_TASK);
    }

    public void gpsLista(View view){
        this.getActivityListener().persistDataForResult(view);
        ArrayList<NtListItemGeo> listaGeo = this.form.getNtListItemGeo();
        Intent intent = new Intent(this, app.velvelio.MapListaGeo.class);
        // Passing the list as an extra requires every NtListItemGeo to be serializable or
        // parcelable.
        intent.putExtra("listaGeo",listaGeo);
        // A "gps_lista" tag is the default marker. Any other tag value is passed on as the radius
        // text.
        if(view.getTag()!=null && !view.getTag().toString().equals("gps_lista")){
            intent.putExtra("radio",view.getTag().toString());
        }
        this.startActivityForResult(intent,ActivityListener.INTENT_GPS_LISTA);
    }

    public void minimizeAction(View v){
        LinearLayout viewGroupParent = (LinearLayout) v.getParent();
        LinearLayout viewgroup = (LinearLayout) v;
        TextView txt_minimize = (TextView)viewgroup.findViewWithTag("minimize_text");
        ImageView minimize_image = (ImageView)viewgroup.findViewWithTag("minimize_image");
        RelativeLayout relativeAux = (RelativeLayout)viewGroupParent.findViewWithTag("relative_aux");
        // Only the exact "show" text expands the section, rotating the arrow to -270. Any other
        // text collapses it and sets -90.
        if(txt_minimize!=null && txt_minimize.getText()!=null && txt_minimize.getText().equals(getString(R.string.txt_show))){
            relativeAux.setVisibility(View.VISIBLE);
            txt_minimize.setText(getString(R.string.txt_hide));
            minimize_image.setRotation(-270);
        }else{
            relativeAux.setVisibility(View.GONE);
            txt_minimize.setText(getString(R.string.txt_show));
            minimize_image.setRotation(-90);
        }
    }

    public void choiceMas(View view){
        if (view.getTag()!=null){
            try {
                String[] strings = (String[])view.getTag();
                // The second tag entry must parse as an int. Any failure is swallowed, and the
                // icons are switched only after mostrarTodos has returned.
                getFormConstructor().mostrarTodos(Integer.valueOf(strings[1]));

                LinearLayout l = (LinearLayout) view.getParent();

                // Child 0 of the parent is the "less" icon and child 1 the "more" icon.
                // choiceMenos relies on the same order.
                ImageView i_mas = (ImageView)l.getChildAt(1);
                ImageView i_menos = (ImageView)l.getChildAt(0);
                i_menos.setVisibility(View.GONE);
                i_mas.setVisibility(View.VISIBLE);
            }catch (Exception e){}
        }
    }

    public void choiceMenos(View view){
        if (view.getTag()!=null){
            try {
                String[] strings = (String[])view.getTag();
                getFormConstructor().mostarNoSeleccionados(Integer.valueOf(strings[1]));

                LinearLayout l = (LinearLayout) view.getParent();

                ImageView i_mas = (ImageView)l.getChildAt(1);
                ImageView i_menos = (ImageView)l.getChildAt(0);
                i_menos.setVisibility(View.VISIBLE);
                i_mas.setVisibility(View.GONE);
            }catch (Exception e){}
        }
    }

    @Override
    public void scanBarcode(View v) {
        this.getActivityListener().persistDataForResult(v);
        v.setEnabled(false);
        v.setEnabled(true);
        // The scan result comes back with IntentIntegrator's own request code, not one of the 20xx
        // codes used elsewhere.
        IntentIntegrator integrator = new IntentIntegrator(Formulario.this);
        integrator.setOrientationLocked(false);
        // Opciones adicionales
        integrator.setPrompt(Formulario.this.getString(R.string.zxinglib_msg_default_status));
        // Iniciar escaneo!
        integrator.initiateScan();

    }

    @Override
    public void scanPDF417(View v) {
        v.setEnabled(false);
        Intent intent = new Intent(this, LivePreviewActivity.class);
        // The same preview activity serves both scanners. The OPTION extra selects the mode, and
        // request codes INTENT_PDF417 and INTENT_MATRICULA tell the results apart.
        intent.putExtra("OPTION","BARCODE_SCANNING");
        this.startActivityForResult(intent, ActivityListener.INTENT_PDF417);
        this.getActivityListener().persistDataForResult(v);
        v.setEnabled(true);
    }

    @Override
    public void scanMatricula(View v) {
        v.setEnabled(false);
        Intent intent = new Intent(this, LivePreviewActivity.class);
        intent.putExtra("OPTION","MATRICULA");
        this.startActivityForResult(intent, ActivityListener.INTENT_MATRICULA);
        this.getActivityListener().persistDataForResult(v);
        v.setEnabled(true);
    }



    ///para los textbox con fecha.
    @Override
    public void inputShowDatePicker(View v){
        // The picker writes its result into the TextView it is given, so v must be a TextView.
        DatePickerFragment newFragment = new DatePickerFragment((TextView) v);
        newFragment.show(getSupportFragmentManager(), "datePicker");

    }

    //para el textbox con  hora.
    @Override
    public void inputShowTimePicker(View v){
        TimePickerFragment newFragment = new TimePickerFragment((TextView)v);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    //para el textbox con  fecha y hora.
    @Override
    public void inputShowDatetimePicker(View v){
        DatetimePickerFragment newFragment = new DatetimePickerFragment((TextView)v);
        newFragment.show(getSupportFragmentManager(), "datetimePicker");
    }

    public void showDocument(View v,String mime_type){
        v.setEnabled(false);
        // The response object sits on the grandparent layout of the clicked view.
        NtFormImageResponse ntFormImageResponse = (NtFormImageResponse)((LinearLayout)v.getParent().getParent()).getTag();
        v.setEnabled(true);
        LoadDocumentAsyncTask task = new LoadDocumentAsyncTask(v,mime_type,ntFormImageResponse);
        task.execute();
    }

    @Override
    public void showDocumentDoc(View v) {
        this.showDocument(v, "application/msword");
    }

    @Override
    public void showDocumentXls(View v) {
        this.showDocument(v, "application/vnd.ms-excel");
    }

    @Override
    public void showDocumentPdf(View v) {
        this.showDocument(v, "application/pdf");
    }

    @Override
    public void showDocumentKml(View v) {
        Intent intent = new Intent(this, KmlWebView.class);

        String url =((NtFormImageResponse)((LinearLayout)v.getParent().getParent()).getTag()).getFullImageUrl();
        intent.putExtra("urlKML", url);

        startActivity(intent);
    }

    @Override
    public void confirmLocationButton(final View view) {
        CheckMockSettings mocksSettings = new CheckMockSettings(contexto);
        mocksSettings.checkDeveloperOptionsIsEnableCall(settings, this, contexto);
        // The view is disabled while the check runs so a repeated tap can't start a second
        // location screen.
        view.setEnabled(false);
        if (!loading.isShowing()) {
            loading.show();
        }
        String horarioControl = null;
        Intent locationMap = new Intent(this, LocationMap.class);
        if (formType == 100) {
            // For form type 100, a null result from the validator means no location screen opens.
            // The loading dialog is cancelled instead.
            horarioControl = getValidator().validateControlHorario(formItemList);
            if (horarioControl != null) {
                locationMap.putExtra("controlHorario", 1);
                if (serverTime != null) {
                    locationMap.putExtra("timeserver", serverTime);
                }
                locationMap.putExtra("pdocontrolhorario", horarioControl);
                // The view must be persisted before launching, because onActivityResult for this code
                // recovers it from the listener.
                getActivityListener().persistDataForResult(view);
                view.setEnabled(true);
                startActivityForResult(locationMap, ActivityListener.INTENT_LOCATION_CONFIRMATION);
            } else {
                if (loading.isShowing()) {
                    view.setEnabled(true);
                    loading.cancel();
                }
            }
        } else {
            getActivityListener().persistDataForResult(view);
            view.setEnabled(true);
            startActivityForResult(locationMap, ActivityListener.INTENT_LOCATION_CONFIRMATION);
        }
    }

    public void confirmarUbicacionFecha(final View view) {
        CheckMockSettings mocksSettings = new CheckMockSettings(contexto);
        mocksSettings.checkDeveloperOptionsIsEnableCall(settings, this, contexto);
        view.setEnabled(false);
        if (!loading.isShowing()) {
            loading.show();
        }
        String idChoice = "";
        String choicOprionid = "";
        Intent locationMap = new Intent(this, LocationMap.class);

        // The tag must be an NtFormChoiceResponse. Without a tag, both extras are sent as empty
        // strings.
        if (view.getTag() != null) {
            NtFormChoiceResponse response = (NtFormChoiceResponse) view.getTag();
            idChoice = String.valueOf(response.getChoice_id());

            // The last option whose title isn't "sr*" wins. If every option is "sr*", the option
            // id stays empty.
            for (NtFormChoiceOptionResponse optionResponse :
                    response.getChoice_option()) {
                if (!optionResponse.getChoice_option_titulo().equals("sr*")) {
                    choicOprionid = String.valueOf(optionResponse.getChoice_option_id());
                }
            }

        }

        locationMap.putExtra("IdChoice", idChoice);
        locationMap.putExtra("choiceOprionid", choicOprionid);

        getActivityListener().persistDataForResult(view);
        view.setEnabled(true);
        // The result goes to onConfirmLocationFecha.
        startActivityForResult(locationMap, ActivityListener.INTENT_LOCATION_FECHA_CONFIRMATION);


    }


    public void confirmarUbicacionTiempo(final View view) {
        CheckMockSettings mocksSettings = new CheckMockSettings(contexto);
        mocksSettings.checkDeveloperOptionsIsEnableCall(settings, this, contexto);
        view.setEnabled(false);
        if (!loading.isShowing()) {
            loading.show();
        }
        String idChoice = "";
        String choicOprionid = "";
        Intent locationMap = new Intent(this, LocationMap.class);

        if (view.getTag() != null) {
            NtFormChoiceResponse response = (NtFormChoiceResponse) view.getTag();
            idChoice = String.valueOf(response.getChoice_id());

            for (NtFormChoiceOptionResponse optionResponse :
                    response.getChoice_option()) {
                if (!optionResponse.getChoice_option_titulo().equals("sr*")) {
                    choicOprionid = String.valueOf(optionResponse.getChoice_option_id());
                }
            }

        }

        locationMap.putExtra("IdChoice", idChoice);
        locationMap.putExtra("choiceOprionid", choicOprionid);

        getActivityListener().persistDataForResult(view);
        view.setEnabled(true);
        // The result starts the elapsed-time counter on RESULT_OK.
        startActivityForResult(locationMap, ActivityListener.INTENT_LOCATION_TIEMPO_CONFIRMATION);

    }


    /**
     * Every request code expects the view that launched the screen to have been persisted with the
     * listener. Most cases re-enable that view before handing the result on.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case ActivityListener.INTENT_CAMERA_CAPTURE:
                final View view = (View) getActivityListener().getPersistedDataForResult();
                if (view != null) {
                    view.setEnabled(true);
                    getActivityListener().onCameraActivityResult(requestCode, resultCode, data, form);
                }
                break;
            case ActivityListener.INTENT_FULL_IMAGE_VIEW:
            case ActivityListener.INTENT_FULL_VIDEO_VIEW:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                break;
            case ActivityListener.INTENT_SIGNATURE:
                final View viewSignature = (View) getActivityListener().getPersistedDataForResult();
                if (viewSignature != null) {
                    viewSignature.setEnabled(true);
                    getActivityListener().onSignatureActivityResult(requestCode, resultCode, data);
                }
                break;
            case ActivityListener.INTENT_SHOW_DOCUMENT:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);

                break;
            case ActivityListener.INTENT_LOCATION_CONFIRMATION:
                // Any failure while confirming the location is swallowed, so the form stays as it
                // was.
                try {
                    ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);

                    getActivityListener().onConfirmLocation(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                } catch (Exception e) {
                }
                break;
            case ActivityListener.INTENT_ITEM_SELECTION:
                try {
                    ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                    activacionAutomatica = false;
                    boolean controlDeItemSingular = tipoDependenciaFormulario();

                    boolean activarListaVisual = false;

                    // The list layout is the grandparent of the persisted view. Its tag must be an
                    // NtFormListResponse, and the cast below relies on that.
                    LinearLayout linearLayout = (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent();

                    NtFormListResponse listResponse;
                    listResponse = (NtFormListResponse) linearLayout.getTag();
                    if (form.getNtListResume() != null) {
                        for (NtListResume temp : form.getNtListResume()) {
                            if (temp.getNtListResumenNtListId() == listResponse.getList_id()) {
                                activarListaVisual = true;
                                break;
                            }
                        }
                    }
                    listaSeleccion = ((NtFormListResponse) linearLayout.getTag()).getList_id();

                        // When a resume entry points at this list, a summary string is shown.
                        // Otherwise the result follows the singular dependency path, or builds the
                        // item's dependent elements.
                        if (form.getNtListResume() != null && !form.getNtListResume().isEmpty() && activarListaVisual) {
                            Item itemResumen = null;
                            try {
                                itemResumen = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);
                            } catch (Exception e) {
                                entrarLista = true;
                            }
                        if (itemResumen != null) {

                            // -100 is the string id given to the summary element below. Deleting
                            // it first keeps the previous selection's summary from staying on
                            // screen. An item id of 0 leaves the old summary in place.
                            if (itemResumen.getItem_id() != 0) {
                                NtDependencia objetoLista = new NtDependencia();
                                objetoLista.setElementoNombre("NtFormStringResponse");
                                objetoLista.setElementoId(-100);

                                getFormConstructor().deleteDependentElement(objetoLista);
                            }
                        }

                        try {
                            getActivityListener().onItemSelection(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                            // Every resume entry matching both this list and the selected item
                            // adds its own summary, placed at the list's position.
                            for (NtListResume temp : form.getNtListResume()) {
                                if (linearLayout != null) {
                                    if (linearLayout.getTag() != null) {
                                        Item itemResumen1 = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);

                                        if (itemResumen1 != null) {
                                            if (listResponse.getList_id() == temp.getNtListResumenNtListId() && itemResumen1.getItem_id() == temp.getNtListResumenItemId()) {
                                                NtFormStringResponse stringResponse = new NtFormStringResponse();
                                                stringResponse.setValue(temp.getNtListResumeMessage());
                                                stringResponse.setString_id(-100);
                                                stringResponse.setString_texto(temp.getNtListResumeMessage());
                                                crearStringResumen(stringResponse, listResponse.getList_posicion());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            entrarLista = true;
                        }

                    } else if (controlDeItemSingular) {
                         getActivityListener().onItemSelection(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                    } else {
                        try {
                            Item item = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);
                            idElementoLista = item.getItem_id();
                            if (item.getDependencias() != null) {
                                crearElemento(item.getDependencias(), null, item.getItem_id(), "lista", 0, item.getDependencias().size(), null, item.getItem_id());
                                // The pick itself is applied once its dependents exist.
                                onItemSelectionNuevo(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                            } else {
                                // Without dependencies, only a positive item id is passed on as a
                                // new selection.
                                if (idElementoLista > 0) {
                                    onItemSelectionNuevo(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                                }
                            }
                        } catch (Exception e) {
                            // Even when the item can't be parsed or built, the raw result still
                            // goes to onItemSelectionNuevo.
                            onItemSelectionNuevo(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent());
                            entrarLista = true;
                        }
                    }
                } catch (Exception e) {
                    entrarLista = true;
                }
                // entrarLista always ends up true after a list selection, whether or not any
                // branch failed.
                entrarLista = true;
                break;
            case ActivityListener.INTENT_NEW_GENERAL_TASK:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);

                break;
            case ActivityListener.INTENT_NEW_ELEMENT_TASK:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                break;
            case ActivityListener.INTENT_ITEM_TASK_LIST:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                break;
            case ActivityListener.INTENT_IMAGEN_DIBUJO:
                getActivityListener().onImagenDibujo(requestCode, data, (View) getActivityListener().getPersistedDataForResult());
                break;
            case ActivityListener.INTENT_IMAGEN_INTERNA:
                final View viewGaleria = (View) getActivityListener().getPersistedDataForResult();
                // The picked image is copied only when the result carries a content URI. Otherwise
                // the view is re-enabled and the loading dialog is closed.
                if (viewGaleria != null && data != null && data.getData() != null) {
                    viewGaleria.setEnabled(true);
                    Uri selectedImage = data.getData();
                    InputStream in = null;
                    OutputStream out = null;
                    byte[] buffer = new byte[1024];
                    int read;
                    data.getStringExtra("output");
                    try {
                        in = getContentResolver().openInputStream(selectedImage);
                        out = new FileOutputStream(PATH_CURRENT_PICTURE);
                        // read() returns -1 at end of stream, so the copy ends there, moving at
                        // most 1024 bytes per pass.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(Arrays.copyOfRange(buffer, 0, Math.max(0, read)));
                        }
                        in.close();
                        out.close();
                    } catch (Exception e) {}
                    getActivityListener().onImagenInternaActivityResult(requestCode, resultCode, data);
                } else {
                    viewGaleria.setEnabled(true);
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                }
                break;
            case ActivityListener.INTENT_GPS_LISTA:
                // The list and selection extras are read only on RESULT_OK and are handed to a
                // background GPS list task.
                if (resultCode == RESULT_OK) {
                    String value = data.getStringExtra("listas");
                    String itemSeleccionado = data.getStringExtra("sleccionitem");
                    //INICIO DE PROCESO PARA ASIGNAR EL VALOR
                    LoadGpsListResult taskGps = new LoadGpsListResult(value, itemSeleccionado);
                    taskGps.execute();
                }
                break;
            case ActivityListener.INTENT_LOCATION_FECHA_CONFIRMATION:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onConfirmLocationFecha(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
            case ActivityListener.INTENT_CAMERA_CAPTURE_INTERNA:

                View viewCameraResult = (View) getActivityListener().getPersistedDataForResult();
                if (viewCameraResult != null) {
                    viewCameraResult.setEnabled(true);
                    getActivityListener().onCameraActivityResult(requestCode, resultCode, data, form);
                }
                break;
            case ActivityListener.INTENT_LOCATION_TIEMPO_CONFIRMATION:
                LinearLayout controlHour = null;
                if (resultCode == RESULT_OK) {
                    controlHour = (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent().getParent();
                    final LinearLayout finalControlHour = controlHour;

                    // The check-in button sits in the great-grandparent layout and stays
                    // unclickable while the counter runs.
                    Button textViewCheckInButton = ((LinearLayout) controlHour.getParent()).findViewById(R.id.confirmLocationButton);
                    textViewCheckInButton.setClickable(false);

                    // The counter ticks every 1000 ms starting at once. The fields change only
                    // inside runOnUiThread, so they are never touched by two threads. The first
                    // text shown is 00:00:01, and after 3725 ticks it reads 01:02:05.
                    Timer timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        int seconds = 0;
                        int minutos = 0;
                        int horas = 0;

                        @Override
                        public void run() {
                            Formulario.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seconds += 1;
                                    if (seconds == 60) {
                                        minutos += 1;
                                        seconds = 0;
                                    }
                                    if (minutos == 60) {
                                        horas += 1;
                                        minutos = 0;
                                    }

                                    String valueClock = "";

                                    // Hours are padded to two digits. From 100 hours on, the field
                                    // grows wider.
                                    if (horas > 0) {
                                        if (horas > 0 && horas < 10) {
                                            valueClock += "0" + horas + ":";
                                        } else {
                                            valueClock += horas + ":";
                                        }
                                    } else {
                                        valueClock += "00:";
                                    }

                                    // Zero minutes print as "00:" whether or not hours are set, so
                                    // both branches give the same text.
                                    if (minutos > 0 || (minutos == 0 && horas > 0)) {
                                        if (minutos >= 0 && minutos < 10) {
                                            valueClock += "0" + minutos + ":";
                                        } else {
                                            valueClock += minutos + ":";
                                        }

                                    } else {

                                        valueClock += "00:";
                                    }

                                    if (seconds >= 0 && seconds < 10) {
                                        valueClock += "0" + seconds;
                                    } else {
                                        valueClock += seconds;
                                    }

                                    Log.e("Contador", valueClock);
                                    TextView textCountdown=(TextView)finalControlHour.findViewWithTag("contador");
                                    textCountdown.setVisibility(View.VISIBLE);
                                    textCountdown.setText(valueClock);
                                }
                            });


                        }
                    }, 0, 1000);

                    // Each confirmed time location adds one more running timer to this list.
                    listaTimer.add(timer);
                }

                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onConfirmLocationTime(resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
            case ActivityListener.INTENT_PDF417:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                // The uploader info is always looked up with id 0. Connection, authorization,
                // empty response and IO failures are only logged.
                NtFormUploaderInfo uploaderInfo = form.findUploaderInfoByType(0);
                try {
                    getActivityListener().onReceivePDF417(requestCode, resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent(), uploaderInfo);
                } catch (NotAuthorizedAccessException e) {
                    e.printStackTrace();
                } catch (NotAllowedConnectionTypeException e) {
                    e.printStackTrace();
                } catch (NoStableConnectionException e) {
                    e.printStackTrace();
                } catch (EmptyResponse emptyResponse) {
                    emptyResponse.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case ActivityListener.INTENT_MATRICULA:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onReceiveMatricula(requestCode, resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
            case ActivityListener.INTENT_CAMERA_CAPTURE_OBJECT_DETECTION:
                View viewObjectDetection = (View) getActivityListener().getPersistedDataForResult();
                if (viewObjectDetection != null) {
                    viewObjectDetection.setEnabled(true);
                    getActivityListener().onCameraObjectDetectionActivityResult(requestCode, resultCode, data, form);
                }
                break;
            // A barcode scan result is passed on with the parent layout of the persisted view.
            case IntentIntegrator.REQUEST_CODE:
                ((View) getActivityListener().getPersistedDataForResult()).setEnabled(true);
                getActivityListener().onReceiveBarcode(requestCode, resultCode, data, (LinearLayout) ((View) getActivityListener().getPersistedDataForResult()).getParent());
                break;
        }
    }

    /**
     * Walks the given list ids, recording list and item order for each item matching
     * the given id and following each match up to its father item.
     */
    public void buscarListaIdGeo(String[] lista, String idItem) {
        for (int i = 0; i < lista.length; i++) {
            if (lista[i].equals("")) {
                continue;
            } else {
                for (int itemGps = 0; itemGps < lista.length; itemGps++) {
                    if (lista[itemGps].equals("")) {
                        continue;
                    } else {
                        LinearLayout listaLayoutG = null;

                        // Integer.valueOf throws NumberFormatException on a non-numeric entry.
                        // Blank entries are skipped before this point.
                        listaLayoutG = getFormConstructor().findLayoutForObjectId(Integer.valueOf(lista[itemGps]), NtFormObject.FORM_OBJECT_LIST);


                        if (listaLayoutG != null) {
                            NtFormListResponse itemG = null;

                            itemG = (NtFormListResponse) listaLayoutG.getTag();

                            if (itemG.getAllItems() != null && !itemG.getAllItems().isEmpty()) {
                                if (!lista[itemGps].equals("")) {
                                    if (lista[itemGps].equals(String.valueOf(itemG.getList_id()))) {
                                        for (FormListAllItemsResponse itemLista : itemG.getAllItems()) {
                                            for (Item itemList : itemLista.getItems()) {
                                                if (idItem.equals(String.valueOf(itemList.getItem_id()))) {
                                                    IdGeoOrdenDTO idListaDTO = new IdGeoOrdenDTO();
                                                    idListaDTO.setIdLista(itemG.getList_id());
                                                    idListaDTO.setIdItem(itemList.getItem_id());
                                                    idListaDTO.setListOrden(itemG.getList_posicion());
                                                    listaGeoOrden.add(idListaDTO);
                                                    // Blanking the matched id in the caller's array
                                                    // stops it from matching again. The recursion then
                                                    // follows the item's father through the lists still
                                                    // left. Example: with lista {"12","30"} and item 7
                                                    // of list 30 having father 3, this adds (30, 7,
                                                    // position), leaves {"12",""}, and searches list 12
                                                    // for item 3.
                                                    lista[itemGps] = "";
                                                    buscarListaIdGeo(lista, String.valueOf(itemLista.getItemFather()));

                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (itemG.getItem() != null && !itemG.getItem().isEmpty()) {
                                    if (!lista[itemGps].equals("")) {
                                        if (lista[itemGps].equals(String.valueOf(itemG.getList_id()))) {
                                            for (Item itemList : itemG.getItem()) {
                                                if (idItem.equals(String.valueOf(itemList.getItem_id()))) {
                                                    IdGeoOrdenDTO idListaDTO = new IdGeoOrdenDTO();
                                                    idListaDTO.setIdLista(itemG.getList_id());
                                                    idListaDTO.setIdItem(itemList.getItem_id());
                                                    idListaDTO.setListOrden(itemG.getList_posicion());
                                                    listaGeoOrden.add(idListaDTO);
                                                    // Lists with only plain items end the chain here,
                                                    // and no father is followed. The break leaves only
                                                    // the item loop, not the scan over the other list
                                                    // ids.
                                                    lista[itemGps] = "";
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

            break;

        }
    }


    /**
     * The answer is marked unsynced with state "0" before the update. If the update fails, the
     * change stays on the object in memory and is only logged.
     */
    public void errorEnRespuesta(FormularioRespuesta input) {
        input.setState_sincronizacion("0");
        input.setState_description_sincronizacion("Sin sincronizar");
        try {
            respuestaDAO.update(input);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns stored dependency rows into two lists: elements to create, and choice options. Every
     * id field is a comma-separated list. A null or empty field adds nothing. Choices that are
     * already dependent get their options hidden instead of being created again.
     */
    public void crearElementosNuevos(List<Dependencia> dependencias, int idItem){
        //DEPENDENCIAS PARA ELEMENTOS COMO choice, lista, string, input y image
        List<NtDependencia> dependenciasElementosCreados = new LinkedList<>();

        //DEPENDENCIAS QUE ESTAN PARA LAS OPCIONES CHOICE_OPTION
        List<NtDependencia> dependenciasOpciones = new LinkedList<>();

            for (Dependencia d : dependencias){
                if(d.getNt_choice() != null && !d.getNt_choice().equals("") ){ //siginifica que hay un campo de choices

                    for (String strChoices : d.getNt_choice().split(",")) {

                        NtDependencia n = new NtDependencia();
                        // Each token must parse as an integer. "3,4," splits to ["3","4"] because
                        // split drops trailing empties. But "3,,4" yields an empty token and " 4"
                        // keeps its space, and both throw NumberFormatException.
                        n.setElementoId(Integer.valueOf(strChoices));
                        n.setElementoNombre("NtFormChoiceResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }
                if(d.getNt_choice_option() != null && !d.getNt_choice_option().equals("")){

                    // Option ids go into a separate list from the elements, so crearElemento gets
                    // them apart from the elements they belong to.
                    for (String strChoicesOpcion : d.getNt_choice_option().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strChoicesOpcion));
                        n.setElementoNombre("NtFormChoiceResponse");
                        dependenciasOpciones.add(n);

                    }

                }

                if(d.getNt_image() != null && !d.getNt_image().equals("")){

                    for (String strImagenes : d.getNt_image().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strImagenes));
                        n.setElementoNombre("NtFormImageResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }

                if(d.getNt_input_text() != null && !d.getNt_input_text().equals("")){

                    for (String strInputs : d.getNt_input_text().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strInputs));
                        n.setElementoNombre("NtFormInputResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }

                if(d.getNt_lista() != null && !d.getNt_lista().equals("")){

                    for (String strListas : d.getNt_lista().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strListas));
                        n.setElementoNombre("NtFormListResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }
                if(d.getNt_string() != null && !d.getNt_string().equals("")){

                    for (String strStrings : d.getNt_string().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strStrings));
                        n.setElementoNombre("NtFormStringResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }


            }

            // The result is a Set, so a choice that owns several listed options appears only once
            // here.
            Set<String> choices = this.obtenerChoiceDeChoiceOption(dependenciasOpciones);
            List<String> choicesNuevo = new ArrayList<>();

            //verificar si los choices tambien tienen elementos dependientes deben ser ocultos como todo el choice es ocultado
            for (String choice : choices){

                // Null entries in the set are skipped, so only real choice ids reach
                // Integer.valueOf.
                if (choice != null){
                    //hay que crear una opcion nueva pues los dos objetos necesitan elementoNombre y elemento id para funcionar de lo contrario no funcionan los metodos
                    NtDependencia choiceTem = new NtDependencia();
                    choiceTem.setElementoNombre("NtFormChoiceResponse");
                    choiceTem.setElementoId(Integer.valueOf(choice));
                    //validamos si el elemento choice que esta actualmente creado esta dentro de la dependencia donde se oculta entonces no se debe crear
                    if (getFormConstructor().existeDependentElement(choiceTem)){
                        //como contiene este choice dependientes entonces hay que ocultarle todas las options choices que contiene de ser necesario
                        this.OcultarTodosChoiceOption(choice);
                    }else{
                        //se crea si el elemento choice es dependiente
                        choicesNuevo.add(choice);
                    }
                }
            }
        // Only choices that are not already registered as dependent are passed on as new. The
        // row/column arguments are fixed at 0 and the parent type at "lista".
        crearElemento(dependenciasElementosCreados, dependenciasOpciones, idElementoLista, "lista",0,0,choicesNuevo, idItem);
    }

    /**
     * Hides every element whose padresId contains elementoId as a whole comma-separated token. It
     * then calls itself for each collected option id, so hiding cascades down the tree. This ends
     * only if the parent links contain no cycle; a cycle would recurse without limit.
     */
    public void ocultarHijosListas(String elementoId){
        List<NtDependencia> hijosOcultarListas = new LinkedList<>();
        List<NtDependencia> hijosOcultarOpcionesListas = new LinkedList<>();

        //choice
        if (form.getChoiceList() != null){
            for (NtFormChoiceResponse obje: form.getChoiceList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            // Comparison is by whole token. With padres "12,5", elementoId "12" or
                            // "5" matches but "1" does not. A token with a surrounding space never
                            // matches.
                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getChoice_id());
                                n.setElementoNombre("NtFormChoiceResponse");
                                hijosOcultarListas.add(n);

                                //obteniendo las opciones de ese choice para sacar elementos como opciones choices por si alguno de ellos es dependiente y si existe
                                Set<String> idChoicesOpciones = this.choiceOptionDeChoice(String.valueOf(obje.getChoice_id()));

                                // A choice's options are hidden under that choice's id before the
                                // choice itself is hidden in the loop further down.
                                for (String idOpcion: idChoicesOpciones){

                                    NtDependencia d = new NtDependencia();
                                    d.setElementoId(Integer.valueOf(idOpcion));
                                    d.setElementoNombre("NtFormChoiceOptionResponse");
                                    hijosOcultarOpcionesListas.add(d);
                                    //ocultando primeramente las opciones choices
                                    getFormConstructor().hideDependentElement(obje.getChoice_id(), d);
                                }

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getChoice_id());
                            n.setElementoNombre("NtFormChoiceResponse");
                            hijosOcultarListas.add(n);
                            Set<String> idChoicesOpciones = this.choiceOptionDeChoice(String.valueOf(obje.getChoice_id()));

                            for (String idOpcion: idChoicesOpciones){

                                NtDependencia d = new NtDependencia();
                                d.setElementoId(Integer.valueOf(idOpcion));
                                d.setElementoNombre("NtFormChoiceResponse");
                                hijosOcultarOpcionesListas.add(d);
                                //ocultando primeramente las opciones choices
                                getFormConstructor().hideDependentElement(obje.getChoice_id(), d);
                            }
                        }

                    }
                }

                //choice_option
                List<NtFormChoiceOptionResponse> listaOption = obje.getChoice_option();
                // Every choice reaches this loop, not only those whose padresId is set. Each
                // choice must therefore carry a non-null option list, or this throws
                // NullPointerException.
                for (NtFormChoiceOptionResponse objeOption: listaOption){
                    String padresOption = objeOption.getPadresId();
                    // The null check is needed here because an option's padresId is not checked
                    // before this branch, unlike the element loops.
                    if (padresOption != null && padresOption.contains(",")){
                        String[] p = padresOption.split(",");

                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(objeOption.getChoice_option_id());
                                n.setElementoNombre("NtFormChoiceResponse");
                                //ocultando las opciones choice dependientes
                                getFormConstructor().hideDependentElement(obje.getChoice_id(), n);
                                hijosOcultarOpcionesListas.add(n);

                            }

                        }
                    }else{
                        if(padresOption != null && padresOption.equals(elementoId)) {

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(objeOption.getChoice_option_id());
                            n.setElementoNombre("NtFormChoiceResponse");
                            //ocultando las opciones choice dependientes
                            getFormConstructor().hideDependentElement(obje.getChoice_id(), n);
                            hijosOcultarOpcionesListas.add(n);

                        }

                    }
                }

            }
        }


        //Lista
        if (form.getListList() != null){
            for (NtFormListResponse obje: form.getListList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getList_id());
                                n.setElementoNombre("NtFormListResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getList_id());
                            n.setElementoNombre("NtFormListResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //Imagen
        if (form.getImageList() != null){
            for (NtFormImageResponse obje: form.getImageList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getImageId());
                                n.setElementoNombre("NtFormImageResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getImageId());
                            n.setElementoNombre("NtFormImageResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //Input
        if (form.getInputList() != null){
            for (NtFormInputResponse obje: form.getInputList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getInput_id());
                                n.setElementoNombre("NtFormInputResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getInput_id());
                            n.setElementoNombre("NtFormInputResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //String
        if (form.getStringList() != null){
            for (NtFormStringResponse obje: form.getStringList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getString_id());
                                n.setElementoNombre("NtFormStringResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getString_id());
                            n.setElementoNombre("NtFormStringResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //ocultando los elementos dependientes
        for (NtDependencia h : hijosOcultarListas){
            formConstructor.hideDependentElement(h);
        }

        //ocultando primero las opciones y luego viendo que elementos hijos tiene para ocultarlos
        for (NtDependencia u: hijosOcultarOpcionesListas){
            // The option id is turned back into a String because padresId tokens are compared as
            // strings.
            this.ocultarHijosListas(String.valueOf(u.getElementoId()));
        }
    }


    /**
     * Any exception from the DAO becomes null, not an empty list. Callers must tell "lookup
     * failed" (null) apart from "no dependencies" (empty).
     */
    public List<Dependencia> obtenerListaDependenciasBD(String token, int padre, int tipoPadre){

        try{
            return dependenciasDAO.findByFormPadre(token,padre,tipoPadre);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Same rule as above: null means the lookup threw.
     */
    public List<Dependencia> obtenerListaDependenciasTokenForm(String tokenForm){
        try{
            return dependenciasDAO.findByTokenForm(tokenForm);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Codes 3, 4 and 5 each show their matching text alert. Any other value draws the map dialog.
     * distance and radio are in meters: distance is labelled "metros", and radio is the radius
     * passed to Polygon.pointsAsCircle.
     */
    public void showMessageResultFormRestrictedValidation(int validatorResult, GeoPoint pointUser, GeoPoint pointRestricted, float distance, float radio){

        String message = null;

        if (validatorResult == 3){
            message = getString(R.string.msg_valid_location_point_georestricted);
        }

        if (validatorResult == 4){
            message = getString(R.string.msg_valid_radio_georestriction);
        }

        if (validatorResult == 5){
            message = getString(R.string.msg_valid_config_georestricted);
        }

        if (message != null)
            createFormPreviousMessageAlert(message,true,this).show();
        else{

            Context ctx = getApplicationContext();
            // osmdroid reads its settings from the shared preferences. This load has to happen
            // before the MapView starts fetching tiles.
            Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
            final Dialog customDialogGeorestriction = new Dialog(this);
            customDialogGeorestriction.setContentView(R.layout.custom_dialog_box_georestricted);
            customDialogGeorestriction.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            customDialogGeorestriction.getWindow().setBackgroundDrawable(getDrawable(R.drawable.custom_dialog_bg));
            // The dialog can only be closed with the OK button, not by back or by tapping outside.
            customDialogGeorestriction.setCancelable(false);

            Button buttonOkGeorestricted = customDialogGeorestriction.findViewById(R.id.buttonOkGeorestricted);

            buttonOkGeorestricted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialogGeorestriction.dismiss();
                }
            });

            // The map is set up after show(). This works because the dialog's content view is
            // already set, so findViewById finds it.
            customDialogGeorestriction.show();

            MapView map = customDialogGeorestriction.findViewById(R.id.map_geo_restricted);

            map.setTileSource(TileSourceFactory.MAPNIK);

            map.setBuiltInZoomControls(true);
            map.setMultiTouchControls(true);


            DisplayMetrics dm = getResources().getDisplayMetrics();
            ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(map);
            mScaleBarOverlay.setCentred(true);
            // With setCentred(true) the offset marks the bar's center. On a 1080 px wide screen
            // this is x = 540, y = 10 px from the top.
            mScaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10);
            map.getOverlays().add(mScaleBarOverlay);

            IMapController mapController = map.getController();
            // This zoom is only a starting value; the posted zoomToBoundingBox below replaces it
            // once the view is laid out.
            mapController.setZoom(9.5);

            //configurando el radio alrededor del punto establecido para la geo restriccion

            ArrayList<GeoPoint> circle = Polygon.pointsAsCircle(pointRestricted, radio);
            Polygon newPolygonOrg =  new Polygon(map);
            newPolygonOrg.setPoints(circle);
            // A null info window means tapping the circle opens no popup; the line and distance
            // label do the same.
            newPolygonOrg.setInfoWindow(null);
            newPolygonOrg.getFillPaint().setColor(getResources().getColor(R.color.georestricted_radio_color));
            newPolygonOrg.setStrokeWidth(3.0f);
            newPolygonOrg.setStrokeColor(getResources().getColor(R.color.georestricted_radio_color_stroke));
            map.getOverlays().add(newPolygonOrg);

            Marker startMarker = new Marker(map);
            startMarker.setPosition(pointRestricted);
            // Anchor 0.5/0.5 centers the icon on the coordinate instead of placing its bottom edge
            // there.
            startMarker.setAnchor(0.5f, 0.5f);
            startMarker.setIcon(getResources().getDrawable(R.drawable.icon_georestricted_target));
            startMarker.setTitle("Ubicación objetivo");

            map.getOverlays().add(startMarker);

            Polyline line = new Polyline();
            List<GeoPoint> gp = new ArrayList<>();
            gp.add(pointRestricted);
            gp.add(pointUser);

            line.setWidth(2.0f);

            line.setPoints(gp);
            line.setInfoWindow(null);
            map.getOverlays().add(line);


            //rotulo con la distancia, usando un marcador de texto
            Marker tagDistance  = new Marker(map);
            // Removing the icon leaves only the text from setTextIcon, so the marker acts as a
            // label.
            tagDistance.setIcon(null);
            // "%.2f" uses the default locale, so 1234.567 shows as "1234.57 metros" or "1234,57
            // metros" depending on the device.
            tagDistance.setTextIcon(String.format("%.2f",distance) + " metros");
            // The label sits at the plain average of the two coordinates. For example, latitudes
            // -33.0 and -33.2 give -33.1, and longitudes -70.6 and -70.8 give -70.7.
            tagDistance.setPosition(new GeoPoint((pointUser.getLatitude() + pointRestricted.getLatitude()) / 2,(pointUser.getLongitude() + pointRestricted.getLongitude()) / 2));
            tagDistance.setInfoWindow(null);
            map.getOverlays().add(tagDistance);

            //dibujando el marcador con la ubicacion del usuario
            Marker startMarker2 = new Marker(map);
            startMarker2.setPosition(pointUser);
            startMarker2.setAnchor(0.5f, 0.5f);
            startMarker2.setIcon(getResources().getDrawable(R.drawable.icon_georestricted_user));
            startMarker2.setTitle("Mi ubicación");

            map.getOverlays().add(startMarker2);

            List<GeoPoint> geoPoints = new ArrayList<>();
            geoPoints.add(pointUser);
            geoPoints.add(pointRestricted);

            // The box spans exactly the user and target points, so both markers fit on screen.
            final BoundingBox box = BoundingBox.fromGeoPoints(geoPoints);

            // Posted to the map's queue so it runs after layout. Before layout the view has no
            // width or height to fit the box into. The 100 px border keeps the markers off the
            // edges.
            map.post(new Runnable() {
                @Override
                public void run() {
                    map.zoomToBoundingBox(box,false,100);
                }
            });
            // Closes any info window a marker may have opened, so the dialog starts with no popup
            // showing.
            InfoWindow.closeAllInfoWindowsOn(map);
        }

    }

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
        formularioRespuesta.setCreatedAt(getTrueTime(this));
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
        formularioRespuesta.setCreatedAt(getTrueTime(this));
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
        formularioRespuesta.setCreatedAt(getTrueTime(this));
        formularioRespuesta.setUrlResponse(urlResponse);
        formularioRespuesta.setUrlPdf(urlPdf);
        return formularioRespuesta;
    }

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
        Date responseTime = BaseActivity.getTrueTime(this);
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
                            if (input.getInput_tipo() == NtFormInputResponse.MONEY_NO_FORMAT || input.getInput_tipo() == NtFormInputResponse.MONEY_FORMAT) {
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
                            if (input.getInput_tipo() == NtFormInputResponse.IMAGEN_INTERNA
                                    || input.getInput_tipo() == NtFormInputResponse.IMAGEN
                                    || input.getInput_tipo() == NtFormInputResponse.FIRMA
                                    || input.getInput_tipo() == NtFormInputResponse.PDF417
                                    || input.getInput_tipo() == NtFormInputResponse.DETECCION_OBJETOS_IMAGENES) {
                                inputResponse.setHasFile(true);
                            }
                            inputResponse.setListResumenTitle(input.getListResumenTitle());
                            formUserResponse.getInputResponseList().add(inputResponse);
                            //Archivos pendientes de subir (excepto tipos 10, 28 y 22) a los que se agrega marca de agua
                            if (_uploaderManager.checkIfHasFileToUpload(inputResponse) && (inputResponse.isUploaded() == false) && input.getInput_tipo() != NtFormInputResponse.FIRMA && input.getInput_tipo() != NtFormInputResponse.PDF417 && input.getInput_tipo() != NtFormInputResponse.IMAGEN_INTERNA) {
                                // Imagen tipo 3 tomada desde la galería
                                if(input.getInput_tipo() == NtFormInputResponse.IMAGEN && input.getInputImageFromGallery() == 1 && input.getValue() != null && input.getValue().contains("_interna_")){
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
                                    for(NtFormChoiceOptionResponse choiceOption : formChoiceResponse.getChoice_option()) {
                                        int id = choiceOption.getChoice_option_id();
                                        if (value.equals(String.valueOf(id))) {
                                            if (choiceOption.getChoice_option_resume_value() != null && !choiceOption.getChoice_option_resume_value().isEmpty()) {
                                                formChoiceOptionUserResponse.setChoice_option_resume_value(choiceOption.getChoice_option_resume_value());
                                            }
                                            formChoiceOptionUserResponse.setNombre(choiceOption.getChoice_option_titulo());
                                            formChoiceOptionUserResponse.setDependenciaNumHijos(choiceOption.getDependenciaNumHijos());
                                            break;
                                        }

                                    }
                                }
                                formUserResponse.getChoiceResponseList().add(formChoiceOptionUserResponse);
                                //marcaAgua
                                if(formChoiceResponse != null && formChoiceOptionUserResponse.getNombre() != null){
                                    // Only choices of choice_tipo 3 feed the watermark, and only
                                    // options whose name was resolved.
                                    if(formChoiceResponse.getChoice_tipo() == NtFormChoiceResponse.UNIQUE){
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
            if (getSettings()!= null && getSettings().getLastLocationTime() != 0 && (BaseActivity.getTrueTime(this).getTime() - getSettings().getLastLocationTime()) <= 120000L) {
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

    /**
     * Se dibuja la marca de agua de texto sobre la imagen
     *
     * @param imageURI
     * @param date
     * @param user
     * @param valores
     */
    public void addMarcaAguaByLocalPath(String imageURI, String date, String user, LinkedHashMap<String, String> valores) {
        try {
            if (imageURI.startsWith("http") || imageURI.contains("velvelio/user_upload")) {
                // Imagenes descargadas no debe ser procesado a estas alturas
                return;
            }
            File file = new File(imageURI);
            if (file.exists()) {
                ExifInterface ei = new ExifInterface(imageURI);
                try {
                    // A file already tagged by this method is left alone, so repeated calls never
                    // stamp the same image twice.
                    String software = ei.getAttribute(ExifInterface.TAG_SOFTWARE);
                    if (ei.getAttribute(ExifInterface.TAG_SOFTWARE) != null) {
                        if (software.equals("velvelioWaterMark")) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Si disableDateTimeOnImages está activo no se agrega la marca de agua
                if (form != null && form.getDisableDateTimeOnImages() != null && form.getDisableDateTimeOnImages()) {
                    return;
                }
                Bitmap workingBitmap = BitmapFactory.decodeFile(imageURI,
                        new BitmapFactory.Options());
                // The bitmap is decoded before this stream is opened because opening a
                // FileOutputStream on the same path truncates the file to zero bytes.
                FileOutputStream fos = new FileOutputStream(file);
                NtWaterMarkImageConfig ntWaterMarkImageConfig = form.getNtWaterMarkImageConfig();
                float scale;
                // The size falls back to "medium" when the config or its size is null. Any unknown
                // size value also gets the medium factor.
                switch (ntWaterMarkImageConfig != null && ntWaterMarkImageConfig.getSize() != null ? ntWaterMarkImageConfig.getSize() : "medium") {
                    case "small":
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.20f;
                        break;
                    case "medium":
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.25f;
                        break;
                    case "large":
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.35f;
                        break;
                    default:
                        // Se define el tamaño del tesxto en relacón al ancho del bitmap
                        scale = 0.25f;
                }
                // Se crea una copia tipo mutable
                Bitmap bitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                // String to watermark the image
                String text;
                if(form != null && form.getMessageOnImages() != null){
                    // "no message" turns the first line off, so the date moves up to the first
                    // line in the else branch below.
                    if(form.getMessageOnImages().equals("no message"))
                        text = "";
                    else
                        text = form.getMessageOnImages();
                } else {
                    text = "brand.example";
                }
                Typeface type = Typeface.createFromAsset(
                        getAssets(), "fonts/Roboto-Bold.ttf");
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.YELLOW);
                paint.setTypeface(type);
                paint.setTextAlign(Paint.Align.LEFT);
                Rect rectText = new Rect();
                paint.getTextBounds(text, 0, text.length(), rectText);
                // Text size scales with the image width. A 4000 px wide image at "medium" (0.25)
                // gives ratio 10, so the text is 80 px and the left margin is 5 * 10 = 50 px. At
                // "large" the text is 112 px.
                double ratio = ((double) canvas.getWidth() * scale) / (double) 100;
                int ajusteMargenLateral=5;
                paint.setTextSize((float) (8 * ratio));
                String colorHex = null;
                // A custom colour is used only when it contains '#'. Otherwise the yellow set
                // above stays.
                if(ntWaterMarkImageConfig != null && ntWaterMarkImageConfig.getColorHex() != null && ntWaterMarkImageConfig.getColorHex().contains("#")){
                    colorHex = ntWaterMarkImageConfig.getColorHex();
                }
                // Color de la letra por defecto amarillo
                if(colorHex != null){
                    paint.setColor(Color.parseColor(colorHex));
                }
                // Altura de la primera entrada
                int yPos = (int) (8 + ( (paint.descent() - paint.ascent())));
                float yPad=4;
                if (text != null && ! text.equals("")) {
                    // Mensaje en la primera linea y la fecha debajo
                    canvas.drawText(text, ajusteMargenLateral * (float) ratio, yPos, paint);
                    yPos = addNextTextToCanvasFitHeight(yPad, ajusteMargenLateral, date, paint, canvas, yPos, ratio);
                } else {

                    canvas.drawText(date, ajusteMargenLateral * (float) ratio, yPos, paint);
                }
                // Adicionando la parte de imegen agregar (add) usuario
                if (ntWaterMarkImageConfig != null && ntWaterMarkImageConfig.isAddUser()) {
                    if (user != null) {
                        yPos = addNextTextToCanvasFitHeight(yPad, ajusteMargenLateral, user, paint, canvas, yPos, ratio);
                    }
                }
                // Se imprime en la imagen cada valor de la respuesta (etiqueta : valor)
                for (Map.Entry<String, String> entry : valores.entrySet())
                {
                    // Se omiten las entradas con clave o valor vacios
                    if(entry.getKey() != null && !entry.getKey().isEmpty() && entry.getValue() != null && !entry.getValue().isEmpty()) {
                        yPos = addNextTextToCanvasFitHeight(yPad, ajusteMargenLateral, entry.getKey() + " : " + entry.getValue(), paint, canvas, yPos, ratio);
                    }
                }
                // Quality 100 keeps recompression loss as low as JPEG allows, since the original
                // file is replaced.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The marker is written after the JPEG is rewritten, because compress produces a
                // new file without it. saveAttributes writes the attributes read earlier, plus
                // this tag, into that new file, so a later call returns at the TAG_SOFTWARE check.
                try {
                    // Attribute to identified when an image already been watermarked
                    ei.setAttribute(ExifInterface.TAG_SOFTWARE, "velvelioWaterMark");
                    ei.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the baseline down by yPad plus one line height and then draws, so the text sits below
     * the previous line. It returns the new baseline for the next call. For example, yPos 90 with
     * a line height of 94 and yPad 4 gives 188.
     */
    public int addNextTextToCanvasFitHeight(float yPad, float xPosA, String text, Paint paint, Canvas canvas, int yPos, double ratio){
        Rect rectText = new Rect();
        paint.getTextBounds(text, 0, text.length(), rectText);
        yPos = yPos + (int) (yPad + (paint.descent() - paint.ascent()));
        canvas.drawText(text, xPosA * (float) ratio, yPos, paint);

        return yPos;
    }

    /**
     * Dispara un proceso asincrono para llamar un webservice para obtener respuesta booleana de si el mensaje de advertencia debe ser mostrado o no
     *
     * @param token
     * @param previousMessageValidation
     */
    public void validatePreviousMessage(final String token, PreviousMessageValidation previousMessageValidation) {
        final String message = previousMessageValidation.getMessage() != null ? previousMessageValidation.getMessage() : "Sin mensaje configurado";
        final String url = previousMessageValidation.getUrl() != null ? previousMessageValidation.getUrl() : null;
        // Server validation runs only when both a URL and the validationByUrl flag are present.
        // onFalsePreventResponse is ignored otherwise.
        boolean executeValidationAsync = url != null && previousMessageValidation.isValidationByUrl() ? true : false;
        final boolean onFalsePreventResponse = executeValidationAsync && previousMessageValidation.isOnFalsePreventResponse();
        final String noInternetConnectionMessage = previousMessageValidation.getNoInternetConnectionMessage() != null ? previousMessageValidation.getNoInternetConnectionMessage() : "No se pudo establecer conexión";

        if (executeValidationAsync) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                ProgressDialog pDialog = null;

                @Override
                protected void onPreExecute() {
                    // The dialog is created in onPreExecute on the UI thread, so onPostExecute can
                    // always dismiss it.
                    pDialog = new ProgressDialog(contexto);
                    pDialog.setMessage(getString(R.string.information_request));
                    pDialog.show();
                }

                @Override
                protected String doInBackground(Void... arg0) {
                    SincronizacionConexion sincronizacionConexion = new SincronizacionConexion(contexto);
                    return sincronizacionConexion.requestValidationForPreviousMessage(token, url);
                }

                @Override
                protected void onPostExecute(String valid) {
                    pDialog.dismiss();
                    // Only the exact text "false" shows the configured message. "true" shows
                    // nothing. Anything else, including null, is treated as a connection failure
                    // and shows the no-connection message.
                    if (valid != null && valid.equals("false")) {
                        if (onFalsePreventResponse) {
                            // Alert no accept operation
                            AlertDialog.Builder builder = createFormPreviousMessageAlert(message, false, contexto);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Alert accept operation
                            AlertDialog.Builder builderAccept = createFormPreviousMessageAlert(message, true, contexto);
                            AlertDialog alertAccept = builderAccept.create();
                            alertAccept.show();
                        }
                    } else if (valid != null && valid.equals("true")) {
                        // Do nothing no problem for continue with the form
                    } else {
                        if (onFalsePreventResponse) {
                            // Si no se puede establecer conexion y onFalsePreventResponse esta activado no se puede continuar con el formulario
                            AlertDialog.Builder builder = createFormPreviousMessageAlert(noInternetConnectionMessage, false, contexto);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Alert accept operation
                            AlertDialog.Builder builderAccept = createFormPreviousMessageAlert(noInternetConnectionMessage, true, contexto);
                            AlertDialog alertAccept = builderAccept.create();
                            alertAccept.show();
                        }
                    }
                }
            };
            task.execute();
        }
        // No need to validate by URL
        else {
            AlertDialog.Builder builder = createFormPreviousMessageAlert(message, true, contexto);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void validatePreviousMessageGeoRestriction(NtFormGeoRestriction ntFormGeoRestriction) {
        final String message = ntFormGeoRestriction.getPreviousMessage() != null ? ntFormGeoRestriction.getPreviousMessage() : "Sin mensaje configurado";
        boolean allowContinue = true;
        AlertDialog.Builder builder = createFormPreviousMessageAlert(message, allowContinue, contexto);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public AlertDialog.Builder createFormPreviousMessageAlert(String message, boolean allowContinue, Context context) {
        AlertDialog.Builder builder = standardAlertBuilder();
        builder.setMessage(message);
        // The dialog cannot be dismissed with back, so the user must press its button. When
        // allowContinue is false, that button closes the activity.
        builder.setCancelable(false);
        if (allowContinue) {
            // Alert accept operation
            builder.setNeutralButton(R.string.btn_aceptar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
        } else {
            // Alert no accept operation: se cierra el formulario
            builder.setNegativeButton(R.string.btn_aceptar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
        }
        return builder;
    }

    public void saveEntryDateForm(String token) {
        Date date = new Date();
        try {
            // Falls back to the device clock if true time cannot be obtained.
            date = BaseActivity.getTrueTime(this);
        } catch (Exception e) {
            date = new Date();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token_entry_form", token);
        editor.putLong("date_entry_form", date.getTime());
        // commit writes synchronously, so the entry token and date are stored before this returns.
        editor.commit();
    }

    public boolean isBackgroundLocationCaptureAction(int geolocalizadaType, int formType) {
        // Form types 2 and 100 skip capture and let the result go on to the items.
        if (formType == 2) {
            // no location accesible action. assume location is populated
            return true;
        }
        if (formType == 100) {
            // no location accesible action. assume location is populated
            return true;
        }
        // The flag is set before the GPS check, so it stays true even when the method returns
        // false because GPS is off.
        if (geolocalizadaType == 3 || geolocalizadaType == FORM_GEORESTRICTED) {
            // force capture location for these geolocation types
            LOCATION_BACKGROUND_ACTIVE = true;

            if (!checkGps()) {
                return false;
            }
            // This replaces backgroundLocationPoint before isFormGeoRestrictedLocationAction reads
            // it.
            captureLocationBackground();

        }
        // Valid action. Forward calling onActivityResult to items
        return true;
    }

    public boolean hasValidRadio() {
        return ntFormGeoRestriction != null && ntFormGeoRestriction.getRadio() != null;
    }

    public boolean hasValidLocationForThePoint() {
        // Location Point
        return ntFormGeoRestriction != null && ntFormGeoRestriction.getLat() != null && ntFormGeoRestriction.getLon() != null;
    }

    public boolean isFormGeoRestrictedLocationAction(int geolocalizadaType, int formType) {
        // Result codes
        final int LOCATION_NOT_AVAILABLE = 0;
        final int ZONE_ALLOWED = 2;
        final int ZONE_NOT_ALLOWED = 1;
        final int NO_LOCATION_POINT_FOR_ANALYZE = 3;
        final int NO_RADIO_FOR_ANALYZE = 4;
        final int NO_FORM_GEO_RESTRICTION = 5;


        // Indexes of resultsFormGeoRestrictedValidation
        final int RESULT = 0;
        final int FIRST_GEOPOINT = 1;
        final int DISTANCE = 2;
        final int SECOND_GEOPOINT = 3;
        final int RADIO = 4;

        // Results are reset on every call. RADIO stays null unless a distance is actually
        // computed.
        resultsFormGeoRestrictedValidation = new Object[5];
        resultsFormGeoRestrictedValidation[RESULT] = LOCATION_NOT_AVAILABLE;
        resultsFormGeoRestrictedValidation[FIRST_GEOPOINT] = new GeoPoint(0, 0);
        resultsFormGeoRestrictedValidation[DISTANCE] = 0;
        resultsFormGeoRestrictedValidation[SECOND_GEOPOINT] = new GeoPoint(0, 0);

        // Form types 2 and 100, and geolocation types other than 4, are not geo checks, so they pass
        // without evaluation.
        if (formType == 2) {
            return true;
        }
        if (formType == 100) {
            return true;
        }
        if (geolocalizadaType != FORM_GEORESTRICTED) {
            return true;
        }

        validateGeoListForGeoRestrictedForm();

        // Reached only for geolocalizadaType 4. A missing restriction lets the form continue. A
        // restriction without a radius or centre blocks it and records why.
        if (ntFormGeoRestriction == null || !(ntFormGeoRestriction.getLat() != null && ntFormGeoRestriction.getLon() != null && ntFormGeoRestriction.getRadio() != null)) {
            if (ntFormGeoRestriction == null) {
                // NtFormGeoRestriction is missing
                return true;
            }
            if (!hasValidRadio()) {
                // 4: no radio available for use on circle calculation
                resultsFormGeoRestrictedValidation[RESULT] = NO_RADIO_FOR_ANALYZE;
            } else if (!hasValidLocationForThePoint()) {
                // 3: no center provided
                resultsFormGeoRestrictedValidation[RESULT] = NO_LOCATION_POINT_FOR_ANALYZE;
            } else {
                // 5: restriction could not be evaluated
                resultsFormGeoRestrictedValidation[RESULT] = NO_FORM_GEO_RESTRICTION;
            }
            return false;
        }

        try {
            VelvelioLocationPoint pointForAnalyze = null;
            // The background point is used only when the location capture flag was set by
            // isBackgroundLocationCaptureAction.
            if (LOCATION_BACKGROUND_ACTIVE) {
                pointForAnalyze = backgroundLocationPoint;
            }

            // validar backgroundLocationPoint no viene con valores
            if (pointForAnalyze == null
                    || pointForAnalyze != null && pointForAnalyze.getLatitude() == 0 && pointForAnalyze.getLongitude() == 0) {
                // traer el ultimo punto capturado previamente si la diferencia de tiempo desde la ultima captura es una ventana menor a 30 seg
                if (getSettings() != null && getSettings().getLastLocationTime() != 0
                        && getTrueTime(this).getTime() - getSettings().getLastLocationTime() <= 30 * 1000) {
                    // Falls back to the last stored fix only if it is at most 30 000 ms old by
                    // true time.
                    pointForAnalyze =
                            new VelvelioLocationPoint(getSettings().getLastLocationLatitude(), getSettings().getLastLocationLongitude(), 0,
                                    getSettings().getLastLocationAccuracy());
                }
            }
            if (pointForAnalyze == null) {
                return false;
            }
            double geoLat = 0;
            double geoLon = 0;
            float distance = 0;
            float radio = 0;

            // A lat or lon that cannot be parsed throws, and the catch below reports
            // LOCATION_NOT_AVAILABLE.
            geoLat = Double.parseDouble(ntFormGeoRestriction.getLat());
            geoLon = Double.parseDouble(ntFormGeoRestriction.getLon());
            // intValue drops any fraction, so a radius of 150.9 is compared as 150.
            radio = ntFormGeoRestriction.getRadio().intValue();
            resultsFormGeoRestrictedValidation[FIRST_GEOPOINT] = new GeoPoint(pointForAnalyze.getLatitude(), pointForAnalyze.getLongitude());
            resultsFormGeoRestrictedValidation[SECOND_GEOPOINT] = new GeoPoint(geoLat, geoLon);


            float distancia[] = new float[2];
            // The distance is in metres. A point exactly on the circle (distance == radio) counts
            // as inside.
            Location.distanceBetween(geoLat, geoLon, pointForAnalyze.getLatitude(), pointForAnalyze.getLongitude(),
                    distancia);
            distance = distancia[0];
            resultsFormGeoRestrictedValidation[DISTANCE] = distance;
            resultsFormGeoRestrictedValidation[RADIO] = radio;
            if (distance <= radio) {
                // point is inside allowed range
                resultsFormGeoRestrictedValidation[RESULT] = ZONE_ALLOWED;
                return true;
            } else {
                // point is outside allowed range
                resultsFormGeoRestrictedValidation[RESULT] = ZONE_NOT_ALLOWED;
                return false;
            }

        } catch (Exception e) {
            // 0: location not available
            resultsFormGeoRestrictedValidation[RESULT] = LOCATION_NOT_AVAILABLE;
            return false;
        }
    }

    public void captureLocationBackground() {
        VelvelioLocation velvelioLocation = new VelvelioLocation(this, this.settings);
        try {
            // Listening is stopped as soon as one point has been taken.
            velvelioLocation.startListeningLocation();
            backgroundLocationPoint = velvelioLocation.nextPointOptimized();
            velvelioLocation.stopListening();
        } catch (ListeningLocationDisabledException e1) {
            // The checked exception is rethrown unchecked, so callers get a RuntimeException when
            // location listening is disabled.
            throw new RuntimeException(e1);
        }
        if (backgroundLocationPoint == null) {
            // punto vacio para indicar que no se obtuvo ubicacion
            backgroundLocationPoint = new VelvelioLocationPoint(0, 0, 0, 0);
        }

    }

    /**
     * Verifica si el GPS está encendido
     */
    public boolean checkGps() {

        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Only the GPS provider is checked. Network location being on does not count.
        if ((manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            // GPS OK...
            return true;
        } else {
            // GPS NO ENCENDIDO, se informa y se presenta para encenderlo
            AlertDialog.Builder builder = standardAlertBuilder();
            builder.setMessage(R.string.txt_listening_location_disabled);
            builder.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Se activa la ubicación en la configuración y se abren los ajustes de ubicación del sistema
                    getSettings().enableLocation();
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            // Returns false right away while the dialog is still showing. The caller does not wait
            // for the user's choice.
            return false;
        }
    }

    public boolean isWorkflowInfo(LinearLayout item) {
        try {
            TextView workFlowTitle = (TextView) item.findViewById(R.id.workflow_title);
            if (workFlowTitle != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSendButton(LinearLayout item) {
        try {
            Button btnSend = (Button) item.findViewById(R.id.sendingButton);
            if (btnSend != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean initWorkflowMinimize() {
        try {
            List<LinearLayout> list = new ArrayList<LinearLayout>();
            List<LinearLayout> listInfos = new ArrayList<LinearLayout>();
            boolean finish = false;
            // Children are scanned in layout order. After the first unanswered item, nothing more
            // is collected, including later workflow infos.
            for (int i = 0; i < this.formItemList.getChildCount(); i++) {
                if (!finish) {
                    View childView = this.formItemList.getChildAt(i);
                    if ((childView instanceof LinearLayout)) {
                        LinearLayout child = (LinearLayout) childView;
                        if (child.getTag() == null && isWorkflowInfo(child)) {
                            listInfos.add(child);
                        } else {
                            // Children without a label_responded view count as answered and are
                            // hidden.
                            TextView labelResponded = (TextView) child.findViewById(R.id.label_responded);
                            if (labelResponded != null && !labelResponded.getText().equals(getString(R.string.compareTextWorkflowResponded))) {
                                // Se interrumpe la busqueda de componentes por que se llego a un dato sin respuesta
                                finish = true;
                            } else {
                                list.add(child);
                            }
                        }
                    }
                }
            }
            // Se ocultan los componentes ya respondidos
            for (LinearLayout component : list) {
                component.setVisibility(View.GONE);
            }

            /*Mantenemos siempre el ultimo informativo visible*/
            for (int cont = 0; cont < listInfos.size() - 1; cont++) {
                LinearLayout item = listInfos.get(cont);
                item.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean initWorkflowMinimizeValidateLastWorkflow() {
        try {
            List<LinearLayout> list = new ArrayList<LinearLayout>();
            List<LinearLayout> listLastWorkflow = new ArrayList<LinearLayout>();

            int childCount = this.formItemList.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = this.formItemList.getChildAt(i);
                if ((childView instanceof LinearLayout)) {
                    LinearLayout child = (LinearLayout) childView;
                    // An untagged workflow info starts a new group. The previous group is queued
                    // for hiding whether or not it was answered.
                    if (child.getTag() == null && isWorkflowInfo(child)) {
                        // Hay un nuevo informativo de flujo
                        list.addAll(listLastWorkflow);
                        listLastWorkflow.clear();
                    }
                    // The send button is never put in a group, so it is never hidden.
                    if (!isSendButton(child)) {
                        listLastWorkflow.add(child);
                    }
                }
            }
            // The last group is hidden only when every item in it has been answered.
            if (!processHasNotResponded(listLastWorkflow)) {
                list.addAll(listLastWorkflow);
            }
            if (list.size() > 0) {
                // The button's tag holds the hidden list, which showHideMinimizeWk reads back.
                LinearLayout newMinimizeView = (LinearLayout) LinearLayout.inflate(this, R.layout.f_minimize_workflow, null);
                Button minimizeButton = (Button) newMinimizeView.findViewById(R.id.minimizeButton);
                minimizeButton.setTag(list);
                // The insert index equals the number of hidden items. This places the toggle right
                // after them when they are the leading children.
                this.formItemList.addView(newMinimizeView, list.size());
            }
            for (LinearLayout component : list) {
                component.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void showHideMinimizeWk(View btn) {
        if (btn.getId() == R.id.minimizeButton) {
            Button showHideBtn = (Button) btn;
            // The button text is the toggle state. Expanding and collapsing depend on it matching
            // these string resources exactly.
            if (showHideBtn.getText().equals(getString(R.string.btn_minimize_wk))) {
                // mostrar el flujo expandido
                @SuppressWarnings("unchecked")
                List<LinearLayout> list = (List<LinearLayout>) showHideBtn.getTag();
                for (LinearLayout component : list) {
                    component.setVisibility(View.VISIBLE);
                }
                showHideBtn.setText(R.string.btn_minimize_wk_hide);
            } else {
                // Ocultar el flujo expandido
                @SuppressWarnings("unchecked")
                List<LinearLayout> list = (List<LinearLayout>) showHideBtn.getTag();
                for (LinearLayout component : list) {
                    component.setVisibility(View.GONE);
                }
                showHideBtn.setText(R.string.btn_minimize_wk);
            }
        }
    }

    /**
     * Verifica que el flujo asociado haya sido respondico o no
     *
     * @param list
     * @return
     */
    boolean processHasNotResponded(List<LinearLayout> list) {
        // An empty list counts as answered. Workflow info items and items without label_responded
        // are skipped.
        if (list.size() > 0) {
            for (LinearLayout component : list) {
                if (!isWorkflowInfo(component)) {
                    TextView labelResponded = (TextView) component.findViewById(R.id.label_responded);
                    if (labelResponded != null && !labelResponded.getText().equals(getString(R.string.compareTextWorkflowResponded))) {
                        // Se llego a un dato sin respuesta
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * False as soon as an option has no parents and its trimmed title is not "sr*"; options titled
     * "sr*" are ignored. An empty option list gives true.
     */
    boolean hijosConDependencia(NtFormChoiceResponse choiceResponse){
        List<NtFormChoiceOptionResponse> choiceOptions = choiceResponse.getChoice_option();
        for (NtFormChoiceOptionResponse choiceOption : choiceOptions) {
            if(choiceOption.getDependenciaNumPadres() == 0 && !choiceOption.getChoice_option_titulo().trim().equals("sr*"))
                return false;
        }
        return true;
    }

    /**
     * True if any option is explicitly selected; a null selection counts as not selected. An empty
     * list gives false.
     */
    boolean hijosConChoiceSeleccionado(NtFormChoiceResponse choiceResponse){
        List<NtFormChoiceOptionResponse> choiceOptions = choiceResponse.getChoice_option();
        for (NtFormChoiceOptionResponse choiceOption : choiceOptions) {
            if(choiceOption.getChoiceOptionSelected() != null && choiceOption.getChoiceOptionSelected())
                return true;
        }
        return false;
    }

    /**
     * Starts creation without waiting for it to finish.
     */
    public void crearElemento(List<NtDependencia> dependencias, List<NtDependencia> dependenciasOption, int idElemento, String tipoElemento, int choiceOptionId, int totalLista, List<String> listaChoiceOcultar, int idListaItemHilo) {
        // The counter increases in visit, auto-select, draft and response views only.
        if(visitaAutoseleccion || visita || vistaBorrador || vistaRespuesta)
            creandoElementoVisitaAutoseleccion++;

        new crearItemFormulario(dependencias, dependenciasOption, idElemento, tipoElemento, choiceOptionId, totalLista, listaChoiceOcultar, idListaItemHilo).execute();
    }

    /**
     * Runs async when the checkbox is shown. When it is null or hidden, the calling thread blocks
     * on get() until the task finishes, and only that branch passes the checkbox to the task. Any
     * exception from the wait is swallowed, so the caller continues either way.
     */
    public void crearElemento(List<NtDependencia> dependencias, List<NtDependencia> dependenciasOption, int idElemento, String tipoElemento, int choiceOptionId, int totalLista, List<String> listaChoiceOcultar, int idListaItemHilo, CheckBox check) throws ExecutionException, InterruptedException {
        if(visitaAutoseleccion || visita || vistaBorrador || vistaRespuesta)
            creandoElementoVisitaAutoseleccion++;

        if(check != null && check.getVisibility() == View.VISIBLE)
            new crearItemFormulario(dependencias, dependenciasOption, idElemento, tipoElemento, choiceOptionId, totalLista, listaChoiceOcultar, idListaItemHilo).execute();
        else try {
            // Se espera a que termine la creacion antes de continuar
            new crearItemFormulario(dependencias, dependenciasOption, idElemento, tipoElemento, choiceOptionId, totalLista, listaChoiceOcultar, idListaItemHilo, check).execute().get();
        }catch (Exception ex){

        }
    }

    public Item guardarDependendiaItem(Item item, List<Dependencia> listaResult) {
        // Each dependency row writes its non-null columns to the matching child-id fields of the
        // item. The written value depends only on that row, so the last row with a given column
        // non-null determines the field. The same instance is returned.
        for (int j = 0; j < listaResult.size(); j++) {
            Dependencia dep = listaResult.get(j);
            if (dep.getNt_choice() != null) {
                if (item.getHijoChoiceId() != null) {
                    item.setHijoChoiceId(dep.getNt_choice());
                } else {
                    item.setHijoChoiceId("," + dep.getNt_choice());
                }
            }
            if (dep.getNt_choice_option() != null) {
                if (item.getHijoChoiceOptionId() != null) {
                    item.setHijoChoiceOptionId(dep.getNt_choice_option());
                } else {
                    item.setHijoChoiceOptionId("," + dep.getNt_choice_option());
                }
            }
            if (dep.getNt_image() != null) {
                if (item.getHijoImagenId() == null) {
                    item.setHijoImagenId(dep.getNt_image());
                } else {
                    item.setHijoImagenId("," + dep.getNt_image());
                }
            }
            if (dep.getNt_input_text() != null) {
                if (item.getHijoInputId() == null) {
                    item.setHijoInputId(dep.getNt_input_text());
                } else {
                    item.setHijoInputId("," + dep.getNt_input_text());
                }
            }
            if (dep.getNt_string() != null) {
                if (item.getHijoStringId() != null) {
                    item.setHijoStringId(dep.getNt_string());
                } else {
                    item.setHijoStringId("," + dep.getNt_string());
                }
            }
            if (dep.getNt_lista() != null) {
                if (item.getHijoListId() != null) {
                    item.setHijoListId(dep.getNt_lista());
                } else {
                    item.setHijoListId("," + dep.getNt_lista());
                }
            }
        }
        return item;
    }


    @Override
    public void selectListItem(View view) {
        // Re-entry guard: the flag is cleared before anything else so a second tap cannot open
        // another list screen. It is set back to true only on the empty-list and error paths here.
        // On success it stays false.
        if(entrarLista) {
            entrarLista = false;
            Intent intent;
            // The tapped view's grandparent must be a LinearLayout tagged with the
            // NtFormListResponse; any other layout fails on the casts.
            LinearLayout viewLayout = (LinearLayout) view.getParent().getParent();
            NtFormListResponse listResponse = (NtFormListResponse) viewLayout.getTag();

            if(listResponse.getItem() != null && listResponse.getItem().size()!=0 ) {
                getActivityListener().persistDataForResult(view);

                if (!loading.isShowing())
                    loading.show();
                intent = new Intent(this, ListViewActivity.class);

                try {
                    // The list is passed to ListViewActivity as JSON through settings, not as an
                    // intent extra. If serialisation or
                    // the start fails, a generic error is shown and the guard is re-armed.
                    getSettings().setListAux(Conexion.writeJson(listResponse));
                    startActivityForResult(intent, ActivityListener.INTENT_ITEM_SELECTION);
                } catch (Exception e) {
                    createSimpleAlert(getString(R.string.unknown_error), null, false).show();
                    entrarLista = true;
                }
            }else {
                createSimpleAlert("Debe seleccionar la opción anterior","Lista vacía", false).show();
                entrarLista = true;
            }
        }
    }

    protected boolean hasToBeSavedOffline() {
        // Types 5 and 100 are not saved offline; every other type is.
        return formType != 5
                && formType != 100;
    }

    public boolean shouldCloseOnException() {
        // Only type 2 keeps the activity open after an exception.
        return formType != 2;
    }


    public void crearInput(NtFormObject formObject, int tipoFormObject) {
        boolean notedActivity = false;
        // Dependent elements take focus when an existing response is opened or user interaction is
        // blocked.
        Boolean shouldDependentElementFocus = (getIntent().hasExtra("f_response_id") ||  getIntent().getBooleanExtra("block_user_interaction",false)) ? true : false;

        // Each branch adds the view only if no element of that type and id is registered yet. The
        // object is then appended to the matching list in form, created on first use, even when
        // the view was skipped.
        if (formObject instanceof NtFormInputResponse) {
            final NtFormInputResponse inputResponse = (NtFormInputResponse) formObject;
            // Marks the element named by the element_to_note_type/element_to_note_id extras. Both
            // extras must be present, and the type must be "nt_input" with the id equal to this
            // input.
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_input") && getIntent().getIntExtra("element_to_note_id",0) == inputResponse.getInput_id();
          // A positive counter is passed as text to addInput; otherwise null is passed.
          if(numeroContador > 0){
              NtDependencia dependencia = new NtDependencia("NtFormInputResponse", inputResponse.getInput_id());
                    if(!getFormConstructor().existeDependentElement(dependencia))
                        getFormConstructor().addInput(inputResponse, showTaskButton, shouldDependentElementFocus, notedActivity,String.valueOf(numeroContador));
            }else {
            NtDependencia dependencia = new NtDependencia("NtFormInputResponse", inputResponse.getInput_id());
                    if(!getFormConstructor().existeDependentElement(dependencia))
                        getFormConstructor().addInput(inputResponse, showTaskButton, shouldDependentElementFocus, notedActivity, null);
                }
            if(form.getInputList() == null){
                ArrayList<NtFormInputResponse> list = new ArrayList<>();
                form.setInputList(list);

            }
            form.getInputList().add(inputResponse);



        } else if (formObject instanceof NtFormChoiceResponse) {
            NtFormChoiceResponse choiceResponse = (NtFormChoiceResponse) formObject;
            NtDependencia dependencia = new NtDependencia();
            String datosDependencia="";
            if (tipoFormObject == 1) {
                    boolean isIndex = false;
                    // Builds a comma-separated list of ids for options that have no parents or are
                    // selected. For options 4 (no parents), 7 (selected) and 9 (has parents, not
                    // selected), datosDependencia becomes "4,7".
                    for (NtFormChoiceOptionResponse choiceOptionResponse : choiceResponse.getChoice_option()) {
                        if (choiceOptionResponse.getDependenciaNumPadres() == 0 || (choiceOptionResponse.getChoiceOptionSelected() != null && choiceOptionResponse.getChoiceOptionSelected())) {
                            if (isIndex == false) {
                                datosDependencia += choiceOptionResponse.getChoice_option_id();
                                isIndex = true;
                            } else {
                                datosDependencia += "," + choiceOptionResponse.getChoice_option_id();
                            }
                        }
                        // Dependency rows of type 2 are loaded for every option, not only the ones
                        // added to datosDependencia.
                        List<Dependencia> listaResult = obtenerListaDependenciasBD(tokenForm, choiceOptionResponse.getChoice_option_id(), 2);
                        // Whatever a field held before, the value written comes only from the
                        // current row, so the last row with a non-null column decides each field.
                        for (int j = 0; j < listaResult.size(); j++) {
                            Dependencia dep = listaResult.get(j);
                            if (dep.getNt_choice() != null) {
                                if (choiceOptionResponse.getHijoChoiceId() != null) {
                                    choiceOptionResponse.setHijoChoiceId(dep.getNt_choice());
                                } else {
                                    choiceOptionResponse.setHijoChoiceId("," + dep.getNt_choice());
                                }
                            }
                            if (dep.getNt_choice_option() != null) {
                                if (choiceOptionResponse.getHijoChoiceOptionId() != null) {
                                    choiceOptionResponse.setHijoChoiceOptionId(dep.getNt_choice_option());
                                } else {
                                    choiceOptionResponse.setHijoChoiceOptionId("," + dep.getNt_choice_option());
                                }
                            }
                            if (dep.getNt_image() != null) {
                                if (choiceOptionResponse.getHijoImagenId() == null) {
                                    choiceOptionResponse.setHijoImagenId(dep.getNt_image());
                                } else {
                                    choiceOptionResponse.setHijoImagenId("," + dep.getNt_image());
                                }
                            }
                            if (dep.getNt_input_text() != null) {
                                if (choiceOptionResponse.getHijoInputId() == null) {
                                    choiceOptionResponse.setHijoInputId(dep.getNt_input_text());
                                } else {
                                    choiceOptionResponse.setHijoInputId("," + dep.getNt_input_text());
                                }
                            }
                            if (dep.getNt_string() != null) {
                                if (choiceOptionResponse.getHijoStringId() != null) {
                                    choiceOptionResponse.setHijoStringId(dep.getNt_string());
                                } else {
                                    choiceOptionResponse.setHijoStringId("," + dep.getNt_string());
                                }
                            }
                            if (dep.getNt_lista() != null) {
                                if (choiceOptionResponse.getHijoListId() != null) {
                                    choiceOptionResponse.setHijoListId(dep.getNt_lista());
                                } else {
                                    choiceOptionResponse.setHijoListId("," + dep.getNt_lista());
                                }
                            }
                        }
                    }



            } else if (tipoFormObject == 2) {
                dependencia.setElementoId(choiceResponse.getChoice_id());
                dependencia.setElementoNombre("NtFormChoiceResponse");
                // Type 2 only processes a choice whose view is not registered yet; otherwise
                // nothing is added to the form here.
                if(!getFormConstructor().existeDependentElement(dependencia)) {
                notedActivity =  (getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_choice") && getIntent().getIntExtra("element_to_note_id",0) == choiceResponse.getChoice_id());
                for (NtFormChoiceOptionResponse choiceOptionResponse : choiceResponse.getChoice_option()) {
                    // Only options that declare children query their dependency rows.
                    if (choiceOptionResponse.getDependenciaNumHijos() > 0) {
                        List<Dependencia> listaResult = obtenerListaDependenciasBD(tokenForm, choiceOptionResponse.getChoice_option_id(), 2 );
                        for (int j = 0; j < listaResult.size(); j++) {
                            Dependencia dep = listaResult.get(j);
                            if (dep.getNt_choice() != null) {
                                if (choiceOptionResponse.getHijoChoiceId() != null) {
                                    choiceOptionResponse.setHijoChoiceId(dep.getNt_choice());
                                } else {
                                    choiceOptionResponse.setHijoChoiceId("," + dep.getNt_choice());
                                }
                            }
                            if (dep.getNt_choice_option() != null) {
                                if (choiceOptionResponse.getHijoChoiceOptionId() != null) {
                                    choiceOptionResponse.setHijoChoiceOptionId(dep.getNt_choice_option());
                                } else {
                                    choiceOptionResponse.setHijoChoiceOptionId("," + dep.getNt_choice_option());
                                }
                            }
                            if (dep.getNt_image() != null) {
                                if (choiceOptionResponse.getHijoImagenId() == null) {
                                    choiceOptionResponse.setHijoImagenId(dep.getNt_image());
                                } else {
                                    choiceOptionResponse.setHijoImagenId("," + dep.getNt_image());
                                }
                            }
                            if (dep.getNt_input_text() != null) {
                                if (choiceOptionResponse.getHijoInputId() == null) {
                                    choiceOptionResponse.setHijoInputId(dep.getNt_input_text());
                                } else {
                                    choiceOptionResponse.setHijoInputId("," + dep.getNt_input_text());
                                }
                            }
                            if (dep.getNt_string() != null) {
                                if (choiceOptionResponse.getHijoStringId() != null) {
                                    choiceOptionResponse.setHijoStringId(dep.getNt_string());
                                } else {
                                    choiceOptionResponse.setHijoStringId("," + dep.getNt_string());
                                }
                            }
                            if (dep.getNt_lista() != null) {
                                if (choiceOptionResponse.getHijoListId() != null) {
                                    choiceOptionResponse.setHijoListId(dep.getNt_lista());
                                } else {
                                    choiceOptionResponse.setHijoListId("," + dep.getNt_lista());
                                }
                            }
                        }
                    }
                }
                    // Skipped when opening a draft. In that case the block below adds the choice,
                    // because borrador_id satisfies its condition.
                    if(!getIntent().hasExtra("borrador_id") && !getFormConstructor().existeDependentElement(new NtDependencia("NtFormChoiceResponse", choiceResponse.getChoice_id())))
                getFormConstructor().addChoice(choiceResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

                if(form.getChoiceList() == null){
                    ArrayList<NtFormChoiceResponse> list = new ArrayList<>();
                    form.setChoiceList(list);
                }
                form.getChoiceList().add(choiceResponse);

                    // Oculta las opciones que dependen de otro elemento
                    OcultarTodosChoiceOption(String.valueOf(dependencia.getElementoId()));
                }
            }

            // For type 1, an empty datosDependencia means no option is a root or selected, so the
            // choice is skipped unless the form opens an existing response or a draft. When a
            // response or draft is open, this block also runs for type 2.
            if(!datosDependencia.equals("") || getIntent().hasExtra("f_response_id") || getIntent().hasExtra("borrador_id")) {
                notedActivity = (getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_choice") && getIntent().getIntExtra("element_to_note_id",0) == choiceResponse.getChoice_id());

                if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormChoiceResponse", choiceResponse.getChoice_id())))
                    getFormConstructor().addChoice(choiceResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

                // Only type 1 hides options without a dependency after the choice is added.
                if(tipoFormObject == 1)
                    getFormConstructor().ocultarChoiceOptionSinDependencia(choiceResponse.getChoice_id());


                if(form.getChoiceList() == null){
                    ArrayList<NtFormChoiceResponse> list = new ArrayList<>();
                    form.setChoiceList(list);
                }
                form.getChoiceList().add(choiceResponse);
            }


        } else if (formObject instanceof NtFormStringResponse) {
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_string") && getIntent().getIntExtra("element_to_note_id",0) == ((NtFormStringResponse) formObject).getString_id();
            NtFormStringResponse stringResponse = (NtFormStringResponse) formObject;
            if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormStringResponse", stringResponse.getString_id())))
                getFormConstructor().addString(stringResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

            if(form.getStringList() == null){
                ArrayList<NtFormStringResponse> list = new ArrayList<>();
                form.setStringList(list);
            }
            form.getStringList().add(stringResponse);

        } else if (formObject instanceof NtFormImageResponse) {
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_image") && getIntent().getIntExtra("element_to_note_id",0) == ((NtFormImageResponse) formObject).getImageId().intValue();
            NtFormImageResponse imageResponse = (NtFormImageResponse) formObject;
            if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormImageResponse", imageResponse.getImageId())))
                getFormConstructor().addImage(imageResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

            if(form.getImageList() == null){
                ArrayList<NtFormImageResponse> list = new ArrayList<>();
                form.setImageList(list);
            }
            form.getImageList().add(imageResponse);

        } else if (formObject instanceof NtFormListResponse) {
            notedActivity = getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") && getIntent().getStringExtra("element_to_note_type").equals("nt_list") && getIntent().getIntExtra("element_to_note_id",0) == ((NtFormListResponse) formObject).getList_id();
            final NtFormListResponse listResponse = (NtFormListResponse) formObject;
            if(!getFormConstructor().existeDependentElement(new NtDependencia("NtFormListResponse", listResponse.getList_id())))
                getFormConstructor().addListNew(listResponse, showTaskButton, shouldDependentElementFocus, notedActivity);

            if(form.getListList() == null){
                ArrayList<NtFormListResponse> list = new ArrayList<>();
                form.setListList(list);
            }
            form.getListList().add(listResponse);

        } else if (formObject instanceof NtFormWorkflowInfo){
            getFormConstructor().addWorkflowInfo((NtFormWorkflowInfo) formObject);
        }
    }


    /**
     * Runs the hiding task asynchronously.
     */
    public void ocultarElementos(int idListOpcionSeleccionada){
        new ocultarElementos(idListOpcionSeleccionada).execute();
    }

    /**
     * Returns the ids, as text, of the choices that own any of the given option ids. The result is
     * empty when the list is empty or choiceMap is null.
     */
    public Set<String> obtenerChoiceDeChoiceOption(List<NtDependencia> lstDependenciasPadre){

        // Work on a copy because matched entries are removed while searching; the caller's list is
        // left unchanged.
        List<NtDependencia> lstBorrarIguales = new LinkedList<>();
        lstBorrarIguales.addAll(lstDependenciasPadre);
        Set<String> idsPadres = new HashSet<>();

        if(lstDependenciasPadre != null && !lstDependenciasPadre.isEmpty() && choiceMap != null){
            Iterator<Map.Entry<Integer, NtFormChoiceResponse>> itr = choiceMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, NtFormChoiceResponse> pair = itr.next();
                NtFormChoiceResponse choiceCorrespondiente = pair.getValue();
                Iterator<NtFormChoiceOptionResponse> choicesOptions = choiceCorrespondiente.getChoice_option().iterator();
                while (choicesOptions.hasNext()) {
                    NtFormChoiceOptionResponse itemOfChoiceOption = choicesOptions.next();
                    // Matched dependencies are removed from the copy so each one maps to at most
                    // one choice. The break right after remove() stops the for-each before it
                    // touches the changed list, which avoids ConcurrentModificationException.
                    for(NtDependencia dependencia : lstBorrarIguales){
                        // Ids are compared as strings, so Integer and int values match by value.
                        // For example, dependency 12 matches option 12.
                        if(String.valueOf(dependencia.getElementoId()).equals(String.valueOf(itemOfChoiceOption.getChoice_option_id()))){
                            idsPadres.add(String.valueOf(choiceCorrespondiente.getChoice_id()));
                            lstBorrarIguales.remove(dependencia);
                            break;
                        }
                    }
                }
            }
        }
        return idsPadres;
    }

    /**
     * Returns the id of the first choice, in map iteration order, that owns the given option id.
     * Returns 0 when nothing matches or choiceMap is null or empty.
     */
    public int obtenerChoiceDeChoiceOption(int idChoiceOption){

        if(choiceMap != null && !choiceMap.isEmpty()){
            Iterator<Map.Entry<Integer, NtFormChoiceResponse>> itr = choiceMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, NtFormChoiceResponse> pair = itr.next();
                NtFormChoiceResponse choiceCorrespondiente = pair.getValue();
                Iterator<NtFormChoiceOptionResponse> choicesOptions = choiceCorrespondiente.getChoice_option().iterator();
                while (choicesOptions.hasNext()) {
                    NtFormChoiceOptionResponse itemOfChoiceOption = choicesOptions.next();
                        if(String.valueOf(idChoiceOption).equals(String.valueOf(itemOfChoiceOption.getChoice_option_id()))){
                            return choiceCorrespondiente.getChoice_id();
                        }
                }
            }
        }
        return 0;
    }

    /**
     * p is a choice id as text; null or empty does nothing. Inside the matching choice layout,
     * checkbox options that have parents are hidden. If no direct AppCompatCheckBox child stays
     * visible, the whole choice layout is hidden.
     */
    public void OcultarTodosChoiceOption(String p){
        if(p!= null && p.length() > 0) {
            View child;
            LinearLayout choiceLayout;
            AppCompatCheckBox childTagCheckbox;
            int j = 0;
            for (int i = 0, l = formItemList.getChildCount(); i < l; i++) {
                child = formItemList.getChildAt(i);
                if (child instanceof LinearLayout) {
                    choiceLayout = ((LinearLayout) child);
                    if (choiceLayout.getTag() instanceof NtFormChoiceResponse && String.valueOf(((NtFormChoiceResponse) choiceLayout.getTag()).getChoice_id()).equals(p)) {
                        // Reset for each matching choice so visibility from an earlier choice does
                        // not carry over.
                        j = 0;
                        for (int k = 0, m = choiceLayout.getChildCount(); k < m; k++) {
                            child = choiceLayout.getChildAt(k);
                            if (child instanceof AppCompatCheckBox) {
                                childTagCheckbox = ((AppCompatCheckBox) child);
                                if (childTagCheckbox.getTag() instanceof NtFormChoiceOptionResponse) {
                                    if(((NtFormChoiceOptionResponse) childTagCheckbox.getTag()).getDependenciaNumPadres() > 0) {
                                        childTagCheckbox.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        // Si no queda ninguna opcion visible se oculta el choice completo
                        for (int k = 0, m = choiceLayout.getChildCount(); k < m; k++) {
                            child = choiceLayout.getChildAt(k);
                            if (child instanceof AppCompatCheckBox) {
                                childTagCheckbox = ((AppCompatCheckBox) child);
                                if (childTagCheckbox.getVisibility() == View.VISIBLE) {
                                    j = 1;
                                }
                            }
                        }

                        // Also true when the choice layout has no checkbox children at all.
                        if (j == 0) {
                            choiceLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides and unchecks every check box or radio button whose choice_option_id is in
     * dependentModulesId. It searches only inside choices whose id is in the set from
     * obtenerChoiceDeChoiceOption. A null or empty list does nothing.
     */
    public void ocultarChoiceOption(NtFormDetail form, List<NtDependencia> dependentModulesId) {
        if (dependentModulesId != null && !dependentModulesId.isEmpty()) {
            Set<String> choiceSeleccionadas = obtenerChoiceDeChoiceOption(dependentModulesId);

            int cantidadElementosContenidos = formItemList.getChildCount();
            View view;
            // Contador de opciones visibles, compartido por todas las choice recorridas
            int valida = 0;
            for (int i = 0; i < cantidadElementosContenidos; i++) {
                view = formItemList.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) view;
                    Object childTag = child.getTag();
                    if (childTag instanceof NtFormChoiceResponse) {
                        for (String id_choice : choiceSeleccionadas) {
                            // Ids are compared as decimal strings, so choice_id 7 matches "7" but
                            // not "07".
                            if (String.valueOf(((NtFormChoiceResponse) childTag).getChoice_id()).equals(id_choice)) {
                                //Obtener las choice
                                int cantidadElemntosContenidosChoiceOption = child.getChildCount();

                                Object c;
                                for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                                    c = child.getChildAt(k);
                                    if (c instanceof AppCompatCheckBox) {
                                        if (((AppCompatCheckBox) c).getTag() instanceof NtFormChoiceOptionResponse) {
                                            //Aqui yo obtengo el id de la choce option
                                            NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatCheckBox) c).getTag());
                                            for (NtDependencia elemento : dependentModulesId
                                            ) {
                                                int choiceOptionId = elemento.getElementoId();
                                                if (ntFormChoiceOptionResponse.getChoice_option_id() == choiceOptionId) {
                                                    ((CheckBox) c).setVisibility(View.GONE);
                                                    ((AppCompatCheckBox) c).setChecked(false);
                                                }
                                            }
                                        }

                                    } else {
                                        // Radio buttons sit one level deeper than check boxes,
                                        // inside a RadioGroup child of the choice container.
                                        if (c instanceof RadioGroup) {
                                            int cantRadioButton = ((RadioGroup) c).getChildCount();
                                            Object c1;
                                            for (int j = 0; j < cantRadioButton; j++) {
                                                c1 = ((RadioGroup) c).getChildAt(j);
                                                if (c1 instanceof AppCompatRadioButton) {
                                                    if (((AppCompatRadioButton) c1).getTag() instanceof NtFormChoiceOptionResponse) {
                                                        NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatRadioButton) c1).getTag());
                                                        for (NtDependencia elemento : dependentModulesId
                                                        ) {
                                                            int choiceOptionId = elemento.getElementoId();
                                                            if (ntFormChoiceOptionResponse.getChoice_option_id() == choiceOptionId) {
                                                                ((RadioButton) c1).setVisibility(View.GONE);
                                                                ((AppCompatRadioButton) c1).setChecked(false);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                //Cambio de visibilidad también en el padre si todos sus hijos quedaros en no visibles
                                for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                                    c = child.getChildAt(k);
                                    if (c instanceof AppCompatCheckBox) {
                                        if ((((AppCompatCheckBox) c).getTag() instanceof NtFormChoiceOptionResponse)) {
                                            if ((((AppCompatCheckBox) c).getVisibility()) == View.VISIBLE) {
                                                valida++;
                                            }
                                        }

                                    } else {
                                        if (c instanceof RadioGroup) {
                                            int cantRadioButton = ((RadioGroup) c).getChildCount();
                                            Object c1;
                                            for (int j = 0; j < cantRadioButton; j++) {
                                                c1 = ((RadioGroup) c).getChildAt(j);
                                                if (c1 instanceof AppCompatRadioButton) {
                                                    if (((AppCompatRadioButton) c1).getTag() instanceof NtFormChoiceOptionResponse) {
                                                        if ((((AppCompatRadioButton) c1).getVisibility()) == View.VISIBLE) {
                                                            valida++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // valida is never reset between choices. This hides the container
                                // only while no visible option has been counted in this choice or
                                // in any choice matched before it.
                                if (valida == 0) {
                                    child.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Obtiene los ids de las choice option (checkbox) de la choice indicada
     */
    public Set<String> choiceOptionDeChoice(String id_choice) {

        Set<String> idsOpciones = new HashSet<>();

        if (id_choice != null && id_choice.length() > 0) {

            int cantidadElementosContenidos = formItemList.getChildCount();
            View view;
            for (int i = 0; i < cantidadElementosContenidos; i++) {
                view = formItemList.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) view;
                    Object childTag = child.getTag();
                    if (childTag instanceof NtFormChoiceResponse
                            && String.valueOf(((NtFormChoiceResponse) childTag).getChoice_id()).equals(id_choice)) {
                        //Obtener las choice
                        int cantidadElemntosContenidosChoiceOption = child.getChildCount();
                        for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                            Object c = child.getChildAt(k);
                            if (c instanceof AppCompatCheckBox) {
                                Object childTagCcho = ((AppCompatCheckBox) c).getTag();

                                if (childTagCcho instanceof NtFormChoiceOptionResponse) {
                                    idsOpciones.add(String.valueOf(((NtFormChoiceOptionResponse) childTagCcho).getChoice_option_id()));
                                }
                            }
                        }
                    }
                }
            }
        }
        return idsOpciones;
    }

    /**
     * Cascades hiding through the stored dependencies of each element in dependentModulesId. A
     * null list throws on iteration. An empty list does nothing, not even ocultarChoiceOption.
     */
    public void ocultarTodo(List<NtDependencia> dependentModulesId) {
        form = obtenerFormDetail();
        for (NtDependencia detalle : dependentModulesId
        ) {
            //Luego Buscar si tiene dependencias
            List<Dependencia> dependenciaList = obtenerListaDependenciasBD(tokenForm, detalle.getElementoId(), 2);

            if (!dependenciaList.isEmpty()) {
                List<NtDependencia> listDepedInputType = new LinkedList<>();
                List<NtDependencia> dependentModulesIdChoiceOption = new LinkedList<>();
                for (Dependencia element : dependenciaList
                ) {
                    NtDependencia dependentModuleElement = null;

                    if ((element.getNt_choice() != null && !element.getNt_choice().equals(""))) {
                        // Each field is a comma-separated id list. "12,15" yields ids 12 and 15.
                        // Integer.valueOf throws NumberFormatException on " 15" or on a leading
                        // empty item as in ",15". A trailing comma is dropped by split.
                        String[] arraynt_choice = element.getNt_choice().split(",");

                        for (String string : arraynt_choice
                        ) {
                            NtDependencia dependentModuleElement1 = new NtDependencia();
                            dependentModuleElement1.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement1.setElementoNombre("NtFormChoiceResponse");
                            listDepedInputType.add(dependentModuleElement1);
                        }
                    }

                    //Si trae nt_option
                    if ((element.getNt_choice_option() != null && !element.getNt_choice_option().equals(""))) {
                        // These option ids drive a lookup, the nested hiding and the recursive
                        // call. They are never passed to hideDependentElement, so the name set on
                        // them is not read on this path.
                        String[] arraynt_choice_option = element.getNt_choice_option().split(",");

                        for (String string : arraynt_choice_option
                        ) {
                            NtDependencia dependentModuleElementChoiceOption = new NtDependencia();
                            dependentModuleElementChoiceOption.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElementChoiceOption.setElementoNombre("NtFormChoiceResponse");
                            dependentModulesIdChoiceOption.add(dependentModuleElementChoiceOption);

                        }

                        // Each choice that owns one of these options has all its options hidden
                        // right away. This happens before the collected elements below are hidden.
                        Set<String> listaOptChoice = obtenerChoiceDeChoiceOption(dependentModulesIdChoiceOption);
                        for (String id_choice : listaOptChoice) {
                            OcultarTodosChoiceOption(id_choice);
                        }

                    }

                    if ((element.getNt_image() != null && !element.getNt_image().equals(""))) {
                        String[] arraynt_image = element.getNt_image().split(",");

                        for (String string : arraynt_image
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormImageResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }

                    if ((element.getNt_input_text() != null && !element.getNt_input_text().equals(""))) {
                        String[] arraynt_input_text = element.getNt_input_text().split(",");

                        for (String string : arraynt_input_text
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormInputResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }

                    if ((element.getNt_lista() != null && !element.getNt_lista().equals(""))) {
                        String[] arraynt_lista = element.getNt_lista().split(",");

                        for (String string : arraynt_lista
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormListResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }

                    if ((element.getNt_string() != null && !element.getNt_string().equals(""))) {
                        String[] arraynt_string = element.getNt_string().split(",");

                        for (String string : arraynt_string
                        ) {
                            dependentModuleElement = new NtDependencia();
                            dependentModuleElement.setElementoId(Integer.valueOf(String.valueOf(string)));
                            dependentModuleElement.setElementoNombre("NtFormStringResponse");
                            listDepedInputType.add(dependentModuleElement);
                        }
                    }
                }

                // Hiding happens once per detalle, after every dependency row of that element has
                // been parsed.
                for (NtDependencia dependentmodule : listDepedInputType
                ) {
                    getFormConstructor().hideDependentElement(dependentmodule);
                }

                //Si la cantidad de choice option hijas por optichoice es mayor a 0 se sigue el bucle
                if (!dependentModulesIdChoiceOption.isEmpty()) {
                    //Enviar de nuevo la función con el dependentModulesIdChoiceOption que se acaba de completar.
                    ocultarTodo(dependentModulesIdChoiceOption);
                } else {
                    // The whole input list is passed, not only detalle, so this repeats for every
                    // element of the outer loop.
                    ocultarChoiceOption(form, dependentModulesId);
                }
            } else {
                ocultarChoiceOption(form, dependentModulesId);
            }
        }


    }

    /**
     * Reverses ocultarChoiceOption for the listed option ids, making both the options and their
     * choice containers visible. When the form has option resumes active, each shown label gets
     * the resume text for its option appended.
     */
    public void mostrarChoiceOption(NtFormDetail form, List<NtDependencia> dependentChoiceOption, int cant1, int seleccion) {
        if (dependentChoiceOption != null && !dependentChoiceOption.isEmpty()) {
            Log.e("INICIO", " tiene dependencia");
            // Se obtienen los resumenes
            List<ChoiceResume> choicesResume = null;
            // The flag is a Boolean. The null check avoids unboxing null; null is handled the same
            // as false.
            Boolean option = form.getFormOptionResumeActive();
            if (option != null) {
                if (form.getFormOptionResumeActive()) {
                    Log.e("INICIO", "OpTION rESUME ACTIVE");
                    // Any failure of the lookup leaves choicesResume null, so labels are set to
                    // the plain option title.
                    try {
                        choicesResume = choiceResumeDAC.findByListItemId(seleccion);
                        if (choicesResume != null) {
                            for (ChoiceResume resume : choicesResume
                            ) {
                                Log.e("INICIO", resume.getText());
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("INICIO", "No trae lista stock");
                    }
                }
            }
            Set<String> choiceSeleccionadas = obtenerChoiceDeChoiceOption(dependentChoiceOption);
            int cantidadElementosContenidos = formItemList.getChildCount();
            View view;
            for (int i = 0; i < cantidadElementosContenidos; i++) {
                view = formItemList.getChildAt(i);
                if (view instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) view;
                    Object childTag = child.getTag();
                    if (childTag instanceof NtFormChoiceResponse) {
                        for (String id_choice : choiceSeleccionadas
                        ) {
                            if (String.valueOf(((NtFormChoiceResponse) childTag).getChoice_id()).equals(id_choice)) {
                                //Obtener las choice
                                int cantidadElemntosContenidosChoiceOption = child.getChildCount();


                                Object c;
                                for (int k = 0; k < cantidadElemntosContenidosChoiceOption; k++) {
                                    c = child.getChildAt(k);
                                    if (c instanceof AppCompatCheckBox) {


                                        Object childTagCheck = ((AppCompatCheckBox) c).getTag();

                                        if (childTagCheck instanceof NtFormChoiceOptionResponse) {

                                            //Aqui yo obtengo el id de la choce option
                                            NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatCheckBox) c).getTag());

                                            for (NtDependencia elemento : dependentChoiceOption
                                            ) {
                                                int choiceOptionId = elemento.getElementoId();
                                                if (ntFormChoiceOptionResponse.getChoice_option_id() == choiceOptionId) {
                                                    // If resumes exist but none has this option's id,
                                                    // the label is not rewritten and keeps its current
                                                    // text.
                                                    if (choicesResume != null && !choicesResume.isEmpty()) {
                                                        for (ChoiceResume resume : choicesResume
                                                        ) {
                                                            if (resume.getChoice_option_id() == choiceOptionId) {
                                                                ((CheckBox) c).setText(ntFormChoiceOptionResponse.getChoice_option_titulo() + " " + resume.getText());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        ((CheckBox) c).setText(ntFormChoiceOptionResponse.getChoice_option_titulo());
                                                    }
                                                    ((CheckBox) c).setVisibility(View.VISIBLE);
                                                    // A single shown option is enough to make its
                                                    // container visible again, even if
                                                    // ocultarChoiceOption had hidden it.
                                                    child.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }

                                    } else {
                                        if (c instanceof RadioGroup) {
                                            int cantRadioButton = ((RadioGroup) c).getChildCount();
                                            Object c1;
                                            for (int j = 0; j < cantRadioButton; j++) {
                                                c1 = ((RadioGroup) c).getChildAt(j);
                                                if (c1 instanceof AppCompatRadioButton) {

                                                    Object childTagCcho2 = ((AppCompatRadioButton) c1).getTag();

                                                    if (childTagCcho2 instanceof NtFormChoiceOptionResponse) {
                                                        ((RadioButton) c1).setVisibility(View.GONE);
                                                        NtFormChoiceOptionResponse ntFormChoiceOptionResponse = ((NtFormChoiceOptionResponse) ((AppCompatRadioButton) c1).getTag());
                                                        for (NtDependencia elemento : dependentChoiceOption
                                                        ) {
                                                            int choiceOptionId = elemento.getElementoId();
                                                            if (ntFormChoiceOptionResponse.getChoice_option_id() == choiceOptionId) {
                                                                if (choicesResume != null && !choicesResume.isEmpty()) {
                                                                    for (ChoiceResume resume : choicesResume
                                                                    ) {
                                                                        if (resume.getChoice_option_id() == choiceOptionId) {
                                                                            ((RadioButton) c1).setText(ntFormChoiceOptionResponse.getChoice_option_titulo() + " " + resume.getText());
                                                                            break;
                                                                        }
                                                                    }
                                                                } else {
                                                                    ((RadioButton) c1).setText(ntFormChoiceOptionResponse.getChoice_option_titulo());
                                                                }
                                                                ((AppCompatRadioButton) c1).setVisibility(View.VISIBLE);
                                                                child.setVisibility(View.VISIBLE);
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
                        // Runs once for every choice container, matched or not, after all its
                        // options have been updated.
                        formConstructor.updateChoiceSearchEngine(child);
                    }
                }
            }
        }
    }


    public NtFormDetail obtenerFormDetail() {
        return form;
    }


    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermisoCamara();
    }


    /**
     * Each step asks for one permission and stops if it is missing. The chain continues in
     * onRequestPermissionsResult under the same request code, so the *_PERMISO codes must match
     * there.
     */
    private void checkPermisoCamara() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMARA_PERMISO);
            } else {
                checkPermisoSD();
            }
    }

    private void checkPermisoSD() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // WRITE_EXTERNAL_STORAGE is not granted to apps from API 33 on, so those versions skip
            // straight to location.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISO);
                } else {
                    checkPermisoGPS1();
                }
            } else {
                checkPermisoGPS1();
            }
        }
    }

    private void checkPermisoGPS1() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_PERMISO);
            } else {
                checkPermisoGPS2();
            }
    }

    /**
     * The last step. Its code ACCESS_FINE_LOCATION_PERMISO has no branch in
     * onRequestPermissionsResult.
     */
    private void checkPermisoGPS2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_PERMISO);
            }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request was interrupted, no result to handle
        if (grantResults.length == 0) {
            return;
        }
        // A denial shows a dialog that cannot be dismissed. Its only button calls eliminarContador
        // and closes the activity, so the form never runs without camera access.
        if (CAMARA_PERMISO == requestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_camara);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                // This repeats the storage step inline instead of calling checkPermisoSD. A step
                // already granted goes on to the next one, as in checkPermisoSD and checkPermisoGPS1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISO);
                        } else {
                            checkPermisoGPS1();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_PERMISO);
                            } else {
                                checkPermisoGPS2();
                            }
                    }
                }
            }
        } else if (WRITE_EXTERNAL_STORAGE_PERMISO == requestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_almacenamiento);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                // After storage, location is asked next. A coarse-location grant goes on to fine
                // location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_PERMISO);
                    }
            }
        } else if (ACCESS_COARSE_LOCATION_PERMISO == requestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_location);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                checkPermisoGPS2();
            }
        }
    }

    /**
     * Maneja el resultado de la selección de un item de una lista
     *
     * @param resultCode resultCode del onActivityresult
     * @param data       objeto intent de onActivityresult
     * @param mediator   layout del elemento seleccionado
     */
    public void onItemSelectionNuevo(int resultCode, Intent data, LinearLayout mediator) {
        // A non-OK result, such as a cancelled selection, only hides the loading indicator.
        // Nothing is applied to mediator.
        if (resultCode == RESULT_OK) {
            new onItemSelectionHilo1(data, mediator).execute();
        } else {
            getLoadingHide();
        }
    }

    /**
     * Does no work of its own. It only starts onItemSelectionHilo from the UI thread once its own
     * empty run has passed through AsyncTask's executor.
     *
     * Clase para hilo que lanza la actualizacion de los elementos (segun padre)
     */
    private class onItemSelectionHilo1 extends AsyncTask<NtDependencia, NtFormObject, Object> {
        Intent data;
        LinearLayout mediator;
        AlertDialog.Builder ad;
        ProgressDialog loading2;

        public onItemSelectionHilo1(Intent data, LinearLayout mediator) {
            this.data = data;
            this.mediator = mediator;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread. Since execute() uses AsyncTask's serial
            // executor, this starts only after tasks queued before this one have finished.
            new onItemSelectionHilo(data, mediator).execute();
        }

        @Override
        protected Object doInBackground(NtDependencia... ntDependencias) {
            // Nothing is done in the background. The result is always null and only triggers
            // onPostExecute.
            return null;
        }


        @Override
        protected void onProgressUpdate(NtFormObject... values) {

        }

    }

    /*********************************** TIPO DEPENDENCIA FORMULARIO ************************/

    public boolean tipoDependenciaFormulario(){
        boolean respuesta=false;
        try{
            app.velvelio.entities.database.Formulario formulario = null;
            if(tokenForm!=null) {
                formulario = formDAO.findByToken(tokenForm);
            }
            // Without a token there is nothing to look up, so this returns early.
            if(formulario==null && tokenForm==null){
                respuesta=false;
                return respuesta;
            }
            // Entra cuando se viene de construir formulario
            if(formulario==null) {
                // Reached only with a non-null token, and formId is written only when this lookup
                // finds a record.
                formulario = formDAO.findByToken(tokenForm);
                if (formulario != null) {
                    formId = formulario.getId();
                }else {
                    respuesta=false;
                    return respuesta;
                }
            }
            // Si TRUE, dependenciaFormulario, FALSE: crearDependenciaLocal
            if(formulario.getURLJSON()==null){
                respuesta=true;
            }

        }catch(Exception e){
            respuesta=false;
            return respuesta;
        }

        return respuesta;
    }

    /*********************************** DEPENDENCIAS ***********************************/

    public void crearDependenciaItem(Item item, List<NtDependencia> idsChildsVisible, List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption){
        // Each hijo field holds comma-separated ids. For example "3,,5," splits to ["3","","5"]:
        // String.split drops trailing empty parts and the middle empty one is skipped. Parts must
        // be digits only, because "3, 5" gives " 5" and Integer.valueOf throws
        // NumberFormatException. An empty field with no comma throws too.
        if(item.getHijoChoiceId()!=null){
            String choice_ids = item.getHijoChoiceId();
            if(choice_ids.contains(",")) {
                String[] separar_choices = choice_ids.split(",");
                for (int i=0;i<separar_choices.length;i++){
                    if(!separar_choices[i].equals("")){
                        existe(Integer.valueOf(separar_choices[i]),"NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else if(!choice_ids.equals("")){
                existe(Integer.valueOf(choice_ids), "NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoImagenId()!=null){
            String image_ids = item.getHijoImagenId();
            if(image_ids.contains(",")) {
                String[] separar_images = image_ids.split(",");
                for (int i=0;i<separar_images.length;i++){
                    if(!separar_images[i].equals("")){
                        existe(Integer.valueOf(separar_images[i]),"NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else if(!image_ids.equals("")){
                existe(Integer.valueOf(image_ids), "NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        // Choice options use parent type 2, so existe checks them under their owning choice rather
        // than on their own.
        if(item.getHijoChoiceOptionId()!=null){
            String choice_option_ids = item.getHijoChoiceOptionId();
            if(choice_option_ids.contains(",")) {
                String[] separar_choice_options = choice_option_ids.split(",");
                for (int i=0;i<separar_choice_options.length;i++){
                    if(!separar_choice_options[i].equals("")){
                        existe(Integer.valueOf(separar_choice_options[i]),"NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
                    }
                }
            }else if(!choice_option_ids.equals("")){
                existe(Integer.valueOf(choice_option_ids), "NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
            }
        }
        if(item.getHijoListId()!=null){
            String list_ids = item.getHijoListId();
            if(list_ids.contains(",")) {
                String[] separar_lists = list_ids.split(",");
                for (int i=0;i<separar_lists.length;i++){
                    if(!separar_lists[i].equals("")){
                        existe(Integer.valueOf(separar_lists[i]),"NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!list_ids.equals("")){
                existe(Integer.valueOf(list_ids), "NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoStringId()!=null){
            String string_ids = item.getHijoStringId();
            if(string_ids.contains(",")) {
                String[] separar_strings = string_ids.split(",");
                for (int i=0;i<separar_strings.length;i++){
                    if(!separar_strings[i].equals("")){
                        existe(Integer.valueOf(separar_strings[i]),"NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!string_ids.equals("")){
                existe(Integer.valueOf(string_ids), "NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoInputId()!=null){
            String input_ids = item.getHijoInputId();
            if(input_ids.contains(",")) {
                String[] separar_inputs = input_ids.split(",");
                for (int i=0;i<separar_inputs.length;i++){
                    if(!separar_inputs[i].equals("")){
                        existe(Integer.valueOf(separar_inputs[i]),"NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!input_ids.equals("")){
                existe(Integer.valueOf(input_ids), "NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }

        // Elements that already exist are only shown again, and this runs before creation. An
        // element in this list is never passed to crearElemento.
        if(!idsChildsVisible.isEmpty()){
            for(NtDependencia id: idsChildsVisible){
                // A choice option is shown through the id returned by obtenerChoiceDeChoiceOption
                // together with the option.
                if(id.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    int choice_idd = obtenerChoiceDeChoiceOption(id.getElementoId());
                    getFormConstructor().showDependentElement(choice_idd,id);
                }else{
                    getFormConstructor().showDependentElement(id);
                }
            }
        }
        // Muestro elemento hijo
        if(!idsChildsNoVisible.isEmpty()||!idsChildsChoiceOption.isEmpty()){
            mostrar(item,idsChildsNoVisible, idsChildsChoiceOption);
        }

    }

    // *************************** EXISTE ****************************************
    private void existe(int id, String elemento_nombre,  List<NtDependencia> idsChildsVisible, List<NtDependencia> idsChildsNoVisible,List<NtDependencia> idsChildsChoiceOption,int tipoElementoPadre){
        NtDependencia tmp = new NtDependencia();
        tmp.setElementoId(id);
        tmp.setElementoNombre(elemento_nombre);

        // Type 1 checks the element by itself. Any other value checks it together with the id from
        // obtenerChoiceDeChoiceOption.
        if(tipoElementoPadre==1) {
            if((getFormConstructor()).existeDependentElement(tmp)){
                idsChildsVisible.add(tmp);
            }else{
                if (tmp.getElementoNombre().equals("NtFormChoiceOptionResponse")) idsChildsChoiceOption.add(tmp);
                else idsChildsNoVisible.add(tmp);
            }
        }else{
            int choice_idd = obtenerChoiceDeChoiceOption(id);
            if(getFormConstructor().existeDependentElement(choice_idd,tmp)){
                idsChildsVisible.add(tmp);
            }else{
                if (tmp.getElementoNombre().equals("NtFormChoiceOptionResponse")) idsChildsChoiceOption.add(tmp);
                else idsChildsNoVisible.add(tmp);
            }
        }
    }


    /**
     * Dependencias that come with the item take precedence over the computed lists. In that case
     * the choice-option list is passed as null and the item id is the parent.
     */
    private void mostrar(Item item, List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption){

        if(item.getDependencias()==null || item.getDependencias().isEmpty()){
            // Dependencia local
            int last_item_padre = idElementoLista;
            crearElemento(idsChildsNoVisible,idsChildsChoiceOption,idElementoLista,"lista",0,0,null,last_item_padre);
        }else {
            crearElemento(item.getDependencias(), null, item.getItem_id(), "lista", 0, 0, null,item.getItem_id());
        }

    }

    /********************************* Clic en Choice ********************************/

    public void seleccionChoice(CheckBox option){

        Log.e("INICIO","INICIO seleccionChoice ------------------------------------");

        // The checkbox's parent LinearLayout must carry the NtFormChoiceResponse as its tag, and
        // the checkbox the NtFormChoiceOptionResponse. Any other tag throws ClassCastException.
        LinearLayout viewEnClickOption = (LinearLayout) option.getParent();

        NtFormChoiceResponse choiceFather = (NtFormChoiceResponse) viewEnClickOption.getTag();
        NtFormChoiceOptionResponse optionTag = (NtFormChoiceOptionResponse) option.getTag();
        // The error on the choice is cleared before dependencies are handled.
        ValidatorClass.removeErrorStatic(viewEnClickOption);

        // Respuesta!!!!!!
        if(choiceFather.getValue().length()==0){
            optionTag.getChoice_option_id();
        }else{
            optionTag.getChoice_option_id();
        }

        // Verifica tipo de dependencia
        if(tipoDependenciaFormulario()){
            // Las dependencias vienen con el JSON
            if(optionTag.getDependencias()!=null && !optionTag.getDependencias().isEmpty()){
                for(NtDependencia tmp : optionTag.getDependencias()){
                     getFormConstructor().showDependentElement(tmp);
                }
            }
        }else{
            // Se deben crear las dependencias manualmente
            crearDependenciaChoiceOption(choiceFather,optionTag,new LinkedList<>(),new LinkedList<>(),new LinkedList<>(),option);
        }

        Log.e("INICIO","FIN seleccionChoice ------------------------------------");

    }


    /**
     * Same id parsing and sorting as crearDependenciaItem, but the parent is the choice and the
     * selected option. The CheckBox is passed through so creation can depend on its visibility.
     */
    public void crearDependenciaChoiceOption(NtFormChoiceResponse choice,
                                             NtFormChoiceOptionResponse choiceOption,
                                             List<NtDependencia> idsChildsVisible,
                                             List<NtDependencia> idsChildsNoVisible,
                                             List<NtDependencia> idsChildsChoiceOption,
                                             CheckBox opcionView){
        Log.e("INICIO","INICIO crearDependenciaChoiceOption ------------------------------------");
        if(choiceOption.getHijoChoiceId()!=null){
            String choice_ids = choiceOption.getHijoChoiceId();
            if(choice_ids.contains(",")) {
                String[] separar_choices = choice_ids.split(",");
                for (int i=0;i<separar_choices.length;i++){
                    if(!separar_choices[i].equals("")){
                        existe(Integer.valueOf(separar_choices[i]),"NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else if(!choice_ids.equals("")){
                existe(Integer.valueOf(choice_ids), "NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoImagenId()!=null){
            String image_ids = choiceOption.getHijoImagenId();
            if(image_ids.contains(",")) {
                String[] separar_images = image_ids.split(",");
                for (int i=0;i<separar_images.length;i++){
                    if(!separar_images[i].equals("")){
                        existe(Integer.valueOf(separar_images[i]),"NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else if(!image_ids.equals("")){
                existe(Integer.valueOf(image_ids), "NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoChoiceOptionId()!=null){
            String choice_option_ids = choiceOption.getHijoChoiceOptionId();
            if(choice_option_ids.contains(",")) {
                String[] separar_choice_options = choice_option_ids.split(",");
                for (int i=0;i<separar_choice_options.length;i++){
                    if(!separar_choice_options[i].equals("")){
                        existe(Integer.valueOf(separar_choice_options[i]),"NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
                    }
                }
            }else if(!choice_option_ids.equals("")){
                existe(Integer.valueOf(choice_option_ids), "NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
            }
        }
        if(choiceOption.getHijoListId()!=null){
            String list_ids = choiceOption.getHijoListId();
            if(list_ids.contains(",")) {
                String[] separar_lists = list_ids.split(",");
                for (int i=0;i<separar_lists.length;i++){
                    if(!separar_lists[i].equals("")){
                        existe(Integer.valueOf(separar_lists[i]),"NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!list_ids.equals("")){
                existe(Integer.valueOf(list_ids), "NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoStringId()!=null){
            String string_ids = choiceOption.getHijoStringId();
            if(string_ids.contains(",")) {
                String[] separar_strings = string_ids.split(",");
                for (int i=0;i<separar_strings.length;i++){
                    if(!separar_strings[i].equals("")){
                        existe(Integer.valueOf(separar_strings[i]),"NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!string_ids.equals("")){
                existe(Integer.valueOf(string_ids), "NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(choiceOption.getHijoInputId()!=null){
            String input_ids = choiceOption.getHijoInputId();
            if(input_ids.contains(",")) {
                String[] separar_inputs = input_ids.split(",");
                for (int i=0;i<separar_inputs.length;i++){
                    if(!separar_inputs[i].equals("")){
                        existe(Integer.valueOf(separar_inputs[i]),"NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!input_ids.equals("")){
                existe(Integer.valueOf(input_ids), "NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }

        if(!idsChildsVisible.isEmpty()){
            for(NtDependencia id: idsChildsVisible){
                if(id.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    int choice_idd = obtenerChoiceDeChoiceOption(id.getElementoId());
                    getFormConstructor().showDependentElement(choice_idd,id);
                }else{
                    getFormConstructor().showDependentElement(id);
                }
            }
        }

        // Muestro elemento hijo
        if(!idsChildsNoVisible.isEmpty()||!idsChildsChoiceOption.isEmpty()){
            // Creation is attempted only when at least one child was not already built.
            mostrarChoice(choice,choiceOption,idsChildsNoVisible,idsChildsChoiceOption,opcionView);
        }

        Log.e("INICIO","FIN crearDependenciaChoiceOption ------------------------------------");


    }


    /**
     * JSON dependencias are used before computed lists. Computed lists are used only when
     * getDependenciaNumHijos() is above zero, so a count of 0 creates nothing even if lists are
     * non-empty.
     */
    private void mostrarChoice(NtFormChoiceResponse choice, NtFormChoiceOptionResponse choiceOption,List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption,CheckBox opcionView) {
        try{

            // Si el CheckBox de la opción se encuentra visible
            if(opcionView!=null && opcionView.getVisibility()==View.VISIBLE){
                if(choiceOption.getDependencias()!=null && !choiceOption.getDependencias().isEmpty()){
                    crearElemento(choiceOption.getDependencias(),null,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0);
                }else if(choiceOption.getDependenciaNumHijos()>0){
                    crearElemento(idsChildsNoVisible,idsChildsChoiceOption,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0);
                }

            }else{
                if(choiceOption.getDependencias()!=null && !choiceOption.getDependencias().isEmpty()){
                   crearElemento(choiceOption.getDependencias(),null,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0, opcionView);
                }else if(choiceOption.getDependenciaNumHijos()>0){
                   crearElemento(idsChildsNoVisible,idsChildsChoiceOption,choice.getChoice_id(),"choice",choiceOption.getChoice_option_id(),0,null,0, opcionView);
                }

            }
        }catch (Exception e){

        }

    }

    /*********************************** DEPENDENCIAS *********************************/

    public void crearDependenciaList(Item item){
        List<NtDependencia> idsChildsVisible = new LinkedList<>();
        List<NtDependencia> idsChildsNoVisible = new LinkedList<>();
        List<NtDependencia> idsChildsChoiceOption = new LinkedList<>();


        if(item.getHijoChoiceId()!=null){
            String choice_ids = item.getHijoChoiceId();
            if(choice_ids.contains(",")) {
                String[] separar_choices = choice_ids.split(",");
                for (int i=0;i<separar_choices.length;i++){
                    if(!separar_choices[i].equals("")){
                        existe(Integer.valueOf(separar_choices[i]),"NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else if(!choice_ids.equals("")){
                existe(Integer.valueOf(choice_ids), "NtFormChoiceResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoImagenId()!=null){
            String image_ids = item.getHijoImagenId();
            if(image_ids.contains(",")) {
                String[] separar_images = image_ids.split(",");
                for (int i=0;i<separar_images.length;i++){
                    if(!separar_images[i].equals("")){
                        existe(Integer.valueOf(separar_images[i]),"NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }

                }
            }else if(!image_ids.equals("")){
                existe(Integer.valueOf(image_ids), "NtFormImageResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoChoiceOptionId()!=null){
            String choice_option_ids = item.getHijoChoiceOptionId();
            if(choice_option_ids.contains(",")) {
                String[] separar_choice_options = choice_option_ids.split(",");
                for (int i=0;i<separar_choice_options.length;i++){
                    if(!separar_choice_options[i].equals("")){
                        existe(Integer.valueOf(separar_choice_options[i]),"NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
                    }
                }
            }else if(!choice_option_ids.equals("")){
                existe(Integer.valueOf(choice_option_ids), "NtFormChoiceOptionResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 2);
            }
        }
        if(item.getHijoListId()!=null){
            String list_ids = item.getHijoListId();
            if(list_ids.contains(",")) {
                String[] separar_lists = list_ids.split(",");
                for (int i=0;i<separar_lists.length;i++){
                    if(!separar_lists[i].equals("")){
                        existe(Integer.valueOf(separar_lists[i]),"NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!list_ids.equals("")){
                existe(Integer.valueOf(list_ids), "NtFormListResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoStringId()!=null){
            String string_ids = item.getHijoStringId();
            if(string_ids.contains(",")) {
                String[] separar_strings = string_ids.split(",");
                for (int i=0;i<separar_strings.length;i++){
                    if(!separar_strings[i].equals("")){
                        existe(Integer.valueOf(separar_strings[i]),"NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!string_ids.equals("")){
                existe(Integer.valueOf(string_ids), "NtFormStringResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }
        if(item.getHijoInputId()!=null){
            String input_ids = item.getHijoInputId();
            if(input_ids.contains(",")) {
                String[] separar_inputs = input_ids.split(",");
                for (int i=0;i<separar_inputs.length;i++){
                    if(!separar_inputs[i].equals("")){
                        existe(Integer.valueOf(separar_inputs[i]),"NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
                    }
                }
            }else if(!input_ids.equals("")){
                existe(Integer.valueOf(input_ids), "NtFormInputResponse", idsChildsVisible,idsChildsNoVisible,idsChildsChoiceOption, 1);
            }
        }



        if(!idsChildsVisible.isEmpty()){
            for(NtDependencia id: idsChildsVisible){
                if(id.getElementoNombre().equals("NtFormChoiceOptionResponse")){
                    int choice_idd = obtenerChoiceDeChoiceOption(id.getElementoId());
                    getFormConstructor().showDependentElement(choice_idd,id);
                }else{
                    getFormConstructor().showDependentElement(id);
                }
            }
        }
        // Muestro elemento hijo
        if(!idsChildsNoVisible.isEmpty()||!idsChildsChoiceOption.isEmpty()){
            mostrarLista(item,idsChildsNoVisible, idsChildsChoiceOption);
        }

    }


    /**
     * The lists are filled only from these hijo fields. When called from crearDependenciaList with
     * a non-empty list, at least one field is non-null.
     */
    private void mostrarLista(Item item , List<NtDependencia> idsChildsNoVisible, List<NtDependencia> idsChildsChoiceOption){
        // Es local
        if(item.getHijoStringId()!=null||item.getHijoListId()!=null||item.getHijoImagenId()!=null||item.getHijoInputId()!=null||item.getHijoChoiceId()!=null||item.getHijoChoiceOptionId()!=null){
            // The item id is passed both as parent and as last parent.
            crearElemento(idsChildsNoVisible,idsChildsChoiceOption, item.getItem_id(),"lista",0,0,null,item.getItem_id());
        }

    }

    /**
     * Inserts a summary string after the elements at or before posicion and before the location
     * and send buttons.
     */
    public void crearStringResumen(NtFormStringResponse stringEnt, int posicion) {
        List<View> soloLayouts = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        // Una vez activado, todos los elementos siguientes se agregan despues del resumen
        boolean boton = false;
        for (int j = 0; j < formItemList.getChildCount(); j++) {
            int posiActual = 0;

            View child = formItemList.getChildAt(j);
            Object ob = child.getTag();
            if (ob instanceof NtFormObject) {
                NtFormObject objeto = (NtFormObject) ob;
                if (objeto instanceof NtFormInputResponse) {
                    posiActual = ((NtFormInputResponse) objeto).getInput_posicion();
                } else if (objeto instanceof NtFormChoiceResponse) {
                    posiActual = ((NtFormChoiceResponse) objeto).getChoice_posicion();
                } else if (objeto instanceof NtFormListResponse) {
                    posiActual = ((NtFormListResponse) objeto).getList_posicion();
                } else if (objeto instanceof NtFormStringResponse) {
                    posiActual = ((NtFormStringResponse) objeto).getString_item_posicion();
                } else if (objeto instanceof NtFormImageResponse) {
                    posiActual = ((NtFormImageResponse) objeto).getImagePosicionItem();
                }
                // Only a strictly greater position moves the element below the summary; an element
                // at the same position stays above it. Tagged objects of other types keep position
                // 0.
                if (posiActual > posicion) {
                    boton = true;
                }
            } else {
                if (child instanceof LinearLayout) {
                    LinearLayout grupo = (LinearLayout) child;

                    for (int i = 0, n = grupo.getChildCount(); i < n; i++) {
                        View hijo = grupo.getChildAt(i);
                        if (hijo instanceof LinearLayout) {
                            LinearLayout grupoBtn = (LinearLayout) hijo;

                            for (int k = 0, m = grupoBtn.getChildCount(); k < m; k++) {
                                View nieto = grupoBtn.getChildAt(k);
                                // The match is on the button's displayed text, so a relabelled
                                // button is not recognised here.
                                if (nieto instanceof AppCompatButton) {
                                    AppCompatButton button = (AppCompatButton) nieto;
                                    String text = String.valueOf(button.getText());
                                    if (text.equals("Confirmar Ubicación")) {
                                        boton = true;
                                    }
                                }
                            }
                        } else if (hijo instanceof AppCompatButton) {
                            AppCompatButton button = (AppCompatButton) hijo;
                            if (button.getText().equals("Enviar")) {
                                boton = true;
                            }
                        }
                    }
                }
            }


            // Once boton turns true it stays true for the rest of the loop, so every later child
            // goes into buttons and keeps its order after the summary.
            if (boton) {
                buttons.add(child);
            } else {
                soloLayouts.add(child);
            }
        }
        // Views are detached and re-added so the summary lands between the two groups: first the
        // elements at or before posicion, then the new string, then the rest.
        formItemList.removeAllViews();
        for (View add : soloLayouts) {
            formItemList.addView(add);
        }
        crearStringResumen2(stringEnt);

        for (View add : buttons) {
            formItemList.addView(add);
        }
        getLoadingHide();
    }

    public void cambioNombreBotonEnviar(String NewName) {
        this.botonEnviar.setText(NewName);
    }

    public void crearStringResumen2(NtFormStringResponse stringEnt) {
        Boolean showAction = false;

        // Actions are shown when the screen opens an existing response or user interaction is
        // blocked.
        if (getIntent().hasExtra("f_response_id") || getIntent().getBooleanExtra("block_user_interaction", false)) {
            showAction = true;
        }

        Boolean noteThisElement = false;

        // The string is marked only when the intent names an nt_string element with this string's
        // id.
        if (getIntent().hasExtra("element_to_note_type") && getIntent().hasExtra("element_to_note_id") &&
                getIntent().getStringExtra("element_to_note_type").equals("nt_string") &&
                getIntent().getIntExtra("element_to_note_id", 0) == stringEnt.getString_id()) {
            noteThisElement = true;
        }

        getFormConstructor().addString(stringEnt, showTaskButton, showAction, noteThisElement);


        // The list is created on first use, so after this call form.getStringList() holds every
        // summary string added.
        if (this.form.getStringList() == null) {
            ArrayList<NtFormStringResponse> stringsList = new ArrayList<>();
            this.form.setStringList(stringsList);
        }
        this.form.getStringList().add(stringEnt);

    }

    /**
     * Clase para hilo encargado de ocultar los hijos de un elemento
     */
    private class ocultarElementos extends AsyncTask<NtDependencia, NtFormObject, Object> {

        AlertDialog.Builder builder;
        int idElemento;

        public ocultarElementos(int idElemento) {
            this.idElemento = idElemento;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            loading.setMessage(getString(R.string.buscando_dependencias_wait_txt));
            loading.setCancelable(false);
            // The loading dialog is shared by all tasks; it is shown only if not already visible,
            // and each task overwrites its message.
            if (!loading.isShowing())
                loading.show();
        }

        @Override
        protected Object doInBackground(NtDependencia... strings) {

            return null;
        }

        @Override
        protected void onProgressUpdate(NtFormObject... nt_form_responses) {
        }

        @Override
        protected void onPostExecute(Object result) {
            // All hiding work runs here on the UI thread; the background step returns at once, so
            // the dialog appears before the work starts.
            ocultarHijosListas(String.valueOf(idElemento));
            if (loading.isShowing()) {
                loading.setTitle("");
                loading.dismiss();
            }
        }
    }

    /**
     * Clase para hilo encargado de actualizar los elementos (segun padre)
     */
    private class onItemSelectionHilo extends AsyncTask<NtDependencia, NtFormObject, Object> {

        AlertDialog.Builder builder;
        Intent data;
        LinearLayout parent;
        boolean entreCreacion = false;

        public onItemSelectionHilo(Intent data, LinearLayout parent) {
            this.data = data;
            this.parent = parent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            // This replaces the activity's formDAO field, not a task-local copy.
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage(getString(R.string.desactivando_elemento_wait_txt));
            loading.setCancelable(false);
            if (!loading.isShowing())
                loading.show();
        }

        @Override
        protected Object doInBackground(NtDependencia... strings) {
            // The view work runs in onProgressUpdate so that it happens on the UI thread.
            publishProgress(null);
            return null;
        }

        @Override
        protected void onProgressUpdate(NtFormObject... nt_form_responses) {
            try {
                TextView txt = (TextView) getActivityListener().getPersistedDataForResult();
                Item item = Conexion.parseJson(data.getStringExtra("velvelio_item"), Item.class);

                // Assumes the text view sits inside a RelativeLayout whose parent LinearLayout
                // carries the list object as its tag.
                RelativeLayout r = (RelativeLayout) txt.getParent();
                LinearLayout contenedor = (LinearLayout) r.getParent();
                NtFormListResponse itemLista = null;
                Log.e("TEST", "INICIO 1");
                if (contenedor.getTag() instanceof NtFormListResponse) {
                    // A stored value of "0" skips hiding the children of the earlier choice; any
                    // other value first hides what that choice showed.
                    if (!((NtFormListResponse) contenedor.getTag()).getValue().equals("0"))
                        getFormConstructor().ocultarListItemSelected(((NtFormListResponse) contenedor.getTag()).getList_id());

                }
                Log.e("TEST", "FIN 1");
                txt.setText(item.getItem_titulo());
                itemLista = (NtFormListResponse) contenedor.getTag();
                itemLista.setValue(String.valueOf(item.getItem_id()));
                NtFormListSonsResponse lista_hijo = itemLista.getHijoMayor();
                // Type 1 selects the rows stored from the Hli block in obtenerXMLFormulario; rows
                // from Hco are stored with type 2.
                List<Dependencia> listaDependientes = obtenerListaDependenciasBD(tokenForm, item.getItem_id(), 1);
                if (!listaDependientes.isEmpty()) {
                    // Marks that new elements are being built, so onPostExecute leaves the loading
                    // dialog open.
                    entreCreacion = true;
                    crearElementosNuevos(listaDependientes, item.getItem_id());
                }
                for (Item itemDesactivar : itemLista.getItem()) {
                    if (itemDesactivar.getDependencias() != null) {
                        for (NtDependencia dependenciaDesactivar : itemDesactivar.getDependencias()) {
                            // Dependents of every item in the list are hidden before the chosen
                            // item's dependents are shown. With the loops reversed, an element
                            // shown for the chosen item would be hidden again if another item also
                            // lists it.
                            getFormConstructor().hideDependentElement(dependenciaDesactivar);
                        }
                    }
                }
                if (item.getDependencias() != null) {
                    for (NtDependencia dependenciaActivar : item.getDependencias()) {
                        getFormConstructor().showDependentElement(dependenciaActivar);
                    }

                }
                if (lista_hijo != null) {
                    int idElementoHijo = lista_hijo.getHijo_list_id();

                    // Child list items are loaded only for a positive item id.
                    if (item.getItem_id() > 0) {
                        getFormConstructor().loadItemsByFather2(idElementoHijo, item.getItem_id(), false);
                    }
                }
            } catch (Exception ex) {

            }

        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is closed only when no element creation started here and creandoElemento
            // is 0.
            if (!entreCreacion && loading.isShowing()) {
                if (creandoElemento == 0) {
                    loading.setMessage("");
                    loading.dismiss();
                }
            }


        }
    }

    /**
     *    Async process that builds the dependent elements of a form item and renders them in the View
     */
    private class crearItemFormulario extends AsyncTask<NtDependencia, NtFormObject, Object> {

            public crearItemFormulario(List<NtDependencia> dependencias, List<NtDependencia> dependenciasOption,
                                       int idElementoHijo, String tipoListaHijo, int choiceOptionId, int totalLista, List<String> listaChoiceOcultar,
                                       int idListaItemHilo) {
                // dependencias must not be null, since its size seeds total; iteraciones starts at
                // 0.
                this.dependencias = dependencias;
                this.dependenciasChoiceOption = dependenciasOption;
                intent = null;
                total = dependencias.size();
                iteraciones = 0;
                choiceOptionid = choiceOptionId;
                idElemento = idElementoHijo;
                tipoElemento = tipoListaHijo;
                totalDependencias = totalLista;
                this.listaChoiceOcultar = listaChoiceOcultar;
                this.idListaItemHilo = idListaItemHilo;
            }

            public crearItemFormulario(List<NtDependencia> dependencias, List<NtDependencia> dependenciasOption,
                                       int idElementoHijo, String tipoListaHijo, int choiceOptionId, int totalLista, List<String> listaChoiceOcultar,
                                       int idListaItemHilo, CheckBox checkbox) {
                // Same as the first constructor, and also keeps the checkbox.
                this.dependencias = dependencias;
                this.dependenciasChoiceOption = dependenciasOption;
                intent = null;
                total = dependencias.size();
                iteraciones = 0;
                choiceOptionid = choiceOptionId;
                idElemento = idElementoHijo;
                tipoElemento = tipoListaHijo;
                totalDependencias = totalLista;
                this.listaChoiceOcultar = listaChoiceOcultar;
                this.idListaItemHilo = idListaItemHilo;
                this.checkbox = checkbox;
            }

            AlertDialog.Builder builder;
            List<NtDependencia> dependencias;
            List<NtDependencia> dependenciasChoiceOption;
            int choiceOptionid;
            int total;
            int iteraciones;
            int idElemento;
            String tipoElemento;
            int totalDependencias;
            List<String> listaChoiceOcultar;
            int idListaItemHilo;
            Intent intent;
            CheckBox checkbox = null;
            List<NtFormChoiceOptionResponse> dependenciaMostrar;
        /**
         * Show Loading View
         */
        @Override
        protected void onPreExecute() {
            // Counts tasks in flight. `onPostExecute` decrements it, and the shared dialog is
            // dismissed only when it is back to zero, so overlapping tasks keep the dialog open
            // until the last one ends.
            creandoElemento=creandoElemento+1;
            super.onPreExecute();
            builder = standardAlertBuilder();
            // `formDAO` is a shared field that is rebuilt each time a task starts.
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage( getString(R.string.buscando_dependencias_wait_txt) );
            loading.setCancelable( false );
            if (!loading.isShowing()) loading.show();
        }

        @Override
        protected Object doInBackground(NtDependencia... nt) {
            try{
                Log.e("crearItemFormulario","INICIO crearItemFormulario");


                dependenciaMostrar = new ArrayList<>();
                List<NtDependencia>listaDependencia = new ArrayList<>();
                // The loop removes handled entries from this local copy only, so `dependencias`
                // stays whole for `onPostExecute`, which shows every one of them.
                listaDependencia.addAll(dependencias);


                app.velvelio.entities.database.Formulario formulario = null;

                if(tokenForm!=null){
                    formulario = formDAO.findByToken(tokenForm);
                }

                form.getNt_form_object();


                if(dependenciasChoiceOption==null) {
                    dependenciasChoiceOption = new LinkedList<>();
                }

                NtDependencia dependencia;
                List<NtFormChoiceResponse>choiceColocar = new LinkedList<>();


                Iterator<NtDependencia> it = listaDependencia.iterator();

                while (it.hasNext() ) {
                    dependencia = it.next();

                    // Choice option dependencies are copied aside here, then reach the final
                    // `else` and are left in the list. The block after the loop resolves them
                    // against their parent choices.
                    if( dependencia.getElementoNombre().equals( NtFormChoiceOptionResponse.class.getSimpleName() ) ){
                        NtDependencia dependenciaCopy = new NtDependencia();
                        dependenciaCopy.setElementoId(dependencia.getElementoId());
                        dependenciaCopy.setElementoNombre(dependencia.getElementoNombre());
                        dependenciasChoiceOption.add(dependenciaCopy);
                    }

                    // CASO 1.- DEPENDENCIA DE INPUT=====================================================================================
                    if( dependencia.getElementoNombre().equals(NtFormInputResponse.class.getSimpleName()) && inputMap.containsKey(dependencia.getElementoId())){
                        boolean visibleDependencia = false;

                        // An element that already exists in the view is skipped, so it is never
                        // added twice. It is counted in `iteraciones` before the check, so the
                        // progress text includes skipped elements.
                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;

                        if(visibleDependencia){
                            continue;
                        }

                        NtFormInputResponse inputResponse = null;
                        Log.e("inputMap.get","INICIO");
                        inputResponse = inputMap.get(dependencia.getElementoId());
                        Log.e("inputMap.get","FIN");
                        publishProgress(inputResponse);


                        // CASO 2.- DEPENDENCIA DE CHOICE ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormChoiceResponse.class.getSimpleName()) && choiceMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;

                        NtFormChoiceResponse choiceResponse = null;
                        choiceResponse = choiceMap.get(dependencia.getElementoId());

                        if( dependencia.getElementoNombre().equals(NtFormChoiceResponse.class.getSimpleName()) ) {

                            /* SE CREA PRIMER CHOICE PASA A TIPO 102 SI CUMPLE LA CONDICION*/

                            if( formulario.getFormType()==100 && choiceResponse.getChoice_option().isEmpty()){
                                formulario.setFormType(102);
                            }

                            if(visibleDependencia) {
                                continue;
                            }

                            publishProgress(choiceResponse);


                        }else{

                            if(String.valueOf(choiceResponse.getChoice_id()).equals( String.valueOf( dependencia.getElementoId()) ) ) {
                                for (NtFormChoiceOptionResponse optionResponse : choiceResponse.getChoice_option()) {

                                    NtDependencia dependenciaCopy = new NtDependencia();
                                    dependenciaCopy.setElementoId(optionResponse.getChoice_option_id());
                                    dependenciaCopy.setElementoNombre("NtFormChoiceOption");

                                    dependenciasChoiceOption.add(dependenciaCopy);

                                }
                            }
                        }
                        // CASO 5.- DEPENDENCIA DE STRING ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormStringResponse.class.getSimpleName()) && stringMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;
                        if (visibleDependencia) {continue;}
                        publishProgress(stringMap.get(dependencia.getElementoId()));

                        // CASO 6.- DEPENDENCIA DE IMAGE ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormImageResponse.class.getSimpleName()) && imagenMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;
                        if (visibleDependencia) {continue;}
                        publishProgress(imagenMap.get(dependencia.getElementoId()));


                        // CASO 7.- DEPENDENCIA DE LIST ===================================================================================
                    } else if( dependencia.getElementoNombre().equals(NtFormListResponse.class.getSimpleName()) && listMap.containsKey(dependencia.getElementoId()) ){

                        boolean visibleDependencia = false;

                        visibleDependencia = getFormConstructor().existeDependentElement(dependencia);
                        iteraciones=iteraciones+1;
                        if (visibleDependencia) {continue;}
                        publishProgress(listMap.get(dependencia.getElementoId()));
                    }else{
                        continue;
                    }
                    //ELIMINA DEPENDENCIA =================================
                    it.remove();
                }

                // CASO 8.- TODOS LOS AL MAPA QUE ERAN INPUTS CHOICE ===================================================================================

                if(dependenciasChoiceOption != null && !dependenciasChoiceOption.isEmpty() ) {
                    List<NtDependencia> listaChoiceOption = new LinkedList<>();
                    listaChoiceOption.addAll(dependenciasChoiceOption);
                    boolean existe;

                    choiceLoop:
                    for (Map.Entry<Integer, NtFormChoiceResponse> choiceMAP : choiceMap.entrySet()) {
                        NtFormChoiceResponse choiceResponse = choiceMAP.getValue();
                        List<NtFormChoiceOptionResponse> ntChoiceOptionList = choiceResponse.getChoice_option();

                        for (NtFormChoiceOptionResponse ntChoiceOption : ntChoiceOptionList) {
                            for (NtDependencia encontrarChoiceOp : listaChoiceOption) {
                                if (ntChoiceOption.getChoice_option_id() == encontrarChoiceOp.getElementoId()) {

                                    // CREARMOS DEPENDENCIA PARA BUSCAR
                                    NtDependencia dependenciaBuscar = new NtDependencia();
                                    dependenciaBuscar.setElementoId(choiceResponse.getChoice_id());
                                    dependenciaBuscar.setElementoNombre("NtFormChoiceResponse");
                                    existe = getFormConstructor().existeDependentElement(dependenciaBuscar);
                                    // Removing from the list being iterated is only ever followed
                                    // by leaving the loop, through `continue choiceLoop` or
                                    // `break`. Advancing this iterator after the removal would
                                    // throw `ConcurrentModificationException`.
                                    listaChoiceOption.remove(encontrarChoiceOp);
                                    if (!existe) {
                                        choiceColocar.add(choiceResponse);
                                        continue choiceLoop;
                                    }

                                    // Only options reported as selected are shown. An unselected
                                    // option is still removed from the pending list, so it is not
                                    // looked at again for later choices.
                                    NtFormChoiceOptionResponse opcionChoice = getFormConstructor().estaChoiceSeleccionado(dependenciaBuscar, encontrarChoiceOp.getElementoId());
                                    if(opcionChoice!=null){
                                        dependenciaMostrar.add(opcionChoice);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Queued choices are published after the scan so each one is built on the UI
                // thread through `onProgressUpdate`, in queue order.
                if(!choiceColocar.isEmpty()){
                    for(NtFormChoiceResponse choiceResponse : choiceColocar){
                        publishProgress(choiceResponse);
                    }
                }



            }catch(Exception e){
                Log.e("Error", String.valueOf(e.getMessage()));
            }
            return null;
        }

        // SE VA ACTUALIZANDO EL MENSAJE PARA EL PROGRESS DIALOG
        @Override
        protected void onProgressUpdate(NtFormObject... formObjects) {
            // With a known total the message reads "n de total", for example "3 de 7". Otherwise
            // only the running count is shown.
            if(totalDependencias>0) {
                loading.setMessage(getString(R.string.construyendo_dependencias_wait_txt) + "\n" + iteraciones + " de " + totalDependencias);
            }else{
                loading.setMessage(getString(R.string.construyendo_dependencias_wait_txt) + "\n" + iteraciones);
            }
            int posicionElemento=0;
            List<View> listaV = new ArrayList<View>();
            List<View> listaMapa = new ArrayList<View>();
            boolean agregarDespuesMapa = false;
            // OBTENER POSICIONES DEL ELEMENTO A AGREGAR
            if( formObjects[0] instanceof  NtFormStringResponse){
                posicionElemento = ((NtFormStringResponse) formObjects[0]).getString_item_posicion();
            }
            if(formObjects[0] instanceof NtFormImageResponse){
                posicionElemento = ((NtFormImageResponse) formObjects[0]).getImagePosicionItem();
            }
            if(formObjects[0] instanceof  NtFormInputResponse){
                posicionElemento = ((NtFormInputResponse) formObjects[0]).getInput_posicion();
            }
            if(formObjects[0] instanceof  NtFormChoiceResponse){
                posicionElemento = ((NtFormChoiceResponse) formObjects[0]).getChoice_posicion();
            }
            if(formObjects[0] instanceof  NtFormListResponse){
                posicionElemento = ((NtFormListResponse) formObjects[0]).getList_posicion();
            }

            //RECORREMOS TODA LA VISTA
            for(int i=0; i < formItemList.getChildCount(); i++){
                View child = formItemList.getChildAt(i);
                //OBERVAR POR EL TAG
                Object tag = child.getTag();

                // SI ES TAG DEL OBJETO
                if( tag instanceof NtFormObject ){
                    NtFormObject ntFormObject = (NtFormObject) tag;
                    int posicionObjeto = 0;
                    if( ntFormObject instanceof NtFormInputResponse){
                        posicionObjeto = ((NtFormInputResponse) ntFormObject).getInput_posicion();
                    }else if( ntFormObject instanceof NtFormChoiceResponse){
                        posicionObjeto = ((NtFormChoiceResponse) ntFormObject).getChoice_posicion();
                    }else if( ntFormObject instanceof NtFormListResponse){
                        posicionObjeto = ((NtFormListResponse) ntFormObject).getList_posicion();
                    }else if( ntFormObject instanceof NtFormStringResponse){
                        posicionObjeto = ((NtFormStringResponse) ntFormObject).getString_item_posicion();
                    }else if(ntFormObject instanceof NtFormImageResponse) {
                        posicionObjeto = ((NtFormImageResponse) ntFormObject).getImagePosicionItem();
                    }


                    //SI ES > QUE ES EL ELEMENTO A AGREGAR
                    if(posicionObjeto > posicionElemento){
                        agregarDespuesMapa =true;
                    }

                //SI ES LINEAR LAYOUT ES EL CASO CHOICE -> "CHOICE - LAYOUT ITEMS"
                }else if(child instanceof LinearLayout ){
                    LinearLayout linearLayout = (LinearLayout) child;
                    int cantidadHijos= linearLayout.getChildCount();
                    //RECORREMOS LINEARLAYOUT
                    for (int j=0; j < cantidadHijos;j++){
                        View childChildLinearLayout = linearLayout.getChildAt(j);
                        if(childChildLinearLayout instanceof LinearLayout){
                            LinearLayout linearLayoutInterno = (LinearLayout) childChildLinearLayout;

                            int cantidadHijosLinearInterno= linearLayoutInterno.getChildCount();
                            for (int k=0; k < cantidadHijosLinearInterno;k++){
                                View  childChildLinearLayoutInterno = linearLayoutInterno.getChildAt(k);
                                 if(childChildLinearLayoutInterno instanceof AppCompatButton){
                                    // The match is on the exact button label. A layout holding
                                    // this button, or the "Enviar" button below, and everything
                                    // after it stay below the new element. Renaming either label
                                    // changes where new elements land.
                                    if( String.valueOf(((AppCompatButton) childChildLinearLayoutInterno).getText()).equals("Confirmar Ubicaci\u00f3n")){
                                        agregarDespuesMapa =true;
                                    }
                               }
                            }


                        }else if (childChildLinearLayout instanceof AppCompatButton) {

                            if (((AppCompatButton) childChildLinearLayout).getText().equals("Enviar")) {
                                agregarDespuesMapa = true;
                            }

                        }
                    }
                }


                // Once the flag is set it stays set for the rest of the loop, so every view from
                // the first match onward goes after the new element. Example: views at positions
                // 1, 3, 5 and a new element at 4 give 1, 3, new, 5.
                if(agregarDespuesMapa){
                    listaV.add(child);
                }else{
                    listaMapa.add(child);
                }
            }


            // ELIMINA TODAS LAS VISTAS PARA AGREGARLAS EN ORDEN
            formItemList.removeAllViews();
            for(View view:listaMapa){
                formItemList.addView(view);
            }

            // AGREGAR ELEMENTO NUEVO EN LA POSICION
            crearInput(formObjects[0], 2);

            for(View view:listaV){
                formItemList.addView(view);
            }
        }



        @Override
        protected void onPostExecute(Object o) {
            if(listaChoiceOcultar != null && !listaChoiceOcultar.isEmpty()){
                for(String opcion: listaChoiceOcultar){
                    if( opcion !=null){
                        OcultarTodosChoiceOption(opcion);
                    }
                }
            }

            // When an intent is set, all dependencies are shown unconditionally. Without one, they
            // are shown only when there is no checkbox or the checkbox is visible.
            if(intent!=null){
                List<NtDependencia> listaDependenciaViejaOcultar = dependencias;
                if(listaDependenciaViejaOcultar!=null && !listaDependenciaViejaOcultar.isEmpty()){
                    for(NtDependencia dependenciaOculta:listaDependenciaViejaOcultar){
                        getFormConstructor().showDependentElement(dependenciaOculta);
                    }
                }

                // List elements pass their list item id. Every other element type passes 0.
                if( tipoElemento.equals("lista") ){
                    mostrarChoiceOption(form, dependenciasChoiceOption, idElemento, idListaItemHilo);
                }else{
                    mostrarChoiceOption(form, dependenciasChoiceOption, idElemento,0);
                }
            }else{
                if( dependencias != null && !dependencias.isEmpty() ) {
                    if(checkbox == null || checkbox.getVisibility() == View.VISIBLE){
                        for(NtDependencia dependenciaOculta:dependencias){
                            getFormConstructor().showDependentElement(dependenciaOculta);
                        }
                    }
                }

                if(dependenciasChoiceOption != null && !dependenciasChoiceOption.isEmpty() ) {
                    if( tipoElemento.equals("lista") ){
                        mostrarChoiceOption(form, dependenciasChoiceOption, idElemento, idListaItemHilo);
                    }else{
                        mostrarChoiceOption(form, dependenciasChoiceOption, idElemento,0);
                    }
                }
            }
            creandoElemento=creandoElemento-1;
            if(visitaAutoseleccion || visita || vistaBorrador || vistaRespuesta){
                creandoElementoVisitaAutoseleccion=creandoElementoVisitaAutoseleccion-1;
            }

            // In visit, self-selection, draft or response mode, the dialog closes and saved
            // answers are applied only once `creandoElementoVisitaAutoseleccion` reaches zero.
            // That is, after the last pending element task, not after each one.
            if((visita || visitaAutoseleccion || vistaBorrador || vistaRespuesta ) && loading.isShowing() &&creandoElementoVisitaAutoseleccion ==0 ){
                if(visitaAutoseleccion){
                    getFormConstructor().ocultarChoiceOptionsSeleccionados(visitaPadreHijo);
                }else if(activacionAutomatica) {
                    getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true, BORRADOR, true);
                }else if(vistaRespuesta){
                    getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false, RESPUESTA,true);
                }
                loading.setTitle("");
                loading.dismiss();
            }else if(loading.isShowing() && creandoElemento==0){
                loading.setTitle("");
                loading.dismiss();
            }

            // Selected options found during the scan have their dependents shown last, after the
            // dialog logic, once their parent views exist.
            if(dependenciaMostrar!=null&&!dependenciaMostrar.isEmpty()) {
                for(NtFormChoiceOptionResponse optionResponse:dependenciaMostrar) {
                    Utiles.mostrarDependenciaChoiceOption(optionResponse, formUtil);
                }
            }
        }


        }

    private class obtenerXMLFormulario extends AsyncTask<String, Integer, Object> {

        AlertDialog.Builder builder;
        FormularioDAC formDAO;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage(getString(R.string.please_wait_txt));
            loading.setCancelable(false);
            if (!loading.isShowing())
                loading.show();
        }

        @Override
        protected Object doInBackground(String... voids) {
            try {
                // With no token, the method returns null and onPostExecute shows the unknown-error
                // dialog.
                if (tokenForm != null) {
                    app.velvelio.entities.database.Formulario formulario =
                            formDAO.findByToken(tokenForm);
                    // With a JSON URL, any failure of the JSON request falls back to the plain
                    // detail request.
                    if (formulario.getURLJSON() != null) {
                        try {
                            form = sync.requestFormDetailJson(formulario);
                        } catch (Exception ex) {
                            form = sync.requestFormDetail(formulario);
                        }


                    } else {
                        form = sync.requestFormDetail(formulario);
                    }
                    if (form != null) {
                        // The fetched detail is stored as JSON in the XML column of the local
                        // form.
                        formulario.setXML(Conexion.writeJson(form));
                        formDAO.update(formulario);

                        if (formulario != null) {
                            if (formulario.getXML() != null) {
                                if (formulario.getURLJSONDependencias() != null) {
                                    NtFormDependencia formDependencia = sync.requestFormDetailDependenciaJson(formulario.getURLJSONDependencias());
                                    if (formDependencia != null) {
                                        // Stored dependencies for this token are deleted before
                                        // the new ones are inserted, so the download replaces
                                        // them. If the response is null, the stored rows stay.
                                        dependenciasDAO.deleteDependenciaForm(formulario.getTokenForm());
                                        if (formDependencia.getHli() != null) {
                                            for (DependenciaFormulario dependenciaFormulario : formDependencia.getHli()) {
                                                Dependencia nuevaDependencia = new Dependencia();
                                                nuevaDependencia.setId_interno_form(formulario.getId());
                                                nuevaDependencia.setNt_choice(dependenciaFormulario.getH2());
                                                nuevaDependencia.setNt_choice_option(dependenciaFormulario.getH6());
                                                nuevaDependencia.setNt_image(dependenciaFormulario.getH3());
                                                nuevaDependencia.setNt_input_text(dependenciaFormulario.getH1());
                                                nuevaDependencia.setNt_lista(dependenciaFormulario.getH4());
                                                nuevaDependencia.setNt_string(dependenciaFormulario.getH5());
                                                // getP() must hold an integer in text form.
                                                nuevaDependencia.setPadre(Integer.valueOf(dependenciaFormulario.getP()));
                                                // Tipo_padre 1 marks a list parent (Hli); the Hco
                                                // loop below uses 2.
                                                nuevaDependencia.setTipo_padre(1);
                                                nuevaDependencia.setToken_form(formulario.getTokenForm());
                                                dependenciasDAO.create(nuevaDependencia);
                                            }
                                        }
                                        if (formDependencia.getHco() != null) {
                                            for (DependenciaFormulario dependenciaFormulario : formDependencia.getHco()) {
                                                Dependencia nuevaDependencia = new Dependencia();
                                                nuevaDependencia.setId_interno_form(formulario.getId());
                                                nuevaDependencia.setNt_choice(dependenciaFormulario.getH2());
                                                nuevaDependencia.setNt_choice_option(dependenciaFormulario.getH6());
                                                nuevaDependencia.setNt_image(dependenciaFormulario.getH3());
                                                nuevaDependencia.setNt_input_text(dependenciaFormulario.getH1());
                                                nuevaDependencia.setNt_lista(dependenciaFormulario.getH4());
                                                nuevaDependencia.setNt_string(dependenciaFormulario.getH5());
                                                nuevaDependencia.setPadre(Integer.valueOf(dependenciaFormulario.getP()));
                                                nuevaDependencia.setTipo_padre(2);
                                                nuevaDependencia.setToken_form(formulario.getTokenForm());
                                                dependenciasDAO.create(nuevaDependencia);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (formulario != null) {
                            if (formulario.getXML() != null) {
                                if (formulario.getFormOptionResumeURLJSON() != null) {
                                    Log.e("AsyncTask2", "Inicio FormOptionResume");
                                    NtChoiceResume formChoiceResume = sync.requestFormFormOptionResumeJson(formulario.getFormOptionResumeURLJSON());
                                    if (formChoiceResume != null) {
                                        // Choice summaries for this token are replaced the same
                                        // way as the dependencies; a null response leaves the
                                        // stored ones.
                                        choiceResumeDAC.deleteChoiceResumeForm(formulario.getTokenForm());
                                        if (formChoiceResume.getNtListChoiceOptionResume() != null) {
                                            for (app.velvelio.entities.responses.ChoiceResume choiceResume : formChoiceResume.getNtListChoiceOptionResume()) {
                                                ChoiceResume nuevaOpcion = new ChoiceResume();
                                                nuevaOpcion.setList_id(choiceResume.getNtListChoiceOptionResumeNtListId());
                                                nuevaOpcion.setLista_item_id(choiceResume.getNtListChoiceOptionResumeListaItemId());
                                                nuevaOpcion.setChoice_id(choiceResume.getNtListChoiceOptionResumeNtChoiceId());
                                                nuevaOpcion.setChoice_option_id(choiceResume.getNtListChoiceOptionResumeNtChoiceOptionId());
                                                nuevaOpcion.setText(choiceResume.getNtListChoiceOptionResumeText());
                                                nuevaOpcion.setForm_token(formulario.getTokenForm());
                                                choiceResumeDAC.create(nuevaOpcion);

                                            }
                                        }
                                    }
                                    Log.e("AsyncTask2", "FIN FormChoiceDetail");
                                }
                            }
                        }

                        // Any String result selects the success dialog.
                        return "ok";
                    } else {
                        // Thrown so that the catch below returns it as the result, which selects
                        // the no-connection dialog.
                        throw new NoInternetConnection();
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoInternetConnection noInternetConnection) {
                noInternetConnection.printStackTrace();
                return noInternetConnection;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (EmptyResponse emptyResponse) {
                emptyResponse.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            if (loading.isShowing())
                loading.dismiss();


            // Every outcome ends in a dialog whose button calls eliminarContador and then closes
            // the activity.
            if (result == null) {
                builder.setMessage(R.string.unknown_error);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.create().show();
            } else if (result instanceof NoInternetConnection ||
                    result instanceof NoStableConnectionException) {

                builder.setMessage(R.string.txt_no_internet_form_sincro);
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.create().show();

            } else if (result instanceof String) {
                builder.setMessage(R.string.btn_sincro_ok);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarContador();
                        finish();
                    }
                });
                builder.create().show();

            }
        }
    }


    /**
     * Orders geo items by ascending `getListOrden`.
     *
     * Orders items ascending by getListOrden.
     */
    class ListaOrdenComparar implements java.util.Comparator<IdGeoOrdenDTO> {
        @Override
        public int compare(IdGeoOrdenDTO object1, IdGeoOrdenDTO object2) {

            if( object1.getListOrden() > object2.getListOrden() ){
                return 1;
            }else{
                return -1;
            }


        }
    }

    /**
     * Async process that shows the loading view
     *
     * Loads the form detail, either from the stored copy or from the server, then walks its
     * objects. The result is the stored Formulario row on success, an Exception describing a
     * failure, or null when there is no form token or a parse or IO error escapes.
     *
     * Loader for the other dependency type. Each published NtFormObject becomes an input on the UI
     * thread, and onPostExecute then decides how the finished form is shown.
     */
    private class LoadFormObjectsAsyncTask2 extends AsyncTask<Void, NtFormObject, Object> {

        AlertDialog.Builder builder;
        /**
         * Show Loading View
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            formDAO = new FormularioDAC(getBaseContext());
            loading.setMessage( getString(R.string.please_wait_txt) );
            loading.setCancelable( false );
            if (!loading.isShowing()) loading.show();
        }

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
                        CampaignDAC campaignDAC = new CampaignDAC(Formulario.this);
                        response = Conexion.parseJson(campaignDAC.findById(getIntent().getIntExtra("borrador_id", 0)).getXML(), NtFormUserResponse.class);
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
                                item.setTipo(VisitaListaForm.ID_TIPO_INPUT);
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
                                                    item.setTipo(VisitaListaForm.ID_TIPO_INPUT);
                                                    item.setValor(listResponse.getInput_respuesta());
                                                    item.setId(wrapper.getInput_id());

                                                    // For input type 30 with saved images, the value
                                                    // becomes the image list serialized by Gson inside
                                                    // {'images': ...}, replacing the text answer. With
                                                    // two saved images, that list holds two entries.
                                                    if (wrapper.getInput_tipo() == NtFormInputResponse.DETECCION_OBJETOS_IMAGENES && listResponse.getListImages() != null && !listResponse.getListImages().isEmpty())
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
                                                item.setTipo(VisitaListaForm.ID_TIPO_INPUT);
                                                item.setValor(listResponse.getInput_respuesta());
                                                item.setId(wrapper.getInput_id());

                                                if (wrapper.getInput_tipo() == NtFormInputResponse.DETECCION_OBJETOS_IMAGENES && listResponse.getListImages() != null && !listResponse.getListImages().isEmpty())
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
                                        item.setTipo(VisitaListaForm.ID_TIPO_CHOICE_OPTION);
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
                                                        item.setTipo(VisitaListaForm.ID_TIPO_CHOICE_OPTION);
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
                                    item.setTipo(VisitaListaForm.ID_TIPO_CHOICE);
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
                                                    item.setTipo(VisitaListaForm.ID_TIPO_CHOICE_OPTION);
                                                    item.setValor(String.valueOf(optionResponse.getChoice_option_id()));
                                                    item.setId(wrapper.getChoice_id());

                                                    listaVistaRespuestaBorrador.add(item);
                                                    seleccionChoice = true;

                                                    // each matched option is followed by its choice marker
                                                    PadreHijoVisita itemChoice = new PadreHijoVisita();
                                                    itemChoice.setTipo(VisitaListaForm.ID_TIPO_CHOICE);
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
                                                item.setTipo(VisitaListaForm.ID_TIPO_INPUT);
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
                                                item.setTipo(VisitaListaForm.ID_TIPO_INPUT);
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
                                                item.setTipo(VisitaListaForm.ID_TIPO_INPUT);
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
                                                item.setTipo(VisitaListaForm.ID_TIPO_INPUT);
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
                                item.setTipo(VisitaListaForm.ID_TIPO_LISTA);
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
                                                    item.setTipo(VisitaListaForm.ID_TIPO_LISTA);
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
                                                item.setTipo(VisitaListaForm.ID_TIPO_LISTA);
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

		@Override
		protected void onProgressUpdate(NtFormObject... item){
			Log.e("AsyncTask2", "INICIO Crear Elementox");
			crearInput(item[0], 1);
			Log.e("AsyncTask2", "FIN Crear Elemento");
		}
		
		@Override
		protected void onPostExecute(Object resultado){

            Log.e("AsyncTask2", "INICIO onPostExecute");
            // The previous-message checks and the entry-date save run before the result is
            // inspected, so they happen even when loading failed.
            if (previousMessageValidation != null) {
				validatePreviousMessage(tokenForm, previousMessageValidation);
			} else if (ntFormGeoRestriction != null && ntFormGeoRestriction.getPreviousMessage() != null) {
				validatePreviousMessageGeoRestriction(ntFormGeoRestriction);
			}
			saveEntryDateForm(tokenForm);

			// A null result counts as an unknown error. As on every closing path here,
			// eliminarContador runs before finish().
			if (resultado==null) {
				builder.setMessage(R.string.unknown_error);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						eliminarContador();
						Formulario.this.finish();
					}
				});
				builder.create().show();
			} else {

				if (resultado instanceof NoInternetConnection || resultado instanceof NoStableConnectionException) {
					// 1: strictly online, 2: stored content may be used offline
					if (tipoOnline == 1 || isFormContentOnlineStrict) {
						builder.setMessage(R.string.txt_no_internet_for_campaign);
						builder.setCancelable(false);
						builder.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});
						builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}
						});
						builder.create().show();
					} else if (tipoOnline == 2 || isFormContentOnlineStored) {

						builder.setMessage(R.string.txt_no_internet_for_campaign);
						builder.setCancelable(false);
						builder.setNeutralButton(R.string.btn_check_config, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});

						builder.setNegativeButton(R.string.txt_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}
						});

						builder.setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								boolean tipodependenciaFormulario = tipoDependenciaFormulario();
								// Setting tipoOnline to 3 before retrying means a second
								// connection failure no longer matches 1 or 2. Only the stored or
								// strict flags can show this dialog again.
								tipoOnline = 3;

								// The retry reuses whichever loader matches the form's dependency
								// type, just as the first load did.
								if (tipodependenciaFormulario)
									new LoadFormObjectsAsyncTask().execute();
								else
									new LoadFormObjectsAsyncTask2().execute();
							}
						});

						builder.create().show();
					}

				}else if (resultado instanceof Exception) {
					Exception ex = (Exception) resultado;
					// Only the exact message "errorxml" offers a resync. Any other exception shows
					// its own message and closes the form.
					if("errorxml".equals(ex.getMessage())){
						builder.setMessage(R.string.error_xml);
						builder.setCancelable(false);
						builder.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}

						});
						builder.setNegativeButton(R.string.btn_sincronizar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The loading dialog is dismissed before obtenerXMLFormulario
									// starts. If starting it throws, the form closes.
									if (loading.isShowing()) {
										loading.dismiss();
									}
									new obtenerXMLFormulario().execute();
								} catch (Exception e) {
									eliminarContador();
									Formulario.this.finish();
								}

							}

						});
						builder.create().show();
					}else{
						builder.setMessage(ex.getMessage());
						builder.setCancelable(false);
						builder.setNegativeButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								eliminarContador();
								Formulario.this.finish();
							}
						});
						builder.create().show();
					}
				}else if (resultado instanceof app.velvelio.entities.database.Formulario) {

					app.velvelio.entities.database.Formulario formData = (app.velvelio.entities.database.Formulario) resultado;
					NtFormDetail detail = formData.getNtFormDetail();
					formType = formData.getFormType();
					// Types 101, 102 and 2, and reopening a saved response, skip the draft,
					// location, send and task controls added in the final branch.
					if (formData.getFormType() == 101) {
						getFormConstructor().addFormEmpty();
					} else if (formData.getFormType() == 102) {
                        getFormConstructor().addFormEmptyHorario();
                    } else if(formData.getFormType() == 2){
                        senderThread = new AsyncFormSender(Formulario.this, formItemList, null, formData.getFormType(), 0);
						senderThread.execute();
					} else if (getIntent().hasExtra("f_response_id")) {

						try {
							FormularioRespuesta formRes = new FormularioRespuestaDAC(Formulario.this).findById(
									getIntent().getIntExtra("f_response_id", 0));
							if (tipoDependenciaFormulario()) {
								getFormConstructor().loadUserResponse(Conexion.parseJson(formRes.getXML(), NtFormUserResponse.class));
							} else {
								getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false,
										RESPUESTA, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// If a saved response cannot be loaded, an alert is shown but the form
							// stays open.
							Dialog alertDialog = createSimpleAlert(getString(R.string.alert_draft_cannot_be_loaded), null, false).create();
							alertDialog.show();
						}
					} else {
						// showDraftButton and visita are Boolean objects unboxed here, so they
						// must be set before this runs.
						if (formData.getFormOnlineResponse() != 1 && showDraftButton &&
								formData.getFormType() != 100 && !visita) {
                            findViewById(R.id.draftSaver).setVisibility(View.VISIBLE);
                        }
						getFormConstructor().addConfirmLocation(detail.getFormGeolocalizacion(), formData.getFormType());
						getFormConstructor().addSendButton(formData.getFormType());

						ImageView actionButton = (ImageView) findViewById(R.id.new_task_general);
						ImageView viewTask = (ImageView) findViewById(R.id.view_tasks);
						if (settings.hasPermissionToTaskFuncionality() && showTaskButton) {
							actionButton.setVisibility(View.VISIBLE);
							viewTask.setVisibility(View.VISIBLE);
						}
					}
					formularioName = detail.getFormTitle();
					((TextView) findViewById(R.id.tituloFormulario)).setText(formularioName);

					// Drafts pass true and 4 and responses pass false and 3, matching the second
					// pass.
					if (getIntent().hasExtra("borrador_id")) {

						Campaign datosBorrador;
						try {
							datosBorrador = new CampaignDAC(Formulario.this).findById(getIntent().getIntExtra("borrador_id", 0));

							if (tipoDependenciaFormulario()) {
								getFormConstructor().loadUserResponse(Conexion.parseJson(datosBorrador.getXML(), NtFormUserResponse.class));
							} else {
								if(vistaBorrador){
									getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true,
											BORRADOR, false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Dialog d = createSimpleAlert(getString(R.string.alert_draft_cannot_be_loaded), null, false).create();
							d.show();
						}
					} else if (getIntent().hasExtra("formRespuesta")) {
						try {
							if (tipoDependenciaFormulario()) {
								getFormConstructor().loadUserResponseAutoRespuesta(respuestaAutoCompletar);
							} else {
								if(vistaRespuesta){
									getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false,
											RESPUESTA, false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (getIntent().hasExtra("visitaPadreHijo")) {
						getFormConstructor().loadUserResponsePadreHijo(visitaPadreHijo, false,
								1, false);
					} else if (getIntent().hasExtra("visitaSeleccion")) {
						getFormConstructor().loadUserResponsePadreHijo(visitaPadreHijo, true,
								2, false);

						getFormConstructor().ocultarChoiceOptionsSeleccionados(visitaPadreHijo);
					}

					// In visit, draft and response modes the second load pass runs, and the dialog
					// closes, only while creandoElementoVisitaAutoseleccion is 0. Otherwise
					// loading stays on screen.
					if (visita || visitaAutoseleccion || vistaRespuesta || vistaBorrador) {
						if (loading.isShowing() && creandoElementoVisitaAutoseleccion == 0) {
							if (visitaAutoseleccion) {
								getFormConstructor().ocultarChoiceOptionsSeleccionados(visitaPadreHijo);
							} else if (vistaBorrador) {
								getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true,
										BORRADOR, true);
							} else if (vistaRespuesta) {
								getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false,
										RESPUESTA, true);
							}

							loading.setTitle("");
							loading.dismiss();
						}
					} else if (loading.isShowing() && !visitaAutoseleccion && !visita && !vistaRespuesta && !vistaBorrador) {
						loading.dismiss();
					}
					if (formType == 100) {
						// 300000 ms is 5 minutes. When it ends, contestarControlHorario becomes
						// false for a type 100 form.
						new CountDownTimer(300000, 300000) {

							public void onTick(long millisUntilFinished) {
								entreHorario = false;
							}

							@Override
							public void onFinish() {
								contestarControlHorario = false;
							}
						}.start();
					}
                    // Workflow minimizing needs a token containing "workf" and the detail flag.
                    // Both nulls are checked first.
                    if (formData.getTokenForm() != null && detail != null && formData.getTokenForm().contains("workf") && detail.getMinimizeWorkflowPreviousResponsesApps()) {
                        initWorkflowMinimizeValidateLastWorkflow();
                    }

					Log.e("AsyncTask2", "FIN LoadFormObjectsAsyncTask2");
                }
			}
		}

        private Object crearObjetosFormularios(app.velvelio.entities.database.Formulario responseFormulario, Object respuesta){
            return null;
        }

    }


    /**
     * Async process that builds the ordered list of GPS list items and loads them as user responses
     */
    private class LoadGpsListResult extends AsyncTask<Void, NtFormObject, ArrayList<PadreHijoVisita>> {

        AlertDialog.Builder builder;
        String  listaId;
        String itemSeleccionado;


        LoadGpsListResult(String listaId, String itemSeleccionado) {
            this.listaId =listaId;
            this.itemSeleccionado =itemSeleccionado;
        }
        /**
         * Show Loading View
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = standardAlertBuilder();
            loading.setMessage( getString(R.string.please_wait_txt) );
            loading.setCancelable( false );
            if (!loading.isShowing()) loading.show();
        }




        @Override
        protected ArrayList<PadreHijoVisita> doInBackground(Void... params) {
            //CADA ","  ES UN NUEVO ID
            if(listaId==null || listaId.length()<=0) {
                return null;
            }

            String listaDependenciaId[];
            // Each comma starts a new id. For example, "12,15" gives {"12","15"}. Parts are not
            // trimmed, and `split` drops trailing empty parts, so "12," gives {"12"}.
            if(listaId.contains(",")){
                listaDependenciaId = listaId.split(",");
            }else{
                listaDependenciaId = new String[]{listaId};
            }

            // The field is replaced on every run. The sort below orders whatever
            // `buscarListaIdGeo` leaves in it, and the loop turns each entry into one response in
            // that order.
            listaGeoOrden = new LinkedList<>();
            Log.e("VelveLio","3");

            buscarListaIdGeo(listaDependenciaId, itemSeleccionado );

            Log.e("VelveLio","4");
            Collections.sort(listaGeoOrden, new ListaOrdenComparar());
            Log.e("VelveLio","5");
            ArrayList<PadreHijoVisita> listaPadre = new ArrayList<>();
            Log.e("VelveLio","6");
            for(IdGeoOrdenDTO geoOrdenDTO:listaGeoOrden){
                PadreHijoVisita padreHijoVisita = new PadreHijoVisita();
                padreHijoVisita.setTipo(VisitaListaForm.ID_TIPO_LISTA);
                padreHijoVisita.setValor(String.valueOf( geoOrdenDTO.getIdItem()));
                padreHijoVisita.setId(geoOrdenDTO.getIdLista());
                listaPadre.add(padreHijoVisita);
            }
            Log.e("VelveLio","7");
            return listaPadre;
        }


        @Override
        protected void onProgressUpdate(NtFormObject... formObjects) {


        }


        @Override
        protected void onPostExecute(ArrayList<PadreHijoVisita>listaPadre) {

            if(listaPadre!=null) {

                getFormConstructor().loadUserResponsePadreHijoGPS(listaPadre, true,2,false);

            }

            if (loading.isShowing())loading.dismiss();

        }
    }

	/**
	 * Loader for forms that depend on tipoDependenciaFormulario(); it shows the shared loading
	 * dialog as non-cancelable, so the activity must create loading before running it.
	 *
	 * Loads the form definition off the UI thread and publishes each element so the constructor
	 * adds it to the screen.
	 *
	 * The background result is one of four kinds: null, a connection exception, another Exception,
	 * or a database Formulario. onPostExecute handles each with a dialog or by rendering the form.
	 */
	private class LoadFormObjectsAsyncTask extends AsyncTask< Void , NtFormObject , Object>{

		AlertDialog.Builder builder;
		FormularioDAC formDAO;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			builder= standardAlertBuilder();
			formDAO = new FormularioDAC(getBaseContext());
			loading.setMessage( getString(R.string.please_wait_txt) );
			loading.setCancelable(false);
			if(loading!=null && !loading.isShowing()) {
			    loading.show();
            }
		}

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
                if(form.getFormGeolocalizacion() != null && form.getFormGeolocalizacion() == FORM_GEORESTRICTED){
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
                            padreHijoVisita.setTipo(VisitaListaForm.ID_TIPO_INPUT);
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
                                    padreHijoVisita.setTipo(VisitaListaForm.ID_TIPO_CHOICE_OPTION);
                                    padreHijoVisita.setValor(String.valueOf(opciones.getChoice_option_id()));
                                    padreHijoVisita.setId(action.getChoice_id());
                                    visitaPadreHijo.add(padreHijoVisita);
                                    hayAlgunCheckSeleccionado = true;
                                }
                            }
                            if(hayAlgunCheckSeleccionado){
                                PadreHijoVisita padreHijoVisita2 = new PadreHijoVisita();
                                padreHijoVisita2.setTipo(VisitaListaForm.ID_TIPO_CHOICE);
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
                            padreHijoVisita.setTipo(VisitaListaForm.ID_TIPO_LISTA);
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
                                new LoadFormObjectsAsyncTask().execute();
                            }else{
                                new LoadFormObjectsAsyncTask2().execute();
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
                            try {
                                // If starting the re-download throws, the counter is removed and
                                // the activity closes rather than leaving the form empty.
                                if(loading.isShowing()){loading.dismiss();}
                                new obtenerXMLFormulario().execute();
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
                            getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false, RESPUESTA, false);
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
                            getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, true, BORRADOR, false);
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
                            getFormConstructor().loadUserResponsePadreHijo(listaVistaRespuestaBorrador, false, RESPUESTA, false);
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

    private class LoadDocumentAsyncTask extends AsyncTask<Void, Integer, File> {

        View view;
        ProgressBar progressBar;
        LinearLayout imageRow;
        String type;
        CacheDocumentsDAC cacheDocumentsDAO;
        private String contentType;
        NtFormImageResponse imageResp;

        public LoadDocumentAsyncTask(View view, String type, NtFormImageResponse imageResp) {
            this.view = view;
            this.type = type;
            this.imageResp = imageResp;
        }

        @Override
        protected void onPreExecute() {
            // Get the row layout that holds this document
            this.imageRow = (LinearLayout) view.getParent().getParent();
            // Get and show the progress bar
            this.progressBar = (ProgressBar) imageRow.findViewWithTag(
                    "progressBar");
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setIndeterminate(true);
            this.cacheDocumentsDAO = new CacheDocumentsDAC(
                    Formulario.this
            );
        }

        @Override
        protected File doInBackground(Void... voids) {
            File internalFile = null;
            try {
                String originalImageUri = this.imageResp.getImageUrl();
                // A path starting with "/" is treated as a local file stored as
                // "path::contentType". It is only used if both parts are present and the file
                // still exists; otherwise the code falls through to the cache and then to a
                // download.
                if (this.imageResp.getImageUrl().startsWith("/")) {
                    // La imagen es una ruta local
                    String[] data = this.imageResp.getImageUrl()
                            .split("::");
                    if (data.length == 2) {
                        internalFile = new File(data[0]);
                        this.contentType = data[1];
                        if (internalFile.exists()) {
                            return internalFile;
                        }
                    }
                }
                // The cache is keyed by the full URL. A hit rewrites imageUrl to the cached
                // "path::contentType" value, which is split the same way as a local path.
                CacheDocuments cacheDocument = this.cacheDocumentsDAO.findByKey(
                        this.imageResp.getFullImageUrl()
                );
                // Si ya esta el documento en cache, retorna el file
                if (cacheDocument instanceof CacheDocuments) {
                    // Si si tiene url interna, verifica que aun exista el archivo
                    this.imageResp.setImageUrl(cacheDocument
                            .getInternal_uri());
                    String[] data = this.imageResp.getImageUrl().split(
                            "::"
                    );
                    if (data.length == 2) {
                        internalFile = new File(data[0]);
                        this.contentType = data[1];
                        if (internalFile.exists()) {
                            // Devuelve el file
                            return internalFile;
                        } else {
                            // The cache entry points to a file that no longer exists, so it is
                            // removed before the document is downloaded again.
                            this.cacheDocumentsDAO.delete(
                                    cacheDocument
                            );
                        }
                    }
                }
                // This restores the URL that the cache hit may have overwritten, so a stale or
                // malformed cache value does not stay on the response.
                this.imageResp.setImageUrl(originalImageUri);
                // No existe el archivo local, se hace la descarga
                File workDir;
                // External app storage is used when mounted, otherwise internal storage. This
                // directory only matters on the branch for releases above Q.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    workDir = getExternalFilesDir(
                                    Environment.DIRECTORY_DOCUMENTS);
                } else {
                    workDir = getFilesDir();
                }

                // Valida que este creado el directorio de trabajo
                File directory = new File(Utiles.getUrlDocumento());
                directory.mkdirs();
                // The name is 15 random characters plus an extension taken from the MIME type.
                // Types not listed get no extension.
                String filePath = Utiles.getUrlDocumento() + "/" +
                        BaseActivity.random(15);
                // Valida la extencion que se debe agregar dependiendo del tipo de
                // archivo qu se abrira
                filePath += type.equals("application/msword") ? ".doc" :
                        type.equals("application/vnd.ms-excel") ? ".xls" :
                                type.equals("application/pdf") ? ".pdf" :
                                        type.equals("application/vnd.google-earth.kml+xml") ? ".kml" : "";
                File createdFile = new File(filePath);
                // Above Q the file goes into the app-specific work directory instead of the Utiles
                // document path.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                    File path = workDir;
                    String filename = random(15) + (type.equals("application/msword") ? ".doc" :
                            type.equals("application/vnd.ms-excel") ? ".xls" :
                                    type.equals("application/pdf") ? ".pdf" :
                                            type.equals("application/vnd.google-earth.kml+xml") ? ".kml" : "");
                    createdFile = new File(path, filename);
                }
                URL url = new URL(this.imageResp.getFullImageUrl());
                URLConnection connection = url.openConnection();
                int fileLength = connection.getContentLength();
                // This first message carries 0 and the total length. onProgressUpdate uses the
                // leading 0 to switch the bar to determinate mode before running totals arrive.
                publishProgress(new Integer[]{0, fileLength});
                this.contentType = connection.getContentType();
                // download the file
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(createdFile);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new Integer[]{(int) total});
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                CacheDocuments newCacheDocument = new CacheDocuments();
                newCacheDocument.setKey(this.imageResp.getFullImageUrl());
                // This is stored in the same "path::contentType" form that the cache lookup splits
                // on "::", so later opens can skip the download.
                newCacheDocument.setInternal_uri(createdFile.getAbsolutePath() + "::" + this.contentType);
                this.cacheDocumentsDAO.create(newCacheDocument);
                this.imageResp.setImageUrl(createdFile.getAbsolutePath() + "::" + this.contentType);
                return createdFile;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception. A null result makes onPostExecute show the download
            // error and re-enable the view.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A leading 0 marks the length message, with the maximum in values[1]. Every later
            // message holds only the bytes read so far.
            if (values[0] == 0) {
                this.progressBar.setIndeterminate(false);
                this.progressBar.setMax(values[1]);
                this.progressBar.setProgress(0);
            } else {
                this.progressBar.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(File createdFile) {
            this.progressBar.setVisibility(View.GONE);
            if (createdFile == null) {
                createSimpleAlert(getString(R.string.error_file_cant_be_downloaded),
                        null, false).create().show();
                this.view.setEnabled(true);
            } else {
                Uri documentUri = null;
                Log.i("Velvelio", "File returned: " + createdFile);
                // Form state is persisted before the external viewer takes the activity to the
                // background.
                getActivityListener().persistDataForResult(this.view);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Before N a plain file URI is used. From N on, the file is shared through the
                // FileProvider with authority packageName + ".provider", and read permission is
                // granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    documentUri = Uri.fromFile(createdFile);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    try {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        documentUri = FileProvider.getUriForFile(contexto, contexto.getApplicationContext().getPackageName() + ".provider", createdFile);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }catch (Exception e){
                        Log.e("Formulario", "Error en tomar foto");
                    }
                }

                intent.setDataAndType(documentUri, this.type);
                try {
                    // If no installed app can handle the MIME type, the reader-not-found alert is
                    // shown instead.
                    startActivityForResult(intent, ActivityListener.INTENT_SHOW_DOCUMENT);
                } catch (Exception e) {
                    createSimpleAlert(getString(
                            R.string.error_document_reader_not_found), null, false)
                            .create().show();
                }
            }
        }
    }

    private class DraftSaverThread extends Thread {

        /**
         * The dialog is stored on the activity so the UI-thread callback can dismiss it after the
         * save.
         */
        public DraftSaverThread(ProgressDialog loading) {
            Formulario.this.loading = loading;
        }

        /**
         * This runs off the UI thread, so every dialog and alert is posted through runOnUiThread.
         */
        public void run() {
            try {

                CampaignDAC campaignDAC = new CampaignDAC(
                        Formulario.this
                );

                NtFormUserResponse response =
                        createFormUserResonse();
                // Se debe hacer un update si es un borrador
                if (getIntent().hasExtra("borrador_id")) {
                    if (response != null) {
                        campaignDAC.updateXMLById(getIntent().getIntExtra(
                                "borrador_id", 0), Conexion.writeJson(response));
                    }
                // Se debe insertar un registro de campaña desde 0
                } else {
                    Campaign c = new Campaign();
                    c.setCampaignName(
                            Formulario.this.
                                    formularioName
                    );
                    c.setTokenPlatform(
                            Formulario.this.
                                    tokenPlatform
                    );
                    c.setTokenCategory(
                            Formulario.this.
                                    tokenCategory
                    );
                    c.setTokenService(
                            Formulario.this.
                                    tokenService
                    );
                    c.setTokenForm(
                            Formulario.this.
                                    tokenForm
                    );
                    c.setTokenUser(
                            Formulario.this.getSettings().
                                    getToken()
                    );
                    c.setXML(Conexion.writeJson(response));
                    c.setCreatedAt(getTrueTime(Formulario.this));
                    // create must assign the id before updateTask reads it from c.getId().
                    campaignDAC.create(c);
                    TaskDAC taskDAC = new TaskDAC(
                            getBaseContext()
                    );
                    taskDAC.updateTask(tokenForm,
                            c.getId(), (short) 1,
                            c.getCreatedAt());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eliminarContador();
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        createSimpleAlert(getString(
                                R.string.txt_draft_save_success), null, true).show();
                    }
                });
            } catch (Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createSimpleAlert(ex.getMessage(), null,
                                true)
                                .show();
                    }
                });
                ex.printStackTrace();
            }
        }
    }


}
