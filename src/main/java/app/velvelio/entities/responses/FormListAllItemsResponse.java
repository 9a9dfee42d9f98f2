package app.velvelio.entities.responses;

import java.util.List;

/**
 * The items of a child list that hang from one item of its father list.
 */
public class FormListAllItemsResponse {

    private int itemFather;
    private List<Item> items;

    public int getItemFather() {
        return itemFather;
    }

    public void setItemFather(int itemFather) {
        this.itemFather = itemFather;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
