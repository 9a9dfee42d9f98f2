/*
 * Stores, updates, counts, queries and deletes form response rows in the SQLite table
 * "formulario_respuesta". Each method opens its own database handle with getWriteable or
 * getReadable and closes it at the end of the call, so no connection is kept between calls. When
 * the settings flag hasMigrateFileSystemEnabled is on, create, update and updateXMLById write the
 * XML content to internal storage through Utiles and store the returned path in the XML column.
 * parseCursorToFormularioRespuesta passes that column back through
 * Utiles.readStructureFileFromInternalStorage, while the DefaultXML variant returns it as stored.
 * The sync state column holds string codes, and the queries filter rows by fixed groups of those
 * codes.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.BaseActivity;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Data access object for one table whose name comes from getTableName, which the BaseSQLiteDAC
 * helpers use.
 */
public class FormularioRespuestaDAC extends BaseSQLiteDAC {

	/**
	 * Column names of the table, used in this class for selection strings, ContentValues keys and
	 * cursor column lookups.
	 */
	public static final String ID = "id";
	public static final String CREATED_AT = "createdAt";
	public static final String FORMULARIO_NAME = "formularioName";
	public static final String STATE_SINCRONIZACION = "state_sincronizacion";
	public static final String STATE_DESCRIPTION_SINCRONIZACION = "state_description_sincronizacion";
	public static final String TOKEN_CATEGORY = "tokenCategory";
	public static final String TOKEN_FORM = "tokenForm";
	public static final String TOKEN_SERVICE = "tokenService";
	public static final String TOKEN_USER = "tokenUser";
	public static final String TOKEN_PLATFORM = "tokenPlatform";
	public static final String XML = "XML";
	public static final String SUBMIT_RESPONSE = "submitResponse";
	public static final String URL_RESPONSE = "urlResponse";
	public static final String URL_PDF = "urlPdf";
	public static final String NT_FORM_RESPONSE_ID = "nt_form_response_id";
    /**
     * Passed as the third argument to Utiles.writeStructureFileInternalStorage whenever XML
     * content is written to storage.
     */
    public static String STRUCT_TYPE = "form_response";
    /**
     * Prefix joined to a row id to form the fourth storage argument in updates, for example row 42
     * gives "RID_42", so each row is always written under the same name.
     */
    public static String STRUCT_SUB_TYPE = "RID_";
    /**
     * Used by create with "_" and a random UUID, because the row id is not known until after the
     * insert.
     */
    public static String STRUCT_TEMP_TYPE = "TEMP_STRUCT_FORM_RESPONSE";

    /**
     * Drafts are rows where this column equals 1; updateState sets it to 0 for state "10002".
     */
    public static final String IS_DRAFT = "isDraft";


	public FormularioRespuestaDAC(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "formulario_respuesta";
	}

	/**
	 * Inserts a new row and returns the same object with its id set to the new rowid.
	 */
	public FormularioRespuesta create(FormularioRespuesta formularioRespuesta) throws IllegalArgumentException, IllegalAccessException{
        SettingsDAC settings = new SettingsDAC(this.context);
		// Any id the caller set is discarded; the real id is taken from the insert below.
		formularioRespuesta.setId(null);
        String xmlPath;
        if(formularioRespuesta != null && formularioRespuesta.getXML() != null && settings.hasMigrateFileSystemEnabled()) {
            // The file is written before the row exists, so a UUID name is used instead of the row
            // id. If the write returns null, the XML column keeps the raw content.
            xmlPath = Utiles.writeStructureFileInternalStorage(this.context, formularioRespuesta.getXML(), STRUCT_TYPE, STRUCT_TEMP_TYPE + "_" + UUID.randomUUID(), "json");
            if(xmlPath != null) formularioRespuesta.setXML(xmlPath);
        }
		SQLiteDatabase useDb = getWriteable();
		// SQLiteDatabase.insert returns the new rowid, or -1 on failure, so a failed insert leaves
		// the object with id -1.
		long new_id = useDb.insert(getTableName(), null, formularioRespuesta.parseToContentValues());
		formularioRespuesta.setId((int) new_id);
		useDb.close();
		return formularioRespuesta;
	}

