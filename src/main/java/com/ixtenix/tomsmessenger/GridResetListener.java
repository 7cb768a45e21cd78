/*
 * Rebuilds app state when the grid becomes ready. It reloads purchase packs and saved VCA state,
 * resets URL building and add-ons, and settles pending rewards. It then resets the state machine
 * and reloads characters before refreshing the scene.
 */
package com.ixtenix.tomsmessenger;

import com.ixtenix.funnetworks.grid.GridReadyListener;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.iap.IapPackStore;

final class GridResetListener implements GridReadyListener {

    private Main main;

    private IapPackStore iapPackStore;

    private AddOnUrlBuilder addOnUrlBuilder;


    GridResetListener(Main main,
            IapPackStore iapPackStore,
            AddOnUrlBuilder addOnUrlBuilder) {
        this.main = main;
        this.iapPackStore = iapPackStore;
        this.addOnUrlBuilder = addOnUrlBuilder;
    }


    @Override
    public final void onGridReady() {
        iapPackStore.load();
        addOnUrlBuilder.reset();
        main.vcaManager.loadState();
        main.addonManager.reset();
        main.addonManager.initAddOns();
        main.currencyManager.processPendingRewards();
        Main.getStateMachine().reset();
        main.dataStore2.reloadCharacters();
        // Buttons are refreshed last, after currency rewards and characters have been reloaded.
        main.scene.updateButtons();
    }

}
