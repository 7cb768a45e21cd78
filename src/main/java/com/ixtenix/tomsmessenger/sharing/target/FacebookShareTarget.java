/*
 * Media-scan share target whose label comes from a string resource rather than the resolved app's
 * own label.
 */
package com.ixtenix.tomsmessenger.sharing.target;

import com.ixtenix.tomsmessengerfree.R;

public final class FacebookShareTarget extends MediaScanShareTarget {

    @Override
    public final String getLabel() {
        return this.getActivity().getString(R.string.facebook_share_label);
    }

}
