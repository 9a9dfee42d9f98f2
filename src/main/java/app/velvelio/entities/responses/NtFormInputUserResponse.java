package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

/**
 * The root name form_input_response applies wherever Jackson uses a root name, and it does not
 * follow the class name.
 */
@JsonRootName("form_input_response")
@JacksonXmlRootElement
/** @noinspection FieldCanBeLocal*/
public class NtFormInputUserResponse {

    private String input_id;
    private String input_respuesta;
    private String listResumenTitle; //Variable que tiene el title del list item
    private boolean hasFile = false;
	private List<ImageObjectKey> listImages;
	
    public NtFormInputUserResponse() {

    }

    public String getInput_id() {
        return input_id;
    }

    public void setInput_id(String input_id) {
        this.input_id = input_id;
    }

    public String getInput_respuesta() {
        return input_respuesta;
    }

    public void setInput_respuesta(String input_respuesta) {
        this.input_respuesta = input_respuesta;
    }

    public String getListResumenTitle() {
        return listResumenTitle;
    }

    public void setListResumenTitle(String listResumenTitle) {
        this.listResumenTitle = listResumenTitle;
    }

    /**
     * Jackson ignores this derived value. When hasFile is false the check stops early, so
     * input_respuesta may be null. When hasFile is true it must not be null. A value starting with
     * "http" or "velvelio/user_upload/" gives true, and "/sdcard/a.jpg" gives false.
     */
    @JsonIgnore
    public boolean isUploaded() {
        return hasFile && (
	            (input_respuesta.startsWith("http") || input_respuesta.startsWith("velvelio/user_upload/"))
        );
    }

    public void setHasFile(boolean hasFile){
        this.hasFile = hasFile;
    }

    public boolean getHasFile(){
        return hasFile;
    }

	public List<ImageObjectKey> getListImages() {
		return listImages;
	}

	public void setListImages(List<ImageObjectKey> listImages) {
		this.listImages = listImages;
	}
}
