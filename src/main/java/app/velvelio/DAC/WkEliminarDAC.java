/*
 * Persists WkEliminar records, each an id plus a token string, in the wkeliminar table. create
 * inserts a record and fills in the new id, findAll reads every row into a list, and deleteAll
 * clears the table. findAll wraps its work in try/finally so the cursor and database are closed
 * even if the query or the row loop throws.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.WkEliminar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementacion permite escribir el objeto WkEliminar en la base de datos SQLite.
 */
public class WkEliminarDAC extends BaseSQLiteDAC {

    public static String TABLE = "wkeliminar";

    public WkEliminarDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    /**
     * Retornar el Objeto insertado.
     * Importante: tambien se
     * pide el objeto para retornar
     * el mismo objeto insertado pero
     * con el parametro id asignado.
     */
    public WkEliminar create(WkEliminar object) throws IllegalAccessException, IllegalArgumentException {
        // The caller's id is discarded. After insert the object holds the new row id, or -1 when
        // the insert fails.
        object.setId(null);
        SQLiteDatabase writeDatabase = this.getWriteable();
        long insertId = writeDatabase.insert(this.getTableName(), null, object.parseToContentValues());
        object.setId((int) insertId);
        writeDatabase.close();
        return object;
    }

    /**
     * Reads id and token from the current row. Nothing here parses text, so this method never
     * throws the declared ParseException.
     */
    public WkEliminar parseCursorToWkEliminar(Cursor cursor) throws ParseException {
        WkEliminar object = new WkEliminar();
        object.setId(cursor.getInt(cursor.getColumnIndex("id")));
        object.setToken(cursor.getString(cursor.getColumnIndex("token")));
        return object;
    }

    /**
     * Returns an empty list when the table has no rows. Rows are added in cursor order, which is
     * unspecified since no ORDER BY is given.
     */
    public List<WkEliminar> findAll() {
        List<WkEliminar> objects = new ArrayList<WkEliminar>();
        Cursor cursor = null;
        SQLiteDatabase database = null;

        // The finally block repeats the closing done at the end of the try, so an exception part
        // way through still releases the cursor and database.
        try {
            database = this.getReadable();
            cursor = database.query(this.getTableName(), null, null, null, null, null, null);
            if(cursor != null){
                if (cursor.moveToFirst()) {
                    WkEliminar object = null;
                    do {
                        try {
                            object = parseCursorToWkEliminar(cursor);
                            objects.add(object);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        }finally {
            if(cursor != null)
                cursor.close();
            if(database != null){
                database.close();
            }
        }
        return objects;
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = this.getWriteable();
        // Deletes every row with one DELETE statement; the table itself stays.
        db.execSQL("delete from " + this.getTableName());
        db.close();
    }
}
