/*
 * Robolectric tests that drive the app's event screens end to end against a seeded backend. Each
 * test seeds records through AppDriver.server(), sometimes sends requests straight through the
 * app's API classes, and then enters a screen, usually by storing a promotion and tapping it on
 * PromoteActivity. It then checks texts, toasts, dialogs and which screen is on top. All helpers
 * share the signed-in user held in me: signIn sets it before each test, and anotherUser restores
 * it after acting as a second account. Most checks wait on a condition rather than a fixed time,
 * because server answers arrive asynchronously and can rebind list rows while the test reads them.
 */
package com.ralneria.zz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.PromoteActivity;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.activity.AuctionApplyActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionCommunityActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionFeedLikersActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionGameResultActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionRecordActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionUserDetailActivity;
import com.ralneria.zz.events.auctionActivity.activity.KeywordAuctionActivity;
import com.ralneria.zz.events.auctionActivity.activity.OfferActivity;
import com.ralneria.zz.events.auctionActivity.activity.PayAcitity;
import com.ralneria.zz.events.auctionActivity.activity.PaymentConfirmActivity;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.contractactivity.activity.ContractAppealActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractHomeActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractIntroduceActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractLeaveActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPayChoiceActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPaySuccessActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPlayingActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractRecordActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractUserActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleCommunityActivity;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleCommunityDetailActivity;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.events.fightingactivity.activity.ACTApplyDetailActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTCommunityActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTEnjoyPrizeActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTIntroductionActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTJoinKeyActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTRecordActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTResultActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTUserDetailActivity;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.habit.activity.CheckInActivity;
import com.ralneria.zz.localstore.FirstConfStore;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.OutBean;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** Jobs 77-95: the fighting activity, the keyword auction, pacts and the double-hundred article. */
@RunWith(RobolectricTestRunner.class)
public class EventsATest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();
	/**
	 * The user the app is currently signed in as. signIn sets it, and anotherUser reassigns it
	 * after the second account acts, so ids and nicknames read from it match the live session.
	 */
	private ZZUser me;

	@Before
	public void signIn() throws Exception {
		// Every media source reports a duration of 1000 ms and no preparation delay, so any screen
		// that plays a sound can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every test starts from a fresh sign-up under the same handle; seeded notes and notices
		// are tied to this user's id.
		me = AppDriver.signUp("t7");
	}



	/** Saves a promotion as RouterActivity does (picture on disk), opens PromoteActivity and taps it. */
	private AppDriver tapPromote(String promoteJson) throws Exception {
		// The promotion is stored before the screen is opened, so PromoteActivity finds it when it
		// starts.
		savePromote(promoteJson);
		AppDriver app = AppDriver.open(PromoteActivity.class, new Intent());
		app.click(R.id.bg_btn);
		// The 1.5 s of app time lets the tap's navigation and the next screen's first requests run
		// before the caller inspects app.top().
		app.run(1500);
		return app;
	}

	/** Saves a promotion as RouterActivity does, starts the app from the launcher and taps the promotion it shows. */
	private AppDriver launchAndTapPromote(String promoteJson) throws Exception {
		savePromote(promoteJson);
		AppDriver app = AppDriver.launch();
		// Starting from the launcher passes through other screens first, so up to 3000 ms of app
		// time is given to reach the promotion; the assert message prints the screen actually on
		// top.
		app.runUntil(PromoteActivity.class, 3000);
		assertTrue(String.valueOf(app.top()), app.top() instanceof PromoteActivity);
		app.click(R.id.bg_btn);
		app.run(1500);
		return app;
	}

	private static void savePromote(String promoteJson) throws Exception {
		JSONObject jo = new JSONObject(promoteJson);
		// Widens the validity window to the maximum: begin 0, end Long.MAX_VALUE / 2000 (about
		// 4.6e15). Even multiplied by 1000 that value still fits in a long, so the promotion
		// counts as current whatever the clock reads.
		jo.put("begin_time", 0).put("end_time", Long.MAX_VALUE / 2000);
		HomePromote promote = new HomePromote(jo);
		// The promotion points at a real decodable PNG on disk, so the screen has a picture to
		// show.
		promote.setSavePath(png().getPath());
		// Only the serialized form is stored; a later call replaces the promotion an earlier call
		// stored.
		FirstConfStore.setPromoteJson(promote.toString());
	}

	/** A picture on the device, as the camera or gallery leaves one. */
	private static File png() throws Exception {
		// nanoTime in the name gives each call its own file, so several pictures made in one test
		// never overwrite each other.
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// A 4x4 ARGB bitmap is enough to make a decodable PNG. PNG is lossless, so the quality
			// argument 100 has no effect. job87 passes the same 4 and 4 as the picture's size.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return pic;
	}

	private static String seed(String kind, String json) {
		// Seeds one record of the given kind and keeps only its server-assigned id, as a string,
		// for building later JSON, keys and names.
		return AppDriver.server().seed(kind, json).get("id").getAsString();
	}

	/** A fighting activity in the given state with two universities (keys KEYONE0001 and KEYTWO0002; the first wins). */
	private static JsonObject fighting(int status) {
		// activity_status is taken as given: 0 for the introduction and sign-up tests, 1 for the
		// community tests. job82 edits the returned object's status afterwards.
		JsonObject ev = AppDriver.server().seed("Activity", "{\"activity_title\":\"毅力挑战\",\"activity_status\":" + status
				+ ",\"activity_home\":\"\",\"image_url\":\"\",\"remain_time\":3600,\"cur_time\":0}");
		// The id is embedded in both university names and keys, so records that other tests seeded
		// on the same server never match this activity's texts.
		String id = ev.get("id").getAsString();
		// competition 1 on this university and 0 on the next makes team A the winner that job82
		// checks.
		seed("universities", "{\"activity_id\":" + id + ",\"university_name\":\"北大" + id + "\",\"join_key\":\"" + key('A', id)
				+ "\",\"color\":1,\"competition\":1,\"num\":100,\"vertical_image\":\"\",\"horizontal_image\":\"\",\"win_image\":\"\",\"lose_image\":\"\"}");
		seed("universities", "{\"activity_id\":" + id + ",\"university_name\":\"清华" + id + "\",\"join_key\":\"" + key('B', id)
				+ "\",\"color\":2,\"competition\":0,\"num\":100,\"vertical_image\":\"\",\"horizontal_image\":\"\",\"win_image\":\"\",\"lose_image\":\"\"}");
		return ev;
	}

	private static String key(char team, String id) {
		// The key is the team letter followed by the id zero-padded to nine digits: team 'A' with
		// id "42" gives "A000000042". The char plus String is plain concatenation, and a
		// non-numeric id throws NumberFormatException.
		return team + String.format("%09d", Long.parseLong(id));
	}

	/** Types on the app's own hex keyboard of the join-key screen: taps the key field (it brings the keyboard up), then touches each key where it is drawn. */
	private static void typeOnKeyboard(AppDriver app, String text) {
		// The key field must be clicked first; the keyboard view is looked up only after that
		// click.
		app.click(R.id.act_key_edit);
		KeyboardView keyboard = app.view(R.id.keyboardview);
		for (char c : text.toCharArray()) {
			Keyboard.Key key = null;
			// Scans every key and keeps the last one whose first code equals the character, so if
			// a code is duplicated the later key wins; only codes[0] is compared.
			for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
				if (k.codes[0] == c) {
					key = k;
				}
			}
			// A character with no key fails here, naming the character, instead of as a null
			// dereference on the next line.
			assertNotNull("no key " + c + " on the keyboard", key);
			// Touches the key's centre in keyboard coordinates, so the view's own touch handling
			// picks the key. For example, a key at x 100 with width 50 is hit at x 125.
			AppDriver.touch(keyboard, key.x + key.width / 2f, key.y + key.height / 2f);
		}
		// Gives the last key 800 ms of app time to trigger the key check and whatever screen or
		// dialog it leads to.
		app.run(800);
	}

	/**
	 * Waits for a condition on the screen: app time first (the app's own timers), then real time, as the server's
	 * answer (an upload) can take longer in real time than a few seconds of app time when the machine is busy.
	 */
	private static void waitFor(AppDriver app, java.util.function.BooleanSupplier done) {
		// A time limit of 3000 ms of app time.
		app.runUntil(done, 3000);
		// Both steps always run. Callers re-read the state afterwards and assert on it, so a
		// condition that never holds surfaces in the caller's assertion.
		AppDriver.pumpUntil(done);
	}

	private static List<String> waitText(AppDriver app, String text) {
		// Returns all the texts, so the caller can check several values once the awaited one has
		// appeared.
		waitFor(app, () -> app.texts().contains(text));
		return app.texts();
	}

	private static String waitViewText(AppDriver app, int id, String text) {
		// The view is looked up again on every check and once more for the result, so a view
		// replaced between checks is still found.
		waitFor(app, () -> text.equals(((TextView) app.view(id)).getText().toString()));
		return ((TextView) app.view(id)).getText().toString();
	}

	private static String waitToast(AppDriver app) {
		// The latest toast of the whole test is used. Where an earlier toast would satisfy this
		// wait at once, tests call ShadowToast.reset() first.
		waitFor(app, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the app has wired the view's click (it does so when the server's answer is in). */
	private static void waitClickable(AppDriver app, int id) {
		waitFor(app, () -> shadowOf((View) app.view(id)).getOnClickListener() != null);
	}

	private static void clickDialog(int buttonId) {
		// Presses the button in the most recently shown dialog; with no dialog shown,
		// getLatestDialog returns null and this throws a NullPointerException.
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(buttonId));
	}

	private static ListView shownList(View v) {
		// A list counts only if it is a ListView that is shown and already has child rows, so an
		// empty or hidden list is never returned.
		if (v instanceof ListView && v.isShown() && ((ListView) v).getChildCount() > 0) {
			return (ListView) v;
		}
		// Searches depth first in child order and returns the first match found below any child.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = shownList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		// No shown, filled list anywhere below v.
		return null;
	}

	@Test
	public void job77_viewTheFightingIntroFromItsPromotionAndCollectIt() throws Exception {
		// Status 0 keeps the fighting activity at its sign-up stage.
		String id = fighting(0).get("id").getAsString();
		// activity_type 3 with the activity id makes the promotion open the fighting activity's
		// introduction, as the next line asserts.
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		assertTrue(app.top() instanceof ACTIntroductionActivity);
		assertTrue(waitText(app, "收藏").contains("收藏"));
		// Collecting is only possible once the click listener is set, which happens after the
		// server's answer; clicking earlier would do nothing.
		waitClickable(app, R.id.banner_tv_more);
		app.click(R.id.banner_tv_more);
		assertEquals("收藏成功", waitToast(app));
		// A second promotion tap builds a new screen; its label must now offer to un-collect, so
		// the collected state survives reopening.
		app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		assertTrue(app.texts().toString(), waitText(app, "取消收藏").contains("取消收藏"));
	}

	@Test
	public void job78_joinTheFightingWithItsKey() throws Exception {
		String id = fighting(0).get("id").getAsString();
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		// During sign-up, the right bottom button of the introduction leads to the join-key
		// screen.
		app.click(R.id.act_tv_introduct_bottom_right);
		assertTrue(app.top() instanceof ACTJoinKeyActivity);
		// Team B's key joins the second university. Its card must show one applicant while the
		// first still shows none.
		typeOnKeyboard(app, key('B', id));
		app.runUntil(ACTApplyDetailActivity.class, 2000);
		assertTrue(app.top() instanceof ACTApplyDetailActivity);
		List<String> texts = waitText(app, "1人已经成功报名");
		// Both counts are checked, so a join counted for the wrong university fails.
		assertTrue(texts.toString(), texts.contains("清华" + id) && texts.contains("1人已经成功报名") && texts.contains("0人已经成功报名"));
	}

	@Test
	public void job78_aWrongKeyIsRefused() throws Exception {
		String id = fighting(0).get("id").getAsString();
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		app.click(R.id.act_tv_introduct_bottom_right);
		// 'C' is a key on the hex keyboard, so the ten characters can be typed, but no
		// university's key starts with it; the join is refused and the key screen stays on top.
		typeOnKeyboard(app, key('C', id));
		assertTrue(app.top() instanceof ACTJoinKeyActivity);
		// The refusal is shown in the latest dialog's text, not in a toast.
		assertEquals("口令错误，请重试。", ((TextViewDialog) ShadowDialog.getLatestDialog()).getTextView().getText().toString());
	}

	@Test
	public void job79_aVisitorSeesTheSignUpDetailAndCountdown() throws Exception {
		String id = fighting(0).get("id").getAsString();
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		// The left bottom button opens the sign-up detail without joining, so the screen shows its
		// visitor part and countdown.
		app.click(R.id.act_tv_introduct_bottom_left);
		assertTrue(app.top() instanceof ACTApplyDetailActivity);
		waitText(app, "北大" + id);
		// A visitor sees both universities, unlike job78, which checks the joined team's count.
		assertEquals(View.VISIBLE, app.view(R.id.act_apply_detail_to_visitor).getVisibility());
		assertTrue(app.view(R.id.act_time_text_for_visitor).isShown());
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("北大" + id) && texts.contains("清华" + id));
	}

	@Test
	public void job82_aWinnerSeesTheResultAndClaimsThenUsesTheTicket() throws Exception {
		JsonObject ev = fighting(0);
		String id = ev.get("id").getAsString();
		// Joins the winning team A straight through the API under the "t7" handle, skipping the
		// key screen.
		AppDriver.call(l -> ACTAPI.joinActivity(Long.parseLong(id), key('A', id), l, "t7"));
		// The status is moved to 2 on the seeded record before any screen loads it; the
		// introduction's right button then leads to the result screen.
		ev.addProperty("activity_status", 2);
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		app.click(R.id.act_tv_introduct_bottom_right);
		assertTrue(app.top() instanceof ACTResultActivity);
		// The winner's bottom banner becomes visible only after the result has loaded.
		waitFor(app, () -> app.view(R.id.win_team_bottom_banner).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, app.view(R.id.win_team_bottom_banner).getVisibility());
		// The prize button of the winner banner opens the ticket screen.
		app.click(R.id.tv_get_prize);
		assertTrue(app.top() instanceof ACTEnjoyPrizeActivity);
		assertTrue(app.texts().toString(), waitText(app, "立即使用").contains("立即使用"));
		app.click(R.id.act_tv_introduct_bottom_right);
		// Confirms use of the ticket through the dialog's left button; afterwards the use label
		// must have disappeared.
		clickDialog(R.id.btn_left);
		app.run(800);
		assertFalse(app.texts().contains("立即使用"));
	}

	@Test
	public void job83_readTheAuctionIntroChooseAProvinceAndApply() throws Exception {
		// Status 0 is the auction's sign-up stage.
		String id = seed("Auction", "{\"activity_name\":\"一起拍\",\"activity_status\":0,\"activity_home\":\"\",\"loop\":1,"
				+ "\"share_image\":\"\",\"remain_time\":3600}");
		// The id is appended to the province name, so the grid cell found below belongs to this
		// test alone.
		String province = "湖南" + id;
		seed("provinces", "{\"province_name\":\"" + province + "\"}");
		AppDriver app = tapPromote("{\"activity_type\":7,\"activity_id\":" + id + ",\"activity_name\":\"一起拍\"}");
		assertTrue(app.top() instanceof AuctionApplyActivity);
		waitText(app, "报名入口");
		app.click(R.id.act_tv_introduct_bottom_right);
		// Signing up first shows a dialog that must be accepted before the province grid can be
		// used.
		clickDialog(R.id.allow_ok);
		app.run(500);
		GridView grid = app.view(R.id.gv_province);
		// If the cell is missing, the assertion message lists every text in the grid.
		View cell = app.rowIn(grid, province);
		assertNotNull(AppDriver.texts(grid).toString(), cell);
		AppDriver.press(app.onScreen(cell));
		// banner_tv_more confirms the chosen province. The following screen must show the province
		// and one applicant, which is this user.
		app.click(R.id.banner_tv_more);
		List<String> texts = waitText(app, "进入赛场");
		assertTrue(texts.toString(), texts.contains(province) && texts.contains("1人已报名"));
	}

	/** A pact of category 1 for a new habit. */
	private static JsonObject pact() {
		// Three other pacts, with classify 2, 3 and 4, fill other categories, so the list holds
		// more than one category; only the new pact is in category 1.
		for (int c = 2; c < 5; c++) {
			seed("pact", "{\"habit_id\":1,\"habit_name\":\"阅读\",\"classify\":" + c + ",\"money\":10}");
		}
		// A fresh habit gives the new pact a habit_id of its own.
		String habit = seed("habits", "{\"name\":\"早起\",\"classify_id\":1,\"description\":\"\",\"logo_url\":\"\"}");
		JsonObject p = AppDriver.server().seed("pact", "{\"habit_id\":" + habit + ",\"classify\":1,\"money\":30,"
				+ "\"period\":21,\"vacation\":2,\"task_intro\":\"每天早上七点前起床打卡\"}");
		// The display name gets the pact id appended on the returned object after seeding, so
		// openPact looks for a name unique to this pact, for example "早起17" for pact 17.
		p.addProperty("habit_name", "早起" + p.get("id").getAsString());
		return p;
	}

	/** Opens the pact home from its promotion and taps the pact's join button. */
	private AppDriver openPact(JsonObject pact) throws Exception {
		// activity_type 12 without an id opens the pact home.
		AppDriver app = tapPromote("{\"activity_type\":12}");
		assertTrue(app.top() instanceof ContractHomeActivity);
		String name = pact.get("habit_name").getAsString();
		List<String> texts = waitText(app, name);
		assertTrue(texts.toString(), texts.contains(name));
		// the list may load again while the user scrolls to the row: take the row that is on screen then
		View join = null;
		// Up to 30 rounds of 50 ms of app time (1.5 s in all). Each round looks the row up again
		// and stops once its join control has a visible rectangle on screen.
		for (int i = 0; i < 30 && (join == null || !join.getGlobalVisibleRect(new android.graphics.Rect())); i++) {
			View row = AppDriver.withText(app.top().getWindow().getDecorView(), name);
			// Climbs from the text's view to the first ancestor that holds a join_layout, which is
			// the pact's row.
			while (row != null && row.findViewById(R.id.join_layout) == null) {
				row = (View) row.getParent();
			}
			// A text outside any row leaves join null, and the loop tries again.
			join = row == null ? null : app.onScreen(row.findViewById(R.id.join_layout));
			app.run(50);
		}
		AppDriver.press(join);
		// The join control leads to the introduction for a pact not yet joined and to the playing
		// screen for a joined one, as job90 and job92 check; up to 6 s of app time is given.
		app.runUntil(() -> !(app.top() instanceof ContractHomeActivity), 6000);
		if (app.top() instanceof ContractIntroduceActivity) { // the pact's detail (its price) has arrived
			// A text of only digits and dots, such as "30" or "30.00", means the price has
			// arrived; an empty text keeps the wait going.
			waitFor(app, () -> app.<TextView>view(R.id.in_money).getText().toString().matches("[0-9.]+"));
		}
		app.run(300);
		return app;
	}

	@Test
	public void job88_browsePactsByCategoryAndOpenOnesRules() throws Exception {
		AppDriver app = openPact(pact());
		assertTrue(app.top() instanceof ContractIntroduceActivity);
		// The participant count appears with the pact's details, so the first wait covers their
		// loading.
		waitText(app, "参与人数0");
		List<String> texts = waitText(app, "每天早上七点前起床打卡");
		assertTrue(texts.toString(), texts.contains("21天") && texts.contains("参与人数0"));
	}

	@Test
	public void job90_payForAPactByWeChatAndJoinIt() throws Exception {
		JsonObject pact = pact();
		AppDriver app = openPact(pact);
		app.click(R.id.join_in);
		assertTrue(app.top() instanceof ContractPayChoiceActivity);
		// Both sides must report payment: the backend flags orders paid, and the next pay call
		// through WXAPIFactory succeeds. The finally block clears the backend flag even when this
		// part fails, so later tests see unpaid orders.
		BackendServer.setPaid(true);
		WXAPIFactory.setNextPayPaid(true);
		// The click's screen change must happen while the paid flag is still set, so the wait sits
		// inside the try block.
		try {
			app.click(R.id.text_pay);
			app.runUntil(ContractPaySuccessActivity.class, 6000);
		} finally {
			BackendServer.setPaid(false);
		}
		assertTrue(String.valueOf(app.top()), app.top() instanceof ContractPaySuccessActivity);
		// Reopening the same pact now lands on the playing screen, which shows the payment made
		// this user a member.
		app = openPact(pact);
		assertTrue(app.top() instanceof ContractPlayingActivity);
	}

	@Test
	public void job90_anUnpaidPactOrderDoesNotJoin() throws Exception {
		JsonObject pact = pact();
		AppDriver app = openPact(pact);
		app.click(R.id.join_in);
		// Pocket money is chosen first; the balance toast refuses it before any order goes
		// through.
		app.click(R.id.pay_pocket_money_home);
		app.click(R.id.text_pay);
		assertEquals("余额不足", waitToast(app));
		// Switches the choice to WeChat for the second attempt.
		app.click(R.id.pay_wechat_home);
		// Only the SDK side reports paid here. The backend flag stays false, so the order must not
		// count as joined.
		WXAPIFactory.setNextPayPaid(true);
		app.click(R.id.text_pay);
		app.run(2500);
		// 2.5 s of app time passes without the success screen appearing.
		assertFalse(app.top() instanceof ContractPaySuccessActivity);
		app = openPact(pact);
		// Reopening still leads to the introduction, so no membership was created.
		assertTrue(app.top() instanceof ContractIntroduceActivity);
	}

	/** A double-hundred article: a seed-type-2 note of the feeds with its H5 page. */
	private String article() {
		// A MindNote of seed_type 2 owned by me, with an H5 load_url and article_type 1, is what
		// the double-hundred article screens show; the habit is seeded inline for the note's
		// habit_id.
		JsonObject note = AppDriver.server().seed("notes", "{\"module\":\"MindNote\",\"user_id\":" + me.getId()
				+ ",\"habit_id\":" + seed("habits", "{\"name\":\"百日\",\"classify_id\":1,\"description\":\"\",\"logo_url\":\"\"}") + ",\"seed_type\":2,\"mind_note\":\"坚持百日\",\"title\":\"百日心得\",\"load_url\":\"http://articles.example/a?p=1\","
				+ "\"article_type\":1,\"share_count\":0,\"share_title\":\"百日心得\",\"periods\":1,\"prop_count\":0,\"comment_count\":0}");
		// The article id is the note id plus 1000, for example note 5 gives article 1005;
		// job95_replyToACommentOnAnArticle derives it the same way.
		note.addProperty("article_id", note.get("id").getAsLong() + 1000);
		return note.get("id").getAsString();
	}

	@Test
	public void job94_readAnArticleFromItsPromotionLikeCollectAndShareIt() throws Exception {
		String id = article();
		// activity_type 6 with mind_note_id makes the promotion open the article's web screen.
		AppDriver app = tapPromote("{\"activity_type\":6,\"mind_note_id\":" + id + "}");
		assertTrue(app.top() instanceof DoubleWebViewActivity);
		assertTrue(app.texts().toString(), waitText(app, "百日心得").contains("百日心得"));
		assertEquals("0", ((TextView) app.view(R.id.tv_article_prop_count)).getText().toString());
		// prop_home is the like control. Its count is checked after reopening, not here.
		app.click(R.id.prop_home);
		waitClickable(app, R.id.banner_tv_more);
		app.click(R.id.banner_tv_more);
		assertEquals("收藏成功", waitToast(app));
		// Each reopening shows what the server now holds: collected, one like and, later, one
		// share.
		app = tapPromote("{\"activity_type\":6,\"mind_note_id\":" + id + "}");
		List<String> texts = waitText(app, "取消收藏");
		assertTrue(texts.toString(), texts.contains("取消收藏"));
		assertEquals("1", waitViewText(app, R.id.tv_article_prop_count, "1"));
		app.click(R.id.share_home);
		// The first cell of the share dialog's platform grid is the one pressed; it must be laid
		// out with a height before the press can land.
		GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
		View wechat = platforms.getChildAt(0);
		assertTrue(wechat.isShown() && wechat.getHeight() > 0);
		AppDriver.press(wechat);
		app.run(500);
		app = tapPromote("{\"activity_type\":6,\"mind_note_id\":" + id + "}");
		// After the share, a fresh opening shows the share count raised to 1.
		assertEquals("1", waitViewText(app, R.id.tv_article_share_count, "1"));
	}

	/** Leaving an article that is the only screen of the app's task opens the app again instead of leaving it. */
	@Test
	public void job94_leavingAnArticleThatIsTheTasksOnlyScreenOpensTheApp() throws Exception {
		AppDriver app = AppDriver.open(DoubleWebViewActivity.class, new Intent().putExtra("mind_note_id", Long.parseLong(article())));
		waitText(app, "百日心得");
		// The activity manager is made to report a single task whose only activity is this article
		// screen. This is the condition under which leaving must route back into the app.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = app.top().getComponentName();
		task.numActivities = 1;
		// setTasks replaces the running tasks that the shadow reports.
		shadowOf((ActivityManager) app.top().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Back from the banner leads to RouterActivity instead of only finishing the screen.
		app.click(R.id.banner_iv_back);
		assertTrue(String.valueOf(app.top()), app.top() instanceof RouterActivity);
	}

	@Test
	public void job95_commentOnAnArticleAndItsCountGoesUp() throws Exception {
		String id = article();
		AppDriver app = tapPromote("{\"activity_type\":6,\"mind_note_id\":" + id + "}");
		waitText(app, "百日心得");
		app.click(R.id.comment_home);
		assertTrue(app.top() instanceof DoubleCommunityActivity);
		app.run(500);
		// The id in the comment keeps its text unique among comments seeded by other tests.
		app.type(R.id.text_input, "写得真好" + id);
		app.click(R.id.btn_ok);
		assertTrue(app.texts().toString(), waitText(app, "写得真好" + id).contains("写得真好" + id));
		// A comment of only spaces is refused. The toast is read right after the click without
		// waiting, so the refusal shows before any request is sent.
		app.type(R.id.text_input, "   ");
		app.click(R.id.btn_ok);
		assertEquals("请添加评论", ShadowToast.getTextOfLatestToast());
		// onBackPressed and then app.back() return to the article, which must then show one
		// comment.
		app.top().onBackPressed();
		app.back();
		assertTrue(app.top() instanceof DoubleWebViewActivity);
		assertEquals("1", waitViewText(app, R.id.tv_article_comment_count, "1"));
	}

	/** A pact the user joined (paid) that is open for today's check-in. */
	private JsonObject joinedPact() throws Exception {
		JsonObject pact = pact();
		// type 3 and secs are set on the returned pact before joining, for the state the doc
		// comment names: open for today's check-in.
		pact.addProperty("type", 3);
		pact.addProperty("secs", "3600");
		// Same pattern as job90: the join is paid only while the flag is set, and the finally
		// block clears it for later code.
		BackendServer.setPaid(true);
		try {
			AppDriver.call(l -> ContractAPI.join(pact.get("id").getAsLong(), l, "t7"));
		} finally {
			BackendServer.setPaid(false);
		}
		return pact;
	}

	@Test
	public void job92_askForLeaveInAPact() throws Exception {
		JsonObject pact = joinedPact();
		AppDriver app = openPact(pact);
		assertTrue(app.top() instanceof ContractPlayingActivity);
		app.run(500);
		app.click(R.id.leave_btn);
		assertTrue(app.top() instanceof ContractLeaveActivity);
		app.click(R.id.banner_btn_right);
		assertEquals("请填写请假说明", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_add_checkin_note, "出差一天");
		app.click(R.id.banner_btn_right);
		assertTrue(app.top().isFinishing());
		app = openPact(pact);
		List<String> texts = waitText(app, "已请假");
		assertTrue(texts.toString(), texts.contains("已请假"));
	}

	/** Another user joins the pact and posts the note (through the app's API). */
	private void anotherMemberPosts(JsonObject pact, String note) {
		// The second account joins the pact, paying under the temporary flag, and checks in with
		// the note; anotherUser then signs me back in.
		anotherUser(() -> {
			BackendServer.setPaid(true);
			try {
				AppDriver.call(l -> ContractAPI.join(pact.get("id").getAsLong(), l, "t7"));
			} finally {
				BackendServer.setPaid(false);
			}
			// Checks in and posts the note in one call, with the pact's own habit_id.
			AppDriver.call(l -> ContractAPI.checkinAndAddMindNote(pact.get("id").getAsLong(), pact.get("habit_id").getAsLong(), 0L, note,
					null, 0, 0, 0, 0, l));
		});
	}

	@Test
	public void job91_checkInAPactWithANoteThenLikeCommentAndReportAnotherMembersNote() throws Exception {
		JsonObject pact = joinedPact();
		String theirs = "我五点半就起了" + pact.get("id").getAsString(), mine = "今天六点起床" + pact.get("id").getAsString();
		// The other member posts before the screen opens, so both notes are in the feed from its
		// first load.
		anotherMemberPosts(pact, theirs);
		AppDriver app = openPact(pact);
		app.run(500);
		// The check-in button opens the record screen, where the note is typed.
		app.click(R.id.check_btn);
		assertTrue(app.top() instanceof ContractRecordActivity);
		app.type(R.id.et_add_checkin_note, mine);
		app.click(R.id.banner_tv_more);
		// Posting finishes the record screen; app.back() then returns to the playing screen.
		assertTrue(app.top().isFinishing());
		app.back();
		assertTrue(app.top() instanceof ContractPlayingActivity);
		List<String> texts = waitText(app, mine);
		// The empty-group text must be gone once a note exists.
		assertTrue(texts.toString(), texts.contains(mine) && !texts.contains("啊哦，目前本组还没记录哟╮(╯▽╰)╭"));
		// The parent of my note's row is the feed list; their note must be a row of the same list.
		ListView feed = (ListView) row(app, mine).getParent();
		assertNotNull(app.texts().toString(), app.rowIn(feed, theirs));
		// a late answer may bind the rows anew while the list scrolls: press the like button once it is on screen
		waitFor(app, () -> {
			// Checked only once the like button of their row has a visible rectangle on screen.
			View row = app.rowIn(feed, theirs);
			return row != null && app.onScreen(row.findViewById(R.id.btn_like)).getGlobalVisibleRect(new android.graphics.Rect());
		});
		// The row is looked up afresh for the press, since the waited-for instance may have been
		// rebound.
		AppDriver.press(app.rowIn(feed, theirs).findViewById(R.id.btn_like));
		// The like count of their row becomes "1" after the server answers.
		waitFor(app, () -> "1".equals(((TextView) app.rowIn(feed, theirs).findViewById(R.id.tv_like_count)).getText().toString()));
		assertEquals("1", ((TextView) app.rowIn(feed, theirs).findViewById(R.id.tv_like_count)).getText().toString());
		// the like's answer may bind the rows anew too: press the comment button once it is on screen
		waitFor(app, () -> {
			View row = app.rowIn(feed, theirs);
			return row != null && app.onScreen(row.findViewById(R.id.btn_comment)).getGlobalVisibleRect(new android.graphics.Rect());
		});
		AppDriver.press(app.rowIn(feed, theirs).findViewById(R.id.btn_comment));
		app.run(100);
		// The comment button opens an input bar as a dialog; its text field is filled directly
		// rather than typed.
		android.app.Dialog bar = ShadowDialog.getLatestDialog();
		((TextView) bar.findViewById(R.id.text_input)).setText("真早" + pact.get("id").getAsString());
		// The comment text carries the pact id, so it cannot match a comment from another test.
		AppDriver.press(bar.findViewById(R.id.btn_ok));
		String comment = "真早" + pact.get("id").getAsString();
		// Waits until their row, looked up afresh, lists the comment, since binding can happen
		// after the answer.
		waitFor(app, () -> app.rowIn(feed, theirs) != null && AppDriver.texts(app.rowIn(feed, theirs)).toString().contains(comment));
		assertTrue(app.texts().toString(), AppDriver.texts(app.rowIn(feed, theirs)).toString().contains(comment));
		assertEquals("1", ((TextView) app.rowIn(feed, theirs).findViewById(R.id.tv_comment_count)).getText().toString());
		// btn_tree opens the report menu. reason2 picks a reason, and i_know confirms it.
		AppDriver.press(app.onScreen(app.rowIn(feed, theirs).findViewById(R.id.btn_tree)));
		app.run(100);
		clickDialog(R.id.reason2);
		// The toast is reset between the two dialog clicks, so the wait below is satisfied only by
		// a toast shown after the confirmation.
		ShadowToast.reset();
		clickDialog(R.id.i_know);
		assertEquals("举报成功，我们将尽快核实违规原因并处理", waitToast(app));
	}

	@Test
	public void job86_seeTheAuctionResults() throws Exception {
		// Three ranked areas with counts 20, 30 and 10. The one with 30 leads, and its name and
		// count must be shown beside the prize text.
		List<String> texts = auctionResults("{\"province_name\":\"四川\",\"num\":20},{\"province_name\":\"湖南\",\"num\":30},{\"province_name\":\"广东\",\"num\":10}");
		assertTrue(texts.toString(), texts.contains("冠军省份获得台灯") && texts.contains("湖南") && texts.contains("30"));
	}

	@Test
	public void job86_seeTheAuctionResultsWithOnlyTwoRankedProvinces() throws Exception {
		// Only two ranked areas, so the result screen must also cope with a shorter ranking.
		List<String> texts = auctionResults("{\"province_name\":\"四川\",\"num\":20},{\"province_name\":\"湖南\",\"num\":30}");
		assertTrue(texts.toString(), texts.contains("冠军省份获得台灯") && texts.contains("湖南") && texts.contains("30"));
	}

	/** Opens the results of an ended auction whose ranking holds the given areas; gives the texts shown. */
	private List<String> auctionResults(String areas) throws Exception {
		// An ended auction (status 2, no time left) with its prize text, a keys map and the given
		// areas pasted raw into a JSON array.
		String id = seed("Auction", "{\"activity_name\":\"一起拍\",\"activity_status\":2,\"activity_home\":\"\",\"loop\":1,"
				+ "\"share_image\":\"\",\"remain_time\":0,\"prize_desc\":\"冠军省份获得台灯\",\"keys\":{\"2026-12-01\":[\"星空\",\"苹果\"]},"
				+ "\"areas\":[" + areas + "]}");
		AppDriver app = tapPromote("{\"activity_type\":7,\"activity_id\":" + id + ",\"activity_name\":\"一起拍\"}");
		waitText(app, "赛果回顾");
		app.click(R.id.act_tv_introduct_bottom_right);
		assertTrue(app.top() instanceof AuctionGameResultActivity);
		return waitText(app, "冠军省份获得台灯");
	}

	/** The row that shows the text, in the list of the top screen that holds it. */
	private static View row(AppDriver app, String text) {
		// Starts from the first view of the top screen that shows the text.
		View v = AppDriver.withText(app.top().getWindow().getDecorView(), text);
		// The text must lie inside an AbsListView; the loop climbs parents until it reaches one.
		while (!(v instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return AppDriver.row((AbsListView) v, text);
	}

	@Test
	public void job80_postARecordInTheFightingCommunityAndLikeIt() throws Exception {
		JsonObject ev = fighting(1);
		String id = ev.get("id").getAsString();
		// Status 1 means running. Team A joins through the API, so the introduction's right button
		// leads straight into the community.
		AppDriver.call(l -> ACTAPI.joinActivity(Long.parseLong(id), key('A', id), l, "t7"));
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		app.click(R.id.act_tv_introduct_bottom_right);
		assertTrue(app.top() instanceof ACTCommunityActivity);
		app.run(500);
		// The parent of footer_tv_record is pressed, as the record footer's click sits on it.
		AppDriver.press((View) app.view(R.id.footer_tv_record).getParent());
		app.run(300);
		assertTrue(app.top() instanceof ACTRecordActivity);
		String note = "平板支撑两分钟" + id;
		app.type(R.id.et_add_checkin_note, note);
		// Posts the note; app.back() then returns to the community, which must list it.
		app.click(R.id.banner_tv_more);
		app.back();
		assertTrue(app.top() instanceof ACTCommunityActivity);
		List<String> texts = waitText(app, note);
		assertTrue(texts.toString(), texts.contains(note));
		// The like button of the note's row is pressed through app.onScreen.
		AppDriver.press(app.onScreen(row(app, note).findViewById(R.id.btn_like)));
		app.run(500);
		// The count reads "1" only after the server's answer has rebound the row.
		waitFor(app, () -> "1".equals(((TextView) row(app, note).findViewById(R.id.tv_like_count)).getText().toString()));
		assertEquals("1", ((TextView) row(app, note).findViewById(R.id.tv_like_count)).getText().toString());
	}

	@Test
	public void job81_seeMyNotesOfTheFightingActivity() throws Exception {
		JsonObject ev = fighting(1);
		String id = ev.get("id").getAsString();
		// Joins team B and adds a note through the API, so the user page has a note of its own to
		// list.
		AppDriver.call(l -> ACTAPI.joinActivity(Long.parseLong(id), key('B', id), l, "t7"));
		AppDriver.call(l -> ACTAPI.addActivityNote(Long.parseLong(id), "我的第一天" + id, null, 0, 0, 0, 0, l));
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		app.click(R.id.act_tv_introduct_bottom_right);
		app.run(500);
		// The user icon of the community banner opens my page of the activity.
		app.click(R.id.banner_iv_user);
		assertTrue(app.top() instanceof ACTUserDetailActivity);
		List<String> texts = waitText(app, "我的第一天" + id);
		assertTrue(texts.toString(), texts.contains("我的第一天" + id));
	}

	@Test
	public void job80_shareARecordOfAFightingWithOneUniversity() throws Exception {
		// Seeded by hand instead of with fighting(), so the running activity has a single
		// university.
		String id = AppDriver.server().seed("Activity", "{\"activity_title\":\"毅力挑战\",\"activity_status\":1,"
				+ "\"activity_home\":\"\",\"image_url\":\"\",\"remain_time\":3600,\"cur_time\":0}").get("id").getAsString();
		// The single university uses team A's key, which the next line joins with.
		seed("universities", "{\"activity_id\":" + id + ",\"university_name\":\"北大" + id + "\",\"join_key\":\"" + key('A', id)
				+ "\",\"color\":1,\"competition\":1,\"num\":100,\"vertical_image\":\"\",\"horizontal_image\":\"\",\"win_image\":\"\",\"lose_image\":\"\"}");
		AppDriver.call(l -> ACTAPI.joinActivity(Long.parseLong(id), key('A', id), l, "t7"));
		AppDriver.call(l -> ACTAPI.addActivityNote(Long.parseLong(id), "跑步五公里" + id, null, 0, 0, 0, 0, l));
		AppDriver app = tapPromote("{\"activity_type\":3,\"activity_id\":" + id + "}");
		app.click(R.id.act_tv_introduct_bottom_right);
		assertTrue(app.top() instanceof ACTCommunityActivity);
		waitText(app, "跑步五公里" + id);
		app.run(800);
		// btn_tree on a note's row opens the share dialog, checked by its type.
		AppDriver.press(app.onScreen(row(app, "跑步五公里" + id).findViewById(R.id.btn_tree)));
		app.run(300);
		assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void job84_postASecondWorkWithAPictureInTheAuctionCommunity() throws Exception {
		String id = seed("Auction", "{\"activity_name\":\"一起拍\",\"activity_status\":1,\"activity_home\":\"\",\"loop\":1,"
				+ "\"share_image\":\"\",\"remain_time\":3600,\"cur_date\":\"2026-12-16\",\"key\":{\"2026-12-16\":[\"星空\",\"苹果\",\"雨伞\"]}}");
		String province = seed("provinces", "{\"province_name\":\"湖北" + id + "\"}");
		AppDriver.call(l -> AuctionAPI.joinAuction(Integer.parseInt(province), Integer.parseInt(id), l, "t7"));
		// a first work whose time is not before the next one's (posted in the same second, or stamped by a later clock)
		seed("notes", "{\"module\":\"Auction\",\"activity_id\":" + id + ",\"user_id\":" + me.getId() + ",\"mind_note\":\"第一幅作品" + id
				+ "\",\"mind_pic_small\":\"\",\"mind_pic_big\":\"\",\"prop_count\":0,\"comment_count\":0,\"add_time\":"
				+ (System.currentTimeMillis() / 1000 + 60) + "}");
		// The first work seeded above is stamped currentTimeMillis()/1000 + 60, a minute ahead in
		// seconds, so its time is not before the second work's.
		AppDriver app = tapPromote("{\"activity_type\":7,\"activity_id\":" + id + ",\"activity_name\":\"一起拍\"}");
		waitText(app, "选手入口");
		app.click(R.id.act_tv_introduct_bottom_right);
		assertTrue(app.top() instanceof AuctionCommunityActivity);
		assertTrue(app.texts().toString(), waitText(app, "第一幅作品" + id).contains("第一幅作品" + id));
		app.run(500);
		AppDriver.press((View) app.view(R.id.footer_tv_record).getParent());
		app.run(300);
		assertTrue(app.top() instanceof AuctionRecordActivity);
		String note = "星空下的苹果" + id;
		app.type(R.id.et_add_checkin_note, note);
		app.click(R.id.banner_tv_more);
		// Posting text without a picture is refused at once with the missing-work toast.
		assertEquals("你忘记附上作品了哟Σ( ° △ °|||)︴", ShadowToast.getTextOfLatestToast());
		AppDriver.press(app.view(R.id.ll_checkin_img));
		// Pressing the picture area starts an activity whose class name ends in
		// PickOrTakeImageActivity; it is only checked, never run.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName().endsWith("PickOrTakeImageActivity"));
		// The screen's getOutBean() holds the picker listener. Handing it a PNG path works as if a
		// photo had been picked, and the next post then succeeds.
		Object picker = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(app.top(), "getOutBean"), "listener");
		((OutBean.OnPhotoPickerListener) picker).onPhotoPrepared(png().getPath());
		app.click(R.id.banner_tv_more);
		app.back();
		assertTrue(app.top() instanceof AuctionCommunityActivity);
		List<String> texts = waitText(app, note);
		assertTrue(texts.toString(), texts.contains(note));
	}

	@Test
	public void job87_seeMyAuctionWorksAndTheirLikers() throws Exception {
		String id = seed("Auction", "{\"activity_name\":\"一起拍\",\"activity_status\":1,\"activity_home\":\"\",\"loop\":1,"
				+ "\"share_image\":\"\",\"remain_time\":3600,\"cur_date\":\"2026-12-16\",\"key\":{\"2026-12-16\":[\"星空\",\"苹果\",\"雨伞\"]}}");
		String province = seed("provinces", "{\"province_name\":\"河南" + id + "\"}");
		AppDriver.call(l -> AuctionAPI.joinAuction(Integer.parseInt(province), Integer.parseInt(id), l, "t7"));
		File pic = png();
		// The note goes through the API with the 4x4 PNG and its size.
		String added = AppDriver.call(l -> AuctionAPI.addAuctionNote(Long.parseLong(id), "雨伞下的星空" + id, pic, 0, 0, 4, 4, l));
		// The new note's id is read from data.mind_note.id of the answer.
		long noteId = new JSONObject(added).getJSONObject("data").getJSONObject("mind_note").getLong("id");
		AppDriver.call(l -> AuctionAPI.propAuctionNote(noteId, l, "t7"));
		AppDriver app = tapPromote("{\"activity_type\":7,\"activity_id\":" + id + ",\"activity_name\":\"一起拍\"}");
		enterAuction(app);
		app.click(R.id.banner_iv_user);
		assertTrue(app.top() instanceof AuctionUserDetailActivity);
		List<String> texts = waitText(app, "雨伞下的星空" + id);
		assertTrue(texts.toString(), texts.contains("雨伞下的星空" + id));
		// The like group of my work's row opens the list of its likers.
		AppDriver.press(app.onScreen(row(app, "雨伞下的星空" + id).findViewById(R.id.like_group)));
		app.run(300);
		assertTrue(app.top() instanceof AuctionFeedLikersActivity);
		texts = waitText(app, me.getNickName());
		assertTrue(texts.toString(), texts.contains(me.getNickName()));
	}

	@Test
	public void job93_seeMyPactRecordAndAppealANotice() throws Exception {
		// A joined pact, so openPact lands on the playing screen, whose banner icon leads to the
		// user record.
		JsonObject pact = joinedPact();
		String pactId = pact.get("id").getAsString();
		AppDriver.call(l -> ContractAPI.checkinAndAddMindNote(pact.get("id").getAsLong(), pact.get("habit_id").getAsLong(), 0L, "第一天打卡" + pactId,
				null, 0, 0, 0, 0, l));
		// An unappealed notice (type 1, status 0) addressed to me for this pact; its text carries
		// the pact id.
		seed("pact/notice", "{\"pact_id\":" + pactId + ",\"user_id\":" + me.getId() + ",\"type\":1,\"status\":0,"
				+ "\"content\":\"你昨天未打卡" + pactId + "\"}");
		AppDriver app = openPact(pact);
		app.run(300);
		app.click(R.id.banner_iv_user);
		assertTrue(app.top() instanceof ContractUserActivity);
		// 21 is the pact's seeded period.
		waitText(app, "21");
		waitText(app, "点击申诉");
		List<String> texts = waitText(app, "第一天打卡" + pactId);
		assertTrue(texts.toString(), texts.contains("第一天打卡" + pactId) && texts.contains("你昨天未打卡" + pactId)
				&& texts.contains("21") && texts.contains("点击申诉"));
		// The success count is 1 for the one check-in made through the API.
		assertEquals("1", waitViewText(app, R.id.task_success, "1"));
		// task_appeal1 is the appeal link of the notice row.
		app.click(R.id.task_appeal1);
		assertTrue(app.top() instanceof ContractAppealActivity);
		app.type(R.id.et_add_checkin_note, "那天我出差了");
		app.click(R.id.banner_btn_right);
		assertTrue(app.top().isFinishing());
		// Reopened straight by its pactId extra as an int, the user screen must now mark the
		// notice as appealed.
		app = AppDriver.open(ContractUserActivity.class, new Intent().putExtra("pactId", pact.get("id").getAsInt()));
		assertTrue(waitText(app, "已经申诉").contains("已经申诉"));
	}

	@Test
	public void job85_enterTheKeywordAuctionAndOpenTheDeposit() throws Exception {
		// Auction 7 is running but not started (auction_status 0), and its deposit of 50 is unpaid
		// (join_auction 0). The deposit page is its auction_url.
		String id = seed("Auction", "{\"activity_name\":\"一起拍\",\"activity_status\":1,\"activity_home\":\"\",\"loop\":1,"
				+ "\"share_image\":\"\",\"remain_time\":3600,\"cur_date\":\"2026-12-16\",\"auction_status\":0,\"banner_quotation\":[\"关键词竞拍\"],\"auction_id\":7,"
				+ "\"key\":{\"2026-12-16\":[\"星空\",\"苹果\",\"雨伞\"]},\"auction\":{\"id\":7,\"banner_quotation\":\"今晚八点开拍\","
				+ "\"remain_time\":3600,\"deposit\":50,\"join_auction\":0,\"auction_url\":\"http://h5.example/deposit\"}}");
		String province = seed("provinces", "{\"province_name\":\"江西" + id + "\"}");
		AppDriver.call(l -> AuctionAPI.joinAuction(Integer.parseInt(province), Integer.parseInt(id), l, "t7"));
		AppDriver app = tapPromote("{\"activity_type\":7,\"activity_id\":" + id + ",\"activity_name\":\"一起拍\"}");
		enterAuction(app);
		waitClickable(app, R.id.community_header_tab_home);
		app.click(R.id.community_header_tab_home);
		app.run(500);
		assertTrue(app.top() instanceof KeywordAuctionActivity);
		assertTrue(app.texts().toString(), waitText(app, "开拍倒计时：").contains("开拍倒计时："));
		app.click(R.id.bail_tv);
		assertTrue(app.top() instanceof PayAcitity);
		// The deposit URL is auction_url with a query of user_id, activity_id and auction_id in
		// that order.
		assertEquals("http://h5.example/deposit?user_id=" + me.getId() + "&activity_id=" + id + "&auction_id=7",
				app.top().getIntent().getStringExtra("url"));
	}

	@Test
	public void job95_replyToACommentOnAnArticle() throws Exception {
		String id = article();
		// Same rule as article(): article id = note id + 1000.
		long articleId = Long.parseLong(id) + 1000;
		// A first comment, posted through the API, gives the community a row to reply to.
		AppDriver.call(l -> DoubleAPI.addArticleNote(me.getId(), articleId, 1, "第一条评论" + id, Long.parseLong(id), l, "t7"));
		AppDriver app = tapPromote("{\"activity_type\":6,\"mind_note_id\":" + id + "}");
		waitText(app, "百日心得");
		app.click(R.id.comment_home);
		waitText(app, "第一条评论" + id);
		// Pressing the comment's own text opens its detail screen.
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "第一条评论" + id));
		app.run(300);
		assertTrue(app.top() instanceof DoubleCommunityDetailActivity);
		app.run(300);
		// The reply button of that comment's row opens the input bar dialog.
		AppDriver.press(app.onScreen(row(app, "第一条评论" + id).findViewById(R.id.btn_comment)));
		app.run(100);
		android.app.Dialog bar = ShadowDialog.getLatestDialog();
		((TextView) bar.findViewById(R.id.text_input)).setText("同意" + id);
		AppDriver.press(bar.findViewById(R.id.btn_ok));
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().toString().contains("同意" + id));
		// A fresh community screen opened with the same three extras must count one reply on the
		// first comment.
		app = AppDriver.open(DoubleCommunityActivity.class, new Intent().putExtra("article_id", articleId)
				.putExtra("article_type", 1).putExtra("mind_note_id", Long.parseLong(id)));
		waitText(app, "第一条评论" + id);
		assertEquals("1", ((TextView) row(app, "第一条评论" + id).findViewById(R.id.tv_comment_count)).getText().toString());
	}

	@Test
	public void job89_openAPactFromTheCheckInScreenOfItsHabit() throws Exception {
		// The habit is created through the API with a nanoTime suffix, so its name is new.
		String created = AppDriver.call(l -> HabitAPI.createHabit("冥想" + System.nanoTime(), l, "t7"));
		// The new habit's id is read from data.habit.habit_id of the answer.
		long habitId = new JSONObject(created).getJSONObject("data").getJSONObject("habit").getLong("habit_id");
		JsonObject pact = AppDriver.server().seed("pact", "{\"habit_id\":" + habitId + ",\"classify\":1,\"money\":30,"
				+ "\"period\":21,\"vacation\":2,\"task_intro\":\"每天冥想十分钟" + habitId + "\"}");
		AppDriver app = AppDriver.launch();
		app.runUntil(HomeActivity.class, 2000);
		app.run(500);
		// The home screen's visible, filled list; a null here means no list had rows after the
		// wait.
		ListView list = shownList(app.top().getWindow().getDecorView());
		// The first row after the header views is touched at (5, 5), inside the row's own bounds.
		View row = list.getChildAt(list.getHeaderViewsCount());
		AppDriver.touch(row, 5, 5);
		app.runUntil(CheckInActivity.class, 2000);
		assertTrue(waitText(app, "契约").contains("契约"));
		// banner_tv_2 is only wired once the habit's pact has loaded.
		waitClickable(app, R.id.banner_tv_2);
		app.click(R.id.banner_tv_2);
		assertTrue(String.valueOf(app.top()), app.top() instanceof ContractIntroduceActivity);
		// The introduction receives the seeded pact's id as its int pactId extra; 0 would mean the
		// extra is missing.
		assertEquals(pact.get("id").getAsInt(), app.top().getIntent().getIntExtra("pactId", 0));
		assertTrue(waitText(app, "每天冥想十分钟" + habitId).contains("每天冥想十分钟" + habitId));
	}

	@Test
	public void job85_fromTheLauncherOpenTheDepositPageBidIsOutbidBidAgainAndWinUpToThePaymentConfirm() throws Exception {
		// join_auction 0: the deposit is still unpaid, so the first offer screen asks for it.
		JsonObject ev = runningAuction(0, "山东");
		String id = ev.get("id").getAsString();
		AppDriver app = launchAndTapPromote("{\"activity_type\":7,\"activity_id\":" + id + ",\"activity_name\":\"一起拍\"}");
		enterAuction(app);
		// no bid yet: the offer screen opens and asks for the deposit
		openOffer(app);
		assertTrue(app.texts().toString(), waitText(app, "报名交保证金").contains("报名交保证金"));
		app.click(R.id.offer_tv);
		assertTrue(String.valueOf(app.top()), app.top() instanceof PayAcitity);
		// runningAuction sets auction_id equal to the activity id, so the same id appears twice in
		// the query.
		assertEquals("http://h5.example/deposit?user_id=" + me.getId() + "&activity_id=" + id + "&auction_id=" + id,
				app.top().getIntent().getStringExtra("url"));
		// Marks the deposit as paid on the seeded record before the next screen loads.
		ev.getAsJsonObject("auction").addProperty("join_auction", 1); // the H5 deposit page has taken the deposit
		// Two rounds of back leave the deposit page and the offer screen, returning to the
		// community.
		app.top().onBackPressed();
		app.back();
		app.top().onBackPressed();
		app.back();

		openOffer(app);
		waitText(app, "我要竞拍");
		// money_tv is looked up within add_iv's parent, so the amount beside the plus button is
		// read.
		TextView money = ((View) app.view(R.id.add_iv).getParent()).findViewById(R.id.money_tv);
		String price = money.getText().toString();
		app.click(R.id.offer_tv);
		clickDialog(R.id.btn_left);
		assertEquals("出价成功~！", waitToast(app));
		assertTrue(app.texts().toString(), waitText(app, me.getNickName()).contains(me.getNickName()));
		// My bid raises the shown amount by the increment 10. The int cast drops any fraction:
		// "120" and "120.5" both become "130".
		assertEquals(String.valueOf((int) Float.parseFloat(price) + 10), money.getText().toString());
		// Opens the confirm dialog at my current price before the other user bids.
		app.click(R.id.offer_tv);
		// The other account bids price + 100 through the API, outbidding the price already in my
		// dialog.
		anotherUser(() -> AppDriver.call(l -> AuctionAPI.sendAuctionPrice(ZZUser.getMe().getId(), Float.parseFloat(price) + 100, Integer.parseInt(id), l, "t7")));
		ShadowToast.reset();
		clickDialog(R.id.btn_left); // the confirm dialog still offers my lower price
		assertEquals("出手太慢", waitToast(app));
		// back on the offer screen it shows the higher bid; I bid above it
		String above = String.valueOf((int) Float.parseFloat(price) + 110);
		app.top().onBackPressed();
		app.back();
		openOffer(app);
		waitText(app, "我要竞拍");
		TextView newMoney = ((View) app.view(R.id.add_iv).getParent()).findViewById(R.id.money_tv);
		assertEquals(above, newMoney.getText().toString());
		app.click(R.id.offer_tv);
		ShadowToast.reset();
		clickDialog(R.id.btn_left);
		assertEquals("出价成功~！", waitToast(app));

		// the auction ends with me as its winner: the offer screen asks to pay the winning price
		ev.addProperty("auction_status", 2);
		// Ends the auction with me as its winner; reopening shows the pay label instead of a bid.
		ev.getAsJsonObject("auction").addProperty("winner_id", me.getId());
		app.top().onBackPressed();
		app.back();
		openOffer(app);
		assertTrue(app.texts().toString(), waitText(app, "立即支付").contains("立即支付"));
		app.click(R.id.offer_tv);
		assertTrue(String.valueOf(app.top()), app.top() instanceof PaymentConfirmActivity);
		// The payment screen shows the winning price as a float, for example "230.0".
		List<String> texts = waitText(app, above + ".0");
		assertTrue(texts.toString(), texts.contains(above + ".0") && texts.contains("确认支付"));
	}

	@Test
	public void job85_withNoBidYetRaiseThenLowerTheOffer() throws Exception {
		// join_auction 1: the deposit counts as paid, so the offer screen accepts bids at once.
		String id = runningAuction(1, "河北").get("id").getAsString();
		AppDriver app = tapPromote("{\"activity_type\":7,\"activity_id\":" + id + ",\"activity_name\":\"一起拍\"}");
		enterAuction(app);
		openOffer(app);
		waitText(app, "我要竞拍");
		TextView money = ((View) app.view(R.id.add_iv).getParent()).findViewById(R.id.money_tv);
		String price = money.getText().toString();
		// Plus and then minus must bring the amount back to the start price with no bid placed.
		app.click(R.id.add_iv);
		app.click(R.id.reduce_iv);
		app.run(300);
		assertTrue(String.valueOf(app.top()), app.top() instanceof OfferActivity);
		// The screen is still OfferActivity, and the amount returns unchanged.
		assertEquals(price, money.getText().toString());
	}

	/** Seeds a running keyword auction (bids step by 10) that I have joined from the province. */
	private static JsonObject runningAuction(int joinAuction, String province) {
		// A running auction (status 1, auction_status 1), shaped like job85's record.
		JsonObject ev = AppDriver.server().seed("Auction", "{\"activity_name\":\"一起拍\",\"activity_status\":1,\"activity_home\":\"\","
				+ "\"loop\":1,\"share_image\":\"\",\"remain_time\":3600,\"cur_date\":\"2026-12-16\",\"auction_status\":1,\"banner_quotation\":[\"关键词竞拍\"],"
				+ "\"key\":{\"2026-12-16\":[\"星空\",\"苹果\",\"雨伞\"]}}");
		String id = ev.get("id").getAsString();
		// auction_id equals the activity's own id, and the nested auction uses the same id.
		ev.addProperty("auction_id", ev.get("id").getAsInt());
		// The bid step is 10; join_auction comes from the caller, and the deposit is 50.
		ev.add("auction", new com.google.gson.JsonParser().parse("{\"id\":" + id + ",\"auction_title\":\"关键词竞拍\",\"remain_time\":600,"
				+ "\"auction_increment\":10,\"join_auction\":" + joinAuction + ",\"deposit\":50,\"banner_quotation\":\"价高者得\",\"auction_url\":\"http://h5.example/deposit\"}"));
		// The id is appended to the province name, so each auction gets a province of its own.
		String provinceId = seed("provinces", "{\"province_name\":\"" + province + id + "\"}");
		AppDriver.call(l -> AuctionAPI.joinAuction(Integer.parseInt(provinceId), Integer.parseInt(id), l, "t7"));
		return ev;
	}

	/** From the auction's introduction, enters its community by the players' entrance. */
	private static void enterAuction(AppDriver app) {
		// The players' entrance label shows once the auction's introduction has loaded; the right
		// button then enters the community.
		waitText(app, "选手入口");
		app.click(R.id.act_tv_introduct_bottom_right);
		app.run(500);
	}

	/** From the auction community, opens the auction of its header (the offer screen while it runs or after it ended). */
	private static void openOffer(AppDriver app) {
		// The header tab is wired only after the community's answer; up to 2000 ms of app time is
		// then given for the offer screen.
		waitClickable(app, R.id.community_header_tab_home);
		app.click(R.id.community_header_tab_home);
		app.runUntil(OfferActivity.class, 2000);
		assertTrue(String.valueOf(app.top()), app.top() instanceof OfferActivity);
	}

	/** Runs requests as another signed-in user, then signs me in again. */
	private void anotherUser(Runnable requests) {
		// Signs up the second account under the "t7o" handle; the requests run under it.
		AppDriver.signUp("t7o");
		requests.run();
		// Signs me back in and reassigns me with the returned user, so later calls use the current
		// session.
		me = AppDriver.signIn(me);
	}
}
