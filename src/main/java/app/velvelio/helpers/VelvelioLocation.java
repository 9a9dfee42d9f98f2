/*
 * Tracks the device position from the GPS and network providers, saves each fix to SettingsDAC and
 * hands out the latest one as a VelvelioLocationPoint. The constructor seeds the last values from
 * settings. startListeningLocation checks the providers, feeds in their last known fixes and
 * registers for updates. Each fix goes through listenLocation, which updates the fields,
 * increments idLocation and wakes threads waiting on the object's monitor. nextPoint and
 * nextPointOptimized wait on that monitor for a bounded time. A returned id equal to the previous
 * one means no new fix arrived. stopListening wakes any waiters and unregisters.
 */
package app.velvelio.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.velvelio.DAC.SettingsDAC;
import app.velvelio.helpers.exceptions.ListeningLocationDisabledException;

public class VelvelioLocation implements LocationListener {


    /**
     * Fetched lazily on the first call to startListeningLocation.
     */
    private LocationManager locationManager;

    private SettingsDAC settings;

    private double lastLatitude;
    private double lastLongitude;

    /*Contador de actualizaciones*/
    private long idLocation = 0;
    /**
     * lastTime holds the fix's own time from Location.getTime.
     */
    private long lastTime;
    private float lastAccuracy;

    private static final int MAX_ELAPSED_TIME = 600;

    private Context context;

    /**
     * Set by the provider callbacks. The listening flag is kept as the OR of these two.
     */
    boolean gps_on;
    boolean network_on;
    private boolean isMockProvider;

    public VelvelioLocation(Context context, SettingsDAC _settings) {
        settings = _settings;
        this.context = context;
        this.gps_on = false;
        this.network_on = false;
        this.isMockProvider = false;


        // Seeded from settings so points asked for before the first fix return the last saved
        // position.
        lastLatitude = settings.getLastLocationLatitude();
        lastLongitude = settings.getLastLocationLongitude();
        lastTime = settings.getLastLocationTime();
        lastAccuracy = settings.getLastLocationAccuracy();
    }


    private VelvelioLocationPoint getPoint() {
        // idLocation counts the fixes this instance has received, starting at 0.
        return new VelvelioLocationPoint(getLatitude(), getLongitude(), idLocation, lastAccuracy);
    }

    public VelvelioLocationPoint getCurrentPoint() {
       return getPoint();
    }


    /**
     * Waits up to 5000 ms on this object's monitor and returns early when listenLocation or
     * stopListening calls notifyAll. An interrupt is only logged, and the current point is
     * returned either way.
     */
    public synchronized VelvelioLocationPoint nextPoint() {
        /* Doy unos segundos para que se reciba la primera actualización */
        try {
            this.wait(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return getPoint();
    }



    /**
     * Same as nextPoint but with a shorter 1800 ms wait.
     */
    public synchronized VelvelioLocationPoint nextPointOptimized() {
        /* Doy unos segundos para que se reciba la primera actualización */
        try {
            this.wait(1800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return getPoint();
    }

    private synchronized void listenLocation(Location location) {
        if(location!=null) {
            // The mock flag follows the latest fix, so a real fix clears it again.
            this.isMockProvider = location.isFromMockProvider();

            this.lastLatitude = location.getLatitude();
            this.lastLongitude = location.getLongitude();
            this.lastTime = location.getTime();
            this.lastAccuracy = location.getAccuracy();

            // Saved so that a new instance starts from this fix.
            settings.setLastLocation(location);

            /* Despierto cualquier hilo que pueda estar esperando la próxima ubicación */
            this.idLocation++;
            // The counter is raised before waiters wake, so they can see that a new fix arrived.
            this.notifyAll();
        }
    }

    /** Indica si se está escuchando la ubicación */
    private boolean isListeneningLocation;
    public boolean isListeningLocation() {
        return this.isListeneningLocation;
    }

    public void startListeningLocation() throws ListeningLocationDisabledException {
        this.isListeneningLocation = true;
        // getting GPS status

        try {
            if (this.locationManager==null) {
                this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (Exception e) {
        }

        // Provider states are read here. When neither provider is enabled the flag ends false and
        // the exception is thrown before anything is registered.
        gps_on = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_on = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        isListeneningLocation = gps_on || network_on;

        if (!isListeneningLocation) {
            // no provider is enabled
            throw new ListeningLocationDisabledException();
        }

        try {
            // GPS is fed first, then network, so when both have a last known fix the network one
            // becomes current. Each non-null fix raises idLocation. Any exception, such as
            // SecurityException without location permission, clears the flag and is rethrown as
            // ListeningLocationDisabledException.
            listenLocation(this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            listenLocation(this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        } catch (Exception e) {
            isListeneningLocation = false;
            throw new ListeningLocationDisabledException();
        }
        // Registration happens after seeding, with a minimum time and distance of 0, so every
        // update the providers send is delivered.
        listenGPS();
        listenNetwork();
    }


    public double getLongitude() {
        return lastLongitude;
    }

    public double getLatitude() {
        return lastLatitude;
    }

    public float getAccuracy() {
        return lastAccuracy;
    }

    public long getTime() {
        return lastTime;
    }



    private void listenGPS() {
            // Get for updates from the GPS Location provider.
            // 0 - min time in ms
            // 0 - min distance in meters
            // this - a class that implements LocationListener. Used to receive
            // notifications
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    private void listenNetwork() {
            // Get for updates from the Network Location provider
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the flags change here, and updates stay registered with the manager. The listening
        // flag turns false only when both providers are off.
        if ( provider.equals(LocationManager.GPS_PROVIDER) ) {
            gps_on = false;
        } else if ( provider.equals(LocationManager.NETWORK_PROVIDER) ) {
            network_on = false;
        }
        isListeneningLocation = gps_on || network_on;
    }

    @Override
    public void onProviderEnabled(String provider) {
        if ( provider.equals(LocationManager.GPS_PROVIDER) ) {
            gps_on = true;
        } else if ( provider.equals(LocationManager.NETWORK_PROVIDER) ) {
            network_on = true;
        }
        isListeneningLocation = gps_on || network_on;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(Location location) {
        listenLocation(location);
    }

    /**
     * Waiters woken by notifyAll return once this method releases the monitor, getting the last
     * known point.
     */
    public synchronized void stopListening() {
        this.notifyAll();
        if(locationManager!=null)
            locationManager.removeUpdates(this);
        this.isListeneningLocation = false;
        this.network_on = false;
        this.gps_on = false;
    }

    public boolean isMockProvider() {
        return isMockProvider;
    }

    /**
     * The value set here lasts only until the next fix replaces it.
     */
    public void setMockProvider(boolean mockProvider) {
        isMockProvider = mockProvider;
    }
}
