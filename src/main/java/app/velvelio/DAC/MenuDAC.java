/*
 * Stores the app menu structure in the menu table and reads back the row with the highest id. When
 * the file-system migration setting is on, create and update write the structure text to an
 * internal file and keep only the returned name in the XML column. getLastMenu passes that column
 * back through Utiles to rebuild the content. Each public method opens and closes its own database
 * handle.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Menu;
import app.velvelio.util.Utiles;

import java.text.ParseException;

public class MenuDAC extends BaseSQLiteDAC {

    /**
     * Structure type passed to Utiles for menu files. Every menu write also passes the fixed name
     * structure, while message writes get a new random name each time.
     */
    public static String STRUCT_TYPE = "menu";

    public MenuDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "menu";
    }

    /**
     * Inserts the menu as a new row and sets the id SQLite assigns on the same object, which is
     * also returned.
     */
    public Menu create(Menu model)throws IllegalAccessException, IllegalArgumentException {

        SQLiteDatabase db = this.getWriteable();
        model.setId(null);

        SettingsDAC settingsDAC = new SettingsDAC(this.context);

        if(model != null && model.getXML() != null) {

            // Without the migration setting, the structure text itself is stored in the XML
            // column.
            if(settingsDAC.hasMigrateFileSystemEnabled()) {

                // guarda la estructura en un archivo interno y deja su nombre en XML
                String structureName = Utiles.writeStructureFileInternalStorage(
                        this.context,
                        model.getXML(),
                        STRUCT_TYPE,
                        "structure",
                        "json"
                );
                // A null result from Utiles leaves the inline text in place.
                if(structureName != null) model.setXML(structureName);
            }

        }

        long id = db.insert(this.getTableName(), null, model.parseToContentValues());

        db.close();

        // insert returns -1 on failure, so a failed insert leaves the returned menu with id -1.
        model.setId((int) id);
        return model;
    }

    /**
     * Gets the menu row with the highest id, because the query sorts by id in descending order and
     * only the first row is read.
     */
    public Menu getLastMenu() throws ParseException {

        SQLiteDatabase db = this.getReadable();

        Cursor cursor = db.query(
                this.getTableName(),  // The table to query
                null,           // The array of columns to return (pass null to get all)
                null,            // The columns for the WHERE clause
                null,        // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "id DESC"               // The sort order
        );

        // When the table is empty, moveToFirst is false and this new, unfilled Menu is returned
        // instead of null.
        Menu menuItem = new Menu();

        try {
        if (cursor.moveToFirst()) {
            // Columns are read by position, so this mapping relies on the table order id,
            // tokenUser, XML, createdAt, is_active, data_sync_id. Reordering the schema would
            // shift every field.
            menuItem.setId(cursor.getInt(0));
            menuItem.setTokenUser(cursor.getString(1));
            menuItem.setXML(
                Utiles.readStructureFileFromInternalStorage(
                        this.context,
                        cursor.getString(2)
                )
            );
            // createdAt is stored as text and converted by parseDateFromUTC from the base class;
            // that method's ParseException is passed on to the caller.
            menuItem.setCreatedAt(this.parseDateFromUTC(cursor.getString(3)));
            // Any is_active value above zero counts as active.
            menuItem.setIs_active(cursor.getInt(4) > 0);
            menuItem.setData_sync_id(cursor.getInt(5));

        }
        } finally {
            // The finally block closes the cursor and database even if reading a column or the
            // date conversion throws.
            cursor.close();
            db.close();
        }

        return menuItem;
    }

    /**
     * Writes all of the model's columns to the row with the model's id, first moving the structure
     * to a file when migration is on.
     */
    public void update(Menu model)throws IllegalAccessException, IllegalArgumentException {

        SQLiteDatabase db = this.getWriteable();

        SettingsDAC settingsDAC = new SettingsDAC(this.context);

        if(model.getXML() != null && model.getXML() != null) {
            if(settingsDAC.hasMigrateFileSystemEnabled()) {

                // guarda la estructura en un archivo interno y deja su nombre en XML
                String structureName = Utiles.writeStructureFileInternalStorage(
                        this.context,
                        model.getXML(),
                        STRUCT_TYPE,
                        "structure",
                        "json"
                );
                if(structureName != null) model.setXML(structureName);
            }
        }
        // Matches on the model's id; if no row has that id, nothing is updated and no error is
        // raised.
        db.update(
                this.getTableName(),
                model.parseToContentValues(),
                "id = ?",
                new String[]{""+model.getId()}
        );

        db.close();
    }

}
