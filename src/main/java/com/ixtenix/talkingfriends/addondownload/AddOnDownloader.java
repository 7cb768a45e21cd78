/*
 * Manages a queue of add-on downloads: enqueue filters out add-ons that are installed, already
 * queued or currently running, and starts an AddOnDownloadThread that calls download for each item
 * on a low-priority thread. download fetches the zip over HTTP, resuming a partial file, checks
 * free space, and unpacks the zip into the assets or animations directory. It then writes an empty
 * .sd marker file, and getInstallState treats that marker as proof of installation. Each item's
 * callbacks report start, progress, error, cancel and finish, and any failure cancels every
 * remaining queued item. A pause flag, set through the activity's event bus, decides whether the
 * completion notification is shown or removed.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.util.AndroidException;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.tomsmessengerfree.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Add on downloading manager.
 *
 */
public class AddOnDownloader implements EventListener {

	private static final String TAG = AddOnDownloader.class.getName();

	private MainProxy activity;

	private AddOnUrlBuilder addOnUrlResolver;

	private Notification notification;
	
	private NotificationManager notificationManager;
	
	protected long timestamp;
	
	/** Maximum progress */
	private int progressMax;
	
	/** Id of this notification */
	private int notificationId;

	/**
	 * Set from the constructor's appName argument; AddOnDownloadThread uses it as the completion
	 * notification title.
	 */
	String url;
	
	private int iconResId;
	
	/**
	 * Set by onEvent; when true at completion, a tappable notification is shown instead of the
	 * ongoing one being removed.
	 */
	private boolean paused;
	
	/** Thread that is downloading AddOns */
	private Thread downloadThread;

	/**
	 * True from the moment enqueue starts a worker until the worker drains the queue or clearQueue
	 * runs; enqueue starts a new thread only while it is false.
	 */
	boolean downloading = false;

	/**
	 * Together with currentItem, identifies the add-on download is working on, so enqueue can
	 * reject it and cancel(AddOn) can reach it after it has left the queue; reset to null when it
	 * finishes or is cancelled.
	 */
	private String currentAddOnId = null;

	private AddOnDownloadItem currentItem;

	/**
	 * Size multiplier used to determine if there is enough disk space.
	 */
	private int sizeMultiplier = 10;

	/**
	 * Pending items in FIFO order; enqueue and cancel read and change it on the caller's thread,
	 * and AddOnDownloadThread removes items from the front.
	 */
	LinkedList<AddOnDownloadItem> queue = new LinkedList<AddOnDownloadItem>();

	String startingMessage;
	
	String installedMessage;
	
	public AddOnDownloader(final MainProxy activity, final AddOnUrlBuilder addOnUrlResolver, final String appName, final int notificationId) {
		this.paused = false;
		this.activity = activity;
		this.addOnUrlResolver = addOnUrlResolver;
		this.url = appName;
		this.iconResId = R.drawable.icon;
		this.notificationId = notificationId;
		this.startingMessage = activity.getString(R.string.getting_addons);
		this.installedMessage = activity.getString(R.string.addons_installed);
		
		// Registers for the three event ids that onEvent handles; the notification manager is not
		// fetched here but lazily, by createNotification or cancelNotification.
		activity.getEventBus().addListener(-1, this);
		activity.getEventBus().addListener(-2, this);
		activity.getEventBus().addListener(-6, this);
	}

	@Override
	public final void onEvent(final int eventId, final Object data) {
		// Events -2 and -6 mark the downloader paused and -1 clears the flag; other ids are
		// ignored.
		switch (eventId) {
			case -6 :
			case -2 :
				paused = true;
				break;
				
			case -1 :
				paused = false;
				break;

			default:
				break;
		}
	}

