/*
 * Guards lifecycle callbacks with an active flag: activate runs onActivate only when inactive and
 * stays inactive if it returns false, deactivate runs onDeactivate only when active and ignores
 * its result, and refresh and back are passed on only while active.
 */
package com.ixtenix.tomsmessenger.sharing.gui;

public abstract class ActivatableState {
    
    private boolean active = false;

    public final boolean activate() {
        if (active) {
            return true;
        } else {
            active = onActivate();
            return active;
        }
    }

    public final boolean deactivate() {
        if (active) {
            onDeactivate();
            active = false;
            return !active;
        } else {
            return true;
        }
    }

    public final void refresh() {
        if (active) {
            onRefresh();
        }
    }

    public final boolean dispatchBackPressed() {
        return active && onBackPressed();
    }

    protected abstract boolean onActivate();

    protected abstract boolean onDeactivate();

    protected abstract void onRefresh();

    protected abstract boolean onBackPressed();
}
