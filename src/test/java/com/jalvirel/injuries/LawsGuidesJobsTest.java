package com.jalvirel.injuries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvirel.injuries.activity.CityList_Chose_Activity;
import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.activity.MyCollection_Activity;
import com.jalvirel.injuries.activity.WebViewActivity;
import com.jalvirel.injuries.bean.LoginBean;
import com.jalvirel.injuries.fragment.Guide_list_fragment;
import com.jalvirel.injuries.fragment.Law_Case_Fragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J37–J40 and J72: laws and guides by area, the web page they open, my collection, the placeholder lists. */
@RunWith(RobolectricTestRunner.class)
public class LawsGuidesJobsTest {
	StubServer server;

	@Before
	public void start() {
		server = Phone.server();
		MyApplication.setLoginBean(new LoginBean());
		MyApplication.lawyerBean = null;
		MyApplication.nowLocation_lawCase = "";
		MyApplication.nowLocation_guide = "";
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	static void bindArea(String id, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).edit()
				.putString("BindAreaID", id).putString("BindAreaName", name).commit();
	}

	static void login(String mobile) {
		Phone p = new Phone();
		p.launch(LoginActivity.class, null);
		p.type("et_loginName", mobile);
		p.type("et_loginPwd", "123456");
		p.tap("btn_login");
		assertTrue(p.until(() -> p.stack.isEmpty(), 15000));
		ShadowToast.reset();
	}

	static View view(Phone phone, String name) {
		return phone.top().findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.jalvirel.injuries"));
	}

