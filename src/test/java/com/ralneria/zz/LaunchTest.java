/*
 * Checks the app's start-up and system-level behaviour: launcher routing, the splash promotion,
 * the update check and its download service, expired sessions and users, push registration, alarm
 * delivery, chat broadcasts and web banners. Every test starts with no signed-in user, and most
 * sign one up. Server data comes from AppDriver.server() seeds or from BackendServer statics.
 * Tests that change server state other tests can see remove promotions or reset the update info in
 * finally blocks, so later starts in the same JVM don't meet it.
 */
package com.ralneria.zz;

import static com.ralneria.zz.AccountTest.WAIT;
import static com.ralneria.zz.AccountTest.dialogTexts;
import static com.ralneria.zz.AppDriver.call;
import static com.ralneria.zz.AppDriver.find;
import static com.ralneria.zz.AppDriver.signUp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.PromoteActivity;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.Banner;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.events.payactivity.activity.PAYCommunityActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.alarm.ZZAlarmManager;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.localstore.FirstConfStore;
import com.ralneria.zz.localstore.MyInfoStore;
import com.umeng.message.UmengRegistrar;
import com.ralneria.zz.mine.setting.activity.SettingActivity;
import com.ralneria.zz.version.UpdateService;
import com.ralneria.zz.widget.dialog.AlarmClockDialog;
import com.ralneria.zz.widget.view.CarouselViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

