package com.google.android.gms.time;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play services TrustedTime entry point, which no public Maven registry serves.
 * It is not the real library: the client it hands out reads the device clock. Only the member the
 * app calls (Main.onCreate) is here.
 */
public final class TrustedTime {

    private TrustedTime() {
    }

    /**
     * Returns an already completed task holding a client backed by the device clock.
     */
    public static Task<TrustedTimeClient> createClient(Context context) {
        return Tasks.forResult(new TrustedTimeClient());
    }
}
