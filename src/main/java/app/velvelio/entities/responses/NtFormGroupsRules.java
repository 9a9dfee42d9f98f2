/*
 * Pairs an origin form token with a required form token as plain strings, with no check that
 * either names an existing form.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement
public class NtFormGroupsRules implements Serializable {

    /**
     * Both fields stay null until their setters run.
     */
    private String ntFormTokenOrigin;
    private String ntFormTokenRequired;

    public String getNtFormTokenOrigin() {
        return ntFormTokenOrigin;
    }

    public void setNtFormTokenOrigin(String ntFormTokenOrigin) {
        this.ntFormTokenOrigin = ntFormTokenOrigin;
    }

    public String getNtFormTokenRequired() {
        return ntFormTokenRequired;
    }

    public void setNtFormTokenRequired(String ntFormTokenRequired) {
        this.ntFormTokenRequired = ntFormTokenRequired;
    }
}
