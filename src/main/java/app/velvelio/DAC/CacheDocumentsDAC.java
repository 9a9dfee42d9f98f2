package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.CacheDocuments;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>CacheDocumentsDAC.java</h1>
 * Modelo que lee y escribe información en el SQLite para la tabla "cache_documents"
 */
public class CacheDocumentsDAC extends BaseSQLiteDAC {

    public CacheDocumentsDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "cache_documents";
    }

    /**
     * Guarda un CacheDocuments en la base de datos de SQLite
     *
     * @param cacheDocuments - Registro que se va a guardar
     */
    public CacheDocuments create(CacheDocuments cacheDocuments) {

        cacheDocuments.setId(null);

        SQLiteDatabase db = getWriteable();

        ContentValues values = cacheDocumentsToValues(cacheDocuments);

        cacheDocuments.setId((int) db.insert(getTableName(), null, values));
        db.close();

        return cacheDocuments;
    }

    private ContentValues cacheDocumentsToValues(CacheDocuments v) {
        ContentValues values = new ContentValues();
        values.put("id", v.getId());
        values.put("key", v.getKey());
        values.put("internal_uri", v.getInternal_uri());
        return values;
    }

    /**
     * Obtiene un registro de CacheDocuments de la base de datos usando su ID como llave
     *
     * @param id - ID del registro que se va a obtener
     * @return Devuelve un CacheDocuments si se encontro un registro con ese ID
     */
    public CacheDocuments findById(Integer id) {

        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "id = ?", new String[]{"" + id}, null, null, null);

        if (cursor == null) return null;

        CacheDocuments result = null;

        if (cursor.moveToFirst()) {
            result = cursorToCacheDocuments(cursor);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Obtiene un registro de CacheDocuments de la base de datos usando su llave
     *
     * @param key - llave del registro que se va a obtener
     * @return Devuelve un CacheDocuments si se encontro un registro con esa llave
     */
    public CacheDocuments findByKey(String key) {

        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "key = ?", new String[]{"" + key}, null, null, null);

        if (cursor == null) return null;

        CacheDocuments result = null;

        if (cursor.moveToFirst()) {
            result = cursorToCacheDocuments(cursor);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Obtiene todos los registros de CacheDocuments en la base de datos
     *
     * @return Devuelve una lista de todos los CacheDocuments en la base de datos
     */
    public List<CacheDocuments> findAll() {
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(true,getTableName(),null,null,null,null,null,null,null);

        List<CacheDocuments> result = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                result.add(cursorToCacheDocuments(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        db.close();

        return result;
    }

    /**
     * Elimina un CacheDocuments de la base de datos usando su ID para buscar el registro que se eliminara
     *
     * @param cacheDocuments registro de CacheDocuments que se va a eliminar
     */
    public void delete(CacheDocuments cacheDocuments) {
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "id = ?", new String[]{String.valueOf(cacheDocuments.getId())});
        db.close();
    }

    /**
     * Convierte un cursor con un registro de CacheDocuments en un objeto de CacheDocuments
     *
     * @param cursor - Cursor con registro de CacheDocuments
     * @return Devuelve un objeto de CacheDocuments con la información del cursor
     */
    private CacheDocuments cursorToCacheDocuments(Cursor cursor) {

        CacheDocuments cacheDocuments = new CacheDocuments();

        cacheDocuments.setId(cursor.getInt(cursor.getColumnIndex("id")));
        cacheDocuments.setInternal_uri(cursor.getString(cursor.getColumnIndex("internal_uri")));
        cacheDocuments.setKey(cursor.getString(cursor.getColumnIndex("key")));
        return cacheDocuments;
    }

    public int countAll() {
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(true,getTableName(),null,null,null,null,null,null,null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
}
