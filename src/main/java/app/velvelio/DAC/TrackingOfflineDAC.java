/*
 * Stores and reads offline tracking points in the nt_tracking_offline SQLite table through the
 * BaseSQLiteDAC helpers; each point has lat, lon, date and a creation time. Each public method
 * opens its own handle with getReadable or getWriteable and closes it before returning normally,
 * so no connection stays open between calls. parseCursorToTrackingOffline maps rows to
 * NtTrackingOffline. findWithLimitAndParseObject instead reads a batch, oldest first, into the
 * lighter NtTrackingOfflineResponse and also returns the row ids, which can be joined with commas
 * for deleteTrackingOfflineIn. Expired rows are found or removed by comparing created_at with
 * SQLite's DATETIME('now', ...), the current UTC time shifted back by a number of days.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.NtTrackingOffline;
import app.velvelio.entities.responses.NtTrackingOfflineResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementacion permite escribir el objeto NtTrackingOffline en la base de datos SQLite.
 */
public class TrackingOfflineDAC extends BaseSQLiteDAC{

    /**
     * Table name handed out by getTableName; every query in this class goes through that method.
     */
    public static String TABLE = "nt_tracking_offline";

    public TrackingOfflineDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    /**
     * The id is cleared and then overwritten with the row id that insert returns. insert returns
     * -1 when the row cannot be written, so the returned object then carries -1. The cast to int
     * keeps only the low 32 bits of that long.
     */
    public NtTrackingOffline create(NtTrackingOffline object) throws IllegalAccessException, IllegalArgumentException {
        object.setId(null);
        SQLiteDatabase writeDatabase = this.getWriteable();
        long insertId = writeDatabase.insert(this.getTableName(), null, object.parseToContentValues());
        object.setId((int) insertId);
        writeDatabase.close();
        return object;
    }

