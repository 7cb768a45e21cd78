/*
 * Offers screen that puts a WardrobeHeaderView in price-line mode above a ListView of offers
 * backed by WardrobeOffersAdapter. initialize sets up the header and the adapter once, and must
 * run before setOffers or the balance update. setOffers refills the adapter and chooses which
 * empty-state view the list shows. Presses go to the header and to each offer row the list
 * currently has as a child.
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
import com.ixtenix.talkingfriends.offers.OfferProvider.Offer;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.SystemUtils;

import java.util.List;

public class WardrobeOffersView extends RelativeLayout implements PressListener {
	
	private boolean initialized = false;

	private WardrobeHeaderView header;
	private ListView list;
	private TextView emptyViewText;
	private View emptyViewDownloading;

	private ArrayAdapter<Offer> adapter;
	
	public WardrobeOffersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WardrobeOffersView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WardrobeOffersView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			initialize(null);
		}
	}
	
	public final void initialize(StateMachine stateManager) {
		
		if(!initialized) {
			initialized = true;

			header = (WardrobeHeaderView)findViewById(R.id.wardrobeOffersHeaderInclude);
			list = (ListView)findViewById(R.id.wardrobeOffersListView);
			emptyViewDownloading = findViewById(R.id.wardrobeOffersListViewEmptyViewDownloading);
			emptyViewText = ((TextView)findViewById(R.id.wardrobeOffersListViewEmptyViewText));
			
			if (isInEditMode()) {
				header.initialize(null);
			} else {
				header.initialize(stateManager);
			}
			
			// Price-line mode hides the header's title text and back button and shows the coin
			// balance.
			header.showPriceLine();
			header.setHeaderText(getContext().getString(R.string.wardrobe_header_offers));
			
			adapter = new WardrobeOffersAdapter(this, getContext(), stateManager);
			list.setAdapter(adapter);
		}
	}
	
	public final void setOffers(List<Offer> offerList) {
		// The adapter is cleared first, so old offers go away even on the early return. Without a
		// network the list stays empty and shows the connection message, whatever offers were
		// passed.
		adapter.clear();
		if(!SystemUtils.isNetworkAvailable(getContext())) {
			showEmptyMessage(getContext().getString(R.string.no_internet_connection));
			return;
		}

		// A null list and an empty list both lead to the no-offers message.
		if(offerList == null || offerList.isEmpty()) {
			showEmptyMessage(getContext().getString(R.string.offers_no_offers_available));
		} else {
			// The downloading view becomes the list's empty view, which the list shows only while
			// the adapter has no items.
			emptyViewText.setVisibility(View.GONE);
			emptyViewDownloading.setVisibility(View.VISIBLE);
			list.setEmptyView(emptyViewDownloading);
		
			// Turning off notify-on-change means adding N offers causes one refresh instead of N.
			// ArrayAdapter's notifyDataSetChanged turns it back on afterwards.
			adapter.setNotifyOnChange(false);
			for (Offer offer : offerList) {
				adapter.add(offer);
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	public final void updateGoldCoinsBalance(int balanceCoins) {
		header.setCurrentGoldCoinsBalance(balanceCoins);
	}
	
	@Override
	public final void onLongPress() {
		header.onLongPress();
		// Only rows that currently exist as list children get the press, and other child types are
		// skipped.
		for(int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			if(view instanceof WardrobeOfferItemView) {
				((WardrobeOfferItemView)view).onLongPress();
			}
		}
	}
	
	@Override
	public final void onShortPress() {
		header.onShortPress();
		for(int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			if(view instanceof WardrobeOfferItemView) {
				((WardrobeOfferItemView)view).onShortPress();
			}
		}
	}
	
	/**
	 * Makes the text view the list's empty view in place of the downloading view, so the message
	 * shows while the list is empty.
	 */
	private void showEmptyMessage(String message) {
		emptyViewDownloading.setVisibility(View.GONE);
		emptyViewText.setText(message);
		emptyViewText.setVisibility(View.VISIBLE);
		list.setEmptyView(emptyViewText);
	}
}
