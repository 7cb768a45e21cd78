/*
 * Shows the add-on categories as a list sorted by CategoryPositionComparator, under a header
 * without a close button, and remembers which category is selected. setCategories refills and
 * sorts the adapter. setSelectedCategory and refreshCategory redraw rows so the selected one is
 * bound as selected. Presses reach the header and every visible WardrobeItemView row.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.util.Collection;
import java.util.Comparator;

public class WardrobeCategoriesView extends RelativeLayout implements PressListener {

	ListView list;
	/**
	 * Compared by identity, both in setSelectedCategory and when rebinding a row; null means none
	 * is selected.
	 */
	AddOnCategoryItem selectedCategory;
	private Comparator<AddOnCategoryItem> comparator;
	private ArrayAdapter<AddOnCategoryItem> adapter;
	private WardrobeHeaderView header;
	
	private boolean initialized = false;

	public WardrobeCategoriesView(Context context) {
		super(context);
	}

	public WardrobeCategoriesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WardrobeCategoriesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void init(EventBus eventBus, StateMachine stateMachine) {
		if (!initialized) {
			initialized = true;
			header = (WardrobeHeaderView) findViewById(R.id.wardrobeCategoryHeaderInclude);
			list = (ListView) findViewById(R.id.wardrobeCategoryList);
			
			header.initialize(stateMachine);
			header.hideCloseButton();
			adapter = new CategoriesAdapter(this, getContext(), eventBus, stateMachine);
			list.setAdapter(adapter);
			comparator = new CategoryPositionComparator();
		}
	}
	
	public final void setCategories(Collection<AddOnCategoryItem> categories){
		// Refresh is held back while clearing and adding, and the single notify at the end redraws
		// the sorted list.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		for(AddOnCategoryItem category : categories){
			adapter.add(category);
		}
		adapter.sort(comparator);
		adapter.notifyDataSetChanged();
	}
	
	public final void setSelectedCategory(AddOnCategoryItem category){
		// Identity check: passing the same object again skips the redraw, while an equal but
		// different object still triggers one.
		if(selectedCategory != category){
			selectedCategory = category;
			// Redraws every visible row so that both the old and the new selection update.
			adapter.notifyDataSetChanged();
		}
	}
	
	public final void refreshCategory(AddOnCategoryItem category) {
		WardrobeItemView viewToRefresh = null;
		// Searches only rows on screen and matches them with equals.
		for(int i=0; i<list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof WardrobeItemView){
				WardrobeItemView itemView = (WardrobeItemView) view;
				if(itemView.getItem().equals(category)){
					viewToRefresh = itemView;
					break;
				}
			}
		}
		if (viewToRefresh != null) {
			// The selected flag is true only when category is the very object held in
			// selectedCategory.
			viewToRefresh.bind(category, list, this.selectedCategory == category);
		}
	}

	/** No category selected, list scrolled to the top. */
	public final void reset() {
		setSelectedCategory(null);
		list.setSelection(0);
	}

	@Override
	public final void onLongPress() {
		header.onLongPress();
		
		for(int i=0; i<list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof WardrobeItemView){
				((WardrobeItemView)view).onLongPress();
			}
		}
	}

	@Override
	public final void onShortPress() {
		header.onShortPress();
		
		for(int i=0; i<list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof WardrobeItemView){
				((WardrobeItemView)view).onShortPress();
			}
		}
	}


	public final WardrobeHeaderView getHeader() {
		return header;
	}


	public final ListView getList() {
		return list;
	}
}
