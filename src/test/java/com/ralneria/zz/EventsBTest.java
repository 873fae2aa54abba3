/*
 * Drives the app end to end under Robolectric through the event features: paid wares communities,
 * question and "one thing" articles, and the reading and spoken challenges. Before each test a
 * fresh user signs up and gets one habit. Each test then seeds rows through AppDriver.server() and
 * reaches a screen through a home banner or the discover feed. It taps and types through
 * AppDriver, then checks the shown texts, toasts, dialogs and the server's stored rows. The
 * helpers share the fields me and habitId, and every open* helper runs after the seeding its
 * screen is expected to show.
 */
package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.call;
import static com.ralneria.zz.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.PickOrTakeImageActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.payactivity.activity.PAYCommentActivity;
import com.ralneria.zz.events.qaanddoonething.activity.OTAddRecordActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QAAddAnswerActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDCommunityDetailActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDHistoryActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDHomeActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDLaunchActivity;
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.payactivity.activity.PAYCommunityActivity;
import com.ralneria.zz.events.payactivity.activity.PAYCommunityDetailActivity;
import com.ralneria.zz.events.payactivity.activity.PayBuyAndPayActivity;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.readactivity.activity.ActBeforeActivity;
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.events.readactivity.activity.ReadCommunityActivity;
import com.ralneria.zz.events.readactivity.activity.ReadNotCheckInHabitActivity;
import com.ralneria.zz.events.readactivity.activity.ReadRecordNoteActivity;
import com.ralneria.zz.events.readactivity.activity.ReadUserDetailActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.spokenactivity.activity.JoinSpokenActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenBeforeActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenCommunityActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenUserDetailActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.pay.activity.PayChoiceActivity;
import com.ralneria.zz.pay.activity.PayCompleteActivity;
import com.ralneria.zz.widget.view.CarouselViewPager;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Jobs 96-113: wares/pay activity, Q&A and one thing, reading, spoken challenge. */
@RunWith(RobolectricTestRunner.class)
public class EventsBTest {
	/**
	 * Gives each test its own AppDriver.Session; the static AppDriver calls used throughout
	 * (server, call, signUp, launch) run inside it.
	 */
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();
	/**
	 * The signed-up user. Most seeds and server-row filters key on its id, and one test replaces
	 * it partway through with a second sign-up.
	 */
	private ZZUser me;
	/**
	 * Id of the habit 早起 made before each test. Feed notes that point at articles are seeded under
	 * it, and the sync tests look for their check-in note under it.
	 */
	private long habitId;

	@Before
	public void signIn() throws Exception {
		me = AppDriver.signUp("读者");
		// Reads data.habit.habit_id from the createHabit reply; the habit's name 早起 is the row
		// syncTodaysAnswer later taps in the habit list.
		habitId = new JSONObject(call(l -> HabitAPI.createHabit("早起", l, "t8"))).getJSONObject("data").getJSONObject("habit").getLong("habit_id");
	}

	/** Seeds a banner, opens home's hot feed and taps that banner in the carousel. */
	private AppDriver tapBanner(String bannerJson) throws Exception {
		// Seeded before discover() starts the app, so the banner is among the rows the hot feed's
		// carousel can show.
		AppDriver.server().seed("banners", bannerJson);
		AppDriver app = discover();
		// Takes the first CarouselViewPager found in the top activity's view tree.
		CarouselViewPager pager = find(app.top().getWindow().getDecorView(), CarouselViewPager.class);
		int size = AppDriver.banners(pager).size();
		// The target is a multiple of the banner count plus size - 1, so its remainder by the
		// count points at the last banner: with 3 banners it is 3*200+2 = 602, and 602 % 3 = 2.
		// The false argument skips the smooth scroll.
		pager.setCurrentItem(size * 200 + size - 1, false);
		app.run(100);
		// Presses whatever page the carousel now shows; the caller then waits for the screen that
		// the banner's type opens.
		AppDriver.press(AppDriver.carouselPage(pager));
		return app;
	}

	/** Starts the app as the launcher does (signed in) and opens the discover tab with its hot feed. */
	private static AppDriver discover() {
		// Waits up to 2000 for HomeActivity, then selects the discover tab and gives its hot feed
		// time to load.
		AppDriver app = AppDriver.launch();
		app.runUntil(HomeActivity.class, 2000);
		app.click(R.id.rb_find);
		app.run(1200);
		return app;
	}

	// ---------------------------------------------------------------- wares (jobs 96-99)

	private long seedWares() {
		// remain_num 3 is what job96 expects to see as （仅剩3份）, and wares_price 9.9 is the price
		// job98 pays. The id is read from the row the server stores.
		return AppDriver.server().seed("Wares", "{'title_name':'晨读课','pub_name':'写下你的收获','pub_desc':'说说你的感受','url_title':'钱包活动',"
				+ "'wares_price':9.9,'is_purchase':1,'remain_num':3,'is_show':1,'access_comment':1,'share_title':'晨读课','share_desc':'一起读',"
				+ "'service_url':'http://h5.service.example/wares','declare_desc':'购买须知'}").get("id").getAsLong();
	}

