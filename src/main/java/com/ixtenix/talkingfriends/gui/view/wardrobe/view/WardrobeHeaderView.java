/*
 * Header bar for the wardrobe screens that shows either a title text or a price line with a
 * formatted coin balance, plus back and close buttons. Callers must call initialize before any
 * setter, because the child view fields stay null until then. The buttons get touch handlers and
 * the price line a click listener, all given this view and the state machine. Long and short
 * presses switch the whole view's enabled state on and off.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.text.NumberFormat;

public class WardrobeHeaderView extends RelativeLayout implements PressListener {
	
	private boolean initialized = false;
	
	private TextView headerText;
	
	private	View priceLine;
	private TextView priceText;
	
	private ImageView backButton;
	private ImageView closeButton;

	public WardrobeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WardrobeHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WardrobeHeaderView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout editor has no state machine, so initialize gets null, and the price line is
		// shown with sample text to preview that mode.
		if(isInEditMode()) {
			initialize(null);
			showPriceLine();
			priceText.setText("150.000.000");
		}
	}
	
	/**
	 * The initialized flag makes later calls no-ops, so views are looked up and listeners attached
	 * only once. The header starts in title mode, with the price line hidden and not clickable.
	 */
	public final void initialize(StateMachine stateManager) {
		if(!initialized) {
			initialized = true;
			
			headerText = ((TextView)findViewById(R.id.wardrobeHeaderText));
			
			priceLine = findViewById(R.id.wardrobeItemPriceLine);
			priceText = ((TextView)findViewById(R.id.wardrobeItemPrice));

			closeButton = ((ImageView)findViewById(R.id.wardrobeHeaderCloseButton));
			closeButton.setOnTouchListener(new HeaderPrimaryTouchHandler(this, stateManager));
			
			backButton = ((ImageView)findViewById(R.id.wardrobeHeaderBackButton));
			backButton.setOnTouchListener(new HeaderSecondaryTouchHandler(this, stateManager));
			
			priceLine.setOnClickListener(new HeaderClickListener(this, stateManager));
			setPriceLineClickable(false);
			
			priceLine.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final void onLongPress() {
		setEnabled(true);
	}
	
	@Override
	public final void onShortPress() {
		setEnabled(false);
	}

	public void setHeaderText(String text) {
		headerText.setText(text);
	}
	
	/**
	 * Uses the default locale's grouping, so 1500000 becomes "1,500,000" in an English locale.
	 */
	public void setCurrentGoldCoinsBalance(int balance) {
		priceText.setText(NumberFormat.getInstance().format(balance));
	}
	
	public final void hideBackButton() {
		backButton.setVisibility(View.GONE);
	}
	
	public final void hideCloseButton() {
		closeButton.setVisibility(View.GONE);
	}

	/**
	 * This also hides the back button and the title, and nothing in this class shows them again.
	 */
	public final void showPriceLine() {
		backButton.setVisibility(View.GONE);
		headerText.setVisibility(View.GONE);
		priceLine.setVisibility(View.VISIBLE);
	}

	public void setPriceLineClickable(boolean clickable) {
		priceLine.setClickable(clickable);
	}
}
