/*
 * Runnable wrapper that calls Main's startEngine each time it runs, with no pause check.
 */
package com.ixtenix.tomsmessenger;

/*
 * Starts the engine.
 */
final class StartEngineTask implements Runnable {

    private Main main;


    StartEngineTask(Main main) {
        this.main = main;
    }


    @Override
    public final void run() {
        main.startEngine();
    }

}
