/*
 * Drives the app's grading-standard search, phone consultation, level-estimate, calculation-record
 * and credit-purchase screens through the Phone helper under Robolectric. Each test checks screen
 * text, the activities that open, outgoing intents, toasts and what the server recorded. Most
 * tests start from home, which can log in first, then launches MainActivity and taps the radio_1
 * tab. List rows are reached by index, and rowWith turns a row's text into the index that item and
 * tapInRow take. Before a camera capture, MediaScanner is registered as the media provider so that
 * the photo resolves to a content Uri.
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.Phone.post;
import static com.jalvirel.injuries.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29–J36: the grading standard, phone consultation, level estimates, calculation records and buying credits. */
@RunWith(RobolectricTestRunner.class)
public class GradeRecordsJobsTest {
	@Rule
	public final TestRule fresh = Phone.fresh();

	/** The home screen's calculator tab, logged in or not. */
	static Phone home(boolean login) {
		Phone phone = new Phone();
		// Logging in happens before MainActivity launches, so the home screen starts with the user
		// already set.
		if (login) {
			phone.login("13800000001");
		}
		phone.launch(MainActivity.class, null);
		// radio_1 is tapped after launch so that every caller starts on the calculator tab,
		// whichever tab MainActivity shows first.
		phone.tap("radio_1");
		return phone;
	}

