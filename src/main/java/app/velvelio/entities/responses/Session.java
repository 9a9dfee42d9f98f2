/*
 * Records one app session: platform, app name and version, phone and its OS version, when the
 * session was created, when the last request was made, and a current session value. All values are
 * strings set through the eight-argument constructor or individual setters, with an empty
 * constructor for Jackson.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Session to log information off conection and app
 */
@JacksonXmlRootElement
public class Session {

    private String platform;
    private String appVersion;
    /**
     * Both timestamps are free strings; no format, and no ordering between createdAt and
     * dateOfLastRequest, is checked.
     */
    private String createdAt;
    private String dateOfLastRequest;
    private String currentSession;
    private String app;
    private String phone;
    private String phoneOsVersion;

    public Session () {

    }

    /**
     * All arguments are String, so order matters: the sixth goes to app, and swapping any two
     * still compiles.
     */
    public Session(String platform, String appVersion, String createdAt, String dateOfLastRequest,
                   String currentSession, String appName, String phone,
                   String phoneOsVersion) {
        this.platform = platform;
        this.appVersion = appVersion;
        this.createdAt = createdAt;
        this.dateOfLastRequest = dateOfLastRequest;
        this.currentSession = currentSession;
        // The parameter is appName but the field and both accessors use app, so the serialized key
        // is app, not appName.
        this.app = appName;
        this.phone = phone;
        this.phoneOsVersion = phoneOsVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDateOfLastRequest() {
        return dateOfLastRequest;
    }

    public void setDateOfLastRequest(String dateOfLastRequest) {
        this.dateOfLastRequest = dateOfLastRequest;
    }

    public String getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(String currentSession) {
        this.currentSession = currentSession;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String appName) {
        this.app = appName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public void setPhoneOsVersion(String phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }
}
