/*
 * Describes one list item with a geographic position: the item id, its list, an option name,
 * latitude, longitude and a radius. It is a Serializable Jackson bean whose keys follow the long
 * prefixed accessor names.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Items de la lista con su info GEO
 */
@JacksonXmlRootElement
public class NtListItemGeo implements Serializable {

    /**
     * Every field carries the ntListItemGeo prefix, so each serialized key does too, and incoming
     * data must use these exact names.
     */
    private String ntListItemGeoListItemId;
    /**
     * Latitude and longitude stay as strings, so any distance check against the radius has to
     * parse them first.
     */
    private String ntListItemGeoLatitud;
    private String ntListItemGeoLongitud;
    private String ntListItemGeoList;
    private String ntListItemGeoOptionName;
    /**
     * Integer rather than int, so a missing radius deserializes to null, not 0.
     */
    private Integer ntListItemGeoRadio; //El radio en el cual la posicion actual puede estar dentro


    public String getNtListItemGeoListItemId() {
        return ntListItemGeoListItemId;
    }

    public void setNtListItemGeoListItemId(String ntListItemGeoListItemId) {
        this.ntListItemGeoListItemId = ntListItemGeoListItemId;
    }

    public String getNtListItemGeoLatitud() {
        return ntListItemGeoLatitud;
    }

    public void setNtListItemGeoLatitud(String ntListItemGeoLatitud) {
        this.ntListItemGeoLatitud = ntListItemGeoLatitud;
    }

    public String getNtListItemGeoLongitud() {
        return ntListItemGeoLongitud;
    }

    public void setNtListItemGeoLongitud(String ntListItemGeoLongitud) {
        this.ntListItemGeoLongitud = ntListItemGeoLongitud;
    }

    public String getNtListItemGeoList() {
        return ntListItemGeoList;
    }

    public void setNtListItemGeoList(String ntListItemGeoList) {
        this.ntListItemGeoList = ntListItemGeoList;
    }

    public String getNtListItemGeoOptionName() {
        return ntListItemGeoOptionName;
    }

    public void setNtListItemGeoOptionName(String ntListItemGeoOptionName) {
        this.ntListItemGeoOptionName = ntListItemGeoOptionName;
    }

    public Integer getNtListItemGeoRadio() {
        return ntListItemGeoRadio;
    }

    public void setNtListItemGeoRadio(Integer ntListItemGeoRadio) {
        this.ntListItemGeoRadio = ntListItemGeoRadio;
    }

}
