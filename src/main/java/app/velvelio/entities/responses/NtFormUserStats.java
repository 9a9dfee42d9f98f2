package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Las estadisticas del usuario
 */
@JacksonXmlRootElement
public class NtFormUserStats {

    /**
     * Both dates are plain strings; their format is not checked here, and either may be null if
     * never set.
     */
    private String formEntryDate; //La fecha de inicicio/ingreso para completar el formulario
    private String formResponseDate; //La fecha que se requiere tomar en cuenta para computar la respuesta


    public String getFormEntryDate() {
        return formEntryDate;
    }

    public void setFormEntryDate(String formEntryDate) {
        this.formEntryDate = formEntryDate;
    }

    public String getFormResponseDate() {
        return formResponseDate;
    }

    public void setFormResponseDate(String formResponseDate) {
        this.formResponseDate = formResponseDate;
    }
}
