/*
 * Run from MainScene.scheduleRetryCheck while the scene is shown, it either shows a pending invite
 * or makes the scene visible, updates its buttons, restarts the info tease while shownDuration is
 * under 10500 ms, and starts the engine helper.
 */
package com.ixtenix.tomsmessenger.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ixtenix.talkingfriends.MainProxy;

final class ScheduledRetryTask implements Runnable {

    private MainScene scene;

    ScheduledRetryTask(final MainScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        if (scene.isShown()) {
            // A set flag is consumed here, so only the first retry after ScheduledShowTask
            // diverted to a dialog or invite skips the invite check.
            if (scene.skipAutoShow) {
                scene.skipAutoShow = false;
            } else {
                boolean pendingInvite;
                // An invite is pending when the manager should show one and either has no URL yet
                // or the wardrobe view is ready.
                if (!scene.main.getFunNetworkManager().shouldShow()) {
                    pendingInvite = false;
                } else if (scene.main.getFunNetworkManager().getUrl() == null) {
                    pendingInvite = true;
                } else {
                    pendingInvite = scene.main.getWardrobeView().isReady();
                }

                if (pendingInvite) {
                    scene.main.getFunNetworkManager().show();
                    return;
                }
            }

            scene.touchZoneManager.applyViewBackgrounds();
            scene.touchZoneManager.applyZoneBackgrounds();
            scene.sceneRoot.setVisibility(View.VISIBLE);
            scene.updateButtons();
            if (scene.shownDuration < 10500L) {
                final SharedPreferences prefs = scene.main.getSharedPreferences("prefs",
                        Context.MODE_PRIVATE);
                // Each tease is enabled only if its URL key exists in the "prefs" file.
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
