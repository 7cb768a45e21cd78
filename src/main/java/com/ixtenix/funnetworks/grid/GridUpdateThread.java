/*
 * Runs a grid loader's host load or reload on a named background thread, then loads the loader's
 * button icon.
 */
package com.ixtenix.funnetworks.grid;

import android.util.Log;

public class GridUpdateThread extends Thread {

    private GridLoader loader;
    private boolean reload;

    public GridUpdateThread(GridLoader loader, boolean reload) {
        super(GridUpdateThread.class.getSimpleName());
        this.loader = loader;
        this.reload = reload;
    }

    @Override
    public void run() {

    try {

        if (this.reload) {
            this.loader.host.reload();
        } else {
            this.loader.host.load(false);
        }

        // Reached only if the load or reload returned without throwing.
        this.loader.loadButtonIcon();

    } catch (Exception ex) {
        // A failure is logged as a warning and swallowed, so the icon load is skipped.
        Log.w(GridManager.logTag, ex.getMessage(), ex);
        return;
    } finally {
        // Clears the loader's task reference on every exit, whether the work succeeded or threw.
        this.loader.task = null;
    }
    }
}
