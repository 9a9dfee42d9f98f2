/*
 * Keeps dashboard records in the dashboard table, whose key column is dashboardId rather than id.
 * create writes through the entity's parseToContentValues, while findAll and findById rebuild
 * entities with the private parseCursorToDashboard. Each method opens and closes its own
 * connection.
 */
package app.velvelio.DAC;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.Dashboard;

import java.util.ArrayList;
import java.util.List;

public class DashboardDAC extends BaseSQLiteDAC {

    public DashboardDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "dashboard";
    }

    public Dashboard create( Dashboard dashboard) throws IllegalAccessException, IllegalArgumentException {

        // Clearing dashboardId drops any id the caller set before the values are built. The id
        // that insert returns, or -1 on error, is then stored on the entity.
        dashboard.setDashboardId(null);

		SQLiteDatabase db = getWriteable();
		dashboard.setDashboardId((int)db.insert(getTableName(), null, dashboard.parseToContentValues()));
        db.close();
        return dashboard;
    }

    /**
     * Passing a null where clause to delete removes every row in the table.
     */
    @Override
    public void deleteAll() {
        SQLiteDatabase db = this.getWriteable();
        db.delete(this.getTableName(), null, null);
        db.close();
    }

    public int count() {
        SQLiteDatabase db = getReadable();

        // Distinct over every column, so rows that are equal in all columns are counted once.
        Cursor cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);

        int count = cursor.getCount();

        cursor.close();
        db.close();

        return count;
    }

    public List<Dashboard> findAll() {

        List<Dashboard> dashboardList = new ArrayList<>();

        SQLiteDatabase db = getReadable();

        Cursor c = db.query(this.getTableName(), null, null, null, null, null, null);

        if (c != null && c.moveToFirst())
        {
            do
            {
                Dashboard dashboard = parseCursorToDashboard(c);

                dashboardList.add(dashboard);
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        db.close();

        return dashboardList;
    }

    /**
     * Returns null when no row has this dashboardId; if several rows match, only the first is
     * read.
     */
    public Dashboard findById(Integer id) {
        SQLiteDatabase db = getReadable();

        Cursor cursor = db.query(getTableName(), null, "dashboardId = ?", new String[] {String.valueOf(id)}, null, null, null);

        Dashboard dashboard = null;

        if(cursor != null && cursor.moveToFirst()) {
            dashboard = parseCursorToDashboard(cursor);
        }

        if (cursor != null) cursor.close();
        db.close();

        return dashboard;
    }

    /**
     * Every column except dashboardId is read as text with getString, so dates and refreshTime
     * come back exactly as stored strings.
     */
    private Dashboard parseCursorToDashboard(Cursor c) {
        Dashboard d = new Dashboard();

        d.setDashboardId( c.getInt( c.getColumnIndex("dashboardId") ) );
        d.setCreatedAt( c.getString( c.getColumnIndex("createdAt")) );
        d.setCreatorUserName( c.getString( c.getColumnIndex("creatorUserName") ) );
        d.setDateOfAssignment( c.getString( c.getColumnIndex("dateOfAssignment") ) );
        d.setDateRange( c.getString( c.getColumnIndex("dateRange") ) );
        d.setDescription_dash( c.getString( c.getColumnIndex("description_dash") ) );
        d.setRefreshTime( c.getString( c.getColumnIndex("refreshTime") ) );
        d.setTitle( c.getString( c.getColumnIndex("title") ) );
        d.setUrl( c.getString( c.getColumnIndex("url") ) );

        return d;
    }
}
