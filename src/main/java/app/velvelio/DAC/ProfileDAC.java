/*
 * Stores and loads profile rows in the "profile" table through the inherited readable and writable
 * database handles. When the settings enable the file-system migration, create and update first
 * write the profile's XML to internal storage through Utiles. If that write returns a file name,
 * the name replaces the XML before the row is saved. getLast reads the row with the highest id and
 * passes the stored XML value back through Utiles. Each method opens its own database handle and
 * closes it before returning.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Profile;
import app.velvelio.util.Utiles;

public class ProfileDAC extends BaseSQLiteDAC {

    /**
     * Passed to Utiles as the structure type of every file that create and update write.
     */
    public static String STRUCT_TYPE = "profile";

    public ProfileDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "profile";
    }

    /**
     * Crea un registro de perfil
     * @param profile
     * @return
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public Profile create(Profile profile) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase database = this.getWriteable();
        // The XML is moved to a file only when the profile has XML and the migration setting is
        // on. If the write returns null, the raw XML is kept and saved in the column.
        SettingsDAC settingsDAC = new SettingsDAC(this.context);
        //ESCRIBE LA ESTRUCTURA
        if(profile != null && profile.getXML() != null
                && settingsDAC.hasMigrateFileSystemEnabled()){
            String strFileName = Utiles.writeStructureFileInternalStorage(context,
                    profile.getXML(),
                    STRUCT_TYPE,
                    "structure",
                    "json");
            if(strFileName != null){
                profile.setXML(strFileName);
            }
        }
        // insert returns the new row id, or -1 when the insert fails, so a failed insert leaves
        // the profile with id -1.
        long newfile_id = database.insert(getTableName(), null, profile.parseToContentValues());
        database.close();
        profile.setId((int)newfile_id);
        return profile;
    }

    /**
     * Obtiene el último perfil creado
     * @return
     */
    public Profile getLast(){
        SQLiteDatabase database = this.getReadable();
        Cursor cursor;
        // Ordering by id descending makes the first row the one with the highest id, which is the
        // only row read.
        cursor = database.query(getTableName(), null,null,null,null,null,"id DESC");
        Profile profile = new Profile();
        // An empty table gives back a blank Profile rather than null, so callers cannot use null
        // to detect a missing profile.
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                profile.setId(cursor.getInt(cursor.getColumnIndex("id")));
                profile.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                profile.setData_sync_id(cursor.getInt(cursor.getColumnIndex("data_sync_id")));
                profile.setIs_active(cursor.getInt(cursor.getColumnIndex("is_active")));
                profile.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
                // The XML column may hold a file name written by create or update, or inline XML.
                // Either way it is passed through Utiles.readStructureFileFromInternalStorage
                // before being set.
                profile.setXML(Utiles.readStructureFileFromInternalStorage(context, cursor.getString(cursor.getColumnIndex("XML"))));
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        database.close();
        return profile;
    }

    /**
     * Actualiza el registro del perfil
     * @param profile
     * @return
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public int update(Profile profile) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase database = this.getWriteable();
        SettingsDAC settingsDAC = new SettingsDAC(this.context);
        //ESCRIBE LA ESTRUCTURA
        if(profile != null && profile.getXML() != null
                && settingsDAC.hasMigrateFileSystemEnabled()){
            // This is the same file step as create, so after an update the XML column holds the
            // file name whenever the write succeeded.
            String strFileName = Utiles.writeStructureFileInternalStorage(context,
                    profile.getXML(),
                    STRUCT_TYPE,
                    "structure",
                    "json");
            if(strFileName != null){
                profile.setXML(strFileName);
            }
        }
        //ACTUALIZA EL PERFIL
        int rows = database.update(getTableName(),
                profile.parseToContentValues(),
                "id = ?",
                new String[]{String.valueOf(profile.getId())});
        database.close();
        return rows;
    }
}
