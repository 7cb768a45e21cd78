/*
 * Runnable that sets result code 2 on an animation player and finishes it. abortAnimation posts it
 * to the player's UI thread.
 */
package com.ixtenix.engine;

import com.ixtenix.talkingfriends.activity.AnimationPlayer;

final class FinishActivityRunnable
    implements Runnable
{

    FinishActivityRunnable(AnimationPlayer aniplayer)
    {
        activity = aniplayer;
    }

    public final void run()
    {
        AnimationPlayer aniplayer = activity;
        aniplayer.setResult(2);
        aniplayer.finish();
    }

    private AnimationPlayer activity;
}
