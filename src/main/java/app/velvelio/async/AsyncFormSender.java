/*
 * Validates a filled form, stores its response locally, uploads any attached files, sends the
 * response to the server and then opens a result screen, as an AsyncTask behind a progress dialog.
 * onPreExecute validates the layout and may set alerta. doInBackground does nothing when alerta is
 * set; otherwise it saves the response, uploads files, deletes local files that no draft still
 * references, and sends. onPostExecute shows alerta, or a generic error, on a null result, or
 * opens the next activity. formType picks most branches: 2 runs without the dialog and opens no
 * result screen, 5 and 100 are not stored locally, and 100 and 102 are treated like
 * formResponseOnline == 1 after the send. savedOffline, formId and alerta are written on the
 * worker thread and read by the cancel button, onCancelled and onPostExecute.
 */
package app.velvelio.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;

import app.velvelio.BaseActivity;
import app.velvelio.ChoiceOptionResult;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.NotificacionesDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.FormSubmitResponse;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.NtFormChoiceAutoResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.InputUploaderManager;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.CreateResponseConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;

import com.amazonaws.AmazonClientException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Progress values are plain strings for the dialog; the result is the server's submit response, or
 * null whenever a step failed, the task was cancelled or an alert was prepared.
 */
public class AsyncFormSender extends AsyncTask<FormularioRespuesta, Object, NtFormSubmitResponse> {

    private ProgressDialog progress;
    private FormularioRespuestaDAC respuestaDAO;
    private CampaignDAC borradorDAC;
    private TaskDAC taskDAO;
    /**
     * Pending error dialog, where null means no failure so far. It is set by validation in
     * onPreExecute or by a failing step in doInBackground, and onPostExecute shows it when the
     * result is null.
     */
    private AlertDialog.Builder alerta = null;
    /**
     * Turns true only once the response row has been written locally. After that, the cancel
     * button and onCancelled close the activity instead of enabling the send button again.
     */
    private boolean savedOffline;
    private BaseActivity activity;
    private Button view;
    private int draftId;
    private int formType;
    private LinearLayout linearLayoutList;
    private CreateResponseConexion responseConexion;
    private InputUploaderManager uploader;
    private ObjectMapper om;
    private List<File> listaArchivos = new LinkedList<>();
    /**
     * When 1, the offline-saved notice and progress messages are suppressed, and a non-OK server
     * state deletes the stored row instead of opening a result screen.
     */
    private int formResponseOnline;
    private int formId2;
    /**
     * Id of the stored response row. It starts at the constructor value, is replaced by the new
     * row id once doInBackground saves the response, and onPostExecute uses it to delete the row
     * on a rejected online submission.
     */
    private int formId;

