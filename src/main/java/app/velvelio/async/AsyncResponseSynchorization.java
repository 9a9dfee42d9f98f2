/*
 * Sends one stored user form response to the server as an Android AsyncTask, using a
 * RelativeLayout whose tag holds the FormularioRespuesta and whose tagged children show progress,
 * errors and a status icon. onPreExecute shows the "progress" bar and clears an old error view
 * from the "detalle" child. doInBackground returns a saved submit result if there is one;
 * otherwise it uploads pending input files, deletes local copies no campaign still refers to, adds
 * the form version and submits. Failures go through publishProgress to an error view and yield
 * null, and onPostExecute sets the icon and puts the updated response back on the layout tag.
 */
package app.velvelio.async;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.R;
import app.velvelio.SincronizacionRespuestas;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.InputUploaderManager;
import app.velvelio.util.Utiles;
import app.velvelio.views.ErrorTextView;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.CreateResponseConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;

import com.amazonaws.AmazonClientException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tarea asincrona para sincronizar respuestas de usuarios.
 */

@Deprecated
public class AsyncResponseSynchorization extends AsyncTask<Object, String, NtFormSubmitResponse> {

    /**
     * Tag para agregar una vista de error al layout.
     */
    private static final String TAG_ERROR = "error";

    /**
     * Barra de progreso que se muestra hasta que se envia la respuesta.
     */
    private ProgressBar progressBar;

    /**
     * Respuesta del usuario.
     */
    private FormularioRespuesta respuesta;

    /**
     * Layout donde se va a mostrar la barra de progreso y el mensaje final.
     */
    private RelativeLayout layout;

    /**
     * Actividad que esta llamando a la tarea.
     */
    private SincronizacionRespuestas activity;

    /**
     * @param layout layout donde se va a mostrar la barra de progreso.
     */
    public AsyncResponseSynchorization(RelativeLayout layout, SincronizacionRespuestas activity) {
        // The layout must already have children tagged "progress", "detalle" and "iconImage" and
        // the FormularioRespuesta as its own tag before execute, because each step uses these
        // lookups without a null check.
        this.layout = layout;
        this.activity = activity;
    }

