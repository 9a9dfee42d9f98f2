/*
 * Holds one form's stored record: tokens linking it to a user, platform, category and service, an
 * XML text, JSON URLs, trigger settings, an icon URL, a creator and an expiry text. Most members
 * only store and return values. The logic that exists reads these fields. contentOnline is read by
 * two mode predicates. formVersion decides isStaticContent and builds the structure URL.
 * expires_at is either a no-deadline text or a prefixed deadline that workflowEstaVencido parses
 * and compares with the time BaseActivity.getTrueTime returns for the given Context.
 */
package app.velvelio.entities.database;

import android.content.Context;

import app.velvelio.BaseActivity;
import app.velvelio.entities.responses.NtFormDetail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Formulario extends BaseEntity {
    protected Integer id;
    protected String formularioName;
    protected String tokenUser;
    protected String tokenPlatform;
    protected String tokenCategory;
    protected String tokenService;
    protected String tokenForm;
    protected String XML;
    protected boolean is_active;
    protected String formVersion;
    protected Date createdAt;
    protected int data_sync_id;
    /**
     * Mode code read by the two isFormContentOnlineAndGetOnView predicates: 3 and 5 answer the
     * strict one, 4 and 6 the stored one, and 0 or any other value answers false to both.
     */
    protected int contentOnline;
    protected int formOnline;
    protected int formOnlineResponse;
    protected String URLJSON;
    protected String URLJSONDependencias;
    protected String platformSignature;
    protected String formTriggerTable;
    protected String formTriggerTableId;
    protected String formTriggerValue;
    protected String formTriggerFormToken;
    protected String formIconUrl;
    protected String creator;
    /**
     * Display text rather than a date. It is either the exact no-deadline text that
     * workflowTieneFechaDeVencimiento checks, or a deadline behind the prefix that
     * workflowEstaVencido strips before parsing.
     */
    protected String expires_at;
    protected Integer formType;
    protected String formOptionResumeURLJSON;

    public Formulario() {}

    public String getFormTriggerTable() {
        return formTriggerTable;
    }

    public String getFormOptionResumeURLJSON() {
        return formOptionResumeURLJSON;
    }

    public void setFormOptionResumeURLJSON(String formOptionResumeURLJSON) {
        this.formOptionResumeURLJSON = formOptionResumeURLJSON;
    }

    public void setFormTriggerTable(String formTriggerTable) {
        this.formTriggerTable = formTriggerTable;
    }

    public String getFormVersion() {
        return formVersion;
    }

    /**
     * Joins formVersion, the fixed name structure_app.json and platformSignature with no separator
     * added, so any slash or query delimiter has to come from the two fields themselves.
     */
    public String generateFormVersionUrl() {
         return formVersion + "structure_app.json" + platformSignature;
    }

    public void setFormVersion(String formVersion) {
        this.formVersion = formVersion;
    }

    public int getContentOnline() {
        return contentOnline;
    }

    public void setContentOnline(int contentOnline) {
        this.contentOnline = contentOnline;
    }

    /**
     * The code sets of this check and the stored one do not overlap, so no contentOnline value
     * satisfies both.
     */
    public boolean isFormContentOnlineAndGetOnViewStrict() {
        return contentOnline == 3 || contentOnline == 5;
    }

    public boolean isFormContentOnlineAndGetOnViewStored() {
        return contentOnline == 4 || contentOnline == 6;
    }

    /**
     * True for any non-empty formVersion, even whitespace; contentOnline plays no part here.
     */
    public boolean isStaticContent() {
        return formVersion != null && !formVersion.isEmpty();
    }

    public String getFormTriggerTableId() {
        return formTriggerTableId;
    }

    public void setFormTriggerTableId(String formTriggerTableId) {
        this.formTriggerTableId = formTriggerTableId;
    }

    public String getFormTriggerValue() {
        return formTriggerValue;
    }

    public void setFormTriggerValue(String formTriggerValue) {
        this.formTriggerValue = formTriggerValue;
    }

    public String getFormTriggerFormToken() {
        return formTriggerFormToken;
    }

    public void setFormTriggerFormToken(String formTriggerFormToken) {
        this.formTriggerFormToken = formTriggerFormToken;
    }

    public String getPlatformSignature() {
        return platformSignature;
    }

    public void setPlatformSignature(String platformSignature) {
        this.platformSignature = platformSignature;
    }

    public int getFormOnline() {
        return formOnline;
    }

    public void setFormOnline(int formOnline) {
        this.formOnline = formOnline;
    }

    public int getFormOnlineResponse() {
        return formOnlineResponse;
    }

    public void setFormOnlineResponse(int formOnlineResponse) {
        this.formOnlineResponse = formOnlineResponse;
    }

    public Integer getId() {
        return id;
    }

    public String getFormIconUrl() {
        return formIconUrl;
    }

    public void setFormIconUrl(String formIconUrl) {
        this.formIconUrl = formIconUrl;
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

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getData_sync_id() {
        return data_sync_id;
    }

    public void setData_sync_id(int data_sync_id) {
        this.data_sync_id = data_sync_id;
    }

    public String getCreator() { return creator; }

    public void setCreator(String creator) { this.creator = creator; }

    public String getExpires_at() { return expires_at; }

    public void setExpires_at(String expires_at) { this.expires_at = expires_at; }

    public Integer getFormType() {
        return formType;
    }

    public void setFormType(Integer formType) {
        this.formType = formType;
    }

    /**
     * The ignore markers on the field and the getter keep the NtFormDetail out of Jackson's JSON
     * for this record.
     */
    @JsonIgnore
    private NtFormDetail formDetail;

    @JsonIgnore
    public NtFormDetail getNtFormDetail() {
        return formDetail;
    }

    public void setNtFormDetail(NtFormDetail formDetail) {
        this.formDetail = formDetail;
    }

    /**
     * Exact, case-sensitive comparison, so any other text, including an empty one, counts as
     * having a deadline; expires_at must be set before this is called, since equals is invoked on
     * it.
     */
    public boolean workflowTieneFechaDeVencimiento() {
        return !this.expires_at.equals("Sin fecha límite de atención");
    }

    public boolean workflowEstaVencido(Context context) throws ParseException {
        boolean vencido = false;
        if (workflowTieneFechaDeVencimiento()) {
            // A new formatter is built on each call and set to the device's default zone, so the
            // deadline is read as local time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getDefault());
            String entidad_expires_at = this.expires_at.replace("Fecha límite de atención: ", "");
            // The pattern needs seconds, so ":00" is appended to a text ending in hours and
            // minutes: "...14:30" becomes "...14:30:00". A deadline equal to the true time already
            // counts as overdue because the test is <= 0. Text that does not match the pattern
            // makes parse throw ParseException, which this method passes to its caller.
            vencido = dateFormat.parse(entidad_expires_at+":00").compareTo(BaseActivity.getTrueTime(context)) <= 0;
        }
        return vencido;
    }

    public String getURLJSON() {
        return URLJSON;
    }

    public void setURLJSON(String URLJSON) {
        this.URLJSON = URLJSON;
    }

    public String getURLJSONDependencias() {
        return URLJSONDependencias;
    }

    public void setURLJSONDependencias(String URLJSONDependencias) {
        this.URLJSONDependencias = URLJSONDependencias;
    }
}
