package com.ralneria.zz.page.checkin.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.deque.LIFOLinkedBlockingDeque;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local picture files into the gallery's image views on a few worker threads, decoded at
 * about the size of a grid cell and kept in a memory cache. With Type.LIFO the most recently
 * requested pictures (the ones just scrolled to) load first.
 */
public final class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader sInstance;

	private final LruCache<String, Bitmap> mCache;
	private final ThreadPoolExecutor mPool;
	/** The latest path each view asked for; a finished load shows only if it still matches. */
	private final Map<ImageView, String> mViewPaths = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mPool = new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.SECONDS,
				type == Type.LIFO ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingDeque<Runnable>());
	}

	/**
	 * The loader is made once; later calls return it whatever they pass.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (sInstance == null) {
			sInstance = new ImageLoader(threadCount, type);
		}
		return sInstance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		mViewPaths.put(imageView, path);
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				if (!path.equals(mViewPaths.get(imageView))) {
					return;
				}
				final Bitmap bitmap = decode(path, Tool.getScreenW() / 3);
				if (bitmap == null) {
					return;
				}
				mCache.put(path, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(mViewPaths.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the file halving its size while both sides stay at least size pixels.
	 */
	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
