package com.ixtenix.tomsmessenger.sharing;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Something the share menu can show and hand a video and poster to.
 */
public interface ShareItem {

	String getLabel();

	Drawable getIcon();

	void setVideoFile(File file);

	void setPosterFile(File file);

}
