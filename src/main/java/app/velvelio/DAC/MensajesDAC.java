/*
 * Reads and writes rows of the mensajes table, turning each row into a Mensajes object and back.
 * When the file-system migration setting is on, create and update move a message's structure text
 * into an internal file and store only the file name Utiles returns in the XML column. findAll
 * then hands that column back to Utiles to fill each object's XML. Each public method opens its
 * own database handle from BaseSQLiteDAC and closes it before returning, so callers need no shared
 * setup or call order.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Mensajes;
import app.velvelio.util.Utiles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Data access for messages. The table name is fixed in getTableName, and the context inherited
 * from BaseSQLiteDAC is what SettingsDAC and Utiles receive.
 */
public class MensajesDAC extends BaseSQLiteDAC {

    /**
     * File name prefix for message structures. create and update add an underscore and a random
     * UUID to it, giving names such as TEMP_STRUCT_MESSAGE_ followed by the 36-character UUID
     * text, so every write gets a new name.
     */
    public  static String STRUCT_TEMP_TYPE = "TEMP_STRUCT_MESSAGE";
    public  static String STRUCT_SUB_TYPE = "MID_";
    /**
     * Structure type passed to Utiles each time a message structure is written to internal
     * storage.
     */
    public static String STRUCT_TYPE = "message";

