package com.ixtenix.funnetworks.grid;

/**
 * Told after every grid update, downloaded or taken from the stored data.
 */
public interface GridChangeListener {

	/**
	 * Runs on the UI thread, posted through GridEventTask.
	 */
	void onGridUpdate();
}
