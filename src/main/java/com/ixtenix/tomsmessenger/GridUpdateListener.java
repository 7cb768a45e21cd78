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
            // VCA data is cleared while the grid is not ready, before currencies are refreshed
            // from it.
            if (!main.gridManager.isReady()) {
                main.vcaManager.clear();
            }
            main.currencyManager.refresh();
            main.currencyManager.refreshDeltas();
            main.currencyManager.checkAwards();
            main.currencyManager.refreshAddOnData();
            main.currencyManager.refreshTrackerData();
            main.vcaManager.update();
        }
        main.scene.update();
    }

}
