/*
 * Holds one consult entry as a Jackson bean: an int id that reads 0 when absent, and a label
 * string that reads null when absent, each stored and returned unchanged.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement
public class NtFormConsultResponse {

    private int consulta_input_id;
    private String consulta_input_etiqueta;

    public int getConsulta_input_id() {
        return consulta_input_id;
    }

    public void setConsulta_input_id(int consulta_input_id) {
        this.consulta_input_id = consulta_input_id;
    }

    public String getConsulta_input_etiqueta() {
        return consulta_input_etiqueta;
    }

    public void setConsulta_input_etiqueta(String consulta_input_etiqueta) {
        this.consulta_input_etiqueta = consulta_input_etiqueta;
    }
}
