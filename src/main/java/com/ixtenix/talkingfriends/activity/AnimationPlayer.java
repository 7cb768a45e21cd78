/*
 * Plays back a recorded animation on a full-screen surface, with the engine's video recorder
 * singleton holding the playback state for every step. onCreate shows the first recorded frames as
 * a still background and wires the stop button. onResume binds the engine to the surface and
 * schedules playback, while onPause, back and the stop button each abort it.
 */
package com.ixtenix.talkingfriends.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;

import java.util.List;

public class AnimationPlayer extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		// Hardware volume keys adjust the music stream while this screen is up.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		List<FrameData> frames = GameEngine.getInstance().getVideoRecorder().getFirstItems();
		Bitmap bitmap = TalkingFriendsApplication.getActivity().renderBitmap(frames, true);
        // A null render leaves the layout's own background in place.
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.background)).setImageBitmap(bitmap);
        }
		
		StopButtonTouchListener stopListener = new StopButtonTouchListener(this);
        findViewById(R.id.stopbtn).setOnTouchListener(stopListener);
        
        
        // Keeps the display awake while the surface is shown, so a long playback is not cut off by
        // the screen timeout.
        findViewById(R.id.surface).setKeepScreenOn(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FlurryHelper.startSession(this);
		TalkingFriendsApplication.startUsageTimer();
		FlurryHelper.logEvent("ShareMenuClicked", "video", "play");
		
		SurfaceView surface = ((SurfaceView)findViewById(R.id.surface));
	    // The engine must be drawing to this surface before scheduleAnimation starts playback.
	    GameEngine.getInstance().setView(surface);
		GameEngine.getInstance().getVideoRecorder().scheduleAnimation(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		List<FrameData> frames = GameEngine.getInstance().getVideoRecorder().getLastItems();
        // Renders the last recorded frames before aborting; the returned bitmap is not kept here.
        TalkingFriendsApplication.getActivity().renderBitmap(frames, true);
		
		GameEngine.getInstance().getVideoRecorder().abortAnimation(this);
		TalkingFriendsApplication.stopUsageTimer();
		FlurryHelper.endSession(this);
	}
	
	/**
	 * No super call, so the default finish does not run here; back only aborts playback.
	 */
	@Override
	public void onBackPressed() {
		GameEngine.getInstance().getVideoRecorder().abortAnimation(this);
	}
}
