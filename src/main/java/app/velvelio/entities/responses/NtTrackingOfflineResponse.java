package app.velvelio.entities.responses;

/**
 * A stored tracking point as sent in the offline upload. Gson writes the fields, so the wire keys
 * are lat, lon and date.
 */
public class NtTrackingOfflineResponse {

    private String lat;
    private String lon;
    private String date;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
