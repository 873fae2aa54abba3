package com.ralneria.zz;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the program in its host here, Robolectric (not a test; surefire runs it only when asked,
 * see the README): the stand-in server, ZZApplication from the manifest, RouterActivity as the
 * launcher starts it; after the app's own route it prints the screen shown, its texts, and a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver app = AppDriver.launch();
		System.out.println("stand-in server: " + AppDriver.server().url());
		Activity shown = app.run(Long.getLong("zz.startMillis", 3000));
		System.out.println("screen: " + shown.getClass().getName());
		for (String text : app.texts()) {
			System.out.println("  " + text);
		}
		System.out.println("picture: " + app.savePng(new File("target/start-screen.png")).getAbsolutePath());
	}
}
