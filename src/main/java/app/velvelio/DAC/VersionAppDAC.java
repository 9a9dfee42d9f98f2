/*
 * Keeps app version records in the nt_version_app table; each record has a version string, error
 * text and the integer fields valido and tipo. create inserts a record, findAll reads every row,
 * deleteAll empties the table with a plain DELETE, and findMayor picks the row with the largest
 * id. Each method opens and closes its own database handle.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.VersionApp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class VersionAppDAC extends BaseSQLiteDAC {
    public static String TABLE = "nt_version_app";

    public VersionAppDAC(Context context) {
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
    public VersionApp create(VersionApp object) throws IllegalAccessException, IllegalArgumentException {
        // Any id set by the caller is cleared. The object then receives the row id from insert, or
        // -1 if the insert fails.
        object.setId(null);
        SQLiteDatabase writeDatabase = this.getWriteable();
        long insertId = writeDatabase.insert(this.getTableName(), null, object.parseToContentValues());
        object.setId((int) insertId);
        writeDatabase.close();
        return object;
    }

    /**
     * Maps the cursor's current row, which the caller must have positioned. The declared
     * ParseException is never raised here, since every column is read as plain text or int.
     */
    public VersionApp parseCursorToVersionApp(Cursor cursor) throws ParseException {
        VersionApp object = new VersionApp();
        object.setId(cursor.getInt(cursor.getColumnIndex("id")));
        object.setError(cursor.getString(cursor.getColumnIndex("error")));
        object.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        object.setValido(cursor.getInt(cursor.getColumnIndex("valido")));
        object.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
        return object;
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite chooses.
     */
    public List<VersionApp> findAll() {
        List<VersionApp> objects = new ArrayList<VersionApp>();
        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.query(this.getTableName(), null, null, null, null, null, null);

        VersionApp object = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    object = parseCursorToVersionApp(cursor);
                    objects.add(object);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return objects;
    }

    @Override
    public void deleteAll() {
        SQLiteDatabase db = this.getWriteable();
        // Removes every row but keeps the table and its schema.
        db.execSQL("delete from " + this.getTableName());
        db.close();
    }

    /**
     * Uses a subquery for max(id), so only rows with that single id are read, and the loop keeps
     * the last row parsed. Returns null when the table is empty, because max(id) is then NULL and
     * id = NULL matches nothing.
     */
    public VersionApp findMayor() {
        VersionApp object = null;
        SQLiteDatabase db = this.getReadable();
        String selectQuery = "SELECT * FROM " + this.getTableName() + " where id = (select max(id) from " + this.getTableName() + " )";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    object = parseCursorToVersionApp(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return object;
    }
}
