/*
 * Maps a whole form definition onto one Jackson bean. It holds header strings and counters, one
 * list per field kind (strings, inputs, choices, images, lists, consults), uploader descriptions,
 * list resume and geo items, and nested configuration objects for geo restriction, group titles
 * and watermarks. Callers read the field lists and pick an uploader description by its type
 * through findUploaderInfoByType. Wrapper fields stay null when the key is absent, while int and
 * boolean fields fall back to 0 and false, so the two kinds need different missing-value checks.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;

/**
 * Form definition payload. Apart from findUploaderInfoByType and
 * getMinimizeWorkflowPreviousResponsesApps, every accessor just stores or returns its field
 * unchanged, so the lists handed in are the ones handed back.
 */
@JacksonXmlRootElement
public class NtFormDetail {

    /**
     * Dates and times here are raw strings; nothing in this class parses or compares them.
     */
    private String formTitle;
    private String creationDate;
    private String expirationDate;
    private String consultaText;
    /**
     * The Integer and Boolean wrappers in this block keep null for an absent key, unlike the
     * primitives further down.
     */
    private Integer consultaId;
    private String code;
    private String creatorName;
    private Integer numRespuestas;
    private Boolean defaultValues;
    /**
     * formOptionResumeChoiceId and formOptionResumeListId are separate nullable ids; nothing here
     * checks them against formOptionResumeActive or the choice and list collections.
     */
    private Integer formOptionResumeChoiceId;
    private Integer formOptionResumeListId;
    private Boolean formOptionResumeActive;
    private String formServerTime;

    /**
     * Each list is null until it is set or bound; an empty JSON array gives an empty list, not
     * null.
     */
    private ArrayList<NtFormStringResponse> stringList;
    private ArrayList<NtFormInputResponse> inputList;
    private ArrayList<NtFormChoiceResponse> choiceList;
    private ArrayList<NtFormImageResponse> imageList;
    private ArrayList<NtFormListResponse> listList;
    private ArrayList<NtFormConsultResponse> consultaList;
    private Boolean formReusableResponse;
    /**
     * Searched by findUploaderInfoByType, which compares each entry's getType() with the requested
     * type.
     */
    private ArrayList<NtFormUploaderInfo> uploaderInfoList;
    private PreviousMessageValidation previousMessageValidation;
    private ArrayList<NtListResume> ntListResume;
    private ArrayList<NtListItemGeo> ntListItemGeo;
    /**
     * formOnline is an int and formOnlineResponse a primitive boolean; both read 0 or false when
     * the key is missing, so absence cannot be told apart from an explicit zero or false.
     */
    private int formOnline;
    private boolean formOnlineResponse;
    /**
     * disableDraft is a nullable Boolean, so code testing it must handle null; no default is
     * applied.
     */
    private Boolean disableDraft;
    private String urlPdf;
    private String urlResponse;
    /**
     * state is a primitive int and state_description a separate string; this class does not keep
     * them in step.
     */
    private int state;
    private String state_description;
    /**
     * Integer, so unlike formOnline and state it can be null.
     */
    private Integer formGeolocalizacion;

    /**
     * Stored as a nullable Boolean, but its getter reports false for null.
     */
    private Boolean minimizeWorkflowPreviousResponsesApps;

    /**
     * The element type is Object, so with no type information Jackson binds JSON objects here as
     * maps and arrays as lists rather than as form field classes.
     */
    private ArrayList<Object> nt_form_object;
    private String messageOnImages;
    /**
     * Nullable Boolean with no getter default, so an absent key reads as null, not false.
     */
    private Boolean disableDateTimeOnImages;

    /**
     * These three nested configuration objects are bound through their own classes and stay null
     * when their keys are absent.
     */
    private NtFormGeoRestriction ntFormGeoRestriction;

    private NtFormGroupTitleFormFieldConfig ntFormGroupTitleByFormFieldConfig;

    private NtWaterMarkImageConfig ntWaterMarkImageConfig;

    public String getFormServerTime() {
        return formServerTime;
    }

    public void setFormServerTime(String formServerTime) {
        this.formServerTime = formServerTime;
    }

    public Boolean getFormOptionResumeActive() {
        return formOptionResumeActive;
    }

