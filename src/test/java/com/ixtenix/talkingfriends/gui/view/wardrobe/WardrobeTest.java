/*
 * Drives Main's wardrobe screen under Robolectric, using a catalogue each test writes before the
 * activity starts. Every test first calls start, which stores preferences, the category list and
 * the add-on file, creates a marker file, builds Main and waits past the splash; the helpers then
 * rely on the main and wardrobe fields it sets. Tests act through touch events on views or through
 * fireAction on the wardrobe's event object. They check add-on states, the coin balance, listed
 * descriptions and the pager position, and close deactivates an open wardrobe afterwards.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnState;
import com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wardrobe as Main makes it, on a catalogue the test stores: My items, hats (3 hats) and a hidden category. */
@RunWith(RobolectricTestRunner.class)
public class WardrobeTest {

    /**
     * Shared start of each category object: callers append id, description, hidden, position and
     * the closing brace. Single quotes become double quotes before storing, which works because no
     * value contains a quote.
     */
    static final String CATEGORY = "{'categoryFolder':'c','iconUrl':'png','showIndexList':true,";
    /**
     * Shared start of each add-on object, so every add-on has description d and lists read as one
     * "d;" per item. Callers append id, price, position and the closing brace.
     */
    static final String ADDON = "{'animationUrls':'1.zip','buyAgainDiscount':0,'conflictClasses':[],'description':'d',"
            + "'iconFolder':'i','iconUrl':'png','onClickUrl':'','previewFolder':'p','previewOffUrl':'png','previewOnUrl':'png',"
            + "'thumbnailUrl':'png','returnDiscount':50,'z':1,'animationFolder':'hats','categories':['hats'],";
    Main main;
    /**
     * Set by start; close checks for null so a test that fails before start still tears down.
     */
    WardrobeScreen wardrobe;

    /** Starts Main; the hat "cap" is installed already (its marker file exists). */
    void start(boolean childMode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The childMode flag goes in the default preferences; only the child-mode test sets it
        // true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("childMode", childMode).commit();
        // The categories are stored under grid.addOnCategoryList: three of them, the third hidden,
        // so an open list shows at most My items and Hats.
        app.getSharedPreferences("prefs", 0).edit().putString("dlBaseUrl", "http://127.0.0.1:1/").putString("iapuPacks", "[{'id':'stack','price':'$1','items':[{'name':'coins','amount':100}]}]".replace('\'', '"'))
                .putString("grid.addOnCategoryList", ("[" + CATEGORY + "'categoryId':'myitems','description':'My items','hidden':false,'position':0},"
                        + CATEGORY + "'categoryId':'hats','description':'Hats','hidden':false,'position':1},"
                        + CATEGORY + "'categoryId':'secret','description':'Secret','hidden':true,'position':2}]").replace('\'', '"')).commit();
        // The add-on list is a private file written as UTF-8: cap costs 100, fez and top 10 each,
        // at positions 1 to 3.
        OutputStream out = app.openFileOutput("grid.addOnList", 0);
        out.write(("[" + ADDON + "'addOnId':'cap','price':100,'position':1}," + ADDON + "'addOnId':'fez','price':10,'position':2},"
                + ADDON + "'addOnId':'top','price':10,'position':3}]").replace('\'', '"').getBytes("UTF-8"));
        out.close();
        // The name joins the add-on id, the height readAnimationHeight returns and the animation
        // file name.
        File marker = new File(TalkingFriendsApplication.getAssetsDirectory(),
                "animations/cap." + AbstractAddOnDownloader.readAnimationHeight(true) + ".a.1.zip.sd");
        // The folders must exist first, as createNewFile throws when the parent is missing.
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        main = Robolectric.buildActivity(Main.class).setup().get();
        // past the splash, which hides before the main state is set
        org.robolectric.Shadows.shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        wardrobe = main.getWardrobeView();
        // Credits 1000 coins, the balance the buying tests start from.
        main.getVcaManager().creditGc("test", 1000);
    }

    /** The event bus outlives the test: the open wardrobe stops listening. */
    @After
    public void close() {
        if (wardrobe != null && wardrobe.isActive()) wardrobe.deactivate();
    }

    ListView list(int id) {
        // Runs pending main-looper work first, so the adapter reflects the last action before it
        // is read.
        ShadowLooper.idleMainLooper();
        return (ListView) main.findViewById(id);
    }

