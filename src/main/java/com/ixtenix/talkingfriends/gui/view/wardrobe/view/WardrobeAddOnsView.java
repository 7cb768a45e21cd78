/*
 * Lists a category's add-ons in a ListView under a header, with an empty-state text that depends
 * on child mode. init wires the list once to an AddOnItemsAdapter and an AddOnSortComparator.
 * setItems and addItem refill or extend the adapter and re-sort it, and refreshItem rebinds one
 * visible row. Long and short presses go to the header and to every visible WardrobeItemView row.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.util.Collection;
import java.util.Comparator;

public class WardrobeAddOnsView extends RelativeLayout implements PressListener {

	ListView list;
	private View emptyView;
	private ArrayAdapter<AddOnItem> adapter;
	private Comparator<AddOnItem> comparator;
	private WardrobeHeaderView header;
	
	private boolean initialized = false;

	public WardrobeAddOnsView(Context context) {
		super(context);
	}

	public WardrobeAddOnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WardrobeAddOnsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void init(EventBus eventBus, StateMachine stateMachine) {
		if (!initialized) {
			initialized = true;
			header = (WardrobeHeaderView) findViewById(R.id.wardrobeItemsHeaderInclude);
			
			list = (ListView) findViewById(R.id.wardrobeItemsList);
			
			// Cast to TextView below, so the layout must supply a TextView for this id.
			emptyView = findViewById(R.id.wardrobeItemsEmptyView);
			
			// Child mode: show different text
			if (!TalkingFriendsApplication.isChildMode()) {
				((TextView) emptyView).setText(getContext().getString(R.string.wardrobe_items_empty));
			} else {
				((TextView) emptyView).setText(getContext().getString(R.string.wardrobe_items_empty_childmode));
			}
			
			header.initialize(stateMachine);
			adapter = new AddOnItemsAdapter(this, getContext(), eventBus, stateMachine);
			list.setAdapter(adapter);
			// The ListView shows this view in place of the list while the adapter has no items.
			list.setEmptyView(emptyView);
			comparator = new AddOnSortComparator();
		}
	}
	

	public final void setItems(String categoryTitle, Collection<AddOnItem> addOns) {
		header.setHeaderText(categoryTitle);
		// Turned off so that clear, each add and sort do not each refresh the list. ArrayAdapter's
		// notifyDataSetChanged at the end refreshes once and also turns automatic notification
		// back on.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		for(AddOnItem addOn : addOns){
			adapter.add(addOn);
		}
		adapter.sort(comparator);
		adapter.notifyDataSetChanged();
	}
	
	public final void addItem(AddOnItem item) {
		adapter.setNotifyOnChange(false);
		adapter.add(item);
		// Re-sorts after the append so the new item takes its comparator position rather than
		// staying last.
		adapter.sort(comparator);
		adapter.notifyDataSetChanged();
	}
	
	public final void removeItem(AddOnItem addOn) {
		// ArrayAdapter refreshes the list by itself here, since the last notifyDataSetChanged
		// turned automatic notification back on.
		adapter.remove(addOn);
	}
	
	public final void refreshItem(AddOnItem item) {
		WardrobeItemView viewToRefresh = null;
		// Only rows currently on screen are list children; the first row whose item equals the
		// given one is rebound, and an item with no visible row is left alone.
		for(int i=0; i<list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof WardrobeItemView){
				WardrobeItemView itemView = (WardrobeItemView) view;
				if(itemView.getItem().equals(item)){
					viewToRefresh = itemView;
					break;
				}
			}
		}
		if (viewToRefresh != null) {
			// The third argument is always false here, while the category list passes whether the
			// row is its selected one.
			viewToRefresh.bind(item, list, false);
		}
	}

	@Override
	public final void onLongPress() {
		header.onLongPress();
		
		// Children that are not WardrobeItemView are skipped, both here and in onShortPress.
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
