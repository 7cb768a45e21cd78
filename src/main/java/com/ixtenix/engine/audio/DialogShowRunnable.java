/*
 * Builds and shows the dialog from its builder; AudioQueue posts it to the UI thread.
 */
package com.ixtenix.engine.audio;

import android.app.AlertDialog;

final class DialogShowRunnable implements Runnable {
    private AlertDialog.Builder builder;

    DialogShowRunnable(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        builder.create().show();
    }
};
