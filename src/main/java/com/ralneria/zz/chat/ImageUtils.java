package com.ralneria.zz.chat;

import com.ralneria.zz.ZZApplication;

import java.io.File;

/**
 * Where chat pictures are kept on the device: under MessageAdapter2.IMAGE_DIR, by file name, with
 * the thumbnail beside the picture as "th" + name.
 */
public class ImageUtils {
	public static String getImagePath(String remoteUrl) {
		return new File(imageDir(), fileName(remoteUrl)).getAbsolutePath();
	}

	public static String getThumbnailImagePath(String path) {
		return new File(imageDir(), "th" + fileName(path)).getAbsolutePath();
	}

	private static File imageDir() {
		return new File(ZZApplication.getContext().getFilesDir(), MessageAdapter2.IMAGE_DIR);
	}

	private static String fileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
