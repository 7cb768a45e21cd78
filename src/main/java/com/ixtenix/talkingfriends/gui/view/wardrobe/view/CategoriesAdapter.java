package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Adapter for categories list in wardrobe categories view.
 */
final class CategoriesAdapter extends ArrayAdapter<AddOnCategoryItem> {
    
    /** View related to the categories list and which use this adapter. */
    private WardrobeCategoriesView view;
    
    /** Application settings the new item view will share. */
    private EventBus settings;
    
    /** State action listener the new item view will share. */
    private StateMachine manager;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeCategoriesView}.
     * @param context The application context.
     * @param settings Application settings the new item view will share.
     * @param manager State action listener the new item view will share.
     */
    CategoriesAdapter(WardrobeCategoriesView view, Context context, EventBus settings, StateMachine manager) {
        // Layout id 0 is unused because getView inflates rows itself.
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
        WardrobeItemView cView = (WardrobeItemView) convertView;
        
        // Create dynamic layout view on first call. After this, just bind the adapted item to view.
        if (cView == null) {
            // Only created when there is no recycled view; setup below applies once per view.
            cView = (WardrobeItemView) View.inflate(getContext(), R.layout.wardrobe_categorys_item, null);
            // Mode 1 marks a category row; add-on rows use 2.
            cView.initialize(settings, manager, 1);
            
            // Shows your gold coins line.
            cView.getButtonsLine().showYourGoldCoinsLine();
        }

        // Selection is by reference equality against the view's selected category, so a different
        // but equal object is not highlighted.
        AddOnCategoryItem category = getItem(position);
        // Passing the selection flag on every bind clears the highlight on recycled rows.
        cView.bind(category, view.list, (view.selectedCategory == category));
        
        return cView;
    }
}
