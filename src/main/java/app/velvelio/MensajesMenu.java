/*
 * Shows the messages stored in the local database as a scrollable list and lets the user pull
 * fresh ones with a manual sync. onCreate runs an AsyncTask that reads every stored row in the
 * background and adds one UI row per message. Each row's stored text is parsed as JSON into an
 * NtMessage, and tapping a row opens MessageDetail. refresh asks the sync framework for an
 * immediate messages sync and listens for status broadcasts; on success it restarts this activity
 * so the list is reloaded from the database. syncReceiver holds the live receiver so that
 * whichever comes first, a final status or onDestroy, unregisters it.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.velvelio.DAC.MensajesDAC;
import app.velvelio.account.VelvelioMessagesSyncAdapter;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class MensajesMenu extends BaseMainMenuActivity {

    /**
     * Non-null only while a refresh is waiting for a final sync status. It is cleared wherever the
     * receiver is unregistered, so onDestroy never unregisters it twice.
     */
    private BroadcastReceiver syncReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_screen);

        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        mainTitle.setText(R.string.act_messages);

        hideLocationWebViewIcon();
        LinearLayout barraBusqueda = (LinearLayout) findViewById(R.id.barrabusqueda);
        barraBusqueda.setVisibility(View.GONE);

        ImageView menuMessages = (ImageView) findViewById(R.id.menuMessages);
        loadBitmap(R.drawable.menu_mensajes, menuMessages);

        // When this check fails, onCreate returns before the loader runs, so no rows are added and
        // the progress bar is never removed.
        final CheckMockSettings checkMockSettings = new CheckMockSettings(getBaseContext());
        //Si tiene opciones de desarrollador habilitadas, no sigue
        if (!checkMockSettings.checkDeveloperOptionsIsEnableCall(settings, this, getBaseContext()))
            return;

        AsyncTask<Object, Mensajes, Void> dataLoader = new AsyncTask<Object, Mensajes, Void>() {

            private LinearLayout linearLayout;

            @Override
            protected void onPreExecute() {
                linearLayout = (LinearLayout) findViewById(R.id.listaCampanasLayout);
            }

            // Runs off the UI thread and only reads. Each message is handed to onProgressUpdate,
            // which runs on the UI thread, so rows appear one by one in the order findAll returns
            // them. An empty collection adds no rows, and onPostExecute still removes the spinner.
            @Override
            protected Void doInBackground(Object... objects) {

                final Collection<Mensajes> mensajesCollection = new MensajesDAC(getBaseContext()).findAll();
                
                Iterator<Mensajes> msgIterator = mensajesCollection.iterator();
                while(msgIterator.hasNext()){
                    Mensajes msg = msgIterator.next();
                    publishProgress(msg);
                }

                return null;
            }

            // publishProgress is called with a single message, so values[0] is the only element. A
            // parse failure for one message skips just that row and leaves the rest of the list
            // intact.
            @Override
            protected void onProgressUpdate(Mensajes... values) {
                try{
                    Mensajes mensajes = values[0];
                    final LinearLayout row = (LinearLayout) LinearLayout.inflate(MensajesMenu.this, R.layout.f_row_mensaje, null);

                    ImageView profileImage = (ImageView) row.findViewById(R.id.profile_image);
                    ImageView notReaded = (ImageView) row.findViewById(R.id.notReaded);

                    TextView adminName = (TextView) row.findViewById(R.id.nombre_admin);
                    TextView mensaje = (TextView) row.findViewById(R.id.texto_mensaje);
                    TextView dateText = (TextView) row.findViewById(R.id.mensaje_date);

                    // getXML holds the message as JSON text, which Jackson turns into the
                    // NtMessage used to fill the row and later passed to the detail screen.
                    final NtMessage ntMessage = Conexion.parseJson(mensajes.getXML(), NtMessage.class);

                    // The profile image is only fetched when a URL is present; otherwise the
                    // layout's default image stays.
                    if (ntMessage.getMessageCreatorImage().length() > 0) {
                        loadIconFromUrl(ntMessage.getMessageCreatorImage(), profileImage);
                    }

                    adminName.setText(ntMessage.getMessageCreator());
                    mensaje.setText(ntMessage.getMessageText());
                    dateText.setText(ntMessage.getMessageReleaseDate());
                    if(mensajes.isReaded()){
                        notReaded.setVisibility(View.GONE);
                    }
                    row.setClickable(true);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This only hides the unread marker in this row; nothing in this code
                            // changes the stored read flag.
                            notReaded.setVisibility(View.GONE);
                            Intent intent = new Intent(MensajesMenu.this, MessageDetail.class);
                            // If serializing fails, the activity is still started, just without
                            // these extras.
                            try {
                                intent.putExtra("extmes", Conexion.writeJson(ntMessage));
                                intent.putExtra("dfdsf",mensajes.getId());
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            } catch (JsonMappingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_right, R.anim.to_left);
                        }
                    });

                    linearLayout.addView(row);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // Runs after every message has been published, so the spinner disappears only once all
            // rows have been queued.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                LinearLayout layout = (LinearLayout) progressBar.getParent();
                layout.removeView(progressBar);
            }
        };

        dataLoader.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final CheckMockSettings checkMockSettings = new CheckMockSettings(this.getBaseContext());
        //Si tiene opciones de desarrollador habilitadas, no sigue
        if (!checkMockSettings.checkDeveloperOptionsIsEnableCall(settings, this, this.getBaseContext()))
            return;

    }

    /**
     * Covers the case where the activity is destroyed while a sync is still running and no final
     * status has yet unregistered the receiver.
     */
    @Override
    protected void onDestroy() {
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onDestroy();
    }

	private void hideLocationWebViewIcon() {
		View view = findViewById(R.id.showMapAsignaciones);
		view.setVisibility(View.GONE);
        view.setClickable(false);
	}

	/**
	 * The button stays disabled and a non-cancelable dialog stays up until a final status arrives
	 * or the no-connection branch runs. That prevents a second overlapping sync request.
	 */
	@Override
	public void refresh(final View view) {
        view.setEnabled(false);

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.please_wait_txt));
        pd.show();

        if (Conexion.hasInternetConnection(this))
        {
            try {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // Statuses other than success and fail only update the dialog text, so
                            // intermediate progress messages show while the receiver stays
                            // registered.
                            int status = intent.getIntExtra(VelvelioMessagesSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                            String message = intent.getStringExtra(VelvelioMessagesSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE);
                            pd.setMessage(message);
                            if (status == VelvelioMessagesSyncAdapter.STATUS_SUCCESS) {
                                pd.dismiss();
                                view.setEnabled(true);

                                // Starting a fresh copy and finishing this one re-runs onCreate,
                                // which reloads the list from the just-synced database. Passing 0,
                                // 0 suppresses the transition animation so the reload looks in
                                // place.
                                startActivity(new Intent(MensajesMenu.this, MensajesMenu.class));
                                finish();
                                overridePendingTransition(0, 0);

                                // The receiver unregisters itself on a final status, or in onDestroy.
                                unregisterReceiver(this);
                                syncReceiver = null;
                            } else if (status == VelvelioMessagesSyncAdapter.STATUS_FAIL) {
                                pd.dismiss();
                                view.setEnabled(true);
                                MensajesMenu.this.createSimpleAlert(message, null, false).create().show();

                                unregisterReceiver(this);
                                syncReceiver = null;
                            }
                        } catch (Exception ex){

                        }

                    }
                };
                // The three-argument overload with an export flag is used on newer platform
                // versions, and the plain overload below them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(receiver, new IntentFilter(VelvelioMessagesSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(receiver, new IntentFilter(VelvelioMessagesSyncAdapter.BROADCAST_ACTION));
                }
                syncReceiver = receiver;
            } catch (Exception ex){

            }
            // The sync is requested even if receiver registration threw. MANUAL and EXPEDITED ask
            // the framework to run this sync right away instead of waiting for its normal
            // schedule. The account comes from the shared settings, and "app.velvelio.messages" is
            // the content authority being synced.
            Bundle bundle = new Bundle();
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(getSettings().getAccount(), "app.velvelio.messages", bundle);
        }
        else
        {
            // With no connection, nothing is registered or requested, so the dialog and button are
            // restored right away.
            pd.dismiss();
            view.setEnabled(true);
            this.createSimpleAlert(this.getString(R.string.error_sin_internet_sincro), null, false).create().show();
        }
	}
}
