/*
 * Static helpers for copying files, picking collision-free names, loading assets, checking network
 * and root state, hex encoding and building a device identifier. Assets come first from a
 * directory on external storage and otherwise from the packaged assets. listAssets and openAsset
 * agree on the ".sd" suffix: listing strips it and opening tries it first. The identifier path
 * runs from getUdid, which caches a value in a hidden file, into getDeviceId2, which can fall back
 * to a time-seeded hash from sha1Hex.
 */
package com.ixtenix.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.storage.StorageState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Random;

public class SystemUtils {
	
	private static String TAG = SystemUtils.class.getName();
	
	/**
	 * Opening the destination with FileOutputStream truncates any existing content, and the whole
	 * source is transferred from position 0 in one transferFrom call. Both channels are closed in
	 * finally even when the copy throws.
	 */
	public static void copyFile(File sourceFile, File destinationFile) throws IOException {
		if (!destinationFile.exists()) {
			destinationFile.createNewFile();
		}
		FileChannel source = null;
		FileChannel destination = null;
		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destinationFile).getChannel();
			destination.transferFrom(source, 0, source.size());
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}
	
	/**
	 * Returns a File that does not yet exist by putting a number before the extension; at most the
	 * parent directory is created, never the file. The name must contain a '.', because
	 * lastIndexOf feeds substring directly.
	 */
	public static File uniqueFile(File destFile) {
		File destDir = destFile.getParentFile();
		String destFileName = destFile.getName();
		int count = 1;
		if (destFile.exists()) {
			if (destDir.exists()) {
				destDir = destFile.getParentFile();
				String destFileStr = destFile.getName();
				int destFileExt = destFileStr.lastIndexOf('.');
				String sufix = destFileStr.substring(destFileExt);
				String prefix = destFileStr.substring(0, destFileExt);
				int i = 2;
				File destFileNew;
				// Probes name(2).ext, name(3).ext and so on, leaving i one past the last probed
				// index. Example: with clip.mp4 and clip(2).mp4 present, clip(3).mp4 is free, i
				// ends at 4 and count becomes 3.
				do {
					destFileNew = new File(destDir, prefix + "(" + i + ")" + sufix);
					i++;
				} while (destFileNew.exists());
				count = i - 1;
			}
		}
		if (count != 1) {
			int destFileExt = destFileName.lastIndexOf('.');
			String sufix = destFileName.substring(destFileExt);
			String prefix = destFileName.substring(0, destFileExt) + "(" + count + ")";
			destFile = new File(destDir, prefix + sufix);
		}
		// mkdir creates only the last level, so a missing grandparent leaves the directory
		// uncreated.
		if (!destDir.exists()) {
			destDir.mkdir();
		}
		return destFile;
	}
	
	private static final Random RND = new Random();
	
	public static String[] listAssets(final File externalStorageDevDir,
			final AssetManager am, final String assetsDir) {
		return listAssetsFiltered(externalStorageDevDir, am, assetsDir, null);
	}
	
	/**
	 * Lists the external directory first, applying the filter and sorting. If it cannot be listed,
	 * falls back to the packaged assets, unfiltered and unsorted. An empty or failing fallback is
	 * logged and rethrown as RuntimeException.
	 */
	public static String[] listAssetsFiltered(final File externalStorageDevDir,
			final AssetManager am, final String assetsDir, FilenameFilter filter) {
		String[] assets = null;
		try {
			File filesDir = new File(externalStorageDevDir, assetsDir);
			assets = filesDir.list(filter);
			if(assets != null) {
				for (int i = 0; i < assets.length; ++i) {
					// Removes every ".sd" occurrence so the names match what openAsset expects.
					assets[i] = assets[i].replace(".sd", "");
				}
			}
			else {
				throw new RuntimeException(
						"Asset doesn't exist: " + filesDir.getAbsolutePath());
			}
			Arrays.sort(assets);
		} catch(final Exception e) {
			try {
				assets = am.list(assetsDir);	
				if(assets.length == 0) {
					throw new IOException(
							"No assets in internal storage for path: " + assetsDir);
				}
			} catch(final Exception e2) {
				Log.e(TAG, e2.getLocalizedMessage(), e2);
				throw new RuntimeException(e2);
			}
		}
		return assets;
	}
	
	/**
	 * Tries the name plus ".sd" on external storage, then the plain name there, then the packaged
	 * asset; only the last attempt can throw. The caller must close the returned stream.
	 */
	public static InputStream openAsset(final File externalStorageDevDir,
			final AssetManager am, final String assetName) throws IOException {
		InputStream ret;
		try {
			ret = new FileInputStream(
					new File(externalStorageDevDir, assetName + ".sd"));
		} catch(final Exception e) {
			try {
				ret = new FileInputStream(
						new File(externalStorageDevDir, assetName));
			} catch(final Exception e2) {
				ret = am.open(assetName);
			}
		}
		return ret;
	}
	
	/**
	 * False when there is no active network; true while it is connected or still connecting.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
		
	/**
	 * Returns the entry of vals closest either to scale directly or, after integer scaling by 2/3,
	 * to value. Ties keep the earlier entry, and an empty array returns scale. Example: value 100,
	 * scale 200, vals {120, 160}: 120 scores min(80, 20) = 20 and 160 scores min(40, 6) = 6, so
	 * 160 wins.
	 */
	public static int nearestValue(final int value, int scale, final int[] vals) {
		final int length = vals.length;
		if(length == 0) {
			return scale;
		}
		int result = vals[0];
		int dist = Integer.MAX_VALUE;
		for(int i=0; i<length; ++i) {
			final int val = vals[i];
			final int d0 = Math.abs(val - scale);
			final int d1 = Math.abs(val * 2 / 3 - value);
			final int d = Math.min(d0, d1);
			if(d<dist) {
				dist = d;
				result = val;
			}
		}
		return result;
	}
	
	/**
	 * Lowercase 40-character hex SHA-1 of the string's ISO-8859-1 bytes. Any exception yields an
	 * empty string, which getDeviceId2 rejects.
	 */
	public static String sha1Hex(final String str) {
		String sha1 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(str.getBytes("iso-8859-1"));
			byte[] hash = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// The mask drops sign-extension bits from the shifted byte. The loop then runs
				// twice, writing the high nibble and then the low nibble, so byte 0xa3 becomes
				// "a3".
				final int _l = (hash[i] >>> 4) & 0x0f;
				int _c = 0;
				int _1 = _l;
				while(true) {
					if (_1 >= 0 && _1 <= 9) {
						hexString.append((char)('0' + _1));
					} else {
						hexString.append((char)('a' + _1 - 10));
					}
					_1 = hash[i] & 0x0f;
					if(_c++>0) {
						break;
					}
				}
			}
			sha1 = hexString.toString();
		} catch (Exception ignore) {}
		return sha1;
	}
	
	/**
	 * When storage is mounted, reads the first line of Android/.udid and regenerates and rewrites
	 * it if the file is missing, blank or "null". On any I/O failure, or unmounted storage, a
	 * fresh getDeviceId2 value is returned unsaved. That value can differ between calls when it
	 * comes from the time-based stages.
	 */
	public static String getUdid(Context context) {
		String udid = null;
		if (StorageState.isMounted()) {
			File externalDir = Environment.getExternalStorageDirectory();
			File dir = new File(externalDir, "Android");
			File file = new File(dir, ".udid");
			if (file.exists()) { 
				try {
					DataInputStream dis = new DataInputStream(new FileInputStream(file));		
					udid = dis.readLine();
					dis.close();
					if (udid == null || udid.trim().equals("") || udid.equals("null")) {
						udid = getDeviceId2(context);
						DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));				
						dos.writeBytes(udid);
						dos.close();				
					}
				} catch (Exception e) {
					// silent
					udid = null;
				}
			} else {			
				dir.mkdirs();
				try {
					udid = getDeviceId2(context);
					DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));				
					dos.writeBytes(udid);
					dos.close();
				} catch (Exception e) {
					// silent
					udid = null;
				}
			}
		}
		if(udid == null) {
			udid = getDeviceId2(context);
		}
		return udid;
	}
	
	/**
	 * Tries the telephony device ID, then the Android ID, then SHA-1 of the build fingerprint plus
	 * the current millis, then a fixed prefix plus millis. Each stage rejects null, blank, "null"
	 * and specific placeholder values before moving on.
	 */
	private static String getDeviceId2(final Context context) {
		String udid = null;
		{
			// try to get IMEI
			final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			udid = tm.getDeviceId();
			if (udid == null || udid.trim().equals("") || udid.equals("000000000000000") || udid.equals("0") || udid.equals("null")) {
				// try to get android ID
				udid = getAndroidId(context);
				if (udid == null || udid.trim().equals("") || udid.equals("9774d56d682e549c") || udid.equals("null")) {
					udid = sha1Hex((Build.FINGERPRINT != null ? Build.FINGERPRINT : "") + System.currentTimeMillis());
					if (udid == null || udid.trim().equals("") || udid.equals("null")) {
						udid = "OUTFIT7" + System.currentTimeMillis();
					}
				}			
			}
		}
		return udid;
	}
	
	public static String getAndroidId(final Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public static String getAppVersion(final Context context) {
		String version = "";
		PackageManager pm = context.getPackageManager();
		try {
			version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {}
		return version;
	}
	
	/**
	 * True when an su binary exists at either of the two checked system paths.
	 */
	public static boolean isDeviceRooted() {
		  if((new File("/system/bin/su")).exists()) {
		    return true;
		  }
		  if((new File("/system/xbin/su")).exists())  {
		    return true;
		  }
		  return false;
		}
	
	public static boolean hasFileInAppDir(String fileName, boolean externalStorage) {
		// Joined by plain concatenation, so any path separator must come from the data directory
		// string or from fileName.
		String path = TalkingFriendsApplication.getDataDirectory() + fileName;
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Each byte, negative ones included, becomes two lowercase hex digits, so the output is twice
	 * the array length.
	 */
	public static String toHex(byte[] bytes) {
	    Formatter formatter = new Formatter();
	    int size = bytes.length;
	    for (int i = 0; i < size; i++) {
	        formatter.format("%02x", bytes[i]);
	    }
	    return formatter.toString();
	}

}
