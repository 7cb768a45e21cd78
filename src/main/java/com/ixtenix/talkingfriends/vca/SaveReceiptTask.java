/*
 * Runnable for the helper's handler that saves one receipt in its own transaction, then schedules
 * the close task to run sixty seconds later.
 */
package com.ixtenix.talkingfriends.vca;

final class SaveReceiptTask implements Runnable {

    private VcaReceipt receipt;

    private VcaSaveStateHelper owner;

    SaveReceiptTask(VcaSaveStateHelper owner,
            VcaReceipt newReceipt) {
        this.owner = owner;
        this.receipt = newReceipt;
    }

    @Override
    public final void run() {
        owner.store.runInTransaction(new SaveReceiptDbTask(owner, receipt));

        // reschedule close task
        owner.handler.postDelayed(owner.closeTask, 60000);
    }

}
