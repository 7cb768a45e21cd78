package com.ixtenix.funnetworks.util;

/**
 * What IntentHelper.openUri finally did with the URI.
 */
public enum UriOpenResult
{
	NORMAL, O7MSG, O7WARDROBE, CHOOSER
}
