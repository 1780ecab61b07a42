/*
 * Drives the app in Robolectric through the Phone helper to check the profile, settings,
 * system-message and push-opened screens against the server at Constants.weburl. Each test logs in
 * with mine, or by writing the stored login into preferences, and then taps views by id. It then
 * checks the top activity, the toasts and the screen text. serverLogin queries the server
 * afterwards so a test can confirm that a change reached it. pushed and custom build the launch a
 * push would produce: MainActivity first, then the target screen with its intent extras.
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.Phone.fetch;
import static com.jalvirel.injuries.Phone.mine;
import static com.jalvirel.injuries.Phone.sp;
import static com.jalvirel.injuries.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.jalvirel.injuries.activity.AboutUs_Activity;
import com.jalvirel.injuries.activity.ChangeNickNameActivity;
import com.jalvirel.injuries.activity.ChangepwdActivity;
import com.jalvirel.injuries.activity.ChatActivity;
import com.jalvirel.injuries.activity.GiveAdviceActivity;
import com.jalvirel.injuries.activity.JPushMessage_Avtivity;
import com.jalvirel.injuries.activity.Lawyer_Set_Activity;
import com.jalvirel.injuries.activity.MySelf_Activity;
import com.jalvirel.injuries.activity.System_Message_Activity;
import com.jalvirel.injuries.activity.TakePhoto_Activity;
import com.jalvirel.injuries.activity.User_Set_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;
import com.jalvirel.injuries.bean.LoginBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J13–J19 (profile and settings) and J62–J64 (system messages and screens a push opens). */
@RunWith(RobolectricTestRunner.class)
public class ProfileMessagesJobsTest {
	/**
	 * The rule comes from Phone.fresh and wraps every test in this class.
	 */
	@Rule
	public final TestRule fresh = Phone.fresh();

	/** The stand-in server's reply to a login, asked directly (a follow-up look at its state). */
	static String serverLogin(String mobile, String pwd) throws Exception {
		// Only the password is URL-encoded. The reply comes back as text, and callers search it
		// with contains, for instance for a new image path or for Code 0.
		return fetch(Constants.weburl + "AjaxServiceForCalLife.aspx?method=login&mobile=" + mobile + "&pwd=" + URLEncoder.encode(pwd, "UTF-8"));
	}

	/** Logs in with the stored login only (as a push finds the app) and opens the screen with the intent. */
	static Phone pushed(String mobile, String pwd, Class<? extends Activity> screen, Intent intent) {
		// commit writes synchronously, so the stored loginId and passWord are in place before
		// either screen below starts.
		sp().edit().putString("loginId", mobile).putString("passWord", pwd).commit();
		Phone phone = new Phone();
		// MainActivity is launched first so that it sits under the pushed screen. Tests later
		// check that leaving the pushed screen lands back on MainActivity with a stack of one.
		phone.launch(MainActivity.class, null);
		phone.launch(screen, intent);
		return phone;
	}

	static Intent custom(String json) {
		// custom_content carries the push payload as a JSON string, such as {"page":"System"} for
		// system messages or a key and ToID pair for a chat.
		return new Intent().putExtra("custom_content", json);
	}

	@Test
	public void j13ProfileShowsTheNameAndTheLawyerRowOnlyForALawyer() {
		// The first seeded account is not a lawyer, so find returns null for the lawyer-settings
		// row. The second account shows that row and can open it.
		Phone user = mine("13800000001");
		user.tap("img_header");
		assertTrue(user.top() instanceof MySelf_Activity);
		assertEquals("我的", user.text("title_text"));
		assertEquals("张三", user.text("tv_nickName"));
		assertNull(user.find("rl_lawyer_set"));

		// Replacing the held LoginBean and clearing LoginState logs the first user out, so mine
		// can log in as the second account on the same app state.
		MyApplication.setLoginBean(new LoginBean());
		sp().edit().putBoolean("LoginState", false).commit();
		Phone lawyer = mine("13800000002");
		lawyer.tap("img_header");
		assertEquals("李明律师", lawyer.text("tv_nickName"));
		lawyer.tap("rl_lawyer_set");
		assertTrue(lawyer.top() instanceof Lawyer_Set_Activity);
	}

