/*
 * Models a service with title, hash, icon and icon URL, the forms it offers, and optional form
 * groups and top button. It is a Serializable Jackson bean whose keys follow the accessor names,
 * and toString returns the title.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;
import java.util.List;

@JacksonXmlRootElement
public class Service implements Serializable {

    private List<Form> forms;
    /**
     * The four strings share one declaration, but each keeps its own accessor pair and serialized
     * key, such as service_title.
     */
    private String service_title, service_hash, service_icon, service_icon_url;
    /**
     * Form groups and the top button stay null unless set; nothing here creates defaults.
     */
    private NtFormGroups ntFormGroups;
    private TopButtonToLoadUrl topButtonToLoadUrl;

    public Service() {
    }

    public NtFormGroups getNtFormGroups() {
        return ntFormGroups;
    }

    public void setNtFormGroups(NtFormGroups ntFormGroups) {
        this.ntFormGroups = ntFormGroups;
    }

    /**
     * Fills only the four strings; forms, form groups and the top button remain null.
     */
    public Service(String service_title, String service_hash,
                   String service_icon, String service_icon_url) {
        this.service_title = service_title;
        this.service_hash = service_hash;
        this.service_icon = service_icon;
        this.service_icon_url = service_icon_url;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    public String getService_hash() {
        return service_hash;
    }

    public void setService_hash(String service_hash) {
        this.service_hash = service_hash;
    }

    public String getService_icon() {
        return service_icon;
    }

    public void setService_icon(String service_icon) {
        this.service_icon = service_icon;
    }

    public String getService_icon_url() {
        return service_icon_url;
    }

    public void setService_icon_url(String service_icon_url) {
        this.service_icon_url = service_icon_url;
    }


    public List<Form> getForms() {
        // Returns the stored list itself, so a caller changing it changes this service; null when
        // never set.
        return this.forms;
    }

    public void setForms(List<Form> forms) {
        this.forms = forms;
    }

    @Override
    public String toString() {
        // Returns the title, which may be null, as on a Service built with the empty constructor.
        return getService_title();
    }

    public TopButtonToLoadUrl getTopButtonToLoadUrl() {
        return topButtonToLoadUrl;
    }

    public void setTopButtonToLoadUrl(TopButtonToLoadUrl topButtonToLoadUrl) {
        this.topButtonToLoadUrl = topButtonToLoadUrl;
    }
}
