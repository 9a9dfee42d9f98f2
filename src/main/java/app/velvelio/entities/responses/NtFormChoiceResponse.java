/*
 * Describes one choice field of a form as a Jackson bean built on NtFormObject. It holds identity
 * and display fields, the list of selectable options, a set of nullable Boolean flags, and
 * dependency links held as an NtDependencia plus id strings and counts. Accessors only store and
 * return fields, except getChoiceSendResponse, which turns a missing value into true. Primitive
 * fields read 0 or false when the key is absent, while wrapper and String fields stay null.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;

@JacksonXmlRootElement
public class NtFormChoiceResponse extends NtFormObject {

    /**
     * Named values 2 and 3 that callers can compare against choice_tipo, which is kept as a plain
     * int with no check here.
     */
    public static final int MULTIPLE = 2;
    public static final int UNIQUE = 3;

    private int choice_id;
    private String choice_titulo;
    private int choice_posicion;
    private int choice_tipo;
    /**
     * Options in the order supplied; null when none were set or the key was absent.
     */
    private ArrayList<NtFormChoiceOptionResponse> choice_option;
    /**
     * Kept as an int rather than a boolean, so it is 0 when absent.
     */
    private int obligatorio;
    /**
     * Like the other Boolean wrapper flags here, null means the key was absent, and unboxing it
     * directly throws NullPointerException; only choiceSendResponse gets a default, in its getter.
     */
    private Boolean choiceReusableResponse;
    /**
     * Primitive, so it is false when the key is missing.
     */
    private boolean choiceShowHide;
    /**
     * Timestamp and coordinates are kept as raw strings, so no date or number parsing happens on
     * binding.
     */
    private String fechaHora;
    private String latLong;
    private Boolean choiceGeoTimestamp;
    private Boolean choiceHidden;
    private Boolean choiceUserInteraction;
    private Boolean choiceSendResponse;
    private Boolean choiceIndicator;
    private String choiceIndicatorText;
    private Boolean choiceGeoCounter;
    private String formSendText;
    private Boolean choiceViewWithSearchEngine;

    /**
     * The dependency data is the NtDependencia object plus flat id strings and counts; the counts
     * are ints and read 0 when absent, while the ids read null.
     */
    private NtDependencia dependencia;
    private String hijoInputId;
    private String hijoChoiceId;
    private String hijoListId;
    private int dependenciaNumHijos;
    private int dependenciaNumPadres;
    private String padresId;

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getLatLong() {
        return latLong;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public Boolean getChoiceGeoTimestamp() {
        return choiceGeoTimestamp;
    }

    public void setChoiceGeoTimestamp(Boolean choiceGeoTimestamp) {
        this.choiceGeoTimestamp = choiceGeoTimestamp;
    }

    public boolean getChoiceShowHide() {
        return choiceShowHide;
    }

    public void setChoiceShowHide(boolean choiceShowHide) {
        this.choiceShowHide = choiceShowHide;
    }

    public String getHijoInputId() {
        return hijoInputId;
    }

    public void setHijoInputId(String hijoInputId) {
        this.hijoInputId = hijoInputId;
    }

    public String getHijoChoiceId() {
        return hijoChoiceId;
    }

    public void setHijoChoiceId(String hijoChoiceId) {
        this.hijoChoiceId = hijoChoiceId;
    }

    public String getHijoListId() {
        return hijoListId;
    }

    public void setHijoListId(String hijoListId) {
        this.hijoListId = hijoListId;
    }

    public int getDependenciaNumHijos() {
        return dependenciaNumHijos;
    }

    public void setDependenciaNumHijos(int dependenciaNumHijos) {
        this.dependenciaNumHijos = dependenciaNumHijos;
    }

    public String getPadresId() {
        return padresId;
    }

    public void setPadresId(String padresId) {
        this.padresId = padresId;
    }

    public int getDependenciaNumPadres() {
        return dependenciaNumPadres;
    }

    public void setDependenciaNumPadres(int dependenciaNumPadres) {
        this.dependenciaNumPadres = dependenciaNumPadres;
    }

    public NtDependencia getDependencia() {
        return dependencia;
    }

    public void setDependencia(NtDependencia dependencia) {
        this.dependencia = dependencia;
    }

    /**
     * choice_id is an int here, whereas NtFormChoiceOptionUserResponse keeps its choice_id as a
     * String.
     */
    public int getChoice_id() {
        return choice_id;
    }

    public void setChoice_id(int choice_id) {
        this.choice_id = choice_id;
    }

    public String getChoice_titulo() {
        return choice_titulo;
    }

    public void setChoice_titulo(String choice_titulo) {
        this.choice_titulo = choice_titulo;
    }

    public int getChoice_posicion() {
        return choice_posicion;
    }

    public void setChoice_posicion(int choice_posicion) {
        this.choice_posicion = choice_posicion;
    }

    public int getChoice_tipo() {
        return choice_tipo;
    }

    public void setChoice_tipo(int choice_tipo) {
        this.choice_tipo = choice_tipo;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object.
     */
    public ArrayList<NtFormChoiceOptionResponse> getChoice_option() {
        return choice_option;
    }

    /**
     * The setter name gives Jackson the input property name choice_options, while the getter above
     * exposes choice_option on output; the list is stored as given, not copied.
     */
    public void setChoice_options(ArrayList<NtFormChoiceOptionResponse> choice_options) {
        this.choice_option = choice_options;
    }

    public int getObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(int obligatorio) {
        this.obligatorio = obligatorio;
    }

    public Boolean getChoiceReusableResponse() {
        return choiceReusableResponse;
    }

    public void setChoiceReusableResponse(Boolean choiceReusableResponse) {
        this.choiceReusableResponse = choiceReusableResponse;
    }

    public Boolean getChoiceHidden() {
        return choiceHidden;
    }

    public void setChoiceHidden(Boolean choiceHidden) {
        this.choiceHidden = choiceHidden;
    }

    public Boolean getChoiceUserInteraction() {
        return choiceUserInteraction;
    }

    public void setChoiceUserInteraction(Boolean choiceUserInteraction) {
        this.choiceUserInteraction = choiceUserInteraction;
    }

    public Boolean getChoiceSendResponse() {
        // Null, meaning never set or absent, is reported as true, so serialized output carries a
        // value: unset gives true, and set to false gives false.
        return choiceSendResponse == null ? true : choiceSendResponse;
    }

    public void setChoiceSendResponse(Boolean choiceSendResponse) {
        this.choiceSendResponse = choiceSendResponse;
    }

    public Boolean getChoiceIndicator() {
        return choiceIndicator;
    }

    public void setChoiceIndicator(Boolean choiceIndicator) {
        this.choiceIndicator = choiceIndicator;
    }

    public String getChoiceIndicatorText() {
        return choiceIndicatorText;
    }

    public void setChoiceIndicatorText(String choiceIndicatorText) {
        this.choiceIndicatorText = choiceIndicatorText;
    }

    public Boolean getChoiceGeoCounter() {
        return choiceGeoCounter;
    }

    public void setChoiceGeoCounter(Boolean choiceGeoCounter) {
        this.choiceGeoCounter = choiceGeoCounter;
    }

    public String getFormSendText() {
        return formSendText;
    }

    public void setFormSendText(String formSendText) {
        this.formSendText = formSendText;
    }

    public Boolean getChoiceViewWithSearchEngine() {
        return choiceViewWithSearchEngine;
    }

    public void setChoiceViewWithSearchEngine(Boolean choiceViewWithSearchEngine) {
        this.choiceViewWithSearchEngine = choiceViewWithSearchEngine;
    }

}
