/*
 * Holds two lists of DependenciaFormulario under the keys hco and hli; each is null when absent
 * and is stored and returned as the same list object.
 */
package app.velvelio.entities.responses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement
public class NtFormDependencia {

    private List<DependenciaFormulario> hco;
    private List<DependenciaFormulario> hli;


    public List<DependenciaFormulario> getHco() {
        return hco;
    }

    public void setHco(List<DependenciaFormulario> hco) {
        this.hco = hco;
    }

    public List<DependenciaFormulario> getHli() {
        return hli;
    }

    public void setHli(List<DependenciaFormulario> hli) {
        this.hli = hli;
    }

}
