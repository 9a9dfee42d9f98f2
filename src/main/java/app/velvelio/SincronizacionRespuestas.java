/*
 * Shows the pending form responses and lets the user ask Android's sync framework to upload them.
 * ResponsesLoader reads the pending responses in the background and adds one row per response to
 * lista, or a single placeholder row when there are none. syncAll requests an expedited manual
 * sync for the responses authority and shows status broadcasts on button1. A status observer,
 * registered between onResume and onPause, shows a pending label. Leaving the screen, and opening
 * a row's submit response, both wait until every task in hilos has finished.
 */
package app.velvelio;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.account.VelvelioResponseSyncAdapter;
import app.velvelio.async.AsyncResponseSynchorization;
import app.velvelio.entities.database.FormularioRespuesta;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * @deprecated
 * Actividad obsoleta que le daba la posibilidad al usuario de sincronizar sus respuestas.
 */
@Deprecated
public class SincronizacionRespuestas extends BaseMenuMasItems {

    /**
     * Container that receives one inflated row per response.
     */
    LinearLayout lista;
    /**
     * Tasks checked by isSyncRunning; an empty list counts as no sync running.
     */
    ArrayList<app.velvelio.async.AsyncResponseSynchorization> hilos;
    /**
     * Handle returned by addStatusChangeListener; onPause needs it to remove the same listener.
     */
    Object handleSyncObserver;

    SyncStatusObserver status = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(final int which) {
            // Views can only be changed on the UI thread, so the refresh is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSyncStatus();
                }
            });
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincronizacion_respuestas);
        hilos = new ArrayList<>();
        ((TextView) findViewById(R.id.mainTitle)).setText(R.string.txt_response_sync);
        lista = (LinearLayout) findViewById(R.id.lista);
        new ResponsesLoader().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mask combines both types, so changes in pending and in active sync state both reach
        // the observer.
        handleSyncObserver = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING
                | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE
                , status);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume adds the listener again.
        ContentResolver.removeStatusChangeListener(handleSyncObserver);
    }

    public void syncAll(View thisButton) {
        //Creamos una instancia de nuestro NotificationManager para cancelar la notificación de respuestas pendientes.
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(2);

        thisButton.setEnabled(false);
        Account account = getSettings().getAccount();
        Bundle settingsBundle = new Bundle();
        // The manual and expedited extras ask the framework to run this sync right away, as a user
        // request.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(account, "app.velvelio.responses", settingsBundle);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Button b = (Button) findViewById(R.id.button1);
                        // The status text sent with each broadcast replaces the button label.
                        b.setText(intent.getStringExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                    }
                });
            }
        };

        // The flags form of registerReceiver exists from API 26, so older versions use the plain
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION), RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(VelvelioResponseSyncAdapter.BROADCAST_ACTION));
        }
    }

    public void refreshSyncStatus() {
        Button b = (Button) findViewById(R.id.button1);
        // Only a pending sync changes the label; otherwise the current text stays.
        if (ContentResolver.isSyncPending(getSettings().getAccount(), "app.velvelio.responses")) {
            b.setText("Pendiente...");
        }
    }

    public void volver(View thisView) {
        finish();
    }

    @Override
    public void finish() {
        // Leaving is refused with a dialog while any task in hilos is unfinished. Otherwise
        // pending responses are notified before the screen closes.
        if (isSyncRunning()) {
            AlertDialog.Builder dialog = createSimpleAlert(getString(R.string.txt_wait_until_sync_ends), null, false);
            dialog.create().show();
        } else {
            notificarRespuestasPendientes();
            super.finish();
        }
    }

    private boolean isSyncRunning() {
        for (app.velvelio.async.AsyncResponseSynchorization hilo : hilos) {
            // Any status other than FINISHED counts as running, including PENDING for a task not
            // yet executed.
            if (!hilo.getStatus().equals(AsyncTask.Status.FINISHED)) {
                return true;
            }
        }
        return false;
    }

    public void showSubmitResponse(View view) {
        if (isSyncRunning()) {
            AlertDialog.Builder dialog = createSimpleAlert(getString(R.string.txt_wait_until_sync_ends), null, false);
            dialog.create().show();
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            // The tag is set only for real responses with an id above zero, so the placeholder row
            // returns here.
            FormularioRespuesta respuesta = (FormularioRespuesta) relativeLayout.getTag();
            if (respuesta == null) {
                return;
            }
            // Rows without a stored submit response open nothing.
            if (respuesta.getSubmitResponse() == null || respuesta.getSubmitResponse().length() == 0) {
                return;
            }
            Intent i = new Intent(this, FormSubmitResponse.class);
            i.putExtra("submit_response", respuesta.getSubmitResponse());
            startActivity(i);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        }
    }

    private class ResponsesLoader extends AsyncTask<Void, FormularioRespuesta, AlertDialog.Builder> {
        SimpleDateFormat sdf;
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute and used only in onProgressUpdate, both on the UI thread.
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());

            progress = new ProgressDialog(SincronizacionRespuestas.this);
            progress.setMessage(getString(R.string.please_wait_txt));
            progress.show();
        }

        @Override
        protected AlertDialog.Builder doInBackground(Void... params) {
            FormularioRespuestaDAC dao = new FormularioRespuestaDAC(SincronizacionRespuestas.this);

            List<FormularioRespuesta> pendientes = dao.findPendientes();

            // With nothing pending, a placeholder row appears instead of a blank list. It has id
            // 0, the current time from getTrueTime and the name txt_empty_response_to_sync.
            if (pendientes.isEmpty()) {
                FormularioRespuesta mock = new FormularioRespuesta();
                mock.setId(0);
                mock.setCreatedAt(getTrueTime(getBaseContext()));
                mock.setFormularioName(getString(R.string.txt_empty_response_to_sync));

                publishProgress(mock);
            }

            // Each publish becomes one onProgressUpdate call on the UI thread, so rows appear in
            // the order findPendientes returns them.
            for (FormularioRespuesta respuestaPendiente : pendientes) {
                publishProgress(respuestaPendiente);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(FormularioRespuesta... values) {
            // Every publish carries a single response, so only the first value is read.
            FormularioRespuesta formularioRespuesta = values[0];

            RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(SincronizacionRespuestas.this, R.layout.f_lista_respuestas, null);

            if (formularioRespuesta.getId() > 0) {
                layout.setTag(formularioRespuesta);
            }
            TextView nombreFormulario = (TextView) layout.findViewById(R.id.textView1);
            TextView fecha = (TextView) layout.findViewById(R.id.textView2);

            nombreFormulario.setText(formularioRespuesta.getFormularioName());
            // Dates show as day/month/year hours:minutes in the device's default time zone.
            fecha.setText(sdf.format(formularioRespuesta.getCreatedAt()));

            lista.addView(layout);
        }

        @Override
        protected void onPostExecute(AlertDialog.Builder builder) {
            // doInBackground always returns a null builder; only the progress dialog is closed.
            progress.dismiss();
        }
    }
}
