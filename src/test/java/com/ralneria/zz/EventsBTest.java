package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.listener;
import static com.ralneria.zz.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.PickOrTakeImageActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.UserAPI;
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
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.events.readactivity.page.ReadCommunityPagerPage;
import com.ralneria.zz.events.spokenactivity.entity.SpokenShareMessageInfo;
import com.ralneria.zz.events.spokenactivity.activity.JoinSpokenActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenBeforeActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenCommunityActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenUserDetailActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.pay.activity.PayCompleteActivity;
import com.ralneria.zz.widget.view.CarouselViewPager;

import org.json.JSONObject;
import org.junit.Before;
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
	private ZZUser me;
	private long habitId;

	@Before
	public void signIn() throws Exception {
		AppDriver.server();
		String account = "t8_" + System.nanoTime() + "@example.com";
		final String[] reply = new String[1];
		UserAPI.register(account, "secret1", "读者" + System.nanoTime() % 10000, listener(reply), "t8");
		await(reply);
		me = AppDriver.signedIn(reply[0]);
		reply[0] = null;
		HabitAPI.createHabit("早起", listener(reply), "t8");
		await(reply);
		habitId = new JSONObject(reply[0]).getJSONObject("data").getJSONObject("habit").getLong("habit_id");
	}

	private static void await(String[] reply) {
		assertTrue(String.valueOf(AppDriver.await(reply)), reply[0] != null && !reply[0].startsWith("error"));
	}

	/** Seeds a banner, opens home's hot feed and taps that banner in the carousel. */
	private AppDriver tapBanner(String bannerJson) throws Exception {
		AppDriver.server().seed("banners", bannerJson);
		AppDriver app = discover();
		CarouselViewPager pager = find(app.top().getWindow().getDecorView(), CarouselViewPager.class);
		java.lang.reflect.Field f = CarouselViewPager.class.getDeclaredField("mList");
		f.setAccessible(true);
		int size = ((List<?>) f.get(pager)).size();
		pager.setCurrentItem(size * 200 + size - 1, false);
		app.run(100);
		pager.getChildAt(0).performClick();
		return app;
	}

	/** Starts the app as the launcher does (signed in) and opens the discover tab with its hot feed. */
	private static AppDriver discover() {
		AppDriver app = AppDriver.launch();
		app.runUntil(HomeActivity.class, 2000);
		app.view(R.id.rb_find).performClick();
		app.run(1500);
		return app;
	}

	// ---------------------------------------------------------------- wares (jobs 96-99)

	private long seedWares() {
		return AppDriver.server().seed("Wares", "{'title_name':'晨读课','pub_name':'写下你的收获','pub_desc':'说说你的感受','url_title':'钱包活动',"
				+ "'wares_price':9.9,'is_purchase':1,'remain_num':3,'is_show':1,'access_comment':1,'share_title':'晨读课','share_desc':'一起读',"
				+ "'service_url':'http://h5.service.example/wares','declare_desc':'购买须知'}").get("id").getAsLong();
	}

	/** The wares community as banner type 5 opens it. */
	private AppDriver openWares(long waresId) throws Exception {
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
		app.click(R.id.banner_iv_more);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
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
		app.click(R.id.banner_tv_more);
		assertEquals("请添加评论", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_add_checkin_note, "第一天就学到了很多");
		app.click(R.id.banner_tv_more);
		assertTrue(app.top().isFinishing());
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
		ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok).performClick();
		// the service page (H5) hands the order it made to the app's "control" bridge
		WebView web = (WebView) app.view(R.id.webview);
		Object control = shadowOf(web).getJavascriptInterface("control");
		java.lang.reflect.Method toastMessage = control.getClass().getMethod("toastMessage", String.class);
		toastMessage.setAccessible(true);
		toastMessage.invoke(control, "{'out_trade_no':'H5" + System.nanoTime() + "','total_fee':'9.9','body':'晨读课'}");
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().contains("商品支付"));
		app.click(R.id.pay_pocket_money_home).click(R.id.text_pay);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof PayBuyAndPayActivity);

		topUp(20);
		app.click(R.id.text_pay);
		app.runUntil(PayCompleteActivity.class, 1500);
		assertTrue(app.top() instanceof PayCompleteActivity);
		assertEquals(10.1, balance(), 0.001);
	}

	@Test
	public void job99_seeAWaresNoteAndCommentOnIt() throws Exception {
		long waresId = seedWares();
		String[] reply = new String[1];
		PAYAPI.addWaresNote(waresId, "课程很实用", listener(reply), "t8");
		await(reply);
		AppDriver app = openWares(waresId);
		shownText(app, "课程很实用").performClick();
		app.run(500);
		assertTrue(app.top() instanceof PAYCommunityDetailActivity);
		app.click(R.id.btn_comment);
		Dialog bar = ShadowDialog.getLatestDialog();
		((TextView) bar.findViewById(R.id.text_input)).setText("同感");
		bar.findViewById(R.id.btn_ok).performClick();
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().toString().contains("同感"));
		reply[0] = null;
		PAYAPI.listWaresNoteByTime(-1, waresId, listener(reply), "t8");
		await(reply);
		assertTrue(reply[0], reply[0].contains("\"comment_text_content\":\"同感\""));
	}

	// ---------------------------------------------------------------- Q&A and one thing (jobs 100-104)

	private long official() {
		return AppDriver.server().seed("users", "{'account':'official" + System.nanoTime() + "','nickname':'种子君','gender':0,'signature':'',"
				+ "'avatar_small':'','avatar_big':'','birthday':0,'register_time':0,'user_type':2,'expose_diary':0}").get("id").getAsLong();
	}

	private long seedQuestion(String title) {
		return seedArticle(title, 3);
	}

	/** Seeds a published question (type 3) or "one thing" (type 2) and the official feed note (seed type 3) pointing at it. */
	private long seedArticle(String title, int type) {
		long official = official();
		long articleId = AppDriver.server().seed("Article", "{'article_type':" + type + ",'article_title':'" + title + "','title':'本期问答',"
				+ "'habit_name':'早起','article_desc':'说说你的办法','read_num':12,'article_image':'','pub_date':" + System.currentTimeMillis() / 1000
				+ ",'prize_image':'null','prize_name':'','prize_desc':'','user_id':" + official + "}").get("id").getAsLong();
		AppDriver.server().seed("notes", "{'module':'MindNote','user_id':" + official + ",'habit_id':" + habitId + ",'seed_type':3,"
				+ "'article_id':" + articleId + ",'article_type':" + type + ",'mind_note':'本期问答：" + title + "','mind_pic_small':'','mind_pic_big':'',"
				+ "'mind_pic_crop':'','prop_count':0,'comment_count':0}");
		return articleId;
	}

	/** The question's home as the newest feed's note of seed type 3 opens it. */
	private AppDriver openQuestion(String title) {
		AppDriver app = discover();
		shownText(app, "最新").performClick();
		app.run(1000);
		shownText(app, "本期问答：" + title).performClick();
		app.runUntil(QDHomeActivity.class, 1500);
		assertTrue(app.top() instanceof QDHomeActivity);
		app.run(800);
		return app;
	}

	/** Scrolls the shown lists to their last rows (tall headers push the rows below the screen). */
	private static void scrollToEnd(AppDriver app) {
		List<android.widget.ListView> lists = new java.util.ArrayList<android.widget.ListView>();
		lists(app.top().getWindow().getDecorView(), lists);
		for (android.widget.ListView l : lists) {
			l.setSelection(l.getCount() - 1);
		}
		app.run(300);
	}

	private static void lists(View v, List<android.widget.ListView> out) {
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
		String title = "怎样坚持早起" + System.nanoTime() % 1000;
		seedQuestion(title);
		AppDriver app = openQuestion(title);
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("本期问答") && texts.contains("说说你的办法") && texts.contains("共0个答案"));
		app.click(R.id.tv_check_history);
		assertTrue(app.top() instanceof QDHistoryActivity);
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().contains(title));
	}

	@Test
	public void job101_answerAQuestion() throws Exception {
		String title = "早起后做什么" + System.nanoTime() % 1000;
		seedQuestion(title);
		AppDriver app = openQuestion(title);
		((View) shownText(app, "我要回答").getParent().getParent()).performClick();
		app.run(300);
		assertTrue(app.top() instanceof QAAddAnswerActivity);
		app.click(R.id.banner_tv_more);
		assertEquals("请添加答案...", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_add_checkin_note, "先喝一杯温水");
		app.click(R.id.banner_tv_more);
		app.run(500);
		assertTrue(app.top().isFinishing());
		app.back();
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().contains("先喝一杯温水") && app.texts().contains("共1个答案"));
	}

	@Test
	public void job102_recordOneThingWithAPhoto() throws Exception {
		String title = "整理书桌" + System.nanoTime() % 1000;
		long articleId = seedArticle(title, 2);
		CheckInTest.photo("desk.jpg", 400, 300);
		AppDriver app = openQuestion(title);
		((View) shownText(app, "完成并记录").getParent().getParent()).performClick();
		app.run(300);
		assertTrue(app.top() instanceof OTAddRecordActivity);
		app.click(R.id.ll_checkin_img);
		app.runUntil(PickOrTakeImageActivity.class, 1000);
		app.run(500);
		// the gallery's picture (the first cell is the camera)
		((GridView) app.view(R.id.gv_content)).getChildAt(1).findViewById(R.id.iv_content).performClick();
		app.back();
		assertTrue(app.view(R.id.iv_delete_note_pic).isShown());
		app.type(R.id.et_add_checkin_note, "桌面清爽多了");
		app.click(R.id.banner_tv_more);
		assertTrue(app.top().isFinishing());
		app.back();
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().contains("桌面清爽多了") && app.texts().contains("已有1人完成小事"));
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
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_qd_dialog).performClick();
		app.run(300);
		assertTrue(app.top() instanceof QDLaunchActivity);
		app.type(R.id.tv_qd_launch_edit_name, "午睡");
		app.click(R.id.banner_tv_more);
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
		String[] reply = new String[1];
		QDApi.addArticleNote(me.getId(), articleId, 3, "十一点前放下手机", listener(reply));
		await(reply);
		AppDriver app = openQuestion(title);
		shownText(app, "十一点前放下手机").performClick();
		app.run(500);
		assertTrue(app.top() instanceof QDCommunityDetailActivity);
		app.click(R.id.btn_like);
		app.click(R.id.btn_comment);
		Dialog bar = ShadowDialog.getLatestDialog();
		((TextView) bar.findViewById(R.id.text_input)).setText("试试看");
		bar.findViewById(R.id.btn_ok).performClick();
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().toString().contains("试试看"));
		reply[0] = null;
		QDApi.listArticleNotesByTime(-1, me.getId(), articleId, listener(reply), "t8");
		await(reply);
		assertTrue(reply[0], reply[0].contains("\"comment_text_content\":\"试试看\"") && reply[0].contains("\"prop_count\":1"));
	}

	// ---------------------------------------------------------------- reading (jobs 105-109) and spoken (110-113)

	private long seedStudy(String kind, int status) {
		return AppDriver.server().seed(kind, "{'activity_name':'21天读书会','activity_status':" + status + ",'study_url':'http://h5.study.example/join',"
				+ "'activity_home':'http://h5.study.example/home','book_title':'小王子','share_image':'','cash_pool':500,'join_num':42,"
				+ "'remain_time':86400,'source_type':1,'status':1}").get("id").getAsLong();
	}

	private AppDriver openReading(long id) throws Exception {
		AppDriver app = tapBanner("{'banner_pic':'','banner_type':8,'activity_id':" + id + "}");
		app.runUntil(JoinReadActivity.class, 2000);
		assertTrue(app.top() instanceof JoinReadActivity);
		app.run(800);
		return app;
	}

	private AppDriver openSpoken(long id) throws Exception {
		AppDriver app = tapBanner("{'banner_pic':'','banner_type':11,'activity_id':" + id + "}");
		app.runUntil(JoinSpokenActivity.class, 2000);
		assertTrue(app.top() instanceof JoinSpokenActivity);
		app.run(800);
		return app;
	}

	@Test
	public void job105_joinTheReadingActivityFromItsBanner() throws Exception {
		AppDriver app = openReading(seedStudy("Study", 0));
		app.click(R.id.member_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok).performClick();
		app.run(300);
		assertTrue(app.top() instanceof Html5Activity);
		assertTrue(app.top().getIntent().getStringExtra("url").startsWith("http://h5.study.example/join?user_id=" + me.getId()));
		assertEquals(8, app.top().getIntent().getIntExtra("to_where", 0));
	}

	@Test
	public void job106_waitForTheReadingToStart() throws Exception {
		AppDriver app = openReading(seedStudy("Study", 0));
		app.click(R.id.visitor_tv);
		assertTrue(app.top() instanceof ActBeforeActivity);
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().contains("42人") && app.texts().contains("500元"));
	}

	@Test
	public void job107_readingCommunityShowsTheNotes() throws Exception {
		long id = seedStudy("Study", 1);
		String[] reply = new String[1];
		ReadAPI.addStudyNote(id, "今天读到狐狸那一段", listener(reply));
		await(reply);
		AppDriver app = openReading(id);
		app.click(R.id.visitor_tv);
		assertTrue(app.top() instanceof ReadCommunityActivity);
		app.run(800);
		scrollToEnd(app);
		assertTrue(app.texts().toString(), app.texts().contains("今天读到狐狸那一段") && app.texts().contains("21天读书会"));
	}

	@Test
	public void job108_syncAReadingNoteIntoAHabitCheckIn() throws Exception {
		java.io.File f = new java.io.File(ZZConf.STORAGE_PATH_CAMERA, "cover.jpg");
		CheckInTest.write(f, 120, 160);
		String cover = AppDriver.server().seedFile("cover.jpg", java.nio.file.Files.readAllBytes(f.toPath()));
		long id = AppDriver.server().seed("Study", "{'activity_name':'21天读书会','activity_status':1,'join_num':42,'keep_num':12,'cash_pool':500,'status':1,"
				+ "'book_cover':'" + cover + "','book_name':'小王子','author':'圣埃克苏佩里','progress':'已读3天','success_num':'8人读完','desc':'一起读书'}").get("id").getAsLong();
		String[] reply = new String[1];
		ReadAPI.addStudyNote(id, "狐狸说要驯养", listener(reply));
		await(reply);
		// the community as the join page opens it for a running activity
		AppDriver app = AppDriver.open(ReadCommunityActivity.class, new Intent().putExtra(ReadCommunityPagerPage.EXTRA_ACTIVITY_ID, (int) id)
				.putExtra("activity_status", 1).putExtra("join_status", 1).putExtra("extra_from_out_read", false));
		app.run(500);
		// back from writing that note, as the note page hands it over
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.top(), new Intent(app.top(), ReadCommunityActivity.class)
				.putExtra("new_mind_note", new ReadMindNote(new JSONObject(reply[0]).getJSONObject("data").getJSONObject("mind_note"))).putExtra("add_note_succ", true));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_read_checkin_habit).performClick();
		app.run(800);
		assertTrue(app.top() instanceof ReadNotCheckInHabitActivity);
		TextView row = shownText(app, "早起");
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		app.run(300);
		assertTrue(app.top() instanceof ReadRecordNoteActivity);
		// the book card is drawn into the picture once its cover has come, then hidden
		assertTrue(app.runUntil(() -> !app.texts().contains("8人读完"), 4000));
		assertTrue(app.view(R.id.view_tool_img_preview).isShown());
		app.type(R.id.et_add_checkin_note, "今天读了小王子");
		app.click(R.id.banner_btn_right);
		app.run(500);
		com.google.gson.JsonObject note = AppDriver.server().rows("notes").stream().filter(n -> n.has("habit_id") && n.get("habit_id").getAsLong() == habitId && n.get("user_id").getAsLong() == me.getId()
				&& "MindNote".equals(n.get("module").getAsString())).findFirst().get();
		assertEquals("今天读了小王子", note.get("mind_note").getAsString());
		assertTrue(note.toString(), note.get("mind_pic_big").getAsString().contains("/uploads/"));
		assertEquals(1, AppDriver.server().rows("check_ins").stream().filter(c -> c.get("user_id").getAsLong() == me.getId()).count());
		assertTrue(app.top() instanceof ReadCommunityActivity);
	}

	@Test
	public void job109_myReadingNotes() throws Exception {
		long id = seedStudy("Study", 1);
		String[] reply = new String[1];
		ReadAPI.addStudyNote(id, "我的第一篇读书笔记", listener(reply));
		await(reply);
		AppDriver app = AppDriver.open(ReadUserDetailActivity.class, new Intent().putExtra(ReadCommunityPagerPage.EXTRA_ACTIVITY_ID, (int) id)
				.putExtra("share_message_info", new ReadShareMessageInfo("", "小王子")));
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().contains("我的第一篇读书笔记"));
	}

	@Test
	public void job110_joinTheSpokenChallengeFromBanner11() throws Exception {
		AppDriver app = openSpoken(seedStudy("Speech", 1));
		assertTrue(app.texts().toString(), app.texts().contains("口语帮帮团"));
		app.click(R.id.visitor_tv);
		assertTrue(app.top() instanceof SpokenCommunityActivity);
	}

	@Test
	public void job111_waitForTheSpokenChallengeToStart() throws Exception {
		AppDriver app = openSpoken(seedStudy("Speech", 0));
		app.click(R.id.visitor_tv);
		assertTrue(app.top() instanceof SpokenBeforeActivity);
		app.run(500);
		assertTrue(app.texts().toString(), app.texts().toString().contains("42"));
	}

	@Test
	public void job112_spokenCommunityShowsTheNotes() throws Exception {
		long id = seedStudy("Speech", 1);
		String[] reply = new String[1];
		SpokenAPI.addStudyNote(id, "今天练了绕口令", listener(reply));
		await(reply);
		AppDriver app = openSpoken(id);
		app.click(R.id.visitor_tv);
		app.run(800);
		scrollToEnd(app);
		assertTrue(app.texts().toString(), app.texts().contains("今天练了绕口令"));
	}

	@Test
	public void job113_mySpokenNotes() throws Exception {
		long id = seedStudy("Speech", 1);
		String[] reply = new String[1];
		SpokenAPI.addStudyNote(id, "我的口语打卡", listener(reply));
		await(reply);
		AppDriver app = AppDriver.open(SpokenUserDetailActivity.class, new Intent().putExtra("activity_id", (int) id)
				.putExtra("share_message_info", new SpokenShareMessageInfo("", "口语")));
		app.run(800);
		assertTrue(app.texts().toString(), app.texts().contains("我的口语打卡"));
	}

	/** Tops the wallet up through the app's own deposit calls; the test sets the payment paid. */
	private void topUp(double price) throws Exception {
		String[] reply = new String[1];
		AccountAPI.preDeposit(price, 1, listener(reply), "t8");
		await(reply);
		String no = new JSONObject(reply[0]).getJSONObject("data").getString("out_trade_no");
		BackendServer.setPaid(true);
		try {
			reply[0] = null;
			AccountAPI.deposit(no, 1, listener(reply), "t8");
			await(reply);
		} finally {
			BackendServer.setPaid(false);
		}
	}

	private double balance() throws Exception {
		String[] reply = new String[1];
		AccountAPI.getAccountInfo(listener(reply), "t8");
		await(reply);
		return new JSONObject(reply[0]).getJSONObject("data").getDouble("balance");
	}

	/** The shown text view with exactly this text. */
	private static TextView shownText(AppDriver app, String text) {
		TextView t = AppDriver.withText(app.top().getWindow().getDecorView(), text);
		assertTrue(text + " not in " + app.texts(), t != null);
		return t;
	}

	@Test
	public void job98_theWaresPaidFromTheWalletIsConsumed() throws Exception {
		long waresId = seedWares();
		topUp(20);
		AppDriver app = openWares(waresId);
		app.click(R.id.text_buy);
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.allow_ok));
		// the service page's server makes the order, then hands it to the app's "control" bridge
		String tradeNo = "H5" + System.nanoTime();
		AppDriver.server().seed("orders", "{'user_id':" + me.getId() + ",'out_trade_no':'" + tradeNo + "','price':9.9,'wares_desc':'晨读课','status':0}");
		Object control = shadowOf((WebView) app.view(R.id.webview)).getJavascriptInterface("control");
		java.lang.reflect.Method toastMessage = control.getClass().getMethod("toastMessage", String.class);
		toastMessage.setAccessible(true);
		toastMessage.invoke(control, "{'out_trade_no':'" + tradeNo + "','total_fee':'9.9','body':'晨读课'}");
		app.run(500);
		app.click(R.id.pay_pocket_money_home).click(R.id.text_pay);
		assertTrue("wares consumed", app.runUntil(() -> ShadowToast.showedToast("支付成功"), 20000));
		assertTrue(app.top() instanceof PayCompleteActivity);
		assertEquals(10.1, balance(), 0.001);
		assertEquals("order done", 1, AppDriver.server().rows("orders").stream()
				.filter(o -> tradeNo.equals(o.get("out_trade_no").getAsString())).findFirst().get().get("status").getAsInt());
	}
}
