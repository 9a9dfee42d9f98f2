/*
 * Sends one stored form response to the server as an Android AsyncTask and shows its progress in a
 * sliding drawer panel. The constructor sets "sync_in_progress" in the default shared preferences,
 * binds the drawer's views and button listeners, and opens the panel at 40% of the display height.
 * doInBackground loads the record by idForm and parses its XML into NtFormUserResponse. It uploads
 * every input that has a file, deletes local files that no draft references, then posts the
 * response and stores the reply. onPostExecute colours the panel by outcome and, on success,
 * rewrites list-resume messages in the stored form; it and onCancelled both clear
 * "sync_in_progress".
 */
package app.velvelio.async;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import app.velvelio.BaseActivity;
import app.velvelio.CampanasVigentes;
import app.velvelio.ChoiceOptionResult;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.WkEliminarDAC;
import app.velvelio.FormSubmitResponse;
import app.velvelio.InfoMenuSincronizar;
import app.velvelio.MenuAutoRespuesta;
import app.velvelio.MenuCampanas;
import app.velvelio.NwGenericWebView;
import app.velvelio.R;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.WkEliminar;
import app.velvelio.entities.responses.ConsultResponse;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.NtFormChoiceAutoResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormListUserResponse;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.NtListResume;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.InputUploaderManager;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.CreateResponseConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;

