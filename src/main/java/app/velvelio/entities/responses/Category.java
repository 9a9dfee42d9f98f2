/*
 * Holds one category's title, hash and icon data plus the list of services under it, and getForms
 * flattens every service's forms into one list. Jackson reads and writes the category through its
 * accessors. getForms is marked ignored, so no forms property is written or expected.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JacksonXmlRootElement
public class Category {

    /**
     * Stays null until setServices is called, because the four-argument constructor doesn't set
     * it.
     */
    private List<Service> services;

    private String category_title;

    private String category_hash;

    private String category_icon;

    private String category_icon_url;

    public Category() {
    }

    public Category(String category_title, String category_hash, String category_icon, String category_icon_url) {
        this.category_title = category_title;
        this.category_hash = category_hash;
        this.category_icon = category_icon;
        this.category_icon_url = category_icon_url;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public String getCategory_hash() {
        return category_hash;
    }

    public void setCategory_hash(String category_hash) {
        this.category_hash = category_hash;
    }

    public String getCategory_icon() {
        return category_icon;
    }

    public void setCategory_icon(String category_icon) {
        this.category_icon = category_icon;
    }

    public String getCategory_icon_url() {
        return category_icon_url;
    }

    public void setCategory_icon_url(String category_icon_url) {
        this.category_icon_url = category_icon_url;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    /**
     * Builds a new list on each call by appending each service's forms in service order; for
     * example, services holding 2 and 3 forms give 5 entries. A null services list yields an empty
     * list. Changing the returned list changes no service, though the Form objects themselves are
     * shared.
     */
    @JsonIgnore
    public Collection<? extends Form> getForms() {

        List<Form> forms = new ArrayList<>();

        if (getServices() == null) {
            return forms;
        }

        for( Service s: getServices()){

            forms.addAll( s.getForms() );

        }

        return forms;

    }

    /**
     * Returns the title alone, so lists and logs show the category by its title; the result is
     * null when no title was set.
     */
    @Override
    public String toString() {
        return this.getCategory_title();
    }
}
