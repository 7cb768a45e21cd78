/*
 * Pairs a drawable with optional counter text; a null text clears the counter view.
 */
package com.ixtenix.engine;

import android.graphics.drawable.Drawable;

final class Frame
{

    Frame(Drawable drawable, String text)
    {
        this.drawable = drawable;
        this.text = text;
    }

    Drawable drawable;
    String text;
}
