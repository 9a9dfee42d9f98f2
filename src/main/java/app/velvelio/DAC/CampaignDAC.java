/*
 * Stores, reads, updates and deletes rows of the "campaign" table, turning Campaign objects into
 * ContentValues and cursor rows back into Campaign objects. When SettingsDAC reports file-system
 * migration enabled, create, edit and updateXMLById first write the XML text to an
 * internal-storage file through Utiles and keep the returned path in the XML column instead. On
 * reads, cursorToCampaign passes the stored column value through
 * Utiles.readStructureFileFromInternalStorage, while cursorToCampaignDefaultXML returns the column
 * value as it is stored. Campaign ids come from the row ID returned by insert and are the key for
 * edit, delete and the id-based lookups.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Campaign;
import app.velvelio.util.Utiles;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CampaignDAC extends BaseSQLiteDAC {
    /**
     * Column name used when writing the XML column; the cursor readers use the same text as a
     * literal.
     */
    public static final String XML = "XML";
    /**
     * Name prefix for structure files written by create, which still has no row id and adds a
     * random UUID instead, e.g. "TEMP_STRUCT_CAMPAIGN_" followed by the UUID.
     */
    public static String STRUCT_TEMP_TYPE = "TEMP_STRUCT_CAMPAIGN";
    public static String STRUCT_TYPE = "campaign";
    /**
     * Name prefix for structure files tied to an existing row: edit and updateXMLById write
     * campaign 42 under "CID_42".
     */
    public static String STRUCT_SUB_TYPE = "CID_";

    public CampaignDAC(Context context) {
        super(context);
    }

    /**
     * Inserts the campaign and writes the new row id back into the same object; insert returns -1
     * on failure, so the id becomes -1 in that case.
     */
    public void create(Campaign campaign) {

        SQLiteDatabase db = getWriteable();

        /*
         * Guardo el JSON como archivo para que el registro no sea pesado
         */
        SettingsDAC settingsDAC = new SettingsDAC(context);
        // The XML goes to a file before the insert so the row only holds a path; if the write
        // returns null the raw XML stays in the object and is stored in the column.
        if(campaign != null  && campaign.getXML() != null && settingsDAC.hasMigrateFileSystemEnabled()) {
            String path = Utiles.writeStructureFileInternalStorage(context, campaign.getXML(), STRUCT_TYPE, STRUCT_TEMP_TYPE+"_"+UUID.randomUUID(), "json");
            if(path != null) {
                campaign.setXML(path);
            }
        }

        // The id is not part of the values, so the row ID comes from insert rather than from the
        // object.
        ContentValues values = campaignToContentValues(campaign);

        campaign.setId((int) db.insert(getTableName(), null, values));
        db.close();
    }

    /**
     * Matches on the tokenForm column and returns every matching row; a row whose createdAt fails
     * to parse is skipped, and a null cursor yields null instead of an empty list.
     */
    public List<Campaign> findAllByToken(String tokenCampaign) {

        List<Campaign> result = new ArrayList<>();

        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, " tokenForm = ?", new String[]{"" + tokenCampaign}, null, null, null);

        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
            do {
                try {
                    result.add(cursorToCampaign(cursor));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns only the first matching row when several share the tokenForm; a date parse failure
     * gives null, and the finally block closes the cursor on both outcomes.
     */
    public Campaign findByToken(String tokenCampaign) {
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, " tokenForm = ?", new String[]{"" + tokenCampaign}, null, null, null);

        if (cursor == null) return null;
        // An empty result closes the cursor here because the finally block below is not reached
        // yet.
        if (cursor.getCount() <= 0) { cursor.close(); return null; }

        cursor.moveToFirst();

        try {
            return cursorToCampaign(cursor);
        } catch (ParseException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same flow as findByToken but keyed by id, so at most one row matches.
     */
    public Campaign findById(int idCampaign) {
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "id = ?", new String[]{"" + idCampaign}, null, null, null);

        if (cursor == null) return null;

        // Sin registros con ese ID
        if (!cursor.moveToFirst()) { cursor.close(); return null; }

        try {
            return cursorToCampaign(cursor);
        } catch (ParseException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Newest first by createdAt; the flag chooses whether XML is read through the file helper or
     * returned as stored, which saves reading every structure file when only list data is needed.
     */
    public List<Campaign> findAll(boolean hasToReturnEntireXML) {
        List<Campaign> result = new ArrayList<>();

        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, "createdAt DESC");

        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
            do {
                try {
                    if (hasToReturnEntireXML) {
                        result.add(cursorToCampaign(cursor));
                    } else {
                        result.add(cursorToCampaignDefaultXML(cursor));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result;
    }

    /**
     * Builds one placeholder per id so the ids travel as bound arguments: ids [4, 7, 9] give "id
     * IN (?, ?, ?)" with arguments {"4", "7", "9"}. A null list fails at ids.size() inside the try
     * and leaves as a RuntimeException; per-row ParseExceptions are caught inside the loop and
     * only skip that row.
     */
    public List<Campaign> findByIds(List<Integer> ids, boolean hasToReturnEntireXML) {
        List<Campaign> result = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadable();

            // Crear la cláusula WHERE para id IN (...)
            StringBuilder placeholders = new StringBuilder("id IN (");
            String[] selectionArgs = new String[ids.size()];

            for (int i = 0; i < ids.size(); i++) {
                placeholders.append("?");
                // The separator is added only between entries, so the last placeholder is followed
                // directly by the closing parenthesis.
                if (i < ids.size() - 1) {
                    placeholders.append(", ");
                }
                selectionArgs[i] = String.valueOf(ids.get(i)); // Convierte int a String
            }
            placeholders.append(")");

            cursor = db.query(
                    getTableName(),
                    null,
                    placeholders.toString(), // Cláusula WHERE
                    selectionArgs,          // Argumentos para la cláusula WHERE
                    null,
                    null,
                    "createdAt DESC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        if (hasToReturnEntireXML) {
                            result.add(cursorToCampaign(cursor));
                        } else {
                            result.add(cursorToCampaignDefaultXML(cursor));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Query or cursor errors are rethrown wrapped, so callers see an unchecked exception
            // instead of a partial list.
            throw new RuntimeException("Error al buscar campañas por IDs", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The finally block closes cursor and database whether the query succeeded or threw.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Obtiene todas las IDs de la tabla campaign en la base de datos y lo retorna como un array de enteros
     * @return retorna todas las IDs de la base de datos sin filtro
     */
    public List<Integer> findAllIds() {
        List<Integer> result = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadable();

            // Selecciona solo la columna "id"
            cursor = db.query(
                    getTableName(),
                    new String[]{"id"}, // Solo la columna "id"
                    null,              // Sin cláusula WHERE
                    null,
                    null,
                    null,
                    "createdAt DESC"  // Ordenar por fecha de creación
            );

            // Recorrer el cursor y recolectar los ids
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    result.add(id);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error al obtener los IDs", e);
        } finally {
            // Cerrar el cursor y la base de datos
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Rewrites every mapped column of the row with this id and returns the count of rows changed,
     * 0 when no row has that id.
     */
    public int edit(Campaign campaign) {

        SQLiteDatabase db = getWriteable();

        SettingsDAC settingsDAC = new SettingsDAC(context);
        // The file name is derived from the id, so repeated edits of one campaign reuse the same
        // name, e.g. "CID_42".
        if(campaign.getXML() != null && campaign.getXML() != null && settingsDAC.hasMigrateFileSystemEnabled()) {
            String path = Utiles.writeStructureFileInternalStorage(context, campaign.getXML(), STRUCT_TYPE, STRUCT_SUB_TYPE+campaign.getId(), "json");
            if(path != null) {
                campaign.setXML(path);
            }
        }

        ContentValues values = campaignToContentValues(campaign);

        // createdAt is written too, so the object must still carry its original creation date or
        // the stored one is replaced.
        int result = db.update(getTableName(), values, "id = ?", new String[]{"" + campaign.getId()});
        db.close();
        return result;
    }

    /**
     * Only the id of the object is used.
     */
    public void delete(Campaign campaign) {
        delete(campaign.getId());
    }

    public void delete(int idCampaign) {
        SQLiteDatabase db = getWriteable();
        // Deleting an id that has no row changes nothing and raises no error.
        db.delete(getTableName(), "id = ?", new String[]{"" + idCampaign});
        db.close();
    }

    protected ContentValues campaignToContentValues(Campaign c) {
        ContentValues values = new ContentValues();

        values.put("campaignName", c.getCampaignName());
        values.put("tokenUser", c.getTokenUser());
        values.put("tokenPlatform", c.getTokenPlatform());
        values.put("tokenCategory", c.getTokenCategory());
        values.put("tokenService", c.getTokenService());
        values.put("tokenForm", c.getTokenForm());
        values.put(XML, c.getXML());
        // createdAt is stored as text produced by formatDateToUTC and read back with
        // parseDateFromUTC, so both must agree on the format.
        values.put("createdAt",formatDateToUTC(c.getCreatedAt()));

        return values;
    }

    /**
     * Convierte un cursor con un registro de Campaign en un objeto de Campaign
     * Este metodo está por defecto trabajando con las estructuras
     *
     * @param cursor - Cursor con registro de Campaign
     * @return Devuelve un objeto de Campaign con la información del cursor
     */
    protected Campaign cursorToCampaign(Cursor cursor) throws ParseException {
        Campaign campaign = new Campaign();

        campaign.setId(cursor.getInt(cursor.getColumnIndex("id")));
        campaign.setCampaignName(cursor.getString(cursor.getColumnIndex("campaignName")));
        campaign.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        campaign.setTokenPlatform(cursor.getString(cursor.getColumnIndex("tokenPlatform")));
        campaign.setTokenCategory(cursor.getString(cursor.getColumnIndex("tokenCategory")));
        campaign.setTokenService(cursor.getString(cursor.getColumnIndex("tokenService")));
        campaign.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        // The stored value may be either a file path from a migrated write or the XML itself,
        // depending on how the row was written; the helper receives it unchanged.
        campaign.setXML(Utiles.readStructureFileFromInternalStorage(context, cursor.getString(cursor.getColumnIndex("XML"))));
        campaign.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));

        return campaign;
    }

    protected Campaign cursorToCampaignDefaultXML(Cursor cursor) throws ParseException {
        Campaign campaign = new Campaign();

        campaign.setId(cursor.getInt(cursor.getColumnIndex("id")));
        campaign.setCampaignName(cursor.getString(cursor.getColumnIndex("campaignName")));
        campaign.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        campaign.setTokenPlatform(cursor.getString(cursor.getColumnIndex("tokenPlatform")));
        campaign.setTokenCategory(cursor.getString(cursor.getColumnIndex("tokenCategory")));
        campaign.setTokenService(cursor.getString(cursor.getColumnIndex("tokenService")));
        campaign.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        // Returns the raw column, so with migration enabled the caller gets a path rather than the
        // structure content.
        campaign.setXML(cursor.getString(cursor.getColumnIndex("XML")));
        campaign.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));

        return campaign;
    }

    @Override
    protected String getTableName() {
        return "campaign";
    }


    /**
     * Changes only the XML column of one row, using the same "CID_" file naming as edit; no result
     * is returned, so a missing id goes unnoticed.
     */
    public void updateXMLById(int campaignId, String xml) {
        SQLiteDatabase db = getWriteable();

        ContentValues values = new ContentValues();

        SettingsDAC settingsDAC = new SettingsDAC(context);
        if(xml != null && xml != null && settingsDAC.hasMigrateFileSystemEnabled()) {
            String path = Utiles.writeStructureFileInternalStorage(context, xml, STRUCT_TYPE, STRUCT_SUB_TYPE+campaignId, "json");
            if(path != null) {
                xml = path;
            }
        }

        values.put(XML, xml);

        db.update(getTableName(), values, "id = ?", new String[]{"" + campaignId});
        db.close();
    }

    /**
     * Counts rows by taking the size of a cursor over the whole table.
     */
    public int count() {
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(true,getTableName(),null,null,null,null,null,null,null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Prefix match on tokenForm: token "ABC" becomes the pattern "ABC%". The query is DISTINCT
     * over that one column, so each tokenForm value appears once, and any % or _ inside the token
     * also acts as a wildcard. Returns the token strings, not Campaign objects.
     */
    public List<String> findAllByTokenLike(String token) {
        List<String> campaigns = new ArrayList<>();
        SQLiteDatabase db = getReadable();
        // Usar SQL para hacer coincidir los tokens con el patrón
        String query = "tokenForm LIKE ?";
        String[] selectionArgs = new String[] { token + "%" };

        Cursor cursor = db.query(
                true,
                getTableName(),
                new String[]{"tokenForm"},  // Seleccionamos solo tokenForm
                query,                      // Condición WHERE
                selectionArgs,              // Argumentos de la consulta
                null,
                null,
                null,
                null
        );

        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
            do {
                // Obtener solo el tokenForm de cada fila y agregarlo a la lista
                String tokenForm = cursor.getString(cursor.getColumnIndexOrThrow("tokenForm"));
                campaigns.add(tokenForm);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return campaigns;
    }
}
