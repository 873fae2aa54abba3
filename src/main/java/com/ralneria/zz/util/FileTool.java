package com.ralneria.zz.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File helpers: media scanning, folder sizes, cache trimming.
 */
public final class FileTool {

	private FileTool() {}

	/**
	 * Asks the media scanner to add the file (or folder) at path, so it shows in the gallery.
	 */
	public static void requestScanFileForAdd(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/**
	 * Size of all files under the folder, in whole MB.
	 */
	public static long getFolderSize(File folder) {
		return bytes(folder) / (1024 * 1024);
	}

	private static long bytes(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long total = 0;
		for (File child : children) {
			total += bytes(child);
		}
		return total;
	}

	/**
	 * Deletes the count least recently modified files of the folder (all of them when it holds
	 * fewer).
	 */
	public static void deleteEarliestFile(String folder, int count) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		for (int i = 0; i < files.length && i < count; i++) {
			files[i].delete();
		}
	}
}
