/*
 * Broadcast receiver that shows a dialog holding the extra string stored under the key "long". The
 * dialog's OK button leads to Main's handleAction and cancelling leads to updateState. Once Main
 * accepts the dialog under id 2, the notification with id 1232 is removed.
 */
package com.ixtenix.tomsmessenger;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixtenix.tomsmessengerfree.R;

final class LongMessageReceiver extends BroadcastReceiver {

    /**
     * Package-visible so that both dialog listeners can reach Main through this receiver.
     */
    final Main main;


    LongMessageReceiver(Main main) {
        this.main = main;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // An intent with no extras, or with no "long" string, is only logged and shows nothing.
        if (bundle == null) {
            Log.w(Main.logTag, "No extras");
            return;
        }

        String message = bundle.getString("long");
        if (message == null) {
            Log.w(Main.logTag, "No 'long' string");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.ok,
                new LongMessageOkListener(this));
        builder.setOnCancelListener(new LongMessageCancelListener(this));

        AlertDialog dialog = builder.create();
        // A null return means Main did not create the dialog, and in that case the notification is
        // left in place.
        if (main.createDialog(2, dialog) != null) {
            // Dialog created, cancel the message notification
            try {
                NotificationManager manager = (NotificationManager)
                        main.getSystemService(Main.NOTIFICATION_SERVICE);
                manager.cancel(1232);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
