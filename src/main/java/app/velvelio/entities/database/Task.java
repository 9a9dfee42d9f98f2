/*
 * Holds one task or reminder tied to a form token. It has a type, an optional date reminder, an
 * optional location reminder as text, links to an element and a form response, and several flags
 * stored as shorts. Two methods evaluate the reminders. isExpired compares dateReminder with the
 * time BaseActivity.getTrueTime returns. inPlace measures the distance from a given location point
 * to the parsed locationReminder.
 */
package app.velvelio.entities.database;

import android.content.Context;

import app.velvelio.BaseActivity;
import app.velvelio.helpers.VelvelioLocationPoint;

import java.util.Date;

public class Task extends BaseEntity {
    protected Integer taskId;
    protected String task;
    protected String tokenUser;
    protected String tokenForm;
    protected short type;
    /**
     * Expected as "latitude,longitude" in decimal degrees, which is the form inPlace splits and
     * parses.
     */
    protected String locationReminder;
    protected Date dateReminder;
    protected String elementId;
    protected String elementType;
    /**
     * Flags kept as shorts. Only isCompleted turns one of them into a boolean; isDraft and
     * isSynchronizedTask return the raw short.
     */
    protected short completed;
    protected short draft;
    protected short synchronizedTask;
    protected Date createdAt;
    protected Date dateCompleted;
    protected int formResponseId;
    protected Date formResponseCreatedAt;

    public Task() {}

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getTokenUser() {
        return tokenUser;
    }

    public void setTokenUser(String tokenUser) {
        this.tokenUser = tokenUser;
    }

    public String getTokenForm() {
        return tokenForm;
    }

    public void setTokenForm(String tokenForm) {
        this.tokenForm = tokenForm;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getLocationReminder() {
        return locationReminder;
    }

    public void setLocationReminder(String locationReminder) {
        this.locationReminder = locationReminder;
    }

    public Date getDateReminder() {
        return dateReminder;
    }

    public void setDateReminder(Date dateReminder) {
        this.dateReminder = dateReminder;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public short getCompleted() {
        return completed;
    }

    public void setCompleted(short completed) {
        this.completed = completed;
    }

    /**
     * Only the value 1 counts as completed, so 0, 2 or any other value gives false; the result is
     * boxed but never null.
     */
    public Boolean isCompleted() {
        return completed == 1 ? true : false;
    }

    /**
     * Returns the raw short despite the "is" prefix, so callers compare the value themselves.
     */
    public short isDraft() {
        return draft;
    }

    public void setDraft(short draft) {
        this.draft = draft;
    }

    public Date getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted(Date dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public int getFormResponseId() {
        return formResponseId;
    }

    public void setFormResponseId(int formResponseId) {
        this.formResponseId = formResponseId;
    }

    public Date getFormResponseCreatedAt() {
        return formResponseCreatedAt;
    }

    public void setFormResponseCreatedAt(Date formResponseCreatedAt) {
        this.formResponseCreatedAt = formResponseCreatedAt;
    }

    public short isSynchronizedTask() {
        return synchronizedTask;
    }

    public void setSynchronizedTask(short synchronizedTask) {
        this.synchronizedTask = synchronizedTask;
    }

    /**
     * With no dateReminder this is false. after() is strict, so a reminder exactly equal to the
     * true time is not yet expired.
     */
    public boolean isExpired(Context context) {
        return dateReminder == null ? false : BaseActivity.getTrueTime(context).after(dateReminder);
    }

    // Haversine distance to the "lat,lng" reminder location; true when closer than 1000 m
    public boolean inPlace(VelvelioLocationPoint loc) {
        boolean res = false;
        // A null location reminder or a null point gives false without any parsing.
        if (locationReminder!=null && loc!=null) {
            double lat = loc.getLatitude();
            double lng = loc.getLongitude();
            String[] tLocation = locationReminder.split(",");
            if (tLocation[0]!=null && tLocation[1]!=null) {
                // Double.valueOf trims surrounding spaces, so "lat, lng" also parses; non-numeric
                // text throws NumberFormatException to the caller.
                double lat2 = Double.valueOf(tLocation[0]);
                double lng2 = Double.valueOf(tLocation[1]);
                // Earth's equatorial radius in kilometres; the * 1000 below turns the distance
                // into metres.
                double earthRadius = 6378.137;
                double latDif = (lat2-lat) * Math.PI / 180d;
                double longDif = (lng2-lng) * Math.PI / 180d;
                lat = lat * Math.PI / 180d;
                lat2 = lat2 * Math.PI / 180d;
                double a = Math.sin(latDif/2) * Math.sin(latDif/2) + Math.sin(longDif/2) * Math.sin(longDif/2) * Math.cos(lat) * Math.cos(lat2);
                double c = 2d * Math.asin(Math.sqrt(a));
                Double distance =  earthRadius * c * 1000;
                // Example: two points at the equator 0.005 degrees of latitude apart give c ≈
                // 8.73e-5 rad, so the distance is about 557 m and the result is true. At 0.01
                // degrees the distance is about 1113 m, so the result is false. Exactly 1000 m is
                // also false.
                if (distance < 1000) {
                    res = true;
                }
                else {
                    res = false;
                }
            }
        }
        return res;
    }
}
