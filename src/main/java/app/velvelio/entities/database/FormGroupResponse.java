/*
 * Holds one row of the form-group response table as a mutable bean. Its fields are the first
 * eleven fields of CampaignFormGroup, with the same names and types, minus xml, id_form_group and
 * token_service. Accessors copy references without checks.
 */
package app.velvelio.entities.database;

import java.util.Date;

/**
 * Row of table nt_form_groups_response: a visit, i.e. a form group being answered. state is a
 * code such as "10001" (created, not synced) or "10002", and state_description its text.
 */
public class FormGroupResponse extends BaseEntity {

    /**
     * Boxed, so a row built in memory has a null id until one is assigned.
     */
    protected Integer id;
    protected String tokenUser;
    protected String tokenFormGroup;
    protected String titulo;
    protected String latitude;
    protected String longitude;
    /**
     * The code is kept as text, so compare it with equals against strings such as "10001", not
     * numerically.
     */
    protected String state;
    protected String state_description;
    /**
     * The Dates are returned as the stored reference, not a copy, so changing a returned Date
     * changes this row.
     */
    protected Date created_at;
    protected Date created_at_user_time_in;
    protected Date created_at_user_time_out;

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

    public String getTokenFormGroup() {
        return tokenFormGroup;
    }

    public void setTokenFormGroup(String tokenFormGroup) {
        this.tokenFormGroup = tokenFormGroup;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Returns the text as set. Nothing here converts or validates the coordinate.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState_description() {
        return state_description;
    }

    public void setState_description(String state_description) {
        this.state_description = state_description;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getCreated_at_user_time_in() {
        return created_at_user_time_in;
    }

    public void setCreated_at_user_time_in(Date created_at_user_time_in) {
        this.created_at_user_time_in = created_at_user_time_in;
    }

    public Date getCreated_at_user_time_out() {
        return created_at_user_time_out;
    }

    public void setCreated_at_user_time_out(Date created_at_user_time_out) {
        this.created_at_user_time_out = created_at_user_time_out;
    }
}
