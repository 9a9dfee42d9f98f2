/*
 * Wraps a list of PadreHijoVisita entries as one Serializable object whose only property is
 * listaPadreHijo.
 */
package app.velvelio.entities.responses;

import java.io.Serializable;
import java.util.List;

public class PadreHijoVisitas implements Serializable {

    public List<PadreHijoVisita> listaPadreHijo;

    public List<PadreHijoVisita> getListaPadreHijo() {
        return listaPadreHijo;
    }

    public void setListaPadreHijo(List<PadreHijoVisita> listaPadreHijo) {
        this.listaPadreHijo = listaPadreHijo;
    }
}