	/** The wares community as banner type 5 opens it. */
	private AppDriver openWares(long waresId) throws Exception {
		// A banner of type 5 carrying wares_id is expected to open PAYCommunityActivity; the extra
		// run lets the community's lists fill before callers read texts.
		AppDriver app = tapBanner("{'banner_pic':'','banner_type':5,'wares_id':" + waresId + "}");
		app.runUntil(PAYCommunityActivity.class, 2000);
		assertTrue(app.top() instanceof PAYCommunityActivity);
		app.run(800);
		return app;
	}

	@Test
	public void job96_browseAWaresCommunityFromItsBannerAndCollectIt() throws Exception {
		AppDriver app = openWares(seedWares());
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("晨读课") && texts.contains("钱包活动") && texts.contains("立即下单"));
		assertTrue(texts.toString(), texts.contains("（仅剩3份）"));
		// The more button opens a dialog whose tv_report entry collects the wares. Opening it
		// again after collecting shows the entry switched to 取消收藏, so the dialog reflects the
		// stored state.
		app.click(R.id.banner_iv_more);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.tv_report));
		app.run(500);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		app.click(R.id.banner_iv_more);
		assertEquals("取消收藏", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_report)).getText().toString());
	}

	@Test
	public void job97_postANoteAboutTheWares() throws Exception {
		AppDriver app = openWares(seedWares());
		app.click(R.id.pay_image_edit_comment);
		assertTrue(app.top() instanceof PAYCommentActivity);
		// Sending with an empty note must only toast 请添加评论 and stay on the page; after text is
		// typed the same press finishes the page.
		app.click(R.id.banner_tv_more);
		assertEquals("请添加评论", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_add_checkin_note, "第一天就学到了很多");
		app.click(R.id.banner_tv_more);
		assertTrue(app.top().isFinishing());
		// Going back from the finished page lands on the community, which is expected to list the
		// new note without being reopened.
		app.back();
		app.run(800);
		assertTrue(app.top() instanceof PAYCommunityActivity);
		assertTrue(app.texts().toString(), app.texts().contains("第一天就学到了很多"));
	}

	@Test
	public void job98_buyTheWaresWithPocketMoneyOnceTheTopUpIsPaid() throws Exception {
		AppDriver app = openWares(seedWares());
		app.click(R.id.text_buy);
		assertTrue(app.top() instanceof PayBuyAndPayActivity);
		// Accepting the dialog leads to the service page. The order below stands for the one that
		// page's server would make, and the bridge call hands it to the app.
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok));
		// the service page's server makes the order, then hands it to the app's "control" bridge
		String tradeNo = "H5" + System.nanoTime();
		AppDriver.server().seed("orders", "{'user_id':" + me.getId() + ",'out_trade_no':'" + tradeNo + "','price':9.9,'wares_desc':'晨读课','status':0}");
		app.bridge("{'out_trade_no':'" + tradeNo + "','total_fee':'9.9','body':'晨读课'}");
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().contains("商品支付"));
		// Pocket money is picked first while the fresh account holds nothing, so paying must toast
		// 余额不足 and leave the buy page open.
		app.click(R.id.pay_pocket_money_home).click(R.id.text_pay);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof PayBuyAndPayActivity);

		// After a top-up of 20 the same press pays. The wait allows up to 20000 for the 支付成功
		// toast, and the balance must be 20 - 9.9 = 10.1.
		AppDriver.topUp(20);
		app.click(R.id.text_pay);
		assertTrue("wares consumed", app.runUntil(() -> ShadowToast.showedToast("支付成功"), 20000));
		assertTrue(app.top() instanceof PayCompleteActivity);
		assertEquals(10.1, balance(), 0.001);
		// Status 0 was seeded, so finding 1 here shows that the payment marked this order done.
		assertEquals("order done", 1, AppDriver.server().rows("orders").stream()
				.filter(o -> tradeNo.equals(o.get("out_trade_no").getAsString())).findFirst().get().get("status").getAsInt());
	}

	@Test
	public void job99_seeACommentedWaresNoteAndCommentOnIt() throws Exception {
		long waresId = seedWares();
		// The note and its comment are made through the API before the community opens. The note
		// id comes from data.mind_note.id of the reply.
		long noteId = new JSONObject(call(l -> PAYAPI.addWaresNote(waresId, "课程很实用", l, "t8"))).getJSONObject("data").getJSONObject("mind_note").getLong("id");
		call(l -> PAYAPI.warsComment(noteId, "第二课最好", -1, l, "t8"));
		AppDriver app = openWares(waresId);
		// Pressing the note's text opens its detail, where the earlier comment must already show.
		AppDriver.press(shownText(app, "课程很实用"));
		app.run(500);
		assertTrue(app.top() instanceof PAYCommunityDetailActivity);
		assertTrue(app.texts().toString(), app.texts().toString().contains("第二课最好"));
		app.click(R.id.btn_comment);
		// btn_comment opens a dialog holding the text box and the send button; the latest dialog
		// is taken as that bar.
		Dialog bar = ShadowDialog.getLatestDialog();
		((TextView) bar.findViewById(R.id.text_input)).setText("同感");
		AppDriver.press(bar.findViewById(R.id.btn_ok));
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().toString().contains("同感"));
		// Lists the wares' notes from the server to prove that the comment was stored, not just
		// drawn.
		String notes = call(l -> PAYAPI.listWaresNoteByTime(-1, waresId, l, "t8"));
		assertTrue(notes, notes.contains("\"comment_text_content\":\"同感\""));
	}

	@Test
	public void job99_openAWaresNoteWithAPictureFromItsDetailsLink() throws Exception {
		long waresId = seedWares();
		// Seeded straight into notes with a url and no picture paths; the row is expected to offer
		// a 查看详情 link for it.
		AppDriver.server().seed("notes", "{'module':'Wares','user_id':" + me.getId() + ",'wares_id':" + waresId + ",'mind_note':'附图一张',"
				+ "'url':'http://h5.service.example/pic','mind_pic_small':'','mind_pic_big':'','mind_pic_crop':'','prop_count':0,'comment_count':0}");
		AppDriver app = openWares(waresId);
		View row = shownText(app, "附图一张");
		// Climbs from the matched text view to the child of the list, so the link is looked up
		// inside this note's row only.
		while (!(row.getParent() instanceof android.widget.AbsListView)) {
			row = (View) row.getParent();
		}
		TextView link = row.findViewById(R.id.check_all_content);
		assertEquals("查看详情", link.getText().toString());
		AppDriver.press(link);
		app.run(500);
		assertTrue(String.valueOf(app.top()), app.top() instanceof PAYCommunityDetailActivity);
	}

	// ---------------------------------------------------------------- Q&A and one thing (jobs 100-104)

	private long official() {
		// user_type 2 and the nickname 种子君 mark the seeded author of article notes. nanoTime keeps
		// the account unique when one test seeds several of these users.
		return AppDriver.server().seed("users", "{'account':'official" + System.nanoTime() + "','nickname':'种子君','gender':0,'signature':'',"
				+ "'avatar_small':'','avatar_big':'','birthday':0,'register_time':0,'user_type':2,'expose_diary':0}").get("id").getAsLong();
	}

	private long seedQuestion(String title) {
		// Type 3 is the question form of an article.
		return seedArticle(title, 3);
	}

	/** Seeds a published question (type 3) or "one thing" (type 2) and the official feed note (seed type 3) pointing at it. */
	private long seedArticle(String title, int type) {
		long official = official();
		// pub_date is in seconds (milliseconds / 1000) and user_id is the official user seeded
		// just above.
		long articleId = AppDriver.server().seed("Article", "{'article_type':" + type + ",'article_title':'" + title + "','title':'本期问答',"
				+ "'habit_name':'早起','article_desc':'说说你的办法','read_num':12,'article_image':'','pub_date':" + System.currentTimeMillis() / 1000
				+ ",'prize_image':'null','prize_name':'','prize_desc':'','user_id':" + official + "}").get("id").getAsLong();
		// The feed note always has seed_type 3 but carries the article's own type. Its text 本期问答：+
		// title is what openQuestion presses.
		AppDriver.server().seed("notes", "{'module':'MindNote','user_id':" + official + ",'habit_id':" + habitId + ",'seed_type':3,"
				+ "'article_id':" + articleId + ",'article_type':" + type + ",'mind_note':'本期问答：" + title + "','mind_pic_small':'','mind_pic_big':'',"
				+ "'mind_pic_crop':'','prop_count':0,'comment_count':0}");
		return articleId;
	}

	/** The question's home as the newest feed's note of seed type 3 opens it. */
	private AppDriver openQuestion(String title) {
		AppDriver app = discover();
		// Switches discover to the 最新 feed, where the seeded note is looked for by its exact text.
		AppDriver.press(shownText(app, "最新"));
		app.run(1000);
		AppDriver.press(shownText(app, "本期问答：" + title));
		// Waits up to 1500 for QDHomeActivity; both questions and one-thing articles open there.
		app.runUntil(QDHomeActivity.class, 1500);
		assertTrue(app.top() instanceof QDHomeActivity);
		app.run(800);
		return app;
	}

	/** Scrolls the shown lists to their first rows (tall headers push the rows below the screen); returns the texts then shown. */
	private static List<String> scrollToRows(AppDriver app) {
		// Collects every shown ListView in the top activity, including nested ones, through the
		// recursive walk in lists.
		List<android.widget.ListView> lists = new java.util.ArrayList<android.widget.ListView>();
		lists(app.top().getWindow().getDecorView(), lists);
		for (android.widget.ListView l : lists) {
			// The selection skips the header views, so the first data row comes into view.
			l.setSelection(l.getHeaderViewsCount());
		}
		app.run(300);
		// Returns the texts so that callers can use this as a polling condition inside runUntil.
		return app.texts();
	}

	private static void lists(View v, List<android.widget.ListView> out) {
		// Hidden lists are skipped but their children are still walked; only visible ListViews are
		// collected.
		if (v instanceof android.widget.ListView && v.isShown()) {
			out.add((android.widget.ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void job100_openAQuestionFromItsFeedNoteAndItsHistory() throws Exception {
		// The suffix, between 0 and 999, makes the title differ between tests, so the exact-text
		// lookups find this test's note.
		String title = "怎样坚持早起" + System.nanoTime() % 1000;
		seedQuestion(title);
		AppDriver app = openQuestion(title);
		List<String> texts = app.texts();
		// With no answers yet the count reads 共0个答案.
		assertTrue(texts.toString(), texts.contains("本期问答") && texts.contains("说说你的办法") && texts.contains("共0个答案"));
		app.click(R.id.tv_check_history);
		assertTrue(app.top() instanceof QDHistoryActivity);
		app.run(500);
		// The history screen must list this question's title.
		assertTrue(app.texts().toString(), app.texts().contains(title));
	}

	@Test
	public void job101_answerAQuestion() throws Exception {
		String title = "早起后做什么" + System.nanoTime() % 1000;
		seedQuestion(title);
		AppDriver app = openQuestion(title);
		// The press goes to the view two levels above the 我要回答 label, which the test treats as the
		// button.
		AppDriver.press((View) shownText(app, "我要回答").getParent().getParent());
		app.run(300);
		assertTrue(app.top() instanceof QAAddAnswerActivity);
		app.click(R.id.banner_tv_more);
		// An empty answer only toasts 请添加答案... and stays open.
		assertEquals("请添加答案...", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_add_checkin_note, "先喝一杯温水");
		app.click(R.id.banner_tv_more);
		app.run(500);
		assertTrue(app.top().isFinishing());
		app.back();
		app.run(500);
		// After going back, the question's home must show the answer and a count of 共1个答案.
		assertTrue(app.texts().toString(), app.texts().contains("先喝一杯温水") && app.texts().contains("共1个答案"));
	}

	@Test
	public void job102_recordOneThingWithAPhoto() throws Exception {
		String title = "整理书桌" + System.nanoTime() % 1000;
		// Type 2 makes this a one-thing article, whose home offers 完成并记录 instead of an answer
		// button.
		long articleId = seedArticle(title, 2);
		// Puts a 400 by 300 picture into the gallery, so the picker has a cell to press.
		CheckInTest.photo("desk.jpg", 400, 300);
		AppDriver app = openQuestion(title);
		AppDriver.press((View) shownText(app, "完成并记录").getParent().getParent());
		app.run(300);
		assertTrue(app.top() instanceof OTAddRecordActivity);
		app.click(R.id.ll_checkin_img);
		app.runUntil(PickOrTakeImageActivity.class, 1000);
		// the gallery's picture (the first cell is the camera)
		AppDriver.press(CheckInTest.galleryCell(app, 1));
		// Leaves the picker. The shown delete button on the record page proves that the picture
		// was attached.
		app.back();
		assertTrue(app.view(R.id.iv_delete_note_pic).isShown());
		app.type(R.id.et_add_checkin_note, "桌面清爽多了");
		app.click(R.id.banner_tv_more);
		assertTrue(app.top().isFinishing());
		app.back();
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().contains("桌面清爽多了") && app.texts().contains("已有1人完成小事"));
		// The stored note must be module Article for this article, carry the typed text, and have
		// a picture path under /uploads/, so the photo was uploaded.
		com.google.gson.JsonObject sent = AppDriver.server().rows("notes").stream()
				.filter(n -> n.has("article_id") && n.get("article_id").getAsLong() == articleId && "Article".equals(n.get("module").getAsString())).findFirst().get();
		assertEquals("桌面清爽多了", sent.get("mind_note").getAsString());
		assertTrue(sent.toString(), sent.get("mind_pic_big").getAsString().contains("/uploads/"));
	}

	@Test
	public void job103_launchANewQuestion() throws Exception {
		String title = "午睡多久合适" + System.nanoTime() % 1000;
		seedQuestion(title);
		AppDriver app = openQuestion(title);
		app.click(R.id.banner_iv_user);
		// The user button opens a dialog whose bt_qd_dialog leads to the launch page.
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.bt_qd_dialog));
		app.run(300);
		assertTrue(app.top() instanceof QDLaunchActivity);
		app.type(R.id.tv_qd_launch_edit_name, "午睡");
		app.click(R.id.banner_tv_more);
		// A name without a description is refused with 请填写完整信息; filling both gives 成功提交 and closes
		// the page.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		app.type(R.id.tv_qd_launch_edit_desc, "午睡睡多久才不会更困？");
		app.click(R.id.banner_tv_more);
		app.run(500);
		assertEquals("成功提交", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top().isFinishing());
	}

	@Test
	public void job104_seeAnAnswerThenCommentAndLikeIt() throws Exception {
		String title = "怎么戒掉熬夜" + System.nanoTime() % 1000;
		long articleId = seedQuestion(title);
		// The answer is added for me as type 3 through the API, so the list holds it before the
		// screen opens.
		call(l -> QDApi.addArticleNote(me.getId(), articleId, 3, "十一点前放下手机", l));
		AppDriver app = openNoteDetail(title, "十一点前放下手机");
		// One like, then a comment. The listed notes must show the comment text and prop_count 1.
		app.click(R.id.btn_like);
		comment(app, "试试看");
		assertTrue(app.texts().toString(), app.texts().toString().contains("试试看"));
		String notes = call(l -> QDApi.listArticleNotesByTime(-1, me.getId(), articleId, l, "t8"));
		assertTrue(notes, notes.contains("\"comment_text_content\":\"试试看\"") && notes.contains("\"prop_count\":1"));
	}

	@Test
	public void job104_commentOnAOneThingNoteInItsDetail() throws Exception {
		String title = "收拾衣柜" + System.nanoTime() % 1000;
		long articleId = seedArticle(title, 2);
		call(l -> QDApi.addArticleNote(me.getId(), articleId, 2, "旧衣服捐掉了", l));
		comment(openNoteDetail(title, "旧衣服捐掉了"), "干净多了");
		// the comment goes to the note it was written on
		String notes = call(l -> QDApi.listArticleNotesByTime(-1, me.getId(), articleId, l, "t8"));
		assertTrue(notes, notes.contains("\"comment_text_content\":\"干净多了\""));
	}

	/** From the article's community, opens the note's detail. */
	private AppDriver openNoteDetail(String title, String note) {
		AppDriver app = openQuestion(title);
		// Tall headers push the rows below the screen; scrolling first lets shownText find the
		// note.
		scrollToRows(app);
		AppDriver.press(shownText(app, note));
		app.run(500);
		assertTrue(app.top() instanceof QDCommunityDetailActivity);
		return app;
	}

	/** Writes the comment in the detail's comment bar and sends it. */
	private static void comment(AppDriver app, String text) {
		// The same comment-bar flow as the wares detail: btn_comment opens a dialog, then
		// text_input is filled and btn_ok sends.
		app.click(R.id.btn_comment);
		Dialog bar = ShadowDialog.getLatestDialog();
		((TextView) bar.findViewById(R.id.text_input)).setText(text);
		AppDriver.press(bar.findViewById(R.id.btn_ok));
		app.run(800);
	}

	// ---------------------------------------------------------------- reading (jobs 105-109) and spoken (110-113)

	private long seedStudy(String kind, int status) {
		// Uses the default remain_time and returns only the stored row's id.
		return seedStudy(kind, status, 86400).get("id").getAsLong();
	}

	/** A reading (Study) or spoken (Speech) activity with today's question; the server keeps the row, so a test can start it. */
	private JsonObject seedStudy(String kind, int status, long remainTime) {
		// join_num 42 and cash_pool 500 show up as 42人 and 500元 on the waiting page, activity_days
		// 21 is the target shown in job109, and question is the text answerToday checks.
		return AppDriver.server().seed(kind, "{'activity_name':'21天读书会','activity_status':" + status + ",'study_url':'http://h5.study.example/join',"
				+ "'activity_home':'http://h5.study.example/home','book_title':'小王子','share_image':'','cash_pool':500,'join_num':42,'keep_num':12,"
				+ "'remain_time':" + remainTime + ",'source_type':1,'status':1,'activity_days':21,'chapter':'第一章',"
				+ "'load_url':'http://h5.study.example/game','question':'小王子为什么离开','story_id':3}");
	}

	/** The user as the paid sign-up (outside the app for the spoken challenge) leaves them: a participant. */
	private void participant(String kind, long id) {
		// owner holds the activity id as a string; status 1 and paid 1 make the user a paid
		// participant.
		AppDriver.server().seed("eventJoins", "{'module':'" + kind + "','owner':'" + id + "','user_id':" + me.getId() + ",'joining_time':0,'status':1,'paid':1}");
	}

	private AppDriver openReading(long id) throws Exception {
		// A banner of type 8 carrying activity_id opens the reading's JoinReadActivity.
		AppDriver app = tapBanner("{'banner_pic':'','banner_type':8,'activity_id':" + id + "}");
		app.runUntil(JoinReadActivity.class, 2000);
		assertTrue(app.top() instanceof JoinReadActivity);
		app.run(800);
		return app;
	}

	private AppDriver openSpoken(long id) throws Exception {
		// Type 11 is the spoken challenge's banner, which opens JoinSpokenActivity.
		AppDriver app = tapBanner("{'banner_pic':'','banner_type':11,'activity_id':" + id + "}");
		app.runUntil(JoinSpokenActivity.class, 2000);
		assertTrue(app.top() instanceof JoinSpokenActivity);
		app.run(800);
		return app;
	}

	/** A participant's community (reading: 团员入口; spoken: the one entry), with today's challenge offered. */
	private AppDriver openCommunityAsParticipant(String kind, long id) throws Exception {
		AppDriver app = kind.equals("Study") ? openReading(id) : openSpoken(id);
		app.click(kind.equals("Study") ? R.id.member_tv : R.id.visitor_tv);
		app.runUntil(kind.equals("Study") ? ReadCommunityActivity.class : SpokenCommunityActivity.class, 1000);
		// Waits up to 2000 for the community to offer 开始闯关, which answerToday presses next.
		assertTrue(app.runUntil(() -> app.texts().contains("开始闯关"), 2000));
		return app;
	}

	/**
	 * Starts today's challenge from the community's footer; the game page (H5) hands today's question to the app (the
	 * reading's game sends it URL-encoded in quotes); writes the answer and presses 发布.
	 */
	private void answerToday(AppDriver app, long id, String question, String answer) throws Exception {
		// Presses the label's parent, the footer's clickable area, then accepts the dialog's
		// allow_ok.
		AppDriver.press((View) shownText(app, "开始闯关").getParent());
		app.run(300);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok)); // 去闯关
		app.run(800);
		// Stands in for the game page's bridge call with the question and the activity id.
		app.bridge("{'today_question':'" + question + "','activity_id':" + id + "}");
		app.run(300);
		// An exact match: the reading's form %22小王子为什么离开%22 and the spoken form both must show as
		// the bare question, so quotes and encoding are stripped.
		assertTrue(app.texts().toString(), app.texts().contains("小王子为什么离开"));
		app.type(R.id.et_add_checkin_note, answer);
		// shown picks the visible banner_tv_more, since more than one view in the tree may carry
		// that id.
		AppDriver.press(app.shown(R.id.banner_tv_more)); // 发布
	}

	/**
	 * The posted answer goes back to the open community as its launch mode (singleTask) makes Android do: no new screen,
	 * the screens above it close and it gets the answer page's intent (the new note) through onNewIntent.
	 */
	private static void backToCommunity(AppDriver app, Class<? extends Activity> community) {
		Activity answer = app.top();
		// Waits until the answer page has started its next activity, then takes that intent, so it
		// is not left pending.
		assertTrue(AppDriver.pumpUntil(() -> shadowOf(answer).peekNextStartedActivity() != null));
		Intent next = shadowOf(answer).getNextStartedActivity();
		// The answer page must aim at the community class itself.
		assertEquals(community.getName(), next.getComponent().getClassName());
		app.back(); // the game page, which finished when the answer page opened
		app.back();
		assertTrue(community.isInstance(app.top()));
		// Delivers the taken intent to the community by hand, as its launch mode would, so the
		// community receives the new note.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.top(), next);
		app.run(300);
	}

	@Test
	public void job105_joinTheReadingActivityFromItsBanner() throws Exception {
		// Status 0, not yet started: the member entry leads to sign-up, not the community.
		AppDriver app = openReading(seedStudy("Study", 0));
		app.click(R.id.member_tv);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok));
		app.run(300);
		assertTrue(app.top() instanceof Html5Activity);
		// The sign-up page's url must begin with the join url carrying the user's id, and to_where
		// must be 8.
		assertTrue(app.top().getIntent().getStringExtra("url").startsWith("http://h5.study.example/join?user_id=" + me.getId()));
		assertEquals(8, app.top().getIntent().getIntExtra("to_where", 0));
	}

	@Test
	public void job106_waitForTheReadingToStart() throws Exception {
		AppDriver app = openReading(seedStudy("Study", 0));
		// Before the start, the visitor entry opens ActBeforeActivity with the join count and the
		// cash pool.
		app.click(R.id.visitor_tv);
		assertTrue(app.top() instanceof ActBeforeActivity);
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().contains("42人") && app.texts().contains("500元"));
	}

	@Test
	public void job107_answerTodaysQuestionAfterAPaidJoin() throws Exception {
		JsonObject study = seedStudy("Study", 0, 0);
		long id = study.get("id").getAsLong();
		// another reader's note (the community's list takes a new note only once it holds one)
		AppDriver.server().seed("notes", "{'module':'Study','user_id':" + official() + ",'activity_id':'" + id + "','mind_note':'先读完第一章','mind_pic_small':'',"
				+ "'mind_pic_big':'','mind_pic_crop':'','prop_count':0,'comment_count':0}");
		AppDriver app = openReading(id);
		app.click(R.id.member_tv); // 我要报名
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok));
		app.run(300);
		assertTrue(app.top() instanceof Html5Activity);
		// the sign-up page's server makes the order and hands it to the app's bridge
		String no = "ZZR" + System.nanoTime();
		AppDriver.server().seed("orders", "{'user_id':" + me.getId() + ",'out_trade_no':'" + no + "','price':9.9,'status':0}");
		app.bridge("{'wares_price':9.9,'out_trade_no':'" + no + "','wares_desc':'阅读报名'}");
		app.runUntil(PayChoiceActivity.class, 1500);
		// Both payment stubs are set to succeed. Only the server flag is reset in finally, so
		// later tests don't see paid orders.
		WXAPIFactory.setNextPayPaid(true);
		BackendServer.setPaid(true);
		try {
			// WeChat is the first choice on the payment page, so pressing pay uses it.
			app.click(R.id.text_pay); // WeChat, the first choice
			assertTrue(app.runUntil(() -> app.top() instanceof PayCompleteActivity && app.texts().contains("确定"), 3000));
			// the page confirms the paid sign-up (Study/modifyUserStudy)
			assertTrue(app.runUntil(() -> AppDriver.server().rows("eventJoins").stream().anyMatch(j -> "Study".equals(j.get("module").getAsString())
					&& j.get("user_id").getAsLong() == me.getId()), 3000));
		} finally {
			BackendServer.setPaid(false);
		}
		// seedStudy returns the server's stored row, so changing it here starts the reading
		// without seeding again.
		study.addProperty("activity_status", 1); // the reading has begun
		app.click(R.id.banner_tv_more); // 确定
		app.runUntil(ReadCommunityActivity.class, 1000);
		assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("开始闯关"), 2000));
		answerToday(app, id, "%22小王子为什么离开%22", "因为他想念他的玫瑰");
		backToCommunity(app, ReadCommunityActivity.class);
		// The toast and the 已完成今日闯关 text show that the community handled the delivered intent.
		assertEquals("恭喜你，今日的打卡闯关成！功！", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("已完成今日闯关"), 2000));
		// the community took the answer: it lists it first and offers to sync it into a habit
		assertTrue(app.texts().toString(), app.runUntil(() -> scrollToRows(app).contains("【小王子为什么离开】\n因为他想念他的玫瑰"), 2000));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_read_checkin_habit).isShown());
	}

	@Test
	public void job108_syncTodaysReadingAnswerIntoAHabitCheckIn() throws Exception {
		// Writes a 120 by 160 picture into the camera folder and uploads its bytes as the book
		// cover the server hands out.
		java.io.File f = new java.io.File(ZZConf.STORAGE_PATH_CAMERA, "cover.jpg");
		CheckInTest.write(f, 120, 160);
		String cover = AppDriver.server().seedFile("cover.jpg", java.nio.file.Files.readAllBytes(f.toPath()));
		JsonObject study = seedStudy("Study", 1, 0);
		// The book fields go onto the stored row, so the record page can draw the book card.
		// success_num is the text watched below.
		study.addProperty("book_cover", cover);
		study.addProperty("book_name", "小王子");
		study.addProperty("author", "圣埃克苏佩里");
		study.addProperty("progress", "已读3天");
		study.addProperty("success_num", "8人读完");
		study.addProperty("desc", "一起读书");
		long id = study.get("id").getAsLong();
		AppDriver app = syncTodaysAnswer(id);
		// the book card is drawn into the picture once its cover has come, then hidden
		assertTrue(AppDriver.pumpUntil(() -> !app.texts().contains("8人读完")));
		assertTrue(app.view(R.id.view_tool_img_preview).isShown());
		app.type(R.id.et_add_checkin_note, "今天读了小王子");
		app.click(R.id.banner_btn_right);
		app.run(500);
		// The synced note must be a MindNote under the habit 早起 for this user, with the typed text
		// and an uploaded picture.
		com.google.gson.JsonObject note = AppDriver.server().rows("notes").stream().filter(n -> n.has("habit_id") && n.get("habit_id").getAsLong() == habitId && n.get("user_id").getAsLong() == me.getId()
				&& "MindNote".equals(n.get("module").getAsString())).findFirst().get();
		assertEquals("今天读了小王子", note.get("mind_note").getAsString());
		assertTrue(note.toString(), note.get("mind_pic_big").getAsString().contains("/uploads/"));
		// Exactly one check-in for this user shows that the sync also checked the habit in.
		assertEquals(1, AppDriver.server().rows("check_ins").stream().filter(c -> c.get("user_id").getAsLong() == me.getId()).count());
		// After sending, the record page closes back to the reading community.
		assertTrue(app.top() instanceof ReadCommunityActivity);
	}

	@Test
	public void job108_syncTodaysReadingAnswerWithoutABookCover() throws Exception {
		long id = seedStudy("Study", 1, 0).get("id").getAsLong();
		AppDriver app = syncTodaysAnswer(id);
		// no cover: the page opens without a book card and sends the note at once
		app.type(R.id.et_add_checkin_note, "没有封面也能同步");
		app.click(R.id.banner_btn_right);
		app.run(500);
		assertTrue(AppDriver.server().rows("notes").stream().anyMatch(n -> n.has("habit_id") && n.get("habit_id").getAsLong() == habitId
				&& n.get("user_id").getAsLong() == me.getId() && "没有封面也能同步".equals(n.get("mind_note").getAsString())));
		assertTrue(app.top() instanceof ReadCommunityActivity);
	}

	@Test
	public void job108_turnTheWeiboSyncOnAndOffWhileSyncingAnAnswer() throws Exception {
		AppDriver app = syncTodaysAnswer(seedStudy("Study", 1, 0).get("id").getAsLong());
		// Each press swaps which of the two sync buttons shows: normal to checked and back.
		app.click(R.id.btn_sync_weibo_normal);
		assertTrue(app.view(R.id.btn_sync_weibo_checked).isShown());
		app.click(R.id.btn_sync_weibo_checked);
		assertTrue(app.view(R.id.btn_sync_weibo_normal).isShown() && !app.view(R.id.btn_sync_weibo_checked).isShown());
	}

	/** As a participant, answers today's question, then syncs the answer into the habit 早起: gives its record page. */
	private AppDriver syncTodaysAnswer(long id) throws Exception {
		// Joins the user as a paid participant before opening, so the member entry goes straight
		// to the community.
		participant("Study", id);
		AppDriver app = openCommunityAsParticipant("Study", id);
		answerToday(app, id, "%22小王子为什么离开%22", "狐狸说要驯养");
		// back in the community, which offers to sync the answer into a habit
		backToCommunity(app, ReadCommunityActivity.class);
		// The community's sync dialog leads to the list of habits not yet checked in, where 早起 is
		// pressed.
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.bt_read_checkin_habit));
		app.run(800);
		assertTrue(app.top() instanceof ReadNotCheckInHabitActivity);
		AppDriver.press(shownText(app, "早起")); // the habit's row of the list
		app.run(300);
		assertTrue(app.top() instanceof ReadRecordNoteActivity);
		return app;
	}

	@Test
	public void job109_myReadingNotesFromTheCommunity() throws Exception {
		// Status 1 reading with one note added as me through the API before the screens open.
		long id = seedStudy("Study", 1);
		participant("Study", id);
		call(l -> ReadAPI.addStudyNote(id, "我的第一篇读书笔记", l));
		AppDriver app = openReading(id);
		app.click(R.id.member_tv); // 团员入口
		app.runUntil(ReadCommunityActivity.class, 1000);
		app.run(800);
		// The user button opens the participant's own detail with their notes and day counts.
		app.click(R.id.banner_iv_user);
		assertTrue(app.top() instanceof ReadUserDetailActivity);
		app.run(800);
		// 目标天数 and 成功天数 of the participant
		assertTrue(app.texts().toString(), app.texts().contains("我的第一篇读书笔记") && app.texts().contains("21") && app.texts().contains("1"));
	}

	@Test
	public void job110_joinTheSpokenChallengeFromBanner11() throws Exception {
		// With status 1 the join page names 口语帮帮团, and its visitor entry opens the community
		// directly.
		AppDriver app = openSpoken(seedStudy("Speech", 1));
		assertTrue(app.texts().toString(), app.texts().contains("口语帮帮团"));
		app.click(R.id.visitor_tv);
		assertTrue(app.top() instanceof SpokenCommunityActivity);
	}

	@Test
	public void job111_waitForTheSpokenChallengeToStart() throws Exception {
		// With status 0 the same entry opens SpokenBeforeActivity, which must show the join count
		// 42.
		AppDriver app = openSpoken(seedStudy("Speech", 0));
		app.click(R.id.visitor_tv);
		assertTrue(app.top() instanceof SpokenBeforeActivity);
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().toString().contains("42"));
	}

	@Test
	public void job112_takeTodaysSpokenChallengeAndPost() throws Exception {
		long id = seedStudy("Speech", 1);
		participant("Speech", id);
		// another participant's note (the community's list takes a new note only once it holds one)
		AppDriver.server().seed("notes", "{'module':'Speech','user_id':" + official() + ",'activity_id':'" + id + "','mind_note':'每天跟读十分钟','mind_pic_small':'',"
				+ "'mind_pic_big':'','mind_pic_crop':'','prop_count':0,'comment_count':0}");
		AppDriver app = openCommunityAsParticipant("Speech", id);
		// The spoken game hands the question unencoded.
		answerToday(app, id, "小王子为什么离开", "I practised a tongue twister");
		backToCommunity(app, SpokenCommunityActivity.class);
		assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("已完成今日闯关"), 2000));
		// the community took the answer: its list shows it without the screen being opened again
		boolean listed = app.runUntil(() -> scrollToRows(app).contains("【小王子为什么离开】\nI practised a tongue twister"), 2000);
		assertTrue(scrollToRows(app).toString(), listed);
		// The stored note is matched by its ending, as the stored text may begin with more than
		// the answer.
		assertTrue(AppDriver.server().rows("notes").stream().anyMatch(n -> "Speech".equals(n.get("module").getAsString())
				&& n.get("user_id").getAsLong() == me.getId() && n.get("mind_note").getAsString().endsWith("I practised a tongue twister")));
	}

	@Test
	public void job112_theChallengeIsAskedForTheUserNowSignedIn() throws Exception {
		long id = seedStudy("Speech", 1);
		// A visit under token t before the new sign-up. The check below proves that the game page
		// uses the user signed in now.
		call(l -> SpokenAPI.checkStudyInfo((int) id, l, "t")); // an earlier user's visit
		// Replaces me, so participant and the url check use the second user's id.
		me = AppDriver.signUp("听众");
		participant("Speech", id);
		AppDriver app = openCommunityAsParticipant("Speech", id);
		AppDriver.press((View) shownText(app, "开始闯关").getParent());
		app.run(300);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok)); // 去闯关
		app.run(800);
		String url = shadowOf(find(app.top().getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
		// The WebView's last loaded url must carry exactly one user_id, equal to the new user's
		// id.
		assertEquals(url, java.util.Arrays.asList(String.valueOf(me.getId())), android.net.Uri.parse(url).getQueryParameters("user_id"));
	}

	@Test
	public void job113_mySpokenNotesFromTheCommunity() throws Exception {
		long id = seedStudy("Speech", 1);
		participant("Speech", id);
		// The note is added as me through the API; the user detail must list it.
		call(l -> SpokenAPI.addStudyNote(id, "我的口语打卡", l));
		AppDriver app = openSpoken(id);
		app.click(R.id.visitor_tv);
		app.runUntil(SpokenCommunityActivity.class, 1000);
		app.run(800);
		app.click(R.id.banner_iv_user);
		assertTrue(app.top() instanceof SpokenUserDetailActivity);
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().contains("我的口语打卡"));
	}

	private double balance() throws Exception {
		// Reads data.balance from the account reply as a double, for the 10.1 check in job98.
		return new JSONObject(call(l -> AccountAPI.getAccountInfo(l, "t8"))).getJSONObject("data").getDouble("balance");
	}

	/** The shown text view with exactly this text. */
	private static TextView shownText(AppDriver app, String text) {
		// withText gives null when no shown view has this exact text; the assert then lists the
		// texts on screen.
		TextView t = AppDriver.withText(app.top().getWindow().getDecorView(), text);
		assertTrue(text + " not in " + app.texts(), t != null);
		return t;
	}
}
