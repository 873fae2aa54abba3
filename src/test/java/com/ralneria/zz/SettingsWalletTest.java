/*
 * Robolectric tests that drive the app's settings, feedback, wallet, order, web-app payment and
 * voice-message screens through AppDriver against the in-process BackendServer, then check screen
 * texts, toasts and the rows the server stored. Before each test a fresh user registers by phone
 * and is kept in me; helpers such as user(), order() and last() look up that user's server rows to
 * assert on. Paying tests switch on both the client-side pay result (WXAPIFactory or PayTask) and
 * BackendServer.setPaid before pressing pay, and unpaid() switches all of them back after every
 * test. Views are looked up inside the fragment held in R.id.fragmentContainer of the top
 * activity, and waits go through runUntil with a 20000 limit.
 */
package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.call;
import static com.ralneria.zz.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralneria.zz.activity.FeedBackActivity;
import com.ralneria.zz.activity.OrderDetailActivity;
import com.ralneria.zz.activity.OrderFormActivity;
import com.ralneria.zz.activity.PickOrTakeImageActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.helpactivity.activity.AudioRecordActivity;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.mine.setting.activity.SettingActivity;
import com.ralneria.zz.mine.setting.activity.WalletActivity;
import com.ralneria.zz.pay.activity.PayChoiceActivity;
import com.ralneria.zz.pay.activity.PayCompleteActivity;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;

