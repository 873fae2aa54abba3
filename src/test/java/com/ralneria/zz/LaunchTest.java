package com.ralneria.zz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: start the app and route to login or home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void withNoSignedInUserTheRouteEndsOnLoginOptionsAfter800ms() {
		AppDriver app = AppDriver.launch();
		assertTrue(app.run(700) instanceof RouterActivity);
		assertFalse(app.top().isFinishing());
		assertTrue(app.run(200) instanceof LoginOptionActivity);
		assertFalse(app.top().isFinishing());
	}
}