    /**
     * Normal submission: formResponseOnline and formId both start at 0, so no stored row is
     * removed up front.
     */
    public AsyncFormSender(BaseActivity activity, LinearLayout linearLayoutList, Button view, int formType, int draftId) {
        this.formType = formType;
        this.draftId = draftId;
        this.activity = activity;
        this.linearLayoutList = linearLayoutList;
        // Back press cannot dismiss the dialog; its only way out is the negative button set up
        // below.
        this.progress = new ProgressDialog(activity);
        this.progress.setCancelable(false);
        this.progress.setMessage(getActivity().getString(R.string.txt_validating));
        // cancel(true) lets the isCancelled() checks in doInBackground stop between steps. If the
        // response is already stored, the activity closes; otherwise the activity's send button is
        // enabled again.
        this.progress.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                cancel(true);
                arg0.dismiss();
                if (savedOffline) {
                    getActivity().finish();
                } else {
                    getActivity().findViewById(R.id.sendingButton).setEnabled(true);
                }
            }
        });
        this.view = view;
        this.savedOffline = false;
        this.respuestaDAO = new FormularioRespuestaDAC(activity);
        this.borradorDAC = new CampaignDAC(activity);
        this.taskDAO = new TaskDAC(activity);
        this.responseConexion = new CreateResponseConexion(activity);
        this.uploader = new InputUploaderManager(activity);
        this.formResponseOnline = 0;
        this.formId = 0;
    }
    /**
     * Online-mode variant that takes formResponseOnline and the id of a previously stored row.
     */
    public AsyncFormSender(BaseActivity activity, LinearLayout linearLayoutList, Button view, int formType, int draftId,int formResponseOnline,int formId) {
        this.formType = formType;
        this.draftId = draftId;
        this.activity = activity;
        this.linearLayoutList = linearLayoutList;
        this.progress = new ProgressDialog(activity);
        this.progress.setCancelable(false);
        this.progress.setMessage(getActivity().getString(R.string.txt_validating));
        this.progress.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                cancel(true);
                arg0.dismiss();
                if (savedOffline) {
                    getActivity().finish();
                } else {
                    getActivity().findViewById(R.id.sendingButton).setEnabled(true);
                }
            }
        });
        this.view = view;
        this.savedOffline = false;
        this.respuestaDAO = new FormularioRespuestaDAC(activity);
        this.borradorDAC= new CampaignDAC(activity);
        this.taskDAO = new TaskDAC(activity);
        this.responseConexion = new CreateResponseConexion(activity);
        this.uploader = new InputUploaderManager(activity);
        this.formResponseOnline=formResponseOnline;
        this.formId=formId;
        // The stored row with this id is deleted on the calling thread when the task is built,
        // before execute runs.
        this.respuestaDAO.deleteFormId(formId);
    }


    protected BaseActivity getActivity() {
        return this.activity;
    }

    @Override
    protected void onPreExecute() {
        // formType 2 runs without a visible progress dialog.
        if (formType != 2){
            this.progress.show();
        }

        // Validation runs only when the host is a Formulario and a layout was passed. A failed
        // check only records alerta here; doInBackground then returns null at once, and
        // onPostExecute shows this alert.
        if (getActivity() instanceof Formulario && linearLayoutList != null) {
            boolean ok = ((Formulario) getActivity()).getValidator().validate(linearLayoutList);
            if (!ok)
                alerta = getActivity().createSimpleAlert(getActivity().getString(R.string.txt_errors_detected), null, false);

        }
    }

    @Override
    protected NtFormSubmitResponse doInBackground(FormularioRespuesta... params) {
        // A validation failure from onPreExecute skips all saving and sending.
        if (alerta != null)
            return null;

        // Unknown JSON properties are ignored. onPostExecute reuses this mapper to serialize the
        // result, which relies on this line having run whenever a non-null result arrives.
        om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        publishProgress(getActivity().getString(R.string.txt_saving_offline));

        NtFormUserResponse userResponse;
        FormularioRespuesta bd = null;

        try {
            // The activity is cast to Formulario without a check; a host of another type throws
            // here and ends in the catch below as an unknown error.
            userResponse = ((Formulario) getActivity()).createFormUserResonse();

            // The row is created first, then its JSON is rewritten with the new row id in
            // bdOfflineId, so the stored copy carries its own id. Example: a new row with id 42
            // gives bdOfflineId "42" and a second updateXMLById call for id 42.
            if (hasToBeSavedOffline() ) {
                bd = ((Formulario) getActivity()).createFormularioRespuesta(om.writeValueAsString(userResponse));
                bd = respuestaDAO.create(bd);

                formId=bd.getId();
                userResponse.setBdOfflineId(String.valueOf(bd.getId()));
                respuestaDAO.updateXMLById(bd.getId(), om.writeValueAsString(userResponse));
                this.savedOffline = true;

                // A task backed by a draft is first relinked to the new row. Then the task for
                // this form token is updated with the row id, status 0 and the row's creation
                // time.
                if (draftId != 0)
                    taskDAO.updateTaskFromDraft(bd.getTokenForm(), bd.getId(), (short) 0, bd.getCreatedAt(), draftId);

                taskDAO.updateTask(
                        bd.getTokenForm(),
                        bd.getId(),
                        (short) 0,
                        bd.getCreatedAt());
            } else {
                this.savedOffline = false;
            }

            // formType 100 and 102 leave notifications alone; for the others, the local form
            // matching the response token is removed from the notification list.
            if ( formType != 100 && formType != 102) {
                app.velvelio.entities.database.Formulario form = new FormularioDAC(getActivity()).findByToken(userResponse.getForm_token());
                new NotificacionesDAC(getActivity()).deleteFormFromNotifications(form);
            }

        } catch (Exception e) {
            // Any failure while building or saving the response ends the task with an
            // unknown-error alert and sets the activity's guardar flag before returning.
            alerta = getActivity().createSimpleAlert(getActivity().getString(R.string.unknown_error), null, shouldCloseOnException());
            getActivity().getFormulario().guardar = true; //tocar esto con cuidado
            return null;
        }

        String offlineMessage = "";

        // The offline notice is added to every later error message only when the response was
        // stored and the task is not in online mode; formType 2 uses its own wording.
        if (this.formResponseOnline != 1 && hasToBeSavedOffline()) {
            if (this.formType != 2)
                offlineMessage = getActivity().getString(R.string.txt_offline_saved_response);
            else
                offlineMessage = getActivity().getString(R.string.txt_offline_saved_novedad);
        }

        publishProgress(getActivity().getString(R.string.txt_checking_internet));

        // Without a connection, only the alert is prepared, and control falls through to the final
        // return null.
        if (!(Conexion.hasInternetConnection(getActivity()))) {
            alerta = getActivity().createNoInternetConnectionError(offlineMessage, false);
        } else {
            publishProgress(getActivity().getString(R.string.txt_browsing_files));
            try {
                    if (isCancelled())
                        return null;

                    // The first pass collects the inputs whose answers need a file upload. A
                    // cancel during this scan stops collecting, but the inputs already collected
                    // are still uploaded below; the cancel takes effect only after the upload
                    // loop.
                    ArrayList<NtFormInputUserResponse> toResend = new ArrayList<>();
                    for (NtFormInputUserResponse inputUserResponse : userResponse.getInputResponseList()) {
                        if (isCancelled()) {
                            break;
                        }
                        if (uploader.checkIfHasFileToUpload(inputUserResponse)) {
                            toResend.add(inputUserResponse);
                        }
                    }

                    int size = toResend.size();

                    // Storage credentials are fetched only when at least one file must be
                    // uploaded.
                    if(size>0){
                        uploader.getAmazonCredentials();
                    }

                    // Only draft answers whose path contains this pictures directory name count as
                    // references to the same local file.
                    String env = Environment.DIRECTORY_PICTURES;
                    String directory = env == null ? "" : env;

                    int i = 0;

                    for (NtFormInputUserResponse file : toResend) {
                        i++;
                        String path = file.getInput_respuesta();
                        Boolean groupImages = false;
                        // Picks the local path to compare against drafts: the uploader-info path
                        // if there is one, else the object-detection path, which marks an image
                        // group, else the raw answer. Example: a plain photo answer yields null
                        // twice, so path is kept and groupImages stays false.
                        String pathFiileGroup=Utiles.getPathFileFromUploaderInfo(path);
                        if(pathFiileGroup==null){
                            pathFiileGroup=Utiles.getPathFileFromInputObjectDetection(path);
                            if(pathFiileGroup!=null){
                                groupImages=true;
                            }else{
                                pathFiileGroup=path;
                            }
                        }

                            if (!groupImages) {
                                // Single files report their position, so the third of five shows
                                // ": 3 de 5"; image groups show only the running index.
                                publishProgress(getActivity().getString(R.string.txt_uploading_file) + ": " + i + " de " + size);
                            }
                            else {
                                publishProgress(getActivity().getString(R.string.txt_uploading_file_image_group)+ ": " + i);
                            }

                            // A failed upload returns null without setting alerta, so
                            // onPostExecute falls back to the generic unknown-error alert.
                            boolean uploadeOK = uploader.uploadInputUser(file);
                            if(!uploadeOK){
                                return null;
                            }

                            // The answer is read again after the upload, and the image-group
                            // parsing below uses that value.
                            path = file.getInput_respuesta();

                            // After every successful upload, the stored row's JSON is rewritten
                            // from the current userResponse.
                            if(hasToBeSavedOffline()){
                                formId=bd.getId();
                                respuestaDAO.updateXMLById(bd.getId(), om.writeValueAsString(userResponse));
                            }

                            // Local cleanup runs only when a row was stored. For formType 5 and
                            // 100, bd stays null and no local file is deleted.
                            if (bd != null&& bd.getTokenForm()!=null) {
                                List<Campaign> campaigns = borradorDAC.findAllByToken(bd.getTokenForm());
                                if(!campaigns.isEmpty()) {
                                    NtFormUserResponse inputs;
                                    // files still referenced by a draft are kept
                                    boolean referenced = false;
                                    // found starts true for single files, so only image groups run
                                    // the input-id search. Neither referenced nor found is reset
                                    // between drafts, so one match in any draft keeps the file.
                                    Boolean found = groupImages ? false : true;
                                        for(Campaign camp: campaigns){
                                            // last is decided by identity with the final list
                                            // element. Deletion is decided only on that last pass,
                                            // after every draft has been searched.
                                            boolean last = camp == campaigns.get(campaigns.size() - 1);
                                            inputs=Conexion.parseJson(camp.getXML(), NtFormUserResponse.class);
                                               List<NtFormInputUserResponse> list = inputs.getInputResponseList();
                                               for (NtFormInputUserResponse input : list) {
                                                // A draft input counts as a reference only when its
                                                // answer contains the pictures directory name and
                                                // equals the resolved path exactly.
                                                if(input.getInput_respuesta()!=null&&input.getInput_respuesta().contains(directory)&&input.getInput_respuesta().equals(pathFiileGroup)){
                                                    referenced = true;
                                                    break;
                                                }
                                            }
                                            // A single file is deleted once, on the last draft,
                                            // and only when no draft referenced its path.
                                            if (last && !referenced && !groupImages && uploadeOK) {
                                                File file2 = new File(pathFiileGroup);
                                                file2.delete();
                                            }
                                                // Single files stop here for every draft; the rest
                                                // of the loop body handles image groups only.
                                                if(!groupImages){
                                                    continue;
                                            }

                                                // An image group is kept when any draft has an input
                                                // with the same input id. It is processed only on
                                                // the last draft, and only when none matched.
                                                for (NtFormInputUserResponse input : inputs.getInputResponseList()){
                                                    if(input.getInput_id()!=null && file.getInput_id()!=null){
                                                        if(input.getInput_id().equals(file.getInput_id())){
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if(found || !last){
                                                    continue;
                                                }
                                            if(uploadeOK){
                                                if (path != null) {
                                                        Gson gson2 = new Gson();
                                                        // The answer after upload is parsed as a JSON object
                                                        // and its "images" array is read as ImageObjectKey
                                                        // entries. A missing array or malformed JSON throws
                                                        // and ends in the file-upload error alert.
                                                        JsonObject jsonObject2 = gson2.fromJson(path, JsonObject.class);
                                                        JsonArray imageArray = jsonObject2.getAsJsonArray("images");
                                                        Type type = new TypeToken<List<ImageObjectKey>>() {}.getType();
                                                        List<ImageObjectKey> images2 = gson2.fromJson(imageArray.toString(), type);
                                                        // Local images are deleted only when the parsed
                                                        // "images" array has as many entries as
                                                        // getListImages. Keys starting with "http" or
                                                        // containing "velvelio/user_upload" point to remote
                                                        // objects and are never deleted locally.
                                                        if (file.getListImages() != null && images2.size() == file.getListImages().size()) {
                                                            // The answer is cleared only when the counts match;
                                                            // a mismatch leaves the answer and every local image
                                                            // as they are.
                                                            file.setInput_respuesta(null);
                                                            for (ImageObjectKey tmp : images2) {
                                                                String key = tmp.getS3Key();
                                                                if (key != null && !key.startsWith("http"))
                                                                    if (!key.contains("velvelio/user_upload")) {
                                                                        if (uploadeOK) {
                                                                            File file2 = new File(key);
                                                                            file2.delete();
                                                                        }
                                                                    }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }else {
                                            // No draft shares the token. Image groups go through
                                            // the same count check and key filter as above,
                                            // without any draft search.
                                            if (groupImages) {
                                                if (path != null) {
                                                    Gson gson = new Gson();
                                                    JsonObject jsonObject = gson.fromJson(path, JsonObject.class);
                                                    JsonArray imageArray = jsonObject.getAsJsonArray("images");
                                                    Type type = new TypeToken<List<ImageObjectKey>>() {}.getType();
                                                    List<ImageObjectKey> images = gson.fromJson(imageArray.toString(), type);
                                                    if (file.getListImages() != null && images.size() == file.getListImages().size()) {
                                                        file.setInput_respuesta(null);
                                                        for (ImageObjectKey tmp : images) {
                                                            String key = tmp.getS3Key();
                                                            if (key != null && !key.startsWith("http"))
                                                                if (!key.contains("velvelio/user_upload")) {
                                                                    if (uploadeOK) {
                                                                        File file2 = new File(key);
                                                                        file2.delete();
                                                                    }
                                                                }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A single file with no drafts has its resolved
                                                // local path deleted right after upload.
                                                if(uploadeOK) {
                                                    File file2 = new File(pathFiileGroup);
                                                    file2.delete();
                                                }
                                            }
                                        }
                                    }
                        }
            } catch (NoStableConnectionException e) {
                alerta = getActivity().createNotStableConnectionError(offlineMessage, shouldCloseOnException());
                e.printStackTrace();
                return null;
            } catch (NotAllowedConnectionTypeException e) {
                e.printStackTrace();
                alerta = getActivity().createNotAllowedConnectionAlert(offlineMessage, true);
                return null;
            } catch (NotAuthorizedAccessException na) {
                na.printStackTrace();
                alerta = getActivity().createNotAuthorizedAlert(offlineMessage, true);
                return null;
            } catch (FileNotFoundException e) {
                alerta = getActivity().createSimpleAlert(getActivity().getString(R.string.error_file_not_found) + "\n" + offlineMessage, null, shouldCloseOnException());
                e.printStackTrace();
                return null;
            } catch (AmazonClientException e) {
                e.printStackTrace();
                // Storage clock-skew errors are recognised by their message text and get the
                // time-difference alert; any other storage client error gets the generic
                // upload-failure alert.
                if (e.getMessage().contains("The difference between the request time and the current time is too large")) {
                    alerta = getActivity().createTimeDifferenceTooLarge(offlineMessage, shouldCloseOnException());
                } else {
                    alerta = getActivity().createSimpleAlert(getActivity().getString(R.string.error_file_upload) + "\n" + offlineMessage, null, shouldCloseOnException());
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                alerta = getActivity().createSimpleAlert(getActivity().getString(R.string.error_file_upload) + "\n" + offlineMessage, null, shouldCloseOnException());
                return null;
            }

                // A cancel requested during the upload phase takes effect here, before the
                // response is sent.
                if(isCancelled()){
                    return null;
                }

                // The local form's version is attached when the stored form has a non-empty one. A
                // ParseException during the lookup is printed, and the response goes out without a
                // version.
                if(userResponse.getForm_token()!=null){
                    FormularioDAC formularioDAC = new FormularioDAC(getActivity());
                    app.velvelio.entities.database.Formulario form3 = null;
                    try {
                        form3 =formularioDAC.findByToken(userResponse.getForm_token());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if(form3!=null&&form3.getFormVersion()!=null&&!form3.getFormVersion().isEmpty()){
                        userResponse.setFormVersion(form3.getFormVersion());
                    }
                }
                publishProgress(getActivity().getString(R.string.txt_sending_response));
                NtFormSubmitResponse submitResponse;

                try {
                    // A stored row with a non-empty response URL is sent to that URL; everything
                    // else uses the default endpoint.
                    if (hasToBeSavedOffline() && bd != null && bd.getUrlResponse() != null && bd.getUrlResponse().length() > 0) {
                        submitResponse = responseConexion.sendResponses(bd.getUrlResponse(),userResponse);
                    } else {
                        submitResponse = responseConexion.sendResponses(userResponse);
                    }

                    // Only NotAuthorizedException from analyzeExceptions stops the send. Any other
                    // exception it raises is printed, and the response is still saved and
                    // returned, so the state check happens in onPostExecute.
                    try {
                        submitResponse.analyzeExceptions();
                    } catch (NotAuthorizedException e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The server reply is stored on the row unless the task was cancelled
                    // meanwhile.
                    if (hasToBeSavedOffline() && !isCancelled()) {
                        respuestaDAO.updateSubmitResponse(bd.getId(), submitResponse);
                    }

                    return submitResponse;
                } catch (NoInternetConnection e) {
                    e.printStackTrace();
                    alerta = getActivity().createNoInternetConnectionError(offlineMessage, shouldCloseOnException());
                } catch (NotAllowedConnectionTypeException e) {
                    e.printStackTrace();
                    alerta = getActivity().createNotAllowedConnectionAlert(offlineMessage, shouldCloseOnException());
                } catch (OutDateApplicationException e) {
                    e.printStackTrace();
                    alerta = getActivity().createUpgradeAlert(offlineMessage, shouldCloseOnException());
                } catch (BadCredentialsException e) {
                    e.printStackTrace();
                    alerta = getActivity().createNotAuthorizedAlert(offlineMessage, shouldCloseOnException());
                } catch (NoStableConnectionException e) {
                    e.printStackTrace();
                    alerta = getActivity().createNotStableConnectionError(offlineMessage, shouldCloseOnException());
                } catch (NotAuthorizedException na) {
                    na.printStackTrace();
                    alerta = getActivity().createNotAuthorizedAlert(offlineMessage, true);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    alerta = getActivity().createSimpleAlert(getActivity().getString(R.string.unknown_error) + "\n" + offlineMessage, null, shouldCloseOnException());
                }
                return null;
        }
        return null;
    }


    @Override
    protected void onCancelled() {
        progress.dismiss();
        if (this.savedOffline && this.formType != 2) {
            getActivity().makeToast(getActivity().getString(R.string.txt_sending_cancelled) + "\n\n" + getActivity().getString(R.string.txt_offline_saved_response)).show();
            getActivity().finish();
        } else if (this.formType != 2) {
            getActivity().makeToast(R.string.txt_sending_cancelled).show();
            getActivity().findViewById(R.id.sendingButton).setEnabled(true);
        }
        if (this.formType == 2) {
            getActivity().finish();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Only String values are shown, and never in online mode or for formType 100 and 102. Once
        // the response is saved offline, each message gets the cancel-saving notice in front.
        Object value = values[0];

        if (value instanceof String && formResponseOnline!=1 && formType !=100 && formType !=102) {
            progress.setMessage((savedOffline ? getActivity().getString(R.string.txt_cancel_saving_message) + "\n\n" : "") + (String) value);
        }
    }

    /**
     * False only for formType 2. Most failures pass it as the third argument to the activity's
     * alert builders.
     */
    public boolean shouldCloseOnException() {
        return this.formType != 2;
    }

    /**
     * formType 5 and 100 skip local storage, which also skips draft-based file cleanup and sending
     * to a stored URL.
     */
    protected boolean hasToBeSavedOffline() {
        return (this.formType != 5 && this.formType != 100);
    }

    @Override
    protected void onPostExecute(NtFormSubmitResponse result) {
        // The triggering button is enabled and the dialog closed before any other step.
        if (this.view != null) this.view.setEnabled(true);

        if (this.progress.isShowing()) progress.dismiss();

        if (isCancelled())
            return;

        String resultAppend = "";

        // Follows the same offline-notice rule as doInBackground, and also leaves the notice out
        // for formType 100.
        if (this.savedOffline && this.formType != 100 && formResponseOnline!=1) {
            if (this.formType != 2)
                resultAppend = getActivity().getString(R.string.txt_offline_saved_response);
            else
                resultAppend = getActivity().getString(R.string.txt_offline_saved_novedad);
        }

        // A null result with no prepared alert, for example after a failed uploadInputUser call,
        // falls back to the generic error plus the offline notice.
        if (result == null) {
            if (alerta instanceof AlertDialog.Builder) {
                alerta.create().show();
            } else {
                getActivity().createSimpleAlert(getActivity().getString(R.string.unknown_error) + "\n" + resultAppend, null, this.formType != 2).show();
            }
        } else {
            // In online mode (formResponseOnline 1, formType 100 or 102), a non-OK state deletes
            // the row at formId and shows the server's description instead of a result screen.
            // Outside online mode, a non-OK state still goes on to the result screen.
            if (result.getState().intValue() != Response.RESPONSE_STATUS_OK.intValue() && (formResponseOnline==1||formType==100||formType==102)) {
                respuestaDAO.deleteFormId(formId);
                getActivity().createSimpleAlert(result.getState_description()+ "\n" + resultAppend,null,false).show();
                return;
            }
            // formType 2 ends here after a send that returned a result, with no screen change.
            if (this.formType == 2) {
                return;
            }
            try {
                Intent intent;
                // Exactly one autoresponse opens the choice-result screen with that autoresponse
                // as JSON. Zero or several open the generic submit-response screen with the whole
                // result serialized.
                if (result.getAutoresponse() != null && result.getAutoresponse().size() == 1) {
                    NtFormChoiceAutoResponse response = result.getAutoresponse().get(0);

                    intent = new Intent(getActivity(), ChoiceOptionResult.class);
                    intent.putExtra("choice_result", Conexion.writeJson(response));
                } else {
                    intent = new Intent(getActivity(), FormSubmitResponse.class);

                    if (formResponseOnline==1){
                        intent.putExtra("resultado", result.getState_description());
                    }
                    intent.putExtra("submit_response", om.writeValueAsString(result));
                }
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom,
                        R.anim.abc_slide_out_top);

                // formType 5 keeps the form activity open under the result screen.
                if (this.formType != 5) {
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().createSimpleAlert(result.getState_description(), null, true).show();
            }
        }
    }
}
