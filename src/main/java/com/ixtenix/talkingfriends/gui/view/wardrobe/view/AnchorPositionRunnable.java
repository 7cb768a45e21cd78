package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * <code>Runnable</code> used to position the share menu next to an anchor view.
 * 
 */
final class AnchorPositionRunnable implements Runnable {
    
    /** Owner {@link WardrobeSharingMenu}. */
    private WardrobeSharingMenu owner;
    
    /** Anchor <code>View</code> used to position the share menu. */
    private View anchorView;
    
    /**
     * Constructor.
     * 
     * @param owner Owner {@link WardrobeSharingMenu}.
     * @param anchorView Anchor <code>View</code> used to position the share menu.
     */
    AnchorPositionRunnable(WardrobeSharingMenu owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Both arrays receive x at index 0 and y at index 1, in window coordinates.
        final int[] anchorLocation = new int[2];
        final int[] parentLocation = new int[2];
        
        // Get position of anchor and parent in window...
        anchorView.getLocationInWindow(anchorLocation);
        // The parent's window location is needed because the top margin is relative to the parent,
        // not the window.
        owner.root.getLocationInWindow(parentLocation);

        // ...then set the menu position next to the anchor.
        ((RelativeLayout.LayoutParams) owner.mainView.getLayoutParams()).topMargin
            = (int) (anchorLocation[1] + 0.58 * anchorView.getHeight()
                    - parentLocation[1]);
        // Changing the margin in place has no effect until a layout pass is requested.
        owner.mainView.requestLayout();
    }
}
