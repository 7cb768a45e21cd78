/*
 * Bounds check that accepts any rectangle whose right exceeds its bottom, for example (0, 0, 480,
 * 320). Any other rectangle is rejected, after its width and height are first passed to Main when
 * no render view exists.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.talkingfriends.gui.BoundsCheck;

final class ScrollBoundsListener implements BoundsCheck {

    private Main main;


    ScrollBoundsListener(Main main) {
        this.main = main;
    }


    @Override
    public final boolean isInBounds(int left, int top,
            int right, int bottom) {

        if (right > bottom) {
            return true;
        }

        // Without a render view, register the size explicitly
        if (main.renderView == null) {
            main.setScreenSize(right - left, bottom - top);
        }
        return false;
    }

}
