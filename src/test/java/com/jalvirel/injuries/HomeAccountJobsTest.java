/*
 * Walks the home tabs, stored login, location binding, update check, push switch, Mine tab, share
 * sheet, login, registration, password reset and logout through the Phone helper under
 * Robolectric. The tests check screens, toasts, outgoing intents, preferences read through sp()
 * and the login held by MyApplication. smsCode captures System.out while the given steps run and
 * pulls out the six-digit code logged for a mobile. ticks measures how far the shared
 * Constants.codeCountdown falls in three seconds. Tests that change Constants.weburl or stop the
 * server do so to reach the failure paths.
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.Phone.mine;
import static com.jalvirel.injuries.Phone.sp;
import static com.jalvirel.injuries.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.LostPassword_Activity;
import com.jalvirel.injuries.activity.LostPwd_Newpwd_Activity;
import com.jalvirel.injuries.activity.MyConsult_Hisory_Activity;
import com.jalvirel.injuries.activity.MySelf_Activity;
import com.jalvirel.injuries.activity.RegisteActivity;
import com.jalvirel.injuries.activity.User_Set_Activity;
import com.jalvirel.injuries.bean.LoginBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs J2–J12: home tabs, staying logged in, location, updates, pushes, the Mine tab, sharing and the account. */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountJobsTest {
	@Rule
	public final TestRule fresh = Phone.fresh();

	@Before
	public void start() {
		// The countdown is a static shared by the code screens. Starting at zero keeps a count
		// left by an earlier test from replacing the code button's label.
		Constants.codeCountdown = 0;
	}

	/**
	 * Runs the steps while the stand-in server's log is read, waits for the spinner to go and returns the SMS code
	 * the server issued to the mobile.
	 */
	static String smsCode(Phone phone, String mobile, Runnable steps) {
		// The real stream is saved so that the finally block can restore it even if the steps
		// throw.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// With autoflush on, each println reaches the buffer at once, so the pattern can match
		// while the wait is still running.
		System.setOut(new PrintStream(log, true));
		try {
			steps.run();
			// Matches a log line such as SMS 13812345678 123456 and captures the six digits.
			Pattern sms = Pattern.compile("SMS " + mobile + " (\\d{6})");
			// Waits for both the logged code and the dialog to close. The result of until is
			// ignored, so a code that never appears comes back as null.
			phone.until(() -> sms.matcher(log.toString()).find() && Phone.dialog() == null, 5000);
			// A fresh matcher searches the whole log again, because the one inside the lambda is
			// discarded.
			Matcher m = sms.matcher(log.toString());
			return m.find() ? m.group(1) : null;
		} finally {
			System.setOut(out);
		}
	}

	/** How far the shared countdown runs down in three seconds: one timer ticks at most four times. */
	static int ticks(Phone phone) {
		int start = Constants.codeCountdown;
		phone.waitFor(3000);
		// For example, a count of 60 read as 57 after the wait gives 3. A second timer
		// decrementing the same counter would push the result past 4.
		return start - Constants.codeCountdown;
	}

	@Test
	public void j2TabsShowTheirContentLawyersNeedLoginAndTwoBacksLeave() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		// btn_count being present shows that the calculator tab is the start tab.
		assertNotNull(phone.find("btn_count"));
		phone.tap("radio_2");
		assertEquals("法律", phone.text("title_text"));
		phone.tap("radio_3");
		assertEquals("指南", phone.text("title_text"));
		phone.tap("radio_5");
		assertNotNull(phone.find("ll_set"));

		// While logged out, the consult tab opens LoginActivity with page main. Going back returns
		// to MainActivity, still on the Mine tab.
		phone.tap("radio_4");
		assertTrue(phone.top() instanceof LoginActivity);
		assertEquals("main", phone.top().getIntent().getStringExtra("page"));
		phone.back();
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(1, phone.stack.size());
		assertNotNull(phone.find("ll_set"));

		phone.tap("radio_1");
		phone.tap("radio_4");
		// Logging in from that screen closes it, leaving only MainActivity on the stack.
		phone.login("13800000001");
		assertEquals(1, phone.stack.size());
		phone.tap("radio_1");
		phone.tap("radio_4");
		// Once logged in, the same tab shows its own title and content instead of the login
		// screen.
		assertEquals("咨询", phone.text("title_text"));
		assertTrue(phone.until(() -> phone.screen().contains("姓名:李明"), 5000));

		// The first back only warns. The second empties the stack and clears the login ID to an
		// empty string.
		phone.back();
		assertEquals("再按一次退出程序", toast());
		assertEquals(1, phone.stack.size());
		phone.back();
		assertTrue(phone.stack.isEmpty());
		assertEquals("", MyApplication.getLoginBean().getLoginID());
	}

	@Test
	public void j3StoredLoginLogsInAtStartAndAWrongOneLeavesNobody() {
		// A stored login with a wrong password is tried at launch and must leave nobody logged in.
		sp().edit().putBoolean("LoginState", true).putString("loginId", "13800000002").putString("passWord", "bad")
				.commit();
		Phone wrong = new Phone();
		wrong.launch(MainActivity.class, null);
		wrong.idle();
		assertEquals("", MyApplication.getLoginBean().getLoginID());

		// Only the password is corrected; LoginState and loginId stay as stored above.
		sp().edit().putString("passWord", "123456").commit();
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		assertTrue(phone.until(() -> "13800000002".equals(MyApplication.getLoginBean().getLoginID()), 5000));
		// The stored account is a lawyer's, so lawyerBean is filled and the Mine tab shows the
		// lawyer identity and the account row.
		assertEquals("L001", MyApplication.lawyerBean.getLawId());
		phone.tap("radio_5");
		assertEquals("李明律师", phone.text("tv_userName"));
		assertEquals("律师用户", phone.text("mine_tv_ident"));
		assertNotNull(phone.find("ll_myaccount"));
		assertTrue(phone.until(() -> "一共有1个用户咨询过您".equals(phone.text("mine_hasConsult")), 5000));
	}

	@Test
	@Config(shadows = Phone.Places.class)
	public void j4LocationBindsAKnownDistrictAndIgnoresAnUnknownOne() {
		Phone.locate("广东省", "深圳市", "前海区");
		new Phone().launch(MainActivity.class, null);
		// A district the app does not know leaves BindAreaID empty.
		assertEquals("", sp().getString("BindAreaID", ""));

		Phone.locate("广东省", "深圳市", "南山区");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		// A known district stores its ID and name, and its name then shows in title_area.
		assertEquals("440305", sp().getString("BindAreaID", ""));
		assertEquals("南山区", sp().getString("BindAreaName", ""));
		assertTrue(phone.until(() -> "南山区".equals(phone.text("title_area")), 5000));
	}

	@Test
	public void j5NewVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		Phone same = new Phone();
		same.launch(MainActivity.class, null);
		// A second of waiting brings no dialog while the server's version is not higher.
		same.waitFor(1000);
		assertNull(Phone.dialog());

		// Raising the server's version to 2 makes the next launch offer an update.
		Phone.server.setAppVersion(2, "2.0");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		assertTrue(phone.until(() -> phone.screen().contains("发现新版本 / 最新版本：2.0"), 5000));
		phone.tap("立即更新");
		assertTrue(phone.until(() -> !phone.external.isEmpty(), 5000));
		Intent install = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The handed-over file must exist with some content, and the progress must read 100%.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(phone.screen().contains("\"100%\""));
		phone.back();

		phone.tap("radio_5");
		phone.tap("ll_set");
		// The settings row runs the same check on demand. 以后再说 dismisses the dialog without
		// leaving settings.
		phone.tap("re_user_upgrade");
		assertTrue(phone.until(() -> phone.screen().contains("发现新版本 / 最新版本：2.0"), 5000));
		phone.tap("以后再说");
		assertNull(Phone.dialog());
		assertTrue(phone.top() instanceof User_Set_Activity);

		// Back at version 1, the manual check offers nothing.
		Phone.server.setAppVersion(1, "1.0");
		phone.tap("re_user_upgrade");
		phone.idle();
		assertFalse(phone.screen().contains("发现新版本"));
	}

	@Test
	public void j5AFailedDownloadOffersARetry() {
		Phone.server.setAppVersion(2, "2.0");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		assertTrue(phone.until(() -> phone.screen().contains("发现新版本"), 5000));
		// Stopping the server after the offer makes the download fail. A retry prompt appears and
		// no installer intent goes out.
		Phone.stopServer();
		phone.tap("立即更新");
		assertTrue(phone.until(() -> phone.screen().contains("错误 / 下载更新失败，是否重试？"), 10000));
		assertTrue(phone.external.isEmpty());
	}

	@Test
	public void j6PushIsRegisteredAtStartAndTheSwitchTurnsItOffAndOn() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		// Launching alone stores opened, and each tap on the switch flips the stored value.
		assertEquals("opened", sp().getString("XGPush", ""));
		phone.tap("radio_5");
		phone.tap("ll_set");
		phone.tap("on");
		assertEquals("closed", sp().getString("XGPush", ""));
		phone.tap("on");
		assertEquals("opened", sp().getString("XGPush", ""));
	}

	@Test
	public void j7MineTabShowsTheUserKindCountsAndEntries() {
		Phone user = mine("13800000001");
		user.tap("radio_1");
		user.tap("radio_5");
		assertEquals("张三", user.text("tv_userName"));
		assertEquals("普通用户", user.text("mine_tv_ident"));
		assertTrue(user.until(() -> "您已经进行过2次咨询".equals(user.text("mine_hasConsult")), 5000));
		assertEquals("1", user.text("mine_msgCount"));
		// A plain user sees neither the lawyer account row nor the admin consult row, and the
		// consult history opens with flag 1.
		assertNull(user.find("ll_myaccount"));
		assertNull(user.find("mine_admin_consult"));
		user.tap("ll_myConsult");
		assertTrue(user.top() instanceof MyConsult_Hisory_Activity);
		assertEquals("1", user.top().getIntent().getStringExtra("flag"));
		user.idle();

		// Clearing the bean and LoginState logs the first user out before the admin account is
		// used.
		MyApplication.setLoginBean(new LoginBean());
		sp().edit().putBoolean("LoginState", false).commit();
		Phone admin = mine("13800000000");
		admin.tap("radio_1");
		admin.tap("radio_5");
		assertEquals("平台咨询", admin.text("mine_tv_ident"));
		assertTrue(admin.until(() -> "一共有1个用户进行了咨询".equals(admin.text("mine_hasConsult")), 5000));
		assertEquals("1", admin.text("mine_msgCount_2"));
		admin.tap("mine_admin_consult");
		assertTrue(admin.top() instanceof MyConsult_Hisory_Activity);
		// The admin's consult row opens the same history screen with flag 2.
		assertEquals("2", admin.top().getIntent().getStringExtra("flag"));
	}

	@Test
	public void j7LoggedOutMineTabRefusesRowsThatNeedALogin() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		assertEquals("未登录", phone.text("tv_userName"));
		for (String row : new String[] { "ll_myConsult", "ll_myLawer", "ll_countRecords", "ll_mycollection" }) {
			// Toasts are reset before each tap so that toast() reads only that row's message. The
			// row's id is used as the assertion message.
			ShadowToast.reset();
			phone.tap(row);
			assertEquals(row, "未登录", toast());
		}
		phone.tap("mine_work_mind");
		assertEquals("正在开发中...", toast());
		// None of the refused taps opened a screen.
		assertEquals(1, phone.stack.size());
		phone.tap("img_header");
		assertTrue(phone.top() instanceof LoginActivity);
	}

	@Test
	public void j8ShareSheetSendsTheLinkBySmsAndCancelCloses() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		phone.tap("ll_shared");
		// btn_share_wechat being present means the sheet is open. Both cancel and the SMS button
		// close it.
		assertNotNull(phone.find("btn_share_wechat"));
		phone.tap("btn_share_cancel");
		assertNull(phone.find("btn_share_wechat"));

		phone.tap("ll_shared");
		phone.tap("btn_share_msg");
		assertNull(phone.find("btn_share_wechat"));
		Intent sms = phone.external.get(0);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("工伤计数器--依法计算 公正 公平，查看详细信息：" + Constants.weburl + "appDown.html",
				sms.getStringExtra("sms_body"));
	}

	@Test
	public void j9LoginChecksItsFieldsAndAWrongPasswordThenLogsIn() {
		// A stored loginId prefills the name field.
		sp().edit().putString("loginId", "13800000001").commit();
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		phone.tap("img_header");
		assertEquals("13800000001", phone.text("et_loginName"));
		// With the name prefilled, the missing password is reported. Once the name is cleared and
		// a password typed, the missing name is reported.
		phone.tap("btn_login");
		assertEquals("请输入密码", toast());
		phone.type("et_loginName", "");
		phone.type("et_loginPwd", "123456");
		phone.tap("btn_login");
		assertEquals("请输入用户名", toast());

		phone.type("et_loginName", "13800000001");
		phone.type("et_loginPwd", "654321");
		phone.tap("btn_login");
		assertTrue(phone.toasted("手机号或密码错误"));
		assertTrue(phone.top() instanceof LoginActivity);
		// The default of true means this passes only if the failed login actually wrote false.
		assertFalse(sp().getBoolean("LoginState", true));

		phone.type("et_loginPwd", "123456");
		phone.tap("btn_login");
		assertTrue(phone.until(() -> phone.top() instanceof MainActivity, 5000));
		assertEquals("登录成功", toast());
		assertEquals("张三", phone.text("tv_userName"));
		// Here the default is false, so success must have written true.
		assertTrue(sp().getBoolean("LoginState", false));
		assertEquals("123456", sp().getString("passWord", ""));
		assertFalse(sp().getString("mac", "").isEmpty());
	}

	@Test
	public void j9LoginWithoutAServerSaysTheRequestFailed() {
		Phone.stopServer();
		Phone phone = new Phone();
		phone.launch(LoginActivity.class, null);
		phone.type("et_loginName", "13800000001");
		phone.type("et_loginPwd", "123456");
		phone.tap("btn_login");
		// Ten seconds are allowed for the connection to fail.
		assertTrue(phone.until(() -> "请求失败，请稍后再试".equals(toast()), 10000));
		assertEquals("", MyApplication.getLoginBean().getLoginID());
	}

	@Test
	public void j9KeysOtherThanBackLeaveTheLoginScreenOpen() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_4");
		Activity login = phone.top();
		// A volume-up press and release sent to the login screen must not close it, unlike back.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		phone.settle();
		assertTrue(phone.top() instanceof LoginActivity);
		assertEquals(2, phone.stack.size());
	}

	@Test
	public void j10RegisterWithTheSmsCodeThenLogIn() {
		Phone phone = new Phone();
		phone.launch(LoginActivity.class, null);
		phone.tap("btn_toregist");
		assertTrue(phone.top() instanceof RegisteActivity);
		// Ten digits fail the format check, which sets an error on the field instead of showing a
		// toast.
		phone.type("et_phonenumber", "1381234567");
		phone.tap("btn_checknumber");
		assertEquals("请输入正确的手机号码", ((EditText) phone.find("et_phonenumber")).getError().toString());
		phone.type("et_phonenumber", "13800000001");
		phone.tap("btn_checknumber");
		assertTrue(phone.toasted("该手机号已注册"));

		phone.type("et_phonenumber", "13812345678");
		String code = smsCode(phone, "13812345678", () -> phone.tap("btn_checknumber"));
		assertNotNull(code);
		// After the code is sent, the button shows a counting label such as (59)秒, and the number
		// is saved under phoneNumber.
		assertTrue(phone.until(() -> phone.text("btn_checknumber").matches("\\(\\d+\\)秒"), 3000));
		assertEquals("13812345678", sp().getString("phoneNumber", ""));

		phone.type("et_checknumber", code);
		phone.type("et_password", "abc123");
		phone.type("et_repassword", "abc124");
		phone.tap("regist_btn");
		assertEquals("两次密码不一致", toast());
		// The wrong code always differs from the real one: 000000, or 111111 when the real code is
		// 000000.
		phone.type("et_checknumber", code.equals("000000") ? "111111" : "000000");
		phone.type("et_repassword", "abc123");
		phone.tap("regist_btn");
		assertTrue(phone.toasted("验证码错误"));
		assertTrue(phone.top() instanceof RegisteActivity);

		phone.type("et_checknumber", code);
		phone.tap("regist_btn");
		assertTrue(phone.until(() -> phone.top() instanceof LoginActivity, 5000));
		assertTrue(phone.until(() -> "注册成功".equals(toast()), 3000));
		phone.type("et_loginName", "13812345678");
		phone.type("et_loginPwd", "abc123");
		phone.tap("btn_login");
		// Logging in from the login screen opened this way empties the stack, and the new account
		// has IsLaw 0.
		assertTrue(phone.until(() -> phone.stack.isEmpty(), 5000));
		assertEquals("0", MyApplication.getLoginBean().getIsLaw());
	}

	@Test
	public void j10ACountdownResumedAndRunOutLetsTheNextCodeTickOnceASecond() {
		// A count of 2 left from before runs out on the new screen. The next code must then run on
		// one timer, at most 4 ticks in 3 seconds.
		Constants.codeCountdown = 2;
		Phone phone = new Phone();
		phone.launch(RegisteActivity.class, null);
		assertTrue(phone.until(() -> "获取验证码".equals(phone.text("btn_checknumber")), 5000));
		phone.type("et_phonenumber", "13812345678");
		assertNotNull(smsCode(phone, "13812345678", () -> phone.tap("btn_checknumber")));
		assertTrue(ticks(phone) <= 4);
	}

	@Test
	public void j10j11RepliesThatAreNotJsonAreReportedOnTheRegisterAndPasswordScreens() {
		Constants.weburl += "x.html?"; // every request gets a web page back, as behind a Wi-Fi login page
		Phone phone = new Phone();
		phone.launch(RegisteActivity.class, null);
		phone.type("et_phonenumber", "13812345678");
		phone.tap("btn_checknumber");
		assertTrue(phone.toasted("请求失败，请稍后再试"));
		phone.idle();
		phone.type("et_checknumber", "123456");
		phone.type("et_password", "abc123");
		phone.type("et_repassword", "abc123");
		phone.tap("regist_btn");
		assertTrue(phone.toasted("请求失败，请稍后再试"));
		phone.idle();

		phone.launch(LostPassword_Activity.class, null);
		phone.type("et_lostpw_phone", "13800000001");
		phone.tap("btn_timer");
		assertTrue(phone.toasted("请求失败，请稍后再试"));
		phone.idle();
		phone.type("et_lostpw_yanzheng", "123456");
		phone.tap("btn_lost_next");
		assertTrue(phone.toasted("请求失败，请稍后再试"));
		phone.idle();

		phone.launch(LostPwd_Newpwd_Activity.class,
				new Intent().putExtra("checkString", "123456").putExtra("phoneString", "13800000001"));
		phone.type("et_lost_newpwd", "abcdef");
		phone.type("et_lost_newpwd2", "abcdef");
		phone.tap("title_right_submit");
		assertTrue(phone.toasted("请求失败，请稍后再试"));
		phone.idle();
	}

	@Test
	public void j11ACountdownLeftOrRunOutTicksOnceASecondAndACodeChecksOnAReopenedScreen() {
		Phone phone = new Phone();
		phone.launch(LoginActivity.class, null);
		phone.tap("tv_lostpwd");
		phone.type("et_lostpw_phone", "13800000001");
		String code = smsCode(phone, "13800000001", () -> phone.tap("btn_timer"));
		assertNotNull(code);
		// Leaving and reopening the screen while the count runs shows the countdown still going,
		// with no second timer added.
		phone.tap("title_leftback");
		phone.tap("tv_lostpwd");
		assertTrue(phone.text("btn_timer").matches("\\(\\d+\\)秒"));
		assertTrue(ticks(phone) <= 4);

		// The reopened screen checks the code with the phone typed there.
		phone.type("et_lostpw_phone", "13800000001");
		phone.type("et_lostpw_yanzheng", code);
		phone.tap("btn_lost_next");
		assertTrue(phone.until(() -> phone.top() instanceof LostPwd_Newpwd_Activity, 5000));
		phone.idle();
		phone.tap("title_leftback");

		// After the countdown runs out, a new code is counted down by one timer, and checking it leaves no spinner.
		Constants.codeCountdown = 1;
		assertTrue(phone.until(() -> "获取验证码".equals(phone.text("btn_timer")), 5000));
		String again = smsCode(phone, "13800000001", () -> phone.tap("btn_timer"));
		assertTrue(ticks(phone) <= 4);
		// Runs the count out again so that the code check happens with no countdown running.
		Constants.codeCountdown = 1;
		assertTrue(phone.until(() -> "获取验证码".equals(phone.text("btn_timer")), 5000));
		phone.type("et_lostpw_yanzheng", again);
		phone.tap("btn_lost_next");
		assertTrue(phone.until(() -> phone.top() instanceof LostPwd_Newpwd_Activity, 5000));
		phone.idle();
	}

	@Test
	public void j11ResetAForgottenPasswordWithTheSmsCode() {
		Phone phone = new Phone();
		phone.launch(LoginActivity.class, null);
		phone.tap("tv_lostpwd");
		phone.tap("btn_timer");
		// With no number typed, the timer button refuses with a toast.
		assertEquals("请输入手机号码", toast());
		phone.type("et_lostpw_phone", "13800000001");
		String code = smsCode(phone, "13800000001", () -> phone.tap("btn_timer"));
		assertNotNull(code);
		phone.tap("btn_lost_next");
		assertEquals("请输入验证码", toast());
		// Same wrong-code choice as in registration.
		phone.type("et_lostpw_yanzheng", code.equals("000000") ? "111111" : "000000");
		phone.tap("btn_lost_next");
		assertTrue(phone.toasted("验证码错误"));
		phone.type("et_lostpw_yanzheng", code);
		phone.tap("btn_lost_next");
		// Waits both for the new-password screen and for its spinner dialog to close.
		assertTrue(phone.until(() -> phone.top() instanceof LostPwd_Newpwd_Activity && Phone.dialog() == null, 5000));

		phone.tap("title_right_submit");
		assertEquals("请输入密码", toast());
		phone.type("et_lost_newpwd", "abcdef");
		phone.tap("title_right_submit");
		assertEquals("请确认密码", toast());
		phone.type("et_lost_newpwd2", "abcdeg");
		phone.tap("title_right_submit");
		assertEquals("两次密码不一致", toast());
		phone.type("et_lost_newpwd2", "abcdef");
		phone.tap("title_right_submit");
		assertTrue(phone.until(() -> phone.top() instanceof LoginActivity, 5000));
		assertEquals("密码重置成功，请重新登陆", toast());
		// After the reset, only LoginActivity remains on the stack.
		assertEquals(1, phone.stack.size());

		phone.type("et_loginName", "13800000001");
		phone.type("et_loginPwd", "abcdef");
		phone.tap("btn_login");
		assertTrue(phone.until(() -> phone.stack.isEmpty(), 5000));
		assertEquals("13800000001", MyApplication.getLoginBean().getLoginID());
	}

	@Test
	public void j12LogOutAfterConfirmingAndBackLeadsHome() {
		Phone phone = mine("13800000001");
		phone.tap("img_header");
		phone.tap("btnOut");
		// Cancel keeps the user logged in on MySelf_Activity.
		phone.tap("取消");
		assertTrue(phone.top() instanceof MySelf_Activity);
		assertEquals("13800000001", MyApplication.getLoginBean().getLoginID());

		phone.tap("btnOut");
		phone.tap("确定");
		// Confirming logs out, clears LoginState and opens login with page main.
		assertTrue(phone.top() instanceof LoginActivity);
		assertEquals("main", phone.top().getIntent().getStringExtra("page"));
		assertEquals("", MyApplication.getLoginBean().getLoginID());
		assertFalse(sp().getBoolean("LoginState", true));
		// Going back from login returns to MainActivity, which shows the logged-out name.
		phone.back();
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(1, phone.stack.size());
		assertEquals("未登录", phone.text("tv_userName"));
	}
}