    /**
     * Replaces only the XML column of the row with this id, storing either the storage path or the
     * raw content.
     */
    public void updateXMLById(int formularioRespuestaId, String newXML){
        SQLiteDatabase useDb = getWriteable();
        ContentValues values = new ContentValues();
		SettingsDAC settings = new SettingsDAC(this.context);
        String xmlPath;
        if(newXML != null && newXML != null && settings.hasMigrateFileSystemEnabled()) {
            // Uses the same name argument as update, for example "RID_7" for row 7.
            xmlPath = Utiles.writeStructureFileInternalStorage(this.context, newXML, STRUCT_TYPE, STRUCT_SUB_TYPE + formularioRespuestaId, "json");
            if(xmlPath != null) newXML = xmlPath;
        }
        values.put(XML, newXML);
        useDb.update(getTableName(), values, ID + " = ?", new String[] { formularioRespuestaId + ""});
        useDb.close();
    }

	/**
	 * Sets the sync state and its description for one row. newState must not be null, because
	 * equals is called on it.
	 */
	public void updateState(int formularioRespuestaId, String newState, String state_description) {
		SQLiteDatabase useDb = getWriteable();
		ContentValues values = new ContentValues();
		values.put(STATE_SINCRONIZACION, newState);
		values.put(STATE_DESCRIPTION_SINCRONIZACION, state_description);

		// Only state "10002" also clears the draft flag; every other state leaves isDraft
		// unchanged.
		if(newState.equals("10002")) {
			values.put(IS_DRAFT, 0);
		}

		useDb.update(getTableName(), values, ID + " = ?", new String[] { formularioRespuestaId + ""});
		useDb.close();
	}

	/**
	 * Copies the server response into the row: its state, description and PDF URL, plus the whole
	 * response serialized as JSON.
	 */
	public void updateSubmitResponse(int formularioRespuestaId,
			NtFormSubmitResponse response) throws JsonParseException, JsonMappingException, IOException {
		SQLiteDatabase useDb = getWriteable();
		ContentValues values = new ContentValues();
		values.put(STATE_SINCRONIZACION, response.getState());
		values.put(STATE_DESCRIPTION_SINCRONIZACION,
				response.getState_description());
		// Conexion.writeJson runs before the update, so if serialization throws, no column of the
		// row is changed.
		values.put(SUBMIT_RESPONSE, Conexion.writeJson(response));
		values.put(URL_PDF, response.getUrlPDF());
		useDb.update(getTableName(), values, ID + " = ?",
				new String[] { formularioRespuestaId + "" });
		useDb.close();
	}

	/**
	 * Applies caller-built ContentValues to one row; the keys must be column names of this table,
	 * such as the constants above.
	 */
	public void updateCustomizable(int formularioRespuestaId,
			ContentValues valueChanges){
		SQLiteDatabase useDb = getWriteable();
		useDb.update(getTableName(), valueChanges, ID + " = ?",
				new String[] { formularioRespuestaId + ""});
		useDb.close();
	}

	/**
	 * Rewrites every column produced by parseToContentValues for the row whose id matches the
	 * object's id.
	 */
	public void update(FormularioRespuesta formularioRespuesta) throws IllegalArgumentException, IllegalAccessException {
        SQLiteDatabase useDb = getWriteable();
		SettingsDAC settings = new SettingsDAC(this.context);
        String xmlPath;
        if(formularioRespuesta.getXML() != null && formularioRespuesta.getXML() != null && settings.hasMigrateFileSystemEnabled()) {
            // The file name comes from the object's current id, so the row must already have been
            // created.
            xmlPath = Utiles.writeStructureFileInternalStorage(this.context, formularioRespuesta.getXML(), STRUCT_TYPE, STRUCT_SUB_TYPE + formularioRespuesta.getId(), "json");
            if(xmlPath != null) formularioRespuesta.setXML(xmlPath);

        }
		useDb.update(getTableName(), formularioRespuesta.parseToContentValues(), ID + " = ?",
				new String[] { formularioRespuesta.getId() + "" });
		useDb.close();
	}

