package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.support.v4.view.ViewPager;

/**
 * Listener that follow position change in add-on preview pager.
 */
final class PagePositionListener implements ViewPager.OnPageChangeListener {
    
    /** Owner {@link WardrobeAddOnPreviewView}. */
    private WardrobeAddOnPreviewView owner;
    
    /**
     * Constructor.
     * 
     * @param owner Owner {@link WardrobeAddOnPreviewView}.
     */
    PagePositionListener(WardrobeAddOnPreviewView owner) {
        // The pager reports only selection; scroll progress and state changes are ignored.
        this.owner = owner;
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener
     *          #onPageScrolled(int, float, int)
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener
     *          #onPageSelected(int)
     */
    @Override
    public final void onPageSelected(final int position) {
        // Keeps the owner's current index in step with the page the pager settled on, including
        // swipes the owner did not start.
        owner.setCurrentIndex(position);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener
     *          #onPageScrollStateChanged(int)
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
