/*
 * A single row in the wardrobe list: icon, description text, background and arrow, and an embedded
 * WardrobeItemButtonsLineView. initialize must run once before bind. It looks up the children,
 * asserts that the required ones exist, passes the event bus and state machine to the buttons
 * line, and sets a click listener that carries the row position. bind fills in the text and icon,
 * taking the icon from a cache or from a background task when its URL changes, and then rebinds
 * the buttons line. Presses are passed on to the buttons line.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.drawable.RoundedBitmapDrawable;
import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.TaskExecutor;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.WardrobeItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.util.Assert;

public class WardrobeItemView extends RelativeLayout implements PressListener {

	private boolean initialized = false;

	private ImageView icon;
	ProgressBar iconProgressBar;
	private TextView text;
	private ImageView arrow;

	private WardrobeItemButtonsLineView buttonsLine;

	private ImageView background;
	View overlay;
	WardrobeItem item;
	private String iconUrl;
	/**
	 * The loader posted for the last icon URL. It is removed from the executor before a new one is
	 * posted, so this row queues only one load at a time.
	 */
	private Runnable iconLoadTask;

	public WardrobeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WardrobeItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WardrobeItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor there is no event bus or state machine, so both are passed as null.
		if (isInEditMode()) {
			initialize(null, null, -100);
		}
	}

	public final void initialize(EventBus eventBus, StateMachine stateManager, int position) {
		if (!initialized) {
			initialized = true;
			icon = (ImageView) findViewById(R.id.wardrobeItemIcon);
			// Spring's Assert.notNull throws IllegalArgumentException when a required child is
			// missing; arrow and background are not checked.
			Assert.notNull(icon);
			iconProgressBar = (ProgressBar) findViewById(R.id.wardrobeItemIconProgressBar);
			Assert.notNull(iconProgressBar);
			text = (TextView) findViewById(R.id.wardrobeItemText);
			Assert.notNull(text);
			buttonsLine = (WardrobeItemButtonsLineView) findViewById(R.id.wardrobeItemButtonsLineInclude);
			Assert.notNull(buttonsLine);
			buttonsLine.setEventBus(eventBus);
			buttonsLine.setStateManager(stateManager);
			arrow = (ImageView) findViewById(R.id.wardrobeItemArrow);
			background = (ImageView) findViewById(R.id.wardrobeItemBackground);

			setOnClickListener(new WardrobeItemClickListener(this, position, stateManager));
		}
	}

	public final void bind(WardrobeItem item, View overlay, boolean isInFocus) {
		this.item = item;
		this.overlay = overlay;
		if (!item.getDescription().equals(text.getText())) {
			text.setText(item.getDescription());
		}

		// The item's name is used as the icon URL. Rebinding with the same name skips all icon
		// work, and the first bind always loads because the previous value is null.
		String iconUrl = this.iconUrl;
		this.iconUrl = this.item.getName();
		if(!this.iconUrl.equals(iconUrl)) {
			URL url = null;
			try {
				url = new URL(this.iconUrl);
			} catch (MalformedURLException e) {
				showDefaultIcon();
			}

			if (url != null) {
				BitmapDrawable drawable = FunNetworkUtils.getCachedDrawable(getContext(), url);
				if(drawable != null) {		
					showIcon(drawable.getBitmap());
				} else {
					// On a cache miss the default icon shows at once, and the progress spinner
					// fades in after a 500 ms start offset.
					showDefaultIcon();
					if(iconLoadTask != null) {
						TaskExecutor.getInstance().removeTask(iconLoadTask);
					}
					iconLoadTask = new WardrobeItemImageLoader(this, url, this.item);
					TaskExecutor.getInstance().post(iconLoadTask);
				}
			}
		}

		// The row in focus has no background or arrow; every other row shows both.
		if(isInFocus) {
			background.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
		} else {
			background.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
		}

		// Forces on/off-only mode before binding, so rows bound here never show recycle or share.
		buttonsLine.setShowOnOffButtonOnly(true);
		buttonsLine.bind(item);
	}

	private void showDefaultIcon() {
		Animation anim = AnimationUtils.loadAnimation(iconProgressBar.getContext(), R.anim.net_icon_fade_in);
		anim.setStartOffset(500);
		iconProgressBar.setAnimation(anim);
		iconProgressBar.setVisibility(View.VISIBLE);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wardrobe_item_default_icon);
		
		RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(getResources(), bitmap);
		icon.setImageDrawable(drawable);
	}

	/**
	 * Stops the spinner fade-in before hiding it, so a pending animation cannot show it again,
	 * then shows the bitmap with rounded corners.
	 */
	final void showIcon(Bitmap bitmap) {
		iconProgressBar.clearAnimation();
		iconProgressBar.setVisibility(View.GONE);

		RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(getResources(), bitmap);
		icon.setImageDrawable(drawable);
	}

	@Override
	public final void onLongPress() {
		setEnabled(true);
		buttonsLine.onLongPress();
	}

	@Override
	public final void onShortPress() {
		setEnabled(false);
		buttonsLine.onShortPress();
	}

	public final WardrobeItemButtonsLineView getButtonsLine() {
		return buttonsLine;
	}

	public final WardrobeItem getItem() {
		return item;
	}
}
