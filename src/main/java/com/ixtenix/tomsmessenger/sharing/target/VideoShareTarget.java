/*
 * Abstract base joining ShareTarget's behaviour with the VideoShareItem marker; it adds nothing of
 * its own.
 */
package com.ixtenix.tomsmessenger.sharing.target;

import com.ixtenix.tomsmessenger.sharing.ShareTarget;

public abstract class VideoShareTarget extends ShareTarget implements VideoShareItem {

}
