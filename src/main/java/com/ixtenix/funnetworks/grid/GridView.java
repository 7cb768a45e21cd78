package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.ui.ToggleView;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.JsonUtils;
import com.ixtenix.talkingfriends.gui.dialog.DialogSpec;
import com.ixtenix.tomsmessengerfree.R;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of the Gallery view of the grid. The grid is inflated
 * into its container through {@link #canActivate()} and removed again
 * through {@link #canDeactivate()}. The grid pages are filled in by
 * {@link #show()}, which runs inside the {@link ShowGridTask}.
 *
 */
public abstract class GridView extends ToggleView {

	private int[] backgrounds = new int[] {
			R.drawable.grid_bg_default,
			R.drawable.grid_bg_blue,
			R.drawable.grid_bg_red
	};

	public static final String TAG = GridView.class.getName();

	protected int pageCount;
	private int columns = 3;
	private int rows = 3;
	boolean gridVisible;
	private List<TableLayout> pickerViews;

	// information about items and pages
	private LinkedList<GridItem> items;
	LinkedList<DialogSpec> pages;

	// which app's container this grid belongs to
	protected Activity activity;

	// the ID under which the grid view can be found
	private int containerId;

	// our package and "the other package", for comparison later
	private String ownPackage;
	private String otherPackage;

	/**
	 * Constructs the grid view.
	 *
	 * @param activity the owner activity
	 * @param containerId the id of container for the grid to be inserted into
	 */
	public GridView (Activity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
		// Consumes every touch on the container so touches do not reach the views beneath the
		// grid.
		this.activity.findViewById(containerId).setOnTouchListener(new ConsumeTouchListener());

		// build our own package name and the other package name
		// for comparison during grid data processing
		this.ownPackage = activity.getPackageName();
		// Packages equal to either name are filtered out of the regular grid items. The other item
		// is added only if its name differs from ours.
		this.otherPackage = FunNetworkUtils.otherPackageName(ownPackage, false);
	}

	/**
	 * Posts the {@link ShowGridTask} to the owner activity.
	 */
	public final void postShow () {
		activity.runOnUiThread(new ShowGridTask(this));
	}

	/**
	 * Shows the grid data in the view. Runs on the UI thread
	 * because it modifies the GUI.
	 */
	public final void show() {
		// fill out the Pager with grid data
		String data = null;
		try {
			data = FunNetworkUtils.readFile(activity, "gridData");
		} catch (IOException e) {}
		try {
			// A null or malformed file throws here. The catch then leaves items and pages empty or
			// partial and the gallery is still built.
			JSONArray tmp = new JSONArray(data);
			parseGridData(tmp);
		} catch (Exception e) {
		}

		// get grid picker and create grid page slide adapter
		O7Gallery grid = (O7Gallery) activity.findViewById(R.id.gridPicker);

		pickerViews = new ArrayList<TableLayout>();
		GridAdapter adapter = new GridAdapter(pickerViews);
		grid.setAdapter(adapter);
		// PickerSelectionListener reads pages and pageCount, so parsing must finish before the
		// listener can fire.
		grid.setOnItemSelectedListener(new PickerSelectionListener(this));

		// add touch handler for the close button
		activity.findViewById(R.id.closeGridPicker).setOnTouchListener(new CloseGridListener(this));
		// add touch handlers for page buttons
		activity.findViewById(R.id.gridPickerPrev).setOnTouchListener(new PrevPageListener(grid));
		activity.findViewById(R.id.gridPickerNext).setOnTouchListener(new NextPageListener(grid));

		// keep the unselected grid pages opaque
		grid.setUnselectedAlpha(1.0f);
		// first initialization of pages
		fillPickerPages(0, 1);
		// refresh everything
		adapter.notifyDataSetChanged();

		// fire refresh event to fill out other pages of the picker
		grid.postDelayed(new RefreshPickerTask(this, adapter), 500);

		// ok, we're visible and ready!
		trace("GridShow");
	}

	/**
	 * Constructs grid item view
	 * @param i item number
	 * @return created grid item view
	 */
	private RelativeLayout createItemView(int i){
		GridItem temp = items.get(i);
		RelativeLayout scroller = new RelativeLayout(activity);
		TableRow.LayoutParams params = new TableRow.LayoutParams(FunNetworkUtils.dpToPx(activity, 85), FunNetworkUtils.dpToPx(activity, 88));
		scroller.setLayoutParams(params);

		// if this is NOT an empty space in the grid, draw the icon
		if (temp.getId() != null) {
			// id field holds the name of the friends app in this case.
			ImageView icon = new ImageView(activity);
			// Offsets by 999 to give each icon an ID that differs per index, so the text below can
			// reference it with RelativeLayout.BELOW.
			icon.setId(i + 999);	// using an ID dependent by index allows us to allocate ID-unique icons and texts!

			try {
				// Requests the larger icon, for example "...57.png" becomes "...114.png". A load
				// failure leaves the cell without an image.
				URL u = new URL(temp.getActionUrl().replace("57.png", "114.png"));
				icon.setImageDrawable(FunNetworkUtils.loadDrawable(activity, u));
			} catch (Exception e) {
				e.printStackTrace();
			}

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(FunNetworkUtils.dpToPx(activity, 57), FunNetworkUtils.dpToPx(activity, 57));
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params2.topMargin = FunNetworkUtils.dpToPx(activity, 14);
			icon.setLayoutParams(params2);

			scroller.addView(icon);

			// imageUrl holds the package name of the linked app
			boolean isOnDevice = temp.getImageUrl().equals(ownPackage);
			icon.setOnTouchListener(new GridItemClickListener(this, isOnDevice, temp));

			// Shows "Send" for this app and "Install" for another app that is not installed. An
			// app that is already installed gets no overlay.
			if (isOnDevice || !FunNetworkUtils.isAppInstalled(activity, temp.getImageUrl())) {
				// show the "Send" overlay for this app, the "Install" overlay otherwise

				ImageView overlay = new ImageView(activity);
				overlay.setImageResource(isOnDevice ? R.drawable.send : R.drawable.install);

				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(FunNetworkUtils.dpToPx(activity, 36), FunNetworkUtils.dpToPx(activity, 36));
				params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				overlay.setLayoutParams(params3);

				scroller.addView(overlay);
				if (isOnDevice) {
					overlay.setOnTouchListener(new TellAFriendTouchListener(this, temp));
				}
			}

			// the text under the image is held in the id field
			TextView text = new TextView(activity);
			text.setTextColor(Color.WHITE);
			text.setShadowLayer(1, 1, 1, Color.BLACK);
			text.setText(temp.getId());
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, FunNetworkUtils.dpToPx(activity, 12));
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			scroller.addView(text);

			// adjust text params
			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)text.getLayoutParams();
			params4.addRule(RelativeLayout.BELOW, i + 999);
			params4.addRule(RelativeLayout.CENTER_HORIZONTAL);

		} // end if

		return scroller;
	}

	void fillPickerPages(int startPage, int maxPage) {
		// get grid picker (secured)
		O7Gallery grid = (O7Gallery) activity.findViewById(R.id.gridPicker);
		if (grid == null) {
			return;
		}

		// Clamps to the parsed page count so a request past the end builds no extra pages.
		if (maxPage > pageCount) {
			maxPage = pageCount;
		}

		for (int curPage = startPage; curPage < maxPage; curPage++) {
			TableLayout page = new TableLayout(activity);
			if (curPage == 0) {
				// Page 0 starts invisible, and PickerSelectionListener makes it visible together
				// with the close button once it is first selected.
				page.setVisibility(View.INVISIBLE);
			}
			page.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// dynamically compute the start offset heights of the elements to fit into place
			page.setPadding(0, grid.computeStartOffset(), 0, 0);

			// place title on top of the page
			TextView title = new TextView(activity);
			title.setText(pages.get(curPage).getTitle());
			title.setTextColor(Color.WHITE);
			title.setTypeface(null, Typeface.BOLD);
			title.setShadowLayer(1, 1, 1, Color.BLACK);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FunNetworkUtils.dpToPx(activity, 24));
			// padding bottom should be computed by grid adapter spacing width
			title.setPadding(0, 0, 0, grid.computeSpacing());
			page.addView(title);

			// draw global grid layout
			for (int i = 0; i < columns; ++i) {
				TableRow tr = new TableRow(activity);

				for (int j = 0; j < rows; ++j) {
					// Index = page*9 + 3*i + j. For page 1, row 2, cell 0 that is 9 + 6 + 0 = 15.
					// items must hold pageCount*9 entries.
					RelativeLayout subView = createItemView((curPage) * columns * rows + rows*i + (j+1) - 1);
					tr.addView(subView);

					// the items should have the same weight distribution over the row
					// so that they can align nicely and have nice margins
					TableRow.LayoutParams params4 = (TableRow.LayoutParams)subView.getLayoutParams();
					params4.weight = 1.0f;
				}

				page.addView(tr);
			}
			pickerViews.add(page);
		}
	}

	/**
	 * Parses the grid data and fills out the items and the pages lists
	 * accordingly.
	 *
	 * @param tmp1 the grid data as an array
	 */
	private void parseGridData(JSONArray tmp1) {
		// first, collect all friend ids listed in the grid
		Set<String> gridFriendIds = new HashSet<String>();
		// Both lists are rebuilt on every parse, and items.size() is kept a multiple of
		// columns*rows as groups are appended.
		items = new LinkedList<GridItem>();
		pages = new LinkedList<DialogSpec>();
		for (int i = 0; i < tmp1.length(); i++) {
			try {
				JSONArray tmp2 = JsonUtils.getJsonArray(tmp1.getJSONObject(i), "appGroupItems");
				for (int j = 0; j < tmp2.length(); j++) {
					try {
						JSONObject tmp3 = tmp2.getJSONObject(j);

						gridFriendIds.add(tmp3.getString("friendId"));
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}

		// scan the grid data and see if we have been mentioned
		String ownSafeGroup = null;
		GridItem ownItem = null;

		String otherSafeGroup = null;
		GridItem otherItem = null;

		// Later groups that also list our package or the other package overwrite earlier ones, so
		// the last match decides the group.
		for (int i = 0; i < tmp1.length(); i++) {
			try {
				JSONArray tmp2 = JsonUtils.getJsonArray(tmp1.getJSONObject(i), "appGroupItems");

				JSONObject tmp3 = JsonUtils.findJsonObject(tmp2, "friendId", ownPackage);
				if (tmp3 != null) {
					ownSafeGroup = tmp1.getJSONObject(i).getString("id");
					ownItem = new GridItem(tmp3.getString("title"), tmp3.getString("description"), tmp3.getString("friendId"), NetworkUrls.toApps2Host(tmp3.getString("storeUrl"), NetworkUrls.isApps2Enabled(activity)), tmp3.getString("iconUrl"));
				}

				tmp3 = JsonUtils.findJsonObject(tmp2, "friendId", otherPackage);
				if (tmp3 != null) {
					otherSafeGroup = tmp1.getJSONObject(i).getString("id");
					otherItem = new GridItem(tmp3.getString("title"), tmp3.getString("description"), tmp3.getString("friendId"), NetworkUrls.toApps2Host(tmp3.getString("storeUrl"), NetworkUrls.isApps2Enabled(activity)), tmp3.getString("iconUrl"));
				}
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < tmp1.length(); i++) {
			try {
				String groupTitle = tmp1.getJSONObject(i).getString("title");
				String groupId = tmp1.getJSONObject(i).getString("id");
				// The difference to itemsBefore divided by 9 gives the pages this group added.
				int itemsBefore = items.size();
				JSONArray tmp2 = JsonUtils.getJsonArray(tmp1.getJSONObject(i), "appGroupItems");

				if (ownSafeGroup != null && ownItem != null && groupId.equals(ownSafeGroup)) {
					items.add(ownItem);
				}
				if (!ownPackage.equals(otherPackage) && otherSafeGroup != null && otherItem != null && groupId.equals(otherSafeGroup)) {
					items.add(otherItem);
				}
				for (int j = 0; j < tmp2.length(); j++) {
					try {
						JSONObject tmp3 = tmp2.getJSONObject(j);

						// skip our own apps, apps already on the device and hidden ones
						String title = tmp3.getString("title");
						String description = tmp3.getString("description");
						String friendId = tmp3.getString("friendId");
						String storeUrl = NetworkUrls.toApps2Host(tmp3.getString("storeUrl"), NetworkUrls.isApps2Enabled(activity));
						String iconUrl = tmp3.getString("iconUrl");
						String hidden = tmp3.has("hidden") ? tmp3.getString("hidden") : "0";
						// Skips both own packages, friends already installed, and items whose
						// "hidden" value is "1". A missing "hidden" counts as "0".
						if (!friendId.equals(ownPackage) && !friendId.equals(otherPackage) && !FunNetworkUtils.isFriendInstalled(activity, friendId, gridFriendIds) && !hidden.equals("1")) {
							items.add(new GridItem(title, description, friendId, storeUrl, iconUrl));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// in case the number of items is in no way multiple of a full page in grid, make it a full page with empty items
				if (items.size() % (columns * rows) != 0) {
					// Adds size % 9 empty items. This completes a page only when the remainder is
					// in the range that reaches a multiple of 9, for example 4 items gain 4 and
					// become 8. The integer division below then drops leftover items from the page
					// count.
					for (int j = 0; j < items.size() % (columns * rows); j++) {
						items.add(new GridItem());
					}
				}
				int pagesAdded = (items.size() - itemsBefore) / (columns * rows);
				for (int j = 0; j < pagesAdded; j++) {
					// Backgrounds cycle by group index, for example the fourth group (i = 3) gets
					// grid_bg_default again.
					pages.add(new DialogSpec(groupTitle, groupId, backgrounds[i % backgrounds.length]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Integer division, so an incomplete trailing page is never counted or shown.
		pageCount = items.size() / (columns * rows);
	}

	@Override
	protected boolean canActivate() {
		String data = null;
		try {
			data = FunNetworkUtils.readFile(activity, "gridData");
		} catch (IOException e) {}
		if (data == null) {
			return false;
		}

		try {
			JSONArray tmp1 = new JSONArray(data);
			// An empty array means there is nothing to show. Parse errors keep the grid from
			// being activated.
			if (tmp1.length() == 0) {
				return false;
			}

			// check whether the grid may be shown for this data
			if (!FunNetworkUtils.canShowGrid(activity, data)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		ViewGroup gridContainer = (ViewGroup)activity.findViewById(containerId);
		// A non-empty container means the grid is already inflated, which prevents a second
		// inflation.
		if (gridContainer.getChildCount() > 0) {
			return false;
		}

		activity.getLayoutInflater().inflate(R.layout.grid, gridContainer);
		O7Gallery grid = (O7Gallery)activity.findViewById(R.id.gridPicker);
		grid.activity = activity;
		grid.gridView = this;
		// The close button stays hidden until the first page is selected.
		activity.findViewById(R.id.closeGridPicker).setVisibility(View.GONE);
		gridContainer.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	protected boolean canDeactivate() {
		ViewGroup gridContainer = (ViewGroup)activity.findViewById(containerId);

		gridContainer.setVisibility(View.GONE);
		gridVisible = false;

		// remove grid contents here
		if (gridContainer.getChildCount() > 0) {
			// Views are dropped and pickerViews is nulled, so the next activation must run show()
			// again.
			gridContainer.removeAllViews();
		}

		pickerViews = null;
		trace("GridClose");

		// Sets the "gridShown" state that later lets startGridLoad trigger a download when the device
		// switches to WiFi.
		GridManager.markGridShown(activity);

		return true;
	}
}
