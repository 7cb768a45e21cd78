/*
 * An Application subclass whose onCreate runs the shared setup first and then sets the inherited
 * appId field.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

public class TomsMessengerApplication extends TalkingFriendsApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		appId = "YOUR_APP_ID";
	}
	
}
