/*
 * Holds one option of a choice: its ids, title and position, several text values kept unparsed,
 * and a selected flag. It also carries the same dependency fields as Item (hijo ids, parent and
 * child counts and a dependency list) plus a padresId string. Jackson reads and writes it through
 * the accessors, so property names follow the getter names, such as choice_option_titulo or
 * choiceOptionSelected. No method computes anything; each getter returns its field as last set.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement
public class NtFormChoiceOptionResponse {

    /**
     * choice_id, choice_option_id and choice_option_posicion are ints, so any of them missing from
     * the input reads as 0 and can't be told apart from a real 0.
     */
    private int choice_id;
    private String choice_option_resume_value;
    /**
     * fechaHora and geo are plain Strings, and no format is parsed or checked here. Callers that
     * need structured values must parse the text.
     */
    private String fechaHora;
    private String geo;
    private String choice_option_barcode;
    private int choice_option_id;
    private String choice_option_titulo;
    private int choice_option_posicion;

    private String hijoImagenId;
    private String hijoStringId;

    private String hijoInputId;
    private String hijoChoiceId;
    private String hijoChoiceOptionId;

    /**
     * The counts default to 0 and are set independently of the dependencias list, so nothing here
     * makes them agree with its size.
     */
    private int dependenciaNumHijos;

    private int dependenciaNumPadres;

    private List<NtDependencia> dependencias;

    /**
     * A single String, not a list. This class defines no way of packing several ids into it.
     */
    private String padresId;

    private String hijoListId;

    /**
     * A boxed Boolean with three states: null when the input never set it, true and false.
     * Unboxing it into a boolean while it is null throws a NullPointerException. The getter uses
     * the get prefix, so Jackson still finds the property as choiceOptionSelected.
     */
    private Boolean choiceOptionSelected;

    public int getChoice_id() {
        return choice_id;
    }

    public void setChoice_id(int choice_id) {
        this.choice_id = choice_id;
    }

    public String getChoice_option_resume_value() {
        return choice_option_resume_value;
    }

    public void setChoice_option_resume_value(String choice_option_resume_value) {
        this.choice_option_resume_value = choice_option_resume_value;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public String getChoice_option_barcode() {
        return choice_option_barcode;
    }

    public void setChoice_option_barcode(String choice_option_barcode) {
        this.choice_option_barcode = choice_option_barcode;
    }

    public String getHijoImagenId() {
        return hijoImagenId;
    }

    public void setHijoImagenId(String hijoImagenId) {
        this.hijoImagenId = hijoImagenId;
    }

    public String getHijoStringId() {
        return hijoStringId;
    }

    public void setHijoStringId(String hijoStringId) {
        this.hijoStringId = hijoStringId;
    }

    public String getHijoChoiceOptionId() {
        return hijoChoiceOptionId;
    }

    public void setHijoChoiceOptionId(String hijoChoiceOptionId) {
        this.hijoChoiceOptionId = hijoChoiceOptionId;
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

    public int getChoice_option_id() {
        return choice_option_id;
    }

    public void setChoice_option_id(int choice_option_id) {
        this.choice_option_id = choice_option_id;
    }

    public String getChoice_option_titulo() {
        return choice_option_titulo;
    }

    public void setChoice_option_titulo(String choice_option_titulo) {
        this.choice_option_titulo = choice_option_titulo;
    }

    public int getChoice_option_posicion() {
        return choice_option_posicion;
    }

    public void setChoice_option_posicion(int choice_option_posicion) {
        this.choice_option_posicion = choice_option_posicion;
    }

    public List<NtDependencia> getDependencias() {
        return dependencias;
    }

    public void setDependencias(List<NtDependencia> dependencias) {
        this.dependencias = dependencias;
    }

    public Boolean getChoiceOptionSelected() {
        return choiceOptionSelected;
    }

    public void setChoiceOptionSelected(Boolean choiceOptionSelected) {
        this.choiceOptionSelected = choiceOptionSelected;
    }

    public int getDependenciaNumPadres() {
        return dependenciaNumPadres;
    }

    public void setDependenciaNumPadres(int dependenciaNumPadres) {
        this.dependenciaNumPadres = dependenciaNumPadres;
    }

}