	/**
	 * Counts rows in state "0", "2500" or "10002". findPendientes uses only the first two codes,
	 * so this count can exceed the size of that list.
	 */
	public Integer countPendientes() {
		SQLiteDatabase useDb = getReadable();
		Cursor c = useDb.query(getTableName(), new String[] { ID },
				STATE_SINCRONIZACION + "=? OR " + STATE_SINCRONIZACION + "=? OR " + STATE_SINCRONIZACION + "=?", new String[] { "0", "2500", "10002" }, null, null, null);
		int count = c.getCount();
		c.close();
		useDb.close();
		return count;
	}

	/**
	 * Uses the same two codes as findRealizadas and cleanFinished, so the count matches the rows
	 * those methods return or delete.
	 */
	public Integer countRealizadas() {
		SQLiteDatabase useDb = getReadable();
		Cursor c = useDb.query(getTableName(), new String[] { ID },
				STATE_SINCRONIZACION + "=? OR " + STATE_SINCRONIZACION + "=?",
				new String[] { "2200", "10000" }, null, null, null);
		int count = c.getCount();
		c.close();
		useDb.close();
		return count;
	}

	/**
	 * Runs a DISTINCT query over all columns with no filter and returns the number of cursor rows.
	 */
	public Integer countAll() {
		SQLiteDatabase useDb = getReadable();
		Cursor c = useDb.query(true, getTableName(), null , null,
				null, null, null, null, null);
		int count = c.getCount();
		c.close();
		useDb.close();
		return count;
	}

	/**
	 * In SQL, "isDraft != 1" is NULL for rows whose isDraft is NULL, so those rows are excluded
	 * from the count along with drafts.
	 */
	public Integer countAllButDraftsFormGroup() {
		SQLiteDatabase useDb = getReadable();
		Cursor c = useDb.query(true, getTableName(),null , IS_DRAFT + " != 1 ", null, null, null, null, null);
		int count = c.getCount();
		c.close();
		useDb.close();
		return count;
	}

    /**
     * @return Lista de formularios realizados
     */
	public List<FormularioRespuesta> findRealizadas() {
		// Returns rows in state "2200" or "10000", newest createdAt first, with XML loaded through
		// parseCursorToFormularioRespuesta.
		List<FormularioRespuesta> realizadas = new ArrayList<FormularioRespuesta>();
		SQLiteDatabase useDb = getReadable();
		Cursor c = useDb.query(getTableName(), null, STATE_SINCRONIZACION
				+ "=? OR " + STATE_SINCRONIZACION + "=?", new String[] { "2200", "10000" }, null,
				null, CREATED_AT + " DESC");
		if (c != null && c.moveToFirst()) {
			do {
				FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
				realizadas.add(p);
			} while (c.moveToNext());
		}
		if (c != null) c.close();
		useDb.close();
		return realizadas;
	}

    /**
     * @return Lista de formularios pendientes de envio
     */
	public List<FormularioRespuesta> findPendientes() {
		// Returns rows in state "0" or "2500", newest createdAt first. Rows in "10002" are not
		// included here, although countPendientes counts them.
		List<FormularioRespuesta> pendientes = new ArrayList<FormularioRespuesta>();
		SQLiteDatabase useDb = getReadable();
		Cursor c = useDb.query(getTableName(), null, STATE_SINCRONIZACION
				+ "=? OR " + STATE_SINCRONIZACION + "=?", new String[] { "0", "2500" }, null,
				null, CREATED_AT + " DESC");
		if (c != null && c.moveToFirst()) {
			do {
				FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
				pendientes.add(p);
			} while (c.moveToNext());
		}
		if (c != null) c.close();
		useDb.close();
		return pendientes;
	}

