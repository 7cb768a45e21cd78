/*
 * Touch listener for the playback stop button: after its superclass's tint handling, lifting the
 * finger aborts the bound player's recorder animation.
 */
package com.ixtenix.talkingfriends.activity;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class StopButtonTouchListener extends TintTouchListener {

    private AnimationPlayer player;

    StopButtonTouchListener(AnimationPlayer player) {
        this.player = player;
    }

    @Override
    public final void onTouchUp(View v, MotionEvent event){
    	 super.onTouchUp(v, event);
    	 
    	GameEngine.getInstance().getVideoRecorder().abortAnimation(player);
    }

}
