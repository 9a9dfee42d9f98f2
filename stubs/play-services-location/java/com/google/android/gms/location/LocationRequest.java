package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest (see LocationServices). It is not the real library:
 * the stand-in client asks every provider for updates at the interval, so the fastest interval
 * and the priority change nothing. Only the members the app calls are here.
 */
public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
