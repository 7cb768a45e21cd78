package com.ixtenix.engine;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.events.EventBus;

///
/// Handler updating the counter display.
///
public final class CounterHandler extends Handler 
{
	private TextView text;
	private ImageView image;
	
	private int limit = 10;

	/**
	 * Construct counter handler with provided views to display the counter.
	 *
	 * @param image Image view for updating
	 * @param text Textview for counter update
	 */
	public CounterHandler(ImageView image, TextView text)
	{
		FunNetworkUtils.checkThread();
		this.text = text;
		this.image = image;
	}

	/**
	 * Handle messages and update the textview's count accordingly.
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what) {
		// Only message 10 is handled; its obj must be a Frame.
		case 10:
			// get frame
			final Frame frame = (Frame) msg.obj;
			// dispatch event
			EventBus.getInstance().fireEventWithData(-100, frame.text);
			// update counter display
			if (image != null) {
				image.setImageDrawable(frame.drawable);
			}
			if (text != null) {
				if (frame.text == null) {
					text.setText("");
				} else {
					// parse counter text
					final int count = Integer.parseInt(frame.text);
					// show counter?
					if (count <= limit) {
						text.setText(String.format("%2d", count));
					}
				}
			}
			break;
		}
	}

}
