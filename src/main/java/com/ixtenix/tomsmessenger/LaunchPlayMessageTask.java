/*
 * Runnable that does nothing while Main's paused2 flag is set. Otherwise it starts
 * PlayMessageActivity for Main's launch URI, or fires action -1 on the state machine when there is
 * no URI.
 */
package com.ixtenix.tomsmessenger;

import android.content.Intent;

import com.ixtenix.tomsmessenger.activity.PlayMessageActivity;

/*
 * Launches {@link PlayMessageActivity} if not paused.
 */
final class LaunchPlayMessageTask implements Runnable {

    private Main main;


    LaunchPlayMessageTask(Main main) {
        this.main = main;
    }


    @Override
    public final void run() {
        if (!main.paused2) {
            if (main.launchUri != null) {

                Intent i = new Intent(main, PlayMessageActivity.class);
                i.setData(main.launchUri);
                // Request code 4144 comes back with the result, identifying this launch.
                main.startActivityForResult(i, 4144);
            }
            else {
                // No message to play
                Main.getStateMachine().fireAction(-1);
            }
        }
    }

}
