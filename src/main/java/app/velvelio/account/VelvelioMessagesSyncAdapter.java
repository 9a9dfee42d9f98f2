/*
 * Runs on the thread the sync framework gives it. It broadcasts a processing status, fetches the
 * server's messages with the saved token, and stores each one whose id matches no stored message.
 * Failures are counted in SyncResult's stats. The last sync time is saved whatever the outcome,
 * and one final broadcast reports success or failure according to syncResult.hasError.
 */
package app.velvelio.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.MensajesDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.R;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.services.AuthExceptionBroadcastReceiver;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.SincronizacionConexion;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;

import java.io.IOException;
import java.util.List;

/**
 * Sincronización de mensajes (authority app.velvelio.messages): trae los mensajes del servidor como
 * la primera descarga (AsyncDataSynchronization.messagesSynchronization) y agrega los que no están
 * guardados. Avisa el avance y el resultado en BROADCAST_ACTION.
 */
public class VelvelioMessagesSyncAdapter extends AbstractThreadedSyncAdapter {
    /** The sync message broadcast action. */
    public static String BROADCAST_ACTION = "broadcast_messages";
    /** Extra parameter in the intent to identify the current sync status id. */
    public static String EXTRA_SYNC_STATUS_ID = "status_id";
    /** Extra parameter in the intent to identify the current sync status message. */
    public static String EXTRA_SYNC_STATUS_MESSAGE = "sync_status_message";

    /** Constant to identify status. */
    public static int STATUS_PROCESSING = 2;
    public static int STATUS_SUCCESS = 9;
    public static int STATUS_FAIL = 10;

    public VelvelioMessagesSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Read for the request token and the owner of each new row, and written for the sync time.
        SettingsDAC settings = new SettingsDAC(getContext());
        // Sent before the request, so listeners hear of the sync even when it then fails.
        enviarEstado(STATUS_PROCESSING, getContext().getString(R.string.txt_getting_messages));
        try {
            MensajesDAC mensajesDAC = new MensajesDAC(getContext());
            List<NtMessage> mensajesServidor = new SincronizacionConexion(getContext()).requestMessages(settings.getToken());
            // The stored messages are read once, before the loop, so two server messages with the
            // same id in one answer are both added.
            List<Mensajes> guardados = mensajesDAC.findAll();
            for (NtMessage message : mensajesServidor) {
                boolean repetido = false;
                // Every server message is compared with every stored one. Example: server ids 4
                // and 7 with 4 already stored create only message 7.
                for (Mensajes guardado : guardados) {
                    NtMessage anterior = guardado.getMessage();
                    // A stored row whose message cannot be obtained never counts as a match.
                    if (anterior != null && anterior.getMessageId() == message.getMessageId()) {
                        repetido = true;
                    }
                }
                if (!repetido) {
                    Mensajes mensaje = new Mensajes();
                    // The server's release date becomes the row's creation date, and every new row
                    // starts active.
                    mensaje.setCreatedAt(message.getMessageReleaseDate());
                    mensaje.setIs_active(true);
                    mensaje.setTokenUser(settings.getToken());
                    // The whole server message is kept as JSON text, written by
                    // Conexion.writeJson.
                    mensaje.setXML(Conexion.writeJson(message));
                    // No DataSync row belongs to a background sync, so the id is stored as 0.
                    mensaje.setData_sync_id(0);
                    mensajesDAC.create(mensaje);
                }
            }
        } catch (NotAuthorizedException e) {
            // An auth failure counts as a hard error in SyncResult, so the end of this method
            // reports failure.
            syncResult.stats.numAuthExceptions++;
            // Avisamos del error de autenticación
            getContext().sendBroadcast(new Intent(AuthExceptionBroadcastReceiver.BROADCAST_ACTION));
            e.printStackTrace();
        } catch (IOException | NoInternetConnection | IllegalStateException | NullResponseStateException
                | NoStableConnectionException e) {
            // Connection and response problems count as soft errors in SyncResult.
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as one from the database or from writing the JSON, is
            // counted as a conflict, which is a hard error.
            syncResult.stats.numConflictDetectedExceptions++;
            e.printStackTrace();
        }
        // Saved after failures too, using the time that BaseActivity.getTrueTime gives.
        settings.setLastMessagesSyncTime(BaseActivity.getTrueTime(getContext()));
        // Any counter raised above makes hasError true. Every kind of error therefore ends in the
        // same FAIL broadcast with a generic message.
        if (syncResult.hasError()) {
            enviarEstado(STATUS_FAIL, getContext().getString(R.string.unknown_error));
        } else {
            enviarEstado(STATUS_SUCCESS, getContext().getString(R.string.txt_sync_finished));
        }
    }

    private void enviarEstado(int estado, String mensaje) {
        // The intent names only an action, so every receiver registered for broadcast_messages
        // gets it.
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTRA_SYNC_STATUS_ID, estado);
        intent.putExtra(EXTRA_SYNC_STATUS_MESSAGE, mensaje);
        getContext().sendBroadcast(intent);
    }
}
