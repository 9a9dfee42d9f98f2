/*
 * Keeps track of which forms have a notification by storing form ids in the notificaciones table,
 * and joins those rows with the FormularioDAC table to list the flagged forms. A form whose
 * tokenForm starts with workf is handled as a workflow. The plain form listings exclude workflows,
 * getAllNotificacionesWorkflows selects them, and the two getAllWorkflowsRespondedByLimit queries
 * return ids of workflow forms that have no notification row. Each query method opens its own
 * database handle and closes it before returning. FormularioDAC supplies the form table name and
 * the cursor-to-Formulario parsing.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.Notificaciones;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for notification rows. Each row links a notification id to a form id through the
 * form_id column.
 */
public class NotificacionesDAC extends BaseSQLiteDAC {

    public NotificacionesDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "notificaciones";
    }

    /**
     * Convenience overload that only takes the form's id and passes it to the Integer version.
     */
    public void addFormToNotifications(Formulario model)throws IllegalAccessException, IllegalArgumentException {
        this.addFormToNotifications(model.getId());

    }

    /**
     * Inserts one notification row for the given form id. It does not check whether a row for that
     * form already exists, so each call adds a new row.
     */
    public void addFormToNotifications(Integer formularioId) {

        // Gets the data repository in write mode

        try {
            SQLiteDatabase db = this.getWriteable();

            // A null id is passed so the inserted row gets the id SQLite assigns, with
            // formularioId going into form_id.
            Notificaciones notificacion = new Notificaciones(null, formularioId);

            // Insert the new row
            db.insert(this.getTableName(), null,  notificacion.parseToContentValues());

            db.close();
        } catch (IllegalAccessException e) {
            // Errors from building the column values are printed and swallowed, so callers get no
            // signal that the insert did not happen.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true when at least one notification row has this form's id in form_id. Any exception
     * during the query is turned into false.
     */
    public boolean isFormInNotifications(Formulario model) {
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
                db = this.getReadable();
            try {
                // Only the id column is requested, because the result just needs the number of
                // matching rows.
                c =
                        db.query(
                                this.getTableName(),  // The table to query
                                new String[]{"id"},           // The array of columns to return (pass null to get all)
                                "form_id = ?",            // The columns for the WHERE clause
                                new String[]{ "" + model.getId()},        // The values for the WHERE clause
                                null,                   // don't group the rows
                                null,                   // don't filter by row groups
                                null               // The sort order
                        );

                if (c != null) {
                    // getCount counts every matching row, so duplicate rows for the same form
                    // still give true.
                    boolean isFound = c.getCount() > 0;
                    c.close();
                    return isFound;
                }

            }
            catch (Exception e) {
                // Because of this catch, a query failure looks the same to the caller as a form
                // with no notification.
                return false;
            }
            finally {
                if (db != null) {
                    db.close();
                }
            }

            // Reached only if the query returns a null cursor.
            return false;

        }
        finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Deletes every notification row whose form_id matches the form, so duplicates for that form
     * are all removed together.
     */
    public void deleteFormFromNotifications(Formulario model)
    {


            SQLiteDatabase db = this.getWriteable();

            // Define 'where' part of query.
            String selection = "form_id = ?";

            // Specify arguments in placeholder order.
            String[] selectionArgs = { model.getId()+"" };
            // Issue SQL statement.
            db.delete(this.getTableName(), selection, selectionArgs);

            db.close();

    }

    /**
     * Returns every notification row in the table's natural order, with no sorting applied.
     */
    public List<Notificaciones> findAll() {

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            List<Notificaciones> items = new ArrayList<Notificaciones>();
            db = this.getReadable();
            c =
                    db.query(
                            this.getTableName(),  // The table to query
                            null,           // The array of columns to return (pass null to get all)
                            null,            // The columns for the WHERE clause
                            null,        // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        items.add(parseCursorToNotificaciones(c));
                    } while (c.moveToNext());
                }

                c.close();

            } else {
                // A null cursor gives null rather than an empty list; an empty table gives an
                // empty list.
                return null;
            }

            db.close();

            return items;

        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Builds a Notificaciones from the id and form_id columns, looked up by name, using the row
     * the cursor currently points at.
     */
    protected Notificaciones parseCursorToNotificaciones(Cursor c) {

        return new Notificaciones(
                c.getInt(c.getColumnIndex("id")),
                c.getInt(c.getColumnIndex("form_id"))
        );
    }


    /*
    * Obtener los forumularios existentes en base de datos
    * */
    public List<Formulario> getAllNotificacionesFormulariosResumen() throws ParseException {

        // Lists the non-workflow forms that have a notification row and parses each one with
        // FormularioDAC.cursorTogetAllNotificacionesFormularios.
        SQLiteDatabase db = null;
        Cursor c = null;

        try{

            List<Formulario> items = new ArrayList<Formulario>();

            // FormularioDAC is created only for its table name and its row parser; this method
            // does not open a database through it.
            FormularioDAC formularioDAC = new FormularioDAC(this.context);

            db = this.getReadable();

            // The inner join keeps only forms with at least one notification row, so a form with
            // two rows appears twice. A constant stands in for the XML column so the stored
            // structure is not loaded. Newest createdAt comes first.
            String sql ="SELECT "
                    +"f.id, "
                    +"f.formularioName, "
                    +"f.tokenUser, "
                    +"f.tokenPlatform, "
                    +"f.tokenCategory,"
                    +"f.tokenService,"
                    +"f.tokenForm, "
                    +"'' XML,"
                    +"f.is_active, "
                    +"f.createdAt, "
                    +"f.data_sync_id, "
                    +"f.creator, "
                    +"f.expires_at, "
                    +"f.formIconUrl, "
                    +"f.formType "
                    +"FROM "
                    +formularioDAC.getTableName()+" f "
                    +"JOIN "+this.getTableName()+" n "
                    +"ON n.form_id = f.id "
                    +" WHERE f.tokenForm NOT LIKE 'workf%' ORDER BY f.createdAt DESC ";
            // No arguments are bound, because the SQL has no placeholders.
            c = db.rawQuery(sql,null);


        if (c != null) {
            if (c.moveToFirst()) {
                do {
                        items.add(formularioDAC.cursorTogetAllNotificacionesFormularios(c));
                } while (c.moveToNext());
            }

            c.close();

        }

        db.close();

        return  items;
        }
        finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }
    }


    /**
     * Runs the same query as getAllNotificacionesFormulariosResumen but parses each row with
     * FormularioDAC.parseCursorToFormulario.
     */
    public List<Formulario> getAllNotificacionesFormularios() throws ParseException {

        SQLiteDatabase db = null;
        Cursor c = null;

        try{

            List<Formulario> items = new ArrayList<Formulario>();

            FormularioDAC formularioDAC = new FormularioDAC(this.context);

            db = this.getReadable();


            // The selected columns keep the same order as in the summary query, because
            // FormularioDAC's parsers read this cursor.
            String sql ="SELECT "
                        +"f.id, "
                        +"f.formularioName, "
                        +"f.tokenUser, "
                        +"f.tokenPlatform, "
                        +"f.tokenCategory,"
                        +"f.tokenService,"
                        +"f.tokenForm, "
                        +"'' XML,"
                        +"f.is_active, "
                        +"f.createdAt, "
                        +"f.data_sync_id, "
                        +"f.creator, "
                        +"f.expires_at, "
                        +"f.formIconUrl, "
                        +"f.formType "

                        + "FROM "
                        +formularioDAC.getTableName()+" f "
                        +"JOIN "+this.getTableName()+" n "
                        + "ON n.form_id = f.id "
                         +" WHERE f.tokenForm NOT LIKE 'workf%' ORDER BY f.createdAt DESC ";

            c = db.rawQuery(sql,null);


            if (c != null) {
                if (c.moveToFirst()) {
                    do {

                        // Each row is turned into a full Formulario by FormularioDAC; a
                        // ParseException from it stops the loop and goes to the caller once the
                        // finally block has closed everything.
                        items.add(formularioDAC.parseCursorToFormulario(c));


                    } while (c.moveToNext());
                }

                c.close();

            }

            db.close();

            return  items;

        }
        finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }
    }

    /**
     * Lists the workflow forms that have a notification row. withXML picks the parser used for
     * each row.
     */
    public List<Formulario> getAllNotificacionesWorkflows(boolean withXML) throws Exception {

        SQLiteDatabase db = null;
        Cursor c = null;

        try{

            List<Formulario> items = new ArrayList<Formulario>();
            FormularioDAC formularioDAC = new FormularioDAC(this.context);
            db = this.getReadable();

            String sql ="SELECT "
                    +"f.id, "
                    +"f.formularioName, "
                    +"f.tokenUser, "
                    +"f.tokenPlatform, "
                    +"f.tokenCategory,"
                    +"f.tokenService,"
                    +"f.tokenForm, "
                    +"'' XML,"
                    +"f.is_active, "
                    +"f.createdAt, "
                    +"f.data_sync_id, "
                    +"f.creator, "
                    +"f.expires_at, "
                    +"f.formIconUrl, "
                    +"f.formType "

                    + "FROM "
                    +formularioDAC.getTableName()+" f "
                    +"JOIN "+this.getTableName()+" n "
                    + "ON n.form_id = f.id "
                    +" WHERE f.tokenForm LIKE 'workf%' ORDER BY f.createdAt DESC ";

            c = db.rawQuery(sql,null);


            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // With withXML true, parseCursorToFormulario is used, even though the
                        // query selects a constant rather than the stored XML column.
                        if(withXML){
                            items.add(formularioDAC.parseCursorToFormulario(c));
                        }
                        else {
                            // With withXML false, each row goes through
                            // parseCursorToFormularioDefaultXML.
                            items.add(formularioDAC.parseCursorToFormularioDefaultXML(c));
                        }

                    } while (c.moveToNext());
                }

                c.close();

            }

            db.close();

            return  items;

        }
        finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }

    }

    /**
     * Returns the ids of workflow forms that have no notification row, newest createdAt first.
     */
    public List<Integer> getAllWorkflowsRespondedByLimit() throws Exception {

        SQLiteDatabase db = null;
        Cursor c = null;

        try{

            List<Integer> items = new ArrayList<Integer>();

            FormularioDAC formularioDAC = new FormularioDAC(this.context);

            db = this.getReadable();

            // The left join keeps every form; n.id is null exactly when no notification row
            // matches the form, which picks out forms that have none.
            String sql ="SELECT "
                        +"f.id "

                        + "FROM "
                        +formularioDAC.getTableName()+" f "
                        +"LEFT JOIN "+this.getTableName()+" n "
                        + "ON n.form_id = f.id "
                        +" WHERE n.id is null AND f.tokenForm LIKE 'workf%' ORDER BY f.createdAt DESC ";

            c = db.rawQuery(sql,null);


            if (c != null) {
                if (c.moveToFirst()) {
                    do {

                        // Only the form id column is selected, so it is read at index 0.
                        items.add(c.getInt(0));

                    } while (c.moveToNext());
                }

                c.close();

            }

            db.close();

            return  items;

        }
        finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }

    }

    /**
     * Same selection as getAllWorkflowsRespondedByLimit, but it also skips forms whose tokenForm
     * is in the given list.
     */
    public List<Integer> getAllWorkflowsRespondedByLimitNotIn(List<String> notInFormTokens) throws Exception {
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            List<Integer> items = new ArrayList<>();
            FormularioDAC formularioDAC = new FormularioDAC(this.context);
            db = this.getReadable();

            // Construir los placeholders (?) para la cláusula IN
            StringBuilder inClause = new StringBuilder();
            // Builds one placeholder per token, separated by commas. For example, three tokens
            // give the text ?, ?, ? inside NOT IN.
            for (int i = 0; i < notInFormTokens.size(); i++) {
                inClause.append("?");
                if (i < notInFormTokens.size() - 1) {
                    inClause.append(", ");
                }
            }

            String sql = "SELECT f.id FROM " + formularioDAC.getTableName() + " f "
                    + "LEFT JOIN " + this.getTableName() + " n ON n.form_id = f.id "
                    + "WHERE n.id IS NULL AND f.tokenForm LIKE 'workf%' "
                    + "AND f.tokenForm NOT IN (" + inClause + ") "
                    + "ORDER BY f.createdAt DESC";

            // Tokens are bound as arguments in list order, matching the placeholders one for one,
            // so token text never becomes part of the SQL.
            String[] selectionArgs = notInFormTokens.toArray(new String[0]);

            c = db.rawQuery(sql, selectionArgs);

            // Here the cursor and database are closed only by the finally block, which runs on
            // both normal and failing paths.
            if (c != null && c.moveToFirst()) {
                do {
                    items.add(c.getInt(0));
                } while (c.moveToNext());
            }

            return items;
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
    }


    /**
     * Returns the number of notification rows by loading their ids and counting the cursor rows,
     * with no limit applied.
     */
    public Integer count() {

        SQLiteDatabase db = this.getReadable();

        Cursor cursor =
                db.query(
                        this.getTableName(),
                        new String[] {"id"},
                        null, // The columns for the WHERE clause
                        null, // The values for the WHERE clause
                        null, // don't group the rows
                        null, // don't filter by row groups
                        null, // The sort order
                        null  // no limit
                );

        // getCount makes the cursor run through the whole result; an empty table gives 0.
        int count = cursor.getCount();

        cursor.close();
        db.close();

        return count;
    }
}
