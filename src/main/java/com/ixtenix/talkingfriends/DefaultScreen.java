/*
 * Package-private final subclass of SimplePlayerBase that declares nothing of its own.
 */
package com.ixtenix.talkingfriends;

import com.ixtenix.talkingfriends.playback.SimplePlayerBase;

final class DefaultScreen extends SimplePlayerBase {

}
