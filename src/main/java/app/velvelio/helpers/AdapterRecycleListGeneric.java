/*
 * Shows generic items in a RecyclerView, each with a label, an optional icon and an optional date;
 * an item may also carry its own adapter for a nested sub-list. onCreateViewHolder captures the
 * context and the plus and minus icons that later binds use, and onBindViewHolder wires the row's
 * click before asignarDatos fills the views. For items flagged collapsable, the row click is
 * replaced by a toggle that fades the nested list in or out and swaps the plus and minus icons.
 * The per-item flag, not the hasCollapsableItems field, decides which rows collapse.
 */
package app.velvelio.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.R;
import app.velvelio.entities.GenericItemRecycleView;

import java.util.ArrayList;
import java.util.List;

public class AdapterRecycleListGeneric extends RecyclerView.Adapter<AdapterRecycleListGeneric.ViewHolderObjectDetectionList>  {

	ArrayList<GenericItemRecycleView> genericList;
	boolean hasArrow;
	Context context;
	Drawable iconPlus;
	Drawable iconMinus;
	boolean hasSubItemDecorate;
	int iconHeight;
	int iconWidth;

	boolean hasCollapsableItems;
	private final List<Boolean> expandedStates;

	public AdapterRecycleListGeneric(ArrayList<GenericItemRecycleView> genericList, boolean hasArrow, boolean hasSubItemDecorate, int iconHeight, int iconWidth, boolean hasCollapsableItems) {
		this.genericList = genericList;
		this.hasArrow =  hasArrow;
		this.hasSubItemDecorate = hasSubItemDecorate;
		this.iconHeight = iconHeight;
		this.iconWidth = iconWidth;
		this.hasCollapsableItems = hasCollapsableItems;
		expandedStates = new ArrayList<>();
	}

	public void setFilteredList(ArrayList<GenericItemRecycleView> genericList) {
		this.genericList = genericList;
		notifyDataSetChanged();
	}

	public ArrayList<GenericItemRecycleView> getGenericList(){
		return genericList;
	}

	public boolean isHasArrow() {
		return hasArrow;
	}

	public void setHasArrow(boolean hasArrow) {
		this.hasArrow = hasArrow;
	}

	@Override
	public ViewHolderObjectDetectionList onCreateViewHolder(ViewGroup parent, int viewType) {
		// context, iconPlus and iconMinus are set only here, so they stay null until the first
		// holder is created; a holder is always bound after it is created, so asignarDatos can use
		// them.
		context = parent.getContext();
		iconPlus = context.getDrawable(R.drawable.icon_plus_list_view);
		iconMinus = context.getDrawable(R.drawable.icon_minus_list_view);
		// Inflating without a parent drops the layout's own root params, so the next line sets
		// width to MATCH_PARENT and height to WRAP_CONTENT.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_generic_list, null, false);
		view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		return new ViewHolderObjectDetectionList(view);
	}