    /**
     * @param formularioToken
     * @return Lista de formularios pendientes de envio de un formulario en concreto
     */
	public List<FormularioRespuesta> findPendientesFormulario(String formularioToken) {
		List<FormularioRespuesta> pendientes = new ArrayList<FormularioRespuesta>();
		SQLiteDatabase useDb = getReadable();
		// The parentheses keep the form token condition applied to both state codes; without them,
		// AND would bind only to the second code.
		Cursor c = useDb.query(getTableName(), null, "( " + STATE_SINCRONIZACION
				+ "=? OR " + STATE_SINCRONIZACION + "=? ) AND " + TOKEN_FORM + " = ?", new String[] { "0", "2500", formularioToken }, null,
				null, CREATED_AT + " DESC");
		if (c != null && c.moveToFirst()) {
			do {
				FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
				pendientes.add(p);
			} while (c.moveToNext());
		}
		if (c != null) c.close();
		useDb.close();
		return pendientes;
	}

	/**
	 * Builds an entity from the current cursor row, looking up each column by name.
	 */
	private FormularioRespuesta parseCursorToFormularioRespuesta(Cursor c) {
		FormularioRespuesta formularioRespuesta = new FormularioRespuesta();
		formularioRespuesta.setId(c.getInt(c.getColumnIndex(ID)));
		try {
			formularioRespuesta.setCreatedAt(
					parseDateFromUTC(c.getString(c.getColumnIndex(CREATED_AT))));
		} catch (ParseException e) {
			e.printStackTrace();
			formularioRespuesta.setCreatedAt(BaseActivity.getTrueTime(this.context));
		}
		formularioRespuesta.setFormularioName(c.getString(c
				.getColumnIndex(FORMULARIO_NAME)));
		formularioRespuesta
				.setState_description_sincronizacion(c.getString(c
						.getColumnIndex(STATE_DESCRIPTION_SINCRONIZACION)));
		formularioRespuesta.setState_sincronizacion(c.getString(c
				.getColumnIndex(STATE_SINCRONIZACION)));
		formularioRespuesta.setTokenCategory(c.getString(c
				.getColumnIndex(TOKEN_CATEGORY)));
		formularioRespuesta
				.setTokenForm(c.getString(c.getColumnIndex(TOKEN_FORM)));
		formularioRespuesta.setTokenPlatform(c.getString(c
				.getColumnIndex(TOKEN_PLATFORM)));
		formularioRespuesta.setTokenService(c.getString(c
				.getColumnIndex(TOKEN_SERVICE)));
		formularioRespuesta
				.setTokenUser(c.getString(c.getColumnIndex(TOKEN_USER)));
        // The stored XML value is passed through readStructureFileFromInternalStorage, and its
        // result becomes the entity's XML.
        formularioRespuesta.setXML(Utiles.readStructureFileFromInternalStorage(this.context, c.getString(c.getColumnIndex(XML))));
		formularioRespuesta.setSubmitResponse(c.getString(c
				.getColumnIndex(SUBMIT_RESPONSE)));
		formularioRespuesta
				.setUrlResponse(c.getString(c.getColumnIndex(URL_RESPONSE)));
		formularioRespuesta.setUrlPdf(c.getString(c.getColumnIndex(URL_PDF)));
		formularioRespuesta.setNt_form_response_id(c.getString((c
				.getColumnIndex(NT_FORM_RESPONSE_ID))));
		formularioRespuesta.setIsDraft(c.getInt((c
				.getColumnIndex(IS_DRAFT))));
		return formularioRespuesta;
	}

