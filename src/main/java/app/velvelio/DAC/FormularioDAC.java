/*
 * Reads and writes rows of the formulario SQLite table: inserts, updates, lookups by id or
 * tokenForm, deletes and a row count, each opening a handle through the base class's getReadable
 * or getWriteable and closing it before returning normally. When the migrate setting read through
 * SettingsDAC is on, create and update write the form's XML content to an internal-storage file
 * through Utiles and keep only the returned file name in the XML column. parseCursorToFormulario
 * turns that file name back into content, while the DefaultXML variants return the column exactly
 * as stored. Several cursor mappers fill different subsets of fields to match the columns each
 * query selects. Optional columns are read inside try blocks that fall back to null or 0 instead
 * of failing the row.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Formulario;
import app.velvelio.util.Utiles;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Repositorio para operaciones CRUD relacionadas con Formulario.
 */
public class FormularioDAC extends BaseSQLiteDAC
{
    /**
     * Table name returned by getTableName and so used by every query here; it is a non-final
     * static, so assigning it changes the table for all instances at once.
     */
    public static String TABLE = "formulario";
    /**
     * Structure type passed to Utiles.writeStructureFileInternalStorage, together with the form
     * token and the "json" extension, when XML content is moved to a file.
     */
    public static String STRUCT_TYPE = "formulario";

    /**
     * Supplies the table name to the base class and to every query in this class, which always go
     * through this method rather than TABLE directly.
     */
    @Override
    protected String getTableName()
    {
        return TABLE;
    }

    /**
     * The context kept by the base class is reused later to build SettingsDAC and to read and
     * write structure files through Utiles.
     */
    public FormularioDAC(Context pContext)
    {
        super(pContext);
    }

    /**
     * Inserts the form and returns the same object, changed in place: its XML may be replaced by a
     * file name and its id is set to the new row id. The null check only guards the file step;
     * pElement is dereferenced unconditionally afterwards, so a null argument ends in a
     * NullPointerException.
     */
    public Formulario create(Formulario pElement) throws IllegalAccessException, IllegalArgumentException, IOException
    {
        // A new SettingsDAC is built on each call just to read the migrate flag, so a change to
        // that setting applies to the very next insert.
        SettingsDAC settingsDAO = new SettingsDAC(this.context);

        if(pElement != null && pElement.getXML() != null) {
            //se almacena el contenido en un fichero de la memoria interna, y se cambia el contenido por el nombre del fichero
            if (settingsDAO.hasMigrateFileSystemEnabled()) {
                // On success the XML column will hold the returned file name instead of the
                // content. If Utiles returns null, the original content is left in place and is
                // inserted as is.
                String filename = Utiles.writeStructureFileInternalStorage(this.context, pElement.getXML(), STRUCT_TYPE, pElement.getTokenForm(), "json");
                if (filename != null)
                    pElement.setXML(filename);
            }
        }

        // The id is cleared before building the ContentValues, so the values come from an element
        // without an id and the row id is left for SQLite to assign.
        pElement.setId(null);
        SQLiteDatabase writableDatabase = this.getWriteable();

        ContentValues values = pElement.parseToContentValues();
        // SQLiteDatabase.insert returns the new row id as a long, or -1 when the insert fails, so
        // in that case the element comes back with id -1. The cast to int truncates ids beyond the
        // int range.
        Integer id = (int) writableDatabase.insert(this.getTableName(), null, values);
        pElement.setId(id);

        writableDatabase.close();
        return pElement;

    }

