/*
 * Carries one selected choice option as a plain Jackson bean, with every field stored and returned
 * unchanged. All values are strings except one int, and that int is excluded from JSON and XML
 * binding, so it only moves through code.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * form_choice_response is used as the wrapper name when the mapper wraps root values.
 */
@JsonRootName("form_choice_response")
@JacksonXmlRootElement
public class NtFormChoiceOptionUserResponse {

    private String choice_option_id;
    private String choice_id;
    private String nombre;
    private String choice_option_resume_value;

    private String fechaHora;
    private String geo;

    private int dependenciaNumHijos;


    public String getChoice_option_resume_value() {
        return choice_option_resume_value;
    }

    public void setChoice_option_resume_value(String choice_option_resume_value) {
        this.choice_option_resume_value = choice_option_resume_value;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    @JsonIgnore
    public int getDependenciaNumHijos() {
        return dependenciaNumHijos;
    }

    public void setDependenciaNumHijos(int dependenciaNumHijos) {
        this.dependenciaNumHijos = dependenciaNumHijos;
    }

    public String getChoice_option_id() {
        return choice_option_id;
    }

    public void setChoice_option_id(String choice_option_id) {
        this.choice_option_id = choice_option_id;
    }

    public String getChoice_id() {
        return choice_id;
    }

    public void setChoice_id(String choice_id) {
        this.choice_id = choice_id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
