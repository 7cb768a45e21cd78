/*
 * Run from MainScene.scheduleShowCheck, it decides what appears when the main scene is shown. A
 * dialog from checkAndShowDialog(-1) comes first, then a pending invite, and only if there is
 * neither, the scene itself with updated buttons, the info tease and the engine helper. In both
 * diverted cases it sets skipAutoShow, so the next ScheduledRetryTask shows the scene directly.
 */
package com.ixtenix.tomsmessenger.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ixtenix.talkingfriends.MainProxy;

final class ScheduledShowTask implements Runnable {

    private MainScene scene;

    ScheduledShowTask(final MainScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        if (scene.isShown()) {
            boolean pendingInvite;
            // Pending-invite rule: shouldShow must hold; then a missing URL counts as pending,
            // while a known URL counts only when the wardrobe view is ready.
            if (!scene.main.getFunNetworkManager().shouldShow()) {
                pendingInvite = false;
            } else if (scene.main.getFunNetworkManager().getUrl() == null) {
                pendingInvite = true;
            } else {
                pendingInvite = scene.main.getWardrobeView().isReady();
            }

            if (scene.main.checkAndShowDialog(-1) != null) {
                scene.skipAutoShow = true;
            } else if (pendingInvite) {
                scene.main.getFunNetworkManager().show();
                scene.skipAutoShow = true;
            } else {

                scene.touchZoneManager.applyViewBackgrounds();
                scene.touchZoneManager.applyZoneBackgrounds();
                scene.sceneRoot.setVisibility(View.VISIBLE);
                scene.updateButtons();

                // The tease restarts only while the last tease lasted under 10500 ms; the initial
                // -1 always passes.
                if (scene.shownDuration < 10500L) {
                    final SharedPreferences prefs = scene.main.getSharedPreferences("prefs",
                            Context.MODE_PRIVATE);
                    scene.infoTeaseView.setFacebookTeaseEnabled(prefs
                            .contains("aboutFBUrl"));
                    scene.infoTeaseView.setTwitterTeaseEnabled(prefs
                            .contains("aboutTWUrl"));
                    scene.infoTeaseView.startTease();
                    scene.shownAt = System.currentTimeMillis();
                }

                MainProxy.engineHelper.start(scene.main);
            }

        }
    }
}
