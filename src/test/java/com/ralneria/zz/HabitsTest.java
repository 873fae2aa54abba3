/*
 * Drives the habit screens of the app from end to end under Robolectric. Each test creates data
 * through the app's API classes or the server's seed call, launches the app through AppDriver, and
 * touches views. It then checks what the screen shows and what the server returns as the user's
 * habits. A new account is signed up before each test, and a numeric tag is appended to every
 * habit name so names left by earlier runs on the same server don't match. The private helpers
 * wrap gestures such as clicking by text, long pressing and picking from dialogs. Each helper lets
 * the main looper run for a fixed or bounded time, because server answers arrive in real time.
 */
package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralneria.zz.activity.HabitDarenActivity;
import com.ralneria.zz.activity.HabitHotFeedsActivity;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.LifeStyleActivity;
import com.ralneria.zz.activity.MindDetailActivity;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.activity.habit.JoinHabitPagerActivity;
import com.ralneria.zz.activity.habit.ReminderActivity;
import com.ralneria.zz.activity.habit.ReminderSetActivity;
import com.ralneria.zz.activity.habit.SearchHabitActivity;
import com.ralneria.zz.activity.habit.SetHabitPrivacyActivity;
import com.ralneria.zz.activity.habit.SortHabitActivity;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.api.ChoiceNoteAPI;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.ZZUser;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 20-30 (habits): list, categories, search/create, community/join, reminders, privacy, sort/quit, hold/wake, experts, lifestyle, hot feeds. */
@RunWith(RobolectricTestRunner.class)
public class HabitsTest {
	/**
	 * AppDriver's session rule wraps every test here; what it prepares and tears down is defined
	 * in AppDriver.
	 */
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();
	/**
	 * The account signed up before the test; job28 reads its nickname before switching to another
	 * account.
	 */
	private ZZUser me;
	/**
	 * nanoTime modulo 100000 gives 0 to 99999, so a nanoTime ending in 67891 gives the tag
	 * "67891"; one tag serves every name within a test instance.
	 */
	private final String tag = String.valueOf(System.nanoTime() % 100000);

	/** A fresh account, signed in. */
	@Before
	public void signIn() throws Exception {
		// Reassigns me; job28 and job29 call this again in mid-test to act as a second or further
		// new account.
		me = AppDriver.signUp("习惯君");
	}

	/** Creates (and so joins) a habit through the app's HabitAPI. */
	private long newHabit(String name) {
		// call blocks until the listener receives the server's answer and returns it as raw JSON
		// text.
		String json = call(l -> HabitAPI.createHabit(name, l, "t"));
		// The id is read with optLong, so an answer without an id yields 0 instead of throwing.
		return ((JSONObject) HabitAPI.oParse(json, "habit").mData).optLong("id");
	}

	/** Clicks the view on screen showing the text (or its clickable parent). */
	private static void clickText(AppDriver app, String text) {
		View v = AppDriver.withText(app.top().getWindow().getDecorView(), text);
		assertTrue("no view shows " + text + " in " + app.texts(), v != null);
		// Climbs to the nearest clickable ancestor but stops below an AdapterView, so a list row
		// is pressed as itself and the list's own item handling runs.
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AppDriver.press(v);
		// Gives the click 300 ms of looper time to open its screen or start its request.
		app.run(300);
	}

