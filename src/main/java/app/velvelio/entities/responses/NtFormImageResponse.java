/*
 * Holds one media element of a form, with type, position, indicator and dependency data set
 * through plain accessors. Two derived getters build values from imageUrl: one turns a relative
 * path into a full address, and one pulls a video id out of a link. Both are marked JsonIgnore, so
 * Jackson does not write them out as properties.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
@SuppressWarnings("unused")
public class NtFormImageResponse extends NtFormObject{

    /**
     * These codes are not referenced inside the class, and imageType defaults to 0, so an element
     * whose type was never set matches IMAGE.
     */
    public static final int IMAGE = 0;
    public static final int KML = 1;
    public static final int VIDEO = 2;          //Youtube
    public static final int DOCUMENTO_DOC = 3;
    public static final int DOCUMENTO_XLS = 4;
    public static final int DOCUMENTO_PDF = 5;

    /**
     * imageId is boxed and may be null, while the int position fields default to 0 when absent.
     */
    private Integer imageId;
    private int imagePosicion;
    private int imagePosicionItem; //Posicion dentro del listitem
    private int imageType;
    private String imageUrl;
    /**
     * The Boolean flags stay null until set, so callers must check before unboxing them.
     */
    private Boolean imageIndicator;
    private String imageIndicatorText;
    private Boolean imageUserInteraction;
    private NtDependencia dependencia; //El objeto dependencia al cual pertenece
    private String imageTitle;

    /**
     * padresId and hijosId are Strings kept apart from their int counts, and nothing here checks
     * that a count agrees with its string.
     */
    private String padresId;
    private int dependenciaNumPadres;
    private String hijosId;
    private int dependenciaNumHijos;

    public NtFormImageResponse() {
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public String getHijosId() {
        return hijosId;
    }


    public void setHijosId(String hijosId) {
        this.hijosId = hijosId;
    }


    public int getImagePosicionItem() {
        return imagePosicionItem;
    }

    public void setImagePosicionItem(int imagePosicionItem) {
        this.imagePosicionItem = imagePosicionItem;
    }

    public int getDependenciaNumHijos() {
        return dependenciaNumHijos;
    }

    public void setDependenciaNumHijos(int dependenciaNumHijos) {
        this.dependenciaNumHijos = dependenciaNumHijos;
    }

    public String getPadresId() {
        return padresId;
    }

    public void setPadresId(String padresId) {
        this.padresId = padresId;
    }

    public int getDependenciaNumPadres() {
        return dependenciaNumPadres;
    }

    public void setDependenciaNumPadres(int dependenciaNumPadres) {
        this.dependenciaNumPadres = dependenciaNumPadres;
    }

    public NtDependencia getDependencia() {
        return dependencia;
    }

    public void setDependencia(NtDependencia dependencia) {
        this.dependencia = dependencia;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public int getImagePosicion() {
        return imagePosicion;
    }

    public void setImagePosicion(int imagePosicion) {
        this.imagePosicion = imagePosicion;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @JsonIgnore
    public String getFullImageUrl(){
        // A value not starting with http, such as img/a.png, gets a fixed Amazon S3 prefix, while
        // one starting with http (https included) is returned as is. A null imageUrl throws here.
        if(!this.imageUrl.startsWith("http")){
            return "https://s3.amazonaws.com/velvelio/"+this.getImageUrl();
        }else{
            return this.getImageUrl();
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonIgnore
    public String getVideoId(){
        // Everything after ?v= is returned, so watch?v=abc gives abc and ?v=abc&t=5 gives abc&t=5.
        // Without ?v=, the text after the last slash is used, so x/abc gives abc. A value with no
        // slash comes back whole, because lastIndexOf gives -1 and adding 1 starts the substring
        // at 0.
        int pos = (getImageUrl().indexOf("?v="));
        if (pos < 0) {
            return getImageUrl().substring(getImageUrl().lastIndexOf('/') + 1);
        }
        return  getImageUrl().substring(pos+3); //Retornar el id desde desde la posicion + 3
    }

    public Boolean getImageIndicator() {
        return imageIndicator;
    }

    public void setImageIndicator(Boolean imageIndicator) {
        this.imageIndicator = imageIndicator;
    }

    public String getImageIndicatorText() {
        return imageIndicatorText;
    }

    public void setImageIndicatorText(String imageIndicatorText) {
        this.imageIndicatorText = imageIndicatorText;
    }

    public Boolean getImageUserInteraction() {
        return imageUserInteraction;
    }

    public void setImageUserInteraction(Boolean imageUserInteraction) {
        this.imageUserInteraction = imageUserInteraction;
    }

}
