/*
 * Holds the current session's details: session token and id, platform, app and app version, phone
 * model and OS version, creation and last-request times as Strings, and an envioInfo value. Three
 * getters replace a null field with fixed text. getApp uses "VelveLio", and getPhone and
 * getPhoneOsVersion use "Sin información". Their setters store nulls as given.
 */
package app.velvelio.entities.database;

public class Session extends BaseEntity {
    protected String currentSession;
    protected Integer sessionId;
    protected String platform;
    protected String appVersion;
    protected String createdAt;
    /**
     * An Integer, so it may be null; this class gives it no default.
     */
    protected Integer envioInfo;
    /**
     * Kept as a String, so comparing or ordering requests needs parsing elsewhere.
     */
    protected String dateOfLastRequest;
    protected String app;
    protected String phone;
    protected String phoneOsVersion;

    public Session() {}

    public Integer getEnvioInfo() {
        return envioInfo;
    }

    public void setEnvioInfo(Integer envioInfo) {
        this.envioInfo = envioInfo;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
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

    public String getDateOfLastRequest() { return dateOfLastRequest; }

    public void setDateOfLastRequest(String dateOfLastRequest) {
        this.dateOfLastRequest = dateOfLastRequest;
    }

    public String getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(String currentSession) {
        this.currentSession = currentSession;
    }

    /**
     * Never returns null; a null app falls back to "VelveLio". An empty string is returned
     * unchanged.
     */
    public String getApp() {
        return app == null ? "VelveLio" : app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getPhone() {
        // Falls back the same way getApp does, but to "Sin información". An empty phone is
        // returned unchanged, and the field itself stays null.
        return phone == null ? "Sin información" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneOsVersion() {
        // Uses the same fallback text as getPhone, with the same handling of empty and null
        // values.
        return phoneOsVersion == null ? "Sin información" : phoneOsVersion;
    }

    public void setPhoneOsVersion(String phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }
}