/**
 * Jobs 65-76: settings hub, about/clear cache/update check, help and feedback, wallet balance and
 * transactions, recharge, withdraw, orders, the Bang web app, voice message, pay channel choice,
 * payment result and purchase confirmation; unpaid payments do not complete.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsWalletTest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();
	/**
	 * The user signed in before each test; user(), last() and bangOrder() match server rows by its
	 * id, and job69_firstRechargeNeedsABoundPhone replaces it with an email user.
	 */
	private ZZUser me;

	@Before
	public void signUpByPhone() {
		AppDriver.server();
		// "13" plus nanoTime modulo 10^9, zero-padded to nine digits, gives a different 11-digit
		// number per run (nanoTime ending 000123456 gives "13000123456"), so newUser on the server
		// does not refuse it as an account already registered.
		final String tel = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		// substring(7) of the 11-character number leaves its last four digits, so the nickname
		// reads "钱包" plus those four digits.
		me = AppDriver.signedIn(call(l -> UserAPI.phoneRegister(tel, "secret123", "钱包" + tel.substring(7), 1, null, l, "test")));
	}

	@After
	public void unpaid() {
		// Runs after every test so a paid flag or an update offer set by one test cannot make a
		// later one pass; vcode 0 means the update check offers nothing.
		BackendServer.setPaid(false);
		WXAPIFactory.setNextPayPaid(false);
		PayTask.setNextPayPaid(false);
		BackendServer.setUpdate(0, "", "", new byte[0]);
	}

	// ------------------------------------------------------------------ H settings, help

	@Test
	public void job65_settingsHubLoadsMyInfoAndOpensItsItems() {
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		assertTrue(app.texts().contains(string(R.string.set)));
		// The account was made by User/registerWithTel, which the server stores as account_type 4,
		// so the store holding 4 shows the settings screen fetched and saved the user info.
		assertTrue("login channel saved from User/getUserInfo", app.runUntil(() -> MyInfoStore.getLoginChannel() == 4, 20000));
		clickIn(app, R.id.tv_order_form);
		assertTrue(app.top() instanceof OrderFormActivity);
	}

	@Test
	public void job66_aboutUsClearsCacheAndChecksForUpdates() {
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		clickIn(app, R.id.setting_tv_rl_us);
		assertTrue(app.texts().contains("关于种子习惯"));
		clickIn(app, R.id.about_rl_clear);
		untilToast(app, string(R.string.is_clear_succeed));

		// With the vcode 0 offer left by unpaid() the check finds nothing newer and says the app
		// is up to date.
		clickIn(app, R.id.about_rl_version);
		untilToast(app, string(R.string.is_up_to_date));

		// A vcode of 9999 with a one-byte APK makes the next check offer an update; the dialog is
		// recognised by the description text.
		BackendServer.setUpdate(9999, "9.9.9", "更快更稳", new byte[]{1});
		clickIn(app, R.id.about_rl_version);
		assertTrue("update dialog", app.runUntil(() -> showsDialog("更快更稳"), 20000));
	}

	@Test
	public void job67_bugReportWithPictureIsUploadedAndSent() throws Exception {
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		clickIn(app, R.id.setting_for_help);
		Activity help = app.top();
		assertTrue(help instanceof FeedBackActivity);
		clickIn(app, R.id.bug_problem);
		((TextView) inFragment(app, R.id.bug_add_note)).setText("签到后闪退");
		clickIn(app, R.id.bug_img_preview1);
		// The picker (job 38) answers as it does for a picture picked from the gallery.
		assertTrue(app.top() instanceof PickOrTakeImageActivity);
		// A real 40x40 JPEG on disk, because the feedback screen uploads the file at the path the
		// picker returns.
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		CropImageData data = new CropImageData();
		data.setCrop(false);
		data.setCropPath(shot.getAbsolutePath());
		data.setOrgPath(shot.getAbsolutePath());
		Bundle extras = new Bundle();
		extras.putParcelable("data", data);
		// Delivers the picker's answer to the feedback activity as its result for the intent that
		// started the picker.
		shadowOf(help).receiveResult(app.top().getIntent(), Activity.RESULT_OK,
				new Intent().putExtra("key_get_pic_from_imagepage", true).putExtras(extras));
		app.run(100);
		AppDriver.press(inFragment(help, R.id.banner_tv_more)); // 下一步
		app.run(300);
		AppDriver.press(inFragment(help, R.id.bug_question_01));
		AppDriver.press(inFragment(help, R.id.bug_question_04));
		AppDriver.press(inFragment(help, R.id.banner_tv_more)); // 提交
		untilToast(app, "反馈成功");
		assertTrue(help.isFinishing());
		// Feedback/addBug stores every request parameter as a "records" row, and only the bug
		// report carries "times", which tells it apart from other records.
		JsonObject bug = last("records", "times");
		assertTrue(bug.toString(), bug.get("content").getAsString().startsWith("签到后闪退") && "1次".equals(bug.get("times").getAsString()));
		// The server stores an uploaded multipart file and returns url() + "/uploads/" + name, so
		// this path shows the picture was uploaded before the report was sent.
		assertTrue("uploaded picture", bug.get("image1").getAsString().contains("/uploads/"));
	}

	@Test
	public void job67_suggestionIsSentOnlyWhenComplete() {
		AppDriver app = AppDriver.open(FeedBackActivity.class, new Intent());
		clickIn(app, R.id.suggest_problem);
		// Submitting with nothing filled in gives the incomplete-form toast; the note alone and
		// then one answer still give it, and the profession answer completes the form.
		clickIn(app, R.id.banner_tv_more);
		assertEquals("信息未填写完整", ShadowToast.getTextOfLatestToast());
		((TextView) inFragment(app, R.id.suggest_add_note)).setText("希望能导出打卡记录");
		clickIn(app, R.id.banner_tv_more);
		clickIn(app, R.id.suggest_question_01);
		clickIn(app, R.id.banner_tv_more);
		assertEquals("one answer missing", "信息未填写完整", ShadowToast.getTextOfLatestToast());
		clickIn(app, R.id.suggest_question_05);
		((TextView) inFragment(app, R.id.suggest_edit)).setText("学生");
		clickIn(app, R.id.banner_tv_more);
		untilToast(app, "谢谢你的建议");
		// Suggestions are told apart from other records by their "necessary" key.
		JsonObject s = last("records", "necessary");
		assertTrue(s.get("content").getAsString().startsWith("希望能导出打卡记录"));
		assertEquals("学生", s.get("profession").getAsString());
	}

	/** A bug report or a suggestion the server answers with an error status is not stored: the screen says so and stays. */
	@Test
	public void job67_feedbackTheServerRefusesIsNotTakenAsSent() throws Exception {
		// A second server on a free port answers every path with HTTP 200 and status 1, so only
		// the envelope status can tell the app the submission failed.
		com.sun.net.httpserver.HttpServer busy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", ex -> {
			byte[] out = "{\"status\":1,\"info\":\"服务器繁忙\",\"data\":{}}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		busy.start();
		// Saved so both the second half of the test and the finally block can point the app back
		// at the main server.
		String server = System.getProperty("zz.server");
		try {
			AppDriver app = AppDriver.open(FeedBackActivity.class, new Intent());
			Activity help = app.top();
			clickIn(app, R.id.bug_problem);
			((TextView) inFragment(app, R.id.bug_add_note)).setText("签到后闪退");
			clickIn(app, R.id.banner_tv_more); // 下一步
			clickIn(app, R.id.bug_question_01);
			clickIn(app, R.id.bug_question_04);
			// Switched only after the earlier steps, so just the submit request reaches the
			// failing server.
			System.setProperty("zz.server", "http://127.0.0.1:" + busy.getAddress().getPort());
			clickIn(app, R.id.banner_tv_more); // 提交
			untilToast(app, "提交失败");
			assertFalse(ShadowToast.showedToast("反馈成功"));
			assertFalse(help.isFinishing());

			System.setProperty("zz.server", server);
			AppDriver again = AppDriver.open(FeedBackActivity.class, new Intent());
			clickIn(again, R.id.suggest_problem);
			((TextView) inFragment(again, R.id.suggest_add_note)).setText("希望能导出打卡记录");
			clickIn(again, R.id.banner_tv_more); // 下一步
			clickIn(again, R.id.suggest_question_01);
			clickIn(again, R.id.suggest_question_05);
			System.setProperty("zz.server", "http://127.0.0.1:" + busy.getAddress().getPort());
			// "提交失败" was already shown in the first half, and showedToast matches any toast shown
			// during the test, so the wait counts toasts to catch a new one instead.
			int toasts = ShadowToast.shownToastCount();
			clickIn(again, R.id.banner_tv_more);
			assertTrue(again.runUntil(() -> ShadowToast.shownToastCount() > toasts, 20000));
			assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowToast.showedToast("谢谢你的建议"));
			assertFalse(again.top().isFinishing());
		} finally {
			// Restores the address and stops the extra server even when an assertion fails, so
			// later tests do not talk to it.
			System.setProperty("zz.server", server);
			busy.stop(0);
		}
	}

	// ------------------------------------------------------------------ H wallet

	@Test
	public void job68_walletShowsBalanceAndTransactions() {
		AppDriver.topUp(8.5);
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		clickIn(app, R.id.tv_wallet);
		assertTrue(app.top() instanceof WalletActivity);
		// The balance shows two decimals, so 8.5 appears as "¥ 8.50".
		assertTrue("balance", app.runUntil(() -> app.texts().contains("¥ 8.50"), 20000));
		clickIn(app, R.id.banner_tv_more); // 明细
		// The server records each balance change as tran_price formatted with %+.2f, so the 8.5
		// top-up is listed as "+8.50".
		assertTrue("transactions", app.runUntil(() -> app.texts().contains("钱包充值") && app.texts().contains("+8.50"), 20000));
	}

	@Test
	public void job69_rechargeByWechatPaidAddsToTheBalance() {
		AppDriver app = openRecharge();
		((TextView) inFragment(app, R.id.et_money)).setText("12.5");
		clickIn(app, R.id.bt_determine);
		// Both flags are needed: the WeChat client must report success, and the server's paidOrder
		// refuses an order still at status 0 with 40001 unless setPaid is on.
		WXAPIFactory.setNextPayPaid(true);
		BackendServer.setPaid(true);
		// Row 2 of the channel dialog is WeChat and row 1 is Alipay.
		pickInDialog(app, 2); // 微信
		untilToast(app, "种子账户充值成功");
		assertTrue(ShadowToast.showedToast("微信充值成功"));
		assertEquals(12.5, user().get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void job69_unpaidRechargeDoesNotComplete() {
		AppDriver app = openRecharge();
		Activity wallet = app.top();
		((TextView) inFragment(app, R.id.et_money)).setText("0");
		clickIn(app, R.id.bt_determine);
		assertEquals("请输入正确金额...", ShadowToast.getTextOfLatestToast());

		((TextView) inFragment(app, R.id.et_money)).setText("20");
		clickIn(app, R.id.bt_determine);
		pickInDialog(app, 2); // 微信, not paid
		untilToast(app, "支付失败，请重试");
		assertTrue(app.top() instanceof WXPayEntryActivity && app.top().isFinishing());

		// The top activity is now the finishing WeChat entry screen, so the wallet activity
		// captured earlier is used to press recharge again.
		AppDriver.press(inFragment(wallet, R.id.bt_determine));
		pickInDialog(app, 1); // 支付宝, not paid
		untilToast(app, "支付失败");
		app.run(300);
		// Neither unpaid attempt reaches Account/deposit successfully, so the balance stays at its
		// starting 0.
		assertEquals(0, user().get("balance").getAsDouble(), 0.001);
		assertFalse(ShadowToast.showedToast("种子账户充值成功"));
	}

	@Test
	public void job69_firstRechargeNeedsABoundPhone() {
		// An email account has tel_bind 0 in the server's bind info, which makes a first recharge
		// ask for a phone instead of opening the form.
		me = AppDriver.signUp("邮箱用户");
		AppDriver app = AppDriver.open(WalletActivity.class, new Intent());
		clickIn(app, R.id.tv_recharge);
		assertTrue("bind phone dialog", app.runUntil(() -> showsDialog("为了安全，首次充值需要绑定你的手机号码"), 20000));
		assertFalse(shows(app, R.id.bt_determine));
	}

	@Test
	public void job70_withdrawToWechatAfterBindingIt() {
		AppDriver.topUp(30);
		AppDriver app = AppDriver.open(WalletActivity.class, new Intent());
		clickIn(app, R.id.tv_withdraw);
		// Withdrawal first needs the WeChat client installed, and only the toast shows before it
		// is.
		assertEquals("检测到手机未安装微信，请先安装", ShadowToast.getTextOfLatestToast());
		AccountTest.installClient("com.tencent.mm");
		assertTrue("balance", app.runUntil(() -> app.texts().contains("¥ 30.00"), 20000));
		clickIn(app, R.id.tv_withdraw);
		assertTrue("bind dialog", app.runUntil(() -> showsDialog("首次提现，需要绑定你的微信账号"), 20000));
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right)); // 去绑定
		untilToast(app, "绑定微信成功");
		clickIn(app, R.id.tv_withdraw);
		assertTrue("withdraw form", app.runUntil(() -> shows(app, R.id.bt_application_withdrawals), 20000));
		((TextView) inFragment(app, R.id.et_money)).setText("40");
		clickIn(app, R.id.bt_application_withdrawals);
		assertEquals("提现金额不能超过账户余额", ShadowToast.getTextOfLatestToast());
		TextView money = (TextView) inFragment(app, R.id.et_money);
		money.setText("5.5");
		// the same amount pasted again at the end is refused
		money.getEditableText().insert(3, "5.5");
		assertEquals("5.5", money.getText().toString());
		clickIn(app, R.id.bt_application_withdrawals);
		assertTrue("result page", app.runUntil(() -> app.texts().contains("¥5.5"), 20000));
		// Account/withdrawCash subtracts the amount: 30 - 5.5 = 24.5.
		assertEquals(24.5, user().get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void job71_ordersListAndDetail() {
		// Orders are seeded because the app cannot create one itself; status 5 is expected to show
		// as "交易完成" with the stored price 36.0 as the total.
		AppDriver.server().seed("orders", "{\"user_id\":" + me.getId() + ",\"out_trade_no\":\"ZZW" + System.nanoTime()
				+ "\",\"wares_title\":\"晨读打卡本\",\"num\":2,\"price\":\"36.0\",\"status\":5}");
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		clickIn(app, R.id.tv_order_form);
		assertTrue("order row", app.runUntil(() -> app.texts().contains("晨读打卡本"), 20000));
		assertTrue(app.texts().toString(), app.texts().contains("交易完成") && app.texts().contains("总价：36.0元"));
		ListView list = find(app.top().getWindow().getDecorView(), ListView.class);
		// The first data row sits right after the list's header views.
		FriendsTest.pressRow(list, list.getHeaderViewsCount());
		app.run(300);
		assertTrue(app.top() instanceof OrderDetailActivity);
		assertTrue(app.texts().toString(), app.texts().contains("订单状态：交易成功"));
	}

	// ------------------------------------------------------------------ H Bang, voice; I payment

	@Test
	public void job72_job74_job75_bangDepositPaidByWechatOpensTheSuccessPage() throws Exception {
		JsonObject bang = AppDriver.server().seed("Bang", "{\"title\":\"帮我跑腿\",\"money\":20,"
				+ "\"success_url\":\"http://api.app.example/website/Bang/joined.html?url_title=报名成功\"}");
		// An open (status 0) order priced and described like the Bang page's request, which the
		// payment steps then mark paid.
		String tradeNo = bangOrder(20, "报名费");
		AppDriver app = openBangAndAskToPay(tradeNo, bang);
		WXAPIFactory.setNextPayPaid(true);
		BackendServer.setPaid(true);
		// No channel is pressed first, so the pay choice uses its preselected channel, WeChat.
		app.click(R.id.text_pay);
		assertTrue("success page", app.runUntil(() -> app.top() instanceof Html5Activity && app.texts().contains("报名成功"), 20000));
		assertTrue(ShadowToast.showedToast("支付成功"));
		String url = shadowOf(((Html5Activity) app.top()).getWebView()).getLastLoadedUrl();
		// The success page is the seeded success_url with the user's id appended at the end.
		assertTrue(url, url.contains("Bang/joined.html") && url.endsWith("user_id=" + me.getId()));
		// The event payment path marks the order paid (status 1) only after paidOrder accepts it.
		assertEquals(1, order(tradeNo).get("status").getAsInt());
	}

	@Test
	public void job74_job75_unpaidBangDepositDoesNotComplete() throws Exception {
		JsonObject bang = AppDriver.server().seed("Bang", "{\"title\":\"帮我跑腿\",\"money\":20}");
		String tradeNo = bangOrder(20, "报名费");
		AppDriver app = openBangAndAskToPay(tradeNo, bang);
		Activity choice = app.top();
		app.click(R.id.text_pay); // WeChat answers unpaid
		untilToast(app, "支付失败，请重试");
		assertTrue(app.top() instanceof WXPayEntryActivity && app.top().isFinishing());

		// With a 0 balance the server's money() rejects the charge with "余额不足".
		AppDriver.press(choice.findViewById(R.id.pay_pocket_money_home)); // wallet: balance 0
		AppDriver.press(choice.findViewById(R.id.text_pay));
		untilToast(app, "余额不足");
		assertTrue(app.top() instanceof WXPayEntryActivity);
		// Neither failed attempt changes the order from status 0.
		assertEquals(0, order(tradeNo).get("status").getAsInt());
	}

	@Test
	public void job74_job75_bangDepositPaidFromTheWalletIsRecorded() {
		// 30 in the wallet pays the 20 deposit and leaves 10.
		AppDriver.topUp(30);
		JsonObject bang = AppDriver.server().seed("Bang", "{\"title\":\"帮我跑腿\",\"money\":20,"
				+ "\"success_url\":\"http://api.app.example/website/Bang/joined.html?url_title=报名成功\"}");
		String tradeNo = bangOrder(20, "报名费");
		AppDriver app = openBangAndAskToPay(tradeNo, bang);
		// Account/transfer looks for the user's open order with the same price and with wares_desc
		// equal to the tran_desc sent, so bangOrder's description has to match what the page asks
		// for.
		app.click(R.id.pay_pocket_money_home);
		app.click(R.id.text_pay);
		assertTrue("success page", app.runUntil(() -> app.top() instanceof Html5Activity && app.texts().contains("报名成功"), 20000));
		assertEquals(1, order(tradeNo).get("status").getAsInt());
		assertEquals(10, user().get("balance").getAsDouble(), 0.001);
		JsonObject join = null;
		// Keeps the last Bang join of this user, since rows come back in stored order.
		for (JsonObject j : AppDriver.server().rows("eventJoins")) {
			if ("Bang".equals(j.get("module").getAsString()) && j.get("user_id").getAsLong() == me.getId()) {
				join = j;
			}
		}
		assertTrue("deposit recorded", join != null && join.get("paid").getAsInt() == 1);
	}

	/** A deposit paid by WeChat whose confirmation cannot reach the server (no network) is not passed over in silence. */
	@Test
	public void job72_job75_aPaidDepositWhoseConfirmationCannotBeSentSaysSo() throws Exception {
		JsonObject bang = AppDriver.server().seed("Bang", "{\"title\":\"帮我跑腿\",\"money\":20}");
		String tradeNo = bangOrder(20, "报名费");
		AppDriver app = openBangAndAskToPay(tradeNo, bang);
		WXAPIFactory.setNextPayPaid(true);
		BackendServer.setPaid(true);
		AppDriver.press(app.top().findViewById(R.id.text_pay));
		assertTrue("paid", app.runUntil(() -> app.top() instanceof WXPayEntryActivity, 20000));
		// Only the confirmation runs without network; the payment itself was already reported
		// paid, so the toast must say the status could not be changed.
		AppDriver.offline(() -> untilToast(app, "支付状态未修改成功，请联系工作人员进行处理"));
		assertTrue(app.top() instanceof Html5Activity);
	}

	@Test
	public void job72_anActivityTheBangPageSharesOpensTheShareDialog() throws Exception {
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		app.run(300);
		clickIn(app, R.id.tv_helper);
		assertTrue(app.top() instanceof Html5Activity);
		// the page's script reaches the bridge on the web view's own thread, not the main one
		Thread script = new Thread(() -> app.bridge("{\"msg_type\":6,\"title\":\"帮我跑腿\",\"content\":\"一起来帮忙\","
				+ "\"url\":\"http://api.app.example/website/Bang/detail.html\",\"picture\":\"\"}"));
		script.start();
		script.join();
		app.run(300);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(share), share instanceof ShareDialog && share.isShowing());
	}

	@Test
	public void job73_recordAndSendAVoiceMessage() {
		// Recording needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ZZChatManager.getInstance(); // the chat signs in at home
		AppDriver app = AppDriver.open(AudioRecordActivity.class, new Intent());
		clickIn(app, R.id.iv_record);
		assertEquals("正在录音", ((TextView) inFragment(app, R.id.tv_desc)).getText().toString());
		// After 2100 of recording the timer shows "1S".
		app.run(2100);
		assertEquals("1S", ((TextView) inFragment(app, R.id.tv_time)).getText().toString());
		clickIn(app, R.id.iv_record);
		assertEquals("录音完成，点击播放", ((TextView) inFragment(app, R.id.tv_desc)).getText().toString());
		clickIn(app, R.id.tv_send);
		untilToast(app, "发送成功");
	}

	@Test
	public void job76_readPurchasePaidByAlipayIsConfirmed() throws Exception {
		// The seeded Wares with id 1 is what the read purchase confirms against.
		AppDriver.server().seed("Wares", "{\"id\":1,\"wares_title\":\"阅读活动\"}");
		String tradeNo = bangOrder(9.9, "阅读报名");
		AppDriver app = AppDriver.open(Html5Activity.class, new Intent().putExtra("url", "http://read.app.example/index/buy")
				.putExtra("title", "个人信息").putExtra("to_where", Html5Activity.TO_READ_ACTIVITY));
		// The read-activity page sends no msg_type; the TO_READ_ACTIVITY extra alone makes the
		// bridge treat this as a purchase to pay.
		app.bridge("{\"wares_price\":9.9,\"out_trade_no\":\"" + tradeNo + "\",\"wares_desc\":\"阅读报名\"}");
		assertTrue("pay choice", app.runUntil(() -> app.top() instanceof PayChoiceActivity, 20000));
		// Alipay is chosen first, and the paid flags are set just before pay is pressed.
		app.click(R.id.pay_alipay_home);
		PayTask.setNextPayPaid(true);
		BackendServer.setPaid(true);
		app.click(R.id.text_pay);
		assertTrue("purchase confirmed", app.runUntil(() -> app.top() instanceof PayCompleteActivity && app.texts().contains("确定"), 20000));
		assertTrue(ShadowToast.showedToast("支付成功"));
		assertEquals(1, order(tradeNo).get("status").getAsInt());
	}

	// ------------------------------------------------------------------ helpers

	private AppDriver openRecharge() {
		AppDriver app = AppDriver.open(WalletActivity.class, new Intent());
		clickIn(app, R.id.tv_recharge);
		// Waits for the recharge form, whose confirm button is in the fragment container.
		assertTrue("recharge page", app.runUntil(() -> shows(app, R.id.bt_determine), 20000));
		return app;
	}

	/** Opens the Bang web app from settings and lets its page ask for the deposit (msg_type 1). */
	private AppDriver openBangAndAskToPay(String tradeNo, JsonObject bang) {
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		// Lets the settings screen finish loading before the Bang entry is pressed.
		app.run(300);
		clickIn(app, R.id.tv_helper);
		assertTrue(app.top() instanceof Html5Activity);
		String url = shadowOf(((Html5Activity) app.top()).getWebView()).getLastLoadedUrl();
		// The Bang list page must be opened with the signed-in user's id.
		assertTrue(url, url.contains("Bang/listBangActivity?user_id=" + me.getId()));
		// bang_id comes from the seeded row, which the server gave an id when the JSON had none.
		app.bridge("{\"msg_type\":1,\"out_trade_no\":\"" + tradeNo + "\",\"total_fee\":20,\"body\":\"报名费\",\"bang_id\":"
				+ bang.get("id").getAsLong() + "}");
		assertTrue("pay choice", app.runUntil(() -> app.top() instanceof PayChoiceActivity, 20000));
		assertTrue(app.texts().contains("支付中心"));
		return app;
	}

	/** The order a web page's server makes before asking the app to pay it. */
	private String bangOrder(double price, String desc) {
		// nanoTime keeps the trade number unique, so order() finds exactly this order.
		String no = "ZZB" + System.nanoTime();
		AppDriver.server().seed("orders", "{\"user_id\":" + me.getId() + ",\"out_trade_no\":\"" + no + "\",\"price\":" + price
				+ ",\"wares_desc\":\"" + desc + "\",\"status\":0}");
		return no;
	}

	/**
	 * rows() returns copies, so this reads the server state at the moment of the call and cannot
	 * change it; a missing user fails the test.
	 */
	private JsonObject user() {
		for (JsonObject u : AppDriver.server().rows("users")) {
			if (u.get("id").getAsLong() == me.getId()) {
				return u;
			}
		}
		throw new AssertionError("no user " + me.getId());
	}

	private static JsonObject order(String tradeNo) {
		for (JsonObject o : AppDriver.server().rows("orders")) {
			if (tradeNo.equals(o.get("out_trade_no").getAsString())) {
				return o;
			}
		}
		throw new AssertionError("no order " + tradeNo);
	}

	/**
	 * Walks from the end to return the newest matching row; user_id is compared as a string
	 * because stored request parameters are strings.
	 */
	private JsonObject last(String kind, String key) {
		List<JsonObject> rows = AppDriver.server().rows(kind);
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonObject r = rows.get(i);
			if (r.has(key) && String.valueOf(me.getId()).equals(r.get("user_id").getAsString())) {
				return r;
			}
		}
		throw new AssertionError("nothing sent to " + kind);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A view of the fragment on top of the screen's container. */
	private static View inFragment(AppDriver app, int id) {
		return inFragment(app.top(), id);
	}

	private static View inFragment(Activity screen, int id) {
		// The top activity must be a FragmentActivity with a fragment in R.id.fragmentContainer;
		// the assertion names that fragment when the view is missing.
		Fragment f = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		View v = f.getView().findViewById(id);
		assertNotNull("view in " + f.getClass().getSimpleName(), v);
		return v;
	}

	/**
	 * Like inFragment but gives false instead of failing when there is no fragment, view or id, so
	 * it can be polled in runUntil.
	 */
	private static boolean shows(AppDriver app, int id) {
		Fragment f = ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		return f != null && f.getView() != null && f.getView().findViewById(id) != null;
	}

	private static void clickIn(AppDriver app, int id) {
		AppDriver.press(inFragment(app, id));
		// Each click is followed by 300 of looper time so the screen can react before the next
		// step.
		app.run(300);
	}

	private static void untilToast(AppDriver app, final String text) {
		// showedToast matches any toast shown so far in the test, not only the latest.
		assertTrue("toast " + text, app.runUntil(() -> ShadowToast.showedToast(text), 20000));
	}

	private static boolean showsDialog(String text) {
		return AccountTest.dialogTexts().contains(text);
	}

	/** Presses the channel dialog's row at the position once the dialog shows it. */
	private static void pickInDialog(AppDriver app, int position) {
		// Waits until the list has a row at position, so the press has a row to hit.
		assertTrue("channel dialog", app.runUntil(() -> dialogList() != null && dialogList().getChildCount() > position, 20000));
		FriendsTest.pressRow(dialogList(), position);
		app.run(300);
	}

	/** The list of the dialog on show, or null. */
	private static ListView dialogList() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog still showing counts, so a dismissed earlier dialog gives null.
		return d != null && d.isShowing() ? find(d.getWindow().getDecorView(), ListView.class) : null;
	}
}