    /**
     * Builds an entity from the row the cursor is currently on, so the caller must have moved the
     * cursor onto a row first. created_at is read as text and converted by parseDateFromUTC, whose
     * ParseException is passed to the caller.
     */
    public NtTrackingOffline parseCursorToTrackingOffline(Cursor cursor) throws ParseException {
        NtTrackingOffline object = new NtTrackingOffline();
        object.setId(cursor.getInt(cursor.getColumnIndex("id")));
        object.setLat(cursor.getString(cursor.getColumnIndex("lat")));
        object.setLon(cursor.getString(cursor.getColumnIndex("lon")));
        object.setDate(cursor.getString(cursor.getColumnIndex("date")));
        object.setCreated_at(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("created_at"))));
        return object;
    }

    /**
     * Copies only lat, lon and date. The id is left out of the response;
     * findWithLimitAndParseObject collects it separately.
     */
    public NtTrackingOfflineResponse parseCursorToResponseObject(Cursor cursor) throws ParseException {
        NtTrackingOfflineResponse object = new NtTrackingOfflineResponse();
        object.setLat(cursor.getString(cursor.getColumnIndex("lat")));
        object.setLon(cursor.getString(cursor.getColumnIndex("lon")));
        object.setDate(cursor.getString(cursor.getColumnIndex("date")));
        return object;
    }

    protected ContentValues trackingOfflineToContentValues(NtTrackingOffline item) {
        ContentValues cv = new ContentValues();
        cv.put("lat", item.getLat());
        cv.put("lon", item.getLon());
        cv.put("date", item.getDate());
        cv.put("createdAt", formatDateToUTC(item.getCreated_at()));
        return cv;
    }

    /**
     * Returns null when no row has this id. A ParseException from the row mapping still
     * propagates, and the finally block closes the cursor and database in either case.
     */
    public NtTrackingOffline findById(Integer id) throws ParseException {
        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.query(this.getTableName(), null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        NtTrackingOffline object = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                object = parseCursorToTrackingOffline(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
            database.close();
        }
        return object;
    }

    /**
     * Rows whose created_at cannot be parsed are logged and left out, so the list can be shorter
     * than the table. No ORDER BY is given, so the row order is whatever SQLite returns.
     */
    public List<NtTrackingOffline> findAll() {
        List<NtTrackingOffline> objects = new ArrayList<NtTrackingOffline>();
        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.query(this.getTableName(), null, null, null, null, null, null);

        NtTrackingOffline object = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    object = parseCursorToTrackingOffline(cursor);
                    objects.add(object);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        database.close();
        return objects;
    }

    /**
     * Returns a two-element array: index 0 holds a List of NtTrackingOfflineResponse and index 1 a
     * List of the matching ids as strings, in the same order, oldest created_at first. limit goes
     * into the LIMIT clause, so with limit "50" and 120 stored rows only the 50 oldest come back.
     * Callers must cast each element back to its list type.
     */
    public Object[] findWithLimitAndParseObject(String limit){
        List<NtTrackingOfflineResponse> objects = new ArrayList<NtTrackingOfflineResponse>();
        List<String> idsToDelete = new ArrayList<String>();
        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.query(this.getTableName(), null, null, null, null, null, "created_at ASC", limit);

        NtTrackingOfflineResponse object = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    object = parseCursorToResponseObject(cursor);
                    objects.add(object);

                    // The id is added only after the response was parsed and stored, so an
                    // exception during parsing skips both additions and the two lists stay
                    // index-aligned.
                    idsToDelete.add(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        database.close();

        Object[] result = {objects, idsToDelete};
        return result;
    }

    /**
     * Matches the row by the object's id, written as text into the id=? argument. The return value
     * is how many rows changed, and it is 0 when no row has that id.
     */
    public int update(NtTrackingOffline object) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase writeDatabase = this.getWriteable();
        String[] whereArgs = {"" + object.getId()};
        int updateCount = writeDatabase.update(this.getTableName(), object.parseToContentValues(), "id=?", whereArgs);
        writeDatabase.close();
        return updateCount;
    }

    /**
     * Selects rows whose created_at is at or before the current UTC time minus seven days, oldest
     * first, comparing created_at with the text that DATETIME returns. Rows that fail to parse are
     * logged and dropped from the list.
     */
    public List<NtTrackingOffline> findTrackingOfflineExpiredASC() throws ParseException {
        List<NtTrackingOffline> objects = new ArrayList<NtTrackingOffline>();
        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.query(this.getTableName(), null, "created_at <= DATETIME('now', '-7 day')", null, null, null, "created_at ASC");
        NtTrackingOffline object = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    object = parseCursorToTrackingOffline(cursor);
                    objects.add(object);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        database.close();
        return objects;
    }

    public void deleteForm(NtTrackingOffline item) {
        SQLiteDatabase db = this.getWriteable();
        db.delete(getTableName(), "id = ?", new String[] { String.valueOf(item.getId()) });
        db.close();
    }

    /**
     * value is a number of days turned into a SQLite date modifier. For example, value "3" binds
     * "-3 day", which removes rows whose created_at is at or before now minus three days.
     */
    public void deleteTrackingOfflineExpired(String value) {
        SQLiteDatabase db = this.getWriteable();
        db.delete(getTableName(), "created_at <= DATETIME('now', ?)", new String[] { "-" + value + " day" });
        db.close();
    }

    /**
     * ids is placed as written inside the IN list, so it must be a comma-separated list of ids
     * such as 3,7,9.
     */
    public void deleteTrackingOfflineIn(String ids) {
        SQLiteDatabase db = this.getWriteable();
        db.delete(getTableName(), "id IN (" + ids + ")", null);
        db.close();
    }

    /**
     * Runs a DISTINCT query over all columns and returns the number of rows in its cursor, so
     * fully identical rows count once.
     */
    public int count() {
        SQLiteDatabase db = this.getReadable();
        Cursor cursor = db.query(true, this.getTableName(), null, null, null, null, null, null, null);
        int size = cursor.getCount();
        cursor.close();
        db.close();
        return size;
    }
}
