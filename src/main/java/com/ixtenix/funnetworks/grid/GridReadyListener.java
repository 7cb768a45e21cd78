package com.ixtenix.funnetworks.grid;

/**
 * Told when new grid data has been downloaded, so the stores built from it start again.
 */
public interface GridReadyListener {

	void onGridReady();
}
