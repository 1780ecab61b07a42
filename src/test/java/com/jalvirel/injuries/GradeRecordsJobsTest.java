package com.jalvirel.injuries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.jalvirel.injuries.activity.AreaLoc_Chose_Activity;
import com.jalvirel.injuries.activity.BuyCalActivity;
import com.jalvirel.injuries.activity.BuyCalActivity2;
import com.jalvirel.injuries.activity.ChoisePicActivity;
import com.jalvirel.injuries.activity.CityList_Chose_Activity;
import com.jalvirel.injuries.activity.ImagePagerActivity;
import com.jalvirel.injuries.activity.LevelEstimateDetailsActivity;
import com.jalvirel.injuries.activity.LevelEstimateListActivity;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.MyRecord_List_Activity;
import com.jalvirel.injuries.activity.OrderPay_Activity;
import com.jalvirel.injuries.activity.RegionalCount_Activity;
import com.jalvirel.injuries.activity.Search_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;
import com.jalvirel.injuries.bean.LoginBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J29–J36: the grading standard, phone consultation, level estimates, calculation records and buying credits. */
@RunWith(RobolectricTestRunner.class)
public class GradeRecordsJobsTest {
	static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = Phone.server();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Before
	public void loggedOut() {
		MyApplication.setLoginBean(new LoginBean());
	}

	/** Logs in as the seeded user through the login screen that is on top. */
	static void logIn(Phone phone) {
		assertTrue(phone.top() instanceof LoginActivity);
		int below = phone.stack.size() - 1;
		phone.type("et_loginName", "13800000001");
		phone.type("et_loginPwd", "123456");
		phone.tap("btn_login");
		assertTrue(phone.until(() -> phone.stack.size() == below, 5000));
	}

	/** The home screen's calculator tab, logged in or not. */
	static Phone home(boolean login) {
		Phone phone = new Phone();
		if (login) {
			phone.launch(LoginActivity.class, null);
			logIn(phone);
		}
		phone.launch(MainActivity.class, null);
		phone.tap("radio_1");
		return phone;
	}

	/** The phone's media scanner: a file handed to the camera is scanned into a media row, as on a device. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external_primary/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean toasted(Phone phone, String text) {
		return phone.until(() -> text.equals(toast()), 5000);
	}

	/** A fresh view of one row (or grid tile) of the list with that id, its listeners bound as the adapter binds them. */
	static View row(Phone phone, String list, int row) {
		AdapterView<?> v = (AdapterView<?>) phone.find(list);
		return v.getAdapter().getView(row, null, (ViewGroup) v);
	}

