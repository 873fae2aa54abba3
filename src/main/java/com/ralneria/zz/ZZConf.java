package com.ralneria.zz;

import android.content.Context;

import java.io.File;

/**
 * Storage folders of the app, each ending in a separator. They sit under the app's external cache
 * folder (the internal cache when no external storage is mounted); ZZApplication sets them up and
 * creates them when the app starts.
 */
public final class ZZConf {

	public static String STORAGE_PATH_CAMERA;
	public static String STORAGE_PATH_IMAGE;
	public static String STORAGE_PATH_TREE;
	public static String STORAGE_PATH_APK;

	private ZZConf() {}

	static void init(Context context) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		STORAGE_PATH_CAMERA = dir(root, "camera");
		STORAGE_PATH_IMAGE = dir(root, "image");
		STORAGE_PATH_TREE = dir(root, "tree");
		STORAGE_PATH_APK = dir(root, "apk");
	}

	private static String dir(File root, String name) {
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
