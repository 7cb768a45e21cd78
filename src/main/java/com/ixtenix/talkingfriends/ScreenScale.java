package com.ixtenix.talkingfriends;

/**
 * Design area is 176x144; the view fills the design area and shrinks along one axis to match the
 * screen's aspect ratio.
 */
public final class ScreenScale {
	
	public static int 
		designWidth = 176,
		designHeight = 144,
		viewHeight = designHeight,
		viewWidth = designWidth, 
		offsetY = 0,
		offsetX = 0;
	 
    static float aspectRatio = (float) designWidth / designHeight;

    // fits the design area into the given aspect ratio and centers it
    static void applyAspectRatio(float ratio) {
    	// Design ratio is about 1.22. For ratio 2.0: viewHeight = 176 / 2 = 88, offsetY = (144 -
    	// 88) / 2 = 28.
    	if (aspectRatio < ratio) {
    		viewHeight = (int) (designWidth / ratio);
    		offsetY = (designHeight - viewHeight) / 2;
    	} else {
    		viewWidth = (int) (designHeight * ratio);
    		offsetX = (designWidth - viewWidth) / 2;
    	}
    }

}
