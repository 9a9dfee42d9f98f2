/*
 * Reads and writes rows of the "task" table, where each task belongs to a form by tokenForm. A
 * task with formResponseId 0 and draft 0 is not yet attached to a response. updateTask and
 * updateTaskFromDraft later move such tasks, or draft tasks, onto a response id. Most list readers
 * share one pattern: they run a query and map each row with parseCursorToTask. A row whose date
 * fails to parse is printed and skipped, so the rest are still returned. Several readers take
 * intCompleted: 0 means no completion filter, 1 means completed = 1, and any other value means
 * completed = 0. Every method opens and closes its own database handle.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Task;
import app.velvelio.helpers.VelvelioLocationPoint;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDAC extends BaseSQLiteDAC {

    public TaskDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "task";
    }

    public Task create(Task task) throws IllegalAccessException, IllegalArgumentException {
        // The caller's id is discarded, and the id returned by insert is stored instead, or -1 if
        // the insert failed.
        task.setTaskId(null);
        SQLiteDatabase database = this.getWriteable();
        long newfile_id = database.insert(getTableName(), null, task.parseToContentValues());
        database.close();
        task.setTaskId((int)newfile_id);
        return task;
    }

    /**
     * Returns the task whose taskId matches, or null when none does. A ParseException from a date
     * column reaches the caller.
     */
    public Task findById(Integer idTask) throws ParseException {
        SQLiteDatabase database  = this.getReadable();
        Cursor cursor = database.query(getTableName(), //table
                null, //column name
                "taskId = ?",
                new String[]{String.valueOf(idTask)},
                null,
                null,
                null);
        Task task = null;
        if(cursor != null){
            if(cursor.moveToFirst()){
                task = parseCursorToTask(cursor);
            }
            cursor.close();
        }
        database.close();
        return task;
    }

    /**
     * Reads the current cursor row only, and the caller must have moved the cursor first. The four
     * date columns are parsed with the inherited parseDateFromUTC only when the column is not
     * null; otherwise the field is set to null. A parse failure throws ParseException out of this
     * method.
     */
    public Task parseCursorToTask(Cursor cursor) throws ParseException {
        Task task = new Task();
        task.setTaskId(cursor.getInt(cursor.getColumnIndex("taskId")));
        task.setTask(cursor.getString(cursor.getColumnIndex("task")));
        task.setTokenUser(cursor.getString(cursor.getColumnIndex("tokenUser")));
        task.setTokenForm(cursor.getString(cursor.getColumnIndex("tokenForm")));
        task.setType(cursor.getShort(cursor.getColumnIndex("type")));
        task.setLocationReminder(cursor.getString(cursor.getColumnIndex("locationReminder")));
        if(cursor.getString(cursor.getColumnIndex("dateReminder")) != null){
            task.setDateReminder(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("dateReminder"))));
        }else{
            task.setDateReminder(null);
        }
        task.setElementId(cursor.getString(cursor.getColumnIndex("elementId")));
        task.setElementType(cursor.getString(cursor.getColumnIndex("elementType")));
        if(cursor.getString(cursor.getColumnIndex("createdAt")) != null){
            task.setCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("createdAt"))));
        }else{
            task.setCreatedAt(null);
        }
        task.setCompleted(cursor.getShort(cursor.getColumnIndex("completed")));
        task.setDraft(cursor.getShort(cursor.getColumnIndex("draft")));
        if(cursor.getString(cursor.getColumnIndex("dateCompleted")) != null){
            task.setDateCompleted(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("dateCompleted"))));
        }else{
            task.setDateCompleted(null);
        }
        task.setFormResponseId(cursor.getInt(cursor.getColumnIndex("formResponseId")));
        if(cursor.getString(cursor.getColumnIndex("formResponseCreatedAt")) != null){
            task.setFormResponseCreatedAt(parseDateFromUTC(cursor.getString(cursor.getColumnIndex("formResponseCreatedAt"))));
        }else{
            task.setFormResponseCreatedAt(null);
        }
        task.setSynchronizedTask(cursor.getShort(cursor.getColumnIndex("synchronizedTask")));
        return task;
    }

    public List<Task> getTasksByTokenFormNotSave(String tokenForm) {
        List<Task> arrTasks = new ArrayList<Task>();

        SQLiteDatabase database = this.getReadable();
        // Selects the form's tasks that are not attached to a response and not drafts, newest
        // taskId first. Only tokenForm is bound as a parameter.
        String query = "SELECT * FROM " + getTableName() + " WHERE tokenForm = ? AND formResponseId = 0 AND draft = 0 ORDER BY taskId DESC";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(tokenForm)});

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // A ParseException drops only this row; the loop goes on to the next one.
                        Task task = this.parseCursorToTask(cursor);
                        arrTasks.add(task);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return arrTasks;
    }

    public int countTasksByTokenFormNotSave(String tokenForm) {
        SQLiteDatabase database = this.getReadable();
        // Counts the same rows that getTasksByTokenFormNotSave lists, reading only the taskId
        // column.
        Cursor cursor = database.query(getTableName(), //table
                new String[]{"taskId"}, //column name
                "tokenForm=? AND formResponseId = 0 AND draft = 0",//condition
                new String[]{tokenForm},//parameters
                null, //groupby
                null, //having
                null); //order key
        int counter = cursor.getCount();
        cursor.close();
        database.close();
        return counter;
    }

    public int countTasksByNtFormResponseIdAndDraft(String tokenForm,  Integer ntFormResponseId, short ntDraft) {
        SQLiteDatabase database = this.getReadable();
        // Counts one form's tasks with a given response id and draft flag. The two numbers are
        // bound as their decimal strings.
        Cursor cursor = database.query(getTableName(), //table
                new String[]{"taskId"}, //column name
                "tokenForm=? AND formResponseId =? AND draft =? ",//condition
                new String[]{tokenForm, ntFormResponseId+"", ntDraft+""},//parameters
                null, //groupby
                null, //having
                null); //order key
        int counter = cursor.getCount();
        cursor.close();
        database.close();
        return counter;
    }

    public List<Task> getTasksByTokenFormAndFormResponseIdAndDraftAndType(String strTokenForm, Integer intFormResponseId, Integer intDraft, Integer intType, Integer intCompleted) {
        String query = "";
        // intCompleted is unboxed here, so it must not be null. For example, 0 adds no completed
        // filter, 1 adds completed = 1, and 2 adds completed = 0.
        if (intCompleted==0) {
          query = "SELECT * FROM " + getTableName() + " WHERE tokenForm = ? AND formResponseId = " + intFormResponseId + " AND draft = " + intDraft + " AND type = " + intType + " ORDER BY taskId DESC";

        } else if (intCompleted==1) {
            //completadas
            query = "SELECT * FROM " + getTableName() + " WHERE tokenForm = ? AND formResponseId = " + intFormResponseId + " AND draft = " + intDraft + " AND type = " + intType + " AND completed = 1 ORDER BY taskId DESC";

        } else {
            //pendientes
            query = "SELECT * FROM " + getTableName() + " WHERE tokenForm = ? AND formResponseId = " + intFormResponseId + " AND draft = " + intDraft + " AND type = " + intType + " AND completed = 0 ORDER BY taskId DESC";

        }
        List<Task> arrTasks = new ArrayList<Task>();

        SQLiteDatabase database = this.getReadable();
        // Only the form token is bound. The response id, draft and type are already written into
        // the query text.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(strTokenForm)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Task task = this.parseCursorToTask(cursor);
                        arrTasks.add(task);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return arrTasks;
    }

    public List<Task> getTasksByTokenFormAndFormResponseIdAndDraft(String strTokenForm, Integer intFormResponseId, short intDraft) {
        // Lists one form's tasks for a response id and draft flag, newest first, with no
        // completion filter. Both updateTask and updateTaskFromDraft use it to pick the tasks they
        // move.
        String query = "SELECT * FROM " + getTableName() + " WHERE tokenForm = ? AND formResponseId = " + intFormResponseId + " AND draft = " + intDraft + " ORDER BY taskId DESC";
        List<Task> arrTasks = new ArrayList<Task>();

        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(strTokenForm)});

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Task task = this.parseCursorToTask(cursor);
                        arrTasks.add(task);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return arrTasks;
    }

    public List<Task> getTasksByFormResponseId(Integer intFormResponseId, Integer intDraft, Integer intCompleted) {
        String query = "";
        if (intCompleted==0) {
            query = "SELECT * FROM " + this.getTableName() + " WHERE formResponseId = " + intFormResponseId + " AND draft = " + intDraft + " ORDER BY taskId DESC";

        } else if (intCompleted==1) {
            //COMPLETADAS
            query = "SELECT * FROM " + this.getTableName() + " WHERE formResponseId = " + intFormResponseId + " AND draft = " + intDraft + " AND completed = 1 ORDER BY taskId DESC";

        } else {
            //PENDIENTES
            query = "SELECT * FROM " + this.getTableName() + " WHERE formResponseId = " + intFormResponseId + " AND draft = " + intDraft + " AND completed = 0 ORDER BY taskId DESC";

        }

        List<Task> arrTasks = new ArrayList<Task>();

        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.rawQuery(query, null);

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Task task = this.parseCursorToTask(cursor);
                        arrTasks.add(task);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return arrTasks;
    }

    public Boolean updateTask(String strTokenForm, Integer intFormResponseId, short intDraft, Date formResponseCreatedAt) throws IllegalAccessException, IllegalArgumentException {
        // Picks the form's tasks that have no response and are not drafts, which are the rows with
        // formResponseId 0 and draft 0.
        List<Task> arrTasks = this.getTasksByTokenFormAndFormResponseIdAndDraft(strTokenForm, 0, (short) 0);
        int cont = 0;
        for (Task task: arrTasks) {
            task.setFormResponseId(intFormResponseId);
            task.setDraft(intDraft);
            task.setFormResponseCreatedAt(formResponseCreatedAt);

            // Each task is written separately, with no transaction, so updates that already
            // succeeded stay in place even when a later one fails.
            int rows = this.updateTask(task);
            if (rows == 1) {
                cont++;
            }
        }
        // True only when every picked task changed exactly one row. For example, 3 tasks with one
        // update returning 0 gives cont 2 against size 3, so the result is false. An empty list
        // gives 0 == 0, so the result is true.
        if (arrTasks.size() == cont) {
            return true;
        } else {
            return false;
        }
    }

    public int updateTask(Task task) throws IllegalAccessException, IllegalArgumentException {
        SQLiteDatabase database = this.getWriteable();
        // Matches on taskId and writes every field from parseToContentValues. It returns the
        // number of rows changed, which is 0 when no task has that id.
        int rows = database.update(getTableName(), task.parseToContentValues(), "taskId=?", new String[]{task.getTaskId()+""});
        database.close();
        return rows;
    }

    public Integer getNumberOfTasksByTokenFormAndFormResponseIdAndDraft(String tokenForm, Integer formResponseId, Integer draft) {
        SQLiteDatabase database = this.getReadable();
        // Does the same count as countTasksByNtFormResponseIdAndDraft, but takes the draft flag as
        // an Integer.
        Cursor cursor = database.query(this.getTableName(), //table
                new String[]{"taskId"}, //column name
                "tokenForm=? AND formResponseId=? AND draft=?",//condition
                new String[]{tokenForm, "" + formResponseId, "" + draft},//parameters
                null, //groupby
                null, //having
                null); //order key

        int counter = cursor.getCount();
        cursor.close();
        database.close();
        return counter;
    }

    public int getNumberOfTasks() {
        SQLiteDatabase database  = this.getReadable();
        // The distinct flag over all columns makes this a count of distinct task rows.
        Cursor cursor = database.query(true, this.getTableName(),
                null, null, null, null, null, null, null);
        int size = cursor.getCount();
        cursor.close();
        database.close();
        return size;
    }

    public Integer getNumberOfTasks(Integer intCompleted) {
        SQLiteDatabase database  = this.getReadable();
        // Unlike the list readers, the value is bound directly. So 0 counts the rows with
        // completed = 0 and means no filter here, and 1 counts the rows with completed = 1.
        Cursor cursor = database.query(this.getTableName(), //table
                new String[]{"taskId"}, //column name
                "completed=?",//condition
                new String[]{"" + intCompleted},//parameters
                null, //groupby
                null, //having
                null); //order key

        int counter = cursor.getCount();
        cursor.close();
        database.close();
        return counter;
    }

    public List<List<Task>> getTasksGroupArray(Integer intCompleted) {
        List<List<Task>> arrTasks = new ArrayList<List<Task>>();

        String query = "";

        if (intCompleted==0) {
            // Each distinct pair of draft and formResponseId becomes one group, in ascending
            // formResponseId order. The completed filter follows the same 0, 1 or other rule as
            // the list readers.
            query = "SELECT draft, formResponseId FROM " + this.getTableName() + " WHERE 1 GROUP BY draft, formResponseId ORDER BY formResponseId ASC";

        } else if (intCompleted==1) {
            query = "SELECT draft, formResponseId FROM " + this.getTableName() + " WHERE completed = 1 GROUP BY draft, formResponseId ORDER BY formResponseId ASC";

        } else {
            query = "SELECT draft, formResponseId FROM " + this.getTableName() + " WHERE completed = 0 GROUP BY draft, formResponseId ORDER BY formResponseId ASC";

        }

        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.rawQuery(query, null);

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    Integer formResponseId = cursor.getInt(cursor.getColumnIndex("formResponseId"));
                    Integer draft = cursor.getInt(cursor.getColumnIndex("draft"));

                    // Each group is loaded again by response id and draft, across all forms, with
                    // the same intCompleted. For example, the pairs (0, 0), (1, 5) and (0, 7) give
                    // three inner lists in that order.
                    List<Task> arrTasks2 = this.getTasksByFormResponseId(formResponseId, draft, intCompleted);

                    arrTasks.add(arrTasks2);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return arrTasks;
    }

    public Boolean updateTaskFromDraft(String strTokenForm, Integer newFormResponseId, short intDraft, Date formResponseCreatedAt, Integer oldFormResponse) throws IllegalAccessException, IllegalArgumentException {
        // Picks the form's draft tasks, those with draft 1, that belong to the old response id,
        // and moves them to the new id, draft flag and date.
        List<Task> arrTasks = this.getTasksByTokenFormAndFormResponseIdAndDraft(strTokenForm, oldFormResponse, (short) 1);
        int cont = 0;
        for (Task task: arrTasks) {
            task.setFormResponseId(newFormResponseId);
            task.setDraft(intDraft);
            task.setFormResponseCreatedAt(formResponseCreatedAt);

            int rows = this.updateTask(task);
            if (rows == 1) {
                cont++;
            }
        }
        // Uses the same rule as updateTask: the result is true only if each task changed exactly
        // one row, and true when there were no tasks.
        if (arrTasks.size() == cont) {
            return true;
        } else {
            return false;
        }
    }

    public List<Task> getAllTasksNotSynchronized() {
        List<Task> arrTasks = new ArrayList<Task>();
        SQLiteDatabase database = this.getReadable();
        // Returns the tasks not yet synchronized that are already attached to a response. Tasks
        // with formResponseId 0 are left out.
        Cursor cursor = database.query(this.getTableName(), null, "synchronizedTask = ? AND formResponseId != ?", new String[] {"0", "0"}, null, null, null);

        if(cursor != null) {
            if(cursor.moveToFirst()){
                do {
                    try {
                        Task task = parseCursorToTask(cursor);
                        arrTasks.add(task);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return arrTasks;
    }

    public List<Task> getAllTasks(Integer intCompleted) {
        String query = "";
        if (intCompleted==0) {
            // WHERE 1 matches every row, so 0 returns all tasks. 1 returns completed tasks and any
            // other value returns pending ones, each newest first.
            query = "SELECT * FROM " + this.getTableName() + " WHERE 1 ORDER BY taskId DESC";
        } else if (intCompleted==1) {
            query = "SELECT * FROM " + this.getTableName() + " WHERE completed = 1 ORDER BY taskId DESC";
        } else {
            query = "SELECT * FROM " + this.getTableName() + " WHERE completed = 0 ORDER BY taskId DESC";
        }

        List<Task> arrTasks = new ArrayList<Task>();

        SQLiteDatabase database = this.getReadable();
        Cursor cursor = database.rawQuery(query, null);

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Task task = this.parseCursorToTask(cursor);
                        arrTasks.add(task);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
        return arrTasks;
    }

    public List<Task> getTasksForNotifications(VelvelioLocationPoint point) {
        // Passing 2 loads only tasks with completed = 0. A task is kept when isExpired or inPlace
        // reports true for it.
        List<Task> all_tasks = getAllTasks(2);
        List<Task> tasks_for_notifications = new ArrayList<>();
        for(Task task : all_tasks){
            if(task.isExpired(context) || task.inPlace(point)){
                tasks_for_notifications.add(task);
            }
        }
        return tasks_for_notifications;
    }

    public List<Task> getTasksForNotificationsInLocation(VelvelioLocationPoint point) {
        // Works from the same pending set as getTasksForNotifications, but keeps only the tasks
        // for which inPlace reports true at the point.
        List<Task> all_tasks = getAllTasks(2);
        List<Task> tasks_for_notification_in_location = new ArrayList<>();
        for(Task task : all_tasks){
            if(task.inPlace(point)){
                tasks_for_notification_in_location.add(task);
            }
        }
        return tasks_for_notification_in_location;
    }


    public Boolean compareNSArrayTask(List<Task> arTaskA, List<Task> arTaskB) {
        return null;
    }

    public void deleteAllTaskForFormNoCompleted(String tokenForm) {
        SQLiteDatabase database = this.getWriteable();
        // Deletes the form's tasks that have no response and are not drafts. The completed column
        // is not checked.
        database.delete(this.getTableName(), "tokenForm=? AND formResponseId = 0 AND draft = 0", new String[]{tokenForm});
        database.close();
    }

    public void deleteAllTaskForFormId(String tokenForm, int formId) {
        SQLiteDatabase database = this.getWriteable();
        // Deletes every task of the form tied to the given response id, whatever its draft or
        // completed value.
        database.delete(this.getTableName(), "tokenForm=? AND formResponseId = ?", new String[]{tokenForm, String.valueOf(formId)});
        database.close();
    }

    public void deleteAllTaskForFormsNoCompleted() {
        SQLiteDatabase database=null;
        try{
            database = this.getWriteable();
            // Deletes the tasks with no response and no draft flag across every form. The empty
            // argument array matches the where clause, which has no placeholders.
            database.delete(this.getTableName(), "formResponseId = 0 AND draft = 0", new String[]{});
            database.close();
        }finally {
            if(database != null){
                database.close();
            }
        }

    }
}