    /**
     * Joins every item's description with a trailing ';' so count and order compare as one string;
     * an empty adapter gives "".
     */
    public static String descriptions(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((com.ixtenix.talkingfriends.gui.view.wardrobe.model.WardrobeItem) list.getAdapter().getItem(i)).getDescription()).append(';');
        }
        return s.toString();
    }

    AddOnItem item(String id) {
        // Maps an add-on id to the manager's AddOn, then to the item the category model holds for
        // it.
        return wardrobe.getCategoryModel().getItem(main.getAddOnManager().getAddOns().get(id));
    }

    /** Chooses the hats category: its items list (showIndexList is set). */
    void openHats() {
        AddOnCategoryItem hats = wardrobe.getCategoryModel().getCategoryItem(main.getAddOnManager().getCategories().get("hats"));
        wardrobe.getAddOnEvents().fireAction(1, hats);
        // Lets the list updates run before callers read the items list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingListsTheVisibleCategoriesAndBackReturnsToTheMainScreen() throws Exception {
        start(false);
        assertTrue(wardrobe.isReady());
        View button = main.findViewById(R.id.wardrobeButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A down event then an up event at 0,0 act as a tap on the button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(wardrobe.isActive());
        View placeholder = main.findViewById(R.id.softViewPlaceholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // Secret is hidden, so only the two visible categories are listed.
        assertEquals("My items;Hats;", descriptions(list(R.id.wardrobeCategoryList)));
        // Main stays paused while the wardrobe is open; back resumes it.
        assertTrue(main.paused);

        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(wardrobe.isActive());
        assertEquals(View.GONE, placeholder.getVisibility());
        // Closing empties the placeholder as well as hiding it.
        assertEquals(0, ((ViewGroup) placeholder).getChildCount());
        assertFalse(main.paused);
        // Back closes only the wardrobe, not the activity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void childModeListsOnlyMyItems() throws Exception {
        start(true);
        wardrobe.activate();
        // Child mode leaves out Hats as well as Secret.
        assertEquals("My items;", descriptions(list(R.id.wardrobeCategoryList)));
    }

    @Test
    public void anAddOnThatArrivesWhileNoCategoryIsOpenIsListedInItsCategory() throws Exception {
        start(false);
        wardrobe.activate();
        // The rewritten file holds only bow.
        OutputStream out = main.openFileOutput("grid.addOnList", 0);
        out.write(("[" + ADDON + "'addOnId':'bow','price':10,'position':4}]").replace('\'', '"').getBytes("UTF-8"));
        out.close();
        // a reloaded catalogue with a new hat, as the grid's reset merges it
        main.getAddOnManager().initAddOns();
        openHats();
        // Four entries: the three hats already known plus bow.
        assertEquals("d;d;d;d;", descriptions(list(R.id.wardrobeItemsList)));
    }

    @Test
    public void buyingAnInstalledItemWearsItAndTheOnOffButtonsToggleIt() throws Exception {
        start(false);
        wardrobe.activate();
        openHats();
        assertEquals("d;d;d;", descriptions(list(R.id.wardrobeItemsList)));
        AddOn cap = item("cap").getAddOn();
        // Action 3 on the installed cap leaves it ENABLED and takes its price: 1000 - 100 = 900.
        wardrobe.getAddOnEvents().fireAction(3, item("cap"));
        assertEquals(AddOnState.ENABLED, cap.getState());
        assertEquals(900, main.getVcaManager().getAccount().getBalance());

        // Action 7 returns cap to READY and action 6 makes it ENABLED again.
        wardrobe.getAddOnEvents().fireAction(7, item("cap"));
        assertEquals(AddOnState.READY, cap.getState());
        wardrobe.getAddOnEvents().fireAction(6, item("cap"));
        assertEquals(AddOnState.ENABLED, cap.getState());
        // cap is then the only enabled add-on.
        assertEquals(java.util.Collections.singletonList(cap), main.getAddOnManager().getEnabledAddOns());
    }

    @Test
    public void holdingRecycleAsksToConfirmThenSellsAndCreditsTheCoins() throws Exception {
        start(false);
        wardrobe.activate();
        openHats();
        AddOn cap = item("cap").getAddOn();
        wardrobe.getAddOnEvents().fireAction(3, item("cap"));
        assertEquals(900, main.getVcaManager().getAccount().getBalance());
        // Action 2 opens the preview, whose page for cap holds the recycle button.
        wardrobe.getAddOnEvents().fireAction(2, item("cap"));
        ShadowLooper.idleMainLooper();
        View recycle = wardrobe.getAddOnPreviewView().findPageView(item("cap")).findViewById(R.id.wardrobeItemButtonsLineRecycleButton);
        assertEquals(View.VISIBLE, recycle.getVisibility());
        // The latest dialog before the hold, possibly null, so the loop can tell when a newer one
        // appears.
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        // Only ACTION_DOWN is sent, so the button is held and never released.
        recycle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Polls up to 400 times, sleeping 10 ms each (about 4 s) and idling the looper so work
        // timed by the clock can run. It stops once a newer dialog is the latest.
        for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == start; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // The message carries the description d and the refund of 50.
        assertEquals(main.getString(R.string.wardrobe_buttons_line_hold_recycle_button_sell, "d", "50"),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        // Nothing changes until the positive button is pressed.
        assertEquals(AddOnState.ENABLED, cap.getState());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AddOnState.NOT_BOUGHT, cap.getState());
        // Selling returns 50 coins, so 900 + 50 = 950, and cap is NOT_BOUGHT again.
        assertEquals(950, main.getVcaManager().getAccount().getBalance());
    }

    @Test
    public void previewPagerMovesBetweenItemsAndWraps() throws Exception {
        start(false);
        wardrobe.activate();
        openHats();
        wardrobe.getAddOnEvents().fireAction(2, item("fez"));
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) main.findViewById(R.id.wardrobeItemViewPager);
        TextView index = (TextView) main.findViewById(R.id.wardrobeItemFooterTextCurrentIndex);
        // Three hats; opening fez, second by position, starts the pager at index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View next = main.findViewById(R.id.wardrobeItemButtonNextItem);
        View previous = main.findViewById(R.id.wardrobeItemButtonPreviousItem);
        // From 1, next goes to 2 and then wraps to 0; the footer shows page + 1.
        int[] expected = {2, 0};
        for (int page : expected) {
            next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
            assertEquals("" + (page + 1), index.getText().toString());
        }
        previous.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        previous.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        // Previous from 0 wraps to the last page, 2.
        assertEquals(2, pager.getCurrentItem());
    }
}
