/*
 * Shows the offers for buying gold coins as a list, under a header that has no back button and
 * shows the coin balance. init wires the list once to a BuyGcAdapter and an empty view. setPacks
 * replaces the rows in the given order, and presses go to the header and to each visible
 * WardrobeBuyGCItemView.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.GoldCoinsItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.util.List;

public class WardrobeBuyGCView extends RelativeLayout implements PressListener {
	
	private boolean initialized = false;
	private WardrobeHeaderView header;
	private ListView list;
	private View emptyView;
	private ArrayAdapter<GoldCoinsItem> adapter;

	public WardrobeBuyGCView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WardrobeBuyGCView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WardrobeBuyGCView(Context context) {
		super(context);
	}
	
    @Override
    protected void onFinishInflate() {    //HACK! for editing purposes
    	super.onFinishInflate();
    	// In layout editor previews, init runs with no state machine so the header and list are
    	// found.
    	if(this.isInEditMode()){
    		init(null);
    	}
    }

    public final void init(StateMachine stateMachine) {
		if (!initialized) {
			initialized = true;
			header = (WardrobeHeaderView) findViewById(R.id.wardrobeBuyGCHeaderInclude);
			
			list = (ListView) findViewById(R.id.wardrobeBuyGCList);
			
			emptyView = findViewById(R.id.wardrobeBuyGCEmptyView);
			
			header.initialize(stateMachine);
			header.hideBackButton();
			adapter = new BuyGcAdapter(this, getContext(), stateMachine);
			list.setAdapter(adapter);
			list.setEmptyView(emptyView);
		}
	}
	
	public final void setPacks(List<GoldCoinsItem> packs) {
		// Batched like the add-on list: no refresh for the clear or for each add, and one notify
		// at the end, which also turns automatic notification back on for removePack.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		// No sort here, unlike the add-on and category lists, so rows keep the order of packs.
		for(GoldCoinsItem pack : packs){
			adapter.add(pack);
		}
		adapter.notifyDataSetChanged();
	}
	
	public final void removePack(GoldCoinsItem pack) {
		// ArrayAdapter.remove finds the pack with equals and, with automatic notification on,
		// refreshes the list itself.
		adapter.remove(pack);
	}
	
	public final void setGoldCoinsBalance(int balance) {
		header.setCurrentGoldCoinsBalance(balance);
	}

	@Override
	public final void onLongPress() {
		header.onLongPress();
		
		// Only rows currently on screen are list children, so only they receive the press.
		for(int i=0; i<list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof WardrobeBuyGCItemView){
				((WardrobeBuyGCItemView)view).onLongPress();
			}
		}
	}

	@Override
	public final void onShortPress() {
		header.onShortPress();
		
		for(int i=0; i<list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof WardrobeBuyGCItemView){
				((WardrobeBuyGCItemView)view).onShortPress();
			}
		}
	}

}