    /**
     * Same mapping as parseCursorToFormularioRespuesta, except the XML column is copied unchanged.
     * With migration on, that value may be a storage path, and no storage read happens.
     */
    private FormularioRespuesta parseCursorToFormularioRespuestaDefaultXML(Cursor c) {
        FormularioRespuesta formularioRespuesta = new FormularioRespuesta();
        formularioRespuesta.setId(c.getInt(c.getColumnIndex(ID)));
        try {
            formularioRespuesta.setCreatedAt(
                    parseDateFromUTC(c.getString(c.getColumnIndex(CREATED_AT))));
        } catch (ParseException e) {
            e.printStackTrace();
            formularioRespuesta.setCreatedAt(BaseActivity.getTrueTime(this.context));
        }
        formularioRespuesta.setFormularioName(c.getString(c
                .getColumnIndex(FORMULARIO_NAME)));
        formularioRespuesta
                .setState_description_sincronizacion(c.getString(c
                        .getColumnIndex(STATE_DESCRIPTION_SINCRONIZACION)));
        formularioRespuesta.setState_sincronizacion(c.getString(c
                .getColumnIndex(STATE_SINCRONIZACION)));
        formularioRespuesta.setTokenCategory(c.getString(c
                .getColumnIndex(TOKEN_CATEGORY)));
        formularioRespuesta
                .setTokenForm(c.getString(c.getColumnIndex(TOKEN_FORM)));
        formularioRespuesta.setTokenPlatform(c.getString(c
                .getColumnIndex(TOKEN_PLATFORM)));
        formularioRespuesta.setTokenService(c.getString(c
                .getColumnIndex(TOKEN_SERVICE)));
        formularioRespuesta
                .setTokenUser(c.getString(c.getColumnIndex(TOKEN_USER)));
        formularioRespuesta.setXML(c.getString(c.getColumnIndex(XML)));
        formularioRespuesta.setSubmitResponse(c.getString(c
                .getColumnIndex(SUBMIT_RESPONSE)));
        formularioRespuesta
                .setUrlResponse(c.getString(c.getColumnIndex(URL_RESPONSE)));
        formularioRespuesta.setUrlPdf(c.getString(c.getColumnIndex(URL_PDF)));
        formularioRespuesta.setNt_form_response_id(c.getString((c
                .getColumnIndex(NT_FORM_RESPONSE_ID))));
        formularioRespuesta.setIsDraft(c.getInt((c
                .getColumnIndex(IS_DRAFT))));

        return formularioRespuesta;
    }

	/**
	 * @return Lista de formularios con un sincronizacion distinta de 0
	 */
	public List<FormularioRespuesta> findSynchronized() {
		// Rows with a NULL state do not satisfy "!= ?" in SQL, so they are left out as well. The
		// result has no ordering.
		List<FormularioRespuesta> pendientes = new ArrayList<FormularioRespuesta>();
		SQLiteDatabase useDb = getReadable();
		Cursor c = useDb.query(getTableName(), null, STATE_SINCRONIZACION
				+ "!=?", new String[] { "0" }, null,
				null, null);
		if (c != null && c.moveToFirst()) {
			do {
				FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
				pendientes.add(p);
			} while (c.moveToNext());
		}
		if (c != null) c.close();
		useDb.close();
		return pendientes;
	}

	/**
	 * Elimina todos los formularios realizados. DELETE FROM table WHERE
	 * STATE_SINCRONIZACION = ? OR STATE_SINCRONIZACION =?
	 */
	public int cleanFinished() {
		// Returns the number of rows that SQLiteDatabase.delete removed.
		SQLiteDatabase useDb = getWriteable();
		int deletedRows = useDb.delete(getTableName(), STATE_SINCRONIZACION
				+ " = ? OR " + STATE_SINCRONIZACION + " =?", new String[] {
				"2200", "10000" });
		useDb.close();
		return deletedRows;
	}


