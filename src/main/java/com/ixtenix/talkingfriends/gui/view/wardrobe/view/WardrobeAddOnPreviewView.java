/*
 * Shows a category's add-ons as pages in a ViewPager, with a header, next and previous buttons and
 * an "n/total" footer. init wires the pager to a PreviewPagerAdapter and a PagePositionListener,
 * both built with this view, and attaches touch handlers to the two buttons. The view holds the
 * sorted item list, the selected item and its index. setItems, addItem, removeItem and the step
 * methods keep these three in step and update the footer, and the adapter is notified so the pager
 * rebuilds its pages. A short press empties the list, while a long press only reaches the header.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WardrobeAddOnPreviewView extends RelativeLayout implements PressListener {
	
	ViewPager pager;
	
	private ImageView nextButton;
	private ImageView previousButton;
	
	private TextView currentIndexText;
	private TextView categorySizeText;
	
	AddOnItem currentItem;
	/**
	 * Zero-based position of currentItem in items; the footer shows it plus one.
	 */
	int currentIndex;
	
	/**
	 * Sorted by AddOnPositionComparator; set to an empty list in init so it is not null before
	 * setItems.
	 */
	List<AddOnItem> items;
	
	private Comparator<AddOnItem> comparator;
	private PagerAdapter adapter;
	private WardrobeHeaderView header;
	
	private boolean initialized = false;

	public WardrobeAddOnPreviewView(Context context) {
		super(context);
	}

	
	public WardrobeAddOnPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WardrobeAddOnPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Moves to the next item, wrapping around to the first one
	void showNextItem() {
		int size = items.size();
		// With one item or none there is nothing to step to, so the call does nothing. Example:
		// with size 3 and index 2, the index becomes 3 and wraps to 0.
		if (size > 1) {
			if (++currentIndex >= size) {
				currentIndex = 0;
			}
			currentItem = items.get(currentIndex);
			// false makes the pager jump to the page without a smooth scroll.
			pager.setCurrentItem(currentIndex, false);
		}
	}
	
	// Moves to the previous item, wrapping around to the last one
	void showPreviousItem() {
		int size = items.size();
		if (size > 1) {
			// Example: with size 3 and index 0, the index becomes -1 and wraps to 2.
			if (--currentIndex < 0) {
				currentIndex = size - 1;
			}
			currentItem = items.get(currentIndex);
			pager.setCurrentItem(currentIndex, false);
		}
	}
	
	public final void init(EventBus eventBus, StateMachine stateMachine) {
		if (!initialized) {
			initialized = true;
			pager = (ViewPager) findViewById(R.id.wardrobeItemViewPager);
			currentIndexText = (TextView) findViewById(R.id.wardrobeItemFooterTextCurrentIndex);
			categorySizeText = (TextView) findViewById(R.id.wardrobeItemFooterTextCategorySize);
			
			header = (WardrobeHeaderView) findViewById(R.id.wardrobeItemPreviewHeaderInclude);
			if (header != null) {
				header.initialize(stateMachine);
			}
			
			items = Collections.emptyList();
			adapter = new PreviewPagerAdapter(this, eventBus, stateMachine);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new PagePositionListener(this));
			
			nextButton = (ImageView) findViewById(R.id.wardrobeItemButtonNextItem);
			if(nextButton != null){
				nextButton.setOnTouchListener(new PreviewTouchHandler(this));
			}
			
			previousButton = (ImageView) findViewById(R.id.wardrobeItemButtonPreviousItem);
			if(previousButton != null){
				previousButton.setOnTouchListener(new PreviewReleaseHandler(this));
			}
		}
	}
	
	/**
	 * Works on a sorted copy so the caller's list order is untouched. An empty list selects
	 * nothing; a selected item not in the list gives index -1.
	 */
	public final void setItems(String categoryTitle, List<AddOnItem> allItems, AddOnItem selectedItem) {
		this.items = new ArrayList<AddOnItem>(allItems);
		Collections.sort(items, getComparator());
		// The adapter is told before setCurrentItem so the pager knows the new page count when it
		// moves.
		adapter.notifyDataSetChanged();
		
		if(selectedItem == null){
			currentItem = items.isEmpty() ? null : items.get(0);
			currentIndex = 0;
		} else {
			currentItem = selectedItem;
			// indexOf uses equals, so an equal item in the new list matches the selection.
			currentIndex = items.indexOf(currentItem);
		}
		
		pager.setCurrentItem(currentIndex, false);
		updateIndexText(currentIndex);
		header.setHeaderText(categoryTitle);
		// A null title hides the back button; nothing here shows it again for a non-null title.
		if(categoryTitle == null){
			header.hideBackButton();
		}
	}
	
	public final void setItems(String categoryTitle, List<AddOnItem> allItems) {
		// Passes the current selection, so reloading the list keeps the same item selected.
		setItems(categoryTitle, allItems, currentItem);
	}
	
	public final void setGoldCoinsBalance(int balance) {
		header.setCurrentGoldCoinsBalance(balance);
	}
	
	private void updateIndexText(int index){
		// Shows one-based numbers: index 0 of 5 items reads "1" and "/5".
		currentIndexText.setText("" + (index + 1));
		categorySizeText.setText( "/" + items.size());
	}
	
	public final void setCurrentIndex(int currentIndex) {
		// Unlike the step methods, this updates only currentItem, the index and the footer, and
		// does not move the pager.
		currentItem = items.get(currentIndex);
		this.currentIndex = currentIndex;
		updateIndexText(currentIndex);
	}
	
	public final void addItem(AddOnItem item) {
		items.add(item);
		Collections.sort(items, getComparator());
		adapter.notifyDataSetChanged();
		// Sorting can shift the selected item, so it is looked up again. Example: [A, C] with C at
		// 1 becomes [A, B, C] after adding B, and C moves to 2. A null or missing currentItem
		// gives -1, which max clamps to 0.
		currentIndex = Math.max(0, items.indexOf(currentItem));
		setCurrentIndex(currentIndex);
	}

	/**
	 * Keeps the old index, which now points at the following item; removing the last item moves
	 * the index back to the new last item, and an emptied list selects nothing.
	 */
	public final void removeItem(AddOnItem item) {
		items.remove(item);
		adapter.notifyDataSetChanged();
		if (items.isEmpty()) {
			currentItem = null;
			currentIndex = 0;
			updateIndexText(currentIndex);
		} else {
			// Example: with three items and index 2, removing any one leaves two, and min(2, 1)
			// gives 1.
			setCurrentIndex(Math.min(currentIndex, items.size() - 1));
		}
	}
	
	public final WardrobeAddOnPreviewPageView findPageView(AddOnItem item) {
		// Searches only the pages the pager currently holds as children and matches by identity,
		// not equals; any other item gives null.
		for(int i=0; i<pager.getChildCount(); i++){
			WardrobeAddOnPreviewPageView view = (WardrobeAddOnPreviewPageView) pager.getChildAt(i);
			if(view.getItem() == item){
				return view;
			}
		}
		return null;
	}

	@Override
	public final void onLongPress() {
		header.onLongPress();
	}

	@Override
	public final void onShortPress() {
		header.onShortPress();
		// Drops all items so the adapter has no pages until setItems runs again.
		items = Collections.emptyList();
		adapter.notifyDataSetChanged();
	}
	
	private Comparator<AddOnItem> getComparator(){
		// Created on first use and reused for every later sort.
		if(comparator == null){
			comparator = new AddOnPositionComparator();
		}
		return comparator;
	}

	public void setPriceLineClickable(boolean clickable) {
		header.setPriceLineClickable(clickable);
	}

}
