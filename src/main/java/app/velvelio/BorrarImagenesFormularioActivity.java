/*
 * Deletes photo files that no saved response refers to, but only when four counts are zero:
 * pending form responses, form-group responses in state 10002, campaigns, and campaign form groups
 * in state 11001. When they are, deleteImages builds a keep-list from the completed responses plus
 * the responses that findPendientesVisitaBorrador returns for campaign form groups in state 11000.
 * It then deletes each file in the photo directory whose path matches no input answer in that
 * list. The DAC fields are set in onCreate and read by the background task.
 */
package app.velvelio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import java.io.File;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

public class BorrarImagenesFormularioActivity extends BaseMenuMasItems {

    /**
     * Created once in onCreate with this activity as context and then used by the background task
     * in deleteImages.
     */
    FormularioRespuestaDAC responseDAO;
    FormGroupResponseDAC formGroupResponseDAC;
    CampaignFormGroupDAC campaignFormGroupDAC;
    FormGroupResponseFormResponseDAC formGroupResponseFormDac;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.borrar_imagenes_formulario);
        TextView title = findViewById(R.id.mainTitle);
        title.setText(R.string.txt_delete_images_form);


        context = this;
        responseDAO = new FormularioRespuestaDAC(context);
        formGroupResponseDAC = new FormGroupResponseDAC(context);
        campaignFormGroupDAC = new CampaignFormGroupDAC(context);
        formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(context);

    }

    /**
     * The task returns null on success and "error" when something is pending or a campaign form
     * group lookup throws. It returns "error 2"
     * when the form-group lookup throws. onPostExecute shows the success toast for anything other
     * than "error".
     */
    public void deleteImages(View view) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                int formasPendientes = 0;
                int formGroupPendientes = 0;
                String result = null;

                // Each list is used only for its size; any nonzero count ends the task with
                // "error" and no file is deleted.
                List<FormularioRespuesta> formularios = responseDAO.findPendientes();
                formasPendientes = formularios.size();

                List<FormGroupResponse> listFormGroupResponse = null;
                try {
                    listFormGroupResponse = formGroupResponseDAC.findByState("10002");
                } catch (Exception e) {
                    return "error 2";
                }

                formGroupPendientes = listFormGroupResponse.size();

                // Only the number of campaigns matters; any stored campaign blocks deletion.
                CampaignDAC campaignDAO = new CampaignDAC(context);
                int countCampaign = campaignDAO.count();

                int countCampaignFormGroups = 0;
                int countCampaignFormGroupPendiente  = 0;
                List<CampaignFormGroup> listCampaignFormGroup = null;
                List<CampaignFormGroup> listCampaignFormGroupPendiente = null;
                // On ParseException the task ends with "error" before any file is touched.
                try {

                    listCampaignFormGroup = campaignFormGroupDAC.findByState("11000");
                    listCampaignFormGroupPendiente = campaignFormGroupDAC.findByState("11001");
                    countCampaignFormGroups = listCampaignFormGroup.size();
                    countCampaignFormGroupPendiente = listCampaignFormGroupPendiente.size();
                } catch (ParseException e) {
                    e.printStackTrace();
                    return "error";
                }

                // All four counts must be zero; e.g. one pending response with no campaigns still
                // sends control to the else branch and the error toast.
                if (formasPendientes == 0 && formGroupPendientes == 0 && countCampaign == 0 && countCampaignFormGroupPendiente == 0) {
                    // Completed responses start the keep-list; their input answers protect files
                    // from deletion.
                    List<FormularioRespuesta> listAllFormularioRespuesta = responseDAO.findRealizadas();

                    // Campaign form groups in state 11000 are not counted as pending, but their
                    // linked responses are added so that their files are kept too.
                    if (listCampaignFormGroup != null && countCampaignFormGroups > 0 ) {

                        for (CampaignFormGroup campaignFormGroup : listCampaignFormGroup) {
                            List<FormGroupResponseFormResponse> listFormGroupResponseFormResponse = null;

                            try {
                                // The campaign form group's id_form_group value is the id used to
                                // look up the linked response rows.
                                listFormGroupResponseFormResponse = formGroupResponseFormDac.findByIdFormGroupResponse(campaignFormGroup.getId_form_group().intValue());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                return "error";
                            }
                            if (listFormGroupResponseFormResponse != null) {
                                for (FormGroupResponseFormResponse formGroupResponseFormResponse : listFormGroupResponseFormResponse) {
                                    // Each link row's response id yields further responses, which
                                    // are appended to the same keep-list.
                                    List<FormularioRespuesta> formsPendientesVisita = responseDAO.findPendientesVisitaBorrador(formGroupResponseFormResponse.getFormulario_respuesta_id().intValue());
                                    listAllFormularioRespuesta.addAll(formsPendientesVisita);
                                }
                            }
                        }
                    }

                    File importantFilesDir = null;
                    // Above API 29 the app-specific external Pictures directory is used, which is
                    // null when shared storage is unavailable; on older versions the path from
                    // Utiles.getUrlFoto is created with mkdirs if it is missing.
                    if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ){
                        importantFilesDir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
                    }else {
                        importantFilesDir = new File(Utiles.getUrlFoto());
                        importantFilesDir.mkdirs();
                    }

                    if(importantFilesDir!=null) {
                        // listFiles returns null when the path is not a readable directory, and
                        // then nothing is deleted.
                        File[] listFiles = importantFilesDir.listFiles();

                        if(listFiles!=null) {
                            int listCount = listFiles.length;
                            for (int j = 0; j < listCount; j++) {
                                // Starts true, so a file is deleted unless some response claims
                                // it.
                                boolean doDeleteNoReboot = true;
                                // a file referenced by a response is kept
                                Iterator<FormularioRespuesta> iterator = listAllFormularioRespuesta.iterator();
                                while (iterator.hasNext()) {
                                    FormularioRespuesta listAllFormularioRespuestaItem = iterator.next();

                                    try {
                                        NtFormUserResponse fur = null;
                                        // The stored text is parsed as JSON into a user response,
                                        // whose input answer list is compared with the file path.
                                        fur = Conexion.parseJson(new String(listAllFormularioRespuestaItem.getXML().getBytes(), "UTF-8"), NtFormUserResponse.class);
                                        if (fur.getInputResponseList() != null && !fur.getInputResponseList().isEmpty()) {
                                            for (NtFormInputUserResponse inputResponse : fur.getInputResponseList()) {
                                                // A file is kept only when its full path exactly
                                                // equals an input answer.
                                                if (listFiles[j].getPath().equals(inputResponse.getInput_respuesta())) {
                                                    doDeleteNoReboot = false;
                                                    // break leaves only the input loop; the remaining
                                                    // responses are still parsed, but once the flag is
                                                    // false nothing sets it back to true.
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A response that cannot be parsed protects no file; the
                                        // remaining responses are still checked.
                                        e.printStackTrace();
                                    }
                                }

                                // For example, with files p1.jpg and p2.jpg in the directory and
                                // one kept response whose input answer is the full path of p1.jpg,
                                // only p2.jpg is deleted; the boolean from delete is ignored.
                                if (doDeleteNoReboot) {
                                    listFiles[j].delete();
                                }
                            }
                        }
                    }
                } else
                    result = "error";

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result!=null && result.equals("error")){
                    makeToast(R.string.error_delete_images_form).show();
                }else
                    makeToast(R.string.exito_delete_images_form).show();
            }

        }.execute();
    }

    /**
     * Closes the screen with RESULT_OK and an empty Intent, applying the slide-out animation.
     */
    public void volver(View view) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
        finish();
    }
}
