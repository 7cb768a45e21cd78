package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Adapter for add-on preview view page.
 */
final class PreviewPagerAdapter extends PagerAdapter {
    
    /** Add-on preview view handled by this adapter. */
    private WardrobeAddOnPreviewView previewView;
    
    /** Application settings the new page view will share. */
    private EventBus settings;
    
    /** State action listener the new page view will share. */
    private StateMachine manager;
    
    /**
     * Constructor.
     * 
     * @param previewView Add-on preview view handled by this adapter.
     * @param settings Application settings the new page view will share.
     * @param manager State action listener the new page view will share.
     */
    PreviewPagerAdapter(WardrobeAddOnPreviewView previewView, EventBus settings, StateMachine manager) {
        // Items are read live from the preview view, so getCount and getItemPosition reflect its
        // current list.
        this.previewView = previewView;
        this.settings = settings;
        this.manager = manager;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter
     *          #instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Find preview page to setup from view.
        final WardrobeAddOnPreviewPageView pageView = (WardrobeAddOnPreviewPageView) View 
            .inflate(previewView.getContext(), R.layout.wardrobe_preview_item, null);
        // Initialize page view with shared settings and action listener.
        pageView.init(settings, manager);
        
        // Set page view item to display from preview items list.
        pageView.setItem((AddOnItem) previewView.items.get(position));
        
        // Add view to container and load its content.
        container.addView(pageView, 0);
        // Loading starts after the view is attached to the container, so its results have a parent
        // to display in.
        pageView.onLongPress();
        
        // The page view itself is the key object, which is why isViewFromObject compares the view
        // to it.
        return pageView;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public final int getCount() {
        // Must match the list used by instantiateItem, or the pager will request positions outside
        // it.
        return previewView.items.size();
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter
     *          #isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter
     *          #getItemPosition(java.lang.Object)
     */
    @Override
    public final int getItemPosition(Object object) {
        // The keys are page views while the list holds items, so this lookup can return -1; then
        // POSITION_NONE makes the pager destroy and recreate the page on notifyDataSetChanged.
        final int index = previewView.items.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter
     *          #destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The object is always the page view returned by instantiateItem.
        final WardrobeAddOnPreviewPageView pageView = (WardrobeAddOnPreviewPageView) object;
        
        // Unload page view.
        pageView.onShortPress();
        
        container.removeView(pageView);
    }
}
