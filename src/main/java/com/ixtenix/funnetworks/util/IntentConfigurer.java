/*
 * Callback that sets extra properties on the intent IntentHelper.openUri is about to start.
 */
package com.ixtenix.funnetworks.util;

import android.content.Intent;

public interface IntentConfigurer
{
	void setProperties(Intent intent);
}
