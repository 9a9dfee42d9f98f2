/*
 * Uploads locally stored form responses, and then form group responses, to the server as an
 * Android sync adapter, and reports progress to the UI through broadcasts. onPerformSync first
 * skips the run when a recent sync is flagged as in progress, then checks the session and loads
 * the responses waiting to be sent and the group responses to process. For each response it parses
 * the stored JSON, uploads file inputs through InputUploaderManager, deletes local files that no
 * campaign with the same form token still references, saves the updated JSON and submits it. Each
 * group then repeats that work for its linked responses, builds a list of their server ids, and
 * sends or finishes the group depending on the extras. Failures are counted in the SyncResult
 * stats, and those counts pick the final success or fail broadcast.
 */
package app.velvelio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.SessionDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.R;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.NtFormGroupUserResponse;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormResponseIdList;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.entities.responses.Response;
import app.velvelio.helpers.InputUploaderManager;
import app.velvelio.services.AuthExceptionBroadcastReceiver;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.CreateResponseConexion;
import app.velvelio.wsclient.LoginConexion;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;

import com.amazonaws.AmazonClientException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Sync adapter that holds no state between runs except the static preferences reference. All work
 * happens inside onPerformSync on the sync thread, and the only output besides database rows and
 * server calls is the broadcast stream.
 */
public class VelvelioResponseSyncAdapter extends AbstractThreadedSyncAdapter
{
    /**
     * Action of every status broadcast sent here, apart from the one for auth failures. Receivers
     * filter on it and read EXTRA_SYNC_STATUS_ID and EXTRA_SYNC_STATUS_MESSAGE.
     */
    public static String BROADCAST_ACTION = "broadcast_responses";
    public static String EXTRA_SYNC_STATUS_ID = "status_id";

    /**
     * Static, so every instance shares it. It is reassigned from the default shared preferences at
     * the start of each onPerformSync before it is read.
     */
    private static SharedPreferences preferences;
    /**
     * Used only to clear a stale sync_in_progress flag; it is created from preferences when that
     * is needed.
     */
    SharedPreferences.Editor editor;

