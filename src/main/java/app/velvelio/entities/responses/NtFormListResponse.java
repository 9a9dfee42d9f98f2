/*
 * Describes one list element of a form as a Jackson-mapped bean: its id, position, type and
 * multiplicity, its titles, display and behaviour flags, geolocation settings, dependency links to
 * parents and children, its items, and its child-list entries. Inheriting NtFormObject lets the
 * static helpers there serialize an instance and recognise it by the list_id property, so the
 * getter name getList_id is part of that contract. Apart from getListSendResponse, which turns an
 * unset flag into true, every accessor here stores or returns its field unchanged.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;

@JacksonXmlRootElement
public class NtFormListResponse extends NtFormObject {

    /**
     * The child and parent counts are ints, while the matching ids sit in strings; nothing here
     * keeps a count and its id string in step.
     */
    private int dependenciaNumHijos;

    private int dependenciaNumPadres;
    private String padresId;

    /**
     * Holds one child id string for each kind of child element; each is set independently and
     * stays null until set.
     */
    private String hijoImagenId;
    private String hijoStringId;
    private String hijoInputId;
    private String hijoChoiceId;
    private String hijoChoiceOptionId;
    private String hijoListId;

    private NtDependencia dependencia;

    /**
     * Jackson derives the property name list_id from getList_id, and its presence makes
     * NtFormObject.getType return FORM_OBJECT_LIST and getElemento rebuild this class, unless a
     * key tested earlier is also present. Being a primitive int, it is serialized even when unset,
     * as 0.
     */
    private int list_id;
    private int list_posicion;
    /**
     * obligatorio as an int and obligatorioBoolean as a nullable Boolean are separate fields;
     * setting one never updates the other.
     */
    private int obligatorio;
    private int list_tipo;
    private int list_multiple;

    /**
     * hijoMayor holds a single child entry and hijo the full list; they are stored separately, so
     * a caller reading both must set both.
     */
    private NtFormListSonsResponse hijoMayor;
    private ArrayList<NtFormListSonsResponse> hijo;

    /**
     * The getters of these two lists return the stored lists themselves, so changes made through
     * them alter this object.
     */
    private ArrayList<Item> item;
    private ArrayList<FormListAllItemsResponse> allItems;

    private String list_titulo;
    private String listResumenTitle;

    /**
     * These Booleans are null when absent rather than false, so unboxing them needs a null check,
     * except listSendResponse, whose getter substitutes true.
     */
    private Boolean listReusableResponse;
    private Boolean listHidden;
    private String listValue;
    private Boolean listUserInteraction;
    private Boolean listSendResponse;
    private String scanFunctionality;
    private Boolean obligatorioBoolean;

    private Boolean listIndicator;
    private String listIndicatorText;

    private String showMinimizeOnSelectValue;

    /**
     * listGeo is a primitive that defaults to false, while listGeoRadius stays null when no radius
     * was given.
     */
    private boolean listGeo;
    private Integer listGeoRadius;



    public String getListResumenTitle() {
        return listResumenTitle;
    }

    public void setListResumenTitle(String listResumenTitle) {
        this.listResumenTitle = listResumenTitle;
    }

    public Integer getListGeoRadius() {
        return listGeoRadius;
    }

    public void setListGeoRadius(Integer listGeoRadius) {
        this.listGeoRadius = listGeoRadius;
    }

    public boolean isListGeo() {
        return listGeo;
    }

    public void setListGeo(boolean listGeo) {
        this.listGeo = listGeo;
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

    public int getList_id() {
        return list_id;
    }

    public void setList_id(int list_id) {
        this.list_id = list_id;
    }

    public int getList_posicion() {
        return list_posicion;
    }

    public void setList_posicion(int list_posicion) {
        this.list_posicion = list_posicion;
    }

    public int getList_tipo() {
        return list_tipo;
    }

    public void setList_tipo(int list_tipo) {
        this.list_tipo = list_tipo;
    }

    public int getList_multiple() {
        return list_multiple;
    }

    public void setList_multiple(int list_multiple) {
        this.list_multiple = list_multiple;
    }

    public String getList_titulo() {
        return list_titulo;
    }

    public void setList_titulo(String list_titulo) {
        this.list_titulo = list_titulo;
    }

    public int getObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(int obligatorio) {
        this.obligatorio = obligatorio;
    }

    public Boolean getObligatorioBoolean() {
        return obligatorioBoolean;
    }

    public void setObligatorioBoolean(Boolean obligatorioBoolean) {
        this.obligatorioBoolean = obligatorioBoolean;
    }

    public ArrayList<NtFormListSonsResponse> getHijo() {
        return hijo;
    }

    public void setHijo(ArrayList<NtFormListSonsResponse> hijo) {
        this.hijo = hijo;
    }

    public NtFormListSonsResponse getHijoMayor() {
        return hijoMayor;
    }

    public void setHijoMayor(NtFormListSonsResponse hijoMayor) {
        this.hijoMayor = hijoMayor;
    }

    public ArrayList<Item> getItem() {
        return item;
    }

    public void setItem(ArrayList<Item> item) {
        this.item = item;
    }

    public ArrayList<FormListAllItemsResponse> getAllItems() {
        return allItems;
    }

    public void setAllItems(ArrayList<FormListAllItemsResponse> allItems) {
        this.allItems = allItems;
    }

    public Boolean getListReusableResponse() {
        return listReusableResponse;
    }

    public void setListReusableResponse(Boolean listReusableResponse) {
        this.listReusableResponse = listReusableResponse;
    }

    public Boolean getListHidden() {
        return listHidden;
    }

    public void setListHidden(Boolean listHidden) {
        this.listHidden = listHidden;
    }

    public String getListValue() {
        return listValue;
    }

    public void setListValue(String listValue) {
        this.listValue = listValue;
    }

    public Boolean getListUserInteraction() {
        return listUserInteraction;
    }

    public void setListUserInteraction(Boolean listUserInteraction) {
        this.listUserInteraction = listUserInteraction;
    }

    public Boolean getListSendResponse() {
        // An unset flag reads as true, so only an explicit false turns it off; the field itself
        // stays null, and setListSendResponse(null) restores the default.
        return (listSendResponse == null) ? true : listSendResponse;
    }

    public void setListSendResponse(Boolean listSendResponse) {
        this.listSendResponse = listSendResponse;
    }

    public Boolean getListIndicator() {
        return listIndicator;
    }

    public void setListIndicator(Boolean listIndicator) {
        this.listIndicator = listIndicator;
    }

    public String getListIndicatorText() {
        return listIndicatorText;
    }

    public void setListIndicatorText(String listIndicatorText) {
        this.listIndicatorText = listIndicatorText;
    }

    public String getShowMinimizeOnSelectValue() {
        return showMinimizeOnSelectValue;
    }

    public void setShowMinimizeOnSelectValue(String showMinimizeOnSelectValue) {
        this.showMinimizeOnSelectValue = showMinimizeOnSelectValue;
    }

    public String getScanFunctionality() {
        return scanFunctionality;
    }

    public void setScanFunctionality(String scanFunctionality) {
        this.scanFunctionality = scanFunctionality;
    }
}