    public FormularioRespuesta getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(FormularioRespuesta respuesta) {
        this.respuesta = respuesta;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public SincronizacionRespuestas getActivity() {
        return activity;
    }

    public void setActivity(SincronizacionRespuestas activity) {
        this.activity = activity;
    }

    /**
     * Se muestra la barra de progreso hasta que finalice la tarea asincrona.
     */
    @Override
    protected void onPreExecute() {

        // The bar is kept in a field because onPostExecute hides it after the background work
        // ends.
        this.progressBar = (ProgressBar) this.getLayout().findViewWithTag("progress");
        this.progressBar.setVisibility(View.VISIBLE);

        // Se quitan errores previos
        final LinearLayout detalle = (LinearLayout) this.getLayout().findViewWithTag("detalle");

        // Si es null significa que no encontro otra vista con ese tag dentro del layout.
        ErrorTextView etError = (ErrorTextView) detalle.findViewWithTag(TAG_ERROR);
        // Removing the error view left by an earlier run keeps an old failure message from staying
        // beside a new one.
        if (etError != null) {
            detalle.removeView(etError);
        }

    }

    /**
     * Se sube los archivos pendientes y se envia la respuesta del usuario.
     * 
     * @return respuesta
     */
    @Override
    protected NtFormSubmitResponse doInBackground(Object... params) {

        try {

            // The response comes from the layout tag and is kept in the field so onPostExecute can
            // store the submit result on the same object.
            this.setRespuesta((FormularioRespuesta) this.getLayout().getTag());

            // Si ya se guardo la respuesta de envio, se retorna esa.
            if (this.getRespuesta().getSubmitResponse() != null
                    && this.getRespuesta().getSubmitResponse().length() > 0) {
                // The saved JSON is parsed and handed to onPostExecute like a fresh result, so a
                // response that was already submitted is neither uploaded nor sent again.
                return Conexion
                        .parseJson(this.getRespuesta().getSubmitResponse(), NtFormSubmitResponse.class);
            }

            FormularioRespuestaDAC responseDAC = new FormularioRespuestaDAC(this.getActivity());
            CampaignDAC campaignDAC = new CampaignDAC(this.getActivity());
            CreateResponseConexion conexiondoa = new CreateResponseConexion(this.getActivity());

            InputUploaderManager inputUploaderManager = new InputUploaderManager(getActivity());

            // The stored XML field is parsed as JSON into NtFormUserResponse; all file handling
            // below changes this object and writes it back with writeJson before it is finally
            // submitted.
            NtFormUserResponse userResponse = Conexion.parseJson(this.getRespuesta().getXML(),
                    NtFormUserResponse.class);
            // A cancel seen here stops the task before any upload; onPostExecute then gets null.
            if (this.isCancelled()) return null;

            List<NtFormInputUserResponse> aSubirArchivos = new ArrayList<NtFormInputUserResponse>();
            // Se buscan los archivos pendientes de subir.
            for (NtFormInputUserResponse uRespuesta : userResponse.getInputResponseList()) {

                // A cancel at this point only shortens the pending list; the uploads and the
                // submit below still run for the inputs gathered so far.
                if (this.isCancelled()) break;

                // An input is queued only when the manager reports a file for it and it is not
                // marked uploaded, so a rerun skips inputs whose upload was already recorded.
                if (inputUploaderManager.checkIfHasFileToUpload(uRespuesta) && (!uRespuesta.isUploaded())) {
                    aSubirArchivos.add(uRespuesta);
                }

            }

            if (aSubirArchivos.size() > 0) {
                try {
                    // Credentials are requested once, and only when at least one file is pending;
                    // any exception here is discarded and the upload loop still runs.
                    inputUploaderManager.getAmazonCredentials();
                } catch (Exception e) {
                }

            }

            // The directory name is later required inside a campaign input's value before that
            // input counts as using the same file; the empty fallback keeps the contains call from
            // receiving null.
            String publicDirectory = Environment.DIRECTORY_PICTURES;
            if (publicDirectory == null) publicDirectory = "";

            // Subir archivos al servidor.
            for (NtFormInputUserResponse uRespuesta : aSubirArchivos) {
                // Validar existencia del archivo
                try {
                    // The path is resolved in two tries: uploader info first, then object
                    // detection, which marks the input as an image set; if both give null, the raw
                    // input value is used as the path.
                    String rutaFoto = uRespuesta.getInput_respuesta();
                    String pathfilePath = Utiles.getPathFileFromUploaderInfo(rutaFoto);
                    boolean isImages = false;
                    if (pathfilePath == null) {
                        pathfilePath = Utiles.getPathFileFromInputObjectDetection(rutaFoto);
                        if (pathfilePath != null) {
                            rutaFoto = pathfilePath;
                            isImages = true;
                        }
                    } else {
                        rutaFoto = pathfilePath;
                    }

                    // For a missing file, the input is pointed at a placeholder, the change is
                    // saved, and the thrown exception is caught at the end of the loop body so the
                    // next input is processed and the submit still happens.
                    if (!new File(rutaFoto).exists()) {
                        uRespuesta.setInput_respuesta("velvelio/user_upload/not_found2.png");
                        // Guardar la referencia del update.
                        responseDAC.updateXMLById(this.getRespuesta().getId(),
                                Conexion.writeJson(userResponse));

                        throw new FileNotFoundException();
                    }

                    // A failed upload publishes a connection error and ends the task before
                    // submitting; inputs handled earlier in this loop were already written to
                    // storage.
                    boolean isUploaded = inputUploaderManager.uploadInputUser(uRespuesta);
                    if (!isUploaded) {
                        publishProgress(new String[] { getActivity().getString(
                                R.string.error_no_internet_connection) });
                        return null;
                    }
                    // The input value is read after the upload call; for image sets it is parsed
                    // below as a JSON object holding an "images" array.
                    String jsonResponse = uRespuesta.getInput_respuesta();

                    // Guardar la referencia del update.
                    responseDAC.updateXMLById(this.getRespuesta().getId(), Conexion.writeJson(userResponse));
                    // Campañas asociadas al mismo formulario.
                    List<Campaign> campaigns = campaignDAC.findAllByToken(this.getRespuesta().getTokenForm());
                    // With no campaign for this form token, no campaign check is needed: local
                    // files are removed right away and continue skips the campaign scan below.
                    if (campaigns.isEmpty()) {
                        if ((!isImages) && isUploaded) {
                            // Borrar el archivo
                            new File(rutaFoto).delete();
                        } else if (isImages && jsonResponse != null) {
                            // array con los datos obtenidos de jsonResponse
                            List<ImageObjectKey> imageObjectKeys = null;
                            Gson gson = new Gson();
                            // The "images" array is taken from the object and converted into a
                            // list of ImageObjectKey through a TypeToken for the generic list
                            // type.
                            JsonArray arrays = gson.fromJson(jsonResponse, JsonObject.class)
                                    .getAsJsonArray("images");
                            Type type = new TypeToken<List<ImageObjectKey>>() {
                            }.getType();
                            imageObjectKeys = gson.fromJson(arrays.toString(), type);

                            // Eliminar imagenes cuando el array (ListImage) y los datos obtenidos de jsonResponse
                            // tienen el mismo tamaño
                            if (uRespuesta.getListImages() != null
                                    && (imageObjectKeys.size() == uRespuesta.getListImages().size())) {
                                // The cleared value stays in userResponse and is what
                                // sendResponses later submits for this input.
                                uRespuesta.setInput_respuesta(null);
                                for (ImageObjectKey imageObjectKey : imageObjectKeys) {
                                    // Se borran los archivos locales de las imagenes subidas
                                    if (imageObjectKey.getS3Key() != null
                                            && !imageObjectKey.getS3Key().startsWith("http")
                                            && !imageObjectKey.getS3Key().contains("velvelio/user_upload")) {
                                        if (isUploaded) {
                                            new File(imageObjectKey.getS3Key()).delete();
                                        }

                                    }
                                }

                            }

                        }

                        continue;
                    }
                    // Revisar en cada campaña si alguna respuesta utiliza el archivo
                    boolean algunaUsaArchivo = false;
                    boolean usaInput = false;
                    // Each campaign's stored response is parsed on its own and its inputs are
                    // compared against the current upload.
                    for (Campaign campaign : campaigns) {
                        // Each campaign's stored response is parsed separately. A plain file is
                        // deleted only when no campaign has an input holding the same path.
                        final NtFormUserResponse uRespuesta2 = Conexion.parseJson(campaign.getXML(),
                                NtFormUserResponse.class);
                        boolean usaArchivo = false;
                        for (NtFormInputUserResponse inputUR : uRespuesta2.getInputResponseList()) {
                            // A campaign input uses the file only when its value contains the
                            // pictures directory name and also equals the resolved path exactly.
                            if (inputUR.getInput_respuesta() != null
                                    && inputUR.getInput_respuesta().contains(publicDirectory)
                                    && inputUR.getInput_respuesta().equals(rutaFoto)) {
                                usaArchivo = true;
                                break;
                            }
                        }
                        if (usaArchivo) {
                            algunaUsaArchivo = true;
                        }
                        if (isImages) {
                            // Image sets are matched to a campaign by input id instead of by path.
                            // Their local files are cleaned up only when no campaign has an input
                            // with this id.
                            for (NtFormInputUserResponse inputUR : uRespuesta2.getInputResponseList()) {
                                if (inputUR.getInput_id() != null && uRespuesta.getInput_id() != null
                                        && inputUR.getInput_id().equals(uRespuesta.getInput_id())) {
                                    usaInput = true;
                                    break;
                                }
                            }
                            // Image cleanup runs at most once, when the loop reaches the last
                            // campaign (matched by reference) and no campaign so far had this
                            // input id; e.g. with 3 campaigns and no id match it runs on the
                            // third.
                            if (!usaInput && campaign == campaigns.get(campaigns.size() - 1) && jsonResponse != null) {
                                // array con los datos obtenidos de jsonResponse
                                List<ImageObjectKey> imageObjectKeys = null;
                                Gson gson = new Gson();
                                JsonArray arrays = gson.fromJson(jsonResponse, JsonObject.class)
                                        .getAsJsonArray("images");
                                Type type = new TypeToken<List<ImageObjectKey>>() {
                                }.getType();
                                imageObjectKeys = gson.fromJson(arrays.toString(), type);

                                // Eliminar imagenes cuando el array (ListImage) y los datos obtenidos de jsonResponse
                                // tienen el mismo tamaño
                                if (uRespuesta.getListImages() != null
                                        && (imageObjectKeys.size() == uRespuesta.getListImages().size())) {
                                    // As in the no-campaign branch, the key count must equal
                                    // listImages size before the value is cleared and local files
                                    // are removed.
                                    uRespuesta.setInput_respuesta(null);
                                    for (ImageObjectKey imageObjectKey : imageObjectKeys) {
                                        // Se borran los archivos locales de las imagenes subidas
                                        if (imageObjectKey.getS3Key() != null
                                                && !imageObjectKey.getS3Key().startsWith("http")
                                                && !imageObjectKey.getS3Key().contains("velvelio/user_upload")) {
                                            if (isUploaded) {
                                                new File(imageObjectKey.getS3Key()).delete();
                                            }

                                        }
                                    }

                                }
                            }

                        }
                    }
                    // The plain file is deleted only after every campaign was checked and none had
                    // an input with the same path; image sets are handled above instead.
                    if (!algunaUsaArchivo && !isImages && isUploaded) {
                        new File(rutaFoto).delete();
                    }
                } catch (FileNotFoundException fnfe) {
                    // The missing-file case moves on to the next input; the placeholder value set
                    // above is what gets submitted.
                    continue;
                }
            }

            // The form version is copied from the local Formulario found by token; a
            // ParseException leaves formulario null, and a null or empty version is not copied, so
            // in both cases the response keeps its own version.
            if (userResponse.getForm_token() != null) {
                FormularioDAC formularioDAC = new FormularioDAC(getActivity());
                Formulario formulario = null;
                try {
                    formulario = formularioDAC.findByToken(userResponse.getForm_token());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                if (formulario != null) {
                    if (formulario.getFormVersion() != null && !formulario.getFormVersion().isEmpty()) {
                        userResponse.setFormVersion(formulario.getFormVersion());
                    }
                }

            }

            // A state of ERROR_UNIQUE_RESPONSE skips analyzeExceptions and is saved and returned
            // as it is; any other state, null included, goes through analyzeExceptions first.
            NtFormSubmitResponse submitResponse = conexiondoa.sendResponses(userResponse);
            if (submitResponse.getState() == null || submitResponse.getState().intValue() != NtFormSubmitResponse.ERROR_UNIQUE_RESPONSE) {
                submitResponse.analyzeExceptions();
            }
            // Guardar la respuesta de envio del formulario.

            responseDAC.updateSubmitResponse(this.getRespuesta().getId(), submitResponse);

            // From here on each catch logs, publishes one message and falls through to return
            // null; NotAllowedConnectionType, BadCredentials and NotAuthorized also call
            // disableAccess on the settings.
            return submitResponse;
        } catch (NoInternetConnection nice) {
            nice.printStackTrace();
            publishProgress(new String[] { getActivity().getString(R.string.error_no_internet_connection) });
        } catch (NotAllowedConnectionTypeException e) {
            e.printStackTrace();
            publishProgress(new String[] { getActivity().getString(R.string.error_not_allowed_connection_type) });
            getActivity().getSettings().disableAccess();
        } catch (OutDateApplicationException e) {
            e.printStackTrace();
            publishProgress(new String[] { getActivity().getString(R.string.error_out_date_application) });
        } catch (BadCredentialsException e) {
            e.printStackTrace();
            publishProgress(new String[] { getActivity().getString(R.string.error_not_authorized) });
            getActivity().getSettings().disableAccess();
        } catch (NotAuthorizedException e) {
            e.printStackTrace();
            publishProgress(new String[] { getActivity().getString(R.string.error_not_authorized) });
            getActivity().getSettings().disableAccess();
        } catch (NoStableConnectionException e) {
            e.printStackTrace();
            publishProgress(new String[] { getActivity().getString(R.string.error_no_stable_connection) });
        } catch (AmazonClientException amazonClientException) {
            amazonClientException.printStackTrace();
            // An AmazonClientException raised during the file uploads is shown with the
            // error_misconfig_time message.
            publishProgress(new String[] { getActivity().getString(R.string.error_misconfig_time) });
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure shows the exception's own message text.
            publishProgress(new String[] { e.getMessage() });
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... p) {
        // Only the first value is shown; the TAG_ERROR tag lets the next onPreExecute find and
        // remove this view.
        final LinearLayout detalle = (LinearLayout) this.getLayout().findViewWithTag("detalle");
        ErrorTextView errorTextView = new ErrorTextView(getActivity());
        errorTextView.setText(p[0]);
        errorTextView.setTag(TAG_ERROR);
        detalle.addView(errorTextView);
    }

    /**
     * Se oculta la barra de progreso y se agrega el layout con el mensaje de exito, si fue exitoso, retornado por el
     * servidor.
     * 
     * @param submitResponse respuesta del servidor.
     */
    @Override
    protected void onPostExecute(NtFormSubmitResponse submitResponse) {

        // The bar is hidden whatever the outcome, including a null result.
        this.progressBar.setVisibility(View.INVISIBLE);

        ImageView iconImage = (ImageView) this.getLayout().findViewWithTag("iconImage");

        // A null result comes from a cancel, a failed upload or a caught exception; the warning
        // icon is set and the stored response and layout tag are left unchanged.
        if (submitResponse == null) {
            iconImage.setImageResource(R.drawable.cloud_warning);
            return;
        }

        // Only RESPONSE_STATUS_OK shows the green icon; any other state, ERROR_UNIQUE_RESPONSE
        // included, shows red.
        if (submitResponse.getState().intValue() == Response.RESPONSE_STATUS_OK.intValue()) {
            iconImage.setImageResource(R.drawable.ok_green_mini);

        } else {
            iconImage.setImageResource(R.drawable.notok_red_mini);
        }

        try {
            // A failure while serializing is logged, and the layout tag below is still set.
            this.getRespuesta().setSubmitResponse(Conexion.writeJson(submitResponse));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Putting the updated response back on the layout tag means a later run on this layout
        // reads the saved submit result and takes the early return.
        this.getLayout().setTag(this.getRespuesta());
    }
}
