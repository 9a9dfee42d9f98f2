package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback (see LocationServices). It is not the real
 * library: the stand-in client calls it with each new location. Only the member the app
 * overrides is here.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
