package com.ixtenix.tomsmessenger;

/*
 * Continues after the splash screen unless Main is paused.
 */
final class StateChangeRunnable implements Runnable {

    private Main main;

    private boolean pauseFlag;


    StateChangeRunnable(Main main, boolean pauseFlag) {
        this.main = main;
        this.pauseFlag = pauseFlag;
    }


    /**
     * Does nothing while paused2 is set. Otherwise the flag selects the cold-start path, and
     * Main.paused separates the two hot-start paths.
     */
    @Override
    public final void run() {
        if (!main.paused2) {
            if (pauseFlag) {
                main.afterColdStartSplash2();
            }
            else if (main.paused) {
                main.afterHotStartSplashUnderSoftPause2();
            }
            else {
                main.afterHotStartSplash2();
            }
        }
    }

}
