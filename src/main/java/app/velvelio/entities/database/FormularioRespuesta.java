/*
 * Holds one stored form response. It carries the same token fields and XML text as a form record,
 * plus a creation time, a synchronization state with its description, a server-side response id,
 * the submit response, response and PDF URLs, and a draft flag. Apart from getId, which unboxes
 * its value, every member only stores or returns a field, so this class does no checking or
 * conversion.
 */
package app.velvelio.entities.database;

import java.util.Date;

public class FormularioRespuesta extends BaseEntity {
    protected Integer id;
    protected String formularioName;
    protected String tokenUser;
    protected String tokenPlatform;
    protected String tokenCategory;
    protected String tokenService;
    protected String tokenForm;
    protected String XML;
    protected Date createdAt;
    /**
     * Synchronization state kept as text, with a separate description field beside it; nothing
     * here checks or changes either value.
     */
    protected String state_sincronizacion;
    protected String state_description_sincronizacion;
    /**
     * Kept as a String, unlike the Integer local id.
     */
    protected String nt_form_response_id;
    protected String submitResponse;
    protected String urlResponse;
    protected String urlPdf;
    /**
     * Held as an Integer, so null is possible in addition to any numeric flag, and callers
     * comparing it must allow for null.
     */
    protected Integer isDraft;

    public String getUrlPdf() { return urlPdf; }

    public void setUrlPdf(String urlPdf) {
        this.urlPdf = urlPdf;
    }

    /**
     * The no-argument constructor leaves every field null, so the object is filled through its
     * setters.
     */
    public FormularioRespuesta() {}

    /**
     * Unboxes the Integer id to int, so setId must have been called with a non-null value first;
     * on a fresh object this call throws NullPointerException.
     */
    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFormularioName() {
        return formularioName;
    }

    public void setFormularioName(String formularioName) {
        this.formularioName = formularioName;
    }

    public String getTokenUser() {
        return tokenUser;
    }

    public void setTokenUser(String tokenUser) {
        this.tokenUser = tokenUser;
    }

    public String getTokenPlatform() {
        return tokenPlatform;
    }

    public void setTokenPlatform(String tokenPlatform) {
        this.tokenPlatform = tokenPlatform;
    }

    public String getTokenCategory() {
        return tokenCategory;
    }

    public void setTokenCategory(String tokenCategory) {
        this.tokenCategory = tokenCategory;
    }

    public String getTokenService() {
        return tokenService;
    }

    public void setTokenService(String tokenService) {
        this.tokenService = tokenService;
    }

    public String getTokenForm() {
        return tokenForm;
    }

    public void setTokenForm(String tokenForm) {
        this.tokenForm = tokenForm;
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

    public String getState_sincronizacion() {
        return state_sincronizacion;
    }

    public void setState_sincronizacion(String state_sincronizacion) {
        this.state_sincronizacion = state_sincronizacion;
    }

    public String getState_description_sincronizacion() {
        return state_description_sincronizacion;
    }

    public void setState_description_sincronizacion(String state_description_sincronizacion) {
        this.state_description_sincronizacion = state_description_sincronizacion;
    }

    public String getSubmitResponse() {
        return submitResponse;
    }

    public void setSubmitResponse(String submitResponse) {
        this.submitResponse = submitResponse;
    }

    public String getUrlResponse() {
        return urlResponse;
    }

    public void setUrlResponse(String urlResponse) {
        this.urlResponse = urlResponse;
    }

    public String getNt_form_response_id() {
        return nt_form_response_id;
    }

    public void setNt_form_response_id(String nt_form_response_id) {
        this.nt_form_response_id = nt_form_response_id;
    }

    public Integer getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(Integer isDraft) {
        this.isDraft = isDraft;
    }
}