	/**
	 * Builds baseDir/name and compares canonical paths, throwing IOException unless the result is
	 * baseDir itself or lies beneath it; for example, an entry named ../x resolves outside baseDir
	 * and is rejected.
	 */
	private static File resolveEntry(final File baseDir, final String name) throws IOException {
		File target = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry is outside of the target dir: " + name);
		}
		return target;
	}

	/**
	 * Animation add-ons go to the animations subfolder of the assets directory; all others go
	 * straight into the assets directory.
	 */
	private static File getDownloadDir(final boolean animations) {
		return animations ? new File(TalkingFriendsApplication.getAssetsDirectory(),
				"animations/") : TalkingFriendsApplication.getAssetsDirectory();
	}

	/**
	 * A marker for the current URL means installed; failing that, a marker for any older numbered
	 * version means updatable; otherwise not installed.
	 */
	public final AddOnInstallState getInstallState(final AddOn addon) {
		if (getMarkerFile(addon, null).exists()) {
			Log.d(TAG, addon.getId() + " is already installed!");
			return AddOnInstallState.INSTALLED;
		} else {
			if (getInstalledVersion(addon) > 0) {
				return AddOnInstallState.INSTALLED_BUT_UPDATABLE;
			}
		}
		return AddOnInstallState.NOT_INSTALLED;
	}

	/**
	 * getAnimationUrls must hold a number followed by .zip, such as 3.zip, or parseInt throws
	 * NumberFormatException. For 3 it checks markers for 3.zip, 2.zip and 1.zip in that order and
	 * returns the first one found; a current version of 1 or less returns 0 without checking.
	 */
	private int getInstalledVersion(final AddOn addon) {
		int curVer = Integer.parseInt(addon.getAnimationUrls().replace(".zip", ""));
		if (curVer > 1) {
			for (int i = curVer; i > 0; i--) {
				if (getMarkerFile(addon, i + ".zip").exists()) {
					Log.d(TAG, addon.getId() + " is already installed, but is version " + i
							+ " instead of " + curVer);
					return i;
				}
			}
		}

		return 0;
	}

	/**
	 * The marker name is the last path segment of the resolved animation URL plus .sd, e.g.
	 * .../pack/2.zip gives 2.zip.sd, stored in the same directory the zip is unpacked into.
	 */
	private File getMarkerFile(final AddOn addon, final String returnSubVal) {
		String animationUrl = addOnUrlResolver.animationUrl(addon, returnSubVal);
		String fileName = animationUrl.substring(animationUrl.lastIndexOf("/") + 1);

		return new File(getDownloadDir(addon.getVopt() == null), fileName + ".sd");
	}

	/**
	 * Returns false and deletes nothing when the current version's marker is absent; otherwise
	 * removes the folder named after the add-on id inside each first-level subdirectory of the
	 * download dir, then the marker.
	 */
	public final boolean deleteAddOn(final AddOn addon) {
		boolean isDeleted = true;

		File markerFile = getMarkerFile(addon, null);

		if (markerFile.exists()) {
			// delete all addon files and folders
			for (File root : getDownloadDir(addon.getVopt() == null).listFiles()) {
				if (root.isDirectory()) {
					File addonDir = new File(root, addon.getId());
					if (addonDir.exists()) {
						// The folder's direct children are deleted first because File.delete
						// removes a directory only when it is empty.
						for (File f : addonDir.listFiles()) {
							f.delete();
						}
						addonDir.delete();
					}
				}
			}

			// delete marker
			markerFile.delete();
			Log.d(TAG, addon.getId() + " marker deleted!");
		} else {
			isDeleted = false;
			Log.d(TAG, addon.getId() + " marker did not exist. Nothing deleted!");
		}

		return isDeleted;
	}

	
	/**
	 * Returns false without queuing when the add-on is installed, already queued with the same id,
	 * or currently downloading. An updatable add-on has its old-version marker deleted, so only
	 * the new marker counts after the download.
	 */
	public final boolean enqueue(final AddOnDownloadItem addOnDownloadItem) {
		AppLog.logDebug(getClass().getSimpleName() + ": enqueuing addon '"
			+ addOnDownloadItem.getAddOn().getDescription() + "'...");

		if (getInstallState(addOnDownloadItem.getAddOn()) == AddOnInstallState.INSTALLED) {
			AppLog.logWarning(getClass().getSimpleName() + ": Addon '"
				+ addOnDownloadItem.getAddOn().getDescription() + "' already installed!");
			return false;
		}

		for (AddOnDownloadItem item : queue) {
			if (item.getAddOn().getId().equals(addOnDownloadItem.getAddOn().getId())) {
				AppLog.logWarning(getClass().getSimpleName() + ": Addon '"
					+ addOnDownloadItem.getAddOn().getDescription()
					+ "' is already in AddOnDownloader queue!");
				return false;
			}
		}
		if (currentAddOnId != null && currentAddOnId.equals(addOnDownloadItem.getAddOn().getId())) {
			AppLog.logWarning(getClass().getSimpleName() + ": Addon '"
				+ addOnDownloadItem.getAddOn().getDescription() + "' is currently downloading!");
			return false;
		}
		if (getInstallState(addOnDownloadItem.getAddOn()) 
				== AddOnInstallState.INSTALLED_BUT_UPDATABLE) {
			AppLog.logWarning(getClass().getSimpleName() + ": Addon '"
				+ addOnDownloadItem.getAddOn().getDescription()
				+ "' is already installed but is old. Deleting its marker!");
			//delete marker of old file
			getMarkerFile(addOnDownloadItem.getAddOn(),  
					getInstalledVersion(addOnDownloadItem.getAddOn()) + ".zip").delete();
		}

		queue.add(addOnDownloadItem);

		// The queue is never empty right after the add, so only downloading decides this branch: a
		// running worker picks the item up, otherwise a new minimum-priority worker is started.
		if (!queue.isEmpty() && downloading) {
			AppLog.logDebug(getClass().getSimpleName()
				+ ": addon downloading queue already started, your addon will be downloaded when it gets it's turn");
		} else {
			downloading = true;
			downloadThread = new AddOnDownloadThread(this);
			downloadThread.setPriority(Thread.MIN_PRIORITY);
			downloadThread.start();
		}

		return true;
	}

	/**
	 * Every still-queued item gets onCancel before the queue is emptied; this runs after any
	 * download error, so one failure also stops the rest and lets the worker loop end.
	 */
	private void clearQueue() {
		for (AddOnDownloadItem item : queue) {
			item.onCancel();
		}
		downloading = false;
		currentAddOnId = null;
		queue.clear();
	}

	@SuppressWarnings("resource")
	boolean download(final AddOnDownloadItem addOnDownloadItem) {
		AppLog.logVerbose(getClass().getSimpleName() + ": downloading addon '"
			+ addOnDownloadItem.getAddOn().getDescription() + "'...");
		// Recorded before any work, so enqueue rejects duplicates and cancel(AddOn) can reach this
		// item.
		currentAddOnId = addOnDownloadItem.getAddOn().getId();
		currentItem = addOnDownloadItem;

		String animationUrl = addOnUrlResolver.animationUrl(addOnDownloadItem.getAddOn(), null);
		String fileName = animationUrl.substring(animationUrl.lastIndexOf("/") + 1);

		File destDir = getDownloadDir(addOnDownloadItem.getAddOn().getVopt() == null);
		final File markerFile = new File(destDir, fileName + ".sd");

		addOnDownloadItem.onStart();

		File incomingFile = new File(destDir, fileName);
		destDir.mkdirs();

		final int BUFFER_SIZE = 4096;
		long totalRead = 0;
		int previousProgress = 0;
		int read;

		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet get = new HttpGet(animationUrl);

			// An existing file is a partial earlier download, so only the bytes after its current
			// length are requested.
			if (incomingFile.exists()) {
				get.addHeader("Range", "bytes=" + incomingFile.length() + "-");
			}
			HttpResponse response = httpClient.execute(get);
			
			// A 416 reply means the requested range starts at or past the end, so the local file
			// is taken as complete and unpacking proceeds without reading a body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) { // zip file is up to date
				get.abort();
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
				|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				// A plain 200 carries the whole file, so any partial copy is dropped rather than
				// having a second full copy appended to it.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					incomingFile.delete();
				}
				
				double contentLength = 0;
				if (incomingFile.exists()) {
					contentLength = incomingFile.length();
				}
				// contentLength becomes the final size: bytes already on disk plus the bytes this
				// response will send.
				contentLength += response.getEntity().getContentLength();
				
				//enough space??
				StatFs stat = new StatFs(destDir.getAbsolutePath());
				double enoughDiskSpace = stat.getAvailableBlocks() * (double)stat.getBlockSize();
				// Requires free space of ten times the final size minus what is already on disk;
				// e.g. 1 MB on disk with 4 MB to come needs 5 MB x 10 - 1 MB = 49 MB free,
				// otherwise the item gets an AndroidException and the queue is cleared.
				if (enoughDiskSpace < (contentLength * sizeMultiplier - (incomingFile.exists() ? incomingFile.length() : 0))) {
					get.abort();
					addOnDownloadItem.onError(new AndroidException());
					clearQueue();
					return false;
				}

				
				final InputStream in = response.getEntity().getContent();
				final BufferedInputStream bis = new BufferedInputStream(in, BUFFER_SIZE);
				// Opened in append mode so that a 206 response extends the partial file.
				final FileOutputStream out = new FileOutputStream(incomingFile, true);
				final BufferedOutputStream bos = new BufferedOutputStream(out, BUFFER_SIZE);
				final byte[] buffer = new byte[BUFFER_SIZE];
				
				int currentProgress;
				// Progress counts bytes already on disk, so a resumed download starts at its
				// earlier percentage: 1,000,000 on disk of 5,000,000, plus 250,000 read, gives 25.
				totalRead = incomingFile.exists() ? incomingFile.length() : 0;
				while ((read = bis.read(buffer)) != -1) {
					// Checked for every chunk; when the item is finished, the request is aborted
					// and the partial file is kept for a later resume.
					if (addOnDownloadItem.isFinished()) {
						get.abort();
						currentAddOnId = null;
						return true;
					}
					out.write(buffer, 0, read);

					totalRead += read;
					currentProgress = (int) Math.round(100 * ((double) totalRead / contentLength));

					// Listeners are told only when the rounded percentage rises, so at most once
					// per percent.
					if (currentProgress > previousProgress) {
						previousProgress = currentProgress;
						addOnDownloadItem.onProgress(currentProgress, false);
					}
				}
				
				bos.close();
				out.close();
				bis.close();
				in.close();
			} else {
				get.abort();
				addOnDownloadItem.onError(new FileNotFoundException());
				clearQueue();
				return false;
			}
		} catch (Exception e) {
			addOnDownloadItem.onError(e);
			clearQueue();
			return false;
		}
			
		// Progress restarts for unpacking, which counts entries instead of bytes; onProgress(0,
		// true) marks the change of phase.
		totalRead = 0;
		previousProgress = 0;
			
		try {
			ZipFile file = new ZipFile(incomingFile);
			Enumeration<?> e = file.entries();
			
			int totalCount = file.size();
			addOnDownloadItem.onProgress(0, true);
			
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();

				if (entry.isDirectory()) {
					if (addOnDownloadItem.getAddOn().getVopt() == null) { // animation addons
						// For animation add-ons, a directory with exactly two path segments, e.g.
						// pack/id/, is the add-on's own folder: it is created if new, otherwise
						// its direct files are deleted before the new contents land.
						if (entry.getName().split("/").length == 2) { // if ID level
							File dir = resolveEntry(destDir, entry.getName());
							if (!dir.exists()) {
								dir.mkdir();
							} else { // cleanup (remove everything)
								Log.d(TAG, "Cleaning up old folder " + entry.getName());
								File[] files = dir.listFiles();
								for (File f : files) {
									f.delete();
								}
							}
						} else { // folder
							File dir = resolveEntry(destDir, entry.getName());
							if (!dir.exists()) {
								dir.mkdir();
							}
						}
					} else {
						// Directories of other add-ons are created with mkdir, so their parent
						// must already exist.
						resolveEntry(destDir, entry.getName()).mkdir();
					}
				} else {
					InputStream is = file.getInputStream(entry);

					// write the files to the disk
					FileOutputStream fos = new FileOutputStream(resolveEntry(destDir, entry.getName()
						+ (entry.getName().endsWith(".jpg") || entry.getName().endsWith(".png") 
								|| entry.getName().endsWith(".wav") ? 
											".sd" : "")));
					BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
					byte[] buffer = new byte[BUFFER_SIZE];

					while ((read = is.read(buffer)) != -1) {
						if (addOnDownloadItem.isFinished()) {
							currentAddOnId = null;
							return true;
						}
						fos.write(buffer, 0, read);
					}

					dest.close();
					fos.close();
					is.close();
					
					// Progress advances per file entry against file.size(), which also counts
					// directory entries; e.g. the 3rd file of 8 entries gives round(37.5) = 38.
					totalRead++;
					int currentProgress = (int) Math.round((double) totalRead / (double) totalCount * 100.0);
					if (currentProgress > previousProgress) {
						previousProgress = currentProgress;
						addOnDownloadItem.onProgress(currentProgress, true);
					}
				}
			}
			
			// Only after every entry is written is the zip removed and the empty marker created,
			// which is what getInstallState checks.
			file.close();
			incomingFile.delete();
			markerFile.createNewFile();
		} catch (Exception e) {
			// An unpack failure deletes the downloaded zip, so the next attempt downloads afresh,
			// and then cancels the rest of the queue.
			incomingFile.delete();
			addOnDownloadItem.onError(e);
			clearQueue();
			return false;
		}
		addOnDownloadItem.onFinish();
		currentAddOnId = null;
		return true;
	}
	
	/**
	 * Replaces the current notification with an ongoing one that uses the custom progress layout
	 * at 0 of 100; createNotification also ensures notificationManager is set.
	 */
	protected final void showDownloadNotification(final String message) {
		progressMax = 100;
		notification = createNotification(message, true);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView.setTextViewText(R.id.status_text, message);
		notification.contentView.setProgressBar(R.id.status_progress, progressMax, 0, false);
		notificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Shows notification after download is completed. If application is in background, simple notification will be
	 * shown. If not, the notification is cancelled.
	 * 
	 * @param title
	 *            title of notification
	 * @param message
	 *            message of notification
	 */
	protected final void showCompletedNotification(final String title, final String message) {
		if (!paused) {
			cancelNotification();
		} else {
			notification = createNotification(title, false);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(activity, title, message, notification.contentIntent);
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Create a notification that is shown in notification bar.
	 * 
	 * @param title
	 *            title of notification
	 * @param downloading
	 *            flag indicating if it is download or done notification
	 * @return Notification, with associated icons and data
	 */
	private Notification createNotification(final String title, final boolean downloading) {
		// Tapping either kind of notification reopens the activity's own class.
		Intent intent = new Intent(activity, activity.getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);

		Notification result;

		if (downloading) {
			result = new Notification(android.R.drawable.stat_sys_download, title,
					System.currentTimeMillis());
		} else {
			result = new Notification(iconResId, title, System.currentTimeMillis());
		}

		result.contentIntent = contentIntent;

		// Only download notifications get the custom RemoteViews layout that updateProgress writes
		// into; the completion notification uses setLatestEventInfo instead.
		if (downloading) {
			result.contentView = new RemoteViews(activity.getApplicationContext()
				.getPackageName(), R.layout.download_progress);
			result.contentView.setImageViewResource(R.id.status_icon, iconResId);
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return result;
	}
	
	/**
	 * Updates progressbar of this notification.
	 * 
	 * @param progress
	 *            current progress.
	 */
	protected final void updateProgress(final int progress) {
		// notification is set only by createNotification, which also sets notificationManager, so
		// the manager exists whenever the else branch runs; e.g. progress 45 with max 100 shows
		// 45%.
		if (notification == null) {
			AppLog.logWarning("updateNotificationBar(int currentProgress) -- notification==null");
		} else {
			notification.contentView.setProgressBar(R.id.status_progress, progressMax, progress,
					false);
			notification.contentView.setTextViewText(R.id.progress_text, Math.round(100.0 * progress
				/ progressMax)
				+ "%");
			notificationManager.notify(notificationId, notification);
		}
	}
	
	/**
	 * Cancels this notification by removing it from notification bar.
	 */
	private void cancelNotification() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(notificationId);
	}
	
	/**
	 * Stops the add-on's queued or running download; its listener gets onCancel.
	 */
	public final void cancel(final AddOn addon) {
		// Queued items are matched by object identity, not by id; the method returns right after
		// the removal, so the for-each loop never continues over the changed list.
		for (AddOnDownloadItem item : queue) {
			if (item.getAddOn() == addon) {
				queue.remove(item);
				item.onCancel();
				return;
			}
		}
		// If the add-on is not queued but is the running download, its item gets onCancel;
		// download stops at its next chunk only once that item's isFinished returns true.
		if (addon.getId().equals(currentAddOnId)) {
			currentItem.onCancel();
		}
	}

	/**
	 * Cancels notification.
	 */
	public final void cancel() {
		cancelNotification();
	}
}
