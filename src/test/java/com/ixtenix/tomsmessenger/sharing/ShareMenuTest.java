/*
 * Tests the sharing menu that Main opens after a message is recorded through MessageRecording.
 * FakeProvider is registered for both the media and contacts authorities: its call logs each
 * scanned path and answers with a numbered content Uri, and its query answers contact rows. Each
 * test registers a target app with a SEND filter for one MIME type, records a message, and moves
 * through the menu's ViewFlipper screens by clicking buttons and list rows. It then waits for the
 * activity the flow starts for result and answers it through receiveResult. setUp resets the
 * provider's static state, and tearDown destroys Main and detaches the microphone source.
 */
package com.ixtenix.tomsmessenger.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenix.standin.MessageServiceStandIn;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.audio.Countdown;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.media.MessageRecording;
import com.ixtenix.tomsmessengerfree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sharing menu as Main opens it after a recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareMenuTest {

    /** Stands in for the media scanner and the contacts provider: records scans, answers the picked contact. */
    public static class FakeProvider extends ContentProvider {
        /**
         * Static, so both registered provider instances log into one list; setUp clears it, and
         * tests read the first scan at index 0.
         */
        static final List<String> scanned = new ArrayList<String>();
        /**
         * A test sets this to null to answer a contact without a number; setUp restores it.
         */
        static String number = "+38640111222";

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String authority, String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle b = new Bundle();
            // The Uri is numbered by how many scans came before it, counting this one: the first
            // scan gets .../media/1.
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/" + scanned.size()));
            return b;
        }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // A one-column projection is answered with a name only. Any other projection must have
            // exactly three columns, because MatrixCursor.addRow throws when the value count
            // differs.
            if (projection.length == 1) {
                c.addRow(new Object[] { "Ana" }); // given name by lookup key
            } else {
                c.addRow(new Object[] { "lk1", "Ana Novak", number });
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<Main> controller;
    private Main main;
    private File video;

    @Before
    public void setUp() {
        // Both fields are static, so without this reset the previous test's scans or null number
        // would carry over.
        FakeProvider.scanned.clear();
        FakeProvider.number = "+38640111222";
        // The same class serves both authorities, each through its own instance, sharing only the
        // static fields.
        Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    /** Records a message through Main; the sharing menu opens by itself once the recording stops. */
    private void record(Consumer<Main> beforeRecording) throws Exception {
        controller = MessageRecording.record(beforeRecording);
        main = controller.get();
        // Lets the menu, which the recording stop opens, finish showing before the visibility
        // check.
        idle();
        video = TalkingFriendsApplication.getVideoFile();
        assertTrue(video.length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sharingContainer).getVisibility());
    }

    private void assertBackInTheMainState() {
        assertEquals(View.GONE, main.findViewById(R.id.sharingContainer).getVisibility());
        // Compared by identity: the state machine's current state must be the very object Main
        // returns.
        assertSame(main.getMainState(), StateMachine.getInstance().getCurrentState());
    }

    private static byte[] get(String url) throws IOException {
        // try-with-resources closes the stream even when reading fails; an IOException goes to the
        // caller.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private void installApp(String type, String pkg) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".SendActivity");
        // Adds the activity only if absent and gives it a SEND filter for the type, so the share
        // and send lists can find it as a target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, type));
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private View view(int id) {
        // The lookup is scoped to the sharing container, so ids are resolved inside the menu only.
        return main.findViewById(R.id.sharingContainer).findViewById(id);
    }

    /** Clicks the row of the list shown in the menu's current screen. */
    private void clickRow(int position) {
        ListView list = (ListView) ((View) view(R.id.sharingMenuMainViewFlipper)).findViewById(R.id.sharingMenuSendShareButtonsLayout);
        // getView with no view to reuse builds the row's view, and performClick runs its click
        // listener without a layout pass.
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    /** Waits for the activity the flow starts (media scans report from a worker thread). */
    private ShadowActivity.IntentForResult waitForStarted() throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // Up to 1000 rounds, each advancing the looper 20 ms and sleeping 10 ms in real time so
        // worker threads can report. It returns null if nothing started.
        for (int i = 0; i < 1000 && started == null; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            started = shadowOf(main).getNextStartedActivityForResult();
            // No sleep after a hit, so a found activity returns at once.
            Thread.sleep(started == null ? 10 : 0);
        }
        return started;
    }

    private void answer(ShadowActivity.IntentForResult started, int result, Intent data) {
        // The result goes to Main's onActivityResult for the request that started it; the idle
        // runs what it posts.
        shadowOf(main).receiveResult(started.intent, result, data);
        idle();
    }

    private String flipperChild() {
        android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) view(R.id.sharingMenuMainViewFlipper);
        // Reports the current screen by its resource entry name, so assertions read as layout
        // names.
        return main.getResources().getResourceEntryName(flipper.getCurrentView().getId());
    }

    @Test
    public void sharePathStartsTheChosenAppWithTheScannedVideoAndClosesTheMenu() throws Exception {
        installApp("video/mp4", "com.google.android.apps.plus");
        record(null);
        assertEquals("sharingMenuMainInclude", flipperChild());

        view(R.id.sharingMenuButtonShare).performClick();
        idle();
        assertEquals("sharingMenuSendShareInclude", flipperChild());
        // The first and only row is the app added by installApp.
        clickRow(0);
        assertEquals("sharingMenuProgressInclude", flipperChild());

        ShadowActivity.IntentForResult started = waitForStarted();
        assertNotNull(started);
        Intent share = started.intent;
        // The request code the share flow uses to start its target app.
        assertEquals(384997, started.requestCode);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertEquals("com.google.android.apps.plus", share.getComponent().getPackageName());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(main.getString(R.string.email_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The path handed to the scanner is the video file's canonical path.
        assertEquals(video.getCanonicalPath(), FakeProvider.scanned.get(0));

        // An OK result closes the menu and stores the target, as "share:" plus its package, as the
        // last used app.
        answer(started, Activity.RESULT_OK, null);
        assertBackInTheMainState();
        assertEquals("share:com.google.android.apps.plus",
                main.getSharedPreferences("prefs", 0).getString("sharingLastUsedApp", null));
    }

    @Test
    public void mailTargetGetsTheRecordedVideoAsItsStream() throws Exception {
        // A text/plain target is listed under Send rather than Share.
        installApp("text/plain", "com.google.android.gm");
        record(null);
        view(R.id.sharingMenuButtonSend).performClick();
        idle();
        clickRow(0);
        ShadowActivity.IntentForResult mail = waitForStarted();
        assertEquals("com.google.android.gm", mail.intent.getComponent().getPackageName());
        assertNotNull(mail.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(video.getCanonicalPath(), FakeProvider.scanned.get(0));
    }

    @Test
    public void smsPathUploadsAndSendsTheLinkToThePickedContactKeptAsRecent() throws Exception {
        MessageServiceStandIn server = new MessageServiceStandIn(0);
        // The app reads the service's base URL from this system property; the finally below clears
        // it and stops the server, even when an assertion fails.
        System.setProperty("videomessage.baseUrl", server.getBaseUrl());
        try {
            installApp("text/plain", "com.android.mms");
            // the engine counts the frames left to encode from the stop down to none
            final List<Integer> left = new ArrayList<Integer>();
            // Passed as the beforeRecording hook, so the listener is in place before the stop and
            // sees every count down to zero.
            record(m -> GameEngine.getInstance().listeners.addListener(new Countdown() {
                // Each override calls super first, then logs the resulting count.
                @Override public synchronized void setCount(int count) { super.setCount(count); left.add(count); }
                @Override public synchronized void countDown() { super.countDown(); left.add(count); }
            }));
            main.showDialog(-3); // push notices agreed to (the coin shop's dialog): SMS links then name their recipient
            // Its positive button is the agreement the comment above relies on.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Button play = (Button) view(R.id.sharingMenuButtonPlay);
            // A count above 1 shows several frames were left to encode, and the final 0 shows
            // encoding ran to the end; the list is the failure message.
            assertTrue(left.toString(), left.stream().anyMatch(n -> n > 1));
            assertEquals(0, (int) left.get(left.size() - 1));
            assertTrue(play.isEnabled());
            assertEquals(main.getString(R.string.publish_menu_play), play.getText().toString());

            view(R.id.sharingMenuButtonSend).performClick();
            idle();
            clickRow(0);
            ShadowActivity.IntentForResult pick = waitForStarted();
            // FakeProvider's three-column query supplies the picked contact's number, which must
            // be kept in favContactList under "sms".
            answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
            assertTrue(main.getSharedPreferences("favContactList", 0).getString("sms", "").contains("+38640111222"));

            // The second activity the flow starts is the SMS app itself.
            ShadowActivity.IntentForResult sms = waitForStarted();
            assertEquals(383998, sms.requestCode);
            assertEquals("com.android.mms", sms.intent.getComponent().getPackageName());
            assertEquals("+38640111222", sms.intent.getStringExtra("address"));
            String body = sms.intent.getStringExtra("sms_body");
            assertTrue(body, body.contains(server.getBaseUrl()) && body.contains("/QW5h")); // link + base64 "Ana"
            assertEquals(1, server.getMessageCount());
            // the link's message is the recorded video
            Matcher link = Pattern.compile(Pattern.quote(server.getBaseUrl()) + "/(m[0-9]+)").matcher(body);
            assertTrue(link.find());
            // The message data is fetched from the server, and its videoUrl must serve exactly the
            // bytes of the recorded file.
            String data = new String(get(server.getBaseUrl() + "/bs/get-message-data.jsp?id=" + link.group(1)), "UTF-8");
            Matcher videoUrl = Pattern.compile("\"videoUrl\":\"([^\"]+)\"").matcher(data);
            assertTrue(data, videoUrl.find());
            assertArrayEquals(Files.readAllBytes(video.toPath()), get(videoUrl.group(1)));
            answer(sms, Activity.RESULT_OK, null);
            assertBackInTheMainState();
        } finally {
            System.clearProperty("videomessage.baseUrl");
            server.stop();
        }
    }

    @Test
    public void contactPickerErrorIsShownAndBackLeadsToTheListForRetryOrCancel() throws Exception {
        installApp("text/plain", "com.android.mms");
        // With no number, the picked contact row cannot be used, which leads to the picker error.
        FakeProvider.number = null;
        record(null);
        view(R.id.sharingMenuButtonSend).performClick();
        idle();
        clickRow(0);
        assertEquals("sharingMenuProgressInclude", flipperChild());
        ShadowActivity.IntentForResult pick = waitForStarted();
        // The request code the flow uses for its contact picker.
        assertEquals(543346678, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.sharing_menu_error_contact_picker),
                shadowOf(dialog).getMessage().toString());

        // The neutral button dismisses the error and returns to the target list.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("sharingMenuSendShareInclude", flipperChild());

        // Retry: the picker starts again; the user cancels it and lands on the list once more.
        clickRow(0);
        pick = waitForStarted();
        assertNotNull(pick);
        // Cancelling the retry returns to the list without keeping any contact.
        answer(pick, Activity.RESULT_CANCELED, null);
        assertEquals("sharingMenuSendShareInclude", flipperChild());
        assertNull(main.getSharedPreferences("favContactList", 0).getString("sms", null));

        // Back leads to the menu's main screen, back again closes the menu.
        main.onBackPressed();
        idle();
        assertEquals("sharingMenuMainInclude", flipperChild());
        main.onBackPressed();
        idle();
        assertBackInTheMainState();
        // Back only closes the menu; Main itself must stay open.
        assertFalse(main.isFinishing());
    }
}
