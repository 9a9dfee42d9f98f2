/*
 * Lets the user pick a point on an osmdroid map and returns it to the caller, either from a
 * geocoded suggestion in the autocomplete box or from the first live device fix. onCreate
 * configures osmdroid and wires the search box, then init() builds the map and overlays before
 * listenLocation() starts a background loop that hands points to updateLocation on the UI thread.
 * The fields latitud, longitud and address hold the current choice; showInMap and the first
 * updateLocation overwrite them. The overridden finish() packs them into the result intent with
 * RESULT_OK, whether it is reached from confirm, close or either button of the location-disabled
 * dialog.
 */
package app.velvelio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.helpers.exceptions.ListeningLocationDisabledException;
import app.velvelio.location.DelayAutoCompleteTextView;
import app.velvelio.location.GeoAutoCompleteAdapter;
import app.velvelio.location.GeoSearchResult;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

public class LocationMapSearchBar extends BaseActivity {

    /**
     * Result extra holding the text "lat,lon" built in finish(); VELVELIO_LOCATION_ADDRESS carries
     * the matching address text.
     */
    public static final String VELVELIO_LOCATION = "locationTask";
    public static final String VELVELIO_LOCATION_ADDRESS = "locationAddress";

    /**
     * Optional incoming extra; when present, its string replaces the text of the window_title
     * view.
     */
    public static final String EXTRA_TITLE = "kjsdfju";

    /**
     * Given to osmdroid as its HTTP user agent in onCreate, before any tiles are requested.
     */
    static final String userAgent = "OsmNavigator/2.2";

    /**
     * Null until the first fix is geocoded or a suggestion is chosen; it is returned as is, so it
     * may be null, empty or the geocoder fallback text.
     */
    private String address;

    /**
     * Boxed so "nothing chosen" stays null; finish() concatenates them, so with no selection the
     * caller receives "null,null".
     */
    private Double latitud;
    private Double longitud;

    private MapView map;
    private MapController mapController;

    protected DirectedLocationOverlay myLocationOverlay;

    protected LocationManager mLocationManager;

    /**
     * First fix received; updateLocation acts only while this is null, so later fixes are ignored
     * and this keeps the first point for selectActualLocation.
     */
    private VelvelioLocationPoint actualPoint;
    private AsyncTask<Void, VelvelioLocationPoint, Void> locationThread;

    private DelayAutoCompleteTextView geo_autocomplete;
    private ImageView geo_autocomplete_clear;
    /**
     * Minimum number of typed characters before the adapter is queried: with 2, typing "Ma" asks
     * for suggestions but "M" does not.
     */
    private Integer THRESHOLD = 2;


    protected static final int INTENT_CONFIG_LOCATION = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getApplicationContext();
        // osmdroid settings are loaded before setContentView inflates the MapView, so the map
        // starts with the stored configuration.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        // On API 29 and lower, the base path and tile cache are placed under external storage; on
        // newer versions osmdroid's defaults are kept.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Configuration.getInstance().setOsmdroidBasePath(new File(Environment.getExternalStorageDirectory(), "osmdroid"));
            Configuration.getInstance().setOsmdroidTileCache(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles"));
        }

        Configuration.getInstance().setUserAgentValue(userAgent);
        setContentView(R.layout.location_map_search_bar);

        actualPoint = null;

        geo_autocomplete_clear = (ImageView) findViewById(R.id.geo_autocomplete_clear);
        geo_autocomplete = (DelayAutoCompleteTextView) findViewById(R.id.geo_autocomplete);
        geo_autocomplete.setThreshold(THRESHOLD);
        geo_autocomplete.setAdapter(new GeoAutoCompleteAdapter(this)); // 'this' is Activity instance

