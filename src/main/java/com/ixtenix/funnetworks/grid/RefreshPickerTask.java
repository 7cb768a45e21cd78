/*
 * Posted with a delay by show, which built only page 0. Builds the remaining pages, then notifies
 * the adapter so the gallery shows them.
 */
package com.ixtenix.funnetworks.grid;

final class RefreshPickerTask implements Runnable {

	private GridView grid;
	private GridAdapter adapter;

	RefreshPickerTask(GridView grid, GridAdapter adapter) {
		this.grid = grid;
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		grid.fillPickerPages(1, grid.pageCount);
		adapter.notifyDataSetChanged();
	}
}
