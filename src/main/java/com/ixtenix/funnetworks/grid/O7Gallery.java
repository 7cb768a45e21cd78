package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.tomsmessengerfree.R;

public class O7Gallery  extends Gallery {

	private static final String TAG = O7Gallery.class.getName();
	
	public Activity activity;
	public GridView gridView;
	private float scaleX = 1;
	private float scaleY = 1;

	GalleryHandler scrollHandler;
	private MotionEvent downEvent;
	/**
	 * The thread starts in the constructor and quits when the gallery is detached from its window;
	 * a fresh thread starts if the gallery is attached again.
	 */
	HandlerThread handlerThread = new HandlerThread("galleryMsgHandler");
	private int paddingY;
	private int paddingX;
	private int galleryWidth;
	private int galleryHeight;

	public O7Gallery(Context context) {
		this(context, null);
	}

	public O7Gallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public O7Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handlerThread.start();
		scrollHandler = new GalleryHandler(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handlerThread.getState() == Thread.State.NEW) {
			handlerThread.start();
			scrollHandler = new GalleryHandler(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handlerThread.quit();
		handlerThread = new HandlerThread("galleryMsgHandler");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Gallery#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Layout metrics are computed only on the first layout; later size changes keep the first
		// values.
		if (this.galleryWidth == 0) {
			this.galleryWidth = getWidth();
			this.galleryHeight = getHeight();

            // The activity and gridView fields must be set before the first layout, or this
            // throws.
            View gridBackground = activity.findViewById(R.id.gridBackground);
            RelativeLayout.LayoutParams gridBackgroundParams = (RelativeLayout.LayoutParams) gridBackground.getLayoutParams();
            int gridBackgroundWidth = gridBackgroundParams.width;
            int gridBackgroundHeight = gridBackgroundParams.height;

			
			//galleryWidth and galleryHeight are the actual dimensions of the gallery
			//
			//gridBackgroundWidth and gridBackgroundHeight are the layout dimensions of the gridBackground view
			
			//we need to set the X padding to get centered gridBackground to appear centered in the actual layout
			//
			//The scale should be defaulted to 1, but in case actual layout is smaller that 
			//the gridBackground then we want to scale the sizes and spacings of items 
			//accordingly.
			
			//compute layout padding X
			this.paddingX = (int) ((this.galleryWidth - gridBackgroundWidth) / 2.0f);
			//check for down-scale
			if (paddingX < 0) {
				paddingX = 0;
				// The scale drops below 1 only when the background is wider than the gallery, e.g.
				// 480/600 = 0.8.
				scaleX = (float) this.galleryWidth / (float) gridBackgroundWidth;
			} 	
			
			int paddingWidth;
			// A view taller than wide counts as portrait and gets 20 dp of side padding, versus 40
			// dp in landscape.
			if(this.galleryHeight > this.galleryWidth) {
				//portrait layout
				paddingWidth = FunNetworkUtils.dipToPixels(activity, 20);
			} else {
				//landscape layout
				paddingWidth = FunNetworkUtils.dipToPixels(activity, 40);
			}
			
			// With a 0.8 scale and 40 dp mapped to 80 px, this adds 64 px of padding per side.
			this.paddingX += (int)(paddingWidth * scaleX);
			
			//compute layout padding Y
			this.paddingY = (int) ((this.galleryHeight - gridBackgroundHeight) / 2.0f);
			//check for down-scale
			if (paddingY < 0) {
				paddingY = 0;
				scaleY = (float) this.galleryHeight / (float) gridBackgroundHeight;
			} 	
			
			//set padding to the gallery
			setPadding(paddingX, 0, paddingX, 0);
			
			// Tells the grid to show once the padding and scales are known.
			gridView.postShow();			
		}

	}

	public final int computeStartOffset() {
		boolean phone = this.galleryHeight > this.galleryWidth;
		int paddingHeight;
		if(phone) {
			//portrait layout
			paddingHeight = FunNetworkUtils.dipToPixels(activity, 40);
		} else {
			//landscape layout
			paddingHeight = FunNetworkUtils.dipToPixels(activity, 20);
		}
		//calculate padding offset
		int res = (int) (paddingHeight * scaleY);
		// The vertical start of the items equals the centering offset plus a scaled margin of 40
		// dp in portrait or 20 dp in landscape.
		return paddingY + res;
	}

	public final int computeSpacing() {
		boolean phone = this.galleryHeight > this.galleryWidth;
		int spacing = 0;
		// Spacing is 15 dp only in unscaled portrait; otherwise items touch.
		if(phone && scaleX == 1 && scaleY == 1) {
			spacing = FunNetworkUtils.dipToPixels(activity, 15);
		} else {
			//landscape or scaled layouts
			spacing = FunNetworkUtils.dipToPixels(activity, 0);
		}
		return spacing;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsSpinner#onInterceptTouchEvent(android.view.
	 * MotionEvent)
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A copy is kept because the system reuses event objects after dispatch.
			downEvent = MotionEvent.obtain(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			// a horizontal drag takes the touch away from the children
			if (Math.abs(ev.getX() - downEvent.getX()) > 20) {
				MotionEvent start = MotionEvent.obtain(ev);
				start.setAction(MotionEvent.ACTION_CANCEL);
				dispatchTouchEvent(start);
				onTouchEvent(downEvent);
				return true;
			}

		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsSpinner#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.Gallery#onFling(android.view.MotionEvent,
	 * android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float x1 = e1.getRawX();
		float x2 = e2.getRawX();

		float swipeLength = Math.abs(x2 - x1);
		// One item spans the gallery width minus the padding on both sides.
		float itemWidth = galleryWidth - paddingX * 2;

		// A swipe of at least half an item is left to the gallery's own scroll handling.
		if (swipeLength >= itemWidth / 2) {
			return true;
		}

		// Shorter swipes are pushed on by the remaining distance, e.g. a 100 px swipe on a 500 px
		// item scrolls another 400 px.
		onScroll(
				null,
				null,
				-Math.signum(x2 - x1) * (itemWidth - swipeLength)
				, 
				0 );
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Gallery#onScroll(android.view.MotionEvent,
	 * android.view.MotionEvent, float, float)
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public final void scrollNext() {
		// Locking on the handler keeps this check and the post in a single step; a request is
		// dropped while a scroll is running.
		synchronized (scrollHandler) {
			if (scrollHandler.scrolling) {
				return;
			}
			// Each step moves one full item width.
			this.scrollHandler.post(new ScrollRunnable(this, galleryWidth - paddingX * 2));
		}
	}

	public final void scrollPrevious() {
		synchronized (scrollHandler) {
			if (scrollHandler.scrolling) {
				return;
			}
			this.scrollHandler.post(new ScrollRunnable(this, -(float) (galleryWidth - paddingX * 2)));
		}
	}
}
