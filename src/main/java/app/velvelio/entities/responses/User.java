/*
 * Holds one user's data as a mutable bean that Jackson can read and write, including as XML
 * through the root-element annotation. Every field is reached only through its getter and setter,
 * which store and return values unchanged, so Jackson finds the properties from these accessor
 * names. The one derived accessor, getFullPathPhoto, builds an absolute photo address from the
 * photo field and a system property, and it is kept out of serialized output.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

/**
 * With no element name given, Jackson's XML module uses the class's simple name as the root
 * element, so renaming the class changes the XML root.
 */
@JacksonXmlRootElement
public class User {

    private String app;
    private String name;
    private String lastname;
    private String phone;
    private String email;
    private String username;
    private String image;
    private String dateIncorporation;
    private String lastAccess;
    private String run;
    private String userType;
    private String photo;
    private String newPass;
    private String currentPass;
    private String versionApp;
    private String screenSize;
    private String phoneModel;
    private String versionOS;
    private String inicioTrack;
    private String finTrack;
    private String trackInterval;
    private String trackingSettings;
    /**
     * Both indicator lists stay null until they are set. Their getters return the stored list
     * itself, so a caller that changes the returned list changes this object's list.
     */
    private List<NwAppIndicators> nwAppIndicators;
    private List<NwContentIndicators> nwContentIndicators;
    /**
     * As a primitive boolean this is false when the input leaves it out, so an absent value and an
     * explicit false look the same.
     */
    private boolean useStructFileSystemApp;
    private String backupAppDb;

    public String getTrackInterval() {
        return trackInterval;
    }

    public void setTrackInterval(String trackInterval) {
        this.trackInterval = trackInterval;
    }

    public String getInicioTrack() {
        return inicioTrack;
    }

    public void setInicioTrack(String inicioTrack) {
        this.inicioTrack = inicioTrack;
    }

    public String getFinTrack() {
        return finTrack;
    }

    public String getTrackingSettings() {
        return trackingSettings;
    }

    public void setTrackingSettings(String trackingSettings) {
        this.trackingSettings = trackingSettings;
    }

    public void setFinTrack(String finTrack) {
        this.finTrack = finTrack;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDateIncorporation() {
        return dateIncorporation;
    }

    public void setDateIncorporation(String dateIncorporation) {
        this.dateIncorporation = dateIncorporation;
    }

    public String getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
    }

    public String getRun() {
        return run;
    }

    public void setRun(String run) {
        this.run = run;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNewPass() {
        return newPass;
    }

    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }

    public String getCurrentPass() {
        return currentPass;
    }

    public void setCurrentPass(String currentPass) {
        this.currentPass = currentPass;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getVersionOS() {
        return versionOS;
    }

    public void setVersionOS(String versionOS) {
        this.versionOS = versionOS;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    /**
     * Without this annotation Jackson would treat the getter as a property named fullPathPhoto and
     * write it out with the other fields.
     */
    @JsonIgnore
    public String getFullPathPhoto() {
        // The local variable shadows the field, so the prefix is added only to the returned value
        // and the stored photo is left unchanged. The photo must be set first, because calling
        // startsWith on null throws NullPointerException.
        String photo = getPhoto();

        // A value that already starts with "https" is returned as it is. Any other value gets the
        // base put in front with no separator, so the base must end with a slash: with the
        // property unset, "a1.jpg" becomes the default base followed directly by "a1.jpg". The
        // property is read on every call, so changing it affects later calls.
        if (!photo.startsWith("https"))
            photo = System.getProperty("velvelio.photo_url", "https://media.example/photos/") + photo;

        return photo;
    }

    public List<NwAppIndicators> getNwAppIndicators() {
        return nwAppIndicators;
    }

    public void setNwAppIndicators(List<NwAppIndicators> nwAppIndicators) {
        this.nwAppIndicators = nwAppIndicators;
    }

    public List<NwContentIndicators> getNwContentIndicators() {
        return nwContentIndicators;
    }

    public void setNwContentIndicators(List<NwContentIndicators> nwContentIndicators) {
        this.nwContentIndicators = nwContentIndicators;
    }

    public boolean isUseStructFileSystemApp() {
        return useStructFileSystemApp;
    }

    public void setUseStructFileSystemApp(boolean useStructFileSystemApp) {
        this.useStructFileSystemApp = useStructFileSystemApp;
    }

    public String getBackupAppDb() {
        return backupAppDb;
    }

    public void setBackupAppDb(String backupAppDb) {
        this.backupAppDb = backupAppDb;
    }
}
