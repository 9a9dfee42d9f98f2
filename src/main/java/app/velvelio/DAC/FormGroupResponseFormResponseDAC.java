/*
 * Keeps link rows that tie a group response (nt_form_groups_response_id) to a form response
 * (nt_form_response_id), each tagged with a form token and a formulario_respuesta_id. Every finder
 * maps rows through parseCursorToFormGroupResponseFormResponse; single-row finders return the
 * first match or null, and list finders return a list that is empty when nothing matches. One
 * filter, token plus group response id, backs three methods: findByTokenAndGroupId takes the first
 * row, findByTokenAndIdFormGroupResponse takes all of them and countByTokenFormGroupId counts
 * them. Each method that opens a database handle gets it from the base class and closes it before
 * returning.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.FormGroupResponseFormResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class FormGroupResponseFormResponseDAC extends BaseSQLiteDAC {

    public static String TABLE = "nt_form_groups_response_form_response";

    public FormGroupResponseFormResponseDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    /**
     * The id is cleared so the stored id comes from the insert; insert returns the new row id, or
     * -1 on failure, cast to int and set on the returned object.
     */
    public FormGroupResponseFormResponse create(FormGroupResponseFormResponse formulario) throws IllegalAccessException, IllegalArgumentException {
        formulario.setId(null);
        SQLiteDatabase d = getWriteable();
        formulario.setId((int) d.insert(getTableName(), null, formulario.parseToContentValues()));
        d.close();
        return formulario;
    }

    /**
     * The cursor must already be on a row; columns are read by name, the three id columns as int
     * and the token as text, with no date parsing.
     */
    public FormGroupResponseFormResponse parseCursorToFormGroupResponseFormResponse(Cursor c) throws ParseException {
        FormGroupResponseFormResponse formulario = new FormGroupResponseFormResponse();
        formulario.setId(c.getInt(c.getColumnIndex("id")));
        formulario.setFormulario_respuesta_id(c.getInt(c.getColumnIndex("formulario_respuesta_id")));
        formulario.setNt_form_groups_response_id(c.getInt(c.getColumnIndex("nt_form_groups_response_id")));
        formulario.setNt_form_response_id(c.getInt(c.getColumnIndex("nt_form_response_id")));
        formulario.setNt_form_token(c.getString(c.getColumnIndex("nt_form_token")));
       return formulario;
    }

    public FormGroupResponseFormResponse findById(Integer id) throws ParseException {
        FormGroupResponseFormResponse act = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadable();
            // The Integer id is bound as its decimal text; only the first matching row is mapped.
            cursor = db.query(getTableName(), null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    act = parseCursorToFormGroupResponseFormResponse(cursor);
                }
                cursor.close();
            }
            db.close();
        } finally  {
            // Closing again in finally releases the cursor and handle even when mapping throws out
            // of the try block.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return act;
    }

    public List<FormGroupResponseFormResponse> findAll() {
        List<FormGroupResponseFormResponse> resultado = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The list is created before the query, so an empty table gives an empty list rather
            // than null.
            resultado = new ArrayList<FormGroupResponseFormResponse>();
            db =  getReadable();
            cursor = db.query(getTableName(), null, null, null, null, null, null);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            resultado.add(parseCursorToFormGroupResponseFormResponse(cursor));
                        } catch (ParseException e) {
                            // A row that fails to map is printed and skipped, and the loop goes on
                            // with the next row.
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

    public int update(FormGroupResponseFormResponse formulario) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase d = getWriteable();
        // Writes every value from parseToContentValues to the row with the entity's id and returns
        // the rows changed, 0 when none matches.
        int rowsAffected = d.update(getTableName(), formulario.parseToContentValues(), "id=?", new String[] {""+formulario.getId()});
        d.close();
        return rowsAffected;
    }

    public FormGroupResponseFormResponse findByToken(String tokenFormulario) throws ParseException {
        SQLiteDatabase db = getReadable();
        // Matches on the token alone, so when the same token is linked under several group
        // responses, only the first row SQLite returns comes back.
        Cursor c = db.query(getTableName(),null ,"nt_form_token = ?", new String[]{tokenFormulario}, null, null, null);
        FormGroupResponseFormResponse formulario = null;
        if(c!=null && c.moveToFirst()){
            formulario =  parseCursorToFormGroupResponseFormResponse(c);
        }
        if (c != null) c.close();
        db.close();
        return formulario;
    }

    public FormGroupResponseFormResponse findByTokenAndGroupId(String tokenFormulario, int idGroupResponse) throws ParseException {
        SQLiteDatabase db = getReadable();
        // Narrows the token match to a single group response; the int id is bound as its decimal
        // text.
        Cursor c = db.query(getTableName(),null ,"nt_form_token = ? AND nt_form_groups_response_id = ?", new String[]{tokenFormulario, String.valueOf(idGroupResponse)}, null, null, null);
        FormGroupResponseFormResponse formulario = null;
        if(c!=null && c.moveToFirst()){
            formulario =  parseCursorToFormGroupResponseFormResponse(c);
        }
        if (c != null) c.close();
        db.close();
        return formulario;
    }

    /**
     * Returns the first row whose formulario_respuesta_id matches, or null.
     */
    public FormGroupResponseFormResponse findByFormularioRespuestaId(int formularioRespuestaId) throws ParseException {
        SQLiteDatabase db = getReadable();
        // The int id is bound as text; the leading space in the selection has no effect on the
        // SQL.
        Cursor c = db.query(getTableName(),null ," formulario_respuesta_id = ?", new String[]{String.valueOf(formularioRespuestaId)}, null, null, null);
        FormGroupResponseFormResponse formulario = null;
        if(c!=null && c.moveToFirst()){
            formulario =  parseCursorToFormGroupResponseFormResponse(c);
        }
        if (c != null) c.close();
        db.close();
        return formulario;
    }
    public void deleteForm(FormGroupResponseFormResponse formGroupResponseFormResponse) {
        SQLiteDatabase db = getWriteable();
        // Only the entity's id is used to pick the row to delete.
        db.delete(getTableName(), "id = ?", new String[]{String.valueOf(formGroupResponseFormResponse.getId())});
        db.close();
    }


    public void deleteFormGroupId(int idResponse) {
        SQLiteDatabase db = getWriteable();
        // Removes every link row of the given group response, whatever their token.
        db.delete(getTableName(), "nt_form_groups_response_id = ?", new String[]{String.valueOf(idResponse)});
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

    public int countByTokenFormGroupId(String tokenFormgroup, int idFormGroupResponseId) throws ParseException {
        int count = 0;
        SQLiteDatabase db = getReadable();
        // Uses the same token and group filter as findByTokenAndGroupId, so a result above 1 means
        // that finder sees only one of several rows.
        Cursor cursor = db.query(getTableName(), null, "nt_form_token = ? AND nt_form_groups_response_id = ?", new String[]{tokenFormgroup, String.valueOf(idFormGroupResponseId)}, null, null, null);
        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    //busca data por el id de la respuesta de grupo
    public List<FormGroupResponseFormResponse> findByIdFormGroupResponse(Integer formGroupResponseIdDB) throws ParseException {
        // Collects every link row of one group response in cursor order; the Integer id is bound
        // through String.valueOf.
        List<FormGroupResponseFormResponse> resultado = new ArrayList<FormGroupResponseFormResponse>();
        SQLiteDatabase db = getReadable();
        Cursor c = db.query(getTableName(),null ,"nt_form_groups_response_id = ?", new String[]{String.valueOf(formGroupResponseIdDB)}, null, null, null);
        if(c!=null && c.moveToFirst()){
            do {
                try {
                    resultado.add(parseCursorToFormGroupResponseFormResponse(c));
                } catch (ParseException e) {
                    // A row that fails to map is printed and skipped, so the list may be shorter
                    // than the number of matching rows.
                    e.printStackTrace();
                }
            } while(c.moveToNext());
        }
        if (c != null) c.close();
        db.close();
        return resultado;
    }

    public List<FormGroupResponseFormResponse> findByTokenAndIdFormGroupResponse(String tokenFormGroupResponseResponse,Integer formGroupResponseIdDB) throws ParseException {
        List<FormGroupResponseFormResponse> resultado = new ArrayList<FormGroupResponseFormResponse>();
        SQLiteDatabase db = getReadable();
        // Uses the same filter as findByTokenAndGroupId but returns every match instead of just
        // the first.
        Cursor c = db.query(getTableName(),null ,"nt_form_token = ? AND nt_form_groups_response_id = ?", new String[]{tokenFormGroupResponseResponse,String.valueOf(formGroupResponseIdDB)}, null, null, null);
        if(c!=null && c.moveToFirst()){
            do {
                try {
                    resultado.add(parseCursorToFormGroupResponseFormResponse(c));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while(c.moveToNext());
        }
        if (c != null) c.close();
        db.close();
        return resultado;
    }


}
