/*
 * Drives the push-message service and the settings screen under Robolectric against one local HTTP
 * server that records every request path. The server starts once before all tests, and its address
 * is published as the videomessage.baseUrl system property for the code under test. Each test
 * builds its own activities and a fresh GcmIntentService, and feeds that service intents by
 * calling onHandleIntent directly. It then idles the main looper so posted work such as dialogs
 * and event-bus callbacks has run before it asserts, and it checks the latest entry of the shared
 * calls list for what reached the server.
 */
package com.ixtenix.talkingfriends.push;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessenger.activity.Preferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by every test in the class. It is bound to a free port in startServer and stopped in
     * stopServer.
     */
    static HttpServer server;
    /**
     * Request URIs in arrival order. The server's handler adds to it under the list's own lock,
     * and it is never cleared, so tests only look at its last entry.
     */
    static final List<String> calls = new ArrayList<>();

    /** The push server on 127.0.0.1: notes each call and answers "OK", as the app's server does. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the system for any free port, which base() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            synchronized (calls) {
                calls.add(x.getRequestURI().toString());
            }
            // The length 2 matches the two bytes of "OK" written next, and the exchange is closed
            // so the response completes.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("OK".getBytes());
            x.close();
        });
        server.start();
        // Set only after start(), so base() can report the bound port. It stays in place for the
        // whole class.
        System.setProperty("videomessage.baseUrl", base());
    }

    @AfterClass
    public static void stopServer() {
        // Undoes startServer in reverse order.
        System.clearProperty("videomessage.baseUrl");
        server.stop(0);
    }

    static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static GcmIntentService service() {
        // create() runs only onCreate. Tests then pass intents to onHandleIntent themselves
        // instead of starting the service.
        return Robolectric.buildService(GcmIntentService.class).create().get();
    }

    /**
     * Extras come as key, value pairs: message("short", "Hi") puts the extra short=Hi. An odd
     * count throws ArrayIndexOutOfBoundsException when it reads the value after the last key.
     */
    static Intent message(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static NotificationManager notices() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A message with short, title and long text posts notice 1232, whose pending intent opens Main
     * with a launchedViaNotification extra. Once the looper idles, Main shows the long text in a
     * dialog and the notice is no longer posted.
     */
    @Test
    public void messageShowsNoticeOpeningMainAndItsLongTextInMainsDialog() {
        // The dialog needs a running Main to show in.
        Robolectric.buildActivity(Main.class).setup();

        service().onHandleIntent(message("short", "Hi", "title", "News", "long", "A long message"));

        Notification notice = shadowOf(notices()).getNotification(1232);
        assertNotNull(notice);
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.hasExtra("launchedViaNotification"));

        // The dialog and the notice's removal are only checked after the work posted to the main
        // thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A long message", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(notices()).getNotification(1232));
    }

    /**
     * Without "long", no notice is posted at all. With a "reward" extra the notice still shows,
     * gotNotification is set in "prefs", and no broadcast is sent.
     */
    @Test
    public void incompleteMessageShowsNothingAndRewardMessageOnlyLeavesAFlag() {
        service().onHandleIntent(message("short", "Hi", "title", "News"));
        assertEquals(0, shadowOf(notices()).size());

        service().onHandleIntent(message("short", "Hi", "title", "News", "long", "Coins", "reward", "1"));
        assertNotNull(shadowOf(notices()).getNotification(1232));
        assertTrue(app().getSharedPreferences("prefs", 0).getBoolean("gotNotification", false));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void deliveredIdRegistersOnServerAndTurningNotificationsOffUnregisters() {
        // pnp is the registration URL the REGISTRATION intent below is expected to call.
        app().getSharedPreferences("prefs", 0).edit().putString("pnp", base() + "/push/register").commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        final List<Object> events = new ArrayList<>();
        // Collects the payload of every -150 event, and only the latest is checked.
        main.getEventBus().addListener(-150, new EventListener() {
            public void onEvent(int eventId, Object data) {
                events.add(data);
            }
        });

        service().onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id7"));
        // The trailing & means more query parameters follow pt=id7, so only the prefix is
        // compared.
        assertTrue(calls.get(calls.size() - 1).startsWith("/push/register?appname=" + app().getPackageName() + "&pt=id7&"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, events.get(events.size() - 1));

        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) preferences.findPreference("notifications");
        // setChecked does not act as a tap. onPreferenceTreeClick is called by hand so the screen
        // reacts as it would to a user's tap.
        box.setChecked(false);
        preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), box);
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric the service start is only recorded. The test takes that intent and
        // runs it through a new service itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        service().onHandleIntent(started);

        // Unregistering calls /push/delete/<package>/..., and after idling, the -150 listeners
        // receive false.
        assertTrue(calls.get(calls.size() - 1).startsWith("/push/delete/" + app().getPackageName() + "/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, events.get(events.size() - 1));
    }

    /**
     * A registration timestamp eight days old (8 × 24 × 3600 × 1000 = 691200000 ms) with
     * notifications on makes registerIfStale register again.
     */
    @Test
    public void registrationIsRenewedOnceAWeek() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SharedPreferences prefs = app().getSharedPreferences("prefs", 0);
        prefs.edit().putString("pnp", base() + "/push/register")
                .putLong("notificationsRegistrationTs", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        // The notifications switch is read from Main's own preferences file, not from "prefs".
        app().getSharedPreferences(main.getPreferencesName(), 0).edit().putBoolean("notifications", true).commit();

        new PushNotificationHelper(main).registerIfStale();

        // A new timestamp within the last minute shows that the registration was renewed during
        // this call.
        assertTrue(System.currentTimeMillis() - prefs.getLong("notificationsRegistrationTs", 0) < 60000);
    }
}
