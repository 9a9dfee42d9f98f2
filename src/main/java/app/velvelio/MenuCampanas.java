/*
 * Home screen that turns the last cached menu JSON into a drill-down list of platforms,
 * categories, services and forms, and starts the account's sync adapters. onCreate wires the
 * search bar, reacts to the stored app-version record, enables sync authorities according to the
 * user's permissions and makes sure each has a periodic sync of at most thirty minutes, then
 * parses the menu on a background task. The fields tipo, plataforma, categoria and servicio hold
 * the current level and its selection. menuSelected pushes the old level onto pila before
 * mostrarCampanas redraws, and onBackPressed pops it again. Every create*Menu path rebuilds
 * listaInicial, which loadItems filters by the search text, and form results come back through
 * onActivityResult, which adds a sliding drawer to lista for each send.
 */
package app.velvelio;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.PeriodicSync;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.DAC.VersionAppDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.account.VelvelioFormSyncAdapter;
import app.velvelio.account.VelvelioResponseSyncAdapter;
import app.velvelio.async.AsyncFormSenderMenu;
import app.velvelio.async.AsyncTaskResult;
import app.velvelio.entities.database.Menu;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.database.VersionApp;
import app.velvelio.entities.database.WkEliminar;
import app.velvelio.entities.responses.Category;
import app.velvelio.entities.responses.Form;
import app.velvelio.entities.responses.Platform;
import app.velvelio.entities.responses.Response;
import app.velvelio.entities.responses.Service;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.exceptions.EmptyListException;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Activity Class for Home Screen of Velvelio App
 */
public class MenuCampanas extends BaseMainMenuActivity {

    /**
     * Menu depth levels held in tipo and pushed as ints onto pila when the user drills down. ROOT
     * lists platforms, PLATFORM lists categories, CATEGORY lists services and SERVICE lists forms.
     */
    public static final short TIPO_ROOT = -1;
    public static final short TIPO_PLATFORM = 0;
    public static final short TIPO_CATEGORY = 1;
    public static final short TIPO_SERVICE = 2;

    /**
     * Intent extra keys that are only tested with hasExtra. FORZAR_SINCRO makes the menu load
     * finish by calling sincronizarTodo, and FORM_GROUP_ONLINE adds the finish-form-group flag to
     * the responses sync request.
     */
    public static final String FORZAR_SINCRO = "forzarsincro";
    public static final String FORM_GROUP_ONLINE = "form_group_online";

    Context context;
    ViewGroup layout;
    /**
     * Parsed menu tree, set by the background load in onCreate. It stays null when no menu is
     * cached, and onPostExecute checks it before drawing.
     */
    Response response;
    /**
     * Selections at each level. mostrarCampanas draws from the one that matches tipo, so tipo and
     * the matching selection must always be changed together.
     */
    Platform plataforma;
    Category categoria;
    Service servicio;
    short tipo;
    /**
     * Sliding drawers created by onActivityResult, one per form send in call order. cambiarView
     * and eliminarView pick which of them layout shows.
     */
    LinkedList<SlidingDrawer> lista;
    /**
     * Background task that builds the form rows past the first page in createServiceMenu.
     * onBackPressed cancels it so late rows are not attached to a different level.
     */
    AsyncTask loadPageSize=null;
    AsyncFormSenderMenu enviarFormulario;
    /**
     * Receivers registered by syncForms, syncResponses and refresh. They are kept here so
     * onDestroy can unregister whichever ones have not already unregistered themselves.
     */
    private BroadcastReceiver receiverForms;
    private BroadcastReceiver receiverResponses;
    private BroadcastReceiver receiverRefresh;
    LinearLayout listaCampanasLayout;
    private ImageView buscarboton;
    private ImageView cerrarboton;
    private EditText searchInput2;
    private EditText searchInput;
    /**
     * Stack of earlier levels. When it is empty, Back leaves the activity instead of going up a
     * level.
     */
    Stack<Integer> pila ;
    /**
     * Request code shared by openForm and crearFormulario. onActivityResult handles every result
     * without checking it.
     */
    public static final int ID_RESULTADO_FORMULARIO = 1002;
    List<View> listaInicial ; // Se utiliza para almacenar todos los objetos al hacer la lista de Campañas/Servicios/Formularios y usarlos para hacer la búsqueda

    private List<Platform> platforms;
    Location location;

    public static final long TIME_SYNC = 1800L; // 30 minutos en segundos
    VersionAppDAC versionDAC;

