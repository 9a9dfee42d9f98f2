/*
 * Stores form dependency records in the dependencia table and reads them back as Dependencia
 * entities. Writes use the entity's parseToContentValues. Reads go through
 * parseCursorToDependencia, which each finder calls once per row. Records can be fetched by id, by
 * form token, or by form token together with parent and parent type. They can be deleted one at a
 * time or for a whole form token. Each method opens and closes its own connection.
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
 * Clase DAC para guardar las dependencias en la BD
 * 
 */

public class DependenciasDAC extends BaseSQLiteDAC {

    public DependenciasDAC(Context context) {
        super(context);
    }

    /**
     * Public and not final, so reassigning it elsewhere changes the table that every method here
     * uses.
     */
    public static String TABLE = "dependencia";

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public Dependencia create(Dependencia dependencia) throws IllegalAccessException, IllegalArgumentException {

        // Any id the caller set is dropped before the values are built. The new row id from
        // insert, or -1 on error, then takes its place.
        dependencia.setId(null);

        SQLiteDatabase db = getWriteable();
        dependencia.setId((int)db.insert(getTableName(), null, dependencia.parseToContentValues()));
        db.close();
        return dependencia;
    }

    /**
     * Columns are looked up by name. id, id_interno_form, padre and tipo_padre are read as ints
     * and the rest as strings. The cursor must already be on a row.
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
                // A row whose parse throws ParseException is logged and skipped, and the other
                // rows are still returned.
                Dependencia dep;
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
        
        // Returns the count of changed rows. The id is concatenated into text, so a null id
        // becomes "null" and updates nothing.
        result = db.update(getTableName(), dep.parseToContentValues(), "id=?", new String[] { "" + dep.getId()} );
        
        db.close();

        return result;
    }

    public ArrayList<Dependencia> findByTokenForm(String token) throws ParseException {
        ArrayList<Dependencia> listaDep = new ArrayList<Dependencia>();

        SQLiteDatabase db = getReadable();

        // The list is empty, never null, when no row has the token.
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

    public ArrayList<Dependencia> findByFormPadre(String token , int padre, int tipo_padre) throws ParseException {
        ArrayList<Dependencia> listaDep = new ArrayList<Dependencia>();

        SQLiteDatabase db = getReadable();

        // All three conditions must hold. For token "abc", padre 5 and tipo_padre 2, the arguments
        // are "abc", "5" and "2", so only rows with exactly those values match.
        Cursor c = db.query(getTableName(), null,"token_form = ? AND padre = ? AND tipo_padre = ?  ", new String[]{token , String.valueOf(padre) , String.valueOf(tipo_padre)}, null, null, null);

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
     * Removes by id only; an unknown id removes nothing and raises no error.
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
        // Removes every dependency whose token_form equals the given token, however many there
        // are.
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "token_form = ?", new String[]{formToken});
        db.close();

    }

    public int count() {
        SQLiteDatabase db = getReadable();

        // Distinct over all columns, so rows that are fully identical are counted once.
        Cursor cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();

        db.close();

        return count;
    }
}
