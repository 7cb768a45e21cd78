package com.ixtenix.tomsmessenger;

/*
 * Updates the state machine if not paused.
 */
final class MainQueueTask implements Runnable {

    private Main main;


    MainQueueTask(Main main) {
        this.main = main;
    }


    /**
     * Skipped while paused, so the state machine does not advance in the background.
     */
    @Override
    public final void run() {
        if (!main.paused2) {
            Main.getStateMachine().reset();
        }
    }

}
