/*
 * Picks which post-splash step Main runs, and runs nothing while paused2 is set. A cold start runs
 * the cold-start step, and otherwise Main's paused flag chooses between the soft-pause and normal
 * hot-start steps.
 */
package com.ixtenix.tomsmessenger;

/*
 * Continues after the splash screen unless Main is paused.
 */
final class StateChangeRunnable implements Runnable {

    private Main main;

    private boolean coldStart;


    StateChangeRunnable(Main main, boolean coldStart) {
        this.main = main;
        this.coldStart = coldStart;
    }


    @Override
    public final void run() {
        if (!main.paused2) {
            // coldStart is checked before paused, so a cold start ignores a soft pause.
            if (coldStart) {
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