    /**
     * Equals 120000 ms. A sync_in_progress flag younger than this makes onPerformSync return at
     * once; an older one is treated as stale and cleared.
     */
    long MAX_DURATION = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);

    protected Context mContext;
    protected AccountManager mAccountManager;


    public static String EXTRA_SYNC_STATUS_MESSAGE = "sync_status_message";
    /**
     * Only the presence of this key is tested (containsKey), so its value is irrelevant. Together
     * with the finish key it switches the group phase from the normal send to the online mode.
     */
    public static String EXTRA_SYNC_FORM_GROUP_ONLINE = "form_group_online";
    /**
     * Presence-only flag as well. In online mode the group itself is sent to the server only when
     * this key is present.
     */
    public static String EXTRA_SYNC_FINISH_FORM_GROUP_ONLINE = "form_group_online_finish";
    /**
     * Its int value is a FormularioRespuesta id. When the key is present, every pending response
     * with a different id is skipped, and the progress message carries no counter.
     */
    public static String EXTRA_SYNC_ONLY_THIS_RESPONSE = "response_id";
    /**
     * Read with a default of -1, which means "not given". Any other value limits the group phase
     * to the single FormGroupResponse with that id.
     */
    public static String EXTRA_SYNC_FORM_GROUP_ONLINE_ID = "form_group_online_id";
    public static String EXTRA_SYNC_FORM_GROUP_ONLINE_TOKEN = "form_group_online_token";

    /**
     * Values carried in EXTRA_SYNC_STATUS_ID. PROCESSING goes with each progress message, and
     * SUCCESS or FAIL goes with the single final message of a run.
     */
    public static int STATUS_PROCESSING = 2;
    public static int STATUS_FINISHED = 8;
    public static int STATUS_SUCCESS = 9;
    public static int STATUS_FAIL = 10;

    /**
     * Keeps the context for the DAC and connection objects created during each sync, and the
     * AccountManager for this context.
     */
    public VelvelioResponseSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        mContext = context;
        mAccountManager = AccountManager.get(context);
        Log.e("INSTANCIA_SINCRO","INSTANCIA_SINCRO ------------------------------------");

    }

    /**
     * Runs in order: guard check, processing broadcast, session check, single-response pass, group
     * pass, last-sync timestamp, final status broadcast. Group sends use the ids that the first
     * pass may just have obtained, so the two passes cannot be swapped.
     */
    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult)
    {
        // Any exception that escapes the inner handlers lands in the outer catch, which logs it
        // and broadcasts STATUS_FAIL. The work already done stays, and the last-sync time is not
        // updated.
        try
        {

            Log.e("INICIO_SINCRO","INICIO_SINCRO ------------------------------------");
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean sync_in_progress = preferences.getBoolean("sync_in_progress", false);
            long sync_date_start = preferences.getLong("sync_date_start",0);
            // Elapsed time since the stored start. When sync_date_start was never written it
            // defaults to 0, so the elapsed value is the whole epoch time and the guard cannot
            // block.
            long timeInMilliseconds = Calendar.getInstance().getTime().getTime() - sync_date_start;
            // Example: flag true and the start 90 s ago gives 90000 < 120000, so the method
            // returns with no broadcast at all. Flag true and the start 3 min ago gives 180000, so
            // execution falls through and the flag is reset.
            if ( sync_in_progress && timeInMilliseconds < MAX_DURATION)
                return;
            else
            {
                if (sync_in_progress)
                {
                    // commit() writes synchronously, so the cleared flag is stored before any
                    // further work begins.
                    editor = preferences.edit();
                    editor.putBoolean("sync_in_progress", false);
                    editor.commit();
                }
            }

            boolean sendOnlyThisResponse;
            boolean sendFormGroupOnline;
            boolean sendFormGroupOnlineToFinish;
            List<FormularioRespuesta> responses;
            List<FormGroupResponse> groupResponses;
            int formGroupOnlineId;

            // The first PROCESSING broadcast goes out before any database or network access, so
            // listeners see activity even if the run then fails.
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ACTION);
            intent.putExtra(EXTRA_SYNC_STATUS_ID,STATUS_PROCESSING);
            intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE,getContext().getString(R.string.txt_sending_response));
            getContext().sendBroadcast(intent);

            FormularioRespuestaDAC formularioRespuestaDAC = new FormularioRespuestaDAC(mContext);
            CampaignDAC campaignDAC = new CampaignDAC(mContext);
            SessionDAC sessionDAC = new SessionDAC(mContext);
            FormularioDAC formularioDAC = new FormularioDAC(mContext);
            sessionDAC.actualSession();
            // Session check. A NotAuthorizedException bumps numAuthExceptions and sends the auth
            // broadcast, and any other exception counts as a conflict. The sync continues either
            // way, but a non-zero count forces STATUS_FAIL at the end.
            try
            {
                LoginConexion loginConexion = new LoginConexion(mContext);
                loginConexion.checkSession();
            }
            catch (NotAuthorizedException e)
            {
                syncResult.stats.numAuthExceptions++;
                e.printStackTrace();
                intent = new Intent();
                // Uses AuthExceptionBroadcastReceiver's action rather than BROADCAST_ACTION, so
                // this event reaches a different receiver than the progress messages.
                intent.setAction(AuthExceptionBroadcastReceiver.BROADCAST_ACTION);
                getContext().sendBroadcast(intent);
            }
            catch (Exception ex)
            {
                syncResult.stats.numConflictDetectedExceptions++;
            }
            CreateResponseConexion createResponseConexion = new CreateResponseConexion(mContext);
            // pendientes is the total number of pending responses and enviadas the running
            // counter, both used for the "n/total" progress text.
            int pendientes = 0;
            int enviadas = 0;
            responses = formularioRespuestaDAC.findPendientes();
            // These three flags depend only on whether each key is present in the extras, never on
            // the values.
            sendOnlyThisResponse = extras.containsKey(EXTRA_SYNC_ONLY_THIS_RESPONSE);
            sendFormGroupOnline = extras.containsKey(EXTRA_SYNC_FORM_GROUP_ONLINE);
            sendFormGroupOnlineToFinish = extras.containsKey(EXTRA_SYNC_FINISH_FORM_GROUP_ONLINE);
            formGroupOnlineId = extras.getInt(EXTRA_SYNC_FORM_GROUP_ONLINE_ID,-1);
            pendientes = responses.size();
            FormGroupResponseFormResponseDAC formGroupResponseFormResponseDAC = new FormGroupResponseFormResponseDAC(getContext());
            FormGroupResponseDAC formGroupResponseDAC = new FormGroupResponseDAC(getContext());
            CampaignFormGroupDAC campaignFormGroupDAC = new CampaignFormGroupDAC(getContext());

            // Chooses the group source: a single group by id when one is given, otherwise all
            // groups in state "10002". A lookup exception leaves groupResponses null, which skips
            // the whole group phase and counts one conflict.
            if (formGroupOnlineId != -1)
            {
                try
                {
                    FormGroupResponse response = formGroupResponseDAC.findById(formGroupOnlineId);
                    groupResponses = new ArrayList<FormGroupResponse>();
                    // An id with no matching row gives an empty list, so the group phase is
                    // skipped without any conflict being counted.
                    if (response != null)
                        groupResponses.add(response);
                }
                catch (Exception ex)
                {
                    groupResponses = null;
                    syncResult.stats.numConflictDetectedExceptions++;
                }
            } else
            {
                try
                {
                    groupResponses = formGroupResponseDAC.findByState("10002");
                }
                catch (Exception ex)
                {
                    groupResponses = null;
                    syncResult.stats.numConflictDetectedExceptions++;
                }
            }

            int form_group_remaining = groupResponses != null ? groupResponses.size() : 0;
            int forms_remaining_from_campaigns = campaignDAC.count();

            // A conflict in one response never stops the loop. Each response keeps its own
            // conflict flag and adds at most one conflict to the stats.
            for (FormularioRespuesta formularioRespuesta : responses)
            {
                if (!sendOnlyThisResponse)
                {
                    // Pre-increment, so with 3 pending responses the messages read "…1/3", "…2/3",
                    // "…3/3".
                    broadcastMessage(STATUS_PROCESSING,getContext().getString(R.string.txt_sending_response) + " " + ++enviadas + "/" + pendientes);
                } else
                {
                    // In single-response mode every other row is skipped with continue, and the
                    // matching one gets a progress message without a counter.
                    if (formularioRespuesta.getId() != extras.getInt(EXTRA_SYNC_ONLY_THIS_RESPONSE))
                        continue;
                    else
                        broadcastMessage(STATUS_PROCESSING,getContext().getString(R.string.txt_sending_response));
                }

                // A fresh uploader is created for each response, so credentials fetched for one
                // response are not reused for the next.
                InputUploaderManager manager = new InputUploaderManager(mContext);

                Boolean responseConflict = false;

                NtFormUserResponse ntFormUserResponse = null;
                try
                {
                    // If the stored JSON fails to parse, ntFormUserResponse stays null and the
                    // block below is skipped entirely: nothing is uploaded or sent, and only this
                    // one conflict is counted for the row.
                    ntFormUserResponse = Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                }
                catch (Exception ex)
                {
                    responseConflict = true;
                    syncResult.stats.numConflictDetectedExceptions++;
                }

                if (ntFormUserResponse != null)
                {
                    // Collects the inputs that carry a file and are not yet marked uploaded.
                    // Inputs that are already uploaded are left as they are and sent unchanged.
                    List<NtFormInputUserResponse> toS3 = new ArrayList<NtFormInputUserResponse>();
                    for (NtFormInputUserResponse ntInput : ntFormUserResponse.getInputResponseList())
                    {
                        if (manager.checkIfHasFileToUpload(ntInput) && !ntInput.isUploaded())
                            toS3.add(ntInput);
                    }

                    // Credentials are requested only when at least one upload is needed. A failure
                    // marks a conflict but the upload loop still runs, and the conflict then
                    // blocks the send.
                    if (toS3.size() > 0)
                    {
                        try
                        {
                            manager.getAmazonCredentials();
                        }
                        catch (Exception ex)
                        {
                            responseConflict = true;
                        }
                    }

                    //Asignamos la versión del formulario si existe
                    if (ntFormUserResponse.getForm_token() != null)
                    {
                        // Copies the local form's version onto the response only when a Formulario
                        // with this token exists and its version is non-empty; otherwise the
                        // parsed value is kept.
                        Formulario formulario = formularioDAC.findByToken(ntFormUserResponse.getForm_token());
                        if (formulario != null && formulario.getFormVersion() != null && !formulario.getFormVersion().isEmpty())
                        {
                            ntFormUserResponse.setFormVersion(formulario.getFormVersion());
                        }
                    }

                    // nearPath is the platform's pictures directory name, not an absolute path, so
                    // the match below is a substring test on the stored input value.
                    String nearPath = "";
                    if (Environment.DIRECTORY_PICTURES != null)
                        nearPath = Environment.DIRECTORY_PICTURES;

                    // Each input has its own try, so a failure on one input is recorded as a
                    // conflict and the loop moves on to the next input.
                    for (NtFormInputUserResponse ntFormInputUserResponse : toS3)
                    {
                        try
                        {
                            String currentPath = ntFormInputUserResponse.getInput_respuesta();
                            boolean detectionFile = false;
                            // Path resolution order: uploader info first, then object-detection
                            // info (which sets detectionFile), then the raw stored value. If
                            // neither helper yields a path, the input value itself is treated as
                            // the file path.
                            String pathToVerify = Utiles.getPathFileFromUploaderInfo(currentPath);
                            if (pathToVerify == null)
                            {
                                pathToVerify = Utiles.getPathFileFromInputObjectDetection(currentPath);
                                if (pathToVerify != null)
                                {
                                    detectionFile = true;
                                } else
                                {
                                    pathToVerify = currentPath;
                                }
                            }

                            File file = new File(pathToVerify);
                            if (file.exists())
                            {
                                // A failed upload marks a conflict, but the campaign check and the
                                // cleanup below still run. Every delete there also requires
                                // uploaded, so a failed upload deletes nothing.
                                boolean uploaded = manager.uploadInputUser(ntFormInputUserResponse);
                                if (!uploaded)
                                    responseConflict = true;

                                // Re-read after the upload, so the detection branch below parses
                                // the input value as it stands after uploadInputUser.
                                currentPath = ntFormInputUserResponse.getInput_respuesta();

                                // The JSON is saved right after each successful upload and before
                                // the response is sent, so the stored row matches the in-memory
                                // object even if the send later fails.
                                if (uploaded)
                                    formularioRespuestaDAC.updateXMLById(formularioRespuesta.getId(),Conexion.writeJson(ntFormUserResponse));

                                // Campaigns with the same form token may still hold this file in
                                // their own stored JSON, so the delete decision has to scan them
                                // first.
                                List<Campaign> campaigns = campaignDAC.findAllByToken(ntFormUserResponse.getForm_token());
                                if (!campaigns.isEmpty())
                                {
                                    boolean delete = true;
                                    Boolean delete_json = true;
                                    // delete and delete_json are set before the loop and are never
                                    // reset inside it. Once any campaign matches, the flag stays
                                    // false, and the check made on the last campaign reflects all
                                    // of them.
                                    for (Campaign campaign : campaigns)
                                    {
                                        // A campaign whose JSON fails to parse throws here; the
                                        // generic catch then marks the whole response as a
                                        // conflict.
                                        NtFormUserResponse parseResponse = Conexion.parseJson(campaign.getXML(), NtFormUserResponse.class);
                                        for (NtFormInputUserResponse input : parseResponse.getInputResponseList())
                                        {
                                            // break leaves only this inner scan. The outer loop
                                            // still visits the remaining campaigns, so the
                                            // last-campaign checks below are reached.
                                            if (input.getInput_respuesta() != null && input.getInput_respuesta().contains(nearPath) && input.getInput_respuesta().equals(pathToVerify))
                                            {
                                                delete = false;
                                                break;
                                            }
                                        }

                                        // The file is deleted only when three things hold: the
                                        // upload succeeded, the input is not a detection file, and
                                        // no campaign with the form token holds an input whose
                                        // value equals this exact path. It runs after the last
                                        // campaign has been checked.
                                        if (delete && !detectionFile && uploaded && campaign == campaigns.get(campaigns.size() - 1))
                                            new File(pathToVerify).delete();

                                        // Detection inputs are matched by input id instead of
                                        // path. A campaign holding any input with the same id
                                        // keeps the detection JSON and its images.
                                        if (detectionFile)
                                        {
                                            //Esto es para borrar el json de la respuesta dentro de la campaña
                                            for (NtFormInputUserResponse formInputUserResponse2 : parseResponse.getInputResponseList())
                                            {
                                                if (formInputUserResponse2.getInput_id() != null && ntFormInputUserResponse.getInput_id() != null
                                                        && formInputUserResponse2.getInput_id().equals(ntFormInputUserResponse.getInput_id()))
                                                {
                                                    delete_json = false;
                                                    break;
                                                }
                                            }

                                            // currentPath is parsed as a JSON object with an
                                            // "images" array. A value that is not such JSON
                                            // throws, and the generic catch turns that into a
                                            // conflict.
                                            if (delete_json && currentPath != null && campaign == campaigns.get(campaigns.size() - 1))
                                            {
                                                Gson gson = new Gson();
                                                JsonObject json = gson.fromJson(currentPath, JsonObject.class);
                                                JsonArray jsonArray = json.getAsJsonArray("images");
                                                Type listType = new TypeToken<List<ImageObjectKey>>(){}.getType();
                                                List<ImageObjectKey> imageKeys = gson.fromJson(jsonArray.toString(), listType);
                                                // The input value is cleared only when the number of
                                                // image keys equals the size of the input's image
                                                // list. The clearing happens even when the upload
                                                // failed, but the files are deleted only after a
                                                // successful one.
                                                if (ntFormInputUserResponse.getListImages() != null && imageKeys.size() == ntFormInputUserResponse.getListImages().size())
                                                {
                                                    ntFormInputUserResponse.setInput_respuesta(null);
                                                    for (ImageObjectKey key : imageKeys)
                                                    {
                                                        // Keys that start with "http" or contain
                                                        // "velvelio/user_upload" are not passed to
                                                        // File.delete. Every other key is treated as a local
                                                        // path and deleted, but only after a successful
                                                        // upload.
                                                        if (key.getS3Key() != null && !key.getS3Key().startsWith("http"))
                                                        {
                                                            if (!key.getS3Key().contains("velvelio/user_upload") && uploaded)
                                                                new File(key.getS3Key()).delete();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else
                                {
                                    // No campaign shares the form token. A detection input gets
                                    // the same image-key handling, and a plain file is deleted as
                                    // soon as its upload succeeded.
                                    if (detectionFile)
                                    {
                                        if (currentPath != null)
                                        {
                                            Gson gson = new Gson();
                                            JsonObject json = gson.fromJson(currentPath, JsonObject.class);
                                            JsonArray jsonArray = json.getAsJsonArray("images");
                                            Type listType = new TypeToken<List<ImageObjectKey>>(){}.getType();
                                            List<ImageObjectKey> imageKeys = gson.fromJson(jsonArray.toString(), listType);

                                            // continue moves on to the next input and leaves its
                                            // value unchanged when the image list is missing or
                                            // has a different size than the keys.
                                            if (ntFormInputUserResponse.getListImages() == null)
                                                continue;

                                            if (imageKeys.size() != ntFormInputUserResponse.getListImages().size())
                                                continue;

                                            ntFormInputUserResponse.setInput_respuesta(null);
                                            for (ImageObjectKey key : imageKeys)
                                            {
                                                if (key.getS3Key() != null && !key.getS3Key().startsWith("http"))
                                                {
                                                    if (!key.getS3Key().contains("velvelio/user_upload") && uploaded)
                                                        new File(key.getS3Key()).delete();
                                                }
                                            }
                                        }
                                    } else if (uploaded)
                                    {
                                        new File(pathToVerify).delete();
                                    }
                                }
                            } else
                            {
                                // A missing local file is not an error: the input is pointed at
                                // the placeholder path, the stored JSON is saved with that
                                // placeholder, and the FileNotFoundException sends control to its
                                // catch below. That catch records no conflict, so unless another
                                // input failed the response is still sent, with the placeholder in
                                // place of the file.
                                ntFormInputUserResponse.setInput_respuesta("velvelio/user_upload/not_found2.png");
                                formularioRespuestaDAC.updateXMLById(formularioRespuesta.getId(),Conexion.writeJson(ntFormUserResponse));
                                throw new FileNotFoundException();
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            //El archivo no existe: la respuesta se envía con la imagen de no encontrado
                        }
                        catch (AmazonClientException e)
                        {
                            //check if caused by file not found
                            boolean causedByFileNotFound = e.getCause() instanceof FileNotFoundException;
                            responseConflict = true;
                        }
                        catch (Exception ex)
                        {
                            responseConflict = true;
                        }
                    }

                    // The form version is applied again after the upload loop, right before
                    // sending.
                    if (ntFormUserResponse.getForm_token() != null)
                    {
                        Formulario formulario = formularioDAC.findByToken(ntFormUserResponse.getForm_token());
                        if (formulario != null && formulario.getFormVersion() != null && !formulario.getFormVersion().isEmpty())
                        {
                            ntFormUserResponse.setFormVersion(formulario.getFormVersion());
                        }
                    }

                    NtFormSubmitResponse response = null;

                    // A non-empty stored URL picks the URL-specific endpoint, and anything else
                    // the default one. Example: a URL of "" has length 0, so the default
                    // sendResponses is used. No send happens in either case when there is a
                    // conflict.
                    if ((formularioRespuesta.getUrlResponse() != null && formularioRespuesta.getUrlResponse().length() > 0) && !responseConflict)
                    {
                        try
                        {
                            response = createResponseConexion.sendResponses(formularioRespuesta.getUrlResponse(), ntFormUserResponse);
                        }
                        catch (Exception ex)
                        {
                            responseConflict = true;
                        }
                    } else
                    {
                        if (!responseConflict)
                        {
                            try
                            {
                                response = createResponseConexion.sendResponses(ntFormUserResponse);
                            }
                            catch (Exception ex)
                            {
                                responseConflict = true;
                            }
                        }
                    }

                    // analyzeExceptions runs unless the state equals ERROR_UNIQUE_RESPONSE; a null
                    // state also runs it. If it throws, a conflict is marked, but the server
                    // result is still stored below.
                    if (response != null && (response.getState() == null || response.getState() != NtFormSubmitResponse.ERROR_UNIQUE_RESPONSE))
                    {
                        try{
                            response.analyzeExceptions();
                        }
                        catch (Exception e)
                        {
                            responseConflict = true;
                        }
                    }

                    // The server result is written to the row whenever a response came back, even
                    // when analyzeExceptions flagged a conflict.
                    if (response != null && formularioRespuesta != null)
                    {
                        try
                        {
                            formularioRespuestaDAC.updateSubmitResponse(formularioRespuesta.getId(),response);
                        }
                        catch (Exception ex) { responseConflict = true;}
                    }

                    // At most one conflict is counted per response, however many inputs or steps
                    // failed.
                    if (responseConflict)
                        syncResult.stats.numConflictDetectedExceptions++;
                }
            }

            // The group phase runs after the single-response pass, so responses that pass sent can
            // supply their server ids to the id list.
            if (groupResponses != null && groupResponses.size() > 0)
            {
                int groupEnviadas = 0;
                int totalGroups = groupResponses.size();
                for (FormGroupResponse formGroupResponse : groupResponses)
                {
                    // This counter is separate from enviadas. Example: 2 groups give "…1/2" and
                    // then "…2/2", no matter how many single responses came first.
                    broadcastMessage(STATUS_PROCESSING,getContext().getString(R.string.txt_sending_response) + " " + ++groupEnviadas + "/" + totalGroups);

                    Boolean responseConflict = false;

                    // The user in and out times are formatted in UTC as "yyyy-MM-dd HH:mm:ss". A
                    // null timestamp makes format throw, and that exception escapes to the outer
                    // catch and ends the run.
                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

                    NtFormGroupUserResponse ntFormGroup = new NtFormGroupUserResponse();
                    ntFormGroup.setCreatedAtUserTimeIn((dateFormatGmt.format(formGroupResponse.getCreated_at_user_time_in())));
                    ntFormGroup.setCreatedAtUserTimeOut((dateFormatGmt.format(formGroupResponse.getCreated_at_user_time_out())));
                    ntFormGroup.setLatitud(formGroupResponse.getLatitude());
                    ntFormGroup.setLongitud(formGroupResponse.getLongitude());
                    ntFormGroup.setNtFormGroupsToken(formGroupResponse.getTokenFormGroup());

                    List<FormGroupResponseFormResponse> formGroupResponseFormResponses = null;

                    try
                    {
                        // A ParseException leaves the link list null and marks a conflict, so the
                        // group is not sent.
                        formGroupResponseFormResponses = formGroupResponseFormResponseDAC.findByIdFormGroupResponse(formGroupResponse.getId());
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                        responseConflict = true;
                    }

                    // The id list stays null when the group has no links, and the group is then
                    // sent with a null list. tokenGroup holds an online group token taken from the
                    // linked responses.
                    ArrayList<NtFormResponseIdList> formResponseIdList = null;
                    String tokenGroup = null;

                    if (formGroupResponseFormResponses != null && formGroupResponseFormResponses.size() > 0)
                    {
                        formResponseIdList = new ArrayList<NtFormResponseIdList>();

                        for (FormGroupResponseFormResponse responseFormResponse : formGroupResponseFormResponses)
                        {
                            // One id entry per link. It is added only if the link survives the
                            // checks near the end of this loop body.
                            NtFormResponseIdList responseIdList = new NtFormResponseIdList();

                            // respuesta stays null when the link or its response id is missing.
                            // ntFormUserResponse then also stays null, so no upload or send
                            // happens for that link.
                            FormularioRespuesta respuesta = null;
                            if (responseFormResponse != null && responseFormResponse.getFormulario_respuesta_id() != null)
                                respuesta = formularioRespuestaDAC.findById(responseFormResponse.getFormulario_respuesta_id());

                            NtFormUserResponse ntFormUserResponse = null;
                            InputUploaderManager manager = new InputUploaderManager(mContext);

                            if (respuesta != null)
                            {
                                try
                                {
                                    ntFormUserResponse = Conexion.parseJson(respuesta.getXML(), NtFormUserResponse.class);
                                }
                                catch (Exception ex)
                                {
                                    responseConflict = true;
                                }
                            }

                            // Each linked response that carries an online token overwrites
                            // tokenGroup, so the last such link in list order decides the token
                            // sent with the group.
                            if (ntFormUserResponse != null && ntFormUserResponse.getFormGroupOnlineToken() != null)
                            {
                                tokenGroup = ntFormUserResponse.getFormGroupOnlineToken();
                            }

                            //Revisamos los inputs para ver si tienen que subir algo a S3
                            List<NtFormInputUserResponse> toS3 = new ArrayList<NtFormInputUserResponse>();
                            // A link with no response id, or whose JSON did not parse, gives no
                            // uploads and is dropped from the id list below.
                            if (ntFormUserResponse != null && ntFormUserResponse.getInputResponseList() != null)
                            {
                                for (NtFormInputUserResponse ntInput : ntFormUserResponse.getInputResponseList())
                                {
                                    if (manager.checkIfHasFileToUpload(ntInput) && !ntInput.isUploaded())
                                        toS3.add(ntInput);
                                }
                            }
                            // Credentials failure marks a conflict for the whole group, which then
                            // blocks both the linked sends and the group send.
                            if (toS3.size() > 0)
                            {
                                try
                                {
                                    manager.getAmazonCredentials();
                                }
                                catch (Exception ex)
                                {
                                    responseConflict = true;
                                }
                            }

                            String nearPath = "";
                            if (Environment.DIRECTORY_PICTURES != null)
                                nearPath = Environment.DIRECTORY_PICTURES;

                            for (NtFormInputUserResponse ntFormInputUserResponse : toS3)
                            {
                                try
                                {
                                    String currentPath = ntFormInputUserResponse.getInput_respuesta();
                                    boolean detectionFile = false;
                                    String pathToVerify = Utiles.getPathFileFromUploaderInfo(currentPath);
                                    if (pathToVerify == null)
                                    {
                                        pathToVerify = Utiles.getPathFileFromInputObjectDetection(currentPath);
                                        if (pathToVerify != null)
                                        {
                                            detectionFile = true;
                                        } else
                                        {
                                            pathToVerify = currentPath;
                                        }
                                    }

                                    // Same path resolution and cleanup as the single-response
                                    // pass. respuesta is non-null here, because uploads exist only
                                    // when the JSON was parsed from a found row.
                                    File file = new File(pathToVerify);
                                    if (file.exists())
                                    {
                                        boolean uploaded = manager.uploadInputUser(ntFormInputUserResponse);
                                        if (!uploaded)
                                            responseConflict = true;

                                        currentPath = ntFormInputUserResponse.getInput_respuesta();

                                        // Unlike the single-response pass, the JSON is written
                                        // back after every upload attempt, successful or not.
                                        formularioRespuestaDAC.updateXMLById(respuesta.getId(),Conexion.writeJson(ntFormUserResponse));

                                        // The campaign scan, the last-campaign deletes and the
                                        // image-key handling below work as in the single-response
                                        // pass, for the linked response's form token.
                                        List<Campaign> campaigns = campaignDAC.findAllByToken(ntFormUserResponse.getForm_token());
                                        if (!campaigns.isEmpty())
                                        {
                                            boolean delete = true;
                                            Boolean delete_json = true;
                                            for (Campaign campaign : campaigns)
                                            {
                                                NtFormUserResponse parseResponse = Conexion.parseJson(campaign.getXML(), NtFormUserResponse.class);
                                                for (NtFormInputUserResponse input : parseResponse.getInputResponseList())
                                                {
                                                    if (input.getInput_respuesta() != null && input.getInput_respuesta().contains(nearPath) && input.getInput_respuesta().equals(pathToVerify))
                                                    {
                                                        delete = false;
                                                        break;
                                                    }
                                                }

                                                if (delete && !detectionFile && uploaded && campaign == campaigns.get(campaigns.size() - 1))
                                                    new File(pathToVerify).delete();

                                                if (detectionFile)
                                                {
                                                    //Esto es para borrar el json de la respuesta dentro de la campaña
                                                    for (NtFormInputUserResponse formInputUserResponse2 : parseResponse.getInputResponseList())
                                                    {
                                                        if (formInputUserResponse2.getInput_id() != null && ntFormInputUserResponse.getInput_id() != null
                                                                && formInputUserResponse2.getInput_id().equals(ntFormInputUserResponse.getInput_id()))
                                                        {
                                                            delete_json = false;
                                                            break;
                                                        }
                                                    }

                                                    if (delete_json && currentPath != null && campaign == campaigns.get(campaigns.size() - 1))
                                                    {
                                                        Gson gson = new Gson();
                                                        JsonObject json = gson.fromJson(currentPath, JsonObject.class);
                                                        JsonArray jsonArray = json.getAsJsonArray("images");
                                                        Type listType = new TypeToken<List<ImageObjectKey>>(){}.getType();
                                                        List<ImageObjectKey> imageKeys = gson.fromJson(jsonArray.toString(), listType);
                                                        if (ntFormInputUserResponse.getListImages() != null && imageKeys.size() == ntFormInputUserResponse.getListImages().size())
                                                        {
                                                            ntFormInputUserResponse.setInput_respuesta(null);
                                                            for (ImageObjectKey key : imageKeys)
                                                            {
                                                                if (key.getS3Key() != null && !key.getS3Key().startsWith("http"))
                                                                {
                                                                    if (!key.getS3Key().contains("velvelio/user_upload") && uploaded)
                                                                        new File(key.getS3Key()).delete();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else
                                        {
                                            if (detectionFile)
                                            {
                                                if (currentPath != null)
                                                {
                                                    Gson gson = new Gson();
                                                    JsonObject json = gson.fromJson(currentPath, JsonObject.class);
                                                    JsonArray jsonArray = json.getAsJsonArray("images");
                                                    Type listType = new TypeToken<List<ImageObjectKey>>(){}.getType();
                                                    List<ImageObjectKey> imageKeys = gson.fromJson(jsonArray.toString(), listType);
                                                    if (ntFormInputUserResponse.getListImages() != null && imageKeys.size() == ntFormInputUserResponse.getListImages().size())
                                                    {
                                                        ntFormInputUserResponse.setInput_respuesta(null);
                                                        for (ImageObjectKey key : imageKeys)
                                                        {
                                                            if (key.getS3Key() != null && !key.getS3Key().startsWith("http"))
                                                            {
                                                                if (!key.getS3Key().contains("velvelio/user_upload") && uploaded)
                                                                    new File(key.getS3Key()).delete();
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (uploaded)
                                            {
                                                new File(pathToVerify).delete();
                                            }
                                        }
                                    } else
                                    {
                                        // Missing file: the placeholder is stored, and the
                                        // FileNotFoundException goes to a catch that records no
                                        // conflict, so the linked response can still be sent.
                                        ntFormInputUserResponse.setInput_respuesta("velvelio/user_upload/not_found2.png");
                                        formularioRespuestaDAC.updateXMLById(respuesta.getId(),Conexion.writeJson(ntFormUserResponse));
                                        throw new FileNotFoundException();
                                    }
                                }
                                catch (FileNotFoundException e)
                                {
                                    //El archivo no existe: la respuesta se envía con la imagen de no encontrado
                                }
                                catch (AmazonClientException e)
                                {
                                    //check if caused by file not found
                                    boolean causedByFileNotFound = e.getCause() instanceof FileNotFoundException;
                                    responseConflict = true;
                                }
                                catch (Exception ex)
                                {
                                    responseConflict = true;
                                }
                            }

                            //Asignamos la versión del formulario si existe
                            if (ntFormUserResponse != null && ntFormUserResponse.getForm_token() != null)
                            {
                                Formulario formulario = formularioDAC.findByToken(ntFormUserResponse.getForm_token());
                                if (formulario != null && formulario.getFormVersion() != null && !formulario.getFormVersion().isEmpty())
                                {
                                    ntFormUserResponse.setFormVersion(formulario.getFormVersion());
                                }
                            }

                            NtFormSubmitResponse submitResponse = null;

                            // A linked response is sent only while its state is "10002"; rows in
                            // any other state are not sent again. On success the server state,
                            // description and response id are copied onto the row together with
                            // the current JSON, and the row is saved.
                            if (respuesta != null && (respuesta.getUrlResponse() != null && respuesta.getUrlResponse().length() > 0) && !responseConflict)
                            {
                                if (respuesta.getState_sincronizacion().equals("10002"))
                                {
                                    try
                                    {
                                        submitResponse = createResponseConexion.sendResponses(respuesta.getUrlResponse(), ntFormUserResponse);
                                        respuesta.setState_sincronizacion(String.valueOf(submitResponse.getState()));
                                        respuesta.setState_description_sincronizacion(submitResponse.getState_description());
                                        respuesta.setNt_form_response_id(submitResponse.getNtFormResponseId());
                                        respuesta.setXML(Conexion.writeJson(ntFormUserResponse));
                                        formularioRespuestaDAC.update(respuesta);
                                    }
                                    catch (Exception ex)
                                    {
                                        responseConflict = true;
                                    }
                                }
                            } else
                            {
                                // The default-endpoint branch. ntFormUserResponse being non-null
                                // guarantees respuesta is non-null, so the state check is safe.
                                // Exceptions, including one from a null submit result, mark a
                                // conflict.
                                if (!responseConflict && ntFormUserResponse != null)
                                {
                                    try
                                    {
                                        if (respuesta.getState_sincronizacion().equals("10002"))
                                        {
                                            submitResponse = createResponseConexion.sendResponses(ntFormUserResponse);
                                            respuesta.setState_sincronizacion(String.valueOf(submitResponse.getState()));
                                            respuesta.setState_description_sincronizacion(submitResponse.getState_description());
                                            respuesta.setNt_form_response_id(submitResponse.getNtFormResponseId());
                                            respuesta.setXML(Conexion.writeJson(ntFormUserResponse));
                                            formularioRespuestaDAC.update(respuesta);
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        responseConflict = true;
                                    }
                                }
                            }

                            // Same analyzeExceptions rule as in the single-response pass, applied
                            // to the linked response's result.
                            if (submitResponse != null && (submitResponse.getState() == null || submitResponse.getState() != NtFormSubmitResponse.ERROR_UNIQUE_RESPONSE))
                            {
                                try
                                {
                                    submitResponse.analyzeExceptions();
                                }
                                catch (Exception e)
                                {
                                    responseConflict = true;
                                }
                            }

                            // A link that was not sent in this run is listed only if its stored
                            // state is "2200" or "10000". Example: a row still in "10002" whose
                            // send was blocked by a conflict is left out of the id list.
                            if (submitResponse == null)
                            {
                                //Solo se incluyen las respuestas ya enviadas
                                if (respuesta == null || respuesta.getState_sincronizacion() == null)
                                    continue;

                                if (!respuesta.getState_sincronizacion().equals("2200") && !respuesta.getState_sincronizacion().equals("10000"))
                                    continue;
                            } else
                            {
                                try
                                {
                                    formularioRespuestaDAC.updateSubmitResponse(respuesta.getId(),submitResponse);
                                }
                                catch (Exception ex) { responseConflict = true;}
                            }

                            // The entry takes the row's creation time as text, and the server id
                            // from this run's result when there is one, otherwise the id stored on
                            // the row.
                            responseIdList.setCreatedAt(respuesta.getCreatedAt().toString());
                            if (submitResponse != null)
                                responseIdList.setNtFormResponseId(submitResponse.getNtFormResponseId());
                            else
                                responseIdList.setNtFormResponseId(respuesta.getNt_form_response_id());
                            formResponseIdList.add(responseIdList);
                        }
                    }

                    // The list may be null or empty, or shorter than the links, since skipped
                    // links are left out.
                    ntFormGroup.setNtFormResponseIdList(formResponseIdList);

                    NtFormSubmitResponse response = null;

                    // With neither online flag the group is sent normally. With either flag the
                    // online branch runs, and there the group is sent only when the finish flag is
                    // present.
                    if (sendFormGroupOnline == false && sendFormGroupOnlineToFinish == false)
                    {
                        if (!responseConflict)
                        {
                            try
                            {
                                if (tokenGroup != null)
                                    ntFormGroup.setFormGroupOnlineToken(tokenGroup);
                                response = createResponseConexion.sendResponses(ntFormGroup);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                responseConflict = true;
                            }
                        }

                        if (response != null)
                        {
                            // The local state changes only when the server state equals
                            // RESPONSE_STATUS_OK and no conflict occurred. Otherwise the group
                            // keeps its state and can be picked up again in a later run.
                            if (response.getState().equals(Response.RESPONSE_STATUS_OK) && !responseConflict)
                            {
                                formGroupResponse.setState(String.valueOf(response.getState()));
                                formGroupResponse.setState_description(response.getState_description());
                                if (formGroupResponseFormResponses != null && formGroupResponseFormResponses.size() > 0)
                                {
                                    for (FormGroupResponseFormResponse formGroupResponseFormResponse : formGroupResponseFormResponses)
                                    {
                                        // After an accepted group, every linked response row is
                                        // set to "10000" with the group's description, including
                                        // links that were left out of the id list.
                                        FormularioRespuesta respuesta = formularioRespuestaDAC.findById(formGroupResponseFormResponse.getFormulario_respuesta_id());
                                        if (respuesta != null)
                                        {
                                            respuesta.setState_sincronizacion("10000");
                                            respuesta.setState_description_sincronizacion(response.getState_description());
                                            try
                                            {
                                                formularioRespuestaDAC.update(respuesta);
                                            }
                                            catch (IllegalAccessException e)
                                            {
                                                responseConflict = true;
                                            }
                                        }
                                    }
                                }

                                try
                                {
                                    formGroupResponseDAC.update(formGroupResponse);
                                    // Campaign form groups for this group id in state "11000" or
                                    // "11001" are merged ("11001" first) and each is deleted
                                    // through the DAC.
                                    List<CampaignFormGroup> campaignFormGroups = campaignFormGroupDAC.findByStateAndID("11000",String.valueOf(formGroupResponse.getId()));
                                    List<CampaignFormGroup> campaignFormGroups2 = campaignFormGroupDAC.findByStateAndID("11001",String.valueOf(formGroupResponse.getId()));
                                    campaignFormGroups2.addAll(campaignFormGroups);

                                    if (campaignFormGroups2 != null && campaignFormGroups2.size() > 0)
                                    {
                                        for (CampaignFormGroup campaignFormGroup : campaignFormGroups2)
                                        {
                                            campaignFormGroupDAC.deleteForm(campaignFormGroup);
                                        }
                                    }

                                }
                                catch (IllegalAccessException e)
                                {
                                    responseConflict = true;
                                }
                            }
                        }

                    } else
                    {
                        // Online mode: without the finish flag no group request is made, but the
                        // linked rows below are still set to "10000" as long as no conflict
                        // occurred.
                        if (!responseConflict && sendFormGroupOnlineToFinish)
                        {
                            try
                            {
                                if (tokenGroup != null)
                                    ntFormGroup.setFormGroupOnlineToken(tokenGroup);
                                response = createResponseConexion.sendResponses(ntFormGroup);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                responseConflict = true;
                            }
                        }

                        if (!responseConflict)
                        {
                            if (formGroupResponseFormResponses != null && formGroupResponseFormResponses.size() > 0)
                            {
                                for (FormGroupResponseFormResponse groupResponseFormResponse : formGroupResponseFormResponses)
                                {
                                    FormularioRespuesta respuesta = formularioRespuestaDAC.findById(groupResponseFormResponse.getFormulario_respuesta_id());
                                    if (respuesta != null)
                                    {
                                        respuesta.setState_sincronizacion("10000");
                                        // The description is copied only when finishing, because
                                        // only then does a server response exist.
                                        if (sendFormGroupOnlineToFinish)
                                            respuesta.setState_description_sincronizacion(response.getState_description());

                                        try
                                        {
                                            formularioRespuestaDAC.update(respuesta);
                                        }
                                        catch (IllegalAccessException e)
                                        {
                                            responseConflict = true;
                                        }
                                    }
                                }
                            }

                            // Finishing stores the group's server state and description and
                            // removes its "11000" and "11001" campaign form groups, as in the
                            // normal send.
                            if (sendFormGroupOnlineToFinish)
                            {
                                try
                                {
                                    formGroupResponse.setState(String.valueOf(response.getState()));
                                    formGroupResponse.setState_description(response.getState_description());
                                    formGroupResponseDAC.update(formGroupResponse);

                                    List<CampaignFormGroup> campaignFormGroups = campaignFormGroupDAC.findByStateAndID("11000",String.valueOf(formGroupResponse.getId()));
                                    List<CampaignFormGroup> campaignFormGroups2 = campaignFormGroupDAC.findByStateAndID("11001",String.valueOf(formGroupResponse.getId()));
                                    campaignFormGroups2.addAll(campaignFormGroups);

                                    if (campaignFormGroups2 != null && campaignFormGroups2.size() > 0)
                                    {
                                        for (CampaignFormGroup campaignFormGroup : campaignFormGroups2)
                                        {
                                            campaignFormGroupDAC.deleteForm(campaignFormGroup);
                                        }
                                    }

                                }
                                catch (IllegalAccessException e)
                                {
                                    responseConflict = true;
                                }
                            }
                        }
                    }

                    // At most one conflict per group, as in the single-response pass.
                    if (responseConflict)
                        syncResult.stats.numConflictDetectedExceptions++;
                }
            }


            // The last-sync time is recorded whether or not any item failed; only an exception
            // that reaches the outer catch skips it.
            SettingsDAC settingsDAC = new SettingsDAC(getContext());
            settingsDAC.setLastResponsesSyncTime(BaseActivity.getTrueTime(mContext));

            // STATUS_SUCCESS needs all three counters at zero. Any auth or conflict count from any
            // stage, including the session check, turns the final message into STATUS_FAIL.
            if (syncResult.stats.numIoExceptions <= 0 && syncResult.stats.numAuthExceptions <= 0 && syncResult.stats.numConflictDetectedExceptions <= 0)
                broadcastMessage(STATUS_SUCCESS,getContext().getString(R.string.txt_sync_finished));
            else
                broadcastMessage(STATUS_FAIL,getContext().getString(R.string.unknown_error));
        }
        catch (Exception ex)
        {
            // String.valueOf keeps a null exception message from breaking the log call, and the
            // fail broadcast still goes out.
            Log.e("Error",String.valueOf(ex.getMessage()), ex);
            broadcastMessage(STATUS_FAIL,getContext().getString(R.string.unknown_error));
        }
    }

    /**
     * Failures here are swallowed, so a broadcast problem never stops the sync.
     */
    private void broadcastMessage(int status, String message)
    {
        try
        {
            // Builds the same intent shape as the first processing broadcast: BROADCAST_ACTION
            // with a status id and a message.
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ACTION);
            intent.putExtra(EXTRA_SYNC_STATUS_ID,status);
            intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE,message);
            getContext().sendBroadcast(intent);
        } catch (Exception ex)
        {

        }

    }

}
