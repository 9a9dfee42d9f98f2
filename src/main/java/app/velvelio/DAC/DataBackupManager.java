/*
 * Backs up and restores the app's local data. generateBackup hands the work to
 * Utiles.backupDatabase. restore reads a JSON backup file into a BackupDAO, empties the content
 * tables through their DAC classes, refills them from the backup and then resets several settings.
 * While forms are inserted, a map from each form's backup id to its id after insert is built, and
 * notifications are repointed through it before their form ids are applied.
 */
package app.velvelio.DAC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import app.velvelio.entities.BackupDAO;
import app.velvelio.entities.database.CacheDocuments;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.database.Notificaciones;
import app.velvelio.entities.responses.User;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class DataBackupManager extends BaseSQLiteDAC {

    public DataBackupManager(Context context) {
        super(context);
    }

    /**
     * This class works across many tables through other DACs and has no table of its own, so it
     * names none.
     */
    @Override
    protected String getTableName() {
        return null;
    }

    /**
     * Metodo encargado de invocar el respaldo de la base de datos
     * @param usuario Usuario en sesion
     * @param activity Activity
     * @param pdgHilo Progress dialog
     * @return Uri donde fue almacenado el respaldo
     * @throws IOException
     * @throws ParseException
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public Uri generateBackup(User usuario, Activity activity, ProgressDialog pdgHilo) throws IOException, ParseException,
            ExecutionException, InterruptedException {
        return Utiles.backupDatabase(context,usuario,pdgHilo);
    }

    /**
     * Metodo encargado de invocar la restauración de una base de datos
     * @param filePath Ruta de la base de datos a restaurar
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public void restore(String filePath) throws IllegalAccessException, IllegalArgumentException, JsonParseException, JsonMappingException, IOException {
        // Conexion.parseJson maps the file's JSON onto BackupDAO, whose collections drive every
        // loop below, so each collection must be non-null or iterating it throws. Nothing here
        // rolls back, so an exception part-way leaves earlier deletes and inserts in place.
        BackupDAO backupDAO = Conexion.parseJson(new File(filePath), BackupDAO.class);

        SettingsDAC settingsDAC = new SettingsDAC(context);
        CacheDocumentsDAC cacheDocumentsDAC = new CacheDocumentsDAC(context);
        CampaignDAC campaignDAC = new CampaignDAC(context);
        FormularioDAC formularioDAC = new FormularioDAC(context);
        FormularioRespuestaDAC formularioRespuestaDAC = new FormularioRespuestaDAC(context);
        MensajesDAC mensajesDAC = new MensajesDAC(context);
        MenuDAC menuDAC = new MenuDAC(context);
        WkEliminarDAC wkEliminarDAC = new WkEliminarDAC(context);
        NotificacionesDAC notificacionesDAC = new NotificacionesDAC(context);
        ProfileDAC profileDAC = new ProfileDAC(context);

        CampaignFormGroupDAC ntCampaignFormGroupDAC = new CampaignFormGroupDAC(context);
        FormGroupResponseDAC ntFormGroupResponseDAC = new FormGroupResponseDAC(context);
        FormGroupResponseFormResponseDAC ntFormGroupResponseFormResponseDAC = new FormGroupResponseFormResponseDAC(context);

        // Tables are emptied before any insert so restored rows do not mix with existing ones.
        // Settings are not cleared; they are only updated at the end.
        cacheDocumentsDAC.deleteAll();
        campaignDAC.deleteAll();
        formularioDAC.deleteAll();
        formularioRespuestaDAC.deleteAll();
        mensajesDAC.deleteAll();
        menuDAC.deleteAll();
        notificacionesDAC.deleteAll();
        profileDAC.deleteAll();

        ntCampaignFormGroupDAC.deleteAll();
        ntFormGroupResponseDAC.deleteAll();
        ntFormGroupResponseFormResponseDAC.deleteAll();

        for (CacheDocuments cacheDocuments :backupDAO.cacheDocumentsCollection){
            cacheDocumentsDAC.create(cacheDocuments);
        }
        for (Campaign campaign :backupDAO.campaignCollection){
            campaignDAC.create(campaign);
        }
        // Maps each form's id as found in the backup to the id it has after restore. For example,
        // a form stored with id 12 that comes back with id 3 is recorded as 12 to 3.
        Map<Integer, Integer> nuevosIds = new HashMap<>();
        for (Formulario formulario : backupDAO.formularioCollection){
            // Read before create so the backup's id is kept even if create changes the entity's
            // id.
            int idEnt = formulario.getId();
            // Forms whose XML is null are not inserted, and they map to their own unchanged id.
            if (formulario != null && formulario.getXML()!=null) {
                formulario = formularioDAC.create(formulario);
            }
            // If two backup forms share an id, only the first mapping is kept.
            if (!nuevosIds.containsKey(idEnt))
                nuevosIds.put(idEnt, formulario.getId());
        }
        // Actualiza las referencias FK
        for (Notificaciones notificaciones : backupDAO.notificacionesCollection)
            if (nuevosIds.containsKey(notificaciones.getForm_id()))
                notificaciones.setForm_id(nuevosIds.get(notificaciones.getForm_id()));
        for (FormularioRespuesta formularioRespuesta : backupDAO.formularioRespuestaCollection){
            formularioRespuestaDAC.create(formularioRespuesta);
        }
        for (Mensajes mensajes :backupDAO.mensajesCollection){
            mensajesDAC.create(mensajes);
        }

        for (CampaignFormGroup cfg : backupDAO.ntCampaignFormGroup)
            ntCampaignFormGroupDAC.create(cfg);

        for (FormGroupResponse cfr : backupDAO.ntFormGroupResponse)
            ntFormGroupResponseDAC.create(cfr);

        for (FormGroupResponseFormResponse cfrfr : backupDAO.ntFormGroupResponseFormResponse)
            ntFormGroupResponseFormResponseDAC.create(cfrfr);

        // Cleared only after the inserts. The menu and the profile are then restored as single
        // records.
        wkEliminarDAC.deleteAll();
        menuDAC.create(backupDAO.menu);
        profileDAC.create(backupDAO.profile);
        // Notifications are not inserted as rows here; only their form ids, already remapped
        // above, are passed on. A backup form_id of 12 that was mapped to 3 passes 3.
        for (Notificaciones notificaciones :backupDAO.notificacionesCollection){
            notificacionesDAC.addFormToNotifications(notificaciones.getForm_id());
        }

        // Settings are updated last. The backup's token is stored and first sync is flagged. The
        // file-system migration flag is reset to undone and then marked done only if
        // hasMigrateFileSystemEnabled reports it enabled.
        settingsDAC.setToken(backupDAO.token);
        settingsDAC.setFirstSync(true);
        settingsDAC.setMigrateFileSystemUndone();
        if(settingsDAC.hasMigrateFileSystemEnabled()){
            settingsDAC.setMigrateFileSystemDone();
        }
    }

}
