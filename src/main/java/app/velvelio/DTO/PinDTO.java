package app.velvelio.DTO;

/**
 * A PIN of an input together with the list title and item text that it requires.
 */
public class PinDTO {

    private String pin;
    private String nombreTituloLista;
    private String nombreTextoListaItem;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getNombreTituloLista() {
        return nombreTituloLista;
    }

    public void setNombreTituloLista(String nombreTituloLista) {
        this.nombreTituloLista = nombreTituloLista;
    }

    public String getNombreTextoListaItem() {
        return nombreTextoListaItem;
    }

    public void setNombreTextoListaItem(String nombreTextoListaItem) {
        this.nombreTextoListaItem = nombreTextoListaItem;
    }
}
