/*
 * Something a video can be shared to: a label and icon to show, plus setters for the video and
 * poster files that may reject a missing file.
 */
package com.ixtenix.tomsmessenger.sharing;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;

public interface ShareItem {

	String getLabel();

	Drawable getIcon();

	void setVideoFile(File file) throws FileNotFoundException;

	void setPosterFile(File file) throws FileNotFoundException;

}
