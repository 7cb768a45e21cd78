/*
 * Polls the newsletter endpoint in the background until it reports "subscribed" as "true", then
 * posts event -152 with true, which VcaRewardManager.onEvent turns into the newsletter reward. It
 * sleeps before each request and stops on cancel or after pollCount tries. At the end it marks
 * itself cancelled, so isPollingActive turns false.
 */
package com.ixtenix.talkingfriends.vca;

import org.json.JSONObject;

import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.util.JsonUtils;

final class SubscriptionPoller extends BasePollingThread {

    private VcaRewardManager rewardManager;

    SubscriptionPoller(VcaRewardManager rewardManager) {
        this.rewardManager = rewardManager;
    }

    @Override
    public final void run() {
        int i = 0;
        while (i < pollCount) {
            try {
                if (cancelled) {
                    break;
                }
                Thread.sleep(pollIntervalMs);
                JSONObject stateResponse = JsonUtils.postJson(
                        NetworkUrls.buildNewsletterUrl(NetworkUrls.isApps2Enabled(rewardManager.activity)),
                        null, NetworkUrls.getAppId());
                if (stateResponse != null && stateResponse.has("subscribed")
                        && stateResponse.getString("subscribed").equals("true")) {
                    if (!cancelled) {
                        rewardManager.eventBus.postEvent(-152, true);
                    }
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The wait doubles even after a failed request; with the defaults the waits are 1, 2,
            // 4 up to 512 seconds, about 1023 seconds over ten tries.
            pollIntervalMs *= 2;

            i = i + 1;
        }
        cancelled = true;
    }
}