	@Test
	public void j14AvatarFromTheCameraIsUploadedAndACancelUploadsNothing() throws Exception {
		Phone phone = mine("13800000001");
		phone.tap("img_header");
		phone.tap("re_user_chageimg");
		// Cancelling the photo chooser must return to the profile screen without any upload.
		phone.tap("btn_photo_cancel");
		assertTrue(phone.top() instanceof MySelf_Activity);

		phone.tap("re_user_chageimg");
		phone.tap("btn_takephoto");
		// The camera intent leaves the app, so Phone records it in external. The last entry is the
		// one that this tap produced.
		Intent camera = phone.external.get(phone.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera result must leave TakePhoto_Activity open with no dialog showing.
		shadowOf(phone.top()).receiveResult(camera, Activity.RESULT_CANCELED, null);
		phone.settle();
		assertTrue(phone.top() instanceof TakePhoto_Activity);
		assertNull(Phone.dialog());

		// Once photo succeeds, the test waits up to 5000 ms for the profile screen. It then checks
		// the image path held in the LoginBean, that path's presence in the server's login reply,
		// and that the server serves a non-empty file at it.
		assertTrue(phone.photo());
		assertTrue(phone.until(() -> phone.top() instanceof MySelf_Activity, 5000));
		assertEquals("头像修改成功", toast());
		String path = MyApplication.getLoginBean().getImgPath();
		// Only the prefix is checked: upload/head/, the mobile, then an underscore.
		assertTrue(path, path.startsWith("upload/head/13800000001_"));
		assertTrue(serverLogin("13800000001", "123456").contains(path));
		assertFalse(fetch(Constants.weburl + path).isEmpty());
	}

	@Test
	public void j15NicknameIsCheckedThenChangedOnTheServerAndShown() throws Exception {
		Phone phone = mine("13800000001");
		phone.tap("img_header");
		phone.tap("re_user_nikename");
		phone.tap("title_right_submit");
		assertEquals("请输入昵称", toast());
		// Six characters exceed the five-character limit, so this is rejected and
		// ChangeNickNameActivity stays open.
		phone.type("et_chang_nickName", "小王小王小王");
		phone.tap("title_right_submit");
		assertEquals("昵称不能大于5个字符", toast());
		assertTrue(phone.top() instanceof ChangeNickNameActivity);

		phone.type("et_chang_nickName", "小王");
		phone.tap("title_right_submit");
		assertTrue(phone.until(() -> phone.top() instanceof MySelf_Activity, 5000));
		assertEquals("修改成功", toast());
		assertEquals("小王", phone.text("tv_nickName"));
		// The login reply holds the user data as an escaped JSON string, hence the
		// backslash-escaped quotes around NickName. The Code check in j16 matches unescaped quotes
		// instead.
		assertTrue(serverLogin("13800000001", "123456").contains("\\\"NickName\\\":\\\"小王\\\""));
		phone.back();
		// After going back, the previous screen shows the new nickname in tv_userName as well.
		assertEquals("小王", phone.text("tv_userName"));
	}

	@Test
	public void j15NicknameWithoutAServerSaysSo() {
		Phone phone = mine("13800000001");
		phone.tap("img_header");
		phone.tap("re_user_nikename");
		// The server is stopped only after the screen opens, so just the submit request fails, and
		// the screen stays open afterwards.
		Phone.stopServer();
		phone.type("et_chang_nickName", "小王");
		phone.tap("title_right_submit");
		assertTrue(phone.toasted("调后台出错，请确定能否连网"));
		phone.idle();
		assertTrue(phone.top() instanceof ChangeNickNameActivity);
	}

	@Test
	public void j16PasswordChangeNeedsMatchingFieldsAndTheOldPassword() throws Exception {
		Phone phone = mine("13800000001");
		phone.tap("img_header");
		phone.tap("re_user_password");
		phone.tap("title_right_submit");
		assertEquals("请输入密码", toast());
		// The confirmation 654320 differs from 654321, so the mismatch is reported before the
		// wrong old password 000000 is. Fixing the confirmation then brings the wrong-old-password
		// toast.
		phone.type("et_oldpwd", "000000");
		phone.type("et_newpwd", "654321");
		phone.type("et_renewpwd", "654320");
		phone.tap("title_right_submit");
		assertEquals("两次输入的密码不一致", toast());
		phone.type("et_renewpwd", "654321");
		phone.tap("title_right_submit");
		assertTrue(phone.toasted("原密码错误"));
		assertTrue(phone.top() instanceof ChangepwdActivity);

		phone.type("et_oldpwd", "123456");
		phone.tap("title_right_submit");
		assertTrue(phone.until(() -> phone.top() instanceof MySelf_Activity, 5000));
		assertEquals("密码修改成功", toast());
		// On success, the new password replaces the stored one and the server accepts it for login
		// with Code 0.
		assertEquals("654321", sp().getString("passWord", ""));
		assertTrue(serverLogin("13800000001", "654321").contains("\"Code\":\"0\""));
	}

	@Test
	public void j17ClearingTheCacheEmptiesTheImageCaches() throws Exception {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		phone.tap("ll_set");
		assertEquals("设置", phone.text("title_text"));
		ImageLoader loader = ImageLoader.getInstance();
		// One bitmap in the memory cache and one file in the disk cache give the clear action
		// something to remove.
		loader.getMemoryCache().put("k", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		loader.getDiskCache().save("http://x/a.png", new ByteArrayInputStream(new byte[] { 1, 2, 3 }), null);
		assertTrue(loader.getDiskCache().get("http://x/a.png").exists());

		phone.tap("re_user_clean");
		assertEquals("清除成功", toast());
		// After clearing, the size label reads 0B and both cache entries are gone.
		assertEquals("缓存大小：0B", phone.text("tv_cache"));
		assertNull(loader.getMemoryCache().get("k"));
		assertFalse(loader.getDiskCache().get("http://x/a.png").exists());
	}

	@Test
	public void j18FeedbackMustNotBeEmptyAndStaysOpenAfterSending() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		phone.tap("ll_set");
		phone.tap("re_user_advices");
		phone.tap("title_right_tvsend");
		assertEquals("建议不能为空", toast());
		phone.type("et_suggest", "希望增加北京的数据");
		String weburl = Constants.weburl;
		// Requests go to port 1 on the local host, so they cannot connect and the network-error
		// toast appears. The original weburl is kept so it can be restored.
		Constants.weburl = "http://127.0.0.1:1/api24/";
		phone.tap("title_right_tvsend");
		assertTrue(phone.toasted("调后台出错，请确定能否连网"));
		phone.idle();
		// Appending a.html?x= makes the feedback request get a page back rather than the expected
		// reply, which produces the request-error toast instead.
		Constants.weburl = weburl + "a.html?x=";
		phone.tap("title_right_tvsend");
		assertTrue(phone.toasted("请求出错，请稍后再试!"));
		phone.idle();
		Constants.weburl = weburl;
		phone.tap("title_right_tvsend");
		assertTrue(phone.toasted("感谢您的反馈"));
		// After a successful send, the feedback screen stays open rather than closing.
		assertTrue(phone.top() instanceof GiveAdviceActivity);
	}

	@Test
	public void j19AboutUsCallsOpensTheSiteAndTheBackArrowCloses() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		phone.tap("ll_set");
		phone.tap("re_user_aboutUs");
		phone.tap("tv_official_phone");
		// The call intent is the first external intent recorded. Its data is tel: followed by the
		// number shown in tv_official_phone.
		Intent call = phone.external.get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone.text("tv_official_phone"), call.getDataString());

