package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtenix.talkingfriends.gui.view.wardrobe.model.GoldCoinsItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Adapter for buy gc view.
 */
final class BuyGcAdapter extends ArrayAdapter<GoldCoinsItem> {
    
    /** View related to the items list and which will use this adapter. */
    private WardrobeBuyGCView view;
    
    /** State action listener the new buy gc item view will share. */
    private StateMachine manager;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeBuyGCView}.
     * @param context The application context.
     * @param manager State action listener the new buy gc item view will share.
     */
    BuyGcAdapter(WardrobeBuyGCView view, Context context, StateMachine manager) {
        // Layout id 0 is unused because getView inflates its own layout.
        super(context, 0);
        
        this.view = view;
        this.manager = manager;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter
     *          #getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuse convert view if possible
        WardrobeBuyGCItemView bView = (WardrobeBuyGCItemView) convertView;
        
        // Create dynamic layout view on first call. After this, just bind the adapted item to view.
        if (bView == null) {
            // Inflated with the owner view's context only when there is no recycled view.
            bView = (WardrobeBuyGCItemView) View.inflate(view.getContext(), R.layout.wardrobe_buy_gc_item, null);
            // Initialization runs once per created view; recycled views keep their manager.
            bView.init(manager);
        }
        // Always rebinds because a recycled view may still hold another pack.
        bView.bind(getItem(position));
        
        return bView;
    }
}
