/*
 * Holds one completed form submission as a Jackson-mapped bean: tokens that place it under a
 * platform, category, service and form, where and when it was filled in, and the answers grouped
 * by kind (input, choice, list, consult). Each field is private with a plain getter and setter,
 * and Jackson takes each key from the accessor name, so renaming an accessor changes the wire
 * format. Nothing is validated or defaulted: every field, including every list, stays null until
 * its setter runs, so readers must null-check.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;

/**
 * Objeto correspondiente al formulario cargado con sus respuestas
 */
@JsonRootName("form_user_response")
@JacksonXmlRootElement
public class NtFormUserResponse {

    /**
     * The five token fields are opaque strings passed in and out unchanged; their underscores
     * carry into the accessor names and so into the serialized keys.
     */
    private String user_token;
    private String platform_token;
    private String category_token;
    private String service_token;
    private String form_token;
    /**
     * Coordinates are kept as text, so any numeric use needs parsing by the caller, and a value
     * that cannot be parsed is stored as given.
     */
    private String latitud;  //latitud de ubicación cuando se ejecuta el formulario
    private String longitud; //longitud de ubicación cuando se ejecuta el formulario
    private String identificadorPC; //id del teléfono
    /**
     * fechaHora and formVersion are free strings; no date format or version scheme is checked
     * here.
     */
    private String fechaHora; //fecha y hora de la respuesta
    private String bdOfflineId; //Id de la tabla ntForm en la DB local.

    /**
     * The lists use the concrete ArrayList type, and each getter returns the stored list itself,
     * so adding to a list obtained from a getter changes this object.
     */
    private ArrayList<NtFormInputUserResponse> inputResponseList; //Los input del formulario con sus respuestas (si fueron cargadas)
    private ArrayList<NtFormChoiceOptionUserResponse> choiceResponseList; //Los Choice del formulario. Cada Choice tiene una lista de posibles respuestas/opciones...de éstas se guarda a cual hizo click el usuario
    /**
     * Same element type as choiceResponseList but a separate field with its own accessor pair, so
     * it is serialized under its own key and is never filled from the other list here.
     */
    private ArrayList<NtFormChoiceOptionUserResponse> choiceResponseListView;

    private NtFormUserStats ntFormUserStats; //Estadisticas. ej Tiempos de carga...otros denstro de realización de un formulario
    private String formVersion; //Versión de la estructura del formulario que utilizó el usuario.
    private ArrayList<NtFormListUserResponse> listResponseList;
    private String formGroupOnlineToken;

    //LISTS----LISTS---LISTS---LISTS---LISTS---LISTS---LISTS---LISTS---LISTS---LISTS---LISTS---LISTS
    private ArrayList<NtConsultRequest> consultList;
    /**
     * Accuracy and method of the location fix are set independently of latitud and longitud, so
     * nothing here keeps the four location fields consistent.
     */
    private String geoAccuracy;
    private String geoMethod;

    /**
     * The empty constructor lets Jackson create the object first and then fill it through the
     * setters.
     */
    public NtFormUserResponse() {
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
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

    public String getForm_token() {
        return form_token;
    }

    public void setForm_token(String form_token) {
        this.form_token = form_token;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getIdentificadorPC() {
        return identificadorPC;
    }

    public void setIdentificadorPC(String identificadorPC) {
        this.identificadorPC = identificadorPC;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getBdOfflineId() {
        return bdOfflineId;
    }

    public void setBdOfflineId(String bdOfflineId) {
        this.bdOfflineId = bdOfflineId;
    }

    public ArrayList<NtFormInputUserResponse> getInputResponseList() {
        return inputResponseList;
    }

    public void setInputResponseList(ArrayList<NtFormInputUserResponse> inputResponseList) {
        this.inputResponseList = inputResponseList;
    }

    public ArrayList<NtFormChoiceOptionUserResponse> getChoiceResponseList() {
        return choiceResponseList;
    }

    public void setChoiceResponseList(ArrayList<NtFormChoiceOptionUserResponse> choiceResponseList) {
        this.choiceResponseList = choiceResponseList;
    }

    public String getFormVersion() {
        return formVersion;
    }

    public void setFormVersion(String formVersion) {
        this.formVersion = formVersion;
    }

    public ArrayList<NtFormListUserResponse> getListResponseList() {
        return listResponseList;
    }

    public void setListResponseList(ArrayList<NtFormListUserResponse> listResponseList) {
        this.listResponseList = listResponseList;
    }

    public ArrayList<NtConsultRequest> getConsultList() {
        return consultList;
    }

    public void setConsultList(ArrayList<NtConsultRequest> consultList) {
        this.consultList = consultList;
    }

    public String getGeoAccuracy() {
        return geoAccuracy;
    }

    public void setGeoAccuracy(String geoAccuracy) {
        this.geoAccuracy = geoAccuracy;
    }

    public String getGeoMethod() {
        return geoMethod;
    }

    public void setGeoMethod(String geoMethod) {
        this.geoMethod = geoMethod;
    }

    public ArrayList<NtFormChoiceOptionUserResponse> getChoiceResponseListView() {
        return choiceResponseListView;
    }

    public void setChoiceResponseListView(ArrayList<NtFormChoiceOptionUserResponse> choiceResponseListView) {
        this.choiceResponseListView = choiceResponseListView;
    }

    public String getFormGroupOnlineToken() {
        return formGroupOnlineToken;
    }

    public void setFormGroupOnlineToken(String formGroupOnlineToken) {
        this.formGroupOnlineToken = formGroupOnlineToken;
    }

    /**
     * The stats travel as a nested object under the key ntFormUserStats and are null when never
     * set.
     */
    public NtFormUserStats getNtFormUserStats() {
        return ntFormUserStats;
    }

    public void setNtFormUserStats(NtFormUserStats ntFormUserStats) {
        this.ntFormUserStats = ntFormUserStats;
    }
}
