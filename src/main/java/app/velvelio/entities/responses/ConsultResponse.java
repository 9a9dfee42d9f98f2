package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * One row of the consult result sent back with a submitted answer: a column name and its value.
 * " | " in the value separates lines.
 */
@JacksonXmlRootElement
public class ConsultResponse {

    private String colname;
    private String value;

    public String getColname() {
        return colname;
    }

    public String getValue() {
        return value;
    }
}
