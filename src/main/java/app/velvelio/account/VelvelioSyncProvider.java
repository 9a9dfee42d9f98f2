package app.velvelio.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Proveedor vacío de las siete authorities de sincronización (app.velvelio.account, .messages,
 * .responses, .sessions, .dashboards, .tasks, .offlinetrack). El SyncManager solo exige que cada
 * authority tenga un proveedor; los adaptadores leen y escriben la base SQLite por sus DAC.
 */
public class VelvelioSyncProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
