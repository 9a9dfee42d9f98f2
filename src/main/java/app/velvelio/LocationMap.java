/*
 * Shows the device's position on an osmdroid map fed by the fused location provider and returns
 * the confirmed coordinates to the calling screen as an activity result. onCreate reads the
 * caller's extras, configures osmdroid, and starts a chain of runtime permission requests (camera,
 * storage, coarse location, then fine location) that continues in onRequestPermissionsResult. It
 * then builds the map. When fine location is granted and the GPS provider is on, it draws the last
 * known fix and registers periodic updates; each fix goes through updateLocation, which moves the
 * marker and rewrites geoMethod and geoAccuracy. confirmLocation packs the latest fix into the
 * result, and the back key, close button and dialog buttons call stopLocationUpdates before
 * finishing.
 */
package app.velvelio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.velvelio.DAC.PackageNameDAC;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

public class LocationMap extends BaseActivity {

    /**
     * Map view from the layout, set up once in init; updateLocation recenters it on each fix.
     */
    private MapView map;
    /**
     * Marker for the current fix; updateLocation sets its position and an accuracy radius cast to
     * int.
     */
    protected DirectedLocationOverlay myLocationOverlay;
    private AsyncTask<?,?,?> locationThread;
    AlertDialog.Builder builder = null;
    LocationManager manager;
    public static final String EXTRA_TITLE = "kjsdfju";

    /**
     * Keys shared by the incoming extras and the result intent, so the caller reads back
     * ID_CHOICE, ID_CHOICE_OPTION, LOCATION_ACCURACY and LOCATION_METHOD under the names it sent
     * them; VELVELIO_LOCATION is used only for the result.
     */
    public static final String ID_CHOICE = "IdChoice";
    public static final String ID_CHOICE_OPTION = "choiceOprionid";

    public static final String LOCATION_ACCURACY = "geoAccuracy";
    public static final String LOCATION_METHOD = "geoMethod";
    public static final String VELVELIO_LOCATION = "location";
    private boolean flagMock=false;
    TextView textoLatLong;
    /**
     * Latest fix, set by the last-location listeners and by each batch of updates and read by the
     * centre button and confirmLocation. stopLocationUpdates resets it to null, and so does
     * confirmLocation when the GPS provider is off, so null means there is nothing to confirm.
     */
    Location locationFinal;
    TextView timeServer = null;
    TextView pdo  = null;
    /**
     * Values echoed back in the result. idChoice and idChoiceOption come only from the extras,
     * while geoAccuracy and geoMethod start from the extras and are overwritten by updateLocation
     * on every fix.
     */
    String idChoice;
    String idChoiceOption;
    String geoAccuracy;
    String geoMethod;

    Context contexto;
    PackageNameDAC packageNameDAC;

    /**
     * Extra keys for the schedule-control case, which reveals the time server and PDO labels in
     * onCreate.
     */
    public static final String CONTROL_HORARIO = "controlHorario";
    public static final String TIME_SERVER = "timeserver";
    public static final String PDO_CONTROL_HORARIO = "pdocontrolhorario";

    private boolean isMock;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private String nombrePackage;
    /**
     * Holds the dialog that onCreate shows when fine location is not yet granted, so a later
     * fine-location grant can dismiss it; no other dialog is stored here.
     */
    private AlertDialog dialogoUbicacion;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult picks the step of the
     * chain by comparing against them, so each value must stay distinct.
     */
    public static final int CAMARA_PERMISO = 601;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISO = 602;
    public static final int ACCESS_COARSE_LOCATION_PERMISO = 603;
    public static final int ACCESS_FINE_LOCATION_PERMISO = 604;
    TextView centrar = null;

    /**
     * User-Agent that osmdroid sends with tile downloads, applied in onCreate after the
     * configuration is loaded.
     */
    static final String userAgent = "OsmNavigator/2.2";
    private ConnectivityManager connectivityManager;
    /**
     * GPS provider state, read once in onCreate. listenLocation and the fine-location result only
     * proceed when it is true, while confirmLocation queries the provider again instead of
     * trusting it.
     */
    private boolean gps;
    /**
     * Whether wifi or cellular is up. It is refreshed on every batch of updates and used by
     * updateLocation only to choose the method label.
     */
    private boolean internet;
    TextView estadoGPS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtained before the permission chain starts, because checkPermisoGPS1 and
        // checkPermisoGPS2 query it when they request a permission; both also reassign it.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        Context ctx = getApplicationContext();
        // Loads osmdroid settings from the default shared preferences before setContentView, so
        // the map created during inflation sees the loaded configuration.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        // Up to Android 10 the base path and tile cache are placed under the external storage
        // directory, e.g. tiles go to its osmdroid/tiles folder; on newer releases the paths set
        // by load() are kept.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Configuration.getInstance().setOsmdroidBasePath(new File(Environment.getExternalStorageDirectory(), "osmdroid"));
            Configuration.getInstance().setOsmdroidTileCache(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles"));

        }

