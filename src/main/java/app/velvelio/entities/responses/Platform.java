/*
 * Models a platform with a title, hash, icon URL, signature and a list of Category objects, each
 * holding forms. getForms flattens the forms of all categories into one list and is excluded from
 * serialization, so only categorys carries the forms on the wire.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * une PlatformForm se subdivide en Categorys, y cada una de esas Categorys
 * contiene una lista de Forms con los mismo token platformcategory, o tag, para que
 * sea mostrada en la carpeta de su correspondiente Categoria
 */
@JacksonXmlRootElement
public class Platform {

    private List<Category> categorys;

    private String platform_titulo;
    private String platform_hash;
    private String platform_icon_url;
    private String platform_signature;

    public Platform() {

    }

    /**
     * Sets only title, hash and icon URL; signature and categorys stay null.
     */
    public Platform(String platform_titulo,
                    String platform_hash,
                    String platform_icon_url) {
        this.platform_titulo = platform_titulo;
        this.platform_hash = platform_hash;
        this.platform_icon_url = platform_icon_url;
    }

    public String getPlatform_titulo() {
        return platform_titulo;
    }

    public void setPlatform_titulo(String platform_titulo) {
        this.platform_titulo = platform_titulo;
    }

    public String getPlatform_hash() {
        return platform_hash;
    }

    public void setPlatform_hash(String platform_hash) {
        this.platform_hash = platform_hash;
    }

    public String getPlatform_icon_url() {
        return platform_icon_url;
    }

    public void setPlatform_icon_url(String platform_icon_url) {
        this.platform_icon_url = platform_icon_url;
    }

    public String getPlatform_signature() {
        return platform_signature;
    }

    public void setPlatform_signature(String platform_signature) {
        this.platform_signature = platform_signature;
    }

    public List<Category> getCategorys() {
        return this.categorys;
    }

    public void setCategorys(List<Category> categorys) {
        this.categorys = categorys;
    }

    @JsonIgnore
    public List<Form> getForms() {
        // A new list is built on every call, so adding to or removing from it leaves the
        // categories unchanged.
        List<Form> forms = new ArrayList<>();
        // With no categories set, an empty list comes back rather than null.
        if (getCategorys() == null) {
            return forms;
        }

        // Forms keep category order: categories with 2 and 3 forms give a 5-element list with the
        // first category's forms first. A category whose getForms returns null makes addAll throw
        // NullPointerException.
        for (Category category : getCategorys()) {
            forms.addAll(category.getForms());
        }
        return forms;
    }

    @JsonIgnore
    @Override
    public String toString() {
        // Returns the title, which is null on a Platform built with the empty constructor.
        return getPlatform_titulo();
    }
}
