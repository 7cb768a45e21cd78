package com.ixtenix.tomsmessenger;

import com.ixtenix.funnetworks.grid.GridChangeListener;

final class GridUpdateListener implements GridChangeListener {

    private Main main;


    GridUpdateListener(Main main) {
        this.main = main;
    }


    /**
     * Manager refreshes happen only once VCA data is loaded. The scene is updated in every case.
     */
    @Override
    public final void onGridUpdate() {
        if (main.vcaManager.isLoaded()) {
            // The purchase hash is reported while the grid is not ready, before the rewards are
            // refreshed from it.
            if (!main.gridManager.isReady()) {
                main.vcaManager.reportPurchaseHash();
            }
            main.currencyManager.processPendingRewards();
            main.currencyManager.reconcilePurchases();
            main.currencyManager.grantDailyReward();
            main.currencyManager.syncSubscriptionState();
            main.currencyManager.checkBackendAdjust();
            main.vcaManager.saveState();
        }
        main.scene.updateButtons();
    }

}
