/*
 * Drives the lawyer tab, chat, the picture picker, consultation lists, favourite lawyers and paid
 * and online consultations through Phone against its test server. One test can play the user, the
 * lawyer and the admin in turn, because a login on a throwaway Phone is picked up by later Phones.
 * What reached the server is checked directly with post and fetch, as messages() and the order
 * lookup do. Failures are forced by stopping the server, by pointing Constants.weburl at port 1 or
 * at a page path ending in a query so the reply is not the expected JSON, by a local ServerSocket,
 * or by latched replies that arrive after a screen is gone. The tap, type, item and bindArea
 * helpers come from LawsGuidesJobsTest.
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.LawsGuidesJobsTest.bindArea;
import static com.jalvirel.injuries.LawsGuidesJobsTest.item;
import static com.jalvirel.injuries.LawsGuidesJobsTest.tap;
import static com.jalvirel.injuries.LawsGuidesJobsTest.type;
import static com.jalvirel.injuries.Phone.fetch;
import static com.jalvirel.injuries.Phone.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.NetworkDispatcher;
import com.jalvirel.injuries.activity.AboutUs_Activity;
import com.jalvirel.injuries.activity.ChatActivity;
import com.jalvirel.injuries.activity.ChoisePicActivity;
import com.jalvirel.injuries.activity.Consultation_Online_Activity;
import com.jalvirel.injuries.activity.ImageDetails_Activity;
import com.jalvirel.injuries.activity.Injuries_Consultion_Online_Activity;
import com.jalvirel.injuries.activity.LawerDetails_Activity;
import com.jalvirel.injuries.activity.MyConsult_Hisory_Activity;
import com.jalvirel.injuries.activity.MyLawerDetails_Activity;
import com.jalvirel.injuries.activity.MyLawer_Activity;
import com.jalvirel.injuries.activity.ReplyPersonDetails_Activity;
import com.jalvirel.injuries.activity.SuchImage_Activity;
import com.jalvirel.injuries.activity.TelConsultActivity;
import com.jalvirel.injuries.activity.TelConsultActivity2;
import com.jalvirel.injuries.activity.WebViewLawyerActivity;
import com.jalvirel.injuries.activity.WebViewLawyerJoinActivity;
import com.jalvirel.injuries.bean.LawerBean;
import com.jalvirel.injuries.bean.MyLawList_RecordBean;
import com.jalvirel.injuries.fragment.ConsultationFragment;
import com.jalvirel.injuries.fragment.Consultation_Lawyer_Fragment;
import com.jalvirel.injuries.util.MyActivity;
import com.jalvirel.injuries.view.advertisement.MyImgScroll;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J41–J50 and J67–J71: lawyers, chat, pictures, consultations, favourite lawyers, paid consultations, orphan consult screens. */
@RunWith(RobolectricTestRunner.class)
public class LawyersChatJobsTest {
	/**
	 * The user, lawyer and admin accounts; the lawyer account is the ReplyPersonID of the first
	 * lawyer row in the lawyer list.
	 */
	static final String USER = "13800000001", LAWYER = "13800000002", ADMIN = "13800000000";
	@Rule
	public final TestRule fresh = Phone.fresh();

	@Before
	public void start() {
		MyApplication.nowLocation_lawer = "";
		// The media rows that Phone fakes are shared, so they are emptied before each test.
		Phone.MediaRows.files.clear();
	}

