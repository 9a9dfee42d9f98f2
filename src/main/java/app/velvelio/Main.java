/*
 * Application subclass that, at process start, asynchronously requests a TrustedTimeClient from
 * Play services and keeps it in a field returned by getTrustedTimeClient. The getter returns null
 * until that task succeeds, and stays null if creation fails, in which case only an error is
 * logged.
 */
package app.velvelio;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.time.TrustedTime;
import com.google.android.gms.time.TrustedTimeClient;

public class Main extends Application {
    private static final String TAG = "TrustedTimeDemoApp";

    private TrustedTimeClient trustedTimeClient;

    public TrustedTimeClient getTrustedTimeClient() {
        return trustedTimeClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TrustedTime.createClient(this).addOnCompleteListener(
                new OnCompleteListener<TrustedTimeClient>() {
                    @Override
                    public void onComplete(Task<TrustedTimeClient> task) {
                        if (task.isSuccessful()) {
                            trustedTimeClient = task.getResult();
                            Log.d(TAG, "TrustedTimeClient created successfully");
                        } else {
                            Log.e(TAG, "Error creating TrustedTimeClient", task.getException());
                        }
                    }
                });
    }
}