	/** Lets the app run, drawing its screen as a device does each frame (a pager turns to a tab's page only as it is drawn), until the condition holds. */
	private static boolean drawnUntil(AppDriver app, BooleanSupplier done, long millis) {
		View root = app.top().getWindow().getDecorView();
		// The bitmap matches the decor view's size, so the view must already be laid out;
		// Bitmap.createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// One frame per 50 ms, so a 3000 ms limit allows at most 60 draws; the condition is
		// checked before each one.
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
			root.draw(canvas);
			app.run(50);
		}
		// Returns the final state of the condition; job23 ignores the result and lets the
		// following clickText assertion report a failure.
		return done.getAsBoolean();
	}

	/** Holds a finger on the habit row showing the name until the long-touch menu opens. */
	private static void longPress(AppDriver app, String name) {
		app.runUntil(() -> AppDriver.withText(app.top().getWindow().getDecorView(), name) != null, 4000);
		View v = AppDriver.withText(app.top().getWindow().getDecorView(), name);
		assertTrue("no row " + name + " in " + app.texts(), v != null);
		// Moves up to the row that is the AdapterView's direct child, because the long-touch
		// handling belongs to the row in the list.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		long t = SystemClock.uptimeMillis();
		// The down event is placed at the row's centre, in the row's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		// 700 ms of looper time between down and up is longer than the platform's default 500 ms
		// long-press timeout, so the menu opens before the finger lifts.
		app.run(700);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** Picks an entry of the list dialog shown, by its text. */
	private static void dialogItem(AppDriver app, String text) {
		// The most recently shown dialog, which is the menu the long press just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		View v = AppDriver.withText(d.getWindow().getDecorView(), text);
		assertTrue("dialog lacks " + text, v != null);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AppDriver.press(v);
		app.run(300);
	}

	private static void dialogButton(AppDriver app, int id) {
		// Presses a dialog button by its id and allows 500 ms, enough for a request the button may
		// start.
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(id));
		app.run(500);
	}

	/** The alarms set with AlarmManager, as "HH:mm". */
	private static List<String> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<String> out = new ArrayList<String>();
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// Formatted in the default time zone, so a reminder set for 7:30 local time reads
			// "07:30".
			out.add(new SimpleDateFormat("HH:mm").format(new Date(a.getTriggerAtMs())));
		}
		return out;
	}

	/** Lets the app run until it shows the toast (the server answers in real time). */
	private static void expectToast(AppDriver app, String text) {
		// Waits up to 4 s for the toast. The assertion that follows gives a readable failure, and
		// the reset stops a later call from matching this old toast.
		app.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 4000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	private static void expectTop(AppDriver app, Class<? extends Activity> screen) {
		// runUntil returns the top activity after waiting up to 4 s; on failure, the message names
		// the activity that was on top instead.
		assertTrue(app.top().toString(), screen.isInstance(app.runUntil(screen, 4000)));
	}

	private static String[] menu(AppDriver app, int array) {
		// Reads the array from the top activity's resources, so callers pick a menu entry by its
		// position in the array the dialog was built from.
		return app.top().getResources().getStringArray(array);
	}

	/** My habits as the server keeps them. */
	private static String myHabits() {
		// Fetches the list from the server on every call; the tests search its raw JSON text with
		// contains and indexOf.
		return call(l -> HabitAPI.getHabitList(l, "t"));
	}

	/** Goes back screen by screen (as the back key does) until the screen shows. */
	private static void backTo(AppDriver app, Class<? extends Activity> screen) {
		while (!screen.isInstance(app.top())) {
			app.back();
		}
	}

	private AppDriver home() {
		// Launches from the launcher; the 300 ms after Home appears lets its first habit request
		// start.
		AppDriver app = AppDriver.launch();
		expectTop(app, HomeActivity.class);
		app.run(300);
		return app;
	}

	@Test
	public void job20_seeMyHabitList() {
		// Two habits are created before launch, so Home's first load returns both.
		newHabit("早起" + tag);
		newHabit("读书" + tag);
		AppDriver app = home();
		// Waits for the second habit's name, then checks both names.
		app.runUntil(() -> app.texts().contains("读书" + tag), 3000);
		assertTrue(app.texts().toString(), app.texts().contains("早起" + tag));
		assertTrue(app.texts().contains("读书" + tag));
	}

	@Test
	public void job21_browseHabitsByCategory() {
		// The seeded habit carries classify_id 3, and the test expects to find it under the sport
		// tab of the join pager.
		AppDriver.server().seed("habits", "{\"name\":\"跑步" + tag + "\",\"classify_id\":3,\"description\":\"\",\"logo_url\":\"\"}");
		AppDriver app = home();
		app.click(R.id.banner_btn_right);
		expectTop(app, JoinHabitPagerActivity.class);
		clickText(app, app.top().getString(R.string.page_addhabit_sport));
		app.runUntil(() -> app.texts().contains("跑步" + tag), 3000);
		assertTrue(app.texts().toString(), app.texts().contains("跑步" + tag));
	}

	@Test
	public void job22_searchAHabitAndCreateANewOne() {
		AppDriver.server().seed("habits", "{\"name\":\"冥想" + tag + "\",\"classify_id\":6,\"description\":\"\",\"logo_url\":\"\"}");
		AppDriver app = home();
		app.click(R.id.banner_btn_right);
		app.click(R.id.search_edittext);
		expectTop(app, SearchHabitActivity.class);
		app.type(R.id.search_edittext, "冥想");
		// A search for the prefix alone must list the seeded habit, whose name is that prefix plus
		// the tag.
		app.runUntil(() -> app.texts().contains("冥想" + tag), 3000);
		assertTrue(app.texts().toString(), app.texts().contains("冥想" + tag));

		app.type(R.id.search_edittext, "冥想新" + tag);
		// The longer new name no longer matches the seeded habit; the test waits for it to
		// disappear before pressing the add row.
		app.runUntil(() -> !app.texts().contains("冥想" + tag), 3000);
		app.click(R.id.rl_add_habits);
		expectTop(app, ReminderSetActivity.class);
		// Opening the reminder page is not enough; the server must also list the new habit.
		assertTrue(myHabits().contains("冥想新" + tag));
	}

	/** Replacing a long Latin name with a shorter but over-long Chinese one cuts it to 10 characters instead of crashing. */
	@Test
	public void job22_replaceALongNameWithAShorterOverlongOne() {
		AppDriver app = home();
		app.click(R.id.banner_btn_right);
		app.click(R.id.search_edittext);
		expectTop(app, SearchHabitActivity.class);
		// Twenty Latin letters are typed first, then replaced by eleven Chinese characters.
		app.type(R.id.search_edittext, "abcdefghijklmnopqrst");
		app.type(R.id.search_edittext, "一二三四五六七八九十百");
		app.run(300);
		// Only the first ten of the eleven characters remain.
		assertEquals("一二三四五六七八九十", ((android.widget.TextView) app.view(R.id.search_edittext)).getText().toString());
	}

	/** Once the reminder guide is switched off, a new habit is announced as created, not as failed. */
	@Test
	public void job22_createAHabitAfterTheReminderGuideIsOff() {
		AppDriver app = home();
		app.click(R.id.banner_btn_right);
		app.click(R.id.search_edittext);
		app.type(R.id.search_edittext, "散步" + tag);
		app.runUntil(() -> app.view(R.id.rl_add_habits).getVisibility() == View.VISIBLE, 3000);
		app.click(R.id.rl_add_habits);
		expectTop(app, ReminderSetActivity.class);
		// Turns the reminder guide off on the reminder set page and saves with the banner's right
		// button before going back.
		app.click(R.id.set_view_show);
		app.click(R.id.banner_btn_right);
		backTo(app, HomeActivity.class);

		app.click(R.id.banner_btn_right);
		app.click(R.id.search_edittext);
		expectTop(app, SearchHabitActivity.class);
		app.type(R.id.search_edittext, "游泳" + tag);
		app.runUntil(() -> app.view(R.id.rl_add_habits).getVisibility() == View.VISIBLE, 3000);
		// Clears earlier toasts so expectToast can only match one raised by this creation.
		ShadowToast.reset();
		app.click(R.id.rl_add_habits);
		expectToast(app, "习惯创建成功");
		assertTrue(myHabits().contains("游泳" + tag));
	}

	@Test
	public void job23_viewAHabitCommunityAndJoinIt() {
		AppDriver.server().seed("habits", "{\"name\":\"喝水" + tag + "\",\"classify_id\":2,\"description\":\"\",\"logo_url\":\"\"}");
		AppDriver app = home();
		app.click(R.id.banner_btn_right);
		clickText(app, app.top().getString(R.string.page_addhabit_health));
		// A pager turns to the health page only while it is drawn, so the loop draws frames until
		// the row is listed and actually has visible area on screen.
		drawnUntil(app, () -> app.texts().contains("喝水" + tag) && AppDriver.withText(app.top().getWindow().getDecorView(), "喝水" + tag).getGlobalVisibleRect(new Rect()), 3000);
		clickText(app, "喝水" + tag);
		expectTop(app, CommunityActivity.class);
		app.click(R.id.btn_join_habit);
		// The join toast comes first; after it, the app moves on to the reminder set page.
		expectToast(app, app.top().getString(R.string.join_success));
		expectTop(app, ReminderSetActivity.class);
		assertTrue(myHabits().contains("喝水" + tag));
	}

	@Test
	public void job24_setChangeAndCancelAReminder() {
		newHabit("跑步" + tag);
		AppDriver app = home();
		longPress(app, "跑步" + tag);
		// Entry 0 of the add menu is used while the habit has no reminder.
		dialogItem(app, menu(app, R.array.habit_op_option_add)[0]);
		expectTop(app, ReminderActivity.class);
		app.click(R.id.msgset_reminder_remark_today);
		((NumberPicker) app.view(R.id.time_picker_hour)).setValue(7);
		((NumberPicker) app.view(R.id.time_picker_minute)).setValue(30);
		app.click(R.id.banner_btn_right);
		expectToast(app, app.top().getString(R.string.set_reminder_succ));
		// The single alarm is at 07:30, and the server stores remind_time 450, the minutes since
		// midnight: 7 × 60 + 30.
		assertEquals(Arrays.asList("07:30"), alarms());
		assertTrue(myHabits().contains("\"remind_time\":\"450\""));

		// the menu now offers to change it
		backTo(app, HomeActivity.class);
		longPress(app, "跑步" + tag);
		// With a reminder set, the long-touch menu is built from the change array instead, and
		// entry 0 reopens the reminder page.
		dialogItem(app, menu(app, R.array.habit_op_option_change)[0]);
		((NumberPicker) app.view(R.id.time_picker_hour)).setValue(21);
		app.click(R.id.banner_btn_right);
		expectToast(app, app.top().getString(R.string.set_reminder_succ));
		// Only the hour was changed to 21, so the minute stays 30 and the alarm moves to 21:30.
		assertEquals(Arrays.asList("21:30"), alarms());

		backTo(app, HomeActivity.class);
		longPress(app, "跑步" + tag);
		dialogItem(app, menu(app, R.array.habit_op_option_change)[0]);
		// Pressing the remark-today control again turns the reminder off, so saving deletes it: no
		// alarm remains and the server stores no remind_time.
		app.click(R.id.msgset_reminder_remark_today);
		app.click(R.id.banner_btn_right);
		expectToast(app, app.top().getString(R.string.delete_reminder_succ));
		assertTrue(alarms().isEmpty());
		assertFalse(myHabits().contains("remind_time"));
	}

	@Test
	public void job25_setAHabitsPrivacy() {
		newHabit("日记" + tag);
		AppDriver app = home();
		longPress(app, "日记" + tag);
		// Entry 1 of the add menu opens the privacy page.
		dialogItem(app, menu(app, R.array.habit_op_option_add)[1]);
		expectTop(app, SetHabitPrivacyActivity.class);
		// Presses the view whose id is two past public_privacy; the server then stores the habit's
		// private value as 2.
		app.click(R.id.public_privacy + 2);
		app.click(R.id.banner_btn_right);
		// The privacy page finishes once the server has accepted the save.
		app.runUntil(() -> app.top().isFinishing(), 3000);
		assertTrue(myHabits().contains("\"private\":2"));
	}

	@Test
	public void job26_reorderHabits() {
		newHabit("甲" + tag);
		newHabit("乙" + tag);
		AppDriver app = home();
		// the user sorts once Home shows both habits (the sort page lists what Home has loaded)
		app.runUntil(() -> app.texts().contains("乙" + tag), 3000);
		app.click(R.id.banner_btn_left);
		expectTop(app, SortHabitActivity.class);
		ListView list = app.view(R.id.other_drag_list);
		// Row 1 holds the second habit; its drag handle is where the drag starts.
		View handle = list.getChildAt(1).findViewById(R.id.drag_list_item_image);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		// Converts the handle's rectangle into the list's coordinates, because the touch events
		// are sent to the list.
		list.offsetDescendantRectToMyCoords(handle, r);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// The drop point is the vertical centre of row 0, so the drag moves the second habit above
		// the first.
		float up = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, r.centerX(), up, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, r.centerX(), up, 0));
		app.click(R.id.banner_btn_right);
		app.back();
		// Each check fetches the server list twice; it passes once the second habit's name comes
		// before the first's.
		app.runUntil(() -> myHabits().indexOf("乙" + tag) < myHabits().indexOf("甲" + tag), 3000);
		assertTrue(myHabits().indexOf("乙" + tag) < myHabits().indexOf("甲" + tag));
		List<String> shown = app.texts();
		// Home, after going back, must show the same order.
		assertTrue(shown.toString(), shown.indexOf("乙" + tag) < shown.indexOf("甲" + tag));
	}

	@Test
	public void job26_quitAHabit() {
		newHabit("戒糖" + tag);
		newHabit("留下" + tag);
		AppDriver app = home();
		longPress(app, "戒糖" + tag);
		// Entry 3 of the add menu quits the habit; the dialog's left button confirms it.
		dialogItem(app, menu(app, R.array.habit_op_option_add)[3]);
		dialogButton(app, R.id.btn_left);
		app.runUntil(() -> !app.texts().contains("戒糖" + tag), 3000);
		assertFalse(app.texts().contains("戒糖" + tag));
		// The other habit must remain, so only the chosen habit was removed.
		assertTrue(app.texts().contains("留下" + tag));
		assertFalse(myHabits().contains("戒糖" + tag));
	}

	/** A habit on hold rings no reminder; it is woken from its history on my own page. */
	@Test
	public void job27_putAHabitOnHoldAndWakeIt() {
		newHabit("午睡" + tag);
		AppDriver app = home();
		longPress(app, "午睡" + tag);
		dialogItem(app, menu(app, R.array.habit_op_option_add)[0]);
		// A reminder is set at the page's default time, so there is exactly one alarm to clear
		// later.
		app.click(R.id.msgset_reminder_remark_today);
		app.click(R.id.banner_btn_right);
		expectToast(app, app.top().getString(R.string.set_reminder_succ));
		assertEquals(1, alarms().size());
		backTo(app, HomeActivity.class);

		longPress(app, "午睡" + tag);
		// Entry 2 of the change menu puts the habit on hold; the right dialog button confirms it.
		dialogItem(app, menu(app, R.array.habit_op_option_change)[2]);
		dialogButton(app, R.id.btn_right);
		expectToast(app, app.top().getString(R.string.habit_save_succ));
		// On hold, the server reports status 3, and the app cancels the habit's alarm shortly
		// after.
		assertTrue(myHabits().contains("\"status\":3"));
		app.runUntil(() -> alarms().isEmpty(), 3000);
		assertTrue(alarms().isEmpty());

		// wake it from my own page: the habit's history offers "wake up"
		app.click(R.id.rb_my);
		// Waits until the profile page shows some text "1" before looking up the habit rows.
		app.runUntil(() -> app.texts().contains("1"), 3000);
		// The habit count view sits two levels below the profile's ListView, so its grandparent is
		// the list.
		ListView profile = (ListView) app.shown(R.id.uh_habbits_count).getParent().getParent();
		// Scrolls the habit's row into view so clickText can find and press it.
		app.onScreen(app.rowIn(profile, "午睡" + tag).findViewById(R.id.habit_name));
		clickText(app, "午睡" + tag);
		expectTop(app, MindDetailActivity.class);
		app.click(R.id.banner_btn_right);
		dialogButton(app, R.id.btn_right);
		expectToast(app, "习惯「午睡" + tag + "」" + app.top().getString(R.string.habit_wakeup_succ));
		// Waking the habit sets its server status back to 2.
		assertTrue(myHabits().contains("\"status\":2"));
	}

	@Test
	public void job28_seeAHabitsExperts() throws Exception {
		long habit = newHabit("早睡" + tag);
		// A single check-in, so the first account has one day to show.
		call(l -> CheckInAPI.checkIn(habit, l, "t"));
		String expert = me.getNickName();
		// Switches to a new account, so the expert list is viewed by someone other than the
		// expert.
		signIn();
		// The community screen takes the habit as a string made by JoinHabit.toString from the id
		// and the name.
		AppDriver app = AppDriver.open(CommunityActivity.class, new Intent().putExtra("extra_habit_string",
				new JoinHabit().toString(habit, "早睡" + tag, null, 0, 0, 1, 0)));
		app.click(R.id.banner_btn_right);
		expectTop(app, HabitDarenActivity.class);
		// Waits for the one-day text, then checks that the first account's nickname is also
		// listed.
		app.runUntil(() -> app.texts().contains("已坚持1天"), 3000);
		assertTrue(app.texts().toString(), app.texts().contains(expert));
		assertTrue(app.texts().contains("已坚持1天"));
	}

	/** Lifestyle lists the most joined habits that have photo notes. */
	@Test
	public void job29_browseChosenLifestyleHabits() throws Exception {
		long habit = newHabit("慢跑" + tag);
		// The check-in's id is read from data.check_in.id, because the note must point at it.
		long checkIn = new JSONObject(call(l -> CheckInAPI.checkIn(habit, l, "t"))).getJSONObject("data").getJSONObject("check_in").getLong("id");
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "run.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// An 8 × 8 picture saved as PNG in the cache directory gives the note a photo.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		call(l -> MindNoteAPI.addNote(habit, checkIn, "跑了五公里", pic, 0, 0, 0, 0, l));
		// Three more accounts join the habit, which raises its join count.
		for (int i = 0; i < 3; i++) {
			signIn();
			call(l -> HabitAPI.joinHabit(habit, l, "t"));
		}
		JSONArray chosen = new JSONObject(call(l -> ChoiceNoteAPI.choiceHabitList(1, l, "t"))).getJSONObject("data").getJSONArray("habits");
		String first = null;
		// Takes the first habit in the server's chosen list that has at least one photo; if none
		// has one, getJSONObject throws when the index passes the end.
		for (int i = 0; first == null; i++) {
			if (chosen.getJSONObject(i).getJSONArray("mind_photos").length() > 0) {
				first = chosen.getJSONObject(i).getString("name");
			}
		}
		// The lifestyle page shows each habit name between # signs, so the row is found by that
		// text.
		String row = "#" + first + "#";
		AppDriver app = home();
		app.click(R.id.rb_find);
		// Waits until the find tab shows its lifestyle entry before clicking it.
		app.runUntil(() -> app.shown(R.id.ll_style_4) != null, 3000);
		app.click(R.id.ll_style_4);
		expectTop(app, LifeStyleActivity.class);
		app.runUntil(() -> app.texts().contains(row), 3000);
		clickText(app, row);
		expectTop(app, CommunityActivity.class);
		// The community screen opened from the row must show the same habit name.
		assertTrue(app.texts().contains(first));
	}

	@Test
	public void job30_hotFeedsOfOneHabit() throws Exception {
		long habit = newHabit("晨读" + tag);
		long checkIn = new JSONObject(call(l -> CheckInAPI.checkIn(habit, l, "t"))).getJSONObject("data").getJSONObject("check_in").getLong("id");
		// The note has no photo; the hot feed shows it by its text.
		call(l -> MindNoteAPI.addNote(habit, checkIn, "今天读了十页" + tag, null, 0, 0, 0, 0, l));
		// Opens the hot feed screen directly with the habit id as an intent extra, without going
		// through Home.
		AppDriver app = AppDriver.open(HabitHotFeedsActivity.class, new Intent().putExtra("extra_habit_id", habit));
		app.runUntil(() -> app.texts().contains("今天读了十页" + tag), 3000);
		assertTrue(app.texts().toString(), app.texts().contains("今天读了十页" + tag));
	}

	/** Typing the exact name of an existing habit offers no "create"; the community of a joined habit offers no "join". */
	@Test
	public void job22_23_noCreateOrJoinForAnExistingOrJoinedHabit() {
		newHabit("弹琴" + tag);
		AppDriver app = home();
		app.click(R.id.banner_btn_right);
		app.click(R.id.search_edittext);
		app.type(R.id.search_edittext, "弹琴" + tag);
		app.runUntil(() -> AppDriver.withText(app.top().getWindow().getDecorView(), "弹琴" + tag) != null, 4000);
		// Gives the search results 300 ms more before checking that the add row is hidden.
		app.run(300);
		// An exact match with an existing habit must leave the add row GONE.
		assertEquals(View.GONE, app.view(R.id.rl_add_habits).getVisibility());
		clickText(app, "弹琴" + tag);
		expectTop(app, CommunityActivity.class);
		// The user already joined the habit when creating it, so no join button is shown.
		assertTrue(app.shown(R.id.btn_join_habit) == null);
	}
}
