/*
 * Runs one process-wide engine that owns the message and playback looper threads, the video
 * recorder, the audio engine and the microphone recorder, and draws animation frames onto a
 * surface. start must run before tasks are accepted: it creates the loopers once and binds the
 * surface. stop posts a top-priority no-op task to displace the current animation and halts audio
 * and recording. drawFrames runs once per animation step: it scales the layers to fill the screen,
 * then hides the background view and posts any pending runnable. The running, stopped, recording
 * and soundsLoaded flags coordinate these threads through the fair lock and the soundLock monitor.
 */
package com.ixtenix.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixtenix.engine.animation.AnimationTask;
import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.audio.AudioEngine;
import com.ixtenix.engine.audio.AudioQueue;
import com.ixtenix.engine.audio.Countdowns;
import com.ixtenix.engine.audio.SoundSampleCache;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

///
/// Game engine singleton.
///
public class GameEngine {

	//-----------------------------------------------------------------------
	// Variables
	//-----------------------------------------------------------------------

	public static final String TAG = GameEngine.class.getName();
	
    /** Instance of the engine singleton */
    private static GameEngine instance = null;

    /** Engine's local run flag */
    private boolean running = false;

    /** Engine's background threads */
    public LooperThread messageLooper;
    /**
     * Created in start together with messageLooper, only once, and reused across restarts.
     */
    public LooperThread playbackLooper;
    public CounterHandler handler;
    /**
     * Created once in start with the activity's recording length; resetSets runs on every start
     * and stopRecording runs on stop.
     */
    public VideoRecorder videoRecorder;
    public AudioEngine audioEngine;
    /** Told the frames left to encode (the sharing menu's play button) */
    public final Countdowns listeners = new Countdowns();

    /** Audio recorder object */
    public AudioRecord audioRecord;
    /**
     * Guarded by lock; it is true only after startRecorder has obtained an initialized
     * AudioRecord, and stopRecorder clears it.
     */
    private boolean recording = false;
    
    /** Drawing surface holder */
    private SurfaceHolder surfaceHolder;
    
    /** Locks */
    public Lock lock = new ReentrantLock(true);
    /**
     * Signalled by startRecorder once the recorder is ready; any waiter must hold lock.
     */
    public Condition condition = lock.newCondition();
    
    /** File lists of the animation sets, and the sounds cache */
    public Map<String, List<String>> fileListCache = new HashMap<String, List<String>>();
    /**
     * Filled by SoundPreloadThread; preloadSounds starts that thread only while the cache is
     * empty.
     */
    SoundSampleCache sampleCache;
    /**
     * Set by the preload thread under soundLock; startAudioEngine waits on soundLock until it is
     * true.
     */
    boolean soundsLoaded;
    Object soundLock;
    private Lock clipLock;
    /**
     * Signalled under clipLock each time startAudioEngine creates a new audio engine.
     */
    private Condition clipReady;
    
    /** Last rendered frame data */
    private List<FrameData> lastFrames;
    
    /** Pending runnable */
    private Runnable pendingRunnable;

    /** Random generator */
    private Random random = new Random();
    
    /** Stopped flag */
    boolean stopped;

    //-----------------------------------------------------------------------
    // Singleton methods
    //-----------------------------------------------------------------------

    /**
     * Ensure a single instance of the game engine object in the system.
     * 
     * @return Returns the instance of the game engine object.
     */
    public static GameEngine getInstance()
    {
    	// This fast path skips the class lock once the instance exists. The null check repeats
    	// inside the lock so two first callers cannot each create an engine.
    	if (instance != null) return instance;
        synchronized (GameEngine.class) {
        	if (instance == null) {
        		instance = new GameEngine();
        	}
        	return instance;
        }
    }

    /**
     * Hidden constructor.
     */
    private GameEngine() {
        // lastFrames stays null until the first successful drawFrames.
        soundLock = new Object();
        sampleCache = new SoundSampleCache();
        clipLock = new ReentrantLock();
        clipReady = clipLock.newCondition();
    }
    
