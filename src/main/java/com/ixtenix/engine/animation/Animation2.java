/*
 * Runs a frame animation on its own thread and, on each tick, sends the engine its own frame
 * together with the frames of its add-ons and children. loadAnimation lists frame file names from
 * an asset folder, and playRange queues Frame objects from those names. Each enabled add-on gets
 * an AddOnAnimation that repeats every load and playRange call, so it stays in step. Children are
 * other animations advanced through nextFrame inside this loop and dropped once they finish.
 * execute schedules each tick with the video recorder, draws it and paces it with FrameTimer.
 */
package com.ixtenix.engine.animation;

import android.util.Log;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.audio.AudioClip;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.ui.SystemUtils;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class Animation2 extends AnimationTask {

  private static final String TAG = Animation2.class.getName();
  private static long idCounter = 0;

  public int posX = 0;
  public int posY = 0;
  public int layer = 0;
  public boolean locked = false;

  protected List<Frame> frames;
  private List<String> frameNames;
  protected int startFrame = -1;
  protected int endFrame = -1;
  private int loopStart = -1;
  private int loopEnd = -1;
  protected boolean looping = true;
  private int resumeFrame = -1;
  private boolean clearTaskOnSeek = true;
  private boolean running = false;
  public int frameCursor = -1;
  protected volatile float scale = TalkingFriendsApplication.getActivity().density;
  private int currentFrame;
  private static final ImageFilter IMAGE_FILTER = new ImageFilter();
  private boolean seekPending;

  public long id;
  public int frameIndex;
  private List<Animation2> children;

  private List<AddOnAnimation> addOns = new LinkedList<AddOnAnimation>();

  /**
   * This is called first in the constructor. That works because the addOns field initializer has
   * already run by then.
   */
  protected void loadAddOns() {
    AddOnManager addOnManager = TalkingFriendsApplication.getActivity().getAddOnManager();

    if (addOnManager != null) {
      List<AddOn> enabledAddOns = addOnManager.getEnabledAddOns();
      if (enabledAddOns != null && !enabledAddOns.isEmpty()) {
        for (AddOn addOn : enabledAddOns) {
          addOns.add(createAddOn(addOn));
        }
      }
    }
  }

  protected AddOnAnimation createAddOn(AddOn addOn) {
    return new AddOnAnimation(addOn);
  }

  private Animation2() {
    loadAddOns();

    synchronized (Animation2.class) {
      // Ids are handed out under the class lock, so animations built at the same time never share
      // one.
      id = idCounter++;
    }

    this.frames = new ArrayList<Frame>();
    this.frameNames = new ArrayList<String>();

    // With a null set the base method does nothing. An override runs here before its subclass's
    // own field initializers, so it has to handle a null set and unset fields.
    loadAnimationWithFilter(null, IMAGE_FILTER);
  }

  public Animation2(byte marker) {
    this();
  }

  public void detach() {
    GameEngine.getInstance().videoRecorder.recordTimestamp(id);
  }

  public final void addChild(Animation2 anim)
  {
    if (children == null) {
      children = new FrameList<Animation2>();
    }

    anim.onStart();

    synchronized (children) {
      children.add(anim);
    }
  }

  public final List<FrameData> getAddOnFrames(int frame) {
    List<FrameData> data = new LinkedList<FrameData>();
    // Add-ons with fewer frames than the index are skipped, and so are frames with no file name.
    // getPlacedFrame updates the add-on's posX and posY just before they are copied into originX
    // and originY.
    for (AddOnAnimation addOn : addOns) {
      if (frame < addOn.frames.size()) {
        FrameData addOnData = null;
        Frame addOnFrame = addOn.getPlacedFrame(frame);
        if (addOnFrame.filename != null) {
          addOnData = new FrameData(addOnFrame.filename);
          addOnData.matrix = null;
          addOnData.looping = looping;
          addOnData.animationId = addOn.id;
          addOnData.pivotX = 0;
          addOnData.pivotY = 0;
          addOnData.originX = addOn.posX;
          addOnData.originY = addOn.posY;
          addOnData.zOrder = addOnFrame.depth;
          addOnData.owner = addOn;
          addOnData.visible = true;

          data.add(addOnData);
        }
      }
    }

    // The sort is stable and by ascending zOrder, so lower depths come first.
    Collections.sort(data, new ZOrderComparator());

    return data;
  }

  @Override
  public final void stopChildren(AnimationTask parent)
  {
    // only Animation2 tasks have children; unfinished, unlocked ones are taken over
    if (parent instanceof Animation2) {
      Animation2 anim = (Animation2)parent;
      List<Animation2> kids = anim.children;

      if (kids != null) {
        // The parent's list lock is held while this animation's children lock is taken. Other code
        // that takes both locks should take them in this order.
        synchronized (kids) {
          for (Animation2 kid : kids) {
            if (kid.frameIndex >= kid.frames.size() || kid.locked) {
              kid.requestStop();
            } else {
              if (children == null) {
                children = new FrameList<Animation2>();
              }

              synchronized (children) {
                children.add(kid);
              }
            }
          }
        }
      }
    }
  }

  public void onStart() { }

  public void onEnd() { }

  public final Animation2 loadAnimation(String animationSet) {
    return loadAnimationWithFilter(animationSet, IMAGE_FILTER);
  }

  public Animation2 loadAnimationWithFilter(String animationSet, FilenameFilter filter) {

    if (animationSet != null) {
      synchronized (GameEngine.getInstance().fileListCache) {
        List<String> set = GameEngine.getInstance().fileListCache.get(animationSet);

        if (set == null) {
          set = new ArrayList<String>();

          try {
            String[] files = SystemUtils.listAssetsFiltered(TalkingFriendsApplication.getAssetsDirectory(), TalkingFriendsApplication.getAssetManager(),
                "animations/" + animationSet, filter);

            for (String filename : files) {
              set.add("animations/" + animationSet + "/" + filename);
            }

          } catch (Exception e) {
            Log.w(TAG, "" + e, e);
          }

          GameEngine.getInstance().fileListCache.put(animationSet, set);
        }

        // Names are appended, so loading two sets concatenates their frame names.
        frameNames.addAll(set);
      }

      for (AddOnAnimation addOn : addOns) {
        // Each add-on gets the host's set name and current scale, then adds its own id to the
        // path.
        addOn.scale = scale;
        addOn.loadAnimationWithFilter(animationSet, IMAGE_FILTER);
      }
    }
    return this;
  }

  public final Animation2 showFrame(int frameIndex)
  {
    playRange(frameIndex, frameIndex);
    return this;
  }

  protected void onFrameShown(int frameIndex) {

  }

  protected Animation2 playRange(int startFrame, int endFrame)
  {
    try
    {
      if (frameNames.size() == 0) {
        return this;
      }

      // Only the end is clamped; startFrame has to be a valid index already.
      if (endFrame > frameNames.size() - 1) {
        endFrame = frameNames.size() - 1;
      }

      // The walk is inclusive in either direction. playRange(5, 2) queues 5, 4, 3, 2, and
      // playRange(0, 99) with 10 names queues 0 to 9 after clamping.
      for (int i = startFrame, c = endFrame < startFrame ? -1 : 1; endFrame < startFrame ? i >= endFrame : i <= endFrame; i += c)
      {
        frames.add(new Frame(this).loadName(i));
        onFrameShown(i);
      }

      for (AddOnAnimation addOn : addOns) {
        // Add-ons receive the clamped end but the original start.
        addOn.playRange(startFrame, endFrame);
      }
    } catch (RuntimeException e) {
      throw e;
    }

    return this;
  }

  public final Animation2 playAll()
  {
    return playRange(0, frameNames.size() - 1);
  }

  public final Frame getFrame(int frameNo)
  {
    return frames.get(frameNo);
  }

  public final List<Frame> getFrames()
  {
    return frames;
  }

  public Frame nextFrame(boolean loop)
  {
    Frame f = null;

    // Past the end, frameIndex still increments and a stop is requested. A child with 3 frames
    // returns three frames, then null with frameIndex 4. execute calls onEnd only when frameIndex
    // exceeds the frame count, that is, when the child ran out rather than being stopped.
    if (frameIndex < frames.size())
    {
      f = frames.get(frameIndex++);
    }
    else
    {
      ++frameIndex;
      requestStop();
    }

    return f;
  }

  @Override
  public final void execute()
  {
    running = true;
    onStart();

    try
    {
      // frame indexes the frames list. currentFrame moves in step with it and is the value passed
      // to onFrameChanged.
      int frame = currentFrame = 0;

      FrameTimer timer = new FrameTimer();

      for (;;)
      {
        // With startFrame 2 and endFrame 5, frames 0 to 4 play, and reaching 5 jumps back to 2, so
        // 2 to 4 repeat. With the default of -1 there is no wrap.
        if (frame == endFrame)
        {
          frame = currentFrame = startFrame;
        }

        synchronized (this) {
          // A seek flagged by reset is applied here, under the same lock. Depending on
          // clearTaskOnSeek, it also releases the current audio clip.
          if (seekPending) {
            frame = currentFrame = resumeFrame;

            if (clearTaskOnSeek && currentTask != null) {
              currentTask.scheduleRelease();
              currentTask = null;
            }
            seekPending = false;
          }
        }

        // Running past the queued frames ends the run through onEnd; the finally block still
        // detaches.
        Frame f = frame < frames.size() ? frames.get(frame) : null;

        if (f == null) {
          onEnd();
          return;
        }

        if (stopped) {
          return;
        }

        if (stopped) {
          return;
        }

        final List<FrameData> frameDataList = new ArrayList<FrameData>();
        // Frame data is reused only for frames marked loaded. Otherwise new data is built on every
        // tick, and it is stored on the frame once the frame is loaded.
        FrameData data = f.isLoaded() && f.frameData != null ? f.frameData : null;

        if (data == null) {
          data = new FrameData(f.filename);
          if (f.isLoaded())
          {
            f.frameData = data;
            data.cached = true;
          }
        }

        data.looping = this.looping;
        data.animationId = id;
        data.matrix = null;
        data.owner = this;

        frameDataList.add(data);

        List<FrameData> addOnFrames = getAddOnFrames(frame);
        for (FrameData frameData : addOnFrames) {
          frameDataList.add(frameData);
        }

        if (children != null)
        {
          List<Animation2> terminated;

          synchronized (children)
          {
            terminated = null;

            for (Animation2 child : children)
            {
              // A child's seek is applied here, by this parent's loop.
              if (child.seekPending) {
                child.frameIndex = child.resumeFrame;
                child.seekPending = false;
              }

              Frame childFrame = child.nextFrame(false);

              // Finished or stopped children are collected and removed only after the loop,
              // because removing from the list inside the for-each would throw
              // ConcurrentModificationException.
              if (childFrame == null || child.stopped)
              {
                if (terminated == null)
                  terminated = new ArrayList<Animation2>();
                terminated.add(child);

              }
              else
              {
                if (childFrame.filename != null)
                {
                  FrameData childFrameData = new FrameData(childFrame.filename);

                  childFrameData.matrix = null;
                  childFrameData.looping = child.looping;
                  childFrameData.animationId = child.id;
                  childFrameData.pivotX = 0;
                  childFrameData.pivotY = 0;
                  childFrameData.originX = child.posX;
                  childFrameData.originY = child.posY;
                  childFrameData.owner = child;

                  frameDataList.add(childFrameData);
                }

                // nextFrame has already advanced frameIndex, so the frame it just returned is at
                // frameIndex - 1.
                List<FrameData> childAddOnFrames = child.getAddOnFrames(child.frameIndex - 1);
                for (FrameData frameData : childAddOnFrames) {
                  frameDataList.add(frameData);
                }
              }
            }

            if (terminated != null)
            {
              for (Animation2 child : terminated)
              {
                children.remove(child);
              }
            }
          }

          if (terminated != null)
          {
            for (Animation2 child : terminated)
            {
              if (child.frameIndex > child.frames.size())
                child.onEnd();
              child.detach();
            }
          }
        }

        if (stopped) {
          return;
        }

        onFrameChanged(currentFrame);
        ++currentFrame;

        if (stopped)
          return;

        if (currentTask != null)
          currentTask.incrementStartOffset();

        synchronized (queue) {
          // Only the queue's current task records frames; once another task is current, this loop
          // exits. The target time is read before advance increments the timer's count.
          if (queue.isCurrent(this)) {
            GameEngine.getInstance().videoRecorder.scheduleItems(frameDataList, timer.getTargetTime());
          } else {
            return;
          }
        }

        // dispatch unless behind schedule, and always on the first frame
        if (!timer.advance() || frame == 0) {
          GameEngine.getInstance().drawFrames(frameDataList, this);
        }

        if (stopped) {
          return;
        }

        // Sleeps until the next 100 ms slot counted from the timer's start, so ticks stay on a
        // fixed schedule.
        timer.waitForFrame();

        ++frame;
      }
    }
    finally
    {
      detach();
      running = false;
    }
  }

  public void onFrameChanged(int frame)
  {
    // past the last frame: release the hold and drop the priority
    if (frames == null || frame == frames.size()) {
      release();
      priority = Integer.MIN_VALUE;
    }
  }

  public void schedule()
  {
    GameEngine.getInstance().addTask(this);
  }

  public final void unschedule()
  {
    GameEngine.getInstance().dispatchTask(this);
  }

  public final void restart()
  {
    reset(0);
  }

  private synchronized void reset(int frame) {
    // Only the seek is flagged here. The loop that runs this animation applies it on its next
    // tick, restarting at frame 0.
    seekPending = true;
    resumeFrame = 0;
    clearTaskOnSeek = true;
  }

  public final void setTask(AudioClip task)
  {
    // The clip loops when the animation loops, and the loop bounds are copied only if loopStart
    // was set. The new clip starts playing before the previous one is released.
    task.enabled = this.looping;
    if (loopStart != -1) {
      task.loopStart = this.loopStart;
      task.loopEnd = this.loopEnd;
    }

    GameEngine.getInstance().getVideoRecorder().markActive(task);

    task.play();

    if (currentTask != null) {
      currentTask.scheduleRelease();
      currentTask = null;
    }

    currentTask = task;
  }

  public final List<String> getFrameNames()
  {
    return frameNames;
  }

  public final List<Animation2> getChildren()
  {
    return children;
  }

  public final boolean isRunning()
  {
    return running;
  }

}
