package com.ralneria.zz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.ralneria.zz.activity.ChatFollowingActivity;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.MsgSettingActivity;
import com.ralneria.zz.activity.NotificationActivity;
import com.ralneria.zz.activity.OfficalActivityDetailActivity;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.page.myfriends.SearchMyFriendsActivity;
import com.ralneria.zz.semsg.activity.NotiDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 59-64: messages tab (conversations, notifications), notification detail, chat, new chat, alert settings, official activity. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();

	/** Starts the app as the launcher does (signed in: it routes to home) and opens the messages tab. */
	static AppDriver messagesTab() {
		AppDriver app = AppDriver.launch();
		app.runUntil(HomeActivity.class, 2000);
		app.click(R.id.rb_message);
		return app;
	}

	@Test
	public void job59_messagesTabShowsAFollowNoticeAndItsNotification() throws Exception {
		ZZUser bob = AppDriver.signUp("bob");
		long note = FriendsTest.postNote("running", "ran before work");
		ZZUser carl = AppDriver.signUp("carl");
		AppDriver.signIn(bob);
		AppDriver home = messagesTab();

		// while bob is on the messages tab, carl follows him: the notice arrives in bob's conversation list, unread
		AppDriver.signIn(carl);
		follow(bob);
		AppDriver.signIn(bob);
		// the app is bob's again: its chat signs in as him and announces what arrived meanwhile
		ZZChatManager.getInstance();
		FriendsTest.assertShows(home, carl.getNickName());
		List<String> texts = home.texts();
		assertEquals("1", texts.get(texts.indexOf(carl.getNickName()) + 2));

		// carl also likes bob's note, which has no picture: its notice shows the note's text
		AppDriver.signIn(carl);
		AppDriver.call(l -> MindNoteAPI.likeFeed(note, l, "test"));
		AppDriver.signIn(bob);

		// next time bob opens the app, the follow and the like are listed among his notifications
		AppDriver again = messagesTab();
		again.click(R.id.banner_tab_radio_btn_02);
		assertTrue(again.texts().toString(), again.runUntil(() -> notice(again, carl.getNickName() + "\u00a0关注了你") != null, 20000));
		assertTrue(again.texts().toString(), AppDriver.texts(notice(again, "赞了你的心情")).contains("ran before work"));
		// pressing the follow notice opens carl's page
		AppDriver.press(notice(again, carl.getNickName() + "\u00a0关注了你"));
		assertTrue(again.run(300) instanceof com.ralneria.zz.page.home.user.UserHPActivity);
		assertEquals(carl.getNickName(), FriendsTest.text(again, R.id.banner_tv_title));
	}

	/** The notice row (its noti_item, which takes the press) on the top screen that shows the text. */
	static View notice(AppDriver app, String text) {
		for (View v : FeedsTest.all(app.top().getWindow().getDecorView())) {
			if (v.getId() == R.id.noti_item && v.isShown() && AppDriver.texts(v).stream().anyMatch(t -> t.contains(text))) {
				return v;
			}
		}
		return null;
	}

	/** The signed-in user follows the other from their home page, as the app's user lists open it. */
	private static void follow(ZZUser other) {
		AppDriver page = FriendsTest.userPage(other);
		assertTrue(page.runUntil(() -> "关注".equals(FriendsTest.text(page, R.id.banner_tv_more)), 20000));
		page.click(R.id.banner_btn_right);
		assertTrue(page.runUntil(() -> "取消关注".equals(FriendsTest.text(page, R.id.banner_tv_more)), 20000));
		// the follow notice goes out 1.5 s after the server's answer
		page.run(1600);
	}

	@Test
	public void job60_openANotificationsNote() throws Exception {
		ZZUser amy = AppDriver.signUp("amy");
		long note = FriendsTest.postNote("reading", "finished the first chapter");
		ZZUser bob = AppDriver.signUp("bob");
		AppDriver.call(l -> MindNoteAPI.likeFeed(note, l, "test"));
		AppDriver.signIn(amy);

		AppDriver app = AppDriver.open(NotificationActivity.class, new Intent());
		app.click(R.id.banner_tab_radio_btn_02);
		assertTrue(app.runUntil(() -> app.texts().stream().anyMatch(t -> t.startsWith(bob.getNickName()) && t.endsWith("赞了你的心情")), 20000));
		ListView list = AppDriver.find(app.view(R.id.banner_tab_radio_btn_02).getRootView(), ListView.class);
		FriendsTest.pressRow(list, list.getHeaderViewsCount());
		assertTrue(app.run(300) instanceof NotiDetailActivity);
		FriendsTest.assertShows(app, "finished the first chapter");
		assertTrue(app.texts().toString(), app.texts().contains(amy.getNickName()));
	}

	@Test
	public void job61_chatWithAFriend() {
		ZZUser amy = AppDriver.signUp("amy");
		ZZUser bob = AppDriver.signUp("bob");
		AppDriver.signIn(amy);
		AppDriver chat = AppDriver.open(ChatActivity.class, new Intent().putExtra("extra_friend_string", bob.toString()));
		chat.type(R.id.text_input, "hello bob");
		chat.click(R.id.tv_send);
		FriendsTest.assertShows(chat, "hello bob");
		assertEquals("", chat.<EditText>view(R.id.text_input).getText().toString());

		AppDriver.signIn(bob);
		AppDriver home = messagesTab();
		FriendsTest.assertShows(home, amy.getNickName());
		List<String> texts = home.texts();
		int row = texts.indexOf(amy.getNickName());
		assertTrue(texts.toString(), row >= 0);
		assertEquals("hello bob", texts.get(row + 1));
		assertEquals("1", texts.get(row + 3));
	}

	@Test
	public void job62_pickAMutualFollowerToChatWith() {
		ZZUser bob = AppDriver.signUp("bob");
		ZZUser carl = AppDriver.signUp("carl");
		ZZUser amy = AppDriver.signUp("amy");
		AppDriver.call(l -> FriendAPI.followUser(bob.getId(), l, "test"));
		AppDriver.call(l -> FriendAPI.followUser(carl.getId(), l, "test"));
		AppDriver.signIn(bob);
		AppDriver.call(l -> FriendAPI.followUser(amy.getId(), l, "test"));
		AppDriver.signIn(amy);

		AppDriver app = AppDriver.open(ChatFollowingActivity.class, new Intent());
		FriendsTest.assertShows(app, bob.getNickName());
		assertFalse(app.texts().contains(carl.getNickName()));
		assertTrue(app.texts().contains("1个联系人"));
		FriendsTest.pressRow(AppDriver.find(app.top().getWindow().getDecorView(), ListView.class), 1);
		assertTrue(app.run(300) instanceof ChatActivity);
		assertEquals(bob.getNickName(), FriendsTest.text(app, R.id.banner_tv_title));

		// or find them by name among the mutual followers
		app.top().finish();
		app.back();
		app.click(R.id.tv_search);
		assertTrue(app.top() instanceof SearchMyFriendsActivity);
		app.type(R.id.search_edittext, bob.getNickName());
		FriendsTest.assertShows(app, bob.getNickName());
		FriendsTest.pressRow(AppDriver.find(app.top().getWindow().getDecorView(), ListView.class), 0);
		assertTrue(app.run(300) instanceof ChatActivity);
		assertEquals(bob.getNickName(), FriendsTest.text(app, R.id.banner_tv_title));
	}

	@Test
	public void job62_deletingALetterOfTheSearchKeepsTheMatchesShown() {
		ZZUser bob = AppDriver.signUp("bob");
		ZZUser bill = AppDriver.signUp("bill");
		ZZUser amy = AppDriver.signUp("amy");
		AppDriver.call(l -> FriendAPI.followUser(bob.getId(), l, "test"));
		AppDriver.call(l -> FriendAPI.followUser(bill.getId(), l, "test"));
		AppDriver.signIn(bob);
		AppDriver.call(l -> FriendAPI.followUser(amy.getId(), l, "test"));
		AppDriver.signIn(bill);
		AppDriver.call(l -> FriendAPI.followUser(amy.getId(), l, "test"));
		AppDriver.signIn(amy);

		AppDriver app = AppDriver.open(ChatFollowingActivity.class, new Intent());
		FriendsTest.assertShows(app, bill.getNickName());
		app.click(R.id.tv_search);
		app.type(R.id.search_edittext, "bo");
		FriendsTest.assertShows(app, bob.getNickName());
		assertFalse(app.texts().contains(bill.getNickName()));
		// the user deletes the "o" with the delete key: "b" finds both again
		EditText field = app.view(R.id.search_edittext);
		field.setSelection(field.length());
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("b", field.getText().toString());
		app.run(300);
		assertTrue(app.texts().toString(), app.texts().contains(bob.getNickName()) && app.texts().contains(bill.getNickName()));
	}

	@Test
	public void job63_turnChatAlertSoundAndVibrationOff() {
		ZZUser bob = AppDriver.signUp("bob");
		ZZUser amy = AppDriver.signUp("amy");
		AppDriver.signIn(bob);
		AppDriver settings = AppDriver.open(MsgSettingActivity.class, new Intent());
		assertTrue(settings.<CompoundButton>view(R.id.msgset_sbtn_vibrate).isChecked());
		settings.click(R.id.msgset_sbtn_voice).click(R.id.msgset_sbtn_vibrate);
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
		AppDriver again = AppDriver.open(MsgSettingActivity.class, new Intent());
		assertFalse(again.<CompoundButton>view(R.id.msgset_sbtn_voice).isChecked());
		assertFalse(again.<CompoundButton>view(R.id.msgset_sbtn_vibrate).isChecked());

		// a like notice from amy is announced to bob without vibration
		AppDriver.signIn(amy);
		ChatPage.sendCommentOrLikeText("zz#msg#type#like#", bob.getIMUser());
		AppDriver.signIn(bob);
		assertEquals(1, ZZChatManager.getInstance().loadConversationsUnRead().size());
		messagesTab();
		assertEquals(0, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void job64_officialActivityDetail() {
		AppDriver app = AppDriver.open(OfficalActivityDetailActivity.class, new Intent());
		assertEquals("详情", FriendsTest.text(app, R.id.banner_tv_title));
		assertEquals("分享", FriendsTest.text(app, R.id.banner_tv_more));
		// back from the detail when it is the app's only screen starts the app again
		app.click(R.id.banner_btn_left);
		assertTrue(app.top() instanceof RouterActivity);
	}
}