    //-----------------------------------------------------------------------
    // Various methods
    //-----------------------------------------------------------------------

    public final void initCounterHandler()
    {
        // Binds the counter display to the application's overlay image and status text; the
        // CounterHandler constructor runs FunNetworkUtils.checkThread.
        handler = new CounterHandler(
        		TalkingFriendsApplication.getOverlayView(),
        		TalkingFriendsApplication.getStatusText());
    }

    public final void setView(SurfaceView view)
    {
		// Clears stopped so drawFrames and HideViewRunnable act again after a stop.
		stopped = false;
        surfaceHolder = view.getHolder();
    }

    public final List<FrameData> getLastFrames()
    {
    	return lastFrames;
    }

    public final void drawFrames(List<FrameData> frames, AnimationTask queue)
    {
    	// drawing
		if (stopped || surfaceHolder == null || frames.size() == 0) return;

		// Frames from a task that is no longer current on its handler are dropped, so a displaced
		// animation cannot overwrite the one that replaced it.
		if (!queue.queue.isCurrent(queue)) return;
		
    	Canvas c = surfaceHolder.lockCanvas();
    	if (c == null) return;
        try {
        	Matrix matrix = null;
            for (FrameData frame : frames) {
                Bitmap bitmap;
                try {
                    // A layer whose bitmap fails to load is skipped with a warning, and the
                    // remaining layers are still drawn.
                    bitmap = frame.getBitmap(TalkingFriendsApplication.getInstance(), false);
                } catch (IOException ex) {
                	Log.w(TAG,"Cannot load bitmap from " + frame.getFilename(), ex);
                	continue;
                }
                if (bitmap == null) {
                	Log.w(TAG,"Cannot load bitmap from " + frame.getFilename());
                	continue;
                }
                // scale to fill screen
                if (matrix == null) {
                	matrix = new Matrix();
                    float bitmapWidth = bitmap.getWidth();
                    float bitmapHeight = bitmap.getHeight();
                    float screenWidth = TalkingFriendsApplication.getActivity().displayMetrics.widthPixels;
                    float screenHeight = TalkingFriendsApplication.getActivity().displayMetrics.heightPixels;
                    float scale,x,y;
                    // Example: a 480x800 screen (ratio 0.6) and a 320x480 bitmap (ratio 0.667).
                    // The bitmap is relatively wider, so its height fits the screen: scale =
                    // 800/480 ≈ 1.667, the scaled width is about 533, and x = (480 - 533)/2 ≈
                    // -26.7 crops both sides evenly. In the other case the width fits and y
                    // centres the image vertically.
                    if (screenWidth/screenHeight < bitmapWidth/bitmapHeight) {
                    	scale = screenHeight / bitmapHeight;
                    	x = (screenWidth - scale * bitmapWidth) / 2;
                    	y = 0;
                    } else {
                    	scale = screenWidth / bitmapWidth;
                    	x = 0;
                    	y = (screenHeight - scale * bitmapHeight) / 2;
                    }
                    // preScale followed by postTranslate scales first, so x and y are offsets in
                    // screen pixels.
                    matrix.preScale(scale, scale);
                    matrix.postTranslate(x, y);
                }
                Matrix frameMatrix = new Matrix(matrix);
                // Each layer's origin is applied in bitmap coordinates before the shared scale, so
                // the offsets scale with the image.
                frameMatrix.preTranslate(frame.originX, frame.originY);
                frameMatrix.postTranslate(0, 0);
                // draw bitmap
                c.drawBitmap(bitmap, frameMatrix, null);
                // Only bitmaps flagged active and not cached are recycled after drawing; cached
                // bitmaps are kept for later frames.
                if (frame.active && !frame.cached) {
                	// dispose of dynamic bitmap
                	bitmap.recycle();
                }
            }
        } finally {
            // Unlocking in finally posts the canvas even when a draw throws, so the surface does
            // not stay locked.
            surfaceHolder.unlockCanvasAndPost(c);
        }
        // Stored only after a completed draw, so getLastFrames returns null until the first frame
        // is shown.
        lastFrames = frames;
        Activity a = queue.activity;
        if (a == null) a = TalkingFriendsApplication.getActivity();
        // After a frame is drawn, the background view is hidden on the UI thread; HideViewRunnable
        // skips this if the engine has stopped by then.
        View bgd = a.findViewById(R.id.background);
        if (bgd.getVisibility() == View.VISIBLE) {
        	a.runOnUiThread(new HideViewRunnable(this, bgd));
        }
        // The field is cleared before posting, so the runnable is handed to the handler only once,
        // after the next drawn frame.
        if (pendingRunnable != null) {
        	Runnable pending = pendingRunnable;
        	pendingRunnable = null;
        	handler.post(pending);
        }
    }

