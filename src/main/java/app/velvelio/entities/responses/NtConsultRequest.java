/*
 * Pairs an int consult_input_id with a text response, and a missing id reads as 0. @JsonRootName
 * supplies the name consult_request for any wrapper a mapper adds around the root value.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JsonRootName("consult_request")
@JacksonXmlRootElement
public class NtConsultRequest {

    private int consult_input_id;

    private String response;

    public int getConsult_input_id() {
        return consult_input_id;
    }

    public void setConsult_input_id(int consult_input_id) {
        this.consult_input_id = consult_input_id;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