	/**
	 * Elimina todos los formularios realizados que no estén en un borrador de un grupo. DELETE FROM table WHERE
	 * (STATE_SINCRONIZACION = ? OR STATE_SINCRONIZACION =?) AND id NOT IN (...)
	 */
	public int cleanFinishedNotInt(String NtFormGroupsResponseId) {
		// The argument is placed into the SQL text inside IN(...), so it must be a comma-separated
		// id list. For example, "3,7" keeps every finished row linked to group responses 3 or 7.
		SQLiteDatabase useDb = getWriteable();
		int deletedRows = useDb.delete(getTableName(), "( " + STATE_SINCRONIZACION
				+ " = ? OR " + STATE_SINCRONIZACION + " =? )"
				+ " "
				+ " AND "+ ID + " NOT IN "
				+ "(SELECT formulario_respuesta_id FROM nt_form_groups_response_form_response WHERE nt_form_groups_response_id IN(" + NtFormGroupsResponseId + "))"
				+ " "

				, new String[] {
				"2200", "10000" });
		useDb.close();
		return deletedRows;
	}


	/**
	 * With loadXML false, XML stays as stored, which avoids reading storage for every row in a
	 * listing.
	 */
	public List<FormularioRespuesta> findAll(boolean loadXML) {
        List<FormularioRespuesta> formularios = new ArrayList<FormularioRespuesta>();
        SQLiteDatabase useDb = getReadable();
        Cursor c = useDb.query(getTableName(), null, null, null, null, null, CREATED_AT + " DESC");
        if (c != null && c.moveToFirst()) {
            do {
                FormularioRespuesta p;
                if (loadXML) {
                    p = parseCursorToFormularioRespuesta(c);
                } else {
                    p = parseCursorToFormularioRespuestaDefaultXML(c);
                }
                formularios.add(p);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        useDb.close();
        return formularios;
	}


	/**
	 * Returns the rows with the given ids, newest first. If ids is null or empty, there is no
	 * selection, so every row is returned.
	 */
	public List<FormularioRespuesta> findAllByIds(boolean loadXML, List<Integer> ids) {
		List<FormularioRespuesta> formularios = new ArrayList<FormularioRespuesta>();
		SQLiteDatabase useDb = getReadable();
		String selection = null;
		String[] selectionArgs = null;
		if(ids != null && !ids.isEmpty()){
			StringBuilder idsString = new StringBuilder();
			for(int i = 0; i < ids.size(); i++){
				// Builds one placeholder per id. For example, ids [4, 9] give "id IN (?,?)" with
				// the arguments {"4", "9"}.
				idsString.append("?");
				if(i < ids.size()-1) idsString.append(",");

			}
			selection = ID + " IN (" + idsString.toString() + ")";
			selectionArgs = new String[ids.size()];
			for(int i = 0; i < ids.size(); i++){
				selectionArgs[i] = String.valueOf(ids.get(i));
			}
		}
		Cursor c = useDb.query(getTableName(), null, selection, selectionArgs, null, null, CREATED_AT + " DESC");
		if (c != null && c.moveToFirst()) {
			do {
				FormularioRespuesta p;
				if (loadXML) {
					p = parseCursorToFormularioRespuesta(c);
				} else {
					p = parseCursorToFormularioRespuestaDefaultXML(c);
				}
				formularios.add(p);
			} while (c.moveToNext());
		}
		// The cursor is closed whether or not it returned rows.
		if (c != null) c.close();
		useDb.close();
		return formularios;
	}

	/**
	 * Returns all ids, newest createdAt first. If an exception occurs, it is printed and the ids
	 * read so far are returned.
	 */
	public List<Integer> findAllIds() {
		List<Integer> formularios = new ArrayList<>();
		SQLiteDatabase useDb = null;
		Cursor c = null;
		try{
			useDb = getReadable();
			c = useDb.query(getTableName(), new String[]{ID}, null, null, null, null, CREATED_AT + " DESC");
			if (c != null && c.moveToFirst()) {
				do {
					formularios.add(c.getInt(c.getColumnIndex(ID)));
				} while (c.moveToNext());
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(c != null) c.close();
			if(useDb != null) useDb.close();
		}
		return formularios;
	}

	/**
	 * The selection is null, so every row in the table gets the new tokenUser value.
	 */
	public void updateToken(String newToken) {
		SQLiteDatabase useDb = getWriteable();
		ContentValues values = new ContentValues();
		values.put(TOKEN_USER, newToken);
		useDb.update(getTableName(), values, null,
				null);
		useDb.close();
	}

	/**
	 * Returns null when no row has this id.
	 */
	public FormularioRespuesta findById(int id) {
		FormularioRespuesta formularioRespuesta = null;
		SQLiteDatabase db = getReadable();
		Cursor c = db.query(getTableName(), null,
				ID + " = ?", new String[] { String.valueOf(id) }, null, null,
				null);
		if (c != null && c.moveToFirst()) {
			formularioRespuesta = parseCursorToFormularioRespuesta(c);
		}
		if (c != null) c.close();
		db.close();
		return formularioRespuesta;
	}

    /**
     * Deletes the row only when both the form token and the id match.
     */
    public void deleteAllTokenFormId(String tokenForm, int id) {
        SQLiteDatabase useDb = getWriteable();

        useDb.delete(getTableName(),TOKEN_FORM+"=? AND " + ID + " = ?",new String []{tokenForm,String.valueOf(id)});
        useDb.close();
    }

    public void deleteFormId(int id) {
        SQLiteDatabase useDb = getWriteable();
        useDb.delete(getTableName(),ID + " = ?",new String [] {String.valueOf(id)});
        useDb.close();
    }

    /**
     * Matches the id column against formularioRespuestaId and requires state "10001", so at most
     * one row is returned.
     */
    public List<FormularioRespuesta> findPendientesVisita(int formularioRespuestaId) {
        // Results go through parseCursorToFormularioRespuesta, so XML is read back from storage.
        List<FormularioRespuesta> pendientes = new ArrayList<FormularioRespuesta>();
        SQLiteDatabase useDb = getReadable();
        Cursor c = useDb.query(getTableName(), null, STATE_SINCRONIZACION
                        + "=? and "+" "+ ID + "=? "
                , new String[] { "10001", String.valueOf(formularioRespuestaId) }, null,
				null, CREATED_AT + " DESC");
        if (c != null && c.moveToFirst()) {
            do {
                FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
                pendientes.add(p);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        useDb.close();
        return pendientes;
    }

    /**
     * Returns the row with this id only while its state is "10001", as a list with one element or
     * none.
     */
    public List<FormularioRespuesta> findPendientesVisitaBorrador(int formularioRespuestaId) {
        List<FormularioRespuesta> pendientes = new ArrayList<FormularioRespuesta>();
        SQLiteDatabase useDb = getReadable();
        Cursor c = useDb.query(getTableName(), null, STATE_SINCRONIZACION
                        + "=? and "+" "+ ID + "=? "
                , new String[] { "10001", String.valueOf(formularioRespuestaId) }, null,
				null, CREATED_AT + " DESC");
        if (c != null && c.moveToFirst()) {
            do {
                FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
                pendientes.add(p);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        useDb.close();
        return pendientes;
    }

    /**
     * Same NULL rule as countAllButDraftsFormGroup: rows with a NULL isDraft are excluded together
     * with drafts.
     */
    public List<FormularioRespuesta> findAllButDraftsFormGroup() {
        List<FormularioRespuesta> pendientes = new ArrayList<FormularioRespuesta>();
        SQLiteDatabase useDb = getReadable();
        Cursor c = useDb.query(getTableName(), null, IS_DRAFT + " != 1 ", null, null, null, CREATED_AT + " DESC");
        if (c != null && c.moveToFirst()) {
            do {
                FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
                pendientes.add(p);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        useDb.close();
        return pendientes;
    }

    /**
     * Returns every row in the given state, newest createdAt first.
     */
    public List<FormularioRespuesta> findPendientesVisitaBorradorByState(String state) {
        List<FormularioRespuesta> pendientes = new ArrayList<FormularioRespuesta>();
        SQLiteDatabase useDb = getReadable();
        Cursor c = useDb.query(getTableName(), null, STATE_SINCRONIZACION
                        + "=?"
                , new String[] { state }, null,
				null, CREATED_AT + " DESC");
        if (c != null && c.moveToFirst()) {
            do {
                FormularioRespuesta p = parseCursorToFormularioRespuesta(c);
                pendientes.add(p);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        useDb.close();
        return pendientes;
    }

	/**
	 * Deletes every row in the given state, whatever its form or group.
	 */
	public void deleteFormState(String formState) {
		SQLiteDatabase useDb = getWriteable();
		useDb.delete(getTableName(), STATE_SINCRONIZACION
				+ " = ? ", new String[] { formState });
		useDb.close();
	}

	public void deleteFormStateNotIn(String formState, String NtFormGroupsResponseId) {
		SQLiteDatabase useDb = getWriteable();
		// As in cleanFinishedNotInt, the group ids go into the SQL text as a comma-separated list,
		// while the state is a bound argument.
		useDb.execSQL("DELETE FROM " + getTableName() + " " +
				" WHERE " + ID + " NOT IN (SELECT formulario_respuesta_id FROM nt_form_groups_response_form_response WHERE nt_form_groups_response_id IN(" + NtFormGroupsResponseId + "))"
				+ " AND " + STATE_SINCRONIZACION + " = ?",
				new Object[] { formState }
		);
		useDb.close();
	}

    /**
     * Deletes only the rows that match both the state and the service token.
     */
    public void deleteFormStateAndToken(String formState, String tokenService) {
        SQLiteDatabase useDb = getWriteable();
        useDb.delete(getTableName(), STATE_SINCRONIZACION
                + " = ? AND " +TOKEN_SERVICE + " = ?", new String[] { formState, tokenService });
        useDb.close();
    }


	public void deleteFormIn(String NtFormGroupsResponseId) {
		SQLiteDatabase useDb = getWriteable();
		// Here the group id is bound to a single "= ?" argument, so this deletes the rows of one
		// group response, unlike the NOT IN methods that take a list.
		useDb.execSQL("DELETE FROM " + getTableName() + " " +
				" WHERE " + ID + " " +
				" IN (SELECT formulario_respuesta_id FROM nt_form_groups_response_form_response WHERE nt_form_groups_response_id = ?) ",
				new Object[] { NtFormGroupsResponseId }
		);
		useDb.close();
	}

	/**
	 * Obtiene todos los tokens de formularios que coinciden con el parametro de entrada.
	 *
	 * */
	public List<String> findAllByTokenLike(String formularioToken) {
		SQLiteDatabase useDb = getReadable();
		String like = "%";
		List<String> result = new ArrayList<String>();

		// Appending "%" makes this a prefix match. For example, "abc" matches "abc" and "abc12". A
		// "%" or "_" inside the token also acts as a wildcard.
		String[] selectionArgs = new String[]{formularioToken + like};

		// The DISTINCT query returns each matching token once, even when many rows share it.
		Cursor cursor = useDb.query(
				true,
				getTableName(),
				new String[]{TOKEN_FORM},
				TOKEN_FORM + " LIKE ?",
				selectionArgs,
				null,
				null,
				null,
				null);
		// Returns null only if the query gives no cursor; when nothing matches, the result is an
		// empty list.
		if (cursor == null) {
			useDb.close();
			return null;
		}
		if (cursor.moveToFirst()) {
			do {
				String data = (cursor.getString(cursor.getColumnIndexOrThrow(TOKEN_FORM)));
				result.add(data);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		useDb.close();
		return result;
	}
}
