/*
 * Fires action -3 on the player's state machine, but only while the machine is still in the state
 * the player expects.
 */
package com.ixtenix.talkingfriends.playback;

final class StateCheckTask implements Runnable {

    private RepeatingPlayer player;

    StateCheckTask(RepeatingPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.host.getCurrentState() == this.player.expectedState) {
            this.player.host.fireAction(-3);
        }
    }

}
