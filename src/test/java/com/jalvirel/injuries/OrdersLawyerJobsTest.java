/*
 * Robolectric tests drive the app's screens through the Phone helper: logging in, tapping, typing
 * and picking list items. They then check toasts, the activity on top, the text dump of the screen
 * and the intents the app sends out. The helpers mine, tap, see and products set up each test by
 * logging in as the client USER or the lawyer LAWYER and opening the right screen. They wait up to
 * five seconds for a view or text, because content may appear only after loading. Some tests swap
 * the static Constants.weburl to make requests fail, and Phone.post reads lists back to check what
 * a screen action stored.
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.Phone.post;
import static com.jalvirel.injuries.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.Billing;
import com.jalvirel.injuries.activity.LawAdd_Activity;
import com.jalvirel.injuries.activity.LawyerProductEdit_Activity;
import com.jalvirel.injuries.activity.LawyerProduct_Activity;
import com.jalvirel.injuries.activity.MyAccountActivity;
import com.jalvirel.injuries.activity.MyOrderList_Activity;
import com.jalvirel.injuries.activity.OrderPaySuccess_Activity;
import com.jalvirel.injuries.activity.OrderPay_Activity;
import com.jalvirel.injuries.activity.OutAccountActivity;
import com.jalvirel.injuries.activity.TelConsultActivity2;
import com.jalvirel.injuries.activity.TelConsultActivity3;
import com.jalvirel.injuries.activity.WebViewLawyerJoinActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J51–J61: paying, my orders, joining as a lawyer, and the lawyer's profile, products, sales, customers, account and cash-out. */
@RunWith(RobolectricTestRunner.class)
public class OrdersLawyerJobsTest {
	/**
	 * USER acts as the client who buys and pays; LAWYER owns the lawyer profile whose products are
	 * read back below with LawId L001.
	 */
	static final String USER = "13800000001", LAWYER = "13800000002";

	/**
	 * The rule built by Phone.fresh() wraps every test in this class.
	 */
	@Rule
	public final TestRule fresh = Phone.fresh();

	@After
	public void stop() {
		// Puts the Billing reply back to null, so a success reply set by payAnOrder is not seen by
		// a later test.
		Billing.answer(null);
	}

	/** Logs in through the login screen, then opens the Mine tab. */
	static Phone mine(String mobile) {
		Phone phone = new Phone();
		phone.login(mobile);
		phone.launch(MainActivity.class, null);
		// Switching tabs happens only after login, so the Mine tab shows the logged-in user's
		// entries.
		tap(phone, "radio_5");
		// Clears toasts from login and tab switching, so later toasted checks only match what the
		// test itself causes.
		ShadowToast.reset();
		return phone;
	}

	/** Taps once the view is reachable (a loading dialog may cover the screen first). */
	static void tap(Phone phone, String key) {
		// On timeout the failure message carries the key and the whole screen dump, which shows
		// what was there instead.
		assertTrue(key + "\n" + phone.screen(), phone.until(() -> phone.find(key) != null, 5000));
		phone.tap(key);
	}

	static void see(Phone phone, String text) {
		assertTrue(text + "\n" + phone.screen(), phone.until(() -> phone.screen().contains(text), 5000));
	}

	/** Binds that row of the shown list into a row view it showed before, as a list does when it reuses rows. */
	static View rebind(Phone phone, String list, int row, View old) {
		AdapterView<?> v = (AdapterView<?>) phone.view(list);
		// Passing the old row as the adapter's reuse view makes the adapter fill it in place, so
		// leftover visibility from the earlier binding shows up.
		return v.getAdapter().getView(row, old, v);
	}

	static Phone products() {
		Phone phone = mine(LAWYER);
		tap(phone, "img_header");
		tap(phone, "rl_lawyer_set");
		tap(phone, "rl_lawyer_set_service_product");
		// Waiting for the second row makes sure the list has loaded before a test taps rows by
		// position.
		see(phone, "row 2: 文书代写");
		return phone;
	}

