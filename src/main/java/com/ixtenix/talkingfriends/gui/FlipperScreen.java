package com.ixtenix.talkingfriends.gui;

import android.app.Activity;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.ixtenix.funnetworks.ui.ToggleView;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Base for screens built on a ViewFlipper; subclasses must assign flipper before any slide method
 * is called.
 */
public abstract class FlipperScreen extends ToggleView {
	
	protected Activity activity;
	protected ViewFlipper flipper;
	
	public FlipperScreen(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Slide the supplied child to the front.
	 * 
	 * @param child the child to slide in.
	 */
    public final void slideToChild(int child) {
        // Child indexes are positions in the flipper; a higher index slides in from the right
        // (push left), a lower one from the left (push right).
        if (flipper.getDisplayedChild() < child) {
            flipper.setOutAnimation(activity, R.anim.push_left_out);
            flipper.setInAnimation(activity, R.anim.push_left_in);
        } else {
        	if (flipper.getDisplayedChild() > child) {
        		flipper.setOutAnimation(activity, R.anim.push_right_out);
        		flipper.setInAnimation(activity, R.anim.push_right_in);
        	} else {
        		// Already showing the requested child, so nothing is animated and the displayed
        		// child is left as is.
        		return;
        	}
        }
        flipper.setDisplayedChild(child);
    }
    
	/**
	 * Same thing as slideToChild() except it does not slide to the child, it changes
	 * instantly but applies the custom animations.
	 * 
     * @param child the child to show.
	 * @param in the in animation.
	 * @param out the out animation.
	 */
    public final void showChildWithAnimations(int child, Animation in, Animation out) {
    	// Both animations are set before the switch because setDisplayedChild plays whatever
    	// animations are current at that moment.
    	flipper.setInAnimation(in);
    	flipper.setOutAnimation(out);
        flipper.setDisplayedChild(child);
    }
    
}
