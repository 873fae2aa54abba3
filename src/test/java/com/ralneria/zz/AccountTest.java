/*
 * Drives the app's account screens end to end under Robolectric. Each outcome is checked on
 * screen, in toasts and dialogs, in the signed-in ZZUser, and by calling the user API directly.
 * Each test starts with nobody signed in memory and builds its own accounts from emails and phone
 * numbers made unique with System.nanoTime. Helpers at the end wait for screens and toasts, read
 * dialogs, sign out locally and fake an installed client app.
 */
package com.ralneria.zz;

import static com.ralneria.zz.AppDriver.call;
import static com.ralneria.zz.AppDriver.find;
import static com.ralneria.zz.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.activity.AccountManageActivity;
import com.ralneria.zz.activity.ClauseActivity;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.ModifyPswActivity;
import com.ralneria.zz.activity.login.BindAccountActivity;
import com.ralneria.zz.activity.login.ForgetPasswordActivity;
import com.ralneria.zz.activity.login.LoginActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.activity.login.PerfectInfoActivity;
import com.ralneria.zz.activity.login.ProtocolActivity;
import com.ralneria.zz.activity.login.RegisterActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.mine.setting.activity.SettingActivity;
import com.mob.tools.MobUIShell;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

/**
 * Jobs 9-19 (Account): third-party, phone and email login; phone and email sign-up; password reset
 * and change; profile edit; account binding; the usage agreement; logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final AppDriver.Session session = new AppDriver.Session();

	@Before
	public void noUserYet() throws Exception {
		// Clears the in-memory user, so every test starts signed out.
		forgetSignedInUser();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void job13and11_registerWithEmailThenLogInLandsOnHomeWithServerData() {
		// The clock makes the address unique for each run.
		String email = "u" + System.nanoTime() + "@mail.example";
		AppDriver reg = registerByEmail(email);
		String habit = "晨跑" + System.nanoTime() % 100000;
		// Creates a habit for the new account through the API, so the home screen can only show it
		// by loading data from the server.
		assertTrue(call(l -> HabitAPI.createHabit(habit, l, "t")).contains("\"status\":0"));

		ZZUser.logout();
		AppDriver app = loginOptions();
		// The email login is reached through the phone login screen: first the options, then its
		// email icon.
		touch(app.view(R.id.txt_phonenum_login));
		app.runUntil(MobUIShell.class, WAIT);
		touch(app.view(R.id.iv_email_login));
		assertTrue(app.runUntil(LoginActivity.class, WAIT) instanceof LoginActivity);
		app.type(R.id.email, email).type(R.id.password, "secret1").click(R.id.login);
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		// Home must come to show the habit created above; on failure, the screen texts are
		// printed.
		assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains(habit), WAIT));
		app.click(R.id.rb_my);
		assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains(email.substring(0, email.indexOf('@'))), WAIT));
	}

	@Test
	public void job13_completeTheNewProfileWithTheButtonBelowTheForm() {
		String email = "u" + System.nanoTime() + "@mail.example";
		AppDriver reg = registerByEmail(email);
		reg.click(R.id.perfect_gender);
		// The gender picker is a dialog holding a ListView; its first row is pressed.
		ListView genders = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		AppDriver.press(genders.getChildAt(0));
		reg.run(300);
		String nickname = "新人" + System.nanoTime() % 100000;
		// The profile form's confirm button carries the id logout_btn.
		reg.type(R.id.perfect_nickname, nickname).click(R.id.logout_btn);
		assertTrue(reg.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		assertEquals(nickname, ZZUser.getMe().getNickName());
	}

	/** Registers a new account by email on the register screen; the profile screen follows. */
	private static AppDriver registerByEmail(String email) {
		// Submitting the form leads to AccountManageActivity, where the profile is then completed.
		AppDriver reg = AppDriver.open(RegisterActivity.class, new Intent());
		reg.type(R.id.email, email).type(R.id.password, "secret1").click(R.id.banner_btn_right);
		assertTrue(reg.runUntil(AccountManageActivity.class, WAIT) instanceof AccountManageActivity);
		return reg;
	}

	@Test
	public void job11and13_wrongPasswordAndTakenEmailAreRefused() {
		// Signs up an email account and keeps its address, then signs out so the login screen
		// opens with nobody signed in.
		String email = AppDriver.account(AppDriver.signUp("u"));
		signOut();
		AppDriver app = AppDriver.open(LoginActivity.class, new Intent());
		app.type(R.id.email, email).type(R.id.password, "wrong-one").click(R.id.login);
		assertEquals("密码错误", toast(app));
		assertTrue(app.top() instanceof LoginActivity);

		AppDriver reg = AppDriver.open(RegisterActivity.class, new Intent());
		reg.type(R.id.email, email).type(R.id.password, "secret1").click(R.id.banner_btn_right);
		assertEquals("该邮箱已注册", toast(reg));
		assertTrue(reg.top() instanceof RegisterActivity);
	}

	@Test
	public void job9_logInWithWeiboOrWeChatCreatesTheUserAndOpensHome() {
		AppDriver app = loginOptions();
		touch(app.view(R.id.login_via_weibo));
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		// The new third-party user is checked by its account type and by the fixed start of its
		// generated nickname.
		assertEquals(2, ZZUser.getMe().getAccountType());
		assertTrue(ZZUser.getMe().getNickName().startsWith("SinaWeibo用户"));

		signOut();
		AppDriver wx = loginOptions();
		touch(wx.view(R.id.login_via_wechat));
		// Without the client installed, the second option only shows a toast; after installClient,
		// the same tap signs in.
		assertEquals("请安装微信", toast(wx));
		installClient("com.tencent.mm");
		touch(wx.view(R.id.login_via_wechat));
		assertTrue(wx.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		assertEquals(3, ZZUser.getMe().getAccountType());
	}

	@Test
	public void job12_registerWithPhoneAndSmsCodeThenFillProfile() {
		String phone = phone();
		AppDriver app = loginOptions();
		touch(app.view(R.id.txt_phonenum_login));
		assertTrue(app.runUntil(MobUIShell.class, WAIT) instanceof MobUIShell);
		// Switches the phone screen to registration. The same et_phonenum field then takes the
		// number and later the SMS code.
		app.click(R.id.register_lly);
		app.type(R.id.et_phonenum, phone).click(R.id.btn_next);
		String code = SMSSDK.lastCode(phone);
		// The code that SMSSDK.lastCode returns for this number. The wrong code typed next is
		// picked to differ from it: "1111" when it is "0000", "0000" otherwise.
		assertNotNull(code);
		// a wrong code is refused and the page stays
		app.type(R.id.et_phonenum, code.equals("0000") ? "1111" : "0000").click(R.id.btn_next);
		assertTrue(dialogTexts().contains("验证码错误，请重新输入"));
		// The error dialog is closed before the right code is typed.
		ShadowDialog.getLatestDialog().dismiss();
		assertFalse(app.top() instanceof PerfectInfoActivity);
		// the right code goes on to the profile
		app.type(R.id.et_phonenum, code).click(R.id.btn_next);
		assertTrue(app.runUntil(PerfectInfoActivity.class, WAIT) instanceof PerfectInfoActivity);
		// The nickname uses the phone's last four digits, so it is unique like the number.
		app.type(R.id.nickname_edit, "小明" + phone.substring(7)).type(R.id.et_password, "secret1").click(R.id.banner_tv_more);
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		assertEquals(phone, ZZUser.getMe().getAccount());
		assertEquals("小明" + phone.substring(7), ZZUser.getMe().getNickName());
		assertEquals(4, ZZUser.getMe().getAccountType());
	}

	@Test
	public void job10_logInWithPhoneAndPasswordToTheUserThePhoneIsBoundTo() {
		AppDriver.signUp("u");
		// Remembered to check that the phone login reaches this very user.
		long id = ZZUser.getMe().getId();
		String phone = phone();
		// Binds a new phone with its own password to the signed-in user through the API. Logging
		// in with that phone must then reach the same user id.
		assertTrue(call(l -> UserAPI.bindAccount(phone, "phonepw", 4, l, "t")).contains("\"status\":0"));
		signOut();
		AppDriver app = loginOptions();
		touch(app.view(R.id.txt_phonenum_login));
		app.runUntil(MobUIShell.class, WAIT);
		app.type(R.id.et_phonenum, phone).type(R.id.et_password, "phonepw").click(R.id.btn_login);
		assertTrue(app.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		assertEquals(id, ZZUser.getMe().getId());
	}

	@Test
	public void job10_unknownPhoneIsOfferedRegistrationAndWrongPasswordIsRefused() {
		String phone = phone();
		AppDriver app = loginOptions();
		touch(app.view(R.id.txt_phonenum_login));
		app.runUntil(MobUIShell.class, WAIT);
		app.type(R.id.et_phonenum, phone).type(R.id.et_password, "secret1").click(R.id.btn_login);
		// The prompt appears in a dialog; its left button leads to phone registration with the
		// number already filled in.
		assertTrue(dialogTexts().toString(), app.runUntil(() -> dialogTexts().contains("该手机号尚未注册，是否使用\n该号码去注册？"), WAIT));
		AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		app.run(500);
		assertEquals(phone, ((TextView) app.view(R.id.et_phonenum)).getText().toString());
		assertTrue(app.texts().contains("手机注册"));

		// Registers the number through the API; a later login with another password must then fail
		// with the wrong-password toast.
		assertTrue(call(l -> UserAPI.phoneRegister(phone, "secret1", "手机" + phone.substring(7), 1, null, l, "t")).contains("\"status\":0"));
		signOut();
		AppDriver again = loginOptions();
		touch(again.view(R.id.txt_phonenum_login));
		again.runUntil(MobUIShell.class, WAIT);
		again.type(R.id.et_phonenum, phone).type(R.id.et_password, "secret2").click(R.id.btn_login);
		assertEquals("密码错误", toast(again));
	}

	@Test
	public void job14_resetForgottenPasswordByEmailAndBySms() {
		String email = AppDriver.account(AppDriver.signUp("u"));
		signOut();
		AppDriver app = AppDriver.open(LoginActivity.class, new Intent());
		app.click(R.id.forget_password);
		assertTrue(app.top() instanceof ForgetPasswordActivity);
		app.type(R.id.email, "nobody" + System.nanoTime() + "@mail.example").click(R.id.ok);
		// The toast for an unknown address carries a prefix before the colon, so only its end is
		// checked.
		assertTrue(toast(app).endsWith(":该邮箱尚未注册"));
		app.type(R.id.email, email).click(R.id.ok);
		assertEquals(app.top().getString(R.string.reset_psw_email_sent), toast(app));
		// A sent reset mail closes the screen.
		assertTrue(app.top().isFinishing());

		String phone = phone();
		call(l -> UserAPI.phoneRegister(phone, "oldpass", "手机" + phone.substring(7), 1, null, l, "t"));
		signOut();
		AppDriver sms = loginOptions();
		touch(sms.view(R.id.txt_phonenum_login));
		sms.runUntil(MobUIShell.class, WAIT);
		// Forget-password on the phone screen carries the typed number over to the next page.
		sms.type(R.id.et_phonenum, phone).click(R.id.forget_password);
		assertEquals(phone, ((TextView) sms.view(R.id.et_phonenum)).getText().toString());
		sms.click(R.id.btn_next);
		sms.type(R.id.et_phonenum, SMSSDK.lastCode(phone)).click(R.id.btn_next);
		assertTrue(sms.runUntil(ModifyPswActivity.class, WAIT) instanceof ModifyPswActivity);
		sms.type(R.id.new_psw, "newpass").type(R.id.new_psw_again, "newpass").click(R.id.ok);
		assertTrue(sms.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		assertEquals(phone, ZZUser.getMe().getAccount());
		// Signing in with the new password directly proves it reached the server.
		assertTrue(call(l -> UserAPI.login(phone, "newpass", 4, l, "t")).contains("\"status\":0"));
	}

	@Test
	public void job16and15_editNicknameThenChangePasswordFromSettings() {
		String email = AppDriver.account(AppDriver.signUp("u"));
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		app.click(R.id.setting_ll_avatar);
		assertTrue(app.top() instanceof AccountManageActivity);
		app.click(R.id.nickname_bar);
		Dialog d = ShadowDialog.getLatestDialog();
		// The nickname dialog's first EditText takes the new name, and its right button saves it.
		find(d.getWindow().getDecorView(), EditText.class).setText("新名字");
		AppDriver.press(d.findViewById(R.id.btn_right));
		assertEquals(app.top().getString(R.string.save_user_profile_succeed), toast(app));
		assertEquals("新名字", ((TextView) app.view(R.id.nickname)).getText().toString());
		assertEquals("新名字", ZZUser.getMe().getNickName());

		app.click(R.id.modify_psw_btn);
		assertTrue(app.top() instanceof ModifyPswActivity);
		// Three tries on the same form: a wrong old password, then new passwords that differ, then
		// the right old password with matching new ones. Each field keeps what was typed before,
		// so each try changes only one or two of them.
		app.type(R.id.old_psw, "not-mine").type(R.id.new_psw, "secret2").type(R.id.new_psw_again, "secret2").click(R.id.ok);
		assertEquals("原密码错误", toast(app));
		app.type(R.id.new_psw_again, "secret3").click(R.id.ok);
		assertEquals(app.top().getString(R.string.password_not_match), toast(app));
		app.type(R.id.old_psw, AppDriver.PASSWORD).type(R.id.new_psw_again, "secret2").click(R.id.ok);
		assertEquals(app.top().getString(R.string.password_modified), toast(app));
		assertTrue(app.top().isFinishing());
		// One API login with the new password whose reply carries the new nickname proves that
		// both changes were saved on the server.
		assertTrue(call(l -> UserAPI.login(email, "secret2", 0, l, "t")).contains("\"nickname\":\"新名字\""));
	}

	@Test
	public void job17_bindPhoneAndWeiboToAnEmailAccount() {
		AppDriver.signUp("u");
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		app.click(R.id.ll_setting_bind);
		assertTrue(app.top() instanceof BindAccountActivity);
		// The client is installed before the bind row is tapped.
		installClient("com.sina.weibo");
		assertTrue(app.runUntil(() -> app.view(R.id.content).getVisibility() == View.VISIBLE, WAIT));
		assertFalse("已绑定".equals(((TextView) app.view(R.id.tv_weibo_isbind)).getText().toString()));
		app.click(R.id.rl_bind_wb);
		assertTrue(app.runUntil(() -> "已绑定".equals(((TextView) app.view(R.id.tv_weibo_isbind)).getText().toString()), WAIT));
		assertTrue(call(l -> UserAPI.getBindInfo(l, "t")).contains("\"sina_bind\":1"));

		String phone = phone();
		// Binding a phone goes through the SMS code pages and a password page, then back to the
		// bind screen, which must show the phone as bound.
		app.click(R.id.rl_bindtel);
		app.type(R.id.et_phonenum, phone).click(R.id.btn_next);
		app.type(R.id.et_phonenum, SMSSDK.lastCode(phone)).click(R.id.btn_next);
		assertTrue(app.runUntil(ModifyPswActivity.class, WAIT) instanceof ModifyPswActivity);
		app.type(R.id.new_psw, "phonepw").type(R.id.new_psw_again, "phonepw").click(R.id.ok);
		assertTrue(app.runUntil(BindAccountActivity.class, WAIT) instanceof BindAccountActivity);
		assertTrue(app.runUntil(() -> "已绑定".equals(((TextView) app.view(R.id.tv_phone_isbind)).getText().toString()), WAIT));
		assertTrue(call(l -> UserAPI.getBindInfo(l, "t")).contains("\"tel_bind\":1"));

		// the bound Weibo signs in to this user
		long id = ZZUser.getMe().getId();
		signOut();
		AppDriver again = loginOptions();
		touch(again.view(R.id.login_via_weibo));
		assertTrue(again.runUntil(HomeActivity.class, WAIT) instanceof HomeActivity);
		assertEquals(id, ZZUser.getMe().getId());
	}

	@Test
	public void job17_aPhoneThatAnotherUserHoldsIsNotBound() {
		String phone = phone();
		// The number is registered to a separate user first; the new email user below then tries
		// to bind it.
		assertTrue(call(l -> UserAPI.phoneRegister(phone, "theirs1", "手机" + phone.substring(7), 1, null, l, "t")).contains("\"status\":0"));
		AppDriver.signUp("u");
		AppDriver app = AppDriver.open(BindAccountActivity.class, new Intent());
		assertTrue(app.runUntil(() -> app.view(R.id.content).getVisibility() == View.VISIBLE, WAIT));
		app.click(R.id.rl_bindtel);
		app.type(R.id.et_phonenum, phone).click(R.id.btn_next);
		app.type(R.id.et_phonenum, SMSSDK.lastCode(phone)).click(R.id.btn_next);
		assertTrue(app.runUntil(ModifyPswActivity.class, WAIT) instanceof ModifyPswActivity);
		app.type(R.id.new_psw, "minepw").type(R.id.new_psw_again, "minepw").click(R.id.ok);
		assertEquals("该手机号已被其他种子账号绑定", toast(app));
		assertTrue(call(l -> UserAPI.getBindInfo(l, "t")).contains("\"tel_bind\":0"));
		// the phone still signs in to its own user, with its own password
		assertTrue(call(l -> UserAPI.login(phone, "theirs1", 4, l, "t")).contains("\"nickname\":\"手机" + phone.substring(7) + "\""));
	}

	@Test
	public void job18_readTheUsageAgreementFromAboutUs() {
		AppDriver.signUp("u");
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		app.click(R.id.setting_tv_rl_us);
		app.click(R.id.about_rl_secret);
		Activity agreement = app.top();
		assertTrue(agreement instanceof Html5Activity);
		// turning the phone: Android saves the screen's state and makes the screen anew from it; the agreement shows again
		android.os.Bundle saved = new android.os.Bundle();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(agreement, saved);
		Activity turned = org.robolectric.Robolectric.buildActivity(Html5Activity.class, agreement.getIntent()).setup(saved).get();
		// Both the first screen and the one restored from the saved state must show the title and
		// load a page whose URL ends in the agreement's path.
		for (Activity shown : new Activity[]{agreement, turned}) {
			assertTrue(AppDriver.texts(shown.getWindow().getDecorView()).contains("使用协议"));
			android.webkit.WebView web = find(shown.getWindow().getDecorView(), android.webkit.WebView.class);
			assertTrue(web != null && shadowOf(web).getLastLoadedUrl().endsWith("/website/Question/userInfo.html"));
		}
	}

	@Test
	public void job18_anotherSiteGetsNeitherTheAgreementsPageNorTheLocation() {
		AppDriver.signUp("u");
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		app.click(R.id.setting_tv_rl_us);
		app.click(R.id.about_rl_secret);
		android.webkit.WebView web = find(app.top().getWindow().getDecorView(), android.webkit.WebView.class);
		// a link to another site opens in the browser; one on the agreement's site stays
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.app.example/website/Question/faq.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/website/Question/faq.html"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.other.org/today");
		// The other site's link leaves the last loaded URL unchanged and starts a browser view
		// intent instead.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/website/Question/faq.html"));
		Intent browser = shadowOf(app.top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.other.org/today", browser.getDataString());
		// only the agreement's site gets the location
		final java.util.Map<String, Boolean> granted = new java.util.HashMap<String, Boolean>();
		// Records each origin's answer, so both prompts can be checked afterwards.
		android.webkit.GeolocationPermissions.Callback answer = (origin, allow, retain) -> granted.put(origin, allow);
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://api.app.example/", answer);
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://news.other.org/", answer);
		assertEquals(Boolean.TRUE, granted.get("http://api.app.example/"));
		assertEquals(Boolean.FALSE, granted.get("https://news.other.org/"));
	}

	@Test
	public void job18_readTheAgreementOnTheProtocolAndClauseScreens() {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(ProtocolActivity.class, ClauseActivity.class)) {
			AppDriver app = AppDriver.open(screen, new Intent());
			List<String> texts = app.texts();
			// Both screens must show the agreement's title and text. The joined string of all view
			// texts is searched for the longer lines.
			assertTrue(texts.toString(), texts.contains("用户协议与隐私条款") && texts.toString().contains("欢迎使用本应用。注册或使用本应用即表示你同意本协议。"));
			assertTrue(texts.toString(), texts.toString().contains("3. 违反本协议的账号可能被限制使用。"));
		}
	}

	@Test
	public void job19_logOutClearsTheUserAndReturnsToLoginOptions() {
		AppDriver.signUp("u");
		AppDriver app = AppDriver.open(SettingActivity.class, new Intent());
		app.click(R.id.logout_btn);
		assertTrue(app.runUntil(LoginOptionActivity.class, WAIT) instanceof LoginOptionActivity);
		// Logout must clear both the stored profile and the in-memory user; the in-memory user is
		// still returned but is no longer valid.
		assertNull(MyInfoStore.getMe());
		assertFalse(ZZUser.getMe().isValid());
	}

	// ---------------------------------------------------------------- helpers

	/** The most app time a test lets pass for a screen or an answer to come (the server answers in real time meanwhile). */
	static final long WAIT = 60000;

	/** Drops the signed-in user the app keeps in memory (Robolectric resets only the stored data). */
	static void forgetSignedInUser() {
		try {
			// The app keeps the user in a private static field named me. Setting it to null
			// through reflection drops the user, and any reflection failure stops the test.
			java.lang.reflect.Field me = ZZUser.class.getDeclaredField("me");
			me.setAccessible(true);
			me.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs the user out locally (what the app's logout clears), without the settings screen. */
	static void signOut() {
		forgetSignedInUser();
		com.ralneria.zz.localstore.LocalStoreManager.clearAll();
	}

	/** Puts a platform's client app on the device (the app checks for it before signing in there). */
	static void installClient(String packageName) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		// Registers the package with Robolectric's shadow package manager, so lookups for it find
		// it.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The app started as the launcher does, on its login options (nobody signed in). */
	static AppDriver loginOptions() {
		AppDriver app = AppDriver.launch();
		// The launcher start runs until the login options show, since nobody is signed in.
		app.runUntil(LoginOptionActivity.class, WAIT);
		return app;
	}

	static String phone() {
		// "139" plus the nanosecond clock modulo 10^8, zero-padded to eight digits: a clock ending
		// in 12345 gives 13900012345, eleven digits. substring(7) then yields its last four, here
		// 2345.
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** Lets the app run until it shows a toast, and returns its text. */
	static String toast(AppDriver app) {
		// Waits up to WAIT for any toast to appear.
		app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, WAIT);
		String t = ShadowToast.getTextOfLatestToast();
		// Resetting makes the next call wait for a new toast instead of returning this one again.
		ShadowToast.reset();
		return t;
	}

	static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog, or a dismissed one, the list is empty, so contains checks simply fail.
		return d != null && d.isShowing() ? AppDriver.texts(d.getWindow().getDecorView()) : new ArrayList<String>();
	}
}
