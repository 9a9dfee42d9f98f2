/*
 * Gathers one-line static forwarders, each passing its arguments unchanged to the same-named
 * method on the given activity, service or context and returning that method's result. Overloads
 * differ only in the concrete parameter type, so a call site picks the one matching its own class.
 * No state is kept and no call order is required.
 */
package app.velvelio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.velvelio.services.BackgroundUbicacion;
import app.velvelio.services.GCMVelvelioBroadcastReceiver;
import app.velvelio.services.TrackingService;
import app.velvelio.services.verificarVersionToken;

/**
 * Thin wrappers around platform calls that need newer SDK levels; callers check the SDK version.
 */
public final class ApiCompatHelper {

    /**
     * Does nothing and returns at once.
     */
    public static void empty() {
    }

    /**
     * Context.getColor(int) resolves the resource against the current theme and exists only from
     * API 23, which is why Login calls this only after checking SDK_INT >= M.
     */
    public static int getColor(Login login, int colorId) {
        return login.getColor(colorId);
    }

    public static int getColor(Splash splash, int colorId) {
        return splash.getColor(colorId);
    }

    /**
     * The three-argument startForeground, taking a foreground service type, exists only from API
     * 29; the service must be running when it is called.
     */
    public static void startForeground(BackgroundUbicacion service, int notificationId, Notification notif, int foregroundServiceType) {
        service.startForeground(notificationId, notif, foregroundServiceType);
    }

    public static void startForeground(TrackingService service, int notificationId, Notification notif, int foregroundServiceType) {
        service.startForeground(notificationId, notif, foregroundServiceType);
    }

    public static void startForeground(verificarVersionToken service, int notificationId, Notification notif, int foregroundServiceType) {
        service.startForeground(notificationId, notif, foregroundServiceType);
    }

    /**
     * The channel-taking Notification.Builder constructor exists from API 26; on those versions a
     * notification is shown only if its channel id has been registered with the
     * NotificationManager.
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channel) {
        return new Notification.Builder(context, channel);
    }

    /**
     * Only builds the channel description; it has no effect until passed to
     * NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    /**
     * The outcome arrives asynchronously in the activity's onRequestPermissionsResult with the
     * same requestCode, so callers must match on that code.
     */
    public static void requestPermissions(Formulario activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(MyProfile activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(MenuLateral activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(EditImageActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(LocationMap activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(MenuCampanas activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; the Activity method exists
     * from API 23.
     */
    public static int checkSelfPermission(Formulario activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSelfPermission(MyProfile activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSelfPermission(MenuLateral activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSelfPermission(LocationMap activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSelfPermission(RestoreActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static void requestPermissions(RestoreActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * The flags-taking registerReceiver exists from API 26; it returns the current sticky
     * broadcast matching the filter, or null if there is none.
     */
    public static Intent registerReceiver(DataSynchronization activity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return activity.registerReceiver(receiver, intentFilter, flags);
    }

    public static Intent registerReceiver(MensajesMenu activity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return activity.registerReceiver(receiver, intentFilter, flags);
    }

    public static Intent registerReceiver(CampanasVigentes activity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return activity.registerReceiver(receiver, intentFilter, flags);
    }

    public static Intent registerReceiver(Formulario activity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return activity.registerReceiver(receiver, intentFilter, flags);
    }

    public static Intent registerReceiver(SynchronizedResponses activity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return activity.registerReceiver(receiver, intentFilter, flags);
    }

    /**
     * A service started this way must call startForeground shortly after starting or the system
     * stops it; the result is null when no matching service exists.
     */
    public static ComponentName startForegroundService(Splash context, Intent service) {
        return context.startForegroundService(service);
    }

    public static ComponentName startForegroundService(GCMVelvelioBroadcastReceiver context, Intent service) {
        return context.startForegroundService(service);
    }

    public static Intent registerReceiver(MenuCampanas activity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return activity.registerReceiver(receiver, intentFilter, flags);
    }

    public static Intent registerReceiver(SincronizacionRespuestas activity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return activity.registerReceiver(receiver, intentFilter, flags);
    }
}
