/*
 * Holds one form's metadata: identity, dates, content links, trigger values and flags. Jackson
 * reads and writes it through its accessors, and it implements Serializable so whole Form objects
 * can go through Java serialization. Instances are built either by Jackson, through the empty
 * constructor and the setters, or directly with the nineteen-argument constructor. That
 * constructor leaves formVersion and contentOnline unset.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;
import java.util.Date;

@JacksonXmlRootElement
public class Form implements Serializable {

    private String formTitle;
    private String formHash;

    /**
     * Creation and last-update times are java.util.Date, so Jackson converts them using the
     * mapper's date settings. formDateExpiration below is a plain String and is never parsed, so
     * comparing it with these dates needs an explicit parse.
     */
    private Date formDateCreation;
    private String formAdminCreator;
    /**
     * This is a boxed Integer, like numRespuestas, so a missing value stays null. Code that
     * unboxes it into an int must check for null first.
     */
    private Integer formType;

    private String formIconUrl;

    private Date formLastUpdate;
    private String formDateExpiration;
    private String formCode;

    private Integer numRespuestas;

    private String formContentURLJSON;
    private String formContentURLJSONDependencias;

    private String formTriggerTable;
    private String formTriggerTableId;

    private String formTriggerValue;
    private String formTriggerFormToken;
    /**
     * Filled from the constructor's fatherFormToken argument. On the wire it still appears as
     * formTriggerFormFather, because the accessor names decide the property name.
     */
    private String formTriggerFormFather;

    private String formOptionResumeURLJSON;
    private String formUrlWebview;

    /**
     * Set only through setFormVersion or from the input. The constructor doesn't touch it, so
     * forms built directly carry null here.
     */
    private String formVersion;

    /**
     * A primitive int with no constructor argument, so it stays 0 until setContentOnline is called
     * or the input supplies it.
     */
    private int contentOnline;

    /**
     * Jackson instantiates through this constructor before calling the setters; without it,
     * reading a Form would need another declared creator.
     */
    public Form() {
    }

    /**
     * The argument order differs from the field order: formOptionResumeURLJSON comes right after
     * formContentURLJSONDependencias and before the four trigger values, and fatherFormToken feeds
     * formTriggerFormFather. Most arguments are Strings, so a misplaced argument compiles
     * silently; match callers against this list when adding a field. formVersion and contentOnline
     * are left at null and 0.
     */
    public Form(String formTitle, String formHash, Date formDateCreation, String formAdminCreator,
                Integer formType, String formIconUrl, Date formLastUpdate, String formDateExpiration,
                String formCode, Integer numRespuestas, String formContentURLJSON, String formContentURLJSONDependencias,
                String formOptionResumeURLJSON,

                String formTriggerTable, String formTriggerTableId, String formTriggerValue, String formTriggerFormToken,
                String fatherFormToken, String formUrlWebview) {
        this.formTitle = formTitle;
        this.formHash = formHash;
        this.formDateCreation = formDateCreation;
        this.formAdminCreator = formAdminCreator;
        this.formType = formType;
        this.formIconUrl = formIconUrl;
        this.formLastUpdate = formLastUpdate;
        this.formDateExpiration = formDateExpiration;
        this.formCode = formCode;
        this.numRespuestas = numRespuestas;
        this.formContentURLJSON = formContentURLJSON;
        this.formContentURLJSONDependencias = formContentURLJSONDependencias;
        this.formTriggerTable = formTriggerTable;
        this.formTriggerTableId = formTriggerTableId;
        this.formTriggerValue = formTriggerValue;
        this.formTriggerFormToken = formTriggerFormToken;
        this.formTriggerFormFather = fatherFormToken;
        this.formOptionResumeURLJSON = formOptionResumeURLJSON;
        this.formUrlWebview = formUrlWebview;
    }

    public String getFormTriggerFormFather() {
        return formTriggerFormFather;
    }

    public String getFormOptionResumeURLJSON() {
        return formOptionResumeURLJSON;
    }

    public void setFormOptionResumeURLJSON(String formOptionResumeURLJSON) {
        this.formOptionResumeURLJSON = formOptionResumeURLJSON;
    }

    public void setFormTriggerFormFather(String formTriggerFormFather) {
        this.formTriggerFormFather = formTriggerFormFather;
    }

    public String getFormVersion() {
        return formVersion;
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

    public String getFormTriggerTable() {
        return formTriggerTable;
    }

    public void setFormTriggerTable(String formTriggerTable) {
        this.formTriggerTable = formTriggerTable;
    }

    public String getFormTriggerTableId() {
        return formTriggerTableId;
    }

    public void setFormTriggerTableId(String formTriggerTableId) {
        this.formTriggerTableId = formTriggerTableId;
    }

    public String getFormUrlWebview() {
        return formUrlWebview;
    }

    public void setFormUrlWebview(String formUrlWebview) {
        this.formUrlWebview = formUrlWebview;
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

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getFormHash() {
        return formHash;
    }

    public void setFormHash(String formHash) {
        this.formHash = formHash;
    }

    public Integer getFormType() {
        return formType;
    }

    public void setFormType(Integer formType) {
        this.formType = formType;
    }

    public Date getFormDateCreation() {
        return formDateCreation;
    }

    public void setFormDateCreation(Date formDateCreation) {
        this.formDateCreation = formDateCreation;
    }

    public String getFormAdminCreator() {
        return formAdminCreator;
    }

    public void setFormAdminCreator(String formAdminCreator) {
        this.formAdminCreator = formAdminCreator;
    }

    public String getFormIconUrl() {
        return formIconUrl;
    }

    public void setFormIconUrl(String formIconUrl) {
        this.formIconUrl = formIconUrl;
    }

    public Date getFormLastUpdate() {
        return formLastUpdate;
    }

    public void setFormLastUpdate(Date formLastUpdate) {
        this.formLastUpdate = formLastUpdate;
    }

    public String getFormDateExpiration() {
        return formDateExpiration;
    }

    public void setFormDateExpiration(String formDateExpiration) {
        this.formDateExpiration = formDateExpiration;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public Integer getNumRespuestas() {
        return numRespuestas;
    }

    public void setNumRespuestas(Integer numRespuestas) {
        this.numRespuestas = numRespuestas;
    }

    public String getFormContentURLJSON() {
        return formContentURLJSON;
    }

    public void setFormContentURLJSON(String formContentURLJSON) {
        this.formContentURLJSON = formContentURLJSON;
    }

    public String getFormContentURLJSONDependencias() {
        return formContentURLJSONDependencias;
    }

    public void setFormContentURLJSONDependencias(String formContentURLJSONDependencias) {
        this.formContentURLJSONDependencias = formContentURLJSONDependencias;
    }
}
