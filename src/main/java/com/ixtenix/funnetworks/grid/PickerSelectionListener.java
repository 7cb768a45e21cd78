/*
 * Updates the grid chrome each time a gallery page is selected. It reveals a page that was hidden
 * and redraws the page indicator. It sets the background to the page's drawable, shows or hides
 * the arrows at the ends and traces the shown page. It reads the pageCount and pages that GridView
 * fills while parsing the grid data.
 */
package com.ixtenix.funnetworks.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixtenix.engine.VideoRenderer;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.tomsmessengerfree.R;

final class PickerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {

	/**
	 * The grid view whose pages are selected.
	 */
	private GridView grid;

	PickerSelectionListener(GridView grid) {
		this.grid = grid;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// fillPickerPages builds page 0 invisible and canActivate hides the close button, so both
		// are first revealed when a page is selected.
		if (view.getVisibility() != View.VISIBLE) {
			grid.activity.findViewById(R.id.closeGridPicker).setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		}

		ImageView pageNumber = (ImageView) grid.activity.findViewById(R.id.gridPageNumber);
		Bitmap text = VideoRenderer.renderText("" + (pos + 1), FunNetworkUtils.dpToPx(grid.activity, 16), "#000000");
		int textAdjust = text.getHeight();
		Bitmap dotFull = ((BitmapDrawable) (grid.activity.getResources().getDrawable(R.drawable.dot_full_black))).getBitmap();
		Bitmap dotEmpty = ((BitmapDrawable) (grid.activity.getResources().getDrawable(R.drawable.dot_blank_black))).getBitmap();

		// One dot slot per page, plus room above for the number: with 4 pages and 10 px dots the
		// strip is 40 px wide.
		Bitmap dots = Bitmap.createBitmap(dotFull.getWidth() * grid.pageCount, dotFull.getHeight() + textAdjust, Bitmap.Config.ARGB_8888);
		Canvas cDots = new Canvas(dots);
		for (int i = 0; i < grid.pageCount; i++) {
			if (i == pos) {
				// Centres the number over the current dot: with text 16 px wide and a 10 px dot,
				// xOffset is 3, so the text starts 3 px left of the dot.
				int xOffset = (int) ((text.getWidth() - dotFull.getWidth()) / 2.0f);
				cDots.drawBitmap(text, dotFull.getWidth() * i - xOffset, 0, null);
				cDots.drawBitmap(dotFull, dotFull.getWidth() * i, textAdjust, null);
			}
			else {
				cDots.drawBitmap(dotEmpty, dotFull.getWidth() * i, textAdjust, null);
			}
		}

		pageNumber.setImageBitmap(dots);

		// The code holds the drawable resource id that parseGridData picked from the backgrounds
		// array for the page's group.
		int bgId = grid.pages.get(pos).getCode();
		Drawable newBg = grid.activity.getResources().getDrawable(bgId);
		((ImageView) grid.activity.findViewById(R.id.gridBackground)).setImageDrawable(newBg);

		// With only one page, both the previous and the next arrows end up hidden.
		if (pos == 0) {
			grid.activity.findViewById(R.id.gridPickerPrev).setVisibility(View.GONE);
		}
		else {
			grid.activity.findViewById(R.id.gridPickerPrev).setVisibility(View.VISIBLE);
		}
		if (pos == grid.pageCount - 1) {
			grid.activity.findViewById(R.id.gridPickerNext).setVisibility(View.GONE);
		}
		else {
			grid.activity.findViewById(R.id.gridPickerNext).setVisibility(View.VISIBLE);
		}

		if (false) {
			grid.gridVisible = false;
		}
		else {
			grid.trace("GridPageShown", "group", grid.pages.get(pos).getMessage());
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// ignored...
	}
}