	/** The phone's media scanner: a file handed to the camera is scanned into a media row, as on a device. */
	public static class MediaScanner extends Phone.Provider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever method or arguments arrive, the reply holds the same content Uri under
			// EXTRA_STREAM, so every capture resolves to that one media row.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external_primary/images/media/1"));
			return out;
		}
	}

	/** The index of the first row of the list whose text holds that text. */
	static int rowWith(Phone phone, String list, String text) {
		List<String> rows = phone.rows(list);
		// Rows are scanned in order and the first index whose text contains the search text is
		// returned, or -1 when none does. For example, rows ["北京市", "深圳市"] searched for "深圳市" give
		// 1.
		return IntStream.range(0, rows.size()).filter(i -> rows.get(i).contains(text)).findFirst().orElse(-1);
	}

	@Test
	public void j29ReadTheGradingStandard() throws Exception {
		Phone phone = home(false);
		phone.tap("ll_lelvel");
		// tap returns a boolean, and this assertion requires it to be true for the standard's
		// entry.
		assertTrue(phone.tap("grade_reHurtLevel"));
		Activity web = phone.top();
		assertTrue(web instanceof WebViewActivity);
		assertTrue(phone.screen().contains("title_text TextView \"鉴定标准全文\""));
		// The URL comes from the WebView shadow's record of the last load, because no page renders
		// under the test runner.
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(Constants.weburl + "/GSJDBZ.html", url);
		// A real HTTP request confirms that the address the app loads is served with status 200,
		// not just that the string matches.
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
		// Waits up to five seconds for the list to hold exactly the two rows that this keyword
		// returns.
		assertTrue(phone.until(() -> phone.count("lv_grade_list") == 2, 5000));
		assertTrue(phone.screen(), phone.screen().contains("row 0: 三级: 双肘关节以上截肢或缺失"));

		phone.type("autoCTV_Search", "骨折");
		phone.tap("tv_search");
		assertTrue(phone.until(() -> phone.count("lv_grade_list") == 3, 5000));
		// Passing true long-presses row 0, which brings up the copy dialog checked below.
		phone.item("lv_grade_list", 0, true);
		assertEquals("复制文本", shadowOf((AlertDialog) Phone.dialog()).getTitle());
		// Choice 0 copies the row as its level, a newline, then its description, as the clipboard
		// check shows.
		phone.choose(0);
		assertEquals("复制成功", toast());
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("七级\n四肢长骨一骨折不愈合或形成假关节", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// The keywords come back as suggestions on the next visit.
		phone.back();
		// Reopening the search screen loads the two keywords used above as suggestions, with the
		// later one at index 1.
		phone.tap("grade_reSearch");
		AutoCompleteTextView box = (AutoCompleteTextView) phone.find("autoCTV_Search");
		assertEquals(2, box.getAdapter().getCount());
		assertEquals("骨折", box.getAdapter().getItem(1));
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndSaysWhenNothingMatches() {
		Phone phone = new Phone();
		phone.launch(Search_Activity.class, null);
		// Input made only of spaces counts as empty, so it is refused with a toast.
		phone.type("autoCTV_Search", "  ");
		phone.tap("tv_search");
		assertEquals("请输入关键词", toast());
		phone.type("autoCTV_Search", "心脏移植");
		phone.tap("tv_search");
		assertTrue(phone.toasted("没有查询到相关内容"));
	}

	@Test
	public void searchThatFindsNothingKeepsTheLastResultsAndAFailedOneSaysSo() {
		Phone phone = new Phone();
		phone.launch(Search_Activity.class, null);
		phone.type("autoCTV_Search", "截肢");
		phone.tap("tv_search");
		assertTrue(phone.until(() -> phone.count("lv_grade_list") == 2, 5000));
		phone.type("autoCTV_Search", "心脏移植");
		phone.tap("tv_search");
		assertTrue(phone.toasted("没有查询到相关内容"));
		// A search that finds nothing leaves the earlier two rows in place, and the long-press on
		// row 1 shows those rows still respond.
		assertEquals(2, phone.count("lv_grade_list"));
		phone.item("lv_grade_list", 1, true);
		assertEquals("复制文本", shadowOf((AlertDialog) Phone.dialog()).getTitle());
		phone.back();

		// With the server stopped, the same search must report failure.
		Phone.stopServer();
		phone.tap("tv_search");
		assertTrue(phone.toasted("查询失败"));
		phone.idle();
	}

	@Test
	public void j31CallForAPhoneConsultation() {
		Phone phone = home(false);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXphone");
		// The last intent the app sent outside itself is the dial intent.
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
		// While logged out, the online consult entry opens LoginActivity. After login, the same
		// tap opens the estimate list.
		phone.tap("grade_ZXonline");
		assertTrue(phone.top() instanceof LoginActivity);
		phone.login("13800000001");
		phone.tap("grade_ZXonline");
		assertTrue(phone.top() instanceof LevelEstimateListActivity);
		// More than two rows are required because rows 1 and 2 are checked by index below.
		assertTrue(phone.until(() -> phone.count("rlst_levelestimate") > 2, 5000));
		String screen = phone.screen();
		assertTrue(screen, screen.contains("title_text TextView \"等级评定列表\""));
		assertTrue(screen, screen.contains("row 1: 单号： LE202405010001 待付款"));
		assertTrue(screen, screen.contains("2024-05-01 10:00:00 去支付"));
		assertTrue(screen, screen.contains("row 2: 单号： LE202403010002 已评定"));
		// Only the unpaid row offers 去支付, so the assessed row's date line must lack it.
		assertFalse(screen, screen.contains("2024-03-01 10:00:00 去支付"));

		// An existing row opens the details screen with type update, and the title's add button
		// opens it with type add.
		phone.item("rlst_levelestimate", 2, false);
		assertTrue(phone.top() instanceof LevelEstimateDetailsActivity);
		assertEquals("update", phone.top().getIntent().getStringExtra("type"));
		phone.back();
		phone.tap("title_right_addRemind");
		assertTrue(phone.top() instanceof LevelEstimateDetailsActivity);
		assertEquals("add", phone.top().getIntent().getStringExtra("type"));
	}

	@Test
	public void levelEstimatesTheServerRefusesShowItsMessage() {
		Phone phone = new Phone();
		phone.launch(LevelEstimateListActivity.class, null); // nobody logged in
		// With no login, the list screen shows the server's refusal as a toast.
		assertTrue(phone.toasted("请先登录"));
		phone.idle();
	}

	@Test
	public void j33PayForALevelEstimate() throws Exception {
		Phone phone = home(true);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXonline");
		assertTrue(phone.until(() -> phone.count("rlst_levelestimate") > 2, 5000));
		// Taps the pay button inside row 1, the unpaid estimate.
		phone.tapInRow("rlst_levelestimate", 1, "btn_pay_submit");
		assertTrue(phone.until(() -> phone.top() instanceof OrderPay_Activity, 5000));
		// The order number is read from the intent extra. The checks below find it both on screen
		// and in the server's unpaid order list.
		String orderNo = phone.top().getIntent().getStringExtra("OrderNo");
		assertTrue(phone.screen(), phone.screen().contains("tv_orderpay_amount TextView \"99.0元\""));
		assertTrue(phone.screen().contains("\"" + orderNo + "\""));
		// post queries the server directly, and StateID 0 selects the unpaid orders, so the order
		// must be recorded before any payment.
		String unpaid = post("Order.ashx?method=list", "LoginID", "13800000001", "StateID", "0");
		assertTrue(unpaid, unpaid.contains(orderNo) && unpaid.contains("等级评定"));
	}

	@Test
	public void j34StartALevelEstimate() {
		Phone phone = home(true);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXonline");
		assertTrue(phone.until(() -> phone.count("rlst_levelestimate") > 2, 5000));
		phone.tap("title_right_addRemind");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("title_text TextView \"等级评定\""));
		// A new estimate shows no 完成 text anywhere on screen.
		assertFalse(screen, screen.contains("完成"));
		// The picture grid starts with a single tile, the add tile.
		assertEquals(1, phone.count("ngv_01"));

		// Area (M2): the picked district shows.
		phone.tap("re_itemQY");
		assertTrue(phone.top() instanceof AreaLoc_Chose_Activity);
		// rowWith finds the city by its text, so the test does not depend on the list's order.
		phone.item("lv_select_city", rowWith(phone, "lv_select_city", "深圳市"), false);
		assertTrue(phone.top() instanceof CityList_Chose_Activity);
		phone.item("lv_mycitylist", rowWith(phone, "lv_mycitylist", "南山区"), false);
		assertTrue(phone.top() instanceof LevelEstimateDetailsActivity);
		assertEquals("南山区", phone.text("tv_area"));

		// Choose two pictures for the medical record.
		phone.tapInRow("ngv_01", 0, "img_choiseimg_item");
		phone.tap("btn_dialog_choosephoto");
		assertTrue(phone.top() instanceof ChoisePicActivity);
		// The picker is asked for at most 4 pictures, the cap checked in the next test.
		assertEquals("4", phone.top().getIntent().getStringExtra("num"));
		// The picker's answer is set on the top activity, which is then finished, and settle
		// delivers the result back to the details screen.
		phone.top().setResult(Activity.RESULT_OK, new Intent().putExtra("selected", true).putExtra("selectedimages", "/sdcard/DCIM/a.jpg,/sdcard/DCIM/b.jpg"));
		phone.top().finish();
		phone.settle();
		// Two chosen paths plus the add tile make 3 tiles.
		assertEquals(3, phone.count("ngv_01"));

		// Take a photo for the CT or X-ray.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		phone.tapInRow("ngv_02", 0, "img_choiseimg_item");
		phone.tap("btn_dialog_takephoto");
		Intent camera = phone.external.get(phone.external.size() - 1);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera intent comes back with RESULT_OK and no data, and the grid grows from 1 tile
		// to 2.
		shadowOf(phone.top()).receiveResult(camera, Activity.RESULT_OK, null);
		phone.settle();
		assertEquals(2, phone.count("ngv_02"));

		// A tile opens the pictures of its grid; the cancel button drops a local one.
		phone.tapInRow("ngv_01", 1, "img_choiseimg_item");
		assertTrue(phone.top() instanceof ImagePagerActivity);
		assertEquals("file:///sdcard/DCIM/a.jpg,file:///sdcard/DCIM/b.jpg", phone.top().getIntent().getStringExtra("ALL_IMAGE"));
		assertEquals(1, phone.top().getIntent().getIntExtra("IMAGE_POSITION", -1));
		phone.back();
		// Cancelling a local picture removes it, taking the count from 3 to 2.
		phone.tapInRow("ngv_01", 0, "btn_item_imgcancel");
		assertEquals(2, phone.count("ngv_01"));
	}

	@Test
	public void estimatePicturesAreCappedAndServerPicturesStay() {
		Phone phone = home(true);
		phone.tap("ll_lelvel");
		phone.tap("grade_ZXonline");
		assertTrue(phone.until(() -> phone.count("rlst_levelestimate") > 2, 5000));
		// An assessed estimate is view only.
		phone.item("rlst_levelestimate", 2, false);
		assertEquals(1, phone.count("ngv_01"));
		phone.tapInRow("ngv_03", 0, "img_choiseimg_item");
		assertEquals(Constants.weburl + "img/jcbg.png", phone.top().getIntent().getStringExtra("ALL_IMAGE"));
		phone.back();
		phone.back();
		// An unpaid one is editable; its server pictures cannot be removed, and four is the limit.
		phone.item("rlst_levelestimate", 1, false);
		// Row 1 opens with 3 tiles. Cancelling its server picture at tile 0 leaves the count at 3.
		assertEquals(3, phone.count("ngv_01"));
		phone.tapInRow("ngv_01", 0, "btn_item_imgcancel");
		assertEquals(3, phone.count("ngv_01"));
		phone.tapInRow("ngv_01", 2, "img_choiseimg_item");
		phone.tap("btn_dialog_choosephoto");
		phone.top().setResult(Activity.RESULT_OK, new Intent().putExtra("selected", true).putExtra("selectedimages", "/sdcard/DCIM/c.jpg,/sdcard/DCIM/d.jpg"));
		phone.top().finish();
		phone.settle();
		// Two more local pictures make four pictures plus the add tile, so tapping tile 4 is
		// refused with a toast and no dialog opens.
		assertEquals(5, phone.count("ngv_01"));
		phone.tapInRow("ngv_01", 4, "img_choiseimg_item");
		assertEquals("最多只能上传4张图片", toast());
		assertNull(Phone.dialog());
	}

	@Test
	public void j35MyCalculationRecords() {
		Phone phone = home(true);
		phone.tap("radio_5");
		phone.tap("ll_countRecords");
		assertTrue(phone.top() instanceof MyRecord_List_Activity);
		// Waits for exactly one calculation record to load.
		assertTrue(phone.until(() -> phone.count("lv_mylawer_activity") == 1, 5000));
		assertTrue(phone.screen(), phone.screen().contains("title_text TextView \"计算记录\""));
		assertTrue(phone.screen(), phone.screen().contains("row 0: 七级伤残赔偿测算"));

		phone.item("lv_mylawer_activity", 0, false);
		assertTrue(phone.top() instanceof RegionalCount_Activity);
		// 咨询 in its menu calls the platform (J31).
		phone.tap("title_right_btn3");
		// Popup row 0 is the consult entry, and its dial number differs from the grading screen's.
		phone.item("popup_item_list", 0, false);
		Intent call = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01234567890", call.getDataString());
		phone.back();

		// A second screen still holds the record after the first deletes it.
		Phone stale = new Phone();
		stale.launch(MyRecord_List_Activity.class, null);
		assertTrue(stale.until(() -> stale.count("lv_mylawer_activity") == 1, 5000));

		// A long-press followed by choice 0 deletes the record on the server, and the list
		// empties.
		phone.item("lv_mylawer_activity", 0, true);
		assertEquals("删除选中", shadowOf((AlertDialog) Phone.dialog()).getTitle());
		phone.choose(0);
		assertTrue(phone.toasted("删除成功"));
		assertTrue(phone.until(() -> phone.count("lv_mylawer_activity") == 0, 5000));

		// The stale screen still lists the deleted row, so deleting it a second time gets the
		// server's failure.
		stale.item("lv_mylawer_activity", 0, true);
		stale.choose(0);
		assertTrue(stale.toasted("删除失败"));
	}

	@Test
	public void recordsTheServerRefusesOrCannotReadSayTheRequestFailed() {
		Phone phone = new Phone();
		phone.launch(MyRecord_List_Activity.class, null); // nobody logged in: the server answers 请先登录
		assertTrue(phone.toasted("请求出错请稍后再试!"));
		phone.idle();
		Constants.weburl += "x.html?"; // the request gets a web page back, as behind a Wi-Fi login page
		phone.launch(MyRecord_List_Activity.class, null);
		assertTrue(phone.toasted("请求出错请稍后再试!"));
		phone.idle();
	}

	@Test
	public void recordsNeedLogin() {
		Phone phone = home(false);
		phone.tap("radio_5");
		phone.tap("ll_countRecords");
		// The login check comes before navigation, so the records list never opens.
		assertEquals("未登录", toast());
		assertFalse(phone.top() instanceof MyRecord_List_Activity);
	}

	@Test
	public void j36BuyCalculationCredits() throws Exception {
		Phone phone = home(true);
		phone.tap("title_leftbuy");
		assertTrue(phone.top() instanceof BuyCalActivity);
		// At least three products must load before the 30-credit row is looked up.
		assertTrue(phone.until(() -> phone.count("lv_calproduct") >= 3, 5000));
		String screen = phone.screen();
		assertTrue(screen, screen.contains("title_text TextView \"购买计算次数\""));
		assertTrue(screen, screen.contains("10次计算"));

		phone.tapInRow("lv_calproduct", rowWith(phone, "lv_calproduct", "30次计算"), "btn_buy_submit");
		assertTrue(phone.until(() -> phone.top() instanceof BuyCalActivity2, 5000));
		// Opening the order screen finishes BuyCalActivity, so no stack entry holds it.
		assertTrue(phone.stack.stream().noneMatch(s -> s.activity instanceof BuyCalActivity));
		assertTrue(phone.screen(), phone.screen().contains("tv_amount TextView \"25.0元\""));
		String orderNo = phone.top().getIntent().getStringExtra("OrderNo");

		phone.tap("btn_tel_consult_submit");
		// Paying without a payment method is refused. Once rl_alipay is chosen, the payment
		// attempt fails and the screen stays open.
		assertTrue(phone.toasted("付款方式不能为空！"));
		phone.tap("rl_alipay");
		phone.tap("btn_tel_consult_submit");
		assertTrue(phone.toasted("支付失败"));
		assertTrue(phone.top() instanceof BuyCalActivity2);
		// The order created when the product was chosen stays unpaid on the server.
		String unpaid = post("Order.ashx?method=list", "LoginID", "13800000001", "StateID", "0");
		assertTrue(unpaid, unpaid.contains(orderNo) && unpaid.contains("30次计算"));
	}

	@Test
	public void buyingCreditsLoggedOutIsRefused() {
		Phone phone = home(false);
		phone.tap("title_leftbuy");
		assertTrue(phone.until(() -> phone.count("lv_calproduct") >= 3, 5000));
		// While logged out, the product list still loads, but buying is refused and the list
		// screen stays on top.
		phone.tapInRow("lv_calproduct", 1, "btn_buy_submit");
		assertTrue(phone.toasted("请先登录"));
		assertTrue(phone.top() instanceof BuyCalActivity);
	}
}
