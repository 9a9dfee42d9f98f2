/*
 * Persists CampaignFormGroup records in the nt_campaign_form_group SQLite table and maps cursor
 * rows back into entities. When the file-system migration setting is on, create and update first
 * write the xml content to an internal-storage file and store the returned path in the row
 * instead. On read, parseCursorToCampaignFormGroup passes the stored value through the
 * internal-storage reader, while parseCursorToFormularioDefaultXML keeps the raw column. Each
 * query or write method opens its own database handle from the base class and closes it at the
 * end, so calls share no open connection or cursor.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.util.Utiles;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CampaignFormGroupDAC extends BaseSQLiteDAC {

    public static String TABLE = "nt_campaign_form_group";

    /**
     * Prefix for the structure file name in create: an underscore and a random UUID follow it,
     * because the row id is only known after the insert.
     */
    public static String STRUCT_TEMP_TYPE = "TEMP_STRUCT_CAMPAIGN_FORM_GROUP";

    /**
     * Structure type passed to the internal-storage writer by both create and update.
     */
    public static String STRUCT_TYPE = "form_group_campaign";
    /**
     * Prefix that update joins with the row id to name the structure file; for example, id 42
     * gives CGID_42.
     */
    public static String STRUCT_SUB_TYPE = "CGID_";

    public CampaignFormGroupDAC (Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    /**
     * Inserts a new row and returns the same object with its id set to the value db.insert
     * returns. That value is -1 if the insert fails.
     */
    public CampaignFormGroup create(CampaignFormGroup campaign) throws IllegalAccessException, IllegalArgumentException {

        SettingsDAC settingsDAC = new SettingsDAC(context);

        // The xml is moved to a file only when it is non-null and the migration setting is
        // enabled; otherwise the content is stored in the column as is.
        if( campaign != null &&  campaign.getXml() != null &&  settingsDAC.hasMigrateFileSystemEnabled() ){
            String new_path =  Utiles.writeStructureFileInternalStorage(context, campaign.getXml(), STRUCT_TYPE, STRUCT_TEMP_TYPE + "_" + UUID.randomUUID().toString(), "json");
            // If the writer returns null, the original xml content stays on the entity and is
            // written to the row.
            if(new_path != null)
                campaign.setXml(new_path);
        }

        // The id is cleared so the insert cannot reuse a caller-supplied key; the database assigns
        // it.
        campaign.setId(null);
        SQLiteDatabase db = getWriteable();
        // Uses the entity's own parseToContentValues, not campaignToContentValues below.
        ContentValues values = campaign.parseToContentValues();
        campaign.setId((int) db.insert(getTableName(), null, values));
        db.close();

        return campaign;
    }

    /**
     * Builds a full entity from the cursor's current row; the cursor must already be positioned on
     * a row. The three date columns go through parseDateFromUTC, which may throw ParseException.
     */
    public CampaignFormGroup parseCursorToCampaignFormGroup(Cursor cursor) throws ParseException{

        CampaignFormGroup campaign = new CampaignFormGroup();

        campaign.setId(cursor.getInt(cursor.getColumnIndex("id")));

        campaign.setCreated_at(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("created_at"))));
        campaign.setCreated_at_user_time_in(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("created_at_user_time_in"))));
        campaign.setCreated_at_user_time_out(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("created_at_user_time_out"))));
        campaign.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
        campaign.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
        campaign.setState(cursor.getString(cursor.getColumnIndex("state")));
        campaign.setState_description(cursor.getString(cursor.getColumnIndex("state_description")));
        campaign.setTokenFormGroup(cursor.getString(cursor.getColumnIndex("tokenFormGroup")));
        campaign.setToken_service(cursor.getString(cursor.getColumnIndex("token_service")));
        campaign.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        campaign.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        // The stored xml value, which create or update may have replaced with a file path, is
        // handed to readStructureFileFromInternalStorage before it is set on the entity.
        campaign.setXml(Utiles.readStructureFileFromInternalStorage(this.context, cursor.getString(cursor.getColumnIndex("xml"))));
        campaign.setId_form_group(cursor.getInt(cursor.getColumnIndex("id_form_group")));


        return campaign;
    }

    /**
     * Same mapping as parseCursorToCampaignFormGroup, but the xml column is returned as stored. It may be
     * a file path rather than content. It is used when a list does not need the structure, which
     * avoids a file read per row.
     */
    public CampaignFormGroup parseCursorToFormularioDefaultXML(Cursor cursor) throws ParseException{

        CampaignFormGroup campaign = new CampaignFormGroup();

        campaign.setId(cursor.getInt(cursor.getColumnIndex("id")));

        campaign.setCreated_at(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("created_at"))));
        campaign.setCreated_at_user_time_in(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("created_at_user_time_in"))));
        campaign.setCreated_at_user_time_out(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("created_at_user_time_out"))));
        campaign.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
        campaign.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
        campaign.setState(cursor.getString(cursor.getColumnIndex("state")));
        campaign.setState_description(cursor.getString(cursor.getColumnIndex("state_description")));
        campaign.setTokenFormGroup(cursor.getString(cursor.getColumnIndex("tokenFormGroup")));
        campaign.setToken_service(cursor.getString(cursor.getColumnIndex("token_service")));
        campaign.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        campaign.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        campaign.setXml(cursor.getString(cursor.getColumnIndex("xml")));
        campaign.setId_form_group(cursor.getInt(cursor.getColumnIndex("id_form_group")));


        return campaign;
    }

    /**
     * Maps an entity to column values with dates formatted by formatDateToUTC. The id is not
     * included, so the result never selects or overrides a row key.
     */
    protected ContentValues campaignToContentValues(CampaignFormGroup c){
        ContentValues values = new ContentValues();

        values.put("titulo", c.getTitulo());
        values.put("tokenUser", c.getTokenUser());

        values.put("latitude", c.getLatitude());
        values.put("longitude", c.getLongitude());

        values.put("created_at_user_time_in", formatDateToUTC(c.getCreated_at_user_time_in()));
        values.put("created_at_user_time_out", formatDateToUTC(c.getCreated_at_user_time_out()));

        values.put("token_service", c.getToken_service());

        values.put("tokenFormGroup", c.getTokenFormGroup());

        values.put("xml",c.getXml());
        values.put("id_form_group",c.getId_form_group());
        values.put("state",c.getState());
        values.put("state_description",c.getState_description());
        values.put("createdAt", formatDateToUTC(c.getCreated_at()));

        return values;
    }

    /**
     * Returns the row with this id, or null when none matches. The finally block closes the cursor
     * and database even if parsing throws.
     */
    public CampaignFormGroup findById(Integer id) throws ParseException {
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

        CampaignFormGroup campaignFormGroup = null;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                campaignFormGroup = parseCursorToCampaignFormGroup(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return campaignFormGroup;
    }

    /**
     * withXML picks the parser: true returns xml read through the storage helper, false returns
     * the raw column value. A row whose dates fail to parse is logged and skipped, so the list can
     * be shorter than the table.
     */
    public List<CampaignFormGroup> findAll(boolean withXML) {
        List<CampaignFormGroup> list = new ArrayList<>();
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    if (withXML) {
                        CampaignFormGroup f = parseCursorToCampaignFormGroup(cursor);
                        list.add(f);
                    } else {
                        CampaignFormGroup f = parseCursorToFormularioDefaultXML(cursor);
                        list.add(f);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return list;
    }

    /**
     * Queries only the id column, so index 0 in the cursor is that column. Any failure is wrapped
     * in a RuntimeException after the finally block has closed the cursor and the open database.
     */
    public List<Integer> findAllIds() {
        List<Integer> idsList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getReadable();
            cursor = db.query(getTableName(), new String[]{"id"}, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    idsList.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error al obtener los IDs", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return idsList;
    }

    /**
     * Returns the rows whose id is in ids, parsed as in findAll. There is no ORDER BY, so the
     * result order need not follow ids, and a duplicated id still yields its row once. A null ids
     * list fails on size() inside the try and is rethrown wrapped in a RuntimeException.
     */
    public List<CampaignFormGroup> findAllByIds(boolean withXML, List<Integer> ids) {
        List<CampaignFormGroup> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getReadable();

            // Construimos la cláusula IN con los IDs proporcionados
            StringBuilder placeholders = new StringBuilder("id IN (");
            List<String> args = new ArrayList<>();
            // Adds one placeholder per id with a matching string argument. For example, ids [4, 7,
            // 9] give "id IN (?, ?, ?)" with arguments "4", "7", "9"; the separator is skipped
            // after the last id.
            for (int i = 0; i < ids.size(); i++) {
                placeholders.append("?");
                args.add(String.valueOf(ids.get(i)));
                if (i < ids.size() - 1) {
                    placeholders.append(", ");
                }
            }
            placeholders.append(")");

            cursor = db.query(getTableName(), null, placeholders.toString(), args.toArray(new String[0]), null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        if (withXML) {
                            CampaignFormGroup f = parseCursorToCampaignFormGroup(cursor);
                            list.add(f);
                        } else {
                            CampaignFormGroup f = parseCursorToFormularioDefaultXML(cursor);
                            list.add(f);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error al buscar CampaignFormGroups por IDs", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return list;
    }

    /**
     * Rewrites the row matching the entity's id and returns the number of rows changed. A null id
     * becomes the argument "null", which matches no integer id, so the result is 0.
     */
    public int update(CampaignFormGroup campaign) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase db = getWriteable();

        SettingsDAC settingsDAC = new SettingsDAC(context);

        if(campaign.getXml() != null && campaign.getXml() != null && settingsDAC.hasMigrateFileSystemEnabled()){
            // Unlike create, the file name is derived from the row id, so every update of the same
            // row uses the same name, for example CGID_42.
            String new_path =  Utiles.writeStructureFileInternalStorage(context, campaign.getXml(), STRUCT_TYPE, STRUCT_SUB_TYPE + campaign.getId(), "json");
            if(new_path != null)
                campaign.setXml(new_path);
        }

        ContentValues values = campaign.parseToContentValues();
        int rows_affected = db.update(getTableName(), values, "id=?", new String[]{campaign.getId() + ""});
        db.close();

        return rows_affected;
    }

    /**
     * Returns only the first row the query yields for this token, or null if there is none; other
     * rows with the same token are ignored.
     */
    public CampaignFormGroup findByToken(String tokenFormGroup) throws ParseException {
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "tokenFormGroup = ?", new String[]{tokenFormGroup}, null, null, null);

        CampaignFormGroup campaignFormGroup = null;

        if (cursor != null && cursor.moveToFirst()) {
            campaignFormGroup = parseCursorToCampaignFormGroup(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return campaignFormGroup;
    }

    /**
     * Returns every row in the given state, in unspecified order, with xml read through the
     * storage helper; rows with unparsable dates are skipped.
     */
    public List<CampaignFormGroup> findByState(String state) throws ParseException {
        List<CampaignFormGroup> list = new ArrayList<>();
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "state = ?", new String[]{state}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    CampaignFormGroup f = parseCursorToCampaignFormGroup(cursor);
                    list.add(f);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return list;
    }

    /**
     * Selects rows whose token_service column is not NULL.
     */
    public List<CampaignFormGroup> findByOnline() throws ParseException {
        List<CampaignFormGroup> list = new ArrayList<>();
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "token_service IS NOT NULL", null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    CampaignFormGroup f = parseCursorToCampaignFormGroup(cursor);
                    list.add(f);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return list;
    }

    /**
     * Same filter as findByState plus an exact tokenFormGroup match, with newest created_at first.
     */
    public List<CampaignFormGroup> findByStateAndToken(String state, String tokenFormGroup) throws ParseException {
        List<CampaignFormGroup> list = new ArrayList<>();
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "state = ? and tokenFormGroup = ?", new String[]{state, tokenFormGroup}, null, null, "created_at DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    CampaignFormGroup f = parseCursorToCampaignFormGroup(cursor);
                    list.add(f);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return list;
    }

    /**
     * idFormGroup is bound as a string argument for the id_form_group comparison; there is no
     * ORDER BY, so row order is unspecified.
     */
    public List<CampaignFormGroup> findByStateAndID(String state, String idFormGroup) throws ParseException {
        List<CampaignFormGroup> list = new ArrayList<>();
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "state = ? and id_form_group = ?", new String[]{state, idFormGroup}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    CampaignFormGroup f = parseCursorToCampaignFormGroup(cursor);
                    list.add(f);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return list;
    }

    /**
     * Same filter as findByStateAndID, but sorted by created_at descending.
     */
    public List<CampaignFormGroup> findByStateAndIDOrderDesc(String state, String idFormGroup) throws ParseException {
        List<CampaignFormGroup> list = new ArrayList<>();
        SQLiteDatabase db = getReadable();
        Cursor cursor = db.query(getTableName(), null, "state = ? and id_form_group = ?", new String[]{state, idFormGroup}, null, null, "created_at DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    CampaignFormGroup f = parseCursorToCampaignFormGroup(cursor);
                    list.add(f);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return list;
    }

    /**
     * Removes only the row with the entity's id; any structure file that create or update wrote
     * stays in place.
     */
    public void deleteForm(CampaignFormGroup f) {
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "id = ?", new String[]{String.valueOf(f.getId())});
        db.close();
    }

    public void deleteFormState(String state) {
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "state = ?", new String[]{state});
        db.close();
    }

    /**
     * Deletes every row that matches both the state and the token, not just one row.
     */
    public void deleteFormStateAndToken(String state, String tokenFormGroup) {
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "state = ?  and tokenFormGroup = ?", new String[]{state, tokenFormGroup});
        db.close();
    }

    /**
     * Counts rows by materialising a DISTINCT query over all columns and reading getCount.
     */
    public int count() {
        SQLiteDatabase db = getReadable();
        Cursor c = db.query(true, getTableName(), null, null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        db.close();

        return count;
    }

    /**
     * Matches rows whose state equals the single value in, using the same DISTINCT cursor-count
     * approach as count.
     */
    public int countByStateIn(String in) {

        SQLiteDatabase db = getReadable();
        Cursor c = db.query(true, getTableName(), null, "state = ?", new String[]{in}, null, null, null, null);
        int count = c.getCount();
        c.close();
        db.close();

        return count;
    }

    /**
     * Counts every row with this tokenFormGroup by opening a cursor over all of them and reading
     * its size.
     */
    public int countByToken(String token) throws ParseException {

        SQLiteDatabase db = getReadable();
        Cursor c = db.query(getTableName(), null, "tokenFormGroup = ?", new String[]{token}, null, null, null);
        int count = c.getCount();
        c.close();
        db.close();

        return count;
    }
}
