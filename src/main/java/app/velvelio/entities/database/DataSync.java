/*
 * Records a sync entry for a user token, with an active flag and a creation timestamp. Unlike its
 * sibling entities, it does not extend BaseEntity, so it has no parseToContentValues.
 */
package app.velvelio.entities.database;

import android.content.Context;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.BaseSQLiteDAC;

public class DataSync
{

    public Integer Id;
    public String tokenUser;
    public String createdAt;
    public String is_active;

    /**
     * Marks the entry active with the string "1" and stamps createdAt with
     * BaseActivity.getTrueTime(context), formatted as UTC text by BaseSQLiteDAC.
     */
    public DataSync(String p_user_token, Context context)
    {
        this.tokenUser = p_user_token;
        this.is_active = "1";
        this.createdAt = BaseSQLiteDAC.formatDateToUTC(BaseActivity.getTrueTime(context));
    }

    /**
     * Leaves every field null, including is_active and createdAt, so callers must fill them
     * through setters or direct assignment.
     */
    public DataSync()
    {

    }

    public Integer getId()
    {
        return Id;
    }

    public void setId(Integer id)
    {
        Id = id;
    }

    public String getTokenUser()
    {
        return tokenUser;
    }

    public void setTokenUser(String tokenUser)
    {
        this.tokenUser = tokenUser;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }

    public String getIs_active()
    {
        return is_active;
    }

    public void setIs_active(String is_active)
    {
        this.is_active = is_active;
    }
}