		phone.tap("tv_official_website");
		assertTrue(phone.top() instanceof WebViewActivity);
		Intent site = phone.top().getIntent();
		// The site opens in WebViewActivity with flag 3 and the site URL as extras, and its title
		// matches the About Us screen's.
		assertEquals("3", site.getStringExtra("flag"));
		assertEquals("http://www.company.example", site.getStringExtra("url"));
		assertEquals("关于我们", phone.text("title_text"));
		phone.back();
		assertTrue(phone.top() instanceof AboutUs_Activity);

		phone.tap("title_leftback");
		assertTrue(phone.top() instanceof User_Set_Activity);
	}

	@Test
	public void j62SystemMessagesListNewestFirstAndAPushOpenedListReturnsHome() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		phone.tap("ll_sysMessage");
		// The list is waited for because its rows arrive later. Row 0 holds the wage update and
		// row 1 holds the welcome message.
		assertTrue(phone.until(() -> phone.screen().contains("row 1: 欢迎使用工伤计算器 新用户注册即送5次计算。"), 5000));
		assertEquals("系统消息", phone.text("title_text"));
		assertTrue(phone.screen().contains("row 0: 广州市平均工资已更新"));
		phone.tap("title_leftback");
		assertTrue(phone.top() instanceof MainActivity);

		// When opened from a push with page System, the list sits over MainActivity, and back
		// leaves MainActivity alone on the stack.
		phone.launch(System_Message_Activity.class, custom("{\"page\":\"System\"}"));
		assertTrue(phone.until(() -> phone.screen().contains("row 0: 广州市平均工资已更新"), 5000));
		phone.back();
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(1, phone.stack.size());
	}

	@Test
	public void j62WithoutAServerTheSystemMessagesSayTheRequestFailed() {
		Phone.stopServer();
		Phone phone = new Phone();
		phone.launch(System_Message_Activity.class, null);
		// Up to 10000 ms are allowed for the failed request to show its toast, and no dialog may
		// remain afterwards.
		assertTrue(phone.until(() -> "请求出错请稍后再试!".equals(toast()), 10000));
		assertNull(Phone.dialog());
	}

	@Test
	public void j62ASystemMessageReplyThatIsNotJsonSaysTheRequestFailed() {
		Constants.weburl += "x.html?"; // the request gets a web page back, as behind a Wi-Fi login page
		Phone phone = new Phone();
		phone.launch(System_Message_Activity.class, null);
		assertTrue(phone.toasted("请求出错请稍后再试!"));
		phone.idle();
	}

	@Test
	public void j63PushOpenedChatLogsInShowsTheRepliesAndReturnsHome() {
		// key names the other side of the chat and ToID names the receiver. The stored login is
		// used to log in before the replies load.
		Phone phone = pushed("13800000001", "123456", ChatActivity.class,
				custom("{\"key\":\"13800000002\",\"ToID\":\"13800000001\"}"));
		assertTrue(phone.until(() -> phone.screen().contains("上下班途中非本人主要责任的交通事故可以认定为工伤。"), 5000));
		assertEquals("李明", phone.text("title_text"));
		// The held LoginBean and the LoginState preference both show that the stored login was
		// used.
		assertEquals("13800000001", MyApplication.getLoginBean().getLoginID());
		assertTrue(sp().getBoolean("LoginState", false));
		phone.tap("title_leftback");
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(1, phone.stack.size());

		// The held login is reset so the next push logs in as 13800000000. That chat shows the
		// first user's question and the first user's nickname as its title.
		MyApplication.setLoginBean(new LoginBean());
		Phone admin = pushed("13800000000", "123456", ChatActivity.class,
				custom("{\"key\":\"13800000001\",\"ToID\":\"-1\"}"));
		assertTrue(admin.until(() -> admin.screen().contains("怎么购买计算次数？"), 5000));
		assertEquals("张三", admin.text("title_text"));
	}

	@Test
	public void j63PushOpenedChatLogsInWhenTheHeldLoginIdIsNull() {
		// The held LoginBean has a null LoginID here, and the pushed chat must still log in with
		// the stored credentials.
		MyApplication.setLoginBean(new Gson().fromJson("{\"LoginID\":null}", LoginBean.class));
		Phone phone = pushed("13800000001", "123456", ChatActivity.class,
				custom("{\"key\":\"13800000002\",\"ToID\":\"13800000001\"}"));
		assertTrue(phone.until(() -> phone.screen().contains("上下班途中非本人主要责任的交通事故可以认定为工伤。"), 5000));
		assertEquals("13800000001", MyApplication.getLoginBean().getLoginID());
	}

	@Test
	public void j63PushOpenedChatWithAWrongStoredPasswordSaysSo() {
		// With a wrong stored password, the request-error toast appears and LoginID stays an empty
		// string.
		Phone phone = pushed("13800000001", "bad", ChatActivity.class,
				custom("{\"key\":\"13800000002\",\"ToID\":\"13800000001\"}"));
		assertTrue(phone.toasted("请求出错，请稍后再试!"));
		assertEquals("", MyApplication.getLoginBean().getLoginID());
	}

	@Test
	public void j64PushMessageShowsRepliesOrOpensTheLinkAndFailsOnAWrongLogin() {
		// The myKey and myValue pair selects what the push screen does: words lists replies, and
		// uri opens the link given in myValue.
		Intent words = new Intent().putExtra("myKey", "words").putExtra("myValue", "2");
		// A wrong stored password here gives a login-failed toast, unlike the request-error toast
		// of the chat in j63.
		Phone wrong = pushed("13800000001", "bad", JPushMessage_Avtivity.class, words);
		assertTrue(wrong.toasted("登录失败,请稍后再试!"));

		Phone phone = pushed("13800000001", "123456", JPushMessage_Avtivity.class, words);
		assertTrue(phone.until(() -> phone.screen().contains("row 0: 上下班途中非本人主要责任的交通事故可以认定为工伤。"), 5000));
		assertEquals("13800000001", MyApplication.getLoginBean().getLoginID());
		phone.back();
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(1, phone.stack.size());

		phone.launch(JPushMessage_Avtivity.class, new Intent().putExtra("myKey", "uri").putExtra("myValue", "http://news.example/1"));
		assertTrue(phone.top() instanceof WebViewActivity);
		// A stack of two means JPushMessage_Avtivity does not stay under the web view: only
		// MainActivity and WebViewActivity remain.
		assertEquals(2, phone.stack.size());
		assertEquals("http://news.example/1", phone.top().getIntent().getStringExtra("url"));
		assertEquals("JPushMessage", phone.text("title_text"));
		assertNotNull(phone.find("webview"));
	}
}