        geo_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the focused view's window token, so the map is no
                // longer covered.
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);

                GeoSearchResult result = (GeoSearchResult) adapterView.getItemAtPosition(position);

                showInMap(
                        new VelvelioLocationPoint(
                                result.getAddress().getLatitude(),
                                result.getAddress().getLongitude(), 0L, 0F
                        ),
                        result.getFullAddress());
                // Replacing the text triggers afterTextChanged with a non-empty value, so the
                // clear button stays visible.
                geo_autocomplete.setText(result.getFullAddress());

            }
        });

        geo_autocomplete.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the box holds at least one character.
                if (editable.length() > 0) {
                    geo_autocomplete_clear.setVisibility(View.VISIBLE);
                } else {
                    geo_autocomplete_clear.setVisibility(View.GONE);
                }

            }
        });

        geo_autocomplete_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting "" triggers afterTextChanged with length 0, which hides the clear button
                // again.
                geo_autocomplete.setText("");
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TITLE)) {
            TextView titulo = (TextView) findViewById(R.id.window_title);
            titulo.setText(intent.getStringExtra(EXTRA_TITLE));
        }

        // init() must run first because updateLocation, driven by listenLocation, uses map and
        // myLocationOverlay created there.
        init();
        listenLocation();
    }


    /**
     * Starts listening and then runs a background loop that publishes every point returned by
     * nextPoint(); if listening is disabled, the caught exception leads to a dialog instead.
     */
    public void listenLocation() {
        try {
            startListeningLocation();

            locationThread = new AsyncTask<Void, VelvelioLocationPoint, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // The loop runs until finish() cancels the task; any exception from
                        // nextPoint ends the loop and is only printed.
                        while (!isCancelled()) {
                            publishProgress(getLocationListener().nextPoint());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(VelvelioLocationPoint... velvelioLocationPoints) {
                    // onProgressUpdate runs on the UI thread, so updateLocation may touch the map;
                    // only the first point of each batch is used.
                    updateLocation(velvelioLocationPoints[0]);
                }
            };
            locationThread.execute();

        } catch (ListeningLocationDisabledException locationException) {
            // Both buttons call finish(), so the caller still gets RESULT_OK with whatever values
            // are set at that moment, possibly "null,null".
            AlertDialog.Builder alertBuilder = standardAlertBuilder();
            alertBuilder.setMessage(R.string.txt_listening_location_disabled);
            alertBuilder.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Location is re-enabled in settings before the system location screen opens;
                    // this activity finishes instead of waiting for the user to come back.
                    getSettings().enableLocation();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    finish();
                }
            });
            alertBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertBuilder.create().show();
        }
    }

    protected void init() {
        map = findViewById(R.id.mapview);

        map.setTilesScaledToDpi(true);

        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        map.setMultiTouchControls(true);

        // Zoom is limited to levels 1 through 21, and scrolling is held within ±85.0511 degrees
        // latitude, the limit of the Web Mercator projection.
        map.setMinZoomLevel(1.0);

        map.setMaxZoomLevel(21.00);
        map.setVerticalMapRepetitionEnabled(false);
        map.setScrollableAreaLimitLatitude(
                85.05112877980659,
                -85.05112877980659,
                0
        );

        // This local variable shadows the mapController field; the code below reaches the
        // controller through map.getController() instead.
        IMapController mapController = map.getController();


        Location lastKnownLocalization = null;
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        mapController.setZoom(18.0);

        // Agregando mi posicion en el mapa
        // My Location Overlay
        myLocationOverlay = new DirectedLocationOverlay(this);
        map.getOverlays().add(myLocationOverlay);

        // The last known fix is read only when fine location is granted, trying GPS first and then
        // the network provider; if both give null, the overlay stays disabled until the first live
        // point.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            lastKnownLocalization = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocalization == null) {
                lastKnownLocalization = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        if (lastKnownLocalization != null) {
            GeoPoint myPoint = new GeoPoint(lastKnownLocalization.getLatitude(), lastKnownLocalization.getLongitude());
            myLocationOverlay.setLocation(myPoint);
            myLocationOverlay.setEnabled(true);
            map.getController().animateTo(myPoint);
            // Accuracy in metres is truncated to an int: 12.7 becomes 12.
            myLocationOverlay.setAccuracy((int) lastKnownLocalization.getAccuracy());
        } else {
            myLocationOverlay.setEnabled(false);
        }

        // Fin de mi posicion


        //Agregando la escala
        ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(map);
        map.getOverlays().add(mScaleBarOverlay);


    }

    /**
     * Acts only on the first point: it centres the map, stores the point and coordinates, and
     * reverse-geocodes one address. Address lines are joined with ", " after each line, so "Main
     * St" and "City" give "Main St, City, ". No result gives "", and an IOException gives fixed
     * fallback text.
     */
    public void updateLocation(VelvelioLocationPoint puntoUbicacion) {
        //Localizacion Actual
        if (actualPoint == null) {
            actualPoint = puntoUbicacion;
            map.getController().setCenter(puntoUbicacion);
            myLocationOverlay.setLocation(puntoUbicacion);
            myLocationOverlay.setEnabled(true);
            map.getController().animateTo(puntoUbicacion);
            myLocationOverlay.setAccuracy((int) puntoUbicacion.getAccuracy());

            //geoPoint
            latitud = puntoUbicacion.getLatitude();
            longitud = puntoUbicacion.getLongitude();

            Geocoder geo = new Geocoder(getBaseContext(), Locale.getDefault());
            try {
                // The E6 values divided by 1E6 give degrees back: 40416775 becomes 40.416775.
                List<Address> dir = geo.getFromLocation(puntoUbicacion.getLatitudeE6() / 1E6, puntoUbicacion.getLongitudeE6() / 1E6, 1);
                String dirCalle = "";
                if (dir.size() > 0) {

                    // The bound is inclusive; getMaxAddressLineIndex returns -1 when the address
                    // has no lines, so the loop is then skipped.
                    for (int i = 0; i <= dir.get(0).getMaxAddressLineIndex(); i++)
                        dirCalle += dir.get(0).getAddressLine(i) + ", ";

                }
                address = dirCalle;
            } catch (IOException e) {
                address = "Sin dirección disponible";
            }
        }
    }

    /**
     * Overwrites the values returned by finish(), so whichever of search or current location was
     * chosen last wins.
     */
    private void showInMap(VelvelioLocationPoint location, String address) {
        map.getController().setCenter(location);
        myLocationOverlay.setLocation(location);
        myLocationOverlay.setEnabled(true);
        map.getController().animateTo(location);
        myLocationOverlay.setAccuracy((int) location.getAccuracy());

        latitud = location.getLatitude();
        longitud = location.getLongitude();

        this.address = address;
    }

    /**
     * Restores the first fix and the address geocoded for it, undoing a search selection; before
     * any fix arrives, it does nothing.
     */
    public void selectActualLocation(View view) {
        // no location has been received yet
        if (actualPoint == null) {
            return;
        }
        showInMap(actualPoint, address);
    }

    /**
     * Both confirm and close go through the overridden finish(), so each returns RESULT_OK with
     * the current values.
     */
    public void confirm(View view) {
        finish();
    }

    public void close(View view) {
        finish();
    }

    @Override
    public void finish() {
        // The background loop is cancelled with interruption before the activity ends, so it stops
        // publishing points to a finished screen.
        if (locationThread != null) {
            locationThread.cancel(true);
            locationThread = null;
        }

        Intent returnIntent = new Intent();
        // For latitud 40.4 and longitud -3.7 this puts "40.4,-3.7".
        returnIntent.putExtra(VELVELIO_LOCATION, latitud + "," + longitud);
        returnIntent.putExtra(VELVELIO_LOCATION_ADDRESS, address);
        setResult(Activity.RESULT_OK, returnIntent);

        super.finish();
    }

}
