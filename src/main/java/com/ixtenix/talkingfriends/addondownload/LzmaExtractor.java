/*
 * Runs on the download thread: extract decompresses, then untars, checking after each buffer or
 * entry that the owner's downloadThread is still the given parent thread, so clearing that field
 * cancels the work. A progress monitor thread is started first, and its end is marked through
 * stopped and the -1 counters.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.os.Handler;
import android.util.Log;

import com.ixtenix.soundtouch.JSoundTouch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.tukaani.xz.LZMAInputStream;

/**
 * Unpacks X.tar.lzma into X.tar, then untars that into the target folder. The positions of both
 * steps go to JSoundTouch's counters, which the UnpackProgressMonitor polls.
 */
final class LzmaExtractor {
	final AbstractAddOnDownloader addOnDownloader;
	volatile boolean stopped;
	int unpackPercent;
	int untarPercent;

	LzmaExtractor(AbstractAddOnDownloader addOnDownloader) {
		this.addOnDownloader = addOnDownloader;
	}

	/** Returns 0 when done or when the download was given up, 1 on a read or write error. */
	int extract(String archivePath, String destDir, Handler handler, Thread parent) {
		new UnpackProgressMonitor(this, parent, handler).start();
		// Drops the five-character ".lzma" suffix, so "pack.tar.lzma" becomes "pack.tar", written
		// next to the archive.
		File tar = new File(archivePath.substring(0, archivePath.length() - 5));
		try {
			FileInputStream in = new FileInputStream(archivePath);
			OutputStream out = new FileOutputStream(tar);
			try {
				JSoundTouch.unpackTotal = in.getChannel().size();
				InputStream lzma = new LZMAInputStream(new BufferedInputStream(in, 0x1000));
				byte[] buffer = new byte[0x1000];
				int read;
				while ((read = lzma.read(buffer)) != -1 && addOnDownloader.downloadThread == parent) {
					out.write(buffer, 0, read);
					// Progress is the position in the compressed file, measured against the
					// compressed size set above.
					JSoundTouch.unpackPos = in.getChannel().position();
				}
			} finally {
				in.close();
				out.close();
			}
			File dir = new File(destDir).getCanonicalFile();
			JSoundTouch.untarTotal = tar.length();
			TarArchiveInputStream tis = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tar), 0x1000));
			try {
				TarArchiveEntry entry;
				while ((entry = tis.getNextTarEntry()) != null && addOnDownloader.downloadThread == parent) {
					File f = new File(dir, entry.getName()).getCanonicalFile();
					// Each entry's canonical path must lie under the canonical target folder plus
					// a separator, so a name like "../x" aborts the whole extraction with result
					// 1.
					if (!f.getPath().startsWith(dir.getPath() + File.separator))
						throw new IOException("Tar entry is outside of the target dir: " + entry.getName());
					if (entry.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					OutputStream fos = new FileOutputStream(f);
					try {
						IOUtils.copy(tis, fos);
					} finally {
						fos.close();
					}
					// Counts tar bytes read so far against the tar file length.
					JSoundTouch.untarPos = tis.getBytesRead();
				}
			} finally {
				tis.close();
			}
			return 0;
		} catch (IOException e) {
			Log.e(LzmaExtractor.class.getName(), "Cannot extract " + archivePath, e);
			return 1;
		} finally {
			// Runs on success, error and cancel alike, so the end is always marked for the
			// monitor.
			stopped = true;
			JSoundTouch.unpackPos = JSoundTouch.untarPos = -1;
		}
	}
}
