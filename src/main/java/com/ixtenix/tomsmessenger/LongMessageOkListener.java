/*
 * OK-button listener for the long-message dialog that calls Main's handleAction with 2 through the
 * receiver's main field.
 */
package com.ixtenix.tomsmessenger;

import android.content.DialogInterface;

final class LongMessageOkListener implements DialogInterface.OnClickListener {

    private LongMessageReceiver receiver;


    LongMessageOkListener(LongMessageReceiver receiver) {
        this.receiver = receiver;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        receiver.main.handleAction(2);
    }

}
