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

	/**
	 * Builds the batch for frame j: a new base image in slot j replaces the current one, recycling
	 * the old bitmap when active. Overlay list j, if present, replaces the running list, and
	 * overlays whose animation id is in frameTimestamps[j] are dropped and recycled.
	 */
	FrameBatch(VideoRenderer database, int j) {
		
		if(database.engine.frameSlots[j] != null){
			if(database.currentFrame != null)
			if(database.currentFrame.active)
			if(database.currentFrame.bitmap != null)
				database.currentFrame.bitmap.recycle();
			database.currentFrame = database.engine.frameSlots[j];
		}
		
		if(j < database.engine.frameLists.length)
		if(database.engine.frameLists[j] != null)
			database.frameList = database.engine.frameLists[j];
		if(database.frameList == null)
			database.frameList = new ArrayList<FrameData>();

		Iterator<FrameData> iterator = database.frameList.iterator();
		while (iterator.hasNext()) {
		    FrameData elem = iterator.next();
			if(j < database.engine.frameTimestamps.length)
			if(database.engine.frameTimestamps[j] != null)
			if(database.engine.frameTimestamps[j].contains(elem.animationId)){
				if(elem.active){
				    if(elem.bitmap != null)
					    elem.bitmap.recycle();
				}
				iterator.remove();
			}
		}
		// The overlay list is shared with the renderer rather than copied, so later batches can
		// change it.
		image = database.currentFrame;
		overlays = database.frameList;
	}

}
