/*
 * Pairs a message with an item id and a list id, as a Serializable bean for Jackson.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement
public class NtListResume implements Serializable {

    /**
     * The accessors mix the prefixes ntListResumen and ntListResume; serialized keys follow them
     * exactly, so the message key lacks the n the two id keys have.
     */
    private int ntListResumenItemId;
    private String ntListResumeMessage;
    /**
     * Both ids are primitive int, so a key missing from the input leaves 0.
     */
    private int ntListResumenNtListId;

    public int getNtListResumenItemId() {
        return ntListResumenItemId;
    }

    public void setNtListResumenItemId(int ntListResumenItemId) {
        this.ntListResumenItemId = ntListResumenItemId;
    }

    public String getNtListResumeMessage() {
        return ntListResumeMessage;
    }

    public void setNtListResumeMessage(String ntListResumeMessage) {
        this.ntListResumeMessage = ntListResumeMessage;
    }

    public int getNtListResumenNtListId() {
        return ntListResumenNtListId;
    }

    public void setNtListResumenNtListId(int ntListResumenNtListId) {
        this.ntListResumenNtListId = ntListResumenNtListId;
    }
}
