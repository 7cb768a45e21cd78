package com.ixtenix.funnetworks.grid;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Simple Runnable wrapper to set a Drawable to an ImageView in the
 * GUI thread and notify the load listener.
 */
final class ButtonIconSetter implements Runnable {

    private GridLoader owner;
    private ImageView view;
    private Drawable drawable;

    ButtonIconSetter(GridLoader owner, ImageView view, Drawable drawable) {
        this.owner = owner;
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // loaded is set only after the drawable is on the view, so isLoaded() never reports true
        // before the icon is visible.
        view.setImageDrawable(drawable);
        owner.loaded = true;

        GridListener listener = owner.host.getLoadListener();
        if (listener != null) {
            listener.onGridLoaded();
        }
    }
}
