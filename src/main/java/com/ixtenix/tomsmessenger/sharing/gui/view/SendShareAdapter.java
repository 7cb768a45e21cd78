/*
 * Renders each ShareItem as a SharingAppButton with the item's icon and label. Each button gets a
 * click listener that sends the item to the send/share view's state machine while that view is
 * enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtenix.tomsmessenger.sharing.ShareItem;
import com.ixtenix.tomsmessengerfree.R;

final class SendShareAdapter extends ArrayAdapter<ShareItem> {
    final SharingSendShareView sendShareView;

    SendShareAdapter(SharingSendShareView sendShareView, Context context) {
        // Resource id 0 is unused because getView always inflates the button layout itself.
        super(context, 0);

        this.sendShareView = sendShareView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.sharing_menu_button, null);
        }

        ShareItem sendShareTarget = getItem(position);
        Drawable icon = sendShareTarget.getIcon();
        String label = sendShareTarget.getLabel();

        ((SharingAppButton) v).setButtonIcon(icon);
        ((SharingAppButton) v).setButtonText(label);
        
        // A new listener is set on every call and replaces the one on a recycled button, so a
        // click always carries the item now shown at this position.
        v.setOnClickListener(new SendShareClickListener(this, sendShareTarget));
        
        return v;
    }
}
