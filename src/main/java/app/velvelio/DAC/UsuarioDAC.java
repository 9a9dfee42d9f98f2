/*
 * Writes, updates and reads user rows in the usuario table; getLast returns the row with the
 * highest id.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Usuario;

public class UsuarioDAC extends BaseSQLiteDAC {

    public UsuarioDAC(Context context) {
        super(context);
    }

    /**
     * The insert result becomes the object's id and is -1 when insert fails. Unlike the other
     * create methods shown, this one does not clear the id first.
     */
    public Usuario create(Usuario object) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase writeDatabase = this.getWriteable();
        long insertId = writeDatabase.insert(this.getTableName(), null, object.parseToContentValues());
        writeDatabase.close();
        object.setId((int)insertId);
        return object;
    }

    @Override
    protected String getTableName() {
        return "usuario";
    }

    /**
     * Sorts by id descending and reads only the first row. On an empty table it returns a new
     * Usuario whose fields were not filled from the database, never null.
     */
    public Usuario getLast() {
        SQLiteDatabase db = this.getReadable();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, "id DESC");
        Usuario object = new Usuario();
        if (cursor != null && cursor.moveToFirst()) {
            object.setId(cursor.getInt(cursor.getColumnIndex("id")));
            object.setName(cursor.getString(cursor.getColumnIndex("name")));
            object.setLastname(cursor.getString(cursor.getColumnIndex("lastname")));
            object.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
        }
        if (cursor != null)
            cursor.close();
        db.close();
        return object;
    }

    /**
     * Matches by the item's id and returns the number of rows changed.
     */
    public int update(Usuario item) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase db = this.getWriteable();
        int updateCount = db.update(this.getTableName(), item.parseToContentValues(), "id = ?", new String[] { String.valueOf(item.getId()) });
        db.close();
        return updateCount;
    }
}
