/*
 * Pairs a form response id with its createdAt string; through NtFormObject it also gets the
 * JSON-ignored value field, which reads as an empty string when unset.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class NtFormResponseIdList extends NtFormObject{
    private String ntFormResponseId;

    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getNtFormResponseId() {
        return ntFormResponseId;
    }

    public void setNtFormResponseId(String ntFormResponseId) {
        this.ntFormResponseId = ntFormResponseId;
    }
}