	/** Picks the given cells of the gallery grid the picker opened (the DCIM/Camera folder), finishes, and gives their paths. */
	static List<String> pick(Phone phone, int... cells) {
		// The picker is ready once it is on top and its grid has an adapter; before that getItem
		// below would fail.
		assertTrue(phone.until(() -> phone.top() instanceof ChoisePicActivity && ((AdapterView<?>) phone.view("gv_pic")).getAdapter() != null, 15000));
		List<String> paths = new ArrayList<String>();
		for (int cell : cells) {
			phone.tapInRow("gv_pic", cell, "id_item_image");
			Object name = ((AdapterView<?>) phone.view("gv_pic")).getAdapter().getItem(cell);
			// The path is rebuilt from the adapter item under DCIM/Camera, so it is right only
			// while that folder is the one shown.
			paths.add(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name).getAbsolutePath());
		}
		// Confirming returns the picks to the screen that opened the picker.
		tap(phone, "btn_pic_choise");
		return paths;
	}

	/** Taps a view of the top screen wherever it sits, list headers included. */
	static void tapAnywhere(Phone phone, String name) {
		phone.idle();
		// performClick goes straight to the view's listener, and settle runs the work the click
		// queued.
		assertTrue(name, phone.view(name).performClick());
		phone.settle();
	}

	/** Taps the plain button with that text (radio buttons with the same text are passed over). */
	static void tapButton(Phone phone, String text) {
		View b = button(phone.top().getWindow().getDecorView(), text);
		assertTrue(text, b != null && b.performClick());
		phone.settle();
	}

	private static View button(View v, String text) {
		// The exact-class check skips subclasses, so a RadioButton with the same text never
		// matches.
		if (v.getClass() == Button.class && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		// Depth-first in child order; the first match wins, and a leaf ends the loop at once
		// because of the instanceof test.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = button(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Builds the three extras ChatActivity reads; the platform and the no-name test pass null for
	 * name and image.
	 */
	static Intent chatWith(String id, String name, String img) {
		Intent it = new Intent();
		it.putExtra("ReplyPersonID", id);
		it.putExtra("ReplyPersonName", name);
		it.putExtra("ReplyImgPath", img);
		return it;
	}

	static Phone chat(Intent with) {
		Phone phone = new Phone();
		phone.launch(ChatActivity.class, with);
		phone.idle();
		return phone;
	}

	/** The messages the server holds from one side to the other, newest last (marks them read). */
	static JSONArray messages(String to, String from) throws Exception {
		// Time "0" asks for the whole history; JsonData holds JSON as a string, so it is parsed a
		// second time to reach the "ds" array.
		String reply = post("AjaxServiceForCalLife.aspx?method=GetUserQuestionReply2", "LoginID", to, "Time", "0", "ReplyPersonID", from);
		return new JSONObject(new JSONObject(reply).getString("JsonData")).getJSONArray("ds");
	}

	static String lastRow(Phone phone, String list) {
		List<String> rows = phone.rows(list);
		// Throws if the list is empty; row 0 is the header or a local row, so the last row is the
		// newest message.
		return rows.get(rows.size() - 1);
	}

	static Phone lawyerTab(String area, String name) {
		bindArea(area, name);
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_4");
		// More than one row means at least one lawyer has loaded below the header.
		assertTrue(phone.until(() -> phone.rows("Consultation_listview").size() > 1, 15000));
		phone.idle();
		return phone;
	}

	@Test
	public void findALawyerListsTheAreasLawyersUnderACyclingBannerAndItsButtonsStartConsultations() {
		new Phone().login(USER);
		Phone phone = lawyerTab("440106", "天河区");
		assertEquals("咨询", phone.text("title_text"));
		assertEquals("天河区", phone.text("title_area"));
		// Each row joins the texts of its views: name, speciality, phone, city and both button
		// labels.
		assertEquals(Arrays.asList("下拉刷新", "姓名:李明 擅长:工伤认定、伤残赔偿、劳动争议 13800000002 城市:广东省 广州市 付费咨询 免费咨询",
				"姓名:王芳 擅长:劳动合同纠纷 13900000009 城市:广东省 广州市 付费咨询 免费咨询"), phone.rows("Consultation_listview"));
		MyImgScroll banner = (MyImgScroll) phone.view("banner_gallery");
		// The banner and its indicator container both hold 3 items.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) phone.view("ll_focus_indicator_container")).getChildCount());
		int shown = banner.getCurrentItem();
		// Idling the main looper for 4000 ms must advance the banner exactly one page, wrapping:
		// from page 2, (2 + 1) % 3 gives page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals((shown + 1) % 3, banner.getCurrentItem());

		// The free button of row 1 opens chat with that lawyer's id, name and avatar path as
		// extras.
		phone.tapInRow("Consultation_listview", 1, "btn_free_consult");
		assertTrue(phone.top() instanceof ChatActivity);
		Intent chat = phone.top().getIntent();
		assertEquals(LAWYER, chat.getStringExtra("ReplyPersonID"));
		assertEquals("李明", chat.getStringExtra("ReplyPersonName"));
		assertEquals("img/avatar/l1.png", chat.getStringExtra("ReplyImgPath"));
		phone.idle();
		phone.back();
		// The paid button of row 2 opens TelConsultActivity with that lawyer's LawId.
		phone.tapInRow("Consultation_listview", 2, "btn_pay_consult");
		assertTrue(phone.top() instanceof TelConsultActivity);
		assertEquals("L002", phone.top().getIntent().getStringExtra("LawId"));
		tap(phone, "title_leftback");
		tap(phone, "title_lawAdd");
		assertTrue(phone.top() instanceof WebViewLawyerJoinActivity);
		tap(phone, "title_leftback");

		tap(phone, "title_loc");
		type(phone, "et_clearEdit", "北京");
		item(phone, "lv_select_city", 0, false);
		item(phone, "lv_mycitylist", phone.rows("lv_mycitylist").indexOf("朝阳区"), false);
		assertEquals("朝阳区", phone.text("title_area"));
		// The new district has no lawyers, so only the header row is left.
		assertTrue(phone.until(() -> phone.rows("Consultation_listview").size() == 1, 15000));
	}

	@Test
	public void aLawyerCannotConsultHimselfButCanConsultAnother() {
		new Phone().login(LAWYER);
		Phone phone = lawyerTab("440106", "天河区");
		// Logged in as the row 1 lawyer, both of his own buttons toast the self-consult refusal
		// and leave MainActivity on top, while row 2 opens a chat titled with the other lawyer.
		phone.tapInRow("Consultation_listview", 1, "btn_free_consult");
		assertTrue(phone.toasted("律师本人不能咨询自己"));
		phone.tapInRow("Consultation_listview", 1, "btn_pay_consult");
		assertTrue(phone.toasted("律师本人不能咨询自己"));
		assertTrue(phone.top() instanceof MainActivity);
		phone.tapInRow("Consultation_listview", 2, "btn_free_consult");
		assertTrue(phone.top() instanceof ChatActivity);
		assertEquals("王芳", phone.text("title_text"));
	}

	@Test
	public void aLawyersPageShowsHisTemplateUnderHisName() throws Exception {
		new Phone().login(USER);
		Phone phone = lawyerTab("440106", "天河区");
		// Tapping the row body, not a button, opens the lawyer's page at mobile/lawyer/ plus LawId
		// plus ".html".
		item(phone, "Consultation_listview", 2, false);
		assertTrue(phone.top() instanceof WebViewLawyerActivity);
		assertEquals("王芳", phone.text("title_text"));
		String url = shadowOf((WebView) phone.view("webview")).getLastLoadedUrl();
		assertEquals(Constants.weburl + "mobile/lawyer/L002.html", url);
		assertTrue(fetch(url).contains("王芳"));
		tap(phone, "title_leftback");
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void chatShowsTheLawyersRepliesSendsAndKeepsTheHistory() throws Exception {
		new Phone().login(USER);
		Phone phone = chat(chatWith(LAWYER, "李明", "img/avatar/l1.png"));
		assertEquals("李明", phone.text("title_text"));
		assertTrue(lastRow(phone, "lv_record_mycollection").endsWith("李明 上下班途中非本人主要责任的交通事故可以认定为工伤。"));
		// An empty send toasts; padded text is trimmed, shown with the delivered mark, and the
		// input is cleared.
		tap(phone, "btn_send");
		assertTrue(phone.toasted("说点什么吧.."));
		type(phone, "et_chat", "  单位不承认是工伤怎么办  ");
		tap(phone, "btn_send");
		assertTrue(phone.until(() -> lastRow(phone, "lv_record_mycollection").endsWith("单位不承认是工伤怎么办 已送达"), 15000));
		assertEquals("", phone.text("et_chat"));
		tap(phone, "title_leftback");
		// Back from a chat launched on its own leaves no activity on the stack.
		assertTrue(phone.stack.isEmpty());

		// The lawyer sees the user's message and replies, and the user's next chat shows both, the
		// user's one second to last.
		new Phone().login(LAWYER);
		Phone lawyer = chat(chatWith(USER, "张三", "img/avatar/u1.png"));
		assertTrue(lastRow(lawyer, "lv_record_mycollection").endsWith("张三 单位不承认是工伤怎么办"));
		type(lawyer, "et_chat", "可以申请工伤认定");
		tap(lawyer, "btn_send");
		assertTrue(lawyer.until(() -> lastRow(lawyer, "lv_record_mycollection").endsWith("可以申请工伤认定 已送达"), 15000));

		new Phone().login(USER);
		Phone again = chat(chatWith(LAWYER, "李明", "img/avatar/l1.png"));
		List<String> rows = again.rows("lv_record_mycollection");
		assertTrue(rows.get(rows.size() - 2).endsWith("单位不承认是工伤怎么办 已送达"));
		assertTrue(rows.get(rows.size() - 1).endsWith("李明 可以申请工伤认定"));
	}

	/** Answers the next request on the socket with a success reply (an empty record, series 7). */
	static void answer(ServerSocket server) throws Exception {
		try (Socket c = server.accept()) {
			InputStream in = c.getInputStream();
			String head = "";
			// The head is read one byte at a time up to the blank line that ends it, then exactly
			// Content-Length body bytes are read, 0 when the header is missing, so the request is
			// drained before the reply.
			while (!head.endsWith("\r\n\r\n")) {
				head += (char) in.read();
			}
			Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
			in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
			byte[] body = "{\"Code\":\"0\",\"Message\":\"\",\"DetailMessage\":\"\",\"JsonData\":\"{\\\"ds\\\":[]}\",\"XmlData\":\"\",\"Mac\":\"7\"}".getBytes("UTF-8");
			// Connection: close with an exact Content-Length ends each exchange, so every request
			// takes its own accept.
			c.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nConnection: close\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
			c.getOutputStream().write(body);
		}
	}

	@Test
	public void messagesSentBeforeTheRecordArrivesAreEachMarkedSent() throws Exception {
		new Phone().login(USER);
		// Backlog 50 on an ephemeral loopback port: the two sends connect and wait unanswered,
		// because nothing accepts until the answering thread starts after both are typed.
		try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Constants.weburl = "http://127.0.0.1:" + held.getLocalPort() + "/api24/";
			Phone phone = new Phone();
			phone.launch(ChatActivity.class, chatWith(LAWYER, "李明", "img/avatar/l1.png"));
			for (String q : new String[] { "第一问", "第二问" }) {
				((EditText) phone.view("et_chat")).setText(q);
				assertTrue(phone.view("btn_send").performClick());
				phone.settle();
			}
			// The loop ends when accept throws after try-with-resources closes the socket; as a
			// daemon thread it cannot keep the JVM alive.
			Thread answers = new Thread(() -> {
				try {
					while (true) {
						answer(held);
					}
				} catch (Exception closed) {
					// the test is over
				}
			});
			answers.setDaemon(true);
			answers.start();
			// Both rows must end with the delivered mark, so each reply must be matched to its own
			// message; the row list is the failure message.
			assertTrue(phone.rows("lv_record_mycollection").toString(), phone.until(() -> phone.rows("lv_record_mycollection").stream().filter(r -> r.endsWith("问 已送达")).count() == 2, 15000));
		}
	}

	@Test
	public void aChatTheServerRefusesShowsTheLocalRecordEvenWithoutAName() {
		// With nobody logged in and no name, the chat still shows 2 local rows and an empty title.
		Phone phone = chat(chatWith(LAWYER, null, null));
		assertEquals(2, phone.rows("lv_record_mycollection").size());
		assertEquals("", phone.text("title_text"));
	}

	@Test
	public void chatShowsTheNewestTwentyRowsAndFiveMorePerLoadMore() throws Exception {
		// 25 replies are posted from the lawyer to the user straight to the server before the chat
		// opens.
		for (int i = 1; i <= 25; i++) {
			post("AjaxServiceForCalLife.aspx?method=uploadUserAskQuestion2", "LoginID", LAWYER, "Question", "回复" + i, "ToID", USER);
		}
		new Phone().login(USER);
		Phone again = chat(chatWith(LAWYER, "李明", "img/avatar/l1.png"));
		List<String> rows = again.rows("lv_record_mycollection");
		// 21 rows are the header plus the newest 20: row 1 is reply 25 - 20 + 1 = 6 and row 20 is
		// reply 25.
		assertEquals(21, rows.size());
		assertTrue(rows.get(1).endsWith("回复6"));
		assertTrue(rows.get(20).endsWith("回复25"));
		tapAnywhere(again, "firstchat_loadmore");
		// Load more adds the 5 older replies, 26 rows, with reply 1 now at row 1.
		assertTrue(again.until(() -> again.rows("lv_record_mycollection").size() == 26, 15000));
		assertTrue(again.rows("lv_record_mycollection").get(1).endsWith("回复1"));
	}

	@Test
	public void aFirstMessageToAnUnregisteredLawyerAddsTheReminderRow() {
		new Phone().login(USER);
		// This number belongs to the second lawyer in the list, not to a logged-in account; the
		// chat starts with header and greeting, 2 rows.
		Phone phone = chat(chatWith("13900000009", "王芳", "img/avatar/l2.png"));
		assertEquals(2, phone.rows("lv_record_mycollection").size());
		assertTrue(lastRow(phone, "lv_record_mycollection").endsWith("王芳 您好，请描述您的工伤情况，我们会尽快为您解答。"));
		type(phone, "et_chat", "请问怎么收费");
		tap(phone, "btn_send");
		// After the first send the message sits at row 2, marked delivered, and the reminder row
		// is added after it.
		assertTrue(phone.until(() -> lastRow(phone, "lv_record_mycollection").equals("您的咨询已提交，平台回复后会通知您，请耐心等待。"), 15000));
		assertTrue(phone.rows("lv_record_mycollection").get(2).endsWith("请问怎么收费 已送达"));
	}

	static View status(Phone phone, int row) {
		// Looks up the status view inside the given row of the chat list.
		return Phone.row(phone.view("lv_record_mycollection"), row).findViewById(Phone.id("msg_status"));
	}

	@Test
	public void aFailedMessageShowsAnErrorAndCanBeResentOrDeleted() throws Exception {
		new Phone().login(USER);
		Phone phone = chat(chatWith(LAWYER, "李明", "img/avatar/l1.png"));
		String weburl = Constants.weburl;
		// Port 1 on loopback is used to make both sends fail; the saved url is put back before
		// resending.
		Constants.weburl = "http://127.0.0.1:1/api24/";
		type(phone, "et_chat", "第一条");
		tap(phone, "btn_send");
		// The index of the row just added, read right after the send.
		int first = phone.rows("lv_record_mycollection").size() - 1;
		assertTrue(phone.until(() -> status(phone, first).getVisibility() == View.VISIBLE, 15000));
		type(phone, "et_chat", "第二条");
		tap(phone, "btn_send");
		assertTrue(phone.until(() -> status(phone, first + 1).getVisibility() == View.VISIBLE, 15000));
		// A failed message does not show the delivered mark.
		assertFalse(phone.rows("lv_record_mycollection").get(first).endsWith("已送达"));
		Constants.weburl = weburl;

		// Tapping the error status opens the choice dialog; item 1 resends, and the server's
		// newest message from user to lawyer is then that text.
		phone.tapInRow("lv_record_mycollection", first, "msg_status");
		assertEquals("请选择", shadowOf((AlertDialog) Phone.dialog()).getTitle());
		phone.choose(1);
		assertTrue(phone.until(() -> phone.rows("lv_record_mycollection").get(first).endsWith("第一条 已送达"), 15000));
		JSONArray got = messages(LAWYER, USER);
		assertEquals("第一条", got.getJSONObject(got.length() - 1).getString("Reply"));

		// Item 0 deletes the second failed row, so the count drops to first + 1 and the resent row
		// is last.
		phone.tapInRow("lv_record_mycollection", first + 1, "msg_status");
		phone.choose(0);
		assertEquals(first + 1, phone.rows("lv_record_mycollection").size());
		assertTrue(lastRow(phone, "lv_record_mycollection").endsWith("第一条 已送达"));
	}

	@Test
	public void picturesFromTheAlbumAndTheCameraAreSentShownAndOpened() throws Exception {
		new Phone().login(USER);
		Phone.pictures();
		Phone phone = chat(chatWith(LAWYER, "李明", "img/avatar/l1.png"));
		tap(phone, "btn_more");
		tap(phone, "btn_take_picture");
		// The album path goes through MyActivity before the picker opens.
		assertEquals(Arrays.asList(ChatActivity.class, MyActivity.class, ChoisePicActivity.class), phone.history);
		List<String> picked = pick(phone, 1);
		assertTrue(phone.top() instanceof ChatActivity);
		assertTrue(phone.until(() -> lastRow(phone, "lv_record_mycollection").endsWith("已送达"), 15000));
		phone.tapInRow("lv_record_mycollection", phone.rows("lv_record_mycollection").size() - 1, "iv_sendPicture");
		assertTrue(phone.top() instanceof ImageDetails_Activity);
		assertEquals("file://" + picked.get(0), phone.top().getIntent().getStringExtra("images"));
		tapAnywhere(phone, "image");

		tap(phone, "btn_more");
		tap(phone, "btn_picture");
		// btn_picture takes a camera photo through phone.photo(); the chat then holds 4 rows, the
		// last delivered.
		assertTrue(phone.photo());
		assertTrue(phone.until(() -> phone.rows("lv_record_mycollection").size() == 4 && lastRow(phone, "lv_record_mycollection").endsWith("已送达"), 15000));

		new Phone().login(LAWYER);
		Phone lawyer = chat(chatWith(USER, "张三", "img/avatar/u1.png"));
		int last = lawyer.rows("lv_record_mycollection").size() - 1;
		// On the lawyer's side the last row is the user's picture, ending with the sender's name
		// alone.
		assertTrue(lawyer.rows("lv_record_mycollection").get(last).endsWith("张三"));
		lawyer.tapInRow("lv_record_mycollection", last, "iv_sendPicture");
		assertTrue(lawyer.top() instanceof ImageDetails_Activity);
		assertEquals("1", lawyer.top().getIntent().getStringExtra("flag"));
		// Details on the receiving side carry flag "1" and a server-relative path; one byte read
		// from weburl plus that path shows the upload is served.
		String served = Constants.weburl + lawyer.top().getIntent().getStringExtra("images");
		assertTrue(new URL(served).openStream().read() != -1);
	}

	@Test
	public void thePickerShowsTheFullestFolderTogglesPicturesKeepsTheLimitAndSwitchesFolders() throws Exception {
		Phone.pictures();
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/notes.txt").createNewFile();
		Phone phone = new Phone();
		Intent limit = new Intent();
		// num "2" is the picker's selection limit, passed as a string extra.
		limit.putExtra("num", "2");
		Activity picker = phone.launch(ChoisePicActivity.class, limit);
		assertTrue(phone.until(() -> ((AdapterView<?>) phone.view("gv_pic")).getAdapter() != null, 15000));
		assertEquals(3, phone.count("gv_pic"));
		assertEquals("4张", phone.text("tv_pic_total_count"));
		String camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getAbsolutePath();
		AdapterView<?> grid = (AdapterView<?>) phone.view("gv_pic");
		// The first two names are kept to check the result paths once the folder has been
		// switched.
		Object[] names = { grid.getAdapter().getItem(0), grid.getAdapter().getItem(1) };

		tap(phone, "btn_pic_choise");
		// Confirming with nothing picked toasts; a picked cell gets a colour filter.
		assertTrue(phone.toasted("请至少选择一张图片"));
		ImageView a = (ImageView) phone.tapInRow("gv_pic", 0, "id_item_image");
		assertNotNull(a.getColorFilter());
		phone.tapInRow("gv_pic", 1, "id_item_image");
		phone.tapInRow("gv_pic", 2, "id_item_image");
		// Three picks against a limit of 2 toast on confirm, and tapping the third again clears
		// its filter.
		tap(phone, "btn_pic_choise");
		assertTrue(phone.toasted("最多只能选择2张图片"));
		ImageView c = (ImageView) phone.tapInRow("gv_pic", 2, "id_item_image");
		assertTrue(c.getColorFilter() == null);

		tap(phone, "re_pic_choose_dir");
		// The folder button opens a popup list of 2 folders; choosing index 1 shows Screenshots
		// with one picture.
		PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(folders.isShowing());
		ListView dirs = (ListView) folders.getContentView().findViewById(Phone.id("lv_popup_list"));
		assertEquals(2, dirs.getCount());
		dirs.performItemClick(null, 1, 1);
		phone.settle();
		assertEquals("Screenshots", phone.text("tv_pic_choose_dir"));
		assertEquals("1张", phone.text("tv_pic_total_count"));
		assertEquals(1, phone.count("gv_pic"));

		tap(phone, "btn_pic_choise");
		// Confirming finishes the picker with RESULT_OK, selected true and the two Camera paths
		// joined by a comma, so picks survive the folder switch.
		assertTrue(phone.stack.isEmpty());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("selected", false));
		assertEquals(camera + "/" + names[0] + "," + camera + "/" + names[1], shadowOf(picker).getResultIntent().getStringExtra("selectedimages"));
	}

	@Test
	public void thePickerWithoutStorageSaysSoAndItsFolderButtonDoesNothing() {
		// With storage unmounted the picker toasts and its folder button opens nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Phone phone = new Phone();
		phone.launch(ChoisePicActivity.class, null);
		assertTrue(phone.toasted("暂无外部存储"));
		tap(phone, "re_pic_choose_dir");
		assertTrue(phone.top() instanceof ChoisePicActivity);
	}

	@Test
	public void thePlatformChatOffersTheThreeSampleDocumentPictures() throws Exception {
		new Phone().login(USER);
		// "-1" is the platform chat, titled with the platform name and ending with its welcome
		// row.
		Phone phone = chat(chatWith("-1", null, null));
		assertEquals("咨询平台", phone.text("title_text"));
		assertTrue(lastRow(phone, "lv_record_mycollection").endsWith("咨询平台 欢迎使用工伤计算器，有问题可随时咨询平台。"));
		String[][] samples = { { "re_such", "img/bl.jpg" }, { "re_such2", "img/cyxj.png" }, { "re_such3", "img/jcbg.png" } };
		for (String[] sample : samples) {
			// Each sample opens SuchImage_Activity with weburl plus the sample path, and
			// ImageIO.read must decode the served file.
			tapAnywhere(phone, sample[0]);
			assertTrue(phone.top() instanceof SuchImage_Activity);
			assertEquals("示例图片", phone.text("title_text"));
			String image = phone.top().getIntent().getStringExtra("image");
			assertEquals(Constants.weburl + sample[1], image);
			assertTrue(ImageIO.read(new URL(image)) != null);
			tap(phone, "title_leftback");
			assertTrue(phone.top() instanceof ChatActivity);
		}
	}

	@Test
	public void aRepliersAvatarOpensHisDetailsOrForThePlatformAboutUs() {
		new Phone().login(USER);
		Phone phone = chat(chatWith(LAWYER, "李明", "img/avatar/l1.png"));
		// The lawyer's avatar in row 1 opens his details loaded from the server; the platform
		// avatar in row 2 opens AboutUs_Activity instead.
		phone.tapInRow("lv_record_mycollection", 1, "iv_userhead");
		assertTrue(phone.top() instanceof ReplyPersonDetails_Activity);
		phone.idle();
		assertEquals("李明", phone.text("title_text"));
		assertEquals("李明", phone.text("tv_reply_header"));
		assertEquals("广东省广州市", phone.text("tv_reply_address"));
		assertEquals(LAWYER, phone.text("tv_reply_phone"));
		assertEquals("工伤赔偿专业律师", phone.text("tv_reply_remark"));
		tap(phone, "title_leftback");

		Phone platform = chat(chatWith("-1", null, null));
		platform.tapInRow("lv_record_mycollection", 2, "iv_userhead");
		assertTrue(platform.top() instanceof AboutUs_Activity);
		tap(platform, "title_leftback");
		assertTrue(platform.top() instanceof ChatActivity);
		// The platform chat's history is exactly the chat and AboutUs_Activity, with no details
		// screen between them.
		assertEquals(Arrays.asList(ChatActivity.class, AboutUs_Activity.class), platform.history);
	}

	@Test
	public void repliersDetailsWithTheServerGoneSayTheNetworkIsUnstable() {
		new Phone().login(USER);
		Phone phone = chat(chatWith(LAWYER, "李明", "img/avatar/l1.png"));
		// With the server stopped the details toast; the title still comes from the intent name
		// while the phone field stays empty.
		Phone.stopServer();
		phone.tapInRow("lv_record_mycollection", 1, "iv_userhead");
		assertTrue(phone.toasted("网络不稳定，请稍后再试!"));
		assertEquals("李明", phone.text("title_text"));
		assertEquals("", phone.text("tv_reply_phone"));

		Phone.server();
		// The server is started again, but the appended page path makes the reply fail to parse,
		// giving the same toast.
		Constants.weburl += "a.html?x=";
		phone.launch(ReplyPersonDetails_Activity.class, new Intent().putExtra("FromId", LAWYER));
		assertTrue(phone.toasted("网络不稳定，请稍后再试!"));
		phone.idle();
	}

	/** The request threads running (each Volley queue starts its own). */
	static long dispatchers() {
		// Counts every live NetworkDispatcher thread in the JVM, for comparing before and after.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	@Test
	public void myConsultationsListPartnersWithUnreadCountsAndOpenTheirChats() {
		new Phone().login(USER);
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_5");
		tap(phone, "ll_myConsult");
		assertTrue(phone.top() instanceof MyConsult_Hisory_Activity);
		// 4 rows are the header and three partners; the \S+ in the patterns matches the time text,
		// and the trailing " 1" is an unread count.
		assertTrue(phone.until(() -> phone.rows("lv_collection_history").size() == 4, 15000));
		assertEquals("我的咨询", phone.text("title_text"));
		List<String> rows = phone.rows("lv_collection_history");
		assertTrue(rows.get(1), rows.get(1).matches("2024-05-30 \\S+ 咨询平台 怎么购买计算次数？"));
		assertTrue(rows.get(2), rows.get(2).matches("2024-05-29 \\S+ 李明 上下班途中非本人主要责任的交通事故可以认定为工伤。 1"));
		item(phone, "lv_collection_history", 2, false);
		assertTrue(phone.top() instanceof ChatActivity);
		assertEquals(LAWYER, phone.top().getIntent().getStringExtra("ReplyPersonID"));
		assertFalse(phone.top().getIntent().getBooleanExtra("admin", false));
		phone.idle();
		// Taken while the chat is open; after back and a pull-to-refresh the count must be the
		// same, so the refresh leaves no extra queue running.
		long dispatchers = dispatchers();
		phone.back();
		// Back on the list, the opened partner's unread count is gone.
		assertTrue(phone.until(() -> phone.rows("lv_collection_history").get(2).endsWith("李明 上下班途中非本人主要责任的交通事故可以认定为工伤。"), 15000));
		phone.pull("lv_collection_history");
		phone.idle();
		assertEquals(dispatchers, dispatchers());
	}

	@Test
	public void thePlatformAnswersFromItsConsultationList() throws Exception {
		new Phone().login(USER);
		Phone user = chat(chatWith("-1", null, null));
		type(user, "et_chat", "鉴定要多久");
		tap(user, "btn_send");
		assertTrue(user.until(() -> lastRow(user, "lv_record_mycollection").endsWith("鉴定要多久 已送达"), 15000));

		new Phone().login(ADMIN);
		Phone admin = new Phone();
		admin.launch(MainActivity.class, null);
		tap(admin, "radio_5");
		tap(admin, "mine_admin_consult");
		assertTrue(admin.until(() -> admin.rows("lv_collection_history").size() == 3, 15000));
		assertEquals("平台咨询", admin.text("title_text"));
		// The admin's platform list ends the user's row with " 2", the two unread questions the
		// chat then shows last.
		assertTrue(admin.rows("lv_collection_history").get(1), admin.rows("lv_collection_history").get(1).endsWith("张三 鉴定要多久 2"));
		item(admin, "lv_collection_history", 1, false);
		// Rows from the platform list open chat with the admin extra true, keeping the platform
		// title.
		assertTrue(admin.top().getIntent().getBooleanExtra("admin", false));
		admin.idle();
		assertEquals("平台咨询", admin.text("title_text"));
		List<String> asked = admin.rows("lv_record_mycollection");
		assertTrue(asked.get(asked.size() - 2).endsWith("怎么购买计算次数？"));
		assertTrue(asked.get(asked.size() - 1).endsWith("鉴定要多久"));
		type(admin, "et_chat", "一般六十天内");
		tap(admin, "btn_send");
		assertTrue(admin.until(() -> lastRow(admin, "lv_record_mycollection").endsWith("一般六十天内 已送达"), 15000));

		new Phone().login(USER);
		Phone again = chat(chatWith("-1", null, null));
		assertTrue(lastRow(again, "lv_record_mycollection").endsWith("咨询平台 一般六十天内"));
	}

	@Test
	public void consultationListsSayWhenThereIsNothingAndWhenTheCallFails() {
		new Phone().login(ADMIN);
		Phone phone = new Phone();
		Intent mine = new Intent();
		// flag "1" opens the platform list; the admin has none, so it toasts empty, then toasts
		// the call error once the server stops.
		mine.putExtra("flag", "1");
		phone.launch(MyConsult_Hisory_Activity.class, mine);
		assertTrue(phone.toasted("暂无咨询"));
		Phone.stopServer();
		phone.launch(MyConsult_Hisory_Activity.class, mine);
		assertTrue(phone.toasted("调用出错，请稍后再试.."));
	}

	@Test
	public void myLawyersOpenTheirPageOfferTheConsultButtonsAndDelete() {
		new Phone().login(USER);
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		tap(phone, "radio_5");
		tap(phone, "ll_myLawer");
		assertTrue(phone.top() instanceof MyLawer_Activity);
		// This list has no header row: 1 row is the single favourite lawyer at index 0.
		assertTrue(phone.until(() -> phone.rows("lv_mylawer_activity").size() == 1, 15000));
		assertEquals("我的律师", phone.text("title_text"));
		assertTrue(phone.rows("lv_mylawer_activity").get(0).startsWith("姓名:李明"));
		item(phone, "lv_mylawer_activity", 0, false);
		assertTrue(phone.top() instanceof WebViewLawyerActivity);
		assertEquals("李明", phone.text("title_text"));
		// Row taps open the lawyer's page by LawId, and the free button opens chat.
		assertEquals(Constants.weburl + "mobile/lawyer/L001.html", shadowOf((WebView) phone.view("webview")).getLastLoadedUrl());
		tap(phone, "title_leftback");
		phone.tapInRow("lv_mylawer_activity", 0, "btn_free_consult");
		assertTrue(phone.top() instanceof ChatActivity);
		phone.idle();
		phone.back();

		// A second screen loaded before the delete keeps the old row, so deleting it again toasts
		// failure.
		Phone stale = new Phone();
		stale.launch(MyLawer_Activity.class, null);
		assertTrue(stale.until(() -> stale.rows("lv_mylawer_activity").size() == 1, 15000));
		item(phone, "lv_mylawer_activity", 0, true);
		assertEquals("删除选中", shadowOf((AlertDialog) Phone.dialog()).getTitle());
		phone.choose(0);
		assertTrue(phone.toasted("删除成功"));
		assertTrue(phone.until(() -> phone.rows("lv_mylawer_activity").isEmpty(), 15000));
		item(stale, "lv_mylawer_activity", 0, true);
		stale.choose(0);
		assertTrue(stale.toasted("删除失败"));
	}

	@Test
	public void myLawyersRefusedOrGarbledSayTheRequestFailed() {
		Phone phone = new Phone();
		phone.launch(MyLawer_Activity.class, null);
		// Not logged in, the server refuses; logged in with the page path appended, the reply is
		// unreadable; both give the same toast.
		assertTrue(phone.toasted("请求出错请稍后再试!"));
		phone.idle();
		new Phone().login(USER);
		Constants.weburl += "a.html?x=";
		phone.launch(MyLawer_Activity.class, null);
		assertTrue(phone.toasted("请求出错请稍后再试!"));
		phone.idle();
	}

	@Test
	public void aPaidConsultationChecksItsFormMakesAnOrderAndOpensThePayScreen() throws Exception {
		new Phone().login(USER);
		Phone phone = lawyerTab("440106", "天河区");
		phone.tapInRow("Consultation_listview", 1, "btn_pay_consult");
		assertEquals("付费咨询", phone.text("title_text"));
		// The phone field starts with the logged-in number; clearing it makes submit toast.
		assertEquals(USER, phone.text("et_tel_consult_tel"));
		type(phone, "et_tel_consult_tel", "");
		tap(phone, "btn_tel_consult_submit");
		assertTrue(phone.toasted("接听电话不能为空！"));
		type(phone, "et_tel_consult_tel", "13800000001");
		// The title-bar submit checks the form too and stops at the missing product.
		tap(phone, "title_right_submit");
		assertTrue(phone.toasted("咨询商品不能为空！"));

		tap(phone, "rl_tel_consult_product");
		assertTrue(phone.until(() -> phone.rows("lv_sellawyerproduct").size() == 3, 15000));
		phone.idle();
		// The product at row 2 fills the form but is refused on submit as off-sale.
		item(phone, "lv_sellawyerproduct", 2, false);
		assertTrue(phone.top() instanceof TelConsultActivity);
		assertEquals("文书代写", phone.text("tv_tel_consult_product"));
		tap(phone, "btn_tel_consult_submit");
		assertTrue(phone.toasted("相关咨询内容不能为空！"));
		type(phone, "et_tel_consult_content", "想请律师代写认定申请");
		tap(phone, "btn_tel_consult_submit");
		assertTrue(phone.toasted("该商品已下架"));

		tap(phone, "rl_tel_consult_product");
		assertTrue(phone.until(() -> phone.rows("lv_sellawyerproduct").size() == 3, 15000));
		phone.idle();
		item(phone, "lv_sellawyerproduct", 1, false);
		assertEquals("电话咨询", phone.text("tv_tel_consult_product"));
		tap(phone, "btn_tel_consult_submit");
		// A working product leads to TelConsultActivity2; a stack of 2 means the form screen
		// finished itself.
		assertTrue(phone.until(() -> phone.top() instanceof TelConsultActivity2, 15000));
		assertEquals(2, phone.stack.size());
		assertEquals("100.0元", phone.text("tv_telconsult_amount"));
		String orderNo = phone.top().getIntent().getStringExtra("OrderNo");
		assertEquals("L001", phone.top().getIntent().getStringExtra("LawId"));

		// JsonData holds the order array as a string, so it is parsed again; StateID=0 selects the
		// orders listed in that state.
		JSONArray orders = new JSONArray(new JSONObject(fetch(Constants.weburl + "Order.ashx?method=list&LoginID=" + USER + "&StateID=0")).getString("JsonData"));
		JSONObject order = null;
		// No break, so the last order with that number wins; if none matches, order stays null and
		// the next line throws.
		for (int i = 0; i < orders.length(); i++) {
			if (orderNo.equals(orders.getJSONObject(i).getString("OrderNo"))) {
				order = orders.getJSONObject(i);
			}
		}
		assertEquals("电话咨询", order.getString("ProductName"));
		assertEquals("想请律师代写认定申请", order.getString("Msg"));
		assertEquals("咨询订单", order.getString("OrderType"));
	}

	@Test
	public void theConsultationContainerSwitchesBetweenTheLawyerListAndTheOnlinePane() {
		new Phone().login(USER);
		bindArea("440106", "天河区");
		// Hosted alone, the container first shows the lawyer list with 3 rows.
		Phone phone = Phone.host(new ConsultationFragment());
		assertTrue(phone.until(() -> phone.view("Consultation_listview") != null && phone.rows("Consultation_listview").size() == 3, 15000));
		phone.idle();
		tap(phone, "rb_online");
		// The online pane takes the list's place, and tapButton skips the radio button that has
		// the same text.
		assertTrue(phone.view("Consultation_listview") == null);
		tapButton(phone, "在线咨询");
		assertTrue(phone.top() instanceof ChatActivity);
		assertEquals("咨询平台", phone.text("title_text"));
		phone.idle();
		phone.back();
		tap(phone, "rb_lawyer");
		assertTrue(phone.until(() -> phone.view("Consultation_listview") != null && phone.rows("Consultation_listview").size() == 3, 15000));
	}

	@Test
	public void aRecreatedConsultationViewHoldsOnlyItsNewLawyerList() {
		new Phone().login(USER);
		bindArea("440106", "天河区");
		ConsultationFragment consult = new ConsultationFragment();
		Phone phone = Phone.host(consult);
		assertTrue(phone.until(() -> phone.view("Consultation_listview") != null && phone.rows("Consultation_listview").size() == 3, 15000));
		phone.idle();
		FragmentManager fm = ((FragmentActivity) phone.top()).getSupportFragmentManager();
		// The child fragment in fragment_consult is kept to check that reattaching replaces it.
		Fragment first = fm.findFragmentById(R.id.fragment_consult);
		fm.beginTransaction().detach(consult).commit();
		phone.settle();
		fm.beginTransaction().attach(consult).commit();
		phone.settle();
		assertTrue(phone.until(() -> phone.view("Consultation_listview") != null && phone.rows("Consultation_listview").size() == 3, 15000));
		phone.idle();
		// The recreated view loads its own list and the first child is no longer added, so only
		// one lawyer list remains.
		assertFalse(first.isAdded());
	}

	@Test
	public void theLawyerListSaysWhenTheServerRefusesOrGarblesAndKeepsQuietOnceLeft() throws Exception {
		bindArea("440106", "天河区");
		// A refusal with Code "1" and a plain HTML page must both give the backend error toast;
		// end() closes each host before the next.
		for (String reply : new String[] { "{\"Code\":\"1\",\"Message\":\"无数据\",\"JsonData\":\"\"}", "<html>维护中</html>" }) {
			Constants.weburl = Phone.answering(reply, null);
			Phone phone = Phone.host(new Consultation_Lawyer_Fragment());
			assertTrue(reply, phone.toasted("调用后台出错，请稍后再试!"));
			phone.idle();
			phone.end();
		}

		CountDownLatch go = new CountDownLatch(1);
		Constants.weburl = Phone.answering("{\"Code\":\"1\",\"Message\":\"无数据\",\"JsonData\":\"\"}", go);
		Consultation_Lawyer_Fragment lawyers = new Consultation_Lawyer_Fragment();
		Phone phone = Phone.host(lawyers);
		((FragmentActivity) phone.top()).getSupportFragmentManager().beginTransaction().remove(lawyers).commit();
		phone.settle();
		go.countDown();
		phone.idle();
		assertNull(Phone.toast());
	}

	@Test
	public void aQuestionWithPicturesReachesTheLawyer() throws Exception {
		new Phone().login(USER);
		Phone.pictures();
		Phone phone = new Phone();
		Intent to = new Intent();
		to.putExtra("LawId", "L001");
		phone.launch(Consultation_Online_Activity.class, to);
		tap(phone, "btn_consult");
		assertTrue(phone.toasted("请输入咨询内容"));
		// Slot 0 opens a chooser whose item 1 is the album; two picks give 3 cells, two pictures
		// and the add cell.
		phone.tapInRow("gvImgs", 0, "ivSend");
		phone.choose(1);
		pick(phone, 0, 1);
		assertTrue(phone.top() instanceof Consultation_Online_Activity);
		assertEquals(3, phone.count("gvImgs"));
		phone.tapInRow("gvImgs", 2, "ivSend");
		// Item 0 is the camera: one photo makes 4 cells.
		phone.choose(0);
		assertTrue(phone.photo());
		assertEquals(4, phone.count("gvImgs"));
		// Toasts are cleared so the limit check sees only the toast from the next tap.
		ShadowToast.reset();
		phone.tapInRow("gvImgs", 3, "ivSend");
		assertTrue(phone.toasted("图片最多只能3张"));

		type(phone, "et_chat_online", "工伤停工期间工资怎么算");
		String weburl = Constants.weburl;
		// The failing send at port 1 must leave the form so the same content can be sent again.
		Constants.weburl = "http://127.0.0.1:1/api24/";
		tap(phone, "btn_consult");
		assertTrue(phone.toasted("请求出错，请稍后再试!"));
		phone.idle();
		Constants.weburl = weburl;
		tap(phone, "btn_consult");
		assertTrue(phone.toasted("提交成功，请等待回复"));
		assertTrue(phone.until(() -> phone.stack.isEmpty(), 15000));
		// The newest four messages from user to lawyer are the text and then three of DType 3, the
		// pictures.
		JSONArray got = messages(LAWYER, USER);
		int n = got.length();
		assertEquals("工伤停工期间工资怎么算", got.getJSONObject(n - 4).getString("Reply"));
		for (int i = n - 3; i < n; i++) {
			assertEquals(3, got.getJSONObject(i).getInt("DType"));
		}
	}

	@Test
	public void aGradeQuestionCarriesItsThreeDocumentPhotos() throws Exception {
		new Phone().login(USER);
		Phone.pictures();
		Phone phone = new Phone();
		Intent to = new Intent();
		to.putExtra("LawId", "L001");
		phone.launch(Injuries_Consultion_Online_Activity.class, to);
		String[][] samples = { { "tv_such", "img/bl.jpg" }, { "tv_such2", "img/cyxj.png" }, { "tv_such3", "img/jcbg.png" } };
		for (String[] sample : samples) {
			// Each sample link opens SuchImage_Activity with weburl plus the sample path.
			tap(phone, sample[0]);
			assertTrue(phone.top() instanceof SuchImage_Activity);
			assertEquals(Constants.weburl + sample[1], phone.top().getIntent().getStringExtra("image"));
			tap(phone, "title_leftback");
		}
		tap(phone, "btn_injuries_consult");
		assertTrue(phone.toasted("请输入咨询内容"));

		// Each of the three document slots takes one picture, the first by camera and the others
		// from the album.
		tap(phone, "img_addphoto_sick");
		phone.choose(0);
		assertTrue(phone.photo());
		tap(phone, "img_addphoto_scoop");
		phone.choose(1);
		pick(phone, 0);
		tap(phone, "img_addphoto_report");
		phone.choose(1);
		pick(phone, 2);
		assertTrue(phone.top() instanceof Injuries_Consultion_Online_Activity);
		for (String slot : new String[] { "img_addphoto_sick", "img_addphoto_scoop", "img_addphoto_report" }) {
			// A slot counts as filled once its drawable has become a RoundedDrawable.
			assertTrue(slot, phone.until(() -> ((ImageView) phone.view(slot)).getDrawable().getClass().getSimpleName().equals("RoundedDrawable"), 15000));
		}

		type(phone, "et_injuries_chat_online", "伤残等级能评几级");
		String weburl = Constants.weburl;
		// The page-path url makes the first submit fail; the second, with the url restored,
		// succeeds and leaves the stack empty.
		Constants.weburl = weburl + "a.html?x=";
		tap(phone, "btn_injuries_consult");
		assertTrue(phone.toasted("请求出错，请稍后再试!"));
		phone.idle();
		Constants.weburl = weburl;
		tap(phone, "btn_injuries_consult");
		assertTrue(phone.toasted("提交成功，请等待回复"));
		assertTrue(phone.until(() -> phone.stack.isEmpty(), 15000));
		JSONArray got = messages(LAWYER, USER);
		int n = got.length();
		// As with online consulting, the text is followed by three messages of DType 3.
		assertEquals("伤残等级能评几级", got.getJSONObject(n - 4).getString("Reply"));
		for (int i = n - 3; i < n; i++) {
			assertEquals(3, got.getJSONObject(i).getInt("DType"));
		}
	}

	/**
	 * Builds a bean holding the second lawyer's data as the lawyer list shows it.
	 */
	static LawerBean wangFang() {
		LawerBean bean = new LawerBean();
		bean.setLawId("L002");
		bean.setLawName("王芳");
		bean.setMobile("13900000009");
		bean.setRemark("劳动争议律师");
		bean.setPrv_Name("广东省");
		bean.setCity_Name("广州市");
		bean.setImgPath("img/avatar/l2.png");
		return bean;
	}

	@Test
	public void aLawyersDetailConsultsMessagesCallsAndFavours() {
		new Phone().login(USER);
		Phone phone = new Phone();
		Intent with = new Intent();
		with.putExtra("beans", wangFang());
		phone.launch(LawerDetails_Activity.class, with);
		assertEquals("咨询", phone.text("title_text"));
		// This screen joins name and phone with two spaces, and province and city with two spaces.
		assertEquals("王芳  13900000009", phone.text("tv_lawerName1"));
		assertEquals("劳动争议律师", phone.text("tv_goodAt"));
		assertEquals("广东省  广州市", phone.text("tv_address"));
		tap(phone, "btn_consult");
		assertTrue(phone.top() instanceof ChatActivity);
		// Consulting from this screen uses the mobile number as ReplyPersonID.
		assertEquals("13900000009", phone.top().getIntent().getStringExtra("ReplyPersonID"));
		phone.idle();
		phone.back();
		tap(phone, "btn_message");
		// Message and call intents go to phone.external in order: an smsto: uri, then ACTION_CALL
		// with a tel: uri.
		assertEquals("smsto:13900000009", phone.external.get(0).getDataString());
		tap(phone, "btn_call");
		assertEquals(Intent.ACTION_CALL, phone.external.get(1).getAction());
		assertEquals("tel:13900000009", phone.external.get(1).getDataString());

		// Favouring twice toasts success and then already-favoured, and my lawyers then lists 2
		// rows, the new one at index 1.
		tap(phone, "title_right_tvsend");
		assertTrue(phone.toasted("收藏成功"));
		tap(phone, "title_right_tvsend");
		assertTrue(phone.toasted("已收藏"));
		phone.launch(MyLawer_Activity.class, null);
		assertTrue(phone.until(() -> phone.rows("lv_mylawer_activity").size() == 2, 15000));
		assertTrue(phone.rows("lv_mylawer_activity").get(1).startsWith("姓名:王芳"));
	}

	@Test
	public void aFavouriteLawyersDetailConsultsByLawIdAndFavours() {
		new Phone().login(USER);
		MyLawList_RecordBean bean = new MyLawList_RecordBean();
		bean.setLawId("L002");
		bean.setLawName("王芳");
		bean.setMobile("13900000009");
		bean.setRemark("劳动争议律师");
		bean.setPrv_Name("广东省");
		bean.setCity_Name("广州市");
		Phone phone = new Phone();
		Intent with = new Intent();
		with.putExtra("beans", bean);
		phone.launch(MyLawerDetails_Activity.class, with);
		assertEquals("咨询", phone.text("title_text"));
		// Unlike LawerDetails_Activity, this screen shows the name alone and joins the address
		// with one space.
		assertEquals("王芳", phone.text("tv_lawerName1"));
		assertEquals("劳动争议律师", phone.text("tv_goodAt"));
		assertEquals("广东省 广州市", phone.text("tv_address"));
		tap(phone, "btn_consult");
		assertTrue(phone.top() instanceof ChatActivity);
		// Consulting here uses the LawId as ReplyPersonID, not the mobile number.
		assertEquals("L002", phone.top().getIntent().getStringExtra("ReplyPersonID"));
		phone.idle();
		phone.back();
		tap(phone, "title_right_tvsend");
		assertTrue(phone.toasted("收藏成功"));
	}
}
