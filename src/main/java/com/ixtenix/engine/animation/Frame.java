/*
 * One queued frame of an Animation2. loadName copies the file name found at an index of the
 * owner's frame names. frameData holds data that execute reuses, but only after markLoaded has
 * been called.
 */
package com.ixtenix.engine.animation;

public final class Frame
{
  public String filename;
  public FrameData frameData;
  int depth;

  private boolean loaded;
  
  private final Animation2 owner;
  
  public Frame(Animation2 owner) {
    this.owner = owner;
  }

  final Frame loadName(int frameIndex)
  {
    filename = owner.getFrameNames().get(frameIndex);
    return this;
  }

  public final Frame markLoaded()
  {
    loaded = true;
    return this;
  }

  public final boolean isLoaded()
  {
    return loaded;
  }

  public final void recycleBitmap()
  {
    if (frameData != null && frameData.bitmap != null && frameData.active)
      frameData.bitmap.recycle();
  }
  
  @Override
  public final String toString()
  {
    return filename;
  }
  
}
