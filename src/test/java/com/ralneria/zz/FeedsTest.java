/*
 * Robolectric tests that drive the app's feeds tab and the screens it opens, while the test itself
 * posts forms over HTTP as other users to the server AppDriver exposes. setUp signs amy up in the
 * app, registers bob by plain POSTs, has bob create a habit and write a note in it, and joins amy
 * to that habit, so each test starts with one known note. Tests launch the app, find feed lists by
 * the private mWhere kind of their adapter, press or touch views, and poll with runUntil. They
 * check the outcome either on screen or on the server, through further POSTs or by reading the
 * server's db field.
 */
package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.row;
import static com.ralneria.zz.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.CollectionActivity;
import com.ralneria.zz.activity.CommentDetailActivity;
import com.ralneria.zz.activity.ComplaintActivity;
import com.ralneria.zz.activity.FeedLikersActivity;
import com.ralneria.zz.activity.MindDetailActivity;
import com.ralneria.zz.activity.MindDetailByIdActivity;
import com.ralneria.zz.activity.MindFeedsSearchActivity;
import com.ralneria.zz.entity.Banner;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.ralneria.zz.widget.adapter.CommentDetailAdapter;
import com.ralneria.zz.widget.adapter.HabitToSearchAdapter;
import com.ralneria.zz.widget.adapter.UserAdapter;
import com.ralneria.zz.widget.view.CarouselLayout;
import com.ralneria.zz.widget.view.CarouselViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Jobs 39-51 (feeds and social): hot/friends/newest feeds, like, comment, delete, feed detail,
 * a user's notes, likers, report, collect, share, search.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();
	/**
	 * The app's signed-in user; myCookie is read from CookieStore right after her sign-up so
	 * test-side POSTs act as her.
	 */
	private ZZUser me;
	private String myCookie;
	/** Another user's phone: their cookie, habit and a note they wrote in it. */
	private String bob;
	/**
	 * Parsed from the id that register writes into out[1]; notices to bob and follow calls are
	 * keyed on it.
	 */
	private long bobId;
	/**
	 * Bob's habit and his note in it, both created in setUp; amy has joined the habit too.
	 */
	private long habitId, noteId;
	/**
	 * Both carry a nanoTime suffix so texts from different runs on the same server data don't
	 * match each other.
	 */
	private String habitName, noteText;

	@Before
	public void setUp() throws Exception {
		// Amy signs up first and her cookie is captured before bob is created, since all later
		// POSTs for amy reuse it.
		me = AppDriver.signUp("amy");
		myCookie = CookieStore.get();
		String[] b = new String[2];
		// b receives bob's cookie in b[0] and his user id in b[1].
		bob = register("bob", b);
		bobId = Long.parseLong(b[1]);
		// The modulo keeps the suffix to at most five digits, e.g. a nanoTime of 1234567890 gives
		// 67890.
		habitName = "晨跑" + System.nanoTime() % 100000;
		habitId = call(bob, "Habit/addHabit", "name", habitName).getAsJsonObject("habit").get("habit_id").getAsLong();
		noteText = "今天跑了五公里 " + System.nanoTime();
		noteId = note(bob, habitId, noteText);
		// Amy joins bob's habit, which is why the habit search in job51 expects "2人已加入".
		call(myCookie, "Habit/joinHabit", "habit_id", String.valueOf(habitId));
	}

	/** Another user registered from their own phone; returns their cookie (and in out: cookie, id). */
	static String register(String nickname, String[] out) throws Exception {
		// call fills cookie[0] from the Set-Cookie header; cookie[1] is set below from the reply's
		// user id.
		String[] cookie = new String[2];
		// The account is built from the nickname plus nanoTime, so registering "carol" in several
		// tests gives different accounts.
		JsonObject u = call(null, "User/register", cookie, "account", nickname + System.nanoTime() + "@t.example", "password", "x", "nickname", nickname);
		cookie[1] = u.getAsJsonObject("user").get("id").getAsString();
		// out may be null when only the cookie is wanted, as in job40 and job41.
		if (out != null) {
			System.arraycopy(cookie, 0, out, 0, 2);
		}
		return cookie[0];
	}

	/**
	 * Joins the habit, checks in, then adds the note to that check-in, returning the note id
	 * nested in the reply. Joining first lets the same helper write notes for users who have not
	 * joined yet, such as carol or amy.
	 */
	static long note(String cookie, long habitId, String text) throws Exception {
		call(cookie, "Habit/joinHabit", "habit_id", String.valueOf(habitId));
		long checkIn = call(cookie, "CheckIn/checkIn", "habit_id", String.valueOf(habitId)).getAsJsonObject("check_in").get("id").getAsLong();
		return call(cookie, "MindNote/addNote", "habit_id", String.valueOf(habitId), "check_in_id", String.valueOf(checkIn), "mind_note", text)
				.getAsJsonObject("check_in").getAsJsonObject("mind_note").get("id").getAsLong();
	}

	/**
	 * Same POST, without capturing a Set-Cookie value.
	 */
	static JsonObject call(String cookie, String path, String... kv) throws Exception {
		return call(cookie, path, null, kv);
	}

	/** A plain form POST to the stand-in server (another client than the app); returns data. */
	static JsonObject call(String cookie, String path, String[] setCookie, String... kv) throws Exception {
		// The path is appended to the server's base url, e.g. "MindNote/comment" becomes url +
		// "/MindNote/comment".
		HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().url() + "/" + path).openConnection();
		// Turning output on makes HttpURLConnection send the request as a POST once the body is
		// written.
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		StringBuilder body = new StringBuilder();
		// kv holds name, value pairs; only values are URL-encoded and an odd trailing name is
		// dropped. For {"a","1","b","x y"} the body is "a=1&b=x+y".
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The body must be written before getInputStream, which sends the request and reads the
		// reply.
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String json;
		// For an HTTP error status getInputStream throws an IOException, so such failures surface
		// as exceptions rather than JSON.
		try (InputStream in = c.getInputStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (setCookie != null) {
			String h = c.getHeaderField("Set-Cookie");
			// Keeps the text from the last "zz_token=" up to the next ';', e.g. "a=1;
			// zz_token=abc; Path=/" gives "zz_token=abc", which is sent back as the Cookie header.
			setCookie[0] = h.substring(h.lastIndexOf("zz_token=")).split(";")[0];
		}
		JsonObject r = new JsonParser().parse(json).getAsJsonObject();
		// Status 0 is success; any other status fails with the raw JSON as the message, as an
		// AssertionError that noteExists relies on catching.
		assertEquals(json, 0, r.get("status").getAsInt());
		// Callers get only the data object, never the status wrapper.
		return r.getAsJsonObject("data");
	}

	/** Launches the app as the launcher does (signed in: it routes home) and opens the feeds tab. */
	static AppDriver feedsTab() {
		AppDriver app = AppDriver.launch();
		// A signed-in launch is routed to HomeActivity; the test waits up to 3000 ms for it before
		// touching the tab bar.
		app.runUntil(HomeActivity.class, 3000);
		// The rb_find radio button switches the home screen to the feeds tab.
		app.click(R.id.rb_find);
		return app;
	}

	/** Opens the feeds tab's newest list, where a fresh note is on top. */
	static AbsListView newest(AppDriver app) {
		// The newest list is reached by pressing the tab labelled "最新"; its adapter kind is 6.
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "最新"));
		return feedList(app, 6);
	}

	/** The feeds tab's own view (the home pages share view ids). */
	static View feedsPage(AppDriver app) {
		// Starts at the "热门" tab label and climbs parents until a view holding banner_btn_right,
		// so the returned view is the feeds page and not another home page with the same ids.
		View v = AppDriver.withText(app.top().getWindow().getDecorView(), "热门");
		while (v.findViewById(R.id.banner_btn_right) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The feed list of the given BadMindFeedAdapter kind (4 hot, 5 friends, 6 newest...) on the top screen. */
	static AbsListView feedList(AppDriver app, int where) {
		// Adapters are matched by class and by the mWhere kind read through reflection, so several
		// feed lists on one screen are told apart.
		return list(app, a -> a instanceof BadMindFeedAdapter && where(a) == where);
	}

	/** The list on the top screen whose adapter is of the given class. */
	static AbsListView listOf(AppDriver app, Class<?> adapterClass) {
		return list(app, adapterClass::isInstance);
	}

	/**
	 * Walks the top window's views parent-first and returns the first AbsListView whose adapter
	 * passes the test, or null. A HeaderViewListAdapter is unwrapped first, since lists with
	 * headers or footers wrap their adapter in one.
	 */
	private static AbsListView list(AppDriver app, Predicate<ListAdapter> which) {
		for (View v : all(app.top().getWindow().getDecorView())) {
			if (v instanceof AbsListView) {
				ListAdapter a = ((AbsListView) v).getAdapter();
				if (which.test(a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a)) {
					return (AbsListView) v;
				}
			}
		}
		return null;
	}

	/**
	 * Reads BadMindFeedAdapter's private int mWhere; reflection failures are rethrown unchecked so
	 * the value can be used inside a Predicate lambda.
	 */
	private static int where(Object adapter) {
		try {
			Field f = BadMindFeedAdapter.class.getDeclaredField("mWhere");
			f.setAccessible(true);
			return f.getInt(adapter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pre-order list of v and all its descendants: a parent comes before its children, and
	 * children keep their index order.
	 */
	static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Taps v as a finger would: the nearest clickable view from v up takes the click. */
	static void tap(View v) {
		// Climbs to the first clickable ancestor, e.g. from a share target's label to the item
		// that handles the click.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		AppDriver.press(v);
	}

	/** The comments a comment list holds, in list order. */
	static List<String> comments(AbsListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Comment) {
				out.add(((Comment) list.getItemAtPosition(i)).getContent());
			}
		}
		return out;
	}

	/** The notes the feed list holds, in list order. */
	static List<String> notes(AbsListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<MindFeed> data = ((BadMindFeedAdapter) a).getData();
		for (int i = 0; data != null && i < data.size(); i++) {
			out.add(data.get(i).getMindNote().getNote());
		}
		return out;
	}

	/**
	 * The decor view of the dialog Robolectric saw shown last, used to find menu entries by their
	 * text.
	 */
	static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void job39_browseHotFeedsWithBanners() throws Exception {
		String title = "春季活动" + System.nanoTime();
		// the hot list ranks by likes and comments over every note on the server: make bob's the hottest
		for (int i = 0; i < 30; i++) {
			// Thirty comments by bob on his own note are what is meant to put it at the top of the
			// hot ranking.
			call(bob, "MindNote/comment", "mind_note_id", String.valueOf(noteId), "comment_text_content", "顶" + i);
		}
		// Seeds one banner of type 2 whose url_title is the unique title checked below.
		AppDriver.server().seed("banners", "{\"banner_pic\":\"\",\"banner_type\":2,\"banner_url\":\"http://www.example/b\",\"url_title\":\"" + title + "\"}");
		AppDriver app = feedsTab();
		// Kind 4 is the hot list; the test waits up to 4 s for bob's note to be drawn in it.
		assertTrue(app.runUntil(() -> texts(feedList(app, 4)).contains(noteText), 4000));
		// the banner shows in the hot feed's carousel (opening it is job 8's)
		CarouselLayout carousel = app.view(R.id.carousel_layout);
		// The banners are read from the carousel's view pager through AppDriver, not from drawn
		// text.
		List<Banner> banners = AppDriver.banners(AppDriver.find(carousel, CarouselViewPager.class));
		assertTrue(banners.stream().anyMatch(b -> title.equals(b.getBannerUrlTitle())));
	}

	/**
	 * Searches the object's class, then each superclass, for a declared field of that name, so
	 * private and inherited fields are both found; throws NoSuchFieldException when no class in
	 * the chain has it.
	 */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	@Test
	public void job40_browseFriendsFeeds() throws Exception {
		// Amy follows bob but not carol, so only bob's note may show in the friends list.
		call(myCookie, "User/followUser", "followed_user_id", String.valueOf(bobId));
		String carolText = "陌生人的心情 " + System.nanoTime();
		// Carol's note is in the same habit, so its absence shows the list is filtered by who amy
		// follows, not by habit.
		note(register("carol", null), habitId, carolText);
		AppDriver app = feedsTab();
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "关注"));
		assertTrue(app.runUntil(() -> texts(feedList(app, 5)).contains(noteText), 4000));
		// Checked once bob's note has appeared, so the list has loaded when carol's note is found
		// missing.
		assertFalse(texts(feedList(app, 5)).contains(carolText));
	}

	/** After the friends feed showed notes, a refresh that empties it shows "没有关注的人" again. */
	@Test
	public void job40_friendsFeedEmptiedByARefreshSaysSo() throws Exception {
		AppDriver app = feedsTab();
		View tab = AppDriver.withText(app.top().getWindow().getDecorView(), "关注");
		AppDriver.press(tab);
		// Amy follows nobody yet, so the friends tab first shows its empty hint.
		assertTrue(app.runUntil(() -> app.texts().contains("没有关注的人"), 4000));
		call(myCookie, "User/followUser", "followed_user_id", String.valueOf(bobId));
		// Touching the already shown tab is what this test uses to refresh; after following bob
		// the refresh must show his note and drop the hint.
		AppDriver.touch(tab);
		AppDriver.touch(tab);
		assertTrue(app.runUntil(() -> texts(feedList(app, 5)).contains(noteText), 4000));
		assertFalse(app.texts().contains("没有关注的人"));
		call(myCookie, "User/cancelFollow", "followed_user_id", String.valueOf(bobId));
		// Lets pending work in the app run for 600 ms after the unfollow, before the next refresh.
		app.run(600);
		AppDriver.touch(tab);
		AppDriver.touch(tab);
		// After the unfollow, the refreshed list must lose bob's note and show the empty hint
		// again.
		assertTrue(app.runUntil(() -> !texts(feedList(app, 5)).contains(noteText), 4000));
		assertTrue(app.runUntil(() -> app.texts().contains("没有关注的人"), 2000));
	}

	@Test
	public void job41_browseNewestFeeds() throws Exception {
		String laterText = "更新的心情 " + System.nanoTime();
		// Carol's note is written after bob's in setUp, so it is the newer of the two.
		note(register("carol", null), habitId, laterText);
		AppDriver app = feedsTab();
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "最新"));
		assertTrue(app.runUntil(() -> notes(feedList(app, 6)).contains(noteText), 4000));
		List<String> shown = notes(feedList(app, 6));
		// Newest first: carol's note must be at index 0 and bob's right after it at index 1; the
		// message shows the whole list on failure.
		assertTrue(shown.toString(), shown.indexOf(laterText) == 0 && shown.indexOf(noteText) == 1);
	}

	@Test
	public void job42_likeAndUnlikeAFeed() throws Exception {
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		// The row appears only once the list has loaded, so every row-based test waits for it
		// first.
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_like)));
		// The like is checked on the server, through the likers list of bob's note.
		assertTrue(app.runUntil(() -> likers().contains(me.getNickName()), 4000));
		// Liking also sends a chat text to an IM user built from bob's id; the exact text is
		// checked.
		assertEquals("zz#msg#type#like#", notice(app, "zz" + bobId + "1932ad"));
		// Pressing the same like button again takes the like back, so the server's likers list
		// becomes empty.
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_like)));
		assertTrue(app.runUntil(() -> likers().isEmpty(), 4000));
	}

	/** The last chat text sent to imUser, waiting for the app's notice thread (it sends after 1 s). */
	static String notice(AppDriver app, String imUser) throws InterruptedException {
		for (int i = 0; i < 60; i++) {
			EMMessage m = EMChatManager.getInstance().getConversation(imUser).getLastMessage();
			if (m != null) {
				return ((TextMessageBody) m.getBody()).getMessage();
			}
			Thread.sleep(50);
			app.run(50);
		}
		return null;
	}

	/**
	 * Nicknames of the users who liked bob's note, as the server lists them; checked exceptions
	 * are wrapped so runUntil lambdas can call it.
	 */
	private List<String> likers() {
		try {
			List<String> out = new ArrayList<String>();
			for (JsonElement u : call(myCookie, "MindNote/getPropsList", "mind_note_id", String.valueOf(noteId)).getAsJsonArray("users")) {
				out.add(u.getAsJsonObject().get("nickname").getAsString());
			}
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void job43_commentReplyAndDeleteAComment() throws Exception {
		// Bob's own comment exists first so there is someone else's comment to reply to.
		call(bob, "MindNote/comment", "mind_note_id", String.valueOf(noteId), "comment_text_content", "欢迎评论");
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_comment)));
		// Lets the comment bar open before postComment waits for it.
		app.run(100);
		// a blank comment is refused
		postComment(app, "   ");
		// Blank input is rejected by the app with this toast, before any request.
		assertEquals("评论不能为空字符", ShadowToast.getTextOfLatestToast());
		// The comment button is pressed again before sending the real comment.
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_comment)));
		postComment(app, "写得好");
		// Server format is "nickname:text"; a plain comment has no "@" part.
		assertTrue(app.runUntil(() -> comments().contains(me.getNickName() + ":写得好"), 4000));
		// A comment sends bob a chat notice just as a like does.
		assertEquals("zz#msg#type#comment#", notice(app, "zz" + bobId + "1932ad"));
		// tapping bob's comment replies to him
		tapComment(app, () -> row(feeds, noteText), "欢迎评论");
		postComment(app, "谢谢");
		// The reply is stored with bob as at_user, hence "amy@bob:谢谢" in the server format.
		assertTrue(app.runUntil(() -> comments().contains(me.getNickName() + "@bob:谢谢"), 4000));
		// tapping my own comment asks to delete it
		tapComment(app, () -> row(feeds, noteText), "写得好");
		app.run(100);
		// btn_right on the dialog confirms the delete.
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
		assertTrue(app.runUntil(() -> !comments().contains(me.getNickName() + ":写得好"), 4000));
		// The comment must leave both the server and the row's drawn comment lines.
		assertTrue(app.runUntil(() -> !texts(row(feeds, noteText)).toString().contains("写得好"), 4000));
	}

	private static void postComment(AppDriver app, String text) {
		// the bar's window is laid out with the next frame
		assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).isAttachedToWindow(), 2000));
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_input)).setText(text);
		// The text is set directly on the input field, then sent with the bar's ok button.
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		// Gives the app 200 ms to act on the send.
		app.run(200);
	}

	/**
	 * Touches the comment text (a link in the comment line) where it is drawn, as a finger would. The line is taken
	 * once it is on screen: the answer to a comment just posted binds the row anew.
	 */
	private static void tapComment(AppDriver app, java.util.function.Supplier<View> row, String comment) {
		// The row is fetched anew on each poll, because rebinding a row replaces its comment
		// lines.
		assertTrue("no comment " + comment, app.runUntil(() -> {
			TextView line = commentLine(row.get(), comment);
			return line != null && app.onScreen(line).getGlobalVisibleRect(new android.graphics.Rect());
		}, 4000));
		TextView line = commentLine(row.get(), comment);
		Spanned text = (Spanned) line.getText();
		// Takes the ClickableSpan covering the last character, which is the comment text at the
		// end of the line.
		ClickableSpan span = text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0];
		// The middle of the span, e.g. a span from 10 to 14 gives offset 12, so the touch lands
		// inside it.
		int offset = (text.getSpanStart(span) + text.getSpanEnd(span)) / 2;
		Layout layout = line.getLayout();
		int at = layout.getLineForOffset(offset);
		// Layout coordinates are inside the text area, so the TextView's total left and top
		// padding are added; y is the middle of the line holding the offset.
		AppDriver.touch(line, layout.getPrimaryHorizontal(offset) + line.getTotalPaddingLeft(),
				(layout.getLineTop(at) + layout.getLineBottom(at)) / 2f + line.getTotalPaddingTop());
	}

	/**
	 * Looks in the row's comments_group for a TextView ending in ": " plus the comment; returns
	 * null when the row is null or no line matches.
	 */
	private static TextView commentLine(View row, String comment) {
		if (row != null) {
			for (View v : all(row.findViewById(R.id.comments_group))) {
				if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(": " + comment)) {
					return (TextView) v;
				}
			}
		}
		return null;
	}

	/** The note's comments on the server as "poster[@replied-to]:text". */
	private List<String> comments() {
		try {
			List<String> out = new ArrayList<String>();
			// All comments of bob's note, requested with is_all set to 1.
			for (JsonElement e : call(myCookie, "MindNote/getCommentsList", "mind_note_id", String.valueOf(noteId), "is_all", "1").getAsJsonArray("comments")) {
				JsonObject c = e.getAsJsonObject();
				// at_user is present only on replies, so plain comments give "nickname:text" and
				// replies "nickname@other:text".
				out.add(c.getAsJsonObject("user").get("nickname").getAsString()
						+ (c.has("at_user") ? "@" + c.getAsJsonObject("at_user").get("nickname").getAsString() : "")
						+ ":" + c.get("comment_text_content").getAsString());
			}
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A comment that cannot be sent (no network) is taken off the note again, and the user is told. */
	@Test
	public void job43_aCommentThatCannotBeSentIsTakenBack() throws Exception {
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_comment)));
		app.run(100);
		// The post and the wait for its failure toast both happen while AppDriver keeps the app
		// offline.
		AppDriver.offline(() -> {
			postComment(app, "发不出去");
			assertTrue(app.runUntil(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()), 4000));
		});
		app.run(100);
		// After the failure the typed text must be gone from the row and its comment count must
		// read "0".
		assertFalse(texts(row(feeds, noteText)).toString().contains("发不出去"));
		assertEquals("0", ((TextView) row(feeds, noteText).findViewById(R.id.tv_comment_count)).getText().toString());
	}

	/** A comment the server refuses (its note was deleted in the meantime) leaves the feeds running. */
	@Test
	public void job43_aCommentOnANoteDeletedMeanwhile() throws Exception {
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		// Bob deletes the note on the server while its row is still shown, so the comment below
		// targets a note that no longer exists.
		call(bob, "MindNote/deleteNote", "mind_note_id", String.valueOf(noteId));
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_comment)));
		app.run(100);
		postComment(app, "还在吗");
		app.run(500);
		// The feeds must still be on top and the activity not finishing, i.e. the refusal did not
		// close it.
		assertTrue(app.top() instanceof HomeActivity && !app.top().isFinishing());
	}

	/** Long-pressing a note's text offers to copy it and opens nothing else. */
	@Test
	public void job41_longPressANotesTextToCopyIt() throws Exception {
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		View text = app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.content));
		assertTrue(text.isShown() && text.getWidth() > 0 && text.getHeight() > 0);
		// a finger held down on the text past the long-press time, then lifted
		long t = android.os.SystemClock.uptimeMillis();
		// A touch down at the centre of the note text, followed by 1000 ms of app time, longer
		// than Android's default long-press timeout of 500 ms.
		text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, text.getWidth() / 2f, text.getHeight() / 2f, 0));
		app.run(1000);
		text.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, text.getWidth() / 2f, text.getHeight() / 2f, 0));
		// The long press must have shown the application's latest popup window.
		assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// run returns the top activity; it must still be the home screen, so no detail screen was
		// opened.
		assertTrue(app.run(300) instanceof HomeActivity);
	}

	@Test
	public void job44_deleteMyOwnFeed() throws Exception {
		String mine = "我的心情 " + System.nanoTime();
		// Amy writes a note of her own, since deleting is offered on her notes.
		long myNote = note(myCookie, habitId, mine);
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, mine) != null, 4000));
		AppDriver.press(app.onScreen(app.rowIn(feeds, mine).findViewById(R.id.btn_more)));
		app.run(100);
		// Picks the delete entry from the more-menu dialog, then confirms with btn_right in the
		// next dialog.
		AppDriver.press(AppDriver.withText(dialogView(), "删除此条内容"));
		app.run(100);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
		assertTrue(app.runUntil(() -> row(feeds, mine) == null, 4000));
		// The deletion is also checked on the server, by the note detail no longer being returned.
		assertTrue(app.runUntil(() -> !noteExists(myNote), 4000));
	}

	/**
	 * call asserts status 0, so a server error arrives as an AssertionError; both it and
	 * exceptions count as the note being gone.
	 */
	private boolean noteExists(long id) {
		try {
			call(myCookie, "MindNote/getNoteDetail", "id", String.valueOf(id));
			return true;
		} catch (AssertionError | Exception e) {
			return false;
		}
	}

	@Test
	public void job45_viewAFeedWithAllItsComments() throws Exception {
		// Five comments by bob, more than the feed row shows, as the next check on "第4条评论"
		// confirms.
		for (int i = 1; i <= 5; i++) {
			call(bob, "MindNote/comment", "mind_note_id", String.valueOf(noteId), "comment_text_content", "第" + i + "条评论");
		}
		// a liked note: the detail's header binds its like row too
		call(myCookie, "MindNote/propNote", "mind_note_id", String.valueOf(noteId));
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		assertFalse(texts(row(feeds, noteText)).toString().contains("第4条评论"));
		// check_all_comments opens the comment detail screen, where all five must be listed.
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.check_all_comments)));
		assertTrue(app.run(300) instanceof CommentDetailActivity);
		AbsListView list = listOf(app, CommentDetailAdapter.class);
		assertTrue(app.runUntil(() -> comments(list).size() == 5, 4000));
		// The detail lists comments newest first, the reverse of the order they were posted.
		assertEquals(Arrays.asList("第5条评论", "第4条评论", "第3条评论", "第2条评论", "第1条评论"), comments(list));
	}

	@Test
	public void job46_viewAUsersNotesInOneHabitAndANoteById() throws Exception {
		String second = "第二天的心情 " + System.nanoTime();
		// A second note by bob, with a check-in time one day ahead: the current time in seconds
		// plus 86400.
		call(bob, "MindNote/syncStudyNote", "habit_id", String.valueOf(habitId), "check_in_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "mind_note", second);
		// as the user's home page opens one of their habits
		AppDriver app = AppDriver.open(MindDetailActivity.class, new Intent().putExtra("extra_habit_id", habitId)
				.putExtra("extra_page_style", 2).putExtra("extra_target_user_id", bobId).putExtra("extra_habit_type", 1));
		assertTrue(app.runUntil(() -> app.texts().contains(second) && app.texts().contains(noteText), 4000));
		// bob likes my note: pressing the like notice on my notifications tab opens the note it names
		String mine = "我的心情 " + System.nanoTime();
		// Bob likes a fresh note of amy's, which produces a like notice for her.
		call(bob, "MindNote/propNote", "mind_note_id", String.valueOf(note(myCookie, habitId, mine)));
		AppDriver byId = ChatTest.messagesTab();
		// The second radio button of the messages tab holds the notifications.
		byId.click(R.id.banner_tab_radio_btn_02);
		assertTrue(byId.runUntil(() -> ChatTest.notice(byId, "赞了你的心情") != null, 4000));
		AppDriver.press(ChatTest.notice(byId, "赞了你的心情"));
		assertTrue(byId.run(300) instanceof MindDetailByIdActivity);
		assertTrue(byId.runUntil(() -> byId.texts().contains(mine), 4000));
		// The by-id screen shows only the liked note, not bob's notes from the same habit.
		assertFalse(byId.texts().contains(noteText));
	}

	@Test
	public void job47_seeWhoLikedAFeed() throws Exception {
		String[] c = new String[2];
		// c receives carol's cookie and id; her cookie is then used to like bob's note.
		register("carol", c);
		call(c[0], "MindNote/propNote", "mind_note_id", String.valueOf(noteId));
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		// The like group of the row opens the likers screen, which must list carol.
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.like_group)));
		assertTrue(app.run(300) instanceof FeedLikersActivity);
		assertTrue(app.runUntil(() -> app.texts().contains("carol"), 4000));
	}

	@Test
	public void job48_reportAFeed() throws Exception {
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_more)));
		app.run(100);
		AppDriver.press(AppDriver.withText(dialogView(), "举报此条内容"));
		assertTrue(app.run(300) instanceof ComplaintActivity);
		// Reasons are sent counted from 0, so this third reason is recorded as 2 below.
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "人身攻击")); // the third reason
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "完成"));
		assertTrue(app.runUntil(() -> app.top().isFinishing(), 4000));
		assertEquals(app.top().getString(R.string.complaint_succ), ShadowToast.getTextOfLatestToast());
		// Each server complaint is read as "userId:noteId:reason"; amy's one on bob's note must be
		// there.
		assertTrue(complaints().toString(), complaints().contains(me.getId() + ":" + noteId + ":2"));
	}

	@SuppressWarnings("unchecked")
	private static List<String> complaints() throws Exception {
		List<String> out = new ArrayList<String>();
		// Reads the server's private db map through field(); the complaints list is iterated while
		// holding the server's monitor.
		Map<String, List<JsonObject>> db = (Map<String, List<JsonObject>>) field(AppDriver.server(), "db");
		synchronized (AppDriver.server()) {
			for (JsonObject c : db.get("complaints")) {
				// A complaint without a reason gives an empty reason part.
				out.add(c.get("user_id").getAsString() + ":" + c.get("mind_note_id").getAsString() + ":" + (c.has("reason") ? c.get("reason").getAsString() : ""));
			}
		}
		return out;
	}

	@Test
	public void job49_collectAFeedAndViewMyCollection() throws Exception {
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		// Pressing the note's text opens its detail screen, which offers the collect button.
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.content)));
		assertTrue(app.run(300) instanceof MindDetailActivity);
		assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("收藏"), 4000));
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "收藏"));
		// After collecting, the same button must read "取消收藏".
		assertTrue(app.runUntil(() -> app.texts().contains("取消收藏"), 4000));
		// A separate collection screen must then list bob's note.
		AppDriver mine = AppDriver.open(CollectionActivity.class, new Intent());
		assertTrue(mine.texts().toString(), mine.runUntil(() -> mine.texts().contains(noteText), 4000));
	}

	@Test
	public void job50_shareAFeed() throws Exception {
		AppDriver app = feedsTab();
		AbsListView feeds = newest(app);
		assertTrue(app.runUntil(() -> row(feeds, noteText) != null, 4000));
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_more)));
		app.run(100);
		tap(AppDriver.withText(dialogView(), "微信"));
		app.run(100);
		// WeChat is not installed under Robolectric, so the app refuses that share with a toast.
		assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
		// The more menu is opened again to try the QQ target.
		AppDriver.press(app.onScreen(app.rowIn(feeds, noteText).findViewById(R.id.btn_more)));
		app.run(100);
		tap(AppDriver.withText(dialogView(), "QQ"));
		app.run(100);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job51_searchHabitsAndUsers() throws Exception {
		String dora = "dora" + System.nanoTime();
		register(dora, null);
		AppDriver app = feedsTab();
		AppDriver.press(feedsPage(app).findViewById(R.id.banner_btn_right));
		assertTrue(app.run(300) instanceof MindFeedsSearchActivity);
		// The habit name carries a nanoTime suffix, so the search should match only this habit.
		app.click(R.id.search_edittext).type(R.id.search_edittext, habitName);
		AbsListView habits = listOf(app, HabitToSearchAdapter.class);
		// Exactly the habit name and its member count, 2 for bob and amy, must be shown.
		assertTrue(app.runUntil(() -> texts(habits).equals(Arrays.asList(habitName, "2人已加入")), 4000));
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "用户"));
		app.type(R.id.search_edittext, dora);
		AbsListView users = listOf(app, UserAdapter.class);
		assertTrue(app.runUntil(() -> texts(users).contains(dora), 4000));
		// Subtracting header and footer rows from the adapter count leaves exactly one user, dora.
		assertEquals(1, users.getAdapter().getCount() - ((HeaderViewListAdapter) users.getAdapter()).getHeadersCount()
				- ((HeaderViewListAdapter) users.getAdapter()).getFootersCount());
	}

	/** A user keyword holding both id markers around a non-number ends the search with no result instead of crashing. */
	@Test
	public void job51_searchUsersByAKeyThatIsNoId() throws Exception {
		AppDriver app = feedsTab();
		AppDriver.press(feedsPage(app).findViewById(R.id.banner_btn_right));
		assertTrue(app.run(300) instanceof MindFeedsSearchActivity);
		AppDriver.press(AppDriver.withText(app.top().getWindow().getDecorView(), "用户"));
		// The keyword typed into the user search; the test expects no crash and no result.
		app.click(R.id.search_edittext).type(R.id.search_edittext, "zzbob1932ad");
		app.run(500);
		assertTrue(app.top() instanceof MindFeedsSearchActivity);
		// The searching hint must not be shown, meaning the search has ended.
		assertTrue(app.shown(R.id.searching_hint) == null);
	}
}
