/*
 * Bundles a user's session data into one object: a token, profile and menu, plus lists of
 * campaigns, forms, form responses, messages, notifications, cached documents and form-group
 * links. The class is marked as an XML root for Jackson. Each data member is a public field with a
 * matching getter and setter, so callers may use either. The three sync timestamps are the
 * exception: they are private and reachable only through their accessors. Nothing is validated or
 * copied, so setters store the reference they are given, and any list never set stays null.
 */
package app.velvelio.entities;

import app.velvelio.entities.database.CacheDocuments;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.FormGroupResponseFormResponse;
import app.velvelio.entities.database.Formulario;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.Mensajes;
import app.velvelio.entities.database.Menu;
import app.velvelio.entities.database.Notificaciones;
import app.velvelio.entities.database.Profile;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

/**
 * No localName is given in the annotation, so Jackson's default decides the root element name.
 */
@JacksonXmlRootElement
public class BackupDAO
{
    public String token;
    public Profile profile;
    public Menu menu;
    /**
     * These lists have no initializer, so they start as null rather than empty; code that iterates
     * them must check for null unless a setter has run.
     */
    public List<Campaign> campaignCollection;
    public List<Formulario> formularioCollection;
    public List<FormularioRespuesta> formularioRespuestaCollection;
    public List<Mensajes> mensajesCollection;
    public List<Notificaciones> notificacionesCollection;
    public List<CacheDocuments> cacheDocumentsCollection;


    // CACHE DE SINCRONIZACION
    private long lastFormSyncTime = 0;
    /**
     * All three sync times start at 0 until a setter changes them. Because they are private,
     * Jackson sees them only through the public get/set pairs it detects by name.
     */
    private long lastMessagesSyncTime = 0;
    private long lastResponsesSyncTime = 0;
    /**
     * Like the lists above, these have no initializer and stay null until set.
     */
    public List<CampaignFormGroup> ntCampaignFormGroup;
    public List<FormGroupResponse> ntFormGroupResponse ;
    public List<FormGroupResponseFormResponse> ntFormGroupResponseFormResponse ;

    /**
     * Returns 0 if setLastFormSyncTime was never called.
     */
    public long getLastFormSyncTime()
    {
        return lastFormSyncTime;
    }

    public long getLastMessagesSyncTime()
    {
        return lastMessagesSyncTime;
    }

    public long getLastResponsesSyncTime()
    {
        return lastResponsesSyncTime;
    }

    public String getToken()
    {
        return token;
    }

    /**
     * Stores the token as given; null is accepted.
     */
    public void setToken(String token)
    {
        this.token = token;
    }


    public List<CacheDocuments> getCacheDocumentsCollection()
    {
        return cacheDocumentsCollection;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this object, and
     * the reverse.
     */
    public void setCacheDocumentsCollection(List<CacheDocuments> cacheDocumentsCollection)
    {
        this.cacheDocumentsCollection = cacheDocumentsCollection;
    }

    public List<Campaign> getCampaignCollection()
    {
        return campaignCollection;
    }

    public void setCampaignCollection(List<Campaign> campaignCollection)
    {
        this.campaignCollection = campaignCollection;
    }

    public List<Formulario> getFormularioCollection()
    {
        return formularioCollection;
    }

    public void setFormularioCollection(List<Formulario> formularioCollection)
    {
        this.formularioCollection = formularioCollection;
    }

    public List<FormularioRespuesta> getFormularioRespuestaCollection()
    {
        return formularioRespuestaCollection;
    }

    public void setFormularioRespuestaCollection(List<FormularioRespuesta> formularioRespuestaCollection)
    {
        this.formularioRespuestaCollection = formularioRespuestaCollection;
    }

    public List<Mensajes> getMensajesCollection()
    {
        return mensajesCollection;
    }

    public void setMensajesCollection(List<Mensajes> mensajesCollection)
    {
        this.mensajesCollection = mensajesCollection;
    }

    public Menu getMenu()
    {
        return menu;
    }

    public void setMenu(Menu menu)
    {
        this.menu = menu;
    }

    public List<Notificaciones> getNotificacionesCollection()
    {
        return notificacionesCollection;
    }

    public void setNotificacionesCollection(List<Notificaciones> notificacionesCollection)
    {
        this.notificacionesCollection = notificacionesCollection;
    }

    public Profile getProfile()
    {
        return profile;
    }

    public void setProfile(Profile profile)
    {
        this.profile = profile;
    }

    /**
     * Stores any long, including 0 or negative values; no check against the previous time is made.
     */
    public void setLastFormSyncTime(long lastFormSyncTime)
    {
        this.lastFormSyncTime = lastFormSyncTime;
    }

    public void setLastMessagesSyncTime(long lastMessagesSyncTime)
    {
        this.lastMessagesSyncTime = lastMessagesSyncTime;
    }

    public void setLastResponsesSyncTime(long lastResponsesSyncTime)
    {
        this.lastResponsesSyncTime = lastResponsesSyncTime;
    }

    /**
     * Returns null unless setNtCampaignFormGroup was called or the field was assigned directly.
     */
    public List<CampaignFormGroup> getNtCampaignFormGroup()
    {
        return ntCampaignFormGroup;
    }

    public void setNtCampaignFormGroup(List<CampaignFormGroup> ntCampaignFormGroup)
    {
        this.ntCampaignFormGroup = ntCampaignFormGroup;
    }

    public List<FormGroupResponse> getNtFormGroupResponse()
    {
        return ntFormGroupResponse;
    }

    public void setNtFormGroupResponse(List<FormGroupResponse> ntFormGroupResponse)
    {
        this.ntFormGroupResponse = ntFormGroupResponse;
    }

    public List<FormGroupResponseFormResponse> getNtFormGroupResponseFormResponse()
    {
        return ntFormGroupResponseFormResponse;
    }

    public void setNtFormGroupResponseFormResponse(List<FormGroupResponseFormResponse> ntFormGroupResponseFormResponse)
    {
        this.ntFormGroupResponseFormResponse = ntFormGroupResponseFormResponse;
    }
}
