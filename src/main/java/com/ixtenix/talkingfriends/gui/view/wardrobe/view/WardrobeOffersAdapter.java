/*
 * Adapts offers to list rows of WardrobeOfferItemView. The state machine is handed to each new row
 * view so its clicks can fire actions.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

final class WardrobeOffersAdapter extends ArrayAdapter<OfferProvider.Offer> {

	private WardrobeOffersView offersView;
	private StateMachine stateMachine;

	WardrobeOffersAdapter(final WardrobeOffersView offersView, final Context context, final StateMachine stateMachine) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout.
		super(context, 0);
		this.offersView = offersView;
		this.stateMachine = stateMachine;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// Only a new row is inflated and initialized; a recycled row keeps its earlier
		// initialization and is just bound again below, so every row gets the current offer.
		if (view == null) {
			view = View.inflate(offersView.getContext(), R.layout.wardrobe_offer_item, null);
			((WardrobeOfferItemView) view).initialize(stateMachine);
		}

		((WardrobeOfferItemView) view).bind(getItem(position));

		return view;
	}
}
