package app.velvelio.entities.responses;

import java.io.Serializable;

/**
 * An answer carried from a parent form into a child form of a visit: the element id, its kind
 * (tipo 1 list, 2 input, 3 choice, 4 choice option) and the answered value. Passed between
 * activities as a serializable extra.
 */
public class PadreHijoVisita implements Serializable {

    private int id;
    private int tipo;
    private String valor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * For ids that come as text, such as ntTableId of the form-group common elements.
     */
    public void setId(String id) {
        this.id = Integer.parseInt(id);
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
