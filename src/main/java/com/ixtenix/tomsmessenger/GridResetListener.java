package com.ixtenix.tomsmessenger;

import com.ixtenix.funnetworks.grid.GridReadyListener;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.iap.IapPackStore;

final class GridResetListener implements GridReadyListener {

    private Main main;

    private IapPackStore talkingFriendsTask;

    private AddOnUrlBuilder addOnTask;


    GridResetListener(Main main,
            IapPackStore talkingFriendsTask,
            AddOnUrlBuilder addOnTask) {
        this.main = main;
        this.talkingFriendsTask = talkingFriendsTask;
        this.addOnTask = addOnTask;
    }


    /**
     * Resets every store and manager, then updates the scene last so it draws from the reset
     * state.
     */
    @Override
    public final void onGridReady() {
        talkingFriendsTask.load();
        addOnTask.reset();
        main.vcaManager.loadState();
        main.addonManager.reset();
        main.addonManager.initAddOns();
        main.currencyManager.processPendingRewards();
        Main.getStateMachine().reset();
        main.dataStore2.reloadCharacters();
        main.scene.updateButtons();
    }

}
