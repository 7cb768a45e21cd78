/*
 * Captures, for one frame index, the background frame and the overlay list to draw, carrying both
 * forward from earlier frames when the engine supplies nothing new.
 */
package com.ixtenix.engine;

import com.ixtenix.engine.animation.FrameData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FrameBatch {
	FrameData image;
	List<FrameData> overlays;
	boolean isEnd;
	
	FrameBatch(){}

	FrameBatch(VideoRenderer renderer, int j) {
		
		// A new background replaces the previous one, whose bitmap is recycled only if it is
		// active; with no new slot the previous background is reused.
		if(renderer.engine.frameSlots[j] != null){
			if(renderer.currentFrame != null)
			if(renderer.currentFrame.active)
			if(renderer.currentFrame.bitmap != null)
				renderer.currentFrame.bitmap.recycle();
			renderer.currentFrame = renderer.engine.frameSlots[j];
		}
		
		if(j < renderer.engine.frameLists.length)
		if(renderer.engine.frameLists[j] != null)
			renderer.frameList = renderer.engine.frameLists[j];
		if(renderer.frameList == null)
			renderer.frameList = new ArrayList<FrameData>();

		Iterator<FrameData> iterator = renderer.frameList.iterator();
		while (iterator.hasNext()) {
		    FrameData elem = iterator.next();
			// Overlays whose animation id is listed for this frame are dropped from the shared
			// list, and their bitmaps are recycled if active.
			if(j < renderer.engine.frameTimestamps.length)
			if(renderer.engine.frameTimestamps[j] != null)
			if(renderer.engine.frameTimestamps[j].contains(elem.animationId)){
				if(elem.active){
				    if(elem.bitmap != null)
					    elem.bitmap.recycle();
				}
				iterator.remove();
			}
		}
		// Both fields refer to the renderer's current objects, not copies.
		image = renderer.currentFrame;
		overlays = renderer.frameList;
	}

}
