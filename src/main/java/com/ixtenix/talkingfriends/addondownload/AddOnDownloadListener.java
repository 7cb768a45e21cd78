/*
 * Callbacks for one add-on's start, progress with a compressed flag, error, finish and cancel.
 */
package com.ixtenix.talkingfriends.addondownload;

public interface AddOnDownloadListener {

    void onStart();

    void onProgress(int progress, boolean compressed);

    void onError(Exception e);

    void onFinish();

    void onCancel();
}
