package com.ixtenix.funnetworks.grid;

/**
 * Simple task wrapper for grid.show().
 */
final class ShowGridTask implements Runnable {
	
	/**
	 * The grid view to show.
	 */
	private GridView grid;
	
	/**
	 * Posted to the UI thread because show() builds views.
	 */
	ShowGridTask(GridView grid) {
		this.grid = grid;
	}

	@Override
	public final void run() {
		grid.show();
	}
}
