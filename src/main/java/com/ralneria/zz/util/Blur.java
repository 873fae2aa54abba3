package com.ralneria.zz.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Software blur: two box-blur passes (horizontal, then vertical) of the given radius over a copy
 * of the bitmap.
 */
public final class Blur {

	private Blur() {}

	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxBlur(pixels, tmp, w, h, radius, 1, w);
		boxBlur(tmp, pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its radius neighbours along one direction. lines lines of length
	 * len; step moves along a line, lineStep from one line to the next.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0, count = 0;
			for (int i = -radius; i < len; i++) {
				int add = i + radius;
				if (add < len) {
					int p = in[base + add * step];
					a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
				int remove = i - radius - 1;
				if (remove >= 0) {
					int p = in[base + remove * step];
					a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
					count--;
				}
				if (i >= 0) {
					out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
				}
			}
		}
	}
}
