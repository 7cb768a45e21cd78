package com.ixtenix.talkingfriends.addon;

/**
 * Lifecycle of an add-on from purchase through install to use. The helper methods group the
 * states, so a new constant must be added to the right checks.
 */
public enum AddOnState {
	/**
	 * This Add On hasn't been purchased yet.
	 */
	NOT_BOUGHT,
	/**
	 * The user has initialized the purchase, but it hasn't been processed yet.
	 */
	PENDING_PURCHASE,
	/**
	 * An error occurred during purchase process.
	 */
	PURCHASE_ERROR,
	/**
	 * The Add On has been purchased, but not installed.
	 */
	BOUGHT_NOT_INSTALLED,
	/**
	 * This package has been bought, but there was an error during installation.
	 */
	INSTALL_ERROR,
	/**
	 * A newer version of this package is available.
	 */
	TO_UPDATE,
	/**
	 * Installation of add on has started.
	 */
	PENDING_INSTALL,
	/**
	 * The Add on assets are being downloaded.
	 */
	DOWNLOADING,
	/**
	 * Assets are being unpacked.
	 */
	EXTRACTING,
	/**
	 * Purchased and installed, but disabled.
	 */
	READY,
	/**
	 * Fully ready to use (purchased, installed and enabled).
	 */
	ENABLED;
	
	/**
	 * True for every state past a completed purchase, including install errors and updates.
	 */
	public final boolean isPurchased() {
		return this != NOT_BOUGHT
				&& this != PENDING_PURCHASE
				&& this != PURCHASE_ERROR;
	}
	
	/**
	 * States in which a download or install still has to be started.
	 */
	public final boolean needsInstall() {
		return this == BOUGHT_NOT_INSTALLED
				|| this == INSTALL_ERROR 
				|| this == TO_UPDATE;
	}
	
	/**
	 * States in which an install is already running, so another should not be started.
	 */
	public final boolean isInstalling() {
		return this == PENDING_INSTALL
				|| this == DOWNLOADING
				|| this == EXTRACTING;
	}
	
	/**
	 * READY and ENABLED differ only in whether the add-on is turned on.
	 */
	public final boolean isInstalled() {
		return this == READY || this == ENABLED;
	}
	
}
