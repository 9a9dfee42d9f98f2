/*
 * Inserts dataSync rows and builds the column values by hand in dataSyncToValues instead of
 * through the entity; create is the only public operation.
 */
package app.velvelio.DAC;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.velvelio.entities.database.DataSync;

public class DataSyncDAC extends BaseSQLiteDAC {

    public DataSyncDAC(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "dataSync";
    }

    public DataSync create(DataSync dataSync){
        // Establecer el ID a nulo ya que es autogenerado por la BD
        dataSync.setId(null);
        SQLiteDatabase db = this.getWriteable();
        // The insert's row id, or -1 on error, is cast to int and stored on the entity.
        dataSync.setId((int)db.insert(this.getTableName(), null, this.dataSyncToValues(dataSync)));
        db.close();
        return dataSync;
    }

    private ContentValues dataSyncToValues(DataSync dataSync) {
        ContentValues values = new ContentValues();
        values.put("createdAt", dataSync.getCreatedAt());
        values.put("is_active", dataSync.getIs_active());
        values.put("tokenUser", dataSync.getTokenUser());
        // When called from create this value is always null, so the id column receives NULL.
        values.put("id", dataSync.getId());
        return values;
    }

}
