/*
 * Holds one content indicator as a date and token pair of strings, created empty by Jackson or
 * filled through the two-argument constructor.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * If multiple NwContentIndicators - like Service A, Service B, so on- then 
 * content of each indicator will be retrieved.
 */
@JacksonXmlRootElement
public class NwContentIndicators {

    /**
     * The date is free text; nothing here checks its format.
     */
    private String nwContentIndicatorDate;
    private String nwContentIndicatorToken;

    public NwContentIndicators() {
        
    }
    
    /**
     * Date comes before token; both are String, so arguments in the wrong order still compile and
     * store swapped values.
     */
    public NwContentIndicators(String nwContentIndicatorDate, String nwContentIndicatorToken) {

        this.nwContentIndicatorDate = nwContentIndicatorDate;
        this.nwContentIndicatorToken = nwContentIndicatorToken;
    }

    public String getNwContentIndicatorDate() {
        return nwContentIndicatorDate;
    }

    public void setNwContentIndicatorDate(String nwContentIndicatorDate) {
        this.nwContentIndicatorDate = nwContentIndicatorDate;
    }

    public String getNwContentIndicatorToken() {
        return nwContentIndicatorToken;
    }

    public void setNwContentIndicatorToken(String nwContentIndicatorToken) {
        this.nwContentIndicatorToken = nwContentIndicatorToken;
    }
}
