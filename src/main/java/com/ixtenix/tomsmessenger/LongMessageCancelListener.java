/*
 * Cancel listener for the long-message dialog that reaches Main through the receiver's main field
 * and calls updateState with 2.
 */
package com.ixtenix.tomsmessenger;

import android.content.DialogInterface;

final class LongMessageCancelListener implements DialogInterface.OnCancelListener {

    private LongMessageReceiver receiver;


    LongMessageCancelListener(LongMessageReceiver receiver) {
        this.receiver = receiver;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        receiver.main.updateState(2);
    }

}
