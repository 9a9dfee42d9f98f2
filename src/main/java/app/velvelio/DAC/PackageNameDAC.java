package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.PackageName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for table nt_package_name. Each method opens and closes its own database handle.
 */
public class PackageNameDAC extends BaseSQLiteDAC {

    public static String TABLE = "nt_package_name";

    public PackageNameDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return PackageNameDAC.TABLE;
    }

    public PackageName create(PackageName model)throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase db = this.getWriteable();

        // The id is cleared so that a stale id on the model is not passed to the insert.
        model.setId(null);
        long id = db.insert(this.getTableName(), null, model.parseToContentValues());
        // SQLite assigns the id. A failed insert returns -1, and the long row id is narrowed to
        // int.
        model.setId((int) id);

        db.close();
        return model;
    }

    /**
     * Builds a PackageName from the current cursor row, looking columns up by name. bloqueado is
     * read as text here, not as an integer.
     */
    public PackageName parseCursorToPackageName(Cursor cursor) throws ParseException {

        PackageName model = new PackageName();
        model.setId(cursor.getInt( cursor.getColumnIndex("id")));
        model.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        model.setBloqueado(cursor.getString(cursor.getColumnIndex("bloqueado")));

        return model;
    }

    /**
     * Returns the first row whose nombre equals the argument, or null when no row matches.
     */
    public PackageName findByNombre(String nombre) throws ParseException  {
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

        PackageName model = null;

        if (cursor != null && cursor.moveToFirst()) {
            model = this.parseCursorToPackageName(cursor);
        }

        if (cursor != null) cursor.close();
        db.close();

        return model;
    }

    /**
     * Returns all rows with no defined order, or an empty list for an empty table. A row whose
     * parse throws is logged and skipped.
     */
    public List<PackageName> findAll() {

        ArrayList<PackageName> models = new ArrayList();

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
                    models.add(this.parseCursorToPackageName(cursor));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

        }

        if (cursor != null) cursor.close();
        db.close();
        return models;
    }

    /**
     * Removes every row but keeps the table. The concatenated name is the class constant.
     */
    @Override
    public void deleteAll() {
        SQLiteDatabase db = this.getWriteable();

        db.execSQL("delete from " + this.getTableName());

        db.close();
    }
}
