/*
 * Shows one row per sync kind (messages, sessions, dashboards) with the last sync time from
 * SettingsDAC, and starts that sync when the row is tapped. onCreateView tags each row with its
 * content authority, and sync() picks the per-kind method from that tag. That method switches the
 * row to a progress state, calls ContentResolver.requestSync and registers a BroadcastReceiver for
 * the adapter's broadcast action. When a success or fail status arrives, the receiver restores the
 * row and unregisters itself. registerReceiver and unregisterReceiver keep every such receiver in
 * one list under the blockReceivers lock, so onDetach can drop any that are still waiting. The
 * sessions and dashboards rows are hidden when settings deny that feature.
 */
package app.velvelio.fragments;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.R;
import app.velvelio.account.VelvelioDashboardsSyncAdapter;
import app.velvelio.account.VelvelioMessagesSyncAdapter;
import app.velvelio.account.VelvelioSessionsSyncAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MisSincronizaciones extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static monitor shared by every instance of this fragment; registerReceiver,
     * unregisterReceiver and unregisterAllReceivers all synchronize on it around the receivers
     * list.
     */
    public static Object blockReceivers = new Object();
    /**
     * Receivers added by registerReceiver and not yet removed by unregisterReceiver; the list is
     * created anew in onCreateView, so it exists only once the view has been built.
     */
    ArrayList<BroadcastReceiver> receivers;
    /**
     * Built in onCreateView; gives the sync methods the account and gives the rows and receivers
     * the stored last sync times.
     */
    SettingsDAC settings;
    AsyncTask<?, ?, ?> hilo;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public MisSincronizaciones() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MisSincronizaciones.
     */
    public static MisSincronizaciones newInstance(String param1, String param2) {
        // The two values travel in the arguments bundle rather than in fields, so onCreate can
        // read them back when the framework recreates the fragment.
        MisSincronizaciones fragment = new MisSincronizaciones();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the empty constructor, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created here, before any click listener exists, so the sync methods and receivers can
        // rely on it.
        settings = new SettingsDAC(getActivity());
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_mis_sincronizaciones, container, false);
        receivers = new ArrayList<BroadcastReceiver>();

        // Day/month/year with a 24-hour clock; for example 14:07 on the fifth of March shows as
        // 05/03/<year> 14:07.
        final SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        RelativeLayout llMessagesSync = (RelativeLayout) vista.findViewById(R.id.messagesSync);
        // This tag serves two roles: it is the authority passed to requestSync, and it is the key
        // that sync() matches. Child views inside each row are found by their own tags, such as
        // "titulo" and "lastSync".
        llMessagesSync.setTag("app.velvelio.messages");
        TextView tvTitulo = (TextView) llMessagesSync.findViewWithTag("titulo");
        TextView tvLastSync = (TextView) llMessagesSync.findViewWithTag("lastSync");
        tvTitulo.setText(R.string.txt_sync_messages);
        // Actualiza mensaje de "Sincronizado por ultima vez"
        long lastSync = settings.getLastMessagesSyncTime();
        // A stored time of zero or less means no recorded sync, so the row keeps the layout's
        // default text.
        if (lastSync > 0) {
            tvLastSync.setText(getString(R.string.txt_last_sync) + " " + ft.format(new Date(lastSync)));
        }
        llMessagesSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sync(view);
            }
        });

        RelativeLayout llSessionsSync = (RelativeLayout) vista.findViewById(R.id.sessionsSync);
        // Rows for features the user lacks are hidden and get no tag or click listener, so sync()
        // can only receive rows that are shown.
        if (settings.hasPermissionToSessionsFuncionality()) {
            llSessionsSync.setTag("app.velvelio.sessions");
            tvTitulo = (TextView) llSessionsSync.findViewWithTag("titulo");
            tvLastSync = (TextView) llSessionsSync.findViewWithTag("lastSync");
            tvTitulo.setText(R.string.txt_sync_sessions);
            // Actualiza mensaje de "Sincronizado por ultima vez"
            lastSync = settings.getLastSessionsSyncTime();
            if (lastSync > 0) {

                tvLastSync.setText(getString(R.string.txt_last_sync) + " " + ft.format(new Date(lastSync)));
            }
            llSessionsSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sync(view);
                }
            });
        } else {
            // GONE also removes the hidden row's space, so the visible rows close up.
            llSessionsSync.setVisibility(View.GONE);
        }

        RelativeLayout llDashboardsSync = (RelativeLayout) vista.findViewById(R.id.dashboardsSync);
        if (settings.hasPermissionToDashboardFuncionality()) {
            llDashboardsSync.setTag("app.velvelio.dashboards");
            tvTitulo = (TextView) llDashboardsSync.findViewWithTag("titulo");
            tvLastSync = (TextView) llDashboardsSync.findViewWithTag("lastSync");
            tvTitulo.setText(R.string.txt_sync_dashboards);
            // Actualiza mensaje de "Sincronizado por ultima vez"
            lastSync = settings.getLastDashboardsSyncTime();
            if (lastSync > 0) {

                tvLastSync.setText(getString(R.string.txt_last_sync) + " " + ft.format(new Date(lastSync)));
            }
            llDashboardsSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sync(view);
                }
            });
        } else {
            llDashboardsSync.setVisibility(View.GONE);
        }


        return vista;
    }

    /**
     * Does nothing while mListener is null, which onDetach sets.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        // Receivers still waiting for a sync's end would run after the fragment has no activity.
        unregisterAllReceivers();
        super.onDetach();
        mListener = null;
    }

    /**
     * The receiver is added to the list before it is registered with the activity. Any exception,
     * such as a missing activity or a list that onCreateView has not yet built, is swallowed, and
     * the method then returns null.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filtro) {
        synchronized (blockReceivers) {
            try {
                receivers.add(receiver);
                return super.getActivity().registerReceiver(receiver, filtro);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Removes the receiver from the list and unregisters it; an exception, such as one for a
     * receiver that is no longer registered, is ignored.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (blockReceivers) {
            try {
                receivers.remove(receiver);
                super.getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each receiver gets its own try, so one failed unregister does not stop the rest of the loop.
     */
    public void unregisterAllReceivers() {
        synchronized (blockReceivers) {
            for (BroadcastReceiver receptor : receivers) {
                try {
                    super.getActivity().unregisterReceiver(receptor);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Arranca la sincronizacion de los datos del servidor
     *
     * @param view fila de sincronizacion pulsada
     */
    public void sync(View view) {
        // Tags come from onCreateView; a tag that matches none of the three authorities does
        // nothing.
        String tag = (String) view.getTag();
        if (tag.equals("app.velvelio.messages"))
            syncMessages((RelativeLayout) view);
        else if (tag.equals("app.velvelio.sessions"))
            syncSessions((RelativeLayout) view);
        else if (tag.equals("app.velvelio.dashboards"))
            syncDashboards((RelativeLayout) view);

    }

    /**
     * Puts the row into its progress state, asks the sync framework for an immediate messages
     * sync, and registers a receiver that updates the row as status broadcasts arrive.
     */
    public void syncMessages(final RelativeLayout layout) {
        // Muestra estado de PROGRESO
        final ProgressBar progress = ((ProgressBar) layout.findViewWithTag("progress"));
        final ImageView reloadImage = ((ImageView) layout.findViewWithTag("reloadImage"));
        final TextView lastSync = ((TextView) layout.findViewWithTag("lastSync"));
        // Intenta arrancar el sync
        // Obtiene el account
        Account account = settings.getAccount();
        // Envia mensaje para que arranque el sync
        Bundle opciones = new Bundle();
        // The expedited extra asks the sync framework to run this request ahead of queued ones;
        // both flags are set the same way for all three kinds.
        opciones.putBoolean("force", true);
        opciones.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Borra imagen de recarga
        // Muestra progreso
        // Actualiza el texto
        reloadImage.setVisibility(View.GONE);
        // The row switches to progress before requestSync, so it shows state from the moment of
        // the tap.
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        // The authority string is the same one used as this row's tag in onCreateView.
        ContentResolver.requestSync(account, "app.velvelio.messages", opciones);
        try {
            // Each tap registers a new receiver for the adapter's broadcast action, so repeated
            // taps leave several receivers, each removing only itself on a final status.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Actualiza la vista en el hilo de UI
                    final BroadcastReceiver myReceiver = this;
                    // The row's views are updated inside a runnable posted with runOnUiThread;
                    // myReceiver holds the receiver, because inside the runnable "this" is the
                    // runnable itself.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A broadcast without the status extra reads as 0 and is handled
                                // like any other status that is not success.
                                int status = intent.getIntExtra(VelvelioMessagesSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                                String extra = "";
                                // On success, the time is read back from settings rather than from
                                // the intent; if the stored value is not positive, the row keeps
                                // the "starting" text.
                                if (status == VelvelioMessagesSyncAdapter.STATUS_SUCCESS) {
                                    // Actualiza mensaje de resultado
                                    long lastMessagesSyncTime = settings.getLastMessagesSyncTime();
                                    if (lastMessagesSyncTime > 0) {
                                        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + " " + ft.format(new Date(lastMessagesSyncTime)));
                                    }
                                } else {
                                    // Actualiza mensaje de error
                                    extra = intent.getStringExtra(VelvelioMessagesSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE);
                                    lastSync.setText(extra);
                                }

                                // Only the two final statuses end the progress state and
                                // unregister the receiver; other statuses leave it listening for
                                // later broadcasts.
                                if (status == VelvelioMessagesSyncAdapter.STATUS_SUCCESS ||
                                        status == VelvelioMessagesSyncAdapter.STATUS_FAIL) {
                                    // Muestra imagen de recarga
                                    // Oculta progreso
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    // Desregistra el observador
                                    unregisterReceiver(myReceiver);
                                }

                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }, new IntentFilter(VelvelioMessagesSyncAdapter.BROADCAST_ACTION));
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as syncMessages(), applied to the sessions authority and to the status constants
     * of VelvelioSessionsSyncAdapter.
     */
    public void syncSessions(final RelativeLayout layout) {
        // Muestra estado de PROGRESO
        final ProgressBar progress = ((ProgressBar) layout.findViewWithTag("progress"));
        // These child views are found by tag inside the row that was tapped, so one method serves
        // whichever row the layout supplies.
        final ImageView reloadImage = ((ImageView) layout.findViewWithTag("reloadImage"));
        final TextView lastSync = ((TextView) layout.findViewWithTag("lastSync"));
        // Intenta arrancar el sync
        // Obtiene el account
        Account account = settings.getAccount();
        // Envia mensaje para que arranque el sync
        Bundle opciones = new Bundle();
        opciones.putBoolean("force", true);
        opciones.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Borra imagen de recarga
        // Muestra progreso
        // Actualiza el texto
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        // The authority string matches the tag that onCreateView gave the sessions row.
        ContentResolver.requestSync(account, "app.velvelio.sessions", opciones);
        try {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Actualiza la vista en el hilo de UI
                    final BroadcastReceiver myReceiver = this;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int status = intent.getIntExtra(VelvelioSessionsSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                                String extra = "";
                                if (status == VelvelioSessionsSyncAdapter.STATUS_SUCCESS) {
                                    // Actualiza mensaje de resultado
                                    long lastSessionsSyncTime = settings.getLastSessionsSyncTime();
                                    if (lastSessionsSyncTime > 0) {
                                        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + " " + ft.format(new Date(lastSessionsSyncTime)));
                                    }
                                } else {
                                    // Actualiza mensaje de error
                                    extra = intent.getStringExtra(VelvelioSessionsSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE);
                                    lastSync.setText(extra);
                                }

                                // As for messages, only success or fail ends the progress state
                                // and unregisters the receiver.
                                if (status == VelvelioSessionsSyncAdapter.STATUS_SUCCESS ||
                                        status == VelvelioSessionsSyncAdapter.STATUS_FAIL) {
                                    // Muestra imagen de recarga
                                    // Oculta progreso
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    // Desregistra el observador
                                    unregisterReceiver(myReceiver);
                                }

                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }, new IntentFilter(VelvelioSessionsSyncAdapter.BROADCAST_ACTION));
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as syncMessages(), applied to the dashboards authority and to the status constants
     * of VelvelioDashboardsSyncAdapter.
     */
    public void syncDashboards(final RelativeLayout layout) {
        // Muestra estado de PROGRESO
        final ProgressBar progress = ((ProgressBar) layout.findViewWithTag("progress"));
        final ImageView reloadImage = ((ImageView) layout.findViewWithTag("reloadImage"));
        final TextView lastSync = ((TextView) layout.findViewWithTag("lastSync"));
        // Intenta arrancar el sync
        // Obtiene el account
        Account account = settings.getAccount();
        // Envia mensaje para que arranque el sync
        Bundle opciones = new Bundle();
        opciones.putBoolean("force", true);
        opciones.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Borra imagen de recarga
        // Muestra progreso
        // Actualiza el texto
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        // The authority string matches the tag that onCreateView gave the dashboards row.
        ContentResolver.requestSync(account, "app.velvelio.dashboards", opciones);
        try {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Actualiza la vista en el hilo de UI
                    final BroadcastReceiver myReceiver = this;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int status = intent.getIntExtra(VelvelioDashboardsSyncAdapter.EXTRA_SYNC_STATUS_ID, 0);
                                String extra = "";
                                if (status == VelvelioDashboardsSyncAdapter.STATUS_SUCCESS) {
                                    // Actualiza mensaje de resultado
                                    long lastDashboardsSyncTime = settings.getLastDashboardsSyncTime();
                                    if (lastDashboardsSyncTime > 0) {
                                        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + " " + ft.format(new Date(lastDashboardsSyncTime)));
                                    }
                                } else {
                                    // Actualiza mensaje de error
                                    extra = intent.getStringExtra(VelvelioDashboardsSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE);
                                    lastSync.setText(extra);
                                }

                                // As for messages, only success or fail ends the progress state
                                // and unregisters the receiver.
                                if (status == VelvelioDashboardsSyncAdapter.STATUS_SUCCESS ||
                                        status == VelvelioDashboardsSyncAdapter.STATUS_FAIL) {
                                    // Muestra imagen de recarga
                                    // Oculta progreso
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    // Desregistra el observador
                                    unregisterReceiver(myReceiver);
                                }

                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }, new IntentFilter(VelvelioDashboardsSyncAdapter.BROADCAST_ACTION));
        } catch (Exception e) {

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri that onButtonPressed forwards.
         */
        void onFragmentInteraction(Uri uri);
    }

}