    public MensajesDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "mensajes";
    }

    /*
    * Obtener los mensajes existentes en base de datos
    * */
    public List<Mensajes> findAll() {

        // Both handles are declared outside the try so the finally block can close whatever was
        // opened, even if the query or a column read throws.
        SQLiteDatabase db = null;
        Cursor c = null;

        try{
            db = this.getReadable();
            c =
                    db.query(
                            this.getTableName(),  // The table to query
                            null,           // The array of columns to return (pass null to get all)
                            null,            // The columns for the WHERE clause
                            null,        // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            "id DESC"               // The sort order
                    );

            // The list is created before the cursor is read, so an empty table gives an empty list
            // and never null.
            List<Mensajes> items = new ArrayList<Mensajes>();

            if (c != null) {

                if (c.moveToFirst()) {

                    do
                    {

                        Mensajes itemMensaje = new Mensajes();

                        // Columns are looked up by name, so this mapping does not depend on the
                        // table's column order.
                        itemMensaje.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
                        itemMensaje.setData_sync_id(c.getInt(c.getColumnIndex( "data_sync_id")));
                        itemMensaje.setId(c.getInt(c.getColumnIndex("id")));
                        // SQLite has no boolean type, so is_active and readed are read as integers
                        // and any value above zero counts as true.
                        itemMensaje.setIs_active(c.getInt(c.getColumnIndex("is_active")) > 0);
                        itemMensaje.setReaded(c.getInt(c.getColumnIndex("readed")) > 0 );
                        itemMensaje.setTokenUser(c.getString(c.getColumnIndex("tokenUser")));

                        // The stored XML column value goes to
                        // Utiles.readStructureFileFromInternalStorage, and whatever it returns
                        // becomes the message's XML.
                        itemMensaje.setXML(
                                Utiles.readStructureFileFromInternalStorage(
                                        this.context,
                                        c.getString(c.getColumnIndex("XML"))
                                )
                        );
                        items.add(itemMensaje);

                    } while (c.moveToNext());

                }


                // The cursor and database are closed here on the normal path; the finally block
                // closes them again and is what releases them if an exception leaves the loop
                // early.
                c.close();

            }

            db.close();

            return  items;

        }
        finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }

    }

    public  int countAll(){
        SQLiteDatabase db = null;
        Cursor c = null;
        int count;

        try{
            db = this.getReadable();

            // This query returns the number of rows in the mensajes table without loading any of
            // the message data.
            String sql ="SELECT COUNT(*) FROM mensajes";

            c = db.rawQuery(sql,null);

            // COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked;
            // an empty table gives a count of 0.
            c.moveToFirst();

            count = c.getInt(0);

            c.close();

            db.close();
        }
        finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }

        return count;
    }

    /**
     * Inserts a message as a new row and writes the new row id back into the passed object. The
     * object is returned through that same reference.
     */
    public void create(Mensajes mensajes) {

        SQLiteDatabase db = this.getWriteable();

        SettingsDAC settingsDAC = new SettingsDAC(this.context);

        if(mensajes != null && mensajes.getXML() != null) {

            // The structure goes to a file only when the migration setting is on; otherwise the
            // full structure text is stored directly in the XML column.
            if(settingsDAC.hasMigrateFileSystemEnabled()) {

                // guarda la estructura en un archivo temporal interno y deja su nombre en XML
                String structureName = Utiles.writeStructureFileInternalStorage(
                        this.context,
                        mensajes.getXML(),
                        STRUCT_TYPE,
                        STRUCT_TEMP_TYPE + "_" + UUID.randomUUID(),
                        "json"
                );
                // If Utiles returns null, the original structure text stays in XML and is stored
                // inline.
                if(structureName != null) mensajes.setXML(structureName);
            }

        }

        // Clearing the id first means the id column is inserted as null rather than as the
        // object's old value; the id SQLite assigns is then copied back.
        mensajes.setId(null);

        long id = db.insert(this.getTableName(), null, this.mensajeToValues(mensajes));

        // SQLiteDatabase.insert returns -1 when the insert fails, so in that case the message ends
        // up with id -1.
        mensajes.setId((int) id);

        db.close();
    }

    /**
     * Builds the column values shared by create and update. Because id is included, an update also
     * writes the id column, using the object's own id.
     */
    private ContentValues mensajeToValues(Mensajes itemMensaje) {

        ContentValues values = new ContentValues();

        values.put("createdAt", itemMensaje.getCreatedAt());
        values.put("data_sync_id", itemMensaje.getData_sync_id());
        // The boolean flags are put as Boolean values, and SQLite stores them as the integers 1
        // and 0 that findAll reads back.
        values.put("is_active", itemMensaje.isIs_active());
        values.put("tokenUser", itemMensaje.getTokenUser());
        values.put("readed", itemMensaje.isReaded());
        values.put("XML", itemMensaje.getXML());
        values.put("id", itemMensaje.getId());

        return values;
    }



    /**
     * Updates only the row whose id equals mensajeId.
     */
    public void setReaded(int mensajeId) {

        SQLiteDatabase db = this.getWriteable();

        ContentValues values = new ContentValues();
        values.put("readed", mensajeId);

        db.update(
                this.getTableName(),
                values,
                "id = ?",
                new String[]{""+mensajeId}
        );

        db.close();
    }

    /**
     * Rewrites every column of the row whose id matches the message. When migration is on, each
     * call writes the structure to a file with a fresh random name and points the row at that
     * newest name.
     */
    public void update(Mensajes mensajes)throws IllegalAccessException, IllegalArgumentException {

        SQLiteDatabase db = this.getWriteable();

        SettingsDAC settingsDAC = new SettingsDAC(this.context);

        if(mensajes != null && mensajes.getXML() != null) {
            if(settingsDAC.hasMigrateFileSystemEnabled()) {

                // guarda la estructura en un archivo temporal interno y deja su nombre en XML
                String structureName = Utiles.writeStructureFileInternalStorage(
                        this.context,
                        mensajes.getXML(),
                        STRUCT_TYPE,
                        STRUCT_TEMP_TYPE + "_" + UUID.randomUUID(),
                        "json"
                );
                if(structureName != null) mensajes.setXML(structureName);
            }
        }

        // The id is passed as a string argument in place of the ? placeholder; if no row has that
        // id, nothing changes and no error is raised.
        db.update(this.getTableName(), mensajeToValues(mensajes), "id = ?", new String[]{"" + mensajes.getId()});
        db.close();
    }

}
