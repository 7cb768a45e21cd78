/*
 * Thread base for engine animations. run calls execute and then, however execute ends, removes the
 * task from its queue, releases its audio clip, notifies threads waiting on this object and
 * releases the audio hold. Stopping is signalled through the stopped flag, which execute polls.
 * Tasks start interactive with priority 50. Only non-interactive tasks hold or unhold the audio
 * engine.
 */
package com.ixtenix.engine.animation;

import android.app.Activity;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.TaskHandler;
import com.ixtenix.engine.audio.AudioClip;
import com.ixtenix.engine.audio.AudioEngine;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AnimationTask extends Thread {

  private static final String TAG = AnimationTask.class.getName();

  private Lock lock;
  private Condition physicsLock;
  private Condition animationLock;
  protected int priority;
  public boolean interactive;

  public AudioClip currentTask;
  public TaskHandler queue;

  public boolean stopped;
  public Activity activity;

  private AudioEngine renderer;

  private int nestingDepth;

  public AnimationTask()
  {
    lock = new ReentrantLock();
    physicsLock = lock.newCondition();
    animationLock = lock.newCondition();
    priority = 50;
    interactive = true;

    setName(getClass().getSimpleName());
  }

  public final void releaseTask()
  {
    if (currentTask != null) {
      currentTask.scheduleRelease();
      currentTask = null;
    }
  }

  public void onAfterRun()
  {
    
  }

  public void stopChildren(AnimationTask parent)
  {
    // only Animation2 tasks have children
    if (parent instanceof Animation2) {
      Animation2 a2 = (Animation2)parent;
      List<Animation2> kids = a2.getChildren();

      if (kids != null) {
        synchronized (kids) {
          for (Animation2 kid : kids)
            kid.requestStop();
        }
      }
    }
  }

  public final void acquire()
  {
    // release uses the engine cached here, so it has no effect unless acquire ran first.
    renderer = GameEngine.getInstance().audioEngine;
    if (renderer != null && !interactive)
      renderer.unhold();
  }

  protected final void release()
  {
    // Only the first call holds; later calls just count. So when both onFrameChanged and run's
    // finally call release, the second call does nothing.
    if (nestingDepth++ > 0)
      return;

    if (renderer != null && !interactive)
      renderer.hold();
  }

  public void requestStop()
  {
    stopped = true;
  }

  @Override
  public final void run() {
    try {
      execute();
    } finally {
      // queue has to be assigned before the thread starts.
      queue.remove(this);

      releaseTask();

      synchronized (this) {
        notify();
      }

      release();
    }
  }

  protected abstract void execute();

  public static boolean postOnUiThread(Runnable r) {
    return GameEngine.getInstance().handler.post(r);
  }

  public final AnimationTask setFramePriority(int priority)
  {
    this.priority = priority;
    return this;
  }

  public final int getFramePriority()
  {
    return priority;
  }
}
