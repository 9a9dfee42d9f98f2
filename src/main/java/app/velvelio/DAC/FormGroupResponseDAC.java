/*
 * Reads and writes group-response rows (the nt_form_groups_response table), each carrying a form
 * group token, a user token, location, state and three UTC timestamps. Every finder turns rows
 * into entities through parseCursorToFormGroupResponse. Single-row finders return the first match
 * or null and pass a ParseException on to the caller, while list finders print and skip a row that
 * fails and still return the rest. Each method that opens a database handle gets it from the base
 * class and closes it before returning, so calls can be made in any order.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.FormGroupResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class FormGroupResponseDAC extends BaseSQLiteDAC {

    public static String TABLE = "nt_form_groups_response";

    public FormGroupResponseDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    /**
     * The id is cleared first so the stored id comes from the insert; SQLiteDatabase.insert
     * returns the new row id, or -1 on failure, which is cast to int and set on the same object
     * that is returned.
     */
    public FormGroupResponse create(FormGroupResponse formulario) throws IllegalAccessException, IllegalArgumentException {
        formulario.setId(null);
        SQLiteDatabase d = getWriteable();
        formulario.setId((int) d.insert(getTableName(), null, formulario.parseToContentValues()));
        d.close();
        return formulario;
    }

    /**
     * The cursor must already be on a row; columns are read by name, and the three timestamp
     * columns go through parseDateFromUTC, whose ParseException reaches the caller.
     */
    public FormGroupResponse parseCursorToFormGroupResponse(Cursor c) throws ParseException {
        FormGroupResponse formulario = new FormGroupResponse();
        formulario.setId(c.getInt(c.getColumnIndex("id")));
        formulario.setCreated_at(parseDateFromUTC(c.getString(c.getColumnIndex("created_at"))));
        formulario.setCreated_at_user_time_in(parseDateFromUTC(c.getString(c.getColumnIndex("created_at_user_time_in"))));
        formulario.setCreated_at_user_time_out(parseDateFromUTC(c.getString(c.getColumnIndex("created_at_user_time_out"))));
        formulario.setLatitude(c.getString(c.getColumnIndex("latitude")));
        formulario.setLongitude(c.getString(c.getColumnIndex("longitude")));
        formulario.setState(c.getString(c.getColumnIndex("state")));
        formulario.setState_description(c.getString(c.getColumnIndex("state_description")));
        formulario.setTokenFormGroup(c.getString(c.getColumnIndex("tokenFormGroup")));
        formulario.setTokenUser(c.getString(c.getColumnIndex("tokenUser")));
        formulario.setTitulo(c.getString(c.getColumnIndex("titulo")));
        return formulario;
    }

    public FormGroupResponse findById(Integer id) throws ParseException {
        FormGroupResponse act = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadable();
            // The Integer id is bound as its decimal text; only the first matching row is mapped.
            cursor = db.query(getTableName(), null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    act = parseCursorToFormGroupResponse(cursor);
                }
                cursor.close();
            }
            db.close();
        } finally  {
            // Closing again in finally releases the cursor and handle even when parsing throws out
            // of the try block.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return act;
    }

    public List<FormGroupResponse> findAll() {
        List<FormGroupResponse> resultado = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The list is created before the query, so an empty table gives an empty list rather
            // than null.
            resultado = new ArrayList<FormGroupResponse>();
            db =  getReadable();
            cursor = db.query(getTableName(), null, null, null, null, null, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            resultado.add(parseCursorToFormGroupResponse(cursor));
                        } catch (ParseException e) {
                            // A row with an unparseable date is skipped, so the list can hold
                            // fewer entries than the table has rows.
                            e.printStackTrace();//TODO: crear log
                        }
                    } while (cursor.moveToNext());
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
        return resultado;
    }

    public int update(FormGroupResponse formulario) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase d = getWriteable();
        // Every value from parseToContentValues is written to the row whose id matches; the return
        // is the number of rows changed, 0 when no row has that id.
        int rowsAffected = d.update(getTableName(), formulario.parseToContentValues(), "id=?", new String[] {""+formulario.getId()});
        d.close();
        return rowsAffected;
    }

    public FormGroupResponse findByToken(String tokenFormGroup) throws ParseException {
        SQLiteDatabase db = getReadable();
        Cursor c = db.query(getTableName(),null ,"tokenFormGroup = ?", new String[]{tokenFormGroup}, null, null, null);
        FormGroupResponse formulario = null;
        // Only the first row with that token is mapped; a ParseException from it is not caught
        // here.
        if(c!=null && c.moveToFirst()){
            formulario =  parseCursorToFormGroupResponse(c);
        }
        if (c != null)
            c.close();
        db.close();
        return formulario;
    }

    //busca data por el estado
    public List<FormGroupResponse> findByState(String state) throws ParseException {
        // An unmatched state gives an empty list, and rows that fail to parse are printed and
        // skipped.
        List<FormGroupResponse> resultado = new ArrayList<FormGroupResponse>();
        SQLiteDatabase db = getReadable();
        Cursor c = db.query(getTableName(),null ,"state = ?", new String[]{state}, null, null, null);
        if(c!=null && c.moveToFirst()){
            do {
                try {
                    resultado.add(parseCursorToFormGroupResponse(c));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while(c.moveToNext());
        }
        if (c != null)
            c.close();
        db.close();
        return resultado;
    }

    public void deleteForm(FormGroupResponse formGroupResponse) {
        SQLiteDatabase db = getWriteable();
        // Only the entity's id is used to pick the row to delete.
        db.delete(getTableName(), "id = ?", new String[]{String.valueOf(formGroupResponse.getId())});
        db.close();
    }

    public void deleteFormId(String idResponse) {
        SQLiteDatabase db = getWriteable();
        // The id arrives as text and is bound unchanged.
        db.delete(getTableName(), "id = ?", new String[]{String.valueOf(idResponse)});
        db.close();
    }

    public void deleteFormState(String state) {
        SQLiteDatabase db = getWriteable();
        // Removes every row in the given state at once.
        db.delete(getTableName(), "state = ?", new String[]{state});
        db.close();
    }

    /**
     * Deletes rows whose state equals the first argument and whose id is not in the
     * comma-separated list. Entries are trimmed and blanks dropped, e.g. "3, 5,,7" gives "?,?,?"
     * with args [state, "3", "5", "7"].
     */
    public void deleteFormStateNotIn(String state,String idsArray) {
        SQLiteDatabase db = getWriteable();
        List<Object> args = new ArrayList<Object>();
        args.add(state);
        StringBuilder placeholders = new StringBuilder();
        // A null list skips the loop, leaving no placeholders and only the state argument.
        if (idsArray != null) {
            for (String value : idsArray.split(",")) {
                String trimmed = value.trim();
                if (trimmed.length() == 0)
                    continue;
                if (placeholders.length() > 0)
                    placeholders.append(",");
                placeholders.append("?");
                args.add(trimmed);
            }
        }
        // With no ids the text renders as NOT IN(); SQLite accepts an empty list, and NOT IN of it
        // is true, so every row in that state is deleted. The ids travel as bind arguments; only
        // the table name is joined into the SQL text.
        db.execSQL("DELETE FROM "+getTableName()+" WHERE state = ? and id NOT IN("+placeholders+") ;", args.toArray());
        db.close();
    }

    public void deleteFormStateAndToken(String state,String tokenFormGroup) {
        SQLiteDatabase db = getWriteable();
        // Both conditions must hold, so rows with this token in another state are kept.
        db.delete(getTableName(), "state = ?  and tokenFormGroup = ?", new String[]{state,tokenFormGroup});
        db.close();
    }

    public int count() {
        int count = 0;
        SQLiteDatabase db = getReadable();
        // The count comes from a distinct query over all columns whose cursor is read for
        // getCount, rather than from an SQL COUNT.
        Cursor cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);
        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public int countByToken(String tokenFormgroup) throws ParseException {
        int count = 0;
        SQLiteDatabase db = getReadable();
        // Counts rows whose tokenFormGroup matches exactly; no row is parsed.
        Cursor cursor = db.query(getTableName(), null, "tokenFormGroup = ?", new String[]{tokenFormgroup}, null, null, null);
        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

}
