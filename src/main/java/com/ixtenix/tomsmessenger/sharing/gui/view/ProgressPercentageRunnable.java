/*
 * Shows a countdown percentage as the play button's text, rounded to no decimals under Locale.US;
 * for example, 59.6 is shown as 60%.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import java.util.Locale;

final class ProgressPercentageRunnable implements Runnable {
    private ProgressUpdateListener parent;
    private float perc;

    ProgressPercentageRunnable(ProgressUpdateListener parent, float perc) {
        this.parent = parent;
        this.perc = perc;
    }

    @Override
    public final void run() {
        // Skipped once the button is enabled, so a late percentage cannot overwrite the play label
        // restored on completion.
        if (!parent.mainView.playButton.isEnabled()) {
            parent.mainView.playButton.setText(String.format(Locale.US,
                    "%.0f%%",
                    perc));
        }
    }
}
