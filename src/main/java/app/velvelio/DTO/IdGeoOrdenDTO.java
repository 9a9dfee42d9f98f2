package app.velvelio.DTO;

/**
 * A list item found by the geo-list search: the list id, the item id and the list's position in
 * the form, by which the results are ordered.
 */
public class IdGeoOrdenDTO {

    private int idLista;
    private int idItem;
    private int listOrden;

    public int getIdLista() {
        return idLista;
    }

    public void setIdLista(int idLista) {
        this.idLista = idLista;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public int getListOrden() {
        return listOrden;
    }

    public void setListOrden(int listOrden) {
        this.listOrden = listOrden;
    }
}
