/*
 * Configures this ScreenState once in the constructor. It sets a WritableStorageState handler, the
 * given proxy, a key read from the app-name string resource, and fixed text and asset settings.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.ScreenState;
import com.ixtenix.talkingfriends.storage.WritableStorageState;
import com.ixtenix.tomsmessengerfree.R;

public final class TomsMessengerConfig extends ScreenState {

    public TomsMessengerConfig(MainProxy mainActivity) {
        setHandler(new WritableStorageState());
        setProxy(mainActivity);
        // The key follows the app_name resource, so it can differ between resource configurations.
        setKey(mainActivity.getString(R.string.app_name));
        setDescription("TomsMessengerFree");
        setTitle("TomsMessenger");
        setCategory("http://cdn.assets.example/android/asset/");
        setCode("splash/Default.png");
        setUrl("YOUR_API_KEY");
        setName("YOUR_APP_ID");
        setLabel("YOUR_SECOND_APP_ID");
    }

}
