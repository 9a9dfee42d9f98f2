/*
 * Describes one child common element as three strings: a table name, a table id kept as text, and
 * a form token.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement
public class NtFormGroupsCommonElementsSon implements Serializable {

    private String ntTable;
    /**
     * The id is stored as text, unlike the Integer in the parent class, and nothing here parses
     * it.
     */
    private String ntTableId;
    private String ntFormToken;

    public String getNtTable() {
        return ntTable;
    }

    public void setNtTable(String ntTable) {
        this.ntTable = ntTable;
    }

    public String getNtTableId() {
        return ntTableId;
    }

    public void setNtTableId(String ntTableId) {
        this.ntTableId = ntTableId;
    }

    public String getNtFormToken() {
        return ntFormToken;
    }

    public void setNtFormToken(String ntFormToken) {
        this.ntFormToken = ntFormToken;
    }



}
