package com.ixtenix.funnetworks.grid;

/**
 * Tells the grid listeners, on the UI thread, that new data arrived and that the grid changed.
 */
final class GridEventTask implements Runnable {

	private GridReadyListener readyListener;
	private GridChangeListener changeListener;

	GridEventTask(GridReadyListener readyListener, GridChangeListener changeListener) {
		this.readyListener = readyListener;
		this.changeListener = changeListener;
	}

	@Override
	public void run() {
		if (readyListener != null) {
			readyListener.onGridReady();
		}
		if (changeListener != null) {
			changeListener.onGridUpdate();
		}
	}
}
