/*
 * Holds one stored menu row as a mutable bean. Its accessors copy values without checks.
 */
package app.velvelio.entities.database;

import java.util.Date;

/**
 * Row of table menu: the stored menu JSON (a Response holding the platforms) of a user and sync.
 */
public class Menu extends BaseEntity {

    protected Integer id;
    protected String tokenUser;
    /**
     * Holds the menu JSON text. The field keeps this name, and its accessors are getXML and
     * setXML.
     */
    protected String XML;
    protected Date createdAt;
    /**
     * Primitive boolean, so a new instance is inactive (false) until set. Its getter is named
     * isIs_active.
     */
    protected boolean is_active;
    /**
     * Primitive int, so it defaults to 0 and can never be null.
     */
    protected int data_sync_id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTokenUser() {
        return tokenUser;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public int getData_sync_id() {
        return data_sync_id;
    }

    public void setData_sync_id(int data_sync_id) {
        this.data_sync_id = data_sync_id;
    }
}
