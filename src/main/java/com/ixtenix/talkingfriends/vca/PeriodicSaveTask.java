package com.ixtenix.talkingfriends.vca;

final class PeriodicSaveTask implements Runnable {

    private VcaSaveStateHelper owner;

    PeriodicSaveTask(VcaSaveStateHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // send state
        try {
            // With onlyIfChanged set, nothing is sent when no transactions or receipts are
            // pending. A send failure is swallowed so the close task is still posted.
            owner.store.runInTransaction(new SaveStateTask(owner, true,
                    SaveMode.UPDATE));
        } catch (VcaException e) {
            // failure already logged by the task
        }

        // reschedule close task
        owner.handler.postDelayed(owner.closeTask, 60000);
    }

}
