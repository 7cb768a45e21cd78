/*
 * A touch listener for the comment view. After the base tint listener handles touch-up, it fires
 * action -2 on the view's state machine if the view is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class CommentTouchEndListener extends TintTouchListener {
    private SharingCommentView commentView;
    
    CommentTouchEndListener(SharingCommentView commentView) {
        this.commentView = commentView;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        // While the view is disabled, the touch-up still gets the base handling above but fires no
        // action.
        if (commentView.isEnabled()) {
            commentView.getStateManager().fireAction(-2);
        }
    }
}
