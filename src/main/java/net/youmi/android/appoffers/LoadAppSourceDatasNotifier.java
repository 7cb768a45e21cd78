/*
 * Callback that gets the loaded source data list with its context, or a failure signal.
 */
package net.youmi.android.appoffers;

import android.content.Context;

import java.util.List;

public interface LoadAppSourceDatasNotifier
{
	void onLoadAppSourceDatas( Context context, List sourceDatas );
	void onLoadAppSourceDatasFailed();
}
