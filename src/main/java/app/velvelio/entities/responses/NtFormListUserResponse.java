package app.velvelio.entities.responses;

/**
 * The item chosen in one list of an answer. nombre is the item's title and listResumenTitle the
 * list's summary title.
 */
public class NtFormListUserResponse {

    private int listId;
    private int itemId;
    private String nombre;
    private String listResumenTitle;

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getListResumenTitle() {
        return listResumenTitle;
    }

    public void setListResumenTitle(String listResumenTitle) {
        this.listResumenTitle = listResumenTitle;
    }
}
