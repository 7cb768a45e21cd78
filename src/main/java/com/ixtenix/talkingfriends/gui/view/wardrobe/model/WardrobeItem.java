/*
 * Common view of wardrobe list entries: a display name and a description.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.model;

public interface WardrobeItem {

    String getName();

    String getDescription();

}
