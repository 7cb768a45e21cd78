/*
 * Paces a loop at 100 ms per frame, measured from construction. advance counts a frame and reports
 * whether that frame's deadline has already passed. waitForFrame sleeps until the deadline of the
 * frame just counted.
 */
package com.ixtenix.engine.animation;

public final class FrameTimer
{
  private final static int FRAME_LENGTH = 100;


  private long startTime;
  private int count;

  public FrameTimer()
  {
    startTime = System.currentTimeMillis();
  }

  public final boolean advance()
  {
    count++;

    long currTime = System.currentTimeMillis();
    long endTime = startTime + count * FRAME_LENGTH;

    return endTime <= currTime;
  }

  public final void waitForFrame()
  {
    long currTime = System.currentTimeMillis();
    // For example, with count 3, a start of 0 and now at 250: endTime is 200, elapsed is 50, so
    // the call sleeps 50 ms and wakes at 300.
    long endTime = startTime + (count-1) * FRAME_LENGTH;

    long elapsed = currTime - endTime;

    if (elapsed < FRAME_LENGTH)
    {
      try
      {
        Thread.sleep(FRAME_LENGTH - elapsed);
      }
      catch (Exception e)
      {
        // ignore
      }
    }
  }

  public final void waitFromStart()
  {
    long currTime = System.currentTimeMillis();

    long elapsed = currTime - startTime;

    if (elapsed < FRAME_LENGTH)
    {
      try
      {
        Thread.sleep(FRAME_LENGTH - elapsed);
      }
      catch (Exception e)
      {
        // ignore
      }
    }
  }

  public final long getTargetTime()
  {
    return startTime + count * FRAME_LENGTH;
  }
}
