/*
 * Task queued on TaskExecutor by the preview controller; it downloads one preview image and posts
 * the bytes to the controller's layout inside a PreviewImageCallback. A null download result posts
 * nothing, so the progress bar shown for the missing preview stays visible.
 */
package com.ixtenix.tomsmessenger.media;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

import java.net.URL;

/**
 * The controller and character fields are package-visible so that PreviewImageCallback can compare
 * the character and deliver the image.
 */
final class PreviewImageLoader implements Runnable {

    /**
     * Character the preview was requested for.
     */
    final CharacterInfo requestedCharacter;

    /**
     * URL.
     */
    private URL url;
    /**
     * Parent.
     */
    final CharacterBuyPreviewController controller;

    PreviewImageLoader(final CharacterBuyPreviewController ctrl, final URL url, final CharacterInfo info) {
        controller = ctrl;
        this.url = url;
        requestedCharacter = info;
    }

    @Override
    public final void run() {

        final byte[] data = FunNetworkUtils.downloadImage(controller.main, url);
        if (data != null) {
            controller.layout.post(new PreviewImageCallback(this, data));
        }
    }
}
