/*
 * Holds one indicator as an id and value pair of strings, with an empty constructor for Jackson
 * and a two-argument one for direct building.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * If multiple NwAppIndicator - like weatherCity, so on- then there will
 * multiple NwAppIndicators -> filled with indicator's content.
 */
@JacksonXmlRootElement
public class NwAppIndicators {

    private String nwAppIndicatorId;
    /**
     * The value is kept as text whatever the indicator holds, so callers convert it themselves.
     */
    private String nwAppIndicatorValue;

    public NwAppIndicators() {

    }

    /**
     * Takes the id first, then the value; both are String, so swapped arguments still compile.
     */
    public NwAppIndicators(String nwAppIndicatorId, String nwAppIndicatorValue) {

        this.nwAppIndicatorId = nwAppIndicatorId;
        this.nwAppIndicatorValue = nwAppIndicatorValue;
    }

    public String getNwAppIndicatorId() {
        return nwAppIndicatorId;
    }

    public void setNwAppIndicatorId(String nwAppIndicatorId) {
        this.nwAppIndicatorId = nwAppIndicatorId;
    }

    public String getNwAppIndicatorValue() {
        return nwAppIndicatorValue;
    }

    public void setNwAppIndicatorValue(String nwAppIndicatorValue) {
        this.nwAppIndicatorValue = nwAppIndicatorValue;
    }
}
