/*
 * Holds one video gallery entry, built from a JSON object with Gson and kept only when its id,
 * video URL, thumbnail URL and title are all filled in. The transient fields are skipped by Gson
 * and keep local state: removal, visibility, whether the promo impression was shown, and the
 * user's own vote. That vote is added to the parsed thumbs counts when they are read and never
 * written back to them.
 */
package com.ixtenix.talkingfriends.gui.view.videosharinggallery;

import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.google.gson.Gson;

import org.json.JSONObject;

public class VideoSharingGalleryObject implements NonObfuscatable {
	private String videoId,videoUrl,thumbnailUrl,title, description, author;
	private int duration;
	private long viewCount;
	private transient boolean removed;
	private transient boolean visible;
			
	private int thumbsUpCount, thumbsDownCount;
	/**
	 * 0 means no vote, 1 up and -1 down. Only the latest rate call counts.
	 */
	private transient int userThumbsCount=0;
	
	private String promoText, promoUrl, impUrl, clickUrl;
	private transient boolean impressionShown;
	
	// Init video info object
	public static VideoSharingGalleryObject parseJSONVideoListObject(JSONObject iJSONVideoListObject){
		try {
			Gson gsonInstance = new Gson();
			VideoSharingGalleryObject result = gsonInstance.fromJson(iJSONVideoListObject.toString(), VideoSharingGalleryObject.class);
			if(checkForInvalidStrings(result)){
				return result;
			}
			return null;
		} catch ( Exception e) {e.printStackTrace();AppLog.logError(e.getMessage());}

		return null;
	}

	/**
	 * Description, author, duration and the promo fields may be absent without rejecting the
	 * entry.
	 */
	private static boolean checkForInvalidStrings(VideoSharingGalleryObject result) {
		return ((result.videoId != null) && (! result.videoId.equals(""))) 
		&& ((result.videoUrl != null) && (! result.videoUrl.equals(""))) 
		&& ((result.thumbnailUrl != null) && (! result.thumbnailUrl.equals("")))
		&& ((result.title != null) && (! result.title.equals("")));
	}


	public int getThumbsUpCount() {
		// Example: a parsed count of 10 reads as 11 after rateThumbsUp. After a later
		// rateThumbsDown it reads 10 again, and the down count gains one instead.
		return userThumbsCount > 0 ? thumbsUpCount + 1 : thumbsUpCount;
	}
	
	public int getThumbsDownCount() {
		return userThumbsCount < 0 ? thumbsDownCount + 1 : thumbsDownCount;
	}	
	
	public void rateThumbsUp(){
		userThumbsCount = 1;
	}
		
	public void rateThumbsDown(){
		userThumbsCount = -1;
	}
		
	public String getVideoId() {
		return videoId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public long getViewCount() {
		return viewCount;
	}
	
	public boolean isRemoved() {
		return removed;
	}
	
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
		
	public String getPromoText() {
		return promoText;
	}

	public String getPromoUrl() {
		return promoUrl;
	}

	public boolean isImpressionShown() {
		return impressionShown;
	}

	public void setImpressionShown(boolean impressionShown) {
		this.impressionShown = impressionShown;
	}

	public String getImpUrl() {
		return impUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

}
