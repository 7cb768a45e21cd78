/*
 * Runnable that defers an activity result: it keeps Main and the result, and on run hands the
 * result to Main's dispatchActivityResult.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.talkingfriends.events.ActivityResult;

/*
 * Passes an activity result to Main.
 */
final class DataApplyTask implements Runnable {

    private Main main;

    private ActivityResult data;


    DataApplyTask(Main main, ActivityResult data) {
        this.main = main;
        this.data = data;
    }


    @Override
    public final void run() {
        main.dispatchActivityResult(data);
    }

}
