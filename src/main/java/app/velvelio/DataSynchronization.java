/*
 * Shows one row per data kind with its last sync time and lets the user start a manual sync for
 * that row. The kinds are forms, messages and responses, plus sessions, dashboards and tasks when
 * settings grants the feature. onCreate tags each row with the content authority string that sync
 * later dispatches on. Each syncX method asks ContentResolver for an expedited manual sync of that
 * authority and registers a receiver for the matching adapter's broadcast action, which updates
 * the row and unregisters itself on a final status. The receivers list, guarded by blockReceivers,
 * lets finish detach any receivers still registered.
 */
package app.velvelio;

import android.accounts.Account;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.account.VelvelioDashboardsSyncAdapter;
import app.velvelio.account.VelvelioFormSyncAdapter;
import app.velvelio.account.VelvelioMessagesSyncAdapter;
import app.velvelio.account.VelvelioResponseSyncAdapter;
import app.velvelio.account.VelvelioSessionsSyncAdapter;
import app.velvelio.account.VelvelioTasksSyncAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataSynchronization extends BaseMenuMasItems
{
    /**
     * Read by finish: while this task exists and has not reached FINISHED, the screen refuses to
     * close.
     */
    AsyncTask<?, ?, ?> hilo;

    /**
     * Static, so one lock is shared by every instance; it serialises changes to receivers between
     * registration, a receiver's self-unregistration and unregisterAllReceivers.
     */
    public static Object blockReceivers = new Object();

    /**
     * Receivers registered through this screen, kept so unregisterAllReceivers can detach them.
     * Created in onCreate, so any registration must come after onCreate.
     */
    ArrayList<BroadcastReceiver> receivers;

    /**
     * Overrides only the two-argument overload: records the receiver, then registers it. Any
     * exception, including a null list before onCreate, is swallowed and returned as null, the
     * same value a registration with no matching sticky broadcast returns.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (blockReceivers) {
            try {
                receivers.add(receiver);
                return super.registerReceiver(receiver, filter);
            } catch (Exception exception) {
                return null;
            }
        }
    }

    /**
     * Each receiver calls this once its sync reaches a final status. It removes the receiver from
     * the list and detaches it; any exception, such as the one thrown for a receiver that is not
     * registered, is ignored.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (blockReceivers) {
            try {
                receivers.remove(receiver);
                super.unregisterReceiver(receiver);
            } catch (Exception e) { }
        }
    }

    /**
     * Detaches every recorded receiver, each in its own try so one failure doesn't stop the rest.
     * finish uses it before closing.
     */
    public void unregisterAllReceivers() {
        synchronized (blockReceivers) {
            for (BroadcastReceiver rcv: receivers) {
                try {
                    super.unregisterReceiver(rcv);
                } catch (Exception e) { }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must exist before any syncX call registers a receiver, because both registration paths
        // add to it.
        receivers = new ArrayList<>();

        this.setContentView(R.layout.data_synchronization);
        TextView txt_titulo = this.findViewById(R.id.mainTitle);
        txt_titulo.setText(R.string.txt_data_sync);
        // Day/month/year with a 24-hour clock in the device's default time zone. A stored value of
        // 3,600,000 ms, one hour after the epoch, prints as 01/01/1970 01:00 only where the offset
        // is zero.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        RelativeLayout layout;
        long lastSync;
        Date lastSyncDate;

        //Forms synchronization
        layout = this.findViewById(R.id.formsSync);
        // The tag is also the sync authority: sync reads it back from this row to pick syncForms,
        // so it must stay identical to the string compared there and passed to requestSync.
        layout.setTag("app.velvelio.account");

        // Each row must contain children tagged "titulo" and "lastSync"; the sync methods also
        // look up "progress" and "reloadImage" in the same row.
        TextView title = layout.findViewWithTag("titulo");
        TextView lastSyncView = layout.findViewWithTag("lastSync");

        title.setText(R.string.txt_sync_forms);

        // Stored times are epoch milliseconds. Zero or a negative value means no sync is recorded,
        // so the label keeps the text from the layout. Otherwise it shows the "last sync" string,
        // a space, then the formatted date.
        lastSync = settings.getLastFormSyncTime();
        if (lastSync > 0) {
            lastSyncDate = new Date(lastSync);
            lastSyncView.setText(this.getString(R.string.txt_last_sync) + " " + formatter.format(lastSyncDate));
        }

        //Messages synchronization
        layout = this.findViewById(R.id.messagesSync);
        // Must match the "app.velvelio.messages" branch in sync and the authority used by
        // syncMessages.
        layout.setTag("app.velvelio.messages");

        title = layout.findViewWithTag("titulo");
        lastSyncView = layout.findViewWithTag("lastSync");

        title.setText(R.string.txt_sync_messages);

        // Same zero-means-never rule, using the messages timestamp.
        lastSync = settings.getLastMessagesSyncTime();
        if (lastSync > 0) {
            lastSyncDate = new Date(lastSync);
            lastSyncView.setText(this.getString(R.string.txt_last_sync) + " " + formatter.format(lastSyncDate));
        }

        layout = this.findViewById(R.id.responsesSync);
        // Must match the responses branch in sync and the authority used by syncResponses.
        layout.setTag("app.velvelio.responses");

        title = layout.findViewWithTag("titulo");
        lastSyncView = layout.findViewWithTag("lastSync");

        title.setText(R.string.txt_sync_responses);

        // Same zero-means-never rule, using the responses timestamp.
        lastSync = settings.getLastResponsesSyncTime();
        if (lastSync > 0) {
            lastSyncDate = new Date(lastSync);
            lastSyncView.setText(this.getString(R.string.txt_last_sync) + " " + formatter.format(lastSyncDate));
        }

        //Sessions synchronization
        layout = this.findViewById(R.id.sessionsSync);

        // Rows for features the account lacks are hidden and never tagged, so they cannot reach
        // any branch of sync.
        if (settings.hasPermissionToSessionsFuncionality()) {
            layout.setTag("app.velvelio.sessions");

            title = layout.findViewWithTag("titulo");
            lastSyncView = layout.findViewWithTag("lastSync");

            title.setText(R.string.txt_sync_sessions);

            lastSync = settings.getLastSessionsSyncTime();
            if (lastSync > 0) {
                lastSyncDate = new Date(lastSync);
                lastSyncView.setText(this.getString(R.string.txt_last_sync) + " " + formatter.format(lastSyncDate));
            }
        } else {
            // GONE rather than INVISIBLE removes the row from the layout, so the rows below move
            // up.
            layout.setVisibility(View.GONE);
        }

        //Dashboards synchronization
        layout = this.findViewById(R.id.dashboardsSync);

        // Same permission gate as sessions, for the dashboards row.
        if (settings.hasPermissionToDashboardFuncionality()) {
            layout.setTag("app.velvelio.dashboards");

            title = layout.findViewWithTag("titulo");
            lastSyncView = layout.findViewWithTag("lastSync");

            title.setText(R.string.txt_sync_dashboards);

            lastSync = settings.getLastDashboardsSyncTime();
            if (lastSync > 0) {
                lastSyncDate = new Date(lastSync);
                lastSyncView.setText(this.getString(R.string.txt_last_sync) + " " + formatter.format(lastSyncDate));
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        //Tasks synchronization
        layout = this.findViewById(R.id.tasksSync);

        // Same permission gate as sessions, for the tasks row.
        if (settings.hasPermissionToTaskFuncionality()) {
            layout.setTag("app.velvelio.tasks");

            title = layout.findViewWithTag("titulo");
            lastSyncView = layout.findViewWithTag("lastSync");

            title.setText(R.string.txt_sync_tasks);

            lastSync = settings.getLastTasksSyncTime();
            if (lastSync > 0) {
                lastSyncDate = new Date(lastSync);
                lastSyncView.setText(this.getString(R.string.txt_last_sync) + " " + formatter.format(lastSyncDate));
            }
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the sync method from the tag set in onCreate. The view must be one of those
     * RelativeLayout rows, because it is cast and searched for its child views. A tag matching no
     * branch does nothing. A null tag throws at equals.
     */
    public void sync(View view)
    {
        String authority = (String) view.getTag();

        if (authority.equals("app.velvelio.account")) {
            syncForms((RelativeLayout) view);
        } else if (authority.equals("app.velvelio.messages")) {
            syncMessages((RelativeLayout) view);
        } else if (authority.equals("app.velvelio.responses")) {
            syncResponses((RelativeLayout) view);
        } else if (authority.equals("app.velvelio.sessions")) {
            syncSessions((RelativeLayout) view);
        } else if (authority.equals("app.velvelio.dashboards")) {
            syncDashboards((RelativeLayout) view);
        } else  if (authority.equals("app.velvelio.tasks")) {
            syncTasks((RelativeLayout) view);
        }

    }

    /**
     * Marks the row busy, requests a forms sync, then registers a receiver that follows the
     * adapter's status broadcasts until a final status ends the busy state. Each call registers a
     * new receiver, so repeated taps before completion leave several receivers waiting on the same
     * action.
     */
    public void syncForms(RelativeLayout layout)
    {
        final ProgressBar progress = layout.findViewWithTag("progress");
        final ImageView reloadImage = layout.findViewWithTag("reloadImage");
        final TextView lastSync = layout.findViewWithTag("lastSync");
        Account account = settings.getAccount();

        Bundle settingsBundle = new Bundle();
        // MANUAL and EXPEDITED are standard extras asking the framework to run this sync now
        // rather than on its own schedule.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The spinner replaces the reload icon until the receiver sees a final status.
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        lastSync.setText(R.string.txt_sync_starting);

        // Same authority string as the row's tag; the adapter reports progress by broadcast, not
        // through this call.
        ContentResolver.requestSync(account, "app.velvelio.account", settingsBundle);


        try {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    // Captured here because inside the Runnable below "this" refers to the
                    // Runnable, not the receiver that must unregister itself.
                    final BroadcastReceiver myReceiver = this;
                    // The view updates and the unregistration are posted to the UI thread. The
                    // empty catch hides any failure, leaving the row as it was.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                // A broadcast without this extra reads as status 0.
                                int status = intent.getIntExtra(
                                        VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_ID,
                                        0);

                                if (status == VelvelioFormSyncAdapter.STATUS_SUCCESS) {
                                    // On success the time is read back from settings, not from the
                                    // intent. If it is still 0, the label keeps the "starting"
                                    // text. Here the label and the date are joined with no space
                                    // between them.
                                    long lastSyncFormDate = settings.getLastFormSyncTime();

                                    if (lastSyncFormDate > 0) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + formatter.format(new Date(lastSyncFormDate)));
                                    }

                                } else {
                                    // Any other status shows the adapter's own message. If that
                                    // extra is absent, getStringExtra gives null and TextView
                                    // shows empty text.
                                    lastSync.setText(intent.getStringExtra(VelvelioFormSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }

                                // Only SUCCESS and FAIL are final. Any other status updates the
                                // text but keeps the spinner and the receiver, so later broadcasts
                                // for this sync still arrive.
                                if (status == VelvelioFormSyncAdapter.STATUS_SUCCESS || status == VelvelioFormSyncAdapter.STATUS_FAIL) {
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    unregisterReceiver(myReceiver);
                                }
                            } catch (Exception e) { }
                        }
                    });
                }
            };

            // From API 26 the three-argument overload with flags is used. It is not overridden
            // here, so the receiver is added to the list by hand, under the lock, before
            // registering. RECEIVER_EXPORTED lets broadcasts sent by other apps reach it as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                synchronized (blockReceivers) { receivers.add(receiver); }
                registerReceiver(receiver, new IntentFilter(
                                VelvelioFormSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED
                );
            } else {
                // Older devices use the overridden two-argument method, which records the receiver
                // itself.
                registerReceiver(receiver, new IntentFilter(
                        VelvelioFormSyncAdapter.BROADCAST_ACTION));
            }

        } catch (Exception e) {
        }

    }

    /**
     * Same flow as syncForms for authority "app.velvelio.messages", using
     * VelvelioMessagesSyncAdapter's action, extras and statuses and the stored messages time.
     */
    public void syncMessages(RelativeLayout layout)
    {
        final ProgressBar progress = layout.findViewWithTag("progress");
        final ImageView reloadImage = layout.findViewWithTag("reloadImage");
        final TextView lastSync = layout.findViewWithTag("lastSync");
        Account account = settings.getAccount();

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        ContentResolver.requestSync(account, "app.velvelio.messages", settingsBundle);

        try {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    final BroadcastReceiver myReceiver = this;
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                int status = intent.getIntExtra(
                                        VelvelioMessagesSyncAdapter.EXTRA_SYNC_STATUS_ID,
                                        0);

                                // Success re-reads getLastMessagesSyncTime. Any other status shows
                                // the broadcast message, and only SUCCESS or FAIL end the spinner
                                // and the receiver.
                                if (status == VelvelioMessagesSyncAdapter.STATUS_SUCCESS) {
                                    long lastMessagesSyncTime = settings.getLastMessagesSyncTime();

                                    if (lastMessagesSyncTime > 0) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + formatter.format(new Date(lastMessagesSyncTime)));
                                    }

                                } else {
                                    lastSync.setText(intent.getStringExtra(VelvelioMessagesSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }

                                if (status == VelvelioMessagesSyncAdapter.STATUS_SUCCESS || status == VelvelioMessagesSyncAdapter.STATUS_FAIL) {
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    unregisterReceiver(myReceiver);
                                }
                            } catch (Exception e) { }
                        }
                    });
                }
            };

            // Same split by API level as syncForms: manual list add plus the exported
            // three-argument overload, or the recording override.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                synchronized (blockReceivers) { receivers.add(receiver); }
                registerReceiver(receiver, new IntentFilter(
                                VelvelioMessagesSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED
                );
            } else {
                registerReceiver(receiver, new IntentFilter(
                        VelvelioMessagesSyncAdapter.BROADCAST_ACTION));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same flow as syncForms for authority "app.velvelio.responses", driven by
     * VelvelioResponseSyncAdapter broadcasts and the stored responses time.
     */
    public void syncResponses(RelativeLayout layout)
    {
        final ProgressBar progress = layout.findViewWithTag("progress");
        final ImageView reloadImage = layout.findViewWithTag("reloadImage");
        final TextView lastSync = layout.findViewWithTag("lastSync");
        Account account = settings.getAccount();

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        ContentResolver.requestSync(account, "app.velvelio.responses", settingsBundle);

        try {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    final BroadcastReceiver myReceiver = this;
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                int status = intent.getIntExtra(
                                        VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_ID,
                                        0);

                                // A zero stored responses time after success leaves the "starting"
                                // text in place.
                                if (status == VelvelioResponseSyncAdapter.STATUS_SUCCESS) {
                                    long lastResponsesSyncTime = settings.getLastResponsesSyncTime();

                                    if (lastResponsesSyncTime > 0) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + formatter.format(new Date(lastResponsesSyncTime)));
                                    }

                                } else {
                                    lastSync.setText(intent.getStringExtra(VelvelioResponseSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }

                                if (status == VelvelioResponseSyncAdapter.STATUS_SUCCESS || status == VelvelioResponseSyncAdapter.STATUS_FAIL) {
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    unregisterReceiver(myReceiver);
                                }
                            } catch (Exception e) { }
                        }
                    });
                }
            };

            // API 26 and up needs the manual list add, because the flags overload bypasses the
            // recording override.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                synchronized (blockReceivers) { receivers.add(receiver); }
                registerReceiver(receiver, new IntentFilter(
                                VelvelioResponseSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED
                );
            } else {
                registerReceiver(receiver, new IntentFilter(
                        VelvelioResponseSyncAdapter.BROADCAST_ACTION));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same flow as syncForms for "app.velvelio.sessions". It is only reachable when the sessions
     * row was tagged, which requires the sessions permission.
     */
    public void syncSessions(RelativeLayout layout)
    {
        final ProgressBar progress = layout.findViewWithTag("progress");
        final ImageView reloadImage = layout.findViewWithTag("reloadImage");
        final TextView lastSync = layout.findViewWithTag("lastSync");
        Account account = settings.getAccount();

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        ContentResolver.requestSync(account, "app.velvelio.sessions", settingsBundle);

        try {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    final BroadcastReceiver myReceiver = this;
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                int status = intent.getIntExtra(
                                        VelvelioSessionsSyncAdapter.EXTRA_SYNC_STATUS_ID,
                                        0);

                                // Final-status handling mirrors syncForms, using
                                // VelvelioSessionsSyncAdapter constants and
                                // getLastSessionsSyncTime.
                                if (status == VelvelioSessionsSyncAdapter.STATUS_SUCCESS) {
                                    long lastSessionsSyncTime = settings.getLastSessionsSyncTime();

                                    if (lastSessionsSyncTime > 0) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + formatter.format(new Date(lastSessionsSyncTime)));
                                    }

                                } else {
                                    lastSync.setText(intent.getStringExtra(VelvelioSessionsSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }

                                if (status == VelvelioSessionsSyncAdapter.STATUS_SUCCESS || status == VelvelioSessionsSyncAdapter.STATUS_FAIL) {
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    unregisterReceiver(myReceiver);
                                }
                            } catch (Exception e) { }
                        }
                    });
                }
            };

            // Registration path chosen by API level, as in syncForms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                synchronized (blockReceivers) { receivers.add(receiver); }
                registerReceiver(receiver, new IntentFilter(
                                VelvelioSessionsSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED
                );
            } else {
                registerReceiver(receiver, new IntentFilter(
                        VelvelioSessionsSyncAdapter.BROADCAST_ACTION));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same flow as syncForms for "app.velvelio.dashboards", reachable only when the dashboards row
     * was tagged because the permission was granted.
     */
    public void syncDashboards(RelativeLayout layout)
    {
        final ProgressBar progress = layout.findViewWithTag("progress");
        final ImageView reloadImage = layout.findViewWithTag("reloadImage");
        final TextView lastSync = layout.findViewWithTag("lastSync");
        Account account = settings.getAccount();

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        ContentResolver.requestSync(account, "app.velvelio.dashboards", settingsBundle);

        try {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    final BroadcastReceiver myReceiver = this;
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                int status = intent.getIntExtra(
                                        VelvelioDashboardsSyncAdapter.EXTRA_SYNC_STATUS_ID,
                                        0);

                                // Success shows getLastDashboardsSyncTime if it is positive.
                                // Non-final statuses keep the receiver registered.
                                if (status == VelvelioDashboardsSyncAdapter.STATUS_SUCCESS) {
                                    long lastDashboardsSyncTime = settings.getLastDashboardsSyncTime();

                                    if (lastDashboardsSyncTime > 0) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + formatter.format(new Date(lastDashboardsSyncTime)));
                                    }

                                } else {
                                    lastSync.setText(intent.getStringExtra(VelvelioDashboardsSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }

                                if (status == VelvelioDashboardsSyncAdapter.STATUS_SUCCESS || status == VelvelioDashboardsSyncAdapter.STATUS_FAIL) {
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    unregisterReceiver(myReceiver);
                                }

                            } catch (Exception e) { }
                        }
                    });
                }
            };

            // Registration path chosen by API level, as in syncForms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                synchronized (blockReceivers) { receivers.add(receiver); }
                registerReceiver(receiver, new IntentFilter(
                                VelvelioDashboardsSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED
                );
            } else {
                registerReceiver(receiver, new IntentFilter(
                        VelvelioDashboardsSyncAdapter.BROADCAST_ACTION));
            }

        } catch (Exception e) {
        }

    }

    /**
     * Same flow as syncForms for "app.velvelio.tasks", reachable only with the tasks permission,
     * using VelvelioTasksSyncAdapter broadcasts.
     */
    public void syncTasks(RelativeLayout layout)
    {
        final ProgressBar progress = layout.findViewWithTag("progress");
        final ImageView reloadImage = layout.findViewWithTag("reloadImage");
        final TextView lastSync = layout.findViewWithTag("lastSync");
        Account account = settings.getAccount();

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        reloadImage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        lastSync.setText(R.string.txt_sync_starting);

        ContentResolver.requestSync(account, "app.velvelio.tasks", settingsBundle);

        try {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    final BroadcastReceiver myReceiver = this;
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                int status = intent.getIntExtra(
                                        VelvelioTasksSyncAdapter.EXTRA_SYNC_STATUS_ID,
                                        0);

                                // Success reads getLastTasksSyncTime. Only SUCCESS or FAIL end the
                                // spinner and detach the receiver.
                                if (status == VelvelioTasksSyncAdapter.STATUS_SUCCESS) {
                                    long lastTasksSyncTime = settings.getLastTasksSyncTime();

                                    if (lastTasksSyncTime > 0) {
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                        lastSync.setText(getString(R.string.txt_last_sync) + formatter.format(new Date(lastTasksSyncTime)));
                                    }

                                } else {
                                    lastSync.setText(intent.getStringExtra(VelvelioTasksSyncAdapter.EXTRA_SYNC_STATUS_MESSAGE));
                                }

                                if (status == VelvelioTasksSyncAdapter.STATUS_SUCCESS || status == VelvelioTasksSyncAdapter.STATUS_FAIL) {
                                    reloadImage.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    unregisterReceiver(myReceiver);
                                }
                            } catch (Exception e) { }
                        }
                    });
                }
            };

            // Registration path chosen by API level, as in syncForms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                synchronized (blockReceivers) { receivers.add(receiver); }
                registerReceiver(receiver, new IntentFilter(
                                VelvelioTasksSyncAdapter.BROADCAST_ACTION), Context.RECEIVER_EXPORTED
                );
            } else {
                registerReceiver(receiver, new IntentFilter(
                        VelvelioTasksSyncAdapter.BROADCAST_ACTION));
            }

        } catch (Exception e) {

        }

    }

    /**
     * Empty body: calling it has no effect.
     */
    public void startSync(View view)
    {

    }


    /**
     * Goes through the overridden finish, so the same in-progress check applies.
     */
    public void volver(View view)
    {
        finish();
    }

    /**
     * While hilo is running, it shows an alert and returns without calling super.finish, so the
     * screen stays open. Otherwise it detaches the recorded receivers before closing. If the
     * check, the alert or the detaching throws, the exception is swallowed and the screen still
     * closes.
     */
    @Override
    public void finish() {
        try {
            if (hilo != null && hilo.getStatus() != AsyncTask.Status.FINISHED) {
                //Can't close while a synchronization is still in progress
                createSimpleAlert(getString(R.string.txt_wait_until_sync_ends), null, false).create().show();
                return;
            }
            this.unregisterAllReceivers();
        } catch (Exception e) {
        }
        super.finish();
    }


}
