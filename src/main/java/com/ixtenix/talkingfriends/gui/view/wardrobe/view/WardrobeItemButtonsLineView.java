/*
 * Action row under a wardrobe item that shows one group of controls for the bound item: a
 * coin-count line, a buy price line, download or update buttons, a progress bar, or on/off
 * switches with recycle and share buttons. onFinishInflate looks up all children once and attaches
 * listeners, leaving out the buy, download, update, retry, recycle and share listeners in child
 * mode. bind chooses the controls from the item type and, for add-ons, from the add-on state. For
 * add-ons it first disables every button and then enables only those that state allows. The event
 * handler cancels the two dialogs kept in fields.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.gui.O7ProgressBar;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.WardrobeItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.text.NumberFormat;

public class WardrobeItemButtonsLineView extends RelativeLayout implements PressListener, EventListener {
	
	private boolean initialized = false;

	private TextView yourGoldCoinsPrice;
	private TextView price;
	
	private TextView buyForText;
	
	private View yourGoldCoinsLine;
	View priceLine;

	View downloadButton;
	View updateButton;
	
	private View errorLayout;
	View errorRetryButton;
	
	private View buttonsLine;
	private ImageView recycleButton;
    /**
     * Both flags start true. showPriceOnly keeps the "buy for" text hidden, and showOnOffOnly
     * keeps recycle and share hidden. bind reapplies whatever values the setters last stored.
     */
    private boolean showPriceOnly = true;
	private boolean showOnOffOnly = true;
	ImageView shareButton;

	private View onOffButtonsLayout;
	ImageView onButton;
	ImageView offButton;
	private O7ProgressBar progressBar;
	/**
	 * Resource id of the text last given to the progress bar, or -1 before any, so setProgressText
	 * runs only when the text actually changes.
	 */
	private int progressTextId = -1;

	EventBus eventBus;
	StateMachine stateManager;

	WardrobeItem item;
	/**
	 * Read from child mode once, at inflate. When true, no purchase-related listeners are
	 * attached, and the show methods keep the price, coin, download and update controls hidden.
	 */
	private boolean restricted = false;

	public WardrobeItemButtonsLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WardrobeItemButtonsLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WardrobeItemButtonsLineView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if(!initialized) {
			initialized = true;
			
			yourGoldCoinsLine = findViewById(R.id.wardrobeItemYouHaveGCLine);
			yourGoldCoinsPrice = ((TextView)findViewById(R.id.wardrobeItemYouHaveGCPrice));

			priceLine = findViewById(R.id.wardrobeItemPriceLine);
			price = ((TextView)findViewById(R.id.wardrobeItemPrice));
			
			buyForText = ((TextView)findViewById(R.id.wardrobeItemBuyForText));
			
			downloadButton = findViewById(R.id.wardrobeItemButtonsLineDownloadButton);
			updateButton = findViewById(R.id.wardrobeItemButtonsLineUpdateButton);
			
			errorLayout = findViewById(R.id.wardrobeItemButtonsLineErrorLayout);
			errorRetryButton = findViewById(R.id.wardrobeItemButtonsLineErrorRetryButton);
			
			buttonsLine = findViewById(R.id.wardrobeItemButtonsLine);
			recycleButton = (ImageView)findViewById(R.id.wardrobeItemButtonsLineRecycleButton);
			shareButton = ((ImageView)findViewById(R.id.wardrobeItemButtonsLineShareButton));
			
			onOffButtonsLayout = findViewById(R.id.wardrobeItemButtonsLineOnOffButtonsLayout);
			onButton = ((ImageView)findViewById(R.id.wardrobeItemButtonsLineOnButton));
			offButton = ((ImageView)findViewById(R.id.wardrobeItemButtonsLineOffButton));

			progressBar = ((O7ProgressBar)findViewById(R.id.wardrobeItemButtonsLineProgressBar));
			progressBar.setLayers(getResources(), 
					R.drawable.progress_bar1_layer1, R.drawable.progress_bar1_layer2, 
					R.drawable.progress_bar1_mask);
			
			// In the layout editor the price line is previewed. Otherwise everything starts hidden
			// until the first bind.
			if (isInEditMode()) {
				setShowPriceOnly(true);
				showPriceLine();
			} else {
				hideAllViews();
				restricted = TalkingFriendsApplication.isChildMode();
			}

			if (!restricted) {
				yourGoldCoinsLine.setOnClickListener(new ItemButtonsPrimaryClickListener(this));
				priceLine.setOnClickListener(new ItemButtonsBuyClickListener(this));
				downloadButton.setOnClickListener(new ItemButtonsDialogClickListener(this));
				updateButton.setOnClickListener(new ItemButtonsUpdateClickListener(this));
				errorRetryButton.setOnClickListener(new ItemButtonsErrorRetryClickListener(this));
			}
			if (recycleButton != null && !restricted) {
				HoldRecycleTask holdRecycleTask = new HoldRecycleTask(this);
				recycleButton.setOnTouchListener(holdRecycleTask);
			}
			// The on/off touch listeners are attached even when restricted, so an installed add-on
			// can still be switched in child mode.
			onButton.setOnTouchListener(new WardrobeItemButtonsLineTouchListener(this));
			offButton.setOnTouchListener(new WardrobeItemButtonsLineOffTouchListener(this));
			if (shareButton != null && !restricted) {
				shareButton.setOnTouchListener(new WardrobeItemButtonsLineShareTouchListener(this));
			}
		}
	}
	
	/**
	 * Assigned outside this class. Each one is set back to null after it is cancelled, so a second
	 * event does nothing.
	 */
	AlertDialog primaryDialog;
	AlertDialog secondaryDialog;

	public final void bind(WardrobeItem item) {
		this.item = item;
		// A category row shows only the coin count, and only for the user's own items category;
		// any other category hides the whole row. Rows for other item types, or a null item, are
		// left unchanged.
		if (item instanceof AddOnCategoryItem) {
			AddOnCategoryItem addOnCategoryItem = (AddOnCategoryItem) item;
			if(addOnCategoryItem.isMyItems()) {
				setVisibility(View.VISIBLE);
				this.yourGoldCoinsPrice.setText(NumberFormat.getInstance().format( addOnCategoryItem.getCount() ));
			} else {
				setVisibility(View.GONE);
			}
			
		} else if(item instanceof AddOnItem) {
			AddOn addOn = ((AddOnItem) item).getAddOn();

			setVisibility(View.VISIBLE);
			// Every button is disabled first so that an enabled flag from an earlier state of this
			// view cannot stay on; each case below then enables only its own controls.
			priceLine.setEnabled(false);
			downloadButton.setEnabled(false);
			updateButton.setEnabled(false);
			errorRetryButton.setEnabled(false);
			offButton.setEnabled(false);
			onButton.setEnabled(false);
			recycleButton.setEnabled(false);
			shareButton.setEnabled(false);

			switch(addOn.getState()) {
			case NOT_BOUGHT:
			case PURCHASE_ERROR:
				// Reapplies the stored flag so the "buy for" label matches it before the price
				// line is shown.
				setShowPriceOnly(showPriceOnly);
				price.setText(NumberFormat.getInstance().format(addOn.getPrice()));
				showPriceLine();
				priceLine.setEnabled(true);
				break;
				
			case PENDING_PURCHASE:
			case PENDING_INSTALL:
				AppLog.logDebug("WardrobeItemButtonsLineView: resetProgressBar()");
				showProgressBar(); 
				if(progressTextId != R.string.waiting_for_download) {
					progressBar.setProgressText(R.string.waiting_for_download);
					progressTextId = R.string.waiting_for_download;
				}
				progressBar.showWaiting();
				break;
				
			case INSTALL_ERROR:
			case BOUGHT_NOT_INSTALLED:
				hideAllViews();
				if (!restricted) {
					downloadButton.setVisibility(View.VISIBLE);
					// Recycle and share appear beside the download button only when showOnOffOnly
					// is false. They are enabled even while hidden, and in child mode nothing but
					// the enable flags changes.
					if(!showOnOffOnly) {
						buttonsLine.setVisibility(View.VISIBLE);
						recycleButton.setVisibility(View.VISIBLE);
						shareButton.setVisibility(View.VISIBLE);
					}
				}
				downloadButton.setEnabled(true);
				recycleButton.setEnabled(true);
				shareButton.setEnabled(true);
				break;
			case TO_UPDATE:
				hideAllViews();
				if (!restricted) {
					updateButton.setVisibility(View.VISIBLE);
					if(!showOnOffOnly) {
						buttonsLine.setVisibility(View.VISIBLE);
						recycleButton.setVisibility(View.VISIBLE);
						shareButton.setVisibility(View.VISIBLE);
					}
				}
				updateButton.setEnabled(true);
				recycleButton.setEnabled(true);
				shareButton.setEnabled(true);
				break;
			case DOWNLOADING:
				showProgress(addOn.getInstallProgress(), false);
				break;
			case EXTRACTING:
				showProgress(addOn.getInstallProgress(), true);
				break;
			case READY:
				// READY shows and enables only the off button, and ENABLED only the on button, so
				// the visible switch is always the only one that accepts touches.
				showOnOffLayout();
				setOnOffState(false);
				offButton.setEnabled(true);
				recycleButton.setEnabled(true);
				shareButton.setEnabled(true);
				break;
			case ENABLED:
				showOnOffLayout();
				setOnOffState(true);
				onButton.setEnabled(true);
				recycleButton.setEnabled(true);
				shareButton.setEnabled(true);
				break;
			}
		}
	}
	
	/**
	 * setEnabled does not change the child buttons, so rebinding restores each child's enabled
	 * state from the current item. With a null item, bind does nothing.
	 */
	@Override
	public final void onLongPress() {
		setEnabled(true);
		bind(item);
	}
	
	@Override
	public final void onShortPress() {
		setEnabled(false);
	}

	/**
	 * Only one event id is handled here; any other id throws IllegalStateException, so the bus
	 * must deliver only that id to this listener.
	 */
	@Override
	public final void onEvent(int eventId, Object value) {
		switch(eventId) {
		case -6:
			// Dismiss any dialogs that are still open
			if(primaryDialog != null) {
				primaryDialog.cancel();
				primaryDialog = null;
			}
			if(secondaryDialog != null) {
				secondaryDialog.cancel();
				secondaryDialog = null;
			}
			break;
		default:
			throw new IllegalStateException("Unknown eventId=" + eventId);
		}
	}
	
	private void hideAllViews() {
		yourGoldCoinsLine.setVisibility(View.GONE);
		priceLine.setVisibility(View.GONE);
		downloadButton.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		buttonsLine.setVisibility(View.GONE);
		recycleButton.setVisibility(View.GONE);
		onOffButtonsLayout.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		progressBar.hide();
	}

	/**
	 * Hides everything first so that only the price line can remain, and in child mode nothing
	 * stays visible.
	 */
	private void showPriceLine() {
		hideAllViews();
		if (!restricted) {
			priceLine.setVisibility(View.VISIBLE);
		}
	}
	
	public final void showYourGoldCoinsLine() {
		hideAllViews();
		if (!restricted) {
			yourGoldCoinsLine.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unlike the price and coin lines, the progress bar is shown even in child mode.
	 */
	private void showProgressBar() {
		hideAllViews();
		buttonsLine.setVisibility(View.VISIBLE);
		progressBar.show();
	}

	private void setOnOffState(boolean onState) {
		if(onState) {
			offButton.setVisibility(View.GONE);
			onButton.setVisibility(View.VISIBLE);
		} else {
			offButton.setVisibility(View.VISIBLE);
			onButton.setVisibility(View.GONE);
		}
	}
	
	public void setShowPriceOnly(boolean showPriceOnly) {
		this.showPriceOnly = showPriceOnly;
		
		if(showPriceOnly) {
			buyForText.setVisibility(View.GONE);
		} else {
			buyForText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * For example, DOWNLOADING at 40 sets the "downloading" text on the first call only and shows
	 * 40 percent. A later EXTRACTING state changes the text once and keeps updating the
	 * percentage.
	 */
	private void showProgress(int progress, boolean extracting) {
		int id;
		if(extracting) {
			id = R.string.extracting;
		} else {
			id = R.string.downloading;
		}
		if(progressTextId != id) {
			progressBar.setProgressText(id);
			progressTextId = id;
		}
		
		showProgressBar();
		progressBar.showPercentage();
		progressBar.setPercentage(progress);
	}

	/**
	 * Recycle and share visibility comes from showOnOffOnly alone, with no check of child mode.
	 */
	private void showOnOffLayout() {
		hideAllViews();
		buttonsLine.setVisibility(View.VISIBLE);
		onOffButtonsLayout.setVisibility(View.VISIBLE);
		setShowOnOffButtonOnly(showOnOffOnly);
	}
	
	/**
	 * Applies the visibility at once, whichever group is showing, and stores the flag for the next
	 * bind.
	 */
	public void setShowOnOffButtonOnly(boolean show) {
		showOnOffOnly = show;
		
		if(show) {
			recycleButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		} else {
			recycleButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}
	
	public void setStateManager(StateMachine stateManager) {
		this.stateManager = stateManager;
	}
}
