/*
 * Binds a list of named choices to checkbox or radio rows in a RecyclerView, with the widget type
 * fixed at construction for every row. Each item's checked flag lives on the choice object, so
 * clicks write it back and each bind redraws the row from it. A filter can swap in a different
 * visible list while a second reference keeps the list given at construction. Radio mode clears
 * that full list on every click, so only one choice stays checked across filters. The select
 * helpers recolour the row along with its check state.
 */
package app.velvelio.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.R;
import app.velvelio.entities.responses.NtSearchEngineChoiceObject;

import java.util.ArrayList;

public class AdapterChoiceSearchList extends RecyclerView.Adapter<AdapterChoiceSearchList.ViewHolderObjectDetectionList>  {

	ArrayList<NtSearchEngineChoiceObject> choiceList;
	boolean isCheckbox;
	Context context;
	/**
	 * Keeps the list given to the constructor; setFilteredList never replaces it, so
	 * deselectAllList also reaches items hidden by the current filter.
	 */
	ArrayList<NtSearchEngineChoiceObject> choiceListAll;

	public AdapterChoiceSearchList( ArrayList<NtSearchEngineChoiceObject> choiceList, boolean isCheckbox, Context context) {
		this.choiceList = choiceList;
		this.isCheckbox =  isCheckbox;
		this.context = context;
		choiceListAll  = choiceList;
	}

	public void setFilteredList(ArrayList<NtSearchEngineChoiceObject> choiceList){
		this.choiceList = choiceList;
		notifyDataSetChanged();
	}
	
	/**
	 * selectAll and deselectAll only touch items in the current, possibly filtered, list; items
	 * hidden by a filter keep their state.
	 */
	public void selectAll(){
		for (NtSearchEngineChoiceObject obj: choiceList){
			obj.setChecked(true);
		}
		notifyDataSetChanged();
	}

	public void deselectAll(){
		for (NtSearchEngineChoiceObject obj: choiceList){
			obj.setChecked(false);
		}
		notifyDataSetChanged();
	}

	public void deselectAllList(){
		for (NtSearchEngineChoiceObject obj: choiceListAll){
			obj.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public AdapterChoiceSearchList.ViewHolderObjectDetectionList onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// The holder casts the layout root to CheckBox or RadioButton, so the top view of each
		// layout must be that widget.
		if (isCheckbox) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f_checkbox_choice_search_engine, parent, false);
		}else{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f_radio_search_engine, parent, false);
		}

		view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		return new AdapterChoiceSearchList.ViewHolderObjectDetectionList(view);
	}

	@Override
	public void onBindViewHolder(ViewHolderObjectDetectionList holder, int position) {
		holder.viewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCheckbox) {
					((CheckBox) holder.viewLayout).setChecked(((CheckBox) holder.viewLayout).isChecked());
					// The widget has already toggled itself by the time onClick runs, so isChecked
					// gives the new state, which is copied into the model and the colours.
					if (((CheckBox) holder.viewLayout).isChecked()) {
						choiceList.get(position).setChecked(true);
						selectOptionCheckBox((CheckBox) holder.viewLayout, true);
					}else{
						choiceList.get(position).setChecked(false);
						selectOptionCheckBox((CheckBox) holder.viewLayout, false);
					}
				}else{
					// Clears every item in the full list before checking the clicked one, so radio
					// mode never ends with two checked items, even when the earlier choice is
					// filtered out.
					deselectAllList();
					((RadioButton) holder.viewLayout).setChecked(((RadioButton) holder.viewLayout).isChecked());
					if (((RadioButton) holder.viewLayout).isChecked()) {
						choiceList.get(position).setChecked(true);
						selectOptionRadio((RadioButton) holder.viewLayout, true);
					}else{
						choiceList.get(position).setChecked(false);
						selectOptionRadio((RadioButton) holder.viewLayout, false);
					}
				}
			}
		});
		// Rows are recycled, so the check state and colours are reapplied from the model on every
		// bind instead of being kept from the last item shown.
		holder.asignarDatos(choiceList.get(position));
	}

	@Override
	public int getItemCount() {
		return choiceList.size();
	}

	/**
	 * Checked rows get a gray background with white text and a white tint. Unchecked rows return
	 * to a transparent background and the label colour. selectOptionRadio applies the same scheme
	 * to radio buttons.
	 */
	public void selectOptionCheckBox(CheckBox checkBox, boolean selectOption){
		if (selectOption){
			checkBox.setChecked(true);
			checkBox.setBackgroundColor(context.getResources().getColor(R.color.gray));
			checkBox.setTextColor(context.getResources().getColor(R.color.blanco));
			checkBox.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
		}else{
			checkBox.setChecked(false);
			checkBox.setBackgroundColor(context.getResources().getColor(R.color.zxing_transparent));
			checkBox.setTextColor(context.getResources().getColor(R.color.workflowLabelColor));
			checkBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.backgroundApp)));
		}
	}

	public void selectOptionRadio(RadioButton radioButton, boolean selectOption){
		if (selectOption){
			radioButton.setChecked(true);
			radioButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
			radioButton.setTextColor(context.getResources().getColor(R.color.blanco));
			radioButton.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
		}else{
			radioButton.setChecked(false);
			radioButton.setBackgroundColor(context.getResources().getColor(R.color.zxing_transparent));
			radioButton.setTextColor(context.getResources().getColor(R.color.workflowLabelColor));
			radioButton.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.backgroundApp)));
		}
	}

	public class ViewHolderObjectDetectionList extends RecyclerView.ViewHolder {

		View viewLayout;

		public ViewHolderObjectDetectionList(View itemView) {
			super(itemView);

			if (isCheckbox) {
				viewLayout = (CheckBox)itemView;
			}else{
				viewLayout = (RadioButton)itemView;
			}
		}

		public void asignarDatos(NtSearchEngineChoiceObject obj) {
			if (isCheckbox) {
				selectOptionCheckBox((CheckBox)viewLayout, obj.isChecked());
				((CheckBox) viewLayout).setText( obj.getName());
			}else{
				selectOptionRadio((RadioButton)viewLayout, obj.isChecked());
				((RadioButton) viewLayout).setText( obj.getName());
			}
		}
	}
}
