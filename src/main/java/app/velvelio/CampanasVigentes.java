/*
 * Shows pending workflow forms and, when the user may use tasks, task reminders, with a search box
 * that filters the rows and a sync action. onCreate starts a one-shot location task that stores
 * the first non-null point in actualPoint. It then starts a row-building AsyncTask: onPreExecute
 * adds the workflow header and, for more than 150 workflows, the first 151 rows on the UI thread;
 * doInBackground builds the remaining workflow rows and the task section; onPostExecute appends
 * those rows and records every row in linearLayoutFinal for loadItems to filter by tag. A form
 * result pushes a SlidingDrawer into lista and starts AsyncFormSenderMenu, and eliminarView and
 * cambiarView choose which drawer the menuSincro container shows.
 */
package app.velvelio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.account.VelvelioFormSyncAdapter;
import app.velvelio.async.AsyncFormSenderMenu;
import app.velvelio.entities.database.Task;
import app.velvelio.helpers.VelvelioLocation;
import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.helpers.exceptions.ListeningLocationDisabledException;
import app.velvelio.wsclient.Conexion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Uses inherited members such as settings, locationListener, loadBitmap, loadIconFromUrl and
 * createSimpleAlert, and the static BaseActivity.getTrueTime for the current time used in the
 * expiry badges.
 */
public class CampanasVigentes extends BaseMainMenuActivity {

    /**
     * Request code for both the workflow row clicks and crearFormulario; onActivityResult never
     * compares against it, so every returning result is handled the same way.
     */
    public static final int ID_RESULTADO_FORMULARIO = 1002;

    /**
     * The menuSincro container. Each time this code changes it, it first clears it and then adds
     * back at most one drawer.
     */
    ViewGroup layout;
    /**
     * Every row of the list container, in display order, recorded by onPostExecute. loadItems
     * copies it to restore rows that a search removed. It stays empty until onPostExecute runs, so
     * a search typed earlier changes nothing.
     */
    List<View> linearLayoutFinal;

    /**
     * One drawer per form sent from this screen, in creation order; cambiarView falls back to the
     * last one when none is open.
     */
    LinkedList<SlidingDrawer> lista;
    /**
     * Set from the location task's progress and read by the task section of doInBackground, which
     * passes it as is to TaskDAC and Task.inPlace, even while it is still null.
     */
    VelvelioLocationPoint actualPoint;
    /**
     * The latest sender started by onActivityResult; each new result replaces the reference.
     */
    AsyncFormSenderMenu enviarFormulario;
    /**
     * Kept in a field so the task's own onProgressUpdate can cancel it once a point arrives; stays
     * null when task functionality is not permitted.
     */
    private AsyncTask<?, ?, ?> locationThread;
    /**
     * Set by refresh so onDestroy can unregister the receiver if the activity goes away before a
     * success or fail status arrives.
     */
    private BroadcastReceiver syncReceiver;

    /**
     * The real filter field; its text is matched against row tags in loadItems.
     */
    private EditText searchInput;

    /**
     * Placeholder shown while the search is closed; tapping it runs onBuscar, which swaps it for
     * searchInput.
     */
    private EditText searchInput2;

    /**
     * Opens the search the same way as tapping the placeholder.
     */
    private ImageView buscarboton;

    /**
     * Visible only while the search is open; cerrarBoton clears the query and hides it again.
     */
    private ImageView cerrarboton;

