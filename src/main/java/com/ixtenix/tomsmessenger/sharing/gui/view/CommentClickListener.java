/*
 * On click, reads the comment field's current text and passes it with action 8 to the comment
 * view's state machine, but only while that view is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {
    private SharingCommentView commentView;
    
    CommentClickListener(SharingCommentView commentView) {
        this.commentView = commentView;
    }
    
    @Override
    public final void onClick(View v) {
        if (commentView.isEnabled()) {
            String commentText = commentView.commentField.getText().toString();

            commentView.getStateManager().fireAction(8, commentText);
        }
    }
}
