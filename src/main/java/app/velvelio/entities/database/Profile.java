/*
 * Stores one user profile row: owner token, raw text, creation time as a String, and integer
 * active and sync values. Its only behaviour beyond getters and setters is the JSON key annotation
 * on getXML.
 */
package app.velvelio.entities.database;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Profile extends BaseEntity {
    protected Integer id;
    protected String tokenUser;
    protected String XML;
    /**
     * Kept as a String here, not as a Date.
     */
    protected String createdAt;
    /**
     * An int rather than a boolean, so callers test it numerically.
     */
    protected int is_active;
    protected int data_sync_id;

    public Profile() {}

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

    /** Under the field's name: the screens write a Profile with Jackson (writeJson) and read it with Gson (parseJson). */
    @JsonProperty("XML")
    public String getXML() {
        return XML;
    }

    public void setXML(String XML) {
        this.XML = XML;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public int getData_sync_id() {
        return data_sync_id;
    }

    public void setData_sync_id(int data_sync_id) {
        this.data_sync_id = data_sync_id;
    }
}
