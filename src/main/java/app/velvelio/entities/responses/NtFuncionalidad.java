package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * A functionality granted to the user, e.g. "dashboards", "tasks", "view_other_sessions" or
 * "bloqueo_fake_gps_central".
 */
@JacksonXmlRootElement
public class NtFuncionalidad {

    private String nombre;

    public String getNombre() {
        return nombre;
    }
}
