package app.velvelio.entities.responses;

/**
 * Geographic restriction of a form: the answer must be given within radio metres of lat/lon.
 * previousMessage is shown before the form opens.
 */
public class NtFormGeoRestriction {

    private String lat;
    private String lon;
    private Integer radio;
    private String previousMessage;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public Integer getRadio() {
        return radio;
    }

    public void setRadio(Integer radio) {
        this.radio = radio;
    }

    public String getPreviousMessage() {
        return previousMessage;
    }
}
