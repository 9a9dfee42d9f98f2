/*
 * Stores and reads rows of the choice_resume table, mapping each row to and from a ChoiceResume.
 * Every method gets its own connection from the base class's getReadable or getWriteable and
 * closes it before returning, so calls share no open handle and need no set order. Writes go
 * through the entity's parseToContentValues. Reads rebuild entities column by column in
 * parseCursorToChoiceResume, which each finder calls once per row. Rows can be looked up by id,
 * list_id or lista_item_id, and removed one at a time or for a whole form_token.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.ChoiceResume;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ChoiceResumeDAC extends BaseSQLiteDAC {

    public ChoiceResumeDAC(Context context) {
        super(context);
    }

    /**
     * Public and not final, so reassigning it elsewhere also changes the table that every method
     * here targets.
     */
    public static String TABLE = "choice_resume";

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public ChoiceResume create(ChoiceResume choiceresume) throws IllegalAccessException, IllegalArgumentException {
                                                    
        // Any id the caller set is dropped before parseToContentValues builds the values, and it
        // is then replaced by the row id that insert returns.
        choiceresume.setId(null);
        
        SQLiteDatabase db = getWriteable();
        // SQLiteDatabase.insert returns the new row id as a long, or -1 on error. The cast stores
        // it as an int, so a failed insert leaves the entity with id -1 instead of throwing.
        choiceresume.setId((int)db.insert(getTableName(), null, choiceresume.parseToContentValues()));
        db.close();
        return choiceresume;
    }

    /**
     * Columns are found by name, so their order in the table does not matter. Int columns are read
     * with getInt and text columns with getString. The cursor must already sit on a row, and it is
     * left there.
     */
    public ChoiceResume parseCursorToChoiceResume(Cursor cursor) throws ParseException {

        ChoiceResume choiceresume = new ChoiceResume();

        
                
        choiceresume.setId(cursor.getInt(cursor.getColumnIndex("id")));
        
                
        choiceresume.setList_id(cursor.getInt(cursor.getColumnIndex("list_id")));
        
                
        choiceresume.setLista_item_id(cursor.getInt(cursor.getColumnIndex("lista_item_id")));
        
                
        choiceresume.setChoice_id(cursor.getInt(cursor.getColumnIndex("choice_id")));
        
                
        choiceresume.setChoice_option_id(cursor.getInt(cursor.getColumnIndex("choice_option_id")));
        
        
                
        choiceresume.setText(cursor.getString(cursor.getColumnIndex("text")));
        
        
                
        choiceresume.setForm_token(cursor.getString(cursor.getColumnIndex("form_token")));




        
        return choiceresume;
    }

    public ChoiceResume findById(Integer id) throws ParseException {

        SQLiteDatabase db = getReadable();

		Cursor c = db.query(getTableName(), null, "id" + " = ?", new String[] {String.valueOf(id)}, null, null, null);

        // Stays null when no row matches, which is what callers get back for an unknown id.
        ChoiceResume choiceresume = null;

        // Only the first matching row is read.
        if(c != null && c.moveToFirst()) {
            choiceresume = parseCursorToChoiceResume(c);
        }
        
        if (c != null) c.close();
        db.close();
        
        return choiceresume;
    }

    public List<ChoiceResume> findByListId(Integer list_id) throws ParseException {

        SQLiteDatabase db = getReadable();

        Cursor c = db.query(getTableName(), null, "list_id" + " = ?", new String[] {String.valueOf(list_id)}, null, null, null);

        // Returned empty, not null, when no row has this list_id.
        List<ChoiceResume> lista = new ArrayList<ChoiceResume>();
        
        if(c != null && c.moveToFirst()) {
            do {
                ChoiceResume mChoiceResume;
                // A row whose parse throws ParseException is logged and skipped, so the list still
                // holds the remaining rows.
                try {
                    mChoiceResume = parseCursorToChoiceResume(c);
                    lista.add(mChoiceResume);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            while(c.moveToNext());
        }
        
        if (c != null) c.close();
        db.close();
        
        return lista;
    }

    public List<ChoiceResume> findByListItemId(Integer lista_item_id) throws ParseException {

        SQLiteDatabase db = getReadable();

        Cursor c = db.query(getTableName(), null, "lista_item_id" + " = ?", new String[] {String.valueOf(lista_item_id)}, null, null, null);

        List<ChoiceResume> lista = new ArrayList<ChoiceResume>();
        
        if(c != null && c.moveToFirst()) {
            do {
                ChoiceResume mChoiceResume;
                try {
                    mChoiceResume = parseCursorToChoiceResume(c);
                    lista.add(mChoiceResume);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            while(c.moveToNext());
        }
        
        if (c != null) c.close();
        db.close();
        
        return lista;
    }

    public List<ChoiceResume> findAll() {

        List<ChoiceResume> choicesresume = new ArrayList<ChoiceResume>();
        
        SQLiteDatabase db = getReadable();

        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
        
        if(cursor != null && cursor.moveToFirst()) {
            do {
                ChoiceResume choiceresume;
                try {
                    choiceresume = parseCursorToChoiceResume(cursor);
                    choicesresume.add(choiceresume);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            while(cursor.moveToNext());
        }
        
        if (cursor != null) cursor.close();
        db.close();
        
        return choicesresume;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the entity's id.
     */
    public int update(ChoiceResume choiceresume) throws IllegalAccessException, IllegalArgumentException {

        SQLiteDatabase db = getWriteable();

        int result;
        
                                
        // The id is turned into text by concatenation, so id 7 becomes "7" and a null id becomes
        // "null", which matches no row.
        result = db.update(getTableName(), choiceresume.parseToContentValues(), "id=?", new String[] { "" + choiceresume.getId()} );
        
        db.close();
        
        return result;
    }

    /**
     * Deletes by id only; if no row has that id, nothing is removed and no error is raised.
     */
    public void deleteChoiceResume(ChoiceResume choiceresume) {
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), "id" + " = ?", new String[] { String.valueOf(choiceresume.getId()) });
        db.close();
    }

    /**
     * Elimina todas las respuestas de un formulario
     * @param formToken
     */
    public void deleteChoiceResumeForm(String formToken) {
        SQLiteDatabase db = getWriteable();
        db.delete(getTableName(), " form_token = ? ", new String[]{formToken});
        db.close();
    }

    /**
     * The query is distinct over all columns, so rows that are identical in every column are
     * counted once.
     */
    public int count() {
        SQLiteDatabase db = getReadable();

        Cursor cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();

        db.close();

        return count;
    }
}