        Configuration.getInstance().setUserAgentValue(userAgent);
        isMock = false;
        setContentView(R.layout.location_map);
        contexto = this;
        packageNameDAC = new PackageNameDAC(contexto);

        Intent intent = getIntent();
        estadoGPS = (TextView)findViewById(R.id.gps);

        textoLatLong = (TextView) findViewById(R.id.ubicacion);
        timeServer = (TextView) findViewById(R.id.timeserver);
        pdo = (TextView) findViewById(R.id.pdo);

        // Both labels start hidden and are shown only in the schedule-control case below.
        timeServer.setVisibility(View.GONE);
        pdo.setVisibility(View.GONE);

        centrar = (TextView) findViewById(R.id.textView2);

        // The literal is the same key as EXTRA_TITLE; without it the title view keeps its layout
        // text.
        if(intent.hasExtra("kjsdfju")){
            TextView title = (TextView)findViewById(R.id.window_title);
            title.setText(intent.getStringExtra(EXTRA_TITLE));
        }
        if(intent.hasExtra("IdChoice")){
            idChoice = intent.getStringExtra(ID_CHOICE);
        }
        if(intent.hasExtra("geoAccuracy")){
            geoAccuracy = intent.getStringExtra(LOCATION_ACCURACY);
        }
        if(intent.hasExtra("geoMethod")){
            geoMethod = intent.getStringExtra(LOCATION_METHOD);
        }

