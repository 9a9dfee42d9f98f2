package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.LocationPackage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for table nt_location_package. Each method opens its own database handle and closes
 * it before returning, so no handle is shared between calls.
 */
public class LocationPackageDAC extends BaseSQLiteDAC {

    public static String TABLE = "nt_location_package";

    public LocationPackageDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return LocationPackageDAC.TABLE;
    }

    public LocationPackage create(LocationPackage model)throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase db = this.getWriteable();

        // The id is cleared so that a stale id on the model is not passed to the insert.
        model.setId(null);
        long id = db.insert(this.getTableName(), null, model.parseToContentValues());
        // SQLite assigns the id. A failed insert returns -1, which the model then carries. The
        // long row id is narrowed to int.
        model.setId((int) id);

        db.close();
        return model;
    }

    public LocationPackage parseCursorToLocationPackage(Cursor cursor) throws ParseException {

        LocationPackage model = new LocationPackage();
        // Columns are looked up by name, so the physical column order of the table does not matter
        // here.
        model.setId(cursor.getInt( cursor.getColumnIndex("id")));
        model.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        model.setBloqueado(cursor.getInt(cursor.getColumnIndex("bloqueado")));

        return model;
    }

    /**
     * Returns the first row whose nombre equals the argument, or null when no row matches.
     */
    public LocationPackage findByNombre(String nombre) throws ParseException  {
        SQLiteDatabase db = this.getReadable();

        Cursor cursor =
                db.query(
                        this.getTableName(),  // The table to query
                        null,           // The array of columns to return (pass null to get all)
                        "nombre = ?",            // The columns for the WHERE clause
                        new String[]{nombre},        // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );

        LocationPackage model = null;

        if (cursor != null && cursor.moveToFirst()) {
            model = this.parseCursorToLocationPackage(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * Returns all rows with no defined order, or an empty list for an empty table. A row whose
     * parse throws is logged and left out, and the remaining rows are still returned.
     */
    public List<LocationPackage> findAll() {

        ArrayList<LocationPackage> models = new ArrayList();

        SQLiteDatabase db = this.getReadable();

        Cursor cursor =
                db.query(
                        this.getTableName(),  // The table to query
                        null,           // The array of columns to return (pass null to get all)
                        null,            // The columns for the WHERE clause
                        null,        // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );

        if (cursor != null && cursor.moveToFirst()) {

            do {
                try {
                    models.add(this.parseCursorToLocationPackage(cursor));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return models;
    }

    /**
     * Removes every row but keeps the table. The concatenated name is the class constant, not
     * caller input.
     */
    @Override
    public void deleteAll() {
        SQLiteDatabase db = this.getWriteable();

        db.execSQL("delete from " + this.getTableName());

        db.close();
    }
}
