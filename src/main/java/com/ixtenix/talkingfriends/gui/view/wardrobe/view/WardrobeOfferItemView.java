/*
 * One row of the offers list, showing an offer's thumbnail, title, required action and point
 * count. The row gets a click listener built from this view and the state machine. initialize must
 * come before bind, because the child views are only looked up there, and the initialized flag
 * makes later calls no-ops. A long press enables the row and a short press disables it.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.offers.OfferProvider.Offer;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.text.NumberFormat;

public class WardrobeOfferItemView extends RelativeLayout implements PressListener {
	
	private boolean initialized = false;

	private TextView description;
	private TextView title;
	private TextView points;
	private ImageView promoImage;

	Offer offer;
	
	public WardrobeOfferItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WardrobeOfferItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WardrobeOfferItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout editor has no state machine, so the click listener is built with null.
		if (isInEditMode()) {
			initialize(null);
		}
	}
	
	public final void initialize(StateMachine stateManager) {
		if(!initialized) {
			initialized = true;
			promoImage = (ImageView)findViewById(R.id.wardrobeOffersItemPromoImage);
			description = (TextView)findViewById(R.id.wardrobeOffersItemDescription);
			title = (TextView)findViewById(R.id.wardrobeOffersItemTitle);
			points = ((TextView)findViewById(R.id.wardrobeOffersItemPoints));
			setOnClickListener(new WardrobeOfferItemClickListener(this, stateManager));
		}
	}
	
	/**
	 * Keeps the offer in a field before filling in the views, so the row can be read back after
	 * binding.
	 */
	public final void bind(Offer offer) {
		this.offer = offer;

		promoImage.setImageBitmap(offer.getThumb());
		title.setText(offer.title);
		description.setText(offer.requiredAction);
		// Uses default-locale grouping, so 2500 points shows as "2,500" in an English locale.
		points.setText(NumberFormat.getInstance().format(offer.points));
	}
	
	@Override
	public final void onLongPress() {
		setEnabled(true);
	}
	
	@Override
	public final void onShortPress() {
		setEnabled(false);
	}
}