    public void setFormOptionResumeActive(Boolean formOptionResumeActive) {
        this.formOptionResumeActive = formOptionResumeActive;
    }

    public Integer getFormOptionResumeListId() {
        return formOptionResumeListId;
    }

    public void setFormOptionResumeListId(Integer formOptionResumeListId) {
        this.formOptionResumeListId = formOptionResumeListId;
    }

    public Integer getFormOptionResumeChoiceId() {
        return formOptionResumeChoiceId;
    }

    public void setFormOptionResumeChoiceId(Integer formOptionResumeChoiceId) {
        this.formOptionResumeChoiceId = formOptionResumeChoiceId;
    }

    public ArrayList<NtListResume> getNtListResume() {
        return ntListResume;
    }

    public void setNtListResume(ArrayList<NtListResume> ntListResume) {
        this.ntListResume = ntListResume;
    }

    public ArrayList<NtListItemGeo> getNtListItemGeo() {
        return ntListItemGeo;
    }

    public void setNtListItemGeo(ArrayList<NtListItemGeo> ntListItemGeo) {
        this.ntListItemGeo = ntListItemGeo;
    }

    public int getFormOnline() {
        return formOnline;
    }

    public void setFormOnline(int formOnline) {
        this.formOnline = formOnline;
    }

    /**
     * The is prefix makes Jackson treat this as the property formOnlineResponse.
     */
    public boolean isFormOnlineResponse() {
        return formOnlineResponse;
    }

    public void setFormOnlineResponse(boolean formOnlineResponse) {
        this.formOnlineResponse = formOnlineResponse;
    }

