package app.velvelio.entities.database;

import java.util.Date;

/**
 * Row of table nt_tracking_offline: a tracking point that could not be sent, kept for the offline
 * upload. date is the UTC text of created_at.
 */
public class NtTrackingOffline extends BaseEntity {

    protected Integer id;
    protected String lat;
    protected String lon;
    protected String date;
    protected Date created_at;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }
}
