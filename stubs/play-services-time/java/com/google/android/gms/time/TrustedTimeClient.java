package com.google.android.gms.time;

/**
 * Stand-in for the Play services TrustedTimeClient, which no public Maven registry serves. It is
 * not the real library: the time it reports is the device clock, so BaseActivity.getTrueTime gets
 * the same value as its own fallback. Only the member the app calls is here.
 */
public class TrustedTimeClient {

    TrustedTimeClient() {
    }

    /**
     * Current time in milliseconds since the Unix epoch, read from the device clock.
     */
    public long computeCurrentUnixEpochMillis() {
        return System.currentTimeMillis();
    }
}
