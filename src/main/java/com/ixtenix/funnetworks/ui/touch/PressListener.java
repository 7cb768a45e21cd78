/*
 * The short and long press callbacks, the same pair LongPressTouchListener declares.
 */
package com.ixtenix.funnetworks.ui.touch;

public interface PressListener {
    public void onShortPress();
    public void onLongPress();
}
