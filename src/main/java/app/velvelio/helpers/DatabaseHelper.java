/*
 * Opens the app's local SQLite database at schema version 26, and builds or upgrades its tables on
 * first open. On a new file, onCreate builds every table in one pass through createAllTables. On
 * an older file, onUpgrade runs a fall-through chain of steps from the stored version upward.
 * Adding a table or column therefore takes three changes: edit createAllTables, add a new case
 * before the final break in onUpgrade, and raise DATABASE_VERSION by one, so that fresh and
 * upgraded files end with the same tables.
 */
package app.velvelio.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. If the stored version is
     * lower, onUpgrade runs with it as oldVersion; for example, a file at 20 runs cases 20 to 25.
     * If the file is new, onCreate runs instead. If the stored version is higher, the default
     * onDowngrade throws and the database does not open.
     */
    static final int DATABASE_VERSION = 26;
    /**
     * The file is created in the app's database directory. Changing this name makes the helper
     * start a new empty file and leave the old data where it is.
     */
    static final String DATABASE_NAME = "nearoffline.db";
    Context contexto;

    /**
     * The null factory gives default cursors. The file is not opened here; onCreate or onUpgrade
     * runs on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        contexto = context;
    }

    /**
     * Called only for a file with no stored version. Afterwards the helper records version 26
     * directly, so none of the onUpgrade steps run for a new install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    /**
     * Also called by upgrade step 2. Only nt_campaign_form_group and nt_tracking_offline use IF
     * NOT EXISTS, and every other CREATE TABLE throws if its table already exists. A caller must
     * therefore run this only on a file that has none of those tables.
     */
    private void createAllTables(SQLiteDatabase db) {
        // When an insert leaves createdAt out, SQLite fills it with the current UTC time as text
        // in the form YYYY-MM-DD HH:MM:SS.
        db.execSQL("CREATE TABLE \"campaign\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"campaignName\" TEXT NOT NULL, \"tokenUser\" TEXT NOT NULL, \"tokenPlatform\" TEXT NOT NULL, \"tokenCategory\" TEXT NOT NULL, \"tokenService\" TEXT NOT NULL, \"tokenForm\" TEXT NOT NULL, \"XML\" TEXT NOT NULL, \"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);");

        db.execSQL("CREATE TABLE \"dataSync\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"tokenUser\" VARCHAR(50) NOT NULL, \"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, \"is_active\" SMALLINT NOT NULL DEFAULT 0);");

        // SQLite does not enforce VARCHAR lengths, so a VARCHAR(50) column still accepts longer
        // text. Every column from creator onward is nullable and matches a column added by an
        // ALTER TABLE step in onUpgrade. Rows that existed before such a step hold NULL in that
        // column.
        db.execSQL("CREATE TABLE \"formulario\" ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "formularioName TEXT NOT NULL, "
                + "tokenUser VARCHAR(50) NOT NULL, "
                + "tokenPlatform VARCHAR(50) NOT NULL, "
                + "tokenCategory VARCHAR(50) NOT NULL, "
                + "tokenService VARCHAR(50) NOT NULL, "
                + "tokenForm VARCHAR(50) NOT NULL, "
                + "XML TEXT NOT NULL, "
                + "is_active SMALLINT NOT NULL DEFAULT 0, "
                + "createdAt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "data_sync_id INTEGER NOT NULL DEFAULT 0,"
                + "creator VARCHAR(255),"
                + "expires_at VARCHAR(255),"
                + "formIconUrl VARCHAR(255),"
                + "URLJSON VARCHAR(5000),"
                + "URLJSONDependencias VARCHAR(5000),"
                + "formOptionResumeURLJSON VARCHAR(5000),"
                + "formTriggerTable VARCHAR(5000),"
                + "formTriggerTableId VARCHAR(5000),"
                + "formTriggerValue VARCHAR(5000),"
                + "formTriggerFormToken VARCHAR(5000),"
                + "formOnline SMALLINT ,"
                +"formOnlineResponse SMALLINT ,"                
                +"formType INTEGER ,"
                +"contentOnline SMALLINT ,"
                +"formVersion VARCHAR(5000),"
                +"platformSignature VARCHAR(5000)"
                + ");");

        // The last five columns match those added by upgrade steps 5, 11, 16 and 25. isDraft keeps
        // the same DEFAULT 0 there, so new and upgraded rows both start at 0. The VARCHAR state
        // column has text affinity, unlike the integer isDraft.
        db.execSQL("CREATE TABLE \"formulario_respuesta\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"formularioName\" TEXT NOT NULL, "
                + "\"tokenUser\" VARCHAR(50) NOT NULL, "
                + "\"tokenPlatform\" VARCHAR(50) NOT NULL, "
                + "\"tokenCategory\" VARCHAR(50) NOT NULL, "
                + "\"tokenService\" VARCHAR(50) NOT NULL, "
                + "\"tokenForm\" VARCHAR(50) NOT NULL, "
                + "\"XML\" TEXT NOT NULL,"
                + "\"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"state_sincronizacion\" VARCHAR(10) NOT NULL DEFAULT 0, "
                + "\"state_description_sincronizacion\" TEXT NOT NULL DEFAULT 'Sin sincronizar', "
                + "\"submitResponse\" TEXT, "
                + "\"urlResponse\" VARCHAR(255) "
                + ",\"urlPdf\" VARCHAR(255)"
                + ",\"nt_form_response_id\" VARCHAR(50), "
                + "\"isDraft\" INTEGER DEFAULT 0"
                + ");");

        // The three timestamp columns all default to insertion time, so a caller that records
        // separate entry and exit times must supply them. Coordinates are stored as text.
        db.execSQL("CREATE TABLE \"nt_form_groups_response\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"tokenUser\" VARCHAR(50) NOT NULL, "
                + "\"tokenFormGroup\" VARCHAR(50) NOT NULL, "
                + "\"titulo\" VARCHAR(100) NOT NULL, "
                + "\"latitude\" TEXT, "
                + "\"longitude\" TEXT, "
                + "\"state\" VARCHAR(10) NOT NULL DEFAULT 0, "
                + "\"created_at\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"created_at_user_time_in\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"created_at_user_time_out\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"state_description\" TEXT NOT NULL DEFAULT 'Sin sincronizar' );");

        // Links response rows to group rows by id. There is no REFERENCES clause, so SQLite checks
        // none of these ids, and deleting a parent row leaves its link rows behind.
        db.execSQL("CREATE TABLE \"nt_form_groups_response_form_response\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"formulario_respuesta_id\" INTEGER, "
                + "\"nt_form_groups_response_id\" INTEGER, "
                + "\"nt_form_response_id\" INTEGER, "
                + "\"nt_form_token\" VARCHAR(50) NOT NULL );");

        // readed has the same definition as the column upgrade step 4 adds, so existing messages
        // start unread at 0.
        db.execSQL("CREATE TABLE \"mensajes\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"tokenUser\" VARCHAR(50) NOT NULL, "
                + "\"XML\" TEXT NOT NULL, "
                + "\"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"is_active\" SMALLINT NOT NULL DEFAULT 0, "
                + "\"data_sync_id\" INTEGER NOT NULL DEFAULT 0, "
                + "\"readed\" SMALLINT NOT NULL DEFAULT 0"
                + ");");

        // Has the same shape as profile below: one XML document per row, keyed by tokenUser.
        db.execSQL("CREATE TABLE \"menu\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"tokenUser\" VARCHAR(50) NOT NULL, "
                + "\"XML\" TEXT NOT NULL, "
                + "\"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"is_active\" SMALLINT NOT NULL DEFAULT 0, "
                + "\"data_sync_id\" INTEGER NOT NULL DEFAULT 0"
                + ");");

        db.execSQL("CREATE TABLE \"profile\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"tokenUser\" VARCHAR(50) NOT NULL, "
                + "\"XML\" TEXT NOT NULL, "
                + "\"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"is_active\" SMALLINT NOT NULL DEFAULT 0, "
                + "\"data_sync_id\" INTEGER NOT NULL DEFAULT 0"
                + ");");

        // Each row gets its creation time automatically, and procesada starts at 0.
        db.execSQL("CREATE TABLE \"solicitudes_actualizacion\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"created_at\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"procesada\" SMALLINT NOT NULL DEFAULT 0"
                + ");");

        // The two date columns are plain text with no default, so whatever string the caller
        // inserts is stored as given.
        db.execSQL("CREATE TABLE notificaciones (id INTEGER PRIMARY KEY AUTOINCREMENT,form_id INT, nombre TEXT, creator TEXT, created_at VARCHAR(50), expires_at VARCHAR(50))");

        // Image bytes are stored inline as a BLOB. Because url is UNIQUE, a plain insert of a url
        // that is already present fails with a constraint error, so replacing an image needs an
        // update or a conflict clause.
        db.execSQL("CREATE TABLE ext_images (id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR(500) UNIQUE NOT NULL, data BLOB )");

        // Only a URI per key is stored here, not the document content. Upgrade step 3 uses the
        // same definition when it recreates this table.
        db.execSQL("CREATE TABLE cache_documents (id INTEGER PRIMARY KEY autoincrement not null, key VARCHAR(500) NOT NULL UNIQUE, internal_uri VARCHAR(500))");

        // The primary key is named taskId, not id, unlike most tables here. dateReminder,
        // dateCompleted and the form-response columns are nullable, so a task need not be tied to
        // a response.
        db.execSQL("CREATE TABLE \"task\" ("
                + "\"taskId\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "\"task\" TEXT NOT NULL, "
                + "\"tokenUser\" TEXT NOT NULL, "
                + "\"tokenForm\" TEXT NOT NULL, "
                + "\"type\" SMALLINT NOT NULL DEFAULT 0, "
                + "\"locationReminder\" TEXT, "
                + "\"dateReminder\" TIMESTAMP, "
                + "\"elementId\" TEXT, "
                + "\"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"completed\" SMALLINT DEFAULT 0, "
                + "\"dateCompleted\" TIMESTAMP, "
                + "\"elementType\" TEXT, "
                + "\"formResponseId\" INTEGER, "
                + "\"formResponseCreatedAt\" TIMESTAMP, "
                + "\"draft\" SMALLINT, "
                + "\"synchronizedTask\" SMALLINT NOT NULL DEFAULT 0"
                + ")");

        // Every column, including the dates, is plain text, so SQLite compares them as strings.
        db.execSQL("CREATE TABLE \"dashboard\" ("
                + "\"dashboardId\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "\"title\" TEXT, "
                + "\"description_dash\" TEXT, "
                + "\"creatorUserName\" TEXT, "
                + "\"createdAt\" TEXT, "
                + "\"dateOfAssignment\" TEXT, "
                + "\"dateRange\" TEXT, "
                + "\"refreshTime\" TEXT, "
                + "\"url\" TEXT"
                + ")");

        // Upgrade step 6 creates this table without envioinfo, and step 17 adds it later in the
        // same chain. An upgraded file therefore ends with the same columns as a new one.
        db.execSQL("CREATE TABLE \"session\" ("
                + "\"sessionId\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "\"platform\" TEXT, "
                + "\"app\" TEXT, "
                + "\"appVersion\" TEXT, "
                + "\"phone\" TEXT, "
                + "\"phoneOsVersion\" TEXT, "
                + "\"createdAt\" TEXT, "
                + "\"dateOfLastRequest\" TEXT, "
                + "\"currentSession\" TEXT, "
                + "\"envioinfo\" INTEGER"
                + ")");

        // bloqueado is an INTEGER here, while nt_package_name below stores bloqueado as non-null
        // text.
        db.execSQL("CREATE TABLE \"nt_location_package\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"nombre\" VARCHAR(50) NOT NULL, "
                + "\"bloqueado\" INTEGER "
                + ");");
        // Both error and version are required on every row, while valido and tipo may be NULL.
        db.execSQL("CREATE TABLE \"nt_version_app\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"error\" VARCHAR(50) NOT NULL, "
                + "\"version\" VARCHAR(50) NOT NULL, "
                + "\"valido\" INTEGER, "
                + "\"tipo\" INTEGER "
                + ");");
        // bloqueado is NOT NULL with no default, so each insert must supply it.
        db.execSQL("CREATE TABLE \"nt_package_name\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"nombre\" VARCHAR(50) NOT NULL, "
                + "\"bloqueado\" VARCHAR(50) NOT NULL "
                + ");");

        // tipo_padre and padre are required, and each nt_ column is a nullable text slot for one
        // kind of element.
        db.execSQL(" CREATE TABLE \"dependencia\" ( "
                + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " \"id_interno_form\" INTEGER NOT NULL, "
                + " \"token_form\" TEXT NOT NULL, "
                + " \"tipo_padre\" INTEGER NOT NULL, "
                + " \"padre\" INTEGER NOT NULL, "
                + " \"nt_input_text\" TEXT, "
                + " \"nt_choice\" TEXT, "
                + " \"nt_image\" TEXT, "
                + " \"nt_lista\" TEXT, "
                + " \"nt_string\" TEXT, "
                + " \"nt_choice_option\" TEXT "
                + ");");

        // posicion is required on every row, and rows are tied to a form through id_interno_form
        // and token_form.
        db.execSQL(" CREATE TABLE \"elementos_form\" ( "
                + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " \"id_interno_form\" INTEGER NOT NULL, "
                + " \"token_form\" TEXT NOT NULL, "
                + " \"tipo_elemento\" INTEGER NOT NULL, "
                + " \"posicion\" INTEGER NOT NULL, "
                + " \"id_elemento\" INTEGER NOT NULL"
                + ");");
        // Keeps two required positions per row: posicion and posicion_choice.
        db.execSQL(" CREATE TABLE \"choice_option_element\" ( "
                + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " \"id_interno_form\" INTEGER NOT NULL, "
                + " \"token_form\" TEXT NOT NULL, "
                + " \"choice_id\" INTEGER NOT NULL, "
                + " \"choice_option_id\" INTEGER NOT NULL, "
                + " \"posicion\" INTEGER NOT NULL, "
                + " \"posicion_choice\" INTEGER NOT NULL"
                + ");");
        // Every column except id is nullable, so a row may carry any subset of these references.
        db.execSQL(" CREATE TABLE \"choice_resume\" ( "
                + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " \"list_id\" INTEGER , "
                + " \"lista_item_id\" INTEGER , "
                + " \"choice_option_id\" INTEGER , "
                + " \"choice_id\" INTEGER , "
                + " \"form_token\" TEXT , "
                + " \"text\" TEXT "
                + ");");

        db.execSQL(" CREATE TABLE \"usuario\" ( "
                + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " \"name\" TEXT NOT NULL, "
                + " \"lastname\" TEXT NOT NULL, "
                + " \"userType\" TEXT NOT NULL"
                + ");");

        // Each row holds only a required token.
        db.execSQL(" CREATE TABLE \"wkeliminar\" ( "
                + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " \"token\" TEXT NOT NULL"
                + ");");
        // Has the same columns as nt_form_groups_response, plus a required xml and the nullable
        // id_form_group and token_service.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_campaign_form_group\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"tokenUser\" VARCHAR(50) NOT NULL, "
                + "\"tokenFormGroup\" VARCHAR(50) NOT NULL, "
                + "\"titulo\" VARCHAR(100) NOT NULL, "
                + "\"latitude\" TEXT, "
                + "\"longitude\" TEXT, "
                + "\"state\" VARCHAR(10) NOT NULL DEFAULT 0, "
                + "\"created_at\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"created_at_user_time_in\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"created_at_user_time_out\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                + "\"state_description\" TEXT NOT NULL DEFAULT 'Sin sincronizar', "
                + "\"xml\" TEXT NOT NULL,"
                + "\"id_form_group\" INTEGER ,"
                + "\"token_service\" TEXT );");

        // Coordinates and date are stored as text, and only created_at is filled automatically.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_tracking_offline\" ("
                + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "\"lat\" TEXT, "
                + "\"lon\" TEXT, "
                + "\"date\" TEXT, "
                + "\"created_at\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP "
                + ");");

    }

    /**
     * Apart from step 2, the cases have no break, so each case falls through into every later one.
     * A file at version N runs every step from N up to 25 in order, except that versions 1 and 2
     * stop after step 2, which builds the full current schema. SQLiteOpenHelper wraps this call in a
     * transaction, so if any statement throws, the whole upgrade rolls back and the stored version
     * stays unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion selects the entry point. Execution then continues downward through every
        // later case until a break.
        switch (oldVersion) {
            // SQLite's ALTER TABLE cannot add a primary key, so nt_offline is rebuilt with an
            // autoincrement id. Its rows are copied into an auxiliary table, the original is
            // dropped and recreated, and the rows are copied back.
            case 1:
                db.execSQL("CREATE TABLE nt_offline_aux (id INTEGER PRIMARY KEY autoincrement not null, token_activo TEXT, username TEXT, tipo_campana INTEGER, id_plataforma INTEGER, id_categoria INTEGER, id_servicio INTEGER, id_campana INTEGER, xml_generado TEXT, ws_form_titulo TEXT)");
                db.execSQL("INSERT INTO nt_offline_aux (token_activo,username,tipo_campana, id_plataforma, id_categoria,id_servicio,id_campana,xml_generado,ws_form_titulo) SELECT token_activo,username,tipo_campana, id_plataforma, id_categoria,id_servicio,id_campana,xml_generado,ws_form_titulo FROM nt_offline ");
                db.execSQL("DROP TABLE nt_offline");
                db.execSQL("CREATE TABLE nt_offline (id INTEGER PRIMARY KEY autoincrement not null, token_activo TEXT, username TEXT, tipo_campana INTEGER, id_plataforma INTEGER, id_categoria INTEGER, id_servicio INTEGER, id_campana INTEGER, xml_generado TEXT, ws_form_titulo TEXT)");
                // With AUTOINCREMENT, SQLite records the highest id ever used in sqlite_sequence,
                // and deleting the row does not lower that value. After this insert and delete,
                // the copied rows receive ids 100001, 100002 and so on.
                db.execSQL("INSERT INTO nt_offline (id,token_activo,username,tipo_campana, id_plataforma, id_categoria,id_servicio,id_campana,xml_generado,ws_form_titulo) VALUES (100000,\"\", \"\", 1, 1, 1, 1, 1, \"\", \"\") ");
                db.execSQL("DELETE FROM nt_offline");
                // id is left out, so SQLite assigns each row a new id above the seeded value.
                db.execSQL("INSERT INTO nt_offline (token_activo,username,tipo_campana, id_plataforma, id_categoria,id_servicio,id_campana,xml_generado,ws_form_titulo) SELECT token_activo,username,tipo_campana, id_plataforma, id_categoria,id_servicio,id_campana,xml_generado,ws_form_titulo FROM nt_offline_aux ");
                db.execSQL("DROP TABLE nt_offline_aux");
            // Version 1 falls through to here after rebuilding nt_offline. The file may hold only
            // nt_offline at this point, which is what lets createAllTables succeed.
            case 2:
                createAllTables(db);
                // Copies every nt_offline row into formulario_respuesta, mapping the numeric id
                // columns into the token text columns. For example, id_campana 7 becomes tokenForm
                // '7'. state_description_sincronizacion is set to an empty string here, not to its
                // default. nt_offline itself is kept.
                db.execSQL("INSERT INTO formulario_respuesta (formularioName, tokenUser, tokenPlatform, tokenCategory, tokenService, tokenForm, XML, createdAt, state_sincronizacion, state_description_sincronizacion, submitResponse) SELECT ws_form_titulo, token_activo, id_plataforma, id_categoria, id_servicio, id_campana, xml_generado, CURRENT_TIMESTAMP, 0, '', NULL FROM nt_offline ");
                // createAllTables already built the current schema, so the later steps are skipped.
                break;
            case 3:
                // IF EXISTS lets this step also run when the table is absent. Every cached entry
                // is discarded either way.
                db.execSQL("DROP TABLE IF EXISTS cache_documents");
                // Uses the same definition as the cache_documents table in createAllTables.
                db.execSQL("CREATE TABLE cache_documents (id INTEGER PRIMARY KEY autoincrement not null, key VARCHAR(500) NOT NULL UNIQUE, internal_uri VARCHAR(500))");
            case 4:
                // SQLite allows a NOT NULL column to be added only with a non-null default.
                // DEFAULT 0 satisfies that rule and marks every existing message as unread.
                db.execSQL("ALTER TABLE mensajes ADD readed SMALLINT NOT NULL DEFAULT 0");
            case 5:
                // Rows that already exist get NULL in the new column.
                db.execSQL("ALTER TABLE formulario_respuesta ADD urlResponse VARCHAR(255) DEFAULT NULL ");
            case 6:
                // These are plain CREATE TABLE statements, so they throw if the tables already
                // exist. session is created without envioinfo, which step 17 adds later.
                db.execSQL("CREATE TABLE \"task\" (\"taskId\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"task\" TEXT NOT NULL, \"tokenUser\" TEXT NOT NULL, \"tokenForm\" TEXT NOT NULL, \"type\" SMALLINT NOT NULL DEFAULT 0, \"locationReminder\" TEXT, \"dateReminder\" TIMESTAMP, \"elementId\" TEXT, \"createdAt\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, \"completed\" SMALLINT DEFAULT 0, \"dateCompleted\" TIMESTAMP, \"elementType\" TEXT, \"formResponseId\" INTEGER, \"formResponseCreatedAt\" TIMESTAMP, \"draft\" SMALLINT, \"synchronizedTask\" SMALLINT NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE \"dashboard\" (\"dashboardId\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"title\" TEXT, \"description_dash\" TEXT, \"creatorUserName\" TEXT, \"createdAt\" TEXT, \"dateOfAssignment\" TEXT, \"dateRange\" TEXT, \"refreshTime\" TEXT, \"url\" TEXT)");
                db.execSQL("CREATE TABLE \"session\" (\"sessionId\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"platform\" TEXT, \"app\" TEXT, \"appVersion\" TEXT, \"phone\" TEXT, \"phoneOsVersion\" TEXT, \"createdAt\" TEXT, \"dateOfLastRequest\" TEXT, \"currentSession\" TEXT)");
            case 7:
                // IF NOT EXISTS lets this step run even when the group tables are already present.
                db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_form_groups_response\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"tokenUser\" VARCHAR(50) NOT NULL, \"tokenFormGroup\" VARCHAR(50) NOT NULL, \"titulo\" VARCHAR(100) NOT NULL, \"latitude\" TEXT, \"longitude\" TEXT, \"state\" VARCHAR(10) NOT NULL DEFAULT 0, \"created_at\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, \"created_at_user_time_in\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, \"created_at_user_time_out\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, \"state_description\" TEXT NOT NULL DEFAULT 'Sin sincronizar' );");
                db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_form_groups_response_form_response\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"formulario_respuesta_id\" INTEGER, \"nt_form_groups_response_id\" INTEGER, \"nt_form_response_id\" INTEGER, \"nt_form_token\" VARCHAR(50) NOT NULL );");
            case 8:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_location_package\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"nombre\" VARCHAR(50) NOT NULL, \"bloqueado\" INTEGER );");
            case 9:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_version_app\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"error\" VARCHAR(50) NOT NULL, \"version\" VARCHAR(50) NOT NULL, \"valido\" INTEGER,\"tipo\" INTEGER);");
            case 10:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_package_name\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"nombre\" VARCHAR(50) NOT NULL, \"bloqueado\" VARCHAR(50) NOT NULL );");
            case 11:
                // Rows that already exist get NULL in the new column.
                db.execSQL("ALTER TABLE formulario_respuesta ADD urlPdf VARCHAR(255) DEFAULT NULL ");
            case 12:
                // These columns are added as TEXT, while createAllTables declares them
                // VARCHAR(5000). Both give text affinity in SQLite, so stored values behave the
                // same.
                db.execSQL("ALTER TABLE formulario ADD URLJSON TEXT DEFAULT NULL; ");
                db.execSQL("ALTER TABLE formulario ADD URLJSONDependencias TEXT DEFAULT NULL;  ");
                db.execSQL("CREATE TABLE IF NOT EXISTS \"dependencia\" ( "
                        + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " \"id_interno_form\" INTEGER NOT NULL, "
                        + " \"token_form\" TEXT NOT NULL, "
                        + " \"tipo_padre\" INTEGER NOT NULL, "
                        + " \"padre\" INTEGER NOT NULL, "
                        + " \"nt_input_text\" TEXT, "
                        + " \"nt_choice\" TEXT, "
                        + " \"nt_image\" TEXT, "
                        + " \"nt_lista\" TEXT, "
                        + " \"nt_string\" TEXT, "
                        + " \"nt_choice_option\" TEXT "
                        + ");");
            case 13:
                // Both flags are nullable, so forms saved before this step read as NULL rather
                // than 0.
                db.execSQL("ALTER TABLE formulario ADD formOnline SMALLINT; ");
                db.execSQL("ALTER TABLE formulario ADD formOnlineResponse SMALLINT;  ");
            case 14:
                // The four trigger columns are added as nullable text, matching createAllTables.
                db.execSQL("ALTER TABLE formulario ADD formTriggerTable VARCHAR(5000); ");
                db.execSQL("ALTER TABLE formulario ADD formTriggerTableId VARCHAR(5000);  ");
                db.execSQL("ALTER TABLE formulario ADD formTriggerValue VARCHAR(5000); ");
                db.execSQL("ALTER TABLE formulario ADD formTriggerFormToken VARCHAR(5000);  ");
            case 15:
                // These are plain CREATE TABLE statements, so they throw if the tables already
                // exist.
                db.execSQL(" CREATE TABLE \"elementos_form\" ( "
                        + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " \"id_interno_form\" INTEGER NOT NULL, "
                        + " \"token_form\" TEXT NOT NULL, "
                        + " \"tipo_elemento\" INTEGER NOT NULL, "
                        + " \"posicion\" INTEGER NOT NULL, "
                        + " \"id_elemento\" INTEGER NOT NULL"
                        + ");");
                db.execSQL(" CREATE TABLE \"choice_option_element\" ( "
                        + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " \"id_interno_form\" INTEGER NOT NULL, "
                        + " \"token_form\" TEXT NOT NULL, "
                        + " \"choice_id\" INTEGER NOT NULL, "
                        + " \"choice_option_id\" INTEGER NOT NULL, "
                        + " \"posicion\" INTEGER NOT NULL, "
                        + " \"posicion_choice\" INTEGER NOT NULL"
                        + ");");
            case 16:
                // The response id is stored as text here, matching createAllTables.
                db.execSQL("ALTER TABLE formulario_respuesta ADD nt_form_response_id VARCHAR(50); ");
            case 17:
                // Completes the session table that step 6 created without this column.
                db.execSQL("ALTER TABLE session ADD envioinfo INTEGER; ");
            case 18:
                // Adds the column and then creates choice_resume, matching createAllTables.
                db.execSQL("ALTER TABLE formulario ADD formOptionResumeURLJSON VARCHAR(5000); ");
                db.execSQL(" CREATE TABLE \"choice_resume\" ( "
                        + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " \"list_id\" INTEGER , "
                        + " \"lista_item_id\" INTEGER , "
                        + " \"choice_option_id\" INTEGER , "
                        + " \"choice_id\" INTEGER , "
                        + " \"form_token\" TEXT , "
                        + " \"text\" TEXT "
                        + ");");
            case 19:
                db.execSQL(" CREATE TABLE \"usuario\" ( "
                        + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " \"name\" TEXT NOT NULL, "
                        + " \"lastname\" TEXT NOT NULL, "
                        + " \"userType\" TEXT NOT NULL"
                        + ");");
            case 20:
                db.execSQL(" CREATE TABLE \"wkeliminar\" ( "
                        + " \"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " \"token\" TEXT NOT NULL"
                        + ");");
            case 21:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_campaign_form_group\" ("
                        + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "\"tokenUser\" VARCHAR(50) NOT NULL, "
                        + "\"tokenFormGroup\" VARCHAR(50) NOT NULL, "
                        + "\"titulo\" VARCHAR(100) NOT NULL, "
                        + "\"latitude\" TEXT, "
                        + "\"longitude\" TEXT, "
                        + "\"state\" VARCHAR(10) NOT NULL DEFAULT 0, "
                        + "\"created_at\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + "\"created_at_user_time_in\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + "\"created_at_user_time_out\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + "\"state_description\" TEXT NOT NULL DEFAULT 'Sin sincronizar', "
                        + "\"xml\" TEXT NOT NULL,"
                        + "\"id_form_group\" INTEGER, "
                        + "\"token_service\" TEXT "
                        + ");");
            case 22:
                // Existing forms get NULL in the new column.
                db.execSQL("ALTER TABLE formulario ADD contentOnline SMALLINT; ");
            case 23:
                // Both columns are added as nullable text.
                db.execSQL("ALTER TABLE formulario ADD formVersion VARCHAR(5000); ");
                db.execSQL("ALTER TABLE formulario ADD platformSignature VARCHAR(5000); ");
            case 24:
                // IF NOT EXISTS lets this step run even when the table is already present.
                db.execSQL("CREATE TABLE IF NOT EXISTS \"nt_tracking_offline\" ("
                        + "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "\"lat\" TEXT, "
                        + "\"lon\" TEXT, "
                        + "\"date\" TEXT, "
                        + "\"created_at\" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP "
                        + ");");
            case 25:
                // The COLUMN keyword is optional in SQLite, and this statement has the same effect
                // as the ADD statements above. Existing responses get 0.
                db.execSQL("ALTER TABLE formulario_respuesta ADD COLUMN isDraft INTEGER DEFAULT 0;");
                // Apart from the break after step 2, this is the only exit from the fall-through
                // chain. A new step goes before this break as its own case.
                break;
            // A stored version outside 1 to 25 changes nothing. SQLiteOpenHelper sends a new file
            // to onCreate and never calls this method when the stored version is already 26.
            default:
                break;
        }
    }
}
