/*
 * Stores form elements in the elementos_form table, reusing the Dependencia entity and its column
 * layout, so reads and writes map the same columns as the dependencia table. Writes use
 * parseToContentValues, reads call parseCursorToDependencia once per row, and each method opens
 * and closes its own connection. Parent lookups here filter on the form's internal id instead of
 * its token. A single element can also be fetched by that internal id.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Dependencia;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase DAC para guardar los elementos de formulario en la BD
 *
 */

public class ElementosFormDAC extends BaseSQLiteDAC {
    /**
     * Public and not final, so reassigning it elsewhere also changes the table used by every
     * method here.
     */
    public static String TABLE = "elementos_form";

    public ElementosFormDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public Dependencia create(Dependencia dependencia) throws IllegalAccessException, IllegalArgumentException {

        // Any caller id is cleared before the values are built. It is then replaced by the row id
        // from insert, or -1 if the insert fails.
        dependencia.setId(null);

        SQLiteDatabase db = getWriteable();
        dependencia.setId((int)db.insert(getTableName(), null, dependencia.parseToContentValues()));
        db.close();
        return dependencia;
    }

    /**
     * Uses the same column mapping as for dependencies: id, id_interno_form, padre and tipo_padre
     * as ints and the rest as strings, read by column name from the cursor's current row.
     */
    public Dependencia parseCursorToDependencia(Cursor cursor) throws ParseException {

        Dependencia dep = new Dependencia();

        dep.setId(cursor.getInt(cursor.getColumnIndex("id")));
        dep.setId_interno_form(cursor.getInt(cursor.getColumnIndex("id_interno_form")));
        dep.setNt_choice(cursor.getString(cursor.getColumnIndex("nt_choice")));
        dep.setNt_choice_option(cursor.getString(cursor.getColumnIndex("nt_choice_option")));
        dep.setNt_image(cursor.getString(cursor.getColumnIndex("nt_image")));
        dep.setNt_input_text(cursor.getString(cursor.getColumnIndex("nt_input_text")));
        dep.setNt_lista(cursor.getString(cursor.getColumnIndex("nt_lista")));
        dep.setNt_string(cursor.getString(cursor.getColumnIndex("nt_string")));
        dep.setPadre(cursor.getInt(cursor.getColumnIndex("padre")));
        dep.setTipo_padre(cursor.getInt(cursor.getColumnIndex("tipo_padre")));
        dep.setToken_form(cursor.getString(cursor.getColumnIndex("token_form")));
        return dep;
    }

    public Dependencia findById(Integer id) throws ParseException {

        SQLiteDatabase db = getReadable();

        Cursor c = db.query(getTableName(), null, "id" + " = ?", new String[] {String.valueOf(id)}, null, null, null);

        // Stays null when no row has this id.
        Dependencia dep = null;

        if(c != null && c.moveToFirst()) {
            dep = parseCursorToDependencia(c);
        }

        if(c != null) c.close();
        db.close();

        return dep;
    }

    public List<Dependencia> findAll() {

        List<Dependencia> listaDep = new ArrayList<Dependencia>();

        SQLiteDatabase db = getReadable();

        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);

        if(cursor != null && cursor.moveToFirst()) {
            do {
                Dependencia dep;
                // A row whose parse throws ParseException is logged and skipped; the rest are
                // still returned.
                try {
                    dep = parseCursorToDependencia(cursor);
                    listaDep.add(dep);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            while(cursor.moveToNext());
        }

        if(cursor != null) cursor.close();
        db.close();

        return listaDep;
    }

    public int update(Dependencia dep) throws IllegalAccessException, IllegalArgumentException {

        SQLiteDatabase db = getWriteable();

        int result;

        // Returns the number of changed rows. The id is concatenated into text, so a null id gives
        // "null" and changes nothing.
        result = db.update(getTableName(), dep.parseToContentValues(), "id=?", new String[] { "" + dep.getId()} );

        db.close();

        return result;
    }

    public ArrayList<Dependencia> findByTokenForm(String token) throws ParseException {
        ArrayList<Dependencia> listaDep = new ArrayList<Dependencia>();

        SQLiteDatabase db = getReadable();

        // The list is empty when no element has this token.
        Cursor c = db.query(getTableName(), null,"token_form = ?", new String[]{token}, null, null, null);

        if(c != null && c.moveToFirst()) {
            do {
                Dependencia dep1;
                try {
                    dep1 = parseCursorToDependencia(c);
                    listaDep.add(dep1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            while(c.moveToNext());
        }

        if(c != null) c.close();
        db.close();

        return listaDep;
    }

    public ArrayList<Dependencia> findByFormPadre(int id_interno_form , int padre, int tipo_padre) throws ParseException {
        ArrayList<Dependencia> listaDep = new ArrayList<Dependencia>();

        SQLiteDatabase db = getReadable();

        // All three values are passed as text. For id_interno_form 4, padre 9 and tipo_padre 1,
        // the arguments are "4", "9" and "1", and only rows matching all three come back.
        Cursor c = db.query(getTableName(), null,"id_interno_form = ? AND padre = ? AND tipo_padre = ?  ", new String[]{String.valueOf(id_interno_form) , String.valueOf(padre) , String.valueOf(tipo_padre)}, null, null, null);

        if(c != null && c.moveToFirst()) {
            do {
                Dependencia dep1;
                try {
                    dep1 = parseCursorToDependencia(c);
                    listaDep.add(dep1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            while(c.moveToNext());
        }

        if(c != null) c.close();
        db.close();

        return listaDep;
    }

    /**
     * The id arrives as a String and is bound unchanged. Only the first matching row is returned,
     * or null when none match.
     */
    public Dependencia findByFormId(String id) throws ParseException {

        SQLiteDatabase db = getReadable();

        Cursor c = db.query(getTableName(), null, "id_interno_form" + " = ?", new String[] {id}, null, null, null);

        Dependencia dep = null;

        if(c != null && c.moveToFirst()) {
            dep = parseCursorToDependencia(c);
        }

        if(c != null) c.close();
        db.close();

        return dep;
    }

    /**
     * Deletes by id only; an unknown id removes nothing.
     */
    public void deleteDependencia(Dependencia dep){
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "id" + " = ?", new String[]{String.valueOf(dep.getId())});
        db.close();
    }

    /***
     * Elimina las dependencias asociadas a un formulario
     * @param formToken
     */
    public void deleteDependenciaForm(String formToken) {
        // Deletes every element whose token_form equals the given token.
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "token_form = ?", new String[]{formToken});
        db.close();

    }

    public int count() {
        SQLiteDatabase db = getReadable();

        // Distinct over all columns, so rows that are identical in every column are counted once.
        Cursor cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();

        db.close();

        return count;
    }
}
