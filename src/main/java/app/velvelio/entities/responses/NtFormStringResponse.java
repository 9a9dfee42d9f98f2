/*
 * Describes a text element of a form as a Jackson-mapped bean: its id, title, text, positions,
 * display flags, an optional extra-data map and input-text id, plus dependency counts and id
 * strings. Inheriting NtFormObject lets the helpers there recognise an instance by the string_id
 * property, which the primitive field always emits. Every accessor here stores or returns its
 * field unchanged.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Map;

@JacksonXmlRootElement
public class NtFormStringResponse extends NtFormObject {

    /**
     * Children are referenced by one hijosId string rather than one id per child kind; counts and
     * id strings are set separately and nothing keeps them consistent.
     */
    private int dependenciaNumHijos;
    private String hijosId;

    private int dependenciaNumPadres;
    private String padresId;

    private NtDependencia dependencia;

    /**
     * string_id classifies this bean only when none of input_id, choice_id, consulta_id or list_id
     * is present, because NtFormObject tests those first; this class defines none of them.
     */
    private int string_id;
    private String string_titulo;
    private String string_texto;
    /**
     * string_posicion and string_item_posicion are separate and both default to 0 when absent.
     */
    private int string_posicion;
    private int string_item_posicion;
    /**
     * These Booleans are null when absent, so unboxing them needs a null check.
     */
    private Boolean stringUserInteraction;
    private Boolean stringIndicator;
    private String stringIndicatorText;
    /**
     * extraData and ntInputTextId stay null when the payload omits them, and the getter returns
     * the stored map itself.
     */
    private Map<String, String> extraData;
    private Integer ntInputTextId;

    public int getString_item_posicion() {
        return string_item_posicion;
    }

    public void setString_item_posicion(int string_item_posicion) {
        this.string_item_posicion = string_item_posicion;
    }

    public String getHijosId() {
        return hijosId;
    }

    public void setHijosId(String hijosId) {
        this.hijosId = hijosId;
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

    public int getString_id() {
        return string_id;
    }

    public void setString_id(int string_id) {
        this.string_id = string_id;
    }

    public String getString_titulo() {
        return string_titulo;
    }

    public void setString_titulo(String string_titulo) {
        this.string_titulo = string_titulo;
    }

    public String getString_texto() {
        return string_texto;
    }

    public void setString_texto(String string_texto) {
        this.string_texto = string_texto;
    }

    public int getString_posicion() {
        return string_posicion;
    }

    public void setString_posicion(int string_posicion) {
        this.string_posicion = string_posicion;
    }

    public Boolean getStringUserInteraction() {
        return stringUserInteraction;
    }

    public void setStringUserInteraction(Boolean stringUserInteraction) {
        this.stringUserInteraction = stringUserInteraction;
    }

    public Boolean getStringIndicator() {
        return stringIndicator;
    }

    public void setStringIndicator(Boolean stringIndicator) {
        this.stringIndicator = stringIndicator;
    }

    public String getStringIndicatorText() {
        return stringIndicatorText;
    }

    public void setStringIndicatorText(String stringIndicatorText) {
        this.stringIndicatorText = stringIndicatorText;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
    }

    public Integer getNtInputTextId() {
        return ntInputTextId;
    }

    public void setNtInputTextId(Integer ntInputTextId) {
        this.ntInputTextId = ntInputTextId;
    }
}
