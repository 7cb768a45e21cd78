/*
 * Holds one shared Rect2 of screen bounds, built once in the static initializer.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.ui.Rect2;

/*
 * Application constants.
 */
public final class AppConstants {

    public static final Rect2 screenBounds;

    static {
        screenBounds = new Rect2(40, 70, 240, 358);
    }

}
