/*
 * Stores one message row: its owner token, the raw text, a creation time kept as a String, and
 * active, sync and read flags. getMessage turns the raw text into an NtMessage through
 * Conexion.parseJson on demand and keeps the result.
 */
package app.velvelio.entities.database;

import app.velvelio.entities.responses.NtMessage;
import app.velvelio.wsclient.Conexion;

public class Mensajes {
    protected Integer id;
    protected String tokenUser;
    protected String XML;
    protected String createdAt;
    protected boolean is_active;
    protected int data_sync_id;
    protected boolean readed;

    /**
     * Cache for getMessage; null means the text has not been parsed yet or the last parse failed.
     */
    private NtMessage message = null;

    /**
     * Parses lazily. Null or empty text returns null, and any parse exception also returns null
     * and leaves the next call to try again. setXML does not clear this cache, so once a message
     * has been parsed it keeps being returned after the text changes.
     */
    public NtMessage getMessage() {
        if (message == null) {
            if (getXML() == null || getXML().length() == 0) { return null; }
            try {
                message = Conexion.parseJson(getXML(), NtMessage.class);
            } catch (Exception e) {
                message = null;
            }
        }
        return message;
    }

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

    public void setXML(String XML) { this.XML = XML; }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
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

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
