package app.velvelio;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.backend.StubBackend;

/**
 * Plays the host's part for tests and the start example: starts the stand-in backend, starts the
 * launcher activity the manifest names, starts each activity the app asks for, and lets the app's
 * background threads and main looper run.
 */
public class AppHost {

    public final StubBackend backend = new StubBackend();

    public AppHost() {
        try {
            backend.start(0);
            if (System.getProperty("velvelio.log") != null) {
                org.robolectric.shadows.ShadowLog.stream = System.out;
            }
            // Android creates the app's content providers when its process starts (Firebase's
            // init provider among them); Robolectric does so only on first use. A new process has
            // no Firebase app yet, where Robolectric keeps the previous test's.
            com.google.firebase.FirebaseApp.clearInstancesForTest();
            android.app.Application app = RuntimeEnvironment.getApplication();
            for (android.content.pm.ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        backend.stop();
    }

    /** The MAIN/LAUNCHER activity of the manifest, set up and resumed. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return start(main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
    }

    /** Builds, sets up and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the given one asked to start, started; null when it asked for none. */
    public Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Runs the main looper, letting background work post to it, until the condition holds (20 s at most). */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Plays the sync manager, which Robolectric lacks: takes the sync the app requested on the authority (or else its
     * periodic sync) from ShadowContentResolver, creates the service the manifest declares for that authority and
     * starts its adapter through the binder with the same account and extras; returns the result once it is finished.
     */
    public SyncResult sync(String authority) {
        Application app = RuntimeEnvironment.getApplication();
        Account account = null;
        Bundle extras = null;
        for (Account a : AccountManager.get(app).getAccounts()) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(a, authority);
            if (status != null && status.syncRequests > 0) {
                status.syncRequests--;
                account = a;
                extras = status.syncExtras;
            } else if (account == null && status != null && !status.syncs.isEmpty()) {
                account = a;
                extras = status.syncs.get(0).extras;
            }
        }
        if (account == null) {
            throw new AssertionError("No sync requested on " + authority);
        }
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        try {
            for (ResolveInfo found : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
                XmlResourceParser xml = found.serviceInfo.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter");
                while (xml.next() != XmlResourceParser.START_TAG) {
                }
                if (!authority.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority"))) {
                    continue;
                }
                bind.setClassName(app, found.serviceInfo.name);
                ServiceController<? extends Service> service = Robolectric.buildService(
                        Class.forName(found.serviceInfo.name).asSubclass(Service.class), bind).create();
                AtomicReference<SyncResult> result = new AtomicReference<>();
                // The adapter takes sync calls from the system's sync manager alone.
                ShadowBinder.setCallingUid(Process.SYSTEM_UID);
                ISyncAdapter.Stub.asInterface(service.get().onBind(bind)).startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult syncResult) {
                        result.set(syncResult);
                    }
                }, authority, account, extras);
                ShadowBinder.setCallingUid(Process.myUid());
                waitFor(() -> result.get() != null);
                idle();
                service.destroy();
                return result.get();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("No sync service for " + authority);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants the location permissions (and the camera, which LocationMap asks first), turns GPS on; returns it. */
    public static android.location.LocationManager gpsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    /** The device reports a GPS fix (accuracy 8 m). */
    public static void fix(android.location.LocationManager gps, double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
    }

    /** The text of the last toast shown: the app's own toasts carry it in their custom view. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.customTextToast)).getText().toString();
    }

    /** The one view of the activity's window that shows the text. */
    public static View viewWithText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !(view instanceof TextView) || !text.contentEquals(((TextView) view).getText()));
        if (found.size() != 1) {
            throw new AssertionError(found.size() + " views show " + text);
        }
        return found.get(0);
    }

    /** The texts the activity's window shows, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            if (field.getText().length() > 0) {
                text.append(field.getText()).append('\n');
            } else if (field.getHint() != null) {
                text.append('[').append(field.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
