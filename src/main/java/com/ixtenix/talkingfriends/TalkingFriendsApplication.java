package com.ixtenix.talkingfriends;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.engine.pitch.PitchSettings;
import com.ixtenix.tomsmessengerfree.R;
import com.social.auth.XmppSession;

import java.io.File;

/**
 * The application: static settings, file locations and the running main activity.
 */
public class TalkingFriendsApplication extends Application {

	public static String appId;
	public static String supportEmail;
	public static String pushDeleteUrlFormat;
	public static String secretKey;
	public static String suffix;
	public static String deviceId;
	/**
	 * In Hz; onCreate reads it once to size minBufferSize, so a later change does not resize the
	 * buffer.
	 */
	public static int sampleRate = 16000;
	public static int minBufferSize;
	public static int blockSize = 1;
	public static int frameCount = R.drawable.record;
	/** The two frames of the recording indicator. */
	public static int logoFramerateId = R.drawable.record, logoFramerate2Id = R.drawable.record_active;

	private static TalkingFriendsApplication instance;
	private static MainProxy activity;
	private static Telemetry telemetry;
	private static long usageStartedAt;
	private static long usageTime;
	private static XmppSession xmppSession;
	private static final AudioSetup audioEngine = new AudioSetup();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: every static getter below that uses instance fails until onCreate has run.
		instance = this;
		telemetry = new Telemetry(this);
		// the push server's delete call; the setting videomessage.baseUrl points it elsewhere
		pushDeleteUrlFormat = System.getProperty("videomessage.baseUrl", "http://apps.messaging.example") + "/push/delete/%s/%s";
		// Mono 16-bit input at sampleRate. AudioRecord returns a negative error code instead of a
		// size when the device cannot record this format.
		minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
	}

	public static TalkingFriendsApplication getInstance() {
		return instance;
	}

	public static MainProxy getActivity() {
		return activity;
	}

	static void setActivity(MainProxy proxy) {
		activity = proxy;
	}

	/** The main activity's surface that the engine draws the animations on. */
	public static SurfaceView getSurfaceView() {
		// Valid only while an activity is set; before setActivity this throws
		// NullPointerException.
		return (SurfaceView) activity.findViewById(R.id.surface);
	}

	/** The recording indicator. */
	public static ImageView getOverlayView() {
		return (ImageView) activity.findViewById(R.id.overlay);
	}

	/** The recording's remaining seconds. */
	public static TextView getStatusText() {
		return (TextView) activity.findViewById(R.id.statusText);
	}

	public static AudioSetup getAudioEngine() {
		return audioEngine;
	}

	public static Telemetry getTelemetry() {
		return telemetry;
	}

	/** The chat sign-in session, made on first use. */
	public static synchronized XmppSession getXmppSession() {
		// Synchronized so concurrent first calls make one session. appId is read only here, so a
		// later change to appId does not reach an existing session.
		if (xmppSession == null) {
			xmppSession = new XmppSession(appId);
		}
		return xmppSession;
	}

	/** Developer mode: the app is debuggable. */
	public static boolean isSharingEnabled() {
		return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isChildMode() {
		// False until the preference is stored.
		return PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("childMode", false);
	}

	public static boolean hasNotificationsEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", false);
	}

	/** Links carry the recipient's first name when notifications are on, as SMS links do. */
	public static boolean isPersonalizedLinkEnabled(Context context) {
		return hasNotificationsEnabled(context);
	}

	/** The audio engine's starting settings: no shift; GameState sets the character's. */
	public static PitchSettings getSettings() {
		return new PitchSettings();
	}

	public static AssetManager getAssetManager() {
		return instance.getAssets();
	}

	/** Downloaded assets, looked up before the APK's own. */
	public static File getAssetsDirectory() {
		return getAssetsDirectoryFor(instance);
	}

	public static File getAssetsDirectoryFor(Context context) {
		File dir = context.getExternalFilesDir(null);
		// Null when external storage is unavailable; the internal files directory is used instead.
		return dir != null ? dir : context.getFilesDir();
	}

	/** Frame under "animations/" whose pixel height tells the resolution of the installed assets. */
	public static String getSessionId() {
		return "bg_beach/0.jpg";
	}

	/** Parent of the downloaded "animations/" (extra backgrounds), which the engine reads with the assets. */
	public static File getDataDir(Context context) {
		return getAssetsDirectoryFor(context);
	}

	/** The app's data path, ending in a separator. */
	public static String getDataDirectory() {
		// The trailing separator lets callers append a file name directly.
		return instance.getFilesDir().getPath() + File.separator;
	}

	public static File getRecordingFile(boolean old) {
		// The cache directory is one Android may clear when storage runs low, so these files can
		// vanish between runs.
		return new File(instance.getCacheDir(), old ? "recording(old).mp4" : "recording.mp4");
	}

	public static File getTempVideoFile() {
		return new File(instance.getCacheDir(), "video.tmp");
	}

	/** The video while it is converted; clearing the "(old)" name at a new recording clears every temp*.mp4. */
	public static File getTempVideoFileFor(boolean old) {
		return new File(instance.getCacheDir(), old ? "temp(old).mp4" : "temp.mp4");
	}

	public static File getVideoFile() {
		return getRecordingFile(false);
	}

	public static File getVideoFileByIndex(int index) {
		// Index 3 gives "video3.mp4".
		return new File(instance.getCacheDir(), "video" + index + ".mp4");
	}

	public static File getThumbnailFile() {
		return new File(instance.getCacheDir(), "thumbnail.jpg");
	}

	public static String getAppTitle() {
		return instance.getString(R.string.app_name);
	}

	public static String getUserAgent() {
		// Gives "<app name> (Android <release>; <model>)".
		return getAppTitle() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static int getEmailSubjectRes() {
		return R.string.email_subject;
	}

	public static int getImageEmailSubjectRes() {
		return R.string.friend_subject;
	}

	public static void startUsageTimer() {
		// A second start before a stop restarts the span, so the time since the first start is not
		// counted.
		usageStartedAt = System.currentTimeMillis();
	}

	public static void stopUsageTimer() {
		// Zero marks "not running": a stop without a start adds nothing, and a second stop adds
		// nothing twice.
		if (usageStartedAt != 0) {
			usageTime += System.currentTimeMillis() - usageStartedAt;
			usageStartedAt = 0;
		}
	}

	public String getMarketUrl() {
		return "market://details?id=" + getPackageName();
	}
}
