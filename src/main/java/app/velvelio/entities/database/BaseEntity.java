/*
 * Lets entity subclasses turn their own fields into Android ContentValues by reflection, keyed by
 * field name, with every value stored as a string.
 */
package app.velvelio.entities.database;

import android.content.ContentValues;

import app.velvelio.DAC.BaseSQLiteDAC;

import java.lang.reflect.Field;
import java.util.Date;

public class BaseEntity
{

    public ContentValues parseToContentValues()throws IllegalAccessException, IllegalArgumentException
    {
        ContentValues values = new ContentValues();
        // getDeclaredFields on the runtime class lists only that subclass's own fields, not
        // inherited ones, so the keys are exactly those field names.
        for(Field field : this.getClass().getDeclaredFields())
        {

            String value;
            try
            {
                // Null or inaccessible fields are skipped
                if (field.get(this) == null)
                {
                    continue;
                }
            }catch (Exception ex)
            {
                continue;
            }
            // A Date goes through BaseSQLiteDAC.formatDateToUTC; every other type uses toString,
            // so an Integer 5 is stored as "5".
            if (field.getType() == Date.class)
            {
                value = BaseSQLiteDAC.formatDateToUTC((Date) field.get(this));
            } else
            {
                value = field.get(this).toString();
            }
            // Leaves out serialVersionUID so it does not become a key.
            if(!field.getName().equals("serialVersionUID"))
                values.put(field.getName(),  value);
        }

        return values;
    }
}
