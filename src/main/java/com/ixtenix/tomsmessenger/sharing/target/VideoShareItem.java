/*
 * Marker interface for share items that carry a video; it adds no members to ShareItem.
 */
package com.ixtenix.tomsmessenger.sharing.target;

import com.ixtenix.tomsmessenger.sharing.ShareItem;

public interface VideoShareItem extends ShareItem {

}
