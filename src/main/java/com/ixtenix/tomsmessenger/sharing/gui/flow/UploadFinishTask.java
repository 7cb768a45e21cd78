/*
 * Runnable posted by UploadListener after an upload result; when run, it moves the menu's state
 * machine to the extra state with action -3 and the upload state's send target.
 */
package com.ixtenix.tomsmessenger.sharing.gui.flow;

final class UploadFinishTask implements Runnable {

    private UploadListener listener;

    UploadFinishTask(UploadListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.uploadState.menu.getStateController().changeState(listener.uploadState.menu.getExtraState(), -3,
                listener.uploadState.sendTarget);
    }
}
