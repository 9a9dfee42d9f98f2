/*
 * A map point holding latitude, longitude and accuracy, plus either a fix counter id or the
 * summary fields geoAccuracy and geoMethod. It keeps its own copies of the coordinates and
 * overrides the GeoPoint getters to return them. serializeToExtra writes "lat;lon;id", and
 * unserializeFromExtra reads that text back, rounding the coordinates to seven decimals.
 */
package app.velvelio.helpers;

import java.text.DecimalFormat;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

public class VelvelioLocationPoint extends GeoPoint implements  IGeoPoint {

    /**
     * Keeps up to seven decimals using the default locale, which may use a comma. That is why the
     * readers swap commas for dots before parsing. For example 40.123456789 becomes 40.1234568.
     */
    static private DecimalFormat df2 = new DecimalFormat("#.#######");

    private double latitud;
    private double longitud;
    private float accuracy;

    /* Variables para los resúmenes */
    private int geoAccuracy;
    private String geoMethod;

    private long id;

    public VelvelioLocationPoint(double latitud, double longitud, long id, float accuracy) {
        super(latitud, longitud);
        this.latitud = latitud;
        this.longitud = longitud;
        this.accuracy = accuracy;
        this.id = id;
    }

    /**
     * The summary constructor leaves id at 0.
     */
    public VelvelioLocationPoint(double latitud, double longitud, float accuracy, int geoAccuracy, String geoMethod) {
        super(latitud, longitud);
        this.latitud = latitud;
        this.longitud = longitud;
        this.accuracy = accuracy;

        this.geoAccuracy = geoAccuracy;
        this.geoMethod = geoMethod;
    }

    /**
     * Expects at least three ";"-separated fields, such as "40.5;-3.7;12". Accuracy is set to 0.
     */
    public static VelvelioLocationPoint unserializeFromExtra(String data) {
        String[] split = data.split(";");
        double latitud = Double.parseDouble(split[0]);
        latitud = Double.parseDouble(df2.format(latitud).replace(",","."));
        double longitud = Double.parseDouble(split[1]);
        longitud = Double.parseDouble(df2.format(longitud).replace(",","."));
        long id = Long.parseLong(split[2]);
        return new VelvelioLocationPoint(latitud, longitud, id, 0);
    }

    /**
     * Only the first two fields are read, and id stays 0.
     */
    public static VelvelioLocationPoint unserializeFromExtraResumen(String data,int geoAccuracy,String geoMethod) {
        String[] split = data.split(";");
        double latitud = Double.parseDouble(split[0]);
        latitud = Double.parseDouble(df2.format(latitud).replace(",","."));
        double longitud = Double.parseDouble(split[1]);
        longitud = Double.parseDouble(df2.format(longitud).replace(",","."));
        return new VelvelioLocationPoint(latitud, longitud, 0,geoAccuracy,geoMethod);
    }

    public String serializeToExtra() {
        // Double's string form always uses a dot, so unserializeFromExtra can read it back.
        // Accuracy and the summary fields are not written.
        return latitud +";"+ longitud +";"+ id;
    }

    @Override
    public double getLatitude() {
        return latitud;
    }

    @Override
    public int getLatitudeE6() {
        // The cast truncates toward zero: 40.1234567 becomes 40123456 and -3.7 becomes -3700000.
        return (int) (latitud * 1E6);
    }

    @Override
    public double getLongitude() {
        return longitud;
    }

    @Override
    public int getLongitudeE6() {
        return (int) (longitud * 1E6);
    }

    public float getAccuracy() {
        return accuracy;
    }

    public int getGeoAccuracy(){return geoAccuracy;}

    public String getGeoMethod(){return geoMethod;}
}
