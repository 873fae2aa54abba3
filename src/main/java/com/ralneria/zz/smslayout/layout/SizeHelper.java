package com.ralneria.zz.smslayout.layout;

import android.content.Context;

/**
 * Scales sizes given in pixels of a 640-pixel-wide design to the screen's width.
 */
public class SizeHelper {
	private static final float DESIGN_WIDTH = 640f;
	private static float sScale = 1f;

	public static void prepare(Context context) {
		sScale = context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
	}

	public static int fromPx(int px) {
		return (int) (px * sScale + 0.5f);
	}
}
