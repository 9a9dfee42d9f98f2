/*
 * Stores and reads Dependencia records in the choice_option_element SQLite table. create and
 * update convert the entity with its own parseToContentValues, and every read maps rows back
 * through parseCursorToDependencia. Lookups filter by id, by token_form, by the token_form, padre
 * and tipo_padre triple, or by id_interno_form. Each method opens its own database handle from the
 * base class and closes it at the end.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Dependencia;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ChoiceOptionElementDAC extends BaseSQLiteDAC {

	public static String TABLE = "choice_option_element";

	public ChoiceOptionElementDAC(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return TABLE;
	}

	/**
	 * Clears the id so the database assigns one, inserts the row, then stores the returned row id
	 * (-1 on failure) on the same object and returns it.
	 */
	public Dependencia create(Dependencia d) throws IllegalAccessException, IllegalArgumentException {

		d.setId(null);
		SQLiteDatabase db = getWriteable();
		ContentValues values = d.parseToContentValues();
		d.setId((int) db.insert(getTableName(), null, values));
		db.close();

		return d;
	}

	/**
	 * Copies every column of the cursor's current row into a new Dependencia; the cursor must
	 * already be positioned on a row.
	 */
	public Dependencia parseCursorToDependencia(Cursor cursor) throws ParseException {

		Dependencia d= new Dependencia();

		d.setId(cursor.getInt(cursor.getColumnIndex("id")));
		d.setId_interno_form(cursor.getInt(cursor.getColumnIndex("id_interno_form")));
		d.setNt_choice(cursor.getString(cursor.getColumnIndex("nt_choice")));
		d.setNt_choice_option(cursor.getString(cursor.getColumnIndex("nt_choice_option")));
		d.setNt_image(cursor.getString(cursor.getColumnIndex("nt_image")));
		d.setNt_input_text(cursor.getString(cursor.getColumnIndex("nt_input_text")));
		d.setNt_lista(cursor.getString(cursor.getColumnIndex("nt_lista")));
		d.setNt_string(cursor.getString(cursor.getColumnIndex("nt_string")));
		d.setPadre(cursor.getInt(cursor.getColumnIndex("padre")));
		d.setTipo_padre(cursor.getInt(cursor.getColumnIndex("tipo_padre")));
		d.setToken_form(cursor.getString(cursor.getColumnIndex("token_form")));


		return d;
	}



	/**
	 * Returns the row with this id, or null if none exists.
	 */
	public Dependencia findById(Integer id) throws ParseException {
		SQLiteDatabase db = getReadable();
		Cursor cursor = db.query(getTableName(), null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

		Dependencia d = null;

		if (cursor != null && cursor.moveToFirst()) {
			d = parseCursorToDependencia(cursor);
		}
		if (cursor != null) cursor.close();
		db.close();

		return d;
	}

	/**
	 * Returns all rows in unspecified order; a row whose mapping throws ParseException is logged
	 * and left out.
	 */
	public List<Dependencia> findAll() {
		List<Dependencia> list = new ArrayList<Dependencia>();
		SQLiteDatabase db = getReadable();
		Cursor cursor = db.query(getTableName(), null,
				null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				try {
					Dependencia f = parseCursorToDependencia(cursor);
					list.add(f);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		db.close();

		return list;
	}

	/**
	 * Updates the row whose id matches the entity and returns the number of rows changed, 0 when
	 * no id matches.
	 */
	public int update(Dependencia d) throws IllegalAccessException, IllegalArgumentException {
		SQLiteDatabase db = getWriteable();
		ContentValues values = d.parseToContentValues();
		int rows_affected = db.update(getTableName(), values, "id=?", new String[]{d.getId() + ""});
		db.close();

		return rows_affected;
	}

	public ArrayList<Dependencia> findByTokenForm(String token_form) throws ParseException {


		ArrayList<Dependencia> list = new ArrayList<Dependencia>();
		SQLiteDatabase db = getReadable();
		Cursor cursor = db.query(getTableName(), null, "token_form = ?", new String[]{token_form}, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				try {
					Dependencia dependencia = parseCursorToDependencia(cursor);
					list.add(dependencia);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		db.close();

		return list;

	}

	/**
	 * All three filters must match; padre and tipo_padre are converted to strings for the bound
	 * arguments.
	 */
	public ArrayList<Dependencia> findByFormPadre(String token_form, int padre, int tipo_padre) throws ParseException {


		ArrayList<Dependencia> list = new ArrayList<Dependencia>();
		SQLiteDatabase db = getReadable();
		Cursor cursor = db.query(getTableName(), null, "token_form = ? AND padre = ? AND tipo_padre = ?  ", new String[]{token_form, String.valueOf(padre), String.valueOf(tipo_padre)}, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				try {
					Dependencia dependencia = parseCursorToDependencia(cursor);
					list.add(dependencia);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		db.close();

		return list;

	}

	/**
	 * Matches id_interno_form, not the row id, and returns only the first matching row or null.
	 */
	public Dependencia findByFormId(String id) throws ParseException {


		SQLiteDatabase db = getReadable();
		Dependencia dependencia = null;
		Cursor cursor = db.query(getTableName(), null, "id_interno_form = ?", new String[]{id}, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
				dependencia = parseCursorToDependencia(cursor);
		}
		if (cursor != null) cursor.close();
		db.close();

		return dependencia;

	}

	public void deleteDependencia(Dependencia dependencia) {
		SQLiteDatabase db = getWriteable();
		db.delete(getTableName(), "id = ?", new String[]{String.valueOf(dependencia.getId())});
		db.close();
	}

	/**
	 * Removes every row that carries the given token_form.
	 */
	public void deleteDependenciaForm(String token_form) {
		SQLiteDatabase db = getWriteable();
		db.delete(getTableName(), "token_form = ?", new String[]{token_form});
		db.close();
	}


	/**
	 * Counts rows by building a DISTINCT cursor over the whole table and reading its size.
	 */
	public int count() {
		SQLiteDatabase db = getReadable();
		Cursor c = db.query(true, getTableName(), null, null, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		db.close();

		return count;
	}

}
