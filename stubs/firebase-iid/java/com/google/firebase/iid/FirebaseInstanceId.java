package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance-ID service (firebase-iid), whose token comes from Google's
 * Firebase servers through Google Play services on the device, neither of which exists here. It
 * is not the real library: the token is an ID made once on the device and kept in the app's
 * preferences, so every call gives the same one. Only the members the app calls are here.
 */
public class FirebaseInstanceId {

    private static final String PREFERENCES = "instance_id";
    private static final String TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance ID of the default Firebase app, which Firebase's init provider starts. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /** The device's token, read (and made, the first time) off the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, () -> new InstanceIdResult(token()));
    }

    private String token() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(TOKEN, token).commit();
            }
            return token;
        }
    }
}