    public final void clearSurface()
    {
    	if (surfaceHolder == null) return;
        Canvas c = surfaceHolder.lockCanvas();
        if (c == null)return;
        try {
        	// clear canvas with black
        	c.drawColor(Color.BLACK);
        } finally {
            surfaceHolder.unlockCanvasAndPost(c);
        }
    }

    /**
     * Initialize the audio recorder.
     */
    public final void startRecorder()
    {
    	FunNetworkUtils.checkThread();
    	lock.lock();
    	try {
        	// Calls made while a recorder is already live return at once.
        	if (recording) return;

        	// initialize AudioRecord
            int tries = 30;
            boolean initOk = false;
            while (tries-- > 0) {
            	audioRecord = new AudioRecord(
            			AudioSource.MIC,
            			TalkingFriendsApplication.sampleRate,
            			AudioFormat.CHANNEL_CONFIGURATION_MONO,
            			AudioFormat.ENCODING_PCM_16BIT,
            			TalkingFriendsApplication.minBufferSize);
            	if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                	initOk = true;
                	break;
            	}

            	// try again in 100ms
            	try {
            		Thread.sleep(100);
            	} catch (InterruptedException ex) {
            	}
            }
            // When every attempt fails, a reboot dialog is shown and recording stays false.
            if (!initOk) {
            	// failed init
        		AudioQueue.showRebootDialog();
        		return;
            }
            recording = true;
        	// Wakes one thread waiting on condition now that audioRecord is usable.
        	condition.signal();
        } finally {
        	lock.unlock();
        }
    }
    
    /**
     * Release the audio recorder.
     */
    public final void stopRecorder()
    {
    	FunNetworkUtils.checkThread();
        lock.lock();
        try {
	        if (!recording) return;
            // The audio queue's lock is also taken, so the release cannot overlap work done under
            // that queue's lock.
            if (audioEngine != null && audioEngine.queue != null) {
	            audioEngine.queue.lock.lock();
            }
            try {
	            if (audioRecord != null) {
	                audioRecord.release();
	                audioRecord = null;
	            }
            } finally {
	            if (audioEngine != null && audioEngine.queue != null) {
		            audioEngine.queue.lock.unlock();
	            }
            }
            recording = false;
        } finally {
        	lock.unlock();
        }
    }

    public final void startAudioEngine()
    {
        // Any previous audio engine is asked to stop before it is replaced.
        if (audioEngine != null) {
            audioEngine.requestStop();
        }
    	audioEngine = new AudioEngine(
    			TalkingFriendsApplication.getActivity().getAudioSink());
    	clipLock.lock();
    	try {
    		clipReady.signal();
    	} finally {
    		clipLock.unlock();
    	}
    	synchronized (soundLock) {
    		try {
	    		// Waits for the preload thread to set soundsLoaded; the check skips the wait when
	    		// loading has already finished.
	    		if (!soundsLoaded) {
	    			soundLock.wait();
	    		}
			} catch (InterruptedException ex) {
    	    }
    	}
    	// Starts the audio engine and waits on its monitor, so this returns only after the
    	// engine's thread notifies on that object.
    	synchronized (audioEngine) {
    		audioEngine.start();
    		try {
				audioEngine.wait();
			} catch (InterruptedException ex) {
		    }
    	}
    }

    public final VideoRecorder getVideoRecorder()
    {
    	return videoRecorder;
    }

    /**
     * Start the game engine.
     */
    public final void start()
    {
    	FunNetworkUtils.checkThread();
    	AppLog.logDebug("Engine.begin - running: " + running);
        // A second call while running does nothing.
        if (running) return;
    	// create threads
        if (messageLooper == null) {
            messageLooper = new LooperThread("MessageLooper");
            synchronized (messageLooper) {
                messageLooper.start();
                try {
                	messageLooper.wait();
                } catch (InterruptedException ex) {
                }
            }
            playbackLooper = new LooperThread("PlaybackMessageLooper");
            synchronized (playbackLooper) {
                playbackLooper.start();
                try {
                	playbackLooper.wait();
                } catch (InterruptedException ex) {
                }
            }
            videoRecorder = new VideoRecorder(TalkingFriendsApplication.getActivity().getRecordingLength());
        } else {
            if (audioEngine != null) {
            	audioEngine.wake();
            }
        }
        videoRecorder.resetSets();
        // set the surface
        SurfaceView view = TalkingFriendsApplication.getSurfaceView();
		stopped = false;
        surfaceHolder = view.getHolder();
        // start
        running = true;
    }

    /**
     * Stop the game engine and cleanup resources.
     */
    public final void stop()
    {
    	FunNetworkUtils.checkThread();
    	AppLog.logDebug("Engine.stop - running: " + running);
    	if (!running) return;

        // stopped is set at once, so drawFrames and any posted HideViewRunnable do nothing from
        // here on.
        running = false;
		stopped = true;

        if (messageLooper != null) {
        	// A no-op task with the highest frame priority makes TaskHandler stop the current
        	// animation, because a current task with a priority that is not higher is replaced.
        	AnimationTask task = new NoopTask();
        	task.setFramePriority(Integer.MAX_VALUE);
        	messageLooper.getHandler().sendMessage(
        			messageLooper.getHandler().obtainMessage(0, task));
            if (audioEngine != null) {
            	audioEngine.stopEngine();
            }
            videoRecorder.stopRecording(false);
        }
    }

    public final void preloadSounds() {
    	// Loads only when the cache is empty; soundsLoaded is cleared before the thread starts, so
    	// startAudioEngine waits for it.
    	if (sampleCache.getClips().isEmpty()) {
    	    Thread loadingThread = new SoundPreloadThread(this);
    	    soundsLoaded = false;
    	    loadingThread.start();
    	}
    }

    /**
     * Generate random int from 1 to 4.
     */
    public final int randomInt()
    {
    	// nextInt(4) yields 0 to 3, so the result spans 1 to 4.
    	return random.nextInt(4) + 1;
    }

    public final void addTask(Animation2 anim)
    {
	    // Tasks sent while the engine is not running are dropped.
	    if (running) {
    		messageLooper.getHandler().enqueue(anim);
    	}
    }

    public final void dispatchTask(Animation2 anim)
    {
	    // First tries to attach the animation as a child of the current Animation2; when no
	    // Animation2 is current, the animation is queued as a new task.
	    if (running && !messageLooper.getHandler().dispatchToAnimation(anim)) {
    		messageLooper.getHandler().enqueue(anim);
    	}
    }
    
    public final void setPendingRunnable(Runnable runnable)
    {
    	// Runs once, after the next successful drawFrames.
    	pendingRunnable = runnable;
    }
}
