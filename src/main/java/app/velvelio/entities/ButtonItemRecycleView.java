package app.velvelio.entities;

import android.view.View;

/**
 * Row model for AdapterRecycleListButtons: a button with its label, a drawable resource id for
 * its left icon and its click listener.
 */
public class ButtonItemRecycleView {

    private String buttonLabel;
    private int icon;
    private View.OnClickListener clickListener;

    public ButtonItemRecycleView(String buttonLabel, int icon, View.OnClickListener clickListener) {
        this.buttonLabel = buttonLabel;
        this.icon = icon;
        this.clickListener = clickListener;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public int getIcon() {
        return icon;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
