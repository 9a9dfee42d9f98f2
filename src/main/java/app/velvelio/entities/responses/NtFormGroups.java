/*
 * Holds one form group as a plain data bean that Jackson can map to an XML root element, and that
 * implements Serializable, as do the element classes of all its lists. Its lists carry the group's
 * form entries, its parent common elements (each with its own child list) and its rules pairing
 * two form tokens. Nothing here links or validates the entries, and they refer to one another only
 * through the token strings they carry.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;
import java.util.List;

@JacksonXmlRootElement
public class NtFormGroups implements Serializable {

    /**
     * Both short flags default to 0, so an absent value reads the same as an explicit 0.
     */
    private short borrador;
    private short online;
    /**
     * Each list is null until its setter runs, and its getter returns that same list rather than a
     * copy, so callers must check for null and any edit they make changes this object.
     */
    private List<NtFormGroupsForms> ntFormGroupsFormsList;
    private List<NtFormGroupsCommonElementsFather> ntFormGroupsCommonElementsFatherList;
    private String name;
    private String description;
    private String token;
    private List<NtFormGroupsRules> ntFormGroupsRulesList;

    public short getBorrador() {
        return borrador;
    }

    public void setBorrador(short borrador) {
        this.borrador = borrador;
    }

    public short getOnline() {
        return online;
    }

    public void setOnline(short online) {
        this.online = online;
    }

    public List<NtFormGroupsForms> getNtFormGroupsFormsList() {
        return ntFormGroupsFormsList;
    }

    public void setNtFormGroupsFormsList(List<NtFormGroupsForms> ntFormGroupsFormsList) {
        this.ntFormGroupsFormsList = ntFormGroupsFormsList;
    }

    public List<NtFormGroupsCommonElementsFather> getNtFormGroupsCommonElementsFatherList() {
        return ntFormGroupsCommonElementsFatherList;
    }

    public void setNtFormGroupsCommonElementsFatherList(List<NtFormGroupsCommonElementsFather> ntFormGroupsCommonElementsFatherList) {
        this.ntFormGroupsCommonElementsFatherList = ntFormGroupsCommonElementsFatherList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<NtFormGroupsRules> getNtFormGroupsRulesList() {
        return ntFormGroupsRulesList;
    }

    public void setNtFormGroupsRulesList(List<NtFormGroupsRules> ntFormGroupsRulesList) {
        this.ntFormGroupsRulesList = ntFormGroupsRulesList;
    }

}