	/** Waits until no spinner or dialog covers the screen. */
	static void idle(Phone phone) {
		assertTrue(phone.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 15000));
	}

	static void tap(Phone phone, String key) {
		idle(phone);
		assertTrue(key, phone.tap(key));
	}

	static void type(Phone phone, String key, String text) {
		idle(phone);
		assertTrue(key, phone.type(key, text));
	}

	static void item(Phone phone, String list, int row, boolean longClick) {
		idle(phone);
		assertTrue(list, phone.item(list, row, longClick));
	}

	/** The text of each list row of the top screen, headers included. */
	static List<String> rows(Phone phone, String list) {
		AdapterView<?> lv = (AdapterView<?>) view(phone, list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(lv.getAdapter().getView(i, null, lv), sb);
			rows.add(sb.toString().trim());
		}
		return rows;
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			sb.append(' ').append(((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	static String text(Phone phone, String id) {
		return ((TextView) view(phone, id)).getText().toString();
	}

	static boolean toasted(Phone phone, String text) {
		return phone.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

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
		assertTrue(phone.until(() -> rows(phone, "lv_refresh_list").size() > 1, 15000));
		assertEquals("法律", text(phone, "title_text"));
		assertEquals("天河区", text(phone, "title_area"));
		assertEquals(Arrays.asList("下拉刷新", "法律法规", "工伤保险条例", "广东省工伤保险条例", "国家标准", "劳动能力鉴定 职工工伤与职业病致残等级",
				"司法解释", "最高人民法院关于审理工伤保险行政案件若干问题的规定", "地方规定", "广州市工伤保险若干规定"), rows(phone, "lv_refresh_list"));

		item(phone, "lv_refresh_list", 1, false);
		assertTrue(phone.top() instanceof MainActivity);
		item(phone, "lv_refresh_list", 3, false);
		assertTrue(phone.top() instanceof WebViewActivity);
		Intent opened = phone.top().getIntent();
		assertEquals("1", opened.getStringExtra("flag"));
		assertEquals("4", opened.getStringExtra("ID"));
		assertEquals("广东省工伤保险条例", opened.getStringExtra("Title"));
		assertEquals(Constants.weburl + "law/4.html", opened.getStringExtra("url"));
		tap(phone, "title_leftback");
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(10, rows(phone, "lv_refresh_list").size());

		tap(phone, "title_loc");
		type(phone, "et_clearEdit", "北京");
		item(phone, "lv_select_city", 0, false);
		assertTrue(phone.top() instanceof CityList_Chose_Activity);
		item(phone, "lv_mycitylist", rows(phone, "lv_mycitylist").indexOf("朝阳区"), false);
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("朝阳区", text(phone, "title_area"));
		assertTrue(phone.until(() -> rows(phone, "lv_refresh_list").contains("北京市实施《工伤保险条例》若干规定"), 15000));
		assertFalse(rows(phone, "lv_refresh_list").contains("广东省工伤保险条例"));
	}

	@Test
	public void lawSearchNeedsTextAndSaysWhenNothingMatches() {
		Phone phone = lawTab();
		assertTrue(toasted(phone, "请选择区域"));
		bindArea("440106", "天河区");
		tap(phone, "radio_1");
		tap(phone, "radio_2");
		assertTrue(phone.until(() -> rows(phone, "lv_refresh_list").size() > 1, 15000));

		tap(phone, "img_law_search");
		assertTrue(toasted(phone, "请输入查询内容"));
		type(phone, "et_law_search", "广州");
		tap(phone, "img_law_search");
		assertTrue(phone.until(() -> rows(phone, "lv_refresh_list").size() == 3, 15000));
		assertEquals(Arrays.asList("下拉刷新", "地方规定", "广州市工伤保险若干规定"), rows(phone, "lv_refresh_list"));
		type(phone, "et_law_search", "海事");
		tap(phone, "img_law_search");
		assertTrue(toasted(phone, "没有查询到相关内容！"));
		assertEquals(1, rows(phone, "lv_refresh_list").size());
	}

	@Test
	public void guidesGroupEntriesUnderTheirSectionsSearchAndOpenAsGuides() {
		bindArea("440106", "天河区");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_3");
		assertTrue(phone.until(() -> rows(phone, "lv_refresh_list_guide").size() > 1, 15000));
		assertEquals("指南", text(phone, "title_text"));
		assertEquals("天河区", text(phone, "title_area"));
		List<String> rows = rows(phone, "lv_refresh_list_guide");
		assertEquals(7, rows.size());
		int flow = rows.indexOf("认定流程");
		int claim = rows.indexOf("待遇申领");
		assertEquals(Arrays.asList("工伤认定申请指南", "广东省劳动能力鉴定办事指南"), rows.subList(flow + 1, flow + 3));
		assertEquals(Arrays.asList("工伤保险待遇申领指南", "广州市工伤保险待遇核定指南"), rows.subList(claim + 1, claim + 3));

		type(phone, "et_guide_search", "鉴定");
		tap(phone, "img_guide_search");
		assertTrue(phone.until(() -> rows(phone, "lv_refresh_list_guide").size() == 3, 15000));
		assertEquals(Arrays.asList("下拉刷新", "认定流程", "广东省劳动能力鉴定办事指南"), rows(phone, "lv_refresh_list_guide"));
		item(phone, "lv_refresh_list_guide", 2, false);
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("2", phone.top().getIntent().getStringExtra("flag"));
		assertEquals("13", phone.top().getIntent().getStringExtra("ID"));
		assertEquals("广东省劳动能力鉴定办事指南", text(phone, "title_text"));
	}

	@Test
	public void guideSearchWithoutAnAreaReportsTheServersRefusal() {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_3");
		assertTrue(toasted(phone, "请选择区域"));
		type(phone, "et_guide_search", "认定");
		tap(phone, "img_guide_search");
		assertTrue(toasted(phone, "调用后台出错，请稍后再试！"));
	}

	@Test
	public void aWebPageShowsItsTitleLoadsTheServedPageReloadsAndGoesBack() throws Exception {
		bindArea("440106", "天河区");
		Phone phone = lawTab();
		assertTrue(phone.until(() -> rows(phone, "lv_refresh_list").size() > 1, 15000));
		item(phone, "lv_refresh_list", 2, false);
		assertEquals("工伤保险条例", text(phone, "title_text"));
		WebView web = (WebView) phone.find("webview");
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(Constants.weburl + "law/1.html", url);
		assertTrue(fetch(url).contains("法规 1"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.weburl + "law/2.html"));
		tap(phone, "image_webview_refresh");
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertNull(phone.find("image_webview_share"));
		System.out.println(phone.screen());
		tap(phone, "title_leftback");
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals("法律", text(phone, "title_text"));
	}

	@Test
	public void myCollectionOpensAnEntryAndDeletesIt() {
		login("13800000001");
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_5");
		tap(phone, "ll_mycollection");
		assertTrue(phone.top() instanceof MyCollection_Activity);
		assertTrue(phone.until(() -> rows(phone, "lv_my_collection").size() == 1, 15000));
		assertEquals("我的收藏", text(phone, "title_text"));
		assertEquals(Arrays.asList("工伤保险条例"), rows(phone, "lv_my_collection"));
		item(phone, "lv_my_collection", 0, false);
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("我的收藏", text(phone, "title_text"));
		assertEquals("5", phone.top().getIntent().getStringExtra("flag"));
		assertEquals(Constants.weburl + "law/1.html", shadowOf((WebView) phone.find("webview")).getLastLoadedUrl());
		phone.back();

		Phone stale = new Phone();
		stale.launch(MyCollection_Activity.class, null);
		assertTrue(stale.until(() -> rows(stale, "lv_my_collection").size() == 1, 15000));

		item(phone, "lv_my_collection", 0, true);
		assertEquals("删除选中", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(toasted(phone, "删除成功"));
		assertTrue(phone.until(() -> rows(phone, "lv_my_collection").isEmpty(), 15000));

		item(stale, "lv_my_collection", 0, true);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(toasted(stale, "删除失败"));
	}

	@Test
	public void collectionDeleteWithTheServerGoneSaysTheRequestFailed() {
		login("13800000001");
		Phone phone = new Phone();
		phone.launch(MyCollection_Activity.class, null);
		assertTrue(phone.until(() -> rows(phone, "lv_my_collection").size() == 1, 15000));
		server.stop();
		server = null;
		item(phone, "lv_my_collection", 0, true);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(toasted(phone, "请求失败,请稍后再试!"));
	}

	static Phone host(Fragment fragment) {
		Phone phone = new Phone();
		FragmentActivity host = (FragmentActivity) phone.launch(FragmentActivity.class, null);
		FrameLayout frame = new FrameLayout(host);
		frame.setId(0x7f7f0001);
		host.setContentView(frame);
		host.getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
		phone.settle();
		return phone;
	}

	@Test
	public void placeholderLawAndGuideListsShowEightLocalRowsThatOpenNothing() {
		Phone laws = host(new Law_Case_Fragment());
		assertEquals(Arrays.asList("测试10", "测试11", "测试12", "测试13", "测试14", "测试15", "测试16", "测试17"), rows(laws, "lv_list_guide"));
		item(laws, "lv_list_guide", 0, false);
		assertEquals(1, laws.history.size());

		Phone guides = host(new Guide_list_fragment());
		assertEquals(Arrays.asList("测试0", "测试1", "测试2", "测试3", "测试4", "测试5", "测试6", "测试7"), rows(guides, "lv_list_guide"));
		item(guides, "lv_list_guide", 7, false);
		assertEquals(1, guides.history.size());
	}
}
