/*
 * Uploads a message recorded through Main to MessageServiceStandIn, whose base URL the app reads
 * from a system property, and follows the returned link. A link is opened by passing its Intent
 * from OpenMessageLinkActivity to Main and then to PlayMessageActivity. Report gathers the
 * sender's callbacks. await polls a condition while running the main looper, for up to 20 seconds.
 * Every controller started, including the recording's, is kept in started so tearDown can destroy
 * it before stopping the service.
 */
package com.ixtenix.tomsmessenger.videomessage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.ixtenix.standin.MessageServiceStandIn;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.media.MessageRecording;
import com.ixtenix.tomsmessenger.activity.OpenMessageLinkActivity;
import com.ixtenix.tomsmessenger.activity.PlayMessageActivity;
import com.ixtenix.tomsmessenger.sharing.sendto.upload.FacebookSender;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Message links: a recorded message goes up to the message service stand-in, and its link plays it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageLinkTest {

    MessageServiceStandIn service;
    /**
     * Holds Main from recording and every activity from open, so tearDown can destroy them all.
     */
    List<ActivityController<?>> started = new ArrayList<>();

    /** What the sender reported: progress values, then the link (result), an error or a plain finish. */
    static final class Report implements ProgressFeedback {
        final List<Integer> progress = new ArrayList<>();
        /**
         * When set, every progress callback cancels this sender, so the upload is cancelled at its
         * first progress report.
         */
        FacebookSender cancelOnProgress;
        boolean result, finished;
        Exception error;

        public void onProgress(int i) {
            progress.add(i);
            if (cancelOnProgress != null) cancelOnProgress.cancel();
        }
        public void onResult(Object o) { result = true; }
        public void onError(Exception e) { error = e; }
        public void onFinish() { finished = true; }
        public void onStart() { }
        /**
         * Any terminal callback ends the wait, whether it is a result, a plain finish or an error.
         */
        boolean ended() { return result || finished || error != null; }
    }

    @Before
    public void setUp() throws Exception {
        service = new MessageServiceStandIn(0);
        // Set before any sender or activity is built, so both reach this test's service.
        System.setProperty("videomessage.baseUrl", service.getBaseUrl());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        service.stop();
        System.clearProperty("videomessage.baseUrl");
        ShadowAudioRecord.clearSource();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // The deadline is fixed at the first call. The condition is checked before each idle, and
        // each round sleeps 10 ms so worker threads can advance.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A message recorded through Main: the recorder writes its video and poster. */
    byte[] recordedMessage() throws Exception {
        started.add(MessageRecording.record(null));
        return Files.readAllBytes(TalkingFriendsApplication.getVideoFile().toPath());
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // past the splash, which hides before the main state is set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        started.add(c);
        return c.get();
    }

    /** Opens a link as the app does: OpenMessageLinkActivity hands it to Main, Main to PlayMessageActivity. */
    PlayMessageActivity open(String link) {
        Activity opener = start(OpenMessageLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The opener's first started activity must be Main, carrying the link.
        Intent toMain = shadowOf(opener).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        Main main = start(Main.class, toMain);
        ShadowActivity.IntentForResult play = shadowOf(main).getNextStartedActivityForResult();
        // Main must start the player for result with code 4144 and the link as its data.
        assertEquals(4144, play.requestCode);
        assertEquals(Uri.parse(link), play.intent.getData());
        return start(PlayMessageActivity.class, play.intent);
    }

    @Test
    public void uploadedMessageEndsWithALinkThatPlaysTheSameVideoInTheApp() throws Exception {
        byte[] video = recordedMessage();
        final FacebookSender sender = new FacebookSender(RuntimeEnvironment.getApplication());
        final Report report = new Report();
        // The upload runs on its own; results come back through report, which await polls.
        sender.start(TalkingFriendsApplication.getVideoFile(), TalkingFriendsApplication.getThumbnailFile(), report);
        await(report::ended);

        assertNull(report.error);
        assertTrue(report.result);
        // Progress must end at 100 after more than three reports, starting below 100.
        assertEquals(100, (int) report.progress.get(report.progress.size() - 1));
        assertTrue(report.progress.size() > 3 && report.progress.get(0) < 100);
        String link = sender.getMessageUrl();
        assertTrue(link, link.startsWith(service.getBaseUrl() + "/"));
        // With the local file deleted, the bytes compared below cannot come from it.
        TalkingFriendsApplication.getVideoFile().delete();

        final PlayMessageActivity player = open(link);
        final ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoView));
        await(() -> videoView.getVideoPath() != null);
        assertArrayEquals(video, Files.readAllBytes(new File(videoView.getVideoPath()).toPath()));
        // The view must be told to start playing the fetched file.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

        // After playback: replay, reply, thank-you and save; thank-you reaches the service once
        videoView.getOnCompletionListener().onCompletion(null);
        View thanks = player.findViewById(R.id.sendThankYouButton);
        assertEquals(View.VISIBLE, player.findViewById(R.id.buttonsView).getVisibility());
        thanks.performClick();
        assertEquals(View.GONE, thanks.getVisibility());
        // The service counts thanks by message id, the link's first path segment.
        String id = Uri.parse(link).getPathSegments().get(0);
        await(() -> service.thanks.containsKey(id));
        assertEquals(1, (int) service.thanks.get(id));
    }

    @Test
    public void uploadCancelledMidwayEndsAsCancelled() throws Exception {
        recordedMessage();
        FacebookSender sender = new FacebookSender(RuntimeEnvironment.getApplication());
        Report report = new Report();
        report.cancelOnProgress = sender;
        sender.start(TalkingFriendsApplication.getVideoFile(), TalkingFriendsApplication.getThumbnailFile(), report);
        await(report::ended);
        // A short real wait plus an idle lets any late callback arrive before checking that no
        // result was reported.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(report.finished);
        assertFalse(report.result);
        assertNull(report.error);
        assertNull(sender.getMessageUrl());
        // The cancelled upload must leave no message on the service.
        assertEquals(0, service.getMessageCount());
    }

    @Test
    public void uploadToAServiceThatIsDownEndsInError() throws Exception {
        recordedMessage();
        // Stopped before the upload starts, so the sender's first request fails.
        service.stop();
        FacebookSender sender = new FacebookSender(RuntimeEnvironment.getApplication());
        Report report = new Report();
        sender.start(TalkingFriendsApplication.getVideoFile(), TalkingFriendsApplication.getThumbnailFile(), report);
        await(report::ended);

        assertNotNull(report.error);
        assertFalse(report.result);
        assertNull(sender.getMessageUrl());
    }

    @Test
    public void linkWhoseMessageIsGoneShowsTheLoadError() throws Exception {
        // A link to a message the service does not have.
        PlayMessageActivity player = open("http://ttom.it/m404/bmFtZQ==");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(player.getString(R.string.play_message_load_video_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the error closes the player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