	@Test
	public void payAnOrder() {
		Phone phone = mine(USER);
		tap(phone, "ll_myorder");
		see(phone, "202405041200000004 10.0 计算次数 待付款");
		// Row 1 is the calculation-count order, which opens the general pay screen; row 2, a
		// consult order, opens TelConsultActivity2 instead.
		phone.tapInRow("lv_myorderlist", 1, "btn_pay");
		assertTrue(phone.top() instanceof OrderPay_Activity);
		see(phone, "tv_orderpay_orderno TextView \"202405041200000004\"");
		see(phone, "tv_orderpay_amount TextView \"10.0元\"");
		tap(phone, "rl_alipay");
		// No Billing reply is set yet, so the Alipay submit fails and the pay screen stays on top.
		tap(phone, "btn_orderpay_submit");
		assertTrue(phone.toasted("支付失败"));
		assertTrue(phone.top() instanceof OrderPay_Activity);

		Billing.answer("resultStatus={9000};memo={};result={}");
		// The title's submit button takes the same pay path; with a reply of status 9000 it now
		// succeeds.
		tap(phone, "title_right_submit");
		assertTrue(phone.toasted("支付成功"));
		assertTrue(phone.top() instanceof OrderPaySuccess_Activity);
		see(phone, "title_text TextView \"订单支付\"");
		// The pay screen is finished on success, so back from the success screen lands on the
		// order list.
		assertFalse(phone.stack.stream().anyMatch(s -> s.activity instanceof OrderPay_Activity));
		phone.back();
		assertTrue(phone.top() instanceof MyOrderList_Activity);

		phone.tapInRow("lv_myorderlist", 2, "btn_pay");
		assertTrue(phone.top() instanceof TelConsultActivity2);
		see(phone, "tv_telconsult_amount TextView \"100.0元\"");
		tap(phone, "btn_tel_consult_submit");
		assertTrue(phone.toasted("付款方式不能为空！"));
		tap(phone, "chx_alipay");
		tap(phone, "btn_tel_consult_submit");
		assertTrue(phone.until(() -> phone.top() instanceof TelConsultActivity3, 5000));
		see(phone, "支付成功，律师将尽快与您联系");
	}

	@Test
	public void payWithoutAMethodOrByWeChatShowsNothingAndLeavesTheOrderUnpaid() {
		Phone phone = mine(USER);
		tap(phone, "ll_myorder");
		see(phone, "202405041200000004");
		phone.tapInRow("lv_myorderlist", 1, "btn_pay");
		// Submitting with no method chosen is tried first, then WeChat via the title button;
		// neither may toast or leave the screen.
		tap(phone, "btn_orderpay_submit");
		tap(phone, "chx_wxpay");
		tap(phone, "title_right_submit");
		// Gives any asynchronous toast time to appear before asserting there is none.
		phone.waitFor(500);
		assertNull(toast());
		assertTrue(phone.top() instanceof OrderPay_Activity);
		phone.back();
		// Refreshing from the server proves the order is still unpaid, not just unchanged on
		// screen.
		phone.pull("lv_myorderlist");
		see(phone, "202405041200000004 10.0 计算次数 待付款");
	}

	@Test
	public void myOrdersInThreeStates() {
		Phone phone = mine(USER);
		tap(phone, "ll_myorder");
		see(phone, "row 1: 订单号： 202405041200000004 10.0 计算次数 待付款 平台 2024-05-04 12:00:00 去支付");
		see(phone, "row 2: 订单号： 202405031100000001 100.0 咨询订单 待付款 李明 2024-05-03 11:00:00 去支付");
		View unpaid = Phone.row(phone.view("lv_myorderlist"), 1);
		// Tab 2 lists only paid orders and tab 3 only finished ones; each here has a single row.
		tap(phone, "rb_title_2");
		see(phone, "row 1: 订单号： 202405021000000002 100.0 咨询订单 已付款 李明 2024-05-02 10:00:00");
		// a row that showed an unpaid order, bound again (as a list reuses its rows) to a paid one
		assertEquals(View.GONE, rebind(phone, "lv_myorderlist", 1, unpaid).findViewById(Phone.id("btn_pay")).getVisibility());
		assertFalse(phone.screen().contains("row 2:"));
		tap(phone, "rb_title_3");
		see(phone, "row 1: 订单号： 202404151400000003 100.0 咨询订单 已完成 李明");
	}

