package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Adapter for add-ons items list in wardrobe add-ons view.
 */
final class AddOnItemsAdapter extends ArrayAdapter<AddOnItem> {
    
    /** View related to the items list and which use this adapter. */
    private WardrobeAddOnsView view;
    
    /** Application settings the new item view will share. */
    private EventBus settings;
    
    /** State action listener the new item view will share. */
    private StateMachine manager;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeAddOnsView}.
     * @param context The application context.
     * @param settings Application settings the new item view will share.
     * @param manager State action listener the new item view will share.
     */
    AddOnItemsAdapter(WardrobeAddOnsView view, Context context, EventBus settings, StateMachine manager) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // default one.
        super(context, 0);
        
        this.view = view;
        this.settings = settings;
        this.manager = manager;
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter
     *          #getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuse convert view if possible
        WardrobeItemView aView = (WardrobeItemView) convertView;
        
        // Create dynamic layout view on first call. After this, just bind the adapted item to view.
        if (aView == null) {
            // Only inflated when no recycled view is given; recycled views keep their earlier
            // setup.
            aView = (WardrobeItemView) View.inflate(getContext(), R.layout.wardrobe_items_item, null);
            // Mode 2 marks this as an add-on row; categories use 1.
            aView.initialize(settings, manager, 2);
            
            // Show only the price and the on/off button in add-ons mode.
            aView.getButtonsLine().setShowPriceOnly(true);
            // These flags are set once on creation, so recycled rows keep the add-ons-only layout.
            aView.getButtonsLine().setShowOnOffButtonOnly(true);
        }
        // Bound on every call, because recycled rows may still show a previous item; add-on rows
        // are never marked selected.
        aView.bind(getItem(position), view.list, false);
        
        return aView;
    }
}
