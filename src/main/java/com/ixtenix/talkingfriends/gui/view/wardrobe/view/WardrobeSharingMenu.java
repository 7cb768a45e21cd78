/*
 * Shows an overlay panel for sharing an image. show() stores the content, builds an ACTION_SEND
 * intent and, the first time only, builds one button per stored share target that matches an
 * installed activity, plus gallery and MMS buttons. Each button's listener stores a pendingAction
 * and calls shareImage. shareImage writes the image through VideoShareManager and tracks whether
 * it is already written in saved. hide() removes the panel and drops its bitmaps, which show()
 * decodes again.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtenix.engine.BitmapLoader;
import com.ixtenix.engine.VideoRenderer;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.gui.ControlToggler;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.gui.ShareTarget;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.MediaScanner;
import com.ixtenix.video.share.VideoShareManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public final class WardrobeSharingMenu
	implements View.OnTouchListener {

	final StateMachine stateMachine;
	MainProxy proxy;
	private PackageManager packageManager;

	private LinkedList<ShareTarget> shareTargets;

	private SharedPreferences prefs;

	private Uri imageUri;
	String text;
	String mimeType;

	private LinearLayout buttonsList;

	private TextView successText;

	/**
	 * Holds 40 only until the constructor reads the pixel height from resources.
	 */
	private int textShareToHeight = 40;
	private ImageView textShareTo;
	ImageView background;
	ImageView backgroundFill;

	/**
	 * Rebuilt by every show() and read at click time by WardrobeSharingTargetLauncher.
	 */
	Intent shareIntent;
	Uri pendingUri;
	private String subject;
	private ScrollView scrollView;
	/**
	 * Y position of the last touch event seen by onTouch, used as the base for the scroll step of
	 * the next move.
	 */
	private float lastY;
	/**
	 * Created only when a gallery button is built; shareImage(true) is reached only from that
	 * button, so toggler is set whenever it disables it.
	 */
	private ControlToggler toggler;

	View root;
	View successView;
	View mainView;
	/**
	 * Guards populateTargets so the buttons are built only once for the life of this menu.
	 */
	private boolean initialized;

	/**
	 * Set by a target's click listener just before it calls shareImage(false); cleared by each
	 * show().
	 */
	Runnable pendingAction;
	MediaScanner scanner;

	/**
	 * Whether the current image has already been written; reset by show() so each new image is
	 * written once.
	 */
	private boolean saved;

	public WardrobeSharingMenu(MainProxy proxy, View root, StateMachine stateMachine) {
		subject = "";
		mimeType = "image/jpeg";
		text = "";
		initialized = false;
		saved = false;

		this.proxy = proxy;
		this.stateMachine = stateMachine;
		// From here on, root is the sharing list inside the view that was passed in, not the view
		// itself.
		this.root = root.findViewById(R.id.wardrobeSharingList);
		// ARGB color: black at alpha 0xaa, about two thirds opaque, so the screen behind shows
		// through dimmed.
		this.root.setBackgroundColor(0xaa000000);
		this.successView = this.root.findViewById(R.id.sharingListGallerySuccessView);
		this.mainView = this.root.findViewById(R.id.sharingListMainView);
		this.successText = (TextView) this.root.findViewById(R.id.sharingListGalleryStatusText);
		this.buttonsList = (LinearLayout) this.root.findViewById(R.id.sharingListButtonsList);

		prefs = proxy.getSharedPreferences("prefs", Activity.MODE_PRIVATE);

		background = (ImageView) this.root.findViewById(R.id.sharingListBackground);
		backgroundFill = (ImageView) this.root.findViewById(R.id.sharingListBackgroundFill);
		textShareTo = (ImageView) this.root.findViewById(R.id.sharingListTextShareToBitmap);
		scrollView = (ScrollView) this.root.findViewById(R.id.sharingListScrollView);

		textShareToHeight = proxy.getResources().getDimensionPixelSize(R.dimen.sharing_list_text_share_to_height);

		packageManager = proxy.getPackageManager();
	}

	/**
	 * Returns true when back only moved from the success panel to the main list. Otherwise it
	 * hides the menu and returns false.
	 */
	public final boolean handleBack() {
		if (successView.getVisibility()==View.VISIBLE) {
			successView.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
			return true;
		}
		hide();
		return false;
	}

	/**
	 * Builds the touch handlers and the button list only on the first call. The installed-activity
	 * query uses the shareIntent from that first show(), so later shows with another MIME type
	 * keep the same buttons.
	 */
	private void populateTargets() {
		if (!initialized) {
			initialized = true;

			shareTargets = ShareTarget.loadShareTargets(prefs);

			root.setOnTouchListener(new WardrobeSharingMenuConsumeTouchListener());

			successView.setOnClickListener(new WardrobeSharingMenuSuccessClickListener(this));

			ImageView btn = (ImageView) root.findViewById(R.id.sharingListButtonClose);
			if (btn != null) {
				btn.setOnTouchListener(new WardrobeSharingMenuCloseTouchListener(this));
			}

			// Finds activities that can take the current ACTION_SEND intent; matchInstalledTargets
			// pairs them with the stored targets by tag, keeping insertion order.
			List<ResolveInfo> installedTargets = packageManager.queryIntentActivities(shareIntent, 0);

			LinkedHashMap<String, ResolveInfo> targetsMap = ShareTarget.matchInstalledTargets(shareTargets, installedTargets);

			RelativeLayout buttonView = null;
			for (String tag : targetsMap.keySet()) {
				ResolveInfo ri = targetsMap.get(tag);
				buttonView = null;
				// A tag with no matching activity gets a button only for GALLERY, or for MMS when
				// the device can send MMS; every other unmatched tag is skipped.
				if (ri == null) {
					if (tag.equalsIgnoreCase("GALLERY")) {
						buttonView = (RelativeLayout) proxy.getLayoutInflater().inflate(R.layout.o7_image_button, null);
						ImageView icon = (ImageView) buttonView.findViewById(R.id.o7ImageButtonIcon);
						icon.setImageResource(R.drawable.recorder_menu_button_icon_gallery);
						icon = (ImageView) buttonView.findViewById(R.id.o7ImageButtonIconDisabled);
						icon.setImageResource(R.drawable.recorder_menu_button_icon_gallery_disabled);
						TextView label = (TextView) buttonView.findViewById(R.id.o7ImageButtonText);
						label.setText(R.string.recorder_menu_button_gallery);
						label = (TextView) buttonView.findViewById(R.id.o7ImageButtonTextDisabled);
						label.setText(R.string.recorder_menu_button_gallery);

						ImageView image = (ImageView) buttonView.findViewById(R.id.o7ImageButton);

						// The toggler switches between the normal and disabled layouts of the
						// gallery button, so a completed save can grey it out.
						toggler = new ControlToggler(
							image,
							buttonView.findViewById(R.id.o7ImageButtonLayout),
							buttonView.findViewById(R.id.o7ImageButtonLayoutDisabled));

						image.setOnTouchListener(this);
						image.setOnClickListener(new WardrobeSharingGalleryClickListener(this));
					} else if (tag.equalsIgnoreCase("MMS") && FunNetworkUtils.canSendMms(proxy)) {
						buttonView = (RelativeLayout) proxy.getLayoutInflater().inflate(R.layout.o7_image_button, null);
						ImageView icon = (ImageView) buttonView.findViewById(R.id.o7ImageButtonIcon);
						icon.setImageResource(R.drawable.recorder_menu_button_icon_mms);
						TextView label = (TextView) buttonView.findViewById(R.id.o7ImageButtonText);
						label.setText(R.string.recorder_menu_button_mms);

						ImageView image = (ImageView) buttonView.findViewById(R.id.o7ImageButton);
						image.setOnTouchListener(this);
						image.setOnClickListener(new WardrobeSharingMmsClickListener(this));
					}
				} else {
					buttonView = (RelativeLayout) proxy.getLayoutInflater().inflate(R.layout.o7_image_button, null);

					ImageView image = (ImageView) buttonView.findViewById(R.id.o7ImageButton);
					image.setOnTouchListener(this);
					// The button is bound to this ResolveInfo; the intent itself is read later,
					// when the button is clicked.
					image.setOnClickListener(new WardrobeSharingTargetClickListener(this, ri));

					ImageView icon = (ImageView) buttonView.findViewById(R.id.o7ImageButtonIcon);
					icon.setImageDrawable(ri.loadIcon(packageManager));
					TextView label = (TextView) buttonView.findViewById(R.id.o7ImageButtonText);
					label.setText(ri.loadLabel(packageManager));
				}

				if (buttonView != null) {
					buttonsList.addView(buttonView);
				}
			}
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView) view).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
			((ImageView) view).setColorFilter(null);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Vertical finger movement scrolls the list vertically.
			scrollView.scrollBy(0, (int)(ev.getY() - lastY));
		}
		lastY = ev.getY();
		// Returns false so the button's click listener still receives the click.
		return false;
	}

	/**
	 * With toGallery false and the image not yet saved, this call only writes the image and
	 * records whether that worked; pendingAction is run here only when saved was already true.
	 * With toGallery true it writes the image if needed and shows the success or failure panel.
	 */
	final void shareImage(boolean toGallery) {

		FlurryHelper.logEvent("ShareMenuClicked", "image", "library");

		if (saved || toGallery) {
			boolean success = true;

			if (!saved) {
				// Skipped when the image was already written, so a second gallery tap counts as a
				// success without writing again.
				success = VideoShareManager.getInstance().share(proxy, new File(imageUri.getPath()), scanner);
			}

			if (toGallery) {
				if (success) {
					successText.setText(R.string.sharing_list_postcard_save_success);
					saved = true;
				} else {
					successText.setText(R.string.sharing_list_postcard_save_fail);
				}
				successView.setVisibility(View.VISIBLE);
				mainView.setVisibility(View.GONE);
				// The gallery button is greyed out after any gallery attempt, successful or not;
				// show() enables it again.
				toggler.disable();
			} else if (pendingAction != null) {
				pendingAction.run();
			}
		} else {
			saved = VideoShareManager.getInstance().share(proxy, new File(imageUri.getPath()), scanner);
		}
	}

	/**
	 * Expects imageUri to point to a local file, because shareImage builds a File from its path.
	 */
	public final void show(String subject, String text, Uri imageUri, String mimeType) {
		this.subject = subject;
		this.text = text;
		this.imageUri = imageUri;
		this.mimeType = mimeType;
		if (toggler != null) {
			toggler.enable();
		}

		shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
		shareIntent.putExtra(Intent.EXTRA_STREAM, this.imageUri);
		shareIntent.putExtra(Intent.EXTRA_TITLE, this.text);
		shareIntent.putExtra(Intent.EXTRA_TEXT, this.text);
		shareIntent.putExtra("sms_body", this.text);
		shareIntent.setType(this.mimeType);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		// Must come after the intent is built, because the first call queries installed activities
		// with shareIntent.
		populateTargets();

		scrollView.scrollTo(0, 0);
		pendingAction = null;
		saved = false;

		// A new scanner each time, tied to this menu, is passed to VideoShareManager when the
		// image is written.
		scanner = new ShareMediaScanClient(this, proxy);

		Bitmap bitmap = BitmapLoader.decodeResource(proxy.getResources(), R.drawable.recorder_menu_background_2x);
		background.setImageBitmap(bitmap);

		bitmap = VideoRenderer.renderText(proxy.getString(R.string.recorder_menu_share_to), textShareToHeight, "#92A5B7");
		this.textShareTo.setImageBitmap(bitmap);

		bitmap = BitmapLoader.decodeResource(proxy.getResources(), R.drawable.recorder_menu_background_fill);
		backgroundFill.setImageBitmap(bitmap);
		backgroundFill.setVisibility(View.VISIBLE);
		backgroundFill.invalidate();

		// Posted with a 20ms delay on the share-to image rather than run at once.
		this.textShareTo.postDelayed(new AnchorPositionRunnable(this, this.textShareTo), 20);

		root.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the image drawables so the decoded bitmaps are no longer referenced while hidden.
	 * Always returns true.
	 */
	public final boolean hide() {
		root.setVisibility(View.GONE);
		this.textShareTo.setImageDrawable(null);
		backgroundFill.setVisibility(View.GONE);
		backgroundFill.setImageDrawable(null);
		background.setImageDrawable(null);
		return true;
	}
}
