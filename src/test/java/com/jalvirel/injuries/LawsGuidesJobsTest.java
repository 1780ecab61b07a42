/*
 * Drives the law and guide tabs of MainActivity, the web page they open, the collection screen and
 * two placeholder list fragments through Phone, with the server that the Phone rule provides. Most
 * tests bind an area in shared preferences, launch a screen, wait with until for the asynchronous
 * list load, and then tap, type or pick rows while checking toasts, intent extras and row texts.
 * Failure paths come from stopping the server, clearing the active network or holding a reply with
 * a latch until the tab has been left. The package-level helpers here are also imported by
 * LawyersChatJobsTest.
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.Phone.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;
import com.jalvirel.injuries.activity.CityList_Chose_Activity;
import com.jalvirel.injuries.activity.MyCollection_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;
import com.jalvirel.injuries.fragment.Guide_list_fragment;
import com.jalvirel.injuries.fragment.Law_Case_Fragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37–J40 and J72: laws and guides by area, the web page they open, my collection, the placeholder lists. */
@RunWith(RobolectricTestRunner.class)
public class LawsGuidesJobsTest {
	@Rule
	public final TestRule fresh = Phone.fresh();

	@Before
	public void start() {
		// The remembered law and guide areas are static, so they are cleared before each test; a
		// test that needs an area sets one through bindArea.
		MyApplication.nowLocation_lawCase = "";
		MyApplication.nowLocation_guide = "";
	}

	/**
	 * commit writes the preferences at once, so a screen launched right after reads this area id
	 * and name.
	 */
	static void bindArea(String id, String name) {
		Phone.sp().edit().putString("BindAreaID", id).putString("BindAreaName", name).commit();
	}

	/**
	 * Idling first lets pending looper work such as list loads and dialogs finish before the view
	 * is looked up; the key is the assertion message, so a failed tap names the view.
	 */
	static void tap(Phone phone, String key) {
		phone.idle();
		assertTrue(key, phone.tap(key));
	}

	static void type(Phone phone, String key, String text) {
		phone.idle();
		assertTrue(key, phone.type(key, text));
	}

	/**
	 * Row indexes count the pull-to-refresh header as row 0, as the row lists below show.
	 */
	static void item(Phone phone, String list, int row, boolean longClick) {
		phone.idle();
		assertTrue(list, phone.item(list, row, longClick));
	}

