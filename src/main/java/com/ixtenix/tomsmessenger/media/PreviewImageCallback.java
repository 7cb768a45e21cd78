/*
 * Runs on the layout's thread after a preview download and hands the image to the controller only
 * if the controller still shows the character the download was started for; otherwise the data is
 * dropped.
 */
package com.ixtenix.tomsmessenger.media;

final class PreviewImageCallback implements Runnable {

    /**
     * Image data.
     */
    private byte[] imageData;
    /**
     * Image loader.
     */
    private PreviewImageLoader loader;

    PreviewImageCallback(final PreviewImageLoader loader, final byte[] imageData) {
        this.loader = loader;
        this.imageData = imageData;
    }

    public final void run() {
        if (loader.requestedCharacter == loader.controller.character) {
            loader.controller.showPreviewImage(imageData);
        }
    }

}