    /**
     * Returns the first entry whose getType() equals type.
     * Yields null when the list is null or empty or nothing matches.
     */
    public NtFormUploaderInfo findUploaderInfoByType(final int type) {
        // The size check only skips building the predicate; tryFind on an empty list would yield
        // null through orNull anyway.
        if (getUploaderInfoList() != null && getUploaderInfoList().size() > 0) {
            try {
                // tryFind walks the list in order and stops at the first match, so when two
                // entries share a type the earlier one wins; orNull turns the absent result into
                // null.
                return Iterables.tryFind(getUploaderInfoList(), new Predicate<NtFormUploaderInfo>() {
                    @Override
                    public boolean apply(NtFormUploaderInfo input) {
                        // type is the final method parameter captured by the anonymous predicate;
                        // for example, a list whose types are 1, 3, 3 searched with 3 returns the
                        // second entry.
                        if (type == input.getType()) {
                            return true;
                        }
                        return false;
                    }
                }).orNull();
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getUrlPdf() {
        return urlPdf;
    }

    public void setUrlPdf(String urlPdf) {
        this.urlPdf = urlPdf;
    }

    public String getUrlResponse() {
        return urlResponse;
    }

    public void setUrlResponse(String urlResponse) {
        this.urlResponse = urlResponse;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_description() {
        return state_description;
    }

    public void setState_description(String state_description) {
        this.state_description = state_description;
    }

    public Integer getFormGeolocalizacion() {
        return formGeolocalizacion;
    }

    public void setFormGeolocalizacion(Integer formGeolocalizacion) {
        this.formGeolocalizacion = formGeolocalizacion;
    }

    public ArrayList<NtFormStringResponse> getStringList() {
        return stringList;
    }

    public void setStringList(ArrayList<NtFormStringResponse> stringList) {
        this.stringList = stringList;
    }


    public ArrayList<NtFormInputResponse> getInputList() {
        return inputList;
    }

    public void setInputList(ArrayList<NtFormInputResponse> inputList) {
        this.inputList = inputList;
    }

    public ArrayList<NtFormChoiceResponse> getChoiceList() {
        return choiceList;
    }

    public void setChoiceList(ArrayList<NtFormChoiceResponse> choiceList) {
        this.choiceList = choiceList;
    }

    public ArrayList<NtFormImageResponse> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<NtFormImageResponse> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<NtFormListResponse> getListList() {
        return listList;
    }

    public void setListList(ArrayList<NtFormListResponse> listList) {
        this.listList = listList;
    }

    public ArrayList<NtFormConsultResponse> getConsultaList() {
        return consultaList;
    }

    public void setConsultaList(ArrayList<NtFormConsultResponse> consultaList) {
        this.consultaList = consultaList;
    }

    public Integer getConsultaId() {
        return consultaId;
    }

    public void setConsultaId(Integer consultaId) {
        this.consultaId = consultaId;
    }

    public String getConsultaText() {
        return consultaText;
    }

    public void setConsultaText(String consultaText) {
        this.consultaText = consultaText;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Integer getNumRespuestas() {
        return numRespuestas;
    }

    public void setNumRespuestas(Integer numRespuestas) {
        this.numRespuestas = numRespuestas;
    }

    /**
     * Returns the live list, so edits made through it show up in this object.
     */
    public ArrayList<Object> getNt_form_object() {
        return nt_form_object;
    }

    public void setNt_form_object(ArrayList<Object> nt_form_object) {
        this.nt_form_object = nt_form_object;
    }

    public Boolean getFormReusableResponse() {
        return formReusableResponse;
    }

    public void setFormReusableResponse(Boolean formReusableResponse) {
        this.formReusableResponse = formReusableResponse;
    }

    public Boolean getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Boolean defaultValues) {
        this.defaultValues = defaultValues;
    }

    public Boolean getDisableDraft() {
        return disableDraft;
    }

    public void setDisableDraft(Boolean disableDraft) {
        this.disableDraft = disableDraft;
    }

    /**
     * Returns the same list that findUploaderInfoByType searches, so entries added through it are
     * found by later lookups.
     */
    public ArrayList<NtFormUploaderInfo> getUploaderInfoList() {
        return uploaderInfoList;
    }

    public void setUploaderInfoList(ArrayList<NtFormUploaderInfo> uploaderInfoList) {
        this.uploaderInfoList = uploaderInfoList;
    }

    public Boolean getMinimizeWorkflowPreviousResponsesApps() {
        // A null field, from an absent key or an explicit null, is reported as false, so
        // serialization emits false rather than null; the setter still accepts and stores null.
        return minimizeWorkflowPreviousResponsesApps != null ? minimizeWorkflowPreviousResponsesApps : false;
    }

    public void setMinimizeWorkflowPreviousResponsesApps(Boolean minimizeWorkflowPreviousResponsesApps) {
        this.minimizeWorkflowPreviousResponsesApps = minimizeWorkflowPreviousResponsesApps;
    }

    public PreviousMessageValidation getPreviousMessageValidation() {
        return previousMessageValidation;
    }

    public void setPreviousMessageValidation(PreviousMessageValidation previousMessageValidation) {
        this.previousMessageValidation = previousMessageValidation;
    }

    public String getMessageOnImages() {
        return messageOnImages;
    }

    public void setMessageOnImages(String messageOnImages) {
        this.messageOnImages = messageOnImages;
    }

    public Boolean getDisableDateTimeOnImages() {
        return disableDateTimeOnImages;
    }

    public void setDisableDateTimeOnImages(Boolean disableDateTimeOnImages) {
        this.disableDateTimeOnImages = disableDateTimeOnImages;
    }

    public NtFormGeoRestriction getNtFormGeoRestriction() {
        return ntFormGeoRestriction;
    }

    public void setNtFormGeoRestriction(NtFormGeoRestriction ntFormGeoRestriction) {
        this.ntFormGeoRestriction = ntFormGeoRestriction;
    }

    public NtWaterMarkImageConfig getNtWaterMarkImageConfig() {
        return ntWaterMarkImageConfig;
    }

    public void setNtWaterMarkImageConfig(NtWaterMarkImageConfig ntWaterMarkImageConfig) {
        this.ntWaterMarkImageConfig = ntWaterMarkImageConfig;
    }

    public NtFormGroupTitleFormFieldConfig getNtFormGroupTitleByFormFieldConfig() {
        return ntFormGroupTitleByFormFieldConfig;
    }

    public void setNtFormGroupTitleByFormFieldConfig(NtFormGroupTitleFormFieldConfig ntFormGroupTitleByFormFieldConfig) {
        this.ntFormGroupTitleByFormFieldConfig = ntFormGroupTitleByFormFieldConfig;
    }
}
