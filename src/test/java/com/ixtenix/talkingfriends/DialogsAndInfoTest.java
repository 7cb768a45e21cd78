/*
 * Tests Main's info screen, the upgrade button on it, the limits on the rate dialog and the crash
 * report offer, each on a fresh Robolectric activity. tap sends a touch down and up to a view, and
 * the grid tests in another package use it too.
 */
package com.ixtenix.talkingfriends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.talkingfriends.gui.dialog.PromoGate;
import com.ixtenix.talkingfriends.gui.view.AboutScreen;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.CrashReporter;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndInfoTest {

    /**
     * Sends ACTION_DOWN then ACTION_UP at the same instant at (1, 1) in the view. Touch listeners
     * run as well as the click that a completed press yields.
     */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void infoScreenOpensAndClosesAndTheMainScreenResumes() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AboutScreen info = main.getMainView();
        ViewGroup container = main.findViewById(R.id.infoContainer);

        // activate returns whether the screen took the container; on success it shows the screen
        // and pauses the main screen.
        assertTrue(info.activate());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotNull(main.findViewById(R.id.infoWeb));
        assertEquals(View.GONE, main.findViewById(R.id.iapuButton).getVisibility());
        assertTrue(main.paused);
        // Closing empties and hides the container and resumes the main screen.
        tap(main.findViewById(R.id.infoClose));
        assertFalse(info.isActive());
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(main.paused);

        // Back closes the screen but resumes only its own pause: another overlay stays paused.
        main.softPause();
        // This pause comes on top of softPause. Back undoes only the info screen's pause, and
        // softResume then undoes the other one.
        info.activate();
        main.onBackPressed();
        assertFalse(info.isActive());
        assertFalse(main.isFinishing());
        assertEquals(1, main.startedCount);
        main.softResume();
        assertFalse(main.paused);

        // A refused activation (container already in use) leaves the main screen running.
        container.addView(new FrameLayout(main));
        // The container already has a child, so activation is refused and no pause is taken.
        assertFalse(info.activate());
        assertFalse(main.paused);
    }

    @Test
    public void upgradeButtonShowsWhenTheServerGaveItsPageAndBillingIsThere() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // commit writes synchronously, so the URL is in place before the screen activates.
        main.getSharedPreferences("prefs", 0).edit().putString("iapuUrl", "http://127.0.0.1/upgrade").commit();
        // Reports billing as both supported and available; the other methods return empty results.
        main.getDataStore().billing = new com.ixtenix.talkingfriends.billing.BillingManager() {
            public boolean purchaseItem(String itemId) { return false; }
            public java.util.Set<String> getPurchasedItems() { return java.util.Collections.emptySet(); }
            public boolean isBillingSupported() { return true; }
            public boolean isBillingAvailable() { return true; }
            public java.util.List<com.ixtenix.talkingfriends.billing.PurchaseStateChangeData> getPurchaseHistory() { return null; }
        };
        main.getMainView().activate();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iapuButton).getVisibility());
    }

    @Test
    public void rateDialogShowsAtMostThreeTimesFiveDaysApart() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // past the splash, which hides before the main state is set
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the main scene's show check at start puts up dialog -1, the rate dialog
        Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        // answered: not again in this run
        assertNull(main.checkAndShowDialog(-1));

        SharedPreferences prefs = main.getSharedPreferences("prefs", 0);
        // Six days is 518,400,000 ms, more than the five-day gap the rate dialog needs.
        long sixDays = 6L * 24 * 60 * 60 * 1000;
        // Right after the first showing the five days have not passed, so no dialog is made.
        assertNull(PromoGate.createRateDialog(main, null));
        // Each round moves the last-shown time six days back. Rounds 2 and 3 get a dialog; round 4
        // gets null because three showings were already made.
        for (int shown = 2; shown <= 4; shown++) {
            long last = prefs.getLong("rateDialogLastDisplayedTimestamp", 0);
            prefs.edit().putLong("rateDialogLastDisplayedTimestamp", last - sixDays).commit();
            Dialog d = PromoGate.createRateDialog(main, null);
            assertEquals(shown <= 3, d != null);
        }
        assertEquals(3, prefs.getInt("rateDialogDisplayedCount", 0));
    }

    @Test
    public void crashLeavesAReportThatTheNextStartOffers() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        Thread crash = new Thread(new Runnable() {
            public void run() {
                // The thread has no handler of its own, so the exception goes to the default
                // uncaught handler, which writes the report.
                throw new IllegalStateException("boom in test");
            }
        });
        crash.start();
        // join waits for the thread and its uncaught handler to finish before the report is read.
        crash.join();
        File report = new File(CrashReporter.getReportPath());
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("boom in test"));

        // The next start finds the report and offers it.
        Robolectric.buildActivity(Main.class).setup();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // keep
        ShadowLooper.idleMainLooper();
        assertTrue(report.exists());
        // The kept report is offered again at this start, and the negative button deletes the
        // file.
        Robolectric.buildActivity(Main.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // delete
        ShadowLooper.idleMainLooper();
        assertFalse(report.exists());
    }
}