/** Jobs 1-8 (Launch & system): routing, the splash promotion, update check, staying signed in, the push token, alarm ring, the message receiver, web pages. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();

	@Before
	public void noUserYet() {
		// Clears the stored user so routing begins as for a first start; the tests that need an
		// account call signUp themselves.
		AccountTest.forgetSignedInUser();
	}

	@Test
	public void withNoSignedInUserTheRouteEndsOnLoginOptionsAfter800ms() {
		AppDriver app = AppDriver.launch();
		// At 700 ms the router is still on top and not finishing; after 200 ms more, 900 ms in
		// all, the login options have replaced it, so the 800 ms route falls between the two
		// checks.
		assertTrue(app.run(700) instanceof RouterActivity);
		assertFalse(app.top().isFinishing());
		assertTrue(app.run(200) instanceof LoginOptionActivity);
		assertFalse(app.top().isFinishing());
	}

	/**
	 * A new user on a 360x740 dp phone, from the launcher by touch: the login options, then Home's four tabs and what
	 * each tab's banner button opens; on every screen each control is reached (a size, on the screen, nothing over it).
	 */
	@Test
	@Config(qualifiers = "w360dp-h740dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyControlFromTheStartIsReachedByTouchOnAPhone() {
		AppDriver app = AppDriver.launch();
		reached(app.runUntil(LoginOptionActivity.class, WAIT));
		// Signs in by touching the weibo login button, then checks the Home screen it leads to.
		AppDriver.touch(app.view(R.id.login_via_weibo));
		reached(app.runUntil(HomeActivity.class, WAIT));
		for (int tab : new int[] {R.id.rb_habit, R.id.rb_find, R.id.rb_message, R.id.rb_my}) {
			// Each tab is checked from a new launch, so one tab's banner screen doesn't stay on
			// top for the next tab.
			AppDriver home = AppDriver.launch();
			home.runUntil(HomeActivity.class, WAIT);
			home.click(tab);
			reached(home.top());
			home.click(R.id.banner_btn_right);
			// run returns the top activity after 1500 ms, which is the screen the banner's right
			// button opened.
			reached(home.run(1500));
		}
	}

	private static void reached(Activity screen) {
		// The expected value is an empty list, so a failure prints the unreachable controls,
		// labelled with the screen's class name.
		assertEquals(screen.getClass().getSimpleName(), new java.util.ArrayList<String>(),
				AppDriver.unreachable(screen.getWindow().getDecorView()));
	}

	@Test
	public void job1and2and8_signedInUserGoesHomeThenSeesThePromotionAndOpensItsWebPage() throws Exception {
		signUp("u");
		try {
			// Activity type 2 carries a link and a title: the promotion's button opens the web
			// view with both.
			AppDriver app = promotion(new JSONObject().put("activity_type", 2)
					.put("link_url", "http://www.app.example/promote/new-year.html").put("url_title", "新年活动"));
			app.click(R.id.bg_btn);
			assertTrue(app.runUntil(SimpleWebViewActivity.class, WAIT) instanceof SimpleWebViewActivity);
			assertTrue(app.texts().contains("新年活动"));
			WebView web = find(app.top().getWindow().getDecorView(), WebView.class);
			assertEquals("http://www.app.example/promote/new-year.html", shadowOf(web).getLastLoadedUrl());

			// shown once: the next start goes straight home
			AppDriver again = AppDriver.launch();
			// The second launch is on Home at 900 ms, just past the 800 ms route, so the promotion
			// is not shown again.
			assertTrue(again.run(900) instanceof HomeActivity);
		} finally {
			withdrawPromotions();
		}
	}

	@Test
	public void job2_thePromotedWaresStayOnTopWhenThePromotionsTimerRunsOut() throws Exception {
		signUp("u");
		// The wares record is seeded first, because the promotion needs its id.
		long wares = AppDriver.server().seed("Wares", "{'title_name':'晨读课','wares_price':9.9,'is_purchase':1,'remain_num':3,'is_show':1}").get("id").getAsLong();
		// Activity type 5 points at the wares; pressing the promotion must leave its pay community
		// screen on top.
		pressPromotion(new JSONObject().put("activity_type", 5).put("wares_id", wares), R.id.bg_btn, PAYCommunityActivity.class);
	}

	@Test
	public void job2_closingThePromotionOpensHomeOnce() throws Exception {
		signUp("u");
		pressPromotion(new JSONObject().put("activity_type", 2).put("link_url", "http://www.app.example/promote/spring.html"), R.id.bg_close, HomeActivity.class);
	}

	/** Presses a control of the shown promotion: the screen it opens stays on top once the promotion's 4.5 s go-home timer has passed. */
	private void pressPromotion(JSONObject promote, int control, Class<? extends Activity> opens) throws Exception {
		try {
			AppDriver app = promotion(promote);
			app.click(control);
			Activity shown = app.runUntil(opens, 3000);
			assertTrue(opens.isInstance(shown));
			// 5000 ms outlasts the 4.5 s timer; assertSame requires the same activity instance to
			// still be on top.
			app.run(5000);
			assertSame(shown, app.top());
		} finally {
			withdrawPromotions();
		}
	}

	/**
	 * Puts a promotion with a picture on the server and starts the app (signed in) until it shows it. The app saves
	 * the promotion off the main thread: it opens on this start when saved before the 800 ms route, else on the next.
	 */
	private static AppDriver promotion(JSONObject promotion) throws Exception {
		// Times are in seconds, and the window runs from 600 s ago to 3600 s ahead, so the
		// promotion is active during the test.
		long now = System.currentTimeMillis() / 1000;
		// The picture is seeded as a 40 × 60 PNG file, and its reference becomes the activity_pic
		// field.
		AppDriver.server().seed("promotions", promotion.put("begin_time", now - 600).put("end_time", now + 3600)
				.put("activity_pic", AppDriver.server().seedFile("promo.png", png(40, 60))).toString());
		AppDriver app = AppDriver.launch();
		// Waits until the app has saved the promotion JSON; whether this launch shows it depends
		// on whether the save beat the route.
		assertTrue(AppDriver.pumpUntil(() -> FirstConfStore.getPromoteJson() != null));
		// If the first launch missed it within 1 s, a second launch reads the saved promotion.
		if (!(app.runUntil(PromoteActivity.class, 1000) instanceof PromoteActivity)) {
			app = AppDriver.launch();
		}
		assertTrue(app.runUntil(PromoteActivity.class, 1000) instanceof PromoteActivity);
		return app;
	}

	@Test
	public void job8_aWebBannerOnTheHotFeedOpensItsPage() throws Exception {
		signUp("u");
		// the hot feed's header shows its banners with the popular habits: there is one
		call(l -> HabitAPI.createHabit("读书" + System.nanoTime() % 100000, l, "t"));
		String url = "http://www.app.example/banner/" + System.nanoTime() + ".html";
		// Banner type 2 opens banner_url in the web view; its URL contains nanoTime, so it is
		// unique for this run.
		AppDriver.server().seed("banners", new JSONObject().put("banner_pic", "").put("banner_type", 2).put("banner_url", url).put("url_title", "春季活动").toString());
		AppDriver app = AppDriver.launch();
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		app.click(R.id.rb_find);
		CarouselViewPager pager = find(app.top().getWindow().getDecorView(), CarouselViewPager.class);
		// Waits until the carousel's adapter holds this banner.
		assertTrue(app.runUntil(() -> banner(pager, url) >= 0, WAIT));
		// the user swipes to the banner and taps it (the carousel turns on by itself every 4 s)
		int mine = banner(pager, url), count = AppDriver.banners(pager).size();
		assertTrue(app.runUntil(() -> {
			if (pager.getCurrentItem() % count != mine) {
				// Jumps without animation to the same cycle's copy of the banner: with current
				// item 7, count 3 and mine 2, it sets 7 − 1 + 2 = 8, and 8 % 3 = 2. The next pass
				// then confirms the page.
				pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % count + mine, false);
				return false;
			}
			return AppDriver.carouselPage(pager) != null;
		}, WAIT));
		// Presses the carousel page that is showing, which is the banner's page.
		AppDriver.press(AppDriver.carouselPage(pager));
		assertTrue(app.runUntil(SimpleWebViewActivity.class, WAIT) instanceof SimpleWebViewActivity);
		WebView web = find(app.top().getWindow().getDecorView(), WebView.class);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	/** Where the carousel holds the banner of this URL, or -1. */
	private static int banner(CarouselViewPager pager, String url) {
		// Returns the first matching index; the index is modulo the list, not a pager position.
		List<Banner> banners = AppDriver.banners(pager);
		for (int i = 0; i < banners.size(); i++) {
			if (url.equals(banners.get(i).getBannerUrl())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void job3_updateCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
		signUp("u");
		byte[] apk = "not really an apk".getBytes("UTF-8");
		// Version code 100000 and name 9.9.9; the given bytes are served as the package content.
		BackendServer.setUpdate(100000, "9.9.9", "修复了一些问题", apk);
		try {
			AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
			app.click(R.id.setting_tv_rl_us).click(R.id.about_rl_version);
			// Waits for the update dialog that shows the release notes, then checks that it also
			// names the version.
			assertTrue(app.runUntil(() -> dialogTexts().contains("修复了一些问题"), WAIT));
			assertTrue(dialogTexts().toString().contains("9.9.9"));
			AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
			// The right button starts UpdateService; its intent is read back so the same intent
			// can build the service.
			Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

			// External storage is reported as mounted so the service writes the file.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
			// The saved name is built from the version name 9.9.9.
			File saved = new File(ZZConf.STORAGE_PATH_APK, "zhongzi9.9.9.apk");
			NotificationManager nm = (NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE);
			// the download arrives; a package not signed like the installed app is not offered for install
			assertTrue(app.runUntil(() -> String.valueOf(shadowOf(nm).getNotification(0) == null ? null
					: shadowOf(shadowOf(nm).getNotification(0)).getContentText()).equals(app.top().getString(R.string.download_update_failed)), WAIT));
			// The file holds exactly the served bytes, yet no install activity is started.
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// Version 0 and empty data reset the update info, so later tests are offered no
			// update.
			BackendServer.setUpdate(0, "", "", new byte[0]);
		}
	}

	@Test
	public void job3_theDownloadServiceRestartedWithoutItsIntentStopsInsteadOfCrashing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the system killed the app during a download and restarts the sticky service: with no intent
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// A null intent with start id 2; the service must stop itself.
		service.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void job3_aDownloadTheServerAnswersWithAnErrorShowsTheFailure() throws Exception {
		signUp("u");
		BackendServer.setUpdate(100000, "9.9.9", "修复了一些问题", new byte[0]);
		// The private static update field is changed through reflection, because setUpdate gives
		// no way to set a different package URL.
		java.lang.reflect.Field update = BackendServer.class.getDeclaredField("update");
		update.setAccessible(true);
		// the server no longer has the package: its download answers 404
		((com.google.gson.JsonObject) update.get(null)).addProperty("apkurl", "http://updates.example/uploads/zz9.9.9.apk");
		try {
			AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
			app.click(R.id.setting_tv_rl_us).click(R.id.about_rl_version);
			assertTrue(app.runUntil(() -> dialogTexts().contains("修复了一些问题"), WAIT));
			AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Robolectric.buildService(UpdateService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
			NotificationManager nm = (NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(app.runUntil(() -> String.valueOf(shadowOf(nm).getNotification(0) == null ? null
					: shadowOf(shadowOf(nm).getNotification(0)).getContentText()).equals(app.top().getString(R.string.download_update_failed)), WAIT));
		} finally {
			BackendServer.setUpdate(0, "", "", new byte[0]);
		}
	}

	@Test
	public void job4_aSessionTheServerNoLongerKnowsIsRenewedFromTheScreenThatMetIt() throws Exception {
		signUp("u");
		String habit = "早睡" + System.nanoTime() % 100000;
		call(l -> HabitAPI.createHabit(habit, l, "t"));
		// the server no longer knows this session (it expired)
		CookieStore.save("zz_token=0000");
		AppDriver app = AppDriver.launch();
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		// home's habit list is answered 10103: the app signs in again for a new session, and the list stays empty
		assertTrue(app.runUntil(() -> !"zz_token=0000".equals(CookieStore.get()), WAIT));
		// One more second, after which the list must still lack the habit from the first answer.
		app.run(1000);
		assertFalse(app.texts().contains(habit));
		// on the next start the list comes
		AppDriver again = AppDriver.launch();
		assertTrue(again.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		assertTrue(again.runUntil(() -> again.texts().contains(habit), WAIT));
	}

	@Test
	public void job4_aUserTheServerNoLongerKnowsIsSignedOutAndTheAppStartsOver() throws Exception {
		signUp("u");
		// Saves a user id the server does not know, together with a dead token.
		ZZUser.saveMe(new ZZUser(new JSONObject().put("id", 987654321).put("nickname", "已注销")));
		CookieStore.save("zz_token=0000");
		// Parsing the server's answer to this request triggers the sign-out.
		UserAPI.oParse(call(l -> HabitAPI.createHabit("早睡", l, "t")), "habit");
		// The stored user is cleared, and the app starts RouterActivity to begin again.
		assertTrue(AppDriver.pumpUntil(() -> MyInfoStore.getMe() == null));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RouterActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void job5_homeRegistersThePushDeviceTokenForTheUser() throws Exception {
		signUp("u");
		long id = ZZUser.getMe().getId();
		AppDriver app = AppDriver.launch();
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		// Waits until Home has stored this user's id before asking the server.
		assertTrue(app.runUntil(() -> MyInfoStore.getMeId() == id, WAIT));
		JSONObject user = new JSONObject(call(l -> UserAPI.getUserInfo(id, l, "t"))).getJSONObject("data").getJSONObject("user");
		// The server's device_no must equal the registration id the push SDK gives the app.
		assertEquals(UmengRegistrar.getRegistrationId(app.top()), user.getString("device_no"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void job6_aHabitReminderRingsTheAlarmClockScreen() throws Exception {
		signUp("u");
		String habit = "喝水" + System.nanoTime() % 100000;
		// The habit id is read from data.habit.habit_id.
		long id = new JSONObject(call(l -> HabitAPI.createHabit(habit, l, "t"))).getJSONObject("data").getJSONObject("habit").getLong("habit_id");
		// 7 × 60 + 30 = 450 minutes after midnight, so 07:30.
		call(l -> HabitAPI.setAlarm(id, 7 * 60 + 30, "起床先喝一杯", 0, "1111111", 1, 1, l, "t"));

		List<MyHabit> habits = (List<MyHabit>) HabitAPI.parseMyHabits(call(l -> HabitAPI.getHabitList(l, "t"))).mData;
		AppDriver app = AppDriver.launch();
		// as the reminder page does after saving a reminder
		ZZAlarmManager.refreshAlarms(app.top(), habits);
		AlarmManager am = (AlarmManager) app.top().getSystemService(Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		java.util.Calendar at = java.util.Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// Converts the trigger time back to minutes of the day: 7 × 60 + 30 = 450.
		assertEquals(7 * 60 + 30, at.get(java.util.Calendar.HOUR_OF_DAY) * 60 + at.get(java.util.Calendar.MINUTE));
		// Fires the alarm's PendingIntent as the system would at that time.
		alarm.operation.send();
		assertTrue(app.runUntil(AlarmClockDialog.class, WAIT) instanceof AlarmClockDialog);
		assertEquals(habit, ((TextView) app.view(R.id.title_text)).getText().toString());
		assertEquals("起床先喝一杯", ((TextView) app.view(R.id.remark)).getText().toString());
		// The left button closes the alarm screen.
		app.click(R.id.btn_left);
		assertTrue(app.top().isFinishing());
	}

	@Test
	public void job7_aNewChatMessageBroadcastMarksTheMessagesTab() {
		signUp("u");
		AppDriver app = AppDriver.launch();
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		app.run(300);
		RadioButton messages = app.view(R.id.rb_message);
		// Index 2 of getCompoundDrawables is the right-hand drawable: none before the broadcast,
		// one after it.
		assertNull(messages.getCompoundDrawables()[2]);
		// An ordered broadcast with the chat manager's new-message action, as a new message would
		// send.
		app.top().sendOrderedBroadcast(new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction()), null);
		app.run(200);
		assertNotNull(messages.getCompoundDrawables()[2]);
	}

	/** Takes the promotions off the shared stand-in server, so later starts in this JVM are not sent to them. */
	@SuppressWarnings("unchecked")
	static void withdrawPromotions() throws Exception {
		// The private db map is reached through reflection; removing its promotions list takes
		// every seeded promotion off the server at once.
		java.lang.reflect.Field db = BackendServer.class.getDeclaredField("db");
		db.setAccessible(true);
		// Locks on the server object while removing the list.
		synchronized (AppDriver.server()) {
			((java.util.Map<String, List<?>>) db.get(AppDriver.server())).remove("promotions");
		}
	}

	/** A small PNG picture. */
	static byte[] png(int w, int h) throws Exception {
		// A w × h RGB image left black, encoded by ImageIO into PNG bytes.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
