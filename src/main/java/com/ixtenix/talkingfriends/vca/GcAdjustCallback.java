/*
 * Applies a gold coin adjustment that VcaRewardManager.checkBackendAdjust hands to
 * VcaManager.syncAndSave. When onResult fires, it credits the amount, shows the signed change and
 * starts periodic syncing. onFinish and onError only log, so on those paths the balance stays as
 * it is.
 */
package com.ixtenix.talkingfriends.vca;

import android.util.Log;

import com.ixtenix.talkingfriends.feedback.Feedback;

final class GcAdjustCallback implements Feedback<Void> {

    private VcaRewardManager rewardManager;
    private int amount;

    GcAdjustCallback(VcaRewardManager rewardManager, int amount) {
        this.rewardManager = rewardManager;
        this.amount = amount;
    }

    @Override
    public final void onResult(Void result) {
        // Credited under the fixed id "gcAdjust", which VcaManager.creditGc logs as a "gc"
        // transaction.
        rewardManager.vcaManager.creditGc("gcAdjust", amount);
        Log.d(VcaRewardManager.TAG, "Adjusted " + amount + " gold coins");
        rewardManager.notifyBalanceChanged(amount);
        rewardManager.vcaManager.saveState();
    }

    @Override
    public final void onStart() {
        // ignore
    }

    @Override
    public final void onFinish() {
        Log.i(VcaRewardManager.TAG, "Cannot adjust " + amount + " gold coins for now. Postponed");
    }

    @Override
    public final void onError(Exception e) {
        Log.w(VcaRewardManager.TAG, "Cannot adjust " + amount + " gold coins for now", e);
    }
}
