/*
 * Runnable wrapper that calls Main's showSplash each time it runs, with no checks.
 */
package com.ixtenix.tomsmessenger;

/*
 * Shows the splash screen.
 */
final class ShowSplashTask implements Runnable {

    private Main main;


    ShowSplashTask(Main main) {
        this.main = main;
    }


    @Override
    public final void run() {
        main.showSplash();
    }

}