	@Test
	public void applyToJoinAsALawyer() throws Exception {
		Phone phone = mine(USER);
		tap(phone, "radio_4");
		tap(phone, "title_lawAdd");
		assertTrue(phone.top() instanceof WebViewLawyerJoinActivity);
		see(phone, "title_text TextView \"律师加盟\"");
		tap(phone, "btn_guide");
		assertTrue(phone.top() instanceof LawAdd_Activity);
		see(phone, "et_law_phone TextView \"" + USER + "\"");
		tap(phone, "btn_law_send");
		assertTrue(phone.toasted("姓名不能为空"));
		phone.type("et_law_name", "赵六");
		phone.type("et_law_number", "14401201910000009");
		tap(phone, "btn_law_send");
		assertTrue(phone.toasted("服务城市不能为空"));
		tap(phone, "re_add_lawerArea");
		// City item 2 and then district item 1 give 天河区, shown in the area field.
		phone.item("lv_select_city", 2, false);
		phone.item("lv_mycitylist", 1, false);
		see(phone, "tv_lawerArea TextView \"天河区\"");
		phone.type("et_law_dis", "专注工伤 十年");

		Phone.MediaRows.files.clear();
		Phone.pictures();
		// Picker item 1 is the camera; the capture result comes back OK with no data, and the app
		// answers with a crop request.
		tap(phone, "re_take_showPhoto");
		phone.item("select_dialog_listview", 1, false);
		Intent capture = phone.external.get(phone.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(phone.top()).receiveResult(capture, Activity.RESULT_OK, null);
		phone.settle();
		assertEquals("com.android.camera.action.CROP", phone.external.get(phone.external.size() - 1).getAction());
		tap(phone, "re_take_showPhoto");
		// Picker item 0 is the gallery; a content URI comes back, leading to another crop request.
		phone.item("select_dialog_listview", 0, false);
		Intent gallery = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(phone.top()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		phone.settle();
		Intent crop = phone.external.get(phone.external.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// assertSame proves that the exact 60 by 75 bitmap from the crop result's "data" extra
		// ends up in the face view.
		Bitmap photo = Bitmap.createBitmap(60, 75, Bitmap.Config.ARGB_8888);
		shadowOf(phone.top()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		phone.settle();
		assertSame(photo, ((BitmapDrawable) ((ImageView) phone.find("face")).getDrawable()).getBitmap());

		String weburl = Constants.weburl;
		// Port 1 on the local host refuses the connection, so the submit shows the request-error
		// toast.
		Constants.weburl = "http://127.0.0.1:1/api24/";
		tap(phone, "btn_law_send");
		assertTrue(phone.toasted("请求出错，请稍后再试!"));
		// Lets the failed request finish before the real URL is restored, so it cannot run against
		// it.
		phone.idle();
		Constants.weburl = weburl;
		tap(phone, "btn_law_send");
		assertTrue(phone.toasted("律师申请加盟成功，请付款"));
		assertTrue(phone.top() instanceof OrderPay_Activity);
		see(phone, "tv_orderpay_amount TextView \"300.0元\"");
		// A successful application finishes the form and opens payment for 300.0.
		assertFalse(phone.stack.stream().anyMatch(s -> s.activity instanceof LawAdd_Activity));
		// The uploaded photo must now be served under upload/lawyer/ with the mobile number as its
		// file name.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.weburl + "upload/lawyer/" + USER + ".jpg").openConnection();
		assertEquals(200, c.getResponseCode());

		phone.back();
		tap(phone, "btn_guide");
		phone.type("et_law_name", "赵六");
		phone.type("et_law_number", "14401201910000009");
		phone.type("et_law_dis", "再次申请");
		tap(phone, "btn_law_send");
		// A second application from the same mobile is refused, and the form stays open.
		assertTrue(phone.toasted("已提交加盟申请"));
		assertTrue(phone.top() instanceof LawAdd_Activity);
	}

	@Test
	public void editMyLawyerProfile() {
		Phone phone = mine(LAWYER);
		tap(phone, "img_header");
		tap(phone, "rl_lawyer_set");
		see(phone, "title_text TextView \"律师信息管理\"");
		see(phone, "et_lawyer_set_workaddress EditText \"广东天河律师事务所\"");
		see(phone, "tv_lawyer_set_checktime TextView \"2024-01-01-2026-12-31\"");
		phone.type("et_lawyer_set_motto", "依法 维权");
		phone.type("et_lawyer_set_goodfield", "工伤认定、职业病");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("更新律师信息成功！"));
		tap(phone, "title_leftback");
		tap(phone, "rl_lawyer_set");
		// Reopening the settings screen shows the saved motto and field, spaces and the Chinese
		// comma kept.
		see(phone, "et_lawyer_set_motto EditText \"依法 维权\"");
		see(phone, "et_lawyer_set_goodfield EditText \"工伤认定、职业病\"");
	}

	@Test
	public void listMyServiceProducts() {
		Phone phone = products();
		see(phone, "title_text TextView \"服务产品列表\"");
		see(phone, "row 1: 电话咨询 100.0元 咨询服务 已上架");
		see(phone, "row 2: 文书代写 200.0元 普通服务 已下架");
		phone.item("lv_sellawyerproduct", 2, false);
		assertTrue(phone.top() instanceof LawyerProductEdit_Activity);
		see(phone, "et_lawyerproductedit_name EditText \"文书代写\"");
		phone.back();
		tap(phone, "title_right_addRemind");
		assertTrue(phone.top() instanceof LawyerProductEdit_Activity);
		see(phone, "title_text TextView \"服务产品信息\"");
		// The add button opens the edit screen with an empty name, unlike tapping a row, which
		// fills it.
		assertEquals("", ((EditText) phone.find("et_lawyerproductedit_name")).getText().toString());
	}

	@Test
	public void aProductListTheServerRefusesOrGarblesSaysSo() {
		Phone phone = products();
		String weburl = Constants.weburl;
		// Appending a query start makes whatever path the app adds become the x value: first an
		// unknown method, then a plain HTML page. Both end in the same backend-error toast.
		Constants.weburl = weburl + "Product.ashx?method=none&x=";
		phone.pull("lv_sellawyerproduct");
		assertTrue(phone.toasted("调用后台出错，请稍后再试!"));
		phone.idle();
		Constants.weburl = weburl + "a.html?x=";
		phone.pull("lv_sellawyerproduct");
		assertTrue(phone.toasted("调用后台出错，请稍后再试!"));
		phone.idle();
	}

	@Test
	public void addAndEditAServiceProduct() throws Exception {
		Phone phone = products();
		tap(phone, "title_right_addRemind");
		// The name holds a newline, and the content holds an ampersand and a hash, to check they
		// survive the round trip.
		phone.type("et_lawyerproductedit_name", "工伤 认定\n代理");
		phone.type("et_lawyerproductedit_fee", "500");
		phone.type("et_lawyerproductedit_content", "全程 代理 & 出庭 #1");
		tap(phone, "img_is_consult");
		tap(phone, "img_product");
		see(phone, "row 2:");
		// Gallery item 2 selects p2.jpg, which the stored product's ProductImg must hold.
		phone.item("gv_productimg_item", 2, false);
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("新增产品信息成功！"));
		assertTrue(phone.top() instanceof LawyerProduct_Activity);
		phone.pull("lv_sellawyerproduct");
		// New products start not on the shelf; the list shows the newline as a space, while the
		// edit field below keeps it.
		see(phone, "row 3: 工伤 认定 代理 500.0元 咨询服务 未上架");
		// The response carries JSON inside a string, hence the escaped quotes in the expected
		// text.
		assertTrue(post("Product.ashx?method=list&LawId=L001").contains("\\\"ProductImg\\\":\\\"p2.jpg\\\""));

		phone.item("lv_sellawyerproduct", 3, false);
		see(phone, "et_lawyerproductedit_name EditText \"工伤 认定\\n代理\"");
		see(phone, "et_lawyerproductedit_content EditText \"全程 代理 & 出庭 #1\"");
		// Only the fee changes, from 500 to 450.5; the row keeps its name, type and state.
		phone.type("et_lawyerproductedit_fee", "450.5");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("更新产品信息成功！"));
		phone.pull("lv_sellawyerproduct");
		see(phone, "row 3: 工伤 认定 代理 450.5元 咨询服务 未上架");
	}

	@Test
	public void putAProductOnAndOffTheShelf() {
		Phone phone = products();
		phone.item("lv_sellawyerproduct", 2, false);
		tap(phone, "title_right_btn3");
		// Popup item 0 puts on the shelf, item 1 takes off, and item 2 closes the popup with no
		// change.
		phone.item("popup_item_list", 0, false);
		assertTrue(phone.toasted("上架成功！"));
		assertTrue(phone.top() instanceof LawyerProduct_Activity);
		phone.item("lv_sellawyerproduct", 1, false);
		tap(phone, "title_right_btn3");
		phone.item("popup_item_list", 2, false);
		assertTrue(phone.find("popup_item_list") == null);
		tap(phone, "title_right_btn3");
		phone.item("popup_item_list", 1, false);
		assertTrue(phone.toasted("下架成功！"));
		phone.pull("lv_sellawyerproduct");
		see(phone, "row 1: 电话咨询 100.0元 咨询服务 已下架");
		// The two seeded products have swapped states after both actions.
		see(phone, "row 2: 文书代写 200.0元 普通服务 已上架");
	}

	@Test
	public void productRulesOfTheServer() throws Exception {
		Phone phone = products();
		tap(phone, "title_right_addRemind");
		tap(phone, "title_right_btn3");
		phone.item("popup_item_list", 0, false);
		// An unsaved product cannot be shelved.
		assertTrue(phone.toasted("请先保存产品"));
		phone.type("et_lawyerproductedit_fee", "100");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("产品名称不能为空"));
		phone.type("et_lawyerproductedit_name", "加急咨询");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("新增产品信息成功！"));
		String list = post("Product.ashx?method=list&LawId=L001");
		assertTrue(list, list.contains("\\\"ProductName\\\":\\\"加急咨询\\\""));
		// Without a type toggle or image pick, the product is stored as type 0 (普通服务) with image
		// product.jpg and the typed price 100.0.
		assertTrue(list, list.contains("\\\"TypeID\\\":0,\\\"TypeName\\\":\\\"普通服务\\\",\\\"ProductPrice\\\":100.0,\\\"ProductImg\\\":\\\"product.jpg\\\""));
	}

	@Test
	public void mySalesOrdersAndFinishingOne() throws Exception {
		Phone phone = mine(LAWYER);
		tap(phone, "ll_mysalesorder");
		see(phone, "row 1: 订单号： 202405021000000002 100.0 咨询订单 已付款 张三 2024-05-02 10:00:00 完成订单");
		View finishable = Phone.row(phone.view("lv_myorderlist"), 1);
		phone.tapInRow("lv_myorderlist", 1, "btn_finish");
		assertTrue(phone.toasted("订单完成成功"));
		// The finished order leaves the paid tab at once, without a manual refresh.
		assertTrue(phone.until(() -> !phone.screen().contains("row 1:"), 5000));
		tap(phone, "rb_title_3");
		see(phone, "row 1: 订单号： 202405021000000002 100.0 咨询订单 已完成 张三");
		see(phone, "row 2: 订单号： 202404151400000003");
		// a row that showed the finish button, bound again (as a list reuses its rows) to a finished order
		assertEquals(View.GONE, rebind(phone, "lv_myorderlist", 1, finishable).findViewById(Phone.id("btn_finish")).getVisibility());
		// The buyer's order list for state 2 must now hold the same order number.
		String buyer = post("Order.ashx?method=list&LoginID=" + USER + "&StateID=2");
		assertTrue(buyer, buyer.contains("202405021000000002"));
	}

	@Test
	public void myPotentialCustomers() {
		Phone phone = mine(LAWYER);
		tap(phone, "ll_mymaycustomer");
		see(phone, "row 1: 工伤计算：7级伤残，合计492000.00元 13800000001 2024-05-20 09:30:00");
		tap(phone, "rb_title_3");
		see(phone, "row 1: 我在上班途中摔伤了，算工伤吗？ 13800000001");
		phone.tapInRow("lv_myorderlist", 1, "btn_tel");
		Intent call = phone.external.get(phone.external.size() - 1);
		// The phone button starts a direct call to the customer's number, USER.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + USER, call.getDataString());
	}

	@Test
	public void myAccountAndItsMovements() {
		Phone phone = mine(LAWYER);
		tap(phone, "ll_myaccount");
		see(phone, "title_text TextView \"我的账号\"");
		// Balance 50.0 goes with 20.0 in pending cash-out requests, 30.0 already paid out and
		// 100.0 earned.
		see(phone, "tv_balance TextView \"50.0\"");
		see(phone, "tv_outrecord_total TextView \"20.0元\"");
		see(phone, "tv_out_total TextView \"30.0元\"");
		see(phone, "tv_cost_total TextView \"100.0元\"");
		tap(phone, "rl_outrecord");
		see(phone, "title_text TextView \"提现申请记录\"");
		see(phone, "row 1: 提现申请 20.0元 未审核 银行卡末尾4位:0001 2024-05-05 09:00:00");
		see(phone, "row 2: 提现申请 30.0元 已审核");
		phone.back();
		tap(phone, "rl_totalout");
		see(phone, "title_text TextView \"成功提现记录\"");
		see(phone, "row 1: 提现 30.0元 已审核");
		phone.back();
		tap(phone, "rl_totalcost");
		see(phone, "title_text TextView \"账户收入流水\"");
		see(phone, "row 1: 咨询收入 100.0元 已审核 订单号末尾4位:0003 2024-04-16 10:00:00");
	}

	@Test
	public void applyForACashOut() {
		Phone phone = mine(LAWYER);
		tap(phone, "ll_myaccount");
		tap(phone, "btnSubmit");
		assertTrue(phone.top() instanceof OutAccountActivity);
		see(phone, "title_text TextView \"提现申请\"");
		see(phone, "tv_balance TextView \"50.0元\"");
		phone.type("et_out_amount", "0.5");
		tap(phone, "btnSubmit");
		// The minimum-amount check runs before the card fields, which are still empty here.
		assertTrue(phone.toasted("提现金额不满 1 元不能提现！"));
		phone.type("et_out_amount", "60");
		phone.type("et_cardno", "6222020000000000002");
		phone.type("et_bank", "中国银行");
		phone.type("et_card_name", "李明");
		tap(phone, "btnSubmit");
		// 60 passes the form checks but exceeds the 50 balance, so the server refuses it with a 失败
		// prefix.
		assertTrue(phone.toasted("失败：提现金额超过可用余额"));
		phone.type("et_out_amount", "12.5");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("提现申请已提交成功，请等待平台确认！"));
		assertTrue(phone.top() instanceof MyAccountActivity);
		phone.back();
		tap(phone, "ll_myaccount");
		// 50 − 12.5 leaves 37.5, and the pending requests grow from 20 to 32.5.
		see(phone, "tv_balance TextView \"37.5\"");
		see(phone, "tv_outrecord_total TextView \"32.5元\"");
	}

	@Test
	public void cashOutFormChecksAndAnEmptyAccount() {
		Phone phone = mine(LAWYER);
		tap(phone, "ll_myaccount");
		tap(phone, "btnSubmit");
		// The second tap submits the cash-out form with every field empty; the checks then run in
		// order: amount present, a number with at most two decimals, card number, bank, name.
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("提现金额不能为空！"));
		phone.type("et_out_amount", "abc");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("提现金额只能输入最多两位小数的数字！"));
		phone.type("et_out_amount", "50");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("卡号不能为空！"));
		phone.type("et_cardno", "6222020000000000002");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("发卡银行不能为空！"));
		phone.type("et_bank", "中国银行");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("姓名不能为空！"));
		phone.type("et_card_name", "李明");
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("提现申请已提交成功，请等待平台确认！"));
		phone.back();
		tap(phone, "ll_myaccount");
		see(phone, "tv_balance TextView \"0.0\"");
		// With the whole 50 withdrawn, the account screen refuses to open the form and stays on
		// top.
		tap(phone, "btnSubmit");
		assertTrue(phone.toasted("账户不满 1 元不能提现！"));
		assertTrue(phone.top() instanceof MyAccountActivity);
	}
}
