/*
 * Robolectric tests that drive the app's friend features through AppDriver: users are created and
 * linked with direct server API calls, screens are opened and clicked, and the app is then run
 * until a condition holds or an app-time limit passes. Each test then checks both what the top
 * screen shows and what the server returns, reading JSON replies through call. As the tests use
 * it, API calls act for whichever user was signed up or signed in most recently, so the order of
 * signUp and signIn decides who follows whom. Shared helpers at the end wait for loads, rows, text
 * and the follow relation.
 */
package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.activity.AddFriendsActivity;
import com.ralneria.zz.activity.BlackListActivity;
import com.ralneria.zz.activity.FriendsActivity;
import com.ralneria.zz.activity.PhotoUserEditorActivity;
import com.ralneria.zz.activity.SearchFriendsActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.uiframework.widget.EditTextDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

/** Jobs 52-58: user home page, follow/unfollow, signature and avatar, following/fans lists, recommended users, user search, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();

	@Test
	public void job52_viewAUsersHomePage() {
		AppDriver.signUp("bob");
		// Sets bob's signature while bob is still the signed-in user, and keeps the user object
		// the server returns so the nickname checked below matches the server's copy.
		ZZUser bob = AppDriver.signedIn(call(l -> UserAPI.updateSignInfo(ZZUser.getMe().getId(), "runs every morning", l, "test")));
		AppDriver.signUp("amy");
		AppDriver page = userPage(bob);
		assertEquals(bob.getNickName(), page.<TextView>view(R.id.banner_tv_title).getText().toString());
		assertShows(page, "runs every morning");
		// Amy does not follow bob, so the banner button must settle on the follow label once the
		// relation load answers.
		assertTrue(page.runUntil(() -> "关注".equals(text(page, R.id.banner_tv_more)), 20000));
	}

	@Test
	public void job53_followAndUnfollowAUser() throws Exception {
		ZZUser bob = AppDriver.signUp("bob");
		AppDriver.signUp("amy");
		AppDriver page = userPage(bob);
		assertTrue(page.runUntil(() -> "关注".equals(text(page, R.id.banner_tv_more)), 20000));
		page.click(R.id.banner_btn_right);
		assertTrue(page.runUntil(() -> "取消关注".equals(text(page, R.id.banner_tv_more)), 20000));
		// The server reports a relation of 2 right after the follow and 0 after the unfollow.
		assertEquals(2, relationWith(bob));

		page.click(R.id.banner_btn_right);
		assertTrue(page.runUntil(() -> "关注".equals(text(page, R.id.banner_tv_more)), 20000));
		assertEquals(0, relationWith(bob));
	}

	@Test
	public void job54_editMySignature() throws Exception {
		ZZUser amy = AppDriver.signUp("amy");
		AppDriver page = AppDriver.open(UserHPActivity.class, new Intent());
		page.click(R.id.signature);
		EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
		// An empty signature must be refused with a toast while the dialog stays open, so the same
		// dialog is reused for the valid text.
		dialog.getEditText().setText("");
		AppDriver.press(dialog.findViewById(R.id.btn_right));
		assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
		dialog.getEditText().setText("reads before bed");
		AppDriver.press(dialog.findViewById(R.id.btn_right));
		assertShows(page, "reads before bed");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String json = call(l -> UserAPI.getUserInfo(amy.getId(), l, "test"));
		assertEquals("reads before bed", new JSONObject(json).getJSONObject("data").getJSONObject("user").getString("signature"));
	}

	@Test
	public void job54_changeMyAvatarWithTheCamera() throws Exception {
		ZZUser amy = AppDriver.signUp("amy");
		// A first avatar is uploaded so that before is a real value, which lets the final check
		// tell a changed avatar from an unchanged one.
		File first = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"));
		AppDriver.signedIn(call(l -> UserAPI.updateAvatarInfo(amy.getId(), first, l, "test")));
		String before = ZZUser.getMe().getAvatarSmall();
		AppDriver app = AppDriver.open(UserHPActivity.class, new Intent());
		app.click(R.id.avatar);
		assertTrue(app.top() instanceof PhotoUserEditorActivity);
		app.click(R.id.photo_change_image);
		// Row 0 of the chooser dialog is the choice that leads to the camera capture request
		// answered next.
		pressRow(AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 0);
		// Capture must be answered before crop, because the crop request is only started after the
		// capture result arrives.
		answerForResult(app, MediaStore.ACTION_IMAGE_CAPTURE);
		answerForResult(app, "com.android.camera.action.CROP");
		assertTrue(app.top().isFinishing());
		// The editor has finished itself, so going back lands on the own profile page that shows
		// the save toast.
		app.back();
		// both tabs of the own profile upload the picture; the first answer is what counts
		assertTrue(app.runUntil(() -> ShadowToast.showedToast("保存成功"), 20000));
		String after = new JSONObject(call(l -> UserAPI.getUserInfo(amy.getId(), l, "test"))).getJSONObject("data").getJSONObject("user").getString("avatar_small");
		assertFalse(after.isEmpty() || after.equals(before));
		assertEquals(after, ZZUser.getMe().getAvatarSmall());
	}

	/** Plays the camera or crop app: writes a picture where the request asks for it and returns RESULT_OK. */
	private static void answerForResult(AppDriver app, String action) throws Exception {
		// Skips queued for-result requests with other actions; the queue must hold one with the
		// wanted action, or request becomes null and the loop throws.
		ShadowActivity.IntentForResult request;
		do {
			request = shadowOf(app.top()).getNextStartedActivityForResult();
		} while (!action.equals(request.intent.getAction()));
		// The app names the output file in EXTRA_OUTPUT, so a real PNG is written there for it to
		// read back.
		Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()));
		shadowOf(app.top()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		// Gives the app 300 ms of app time to handle the result before the next step.
		app.run(300);
	}

	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 120 by 120 ARGB bitmap is enough; PNG is lossless, so the quality value 100
			// has no effect.
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void job55_seeFollowingAndFansLists() {
		ZZUser bob = AppDriver.signUp("bob");
		ZZUser carl = AppDriver.signUp("carl");
		ZZUser amy = AppDriver.signUp("amy");
		// Amy follows bob and carl then follows amy, so amy's following list holds only bob and
		// her fans list holds only carl.
		call(l -> FriendAPI.followUser(bob.getId(), l, "test"));
		AppDriver.signIn(carl);
		call(l -> FriendAPI.followUser(amy.getId(), l, "test"));
		AppDriver.signIn(amy);
		AppDriver page = AppDriver.open(UserHPActivity.class, new Intent());
		page.click(R.id.following_btn);
		assertTrue(page.top() instanceof FriendsActivity);
		assertShows(page, bob.getNickName());
		assertFalse(page.texts().contains(carl.getNickName()));

		// Finishing the list screen and going back returns to amy's profile so the fans button can
		// be clicked.
		page.top().finish();
		page.back();
		page.click(R.id.follower_btn);
		assertShows(page, carl.getNickName());
		assertFalse(page.texts().contains(bob.getNickName()));
	}

	@Test
	public void job56_findRecommendedUsersAndFollowOne() throws Exception {
		AppDriver.signUp("bob");
		// Bob gets a habit, a check-in and a note before amy signs up and opens the screen of
		// recommended users.
		postNote("running", "first 5k done");
		AppDriver.signUp("amy");
		AppDriver app = AppDriver.open(AddFriendsActivity.class, new Intent());
		assertTrue(app.runUntil(() -> app.shown(R.id.iv_follow) != null, 20000));
		String first = text(app, R.id.user_name);
		app.click(R.id.iv_follow);
		// Polls the server by the first shown name until the raw JSON reply contains a relation of
		// 2, which proves the follow reached the server.
		assertTrue(app.runUntil(() -> call(l -> UserAPI.searchUsers(first, l, "test")).contains("\"relation_with_me\":2"), 20000));
	}

	@Test
	public void job57_searchUsersByNickname() {
		ZZUser bob = AppDriver.signUp("bob");
		AppDriver.signUp("amy");
		AppDriver app = AppDriver.open(AddFriendsActivity.class, new Intent());
		app.click(R.id.tv_search);
		assertTrue(app.top() instanceof SearchFriendsActivity);
		app.type(R.id.search_edittext, bob.getNickName());
		// The search button appears only after text is typed, so it is waited for before clicking.
		assertTrue(app.runUntil(() -> app.shown(R.id.click_to_search) != null, 2000));
		app.click(R.id.click_to_search);
		assertShows(app, bob.getNickName());
	}

	/** A key holding both id markers around a non-number ends the search with no result instead of crashing. */
	@Test
	public void job57_searchUsersByAKeyThatIsNoId() {
		AppDriver.signUp("amy");
		AppDriver app = AppDriver.open(AddFriendsActivity.class, new Intent());
		app.click(R.id.tv_search);
		app.type(R.id.search_edittext, "zzbob1932ad");
		assertTrue(app.runUntil(() -> app.shown(R.id.click_to_search) != null, 2000));
		app.click(R.id.click_to_search);
		// After 500 ms of app time the search screen must still be on top with its searching hint
		// gone.
		app.run(500);
		assertTrue(app.top() instanceof SearchFriendsActivity);
		assertTrue(app.shown(R.id.searching_hint) == null);
	}

	@Test
	public void job58_blacklistAUserFromChatAndRemoveThem() throws Exception {
		ZZUser bob = AppDriver.signUp("bob");
		AppDriver.signUp("amy");
		// The chat screen takes the friend as the string form of the user.
		AppDriver chat = AppDriver.open(ChatActivity.class, new Intent().putExtra("extra_friend_string", bob.toString()));
		chat.click(R.id.banner_btn_right);
		// Row 0 of the banner menu puts bob on the blacklist and closes the chat.
		pressRow(AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 0);
		assertTrue(chat.runUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(chat.top().isFinishing());
		assertTrue(call(l -> UserAPI.getBlackList(l, "test")).contains(bob.getNickName()));

		AppDriver list = AppDriver.open(BlackListActivity.class, new Intent());
		assertShows(list, bob.getNickName());
		list.click(R.id.iv_cancel_user_follow);
		assertTrue(list.runUntil(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertFalse(call(l -> UserAPI.getBlackList(l, "test")).contains(bob.getNickName()));
		// A fresh blacklist screen shows its empty-list message once bob is removed.
		assertShows(AppDriver.open(BlackListActivity.class, new Intent()), "被你拉黑的人会出现在这里");
	}

	@Test
	public void job58_blacklistKeepsItsRemoveButtonAfterAnotherUserList() {
		ZZUser bob = AppDriver.signUp("bob");
		AppDriver.signUp("amy");
		call(l -> UserAPI.addBlacklist(bob.getId(), l, "test"));
		AppDriver list = AppDriver.open(BlackListActivity.class, new Intent());
		assertShows(list, bob.getNickName());
		// from the blacklist the user opens bob's page and his fans list, then comes back
		AppDriver.press(AppDriver.row(AppDriver.find(list.top().getWindow().getDecorView(), ListView.class), bob.getNickName()));
		assertTrue(list.run(300) instanceof UserHPActivity);
		list.click(R.id.follower_btn);
		assertTrue(list.top() instanceof FriendsActivity);
		// Two finish and back pairs unwind the fans list and then bob's page, returning to the
		// blacklist.
		list.top().finish();
		list.back();
		list.top().finish();
		list.back();
		assertShows(list, bob.getNickName());
		list.click(R.id.iv_cancel_user_follow);
		assertTrue(list.runUntil(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	/** Joins the habit and checks in through the app's APIs, then posts a note on that check-in; returns the note id. */
	static long postNote(String habit, String text) throws Exception {
		// Each step's id is read from the data object of the reply and feeds the next call: habit
		// id to the check-in, both to the note.
		long habitId = new JSONObject(call(l -> HabitAPI.createHabit(habit, l, "test"))).getJSONObject("data").getJSONObject("habit").getLong("habit_id");
		long checkIn = new JSONObject(call(l -> CheckInAPI.checkIn(habitId, l, "test"))).getJSONObject("data").getJSONObject("check_in").getLong("id");
		String json = call(l -> MindNoteAPI.addNote(habitId, checkIn, text, null, 0, 0, 0, 0, l));
		return new JSONObject(json).getJSONObject("data").getJSONObject("check_in").getJSONObject("mind_note").getLong("id");
	}

	/** Another user's home page, opened as the app's user lists open it, once its loads have been answered. */
	static AppDriver userPage(ZZUser user) {
		AppDriver page = AppDriver.open(UserHPActivity.class, new Intent().putExtra("extra_user_string", user.toString()));
		// Reads the request queue's private set of in-flight requests by reflection; the same live
		// Set is polled, so it empties as the page's loads are answered.
		Set<?> inFlight = ReflectionHelpers.getField(RequestManager.mRequestQueue, "mCurrentRequests");
		assertTrue(page.runUntil(() -> inFlight.isEmpty(), 20000));
		return page;
	}

	/** Lets the app run until the top screen shows the text (the server's answer arrived), failing after 30 s of app time. */
	static void assertShows(AppDriver app, String text) {
		// On timeout the message lists every text on screen so the missing one can be compared.
		assertTrue(text + " not in " + app.texts(), app.runUntil(() -> AppDriver.withText(app.top().getWindow().getDecorView(), text) != null, 30000));
	}

	static String text(AppDriver app, int id) {
		return app.<TextView>view(id).getText().toString();
	}

	/** Presses the list's shown row at the position as a finger does (AppDriver.press: shown with a size; the list takes the click). */
	static void pressRow(AbsListView list, int position) {
		// getChildAt counts only the rows on screen, so the first visible position is subtracted:
		// position 3 with row 2 first shown is child 1.
		AppDriver.press(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	static int relationWith(ZZUser other) throws Exception {
		String json = call(l -> FriendAPI.getRelation(other.getId(), l, "test"));
		// The relation is read from the data object of the server's reply for the signed-in user.
		return new JSONObject(json).getJSONObject("data").getInt("relation_with_me");
	}
}
