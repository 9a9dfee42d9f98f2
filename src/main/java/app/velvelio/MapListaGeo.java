/*
 * Shows an osmdroid map that follows the device's location, with a tappable list of the "listaGeo"
 * items that lie closer than a radius in meters (the "radio" extra, 1000 by default). onCreate
 * sets up the map and starts two tasks. updateLocation() takes one point, filters the items and
 * draws rows and plus markers. A background loop feeds each later point to
 * updateLocation(VelvelioLocationPoint), which redraws the map and refilters after the user moves
 * over half the radius from a baseline. Shared flags decide when to refilter and when to rebuild
 * rows, and a tapped row returns its ids as RESULT_OK.
 */
package app.velvelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.velvelio.DAC.PackageNameDAC;
import app.velvelio.async.AsyncTaskResult;
import app.velvelio.entities.responses.NtListItemGeo;
import app.velvelio.helpers.VelvelioLocationPoint;
import app.velvelio.helpers.exceptions.ListeningLocationDisabledException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

/**
 * Extends BaseActivity, from which come the inherited location listener, settings helper, alert
 * builder and startListeningLocation used below.
 */
public class MapListaGeo extends BaseActivity {


    /**
     * Set as osmdroid's user agent value in onCreate.
     */
    final static String userAgent = "OsmNavigator/2.2";

    private MapView map     = null;
    Context contexto;
    PackageNameDAC packageNameDAC;
    LinearLayout listaUbicacion;
    /**
     * Items from listaGeo that were within radio at the last filter pass; these are the ones
     * listed and marked on the map.
     */
    List<NtListItemGeo> geoLocales;
    ScaleBarOverlay mScaleBarOverlay;
    /**
     * Raised only while a filter pass replaces geoLocales; the row and marker loops stop if they
     * find it set.
     */
    boolean eliminarLista;
    /**
     * When true, the next updateLocation(VelvelioLocationPoint) rebuilds the list rows; it is
     * cleared once a call has added at least one row, so later calls redraw only the markers.
     */
    boolean actualizarLista;
    /**
     * A filter pass is pending; set at creation and whenever the user has moved more than half the
     * radius from pointAnterior.
     */
    boolean refrescar;
    /**
     * Lets the filter block in updateLocation(VelvelioLocationPoint) run; it is false only while
     * that block runs.
     */
    boolean entrar;
    /**
     * Set when the current call added a row, so actualizarLista can be cleared after the loop.
     */
    boolean entreLista;
    /**
     * Filter radius in meters, the unit Location.distanceTo returns; half of it is the movement
     * that triggers a refilter.
     */
    float radio;
    /**
     * Every candidate item as received; null when the extra is absent, in which case both filter
     * passes skip and nothing is listed.
     */
    ArrayList<NtListItemGeo> listaGeo;
    public static final String EXTRA_TITLE = "kjsdfju";
    /**
     * Result extra keys filled by seleccionLocal.
     */
    public static final String ID_LISTAS = "listas";
    public static final String ITEM_ID = "sleccionitem";

    AlertDialog.Builder builder = null;

    /**
     * Last received location point
     */
    private VelvelioLocationPoint point;
    /**
     * Baseline point that movement is measured against; compared by reference, not by coordinates.
     */
    private VelvelioLocationPoint pointAnterior;
    /**
     * Location copies of point and pointAnterior, used to call distanceTo.
     */
    private Location pointLocation = new Location("Actual");
    private Location pointAnteriorLocation = new Location("Anterior");

    private String nombrePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Context ctx = getApplicationContext();
        // osmdroid's configuration and user agent are set before setContentView inflates the
        // MapView.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        Configuration.getInstance().setUserAgentValue(userAgent);
        isMock=false;
        setContentView(R.layout.location_list_map);
        contexto = this;
        packageNameDAC = new PackageNameDAC(contexto);


        Intent intent = getIntent();
        // An absent extra leaves listaGeo null; the cast is unchecked, so the extra must hold
        // NtListItemGeo objects.
        if (intent.hasExtra("listaGeo")) {
            listaGeo = (ArrayList<NtListItemGeo>) intent.getSerializableExtra("listaGeo");
        }
        if (intent.hasExtra("radio")) {
            try {
                String radio1 = intent.getStringExtra("radio");
                // A present but null string leaves radio at the float default 0, under which the
                // strict less-than filter accepts no item; text that fails to parse falls back to
                // 1000.
                if (radio1 != null) {
                    radio = Float.parseFloat(radio1);
                }
            } catch (Exception e) {
                radio = 1000;
            }
        } else {
            radio = 1000;
        }
        // Starts empty so updateLocation(VelvelioLocationPoint) has a list to walk before the
        // first filter pass.
        geoLocales = new LinkedList<NtListItemGeo>();
        listaUbicacion = findViewById(R.id.listaUbicaciones);

