package com.ixtenix.funnetworks.grid;

/**
 * Told when the grid data is loaded and the grid button shows its icon.
 */
public interface GridListener {

	/**
	 * GridManager itself never calls this; others fetch it through getLoadListener.
	 */
	void onGridLoaded();
}
