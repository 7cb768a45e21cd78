/*
 * Orders FrameData by ascending zOrder, computed by subtracting one zOrder from the other.
 */
package com.ixtenix.engine.animation;

import java.util.Comparator;

final class ZOrderComparator implements Comparator
  {
    @Override
    public final int compare(Object o1, Object o2)
    {
      FrameData d1 = (FrameData)o1;
      FrameData d2 = (FrameData)o2;

      return d1.zOrder - d2.zOrder;
    }
  }