        // With CONTROL_HORARIO the PDO label becomes visible even when TIME_SERVER is absent. Both
        // texts are filled only when TIME_SERVER is present, and PDO_CONTROL_HORARIO is then read
        // without a check of its own.
        if(intent.hasExtra(CONTROL_HORARIO)){
            controlHorario = true;
            pdo.setVisibility(View.VISIBLE);
            if(intent.hasExtra(TIME_SERVER)){
                String timeserver = intent.getStringExtra(TIME_SERVER);
                timeServer.setVisibility(View.VISIBLE);
                timeServer.setText(timeserver);
                // This local shadows the pdo field, hence the LocationMap.this qualifier on the
                // next two lines.
                String pdo = intent.getStringExtra(PDO_CONTROL_HORARIO);
                LocationMap.this.pdo.setVisibility(View.VISIBLE);
                LocationMap.this.pdo.setText(pdo);
            }
        }
        if(intent.hasExtra("choiceOprionid")){
            idChoiceOption = intent.getStringExtra(ID_CHOICE_OPTION);
        }
        // Recenters on the stored fix and does nothing when locationFinal is null, for example
        // before the first fix or after stopLocationUpdates.
        centrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationFinal != null) {
                    updateLocation(locationFinal);
                }
            }
        });

        //Check and control requests permissions
        locationRequest = new LocationRequest();
        // Updates are asked for about every 7.5 s and accepted at most once every 5 s, even when
        // other requests make fixes available sooner; balanced priority trades precision for lower
        // power use.
        locationRequest.setInterval(7500);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationMap.this.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        // Starts the permission chain. Requests are asynchronous, so steps after a request
        // continue in onRequestPermissionsResult while onCreate carries on with whatever is
        // granted now.
        checkPermission();
        // The returned value is ignored here, unlike in confirmLocation, which stops when this
        // check returns false.
        new CheckMockSettings(contexto).checkDeveloperOptionsIsEnableCall(settings,this,contexto);

        // Must run before any fix arrives, because updateLocation uses the map and overlay created
        // there.
        init();
        internet = isNetworkConnected();
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Sampled once; enabling GPS later does not change gps for this activity instance.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            gps = false;
        }
        else {
            gps = true;
        }

        // Only this branch registers updates at start-up. With permission and GPS, the last known
        // fix is drawn first if the provider has one, then listenLocation builds the callback that
        // startLocationUpdates registers, so that order must hold. Without GPS the dialog leads to
        // location settings, and both of its buttons close this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gps){
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location!=null){
                            locationFinal = location;
                            updateLocation(locationFinal);
                        }
                    }
                });
                listenLocation();
                startLocationUpdates();
            }else{
                AlertDialog.Builder builder2 = standardAlertBuilder();
                builder2.setMessage(R.string.txt_listening_location_disabled);
                builder2.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getSettings().enableLocation();
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        stopLocationUpdates();
                        finish();
                    }
                });
                builder2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopLocationUpdates();
                        finish();
                    }
                });
                builder2.setCancelable(false);

                AlertDialog listenGPS = builder2.create();
                listenGPS.show();
            }
        }else{

            // Without fine location this dialog stays up while the permission chain runs; it is
            // kept in dialogoUbicacion so a later fine-location grant can dismiss it.
            AlertDialog.Builder builder2 = standardAlertBuilder();
            builder2.setMessage(R.string.txt_listening_location_disabled);
            builder2.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    getSettings().enableLocation();
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                    stopLocationUpdates();
                    finish();
                }
            });
            builder2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    stopLocationUpdates();
                    finish();
                }
            });
            builder2.setCancelable(false);

            AlertDialog listenGPS = builder2.create();
            listenGPS.show();
            dialogoUbicacion = listenGPS;
        }

    }

    /**
     * Reports whether wifi or cellular is active. Below Android 6 it checks the legacy NetworkInfo
     * of the active network, which must also be connected; from Android 6 on it checks the
     * transports of the active network. Other transports, such as Ethernet alone, give false on
     * both paths, as does a missing ConnectivityManager.
     */
    public boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo!=null){
                    if (networkInfo.isConnected()){
                        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                            result = true;
                        }
                    }
                }
            } else {
                final Network network = connMgr.getActiveNetwork();
                if (network!=null){
                    NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
       stopLocationUpdates();
       finish();
    }


    @Override
    public void onDestroy(){
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Only builds the callback; startLocationUpdates registers it. Within a batch every non-null
     * location is drawn in list order, leaving the last one as locationFinal. The no-GPS branch
     * and the catch branch show the same settings dialog, and both of its buttons close the
     * screen.
     */
    public void listenLocation() {

        try {

            if (gps){
                Toast.makeText(getApplicationContext(), getString(R.string.please_wait_txt), Toast.LENGTH_SHORT).show();
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_actual_location), Toast.LENGTH_SHORT).show();
                        // Refreshed before updateLocation, which picks its method label from it.
                        internet = isNetworkConnected();
                        List<Location> locationList = locationResult.getLocations();
                        for(Location location: locationList){
                            if (location!=null){
                                locationFinal = location;
                                if (locationFinal!=null){
                                    updateLocation(locationFinal);
                                }
                            }
                        }
                    }
                };
            }else{
                // Without GPS no callback is built, so locationCallback keeps its previous value.
                AlertDialog.Builder builder2 = standardAlertBuilder();
                builder2.setMessage(R.string.txt_listening_location_disabled);
                builder2.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getSettings().enableLocation();
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        stopLocationUpdates();
                        finish();
                    }
                });
                builder2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopLocationUpdates();
                        finish();
                    }
                });
                builder2.setCancelable(false);

                AlertDialog listenGPS = builder2.create();
                listenGPS.show();
            }

        }catch (Exception e){

            AlertDialog.Builder builder2 = standardAlertBuilder();
            builder2.setMessage(R.string.txt_listening_location_disabled);
            builder2.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    getSettings().enableLocation();
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                    stopLocationUpdates();
                    finish();
                }
            });
            builder2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    stopLocationUpdates();
                    finish();
                }
            });
            builder2.setCancelable(false);

            AlertDialog listenGPS = builder2.create();
            listenGPS.show();
        }
    }

    /**
     * A null looper makes the client deliver callbacks on the calling thread's looper, here the
     * main thread, so updateLocation can touch views directly. It needs the callback built by
     * listenLocation.
     */
    private void startLocationUpdates() {
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void stopLocationUpdates() {
        // Clearing locationFinal means a later confirmLocation reports that no valid location was
        // found. The request and callback are also cleared, so any later registration needs both
        // rebuilt. An exception during removal closes the screen.
        try {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationFinal = null;
            locationCallback = null;
            locationRequest = null;
        }catch (Exception e){
            finish();
        }
    }

	/**
	 * Sets up the map once: DPI-scaled tiles, zoom buttons that fade out, pinch zoom, zoom levels
	 * 1 to 21 starting at 18, and no vertical wrapping. The location overlay is added before the
	 * scale bar, so the scale bar is drawn above it.
	 */
	protected void init(){

		map = (MapView)findViewById(R.id.mapview);

		map.setTilesScaledToDpi(true);

        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);

        map.setMultiTouchControls(true);
        map.setMinZoomLevel(1d);
        map.setMaxZoomLevel(21d);
        map.setVerticalMapRepetitionEnabled(false);
		// Bounds vertical scrolling to the tile system's latitude limits; the final 0 allows no
		// extra pixels beyond them.
		map.setScrollableAreaLimitLatitude(MapView.getTileSystem().getMaxLatitude(), MapView.getTileSystem().getMinLatitude(), 0);
		map.getController().setZoom(18d);

        myLocationOverlay = new DirectedLocationOverlay(this);

        map.getOverlays().add(this.myLocationOverlay);

        ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(map);
        map.getOverlays().add(myScaleBarOverlay);

	}


	/**
	 * Example: latitude 40.5 and longitude -3.25 are shown as "40.5,-3.25". The method label
	 * follows connectivity, not the fix's provider: with wifi or cellular it writes "BALANCEADO",
	 * otherwise "SOLO GPS". An accuracy of 12.8 m is stored as "12.8" for the result, while the
	 * overlay gets 12 because the cast truncates.
	 */
	public void updateLocation(Location location) {
        String latAndLong = location.getLatitude() + "," + location.getLongitude();

        textoLatLong.setText(latAndLong);
        GeoPoint point = new GeoPoint(location);
        if(internet){
            estadoGPS.setText("GPS - Alta Precisión [Balanceado]");
            geoMethod = "BALANCEADO";
        }else{
            estadoGPS.setText("GPS - Baja Precisión");
            geoMethod = "SOLO GPS";
        }

        myLocationOverlay.setLocation(point);
        map.getController().animateTo(point);
        map.getController().setCenter(point);
        geoAccuracy = String.valueOf(location.getAccuracy());
        myLocationOverlay.setAccuracy((int)location.getAccuracy());
    }


    /**
     * Takes a View so it can serve as a layout click handler; like the back key, it closes without
     * a result.
     */
    public void close(View v) {
        stopLocationUpdates();
        finish();
    }

    @Override
    public void finish() {
        if (locationThread != null) {
            locationThread.cancel(true);
            locationThread = null;
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        // The check runs again each time the screen returns to the foreground, such as after a
        // visit to system settings; its result is not used here.
        super.onResume();
        //Validaciones
        new CheckMockSettings(getBaseContext()).checkDeveloperOptionsIsEnableCall(settings,this,getBaseContext());
    }

    /**
     * Set when the CONTROL_HORARIO extra is present.
     */
    boolean controlHorario = false;



    /**
     * Confirms only when the check returns true, the GPS provider is on at this moment and a fix
     * exists. The result holds "lat;long", e.g. "40.5;-3.25", under VELVELIO_LOCATION, plus each
     * of the four optional values that is non-null and non-empty. It then stops updates and
     * finishes with RESULT_OK.
     */
    public void confirmLocation(View v) {
        if (!new CheckMockSettings(getBaseContext()).checkDeveloperOptionsIsEnableCall(settings,this,getBaseContext())){
            return;
        }
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Unlike the other settings dialogs, Cancel here only closes the dialog and leaves the
        // screen open; the cleared locationFinal means a new fix must arrive before another
        // confirmation.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            locationFinal = null;
            AlertDialog.Builder builder2 = standardAlertBuilder();
            builder2.setMessage(R.string.txt_listening_location_disabled);
            builder2.setNeutralButton(R.string.btn_activate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    getSettings().enableLocation();
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                    stopLocationUpdates();
                    finish();
                }
            });
            builder2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder2.setCancelable(false);

            AlertDialog listenGPS = builder2.create();
            listenGPS.show();
            return;
        }else {
            if (locationFinal == null) {
                createSimpleAlert(getString(R.string.valid_location_not_founded), null, false).show();
                return;
            }else{
                // The separator is ";" here but "," in the on-screen text.
                String location = locationFinal.getLatitude() + ";" + locationFinal.getLongitude();
                Intent intent = new Intent();
                intent.putExtra(VELVELIO_LOCATION, location);
                if(idChoice!=null && !idChoice.equals("")){
                    intent.putExtra(ID_CHOICE, idChoice);
                }

                if (idChoiceOption != null && !idChoiceOption.equals("")) {
                    intent.putExtra(ID_CHOICE_OPTION, idChoiceOption);
                }

                if (geoAccuracy != null && !geoAccuracy.equals("")) {
                    intent.putExtra(LOCATION_ACCURACY, geoAccuracy);
                }

                if (geoMethod != null && !geoMethod.equals("")) {
                    intent.putExtra(LOCATION_METHOD, geoMethod);
                }

                // setResult comes before finish, because a result set after finishing is not
                // delivered.
                setResult(RESULT_OK, intent);
                stopLocationUpdates();
                finish();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles the chain's permission results. A denial shows a dialog whose only button closes
        // the screen. A grant requests the next permission in the chain, and a fine location grant
        // starts the updates. After the fine location result, no further permission is requested
        // from here.
        if (grantResults.length == 0) {
            // An empty result array, as when the request is interrupted, leaves the chain where it
            // stopped with nothing shown.
            return;
        }
        if(CAMARA_PERMISO == requestCode){
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_camara);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopLocationUpdates();
                        finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Camera granted: continue with the storage step, which may itself skip ahead to
                // coarse location.
                checkPermisoSD();
            }
        }else if(WRITE_EXTERNAL_STORAGE_PERMISO == requestCode){
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_almacenamiento);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopLocationUpdates();
                        finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // After a storage grant the coarse request is made here directly. If coarse is
                // already granted, this branch requests nothing more, so fine location is not
                // asked for from here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (LocationMap.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        //Si no tiene habilitado el permiso, se solicita al usuario que lo habilite.
                        LocationMap.this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_PERMISO);
                    }
                }
            }
        } else if(ACCESS_COARSE_LOCATION_PERMISO == requestCode){
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder builder = standardAlertBuilder();
                builder.setMessage(R.string.permiso_location);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopLocationUpdates();
                        finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Coarse granted: continue with the fine-location check.
                checkPermisoGPS2();
            }
        } else if(ACCESS_FINE_LOCATION_PERMISO == requestCode){
            // A fine-location denial, or a grant while gps is false, does nothing here, so
            // onCreate's dialog stays on screen.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && gps){
                // Set only when onCreate found fine location missing.
                if (dialogoUbicacion != null) {
                    dialogoUbicacion.dismiss();
                }
                listenLocation();
                startLocationUpdates();
            }
        }
    }

    /**
     * Entry point of the chain. Below Android 6 there are no runtime permissions, so nothing is
     * requested. The order is camera, storage, coarse, fine: a step whose permission is already
     * granted calls the next one directly, while a step that must request stops and lets
     * onRequestPermissionsResult resume.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermisoCamara();
        }
    }

    private void checkPermisoCamara(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LocationMap.this.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                //Si no tiene habilitado el permiso, se solicita al usuario que lo habilite.
                LocationMap.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMARA_PERMISO);
            }else{
                checkPermisoSD();
            }
        }
    }

    private void checkPermisoSD(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage permission is checked only up to Android 12L (API 32); on later releases
            // this step is skipped.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (LocationMap.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    //Si no tiene habilitado el permiso, se solicita al usuario que lo habilite.
                    LocationMap.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISO);
                }else{
                    checkPermisoGPS1();
                }
            } else {
                checkPermisoGPS1();
            }
        }
    }

    /**
     * When coarse location is missing, it requests it and, in the same pass, asks for the last
     * known fix, storing a non-null one in locationFinal without drawing it. The client is fetched
     * again before that query.
     */
    private void checkPermisoGPS1(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LocationMap.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                //Si no tiene habilitado el permiso, se solicita al usuario que lo habilite.
                LocationMap.this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_PERMISO);
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location!=null){
                            locationFinal = location;
                        }
                    }
                });

            }else{
                // Coarse already granted: move straight to fine location.
                checkPermisoGPS2();
            }
        }
    }

    /**
     * Last step of the chain. When fine location is missing, it requests it and, like
     * checkPermisoGPS1, stores any last known fix without drawing it. When fine location is
     * already granted, nothing happens here, because onCreate decides after this chain whether to
     * start updates.
     */
    private void checkPermisoGPS2(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LocationMap.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                //Si no tiene habilitado el permiso, se solicita al usuario que lo habilite.
                LocationMap.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_PERMISO);
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location!=null){
                            locationFinal = location;
                        }
                    }
                });
            }
        }
    }

}
