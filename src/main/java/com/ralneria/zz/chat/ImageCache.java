package com.ralneria.zz.chat;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Chat picture thumbnails by file path, held in memory up to an eighth of the heap.
 */
public class ImageCache {
	private static final ImageCache INSTANCE = new ImageCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static ImageCache getInstance() {
		return INSTANCE;
	}

	public Bitmap get(String path) {
		return cache.get(path);
	}

	public void put(String path, Bitmap bitmap) {
		cache.put(path, bitmap);
	}
}
