/*
 * Places one form in a group by its token, with a position and two requirement values, all boxed
 * so each can be null until set.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement
public class NtFormGroupsForms implements Serializable {

    private String ntFormToken;
    /**
     * The two requirement values are separate Integers that nothing keeps in step, and either may
     * be null, so code reading them as ints must check first.
     */
    private Integer numResponsesRequired;
    private Integer responseRequired;
    private Integer ntFormPosition;

    public String getNtFormToken() {
        return ntFormToken;
    }

    public void setNtFormToken(String ntFormToken) {
        this.ntFormToken = ntFormToken;
    }

    public Integer getNumResponsesRequired() {
        return numResponsesRequired;
    }

    public void setNumResponsesRequired(Integer numResponsesRequired) {
        this.numResponsesRequired = numResponsesRequired;
    }

    public Integer getResponseRequired() {
        return responseRequired;
    }

    public void setResponseRequired(Integer responseRequired) {
        this.responseRequired = responseRequired;
    }

    public Integer getNtFormPosition() {
        return ntFormPosition;
    }

    public void setNtFormPosition(Integer ntFormPosition) {
        this.ntFormPosition = ntFormPosition;
    }

}