import com.amazonaws.AmazonClientException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class AsyncFormSenderMenu extends
        AsyncTask<FormularioRespuesta, Object, NtFormSubmitResponse> {
    /**
     * State that doInBackground puts on a response it builds itself when there is no connection.
     * onPostExecute tests for it first, before the cancellation check.
     */
    public static final int ERROR_CONEXION_INTERNET = 9397;
    public static final int ID_RESULTADO_FORMULARIO = 1002;
    public LinearLayout contenido;
    public int count;
    public FormularioDAC formDAO;
    public String formRespuesta;
    public String formtoken;
    /**
     * Set to true in onPostExecute once a final outcome is shown. The drawer listeners read it to
     * show the close icon, and on close to remove the drawer from the host activity.
     */
    public boolean finalizado;
    public String textoInferior;
    public String titulo;
    public ImageView agregarRespuesta;
    public TextView agregarRespuestaText;
    public ImageView autoRespuesta;
    public TextView autoRespuestaText;
    public int backgroundError;
    public int backgroundOrange;
    public int backgroundSuccess;
    /**
     * The server reply, kept by onPostExecute so that the auto-response button can read its
     * auto-response list later.
     */
    public NtFormSubmitResponse resultado;
    public ImageView botonHandle;
    public ImageView cancelar;
    public TextView cancelarBotonText;
    public Formulario formulario;
    public MenuDAC menuDAC;
    /**
     * Counts files that were found on disk and handed to the uploader. onPostExecute compares it
     * with imagenesTotal to report a partial upload.
     */
    public int imagenesSubidas;
    /**
     * Number of inputs that the uploader says have a file, counted before any upload starts.
     */
    public int imagenesTotal;
    public ImageView masInfo;
    public TextView masInfoText;
    public ProgressBar progressBar;
    /**
     * Editor shared by every lifecycle method. Each write is followed by commit(), so the flag is
     * stored synchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * The values 2, 5 and 100 change behaviour. Type 2 skips the early progress step, ignores
     * auto-responses and uses the offline text for novedades. Types 5 and 100 disable adding a
     * response and are not kept offline on failure. Type 5 also opens FormSubmitResponse on
     * success.
     */
    private int formType;
    /**
     * Set to false in the constructor. onCancelled shows its toast and finishes the activity only
     * when this is true.
     */
    private boolean savedOffline;
    /**
     * Stores WkEliminar rows for records whose form token contains "workf", both when there is no
     * connection and after a successful send.
     */
    private WkEliminarDAC wkEliminarDAC;
    private SlidingDrawer layoutAnimado;
    private TextView tituloFromSincro;
    private TextView textoInferiorSincro;
    private FormularioRespuestaDAC respuestaDAO;
    private BaseActivity activity;
    private CreateResponseConexion responseConexion;
    /**
     * Primary key of the FormularioRespuesta record this task loads, marks unsynced or deletes.
     */
    private int idForm;
    private InputUploaderManager uploader;
    private CampaignDAC borradorDAC;
    /**
     * Static, so each new task reassigns it. The editor field is taken from it in the constructor.
     */
    private static SharedPreferences preferences;
    /**
     * Parsed from the record XML and changed during the upload loop: input values, form version,
     * cleared object-detection inputs. This is the object that is sent.
     */
    NtFormUserResponse userResponse;
    /**
     * A second, separate parse of the same XML, so the upload loop's changes to userResponse do
     * not reach it. onPostExecute reads list-resume titles and values from it.
     */
    NtFormUserResponse userResponse2;
    /**
     * Jackson mapper, recreated in doInBackground and in onPostExecute. Unknown properties are
     * ignored rather than failing serialization work.
     */
    private ObjectMapper om;

    public AsyncFormSenderMenu(BaseActivity activity,
                               SlidingDrawer layoutAnimado, int formType, int idForm,
                               String formTokenForReopenForm) {
        // The flag and the start time are committed as soon as the task object is built, before
        // execute() is called; onPreExecute writes them again.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity
                .getBaseContext());
        editor = preferences.edit();
        editor.putBoolean("sync_in_progress", true);
        editor.putLong("sync_date_start", Calendar
                .getInstance().getTime().getTime());

        editor.commit();
        this.imagenesSubidas = 0;
        this.finalizado = false;
        this.borradorDAC = new CampaignDAC(activity.getBaseContext());
        this.formDAO = new FormularioDAC(activity.getBaseContext());
        this.menuDAC = new MenuDAC(activity.getBaseContext());
        this.layoutAnimado = layoutAnimado;
        this.contenido = (LinearLayout) this.layoutAnimado
                .findViewById(R.id.contentSincro);
        this.tituloFromSincro = (TextView) this.layoutAnimado
                .findViewById(R.id.tituloFormSincro);
        this.textoInferiorSincro = (TextView) this.layoutAnimado
                .findViewById(R.id.resultadoSincro);
        this.progressBar = (ProgressBar) this.layoutAnimado
                .findViewById(R.id.progressBarSincro);
        // Both fields are still null here, so the labels start empty. titulo is filled in once
        // doInBackground has loaded the record.
        this.textoInferiorSincro.setText(this.textoInferior);
        this.tituloFromSincro.setText(this.titulo);
        this.cancelar = (ImageView) this.layoutAnimado
                .findViewById(R.id.cancelarBoton);
        this.agregarRespuesta = (ImageView) this.layoutAnimado
                .findViewById(R.id.agregarRespuesta);
        this.autoRespuesta = (ImageView) this.layoutAnimado
                .findViewById(R.id.autoRespuesta);
        this.masInfo = (ImageView) this.layoutAnimado
                .findViewById(R.id.masInfo);
        this.botonHandle = (ImageView) this.layoutAnimado
                .findViewById(R.id.handle);
        this.cancelarBotonText = (TextView) this.layoutAnimado
                .findViewById(R.id.cancelarBotonText);
        this.agregarRespuestaText = (TextView) this.layoutAnimado
                .findViewById(R.id.agregarRespuestaText);
        this.autoRespuestaText = (TextView) this.layoutAnimado
                .findViewById(R.id.autoRespuestaText);
        this.masInfoText = (TextView) this.layoutAnimado
                .findViewById(R.id.masInfoText);
        // Starting button states: cancel and more-info are enabled, and auto-response stays grey
        // until a reply with auto-responses arrives in onPostExecute.
        this.cancelar.setEnabled(true);
        this.cancelar.setColorFilter(Color.WHITE);
        this.cancelarBotonText.setEnabled(true);
        this.cancelarBotonText.setTextColor(Color.WHITE);
        this.agregarRespuestaText.setTextColor(Color.WHITE);
        this.autoRespuesta.setEnabled(false);
        this.autoRespuesta.setColorFilter(Color.GRAY);
        this.autoRespuestaText.setEnabled(false);
        this.autoRespuestaText.setTextColor(Color.GRAY);
        this.masInfo.setEnabled(true);
        this.masInfo.setColorFilter(Color.WHITE);
        this.masInfoText.setEnabled(true);
        this.masInfoText.setTextColor(Color.WHITE);

        this.formType = formType;
        this.activity = activity;
        this.idForm = idForm;
        this.formtoken = formTokenForReopenForm;
        // Any lookup failure leaves formulario null. The condition below and hasToBeSavedOffline
        // then treat the form as an ordinary offline-capable one.
        try {
            this.formulario = this.formDAO.findByToken(formTokenForReopenForm);
        } catch (Exception ex) {

        }
        // This is the negation of hasToBeSavedOffline: for types 5 and 100, and for forms whose
        // getFormOnlineResponse() is 1, adding another response is disabled.
        if (formType == 5
                || formType == 100
                || (formulario != null && formulario.getFormOnlineResponse() == 1)) {
            this.agregarRespuesta.setEnabled(false);
            this.agregarRespuesta.setColorFilter(Color.GRAY);
            this.agregarRespuestaText.setTextColor(Color.GRAY);
            this.agregarRespuestaText.setEnabled(false);
        } else {
            this.agregarRespuesta.setEnabled(true);
            this.agregarRespuesta.setColorFilter(Color.WHITE);
        }

        // On opening, the handle shows the down arrow, or the close icon once the task has
        // finished.
        this.layoutAnimado
                .setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

                    @Override
                    public void onDrawerOpened() {

                        AsyncFormSenderMenu.this.botonHandle
                                .setImageDrawable(getActivity().getResources()
                                        .getDrawable(R.drawable.abajo_slide));
                        if (AsyncFormSenderMenu.this.finalizado) {
                            AsyncFormSenderMenu.this.botonHandle
                                    .setImageDrawable(getActivity()
                                            .getResources().getDrawable(
                                                    R.drawable.cerrar_slide));
                        }
                    }
                });

        // The host may be MenuCampanas, CampanasVigentes or NwGenericWebView. Each cast is tried
        // in that order, and a ClassCastException moves on to the next one; the last cast has no
        // catch of its own.
        this.layoutAnimado
                .setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

                    @Override
                    public void onDrawerClosed() {

                        AsyncFormSenderMenu.this.botonHandle
                                .setImageDrawable(getActivity().getResources()
                                        .getDrawable(R.drawable.arriba_slide));
                        try {
                            ((MenuCampanas) getActivity()).cambiarView();
                        } catch (Exception ex1) {
                            try {
                                ((CampanasVigentes) getActivity())
                                        .cambiarView();
                            } catch (Exception ex2) {
                                ((NwGenericWebView) getActivity())
                                        .reloadWebView();
                            }

                        }
                        // After a final outcome, closing the drawer removes it from the host and
                        // hides it, so the panel does not come back for this task.
                        if (AsyncFormSenderMenu.this.finalizado) {
                            try {
                                ((MenuCampanas) getActivity())
                                        .eliminarView(AsyncFormSenderMenu.this.layoutAnimado);
                            } catch (Exception ex1) {
                                try {
                                    ((CampanasVigentes) getActivity())
                                            .eliminarView(AsyncFormSenderMenu.this.layoutAnimado);

                                } catch (Exception ex2) {
                                    ((NwGenericWebView) getActivity())
                                            .reloadWebView();
                                }
                            }
                            AsyncFormSenderMenu.this.layoutAnimado
                                    .setVisibility(View.GONE);
                        }
                    }
                });

        // Cancels the task with interruption, hides the panel and finishes the host activity. The
        // "cancelarView" progress marker disables this button once the record has been loaded.
        this.cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AsyncFormSenderMenu.this.cancel(true);
                AsyncFormSenderMenu.this.layoutAnimado
                        .setVisibility(View.GONE);
                getActivity().finish();
            }
        });

        // Reopens the same form through the host activity. It passes formtoken and formRespuesta,
        // the raw XML read from the record, through the same cast chain as the drawer listeners.
        this.agregarRespuesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MenuCampanas) getActivity()).crearFormulario(
                            AsyncFormSenderMenu.this.formtoken,
                            AsyncFormSenderMenu.this.formRespuesta);
                } catch (Exception ex1) {
                    try {
                        ((CampanasVigentes) getActivity()).crearFormulario(
                                AsyncFormSenderMenu.this.formtoken,
                                AsyncFormSenderMenu.this.formRespuesta);
                    } catch (Exception ex2) {
                        ((NwGenericWebView) getActivity()).crearFormulario(
                                AsyncFormSenderMenu.this.formtoken,
                                AsyncFormSenderMenu.this.formRespuesta);
                    }
                }
            }
        });

        // Ignored for type 2. A single auto-response is sent as JSON to ChoiceOptionResult; two or
        // more are passed as a list to MenuAutoRespuesta. The list must really be an ArrayList for
        // the cast; any exception shows an alert with the reply's state description.
        this.autoRespuesta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AsyncFormSenderMenu.this.formType != 2) {
                    try {
                        if (AsyncFormSenderMenu.this.resultado
                                .getAutoresponse() != null
                                && AsyncFormSenderMenu.this.resultado
                                .getAutoresponse().size() == 1) {
                            NtFormChoiceAutoResponse resp = AsyncFormSenderMenu.this.resultado
                                    .getAutoresponse().get(0);
                            Intent inte = new Intent(
                                    AsyncFormSenderMenu.this.getActivity(),
                                    ChoiceOptionResult.class);
                            inte.putExtra("choice_result",
                                    Conexion.writeJson(resp));
                            getActivity().startActivity(inte);
                            getActivity().overridePendingTransition(
                                    R.anim.abc_slide_in_bottom,
                                    R.anim.abc_slide_out_top);

                        } else if (AsyncFormSenderMenu.this.resultado
                                .getAutoresponse() != null
                                && AsyncFormSenderMenu.this.resultado
                                .getAutoresponse().size() > 0) {

                            ArrayList<NtFormChoiceAutoResponse> resp = (ArrayList<NtFormChoiceAutoResponse>) AsyncFormSenderMenu.this.resultado
                                    .getAutoresponse();
                            Intent inte = new Intent(
                                    AsyncFormSenderMenu.this.getActivity(),
                                    MenuAutoRespuesta.class);
                            inte.putExtra("Resultado", resp);
                            getActivity().startActivity(inte);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        getActivity()
                                .createSimpleAlert(
                                        AsyncFormSenderMenu.this.resultado
                                                .getState_description(), null,
                                        true).show();
                    }
                }

            }
        });

        this.masInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent inte = new Intent(
                        AsyncFormSenderMenu.this.getActivity(),
                        InfoMenuSincronizar.class);
                getActivity().startActivity(inte);

            }
        });

        // Display.getHeight() is the older display-size API; the value sets the drawer height.
        Display display = activity.getWindowManager()
                .getDefaultDisplay();


        // The multiplication happens before the integer division. For example, 1920 * 40 = 76800,
        // and 76800 / 100 = 768 px.
        int newHeight = display.getHeight() * 40 / 100;

        this.layoutAnimado.getLayoutParams().height = newHeight;
        this.layoutAnimado.setVisibility(View.VISIBLE);
        this.layoutAnimado.open();
        // Three colours are resolved once: orange while working, and the error and success colours
        // that onPostExecute applies to the content area.
        this.backgroundOrange = activity.getResources().getColor(
                R.color.backgroundApp);
        this.backgroundError = activity.getResources().getColor(
                R.color.errorBackground);
        this.backgroundSuccess = activity.getResources().getColor(
                R.color.success);
        this.contenido.setBackgroundColor(this.backgroundOrange);
        this.botonHandle
                .setBackgroundResource(R.drawable.shape_top_rounded_slide_normal);
        this.savedOffline = false;
        // Data-access and upload helpers are built with the activity as context; doInBackground
        // uses all of them.
        this.wkEliminarDAC = new WkEliminarDAC(activity);
        this.respuestaDAO = new FormularioRespuestaDAC(activity);
        this.responseConexion = new CreateResponseConexion(activity);
        this.uploader = new InputUploaderManager(activity);

        // Progress steps used by this task: 2 here, 5 in onPreExecute (not for type 2), 15 after
        // loading, 25 before uploads, up to 95 while uploading, 95 before sending, and 100 at the
        // end.
        this.progressBar.setProgress(2);
    }

    /**
     * Marks the record as not synchronised by setting state "0" and a description, then updates
     * it. If no record is found it does nothing, and any exception is printed and swallowed.
     */
    public void errorEnRespuesta() {
        try {
            FormularioRespuesta frm = respuestaDAO.findById(idForm);
            if (frm != null) {
                frm.setState_sincronizacion("0");
                frm.setState_description_sincronizacion("Sin sincronizar");

                respuestaDAO.update(frm);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every UI, string and resource lookup goes through this activity reference, which is held for
     * the whole life of the task.
     */
    protected BaseActivity getActivity() {

        return this.activity;
    }

    /**
     * Writes the start time again using BaseActivity.getTrueTime, replacing the device-clock time
     * that the constructor stored.
     */
    @Override
    protected void onPreExecute() {

        editor.putBoolean("sync_in_progress", true);
        editor.putLong("sync_date_start",
                BaseActivity.getTrueTime(activity).getTime());
        editor.commit();
        if (formType != 2) {
            this.progressBar.setProgress(5);
        }
    }

    /**
     * Runs on the worker thread. Returning null means a failure whose message has already been
     * published. A response with state ERROR_CONEXION_INTERNET means there was no connection. Any
     * other response is the server reply.
     */
    @Override
    protected NtFormSubmitResponse doInBackground(FormularioRespuesta... arg0) {
        this.userResponse = null;
        FormularioRespuesta formularioRespuesta = null;
        om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        NtFormSubmitResponse respuesta;
        // Published before the record is loaded, so the panel shows text while the database read
        // runs.
        publishProgress(getActivity().getString(R.string.txt_saving_offline));
        String msgConexionIssue = "";
        try {
            // If the record is missing or its XML cannot be parsed, the exception is only printed.
            // formularioRespuesta or userResponse then stays null, and the "cancelarView" marker
            // is published only when the name was read.
            formularioRespuesta = this.respuestaDAO.findById(this.idForm);
            this.titulo = formularioRespuesta.getFormularioName();
            publishProgress("cancelarView");
            // Parsing twice gives two independent objects. userResponse2 keeps the values as they
            // were before the upload loop changes userResponse.
            userResponse2 = Conexion.parseJson(formularioRespuesta.getXML(),
                    NtFormUserResponse.class);
            new Utiles();
            this.userResponse = Conexion.parseJson(
                    formularioRespuesta.getXML(), NtFormUserResponse.class);
            // Kept for the add-response button, which reopens the form with this raw XML.
            this.formRespuesta = formularioRespuesta.getXML();

        } catch (JsonParseException e2) {
            e2.printStackTrace();
        } catch (JsonMappingException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.progressBar.setProgress(15);

        // For offline-capable forms, msgConexionIssue holds the "saved offline" text that is added
        // to every later error message. Otherwise it stays empty, and errors show only their own
        // text.
        if (hasToBeSavedOffline()) {

            if (formType != 2) {
                msgConexionIssue = getActivity().getString(
                        R.string.txt_offline_saved_response);
            } else {
                msgConexionIssue = getActivity().getString(
                        R.string.txt_offline_saved_novedad);
            }

        }

        publishProgress(getActivity().getString(R.string.txt_checking_internet));

        // With no connection nothing is uploaded or sent. The task returns its own response in the
        // connection-error state, and for "workf" tokens it also stores a WkEliminar row.
        if (!Conexion.hasInternetConnection(getActivity())) {

            publishProgress(msgConexionIssue);

            respuesta = new NtFormSubmitResponse();
            respuesta.setState(ERROR_CONEXION_INTERNET);
            if (formularioRespuesta != null && formularioRespuesta.getTokenForm().contains("workf")) {
                WkEliminar wkEliminar = new WkEliminar();
                wkEliminar.setToken(formularioRespuesta.getTokenForm());
                try {
                    wkEliminarDAC.create(wkEliminar);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            return respuesta;
        }
        publishProgress(getActivity()
                .getString(R.string.txt_browsing_files));
        this.progressBar.setProgress(25);
        // A cancelled task returns null; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        if (isCancelled()) {
            return null;
        }
        int cantidadImagenes = 0;
        int porcentajeImagen = 70;
        int indexImagen = 0;
        ArrayList<NtFormInputUserResponse> listInputs = new ArrayList<NtFormInputUserResponse>();
        // Only inputs that the uploader reports as having a file to upload are collected. A null
        // userResponse or a null input list leaves the list empty.
        if (this.userResponse != null
                && this.userResponse.getInputResponseList() != null) {

            for (NtFormInputUserResponse nif : this.userResponse
                    .getInputResponseList()) {
                if (isCancelled()) {
                    return null;
                }
                if (uploader.checkIfHasFileToUpload(nif)) {
                    listInputs.add(nif);
                }
            }
        }
        cantidadImagenes = listInputs.size();
        this.imagenesTotal = cantidadImagenes;

        if (cantidadImagenes > 0) {
            // Each file gets an equal integer share of the 70 points between 25 and 95. For
            // example, with 3 files the share is 23, so progress reads 48, 71 and 94.
            porcentajeImagen = 70 / cantidadImagenes;
            try {
                // Credentials are fetched once before the loop. A failure here is ignored and
                // shows up later as an upload error.
                uploader.getAmazonCredentials();
            } catch (Exception e1) {
            }
        }
        // Used below to decide whether a draft's input points at a picture file: the draft value
        // must contain this directory name and also equal the resolved path.
        String imagesDirectory = Environment.DIRECTORY_PICTURES;
        if(imagesDirectory==null){
            imagesDirectory = "";
        }

        for (NtFormInputUserResponse ine : listInputs) {
            indexImagen++;
            boolean isObjectDetection = false;
            try {
                // An input value takes one of three forms. An uploader-info string is resolved
                // through Utiles.getPathFileFromUploaderInfo. Otherwise an object-detection value
                // is resolved through Utiles.getPathFileFromInputObjectDetection, which sets
                // isObjectDetection. Otherwise the raw value is used as the path.
                String pathImagen = ine.getInput_respuesta();
                String inputBackup = ine.getInput_respuesta();

                String infoVinculacionConTabla = Utiles.getPathFileFromUploaderInfo(pathImagen);
                if (infoVinculacionConTabla != null) {

                    pathImagen = infoVinculacionConTabla;
                } else {
                    pathImagen = Utiles.getPathFileFromInputObjectDetection(pathImagen);
                    if (pathImagen != null) {
                        isObjectDetection = true;
                    } else {
                        pathImagen = inputBackup;
                    }

                }

                // Plain files show their position out of the total, for example ": 2 de 3".
                // Object-detection groups show only their position.
                if (!isObjectDetection) {
                    publishProgress(getActivity().getString(
                            R.string.txt_uploading_file)
                            + ": " + indexImagen + " de " + cantidadImagenes);
                } else {
                    publishProgress(getActivity().getString(
                            R.string.txt_uploading_file_image_group)
                            + ": " + indexImagen);
                }

                boolean isFileUploaded = false;
                String inputImage = null;
                File checkIfExist = new File(pathImagen);
                // For a file that exists, the counter goes up before the upload. A failed upload
                // publishes an error and returns null, which stops the whole send. After the
                // upload, userResponse is saved to the record, so the stored XML holds whatever
                // uploadInputUser set on the input.
                if (checkIfExist.exists()) {

                    this.imagenesSubidas++;
                    isFileUploaded = uploader.uploadInputUser(ine);

                    if (!isFileUploaded) {
                        publishProgress(getActivity().getString(
                                R.string.error_file_upload)
                                + "\n" + msgConexionIssue);
                        return null;
                    }
                    inputImage = ine.getInput_respuesta();
                    this.respuestaDAO.updateXMLById(
                            formularioRespuesta.getId(),
                            om.writeValueAsString(this.userResponse));
                } else {
                    // For a missing file, a placeholder path is written into the input and saved,
                    // and then the exception is thrown. The catch below only publishes a message,
                    // so the loop goes on and the response is still sent. imagenesSubidas is not
                    // increased for this file.
                    ine.setInput_respuesta("velvelio/user_upload/not_found2.png");
                    this.respuestaDAO.updateXMLById(
                            formularioRespuesta.getId(),
                            om.writeValueAsString(this.userResponse));
                    throw new FileNotFoundException();
                }
                // Local cleanup depends on whether any draft (Campaign) has the same form token.
                // Without drafts, the uploaded file is deleted. With drafts, it is deleted only if
                // no draft still refers to it.
                if (formularioRespuesta != null) {

                    if (formularioRespuesta.getTokenForm() != null) {
                        List<Campaign> borradores = this.borradorDAC
                                .findAllByToken(formularioRespuesta
                                        .getTokenForm());

                        if (borradores.isEmpty()) {
                            if (isObjectDetection) {
                                if (inputImage != null) {

                                    // The value after upload is JSON with an "images" array of
                                    // ImageObjectKey. Cleanup happens only when the input's image
                                    // list has the same size as that array.
                                    Gson gs = new Gson();

                                    JsonObject jsonObject = gs.fromJson(
                                            inputImage, JsonObject.class);
                                    JsonArray imgAsJsonArray = jsonObject
                                            .getAsJsonArray("images");

                                    Type listType = new TypeToken<List<ImageObjectKey>>() {
                                    }.getType();

                                    List<ImageObjectKey> list = gs.fromJson(
                                            imgAsJsonArray.toString(), listType);
                                    if (ine.getListImages() == null
                                            || ine.getListImages().size() != list
                                            .size()) {
                                    } else {
                                        // The in-memory input is cleared so that the sent object
                                        // carries no group value. The record was already saved
                                        // above with the value it had before this step.
                                        ine.setInput_respuesta(null);

                                        for (ImageObjectKey imgO : list) {
                                            // Keys that start with "http" or contain
                                            // "velvelio/user_upload" are not treated as local
                                            // files. Any other key is deleted as a file path, and
                                            // only after a successful upload.
                                            if (imgO.getS3Key() != null
                                                    && !imgO.getS3Key()
                                                    .startsWith("http")) {
                                                if (!imgO
                                                        .getS3Key()
                                                        .contains(
                                                                "velvelio/user_upload")
                                                        && isFileUploaded) {
                                                    new File(imgO.getS3Key())
                                                            .delete();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A plain file is deleted only after a successful upload and only
                                // when no draft exists for this token.
                                if (isFileUploaded) {
                                    File picture = new File(pathImagen);
                                    picture.delete();

                                }
                            }
                        } else {
                            // Both flags add up across all drafts and are never reset. break
                            // leaves only the inner input loop, so one match in any draft is
                            // enough to keep the file.
                            boolean isInBorrador = false;
                            boolean isSameInput = false;
                            for (Campaign datos : borradores) {
                                NtFormUserResponse userResponse2 = Conexion
                                        .parseJson(datos.getXML(),
                                                NtFormUserResponse.class);
                                // A draft refers to the same picture only if its input value
                                // contains the pictures directory name and is exactly equal to the
                                // resolved path.
                                for (NtFormInputUserResponse clone : userResponse2
                                        .getInputResponseList()) {
                                    if (clone.getInput_respuesta() != null) {

                                        if ((clone.getInput_respuesta()
                                                .contains(imagesDirectory))) {
                                            if (clone.getInput_respuesta()
                                                    .equals(pathImagen)) {
                                                isInBorrador = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // For object-detection groups, the match is by input id instead,
                                // since the group's files are listed inside the JSON and not in
                                // the draft value.
                                if (isObjectDetection) {
                                    for (NtFormInputUserResponse clone : userResponse2
                                            .getInputResponseList()) {
                                        if ((clone.getInput_id() != null && (ine
                                                .getInput_id() != null)) && (clone
                                                .getInput_id().equals(ine
                                                        .getInput_id()))) {
                                            isSameInput = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // A plain file is deleted when no draft refers to that path and the
                            // upload succeeded.
                            if (!isInBorrador) {
                                if (!isObjectDetection && isFileUploaded) {
                                    File picture = new File(pathImagen);

                                    picture.delete();

                                }
                            }

                            // Group files are removed only when no draft has an input with the
                            // same id. The JSON is parsed as in the branch without drafts.
                            if (isObjectDetection && !isSameInput && inputImage != null) {

                                Gson gs = new Gson();

                                JsonObject jsonObject = gs
                                        .fromJson(
                                                inputImage,
                                                JsonObject.class);
                                JsonArray imgAsJsonArray = jsonObject
                                        .getAsJsonArray("images");

                                Type listType = new TypeToken<List<ImageObjectKey>>() {
                                }.getType();

                                List<ImageObjectKey> list = gs
                                        .fromJson(
                                                imgAsJsonArray
                                                        .toString(),
                                                listType);
                                // When the size does not match, the input and its files are left
                                // as they are.
                                if (ine.getListImages() == null
                                        || ine.getListImages()
                                        .size() != list
                                        .size()) {
                                } else {
                                    ine.setInput_respuesta(null);

                                    for (ImageObjectKey imgO : list) {
                                        if (imgO.getS3Key() != null
                                                && !imgO.getS3Key().startsWith(
                                                        "http")) {
                                            if (!imgO
                                                    .getS3Key()
                                                    .contains(
                                                            "velvelio/user_upload")
                                                    && isFileUploaded) {
                                                new File(
                                                        imgO.getS3Key())
                                                        .delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                // Progress after file n is share * n + 25. With 4 files the share is 17, so file 2
                // gives 17 * 2 + 25 = 59.
                this.progressBar
                        .setProgress((porcentajeImagen * indexImagen) + 25);
            } catch (FileNotFoundException e) {
                publishProgress(getActivity().getString(
                        R.string.error_file_not_found)
                        + "\n" + msgConexionIssue);

                e.printStackTrace();
            } catch (AmazonClientException ex) {

                ex.printStackTrace();
                if (ex.getMessage()
                        .contains(
                                "The difference between the request time and the current time is too large")) {
                    publishProgress(msgConexionIssue);
                } else {
                    publishProgress(getActivity().getString(
                            R.string.error_file_upload)
                            + "\n" + msgConexionIssue);
                }
                return null;
            } catch (Exception exss) {
                exss.printStackTrace();
                publishProgress(getActivity().getString(
                        R.string.error_file_upload)
                        + "\n" + msgConexionIssue);
                return null;
            }
        }

        if (isCancelled()) {
            return null;
        }
        // Reading the token needs the XML parsed above. userResponse is null when parsing
        // failed, and such a response cannot be sent.
        if (this.userResponse == null) {
            publishProgress(getActivity().getString(R.string.unknown_error)
                    + "\n" + msgConexionIssue);
            return null;
        }
        // The form version is copied from the local Formulario with the same token, only when it
        // is non-empty. If the lookup fails, the version already in the response is kept.
        if (this.userResponse.getForm_token() != null) {
            Formulario formDetail = null;
            FormularioDAC fDAC = new FormularioDAC(getActivity());
            try {
                formDetail = fDAC.findByToken(this.userResponse.getForm_token());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (formDetail != null) {
                if (formDetail.getFormVersion() != null
                        && !formDetail.getFormVersion().isEmpty()) {
                    this.userResponse.setFormVersion(formDetail.getFormVersion());
                }
            }
        }

        publishProgress(getActivity().getString(R.string.txt_sending_response));
        this.progressBar.setProgress(95);

        // The record's own URL is used when it is set and non-empty. Otherwise the default
        // endpoint of CreateResponseConexion is used.
        try {
            if (formularioRespuesta != null) {
                if (formularioRespuesta.getUrlResponse() != null
                        && formularioRespuesta.getUrlResponse().length() > 0) {
                    respuesta = this.responseConexion.sendResponses(
                            formularioRespuesta.getUrlResponse(),
                            this.userResponse);
                } else {
                    respuesta = this.responseConexion
                            .sendResponses(this.userResponse);
                }
            } else {
                respuesta = this.responseConexion
                        .sendResponses(this.userResponse);
            }

            // analyzeExceptions turns error states in the reply into exceptions. An unauthorised
            // reply returns null without a message. Any other exception returns the reply unsaved,
            // so onPostExecute shows its state description.
            try {
                respuesta.analyzeExceptions();
            } catch (NotAuthorizedException e) {
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return respuesta;
            }

            // The reply is saved on the record, and a "workf" token gets its WkEliminar row, only
            // if the task was not cancelled in the meantime.
            if (!isCancelled()) {
                this.respuestaDAO.updateSubmitResponse(
                        formularioRespuesta.getId(), respuesta);
                if (formularioRespuesta.getTokenForm().contains("workf")) {
                    WkEliminar wkEliminar = new WkEliminar();
                    wkEliminar.setToken(formularioRespuesta.getTokenForm());
                    wkEliminarDAC.create(wkEliminar);
                }
            }
            return respuesta;
        } catch (NoInternetConnection e) {

            e.printStackTrace();
            publishProgress(msgConexionIssue);
            return null;
        } catch (NotAllowedConnectionTypeException e) {
            e.printStackTrace();
            publishProgress(msgConexionIssue);
            return null;
        } catch (NotAuthorizedException e) {
            e.printStackTrace();
            publishProgress(msgConexionIssue);
            return null;
        } catch (OutDateApplicationException e) {
            e.printStackTrace();

            publishProgress(msgConexionIssue);
            return null;
        } catch (BadCredentialsException e) {
            e.printStackTrace();
            publishProgress(msgConexionIssue);
            return null;
        } catch (NoStableConnectionException e) {
            e.printStackTrace();
            publishProgress(msgConexionIssue);
            return null;
        } catch (Exception e1) {
            e1.printStackTrace();
            publishProgress(getActivity().getString(R.string.unknown_error)
                    + "\n" + msgConexionIssue);
            return null;
        }

    }

    @Override
    protected void onCancelled() {
        // The toast and finishing the activity depend on savedOffline. Clearing the sync flag
        // below always happens.
        if (savedOffline) {
            getActivity().makeToast(
                    getActivity().getString(R.string.txt_sending_cancelled)
                            + "\n\n"
                            + getActivity().getString(
                            R.string.txt_offline_saved_response)).show();
            getActivity().finish();
        }
        editor.putBoolean("sync_in_progress", false);
        editor.commit();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // "cancelarView" is a marker, not status text, so no real status message may equal it. It
        // arrives once the record is loaded. From then on the cancel button is disabled and
        // sync_in_progress stays set.
        if (values[0].toString().equals("cancelarView")) {
            this.cancelar.setEnabled(false);
            this.cancelar.setColorFilter(Color.GRAY);
            this.cancelarBotonText.setEnabled(false);
            this.cancelarBotonText.setTextColor(Color.GRAY);
            this.tituloFromSincro.setText(titulo);
            editor.putBoolean("sync_in_progress", true);
            editor.commit();

        } else {
            // The title is set again on every update, because titulo is only assigned on the
            // worker thread after the record loads.
            this.tituloFromSincro.setText(titulo);
            this.textoInferiorSincro.setText(values[0].toString());

        }
    }

    /**
     * Returns false only for formType 2 and true for every other type.
     */
    public boolean shouldCloseOnException() {

        return formType == 2 ? false : true;
    }

    /**
     * True unless the type is 5 or 100, or the form found in the constructor has
     * getFormOnlineResponse() equal to 1. When it is false, onPostExecute deletes the record on
     * any failure instead of keeping it unsynced.
     */
    protected boolean hasToBeSavedOffline() {
        return (formType == 5
                || formType == 100 || (formulario != null && formulario
                .getFormOnlineResponse() == 1)) ? false : true;
    }

    @Override
    protected void onPostExecute(NtFormSubmitResponse respuesta) {
        om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // The bar always ends at 100, whatever the outcome. resultado is set before any branch, so
        // the auto-response button sees the same reply.
        this.progressBar.setProgress(100);
        this.resultado = respuesta;

        // The connection-error state is checked before isCancelled, so this branch still runs its
        // UI and database steps. Forms that are not kept offline are deleted; the record is then
        // marked unsynced and the drawer is marked finished.
        if (respuesta != null
                && respuesta.getState().intValue() == ERROR_CONEXION_INTERNET) {
            if (!hasToBeSavedOffline()) {
                this.respuestaDAO.deleteFormId(this.idForm);
            }
            this.botonHandle
                    .setBackgroundResource(R.drawable.shape_top_rounded_slide_error);
            this.contenido.setBackgroundColor(this.backgroundError);
            errorEnRespuesta();
            this.textoInferiorSincro.setText(getActivity().getString(
                    R.string.error_no_internet_connection));
            this.cancel(true);
            if (this.layoutAnimado.isOpened()) {
                this.botonHandle.setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.cerrar_slide));
            }
            editor.putBoolean("sync_in_progress", false);
            editor.commit();
            this.finalizado = true;
            return;
        }

        // A task cancelled in any other way only clears the flag.
        if (isCancelled()) {
            editor.putBoolean("sync_in_progress", false);
            editor.commit();
            return;
        }
        // A null result keeps the last published message as the status text and shows the error
        // colours. It then falls through to the final flag clear below.
        if (respuesta == null) {
            if (!hasToBeSavedOffline()) {
                this.respuestaDAO.deleteFormId(this.idForm);
            }
            this.botonHandle
                    .setBackgroundResource(R.drawable.shape_top_rounded_slide_error);
            this.contenido.setBackgroundColor(this.backgroundError);
            editor.putBoolean("sync_in_progress", false);
            editor.commit();
            errorEnRespuesta();
        } else {
            // Auto-response is offered only when the reply has at least one entry and the type is
            // not 2.
            if (this.formType != 2
                    && respuesta.getAutoresponse() != null
                    && respuesta.getAutoresponse().size() > 0) {
                this.autoRespuesta.setEnabled(true);
                this.autoRespuesta.setColorFilter(Color.WHITE);
                this.autoRespuestaText.setEnabled(true);
                this.autoRespuestaText.setTextColor(Color.WHITE);
            }
            if (this.layoutAnimado.isOpened()) {
                this.botonHandle.setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.cerrar_slide));
            }

            // For type 5 with an OK state, the reply is serialised with Jackson and opened in
            // FormSubmitResponse. A failure shows an alert with the state description instead.
            if (this.formType == 5
                    && respuesta.getState().intValue() == Response.RESPONSE_STATUS_OK.intValue()) {
                System.out.println(respuesta);
                if (respuesta.getConsultResponse() != null) {
                    ArrayList<ConsultResponse> consultas = new ArrayList<ConsultResponse>();
                    for (ConsultResponse frmDet : respuesta.getConsultResponse()) {
                    }
                    try {
                        Intent intent = new Intent(getActivity(),
                                FormSubmitResponse.class);
                        intent.putExtra("submit_response",
                                om.writeValueAsString(respuesta));
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.abc_slide_in_bottom,
                                R.anim.abc_slide_out_top);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        getActivity().createSimpleAlert(
                                respuesta.getState_description(), null,
                                true).show();
                    }

                }

            }
            // A reply whose state is not OK is handled like the connection error: the record is
            // deleted or kept, marked unsynced, shown in error colours with its description, and
            // marked finished.
            if (respuesta.getState().intValue() != Response.RESPONSE_STATUS_OK.intValue()) {
                if (!hasToBeSavedOffline()) {
                    this.respuestaDAO.deleteFormId(this.idForm);
                }
                errorEnRespuesta();
                this.botonHandle
                        .setBackgroundResource(R.drawable.shape_top_rounded_slide_error);
                this.contenido.setBackgroundColor(this.backgroundError);
                this.textoInferiorSincro.setText(respuesta
                        .getState_description());
                this.cancel(true);
                if (this.layoutAnimado.isOpened()) {
                    this.botonHandle.setImageDrawable(getActivity()
                            .getResources().getDrawable(R.drawable.cerrar_slide));
                }
                this.finalizado = true;
                editor.putBoolean("sync_in_progress", false);
                editor.commit();
                return;
            }
            this.finalizado = true;
            String msgFinal = respuesta.getState_description();
            // The count is appended straight after the description, with no separator. For
            // example, a description followed by "Se enviaron 2 de 3 Imágenes" when one file was
            // missing.
            if (!(this.imagenesTotal == this.imagenesSubidas)) {
                msgFinal += "Se enviaron " + this.imagenesSubidas + " de "
                        + this.imagenesTotal + " Im\u00e1genes";
            }
            this.textoInferiorSincro.setText(msgFinal);

            this.botonHandle
                    .setBackgroundResource(R.drawable.shape_top_rounded_slide_succes);
            this.contenido.setBackgroundColor(this.backgroundSuccess);



            // On success the local form's list-resume entries are refreshed. The Formulario with
            // the sent token is parsed into NtFormDetail, and the distinct list ids that appear in
            // its resume entries are collected in order.
            try {
                Formulario formulario = this.formDAO.findByToken(userResponse.getForm_token());
                List<Integer> listId = new LinkedList<Integer>();
                formulario.setNtFormDetail(Conexion.parseJson(formulario.getXML(), NtFormDetail.class));

                if(formulario.getNtFormDetail() != null &&  formulario.getNtFormDetail().getNtListResume() != null){
                    ArrayList<NtListResume> listResume = formulario.getNtFormDetail().getNtListResume();
                    for(NtListResume ln : formulario.getNtFormDetail().getNtListResume()){
                        if(!listId.contains(ln.getNtListResumenNtListId())){
                            listId.add(ln.getNtListResumenNtListId());
                        }
                    }

                    // Keeps only the user's list answers whose listId is among those ids. Since
                    // each id appears once in listId, each answer is added at most once.
                    List<NtFormListUserResponse> userListRespIdFiltered = new LinkedList<NtFormListUserResponse>();
                    for (NtFormListUserResponse userlist : userResponse.getListResponseList()) {
                        if(!listId.isEmpty()){
                            for(Integer f : listId){
                                if(f.intValue() == userlist.getListId()){
                                    userListRespIdFiltered.add(userlist);
                                }
                            }
                        }
                    }


                    if(!userListRespIdFiltered.isEmpty()){
                        for (NtFormListUserResponse userlist : userListRespIdFiltered) {
                            if(listResume != null){
                                List<NtListResume> oldEntries = new LinkedList<NtListResume>();
                                List<NtListResume> newEntries = new LinkedList<NtListResume>();

                                // A resume entry is rewritten only if its item and list ids match
                                // the answer and its message has more than one line. A message
                                // without "\n" never sets hadFound, so it stays unchanged.
                                for (NtListResume ln: listResume){
                                    String message = "";
                                    boolean hadFound = false;

                                    if(userlist.getItemId() == ln.getNtListResumenItemId()
                                            && userlist.getListId() == ln.getNtListResumenNtListId()){
                                        if(ln.getNtListResumeMessage() != null){
                                            if(ln.getNtListResumeMessage().contains("\n")){
                                                String[] lineas = ln.getNtListResumeMessage().split("\n");
                                                // Each line is compared with the list-resume titles
                                                // of userResponse2's inputs, using their
                                                // input_respuesta, and of its list answers, using
                                                // getNombre. A line that contains a title becomes
                                                // "title : value \n"; a line that matches none is
                                                // kept. For example, "Name : Ana\nCity : X" with an
                                                // input titled "Name" whose value is "Bea" gives
                                                // "Name : Bea \nCity : X\n".
                                                for (String linea : lineas) {
                                                    boolean lineaReemplazada = false;
                                                    for (NtFormInputUserResponse user : userResponse2.getInputResponseList()) {
                                                        if(user.getListResumenTitle() != null){
                                                            String valuelistTitleInput = user.getListResumenTitle();
                                                            String valuelistTitledata = user.getInput_respuesta();

                                                            if(linea.contains(valuelistTitleInput)){
                                                                String valorAnterior = linea.substring(linea.indexOf(" : ") + 3, linea.length());
                                                                message += valuelistTitleInput + " : " + valuelistTitledata + " \n";
                                                                lineaReemplazada = true;
                                                                hadFound = true;
                                                            }
                                                        }
                                                    }

                                                    for (NtFormListUserResponse user : userResponse2.getListResponseList()) {
                                                        if(user.getListResumenTitle() != null){
                                                            String valuelistTitleInput = user.getListResumenTitle();
                                                            String valuelistTitledata = user.getNombre();

                                                            if(linea.contains(valuelistTitleInput)){
                                                                String valorAnterior = linea.substring(linea.indexOf(" : ") + 3, linea.length());
                                                                message += valuelistTitleInput + " : " + valuelistTitledata + " \n";
                                                                lineaReemplazada = true;
                                                                hadFound = true;
                                                            }
                                                        }
                                                    }

                                                    if(!lineaReemplazada){
                                                        message += linea + "\n";
                                                    }
                                                }



                                            }
                                        }

                                    }

                                    // A matched entry is replaced by a new one with the answer's
                                    // item and list ids. The new entries are appended at the end,
                                    // so the entry order in listResume changes.
                                    if(hadFound){
                                        oldEntries.add(ln);

                                        NtListResume finalRes = new NtListResume();
                                        finalRes.setNtListResumeMessage(message);
                                        finalRes.setNtListResumenItemId(userlist.getItemId());
                                        finalRes.setNtListResumenNtListId(userlist.getListId());
                                        newEntries.add(finalRes);
                                    }
                                }

                                if(!oldEntries.isEmpty()){
                                    listResume.removeAll(oldEntries);

                                }

                                if(!newEntries.isEmpty()){
                                    listResume.addAll(newEntries);

                                }

                                // The form XML is re-serialised from NtFormDetail and saved once
                                // for each filtered list answer.
                                formulario.getNtFormDetail().setNtListResume(listResume);
                                formulario.getNtFormDetail().getNtListResume();
                                formulario.setXML(om
                                        .writeValueAsString(formulario
                                                .getNtFormDetail()));

                                this.formDAO.update(formulario);
                            }
                        }

                    }
                }
            } catch (Exception e) {


                Log.e("Mensaje: ", String.valueOf(e.getMessage()));
            }

        }
        // Final clear of the flag for every branch that reaches the end of onPostExecute.
        editor.putBoolean("sync_in_progress", false);
        editor.commit();
    }

    /**
     * Returns the third "-:-" part of a value that starts with "withUploaderInfo". For example,
     * "withUploaderInfo-:-a-:-/sdcard/x.jpg" gives "/sdcard/x.jpg". Any other prefix, or fewer
     * than three parts, gives null. The upload loop calls the Utiles version instead.
     */
    public String getPathFileFromUploaderInfo(String imageUploaderInfo) {
        String pathReference = null;
        if (imageUploaderInfo != null
                && imageUploaderInfo.startsWith("withUploaderInfo")) {
            String[] uploaderInfo = imageUploaderInfo
                    .split("-:-");
            if (uploaderInfo != null && uploaderInfo.length > 2) {
                pathReference = uploaderInfo[2];
                if (pathReference == null) {
                    return null;
                }
            }
        }
        return pathReference;
    }

}