    /**
     * Convierte un Cursor de base de datos en un objeto Formulario.
     */
    public Formulario cursorTogetAllNotificacionesFormularios(Cursor cursor) throws ParseException {
        // Maps only the core columns. XML, creator, expiry, icon, type, trigger and URL fields
        // stay at the Formulario defaults. Each of these columns must be present in the cursor,
        // because a missing one gives index -1 and the read throws.
        Formulario formulario = new Formulario();

        // parseDateFromUTC comes from the base class; an unparsable createdAt raises
        // ParseException, which the list methods catch in order to skip that single row.
        formulario.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));
        formulario.setData_sync_id(cursor.getInt(cursor.getColumnIndex("data_sync_id")));
        formulario.setFormularioName(cursor.getString(cursor.getColumnIndex("formularioName")));
        formulario.setId(cursor.getInt(cursor.getColumnIndex("id")));
        // is_active is stored as an integer: any value above 0 maps to true, while 0 or a negative
        // value maps to false; for example 1 gives true and 0 gives false.
        formulario.setIs_active(cursor.getInt(cursor.getColumnIndex("is_active")) > 0 );
        formulario.setTokenCategory(cursor.getString(cursor.getColumnIndex("tokenCategory")));
        formulario.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        formulario.setTokenPlatform(cursor.getString(cursor.getColumnIndex("tokenPlatform")));
        formulario.setTokenService(cursor.getString(cursor.getColumnIndex("tokenService")));
        formulario.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));

        return formulario;
    }

    public Formulario parseCursorToFormulario(Cursor cursor) throws ParseException
    {
        // Full mapping used by findById, findByToken and findAll(true). The columns up to formType
        // are required; the ones after it are optional and fall back to defaults.
        Formulario formulario = new Formulario();

        //table: formulario
        formulario.setFormularioName(cursor.getString(cursor.getColumnIndex("formularioName")));
        formulario.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));
        formulario.setData_sync_id(cursor.getInt(cursor.getColumnIndex("data_sync_id")));
        formulario.setId(cursor.getInt(cursor.getColumnIndex("id")));
        formulario.setIs_active(cursor.getInt(cursor.getColumnIndex("is_active")) > 0 );
        formulario.setTokenCategory(cursor.getString(cursor.getColumnIndex("tokenCategory")));
        formulario.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        formulario.setTokenPlatform(cursor.getString(cursor.getColumnIndex("tokenPlatform")));
        formulario.setTokenService(cursor.getString(cursor.getColumnIndex("tokenService")));
        formulario.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        // The XML column is handed to Utiles.readStructureFileFromInternalStorage, so for migrated
        // rows the stored file name becomes the file's content. This performs file I/O for every
        // row mapped here.
        formulario.setXML(Utiles.readStructureFileFromInternalStorage(this.context,cursor.getString(cursor.getColumnIndex("XML"))));
        formulario.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        formulario.setExpires_at(cursor.getString(cursor.getColumnIndex("expires_at")));
        formulario.setFormIconUrl(cursor.getString(cursor.getColumnIndex("formIconUrl")));
        formulario.setFormType(cursor.getInt(cursor.getColumnIndex("formType")));

        // From here on each column is read inside its own try block. If the cursor lacks the
        // column, getColumnIndex returns -1 and the read throws, so the field gets null instead of
        // the whole row failing.
        try {
            formulario.setFormTriggerTable(cursor.getString(cursor.getColumnIndex("formTriggerTable")));
        } catch (Exception e) {
            formulario.setFormTriggerTable(null);
        }

        try {
            formulario.setFormTriggerTableId(cursor.getString(cursor.getColumnIndex("formTriggerTableId")));
        } catch (Exception e) {
            formulario.setFormTriggerTableId(null);
        }

        try {
            formulario.setFormTriggerValue(cursor.getString(cursor.getColumnIndex("formTriggerValue")));
        } catch (Exception e) {
            formulario.setFormTriggerValue(null);
        }

        try {
            formulario.setFormTriggerFormToken(cursor.getString(cursor.getColumnIndex("formTriggerFormToken")));
        } catch (Exception e) {
            formulario.setFormTriggerFormToken(null);
        }

        try {
            formulario.setURLJSON(cursor.getString(cursor.getColumnIndex("URLJSON")));
        } catch (Exception e) {
            formulario.setURLJSON(null);
        }

        try {
            formulario.setURLJSONDependencias(cursor.getString(cursor.getColumnIndex("URLJSONDependencias")));
        } catch (Exception e) {
            formulario.setURLJSONDependencias(null);
        }

        try {
            formulario.setFormOptionResumeURLJSON(cursor.getString(cursor.getColumnIndex("formOptionResumeURLJSON")));
        } catch (Exception e) {
            formulario.setFormOptionResumeURLJSON(null);
        }

        try {
            // The integer flags fall back to 0 when the column cannot be read. A SQL NULL in a
            // present column also reads as 0 through getInt.
            formulario.setFormOnlineResponse(cursor.getInt(cursor.getColumnIndex("formOnlineResponse")));
        } catch (Exception e) {
            formulario.setFormOnlineResponse(0);
        }

        try {
            formulario.setFormOnline(cursor.getInt(cursor.getColumnIndex("formOnline")));
        } catch (Exception e) {
            formulario.setFormOnline(0);
        }

        try {
            formulario.setContentOnline(cursor.getInt(cursor.getColumnIndex("contentOnline")));
        } catch (Exception e) {
            formulario.setContentOnline(0);
        }

        try {
            formulario.setFormVersion(cursor.getString(cursor.getColumnIndex("formVersion")));
        } catch (Exception e) {
            formulario.setFormVersion(null);
        }

        try {
            formulario.setPlatformSignature(cursor.getString(cursor.getColumnIndex("platformSignature")));
        } catch (Exception e) {
            formulario.setPlatformSignature(null);
        }

        return formulario;
    }

    /*
     * Carga los formularios con el valor de la columna XML tal cual, sin leer la estructura desde la memoria interna
     * */
    public Formulario parseCursorToFormularioDefaultXML(Cursor cursor) throws ParseException
    {
        // Same mapping as parseCursorToFormulario, field for field, except for the XML column.
        // Used by findByIds and findAll when xml is false, and by findByTokenDefaultXML.
        Formulario formulario = new Formulario();

        //table: formulario
        formulario.setFormularioName(cursor.getString(cursor.getColumnIndex("formularioName")));
        formulario.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));
        formulario.setData_sync_id(cursor.getInt(cursor.getColumnIndex("data_sync_id")));
        formulario.setId(cursor.getInt(cursor.getColumnIndex("id")));
        formulario.setIs_active(cursor.getInt(cursor.getColumnIndex("is_active")) > 0 );
        formulario.setTokenCategory(cursor.getString(cursor.getColumnIndex("tokenCategory")));
        formulario.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        formulario.setTokenPlatform(cursor.getString(cursor.getColumnIndex("tokenPlatform")));
        formulario.setTokenService(cursor.getString(cursor.getColumnIndex("tokenService")));
        formulario.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        // Copies the column as stored, so for migrated rows XML holds the file name, not the
        // content, and no file is read.
        formulario.setXML(cursor.getString(cursor.getColumnIndex("XML")));
        formulario.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        formulario.setExpires_at(cursor.getString(cursor.getColumnIndex("expires_at")));
        formulario.setFormIconUrl(cursor.getString(cursor.getColumnIndex("formIconUrl")));
        formulario.setFormType(cursor.getInt(cursor.getColumnIndex("formType")));

        // The optional columns fall back exactly as in parseCursorToFormulario: strings to null
        // and integer flags to 0.
        try {
            formulario.setFormTriggerTable(cursor.getString(cursor.getColumnIndex("formTriggerTable")));
        } catch (Exception e) {
            formulario.setFormTriggerTable(null);
        }

        try {
            formulario.setFormTriggerTableId(cursor.getString(cursor.getColumnIndex("formTriggerTableId")));
        } catch (Exception e) {
            formulario.setFormTriggerTableId(null);
        }

        try {
            formulario.setFormTriggerValue(cursor.getString(cursor.getColumnIndex("formTriggerValue")));
        } catch (Exception e) {
            formulario.setFormTriggerValue(null);
        }

        try {
            formulario.setFormTriggerFormToken(cursor.getString(cursor.getColumnIndex("formTriggerFormToken")));
        } catch (Exception e) {
            formulario.setFormTriggerFormToken(null);
        }

        try {
            formulario.setURLJSON(cursor.getString(cursor.getColumnIndex("URLJSON")));
        } catch (Exception e) {
            formulario.setURLJSON(null);
        }

        try {
            formulario.setURLJSONDependencias(cursor.getString(cursor.getColumnIndex("URLJSONDependencias")));
        } catch (Exception e) {
            formulario.setURLJSONDependencias(null);
        }

        try {
            formulario.setFormOptionResumeURLJSON(cursor.getString(cursor.getColumnIndex("formOptionResumeURLJSON")));
        } catch (Exception e) {
            formulario.setFormOptionResumeURLJSON(null);
        }

        try {
            formulario.setFormOnlineResponse(cursor.getInt(cursor.getColumnIndex("formOnlineResponse")));
        } catch (Exception e) {
            formulario.setFormOnlineResponse(0);
        }

        try {
            formulario.setFormOnline(cursor.getInt(cursor.getColumnIndex("formOnline")));
        } catch (Exception e) {
            formulario.setFormOnline(0);
        }

        try {
            formulario.setContentOnline(cursor.getInt(cursor.getColumnIndex("contentOnline")));
        } catch (Exception e) {
            formulario.setContentOnline(0);
        }

        try {
            formulario.setFormVersion(cursor.getString(cursor.getColumnIndex("formVersion")));
        } catch (Exception e) {
            formulario.setFormVersion(null);
        }

        try {
            formulario.setPlatformSignature(cursor.getString(cursor.getColumnIndex("platformSignature")));
        } catch (Exception e) {
            formulario.setPlatformSignature(null);
        }

        return formulario;
    }

    public Formulario parseCursorToFormularioIndicadores(Cursor cursor) throws ParseException
    {
        // Reads only createdAt and tokenForm, which are the only two columns that
        // findAllIndicadores selects. Reading any other column here would fail on that cursor.
        Formulario formulario = new Formulario();

        //table: formulario
        formulario.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));
        formulario.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));

        return formulario;
    }

    /**
     * Convierte un Cursor de base de datos en un objeto Formulario para disparar los Triggers.
     */
    public Formulario parseCursorToFormularioTrigger(Cursor cursor) throws ParseException {
        // Fills the tokens, name, icon, id and the four trigger fields, which is enough to fire a
        // trigger. Dates, XML and the online flags are not read.
        Formulario formulario = new Formulario();

        // Asocia los datos a los campos de la clase
        formulario.setTokenCategory(cursor.getString(cursor.getColumnIndex("tokenCategory")));
        formulario.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        formulario.setTokenPlatform(cursor.getString(cursor.getColumnIndex("tokenPlatform")));
        formulario.setTokenService(cursor.getString(cursor.getColumnIndex("tokenService")));
        formulario.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        formulario.setFormularioName(cursor.getString(cursor.getColumnIndex("formularioName")));
        formulario.setFormIconUrl(cursor.getString(cursor.getColumnIndex("formIconUrl")));
        formulario.setId(cursor.getInt(cursor.getColumnIndex("id")));

        // Si falla la lectura de algún campo, asigna null
        try {
            formulario.setFormTriggerTable(cursor.getString(cursor.getColumnIndex("formTriggerTable")));
        } catch (Exception e) {
            formulario.setFormTriggerTable(null);
        }

        try {
            formulario.setFormTriggerTableId(cursor.getString(cursor.getColumnIndex("formTriggerTableId")));
        } catch (Exception e) {
            formulario.setFormTriggerTableId(null);
        }

        try {
            formulario.setFormTriggerValue(cursor.getString(cursor.getColumnIndex("formTriggerValue")));
        } catch (Exception e) {
            formulario.setFormTriggerValue(null);
        }

        try {
            formulario.setFormTriggerFormToken(cursor.getString(cursor.getColumnIndex("formTriggerFormToken")));
        } catch (Exception e) {
            formulario.setFormTriggerFormToken(null);
        }

        return formulario;
    }

    /**
     * Convierte un Cursor de base de datos en un objeto Formulario.
     */
    public Formulario parseCursorSincroToFormulario(Cursor cursor) throws ParseException {
        // Same fields as the full mapping, except that XML is reduced to a presence marker, so no
        // file is read and no large content is loaded for each row.
        Formulario formulario = new Formulario();

        formulario.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));
        formulario.setData_sync_id(cursor.getInt(cursor.getColumnIndex("data_sync_id")));
        formulario.setFormularioName(cursor.getString(cursor.getColumnIndex("formularioName")));
        formulario.setId(cursor.getInt(cursor.getColumnIndex("id")));
        formulario.setIs_active(cursor.getInt(cursor.getColumnIndex("is_active")) > 0 );
        formulario.setTokenCategory(cursor.getString(cursor.getColumnIndex("tokenCategory")));
        formulario.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        formulario.setTokenPlatform(cursor.getString(cursor.getColumnIndex("tokenPlatform")));
        formulario.setTokenService(cursor.getString(cursor.getColumnIndex("tokenService")));
        formulario.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        formulario.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        formulario.setExpires_at(cursor.getString(cursor.getColumnIndex("expires_at")));
        formulario.setFormIconUrl(cursor.getString(cursor.getColumnIndex("formIconUrl")));
        formulario.setFormType(cursor.getInt(cursor.getColumnIndex("formType")));

        try {
            // XML becomes null when the column is NULL. Otherwise it becomes the literal text
            // "XML", so the result only tells whether a structure exists.
            if (cursor.getString(cursor.getColumnIndex("XML")) == null) {
                formulario.setXML(null);
            } else {
                formulario.setXML("XML");
            }
        } catch (Exception e) {
            // If the column cannot be read at all, the structure is assumed present and the marker
            // is set anyway.
            formulario.setXML("XML");
        }

        try {
            formulario.setFormTriggerTable(cursor.getString(cursor.getColumnIndex("formTriggerTable")));
        } catch (Exception e) {
            formulario.setFormTriggerTable(null);
        }

        try {
            formulario.setFormTriggerTableId(cursor.getString(cursor.getColumnIndex("formTriggerTableId")));
        } catch (Exception e) {
            formulario.setFormTriggerTableId(null);
        }

        try {
            formulario.setFormTriggerValue(cursor.getString(cursor.getColumnIndex("formTriggerValue")));
        } catch (Exception e) {
            formulario.setFormTriggerValue(null);
        }

        try {
            formulario.setFormTriggerFormToken(cursor.getString(cursor.getColumnIndex("formTriggerFormToken")));
        } catch (Exception e) {
            formulario.setFormTriggerFormToken(null);
        }

        try {
            formulario.setURLJSON(cursor.getString(cursor.getColumnIndex("URLJSON")));
        } catch (Exception e) {
            formulario.setURLJSON(null);
        }

        try {
            formulario.setURLJSONDependencias(cursor.getString(cursor.getColumnIndex("URLJSONDependencias")));
        } catch (Exception e) {
            formulario.setURLJSONDependencias(null);
        }

        try {
            formulario.setFormOptionResumeURLJSON(cursor.getString(cursor.getColumnIndex("formOptionResumeURLJSON")));
        } catch (Exception e) {
            formulario.setFormOptionResumeURLJSON(null);
        }

        try {
            formulario.setFormOnlineResponse(cursor.getInt(cursor.getColumnIndex("formOnlineResponse")));
        } catch (Exception e) {
            formulario.setFormOnlineResponse(0);
        }

        try {
            formulario.setFormOnline(cursor.getInt(cursor.getColumnIndex("formOnline")));
        } catch (Exception e) {
            formulario.setFormOnline(0);
        }

        try {
            formulario.setContentOnline(cursor.getInt(cursor.getColumnIndex("contentOnline")));
        } catch (Exception e) {
            formulario.setContentOnline(0);
        }

        try {
            formulario.setFormVersion(cursor.getString(cursor.getColumnIndex("formVersion")));
        } catch (Exception e) {
            formulario.setFormVersion(null);
        }

        try {
            formulario.setPlatformSignature(cursor.getString(cursor.getColumnIndex("platformSignature")));
        } catch (Exception e) {
            formulario.setPlatformSignature(null);
        }

        return formulario;
    }

    public Formulario findById(Integer primaryKey) throws ParseException {
        // Returns the first row whose id matches, mapped with XML loaded from file, or null when
        // no row matches. The finally block closes the cursor and the database even when the
        // mapping throws ParseException.
        SQLiteDatabase readableDatabase = this.getReadable();
        Formulario resultado = null;

        // Se ejecuta una query con condición en la clave primaria
        Cursor cursor = readableDatabase.query(
                this.getTableName(),
                null, // Todas las columnas
                "id = ?", // Condición WHERE
                new String[]{String.valueOf(primaryKey)}, // Parámetro para el WHERE
                null,
                null,
                null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Si hay un registro, se mapea al objeto Formulario
                resultado = this.parseCursorToFormulario(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            readableDatabase.close();
        }
        return resultado;
    }

    public List<Formulario> findByIds(List<Integer> listaPrimaryKey, boolean xml) {
        // Loads the rows whose ids are in the list. xml selects file-backed XML
        // (parseCursorToFormulario) or the raw column value (DefaultXML). Because the filter is an
        // IN clause, duplicate ids return each row once. There is no ORDER BY, so the result order
        // is the one SQLite returns, not the input order.
        List<Formulario> listaFormularios = new ArrayList<>();
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;

        try {
            readableDatabase = this.getReadable();

            // Construir la cláusula WHERE para el IN (?, ?, ?, ...)
            StringBuilder placeholders = new StringBuilder("id IN (");
            // One bound argument per id. For example, [3, 7, 9] gives "id IN (?, ?, ?)" with args
            // {"3", "7", "9"}. A null list fails here inside the try and comes out as a
            // RuntimeException.
            String[] args = new String[listaPrimaryKey.size()];

            for (int i = 0; i < listaPrimaryKey.size(); i++) {
                placeholders.append("?");
                // A separator is added after every placeholder except the last, so no trailing
                // comma reaches the SQL.
                if (i < listaPrimaryKey.size() - 1) {
                    placeholders.append(", ");
                }
                args[i] = String.valueOf(listaPrimaryKey.get(i));
            }
            placeholders.append(")");

            // Se ejecuta una consulta con el IN usando los valores de la lista
            cursor = readableDatabase.query(
                    this.getTableName(),
                    null, // Todas las columnas
                    placeholders.toString(), // Condición WHERE IN
                    args, // Parámetros para el IN
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                // Se recorre todos los registros
                do {
                    try
                    {
                        // A row whose createdAt does not parse is printed and skipped, and the
                        // loop goes on, so the list can be shorter than the number of matching
                        // rows.
                        if (xml)
                            listaFormularios.add(this.parseCursorToFormulario(cursor));
                        else
                            listaFormularios.add(this.parseCursorToFormularioDefaultXML(cursor));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, including opening the database, is rethrown unchecked with the
            // cause attached.
            throw new RuntimeException("Error al buscar formularios por IDs", e);
        } finally {
            // Cerrar cursor y la base de datos en el bloque finally
            if (cursor != null) {
                cursor.close();
            }
            // readableDatabase stays null if getReadable threw, hence the null check before
            // closing.
            if(readableDatabase != null && readableDatabase.isOpen())
                readableDatabase.close();
        }

        return listaFormularios;
    }

    public List<Formulario> findAllSincro() {
        // Returns every row in the table mapped with the sync mapper, where XML is only a presence
        // marker. Rows whose createdAt fails to parse are left out.
        List<Formulario> listaFormularios = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.getReadable();

        Cursor cursor = readableDatabase.query(this.getTableName(), null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Se verifica que hay elementos en la lista y se recorren
            do {
                try
                {

                    listaFormularios.add(this.parseCursorSincroToFormulario(cursor));
                }catch (ParseException e)
                {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        readableDatabase.close();
        return listaFormularios;
    }

    public List<Formulario> findAll(boolean xml) {
        // Returns every row in the table. xml chooses between reading each structure file and
        // returning the stored column value. Rows with an unparsable createdAt are printed and
        // skipped.
        List<Formulario> listaFormularios = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.getReadable();

        Cursor cursor = readableDatabase.query(this.getTableName(), null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Se verifica que hay elementos en la lista y se recorren
            do {
                try
                {
                    if(xml)
                        listaFormularios.add(this.parseCursorToFormulario(cursor));
                    else
                        listaFormularios.add(this.parseCursorToFormularioDefaultXML(cursor));
                }catch (ParseException e)
                {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        readableDatabase.close();
        return listaFormularios;
    }

    public List<Integer> findAllIds() {
        // Selects only the id column of every row. getColumnIndexOrThrow turns a missing column
        // into an exception, which is wrapped in a RuntimeException like any other failure.
        List<Integer> listaIds = new ArrayList<>();
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;

        try {
            readableDatabase = this.getReadable();

            // Se crea la consulta seleccionando solo la columna 'id'
            cursor = readableDatabase.query(
                    this.getTableName(),
                    new String[]{"id"},  // Se seleccionan solo los id
                    null,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("id");
                do {
                    listaIds.add(cursor.getInt(columnIndex));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error al obtener los IDs", e);
        } finally {
            // Se cierra el cursor y la base de datos en el bloque finally
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null && readableDatabase.isOpen()) {
                readableDatabase.close();
            }
        }

        return listaIds;
    }

    public List<Object[]> findAllTokenAndIdsByTokenLike(String prefix) {
        // Returns {Integer id, String tokenForm} pairs for tokens starting with prefix. For
        // example, "ab" becomes the pattern "ab%", which matches "ab12" but not "xab". Any % or _
        // inside prefix also acts as a LIKE wildcard. A null prefix becomes the text "null%"
        // through string concatenation.
        List<Object[]> listaIds = new ArrayList<>();
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;

        try {
            readableDatabase = this.getReadable();

            // La condición "LIKE" con el prefijo
            String whereClause = "tokenForm LIKE ?";
            String[] whereArgs = {prefix + "%"}; // Agregamos el % al final del prefijo

            // Se crea la consulta seleccionando las columnas 'id' y 'tokenForm' que cumplan la condición
            cursor = readableDatabase.query(
                    this.getTableName(),
                    new String[]{"id", "tokenForm"},  // Se seleccionan los IDs y los tokens
                    whereClause,  // Condición WHERE con LIKE
                    whereArgs,    // Argumento con el prefijo
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("id");
                int columnIndex2 = cursor.getColumnIndexOrThrow("tokenForm");
                do {
                    Object[] objetos = {cursor.getInt(columnIndex), cursor.getString(columnIndex2)};
                    listaIds.add(objetos);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On any error an empty list is returned, so callers cannot tell a failure from no
            // matches. The finally block still closes the cursor and the database.
            return new ArrayList<>();
        } finally {
            // Se cierra el cursor y la base de datos en el bloque finally
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null && readableDatabase.isOpen()) {
                readableDatabase.close();
            }
        }

        return listaIds;
    }

    public List<Formulario> findAllIndicadores() {
        // Lightweight listing that selects only tokenForm and createdAt for every row. Each result
        // carries just those two fields, and rows whose date fails to parse are skipped.
        List<Formulario> listaFormularios = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.getReadable();

        Cursor cursor = readableDatabase.rawQuery( " SELECT tokenForm, createdAt FROM " + this.getTableName(),  null);

        if (cursor != null && cursor.moveToFirst()) {
            // Se verifica que hay elementos en la lista y se recorren
            do {
                try
                {
                    listaFormularios.add(this.parseCursorToFormularioIndicadores(cursor));
                }catch (ParseException e)
                {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        readableDatabase.close();
        return listaFormularios;
    }

    // Método para actualizar los datos de un formulario según el ID
    public int update(Formulario formulario) throws IllegalAccessException, IllegalArgumentException {
        // Writes all mapped fields over the row whose id equals formulario.getId(), using the same
        // XML-to-file migration as create, and returns the number of rows changed, which is 0 when
        // no row has that id. formulario is changed in place when its XML is replaced by a file
        // name.
        SQLiteDatabase writableDatabase = this.getWriteable();


        // The migrate flag is read on every call, the same way create reads it.
        SettingsDAC settingsDAO = new SettingsDAC(this.context);

        if(formulario != null && formulario.getXML() != null ) {
            //se almacena el contenido en un fichero de la memoria interna, y se cambia el contenido por el nombre del fichero
            if (settingsDAO.hasMigrateFileSystemEnabled()) {
                // Writes the content to the file keyed by STRUCT_TYPE and tokenForm, the same key
                // that create uses for that token. On a null file name the raw content is stored
                // instead.
                String filename = Utiles.writeStructureFileInternalStorage(this.context, formulario.getXML(), STRUCT_TYPE, formulario.getTokenForm(), "json");
                if (filename != null)
                    formulario.setXML(filename);
            }
        }

        // Usamos el método parseToContentValues para mapear la estructura actualizada a ContentValues
        ContentValues valores = formulario.parseToContentValues();

        // Definimos la condición para el WHERE, donde el ID coincide con el proporcionado
        String whereClause = "id=?";
        // String concatenation turns a null id into the text "null" rather than throwing.
        String[] whereArgs = new String[]{"" + formulario.getId()}; // Convertimos el ID a String

        // Realizamos la actualización en la base de datos
        int count = writableDatabase.update(this.getTableName(), valores, whereClause, whereArgs);

        // Cerramos la base de datos para liberar recursos
        writableDatabase.close();

        // Retornamos la cantidad de registros afectados
        return count;
    }

    public Formulario findByTokenTrigger(String tokenForm) throws ParseException {
        // Returns the first row with this tokenForm, mapped only with the trigger fields, or null
        // when no row matches. With several matching rows, which one comes first is up to SQLite.
        SQLiteDatabase readableDatabase = this.getReadable();
        Formulario resultado = null;

        // Se ejecuta una query con condición en tokenForm
        Cursor cursor = readableDatabase.query(
                this.getTableName(),
                null, // Todas las columnas
                "tokenForm = ?", // Condición WHERE
                new String[]{tokenForm}, // Parámetro para el WHERE
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            // Si hay un registro, se mapea al objeto Formulario
            resultado = this.parseCursorToFormularioTrigger(cursor);
        }

        if (cursor != null)
            cursor.close();
        readableDatabase.close();
        return resultado;
    }

    public List<Formulario> findByTokenTrigger2(String tokenForm) throws ParseException {
        // Takes a comma-separated token list and returns the trigger mapping of every row whose
        // tokenForm is in it. For example, "'a', \"b\", c" is split into [a, b, c] and queried as
        // "tokenForm in ( ?, ?, ? )". An empty or null list returns an empty list without opening
        // the database.
        List<Formulario> listaFormularios = new ArrayList<>();
        List<String> tokens = splitTokenList(tokenForm);
        if (tokens.isEmpty())
            return listaFormularios;

        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            // The separator is added before every placeholder except the first, so one token gives
            // just "?".
            if (i > 0)
                placeholders.append(", ");
            placeholders.append("?");
        }

        SQLiteDatabase readableDatabase = this.getReadable();

        // Only the placeholders are concatenated into the SQL; the token values themselves travel
        // as bound arguments.
        Cursor cursor = readableDatabase.rawQuery(" SELECT * FROM " + this.getTableName()+ " WHERE tokenForm in ( "+ placeholders +" ) ", tokens.toArray(new String[0]));

        if (cursor != null && cursor.moveToFirst()) {
            // Se verifica que hay elementos en la lista y se recorren
            do {
                try
                {
                    listaFormularios.add(this.parseCursorToFormularioTrigger(cursor));
                }catch (ParseException e)
                {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        readableDatabase.close();
        return listaFormularios;
    }

    private static List<String> splitTokenList(String tokenList) {
        // Splits on every comma, trims each piece, strips one pair of enclosing quotes and drops
        // empty pieces. For example, "a,,b" gives [a, b]. Splitting happens before quote handling,
        // so "'x,y'" gives "'x" and "y'", and neither piece is unquoted.
        List<String> tokens = new ArrayList<>();
        if (tokenList == null)
            return tokens;
        for (String part : tokenList.split(",")) {
            String token = part.trim();
            // The length check of at least 2 keeps a lone quote character from being treated as
            // both the opening and the closing quote. Inside single quotes a doubled quote
            // collapses, so 'a''b' becomes a'b, and '' becomes empty and is dropped.
            if (token.length() >= 2 && token.startsWith("'") && token.endsWith("'")) {
                token = token.substring(1, token.length() - 1).replace("''", "'");
            } else if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
                // Double-quoted tokens are only unwrapped; doubled double quotes inside are kept
                // as they are.
                token = token.substring(1, token.length() - 1);
            }
            if (!token.isEmpty())
                tokens.add(token);
        }
        return tokens;
    }

    public Formulario findByToken(String tokenForm) throws ParseException {
        // Returns the first row with this tokenForm, fully mapped with XML read from its file, or
        // null when no row matches. The cursor and the database are closed in finally even when
        // the mapping throws.
        SQLiteDatabase readableDatabase = this.getReadable();
        Formulario resultado = null;

        // Se ejecuta una query con condición en tokenForm
        Cursor cursor = readableDatabase.query(
                this.getTableName(),
                null, // Todas las columnas
                "tokenForm = ?", // Condición WHERE
                new String[]{tokenForm}, // Parámetro para el WHERE
                null,
                null,
                null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Si hay un registro, se mapea al objeto Formulario
                resultado = this.parseCursorToFormulario(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            readableDatabase.close();
        }
        return resultado;
    }

    public Formulario findByTokenDefaultXML(String tokenForm) throws ParseException {
        // Like findByToken, but XML holds the stored column value, so for migrated rows it is the
        // file name and no file is read.
        SQLiteDatabase readableDatabase = this.getReadable();
        Formulario resultado = null;

        // Se ejecuta una query con condición en tokenForm
        Cursor cursor = readableDatabase.query(
                this.getTableName(),
                null, // Todas las columnas
                "tokenForm = ?", // Condición WHERE
                new String[]{tokenForm}, // Parámetro para el WHERE
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            // Si hay un registro, se mapea al objeto Formulario
            resultado = this.parseCursorToFormularioDefaultXML(cursor);
        }

        if (cursor != null)
            cursor.close();
        readableDatabase.close();
        return resultado;
    }

    public Integer findTypeByToken(String tokenForm) throws ParseException {
        // Returns formType of the first row with this token, or null when no row matches. A SQL
        // NULL in the column reads as 0. Every failure is rethrown as a ParseException at offset 0
        // that carries the original message.
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        Integer formType = null;

        try {
            readableDatabase = this.getReadable();

            // Se ejecuta una query con condición en tokenForm
            cursor = readableDatabase.query(
                    this.getTableName(),
                    new String[]{"formType"}, // Solo seleccionamos el tipo
                    "tokenForm = ?", // Condición WHERE
                    new String[]{tokenForm}, // Parámetro para el WHERE
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("formType");
                // formType was requested explicitly, so the index is normally present; the -1
                // check only keeps getInt from receiving an invalid index.
                if (columnIndex != -1) { // Verificamos que la columna exista
                    formType = cursor.getInt(columnIndex); // Obtenemos el valor del tipo
                }
            }
        } catch (Exception e) {
            // Manejo de excepciones
            throw new ParseException("Error al buscar el tipo por token: " + e.getMessage(), 0);
        } finally {
            // Aseguramos que el cursor y la base de datos se cierren
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }

        return formType; // Retornamos el tipo obtenido o null si no se encontró
    }



    public void deleteForm(Formulario formulario)
    {
        // Deletes by the element's id only. A null formulario throws, and a null id is bound as
        // the text "null".
        SQLiteDatabase writableDatabase = this.getWriteable();
        String whereClause = "id = ?";
        String[] whereArgs = {String.valueOf(formulario.getId())};

        writableDatabase.delete(this.getTableName(), whereClause, whereArgs);
        writableDatabase.close();
    }

    /**
     * Deletes the rows whose ids appear in a comma-separated string. A char array of n NUL
     * characters is turned into n "?," pieces, and the trailing comma is removed. For example,
     * "4,8,15" gives "id IN (?,?,?)" with args {"4", "8", "15"}. The pieces are not trimmed, so
     * "4, 8" binds " 8" with its leading space.
     */
    public void deleteFormIn(String ids) {
        SQLiteDatabase writableDatabase = null;

        try {
            writableDatabase = this.getWriteable();
            // Dividir la cadena en un array de String
            String[] idsArray = ids.split(",");

            // Crear la cláusula "IN" dinámicamente con placeholders "?"
            String inClause = new String(new char[idsArray.length]).replace("\0", "?,").replaceAll(",$", "");

            // Construir la consulta usando la cláusula IN
            String whereClause = "id IN (" + inClause + ")";

            // Ejecutar la eliminación usando el array ya existente
            writableDatabase.delete(this.getTableName(), whereClause, idsArray);
        } catch (Exception e) {
            // Manejo de errores
            e.printStackTrace();
            // A null ids string fails on split and ends up here; the wrapped message carries the
            // raw ids string.
            throw new RuntimeException("Error al eliminar formularios: " + ids, e);
        } finally {
            // The null check covers a failure inside getWriteable, where no handle was ever
            // assigned.
            if (writableDatabase != null && writableDatabase.isOpen()) {
                writableDatabase.close();
            }
        }
    }


    public void deleteFormToken(String tokenForm)
    {
        // Removes every row with this tokenForm, not only the first. Only the rows are removed
        // here; structure files written by create or update are not touched by this method.
        SQLiteDatabase writableDatabase = this.getWriteable();
        String whereClause = "tokenForm = ?";
        String[] whereArgs = {tokenForm};

        writableDatabase.delete(this.getTableName(), whereClause, whereArgs);
        writableDatabase.close();
    }

    public int count() {
        SQLiteDatabase readableDatabase = this.getReadable();
        // Runs a DISTINCT query over all columns, so fully identical rows are counted once. Every
        // column of every row is fetched only to take the row count.
        Cursor cursor = readableDatabase.query(true, this.getTableName(), null, null, null, null, null, null, null);

        int recordCount = cursor.getCount(); // Obtener el número de registros
        cursor.close();
        readableDatabase.close();

        return recordCount; // Devolver el número de registros en la tabla
    }
}
