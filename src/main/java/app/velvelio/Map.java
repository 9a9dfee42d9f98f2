/*
 * Shows a single location on an osmdroid map. The caller passes "latitud" and "longitud" as
 * strings in the Intent, plus an optional title under TITLE. The map is centered and animated to
 * that point at zoom 18. osmdroid's configuration is loaded from the default shared preferences
 * and given a user agent before the layout creates the MapView.
 */
package app.velvelio;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

public class Map extends BaseActivity {
    private MapView map;
    private MapController mapController;
    public static final String VELVELIO_LOCATION = "location";
    public static final String TITLE = "windowsTitle";
    static final String userAgent = "OsmNavigator/2.2";
    protected static final int INTENT_CONFIG_LOCATION = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        // Loaded before setContentView so the MapView inflated from the layout picks up these
        // settings.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        // Up to API level Q, the tile base path and cache go under an "osmdroid" folder in
        // external storage. Newer levels keep the library's defaults.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

            Configuration.getInstance().setOsmdroidBasePath(new File(Environment.getExternalStorageDirectory(), "osmdroid"));
            Configuration.getInstance().setOsmdroidTileCache(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles"));
        }
        Configuration.getInstance().setUserAgentValue(userAgent);
        setContentView(R.layout.map);
        Intent i = getIntent();
        if(i.hasExtra(TITLE)) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(i.getStringExtra(TITLE));
        }
        // Must run before the coordinates are applied, because it assigns map.
        init();
        // Both extras are required. A missing or non-numeric string makes Double.valueOf throw,
        // while "-33.45" parses to -33.45.
        double latitud = Double.valueOf(i.getStringExtra("latitud"));
        double longitud = Double.valueOf(i.getStringExtra("longitud"));
        GeoPoint c = new GeoPoint(latitud, longitud);
        map.getController().setCenter(c);
        // With the overlays cleared, only map tiles show and no marker is drawn at the point.
        map.getOverlays().clear();

        map.getController().animateTo(c);


    }


    protected void init(){
        map = ((MapView) findViewById(R.id.mapview));
        map.setBuiltInZoomControls(true);
        map.setMultiTouchControls(true);
        mapController = (MapController) map.getController();

        mapController.setZoom(18);
    }

    public void close(View view){
        finish();
    }

}
