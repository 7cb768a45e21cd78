/*
 * Handles the release of a touch on a grid icon. For this app's own entry it only traces and
 * closes the grid. For another app it launches that package if it is installed, or opens the
 * item's description as a URI otherwise, then closes the grid and finishes the activity.
 */
package com.ixtenix.funnetworks.grid;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.funnetworks.util.FunNetworkUtils;

final class GridItemClickListener extends TintTouchListener {

	private GridView grid;
	private boolean onDevice;
	private GridItem item;

	GridItemClickListener(GridView grid, boolean onDevice, GridItem item) {
		this.grid = grid;
		this.onDevice = onDevice;
		this.item = item;
	}

	@Override
	public final void onTouchUp(View v, MotionEvent event) {
		super.onTouchUp(v, event);
		if (onDevice) {	// this app itself
			grid.trace("GridIconClicked", "appName", item.getImageUrl() + " on device");
			grid.deactivate();
		}
		else {	// otherwise try to start it up.
			try {
				// The value from getImageUrl serves as the package name both for the install check
				// and for the launch intent.
				if (FunNetworkUtils.isAppInstalled(grid.activity, item.getImageUrl())) {
					Intent startIntent = grid.activity.getPackageManager().getLaunchIntentForPackage(item.getImageUrl());

					startIntent.putExtra("disableGrid", System.currentTimeMillis());
					grid.activity.startActivity(startIntent);
					grid.trace("GridIconClicked", "appName", item.getImageUrl() + " on device");
				}
				else {
					// Without the app on the device, the description string is parsed as a URI and
					// opened with ACTION_VIEW.
					grid.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDescription())));
					grid.trace("GridIconClicked", "appName", item.getImageUrl() + " in store");
				}
				grid.deactivate();
				grid.activity.finish();
			}
			catch (Exception e) {
				// If any step throws, the error is logged and deactivate and finish are skipped,
				// so the grid stays open.
				Log.e(GridView.TAG, "Cannot run " + item.getImageUrl(), e);
			}
		}
	}
}
