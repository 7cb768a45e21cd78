// Stand-in for the SWIG constants of the native SoundTouch wrapper: the library's setting ids.
package com.ixtenix.soundtouch;

public interface JSoundTouchConstants {
	int SETTING_USE_AA_FILTER = 0;
	int SETTING_USE_QUICKSEEK = 2;
	int SETTING_SEQUENCE_MS = 3;
	int SETTING_SEEKWINDOW_MS = 4;
	int SETTING_OVERLAP_MS = 5;
}