	/**
	 * The law tab is reached by launching MainActivity with no extras and tapping radio_2.
	 */
	static Phone lawTab() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_2");
		return phone;
	}

	@Test
	public void lawsShowTheBoundAreasSectionsInOrderOpenAnEntryAndFollowANewArea() {
		bindArea("440106", "天河区");
		Phone phone = lawTab();
		// More than one row means at least one row beyond the header has loaded.
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list").size() > 1, 15000));
		assertEquals("法律", phone.text("title_text"));
		assertEquals("天河区", phone.text("title_area"));
		// After the header, each section title is followed by its entries: 10 rows hold 1 header,
		// 4 sections and 5 entries.
		assertEquals(Arrays.asList("下拉刷新", "法律法规", "工伤保险条例", "广东省工伤保险条例", "国家标准", "劳动能力鉴定 职工工伤与职业病致残等级",
				"司法解释", "最高人民法院关于审理工伤保险行政案件若干问题的规定", "地方规定", "广州市工伤保险若干规定"), phone.rows("lv_refresh_list"));

		// Row 1 is a section title, so tapping it opens nothing and MainActivity stays on top.
		item(phone, "lv_refresh_list", 1, false);
		assertTrue(phone.top() instanceof MainActivity);
		// Row 3 is the second entry of the first section; its intent carries flag "1", the entry's
		// ID and title, and a url built as weburl plus "law/" plus the ID plus ".html".
		item(phone, "lv_refresh_list", 3, false);
		assertTrue(phone.top() instanceof WebViewActivity);
		Intent opened = phone.top().getIntent();
		assertEquals("1", opened.getStringExtra("flag"));
		assertEquals("4", opened.getStringExtra("ID"));
		assertEquals("广东省工伤保险条例", opened.getStringExtra("Title"));
		assertEquals(Constants.weburl + "law/4.html", opened.getStringExtra("url"));
		tap(phone, "title_leftback");
		assertTrue(phone.top() instanceof MainActivity);
		// Coming back keeps all 10 rows rather than reloading to a shorter list.
		assertEquals(10, phone.rows("lv_refresh_list").size());

		// Changing the area: search the city, pick the first match, then pick the district by its
		// index in the district list; the law list reloads for the new area and loses the old
		// province's entry.
		tap(phone, "title_loc");
		type(phone, "et_clearEdit", "北京");
		item(phone, "lv_select_city", 0, false);
		assertTrue(phone.top() instanceof CityList_Chose_Activity);
		item(phone, "lv_mycitylist", phone.rows("lv_mycitylist").indexOf("朝阳区"), false);
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("朝阳区", phone.text("title_area"));
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list").contains("北京市实施《工伤保险条例》若干规定"), 15000));
		assertFalse(phone.rows("lv_refresh_list").contains("广东省工伤保险条例"));
	}

	@Test
	public void whichPageOpensTheGuideOrLawTabWithItsContent() {
		bindArea("440106", "天河区");
		Phone phone = new Phone();
		// The whichPage extra chooses the starting tab: "Guide" checks radio_3 and "LawCase"
		// checks radio_2, each showing its own search field.
		phone.launch(MainActivity.class, new Intent().putExtra("whichPage", "Guide"));
		// 7 guide rows are the header plus two sections with two entries each.
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list_guide").size() == 7, 15000));
		phone.idle();
		assertTrue(((android.widget.RadioButton) phone.find("radio_3")).isChecked());
		assertEquals("指南", phone.text("title_text"));
		assertTrue(phone.find("et_guide_search") != null);

		// The same Phone launches MainActivity again with the other value.
		phone.launch(MainActivity.class, new Intent().putExtra("whichPage", "LawCase"));
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list").size() == 10, 15000));
		phone.idle();
		assertTrue(((android.widget.RadioButton) phone.find("radio_2")).isChecked());
		assertEquals("法律", phone.text("title_text"));
		assertTrue(phone.find("et_law_search") != null);
	}

	@Test
	public void lawSearchNeedsTextAndSaysWhenNothingMatches() {
		// With no area bound the tab only toasts; after binding, leaving for radio_1 and coming
		// back makes the tab load.
		Phone phone = lawTab();
		assertTrue(phone.toasted("请选择区域"));
		bindArea("440106", "天河区");
		tap(phone, "radio_1");
		tap(phone, "radio_2");
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list").size() > 1, 15000));

		// An empty search toasts; a search for one city keeps 3 rows (header, its section, one
		// entry); a search with no match toasts and leaves only the header.
		tap(phone, "img_law_search");
		assertTrue(phone.toasted("请输入查询内容"));
		type(phone, "et_law_search", "广州");
		tap(phone, "img_law_search");
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list").size() == 3, 15000));
		assertEquals(Arrays.asList("下拉刷新", "地方规定", "广州市工伤保险若干规定"), phone.rows("lv_refresh_list"));
		type(phone, "et_law_search", "海事");
		tap(phone, "img_law_search");
		assertTrue(phone.toasted("没有查询到相关内容！"));
		assertEquals(1, phone.rows("lv_refresh_list").size());
	}

	@Test
	public void guidesGroupEntriesUnderTheirSectionsSearchAndOpenAsGuides() {
		bindArea("440106", "天河区");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_3");
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list_guide").size() > 1, 15000));
		assertEquals("指南", phone.text("title_text"));
		assertEquals("天河区", phone.text("title_area"));
		List<String> rows = phone.rows("lv_refresh_list_guide");
		assertEquals(7, rows.size());
		// The section titles are found by text, and subList(flow + 1, flow + 3) checks the two
		// entries right after each.
		int flow = rows.indexOf("认定流程");
		int claim = rows.indexOf("待遇申领");
		assertEquals(Arrays.asList("工伤认定申请指南", "广东省劳动能力鉴定办事指南"), rows.subList(flow + 1, flow + 3));
		assertEquals(Arrays.asList("工伤保险待遇申领指南", "广州市工伤保险待遇核定指南"), rows.subList(claim + 1, claim + 3));

		// The search narrows to header, section and one entry; row 2 opens it as a guide with flag
		// "2" and its ID, and the web page title shows the entry name.
		type(phone, "et_guide_search", "鉴定");
		tap(phone, "img_guide_search");
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list_guide").size() == 3, 15000));
		assertEquals(Arrays.asList("下拉刷新", "认定流程", "广东省劳动能力鉴定办事指南"), phone.rows("lv_refresh_list_guide"));
		item(phone, "lv_refresh_list_guide", 2, false);
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("2", phone.top().getIntent().getStringExtra("flag"));
		assertEquals("13", phone.top().getIntent().getStringExtra("ID"));
		assertEquals("广东省劳动能力鉴定办事指南", phone.text("title_text"));
	}

	/** Live request-queue threads (Volley's network dispatchers). */
	static long dispatchers() {
		// Counts every live NetworkDispatcher thread in the JVM, so the result is a count to
		// compare with a baseline, not a count for one screen.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	@Test
	public void lawSearchesStopTheirQueuesAndOnesThatFailCloseTheSpinnerAndLeaveOldRowsInert() {
		bindArea("440106", "天河区");
		Phone phone = lawTab();
		// Waiting for the dialog to close too means the load has finished before the baseline is
		// taken.
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list").size() == 10 && Phone.dialog() == null, 15000));
		long before = dispatchers();
		type(phone, "et_law_search", "广州");
		// After three searches in a row the dispatcher count must fall back to at most the
		// baseline within 5000 ms, so each search's queue must end.
		for (int i = 0; i < 3; i++) {
			tap(phone, "img_law_search");
			assertTrue(phone.until(() -> phone.rows("lv_refresh_list").size() == 3 && Phone.dialog() == null, 15000));
		}
		assertTrue(phone.until(() -> dispatchers() <= before, 5000));

		// After a failed search, row 2 of whatever rows are left must not open a page.
		Phone.stopServer();
		type(phone, "et_law_search", "工伤");
		tap(phone, "img_law_search");
		item(phone, "lv_refresh_list", 2, false);
		assertTrue(phone.top() instanceof MainActivity);

		// With no active network info the connectivity check fails, so pull-to-refresh and search
		// both toast the no-network message.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertTrue(phone.pull("lv_refresh_list"));
		assertTrue(phone.toasted("网络不可用"));
		tap(phone, "img_law_search");
		assertTrue(phone.toasted("网络不可用"));
		phone.idle();
	}

	@Test
	public void guideLoadAndSearchWithTheServerGoneSayTheCallFailedAndOldRowsOpenNothing() {
		bindArea("440106", "天河区");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_3");
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list_guide").size() == 7, 15000));
		phone.idle();
		Phone.stopServer();
		// A pull with the server stopped toasts the backend error, and a tap on the old row 2
		// opens nothing.
		assertTrue(phone.pull("lv_refresh_list_guide"));
		assertTrue(phone.toasted("调用后台出错，请稍后再试！"));
		item(phone, "lv_refresh_list_guide", 2, false);
		assertTrue(phone.top() instanceof MainActivity);
		type(phone, "et_guide_search", "鉴定");
		tap(phone, "img_guide_search");
		assertTrue(phone.toasted("调用后台出错，请稍后再试！"));
		phone.idle();
	}

	@Test
	public void aGuideLoadAnsweredAfterTheTabWasLeftToastsNothing() throws Exception {
		bindArea("440106", "天河区");
		// The reply body and the latch go to Phone.answering, and the test counts the latch down
		// only after it has switched to radio_1.
		CountDownLatch go = new CountDownLatch(1);
		Constants.weburl = Phone.answering("{\"Code\":\"1\",\"Message\":\"\",\"JsonData\":\"\"}", go);
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		assertTrue(phone.tap("radio_3"));
		phone.back(); // the spinner
		tap(phone, "radio_1");
		go.countDown();
		// One second is given for the held reply to reach the guide tab, which by then is no
		// longer shown, so no toast may appear.
		phone.waitFor(1000);
		assertNull(Phone.toast());
	}

	@Test
	public void guideSearchWithoutAnAreaReportsTheServersRefusal() {
		// With no area, the tab toasts the area prompt, yet a search still goes out and the
		// server's refusal shows as the backend error toast.
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_3");
		assertTrue(phone.toasted("请选择区域"));
		type(phone, "et_guide_search", "认定");
		tap(phone, "img_guide_search");
		assertTrue(phone.toasted("调用后台出错，请稍后再试！"));
	}

	@Test
	public void aWebPageShowsItsTitleLoadsTheServedPageReloadsAndGoesBack() throws Exception {
		bindArea("440106", "天河区");
		Phone phone = lawTab();
		assertTrue(phone.until(() -> phone.rows("lv_refresh_list").size() > 1, 15000));
		// Row 2 is the first entry of the first section, served at law/1.html; fetch confirms the
		// page text is there.
		item(phone, "lv_refresh_list", 2, false);
		assertEquals("工伤保险条例", phone.text("title_text"));
		WebView web = (WebView) phone.find("webview");
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(Constants.weburl + "law/1.html", url);
		assertTrue(fetch(url).contains("法规 1"));
		// false from shouldOverrideUrlLoading means a link to another law page loads inside the
		// same WebView.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.weburl + "law/2.html"));
		tap(phone, "image_webview_refresh");
		// One tap on the refresh image gives exactly one reload call.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertNull(phone.find("image_webview_share"));
		System.out.println(phone.screen());
		tap(phone, "title_leftback");
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("法律", phone.text("title_text"));
	}

	@Test
	public void myCollectionOpensAnEntryAndDeletesIt() {
		// Logging in through a throwaway Phone is seen by the next Phone, so the login is shared
		// app state rather than kept per Phone.
		new Phone().login("13800000001");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_5");
		tap(phone, "ll_mycollection");
		assertTrue(phone.top() instanceof MyCollection_Activity);
		assertTrue(phone.until(() -> phone.rows("lv_my_collection").size() == 1, 15000));
		assertEquals("我的收藏", phone.text("title_text"));
		assertEquals(Arrays.asList("工伤保险条例"), phone.rows("lv_my_collection"));
		// An entry opened from the collection keeps the collection title and carries flag "5".
		item(phone, "lv_my_collection", 0, false);
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("我的收藏", phone.text("title_text"));
		assertEquals("5", phone.top().getIntent().getStringExtra("flag"));
		assertEquals(Constants.weburl + "law/1.html", shadowOf((WebView) phone.find("webview")).getLastLoadedUrl());
		phone.back();

		// A second screen loads the same single row before the first deletes it, so its later
		// delete targets an entry already gone and toasts failure.
		Phone stale = new Phone();
		stale.launch(MyCollection_Activity.class, null);
		assertTrue(stale.until(() -> stale.rows("lv_my_collection").size() == 1, 15000));

		// A long click opens the dialog titled with the delete prompt; choose(0) picks its first
		// item.
		item(phone, "lv_my_collection", 0, true);
		assertEquals("删除选中", shadowOf((AlertDialog) Phone.dialog()).getTitle());
		phone.choose(0);
		assertTrue(phone.toasted("删除成功"));
		assertTrue(phone.until(() -> phone.rows("lv_my_collection").isEmpty(), 15000));

		item(stale, "lv_my_collection", 0, true);
		stale.choose(0);
		assertTrue(stale.toasted("删除失败"));
	}

	@Test
	public void collectionDeleteWithTheServerGoneSaysTheRequestFailed() {
		new Phone().login("13800000001");
		Phone phone = new Phone();
		phone.launch(MyCollection_Activity.class, null);
		assertTrue(phone.until(() -> phone.rows("lv_my_collection").size() == 1, 15000));
		// The list loads first, then the server stops, so only the delete call fails.
		Phone.stopServer();
		item(phone, "lv_my_collection", 0, true);
		phone.choose(0);
		assertTrue(phone.toasted("请求失败,请稍后再试!"));
	}

	@Test
	public void myCollectionTheServerRefusesOrCannotAnswerSaysTheRequestFailed() {
		Phone phone = new Phone();
		phone.launch(MyCollection_Activity.class, null); // nobody logged in: the server answers 请先登录
		assertTrue(phone.toasted("请求失败,请稍后再试!"));
		phone.idle();
		// The same toast covers a server that cannot be reached at all.
		Phone.stopServer();
		phone.launch(MyCollection_Activity.class, null);
		assertTrue(phone.toasted("请求失败,请稍后再试!"));
		phone.idle();
	}

	@Test
	public void placeholderLawAndGuideListsShowEightLocalRowsThatOpenNothing() {
		// Hosted alone, the placeholder fragment shows 8 fixed rows with no header, and a tap
		// starts nothing, so history stays at 1, the host alone.
		Law_Case_Fragment law = new Law_Case_Fragment();
		Phone laws = Phone.host(law);
		assertEquals(Arrays.asList("测试10", "测试11", "测试12", "测试13", "测试14", "测试15", "测试16", "测试17"), laws.rows("lv_list_guide"));
		item(laws, "lv_list_guide", 0, false);
		assertEquals(1, laws.history.size());
		// Its view made again (detached and attached) shows the same eight rows.
		FragmentManager fm = ((FragmentActivity) laws.top()).getSupportFragmentManager();
		// settle after each commit runs the transaction; the recreated view must still show 8
		// rows, not more.
		fm.beginTransaction().detach(law).commit();
		laws.settle();
		fm.beginTransaction().attach(law).commit();
		laws.settle();
		assertEquals(8, laws.rows("lv_list_guide").size());

		Phone guides = Phone.host(new Guide_list_fragment());
		assertEquals(Arrays.asList("测试0", "测试1", "测试2", "测试3", "测试4", "测试5", "测试6", "测试7"), guides.rows("lv_list_guide"));
		// In the guide placeholder even the last row, index 7, opens nothing.
		item(guides, "lv_list_guide", 7, false);
		assertEquals(1, guides.history.size());
	}
}