    /**
     * Wires the search controls, reacts to the stored version record, configures every sync
     * authority and then starts the asynchronous menu load. The list appears only when that task
     * reaches onPostExecute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);

        context = this;
        getIntent();
        // Keeps the keyboard hidden on entry and stops it from resizing or panning the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        buscarboton = (ImageView) findViewById(R.id.buscarboton);
        cerrarboton = (ImageView) findViewById(R.id.cerrarboton);

        searchInput2 = (EditText) findViewById(R.id.searchInput2);
        searchInput = (EditText) findViewById(R.id.searchInput);

        // The map/web button starts hidden, and only createServiceMenu can show it again for a
        // service that defines a top-button URL.
        hideLocationWebViewIcon();

        buscarboton = (ImageView) findViewById(R.id.buscarboton);

        // Tapping either the placeholder field or the search icon swaps in the real search input
        // through onBuscar.
        searchInput2.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBuscar();

            }

        } );

        buscarboton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBuscar();

            }

        } );
        cerrarboton = (ImageView) findViewById(R.id.cerrarboton);
        // The close icon clears the query and restores every row through cerrarBoton.
        cerrarboton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cerrarBoton();

            }

        } );

        searchInput.clearFocus();
        // Every text change refilters the current list. The setText call in cerrarBoton also
        // reaches this watcher before cerrarBoton runs its own loadItems.
        searchInput.addTextChangedListener( new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadItems();
            }
        } );

        // Android 13 and later need a runtime grant before the app can post notifications, so the
        // permission is requested only on those versions and only when it is not yet granted.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            if( ActivityCompat.checkSelfPermission( this, Manifest.permission.POST_NOTIFICATIONS ) != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        1 );
            }
        }

        // findMayor returns a stored version record, or null. Its tipo picks the reaction: 1 and 3
        // build dialogs whose button opens Login, and 2 offers the store page only when the
        // record's version equals the installed one. A null record or any other tipo lets startup
        // continue normally.
        versionDAC = new VersionAppDAC(getBaseContext());
        VersionApp existe = versionDAC.findMayor();

        if(existe!=null){
            if(existe.getTipo()==1){
                // tipo 1: tipo de conexión no permitido, se vuelve al login
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(getString(R.string.error_not_allowed_connection_type));
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(context, Login.class);
                        startActivity(i);
                        MenuCampanas.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
                    }
                });
            } else if (existe.getTipo() == 2 && existe.getVersion().equals(settings.getVersionApp())) {
                //tipo 2: se pide actualizar la aplicación desde el market
                AlertDialog.Builder builder = standardAlertBuilder();
                // The upgrade message text comes from the stored record itself, not from a string
                // resource.
                builder.setMessage(existe.getError());
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // Utiles.getUrlMarket supplies the store address, which is opened with
                        // ACTION_VIEW.
                        marketIntent.setData(Uri.parse(Utiles.getUrlMarket()));
                        startActivity(marketIntent);
                    }
                });
                builder.create().show();

            } else if (existe.getTipo() == 3) {
                // Type 3 also routes to Login, but with the not-authorized message instead of the
                // connection-type message.
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(getString(R.string.error_not_authorized));
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(context, Login.class);
                        startActivity(i);
                        MenuCampanas.this.overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
                    }
                });
            }
        }

        lista = new LinkedList<>();
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);

        layout = (ViewGroup) findViewById(R.id.menuSincro);

        mainTitle.setText(R.string.act_campanas);

        ImageView menuCampaigns = (ImageView) findViewById(R.id.menuCampaigns);

        loadBitmap(R.drawable.menu_campaigns, menuCampaigns);

        pila = new Stack<Integer>();

        listaCampanasLayout = (LinearLayout) findViewById(R.id.listaCampanasLayout);

        // Declared final so the anonymous background task below can read the menu cache.
        final MenuDAC menuDAO = new MenuDAC(getBaseContext());

        TaskDAC daotareas= new TaskDAC(getBaseContext());
        // This database call runs synchronously on the UI thread, before the menu load starts.
        daotareas.deleteAllTaskForFormsNoCompleted();

        // The account, messages and responses authorities get automatic sync for every user.
        // Dashboards, sessions and tasks follow the user's permissions below.
        Account account = getSettings().getAccount();
        ContentResolver.setSyncAutomatically(account, "app.velvelio.account", true);
        ContentResolver.setSyncAutomatically(account,  "app.velvelio.messages", true);
        ContentResolver.setSyncAutomatically(account,  "app.velvelio.responses", true);

        // Permission-gated authorities also get setIsSyncable set to 1 or 0. A value of 0 keeps
        // the adapter from running at all, not only from being triggered automatically.
        if(settings.hasPermissionToDashboardFuncionality()){
            ContentResolver.setIsSyncable(account,  "app.velvelio.dashboards", 1);
            ContentResolver.setSyncAutomatically(account,  "app.velvelio.dashboards", true);
        }else{
            ContentResolver.setIsSyncable(account,  "app.velvelio.dashboards", 0);
            ContentResolver.setSyncAutomatically(account,  "app.velvelio.dashboards", false);
        }

        if(settings.hasPermissionToSessionsFuncionality()){
            ContentResolver.setIsSyncable(account,  "app.velvelio.sessions", 1);
            ContentResolver.setSyncAutomatically(account,  "app.velvelio.sessions", true);
        }else{
            ContentResolver.setIsSyncable(account,  "app.velvelio.sessions", 0);
            ContentResolver.setSyncAutomatically(account,  "app.velvelio.sessions", false);
        }

        if(settings.hasPermissionToTaskFuncionality()){
            ContentResolver.setIsSyncable(account,  "app.velvelio.tasks", 1);
            ContentResolver.setSyncAutomatically(account,  "app.velvelio.tasks", true);
        }else{
            ContentResolver.setIsSyncable(account,  "app.velvelio.tasks", 0);
            ContentResolver.setSyncAutomatically(account,  "app.velvelio.tasks", false);
        }

        // Offline tracking is enabled for every user, with no permission check.
        ContentResolver.setIsSyncable(account,  "app.velvelio.offlinetrack", 1);
        ContentResolver.setSyncAutomatically(account,  "app.velvelio.offlinetrack", true);

        // A periodic sync is added only when no existing one has a period of TIME_SYNC seconds or
        // less. For example, an existing 900 s entry suppresses the add, while an existing 3600 s
        // entry does not count, so addPeriodicSync is called with 1800 s. With the same empty
        // extras, the framework updates that entry's period rather than adding a second one.
        List<PeriodicSync> sync = ContentResolver.getPeriodicSyncs(account, "app.velvelio.account");
        boolean encontrado = false;
        for (PeriodicSync s : sync) {
            // Verificar si el periodo ya está configurado
            if (s.period <= TIME_SYNC) {
                encontrado = true;  // Actualizar la bandera si ya hay una sincronización con un período suficiente
                break;  // Salir del bucle si ya tenemos una sincronización que cumple con nuestros requisitos
            }
        }
        // Si no se ha encontrado una sincronización con el período adecuado, se añade una nueva
        if (!encontrado) {
            ContentResolver.addPeriodicSync(account, "app.velvelio.account", Bundle.EMPTY, TIME_SYNC);
        }

        // The same at-most-thirty-minutes check is repeated for messages, responses and
        // offlinetrack.
        List<PeriodicSync> syncMessages = ContentResolver.getPeriodicSyncs(account, "app.velvelio.messages");
        boolean encontradoMessages = false;
        for (PeriodicSync s : syncMessages) {
            if (s.period <= TIME_SYNC) {  // TIME_SYNC está en segundos
                encontradoMessages = true;  // El tiempo de sincronización es adecuado
                break;  // Salimos del bucle
            }
        }
        // Si no hay una sincronización válida, añadimos una nueva con el intervalo correcto
        if (!encontradoMessages) {
            ContentResolver.addPeriodicSync(account, "app.velvelio.messages", Bundle.EMPTY, TIME_SYNC);
        }

        List<PeriodicSync> syncWildcard = ContentResolver.getPeriodicSyncs(account, "app.velvelio.responses");
        boolean encontradoWildcard = false;
        for (PeriodicSync s : syncWildcard) {
            if (s.period <= TIME_SYNC) {
                encontradoWildcard = true;
                break;
            }
        }

        // Si no hay una sincronización válida, añadimos una nueva con el intervalo correcto
        if (!encontradoWildcard) {
            ContentResolver.addPeriodicSync(account, "app.velvelio.responses", Bundle.EMPTY, TIME_SYNC);
        }

        // OFFLINETRACK
        List<PeriodicSync> syncTrack= ContentResolver.getPeriodicSyncs(account, "app.velvelio.offlinetrack");
                boolean encontradoTrack = false;
                for (PeriodicSync s : syncTrack) {
                    if (s.period <= TIME_SYNC) {
                        encontradoTrack = true;
                        break;
                    }
                }

                // Si no hay una sincronización válida, añadimos una nueva con el intervalo correcto
                if (!encontradoTrack) {
                    ContentResolver.addPeriodicSync(account, "app.velvelio.offlinetrack", Bundle.EMPTY, TIME_SYNC);
                }

        // Dashboards, sessions and tasks get a periodic sync only while the user has the matching
        // permission. When the permission is missing, setIsSyncable 0 above keeps any existing
        // schedule from running.
        if(settings.hasPermissionToDashboardFuncionality()) {
            List<PeriodicSync> syncDashboard = ContentResolver.getPeriodicSyncs(account, "app.velvelio.dashboards");
            boolean encontradoDashboard = false;
            for (PeriodicSync s : syncDashboard) {
                if (s.period <= TIME_SYNC) {
                    encontradoDashboard = true;
                    break;
                }
            }

            // Si no hay una sincronización válida, añadimos una nueva con el intervalo correcto
            if (!encontradoDashboard) {
                ContentResolver.addPeriodicSync(account, "app.velvelio.dashboards", Bundle.EMPTY, TIME_SYNC);
            }
        }

        if(settings.hasPermissionToSessionsFuncionality()) {
            List<PeriodicSync> syncSessions = ContentResolver.getPeriodicSyncs(account, "app.velvelio.sessions");
            boolean encontradoSessions = false;
            for (PeriodicSync s : syncSessions) {
                if (s.period <= TIME_SYNC) {
                    encontradoSessions = true;
                    break;
                }
            }

            // Si no hay una sincronización válida, añadimos una nueva con el intervalo correcto
            if (!encontradoSessions) {
                ContentResolver.addPeriodicSync(account, "app.velvelio.sessions", Bundle.EMPTY, TIME_SYNC);
            }
        }

        if(settings.hasPermissionToTaskFuncionality()) {
            List<PeriodicSync> syncTask = ContentResolver.getPeriodicSyncs(account, "app.velvelio.tasks");
            boolean encontradoTask = false;
            for (PeriodicSync s : syncTask) {
                if (s.period <= TIME_SYNC) {
                    encontradoTask = true;
                    break;
                }
            }

            // Si no hay una sincronización válida, añadimos una nueva con el intervalo correcto
            if (!encontradoTask) {
                ContentResolver.addPeriodicSync(account, "app.velvelio.tasks", Bundle.EMPTY, TIME_SYNC);
            }
        }

        // Loads the last cached menu off the UI thread and picks the starting level, descending on
        // its own while a level has exactly one child. For example, one platform with one category
        // sets tipo to CATEGORY and fills plataforma and categoria. One platform with three
        // categories stops at PLATFORM, and two platforms stay at ROOT.
        AsyncTask<Object, Object, AsyncTaskResult<?>> task = new AsyncTask<Object, Object, AsyncTaskResult<?>>() {


            @Override
            protected AsyncTaskResult<?> doInBackground(Object... params) {
                try {
                    Menu menu = menuDAO.getLastMenu();
                    // With no cached menu the task returns null. onPostExecute then skips drawing
                    // but still removes the spinner and builds an empty search snapshot.
                    if (menu == null || menu.getXML() == null)  {
                        return null;
                    }

                    // The field is assigned from the background thread and read in onPostExecute,
                    // which runs after doInBackground has finished.
                    response = Conexion.parseJson(menu.getXML(), Response.class);

                    tipo = TIPO_ROOT;

                    platforms = response.getPlatforms();
                    // An empty list at any level ends the load with EmptyListException. Its error
                    // result is still non-null, so onPostExecute draws the reached level, which
                    // has no rows.
                    if (platforms.isEmpty())    throw new EmptyListException();
                    else if (platforms.size() == 1)   {
                        tipo = TIPO_PLATFORM;
                        plataforma = platforms.get(0);
                        List<Category> listaCategorias = plataforma.getCategorys();
                        if(listaCategorias.isEmpty())   throw new EmptyListException();
                        else if (listaCategorias.size() == 1)    {
                            tipo = TIPO_CATEGORY;
                            categoria = listaCategorias.get(0);
                            List<Service> listaServicios = categoria.getServices();
                            if (listaServicios.isEmpty())   throw new EmptyListException();
                            else
                                return new AsyncTaskResult<Category>(true, categoria);
                        }
                        // onPostExecute never reads the payload. Only whether the result is
                        // non-null matters, together with the fields set above.
                        return new AsyncTaskResult<Platform>(true, plataforma);
                    }
                    return new AsyncTaskResult<Object>(true, platforms);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return new AsyncTaskResult<Object>(e, getString(R.string.unknown_error));
                } catch (EmptyListException e) {
                    e.printStackTrace();
                    return new AsyncTaskResult<Object>(e, getString(R.string.txt_empty_list));
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                    return new AsyncTaskResult<Object>(e, getString(R.string.unknown_error));
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    return new AsyncTaskResult<Object>(e, getString(R.string.unknown_error));
                } catch (IOException e) {
                    return new AsyncTaskResult<Object>(e, getString(R.string.unknown_error));
                }

            }

            @Override
            protected void onProgressUpdate(Object... item) {

                RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(MenuCampanas.this, R.layout.f_lista_simple, null);
                TextView Texto = (TextView) relativeLayout.findViewById(R.id.textView1);

                Object object = item[0];

                Texto.setText(item[0].toString());
                // un tag puede ser objeto de cualquier clase, y se obtiene mediante el get
                // tag();
                relativeLayout.setTag(object);
                listaCampanasLayout.addView(relativeLayout);

            }

            // Runs on the UI thread. It draws the level chosen above, removes the loading spinner,
            // forces a full sync when asked, and then snapshots the rows now attached for search.
            @Override
            protected void onPostExecute(AsyncTaskResult<?> result) {
                if (result != null && response != null) {
                    mostrarCampanas();
                }

                ProgressBar progressbar =  (ProgressBar) findViewById(R.id.progressBar);

                // The bar is removed from its parent rather than hidden, and the null check covers
                // a layout in which it cannot be found.
                if (progressbar != null) {
                    LinearLayout progressParent = (LinearLayout) progressbar.getParent();
                    progressParent.removeView(progressbar);
                }


                //Si se desea forzar la sincronizacion al entrar en el Menu Principal
                if (getIntent().hasExtra(MenuCampanas.FORZAR_SINCRO))
                    sincronizarTodo();
                //SOLUCIÓN BUSCAR
                listaInicial = new ArrayList<View>();
                // Replaces the listaInicial built by mostrarCampanas with the rows attached at
                // this moment. For a long service list that means only the first page, until
                // loadPageSize appends the rest to whatever list the field then holds.
                for(int i=0; i<listaCampanasLayout.getChildCount(); i++)
                {
                    listaInicial.add(listaCampanasLayout.getChildAt(i));
                }

            }
        };
        task.execute();

    }

    /**
     * Re-runs the CheckMockSettings check on every resume, passing the current settings, this
     * activity and the context.
     */
    @Override
    public void onResume(){
        super.onResume();
        CheckMockSettings c = new CheckMockSettings(context);
        c.checkDeveloperOptionsIsEnableCall(this.settings, this, context);
    }

