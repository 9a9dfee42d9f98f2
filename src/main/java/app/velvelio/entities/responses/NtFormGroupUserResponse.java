/*
 * Wraps a submitted group of form responses as a Jackson bean. It holds a group token, an online
 * token, coordinates and entry and exit times as raw strings, and the list of NtFormResponseIdList
 * entries; each accessor stores or returns its field unchanged.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;

/**
 * form_user_response becomes the wrapper name when the mapper wraps root values; the empty
 * parentheses on the XML annotation set no element name.
 */
@JsonRootName("form_user_response")
@JacksonXmlRootElement()
public class NtFormGroupUserResponse {

    private String ntFormGroupsToken;
    /**
     * longitud and latitud are Strings, so binding copies them as text with no numeric check.
     */
    private String longitud;
    private String latitud;
    /**
     * Null when absent; the getter returns the stored list itself.
     */
    private ArrayList<NtFormResponseIdList> ntFormResponseIdList;
    private String createdAtUserTimeOut;
    private String createdAtUserTimeIn;
    private String formGroupOnlineToken;

    public String getCreatedAtUserTimeIn() {
        return createdAtUserTimeIn;
    }

    public void setCreatedAtUserTimeIn(String createdAtUserTimeIn) {
        this.createdAtUserTimeIn = createdAtUserTimeIn;
    }

    public String getCreatedAtUserTimeOut() {
        return createdAtUserTimeOut;
    }

    public void setCreatedAtUserTimeOut(String createdAtUserTimeOut) {
        this.createdAtUserTimeOut = createdAtUserTimeOut;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getNtFormGroupsToken() {
        return ntFormGroupsToken;
    }

    public void setNtFormGroupsToken(String ntFormGroupsToken) {
        this.ntFormGroupsToken = ntFormGroupsToken;
    }

    public ArrayList<NtFormResponseIdList> getNtFormResponseIdList() {
        return ntFormResponseIdList;
    }

    public void setNtFormResponseIdList(ArrayList<NtFormResponseIdList> ntFormResponseIdList) {
        this.ntFormResponseIdList = ntFormResponseIdList;
    }

    public String getFormGroupOnlineToken() {
        return formGroupOnlineToken;
    }

    public void setFormGroupOnlineToken(String formGroupOnlineToken) {
        this.formGroupOnlineToken = formGroupOnlineToken;
    }
}
