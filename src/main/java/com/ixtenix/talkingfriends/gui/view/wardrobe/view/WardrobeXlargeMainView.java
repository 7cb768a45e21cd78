package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Layout for extra-large screens that forwards long and short presses to both the categories list
 * and the add-ons list. Both children are looked up once after inflation.
 */
public class WardrobeXlargeMainView extends LinearLayout implements PressListener {

	private WardrobeCategoriesView categoriesView;
	private WardrobeAddOnsView addOnsView;
	
	public WardrobeXlargeMainView(Context context) {
		super(context);
	}

	public WardrobeXlargeMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Until this runs both fields are null, so presses must not arrive before inflation
		// finishes.
		this.categoriesView = (WardrobeCategoriesView) findViewById(R.id.wardrobeCategoriesListInclude);
		this.addOnsView = (WardrobeAddOnsView) findViewById(R.id.wardrobeItemsListInclude);
	}

	@Override
	public final void onLongPress() {
		// Categories always receive the press before add-ons.
		categoriesView.onLongPress();
		addOnsView.onLongPress();
	}

	@Override
	public final void onShortPress() {
		categoriesView.onShortPress();
		addOnsView.onShortPress();
	}
}
