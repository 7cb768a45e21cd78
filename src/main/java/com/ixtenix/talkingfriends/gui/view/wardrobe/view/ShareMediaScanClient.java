package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixtenix.ui.MediaScanner;

/**
 * A media scan client used to scan the new saved picture.
 */
final class ShareMediaScanClient extends MediaScanner {
    
    /** {@link WardrobeSharingMenu} owning this client. */
    private WardrobeSharingMenu owner;
    
    /**
     * Constructor.
     * 
     * @param owner {@link WardrobeSharingMenu} owning this client.
     * @param context The application {@link Activity}.
     */
    public ShareMediaScanClient(WardrobeSharingMenu owner, Activity context) {
        // No file path is given here, so the scan target must be supplied later through the base
        // class.
        super(context, null);
        this.owner = owner;
    }
    
    /* (non-Javadoc)
     * @see com.ixtenix.ui.MediaScanner#onScanCompleted(java.lang.String, android.net.Uri)
     */
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // The base class runs first so its own completion handling happens before the owner is
        // updated.
        super.onScanCompleted(path, uri);

        // Once scan is completed, update the intent with the new uri. Also, if there is a pending
        // action to do, execute it.
        owner.pendingUri = uri;
        // The share intent is only given a stream once the scanned URI exists, so sharing before
        // this point has no attachment.
        owner.shareIntent.putExtra(Intent.EXTRA_STREAM, owner.pendingUri);

        // A share requested before the scan finished is deferred into pendingAction and run here
        // exactly once.
        if (owner.pendingAction != null) {
            owner.pendingAction.run();
            // Cleared after running so a later scan does not repeat the same action.
            owner.pendingAction = null;
        }
    }
}
