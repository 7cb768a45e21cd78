package com.ixtenix.funnetworks.ui;

import android.view.View;

/**
 * Abstraction of a view that toggles visibilty. Adds the logic for determining 
 * if the toggle show/hide can proceed. Deriving concrete classes must implement the
 * canActivate() and canDeactivate() methods.
 */
public abstract class ToggleView {

    /**
     * pendingShow and pendingHide are never read or written by the methods of this class.
     */
    private boolean pendingShow = false;
    private boolean pendingHide = false;
    private boolean active = false;
    protected View hostView;

    /** Show the view, if it is not active yet and it can be shown. */
    public final boolean activate() {
        // A refused show leaves the view inactive, so the return value reports the resulting
        // state, not whether the call succeeded.
        if (!active && canActivate()) {
            active = true;
        }
        return active;
    }

    /** Hide the view, if it is active and it can be hidden. */
    public final boolean deactivate() {
        // Deactivating an inactive view is a no-op that returns false without consulting
        // canDeactivate().
        if (active && canDeactivate()) {
            active = false;
        }
        return active;
    }

    /** Passes the event to {@link #logEvent}. */
    @Deprecated
    public void trace(String arg, final Object... vargs) {
        logEvent(arg, vargs);
    }

    /** Logs an event of this view; does nothing unless a subclass tracks it. */
    public void logEvent(String eventId, Object... params) {
    }

    /** Query if the view is currently active, i.e. visible.*/
    public final boolean isActive() {
        return active;
    }

    /**
     * To be implemented in subclasses. Queries if the view can show.
     * @return an indication of whether the view can be opened at the moment or not.
     */
    protected abstract boolean canActivate();

    /**
     * To be implemented in subclasses. Queries if the view can hide.
     * @return an indication of whether the view can be closed at the moment or not.
     */
    protected abstract boolean canDeactivate();

}
