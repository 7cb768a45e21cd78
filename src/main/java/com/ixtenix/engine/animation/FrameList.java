/*
 * An ArrayList whose add and remove only delegate; it holds child animation lists.
 */
package com.ixtenix.engine.animation;

import java.util.ArrayList;

@SuppressWarnings("serial")
final class FrameList<T> extends ArrayList<T>
{
  @Override
  public final boolean add(T b)
  {
    return super.add(b);
  }

  @Override
  public final boolean remove(Object o)
  {
    return super.remove(o);
  }
}