    /**
     * A receiver may already have unregistered itself after a terminal status, so
     * unregistrarReceptor tolerates receivers that are no longer registered.
     */
    @Override
    protected void onDestroy() {
        unregistrarReceptor(receiverForms);
        unregistrarReceptor(receiverResponses);
        unregistrarReceptor(receiverRefresh);
        super.onDestroy();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * such as one that already removed itself on success or failure. That case is ignored, and a
     * null receiver is skipped.
     */
    private void unregistrarReceptor(BroadcastReceiver receptor) {
        if (receptor == null) return;
        try {
            unregisterReceiver(receptor);
        } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Cancels any pending form page load, then goes up one level. Levels skipped automatically
     * were never pushed, so Back returns to the last level the user actually chose from. For
     * example, picking a platform with a single category pushes ROOT and lands on CATEGORY, and
     * one Back returns to the platform list.
     */
    @Override
    public void onBackPressed(){
        try{
            // A cancelled AsyncTask skips onPostExecute, so the remaining form rows are not
            // attached to a list that may already show another level.
            if(loadPageSize!=null){
                loadPageSize.cancel(true);
            }
        }catch (Exception ignored){}
        // Si la pila no esta vacia entonces, el tipo de lo que estoy mostrando, en el scroll, es de cualquier cosa,
        // menos de la raiz. Entonces, presiono Back y debe ir para atras, y mostrar la lista de "mas arriba"

        if (!pila.isEmpty()) {
            // mostrarCampanas redraws from the selection fields left over from the earlier
            // descent, which still hold the objects for that level.
            tipo = (short) pila.pop().intValue();
            mostrarCampanas();
        }else  super.onBackPressed();
    }


    /**
     * Builds a non-cancelable alert and returns it unshown, so the caller decides when to show it.
     * Its single button calls finishAffinity, which finishes this activity and the ones below it
     * in the same task.
     */
    public AlertDialog.Builder showMessageFakeGPS(final String afternoon, final boolean boo){
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.alert));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.tepillamospocompadre));

        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });

        return builder;
    }

    /**
     * Hides and disables the top map/web button. Every redraw calls it, so a button set up for one
     * service does not stay visible on other levels.
     */
    private void hideLocationWebViewIcon(){
        View showMapit = findViewById(R.id.showMapAsignaciones);
        showMapit.setVisibility(View.GONE);
        showMapit.setClickable(false);
    }

    /**
     * Clears the list and redraws the level held in tipo. A create*Menu call may move tipo and the
     * selection fields one or more levels down when a level has a single child, but the title set
     * after it still comes from the object of the starting level. For example, PLATFORM with one
     * category ends with tipo set to CATEGORY and the platform's title.
     */
    public void mostrarCampanas() {

        listaCampanasLayout.removeAllViews();
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        hideLocationWebViewIcon();

        switch (tipo) {
            case TIPO_ROOT:

                createRootMenu(response.getPlatforms());
                mainTitle.setText(R.string.act_campanas);
                break;
            case TIPO_PLATFORM:

                createPlatformMenu(plataforma);
                mainTitle.setText(plataforma.getPlatform_titulo());
                break;
            case TIPO_CATEGORY:

                createCategoryMenu(categoria);
                mainTitle.setText(categoria.getCategory_title());
                break;
            case TIPO_SERVICE:

                createServiceMenu(servicio);
                mainTitle.setText(servicio.getService_title());
                break;
            default:


                break;
        }

    }

    /**
     * With a single platform it selects that platform and draws its categories instead, without
     * pushing onto pila. Otherwise it adds one row per platform with the Platform as the row's
     * tag, which menuSelected casts back on tap.
     */
    private void createRootMenu(List<Platform> platforms) {

        if (platforms.size() == 1) {

            tipo = TIPO_PLATFORM;
            plataforma = platforms.get(0);
            createPlatformMenu(platforms.get(0));
            return;
        }

        for (Platform item : platforms) {

            RelativeLayout relativeView = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);
            TextView Texto = (TextView) relativeView.findViewById(R.id.textView1);
            ImageView imageView = (ImageView) relativeView.findViewById(R.id.imageView1);
            loadIconFromUrl(item.getPlatform_icon_url(), imageView);
            Texto.setText(item.getPlatform_titulo());
            // En los layout de lista se guarda el objeto que sirve para ir pasando de nivel, al hacer click
            relativeView.setTag(item);
            listaCampanasLayout.addView(relativeView);
        }
        //SOLUCIÓN BUSCAR
        listaInicial = new ArrayList<View>();
        for(int i=0; i<listaCampanasLayout.getChildCount(); i++)
        {
            listaInicial.add(listaCampanasLayout.getChildAt(i));
        }
    }

    /**
     * Applies the same single-child shortcut as createRootMenu, one level down: one category sets
     * categoria and goes straight to its services. Otherwise it adds one row per category, tagged
     * with the Category.
     */
    private void createPlatformMenu(Platform plataforma) {

        if (plataforma.getCategorys().size() == 1)   {

            tipo = TIPO_CATEGORY;
            // Ya que voy a saltar a la Categoría, primero guardo la Categoría
            categoria = plataforma.getCategorys().get(0);
            createCategoryMenu((plataforma.getCategorys().get(0)));
            return;
        }

        for (Category item : plataforma.getCategorys()) {

            RelativeLayout relativeView = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);
            TextView Texto = (TextView) relativeView.findViewById(R.id.textView1);
            ImageView imageView = (ImageView) relativeView.findViewById(R.id.imageView1);
            loadIconFromUrl(item.getCategory_icon_url(), imageView);
            Texto.setText(item.getCategory_title());
            relativeView.setTag(item);
            listaCampanasLayout.addView(relativeView);
        }
        //SOLUCIÓN BUSCAR
        listaInicial = new ArrayList<View>();
        for(int i=0; i<listaCampanasLayout.getChildCount(); i++)
        {
            listaInicial.add(listaCampanasLayout.getChildAt(i));
        }
    }

    /**
     * Lists services, and a single service jumps straight to its forms. Here listaInicial is
     * filled as rows are added rather than copied afterwards. Services whose icon field equals
     * "workflow" also get green and red badges counting their current and expired forms.
     */
    private void createCategoryMenu(Category categoria) {

        if (categoria.getServices().size() == 1)    {

            tipo = TIPO_SERVICE;
            //Ya que voy a saltar al Servicio, primero guardo el Servicio
            servicio = categoria.getServices().get(0);
            createServiceMenu(categoria.getServices().get(0));
            return;
        }

        listaInicial = new ArrayList<View>();
        for (Service item : categoria.getServices()) {

            RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);
            TextView Texto = (TextView) relativeLayout.findViewById(R.id.textView1);
            ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imageView1);
            TextView indicadorVerde = (TextView) relativeLayout.findViewById(R.id.wf_badge_green);
            TextView indicadorRojo = (TextView) relativeLayout.findViewById(R.id.wf_badge_red);
            loadIconFromUrl(item.getService_icon_url(), imageView);
            Texto.setText(item.getService_title());
            relativeLayout.setTag(item);
            listaCampanasLayout.addView(relativeLayout);
            listaInicial.add(relativeLayout);

            // Badge de indicadores online y caducado
            if(item.getService_icon().equals("workflow")){

                // The DAOs and the list of deleted workflows are fetched again for each workflow
                // service in the loop.
                FormularioDAC formDAO = new FormularioDAC(this);
                WkEliminarDAC dao = new WkEliminarDAC(this);
                List<WkEliminar> lista = dao.findAll();

                // Contar los workflows vigentes y vencidos del servicio, sin los eliminados
                int cantidadOnline = 0;
                int cantidadCaducado = 0;

                // Each form is looked up by hash in the local database. A form whose stored token
                // contains "workf" and matches a WkEliminar token is skipped, and the rest are
                // counted as expired or current by workflowEstaVencido. For example, forms A, B
                // and C with B deleted and C expired give green 1 and red 1. Any exception stops
                // counting for this service and keeps the totals reached so far.
                try{
                    for (Form form : item.getForms()) {
                        app.velvelio.entities.database.Formulario formulario = formDAO.findByTokenDefaultXML(form.getFormHash());
                        boolean mostrar = true;
                        for(WkEliminar w : lista){
                            if(formulario.getTokenForm().contains("workf") && formulario.getTokenForm().equals(w.getToken())){
                                mostrar = false;
                            }
                        }
                        // The equality check also drops any looked-up record whose token differs
                        // from the form's hash.
                        if (mostrar == true && formulario.getTokenForm().equals(form.getFormHash())) {
                            if(formulario.workflowEstaVencido(this)){
                                cantidadCaducado++;
                            }else{
                                cantidadOnline++;
                            }
                        }
                    }
                }catch(Exception ignored){}

                // Both badges are shown for workflow services, even when a count is zero.
                indicadorVerde.setVisibility(View.VISIBLE);
                indicadorVerde.setText(String.valueOf(cantidadOnline));
                indicadorRojo.setVisibility(View.VISIBLE);
                indicadorRojo.setText(String.valueOf(cantidadCaducado));
            }
        }

    }

    /**
     * Lists the service's forms and hides deleted workflows. When there are more than 150 forms,
     * indices 0 through 150 (151 forms) are drawn at once, and the rest are built on a background
     * task and attached in its onPostExecute. At the end, the top button is shown only when the
     * service defines a URL to load.
     */
    private void createServiceMenu(Service servicio) {

        ////////////////////////////////////////////////
        // Workflows eliminados, que no se deben mostrar
        WkEliminarDAC daoWk = new WkEliminarDAC(this);
        // Declared final so the background page loader can read the same deleted-workflow list.
        final List<WkEliminar> lista = daoWk.findAll();
        ////////////////////////////////////////////////


        listaInicial = new ArrayList<View>();
        // For example, 400 forms put indices 0 to 150 inline and 151 to 399 in loadPageSize, while
        // exactly 150 forms take the single-pass branch below.
        if(servicio.getForms().size()>150){
                final  List<Form> forms = servicio.getForms();
                for(int i=0; i<=150; i++){
                    Form form = forms.get(i);

                    ////////////////////////////////////////////////
                    boolean mostrar = true;
                    for(WkEliminar w : lista){
                        // A form is hidden only when its hash contains "workf" and also exactly
                        // equals a stored WkEliminar token. The loop keeps scanning after a match,
                        // but the flag stays false.
                        if(form.getFormHash().contains("workf") && form.getFormHash().equals(w.getToken())){
                            mostrar = false;
                        }
                    }
                    ////////////////////////////////////////////////

                    if(mostrar ==  true){
                        RelativeLayout relativeView = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple,null);
                        TextView Texto = (TextView) relativeView.findViewById(R.id.textView1);
                        ImageView imageView = (ImageView) relativeView.findViewById(R.id.imageView1);
                        loadIconFromUrl(form.getFormIconUrl(), imageView);
                        Texto.setText(form.getFormTitle());
                        relativeView.setTag(form);
                        listaCampanasLayout.addView(relativeView);
                        //SOLUCIÓN BUSCAR
                        listaInicial.add(relativeView);

                    }
                }
            // Vistas ya mostradas; las creadas en segundo plano van a continuación
            final int primeraPagina = listaInicial.size();
            // pendientes collects rows built in the background. They reach listaInicial and the
            // layout only in onPostExecute, on the UI thread.
            final List<View> pendientes = new ArrayList<View>();
            // Stored in the field so onBackPressed can cancel it before its rows are attached.
            loadPageSize = new AsyncTask<Object, Object, AsyncTaskResult<?>>() {
                @Override
                protected AsyncTaskResult<?> doInBackground(Object... params) {

                    // Starts at 151 because the inline loop above already covered indices 0
                    // through 150.
                    for(int i=151; i<forms.size(); i++){
                        Form form = forms.get(i);

                        ////////////////////////////////////////////////
                        boolean mostrar = true;
                        for(WkEliminar w : lista){
                            if(form.getFormHash().contains("workf") && form.getFormHash().equals(w.getToken())){
                                mostrar = false;
                            }
                        }
                        ////////////////////////////////////////////////

                        if(mostrar ==  true){
                            RelativeLayout relativeView = (RelativeLayout) RelativeLayout.inflate(context, R.layout.f_lista_simple,null);
                            TextView Texto = (TextView) relativeView.findViewById(R.id.textView1);
                            ImageView imageView = (ImageView) relativeView.findViewById(R.id.imageView1);
                            loadIconFromUrl(form.getFormIconUrl(), imageView);
                            Texto.setText(form.getFormTitle());
                            relativeView.setTag(form);
                            //SOLUCIÓN BUSCAR
                            pendientes.add(relativeView);
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... item) {
                }

                @Override
                protected void onPostExecute(AsyncTaskResult<?> result) {
                    // Only the entries from primeraPagina on are attached, so first-page rows are
                    // not added twice. For example, 151 rows drawn plus 200 pending gives
                    // listaInicial 351 entries and attaches indices 151 to 350.
                    listaInicial.addAll(pendientes);
                    for(int i=primeraPagina; i<listaInicial.size(); i++){
                        listaCampanasLayout.addView(listaInicial.get(i));
                    }
                }

            };
            loadPageSize.execute();

        } else{
            // Up to 150 forms are drawn in one pass on the UI thread, with the same
            // deleted-workflow filter.
            for (Form item : servicio.getForms()) {

                    ////////////////////////////////////////////////
                    boolean mostrar = true;
                    for(WkEliminar w : lista){
                        if(item.getFormHash().contains("workf") && item.getFormHash().equals(w.getToken())){
                            mostrar = false;
                        }
                    }
                    ////////////////////////////////////////////////

                    if(mostrar ==  true){
                    RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);
                    TextView Texto = (TextView) relativeLayout.findViewById(R.id.textView1);
                    ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imageView1);
                    loadIconFromUrl(item.getFormIconUrl(), imageView);
                    Texto.setText(item.getFormTitle());
                    relativeLayout.setTag(item);
                    listaCampanasLayout.addView(relativeLayout);
                    //SOLUCIÓN BUSCAR
                    listaInicial.add(relativeLayout);
                }
            }
        }

        // The button is first hidden, then shown with a fresh listener only when
        // getTopButtonToLoadUrl is non-null.
        final View showMapit = findViewById(R.id.showMapAsignaciones);
        hideLocationWebViewIcon();

        if (servicio.getTopButtonToLoadUrl() != null) {
            showMapit.setVisibility(View.VISIBLE);
            showMapit.setClickable(true);
            showMapit.setOnClickListener(null);

            showMapit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener passes this method's servicio, plus the plataforma and
                    // categoria fields as they stand at click time.
                    onInitWebView(servicio, plataforma, categoria);
                }
            });
        }
    }


    /**
     * Opens NwGenericWebView with the URL and title from the service's top-button config, and with
     * its auth-header and location-permission flags. Nothing is started when either the URL or the
     * title is null.
     */
    public void onInitWebView(Service servicio,Platform plataforma,Category categoria) {

        boolean addHeader = servicio.getTopButtonToLoadUrl().isAddNwAuth();
        String webViewURL = servicio.getTopButtonToLoadUrl().getUrl();
        String title = servicio.getTopButtonToLoadUrl().getWebtitle();
        boolean addLocationPermission = servicio.getTopButtonToLoadUrl().isAddLocationPermission();

        if(webViewURL != null && title != null){
            Intent i = new Intent(this, NwGenericWebView.class);
            i.putExtra("title", title);
            i.putExtra("url", webViewURL);
            i.putExtra("addHeader", addHeader);
            i.putExtra("addLocationPermission", addLocationPermission);
            startActivity(i);
        }

    }

    /**
     * Handles a tap on a row by casting its tag to the type listed at the current level. Each
     * descent pushes the current tipo before changing it, so onBackPressed can undo the step. Any
     * exception, such as a tag of an unexpected type, ends in a generic error alert.
     */
    public void menuSelected(View v) {

        try {

            switch (tipo) {
                case TIPO_ROOT:

                    // Antes de saltar al PRIMER Platform, el tipo actual de la tabla es ROOT, osea, SOY ROOT. Preparo el tipo previo, para que se pueda regresar
                    // al ROOT.
                    pila.push((int) tipo);

                    tipo = TIPO_PLATFORM;
                    // guardo la Plataforma que ya elegi, para usarla GENERALMENTE en menuSelected
                    plataforma = (Platform) v.getTag();

                    // Avanzar por el arbol de menues es saltar a un nuevo mostrar, solamente que antes guardo lo que tengo actualmente en la tabla
                    mostrarCampanas();
                    break;

                case TIPO_PLATFORM:
                    pila.push((int) tipo);
                    tipo = TIPO_CATEGORY;
                    // guardo la Categoría que ya elegi, para usarla GENERALMENTE en menuSelected
                    categoria = (Category) v.getTag();
                    // Avanzando la recorrida
                    mostrarCampanas();
                    break;

                case TIPO_CATEGORY:

                    pila.push((int) tipo);
                    tipo = TIPO_SERVICE;
                    // guardo el Service que ya elegi, para usarlo en mostrarCampanas
                    servicio = (Service) v.getTag();

                    // Services with form groups open VisitaDetalle instead. The push is undone at
                    // once because this screen's level does not change.
                    if(servicio.getNtFormGroups()==null){
                        // Avanza la recorrida al menu principal, aquí solamente se elije formularios!
                        mostrarCampanas();
                    }else{
                        // MENU ENCADENADO
                        //Se va a la clase VisitaDetalle.class
                        Intent mostrarVisitaDetalle = new Intent(this, VisitaDetalle.class);
                        // The Service object itself goes into the extras, so its type must be
                        // Serializable or Parcelable for putExtra to accept it.
                        mostrarVisitaDetalle.putExtra("formGroups", servicio);
                        // If VisitaDetalle is already in the task, the activities above it are
                        // cleared and that instance is brought forward.
                        mostrarVisitaDetalle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mostrarVisitaDetalle);
                        tipo = (short) pila.pop().intValue();
                    }

                    break;

                case TIPO_SERVICE:

                    // At the forms level a tap never changes tipo; it only launches a form screen.
                    Form formObject = (Form) v.getTag();

                    Integer tipoFormulario = null;

                    String webViewURL = null;
                    String titulo = null;

                    String tokenForm = null;

                    //PARA DETECTAR SI EL FORMULARIO TIENE TIPO = 10 "FORMULARIO WEBVIEW"
                    if ((formObject.getFormType() != null)) {
                       //IF PARA SABER SI TIENE EL TIPO EN LA DB
                        tipoFormulario = formObject.getFormType();
                        Log.e("Seleccionado tipo", tipoFormulario + "");

                        // Types 10 and 11 are web-view forms, and type 11 also passes the token
                        // stored in SettingsDAC. A type 10 or 11 form without a URL gets "/error",
                        // so it still opens WebViewForm rather than the native form.
                        if(tipoFormulario != null && (tipoFormulario == 10 || tipoFormulario == 11)){
                            //COMPROBAR EL TIPO DE FORMULARIO SI ES 10 O 11

                            if(formObject.getFormUrlWebview() != null){

                                 webViewURL = formObject.getFormUrlWebview();

                                 titulo = formObject.getFormTitle();

                                if(tipoFormulario == 11){
                                    SettingsDAC settingsDAC = new SettingsDAC(this);
                                    tokenForm = settingsDAC.getToken();
                                }

                                Log.e("Seleccionado URLWebView", webViewURL + "");

                            }else{
                                Log.e("webViewURL", " Se ha configurado formulario tipo "+tipoFormulario+ " pero la url viene null");
                                webViewURL = "/error";
                            }

                        }
                    }

                    // Any non-null URL routes to WebViewForm. Every other form goes through
                    // openForm, and its result comes back through onActivityResult.
                    if(webViewURL != null){

                        Intent mostrarFormulario = new Intent(this, WebViewForm.class);
                        //add token in intent
                        if(tokenForm != null){
                            mostrarFormulario.putExtra("token", tokenForm );
                        }
                        mostrarFormulario.putExtra("web", webViewURL );

                        if(titulo != null){
                            mostrarFormulario.putExtra("titulo", titulo );
                        }else{
                            // Fallback title used when the form has no title.
                            mostrarFormulario.putExtra("titulo", "Formulario" );
                        }

                        startActivity(mostrarFormulario);
                    }else{
                        openForm(this, v);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            createSimpleAlert(getString(R.string.unknown_error), null, false).create().show();
        }

    }

    /**
     * Starts Formulario for the form hash held in the row's tag. The result arrives with request
     * code ID_RESULTADO_FORMULARIO and is handled in onActivityResult.
     */
    public void openForm(Context context, View view) {
        Intent mostrarFormulario = new Intent(context, Formulario.class);
        String formToken = ((Form) view.getTag()).getFormHash();

        mostrarFormulario.putExtra("formtok", formToken);
        startActivityForResult(mostrarFormulario, ID_RESULTADO_FORMULARIO);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    /**
     * Disables the tapped view, shows a blocking progress dialog, registers a receiver for form
     * sync status broadcasts and then requests an expedited manual sync of the account authority.
     * On success it restarts into MenuCampanas, or into MenuLateral for user type "5", and
     * finishes this instance. On failure it shows the broadcast message, and without connectivity
     * it stops at an alert.
     */
    @Override
    public void refresh(final View view) {
        view.setEnabled(false);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait_txt));
        if (!progress.isShowing()) {
            progress.show();
        }
        // Lo primero que se comprueba es que hay conexión
        if (Conexion.hasInternetConnection(this)) {


            try {

                // The receiver is registered before requestSync, so a status broadcast sent early
                // in the sync is not missed.
                BroadcastReceiver receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, android.content.Intent intent) {
                        try {
                            int resultCode = intent.getIntExtra(VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                            String resultString = intent.getStringExtra(VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE);
                            // Every status broadcast updates the dialog text. Only SUCCESS and
                            // FAIL end the wait; any other code leaves the dialog up and the view
                            // disabled.
                            progress.setMessage(resultString);

                            if (resultCode == VelvelioFormSyncAdapter.STATUS_SUCCESS) {

                                view.setEnabled(true);
                                Intent startApp=null;

                                ProfileDAC profileDao = new ProfileDAC(MenuCampanas.this);
                                Profile profile = profileDao.getLast();
                                User user = null;
                                // A profile that cannot be parsed leaves user null, and the null
                                // check below then restarts into MenuCampanas.
                                try {
                                    user = Conexion.parseJson(profile.getXML(), User.class);
                                } catch (Exception ex) {

                                }
                                Utiles.startTrackingService(getBaseContext(), user);
                                if (null==user || !user.getUserType().equals("5")) {
                                    startApp = new Intent(MenuCampanas.this, MenuCampanas.class);
                                } else {
                                    startApp = new Intent(MenuCampanas.this, MenuLateral.class);
                                }
                                progress.dismiss();
                                startActivity(startApp);
                                finish();
                                // animacion transition
                                MenuCampanas.this.overridePendingTransition(0, 0);

                                // Unregisters itself after finishing. The later attempt in
                                // onDestroy then hits the ignored IllegalArgumentException.
                                unregisterReceiver(this);
                            } else if (resultCode == VelvelioFormSyncAdapter.STATUS_FAIL) {
                                progress.dismiss();
                                view.setEnabled(true);
                                createSimpleAlert(resultString, null, false).create().show();
                                unregisterReceiver(this);
                            }
                        } catch (Exception e) {
                            progress.dismiss();
                            view.setEnabled(true);
                            // Code 1001 marks a failure while handling a broadcast, and 1002 a
                            // failure while setting up the receiver.
                            createSimpleAlert(context.getString(R.string.unknown_error_code) + " 1001", null, false).create().show();
                            unregisterReceiver(this);
                        }
                    }
                };

                receiverRefresh = receiver;
                // From Android 8 on, the receiver is registered as not exported, so only
                // broadcasts from this app reach it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(receiver, new IntentFilter(VelvelioFormSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(receiver, new IntentFilter(VelvelioFormSyncAdapter.BROADCAST_ACTION));
                }

            } catch (Exception e) {
                progress.dismiss();
                view.setEnabled(true);
                createSimpleAlert(getString(R.string.unknown_error_code) + " 1002", null, false).create().show();
                return;
            }
            Bundle extras = new Bundle();
            // The manual and expedited flags make the sync run now, ignoring backoff and the
            // auto-sync setting, and place it ahead of queued syncs.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            final Account account = getSettings().getAccount();
            ContentResolver.requestSync(account, "app.velvelio.account", extras);

        } else {
            // avisar
            progress.dismiss();
            view.setEnabled(true);
            createSimpleAlert(getString(R.string.error_sin_internet_sincro), null, false).create().show();
        }
    }

    /**
     * Shows the sync strip and starts the forms and responses syncs together. Both find the same
     * progress bar and text views by tag, so the broadcast that arrives last sets the text, and
     * the strip hides when the responses sync ends.
     */
    public void sincronizarTodo() {
        RelativeLayout lineaA = (RelativeLayout) findViewById(R.id.menuSincro2);
        lineaA.setVisibility(View.VISIBLE);

        syncForms(lineaA);
        syncResponses(lineaA);
    }

    /**
     * Handles every result, whatever the request or result code. It reads the form id, type and
     * token, adds a new drawer to lista, shows only that drawer in layout and starts
     * AsyncFormSenderMenu on it. Any exception, including a null data intent, is swallowed and
     * nothing is sent.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Missing int extras default to 0, and a missing token comes through as null.
            int formId = data.getIntExtra("idForm", 0);
            int codFormulario = data.getIntExtra("formType", 0);
            String tokenForm = data.getStringExtra("tokenForm");

            SlidingDrawer drawer = (SlidingDrawer) LayoutInflater.from(MenuCampanas.this).inflate(R.layout.f_menu_sincronizacion, null, false);

            lista.add(drawer);

            layout.removeAllViews();
            layout.addView(drawer);

            enviarFormulario = new AsyncFormSenderMenu(this, drawer, codFormulario, formId, tokenForm);
            enviarFormulario.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Works like openForm but takes the token directly and also passes formRespuesta. Its result
     * returns through onActivityResult the same way.
     */
    public void crearFormulario(String formToken, String formRespuesta) {
        Intent mostrarFormulario = new Intent(this, Formulario.class);
        mostrarFormulario.putExtra("formtok", formToken);
        mostrarFormulario.putExtra("formRespuesta", formRespuesta);
        startActivityForResult(mostrarFormulario, ID_RESULTADO_FORMULARIO);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    /**
     * With more than one drawer, shows the first open drawer in list order, or the newest drawer
     * if none is open. With zero or one drawer it changes nothing. For example, [A closed, B open,
     * C closed] shows B.
     */
    public void cambiarView() {
        if (lista.size() > 1) {
            layout.removeAllViews();
            for (int i = 0; i < lista.size(); i++) {

                SlidingDrawer temporal = lista.get(i);

                if (temporal.isOpened()) {
                    layout.addView(temporal);
                    return;
                }
            }
            layout.addView(lista.getLast());
        }
    }

    /**
     * Removes the given drawer from lista only while more than one is held, and then lets
     * cambiarView choose what layout shows. With a single drawer, nothing changes.
     */
    public void eliminarView(SlidingDrawer linea) {
        if (lista.size() > 1) {
            layout.removeAllViews();
            lista.remove(linea);
            cambiarView();
        }
    }

    /**
     * Refilters the visible list against listaInicial with a case-insensitive substring match on
     * each title, and an empty query matches every title. Platform, category and service rows are
     * removed and re-added only when they match, so the matches keep listaInicial order. Form rows
     * are removed when they do not match, and a matching row is added only when no view with an
     * equal tag is attached yet. For example, "ven" keeps both "Ventas" and "Eventos".
     */
    public void loadItems(){
        try {
            final LinearLayout listaCampanasLayout = (LinearLayout) findViewById(R.id.listaCampanasLayout);

            if(listaInicial != null){
                if(!listaInicial.isEmpty()){
                    for(View item : listaInicial){
                        if(searchInput.getText() != null){
                            if(item != null){
                                if(item.getTag() != null){
                                    if (item.getTag() instanceof Platform) {
                                        Platform plataforma = (Platform) item.getTag();
                                        listaCampanasLayout.removeView(item);
                                        if(plataforma.getPlatform_titulo().toUpperCase().contains(searchInput.getText().toString().toUpperCase())){
                                            listaCampanasLayout.addView(item);
                                        }
                                        //recogemos el tag de cada elemento y lo pasamos a objeto formulario para comprobar si coincide con lo que se busca y añadirlo al layout o no (o borrarlo)
                                    }else if (item.getTag() instanceof Category) {
                                        Category categoria = (Category) item.getTag();
                                        listaCampanasLayout.removeView(item);
                                        if(categoria.getCategory_title().toUpperCase().contains(searchInput.getText().toString().toUpperCase())){
                                            listaCampanasLayout.addView(item);
                                        }
                                        //recogemos el tag de cada elemento y lo pasamos a objeto formulario para comprobar si coincide con lo que se busca y añadirlo al layout o no (o borrarlo)
                                    }else if (item.getTag() instanceof Service) {
                                        Service servicio = (Service) item.getTag();
                                        listaCampanasLayout.removeView(item);
                                        if(servicio.getService_title().toUpperCase().contains(searchInput.getText().toString().toUpperCase())){
                                            listaCampanasLayout.addView(item);
                                        }
                                        //recogemos el tag de cada elemento y lo pasamos a objeto formulario para comprobar si coincide con lo que se busca y añadirlo al layout o no (o borrarlo)
                                    }else if (item.getTag() instanceof Form) {
                                        Form formFinal = (Form) item.getTag();
                                        //recogemos el tag de cada elemento y lo pasamos a objeto formulario para comprobar si coincide con lo que se busca y añadirlo al layout o no (o borrarlo)
                                        if(!formFinal.getFormTitle().toUpperCase().contains(searchInput.getText().toString().toUpperCase())){
                                            listaCampanasLayout.removeView(item);
                                        }else{
                                            // findViewWithTag compares tags with equals, so a
                                            // matching form row that is still attached is not
                                            // added a second time.
                                            if(listaCampanasLayout.findViewWithTag(item.getTag())==null){
                                                listaCampanasLayout.addView(item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ignored){}
    }

    /**
     * Requests an expedited manual account sync and registers a receiver. On SUCCESS the receiver
     * shows the last form sync time, and on any other code it shows the status message. It
     * unregisters on SUCCESS or FAIL.
     */
    public void syncForms(RelativeLayout lineaA){
        // Views are found by tag inside the strip passed in. syncResponses looks up the same tags,
        // so both methods write to the same widgets.
        ProgressBar progressForm = (ProgressBar) lineaA.findViewWithTag("progress");
        TextView lastSync= (TextView) lineaA.findViewWithTag("lastSync");
        TextView titulo= (TextView) lineaA.findViewWithTag("titulo");
        titulo.setText("Sincronizando Campañas");

        final Account account = getSettings().getAccount();
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        progressForm.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        ContentResolver.requestSync(account, "app.velvelio.account", extras);

        try{
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, android.content.Intent intent) {
                    final BroadcastReceiver myReceiver = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                int resultCode = intent.getIntExtra(VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                                if (resultCode == VelvelioFormSyncAdapter.STATUS_SUCCESS) {
                                    long tiempo = getSettings().getLastFormSyncTime();
                                    if (tiempo > 0) {
                                        // The stored time is milliseconds since the epoch, as new
                                        // Date(long) expects. It is shown as day/month/year and
                                        // hours:minutes in the device's default locale and time
                                        // zone, and a value of zero or less leaves the text as it
                                        // was.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + sdf.format(new Date(tiempo)));
                                    }
                                } else {
                                    lastSync.setText(intent.getStringExtra(VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }
                                // Any other status code counts as a progress update and keeps the
                                // receiver registered.
                                if (resultCode == VelvelioFormSyncAdapter.STATUS_SUCCESS || resultCode == VelvelioFormSyncAdapter.STATUS_FAIL) {
                                    unregisterReceiver(myReceiver);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };

            receiverForms = receiver;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(receiver, new IntentFilter(VelvelioFormSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, new IntentFilter(VelvelioFormSyncAdapter.BROADCAST_ACTION));
            }
        }catch(Exception ignored){}
    }

    /**
     * Follows the same pattern for the responses authority and adds the adapter's
     * finish-form-group flag when the activity was started with FORM_GROUP_ONLINE. Its terminal
     * status also hides the whole strip and the shared progress bar, even if the forms sync has
     * not finished.
     */
    public void syncResponses(RelativeLayout lineaA){
        ProgressBar progressForm = (ProgressBar) lineaA.findViewWithTag("progress");
        TextView lastSync= (TextView) lineaA.findViewWithTag("lastSync");
        TextView titulo= (TextView) lineaA.findViewWithTag("titulo");
        titulo.setText("Sincronizando Respuestas");

        final Account account = getSettings().getAccount();

        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        if (getIntent().hasExtra(MenuCampanas.FORM_GROUP_ONLINE)) {

            extras.putBoolean(VelvelioResponseSyncAdapter.EXTRA_SYNC_FINISH_FORM_GROUP_ONLINE, true);
        }

        progressForm.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        ContentResolver.requestSync(account, "app.velvelio.responses", extras);

        try{

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, android.content.Intent intent) {
                    final BroadcastReceiver myReceiver = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                int resultCode = intent.getIntExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                                if (resultCode == VelvelioResponseSyncAdapter.STATUS_SUCCESS) {
                                    long tiempo = getSettings().getLastResponsesSyncTime();
                                    if (tiempo > 0) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + sdf.format(new Date(tiempo)));
                                    }
                                } else {
                                    lastSync.setText(intent.getStringExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }
                                // SUCCESS or FAIL ends the responses sync. The strip is hidden
                                // here, and not in syncForms, so the strip disappears when this
                                // sync ends.
                                if (resultCode == VelvelioResponseSyncAdapter.STATUS_SUCCESS || resultCode == VelvelioResponseSyncAdapter.STATUS_FAIL) {

                                    lineaA.setVisibility(View.GONE);
                                    progressForm.setVisibility(View.GONE);
                                    unregisterReceiver(myReceiver);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };

            receiverResponses = receiver;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(receiver, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION));
            }

        }catch(Exception ignored){}
    }

    /**
     * Swaps the placeholder for the live search field, shows the close icon and asks for the soft
     * keyboard. SHOW_IMPLICIT is a soft request that the system may decline.
     */
    public void onBuscar(){
        searchInput2.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        cerrarboton.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Reverses onBuscar and refilters with an empty query, which matches every title and so puts
     * back every row held in listaInicial.
     */
    public void cerrarBoton(){
        searchInput.setText("");
        searchInput.clearFocus();
        cerrarboton.setVisibility(View.GONE);
        searchInput2.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        loadItems();
    }

}
