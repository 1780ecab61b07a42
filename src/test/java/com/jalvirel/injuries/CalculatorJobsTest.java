/*
 * Drives the calculator screens end to end through Phone, with the fresh rule applied around each
 * test. Helpers build shared starting points: pickArea opens a picker and taps a city row and then
 * a district row, form() logs in and fills the quick estimate, and result() sends it and waits for
 * RegionalCount_Activity. Expected amounts are worked out in the test from the seeded constants
 * with wage() and f2. A change to the seed figures or to the app's formulas therefore shows up as
 * a mismatch in the screen text. Most tests also check the remaining-count line, which drops by
 * one for each send.
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.Phone.sp;
import static com.jalvirel.injuries.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirel.injuries.activity.CityList_Chose_Activity;
import com.jalvirel.injuries.activity.Debug_Activity;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.MyRecord_List_Activity;
import com.jalvirel.injuries.activity.RegionalCount_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J20–J28: area picker, quick and detailed calculation, pickers, the result screen and its actions. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobsTest {
	// Seeded figures (stubs/server/seed.json): 天河区 440106 has its own; 北京 districts fall back to 110000;
	// 南京 has none and falls back to the national default "0". I = national yearly income.
	static final double TIANHE_A = 12000, TIANHE_F = 100, BEIJING_A = 11800, NATIONAL_A = 9000, INCOME = 39218;

	@Rule
	public final TestRule fresh = Phone.fresh();

	static String f2(double d) {
		// Locale.ROOT keeps the decimal point a dot in any default locale, matching the app's
		// text, e.g. 56000 becomes "56000.00".
		return String.format(Locale.ROOT, "%.2f", d);
	}

	/** 条例 第六十四条: the wage base is the salary held within 60 %–300 % of the area's average wage. */
	static double wage(double salary, double avg) {
		// Clamps the salary to the band; with TIANHE_A = 12000, 5000 rises to 7200, 8000 stays
		// 8000, and 40000 falls to 36000.
		return Math.min(Math.max(salary, 0.6 * avg), 3 * avg);
	}

	/** Taps and waits for the next toast to read the text given. */
	static boolean tapToToast(Phone p, String key, String text) {
		// Clearing earlier toasts first means an old toast with the same text cannot satisfy the
		// wait.
		ShadowToast.reset();
		p.tap(key);
		return p.toasted(text);
	}

	static void pickArea(Phone p, String opener, int cityRow, int districtRow) {
		assertTrue(p.tap(opener));
		assertTrue(p.item("lv_select_city", cityRow, false));
		assertTrue(p.item("lv_mycitylist", districtRow, false));
	}

	static void waitForResult(Phone p) {
		// The result screen comes after a server reply, so the test polls for up to 5 s instead of
		// checking once.
		assertTrue(p.until(() -> p.top() instanceof RegionalCount_Activity, 5000));
	}

	/** Logged in, 天河区, 十级, 男, 30, 8000: the estimate form filled in, not yet sent. */
	static Phone form() {
		Phone p = new Phone();
		p.login("13800000001");
		p.launch(MainActivity.class, null);
		// City row 2 and district row 1 give 天河区, as the quick estimate test asserts after the
		// same pick.
		pickArea(p, "re_itemQY", 2, 1);
		p.type("et_age1", "30");
		p.type("et_YGZ1", "8000");
		return p;
	}

	/** The result screen of form(), which the J24–J28 tests start from. */
	static Phone result() {
		Phone p = form();
		// With level left at its default, this is the 十级 estimate whose total of 116000.00 the
		// result tests rely on.
		p.tap("btn_count");
		waitForResult(p);
		return p;
	}

	@Test
	public void areaPickerListsCitiesByPinyinFiltersAndReturnsTheWholeCityOrTheBoundArea() {
		Phone p = new Phone();
		p.launch(MainActivity.class, null);
		p.tap("title_loc");
		String list = p.screen();
		// After the 当前定位 row, cities are grouped by pinyin initial, and only the first row of a
		// group shows the letter; 苏州市 follows 深圳市 under S.
		assertTrue(list, list.contains("row 0: 当前定位\n    row 1: B 北京市\n    row 2: G 广州市\n    row 3: N 南京市\n    row 4: S 深圳市\n    row 5: 苏州市\n"));
		// Nothing bound yet: row 0 has no area and a tap keeps the picker open.
		p.item("lv_select_city", 0, false);
		assertTrue(p.find("lv_select_city") != null);

		// Touch the middle of "S", cell 19 of the bar's 27 ("#", A–Z): the list jumps to 深圳市.
		View bar = p.find("rightbar");
		// The middle of cell 19 is 19.5/27 of the height; RightBar truncates it back to index 19,
		// which is "S" because "#" is 0 and "A" is 1.
		float s = bar.getHeight() * 19.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, s, 0));
		p.settle();
		assertEquals("S", p.text("dialog"));
		// 深圳市 is list row 4, the first S row, so the jump selects it.
		assertEquals(4, ((ListView) p.find("lv_select_city")).getSelectedItemPosition());
		// The UP resets the bar and hides the dialog so that later steps see no highlight.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, s, 0));

		// The filter matches Chinese characters and pinyin alike; "xyz" matches nothing and leaves
		// no rows at all.
		p.type("et_clearEdit", "南");
		assertTrue(p.screen().contains("row 0: N 南京市\n  rightbar"));
		p.type("et_clearEdit", "xyz");
		assertFalse(p.screen().contains("row 0"));
		p.type("et_clearEdit", "suzhou");
		assertTrue(p.screen().contains("row 0: S 苏州市\n  rightbar"));
		p.item("lv_select_city", 0, false);
		assertTrue(p.top() instanceof CityList_Chose_Activity);
		assertTrue(p.screen().contains("row 0: 全市\n    row 1: 姑苏区\n"));
		p.item("lv_mycitylist", 0, false);
		assertTrue(p.top() instanceof MainActivity);
		assertEquals("苏州市", p.text("title_area"));
		assertEquals("苏州市", p.text("tv_area_estimate"));
		// The pick is stored in shared preferences, and the picker's row 0 then shows it.
		assertEquals("320500", sp().getString("BindAreaID", ""));

		p.tap("title_loc");
		// Once an area is bound, row 0 names it, and a tap there returns to MainActivity instead
		// of keeping the picker open.
		assertTrue(p.screen().contains("row 0: 当前定位 苏州市\n"));
		p.item("lv_select_city", 0, false);
		assertTrue(p.top() instanceof MainActivity);
		assertEquals("苏州市", p.text("title_area"));
	}

	@Test
	@Config(shadows = Phone.Places.class)
	public void relocatingBindsTheDistrictFoundAndStaysInThePicker() {
		Phone p = new Phone();
		p.launch(MainActivity.class, null);
		p.tap("title_loc");
		Phone.locate("广东省", "深圳市", "南山区");
		p.tap("重新定位");
		// Relocation answers asynchronously, so the row is polled for up to 3 s.
		assertTrue(p.until(() -> p.screen().contains("row 0: 当前定位 南山区\n"), 3000));
		assertTrue(p.find("lv_select_city") != null);
		// The found district is bound at once, before any row is tapped.
		assertEquals("440305", sp().getString("BindAreaID", ""));
		p.item("lv_select_city", 0, false);
		assertEquals("南山区", p.text("title_area"));
	}

	@Test
	public void quickEstimateShowsTheAmountsTheServerComputesAndKeepsTheForm() {
		Phone p = new Phone();
		p.launch(MainActivity.class, null);
		p.tap("btn_count");
		// Without a login, btn_count opens LoginActivity, and logging in returns to the same form.
		assertTrue(p.top() instanceof LoginActivity);
		p.login("13800000001");
		assertTrue(p.top() instanceof MainActivity);

		pickArea(p, "re_itemQY", 2, 1);
		assertEquals("天河区", p.text("tv_area_estimate"));
		assertEquals("天河区", p.text("title_area"));
		p.tap("re_itemGSDJ");
		p.item("lv_choiseLev", 6, false);
		assertEquals("七级", p.text("tv_levelGS"));
		p.tap("re_estimate_itemSEX");
		p.item("select_dialog_listview", 1, false);
		assertEquals("女", p.text("tv_estimate_sex"));
		p.type("et_age1", "47");
		p.type("et_YGZ1", "5000");
		p.type("et_estimate_liu", "15");
		p.tap("btn_count");
		waitForResult(p);

		// Level 7, left work (quick estimate), woman of 47: 3 years to 50, so the employment grant is 3/5.
		double w = wage(5000, TIANHE_A), grant = w * 13, med = TIANHE_A * 6, emp = TIANHE_A * 25 * 3 / 5, stop = 5000 * 15 / 30.0;
		String screen = p.screen();
		assertTrue(screen, screen.contains("row 1: 一次性伤残补助金: " + f2(grant) + "\n    row 2: 一次性工伤医疗补助金: " + f2(med)
				+ "\n    row 3: 一次性伤残就业补助金: " + f2(emp) + "\n    row 4: 停工留薪期工资: " + f2(stop) + "\n"));
		assertEquals(f2(grant + med + emp + stop), p.text("tv_count_regional"));
		// Each send uses one calculation, so the count reads 19 here and 18 after the second send
		// below.
		assertEquals("剩余计算次数： 19 次", p.text("tv_regionalcount"));

		// Back home, leave the calculator tab and come back: the form is prefilled and both sub-tabs still work.
		p.back();
		// Leaving for another main tab and coming back checks that the form fields and chosen
		// level and area are still shown.
		p.tap("radio_2");
		// The law tab's spinner holds the screen until its list has loaded.
		assertTrue(p.until(() -> p.find("radio_1") != null, 5000));
		p.tap("radio_1");
		assertEquals("47", p.text("et_age1"));
		assertEquals("5000", p.text("et_YGZ1"));
		assertEquals("15", p.text("et_estimate_liu"));
		assertEquals("七级", p.text("tv_levelGS"));
		assertEquals("天河区", p.text("tv_area_estimate"));
		p.tap("ll_regional");
		assertEquals("七级", p.text("tv_GSlevel"));
		p.tap("ll_estimate");
		p.tap("btn_count");
		waitForResult(p);
		assertEquals("剩余计算次数： 18 次", p.text("tv_regionalcount"));
	}

	@Test
	public void leftCalculatorScreensStopPollingForTheAreaAndComingBackShowsOnlyTheFirstTab() {
		Phone p = new Phone();
		p.launch(MainActivity.class, null);
		FragmentManager fm = ((FragmentActivity) p.top()).getSupportFragmentManager();
		TextView title = (TextView) p.find("title_area"), estimateArea = (TextView) p.find("tv_area_estimate");
		assertEquals("请选择地区", estimateArea.getText().toString());
		p.tap("ll_regional");
		Fragment regional = fm.findFragmentById(R.id.fragment_container);
		p.tap("radio_2");
		// Written straight to preferences, as a bind from elsewhere would be; the 3 s wait gives
		// any polling time to run.
		sp().edit().putString("BindAreaID", "440106").putString("BindAreaName", "天河区").commit();
		p.waitFor(3000);
		// Neither the left estimate tab nor the left calculator still writes into its old view.
		assertEquals("", title.getText().toString());
		assertEquals("请选择地区", estimateArea.getText().toString());

		p.tap("radio_1");
		assertEquals("天河区", p.text("title_area"));
		assertEquals("天河区", p.text("tv_area_estimate"));
		assertFalse(regional.isAdded());
	}

	@Test
	public void anEstimateAnsweredAfterItsTabWasLeftOpensAndToastsNothing() throws Exception {
		Phone p = form();
		List<Throwable> crashes = new ArrayList<>();
		// Uncaught exceptions on any thread are collected instead of ending the run, and the list
		// must be empty at the end.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// One success reply and one refusal with a message; both must be ignored once the estimate
		// tab is gone.
		String[] replies = { "{\"Code\":\"0\",\"Message\":\"\",\"DetailMessage\":\"\",\"XmlData\":\"[]\",\"Mac\":\"1\",\"JsonData\":\"\"}",
				"{\"Code\":\"1\",\"Message\":\"次数已用完\",\"DetailMessage\":\"\",\"XmlData\":\"\",\"Mac\":\"\",\"JsonData\":\"\"}" };
		try {
			for (String reply : replies) {
				CountDownLatch go = new CountDownLatch(1);
				// Points the app at the URL Phone.answering returns for this reply and latch.
				Constants.weburl = Phone.answering(reply, go);
				p.tap("ll_estimate");
				p.tap("btn_count");
				p.back(); // the spinner
				p.tap("ll_regional");
				ShadowToast.reset();
				// Released only after the switch to the regional tab, so the reply arrives after
				// the estimate tab has been left.
				go.countDown();
				p.waitFor(1000);
				assertTrue(p.top() instanceof MainActivity);
				// Neither reply may open the result screen or show a toast.
				assertNull(toast());
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void tappingTheShowingSubTabKeepsItsForm() {
		Phone p = new Phone();
		p.launch(MainActivity.class, null);
		p.tap("ll_estimate");
		assertTrue(p.find("btn_count") != null);
		p.tap("ll_regional");
		p.tap("ll_regional");
		assertTrue(p.find("btn_newCount") != null);
		p.tap("ll_lelvel");
		p.tap("ll_lelvel");
		assertTrue(p.find("grade_reHurtLevel") != null);
		p.tap("ll_estimate");
		assertTrue(p.find("btn_count") != null);
		assertNull(p.find("btn_newCount"));
	}

	@Test
	public void detailedCalculationWeighsLeftOrInServiceAndNursing() {
		Phone p = new Phone();
		p.login("13800000001");
		p.launch(MainActivity.class, null);
		p.tap("ll_regional");
		pickArea(p, "re_itemQY_regional", 1, 1);
		assertEquals("朝阳区", p.text("tv_area_regional"));
		assertEquals("朝阳区", p.text("title_area"));
		p.tap("itemGSDJ");
		p.item("lv_choiseLev", 5, false);
		p.tap("itemHLDJ");
		p.item("lv_choiseLev", 0, false);
		assertEquals("生活完全不能自理", p.text("tv_HLlevel"));
		// 离职 is the default state and brings the itemLZRQ row; switching to 在职 below removes it.
		assertEquals("离职", p.text("tv_state"));
		assertTrue(p.find("itemLZRQ") != null);
		p.type("et_age", "45");
		p.type("et_YGZ", "9000");
		p.tap("btn_newCount");
		waitForResult(p);

		// Level 6 in 朝阳区 (figures of 110000: Med 10, Emp 16 months), man of 45; nursing level 1 = 50 % of A.
		double grant = wage(9000, BEIJING_A) * 16, nursing = BEIJING_A * 0.5;
		double med = BEIJING_A * 10, emp = BEIJING_A * 16;
		String left = p.screen();
		assertTrue(left, left.contains("row 1: 一次性伤残补助金: " + f2(grant) + "\n    row 2: 一次性工伤医疗补助金: " + f2(med)
				+ "\n    row 3: 一次性伤残就业补助金: " + f2(emp) + "\n    row 4: 生活护理费（每月）: " + f2(nursing) + "\n  btn"));
		assertEquals(f2(grant + med + emp + nursing), p.text("tv_count_regional"));

		p.back();
		p.tap("itemRYZT");
		p.item("select_dialog_listview", 0, false);
		assertEquals("在职", p.text("tv_state"));
		assertNull(p.find("itemLZRQ"));
		p.tap("btn_newCount");
		waitForResult(p);
		// In service, the medical and employment grants give way to a monthly allowance of 60 % of
		// the base: 5400, so the total is 144000 + 5400 + 5900 = 155300.00.
		double allowance = wage(9000, BEIJING_A) * 0.6;
		String inService = p.screen();
		assertTrue(inService, inService.contains("row 1: 一次性伤残补助金: " + f2(grant) + "\n    row 2: 伤残津贴（每月）: " + f2(allowance)
				+ "\n    row 3: 生活护理费（每月）: " + f2(nursing) + "\n  btn"));
		assertEquals(f2(grant + allowance + nursing), p.text("tv_count_regional"));
		// Two sends starting from 20 leave 18.
		assertEquals("剩余计算次数： 18 次", p.text("tv_regionalcount"));
	}

	@Test
	public void levelPickerShowsNursingOrDependantsAndTheDependantsReachTheResult() {
		Phone p = new Phone();
		p.login("13800000001");
		p.launch(MainActivity.class, null);
		// The sub-tabs live in the activity's fragment manager (L24): leave the calculator from 精算 and come back.
		p.tap("ll_regional");
		p.tap("radio_5");
		p.tap("radio_1");
		p.tap("ll_regional");
		pickArea(p, "re_itemQY_regional", 3, 1);
		p.tap("itemGSDJ");
		// Backing out of the level list keeps the default 十级.
		p.back();
		assertEquals("十级", p.text("tv_GSlevel"));
		assertTrue(p.tap("itemGSDJ"));
		p.item("lv_choiseLev", 2, false);
		assertEquals("三级", p.text("tv_GSlevel"));
		assertTrue(p.find("itemHLDJ") != null);
		// The dependants row appears only for 因工死亡 (row 10), and the nursing row disappears at the
		// same time.
		assertNull(p.find("re_regional_ship"));
		p.tap("itemGSDJ");
		p.item("lv_choiseLev", 10, false);
		assertEquals("因工死亡", p.text("tv_GSlevel"));
		assertNull(p.find("itemHLDJ"));

		p.tap("re_regional_ship");
		p.tap("chfx_itemPO");
		p.tap("chfx_itemMA");
		p.tap("cb_btn_sure");
		p.tap("title_right_submit");
		// Each chosen relation is followed by three spaces, and reopening the list shows exactly
		// the ticked ones.
		assertEquals("配偶   母亲   ", p.text("tv_regional_ship"));
		p.tap("re_regional_ship");
		assertTrue(p.find("img_itemPO") != null && p.find("img_itemMA") != null && p.find("img_itemFA") == null);
		p.back();
		assertEquals("配偶   母亲   ", p.text("tv_regional_ship"));

		p.type("et_age", "40");
		p.type("et_YGZ", "6000");
		p.tap("btn_newCount");
		waitForResult(p);
		// 玄武区 has no figures: national default. Spouse 40 % and mother 30 %, +10 % each as the box was ticked.
		double funeral = NATIONAL_A * 6, death = INCOME * 20, dependants = 6000 * 0.9;
		String screen = p.screen();
		assertTrue(screen, screen.contains("row 1: 丧葬补助金: " + f2(funeral) + "\n    row 2: 一次性工亡补助金: " + f2(death)
				+ "\n    row 3: 供养亲属抚恤金（每月）: " + f2(dependants) + "\n  btn"));
		assertEquals(f2(funeral + death + dependants), p.text("tv_count_regional"));
	}

	@Test
	public void resultShowsItemsWithFormulaAndLawWhichOpensInTheWebView() {
		Phone p = result();
		assertEquals("计算结果", p.text("title_text"));
		// 十级 quick estimate: 8000×7 + 12000×1 + 12000×4 = 56000 + 12000 + 48000 = 116000.00.
		assertEquals(f2(8000 * 7 + TIANHE_A * 1 + TIANHE_A * 4), p.text("tv_count_regional"));
		// Tapping group row 1 expands it into its formula and law lines, which become rows 2 and
		// 3.
		p.item("expandlist", 1, false);
		assertTrue(p.screen().contains("row 1: 一次性伤残补助金: 56000.00\n    row 2: 8000.00×7个月\n    row 3: 《工伤保险条例》第37条\n"));
		// The law line opens that article's page in WebViewActivity with flag 4, keeping the
		// result screen's title.
		p.item("expandlist", 3, false);
		assertTrue(p.top() instanceof WebViewActivity);
		Intent web = p.top().getIntent();
		assertEquals(Constants.weburl + "rule/37.html", web.getStringExtra("url"));
		assertEquals("4", web.getStringExtra("flag"));
		assertEquals("计算结果", p.text("title_text"));
		p.back();
		p.tap("title_right_btn3");
		assertTrue(p.screen().contains("row 0: 咨询\n    row 1: 转发\n    row 2: 保存\n    row 3: 返回\n"));
		// Row 3, 返回, only closes the popup and stays on the result screen.
		p.item("popup_item_list", 3, false);
		assertFalse(p.screen().contains("popup:"));
		assertTrue(p.top() instanceof RegionalCount_Activity);
	}

	@Test
	public void generatedDocumentIsDownloadedAndOpened() throws Exception {
		Phone p = result();
		// The intents the app sends out collect in p.external; the poll waits for the view intent
		// of the generated file.
		p.tap("btn_create_file");
		assertTrue(p.until(() -> !p.external.isEmpty(), 5000));
		assertTrue(toast(), toast().matches("生成成功13800000001_\\d+\\.html"));
		Intent view = p.external.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/html", view.getType());
		// substring(4) drops the four-character 生成成功 prefix, leaving the file name that must end
		// the path.
		assertTrue(view.getData().getPath().endsWith("/Injuries/" + toast().substring(4)));
		String doc = new String(Files.readAllBytes(Paths.get(view.getData().getPath())), StandardCharsets.UTF_8);
		// The saved HTML holds the same row and total as the screen.
		assertTrue(doc, doc.contains("<td>一次性伤残补助金</td><td>56000.00</td><td>8000.00×7个月</td>") && doc.contains("合计：116000.00 元"));
	}

	@Test
	public void savedResultAppearsInMyRecordsOnlyOnce() {
		// An empty title is refused, then a titled save succeeds, and a second save of the same
		// result is refused as a duplicate.
		Phone p = result();
		p.tap("title_right_btn3");
		p.item("popup_item_list", 2, false);
		p.tap("确定");
		assertEquals("请输入保存的标题", toast());
		p.tap("title_right_btn3");
		p.item("popup_item_list", 2, false);
		p.type("username_edit", "天河十级");
		assertTrue(tapToToast(p, "确定", "收藏成功"));
		p.tap("title_right_btn3");
		p.item("popup_item_list", 2, false);
		assertEquals("不能重复收藏", toast());

		p.back();
		p.tap("radio_5");
		p.tap("ll_countRecords");
		// The records list loads from the server, hence the poll for the saved title.
		assertTrue(p.until(() -> p.top() instanceof MyRecord_List_Activity && p.screen().contains("row 0: 天河十级\n"), 5000));
	}

	@Test
	public void shareSheetSendsTheAreaLevelTotalAndResultLink() {
		Phone p = result();
		p.tap("title_right_btn3");
		p.item("popup_item_list", 1, false);
		assertTrue(p.find("btn_share_msg") != null);
		p.tap("btn_share_msg");
		// The share intent is the last one sent out.
		Intent sms = p.external.get(p.external.size() - 1);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The body must match in full; dots in the base URL are escaped so that they match only
		// dots, and the GUID is any 36 lowercase hex or dash characters.
		String body = sms.getStringExtra("sms_body");
		// L27: the quick estimate passes the level as 十级, so the text reads 十级级.
		assertTrue(body, body.matches("天河区十级级工伤，工伤计算赔偿结果为：116000\\.00，查看详细信息：" + Constants.weburl.replace(".", "\\.")
				+ "mobile/calresult\\.html\\?GUID=[0-9a-f-]{36}"));
	}

	@Test
	public void wrongAverageSalaryReportChecksItsFieldsAndCloses() {
		Phone p = result();
		p.tap("btn_debug");
		assertTrue(p.top() instanceof Debug_Activity);
		assertEquals("天河区", p.text("tv_areaname"));
		assertTrue(tapToToast(p, "btnSubmit", "日期不能为空！"));
		p.tap("rl_date");
		// Accepting the picker's preset date fills tv_date in yyyy-MM-dd form.
		p.tap("OK");
		assertTrue(p.text("tv_date").matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(tapToToast(p, "btnSubmit", "工资不能为空！"));
		p.type("et_salary", "0");
		// 0 passes the empty check but is refused as an amount.
		assertTrue(tapToToast(p, "btnSubmit", "失败：金额不正确"));
		p.type("et_salary", "12500");
		p.type("et_remark", "2024年公布数");
		p.tap("btnSubmit");
		// A valid report closes and returns to the result screen with a confirmation toast.
		assertTrue(p.until(() -> p.top() instanceof RegionalCount_Activity, 3000));
		assertEquals("纠错数据已提交，后台确认中", toast());

		Phone noArea = new Phone();
		// Without a bound area, the refusal names the area first, even though the date is also
		// empty.
		sp().edit().remove("BindAreaID").commit();
		noArea.launch(Debug_Activity.class, null);
		assertTrue(tapToToast(noArea, "btnSubmit", "区域不能为空！"));
	}

	@Test
	public void calculatorsCheckAreaAgeSalaryLoginAndNetworkAndShowRefusals() {
		Phone p = new Phone();
		p.launch(MainActivity.class, null);
		p.tap("ll_regional");
		p.tap("btn_newCount");
		assertTrue(p.top() instanceof LoginActivity);
		p.login("13800000001");

		p.tap("btn_newCount");
		assertEquals("请选择区域", toast());
		p.tap("ll_estimate");
		p.tap("btn_count");
		assertEquals("请选择区域", toast());
		pickArea(p, "title_loc", 2, 2);
		assertEquals("越秀区", p.text("tv_area_estimate"));
		p.tap("btn_count");
		assertEquals("请输入年龄", toast());
		// An age of 0 passes the age check, so the next missing field, the salary, is reported.
		p.type("et_age1", "0");
		p.tap("btn_count");
		assertEquals("请输入薪水", toast());
		p.type("et_YGZ1", "6000");
		// With every field filled for 越秀区, the send still ends in the server failure toast.
		assertTrue(tapToToast(p, "btn_count", "调用后台失败,请稍后再试!"));

		p.tap("ll_regional");
		p.type("et_age", "");
		p.tap("btn_newCount");
		assertEquals("请输入年龄", toast());
		p.type("et_age", "35");
		p.type("et_YGZ", "");
		p.tap("btn_newCount");
		assertEquals("请输入月薪", toast());
		p.type("et_YGZ", "0");
		// In the detailed form, a monthly salary of 0 counts as missing.
		assertTrue(tapToToast(p, "btn_newCount", "请输入月薪"));

		// With no active network, each form refuses before sending, each with its own message, and
		// the app stays on MainActivity.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		p.tap("btn_newCount");
		assertEquals("网络不可用", toast());
		p.tap("ll_estimate");
		assertTrue(tapToToast(p, "btn_count", "无网络连接"));
		assertTrue(p.top() instanceof MainActivity);
	}
}