        // Checked here on creation and again in onResume.
        CheckMockSettings checkMockSettings = new CheckMockSettings(getBaseContext());
        checkMockSettings.checkDeveloperOptionsIsEnableCall(settings, this, getBaseContext());

        checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        // init must run before listenLocation, because the location callbacks draw on map,
        // mScaleBarOverlay and myLocationOverlay.
        init();
        listenLocation();
        // These flags are set after listenLocation starts the tasks but before any of their
        // results is handled, because AsyncTask posts onPostExecute and onProgressUpdate to the
        // main thread, which is busy until onCreate returns. With refrescar true, the first
        // streamed point runs a filter pass.
        entrar = true;
        refrescar = true;
        eliminarLista = false;
        actualizarLista = true;
        entreLista = false;
    }

    /**
     * Starts the listener, requests one filtered snapshot through updateLocation(), then runs a
     * loop that hands each further point to updateLocation(VelvelioLocationPoint). If listening is
     * disabled, neither task starts and a non-cancelable dialog offers the system location
     * settings or cancel; both buttons finish the activity.
     */
    public void listenLocation() {
        try {
            startListeningLocation();
            updateLocation();
            AsyncTask<Void, VelvelioLocationPoint, Void> locationThread = new AsyncTask<Void, VelvelioLocationPoint, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        // The loop ends only when the task is cancelled, which finish() and
                        // onDestroy() do. Any
                        // exception from the listener also ends it, and the map then stops
                        // following the location.
                        while (!isCancelled()) {
                            VelvelioLocationPoint point = getLocationListener().nextPoint();
                            publishProgress(point);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onProgressUpdate(VelvelioLocationPoint... points) {
                    // onProgressUpdate runs on the main thread, so the view and flag changes in
                    // updateLocation(VelvelioLocationPoint) happen in turn with the other
                    // callbacks, never concurrently.
                    updateLocation(points[0]);
                }
            };
            locationThread.execute();
            // Kept so that finish() and onDestroy() can cancel the loop.
            this.locationThread = locationThread;

        } catch (ListeningLocationDisabledException e) {
            AlertDialog.Builder dialog = standardAlertBuilder();
            dialog.setMessage(R.string.txt_listening_location_disabled);
            dialog.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The setting is recorded through the inherited helper before the system
                    // screen opens; the activity then finishes at once instead of waiting for the
                    // user's choice.
                    getSettings().enableLocation();

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    MapListaGeo.this.finish();
                }
            });
            dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MapListaGeo.this.finish();
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

    private boolean isMock;


    @Override
    protected void onResume() {
        super.onResume();

        // check if developer options are enabled every time the activity is resumed
        CheckMockSettings checkMockSettings = new CheckMockSettings(getBaseContext());
        checkMockSettings.checkDeveloperOptionsIsEnableCall(settings, this, getBaseContext());
    }

    protected LocationManager mLocationManager;
    protected DirectedLocationOverlay myLocationOverlay;
    /**
     * The streaming loop from listenLocation; null before it starts and after finish() or
     * onDestroy() cancels it.
     */
    private AsyncTask<?, ?, ?> locationThread;

    protected static final int INTENT_CONFIG_LOCATION = 3000;


    /**
     * Configures Mapnik tiles, zoom controls, a start zoom of 18 within a maximum of 21, a scale
     * bar and the directed location overlay. The last known position, GPS first and then network,
     * is read only when fine location permission is granted; without a position the overlay stays
     * disabled until a location update enables it.
     */
    protected void init() {

        map = (MapView) findViewById(R.id.mapview);

        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setBuiltInZoomControls(true);
        map.setMultiTouchControls(true);
        map.setMaxZoomLevel(21.0);
        map.setVerticalMapRepetitionEnabled(false);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mScaleBarOverlay = new ScaleBarOverlay(map);
        mScaleBarOverlay.setCentred(true);
        // The x offset is half the screen width, e.g. 540 pixels on a 1080-pixel-wide screen, with
        // the bar 10 pixels from the top.
        mScaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10);
        map.getOverlays().add(this.mScaleBarOverlay);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        IMapController mapController = map.getController();
        mapController.setZoom(18.0);

        myLocationOverlay = new DirectedLocationOverlay(this);
        map.getOverlays().add(myLocationOverlay);

        Location location = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        GeoPoint startPoint;
        if (location != null) {
            startPoint = new GeoPoint(location.getLatitude(), location.getLongitude());

            this.myLocationOverlay.setEnabled(true);
            mapController.setCenter(startPoint);
            // Accuracy in meters is truncated to an int, e.g. 12.7 becomes 12.
            myLocationOverlay.setAccuracy((int) location.getAccuracy());

        } else {
            this.myLocationOverlay.setEnabled(false);

        }

    }

    /**
     * Centers the map on the listener's current point.
     */
    public void updateLocation(View v) {
        // The View parameter is not used. Returns with nothing changed if the listener has no
        // point yet. All overlays are cleared and only the scale bar and location overlay are
        // re-added, so item markers disappear until the next streamed point redraws them.
        VelvelioLocationPoint point = getLocationListener().getCurrentPoint();
        if (point == null) {
            return;
        }
        this.point = point;
        if (point != null) {
            pointLocation.setLatitude(this.point.getLatitude());
            pointLocation.setLongitude(this.point.getLongitude());
            pointLocation.setAccuracy(this.point.getAccuracy());
        }
        map.getController().setCenter(this.point);
        map.getOverlays().clear();
        map.getOverlays().add(this.mScaleBarOverlay);
        myLocationOverlay.setLocation(this.point);
        myLocationOverlay.setAccuracy((int) this.point.getAccuracy());
        map.getOverlays().add(myLocationOverlay);
        map.getController().animateTo(this.point);
    }

    /**
     * Update the location in the map with the current one
     */
    public void updateLocation() {
        // Shows a progress dialog while one point is taken off the main thread; then, on the main
        // thread, it sets the baseline, refilters listaGeo against the new point and draws the
        // rows and a plus marker for each nearby item.
        AsyncTask<Void, Void, AsyncTaskResult> locationThread = new AsyncTask<Void, Void, AsyncTaskResult>() {
            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                this.progress = new ProgressDialog(MapListaGeo.this);
                this.progress.show();
            }

            @Override
            protected AsyncTaskResult doInBackground(Void... params) {

                // The point is always wrapped as a success; onPostExecute reads only getResult.
                return new AsyncTaskResult(true, getLocationListener().nextPoint());
            }

            @Override
            protected void onPostExecute(AsyncTaskResult result) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                point = (VelvelioLocationPoint) result.getResult();
                if (point != null) {
                    pointLocation.setLatitude(point.getLatitude());
                    pointLocation.setLongitude(point.getLongitude());
                    pointLocation.setAccuracy(point.getAccuracy());
                }
                // The first point becomes the baseline that updateLocation(VelvelioLocationPoint)
                // measures movement against.
                if (pointAnterior == null && point != null) {
                    pointAnterior = point;
                    pointAnteriorLocation.setLatitude(pointAnterior.getLatitude());
                    pointAnteriorLocation.setLongitude(pointAnterior.getLongitude());
                    pointAnteriorLocation.setAccuracy(pointAnterior.getAccuracy());

                }
                // Raised while geoLocales is replaced and the rows are cleared, and lowered again
                // once the rows are rebuilt.
                eliminarLista = true;
                geoLocales = new LinkedList<NtListItemGeo>();
                listaUbicacion.removeAllViews();

                if (listaGeo != null && !listaGeo.isEmpty() && pointLocation!=null) {
                    // An item is kept only if both coordinates are non-null, parse as doubles and
                    // lie strictly closer than radio; e.g. with radio 1000, an item 999.5 m away
                    // is kept and one exactly 1000 m away is not. A parse failure silently drops
                    // that item.
                    for (final NtListItemGeo itemGeo : listaGeo) {
                        Location geoLoc = new Location("item");
                        if (itemGeo.getNtListItemGeoLatitud() != null && itemGeo.getNtListItemGeoLongitud() != null) {
                            try {
                                geoLoc.setLatitude(Double.valueOf(itemGeo.getNtListItemGeoLatitud()));
                                geoLoc.setLongitude(Double.valueOf(itemGeo.getNtListItemGeoLongitud()));
                                float metros = Float.valueOf(pointLocation.distanceTo(geoLoc));
                                if (Float.compare(metros, radio) < 0) {
                                    geoLocales.add(itemGeo);
                                    RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(MapListaGeo.this, R.layout.f_lista_simple, null);
                                    TextView textView = (TextView) relativeLayout.findViewById(R.id.textView1);
                                    // Each row captures its own item, so a tap returns that item
                                    // through seleccionLocal.
                                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {

                                            seleccionLocal(itemGeo);
                                        }
                                    });
                                    textView.setText(itemGeo.getNtListItemGeoOptionName());
                                    listaUbicacion.addView(relativeLayout);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                // Lowered before the marker loop, so the check inside it does not stop that loop
                // on this path.
                eliminarLista = false;
                map.getController().setCenter(point);
                map.getOverlays().clear();
                map.getOverlays().add(mScaleBarOverlay);
                myLocationOverlay.setLocation(point);
                myLocationOverlay.setEnabled(true);
                myLocationOverlay.setAccuracy((int) point.getAccuracy());
                map.getOverlays().add(myLocationOverlay);

                if (geoLocales != null && !geoLocales.isEmpty()) {

                    // Each nearby item gets its own single-item overlay drawn with the platform
                    // plus icon; a single tap is consumed and a long press is not.
                    for (NtListItemGeo n : geoLocales) {

                        if (eliminarLista) {
                            break;
                        }
                        final double latitude = Double.valueOf(n.getNtListItemGeoLatitud());
                        final double longitude = Double.valueOf(n.getNtListItemGeoLongitud());
                        GeoPoint startPoint = new GeoPoint(latitude, longitude);

                        ArrayList<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();
                        final OverlayItem overlay = new OverlayItem(n.getNtListItemGeoOptionName(), null, startPoint);
                        Drawable marker = getResources().getDrawable(android.R.drawable.btn_plus);

                        overlay.setMarker(marker);
                        overlayItemArray.add(overlay);
                        ItemizedIconOverlay<OverlayItem> itemizedIconOverlay = new ItemizedOverlayWithFocus<OverlayItem>(MapListaGeo.this,
                                overlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                            @Override
                            public boolean onItemLongPress(int i, final OverlayItem item) {
                                return false;
                            }

                            @Override
                            public boolean onItemSingleTapUp(int i, final OverlayItem item) {

                                return true;
                            }
                        });
                        map.getOverlays().add(itemizedIconOverlay);
                    }
                }
                // Animates to the new point after setCenter has already placed it, and reapplies
                // the truncated accuracy.
                map.getController().animateTo(point);
                myLocationOverlay.setAccuracy((int) point.getAccuracy());
            }

        };
        locationThread.execute();
    }

    /**
     * Handles each streamed point: tracks movement against the baseline, redraws the map with a
     * marker per item in geoLocales, rebuilds rows when actualizarLista asks, and runs a pending
     * filter pass. A filter pass only replaces geoLocales and sets actualizarLista; its rows and
     * markers appear on the next call.
     */
    public void updateLocation(VelvelioLocationPoint point) {
        // The same object as the baseline skips the movement check, but a new object at identical
        // coordinates still goes through it.
        if (point != this.pointAnterior) {
            this.pointLocation.setLatitude(point.getLatitude());
            this.pointLocation.setLongitude(point.getLongitude());
            this.pointLocation.setAccuracy(point.getAccuracy());
            if (this.pointAnterior != null) {
                this.pointAnteriorLocation.setLatitude(pointAnterior.getLatitude());
                this.pointAnteriorLocation.setLongitude(pointAnterior.getLongitude());
                this.pointAnteriorLocation.setAccuracy(pointAnterior.getAccuracy());
                float distance = this.pointLocation.distanceTo(this.pointAnteriorLocation);
                // With radio 1000 the threshold is 500 m: a point 620 m from the baseline marks a
                // refilter and becomes the new baseline, while one 480 m away does neither.
                if ((double) distance > (double) radio / 2) {
                    refrescar = true;
                    this.pointAnterior = point;
                }
                // The baseline moves only when a refilter is marked, so the distance is measured
                // from where the list was last filtered.
            }

        }
        // Clearing every overlay drops the previous markers, which the loop below draws again for
        // the current geoLocales.
        map.getOverlays().clear();
        map.getOverlays().add(mScaleBarOverlay);
        myLocationOverlay.setLocation(point);
        myLocationOverlay.setEnabled(true);
        myLocationOverlay.setAccuracy((int) point.getAccuracy());
        map.getOverlays().add(myLocationOverlay);
        map.getController().animateTo(point);

        if (geoLocales != null) {

            if (actualizarLista) {
                listaUbicacion.removeAllViews();
            }
            for (final NtListItemGeo itemGeo : geoLocales) {

                if (eliminarLista) {
                    break;
                }


                if (actualizarLista) {
                    RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);
                    TextView textView = (TextView) relativeLayout.findViewById(R.id.textView1);
                    textView.setText(itemGeo.getNtListItemGeoOptionName());
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            seleccionLocal(itemGeo);
                        }
                    });
                    listaUbicacion.addView(relativeLayout);
                    entreLista = true;
                }

                // geoLocales holds only items whose coordinates already parsed during a filter
                // pass, so these conversions repeat ones that succeeded.
                final double latitude = Double.valueOf(itemGeo.getNtListItemGeoLatitud());
                final double longitude = Double.valueOf(itemGeo.getNtListItemGeoLongitud());
                GeoPoint startPoint = new GeoPoint(latitude, longitude);

                ArrayList<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();

                final OverlayItem overlay = new OverlayItem(itemGeo.getNtListItemGeoOptionName(), null, startPoint);
                // These markers use the app's marker drawable, not the plus icon that
                // updateLocation() draws.
                Drawable marker = getResources().getDrawable(R.drawable.marker);

                overlay.setMarker(marker);
                overlayItemArray.add(overlay);
                ItemizedIconOverlay<OverlayItem> itemizedIconOverlay = new ItemizedOverlayWithFocus<OverlayItem>(MapListaGeo.this,
                        overlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemLongPress(int i, final OverlayItem item) {
                        return false;
                    }

                    @Override
                    public boolean onItemSingleTapUp(int i, final OverlayItem item) {


                        return true;
                    }
                });
                map.getOverlays().add(itemizedIconOverlay);
            }
            // When geoLocales is empty no row is added, so actualizarLista stays set and the empty
            // list is cleared again on every call.
            if (entreLista) {
                actualizarLista = false;
                entreLista = false;
            }
        }

        // entrar is lowered for the pass and restored at its end, together with refrescar cleared
        // and actualizarLista set, so the next point rebuilds rows from the new geoLocales.
        if (refrescar && entrar) {
            entrar = false;
            eliminarLista = true;
            geoLocales = new LinkedList<NtListItemGeo>();
            if (listaGeo != null && !listaGeo.isEmpty()) {
                for (NtListItemGeo n : listaGeo) {
                    Location geoLoc = new Location("item");
                    if (n.getNtListItemGeoLatitud() != null && n.getNtListItemGeoLongitud() != null) {
                        try {
                            geoLoc.setLatitude(Double.valueOf(n.getNtListItemGeoLatitud()));
                            geoLoc.setLongitude(Double.valueOf(n.getNtListItemGeoLongitud()));
                            // Measured from pointLocation, the current point, not from the
                            // baseline.
                            float metros = Float.valueOf(pointLocation.distanceTo(geoLoc));
                            if (Float.compare(metros, radio) < 0) {
                                geoLocales.add(n);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }

            refrescar = false;
            entrar = true;
            eliminarLista = false;
            actualizarLista = true;
        }

    }

    public void close(final View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelled in both finish() and onDestroy(), as the activity can be destroyed without
        // finish(); nulling the field makes the second call skip it, and cancel(true) also
        // interrupts the running background thread.
        if (this.locationThread != null) {
            this.locationThread.cancel(true);
            this.locationThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Routes every exit that calls finish(), including close and seleccionLocal, through the
        // loop's cancellation.
        if (this.locationThread != null) {
            this.locationThread.cancel(true);
            this.locationThread = null;
        }
        super.finish();
    }

    /**
     * Puts the item's list id under ID_LISTAS and its item id under ITEM_ID with RESULT_OK;
     * finish() then closes the screen and stops the location loop.
     */
    public void seleccionLocal(NtListItemGeo itemGeo) {

        Intent ret = new Intent();
        ret.putExtra(ID_LISTAS, itemGeo.getNtListItemGeoList());
        ret.putExtra(ITEM_ID, itemGeo.getNtListItemGeoListItemId());
        setResult(RESULT_OK, ret);
        finish();
    }
}
