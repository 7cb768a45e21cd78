/*
 * Holds one app offer's descriptive fields, URLs and bookkeeping state. Package code fills it
 * through package-private setters, and callers read it back through getters, some of which are
 * public. The package name, app URL and install URL setters trim their input and ignore null or
 * blank values, so any earlier value is kept. isValid needs the package name, install URL and app
 * URL, and isReady also needs the download and track URLs. Status, source type, priority, started
 * and timestamp have no public accessor.
 */
package net.youmi.android.appoffers;

public final class AppObject {
	/**
	 * Allowed values of actionType, which callers read through the public getActionType; a new
	 * object starts at ACTION_INSTALL.
	 */
	public static final int ACTION_INSTALL = 0;
	public static final int ACTION_START = 1;
	public static final int ACTION_UPDATE = 2;
	public static final int ACTION_REINSTALL = 3;
	private String appName;
	private String packageName;
	private String versionName;
	private String iconUrl;
	private String appUrl;
	private String describe;
	private String cat;
	private String screenshotUrl;
	private String adText;
	private String author;
	private int versionCode = 0;
	private String price;
	private String size;
	private int points = 0;
	private String earnPointTips;
	private String downloadUrl;
	private String installUrl;
	private String trackUrl;
	private String clickUrl;

	/**
	 * Bookkeeping state is set only through package-private setters, and timestamp has no getter
	 * at all.
	 */
	private int status = 0;
	private int sourceType = 0;
	private int actionType = ACTION_INSTALL;
	private boolean started = false;
	private long timestamp = 0;
	private int priority = 0;
	private boolean reward = false;

	AppObject() {
	}

	int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}

	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	void setAppName(String appName) {
		this.appName = appName;
	}

	void setStarted(boolean started) {
		this.started = started;
	}

	int getSourceType() {
		return sourceType;
	}

	void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Trims the value and stores it only if something remains. Null or blank input leaves the
	 * current value, which can still be null and then fails isValid. For example, " com.a " is
	 * stored as "com.a", while "   " is ignored.
	 */
	void setPackageName(String packageName) {
		try {
			if (packageName != null) {
				String tmp = packageName.trim();
				if (tmp.length() > 0) {
					this.packageName = tmp;
				}
			}
		} catch (Throwable e) {
		}
	}

	void setReward(boolean reward) {
		this.reward = reward;
	}

	String getClickUrl() {
		return clickUrl;
	}

	void setActionType(int actionType) {
		this.actionType = actionType;
	}

	void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	boolean isStarted() {
		return started;
	}

	String getTrackUrl() {
		return trackUrl;
	}

	void setPoints(int point) {
		this.points = point;
	}

	void setScreenshotUrl(String screenshotUrl) {
		this.screenshotUrl = screenshotUrl;
	}

	String getDownloadUrl() {
		return downloadUrl;
	}

	void setPrice(String price) {
		this.price = price;
	}

	void setPriority(int priority) {
		this.priority = priority;
	}

	int getPriority() {
		return priority;
	}

	void setDescribe(String describe) {
		this.describe = describe;
	}

	String getAppUrl() {
		return appUrl;
	}

	void setEarnPointTips(String earn) {
		this.earnPointTips = earn;
	}

	String getInstallUrl() {
		return installUrl;
	}

	void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public int getActionType() {
		return actionType;
	}

	public String getAdText() {
		return adText;
	}

	public String getAppName() {
		return appName;
	}

	public String getAuthor() {
		return author;
	}

	public String getCat() {
		return cat;
	}

	public String getDescribe() {
		return describe;
	}

	public String getEarnPointTips() {
		return earnPointTips;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPoints() {
		return points;
	}

	public String getPrice() {
		return price;
	}

	public String getScreenshotUrl() {
		return screenshotUrl;
	}

	public String getSize() {
		return size;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isReward() {
		return reward;
	}

	void setSize(String size) {
		this.size = size;
	}

	/**
	 * Returns true only when the package name, install URL and app URL are all non-null. Their
	 * setters drop blank strings, so a blank input counts as missing here.
	 */
	boolean isValid() {
		try {
			if (packageName != null && installUrl != null && appUrl != null) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	void setCat(String cat) {
		this.cat = cat;
	}

	/**
	 * Checks the download and track URLs first and then everything isValid checks, so every ready
	 * object is valid, but a valid one may not be ready.
	 */
	boolean isReady() {
		try {
			if (downloadUrl != null && trackUrl != null) {
				if (isValid()) {
					return true;
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	void setAuthor(String author) {
		this.author = author;
	}

	void setTrackUrl(String trackUrl) {
		this.trackUrl = trackUrl;
	}

	void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Uses the same trim-and-ignore-blank rule as setPackageName, so a blank URL never replaces a
	 * stored one.
	 */
	void setAppUrl(String appUrl) {
		try {
			if (appUrl != null) {
				String tmp = appUrl.trim();
				if (tmp.length() > 0) {
					this.appUrl = tmp;
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Follows the same trim-and-ignore-blank rule, but without the catch-all block the other two
	 * setters have.
	 */
	void setInstallUrl(String installUrl) {
		if (installUrl != null) {
			String tmp = installUrl.trim();
			if (tmp.length() > 0) {
				this.installUrl = tmp;
			}
		}
	}

	public void setAdText(String adText) {
		this.adText = adText;
	}

}
