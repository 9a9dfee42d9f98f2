/*
 * Holds one choice's automatic response: the choice id, the titles of the choice and of an option,
 * a correctness value and the response text. Jackson maps each of these through its au_ accessor
 * name. The class is Serializable, and form_choice_auto_response names the wrapper used when a
 * mapper wraps root values.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JsonRootName("form_choice_auto_response")
@JacksonXmlRootElement
public class NtFormChoiceAutoResponse implements Serializable {

    /**
     * A primitive int, so a missing id reads as 0.
     */
    private int au_choice_id;
    private String au_choice_titulo;
    private String au_choice_option_titulo;
    /**
     * Stored as a String, not a boolean, so whatever text the input carries is kept unchanged and
     * callers must compare the text themselves.
     */
    private String au_correcta_incorrecta;
    private String au_respuesta;

    public int getAu_choice_id() {
        return au_choice_id;
    }

    public void setAu_choice_id(int au_choice_id) {
        this.au_choice_id = au_choice_id;
    }

    public String getAu_choice_titulo() {
        return au_choice_titulo;
    }

    public void setAu_choice_titulo(String au_choice_titulo) {
        this.au_choice_titulo = au_choice_titulo;
    }

    public String getAu_choice_option_titulo() {
        return au_choice_option_titulo;
    }

    public void setAu_choice_option_titulo(String au_choice_option_titulo) {
        this.au_choice_option_titulo = au_choice_option_titulo;
    }

    public String getAu_correcta_incorrecta() {
        return au_correcta_incorrecta;
    }

    public void setAu_correcta_incorrecta(String au_correcta_incorrecta) {
        this.au_correcta_incorrecta = au_correcta_incorrecta;
    }

    public String getAu_respuesta() {
        return au_respuesta;
    }

    public void setAu_respuesta(String au_respuesta) {
        this.au_respuesta = au_respuesta;
    }
}
