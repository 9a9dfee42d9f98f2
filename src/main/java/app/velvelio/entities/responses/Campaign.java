/*
 * Holds one campaign record as a plain bean that Jackson fills and writes through its getters and
 * setters. Each property name comes from the accessor name, so getName_form maps to name_form and
 * getIconUrl maps to iconUrl. The class has no logic: every value is kept exactly as received,
 * dates stay as text, and only the type is stored as a number.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class Campaign {

    private String name_form;

    /**
     * This and date_expiration are Strings rather than a date type, so nothing here parses or
     * checks their format. Callers that compare or sort by them must parse the text themselves.
     */
    private String created_at;

    private String date_expiration;

    private String platform_name;

    private String code;

    /**
     * This is a primitive int, so a campaign whose input lacks this property reads back as 0
     * rather than null. Callers can't tell a missing type from an explicit 0.
     */
    private int campaign_type;

    private String campaign_key_name;

    private String creator;

    private String form_token;

    private String platform_token;

    private String category_token;

    private String service_token;

    private String iconUrl;

    /**
     * Jackson builds instances through this no-argument constructor and then calls the setters.
     * Removing it would break reading campaigns unless another creator is declared.
     */
    public Campaign() {
    }

    /**
     * Sets all thirteen fields in one call, for code that builds campaigns directly. The arguments
     * are positional and mostly Strings, so swapping two of them still compiles without error.
     */
    public Campaign(String name_form, String created_at, String date_expiration, String platform_name,
                    String code, int campaign_type, String campaign_key_name, String creator,
                    String form_token, String platform_token, String category_token, String service_token,
                    String iconUrl) {
        this.name_form = name_form;
        this.created_at = created_at;
        this.date_expiration = date_expiration;
        this.platform_name = platform_name;
        this.code = code;
        this.campaign_type = campaign_type;
        this.campaign_key_name = campaign_key_name;
        this.creator = creator;
        this.form_token = form_token;
        this.platform_token = platform_token;
        this.category_token = category_token;
        this.service_token = service_token;
        this.iconUrl = iconUrl;
    }

    public String getName_form() {
        return name_form;
    }

    public void setName_form(String name_form) {
        this.name_form = name_form;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDate_expiration() {
        return date_expiration;
    }

    public void setDate_expiration(String date_expiration) {
        this.date_expiration = date_expiration;
    }

    public String getPlatform_name() {
        return platform_name;
    }

    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getForm_token() {
        return form_token;
    }

    public void setForm_token(String form_token) {
        this.form_token = form_token;
    }

    public String getPlatform_token() {
        return platform_token;
    }

    public void setPlatform_token(String platform_token) {
        this.platform_token = platform_token;
    }

    public String getCategory_token() {
        return category_token;
    }

    public void setCategory_token(String category_token) {
        this.category_token = category_token;
    }

    public String getService_token() {
        return service_token;
    }

    public void setService_token(String service_token) {
        this.service_token = service_token;
    }

    public int getCampaign_type() {
        return campaign_type;
    }

    public void setCampaign_type(int campaign_type) {
        this.campaign_type = campaign_type;
    }

    public String getCampaign_key_name() {
        return campaign_key_name;
    }

    public void setCampaign_key_name(String campaign_key_name) {
        this.campaign_key_name = campaign_key_name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
