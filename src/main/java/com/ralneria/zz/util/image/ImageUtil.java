package com.ralneria.zz.util.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.ralneria.zz.networks.OkHttpStack;
import com.ralneria.zz.util.ZZTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Bitmap helpers: reading and writing picture files, downloading, rotating and clipping.
 */
public final class ImageUtil {

	/**
	 * Target size in pixels of a clipped picture.
	 */
	public static class ClipRect {
		public int w;
		public int h;

		public ClipRect(int w, int h) {
			this.w = w;
			this.h = h;
		}
	}

	private ImageUtil() {}

	/**
	 * Writes the bitmap as PNG, or as JPEG at quality 100 when jpeg is set.
	 */
	public static void storeBitmap(String path, Bitmap bmp, boolean jpeg) {
		storeBitmap(path, bmp, jpeg, 100);
	}

	public static void storeBitmap(String path, Bitmap bmp, boolean jpeg, int quality) {
		if (bmp == null) {
			return;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Rotation in degrees (0, 90, 180 or 270) recorded in the picture's EXIF orientation.
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bmp) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Reads a picture file; null when it does not exist. With a ClipRect the file is decoded at a
	 * reduced size that still covers the rect, then clipped to it.
	 */
	public static Bitmap loadBitmap(String path, ClipRect cr) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		if (cr == null) {
			return BitmapFactory.decodeFile(path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (cr.w > 0 && cr.h > 0 && opts.outWidth / (sample * 2) >= cr.w && opts.outHeight / (sample * 2) >= cr.h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		return bmp == null ? null : clipBmp(bmp, cr);
	}

	/**
	 * Downloads and decodes a picture; null when the download or the decoding fails.
	 */
	public static Bitmap loadBitmapFromUrl(String url) {
		InputStream in = null;
		try {
			in = new URL(OkHttpStack.rewrite(url)).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Downloads url into dir, named by the url's MD5 plus suffix, and returns the file's path.
	 */
	public static String getFileFromURI(String url, String suffix, String dir) throws IOException {
		File file = new File(dir, ZZTool.md5(url) + suffix);
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(OkHttpStack.rewrite(url)).openStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			close(in);
			close(out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Scales the bitmap to cover the rect and cuts out its centre at exactly w x h.
	 */
	public static Bitmap clipBmp(Bitmap bmp, ClipRect cr) {
		if (cr.w <= 0 || cr.h <= 0 || (bmp.getWidth() == cr.w && bmp.getHeight() == cr.h)) {
			return bmp;
		}
		float scale = Math.max((float) cr.w / bmp.getWidth(), (float) cr.h / bmp.getHeight());
		Bitmap out = Bitmap.createBitmap(cr.w, cr.h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.translate((cr.w - bmp.getWidth() * scale) / 2, (cr.h - bmp.getHeight() * scale) / 2);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * The centred square of the bitmap, clipped to a circle.
	 */
	public static Bitmap clipToRoundBitmap(Bitmap bmp, boolean recycleSource) {
		int size = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap square = clipBmp(bmp, new ClipRect(size, size));
		Bitmap out = clipToCornerBitmap(square, square != bmp, size / 2);
		if (recycleSource && bmp != out) {
			bmp.recycle();
		}
		return out;
	}

	public static Bitmap getRoundedBitmap(Bitmap bmp) {
		return clipToRoundBitmap(bmp, false);
	}

	/**
	 * The bitmap with its corners rounded to radius pixels.
	 */
	public static Bitmap clipToCornerBitmap(Bitmap bmp, boolean recycleSource, int radius) {
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), radius, radius, paint);
		if (recycleSource) {
			bmp.recycle();
		}
		return out;
	}

	public static Drawable clipToCornerDrawable(Context context, int resId, boolean recycleSource, int radius) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		return new BitmapDrawable(context.getResources(), clipToCornerBitmap(bmp, recycleSource, radius));
	}

	/**
	 * Memory the system still has available, in MB.
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem / (1024 * 1024);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
