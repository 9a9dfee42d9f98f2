package app.velvelio.entities.database;

import java.util.Date;

/**
 * Row of table menu: the stored menu JSON (a Response holding the platforms) of a user and sync.
 */
public class Menu extends BaseEntity {

    protected Integer id;
    protected String tokenUser;
    protected String XML;
    protected Date createdAt;
    protected boolean is_active;
    protected int data_sync_id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTokenUser(String tokenUser) {
        this.tokenUser = tokenUser;
    }

    public String getXML() {
        return XML;
    }

    public void setXML(String XML) {
        this.XML = XML;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setData_sync_id(int data_sync_id) {
        this.data_sync_id = data_sync_id;
    }
}