	/** The rows of the list with that id; -1 while it is hidden (a spinner is up) or has no adapter. */
	static int count(Phone phone, String list) {
		AdapterView<?> v = (AdapterView<?>) phone.find(list);
		return v == null || v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	/** Taps the view with that id inside a row. */
	static void press(Phone phone, View row, String id) {
		View v = row.findViewById(row.getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
		assertNotNull(id, v);
		assertTrue(id, v.performClick());
		phone.settle();
	}

	/** The index of the first row of the list whose text holds that text. */
	static int rowWith(Phone phone, String list, String text) {
		for (int i = 0; i < count(phone, list); i++) {
			if (texts(row(phone, list, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.weburl + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}

	@Test
	public void j29ReadTheGradingStandard() throws Exception {
		Phone phone = home(false);
		phone.tap("ll_lelvel");
		assertTrue(phone.tap("grade_reHurtLevel"));
		Activity web = phone.top();
		assertTrue(web instanceof WebViewActivity);
		assertTrue(phone.screen().contains("title_text TextView \"鉴定标准全文\""));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(Constants.weburl + "/GSJDBZ.html", url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void j30SearchTheGradingStandard() {
		Phone phone = home(false);
		phone.tap("ll_lelvel");
		phone.tap("grade_reSearch");
		assertTrue(phone.top() instanceof Search_Activity);
		phone.type("autoCTV_Search", "截肢");
		phone.tap("tv_search");
		assertTrue(phone.until(() -> count(phone, "lv_grade_list") == 2, 5000));
		assertTrue(phone.screen(), phone.screen().contains("row 0: 三级: 双肘关节以上截肢或缺失"));

		phone.type("autoCTV_Search", "骨折");
		phone.tap("tv_search");
		assertTrue(phone.until(() -> count(phone, "lv_grade_list") == 3, 5000));
		phone.item("lv_grade_list", 0, true);
		AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("复制文本", shadowOf(copy).getTitle());
		shadowOf(copy).clickOnItem(0);
		phone.settle();
		assertEquals("复制成功", toast());
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("七级\n四肢长骨一骨折不愈合或形成假关节", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// The keywords come back as suggestions on the next visit.
		phone.back();
		phone.tap("grade_reSearch");
		AutoCompleteTextView box = (AutoCompleteTextView) phone.find("autoCTV_Search");
		assertEquals(2, box.getAdapter().getCount());
		assertEquals("骨折", box.getAdapter().getItem(1));
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndSaysWhenNothingMatches() {
		Phone phone = new Phone();
		phone.launch(Search_Activity.class, null);
		phone.type("autoCTV_Search", "  ");
		phone.tap("tv_search");
		assertEquals("请输入关键词", toast());
		phone.type("autoCTV_Search", "心脏移植");
		phone.tap("tv_search");
		assertTrue(toasted(phone, "没有查询到相关内容"));
	}

	@Test
	public void j31CallForAPhoneConsultation() {
		Phone phone = home(false);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXphone");
		Intent call = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-0000000", call.getDataString());

		// Where the call cannot start, a toast says so instead of a crash.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		phone.tap("grade_ZXphone");
		assertEquals("打电话权限被禁止，无法拨打电话", toast());
	}

	@Test
	public void j32ListMyLevelEstimates() {
		Phone phone = home(false);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXonline");
		logIn(phone);
		phone.tap("grade_ZXonline");
		assertTrue(phone.top() instanceof LevelEstimateListActivity);
		assertTrue(phone.until(() -> count(phone, "rlst_levelestimate") > 2, 5000));
		String screen = phone.screen();
		assertTrue(screen, screen.contains("title_text TextView \"等级评定列表\""));
		assertTrue(screen, screen.contains("row 1: 单号： LE202405010001 待付款"));
		assertTrue(screen, screen.contains("2024-05-01 10:00:00 去支付"));
		assertTrue(screen, screen.contains("row 2: 单号： LE202403010002 已评定"));
		assertFalse(screen, screen.contains("2024-03-01 10:00:00 去支付"));

		phone.item("rlst_levelestimate", 2, false);
		assertTrue(phone.top() instanceof LevelEstimateDetailsActivity);
		assertEquals("update", phone.top().getIntent().getStringExtra("type"));
		phone.back();
		phone.tap("title_right_addRemind");
		assertTrue(phone.top() instanceof LevelEstimateDetailsActivity);
		assertEquals("add", phone.top().getIntent().getStringExtra("type"));
	}

	@Test
	public void j33PayForALevelEstimate() throws Exception {
		Phone phone = home(true);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXonline");
		assertTrue(phone.until(() -> count(phone, "rlst_levelestimate") > 2, 5000));
		press(phone, row(phone, "rlst_levelestimate", 1), "btn_pay_submit");
		assertTrue(phone.until(() -> phone.top() instanceof OrderPay_Activity, 5000));
		String orderNo = phone.top().getIntent().getStringExtra("OrderNo");
		assertTrue(phone.screen(), phone.screen().contains("tv_orderpay_amount TextView \"99.0元\""));
		assertTrue(phone.screen().contains("\"" + orderNo + "\""));
		String unpaid = post("Order.ashx?method=list", "LoginID=13800000001&StateID=0");
		assertTrue(unpaid, unpaid.contains(orderNo) && unpaid.contains("等级评定"));
	}

	@Test
	public void j34StartALevelEstimate() {
		Phone phone = home(true);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXonline");
		assertTrue(phone.until(() -> count(phone, "rlst_levelestimate") > 2, 5000));
		phone.tap("title_right_addRemind");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("title_text TextView \"等级评定\""));
		assertFalse(screen, screen.contains("完成"));
		assertEquals(1, count(phone, "ngv_01"));

		// Area (M2): the picked district shows.
		phone.tap("re_itemQY");
		assertTrue(phone.top() instanceof AreaLoc_Chose_Activity);
		phone.item("lv_select_city", rowWith(phone, "lv_select_city", "深圳市"), false);
		assertTrue(phone.top() instanceof CityList_Chose_Activity);
		phone.item("lv_mycitylist", rowWith(phone, "lv_mycitylist", "南山区"), false);
		assertTrue(phone.top() instanceof LevelEstimateDetailsActivity);
		assertEquals("南山区", ((TextView) phone.find("tv_area")).getText().toString());

		// Choose two pictures for the medical record.
		press(phone, row(phone, "ngv_01", 0), "img_choiseimg_item");
		phone.tap("btn_dialog_choosephoto");
		assertTrue(phone.top() instanceof ChoisePicActivity);
		assertEquals("4", phone.top().getIntent().getStringExtra("num"));
		phone.top().setResult(Activity.RESULT_OK, new Intent().putExtra("selected", true).putExtra("selectedimages", "/sdcard/DCIM/a.jpg,/sdcard/DCIM/b.jpg"));
		phone.top().finish();
		phone.settle();
		assertEquals(3, count(phone, "ngv_01"));

		// Take a photo for the CT or X-ray.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		press(phone, row(phone, "ngv_02", 0), "img_choiseimg_item");
		phone.tap("btn_dialog_takephoto");
		Intent camera = phone.external.get(phone.external.size() - 1);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(phone.top()).receiveResult(camera, Activity.RESULT_OK, null);
		phone.settle();
		assertEquals(2, count(phone, "ngv_02"));

		// A tile opens the pictures of its grid; the cancel button drops a local one.
		press(phone, row(phone, "ngv_01", 1), "img_choiseimg_item");
		assertTrue(phone.top() instanceof ImagePagerActivity);
		assertEquals("file:///sdcard/DCIM/a.jpg,file:///sdcard/DCIM/b.jpg", phone.top().getIntent().getStringExtra("ALL_IMAGE"));
		assertEquals(1, phone.top().getIntent().getIntExtra("IMAGE_POSITION", -1));
		phone.back();
		press(phone, row(phone, "ngv_01", 0), "btn_item_imgcancel");
		assertEquals(2, count(phone, "ngv_01"));
	}

	@Test
	public void estimatePicturesAreCappedAndServerPicturesStay() {
		Phone phone = home(true);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXonline");
		assertTrue(phone.until(() -> count(phone, "rlst_levelestimate") > 2, 5000));
		// An assessed estimate is view only.
		phone.item("rlst_levelestimate", 2, false);
		assertEquals(1, count(phone, "ngv_01"));
		press(phone, row(phone, "ngv_03", 0), "img_choiseimg_item");
		assertEquals(Constants.weburl + "img/jcbg.png", phone.top().getIntent().getStringExtra("ALL_IMAGE"));
		phone.back();
		phone.back();
		// An unpaid one is editable; its server pictures cannot be removed, and four is the limit.
		phone.item("rlst_levelestimate", 1, false);
		assertEquals(3, count(phone, "ngv_01"));
		press(phone, row(phone, "ngv_01", 0), "btn_item_imgcancel");
		assertEquals(3, count(phone, "ngv_01"));
		press(phone, row(phone, "ngv_01", 2), "img_choiseimg_item");
		phone.tap("btn_dialog_choosephoto");
		phone.top().setResult(Activity.RESULT_OK, new Intent().putExtra("selected", true).putExtra("selectedimages", "/sdcard/DCIM/c.jpg,/sdcard/DCIM/d.jpg"));
		phone.top().finish();
		phone.settle();
		assertEquals(5, count(phone, "ngv_01"));
		press(phone, row(phone, "ngv_01", 4), "img_choiseimg_item");
		assertEquals("最多只能上传4张图片", toast());
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j35MyCalculationRecords() {
		Phone phone = home(true);
		phone.tap("radio_5");
		phone.tap("ll_countRecords");
		assertTrue(phone.top() instanceof MyRecord_List_Activity);
		assertTrue(phone.until(() -> count(phone, "lv_mylawer_activity") == 1, 5000));
		assertTrue(phone.screen(), phone.screen().contains("title_text TextView \"计算记录\""));
		assertTrue(phone.screen(), phone.screen().contains("row 0: 七级伤残赔偿测算"));

		phone.item("lv_mylawer_activity", 0, false);
		assertTrue(phone.top() instanceof RegionalCount_Activity);
		// 咨询 in its menu calls the platform (J31).
		phone.tap("title_right_btn3");
		phone.item("popup_item_list", 0, false);
		Intent call = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01234567890", call.getDataString());
		phone.back();

		// A second screen still holds the record after the first deletes it.
		Phone stale = new Phone();
		stale.launch(MyRecord_List_Activity.class, null);
		assertTrue(stale.until(() -> count(stale, "lv_mylawer_activity") == 1, 5000));

		phone.item("lv_mylawer_activity", 0, true);
		AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除选中", shadowOf(delete).getTitle());
		shadowOf(delete).clickOnItem(0);
		assertTrue(toasted(phone, "删除成功"));
		assertTrue(phone.until(() -> count(phone, "lv_mylawer_activity") == 0, 5000));

		stale.item("lv_mylawer_activity", 0, true);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(toasted(stale, "删除失败"));
	}

	@Test
	public void recordsNeedLogin() {
		Phone phone = home(false);
		phone.tap("radio_5");
		phone.tap("ll_countRecords");
		assertEquals("未登录", toast());
		assertFalse(phone.top() instanceof MyRecord_List_Activity);
	}

	@Test
	public void j36BuyCalculationCredits() throws Exception {
		Phone phone = home(true);
		phone.tap("title_leftbuy");
		assertTrue(phone.top() instanceof BuyCalActivity);
		assertTrue(phone.until(() -> count(phone, "lv_calproduct") >= 3, 5000));
		String screen = phone.screen();
		assertTrue(screen, screen.contains("title_text TextView \"购买计算次数\""));
		assertTrue(screen, screen.contains("10次计算"));

		press(phone, row(phone, "lv_calproduct", rowWith(phone, "lv_calproduct", "30次计算")), "btn_buy_submit");
		assertTrue(phone.until(() -> phone.top() instanceof BuyCalActivity2, 5000));
		assertTrue(phone.stack.stream().noneMatch(s -> s.activity instanceof BuyCalActivity));
		assertTrue(phone.screen(), phone.screen().contains("tv_amount TextView \"25.0元\""));
		String orderNo = phone.top().getIntent().getStringExtra("OrderNo");

		phone.tap("btn_tel_consult_submit");
		assertTrue(toasted(phone, "付款方式不能为空！"));
		phone.tap("rl_alipay");
		phone.tap("btn_tel_consult_submit");
		assertTrue(toasted(phone, "支付失败"));
		assertTrue(phone.top() instanceof BuyCalActivity2);
		String unpaid = post("Order.ashx?method=list", "LoginID=13800000001&StateID=0");
		assertTrue(unpaid, unpaid.contains(orderNo) && unpaid.contains("30次计算"));
	}

	@Test
	public void buyingCreditsLoggedOutIsRefused() {
		Phone phone = home(false);
		phone.tap("title_leftbuy");
		assertTrue(phone.until(() -> count(phone, "lv_calproduct") >= 3, 5000));
		press(phone, row(phone, "lv_calproduct", 1), "btn_buy_submit");
		assertTrue(toasted(phone, "请先登录"));
		assertTrue(phone.top() instanceof BuyCalActivity);
	}
}
