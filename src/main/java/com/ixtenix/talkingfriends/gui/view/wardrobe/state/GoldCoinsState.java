/*
 * Drives the gold coins offers screen and also listens for events to keep the shown balance
 * current. Action 13 starts the chosen offer, and -1 and -2 leave through the preview helper.
 * Action -3, accepted only from the preview helper, refreshes the balance and the offers list and
 * then shows the categories screen.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.talkingfriends.offers.OfferProvider.Offer;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.vca.BalanceChangeEvent;

import org.springframework.util.Assert;

public final class GoldCoinsState extends State implements EventListener {

	private WardrobeScreen view;
	
	// STATE HANDLING

	@Override
	public final void handleAction(int action, Object transferObject, State caller) {
		switch (action) {
			case 13: {
				Offers.setCurrActionIsGC();
				try {
					Offers.provider.startOffer((Offer) transferObject);
				} catch (Exception e) {
					// Any exception from starting the offer is printed and swallowed, so the close
					// check below still runs.
					e.printStackTrace();
				}
				if (Offers.provider.shouldCloseOffers()) {
					view.getAddOnEvents().changeState(view.getPreviewHelper(), -2);
				}
				return;
			}
			case -2:
			case -1: {
				Assert.state(caller == this, "Invalid caller state " + caller);
				view.getAddOnEvents().changeState(view.getPreviewHelper(), -2);
				return;
			}
			case -3: {
				Assert.state(caller == view.getPreviewHelper(), "Invalid caller state " + caller);
				break;
			}
			default:
				unknownAction(action, caller);
		}

		// update add GC button
		int balance = view.getContentManager().getAccount().getBalance();
		// Reads the balance from the account on every -3 entry, so the button is current even if
		// events were missed.
		view.getOffersView().updateGoldCoinsBalance(balance);

		// update offers list
		view.getOffersView().setOffers(view.getOffers());

		// show categories screen
		view.showCategories();
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public final void setView(WardrobeScreen view) {
		this.view = view;
	}

	// EVENT LISTENER

	@Override
	public final void onEvent(int event, Object data) {
		// -400: balance changed
		if (isEntered() && event == -400) {
			// Runs only while isEntered() is true; events that arrive outside the state are
			// ignored until the next -3 entry rereads the balance.
			BalanceChangeEvent balanceChangeEvent = (BalanceChangeEvent) data;
			view.getOffersView().updateGoldCoinsBalance(balanceChangeEvent.getBalance());
		}
	}

}
