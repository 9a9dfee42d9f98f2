package app.velvelio.DAC;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.helpers.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of every DAC: opens the app's database through DatabaseHelper and holds what the DACs
 * share. Each subclass names its table in getTableName.
 */
public abstract class BaseSQLiteDAC {

    /**
     * The text form of the TIMESTAMP columns, in UTC, the same as SQLite's CURRENT_TIMESTAMP.
     */
    private static final String DATE_FORMAT_UTC = "yyyy-MM-dd HH:mm:ss";

    protected Context context;

    public BaseSQLiteDAC(Context context) {
        this.context = context;
    }

    protected abstract String getTableName();

    /**
     * Each call opens the database; the caller closes it.
     */
    protected SQLiteDatabase getReadable() {
        return new DatabaseHelper(context).getReadableDatabase();
    }

    protected SQLiteDatabase getWriteable() {
        return new DatabaseHelper(context).getWritableDatabase();
    }

    public void deleteAll() {
        SQLiteDatabase database = this.getWriteable();
        database.delete(getTableName(), null, null);
        database.close();
    }

    public static String formatDateToUTC(Date date) {
        if (date == null) {
            return null;
        }
        return utcFormat().format(date);
    }

    public static Date parseDateFromUTC(String date) throws ParseException {
        if (date == null) {
            return null;
        }
        return utcFormat().parse(date);
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_UTC, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
