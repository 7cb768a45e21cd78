/*
 * Forwards each grid state change to Main, passing the appWall flag to updateSound so sound
 * follows that state.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.funnetworks.grid.GridStateListener;

final class GridToggleListener implements GridStateListener {

    private Main main;


    GridToggleListener(Main main) {
        this.main = main;
    }


    @Override
    public final void onStateChanged(boolean appWall) {
        main.updateSound(appWall);
    }

}
