/*
 * Caches images in the "ext_images" table keyed by the url column, turning each bitmap into a blob
 * through Utiles on save and back on read. Reads, writes and deletes each open their own database
 * handle from the base class and close it before returning, so no connection is held between
 * calls.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import app.velvelio.util.Utiles;

/**
 * Clase de acceso a datos para la tabla de imagenes externas
 */
public class ExtImagesDAC extends BaseSQLiteDAC {

    public ExtImagesDAC(Context context){super(context);}

    @Override
    protected String getTableName() {
        return "ext_images";
    }

    /**
     * Returns the decoded blob of the first row whose url matches, or null when no row matches.
     */
    public Bitmap getBitmapByURL(String url){
        Bitmap bitmap = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadable();
            cursor = db.query(false, getTableName(), null, "url = ?", new String[]{url}, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    bitmap = Utiles.byteArrayToBitmap(cursor.getBlob(cursor.getColumnIndex("data")));
                }
                cursor.close();
            }
            db.close();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return bitmap;
    }

    public void saveBitmap(String url, Bitmap bitmap) {
        // A null bitmap returns before any database handle is opened.
        if (bitmap == null)
            return;
        SQLiteDatabase db = getWriteable();
        ContentValues values = new ContentValues();
        byte[] bytes = Utiles.bitmapToByteArray(bitmap);
        values.put("url", url);
        values.put("data", bytes);
        try {
            // replace inserts the row, or replaces the existing one when a uniqueness constraint
            // conflicts; any failure is printed and swallowed, so the caller gets no signal.
            db.replace(getTableName(), null, values);            
        } catch (Exception e){
            e.printStackTrace();
        }
        db.close();
    }

    public void delete(String url){
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "url = ?", new String[]{url});
        db.close();
    }
}
