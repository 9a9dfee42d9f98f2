/*
 * Binds a list of button items to a RecyclerView. Each row is inflated from a layout, and when a
 * row is bound, the item's click listener, label and start-side icon are copied onto the row's
 * button. The list is held by reference. setFilteredList swaps in a whole new list and makes the
 * view re-bind every row.
 */
package app.velvelio.helpers.exceptions;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.R;
import app.velvelio.entities.ButtonItemRecycleView;

import java.util.ArrayList;

public class AdapterRecycleListButtons extends RecyclerView.Adapter<AdapterRecycleListButtons.ViewHolderObjectDetectionList> {

    /**
     * This is the caller's list itself; nothing here copies it.
     */
    ArrayList<ButtonItemRecycleView> genericList;

    public AdapterRecycleListButtons(ArrayList<ButtonItemRecycleView> lista) {
        this.genericList = lista;
    }

    /**
     * Replaces the whole list and redraws every row, because no per-item change is tracked.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setFilteredList(ArrayList<ButtonItemRecycleView> filteredList) { this.genericList = filteredList; notifyDataSetChanged(); }

    @NonNull
    @Override
    public ViewHolderObjectDetectionList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the layout root's own params are dropped. The
        // params set below make each row full width and as tall as its content.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_list, null, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(layoutParams);
        return new ViewHolderObjectDetectionList(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderObjectDetectionList holder, int position) {
        // The position indexes straight into the current list, and getItemCount keeps it within
        // that list's size.
        holder.asignarDatos(genericList.get(position));
    }

    @Override
    public int getItemCount() { return genericList.size(); }

    public class ViewHolderObjectDetectionList extends RecyclerView.ViewHolder {

        Button button;

        ImageView icon;


        public ViewHolderObjectDetectionList(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
            icon = itemView.findViewById(R.id.icon);
        }

        /**
         * getIcon() is used as a drawable resource id, and that drawable is drawn inside the
         * button at its start (left) side, at its intrinsic size.
         */
        public void asignarDatos(ButtonItemRecycleView buttonItemRecycleView) {
            button.setOnClickListener(buttonItemRecycleView.getClickListener());
            button.setText(buttonItemRecycleView.getButtonLabel());


            Drawable icon = button.getContext().getResources().getDrawable(buttonItemRecycleView.getIcon());
            button.setCompoundDrawablesWithIntrinsicBounds( icon, null, null, null);
        }
    }
}
