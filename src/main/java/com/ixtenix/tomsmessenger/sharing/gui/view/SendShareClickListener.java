/*
 * The click listener for one send/share button. It fires action 6 with its ShareItem, but only
 * while the view reached through the adapter is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.View;

import com.ixtenix.tomsmessenger.sharing.ShareItem;

final class SendShareClickListener implements View.OnClickListener {
    private SendShareAdapter adapter;
    private ShareItem item;

    SendShareClickListener(SendShareAdapter adapter, ShareItem item) {
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public final void onClick(View v) {
        if (adapter.sendShareView.isEnabled()) {
            // Reads the view's package-private stateManager field directly, at click time, rather
            // than through getStateManager.
            adapter.sendShareView.stateManager.fireAction(6, item);
        }
    }
}
