/*
 * Holds the catalog record for one purchasable add-on: its id, description, pricing and discounts,
 * display position and z order, asset folders and URLs, and in-app purchase id and price. Most of
 * these are fixed at construction; only the folder and URL fields can be replaced through setters.
 * Alongside them it carries runtime install data, namely progress, the last install error and an
 * AddOnState, which callers update as a purchase or install moves on.
 */
package com.ixtenix.talkingfriends.addon;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.Map;
import java.util.Set;

public class AddOn implements NonObfuscatable {

	private final String id;
	private final Set<String> conflictClasses;
	private final String description;
	private final int price;
	/**
	 * Percentage of price refunded by calculateReturnPrice; 0 gives nothing back and 100 gives the
	 * full price.
	 */
	private final int returnDiscount;
	private final int buyAgainDiscount;
	private final int position;
	/**
	 * Filled from the constructor's zOrder argument and exposed as getZ.
	 */
	private final int z;
	/**
	 * From here to animationUrls the fields are non-final, so setters can swap folders and URLs
	 * after construction.
	 */
	private String previewFolder;
	private String iconFolder;
	private String animationFolder;
	private String previewOffUrl;
	private String previewOnUrl;
	private String thumbnailUrl;
	private String iconUrl;
	private String animationUrls;
	private final String vopt;
	private final String backgrounds;
	private final String compatibleCharacters;
	/**
	 * Transient and set only by the constructor; it is also left out of toString.
	 */
	private final transient Map<String, AddOnCategory> categoryMap;
	private final String onClickUrl;
	private final String iapId;
	private final String iapPrice;
	
	/**
	 * Runtime fields are transient, so serializers that honor the modifier skip them, and toString
	 * leaves them out.
	 */
	private transient int installProgress;
	private transient Exception installError;
	/**
	 * Every new add-on starts as NOT_BOUGHT until setState is called.
	 */
	private transient AddOnState state = AddOnState.NOT_BOUGHT;
	
	/**
	 * Parameters are in alphabetical order rather than field order, and most are Strings, so a
	 * caller that swaps two of them still compiles; check positions against this list.
	 */
	public AddOn(
			final String id,
			final String animationFolder,
			final String animationUrls,
			final int buyAgainDiscount,
			final Map<String, AddOnCategory> addOnCategoryMap,
			final Set<String> conflictClasses,
			final String description, 
			final String iconFolder,
			final String iconUrl, 
			final String onClickUrl,
			final int position,
			final String previewFolder,
			final String previewOffUrl, 
			final String previewOnUrl, 
			final String thumbnailUrl,
			final int price, 
			final int returnDiscount, 
			final int zOrder,
			final String backgrounds, 
			final String compatibleCharacters,
			final String vopt,
			final String iapId,
			final String iapPrice) {
		
		this.id = id;
		this.animationFolder = animationFolder;
		this.animationUrls = animationUrls;
		this.buyAgainDiscount = buyAgainDiscount;
		this.categoryMap = addOnCategoryMap;
		this.conflictClasses = conflictClasses;
		this.description = description;
		this.iconFolder = iconFolder;
		this.iconUrl = iconUrl;
		this.onClickUrl = onClickUrl;
		this.position = position;
		this.previewFolder = previewFolder;
		this.previewOffUrl = previewOffUrl;
		this.previewOnUrl = previewOnUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.price = price;
		this.returnDiscount = returnDiscount;
		this.z = zOrder;
		this.backgrounds = backgrounds;
		this.compatibleCharacters = compatibleCharacters;
		this.vopt = vopt;
		this.iapId = iapId;
		this.iapPrice = iapPrice;
	}

	/**
	 * Scales price by returnDiscount percent and rounds to the nearest int: price 150 with
	 * returnDiscount 30 gives 0.01 × 150 × 30 = 45, and price 99 with 25 gives 24.75, rounded to
	 * 25.
	 */
	public int calculateReturnPrice() {
		return Math.round(0.01f * price * returnDiscount);
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the stored set itself, so a change made through it changes this add-on.
	 */
	public Set<String> getConflictClasses() {
		return conflictClasses;
	}

	public String getDescription() {
		return description;
	}

	public int getPrice() {
		return price;
	}

	public int getReturnDiscount() {
		return returnDiscount;
	}

	public int getBuyAgainDiscount() {
		return buyAgainDiscount;
	}

	public int getPosition() {
		return position;
	}

	public int getZ() {
		return z;
	}

	public String getPreviewFolder() {
		return previewFolder;
	}

	public String getIconFolder() {
		return iconFolder;
	}

	public String getAnimationFolder() {
		return animationFolder;
	}

	public String getPreviewOffUrl() {
		return previewOffUrl;
	}

	public String getPreviewOnUrl() {
		return previewOnUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getAnimationUrls() {
		return animationUrls;
	}

	public String getVopt() {
		return vopt;
	}

	public String getBackgrounds() {
		return backgrounds;
	}

	public String getCompatibleCharacters() {
		return compatibleCharacters;
	}

	public String getOnClickUrl() {
		return onClickUrl;
	}
	
	/**
	 * Predefined IAP product name.
	 * 
	 * @return IAP offer name.
	 */
	public String getIapId() {
		return iapId;
	}

	/**
	 * Price of the IAP product.
	 * 
	 * @return IAP price.
	 */
	public String getIapPrice() {
		return iapPrice;
	}

	public void setPreviewFolder(String previewFolder) {
		this.previewFolder = previewFolder;
	}

	public void setIconFolder(String iconFolder) {
		this.iconFolder = iconFolder;
	}

	public void setAnimationFolder(String animationFolder) {
		this.animationFolder = animationFolder;
	}

	public void setPreviewOffUrl(String previewOffUrl) {
		this.previewOffUrl = previewOffUrl;
	}

	public void setPreviewOnUrl(String previewOnUrl) {
		this.previewOnUrl = previewOnUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setAnimationUrls(String animationUrls) {
		this.animationUrls = animationUrls;
	}

	/**
	 * Returns the map passed to the constructor, not a copy.
	 */
	public Map<String, AddOnCategory> getCategoryMap() {
		return categoryMap;
	}

	public int getInstallProgress() {
		return installProgress;
	}

	public void setInstallProgress(int installProgress) {
		this.installProgress = installProgress;
	}
	
	public AddOnState getState() {
		return state;
	}
	
	public void setState(AddOnState state) {
		this.state = state;
	}
	
	public Exception getInstallError() {
		return installError;
	}
	
	public void setInstallError(Exception err) {
		installError = err;
	}

	@Override
	public final String toString() {
		return "AddOn [" + "id=" + id + ", conflictClasses=" + conflictClasses
				+ ", description=" + description + ", price=" + price
				+ ", returnDiscount=" + returnDiscount + ", buyAgainDiscount="
				+ buyAgainDiscount + ", position=" + position + ", z=" + z
				+ ", previewFolder=" + previewFolder + ", iconFolder="
				+ iconFolder + ", animationFolder=" + animationFolder
				+ ", previewOffUrl=" + previewOffUrl + ", previewOnUrl="
				+ previewOnUrl + ", thumbnailUrl=" + thumbnailUrl
				+ ", iconUrl=" + iconUrl + ", animationUrls=" + animationUrls
				+ ", vopt=" + vopt + ", backgrounds=" + backgrounds
				+ ", compatibleCharacters=" + compatibleCharacters
				+ ", onClickUrl=" + onClickUrl + ", iapId=" + iapId
				+ ", iapPrice=" + iapPrice + "]";
	}
	
}
