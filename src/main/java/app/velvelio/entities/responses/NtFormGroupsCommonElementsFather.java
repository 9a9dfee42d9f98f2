/*
 * Describes one parent common element of a form group, with a table reference, a form token, an
 * action code and the list of child elements under it.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;
import java.util.List;

@JacksonXmlRootElement
public class NtFormGroupsCommonElementsFather implements Serializable {

    private String ntTable;
    /**
     * ntTableId is an Integer here but a String in the child class, so copying it between the two
     * needs a conversion.
     */
    private Integer ntTableId;
    private String ntFormToken;
    /**
     * action is a boxed Integer that stays null until set, so unboxing it into an int without a
     * check throws.
     */
    private Integer action;
    private List<NtFormGroupsCommonElementsSon> ntFormGroupsCommonElementsSonList;

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getNtTable() {
        return ntTable;
    }

    public void setNtTable(String ntTable) {
        this.ntTable = ntTable;
    }

    public Integer getNtTableId() {
        return ntTableId;
    }

    public void setNtTableId(Integer ntTableId) {
        this.ntTableId = ntTableId;
    }

    public String getNtFormToken() {
        return ntFormToken;
    }

    public void setNtFormToken(String ntFormToken) {
        this.ntFormToken = ntFormToken;
    }

    public List<NtFormGroupsCommonElementsSon> getNtFormGroupsCommonElementsSonList() {
        return ntFormGroupsCommonElementsSonList;
    }

    public void setNtFormGroupsCommonElementsSonList(List<NtFormGroupsCommonElementsSon> ntFormGroupsCommonElementsSonList) {
        this.ntFormGroupsCommonElementsSonList = ntFormGroupsCommonElementsSonList;
    }

}
