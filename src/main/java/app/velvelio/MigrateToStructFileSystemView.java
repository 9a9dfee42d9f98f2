/*
 * Shows the records that the file-system structure migration would leave incomplete, and runs that
 * migration on request. onCreate wires the close and accept buttons. It then calls
 * loadIncompleteData, which fills three lists (campaign drafts, form-group drafts in two states
 * and pending responses) through loadRecyclerView and hides any section that ends up empty. The
 * accept button calls executeMigrationToStructFileSystem. That method starts an AsyncTask which,
 * behind a non-cancelable progress dialog, reads forms, campaigns, form groups, responses, the
 * last menu, all messages and the last profile, and writes each one back through its DAC. When the
 * task finishes it marks the migration done in settings and closes the screen.
 */
package app.velvelio;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormularioDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.MensajesDAC;
import app.velvelio.DAC.MenuDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.entities.GenericItemRecycleView;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.database.Menu;
import app.velvelio.entities.database.Profile;
import app.velvelio.helpers.AdapterRecycleListGeneric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * View que muestra advertencias sobre la migración de la estructura del sistema de archivos.
 * Muestra los items que han quedado incompletos.
 *
 */

public class MigrateToStructFileSystemView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        this.setContentView(R.layout.migrate_to_struct_file_system_warning);

        Button btnExitFrom = findViewById(R.id.button_close_migrate_struct);
        RecyclerView borradoresFormRecycle = findViewById(R.id.recycler_borradores_formularios_list);
        RecyclerView borradoresFormularioGrupoRecycle = findViewById(R.id.recycler_borradores_grupos_formularios_list);
        RecyclerView respuestasPendientesRecycle = findViewById(R.id.recycler_responses_migrate_list);
        LinearLayout sectionBorradorForm = findViewById(R.id.layout_borradores_migrate);
        LinearLayout sectionBorradorFormularioGrupo = findViewById(R.id.layout_borradores_grupos_migrate);
        LinearLayout sectionRespuestas = findViewById(R.id.layout_responses_migrate);

        btnExitFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through exitFromView, which only finishes the activity, so nothing
                // is migrated or flagged.
                exitFromView(v);
            }
        });

        Button btnAcceptAndContinue = findViewById(R.id.button_open_migrate_struct);

        btnAcceptAndContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method declares InterruptedException because its error path sleeps two
                // seconds. onClick cannot declare a checked exception, so it is rethrown unchecked
                // here.
                try {
                    executeMigrationToStructFileSystem(v);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Runs after both buttons are wired. loadIncompleteData looks up the accept button again
        // and may disable it, which overrides the default enabled state from the layout.
        loadIncompleteData(borradoresFormRecycle,
                sectionBorradorForm,
                borradoresFormularioGrupoRecycle,
                sectionBorradorFormularioGrupo,
                respuestasPendientesRecycle,
                sectionRespuestas);
    }

    /**
     * Carga en las listas los borradores y las respuestas pendientes, ocultando las secciones vacías
     */
    public void loadIncompleteData(RecyclerView recycleBorradoresCampanas,
                                   LinearLayout layourBorradoresCampanas,
                                   RecyclerView recyleBorradoresGruposFormulario,
                                   LinearLayout layourBorradoresGruposFormulario,
                                   RecyclerView recycleRespuestasPendientes,
                                   LinearLayout layourRespuestasPendientes
                                ){

        // Both draft lists share the save icon, and pending responses get the cloud-warning icon,
        // so the three kinds of row can be told apart at a glance.
        Drawable icoBorradores = getResources().getDrawable(R.drawable.menu_save);
        Drawable icoRespuestas = getResources().getDrawable(R.drawable.cloud_warning);

        CampaignDAC campaignDAC = new CampaignDAC(this);
        List<Campaign> campanasBorrador = campaignDAC.findAll(false);
        ArrayList<GenericItemRecycleView> itemsBorradoresForm = new ArrayList<>();

        CampaignFormGroupDAC campaignFormGroupDAC = new CampaignFormGroupDAC(this);
        ArrayList<GenericItemRecycleView> itemsBorradoresGrupoForm = new ArrayList<>();

        FormularioRespuestaDAC formRespuestaDAC = new FormularioRespuestaDAC(this);
        // Only responses that findPendientes returns go to the third section; they feed the same
        // row format as the drafts.
        List<FormularioRespuesta> respuestasPendientes = formRespuestaDAC.findPendientes();
        ArrayList<GenericItemRecycleView> itemsRespuestasPendientes = new ArrayList<>();

        ArrayList<GenericItemRecycleView> itemsCampanasEnviadas = new ArrayList<>();
        ArrayList<GenericItemRecycleView> itemsGruposFormulariosEnviadas = new ArrayList<>();
        List<CampaignFormGroup> gruposFormulariosBorra;
        List<CampaignFormGroup> gruposFormulariosBorrador;

        // findByState declares ParseException. Any failure is rethrown unchecked and ends onCreate
        // with an uncaught exception instead of showing an empty section.
        try {
            gruposFormulariosBorra = campaignFormGroupDAC.findByState(
                    "11001"
            );

            gruposFormulariosBorrador = campaignFormGroupDAC.findByState(
                    "11000"
            );

        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // addAll appends to the "11000" list, so rows show the "11000" groups first, then the
        // "11001" groups.
        gruposFormulariosBorrador.addAll(gruposFormulariosBorra);

        // One formatter serves all three lists in the device's default zone. A record created on
        // day 3 of month 5 at 14:07 local time prints as 03/05/ followed by the four-digit year
        // and 14:07, then " - " and the record's name.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        formatter.setTimeZone(TimeZone.getDefault());

        // A null or empty result skips building rows and attaching an adapter, so the list keeps
        // no adapter at all.
        if(campanasBorrador!=null && campanasBorrador.size()>0){

            for(Campaign borradorCampana: campanasBorrador){
                itemsBorradoresForm.add(
                    new GenericItemRecycleView(formatter.format(borradorCampana.getCreatedAt())
                        + " - "
                        + borradorCampana.getCampaignName(),
                        icoBorradores,
                        null,
                        null,
                        null,
                        null
                    )
                );
            }

            loadRecyclerView(recycleBorradoresCampanas, itemsBorradoresForm);
        }

        // The test is on the built row list rather than the query result, so both a null and an
        // empty query hide the section.
        if(itemsBorradoresForm.isEmpty()){
            layourBorradoresCampanas.setVisibility(View.GONE);
        }

        // The merged list holds both state groups, so one section covers them and it is hidden
        // only when neither state has rows.
        if(gruposFormulariosBorrador!=null && gruposFormulariosBorrador.size()>0){

            for(CampaignFormGroup grupoFormsBorrador: gruposFormulariosBorrador){
                itemsBorradoresGrupoForm.add(
                    new GenericItemRecycleView(formatter.format(grupoFormsBorrador.getCreated_at())
                        + " - "
                        + grupoFormsBorrador.getTitulo(),
                        icoBorradores,
                        null,
                        null,
                        null,
                        null
                    )
                );
            }

            loadRecyclerView(recyleBorradoresGruposFormulario, itemsBorradoresGrupoForm);
        }

        if(itemsBorradoresGrupoForm.isEmpty()){
            layourBorradoresGruposFormulario.setVisibility(View.GONE);
        }

        // Each pending response row shows its creation time and its form's name, in the same
        // format as the drafts.
        if(respuestasPendientes!=null && respuestasPendientes.size()>0){

            for(FormularioRespuesta respPendiente: respuestasPendientes){
                itemsRespuestasPendientes.add(
                        new GenericItemRecycleView(formatter.format(respPendiente.getCreatedAt())
                                + " - "
                                + respPendiente.getFormularioName(),
                                icoRespuestas,
                                null,
                                null,
                                null,
                                null
                        )
                );
            }

            loadRecyclerView(recycleRespuestasPendientes, itemsRespuestasPendientes);
        }

        if(itemsRespuestasPendientes.isEmpty()){
            layourRespuestasPendientes.setVisibility(View.GONE);
        }

        // When all three lists are empty, the whole layoutActions container is hidden. Otherwise
        // the accept button stays visible but is disabled, tinted with the light background color
        // and given the disabled icon, so it cannot be pressed while drafts or pending responses
        // remain.
        if(itemsBorradoresForm.isEmpty() && itemsBorradoresGrupoForm.isEmpty() && itemsRespuestasPendientes.isEmpty()){

            ConstraintLayout conContrainerActions = findViewById(R.id.layoutActions);
            conContrainerActions.setVisibility(View.GONE);

        }else{
            Button btnContinuar = findViewById(R.id.button_open_migrate_struct);
            btnContinuar.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.lightAppBackgroundBtn)));
            btnContinuar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.disabled_white_velvelio,0,0,0);
            btnContinuar.setEnabled(false);

        }
    }

    /**
     * Carga el recycle view {@param recycleList} con la lista de items {@param itemsToAdd}
     */
    public void loadRecyclerView(RecyclerView recycleList, ArrayList<GenericItemRecycleView> itemsToAdd){

        // Each call sets a new vertical layout manager and adds one more divider decoration.
        // Calling this twice on the same list would stack two dividers, so each list is loaded at
        // most once per onCreate.
        recycleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycleList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The adapter receives the caller's list object itself; the remaining arguments are
        // options defined by AdapterRecycleListGeneric.
        AdapterRecycleListGeneric itemsRecycleAdapter = new AdapterRecycleListGeneric(
                itemsToAdd,
                false,
                false,
                40,
                40,
                false
        );
        recycleList.setAdapter(itemsRecycleAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, the same as the close button, and leaves the migration
        // state untouched.
        finish();
    }

    /**
     * Cierra la view
     */
    public void exitFromView(View v){
        this.finish();
    }

    /**
     * Ejecuta el proceso de migración
     */
    public void executeMigrationToStructFileSystem(View v) throws InterruptedException {

        // The messages are declared without a value and assigned exactly once inside the try, so
        // they stay effectively final and the anonymous AsyncTask can capture them; the same holds
        // for progress.
        String startMigrationMsg;
        String finishMigrationMsg;
        String migrateBorradoresMsg;
        String migrateBorradoresFormGrupoMsg;
        String migrateRespuestaPendientesMsg;
        String migrateFormulariosMsg;
        String migrateMenuMsg;
        String migrateMensajeMsg;
        String migrateProfileMsg;
        ProgressDialog progress = new ProgressDialog(this);
        // The dialog cannot be closed by the back key or by touching outside it, so the user waits
        // until onPostExecute dismisses it.
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        try {

            // All texts are read from resources on the UI thread before the task starts, so
            // doInBackground only concatenates them with counters.
            startMigrationMsg = getResources().getString(R.string.start_migration_file_system_struct);
            finishMigrationMsg = getResources().getString(R.string.finish_migration_file_system_struct);
            migrateBorradoresMsg = getResources().getString(R.string.migrate_drafts_file_system_struct);
            migrateBorradoresFormGrupoMsg = getResources().getString(R.string.migrate_drafts_form_group_file_system_struct);
            migrateRespuestaPendientesMsg = getResources().getString(R.string.migrate_responses_file_system_struct);
            migrateFormulariosMsg = getResources().getString(R.string.migrate_forms_file_system_struct);
            migrateMenuMsg = getResources().getString(R.string.migrate_menu_file_system_struct);
            migrateMensajeMsg = getResources().getString(R.string.migrate_message_file_system_struct);
            migrateProfileMsg = getResources().getString(R.string.migrate_profile_file_system_struct);

            // The task takes no input, publishes String progress messages and returns no result.
            AsyncTask<Void, String, Void> migrateToStructFileSystemTask = new AsyncTask<Void, String, Void>() {

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread before doInBackground, so the dialog is
                    // visible before the first record is touched.
                    progress.setMessage(startMigrationMsg);
                    progress.show();
                }

                @Override
                protected Void doInBackground(Void... params) {

                    // settings is inherited from BaseActivity. When hasFirstSync(false) is false,
                    // no record is read or written, yet onPostExecute still runs and marks the
                    // migration done.
                    if(settings.hasFirstSync(false)){

                        String currentProcessMigrationMsg;

                        FormularioDAC formularioDAC = new FormularioDAC(getBaseContext());
                        List<Integer> idsFormularios = formularioDAC.findAllIds();

                        int numFormularioProcesados;

                        // A null or empty id list skips the forms step entirely, and the steps
                        // after it still run.
                        if(idsFormularios!=null && !idsFormularios.isEmpty()){

                            List<Formulario> formularioListParseToLowerCaseProcessChunk;
                            List<Integer> idsChunk;
                            numFormularioProcesados = 0;
                            int CHUNK_SIZE_FORMULARIOS = 10;

                            // The ids are processed in chunks of ten. With 23 ids, i takes the
                            // values 0, 10 and 20, giving sublists [0,10), [10,20) and [20,23);
                            // Math.min keeps the last end at the list size.
                            for (int i = 0; i < idsFormularios.size(); i += CHUNK_SIZE_FORMULARIOS) {
                                idsChunk = idsFormularios.subList(i, Math.min(i + CHUNK_SIZE_FORMULARIOS, idsFormularios.size()));

                                try {
                                    // Any exception while loading or writing a chunk of forms,
                                    // including the RuntimeException that wraps
                                    // IllegalAccessException from update, is only printed, and the
                                    // loop goes on with the next chunk. If findByIds fails, that
                                    // chunk is not counted, so the shown count can stop below the
                                    // total.
                                    formularioListParseToLowerCaseProcessChunk = formularioDAC.findByIds(idsChunk, false);

                                    if(formularioListParseToLowerCaseProcessChunk!=null && !formularioListParseToLowerCaseProcessChunk.isEmpty()){

                                        for(Formulario formularioLCaseItemRestore: formularioListParseToLowerCaseProcessChunk){
                                            numFormularioProcesados++;

                                            try {
                                                // With message M, the third of 23 forms shows "M (3
                                                // / 23)". The total is the id count, not the number
                                                // of rows that findByIds actually returned.
                                                currentProcessMigrationMsg = migrateFormulariosMsg + " (" + numFormularioProcesados + " / " + idsFormularios.size() + ")";
                                                publishProgress(currentProcessMigrationMsg);
                                                formularioDAC.update(formularioLCaseItemRestore);
                                            } catch (IllegalAccessException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }

                        // Formularios procesados

                        CampaignDAC campaignDAC = new CampaignDAC(getBaseContext());
                        // Unlike the forms step, any exception in a campaign chunk is rethrown
                        // unchecked. This ends doInBackground, so the later steps are skipped and
                        // onPostExecute, which marks the migration done, is not reached.
                        List<Integer> idsCampanas = campaignDAC.findAllIds();

                        int numBorradoresProcesados;

                        if(idsCampanas!=null && !idsCampanas.isEmpty()){

                            List<Campaign> borradoresListParseToLowerCaseProcessChunk;
                            List<Integer> idsChunk;
                            numBorradoresProcesados = 0;
                            int CHUNK_SIZE_BORRADORES_FORMULARIOS = 10;

                            for (int i = 0; i < idsCampanas.size(); i += CHUNK_SIZE_BORRADORES_FORMULARIOS) {

                                idsChunk = idsCampanas.subList(i, Math.min(i + CHUNK_SIZE_BORRADORES_FORMULARIOS, idsCampanas.size()));

                                try {
                                    borradoresListParseToLowerCaseProcessChunk = campaignDAC.findByIds(idsChunk, false);

                                    if(borradoresListParseToLowerCaseProcessChunk!=null && !borradoresListParseToLowerCaseProcessChunk.isEmpty()){

                                        for(Campaign itemLCaseRestore: borradoresListParseToLowerCaseProcessChunk){
                                            numBorradoresProcesados++;

                                            currentProcessMigrationMsg = migrateBorradoresMsg + " (" + numBorradoresProcesados + " / " + idsCampanas.size() + ")";
                                            publishProgress(currentProcessMigrationMsg);
                                            // Campaigns are written back through edit, while every
                                            // other type goes through update.
                                            campaignDAC.edit(itemLCaseRestore);
                                        }
                                    }
                                }catch (Exception e){
                                    throw new RuntimeException(e);
                                }
                            }
                        }

                        // Borradores de formularios procesados

                        CampaignFormGroupDAC campaignFormGroupDAC = new CampaignFormGroupDAC(getBaseContext());
                        List<Integer> idsGruposFormularios = campaignFormGroupDAC.findAllIds();

                        int numGruposFormulariosProcesados;

                        if(idsGruposFormularios!=null && !idsGruposFormularios.isEmpty()){

                            List<CampaignFormGroup> gruposFormulariosListParseToLowerCaseProcessChunk;
                            List<Integer> idsChunk;
                            numGruposFormulariosProcesados = 0;
                            int CHUNK_SIZE_GRUPOS_FORMULARIOS = 10;

                            for (int i = 0; i < idsGruposFormularios.size(); i += CHUNK_SIZE_GRUPOS_FORMULARIOS) {
                                idsChunk = idsGruposFormularios.subList(i, Math.min(i + CHUNK_SIZE_GRUPOS_FORMULARIOS, idsGruposFormularios.size()));

                                // Form groups are loaded with the flag first and the ids second,
                                // and this load has no try around it. Only IllegalAccessException
                                // from update is caught and rethrown; anything else propagates as
                                // it is.
                                gruposFormulariosListParseToLowerCaseProcessChunk = campaignFormGroupDAC.findAllByIds(false, idsChunk);

                                if(gruposFormulariosListParseToLowerCaseProcessChunk!=null && !gruposFormulariosListParseToLowerCaseProcessChunk.isEmpty()){

                                    for(CampaignFormGroup itemLCaseRestore: gruposFormulariosListParseToLowerCaseProcessChunk){
                                        numGruposFormulariosProcesados++;

                                        try {
                                            currentProcessMigrationMsg = migrateBorradoresFormGrupoMsg + " (" + numGruposFormulariosProcesados + " / " + idsGruposFormularios.size() + ")";
                                            publishProgress(currentProcessMigrationMsg);
                                            campaignFormGroupDAC.update(itemLCaseRestore);
                                        } catch (IllegalAccessException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }
                            }
                        }

                        // Borradores de grupo de formularios procesados

                        FormularioRespuestaDAC formularioRespuestaDAC = new FormularioRespuestaDAC(getBaseContext());
                        List<Integer> idRespuestas = formularioRespuestaDAC.findAllIds();

                        int numRespProcesadas;

                        if(idRespuestas!=null && !idRespuestas.isEmpty()){

                            List<FormularioRespuesta> respuestasListParseToLowerCaseProcessChunk;
                            List<Integer> idsChunk;
                            numRespProcesadas = 0;
                            int CHUNK_SIZE_RESPUESTAS = 10;

                            for (int i = 0; i < idRespuestas.size(); i += CHUNK_SIZE_RESPUESTAS) {
                                idsChunk = idRespuestas.subList(i, Math.min(i + CHUNK_SIZE_RESPUESTAS, idRespuestas.size()));

                                try {
                                    // Responses follow the same chunk, count and rewrite pattern.
                                    // IllegalAccessException from either the load or the update
                                    // aborts the task.
                                    respuestasListParseToLowerCaseProcessChunk = formularioRespuestaDAC.findAllByIds(false, idsChunk);

                                    if(respuestasListParseToLowerCaseProcessChunk!=null && !respuestasListParseToLowerCaseProcessChunk.isEmpty()){

                                        for(FormularioRespuesta itemLCaseRestore: respuestasListParseToLowerCaseProcessChunk){
                                            numRespProcesadas++;

                                            currentProcessMigrationMsg = migrateRespuestaPendientesMsg + " (" + numRespProcesadas + " / " + idRespuestas.size() + ")";
                                            publishProgress(currentProcessMigrationMsg);
                                            formularioRespuestaDAC.update(itemLCaseRestore);
                                        }
                                    }

                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                        //Formularios respuesta procesados

                        MenuDAC menuDAC = new MenuDAC(getBaseContext());

                        try {
                            // Only the menu returned by getLastMenu is rewritten. When it is null,
                            // no progress message is published and nothing is written.
                            Menu lastMenu = menuDAC.getLastMenu();

                            if(lastMenu!=null){
                                publishProgress(migrateMenuMsg);
                                menuDAC.update(lastMenu);
                            }

                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }

                        // Menu procesado

                        MensajesDAC mensajesDAC = new MensajesDAC(getBaseContext());
                        // Messages are loaded in one call rather than in chunks, so the progress
                        // total is the size of this list.
                        List<Mensajes> mensajesListLowerToCaseChunk = mensajesDAC.findAll();

                        int numMsgProcesados;

                        if(mensajesListLowerToCaseChunk!=null && !mensajesListLowerToCaseChunk.isEmpty()){

                            numMsgProcesados = 0;

                            for(Mensajes mensajeItem: mensajesListLowerToCaseChunk){
                                numMsgProcesados++;

                                try {
                                    currentProcessMigrationMsg = migrateMensajeMsg + " (" + numMsgProcesados + " / " + mensajesListLowerToCaseChunk.size() + ")";
                                    publishProgress(currentProcessMigrationMsg);
                                    mensajesDAC.update(mensajeItem);
                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                }

                            }
                        }

                        // Mensajes procesados

                        ProfileDAC profileDAC = new ProfileDAC(getBaseContext());
                        // Only the profile returned by getLast is rewritten, and a null profile is
                        // skipped without a progress message.
                        Profile profile = profileDAC.getLast();

                        if(profile!=null){
                            try {
                                publishProgress(migrateProfileMsg);
                                profileDAC.update(profile);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        //  Perfil procesado
                    }

                    // No result is needed; onPostExecute relies only on the task finishing
                    // normally.
                    return null;
                }

                // Runs on the UI thread once for each publishProgress call. Every call passes
                // exactly one string, so only the first element is read.
                protected void onProgressUpdate(String... progressUpdateMessage) {
                    progress.setMessage(progressUpdateMessage[0]);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The done flag is stored before the dialog is dismissed and the screen is
                    // closed through exitFromView.
                    settings.setMigrateFileSystemDone();
                    progress.setMessage(finishMigrationMsg);
                    progress.dismiss();
                    exitFromView(v);
                }

            };
            // execute returns at once, so the click handler finishes while the task keeps running
            // in the background.
            migrateToStructFileSystemTask.execute();

        } catch (Exception e) {
            // This catch covers resource lookups, task construction and execute. It shows the
            // unknown-error text, blocks the calling thread for two seconds, closes the view and
            // marks the migration undone.
            progress.setMessage(getStringRes(R.string.unknown_error));
            Thread.sleep(2000);
            exitFromView(v);
            settings.setMigrateFileSystemUndone();
        }
    }


}
