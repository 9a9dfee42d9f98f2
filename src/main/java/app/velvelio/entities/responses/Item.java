/*
 * Holds one item's position, title and dependency data, read and written by Jackson through the
 * accessors. The six hijo ids are Strings and the two dependency counters are ints, so counters
 * missing from the input read as 0 while missing ids stay null. toString returns only the title,
 * so an Item can be shown directly wherever its string form is used.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement
public class Item {

    /**
     * These are primitive counters, so a value of 0 can mean either that there are no dependencies
     * or that the input never sent the property.
     */
    private int dependenciaNumHijos;
    private int dependenciaNumPadres;

    private String hijoImagenId;
    private String hijoStringId;
    private String hijoInputId;
    private String hijoChoiceId;
    private String hijoChoiceOptionId;
    private String hijoListId;

    /**
     * item_id and item_posicion are ints and default to 0. Nothing here checks the position for
     * range or uniqueness.
     */
    private int item_id;

    private int item_posicion;

    private String item_titulo;

    /**
     * Null until set. Nothing here ties the list's size to dependenciaNumHijos or
     * dependenciaNumPadres; each is set on its own.
     */
    private List<NtDependencia> dependencias;

    public Item() {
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

    public String getHijoChoiceOptionId() {
        return hijoChoiceOptionId;
    }

    public void setHijoChoiceOptionId(String hijoChoiceOptionId) {
        this.hijoChoiceOptionId = hijoChoiceOptionId;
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

    public int getDependenciaNumPadres() {
        return dependenciaNumPadres;
    }

    public void setDependenciaNumPadres(int dependenciaNumPadres) {
        this.dependenciaNumPadres = dependenciaNumPadres;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getItem_posicion() {
        return item_posicion;
    }

    public void setItem_posicion(int item_posicion) {
        this.item_posicion = item_posicion;
    }

    public String getItem_titulo() {
        return item_titulo;
    }

    public void setItem_titulo(String item_titulo) {
        this.item_titulo = item_titulo;
    }

    /**
     * Returns the title alone. It is null when no title was set, so string concatenation would
     * show "null".
     */
    @JsonIgnore
    @Override
    public String toString() {
        return this.getItem_titulo();
    }

    public List<NtDependencia> getDependencias() {
        return dependencias;
    }

    public void setDependencias(List<NtDependencia> dependencias) {
        this.dependencias = dependencias;
    }
}
