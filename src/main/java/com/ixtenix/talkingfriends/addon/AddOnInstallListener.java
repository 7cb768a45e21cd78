/*
 * Turns the download callbacks for one add-on into changes of that add-on's state. Each callback
 * sets the state plus its progress or error, then fires event -302 with a one-element AddOnStatus
 * list that holds the previous state. AddOnManager.install creates one listener per install and
 * hands it to the download item. The listener uses the manager's package-private eventBus and
 * addOnDownloader and reads its progress interval.
 */
package com.ixtenix.talkingfriends.addon;

import android.util.Log;

import com.ixtenix.talkingfriends.addondownload.AddOnDownloadListener;
import com.ixtenix.talkingfriends.addondownload.AddOnInstallState;

import java.util.Collections;

final class AddOnInstallListener implements AddOnDownloadListener {
	
	private AddOnManager manager;
	private AddOn addOn;
	/**
	 * Time of the last fired event. onStart sets it and so does each progress event that is fired;
	 * onProgress measures against it.
	 */
	private long installStartMillis;

	AddOnInstallListener(AddOnManager manager, AddOn addOn) {
		this.manager = manager;
		this.addOn = addOn;
	}
	
	@Override
	public final void onStart() {
		Log.d(AddOnManager.TAG, "Add-on " + addOn.getId() + " started installing");

		AddOnState oldState = addOn.getState();
		addOn.setState(AddOnState.DOWNLOADING);
		addOn.setInstallProgress(0);

		AddOnStatus status = new AddOnStatus(addOn, oldState);
		manager.eventBus.fireEventWithData(-302, Collections.singletonList(status));

		installStartMillis = System.currentTimeMillis();
	}

	@Override
	public final void onProgress(int progress, boolean extracting) {
		AddOnState oldState = addOn.getState();
		addOn.setState(extracting ? AddOnState.EXTRACTING : AddOnState.DOWNLOADING);
		addOn.setInstallProgress(progress);

		// throttle progress events to the manager's progress interval
		long now = System.currentTimeMillis();
		// With the manager's 1000 ms interval, callbacks that come within a second of the last
		// fired event only update the add-on. The first callback more than 1000 ms later fires an
		// event and restarts the window.
		if (now - installStartMillis > manager.getProgressInterval()) {
			AddOnStatus status = new AddOnStatus(addOn, oldState);
			manager.eventBus.fireEventWithData(-302, Collections.singletonList(status));

			installStartMillis = now;
		}
	}

	@Override
	public final void onFinish() {
		Log.d(AddOnManager.TAG, "Add-on " + addOn.getId() + " finished installing");

		AddOnState oldState = addOn.getState();
		addOn.setState(AddOnState.READY);
		// Sets READY, never ENABLED, so the add-on still has to be enabled separately.
		addOn.setInstallProgress(100);

		AddOnStatus status = new AddOnStatus(addOn, oldState);
		manager.eventBus.fireEventWithData(-302, Collections.singletonList(status));
	}

	@Override
	public final void onError(Exception e) {
		Log.e(AddOnManager.TAG, "Error installing add-on " + addOn.getId(), e);

		AddOnState oldState = addOn.getState();
		addOn.setState(AddOnState.INSTALL_ERROR);
		addOn.setInstallError(e);

		AddOnStatus status = new AddOnStatus(addOn, oldState);
		manager.eventBus.fireEventWithData(-302, Collections.singletonList(status));
	}

	@Override
	public final void onCancel() {
		Log.i(AddOnManager.TAG, "Canceled installing add-on " + addOn.getId());

		AddOnState oldState = addOn.getState();
		// The state is rebuilt from what is on disk, using the same mapping as buy. Any other
		// install state throws IllegalStateException without firing an event.
		AddOnInstallState state = manager.addOnDownloader.getInstallState(addOn);
		switch (state) {
		case INSTALLED:
			addOn.setState(AddOnState.READY);
			break;

		case INSTALLED_BUT_UPDATABLE:
			addOn.setState(AddOnState.TO_UPDATE);
			break;

		case NOT_INSTALLED:
			addOn.setState(AddOnState.BOUGHT_NOT_INSTALLED);
			break;

		default:
			throw new IllegalStateException("Unkown install state " + state
					+ " of add-on " + addOn);
		}

		AddOnStatus status = new AddOnStatus(addOn, oldState);
		manager.eventBus.fireEventWithData(-302, Collections.singletonList(status));
	}

}
