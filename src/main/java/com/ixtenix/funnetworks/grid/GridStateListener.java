package com.ixtenix.funnetworks.grid;

/**
 * Told when the grid (app wall) opens or closes.
 */
public interface GridStateListener {

	void onStateChanged(boolean appWall);
}
