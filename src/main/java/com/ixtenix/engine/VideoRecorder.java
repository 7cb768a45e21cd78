/*
 * Records a session as a timeline of 0.1-second slots. scheduleItems maps timestamps to slots and
 * stores a base item per slot along with overlay item lists, while the audio callbacks log clip
 * starts, holds, releases and volume changes for the current slot. startRecording allocates every
 * per-slot array with maxFrames plus a buffer, starts the countdown thread, seeds slot 0 from the
 * current state and deletes old output files. doStop ends the recording, pads the tail and
 * rebuilds gaps. scheduleAnimation then queues a FrameRenderTask once the pending counter allows
 * it. Most mutators synchronize on the recorder itself.
 */
package com.ixtenix.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixtenix.engine.animation.AnimationTask;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.animation.RecentContacts;
import com.ixtenix.engine.audio.AudioClip;
import com.ixtenix.ffmpeg.JFFMPEG;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.activity.AnimationPlayer;
import com.ixtenix.video.convert.AviData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoRecorder {
    
    
    public static final String TAG = VideoRecorder.class.getName();
    
    private boolean recording;
    public boolean finished;
    /** Set once the audio loop has ended. */
    public boolean audioFinished;
    /**
     * Only setEnabled writes this flag. Setting it true also ends a running recording.
     */
    private boolean enabled;
    
    /**
     * The activity's start and end callbacks raise and lower this counter. dispatchPending sends a
     * replay only when it is zero or below.
     */
    int pendingCount;
    /**
     * Extra slots past maxFrames. The 30 padding slots after currentFrame and the overlay cursors
     * can run into this space.
     */
    private int bufferFrames = 300;
    int maxFrameReached;
    public int lastBlockFrame;
    
    private Drawable firstDrawable = TalkingFriendsApplication.getActivity().getResources().getDrawable(TalkingFriendsApplication.logoFramerateId);
    private Drawable secondDrawable = TalkingFriendsApplication.getActivity().getResources().getDrawable(TalkingFriendsApplication.logoFramerate2Id);
    /**
     * The countdown thread indexes this pair with its toggling flag, and it resets to index 0 when
     * it finishes.
     */
    Drawable[] drawables = new Drawable[] { firstDrawable, secondDrawable };
    
    private boolean overlayOff = false;
    
    /**
     * lock and handlerReady guard the publication of handler by the ffmpeg handler thread.
     */
    Lock lock = new ReentrantLock();
    Condition handlerReady = lock.newCondition();
    Handler handler;
    HandlerThread handlerThread = new FfmpegHandlerThread(this, "ffmpeg handler");

    /**
     * Per-slot timestamps from recordTimestamp. rebuildFrames compares these values against
     * FrameData.animationId.
     */
    Set<Long>[] frameTimestamps;
    /**
     * Each per-slot list stays null until an event lands in that slot.
     */
    List<BitmapLoader>[] volumeChanges;
    List<AudioClip>[] removeTasks;
    List<AudioClip>[] holdTasks;
    List<AudioClip>[] releaseTasks;
    File outputFile;
    public int currentFrame;
    public VideoRenderer frameSink;
    public long startTime;
    public long endTime;
    /**
     * Subtracted from elapsed time so that paused stretches take up no slots. resumeClock adds to
     * it.
     */
    long pausedDuration;
    /**
     * signalRender sets this before signalling, so a waiter that checks it before waiting does not
     * miss a signal.
     */
    boolean signaled;
    Lock renderLock;
    Condition renderReady;

    /**
     * Example: totalFrames 30,000 gives maxFrames 300, which is 30 s of 0.1 s slots. finalize
     * removes the two callbacks registered here and quits the handler thread.
     */
    public VideoRecorder(int totalFrames) {
        
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
        renderLock = new ReentrantLock();
        renderReady = renderLock.newCondition();
        this.totalFrames = totalFrames;
        maxFrames = totalFrames / 100;
        incrementTask = new FrameCounterIncrement(this);
        decrementTask = new FrameCounterDecrement(this);
        TalkingFriendsApplication.getActivity().addStartCallback(incrementTask);
        TalkingFriendsApplication.getActivity().addEndCallback(decrementTask);
    }

    public final int getCurrentFrame() {

        return currentFrame;
    }

    /**
     * A clip is marked registered once, even when not recording, so a second call returns early.
     * It is added to activeItems and activeSet only while recording and not paused.
     */
    public final synchronized void markActive(AudioClip clip) {
        
        if (!clip.enabled || clip.registered) {
            return;
        }
        clip.registered = true;
        if (!recording || paused) {
            return;
        }
        activeItems.add(clip);
        registerActive(clip);
    }
    
    /**
     * The bounds check uses frameTasks.length, which matches holdTasks because startRecording
     * sizes all the arrays alike. Events outside the arrays are dropped.
     */
    public final synchronized void addHoldTask(AudioClip clip) {

        if(!recording || paused) {
            return;
        }
        int k = currentFrame;
        if(!(k < 0 || k >= frameTasks.length)) {
            
            if(holdTasks[k] == null) {
                holdTasks[k] = new ArrayList<AudioClip>();
            }
            holdTasks[k].add(clip);
        }
    }
    
    public final synchronized void addReleaseTask(AudioClip clip) {

        if(!recording || paused) {
            return;
        }
        int k = currentFrame;
        if(!(k < 0 || k >= frameTasks.length)) {
            
            if(releaseTasks[k] == null) {
                releaseTasks[k] = new ArrayList<AudioClip>();
            }
            releaseTasks[k].add(clip);
        }
    }
    
    /**
     * pendingSet always receives a volume snapshot, which seeds slot 0 of the next recording. The
     * per-slot change is logged only while recording and not paused.
     */
    public final synchronized void addVolumeChange(AudioClip clip) {
        
        addPendingTask(clip);
        if(!recording || paused) {
            return;
        }
        int k = currentFrame;
        if(!(k < 0 || k >= volumeChanges.length)) {
            
            if(volumeChanges[k] == null) {
                volumeChanges[k] = new ArrayList<BitmapLoader>();
            }
            volumeChanges[k].add(new BitmapLoader(clip.getVolume(), clip));
        }
    }
    
    /**
     * The clip always leaves activeSet, even when not recording, so it will not be seeded into a
     * later recording.
     */
    public final synchronized void removeActiveTask(AudioClip clip) {
        
        activeSet.remove(clip);
        if (!recording || paused) {
            return;
        }
        removedItems.add(clip);    
    }
    
    public final synchronized void registerActive(AudioClip clip) {
        
        if (clip == null || !clip.enabled) {
            return;
        }
        activeSet.add(clip);
    }
    
    /**
     * Every call adds a new BitmapLoader entry, so the set can hold several volumes for one clip.
     */
    private synchronized void addPendingTask(AudioClip clip) {
        
        if (clip == null) {
            return;
        }
        pendingSet.add(new BitmapLoader(clip.getVolume(), clip));
    }
    
    /**
     * activeSet and pendingSet are null until this runs. It must precede registerActive,
     * addVolumeChange, removeActiveTask and startRecording.
     */
    public final synchronized void resetSets() {
        
        activeSet = new HashSet<AudioClip>();
        pendingSet = new HashSet<BitmapLoader>();
    }

    public final void setEncoding(boolean flag) {

        encoding = flag;
    }
    
    public final boolean isEncoding() {  
        
        return encoding;
    }
    
    public final void setFrameListener(FrameListener l) {
        
        frameListener = l;
    }
    
    public final void flushFrames() {
        
        frameSink.stop();        
    }    

    @Override
    protected void finalize() {
        
        handlerThread.quit();
        TalkingFriendsApplication.getActivity().removeStartCallback(incrementTask);
        TalkingFriendsApplication.getActivity().removeEndCallback(decrementTask);
    }

    public final void startRecording() {

        activeItems = new LinkedList<AudioClip>();
        removedItems = new LinkedList<AudioClip>();
        // endTime Long.MAX_VALUE means no end has been requested yet. setEnabled, the countdown
        // thread and doStop replace it.
        startTime = System.currentTimeMillis();
        pausedDuration = 0L;
        endTime = Long.MAX_VALUE;
        // Every per-slot array gets maxFrames + bufferFrames entries, for example 300 + 300 = 600.
        frameSlots = new FrameData[maxFrames + bufferFrames];
        frameLists = new ArrayList[maxFrames + bufferFrames];
        frameTasks = new List[maxFrames + bufferFrames];
        holdTasks = new List[maxFrames + bufferFrames];
        releaseTasks = new List[maxFrames + bufferFrames];
        removeTasks = new List[maxFrames + bufferFrames];
        frameEffects = new RecentContacts[maxFrames + bufferFrames];
        frameTimestamps = new Set[maxFrames + bufferFrames];
        volumeChanges = new List[maxFrames + bufferFrames];
        frameThread = new FrameTimerThread(this);
        // The countdown thread's notify can only arrive after wait() releases this monitor, so
        // startRecording continues only once the thread is running. An interrupt is ignored.
        synchronized(frameThread) {
            
            frameThread.start();
            try {
                
                frameThread.wait();
            } catch (InterruptedException interruptedexception) { }
        }
        // scheduleItems must have run before this, since frameItems is read here. firstFrameIndex
        // -1 means no looping base slot has been recorded yet.
        synchronized(this) {
            
            firstFrameIndex = -1;
            frameSlots[0] = defaultItem;
            if(frameItems.size() > 1) {
                
                frameLists[0] = new ArrayList<FrameData>(frameItems.subList(1, frameItems.size()));
            }
            
            // Clips already playing get their start offset and are listed as starting at slot 0.
            // Pending volumes are listed at slot 0 too, so the replay begins from the current
            // audio state.
            for (AudioClip clip : activeSet) {
            	
            	clip.applyStartOffset();
            }
            frameTasks[0] = new ArrayList<AudioClip>();
            frameTasks[0].addAll(activeSet);
            volumeChanges[0] = new ArrayList<BitmapLoader>();
            volumeChanges[0].addAll(pendingSet);
        }
        // The counter in "prefs" goes up once per recording and picks a new video file index.
        // commit() writes it synchronously.
        SharedPreferences preferences = TalkingFriendsApplication.getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        int mp4seq = preferences.getInt("mp4seq", 0);
        mp4seq++;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("mp4seq", mp4seq);
        edit.commit();
        File videoFile = TalkingFriendsApplication.getVideoFileByIndex(mp4seq);
        deleteOldFiles(videoFile);
        try {
            
            // Failure while deleting the .mp3 siblings is only logged, and the method carries on.
            deleteOldFiles(new File(videoFile.getAbsolutePath().replace(".mp4", ".mp3")));
        } catch(Exception ex) {
            Log.w(TAG, ""+ ex, ex );
        }
        deleteOldFiles(TalkingFriendsApplication.getRecordingFile(true));
        deleteOldFiles(TalkingFriendsApplication.getTempVideoFile());
        deleteOldFiles(TalkingFriendsApplication.getTempVideoFileFor(true));
        // recording is set last, so markActive and the other audio callbacks ignore events until
        // the arrays, sink and registration are in place.
        frameSink = new VideoRenderer(this);
            
        TalkingFriendsApplication.getActivity().registerRecorder(this);
        recording = true;
        finished = false;
    }
    
    /**
     * Deletes every file in the same directory that shares the base path and extension. Example:
     * "/d/video(3).mp4" gives prefix "/d/video" and suffix "mp4", so "/d/video.mp4",
     * "/d/video(7).mp4" and the file itself all match. With no '(', the prefix runs up to the last
     * dot. The method does nothing when there is no dot or the dot is the last character.
     */
    private void deleteOldFiles(File f) {
        
        String fname = f.getAbsolutePath();
        int i = fname.indexOf('(');
        int j = fname.lastIndexOf('.');
        if (j < 0 || j == fname.length() - 1) {
            return;
        }

        String fprefix = fname.substring(0, (i >= 0) ? i : j);
        String fsuffix = fname.substring(j + 1, fname.length());
        f = f.getParentFile();
        if (!f.isDirectory()) {
            return;
        }
        File[] files = f.listFiles(new PrefixSuffixFileFilter(fprefix, fsuffix));
        for(File file : files) {

            file.delete();
        }
    }
    
    public final synchronized void suspend() {
        
        // While suspended, scheduleItems stops placing overlay items. Base slots and sink advances
        // continue.
        suspended = true;
    }
    
    public final synchronized void resume() {
        
        suspended = false;
    }

    /**
     * A repeated call is ignored, so the first pause start time stands. pendingGroups is created
     * here, which scheduleItems needs for paused calls made before recording.
     */
    public final synchronized void pauseRecording() {
        
        if (paused) {
            return;
        }
        paused = true;
        pauseStartTime = System.currentTimeMillis();
        pendingGroups = new LinkedList<List<FrameData>>();
        if (recording) {
            
            if(currentFrame < 0) {
                return;
            }
        }
    }

    /**
     * Adds the pause length to pausedDuration. A pause that began before startTime counts only
     * from startTime. Example: start 1,000, pause at 500, resume at 3,000 adds 2,000.
     */
    private synchronized void resumeClock() {
        
        if (!paused) {
            return;
        }
        paused = false;
        pauseEndTime = System.currentTimeMillis();
        if (pauseStartTime < startTime) {
            pauseStartTime = startTime;
        }
        pausedDuration += pauseEndTime - pauseStartTime;
        if (recording) {
            
            if(currentFrame < 0) {
                return;
            }
        }
    }

    public final AviData newOutput() {

        return new AviData(outputFile.getAbsolutePath());
    }
    
    private synchronized void releaseAudio() {
        
        if(TalkingFriendsApplication.getOverlayView() != null && TalkingFriendsApplication.getOverlayView().isShown()) {
            
            if(finished) {
                
                StateMachine.getInstance();
            }
        }
    }
    
    /**
     * busyCount blocks a nested stop on the same thread, which gets false. The result is true only
     * when a recording was actually stopped.
     */
    public final synchronized boolean stopRecording(boolean flag) {
        
        if (busyCount != 0) {
            return false;
        }
        boolean flag1 = false;
        busyCount++;
        flag1 = doStop(flag);
        busyCount--;
        return flag1;        
    }

    final void signalRender() {
        
        renderLock.lock();
        try {
            
            signaled = true;
            renderReady.signal();
        } finally {
            
            renderLock.unlock();
        }
    }

    /**
     * doStop signals the render waiter only when this returns false.
     */
    static boolean isSupportedCpu() {

        return JFFMPEG.getCPUFamily() == 1 && (JFFMPEG.getCPUFeatures() & 1) == 1;
    }
    
    private boolean doStop(boolean flag) {
        
        if (recording) {
            
            // An end time already set by the countdown thread or by setEnabled is kept.
            if (endTime == Long.MAX_VALUE) {
                endTime = System.currentTimeMillis();
            }
            // Without the flag, the sink is stopped at once. With it, the render waiter is
            // signalled on unsupported CPUs and action -6 is posted instead.
            if (!flag) {
                
                frameSink.stop();
            }

            if (flag) {
                if (!isSupportedCpu()) {
                    signalRender();
                }
                GameEngine.getInstance().handler.post(new SendCommandRunnable());
            }
            synchronized(frameThread) {
                frameThread.requestStop();
            }
            // Closes any open pause so that pausedDuration includes it.
            resumeClock();
            recording = false;
            finished = true;
            releaseAudio();
            // With a padding image, the sink is capped at currentFrame and the next 30 slots are
            // filled with that image and empty overlay lists. Example: currentFrame 120 fills
            // slots 121 to 150, which bufferFrames leaves room for.
            if(TalkingFriendsApplication.getOverlayView().isShown()) {
                
                String paddingImagePath = MainProxy.getPaddingImagePath();
                if(paddingImagePath != null) {
                    
                    frameSink.setFrameLimit(currentFrame);
                    for(int k = 1; k < 31; k++) {
                        
                        frameSlots[currentFrame + k] = new FrameData(paddingImagePath);
                        frameLists[currentFrame + k] = new ArrayList<FrameData>();
                        frameSink.advanceTo(currentFrame + k);
                    }
                }
            }
            // rebuildFrames runs after the end marker is queued and fills the gaps in the arrays.
            frameSink.enqueueEnd();
            rebuildFrames();
            // Logs a 5-second duration bucket. Example: currentFrame 137 gives 137/50 = 2, so
            // "10-15".
            FlurryHelper.logEvent("VideoRecording", "duration", 
                    String.format(Locale.US, "%d-%d", 
                            5*(currentFrame/(5*10)), 5*(currentFrame/(5*10)+1)));
            return true;
        }
        return false;
    }

    /**
     * This does nothing until a recording has finished. If pendingCount is above zero, the task
     * waits in currentTask until FrameCounterDecrement calls dispatchPending.
     */
    public final synchronized void scheduleAnimation(AnimationPlayer aniplayer) {

        if (finished) {
            currentTask = new FrameRenderTask(this, aniplayer);
            currentTask.setFramePriority(90);
            dispatchPending();
        }
    }

    final synchronized void dispatchPending() {
        
        // currentTask is cleared after sending, so each replay is sent once.
        if(pendingCount <= 0 && currentTask != null) {
            
            GameEngine.getInstance().playbackLooper.getHandler().sendMessage(
                    GameEngine.getInstance().playbackLooper.getHandler().obtainMessage(0, currentTask));
            currentTask = null;
        }
    }

    /**
     * Called from the finally block of FrameRenderTask. Clearing currentTask first stops a later
     * dispatchPending from sending a stale replay.
     */
    public final void abortAnimation(AnimationPlayer aniplayer) {
        
        synchronized(this) {
            
            currentTask = null;
        }
        AnimationTask animationtask = new NoOpRenderTask();
        animationtask.setFramePriority(90);
        GameEngine.getInstance().playbackLooper.getHandler().sendMessage(
                GameEngine.getInstance().playbackLooper.getHandler().obtainMessage(0, animationtask));
        aniplayer.runOnUiThread(new FinishActivityRunnable(aniplayer));
    }

    /**
     * The first element is slot 0's base item, which can be null if no looping item existed when
     * recording started.
     */
    public final List<FrameData> getFirstItems() {
        
        List<FrameData> l = new LinkedList<FrameData>();
        l.add(frameSlots[0]);
        if(frameLists[0] != null) {
            
            l.addAll(frameLists[0]);
        }
        return l;
    }
    
    public final List<FrameData> getLastItems() {

        List<FrameData> l = new LinkedList<FrameData>();
        // Scans back from currentFrame, with negatives starting at 0, to the latest slot that has
        // a base item. Example: slots 48 to 50 are empty and slot 47 is set, so slot 47 is
        // returned. The list is empty when no slot is set.
        for(int k = (currentFrame >= 0) ? currentFrame : 0; k >= 0; k--) {
            if(frameSlots[k] == null) {
                continue;
            }
            l.add(frameSlots[k]);
            if(frameLists[k] != null) {
                
                l.addAll(frameLists[k]);
            }
            break;
        }
        
        return l;
    }
    
    public final boolean isRecording() {
        
        return recording;
    }

    public final boolean isEnabled() {

        return enabled;
    }

    /**
     * Enabled by the record button: a running recording ends at this moment, as when its time
     * runs out.
     */
    public final synchronized void setEnabled(boolean flag) {

        enabled = flag;
        // An end time that is already set is not replaced.
        if (flag && recording && endTime == Long.MAX_VALUE) {
            endTime = System.currentTimeMillis();
        }
    }

    /**
     * The converted temporary video becomes the message video.
     */
    public final void onConversionFinished() {

        if (outputFile != null && outputFile.equals(TalkingFriendsApplication.getTempVideoFileFor(false))) {
            outputFile.renameTo(TalkingFriendsApplication.getRecordingFile(false));
        }
    }
    
    /**
     * Only slots from 0 to maxFrames - 1 are logged, never buffer slots. Duplicates in the same
     * slot collapse in the set.
     */
    public final synchronized void recordTimestamp(long ts) {
        
        if(!recording) {
            return;
        }
        
        if(currentFrame < 0 || currentFrame >= maxFrames) {
            return;
        }
        
        Set<Long> set = frameTimestamps[currentFrame];
        if(set == null) {
            
            set = new HashSet<Long>();
            frameTimestamps[currentFrame] = set;
        }
        set.add(ts);
    }
   
    private void rebuildFrames() {

        if (TalkingFriendsApplication.getOverlayView().isShown()) {
            Set<Long> touched = new HashSet<Long>();
            // Keeps the loops below inside the arrays.
            if (currentFrame > frameSlots.length) {
                currentFrame = frameSlots.length;
            }
            
            // fill in frames before the start frame
            for (int i = firstFrameIndex - 1; i >= 0; i--) {
                // Slots before the first looping base slot reuse that slot and share its overlay
                // list instance. With firstFrameIndex at -1 or 0 the body never runs.
                frameSlots[i] = frameSlots[firstFrameIndex];
                frameLists[i] = frameLists[firstFrameIndex];
            }
            for (int i = 1; i < currentFrame; i++) {
                
                // An empty base slot repeats the previous one, and this carries forward through
                // runs of gaps.
                if (frameSlots[i] == null) {
                    frameSlots[i] = frameSlots[i - 1];
                }
                
                List<FrameData> currentList = frameLists[i];
                List<FrameData> prevList = frameLists[i - 1];
                // Every iteration leaves frameLists[i] non-null, so prevList can be null only when
                // i is 1.
                if (currentList == null || prevList == null) {
                    
                    List<FrameData> newCurrentList = new ArrayList<FrameData>();
                    frameLists[i] = newCurrentList;
                    
                    if (prevList == null && i == 1) {
                        
                        frameLists[i - 1] = new ArrayList<FrameData>();
                        continue;
                    }
                    
                    // The new list copies the previous slot's items, except those whose
                    // animationId is a timestamp logged at an earlier slot. This slot's own
                    // timestamps are added afterwards and affect only later slots.
                    for (FrameData frameData : prevList) {

                        if (!touched.contains(frameData.animationId)) {
                            
                            newCurrentList.add(frameData);
                        }
                    }
                    if (frameTimestamps[i] != null) {
                        
                        touched.addAll(frameTimestamps[i]);
                    }
                    continue;
                }
                // When both lists exist, the previous slot's visible items carry over only if this
                // slot has no visible item, and they go in front. Example: previous [A visible, B
                // hidden] and current [C hidden] give [A, C].
                List<FrameData> leftOvers = new LinkedList<FrameData>();
                for (FrameData frameData : prevList) {
                    if (frameData.visible) {
                        leftOvers.add(frameData);
                    }
                }
                if (leftOvers.size() == 0) {
                    continue;
                }

                // check if any drawables made it to 'real' slot
                int count = 0;
                for (FrameData frameData : currentList) {
                    if (frameData.visible) {
                        count++;
                    }
                }
                if (count <= 0) {
                    List<FrameData> newCurrentList = new ArrayList<FrameData>(leftOvers);
                    
                    newCurrentList.addAll(currentList);
                    frameLists[i] = newCurrentList;
                }
            }
        }
    }
    
    
    /**
     * Stored by setFrameListener.
     */
    FrameListener frameListener;
    
    
    private int totalFrames;
    /**
     * Number of 0.1 s slots in a recording. The countdown thread and recordTimestamp both use it
     * as the limit.
     */
    public int maxFrames;
    private Runnable incrementTask;
    private Runnable decrementTask;
    private FrameTimerThread frameThread;
    /**
     * Replay task waiting for pendingCount to reach zero.
     */
    private AnimationTask currentTask;

    public List<FrameData>[] frameLists;
    /**
     * Looping items from the latest scheduleItems call. Entries after the first are treated as
     * overlays.
     */
    private List<FrameData> frameItems;
    private FrameData defaultItem;
    public FrameData[] frameSlots;
    private boolean suspended;
    public List<AudioClip>[] frameTasks;
    /**
     * A non-null entry makes FrameRenderTask end the replay at that slot.
     */
    RecentContacts[] frameEffects;
    List<AudioClip> activeItems;
    List<AudioClip> removedItems;
    private boolean encoding;
    /**
     * Index of the first slot that got a looping base item, or -1 when there is none.
     */
    private int firstFrameIndex;
    private boolean paused;
    private Set<AudioClip> activeSet;
    private Set<BitmapLoader> pendingSet;
    static Bitmap frameBitmap;
    static byte[] pixelBuffer;
    /**
     * Groups of hidden items collected by scheduleItems while paused before recording.
     */
    private LinkedList<List<FrameData>> pendingGroups;
    private long pauseStartTime;
    private long pauseEndTime;
    private int busyCount;

    public final synchronized void scheduleItems(List<FrameData> items, long timestamp) {

        // items must be non-empty. Only a looping first item replaces defaultItem, so an earlier
        // one otherwise stays.
        if (items.get(0).looping) {
            defaultItem = items.get(0);
        }
        frameItems = new LinkedList<FrameData>();
        for (FrameData fr : items) {
            if (fr.looping) {
                frameItems.add(fr);
            }
        }
        // Each call adds at most one group, holding the hidden items after the first. No group is
        // added when none of them is hidden.
        if (paused && !recording && items.size() > 1) {
            int groupIndex = pendingGroups.size();
            for (FrameData fr : items.subList(1, items.size())) {
                if(fr.visible) {
                    continue;
                }
                if (pendingGroups.size() == groupIndex) {
                    pendingGroups.add(new LinkedList<FrameData>());
                }
                pendingGroups.getLast().add(fr);
            }
        }

        if (recording) {
            // While this clock-driven path is paused, the voice's blocks end the recording
            // (VoiceInputListener), the time limit's too.
            if (endTime < Long.MAX_VALUE && !paused) {
                // endTime below Long.MAX_VALUE means the countdown limit or setEnabled has asked
                // for the end, so the stop happens on this caller's thread.
                stopRecording(true);
            } else {
                // Example: timestamp 12,850, startTime 10,000 and pausedDuration 500 give 2,350 /
                // 100 = slot 23.
                currentFrame = (int) ((timestamp - startTime - pausedDuration) / 100); // 0.1 s
                // Timestamps before the start or past maxFrames record nothing.
                if (currentFrame < 0 || currentFrame >= maxFrames + 0) {
                    return;
                }

                // Only unpaused calls with a looping base item fill slots. The first such call
                // fixes firstFrameIndex for backfilling in rebuildFrames.
                if (!paused && defaultItem.looping) {
                    if (firstFrameIndex == -1) {
                        firstFrameIndex = currentFrame;
                    }
                    frameSlots[currentFrame] = defaultItem;
                }
                
                if (items.size() == 1 && !overlayOff) {

                    if (!paused) {
                        frameSink.advanceTo(currentFrame);
                    }
                } else {
                    // Visible entries already stored at this slot are removed before the overlays
                    // are placed again.
                    if (!suspended && frameItems.size() > 1) {
                        List<FrameData> fr = frameLists[currentFrame];
                        if (fr != null) {
                            for (Iterator<FrameData> i = fr.iterator(); i.hasNext();) {
                                FrameData f = i.next();
                                if (f.visible) {
                                    i.remove();
                                }
                            }
                        }
                        // A cursor of -1, or a visible item, jumps to currentFrame. A hidden item
                        // continues from its own cursor. Example: a hidden item at cursor 10
                        // called at slot 12 lands in slot 10, and its cursor becomes 11.
                        for (FrameData f : frameItems.subList(1, frameItems.size())) {

                            if (f.owner.frameCursor == -1) {
                                f.owner.frameCursor = currentFrame;
                            } else if (f.visible) {
                                f.owner.frameCursor = currentFrame;
                            }
                            // The cursor can run past maxFrames into the buffer; items that would
                            // land beyond the array are dropped.
                            if (f.owner.frameCursor >= frameLists.length) {
                                continue;
                            }
                            // The post-increment advances the cursor, so the slot written is
                            // cursor - 1.
                            if (frameLists[f.owner.frameCursor++] == null) {
                                List<FrameData> fl = new ArrayList<FrameData>();
                                frameLists[f.owner.frameCursor - 1] = fl;
                            }
                            frameLists[f.owner.frameCursor - 1].add(f);
                        }
                    }

                    // The sink advances only while not paused, so paused calls fill arrays but
                    // render nothing.
                    if (!paused) {
                        frameSink.advanceTo(currentFrame);
                    }
                }
            }
        }
    }
    
}
