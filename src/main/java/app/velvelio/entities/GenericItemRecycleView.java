/*
 * Carries what one row of a generic list shows and does: a label, an icon, date text with an
 * optional colour, an id, and a click handler. It can also hold a nested adapter for sub-items,
 * with a collapse flag and a left margin for them. Three constructors fill progressively fewer
 * fields. Anything a shorter constructor omits keeps its Java default, which is null for the
 * Integer fields and false for collapsableItems. Every field can be changed later through its
 * setter.
 */
package app.velvelio.entities;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.velvelio.helpers.AdapterRecycleListGeneric;

public class GenericItemRecycleView
{
    private String label;
    private Drawable icon;
    private String date;
    private Integer id;
    /**
     * Boxed Integer; it stays null when the six-argument constructor is used, so callers must
     * check for null before unboxing it.
     */
    private Integer dateColor;
    private View.OnClickListener clickListener;
    private AdapterRecycleListGeneric adapterSubItemsRecyclerView;
    /**
     * Stays false unless the nine-argument constructor or setCollapsableItems sets it.
     */
    private boolean collapsableItems;
    /**
     * Stays null unless passed to the nine-argument constructor or set later; read it as an
     * Integer and check for null before using it as an int.
     */
    private Integer customLeftMarginSubItem;

    public String getLabel()
    {
        return label;
    }

    /**
     * The only constructor that sets collapsableItems and customLeftMarginSubItem.
     */
    public GenericItemRecycleView(String label, Drawable icon, String date, Integer id, View.OnClickListener clickListener, AdapterRecycleListGeneric adapterSubItemsRecyclerView, Integer dateColor, boolean collapsableItems, Integer customLeftMarginSubItem )
    {
        this.label = label;
        this.icon = icon;
        this.date = date;
        this.id = id;
        this.clickListener = clickListener;
        this.adapterSubItemsRecyclerView = adapterSubItemsRecyclerView;
        this.dateColor = dateColor;
        this.collapsableItems = collapsableItems;
        this.customLeftMarginSubItem = customLeftMarginSubItem;
    }


    /**
     * Same as the full constructor without the collapse flag and sub-item margin, which keep their
     * defaults of false and null.
     */
    public GenericItemRecycleView(String label, Drawable icon, String date, Integer id, View.OnClickListener clickListener, AdapterRecycleListGeneric adapterSubItemsRecyclerView, Integer dateColor )
    {
        this.label = label;
        this.icon = icon;
        this.date = date;
        this.id = id;
        this.clickListener = clickListener;
        this.adapterSubItemsRecyclerView = adapterSubItemsRecyclerView;
        this.dateColor = dateColor;
    }

    /**
     * Leaves dateColor at null, collapsableItems at false and customLeftMarginSubItem at null.
     */
    public GenericItemRecycleView(String label, Drawable icon, String date, Integer id, View.OnClickListener clickListener, AdapterRecycleListGeneric adapterSubItemsRecyclerView)
    {
        this.label = label;
        this.icon = icon;
        this.date = date;
        this.id = id;
        this.clickListener = clickListener;
        this.adapterSubItemsRecyclerView = adapterSubItemsRecyclerView;
    }

    public Integer getCustomLeftMarginSubItem()
    {
        return customLeftMarginSubItem;
    }

    public void setCustomLeftMarginSubItem(Integer customLeftMarginSubItem)
    {
        this.customLeftMarginSubItem = customLeftMarginSubItem;
    }

    public boolean isCollapsableItems()
    {
        return collapsableItems;
    }

    public void setCollapsableItems(boolean collapsableItems)
    {
        this.collapsableItems = collapsableItems;
    }

    public View.OnClickListener getClickListener()
    {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Returns whatever adapter was passed in, which may be null.
     */
    public AdapterRecycleListGeneric getAdapterSubItemsRecyclerView()
    {
        return adapterSubItemsRecyclerView;
    }

    public void setAdapterSubItemsRecyclerView(AdapterRecycleListGeneric adapterSubItemsRecyclerView)
    {
        this.adapterSubItemsRecyclerView = adapterSubItemsRecyclerView;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public Integer getDateColor()
    {
        return dateColor;
    }

    public void setDateColor(Integer dateColor)
    {
        this.dateColor = dateColor;
    }
}
