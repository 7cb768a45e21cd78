/*
 * Shows one add-on as a preview page with an image, a progress spinner, a description and a row of
 * item buttons. init looks up the child views once and hands the event bus and state machine to
 * the buttons row, so it must run before setItem, which uses that row. setItem parses an address
 * string read from the item. It then either shows a cached drawable at once, or shows a
 * placeholder and posts a WardrobeAddOnPreviewLoader to the shared TaskExecutor, removing the load
 * it posted before. A long press enables the page; a short press disables it and drops its image
 * and pending load.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.TaskExecutor;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessengerfree.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.util.Assert;

public class WardrobeAddOnPreviewPageView  extends RelativeLayout implements PressListener {

	AddOnItem item;
	private ImageView imageView;
	ProgressBar progressBar;
	private TextView infoText;
	
	/**
	 * Drawable now on screen; null while the placeholder is up or after a short press.
	 */
	private BitmapDrawable bitmap;
	
	private WardrobeItemButtonsLineView buttonsLine;
	
	/**
	 * The last load posted to TaskExecutor, kept so that a later setItem or a short press can
	 * remove it.
	 */
	private Runnable loadTask;
	/**
	 * Address last requested; comparing against it skips reloading when the same address is bound
	 * again.
	 */
	private String currentUrl;
	
	private boolean initialized = false;

	public WardrobeAddOnPreviewPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WardrobeAddOnPreviewPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WardrobeAddOnPreviewPageView(Context context) {
		super(context);
	}

	public final void init(EventBus eventBus, StateMachine stateMachine) {
		// Guards against repeated calls, so the views are looked up and wired only once.
		if (!initialized) {
			initialized = true;
			progressBar = (ProgressBar) findViewById(R.id.wardrobeItemProgressBar);
			// Spring's Assert.notNull throws IllegalArgumentException if the layout lacks this
			// view.
			Assert.notNull(progressBar);
			imageView = (ImageView) findViewById(R.id.wardrobeItemImage);
			Assert.notNull(imageView);
			infoText = (TextView) findViewById(R.id.wardrobeItemInfoText);
			buttonsLine = (WardrobeItemButtonsLineView) findViewById(R.id.wardrobeItemButtonsLineInclude);
			buttonsLine.setEventBus(eventBus);
			buttonsLine.setStateManager(stateMachine);
			
			buttonsLine.setShowPriceOnly(false);
		} 
	}
	
	public final void setItem(AddOnItem item) {
		this.item = item;
		
		imageView = (ImageView) findViewById(R.id.wardrobeItemImage);
		progressBar = (ProgressBar) findViewById(R.id.wardrobeItemProgressBar);
		infoText = (TextView) findViewById(R.id.wardrobeItemInfoText);
		
		buttonsLine.setShowPriceOnly(false);
		
		String previousUrl = currentUrl;
		currentUrl = this.item.getPrice();
		
		// currentUrl is null on the first call and after onShortPress, and equals(null) is false,
		// so in those cases the address is always loaded.
		if(!currentUrl.equals(previousUrl)){
			URL url = null;
			try {
				url = new URL(currentUrl);
			} catch (MalformedURLException e) {
				// A malformed address leaves url null, so only the placeholder is shown and no
				// load is posted.
				showPlaceholder();
			}
			
			if(url != null){
				BitmapDrawable preloadedThumb = FunNetworkUtils.getCachedDrawable(getContext(), url);
				if(preloadedThumb != null){
					showImage(preloadedThumb);
				} else {
					showPlaceholder();
					
					if(loadTask != null){
						// Keeps at most one load per page posted through this field: the previous
						// one is removed before the new one goes in.
						TaskExecutor.getInstance().removeTask(loadTask);
					}
					loadTask = new WardrobeAddOnPreviewLoader(this, url, this.item);
					TaskExecutor.getInstance().post(loadTask);
				}
			}
		}
		
		// Child mode: show only the on/off button
		buttonsLine.setShowOnOffButtonOnly(false);
		// The flag is reset to false just above because setItem can run many times on one view;
		// without the reset, a true value from an earlier bind would stay.
		if (TalkingFriendsApplication.isChildMode()) {
			buttonsLine.setShowOnOffButtonOnly(true);
		}

	
		buttonsLine.bind(item);
		
		if(infoText != null){
			infoText.setText(item.getDescription());
		}
		// Re-enables the page and its buttons, undoing a disable left by an earlier onShortPress.
		this.onLongPress();
	}

	private void showPlaceholder() {
		Animation anim = AnimationUtils.loadAnimation(progressBar.getContext(), R.anim.net_icon_fade_in);
		// The fade-in animation is delayed by 500 ms after the spinner is made visible.
		anim.setStartOffset(500);
		progressBar.setAnimation(anim);
		progressBar.setVisibility(View.VISIBLE);
		bitmap = null;
		imageView.setImageResource(R.drawable.wardrobe_preview_default_bg);
	}
	
	/**
	 * Package-visible, so other code in this package can hand in a finished drawable; it also
	 * stops the spinner's fade and hides it.
	 */
	void showImage(BitmapDrawable bitmapDrawable) {
		progressBar.clearAnimation();
		progressBar.setVisibility(View.GONE);
		bitmap = bitmapDrawable;
		imageView.setImageDrawable(bitmapDrawable);
	}

	@Override
	public final void onLongPress() {
		buttonsLine.onLongPress();
		setEnabled(true);
	}

	@Override
	public final void onShortPress() {
		buttonsLine.onShortPress();
		this.setEnabled(false);
		bitmap = null;
		imageView.setImageDrawable(null);
		if(loadTask != null){
			TaskExecutor.getInstance().removeTask(loadTask);
		}
		// Cleared so that the next setItem treats any address as new and loads it again.
		currentUrl = null;
	}
	
	
	public final BitmapDrawable getBitmap(){
		return bitmap;
	}
	
	public final AddOnItem getItem() {
		return item;
	}
}
