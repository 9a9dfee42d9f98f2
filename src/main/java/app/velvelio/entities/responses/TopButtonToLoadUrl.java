/*
 * Describes a button that loads a URL, with a web title and two flags, addNwAuth and
 * addLocationPermission, as a Serializable Jackson bean.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement
public class TopButtonToLoadUrl implements Serializable {

    private String url;
    /**
     * Primitive booleans default to false, so a payload that omits either flag leaves it off.
     */
    private boolean addNwAuth;
    private boolean addLocationPermission;
    private String webtitle;

    public TopButtonToLoadUrl() {
    }

    public String getWebtitle() {
        return webtitle;
    }

    public void setWebtitle(String webtitle) {
        this.webtitle = webtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The is-prefixed getters give the keys addNwAuth and addLocationPermission.
     */
    public boolean isAddNwAuth() {
        return addNwAuth;
    }

    public void setAddNwAuth(boolean addNwAuth) {
        this.addNwAuth = addNwAuth;
    }

    public boolean isAddLocationPermission() {
        return addLocationPermission;
    }

    public void setAddLocationPermission(boolean addLocationPermission) {
        this.addLocationPermission = addLocationPermission;
    }
}
