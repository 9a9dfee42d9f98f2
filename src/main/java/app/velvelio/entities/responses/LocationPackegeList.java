/*
 * Wraps a list of LocationPackageName entries under the items property, so Jackson can read or
 * write them as one root value.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement
public class LocationPackegeList {

    private List<LocationPackageName> items;

    public List<LocationPackageName> getItems() {
        return items;
    }

    public void setItems(List<LocationPackageName> items) {
        this.items = items;
    }
}
