/*
 * Exposes a list of prebuilt TableLayout pages to an AdapterView; count and items read the list
 * directly, and each position doubles as its id.
 */
package com.ixtenix.funnetworks.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;

import java.util.List;

/**
 * Gallery adapter over the built grid pages; each page is its own view.
 */
final class GridAdapter extends BaseAdapter {

	private List<TableLayout> pages;

	GridAdapter(List<TableLayout> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the stored page and ignores convertView, so each page keeps its own view.
		return pages.get(position);
	}
}
