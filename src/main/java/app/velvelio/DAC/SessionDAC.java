/*
 * Manages rows of the "session" table. Each method opens its own database handle and closes it
 * before returning. Rows are turned into Session objects by one shared column-mapping helper,
 * which both actualSession and findSessionByPlatform use. actualSession picks the row whose
 * currentSession text is "true". count and deleteAll work on the whole table. create lets the
 * database assign the session id.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Session;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SessionDAC extends BaseSQLiteDAC {

    public SessionDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "session";
    }

    public Session create(Session session) throws IllegalAccessException, IllegalArgumentException {
        // The caller's id is discarded before the insert. Afterwards the row id returned by insert
        // is stored, or -1 if the insert failed.
        session.setSessionId(null);
        SQLiteDatabase database = this.getWriteable();
        long newfile_id = database.insert(getTableName(), null, session.parseToContentValues());
        database.close();
        session.setSessionId((int)newfile_id);
        return session;
    }


    public Session actualSession() throws ParseException {
        SQLiteDatabase database=null;
        Cursor cursor = null;
        Session session = null;
        try{
            database  = this.getReadable();
            // currentSession is compared as text with the string "true", so any other spelling
            // does not match. Only the first matching row is returned, and null is returned when
            // none matches.
            cursor = database.query(getTableName(), //table
                    null, //column name
                    "currentSession = ?",
                    new String[]{"true"},
                    null,
                    null,
                    null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    session = parseCursorToSession(cursor);
                }
                cursor.close();
            }
            database.close();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
            if(database!=null){
                database.close();
            }
        }
        return session;
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase database = this.getWriteable();
        database.delete(getTableName(), null, null);
        database.close();
    }


    public int count(){
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database  = this.getReadable();
            // The distinct flag applies across all columns, so the result counts distinct rows
            // rather than every stored row.
            cursor = database.query(true, getTableName(), null, null, null, null, null, null, null);
            int size = cursor.getCount();
            cursor.close();
            database.close();
            return size;
        }finally {
            if(cursor != null){
                cursor.close();
            }
            if(database != null){
                database.close();
            }
        }

    }

    /**
     * Maps each column by name from the cursor's current row. The count column is spelled
     * "envioinfo" in lower case. currentSession is kept as a string, which matches the text
     * comparison done in actualSession.
     */
    private Session parseCursorToSession(Cursor cursor){
        Session session = new Session();
        session.setSessionId(cursor.getInt(cursor.getColumnIndex("sessionId")));
        session.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
        session.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
        session.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
        session.setDateOfLastRequest(cursor.getString(cursor.getColumnIndex("dateOfLastRequest")));
        session.setCurrentSession(cursor.getString(cursor.getColumnIndex("currentSession")));
        session.setApp(cursor.getString(cursor.getColumnIndex("app")));
        session.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        session.setPhoneOsVersion(cursor.getString(cursor.getColumnIndex("phoneOsVersion")));
        session.setEnvioInfo(cursor.getInt(cursor.getColumnIndex("envioinfo")));
        return session;
    }

    public List<Session> findSessionByPlatform(String platform) {

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try{
            List<Session> sessions = new ArrayList<>();
            database = this.getReadable();
            // The platform is bound as a parameter. With no ORDER BY, the list follows SQLite's
            // row order and is empty when nothing matches.
            cursor = database.query(getTableName(), //table
                    null, //column name
                    "platform = ?",
                    new String[]{platform},
                    null,
                    null,
                    null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Session session = parseCursorToSession(cursor);
                        sessions.add(session);
                    } while (cursor.moveToNext());
                }
            }
            database.close();
            return sessions;
        }finally {
            if(cursor != null){
                cursor.close();
            }
            if(database != null) {
                database.close();
            }
        }


    }

}
