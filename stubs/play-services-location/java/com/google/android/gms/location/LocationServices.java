package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services' LocationServices: the fused location service needs Google Play
 * services on the device, which a plain Android (or Robolectric) lacks. It is not the real
 * library: the client it hands out reads Android's own LocationManager. Only the member the app
 * calls is here.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