    /**
     * Wires the search controls, starts location listening and the polling task only when task
     * functionality is permitted, and then starts the row-building task. linearLayoutFinal is set
     * to an empty list before that task starts, so filtering is a no-op until onPostExecute fills
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_screen);
        // Keeps the keyboard hidden on entry, and ADJUST_NOTHING stops the window from resizing or
        // panning when the search keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        actualPoint = null;
        lista=new LinkedList<SlidingDrawer>();
        layout=(ViewGroup) findViewById(R.id.menuSincro);

        searchInput2=(EditText)findViewById(R.id.searchInput2);

        searchInput=(EditText)findViewById(R.id.searchInput);

        buscarboton=(ImageView)findViewById(R.id.buscarboton);

        // Tapping the placeholder opens the search; it uses the same handler as the search button.
        searchInput2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBuscar();
                    }
                }
        );

        // The map icon from the shared menu layout is hidden and made unclickable on this screen.
        hideLocationWebViewIcon();

        buscarboton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBuscar();
                    }
                }
        );
        cerrarboton = (ImageView) findViewById(R.id.cerrarboton);
        cerrarboton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cerrarBoton();
                    }
                }
        );
        //se agrega un listener sobre el editText a traves del cual se filtra la lsita
        searchInput.clearFocus();
        // Filters on every edit, including the setText("") done by cerrarBoton, so the list
        // follows each keystroke.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loadItems();
            }
        });

        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        mainTitle.setText(R.string.act_notifications);

        ImageView menuNotification = (ImageView) findViewById(R.id.menuNotification);
        loadBitmap(R.drawable.menu_notificacion,menuNotification);

        // Location is used only by the task reminder section; without the permission actualPoint
        // stays null and no polling task is created.
        if (settings.hasPermissionToTaskFuncionality()) {
            try {
                // If listening is disabled, the exception is only printed and the polling task
                // below is still started.
                startListeningLocation();
            } catch (ListeningLocationDisabledException e) {
                e.printStackTrace();
            }

            locationThread = new AsyncTask<Void, VelvelioLocationPoint, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Blocks on nextPoint for each point and forwards it to the UI thread; any
                        // exception ends the loop and the task.
                        while (!isCancelled()) {
                            VelvelioLocationPoint point = getLocationListener().nextPoint();
                            publishProgress(point);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(VelvelioLocationPoint... values) {
                    // Cancelling on the first non-null point makes actualPoint keep the first fix
                    // received. A null point is stored as is and polling continues.
                    actualPoint = values[0];
                    if (actualPoint != null && locationThread != null)
                        locationThread.cancel(true);
                }
            }.execute();
        }

        linearLayoutFinal=new ArrayList<>();
    // Builds the list. Rows made in doInBackground are published one by one but only attached in
    // onPostExecute, after those added directly in onPreExecute.
    new AsyncTask<Object,LinearLayout,Void>() {
        // Index of the first workflow row built in doInBackground. It is 0 unless onPreExecute
        // already built rows 0 to 150.
        int startIndex = 0;
        // Loaded in onPreExecute on the UI thread and read in doInBackground; the catch in
        // onPreExecute makes sure it is not null by then.
        private List<app.velvelio.entities.database.Formulario> formularios;
        private LinearLayout linearLayout;
        // Rows published from doInBackground, kept in publish order until onPostExecute adds them
        // to the list.
        List<View> linearLayoutBackground = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Final order in this container: the workflow header, then the empty notice or the
            // first 151 rows, then the rows collected in the background.
            linearLayout = (LinearLayout) findViewById(R.id.listaCampanasLayout);
            LinearLayout viewIndexado;
            NotificacionesDAC dac = new NotificacionesDAC(getBaseContext());
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            format.setTimeZone(TimeZone.getDefault());
            // Any exception here is logged. If getAllNotificacionesWorkflows throws, formularios
            // is set to an empty list so the task section is still shown. A workflow row that
            // fails is skipped and the remaining rows are still built.
            try {
                // Header rows are tagged with their layout id, so loadItems matches them by the
                // text of that number.
                viewIndexado = (LinearLayout) LinearLayout.inflate(CampanasVigentes.this, R.layout.pending_workflow_title, null);
                viewIndexado.setTag(R.layout.pending_workflow_title);
                linearLayout.addView(viewIndexado);
                formularios = dac.getAllNotificacionesWorkflows(false);
                // With no workflows, a notice row tagged with its string id is added, and neither
                // workflow loop builds anything.
                if (formularios.isEmpty()) {
                    viewIndexado = (LinearLayout) LinearLayout.inflate(CampanasVigentes.this, R.layout.info_row, null);
                    ((TextView) viewIndexado.findViewById(R.id.text)).setText(R.string.txt_empty_workflow_list);
                    viewIndexado.setTag(R.string.txt_empty_workflow_list);
                    linearLayout.addView(viewIndexado);
                }
                // More than 150 workflows: rows 0 to 150 inclusive, 151 rows, are built here on
                // the UI thread, and doInBackground continues at index 151. With 200 workflows,
                // 151 rows are built here and 49 in the background. With 150 or fewer, all rows
                // are built in doInBackground.
                if(formularios.size()>150) {
                    for (int i = 0; i <= 150; i++) {
                        try {
                        // Each row has its own try, so one failing row, for example one whose
                        // expiry text does not parse, is skipped and the loop goes on.
                        final app.velvelio.entities.database.Formulario formulario = formularios.get(i);
                        final Integer formId = formulario.getId();
                        final String formToken = formulario.getTokenForm();
                        viewIndexado = (LinearLayout) LinearLayout.inflate(CampanasVigentes.this, R.layout.f_row_workflow_form, null);
                        ImageView imageIcon = (ImageView) viewIndexado.findViewById(R.id.wf_imageView1);
                        TextView titleView = (TextView) viewIndexado.findViewById(R.id.wf_titulo);
                        TextView creatorView = (TextView) viewIndexado.findViewById(R.id.wf_creator);
                        TextView createdView = (TextView) viewIndexado.findViewById(R.id.wf_created_at);
                        TextView expires_at = (TextView) viewIndexado.findViewById(R.id.wf_expires_at);
                        TextView expiration_time = (TextView) viewIndexado.findViewById(R.id.expiration_time);


                        // The icon is loaded only for a non-empty URL; otherwise the layout's
                        // default image stays.
                        if (formulario.getFormIconUrl().length() > 0) {
                            loadIconFromUrl(formulario.getFormIconUrl(), imageIcon);
                        }
                        titleView.setText(formulario.getFormularioName());
                        creatorView.setText(formulario.getCreator());
                        // Both the created date and the deadline use the dd/MM/yyyy HH:mm pattern
                        // in the device's default time zone.
                        createdView.setText(getString(R.string.txt_wf_created_at) + ": " + format.format(formulario.getCreatedAt()));
                        expires_at.setText(formulario.getExpires_at());
                        viewIndexado.setClickable(true);

                        // Without an expiry date the badge is hidden and no date is parsed.
                        if (formulario.workflowTieneFechaDeVencimiento() == false) {
                            expiration_time.setVisibility(View.GONE);
                        } else {
                            expiration_time.setVisibility(View.VISIBLE);
                            //guarda la fecha y hora limite en la que se debe completar un workflow
                            Date fhlimite = format.parse(formulario.getExpires_at().replace("Fecha límite de atención: ", "") + ":00");
                            // The label prefix must be stripped before parsing, or parse throws
                            // and this row is skipped. The pattern has no
                            // seconds, so the appended ":00" is left unparsed and does not change
                            // the date.
                            Date ahora = BaseActivity.getTrueTime(CampanasVigentes.this);
                            // Whether the row counts as expired comes from workflowEstaVencido,
                            // while the minutes shown come from the parsed deadline and the
                            // getTrueTime value.
                            if (formulario.workflowEstaVencido(CampanasVigentes.this) == false) {

                                // imprime el por vencer
                                Integer minutos = (int) (((fhlimite.getTime() - ahora.getTime()) / 1000) / 60.0);


                                // Minutes are truncated toward zero, so 119 seconds left shows as
                                // 1 minute. Time left is broken down in steps: whole minutes below
                                // 60, then hours and minutes below 24 hours, then days and hours
                                // below 7 days, then weeks and days below 4 weeks, then months and
                                // weeks. For 1500 minutes this gives 25 hours, then 1 day and 1
                                // hour, shown as Vence en 1 día y 1 horas. Every step sets the
                                // same green background.
                                expiration_time.setText("Por Vencer");
                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                if (minutos < 60) {
                                    expiration_time.setText("Vence en " + minutos + " minutos.");
                                    expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                } else {
                                    // Integer division with remainder; each later step drops the
                                    // smaller unit, so from days onward the minutes are no longer
                                    // shown.
                                    Integer horas = minutos / 60;
                                    Integer minutes = minutos % 60;
                                    if (horas < 24) {
                                        if (horas == 1) {
                                            expiration_time.setText("Vence en " + horas + " hora y " + minutes + " minutos.");
                                            expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                        } else {
                                            expiration_time.setText("Vence en " + horas + " horas y " + minutes + " minutos.");
                                            expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                        }
                                    } else {
                                        // Hours are reduced to the remainder after whole days, for
                                        // example 50 hours gives 2 days and 2 hours.
                                        Integer dias = horas / 24;
                                        horas = horas % 24;
                                        if (dias < 7) {
                                            if (dias == 1) {
                                                expiration_time.setText("Vence en " + dias + " día y " + horas + " horas.");
                                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                            } else {
                                                expiration_time.setText("Vence en " + dias + " días y " + horas + " horas.");
                                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                            }
                                        } else {
                                            Integer semanas = dias / 7;
                                            dias = dias % 7;
                                            if (semanas < 4) {
                                                if (semanas == 1) {
                                                    expiration_time.setText("Vence en " + semanas + " semana y " + dias + " dias.");
                                                    expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                                } else {
                                                    expiration_time.setText("Vence en " + semanas + " semanas y " + dias + " dias.");
                                                    expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                                }
                                            } else {
                                                // A month here is 4 weeks, or 28 days, and leftover
                                                // days are dropped. 40 days gives 5 weeks and 5
                                                // days, then 1 month and 1 week, shown as Vence en 1
                                                // mes y 1 semanas.
                                                Integer mes = semanas / 4;
                                                semanas = semanas % 4;
                                                if (mes == 1) {
                                                    expiration_time.setText("Vence en " + mes + " mes y " + semanas + " semanas.");
                                                    expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                                } else {
                                                    expiration_time.setText("Vence en " + mes + " meses y " + semanas + " semanas.");
                                                    expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // imprime la vencida
                                int minutos = (int) (((ahora.getTime() - fhlimite.getTime()) / 1000) / 60.0);
                                // Minutes since the deadline go through the same breakdown with
                                // Vencida wording. For example, 130 minutes gives Vencida hace 2
                                // horas y 10 minutos. This branch sets no background colour.
                                expiration_time.setText("Vencida");
                                if (minutos < 60) {
                                    expiration_time.setText("Vencida hace " + minutos + " minutos.");
                                } else {
                                    int horas = minutos / 60;
                                    int minutes = minutos % 60;
                                    if (horas < 24) {
                                        if (horas == 1) {
                                            expiration_time.setText("Vencida hace " + horas + " hora y " + minutes + " minutos.");
                                        } else {
                                            expiration_time.setText("Vencida hace " + horas + " horas y " + minutes + " minutos.");
                                        }
                                    } else {
                                        int dias = horas / 24;
                                        horas = horas % 24;

                                        if (dias < 7) {
                                            if (dias == 1) {
                                                expiration_time.setText("Vencida hace " + dias + " dia y " + horas + " horas.");
                                            } else {
                                                expiration_time.setText("Vencida hace " + dias + " dias y " + horas + " horas.");
                                            }
                                        } else {
                                            int semanas = dias / 7;
                                            dias = dias % 7;
                                            if (semanas < 4) {
                                                if (semanas == 1) {
                                                    expiration_time.setText("Vencida hace " + semanas + " semana y " + dias + " días.");

                                                } else {
                                                    expiration_time.setText("Vencida hace " + semanas + " semanas y " + dias + " días.");
                                                }
                                            } else {
                                                Integer mes = semanas / 4;
                                                semanas = semanas % 4;
                                                if (mes == 1) {
                                                    expiration_time.setText("Vencida hace " + mes + " mes y " + semanas + " semanas.");
                                                } else {
                                                    expiration_time.setText("Vencida hace " + mes + " meses y " + semanas + " semanas.");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The click opens the Formulario activity for a result. It passes the id
                        // and token captured for this row and uses the slide-in transition.
                        viewIndexado.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CampanasVigentes.this, Formulario.class);
                                intent.putExtra("formId", formId);
                                intent.putExtra("formToken", formToken);
                                startActivityForResult(intent, CampanasVigentes.ID_RESULTADO_FORMULARIO);
                                overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
                            }
                        });
                        // The form name is the search key for this row in loadItems, and it is
                        // also used there to avoid adding a row whose tag equals one already
                        // shown.
                        viewIndexado.setTag(formulario.getFormularioName());
                        linearLayout.addView(viewIndexado);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } }

            } catch (Exception e) {
                e.printStackTrace();
                if (formularios == null) {
                    formularios = new ArrayList<>();
                }
            }
        }

        // Runs on a worker thread. It builds the workflow rows from startIndex to the end and then
        // the task section, and hands each row to publishProgress rather than attaching it.
        @Override
        protected Void doInBackground(Object... params) {
            LinearLayout viewIndexado;
            TaskDAC dac = new TaskDAC(getBaseContext());
            FormularioDAC formDAC = new FormularioDAC(getBaseContext());
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            format.setTimeZone(TimeZone.getDefault());
            try {
                // This cut must match the bound used by the loop in onPreExecute; otherwise rows
                // would be built twice or not at all.
                if(formularios.size()>150) {
                    startIndex = 150 + 1;
                }
                // Builds each row the same way as the loop in onPreExecute, so a change to the row
                // layout or badge text has to be made in both places.
                for (int i = startIndex; i < formularios.size(); i++) {
                    try {
                    final app.velvelio.entities.database.Formulario formulario = formularios.get(i);
                    final Integer formId = formulario.getId();
                    final String formToken = formulario.getTokenForm();
                    viewIndexado = (LinearLayout) LinearLayout.inflate(CampanasVigentes.this, R.layout.f_row_workflow_form, null);
                    ImageView imageIcon = (ImageView) viewIndexado.findViewById(R.id.wf_imageView1);
                    TextView titleView = (TextView) viewIndexado.findViewById(R.id.wf_titulo);
                    TextView creatorView = (TextView) viewIndexado.findViewById(R.id.wf_creator);
                    TextView createdView = (TextView) viewIndexado.findViewById(R.id.wf_created_at);
                    TextView expires_at = (TextView) viewIndexado.findViewById(R.id.wf_expires_at);
                    TextView expiration_time = (TextView) viewIndexado.findViewById(R.id.expiration_time);


                    if (formulario.getFormIconUrl().length() > 0) {
                        loadIconFromUrl(formulario.getFormIconUrl(), imageIcon);
                    }
                    titleView.setText(formulario.getFormularioName());
                    creatorView.setText(formulario.getCreator());
                    createdView.setText(getString(R.string.txt_wf_created_at) + ": " + format.format(formulario.getCreatedAt()));
                    expires_at.setText(formulario.getExpires_at());
                    viewIndexado.setClickable(true);

                    if (formulario.workflowTieneFechaDeVencimiento() == false) {
                        expiration_time.setVisibility(View.GONE);
                    } else {
                        expiration_time.setVisibility(View.VISIBLE);
                        //guarda la fecha y hora limite en la que se debe completar un workflow
                        Date fhlimite = format.parse(formulario.getExpires_at().replace("Fecha límite de atención: ", "") + ":00");
                        // The current time again comes from getTrueTime; the same minute breakdown
                        // as in onPreExecute follows.
                        Date ahora = BaseActivity.getTrueTime(CampanasVigentes.this);
                        if (formulario.workflowEstaVencido(CampanasVigentes.this) == false) {

                            // imprime el por vencer
                            Integer minutos = (int) (((fhlimite.getTime() - ahora.getTime()) / 1000) / 60.0);


                            // Same steps and wording as the UI-thread copy: minutes, hours, days,
                            // weeks, then 4-week months, all on a green background.
                            expiration_time.setText("Por Vencer");
                            expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                            if (minutos < 60) {
                                expiration_time.setText("Vence en " + minutos + " minutos.");
                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                            } else {
                                Integer horas = minutos / 60;
                                Integer minutes = minutos % 60;
                                if (horas < 24) {
                                    if (horas == 1) {
                                        expiration_time.setText("Vence en " + horas + " hora y " + minutes + " minutos.");
                                        expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                    } else {
                                        expiration_time.setText("Vence en " + horas + " horas y " + minutes + " minutos.");
                                        expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                    }
                                } else {
                                    Integer dias = horas / 24;
                                    horas = horas % 24;
                                    if (dias < 7) {
                                        if (dias == 1) {
                                            expiration_time.setText("Vence en " + dias + " día y " + horas + " horas.");
                                            expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                        } else {
                                            expiration_time.setText("Vence en " + dias + " días y " + horas + " horas.");
                                            expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                        }
                                    } else {
                                        Integer semanas = dias / 7;
                                        dias = dias % 7;
                                        if (semanas < 4) {
                                            if (semanas == 1) {
                                                expiration_time.setText("Vence en " + semanas + " semana y " + dias + " dias.");
                                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                            } else {
                                                expiration_time.setText("Vence en " + semanas + " semanas y " + dias + " dias.");
                                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                            }
                                        } else {
                                            Integer mes = semanas / 4;
                                            semanas = semanas % 4;
                                            if (mes == 1) {
                                                expiration_time.setText("Vence en " + mes + " mes y " + semanas + " semanas.");
                                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                            } else {
                                                expiration_time.setText("Vence en " + mes + " meses y " + semanas + " semanas.");
                                                expiration_time.setBackgroundColor(getResources().getColor(R.color.greenBackgroundShadow));
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // imprime la vencida
                            int minutos = (int) (((ahora.getTime() - fhlimite.getTime()) / 1000) / 60.0);
                            // Expired rows get the same Vencida breakdown with no background
                            // colour set.
                            expiration_time.setText("Vencida");
                            if (minutos < 60) {
                                expiration_time.setText("Vencida hace " + minutos + " minutos.");
                            } else {
                                int horas = minutos / 60;
                                int minutes = minutos % 60;
                                if (horas < 24) {
                                    if (horas == 1) {
                                        expiration_time.setText("Vencida hace " + horas + " hora y " + minutes + " minutos.");
                                    } else {
                                        expiration_time.setText("Vencida hace " + horas + " horas y " + minutes + " minutos.");
                                    }
                                } else {
                                    int dias = horas / 24;
                                    horas = horas % 24;

                                    if (dias < 7) {
                                        if (dias == 1) {
                                            expiration_time.setText("Vencida hace " + dias + " dia y " + horas + " horas.");
                                        } else {
                                            expiration_time.setText("Vencida hace " + dias + " dias y " + horas + " horas.");
                                        }
                                    } else {
                                        int semanas = dias / 7;
                                        dias = dias % 7;
                                        if (semanas < 4) {
                                            if (semanas == 1) {
                                                expiration_time.setText("Vencida hace " + semanas + " semana y " + dias + " días.");

                                            } else {
                                                expiration_time.setText("Vencida hace " + semanas + " semanas y " + dias + " días.");
                                            }
                                        } else {
                                            Integer mes = semanas / 4;
                                            semanas = semanas % 4;
                                            if (mes == 1) {
                                                expiration_time.setText("Vencida hace " + mes + " mes y " + semanas + " semanas.");
                                            } else {
                                                expiration_time.setText("Vencida hace " + mes + " meses y " + semanas + " semanas.");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    viewIndexado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CampanasVigentes.this, Formulario.class);
                            intent.putExtra("formId", formId);
                            intent.putExtra("formToken", formToken);
                            startActivityForResult(intent, CampanasVigentes.ID_RESULTADO_FORMULARIO);
                            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
                        }
                    });
                    viewIndexado.setTag(formulario.getFormularioName());

                    // onProgressUpdate only queues the row; nothing reaches the screen until
                    // onPostExecute.
                    publishProgress(viewIndexado);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The task section is built only with task permission. Its header is tagged with
                // its layout id, like the workflow header.
                if (settings.hasPermissionToTaskFuncionality()) {
                    viewIndexado = (LinearLayout) LinearLayout.inflate(CampanasVigentes.this, R.layout.f_task_reminder_title, null);
                    viewIndexado.setTag(R.layout.f_task_reminder_title);
                    publishProgress(viewIndexado);

                    // Uses actualPoint as it stands when this line runs; it is null if no location
                    // point has arrived yet.
                    List<Task> tasksForNotifications = dac.getTasksForNotifications(actualPoint);
                    // With no tasks, a notice row tagged with its string id is published, and the
                    // loop below adds nothing.
                    if (tasksForNotifications.isEmpty()) {
                        viewIndexado = (LinearLayout) LinearLayout.inflate(CampanasVigentes.this, R.layout.info_row, null);
                        ((TextView) viewIndexado.findViewById(R.id.text)).setText(R.string.txt_empty_tasks);
                        viewIndexado.setTag(R.string.txt_empty_tasks);
                        publishProgress(viewIndexado);
                    }
                    for (final Task task : tasksForNotifications) {
                        viewIndexado = (LinearLayout) LinearLayout.inflate(CampanasVigentes.this, R.layout.f_task_reminder, null);
                        // This Task tag is replaced by the reminder title before the row is
                        // published.
                        viewIndexado.setTag(task);
                        TextView textViewReminderTitle = (TextView) viewIndexado.findViewById(R.id.reminder_task_title);
                        // Expired and in place gives the date-and-place title. Only expired gives
                        // "Recordatorio por Fecha", and only in place gives "Recordatorio por Lugar".
                        // Neither gives a plain "Recordatorio".
                        String reminderTitle = (task.isExpired(CampanasVigentes.this) && task.inPlace(actualPoint)) ? "Recordatorio por Fecha y Lugar" :
                                (task.isExpired(CampanasVigentes.this) ? "Recordatorio por Fecha" : (task.inPlace(actualPoint) ? "Recordatorio por Lugar" : "Recordatorio"));
                        textViewReminderTitle.setText(reminderTitle);
                        TextView formNameTextView = (TextView) viewIndexado.findViewById(R.id.task_form_name);
                        app.velvelio.entities.database.Formulario form = null;
                        try {
                            // If the lookup throws or finds no form, the row shows "-" as the form
                            // name.
                            form = formDAC.findByToken(task.getTokenForm());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (form != null) {
                            formNameTextView.setText(form.getFormularioName());
                        } else {
                            formNameTextView.setText("-");
                        }
                        ((TextView) viewIndexado.findViewById(R.id.task_description)).setText(task.getTask());
                        TextView taskCreatedAt = ((TextView) viewIndexado.findViewById(R.id.task_created_at));
                        taskCreatedAt.setText(getString(R.string.task_notification_label_created_at) + " " + format.format(task.getCreatedAt()));
                        viewIndexado.setClickable(true);
                        // The click handler uses the task of this row.
                        viewIndexado.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CampanasVigentes.this, NewTask.class);
                                // Opens NewTask with mode 2 and this task's id. It is started
                                // without a result, so returning from it does not reach
                                // onActivityResult.
                                intent.putExtra("newEditSave", 2);
                                intent.putExtra("taskId", task.getTaskId());
                                startActivity(intent);
                                overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
                            }
                        });
                        // The final tag is the reminder title, so search matches task rows by that
                        // title and not by form name or description.
                        viewIndexado.setTag(reminderTitle);
                        publishProgress(viewIndexado);
                    }
                }
            } catch (Exception e) {
                // An exception outside the per-row try stops building further rows; rows already
                // published are still attached by onPostExecute.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(LinearLayout... values) {
            // Runs on the UI thread for each published row; it only collects the row, keeping
            // publish order.
            linearLayoutBackground.add(values[0]);
        }




        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress bar is removed from its parent, and the collected rows are added after
            // the rows from onPreExecute.
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            LinearLayout linearLayoutProgressBar = ((LinearLayout) progressBar.getParent());
            linearLayoutProgressBar.removeView(progressBar);
            for (View view : linearLayoutBackground) {
                linearLayout.addView(view);
            }
            // The snapshot is taken after every row is attached, so its order is the display order
            // that loadItems restores when the query is empty.
            linearLayoutFinal=new ArrayList<View>();

            int countView = linearLayout.getChildCount();
            for (int i = 0; i < countView; i++) {

                linearLayoutFinal .add(linearLayout.getChildAt(i));
            }




        }
    }.execute();

    }

    /**
     * Hides and disables the map icon inherited from the shared menu layout.
     */
    private void hideLocationWebViewIcon() {
        View imgMaptask = findViewById(R.id.showMapAsignaciones);
        imgMaptask.setVisibility(View.GONE);
        imgMaptask.setClickable(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        CheckMockSettings checkMockSettings = new CheckMockSettings(getBaseContext());
        if (!checkMockSettings.checkDeveloperOptionsIsEnableCall(this.settings, this, this.getBaseContext()))
            return;
        searchInput.clearFocus();
    }

    @Override
    public void onDestroy() {
        // Unregisters a receiver left by refresh; onReceive may have unregistered it already,
        // which is the exception caught below.
        if (syncReceiver != null) {
            try {
                unregisterReceiver(syncReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            syncReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void refresh(final View view) {

        view.setEnabled(false);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait_txt));
        progress.show();
        //Comprueba si exite conexión, en caso contrario desplegara un mensaje mediante un
        // AlertDialog.
        if(Conexion.hasInternetConnection(this)) {

            try {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing status reads as 0. Any status other than success or fail only
                        // updates the dialog message and leaves it open.
                        int sync_status = intent.getIntExtra(VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                        String sync_message = intent.getStringExtra(VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE);
                        progress.setMessage(sync_message);
                        try {

                            // On success this activity is restarted with no transition, so
                            // onCreate rebuilds every row. The receiver unregisters itself after
                            // that.
                            if (sync_status == VelvelioFormSyncAdapter.STATUS_SUCCESS) {
                                progress.dismiss();
                                view.setEnabled(true);
                                Intent intent1 = new Intent(CampanasVigentes.this, CampanasVigentes.class);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(0,0);
                                unregisterReceiver(this);
                            } else {
                                // On failure the view is enabled again and the broadcast message
                                // is shown in an alert; this screen stays as it is.
                                if (sync_status == VelvelioFormSyncAdapter.STATUS_FAIL) {
                                    progress.dismiss();
                                    view.setEnabled(true);
                                    createSimpleAlert(sync_message, null, false).create().show();
                                    unregisterReceiver(this);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                };
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(receiver, new IntentFilter(VelvelioFormSyncAdapter.BROADCAST_ACTION),RECEIVER_NOT_EXPORTED);
                }
                else{
                    registerReceiver(receiver, new IntentFilter(VelvelioFormSyncAdapter.BROADCAST_ACTION));
                }
                // If registering throws, the exception is ignored and the sync is still requested
                // below, so the dialog would stay up with no receiver to close it.
                syncReceiver = receiver;
            } catch (Exception e) {

            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // The manual and expedited extras ask the sync framework to run now for the account
            // from settings and the app.velvelio.account authority.
            ContentResolver.requestSync(getSettings().getAccount(), "app.velvelio.account", bundle);
        } else{
            // Without a connection no receiver is registered and no sync is requested.
            progress.dismiss();
            view.setEnabled(true);
            createSimpleAlert(getString(R.string.error_sin_internet_sincro),null,false).create().show();
        }
    }

/*
   Este metodo sobreescrito es el que se llama cuando uno realiza una respuesta de las campañas vigentes
   y la envia inmediatamente
    */

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Neither requestCode nor resultCode is checked. If the result carries no Intent, the
            // first call on data throws, the catch ignores it, and nothing is sent. Missing extras
            // read as 0 and null.
            try {
                int idForm = data.getIntExtra("idForm", 0);
                int typeForm = data.getIntExtra("formType", 0);
                String tokenForm = data.getStringExtra("tokenForm");
                // Each send gets its own drawer, appended to lista and shown alone in the
                // container.
                SlidingDrawer parentSlide=(SlidingDrawer)LayoutInflater.from(this).inflate(R.layout.f_menu_sincronizacion,null,false);
                lista.add(parentSlide);
                layout.removeAllViews();
                layout.addView(parentSlide);

                // The sender receives the drawer so that it can report progress into it.
                enviarFormulario = new AsyncFormSenderMenu(this,parentSlide,typeForm,idForm,tokenForm);
                enviarFormulario.execute();





            } catch (Exception e) {

            }


     }

    /**
     * Acts only while more than one drawer exists. It clears the container, removes the given
     * drawer from lista, and lets cambiarView choose what to show.
     */
    public void eliminarView(SlidingDrawer view){

        if(lista.size()>1){
            layout.removeAllViews();
            lista.remove(view);
            cambiarView();
        }
    }

    /**
     * Filters the list container against a copy of linearLayoutFinal. A non-empty query removes
     * non-matching rows and re-attaches matching ones. An empty query rebuilds the whole list in
     * snapshot order. Any exception is printed and the list is left as it is.
     */
    public void loadItems() {
        List<View> list= new ArrayList<View>(linearLayoutFinal );
        try {

            if (list.size() > 0) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.listaCampanasLayout);

                if (searchInput.getText().length() > 0) {
                    for (View view : list) {

                        // Rows with no tag are always kept. Matching is a case-insensitive
                        // substring test on the tag's text, so headers and empty notices, whose
                        // tags are resource ids, match only digits of those numbers.
                        if (view.getTag() == null || view.getTag().toString().toUpperCase().contains(searchInput.getText().toString().toUpperCase()))

                        {
                            // A matching row is re-added only if it is detached and no shown view
                            // has an equal tag. Re-added rows go to the end, so the order can
                            // differ until the query is cleared.
                            if (view.getParent() == null && linearLayout.findViewWithTag(view.getTag()) == null) {
                                linearLayout.addView(view);
                            }
                        } else {
                            linearLayout.removeView(view);
                        }

                    }
                }else {
                    // An empty query restores the full snapshot in display order.
                    linearLayout.removeAllViews();
                    for (View viewIndex : list) {
                        linearLayout.addView(viewIndex);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /*
    Abre el formulario indicado como parametro
     */
    public void crearFormulario(String tok,String formRespuesta){
        // Passes the token and answer under the keys formtok and formRespuesta, with the same
        // request code as the workflow rows.
        Intent intent = new Intent(this,Formulario.class);
        intent.putExtra("formtok", tok);
        intent.putExtra("formRespuesta",formRespuesta);
        startActivityForResult(intent, CampanasVigentes.ID_RESULTADO_FORMULARIO);
        overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_top);

    }


    /**
     * Does nothing unless lista has more than one drawer. Otherwise it shows the first opened
     * drawer in list order, or the last drawer if none is open.
     */
    public void cambiarView(){

        if(lista.size()>1){
            layout.removeAllViews();
            for(int i=0;i<lista.size();i++){
                SlidingDrawer drawer=lista.get(i);
                if(drawer.isOpened()){

                    layout.addView(drawer);
                    return;
                }
            }
            layout.addView(lista.getLast());
        }


    }


    /**
     * Swaps the placeholder for the real search field, shows the close button, and asks for the
     * keyboard on searchInput.
     */
    public void onBuscar(){
        searchInput2.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        cerrarboton.setVisibility(View.VISIBLE);
        //muestra el teclado para escribir la búsqueda
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * setText("") fires the text watcher, which runs loadItems with an empty query and restores
     * the full list. The explicit loadItems call at the end does the same again.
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
    /**
     * Creates and starts the listener only once; later calls do nothing while locationListener is
     * set.
     */
    @Override
    protected void startListeningLocation() throws ListeningLocationDisabledException {
        if (locationListener == null) {
            locationListener = new VelvelioLocation(this, getSettings());
            locationListener.startListeningLocation();
        }
    }

}
