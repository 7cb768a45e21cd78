/*
 * Acts on touch-up even though its name says start. After the base tint handling, it fires action
 * -1 on the comment view's state machine.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class CommentTouchStartListener extends TintTouchListener {
    private SharingCommentView commentView;
    
    CommentTouchStartListener(SharingCommentView commentView) {
        this.commentView = commentView;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        // Nothing is fired while the comment view is disabled. This and the action code are the
        // only differences from the end listener.
        if (commentView.isEnabled()) {
            commentView.getStateManager().fireAction(-1);
        }
    }
}