	@Override
	public void onBindViewHolder(ViewHolderObjectDetectionList holder, int position) {

		GenericItemRecycleView genericItemRecycleView = genericList.get(position);
		if (genericItemRecycleView!=null)
			holder.layoutMain.setOnClickListener(genericItemRecycleView.getClickListener());

		if((genericItemRecycleView!=null) && (genericItemRecycleView.isCollapsableItems())){
			holder.recyclerView.setVisibility(View.GONE);
			// Replaces the item's click listener set just above, so clicking a collapsable row
			// only toggles its sub-list.
			holder.layoutMain.setOnClickListener(v -> {

				// To expand, the list is made visible first and then faded from alpha 0 to 1 over
				// 500 ms. To collapse, it fades from 1 to 0 first, and the list is hidden and the
				// plus icon shown only when the animation ends, so the fade can be seen.
				if (holder.recyclerView.getVisibility() == View.GONE) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(holder.recyclerView, "alpha", 0f, 1f);
					animator.setDuration(500);
					holder.recyclerView.setVisibility(View.VISIBLE);
					holder.arrow.setImageDrawable(iconMinus);
					animator.start();

				} else {
					ObjectAnimator animator = ObjectAnimator.ofFloat(holder.recyclerView, "alpha", 1f, 0f);
					animator.setDuration(500);
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							holder.arrow.setImageDrawable(iconPlus);
							holder.recyclerView.setVisibility(View.GONE);
						}
					});
					animator.start();
				}
			});
		}

		// Runs after the listeners are set, and it hides the nested list again, so every rebind
		// starts a collapsable row folded.
		holder.asignarDatos(genericItemRecycleView);
	}

	@Override
	public int getItemCount() {
		return genericList.size();
	}

	public class ViewHolderObjectDetectionList extends RecyclerView.ViewHolder {

		ImageView icon;
		TextView name;
		TextView date;
		ImageView arrow;
		LinearLayout layoutArrow;
		RecyclerView recyclerView;
		ConstraintLayout layoutMain;

		public ViewHolderObjectDetectionList(View itemView) {
			super(itemView);
			name = (TextView)itemView.findViewById(R.id.label);
			date = (TextView)itemView.findViewById(R.id.date);
			icon = (ImageView)itemView.findViewById(R.id.icon);
			layoutArrow = (LinearLayout) itemView.findViewById(R.id.layoutArrow);
			recyclerView = itemView.findViewById(R.id.insideList);
			layoutMain = itemView.findViewById(R.id.constraintLayoutMain);
			arrow =  itemView.findViewById(R.id.arrow);

		}

		public void asignarDatos(GenericItemRecycleView item) {
			
			name.setText(Html.fromHtml(item.getLabel()));
			if (item.getIcon()!=null) {
				icon.setImageDrawable(item.getIcon());	
				icon.setVisibility(View.VISIBLE);
			}else{
				icon.setVisibility(View.GONE);	
			}

			// Both sizes must be positive to override the layout's icon size; for example, 48 by 0
			// keeps the size from the layout.
			if (iconHeight >0 && iconWidth >0){
				icon.getLayoutParams().width = iconWidth;
				icon.getLayoutParams().height = iconHeight;
			}
			
			if (item.getDate()!=null) {
				if (item.getDateColor()!=null)
					date.setTextColor(item.getDateColor());
				date.setText(item.getDate());
				date.setVisibility(View.VISIBLE);
			}else{
				date.setVisibility(View.GONE);
			}
			
			if (!hasArrow)
				layoutArrow.setVisibility(View.GONE);

			// Hidden by default so a row without a sub-adapter shows no nested list; the list is
			// made visible again below for items that are not collapsable.
			recyclerView.setVisibility(View.GONE);
			if(item.getAdapterSubItemsRecyclerView() != null){

				arrow.setImageDrawable(iconPlus);
				ViewGroup.LayoutParams params = arrow.getLayoutParams();
				// Layout params are in pixels, so 40 is a raw pixel height, not dp.
				params.height = 40;
				arrow.setLayoutParams(params);

				LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false);
				recyclerView.setLayoutManager(layoutManager);
				// The count check stops each rebind from stacking another divider on the same
				// nested RecyclerView.
				if(hasSubItemDecorate && recyclerView.getItemDecorationCount() == 0)
					recyclerView.addItemDecoration(new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL));
				recyclerView.setAdapter(item.getAdapterSubItemsRecyclerView());
				if(!item.isCollapsableItems())
					recyclerView.setVisibility(View.VISIBLE);

				if(item.getCustomLeftMarginSubItem() != null) {
					ViewGroup.MarginLayoutParams marginLayoutParams =
							(ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
					marginLayoutParams.leftMargin = item.getCustomLeftMarginSubItem();
					recyclerView.setLayoutParams(marginLayoutParams);
				}
			}
		}
	}
}
