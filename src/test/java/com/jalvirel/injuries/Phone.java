package com.jalvirel.injuries;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvirel.injuries.activity.LoginActivity;
import com.jalvirel.injuries.bean.LoginBean;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** The phone's part under Robolectric: an activity stack that starts what the app starts, hands results back and lets a person tap. */
public class Phone {
	static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Screen caller;
		Intent intent;
		int requestCode;
	}

	public final List<Screen> stack = new ArrayList<Screen>();
	public final List<Intent> external = new ArrayList<Intent>();
	/** The requests for a result that went outside the app (camera, gallery, crop), each with the screen that waits. */
	private final List<Screen> waiting = new ArrayList<Screen>();
	private int toastsSeen;
	/** Every screen started, in order. */
	public final List<Class<?>> history = new ArrayList<Class<?>>();

	/** The stand-in server the tests run against; null once stopped. */
	public static StubServer server;

	/** Starts the stand-in server on a free loopback port unless injuries.weburl is already set, and points the app at it. */
	public static StubServer server() {
		if (System.getProperty("injuries.weburl") != null) {
			Constants.weburl = System.getProperty("injuries.weburl");
			return null;
		}
		server = StubServer.start(0);
		Constants.weburl = server.weburl();
		return server;
	}

	/** The rule of each test class: before each test a fresh stand-in server and nobody logged in, after it the server stops. */
	public static TestRule fresh() {
		return new ExternalResource() {
			@Override
			protected void before() {
				server();
				MyApplication.setLoginBean(new LoginBean());
				MyApplication.lawyerBean = null;
			}

			@Override
			protected void after() {
				stopServer();
				for (com.sun.net.httpserver.HttpServer s : answering) {
					s.stop(0);
				}
				answering.clear();
			}
		};
	}

	/** Stops the stand-in server (a test may do so early to see the app without it). */
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Servers a test started with answering(); they stop after the test. */
	private static final List<com.sun.net.httpserver.HttpServer> answering = new ArrayList<>();

	/**
	 * Starts a server of the test's own that answers every request with that reply, once go is counted down (at once
	 * when go is null), and gives its address for Constants.weburl: a server that refuses, garbles or is slow.
	 */
	public static String answering(String reply, java.util.concurrent.CountDownLatch go) throws IOException {
		com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", x -> {
			try {
				if (go != null) {
					go.await();
				}
			} catch (InterruptedException e) {
				// stopped: answer at once
			}
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "answering");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		answering.add(s);
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/api24/";
	}

	/** The app's settings (SharedPreferences ""): login, bound area, push switch. */
	public static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
	}

	/** Posts the name/value pairs to the stand-in server as another phone would and gives its reply. */
	public static String post(String path, String... pairs) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.weburl + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The body the URL serves. */
	public static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs in with the seeded password on the login screen on top, or on one opened for it, and waits until it closes. */
	public void login(String mobile) {
		if (!(top() instanceof LoginActivity)) {
			launch(LoginActivity.class, null);
		}
		int below = stack.size() - 1;
		type("et_loginName", mobile);
		type("et_loginPwd", "123456");
		tap("btn_login");
		assertTrue(mobile + " not logged in", until(() -> stack.size() == below, 5000));
		ShadowToast.reset();
	}

	/** Home screen, Mine tab, avatar: logs in on the login screen it opens and comes back to the Mine tab. */
	public static Phone mine(String mobile) {
		Phone phone = new Phone();
		phone.launch(MainActivity.class, null);
		phone.tap("radio_5");
		phone.tap("img_header");
		phone.login(mobile);
		return phone;
	}

	/** A phone showing the fragment alone in a plain FragmentActivity. */
	public static Phone host(Fragment fragment) {
		Phone phone = new Phone();
		FragmentActivity host = (FragmentActivity) phone.launch(FragmentActivity.class, null);
		FrameLayout frame = new FrameLayout(host);
		frame.setId(0x7f7f0001);
		host.setContentView(frame);
		host.getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commit();
		phone.settle();
		return phone;
	}

	/** Geocoder stand-in: every lookup finds the place last given to locate() (tests name it in @Config shadows). */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> found = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return found;
		}
	}

	/** Gives the phone a network fix that Places names province / city / district. */
	public static void locate(String province, String city, String district) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.53);
		fix.setLongitude(113.93);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		Places.found = Collections.singletonList(a);
	}

	/** A content provider that holds nothing; a test's stand-in overrides what it answers. */
	public static class Provider extends ContentProvider {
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

	/** The phone's media store: one row per picture file, as ChoisePicActivity queries it; a gallery gives its first. */
	public static class MediaRows extends Provider {
		static final List<File> files = new ArrayList<File>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE });
			for (File f : files) {
				c.addRow(new Object[] { f.getAbsolutePath(), f.getName().endsWith(".png") ? "image/png" : "image/jpeg" });
			}
			return c;
		}

		/** A scanned file keeps its own address. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** Mounts the phone's storage with pictures in two folders: three in DCIM/Camera, one in Pictures/Screenshots. */
	public static void pictures() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaRows.class, "media");
		for (String name : new String[] { "DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg", "Pictures/Screenshots/s.png" }) {
			MediaRows.files.add(picture(new File(Environment.getExternalStorageDirectory(), name)));
		}
	}

	/** Writes a small real picture, as a camera or gallery app would. */
	public static File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xff0000);
		ImageIO.write(img, f.getName().endsWith(".png") ? "png" : "jpg", f);
		return f;
	}

	/** Answers the latest camera, gallery or crop request still waiting with a picture, as the phone's own screen would. */
	public boolean photo() throws Exception {
		for (int i = waiting.size() - 1; i >= 0; i--) {
			Screen w = waiting.get(i);
			String action = String.valueOf(w.intent.getAction());
			boolean camera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE), crop = action.equals("com.android.camera.action.CROP");
			if (!stack.contains(w.caller) || !(camera || crop || action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))) {
				continue;
			}
			waiting.remove(i);
			Uri out = w.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Intent data = new Intent().setData(out != null ? out : Uri.fromFile(MediaRows.files.get(0)));
			if (crop) {
				Bitmap in;
				try (InputStream picture = new FileInputStream(w.intent.getData().getPath())) {
					in = BitmapFactory.decodeStream(picture);
				}
				Bitmap cut = Bitmap.createScaledBitmap(in, w.intent.getIntExtra("outputX", in.getWidth()), w.intent.getIntExtra("outputY", in.getHeight()), true);
				if (out != null) {
					try (FileOutputStream f = new FileOutputStream(out.getPath())) {
						cut.compress(Bitmap.CompressFormat.JPEG, 90, f);
					}
				}
				if (out == null || w.intent.getBooleanExtra("return-data", false)) {
					data.putExtra("data", cut);
				}
			} else if (camera && out != null) {
				picture(new File(out.getPath()));
			}
			shadowOf(w.caller.activity).receiveResult(w.intent, Activity.RESULT_OK, data);
			settle();
			return true;
		}
		return false;
	}

	/** Ends the app as the system would: every screen closed, and what a new process starts with set back. */
	public void end() {
		if (popup() != null) {
			popup().dismiss();
		}
		if (dialog() != null) {
			dialog().dismiss();
		}
		while (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).controller.pause().stop().destroy();
		}
		external.clear();
		waiting.clear();
		MyApplication.setLoginBean(new LoginBean());
		MyApplication.lawyerBean = null;
		MyApplication.nowLocation_lawer = MyApplication.nowLocation_guide = MyApplication.nowLocation_lawCase = "";
	}

	public Activity launch(Class<? extends Activity> cls, Intent intent) {
		push(cls, intent == null ? new Intent() : intent, null, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	private void push(Class<? extends Activity> cls, Intent intent, Screen caller, int requestCode) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		Screen s = new Screen();
		s.intent = intent;
		s.caller = caller;
		s.requestCode = requestCode;
		history.add(cls);
		s.controller = Robolectric.buildActivity(cls, intent).setup();
		s.activity = s.controller.get();
		stack.add(s);
	}

	/** Runs the main looper and follows starts and finishes until nothing changes. */
	public void settle() {
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				shadowOf(top()).getNextStartedActivity();
				changed = start(stack.get(stack.size() - 1), next.intent, next.requestCode);
			}
			for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
				if (stack.get(i).activity.isFinishing()) {
					close(i);
					changed = true;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean start(Screen from, Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			external.add(intent);
			if (requestCode >= 0) {
				Screen w = new Screen();
				w.caller = from;
				w.intent = intent;
				waiting.add(w);
			}
			return true;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).activity.getClass() == cls) {
					while (stack.size() > i + 1) {
						close(stack.size() - 1);
					}
					stack.get(i).controller.newIntent(intent);
					return true;
				}
			}
		}
		push(cls, intent, from, requestCode);
		return true;
	}

	private void close(int index) {
		Screen s = stack.remove(index);
		int code = shadowOf(s.activity).getResultCode();
		Intent data = shadowOf(s.activity).getResultIntent();
		s.controller.pause().stop().destroy();
		if (s.caller != null && s.requestCode >= 0 && stack.contains(s.caller)) {
			shadowOf(s.caller.activity).receiveResult(s.intent, code, data);
		}
		if (index == stack.size() && !stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.restart().resume();
		}
	}

	/** Lets the phone's clock move on with the wall clock, so delayed messages run too. */
	private void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	/** Lets worker threads finish and their results reach the screen. */
	public void waitFor(long millis) {
		long wall = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < wall) {
			pass(50);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		settle();
	}

	/** Polls until the condition holds or the time runs out; a check that throws (a list read while a worker swaps its data) counts as not yet. */
	public boolean until(java.util.concurrent.Callable<Boolean> condition, long millis) {
		long wall = System.currentTimeMillis() + millis;
		do {
			pass(50);
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
			} catch (Exception e) {
				// not yet: look again after the pause
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < wall);
		return false;
	}

	public static String name(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return "";
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private static PopupWindow popup() {
		PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The dialog that shows, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The views a tap can reach: an open popup, else an open dialog, else the top screen. */
	public View root() {
		if (popup() != null) {
			return popup().getContentView();
		}
		if (dialog() != null) {
			return dialog().getWindow().getDecorView();
		}
		return top().getWindow().getDecorView();
	}

	/** The view with that id or text where a tap can reach it; behind an open popup, on the screen too. */
	public View find(String key) {
		View v = find(root(), key);
		return v == null && popup() != null ? find(top().getWindow().getDecorView(), key) : v;
	}

	/** The text of the shown TextView with that id, or under an open dialog of the top screen's; null if none. */
	public String text(String id) {
		View v = find(id);
		if (v == null && root() != top().getWindow().getDecorView()) {
			v = view(id);
		}
		return v == null ? null : ((TextView) v).getText().toString();
	}

	public static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The top screen's view with that id, shown or not, under any dialog. */
	public View view(String id) {
		return top().findViewById(id(id));
	}

	/** A fresh view of one row (or grid tile) of the list, its listeners bound as the adapter binds them. */
	public static View row(View list, int row) {
		AdapterView<?> v = (AdapterView<?>) list;
		return v.getAdapter().getView(row, null, v);
	}

	/** The text of each row of the top screen's list with that id, headers included (read under a dialog too). */
	public List<String> rows(String list) {
		AdapterView<?> v = (AdapterView<?>) view(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(row(v, i), sb);
			rows.add(sb.toString().trim());
		}
		return rows;
	}

	/** The rows of the list with that id; -1 while it is hidden (a spinner is up) or has no adapter. */
	public int count(String list) {
		AdapterView<?> v = (AdapterView<?>) find(list);
		return v == null || v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	/** The shown view with that id or text inside one row of the shown list (headers count), or null. */
	public View inRow(String list, int row, String key) {
		View shown = find(list);
		if (!(shown instanceof AdapterView) || row < 0 || row >= ((AdapterView<?>) shown).getAdapter().getCount()) {
			return null;
		}
		return find(row(shown, row), key);
	}

	/** Taps the view with that id inside one row of the shown list and gives it. */
	public View tapInRow(String list, int row, String id) {
		View v = inRow(list, row, id);
		assertNotNull(id, v);
		assertTrue(id, v.performClick());
		settle();
		return v;
	}

	/** Picks an item of the open list dialog. */
	public void choose(int which) {
		shadowOf((AlertDialog) dialog()).clickOnItem(which);
		settle();
	}

	/** Waits until no dialog (a loading spinner, say) covers the screen. */
	public void idle() {
		assertTrue("a dialog stays open", until(() -> dialog() == null, 5000));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with that text, then clears the toasts so that a later wait sees only new ones. */
	public boolean toasted(String text) {
		boolean shown = until(() -> text.equals(toast()), 5000);
		ShadowToast.reset();
		return shown;
	}

	private static View find(View v, String key) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (key.equals(name(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), key);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public boolean tap(String key) {
		return click(find(key));
	}

	/** Clicks the view, or its parent when the view itself takes no clicks. */
	public boolean click(View v) {
		if (v == null) {
			return false;
		}
		if (!v.performClick() && v.getParent() instanceof View) {
			((View) v.getParent()).performClick();
		}
		settle();
		return true;
	}

	public boolean type(String key, String text) {
		View v = find(key);
		if (!(v instanceof EditText)) {
			return false;
		}
		((EditText) v).setText(text);
		settle();
		return true;
	}

	public boolean item(String key, int row, boolean longClick) {
		View v = find(key);
		if (v instanceof android.support.v4.view.ViewPager) {
			((android.support.v4.view.ViewPager) v).setCurrentItem(row);
			settle();
			return true;
		}
		if (!(v instanceof AdapterView)) {
			return false;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		View rowView = list.getAdapter().getView(row, null, list);
		if (longClick) {
			list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, row);
		} else {
			list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
		}
		settle();
		return true;
	}

	/** Pulls the pull-to-refresh view with that id down and lets go. */
	public boolean pull(String key) {
		View v = find(key);
		if (v == null) {
			return false;
		}
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 300, 1500, 1500 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 10, ys[i], 0));
		}
		settle();
		return true;
	}

	public void back() {
		if (popup() != null) {
			popup().dismiss();
		} else if (dialog() != null) {
			dialog().dismiss();
		} else {
			Activity a = top();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	public void shot(String file) throws Exception {
		View v = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The screen as text: top activity, visible views with id, type and text, list rows, toast, dialog or popup. */
	public String screen() {
		StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
		dump(top().getWindow().getDecorView(), sb, "  ");
		if (toast() != null && ShadowToast.shownToastCount() != toastsSeen) {
			sb.append("toast: ").append(toast()).append('\n');
		}
		toastsSeen = ShadowToast.shownToastCount();
		if (dialog() != null) {
			sb.append("dialog:\n");
			Dialog d = dialog();
			if (d instanceof AlertDialog) {
				ShadowAlertDialog sd = shadowOf((AlertDialog) d);
				sb.append("  ").append(sd.getTitle()).append(" / ").append(sd.getMessage()).append('\n');
				for (int w : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
					Button b = ((AlertDialog) d).getButton(w);
					if (b != null && b.getVisibility() == View.VISIBLE) {
						sb.append("  [").append(b.getText()).append("]\n");
					}
				}
			}
			dump(d.getWindow().getDecorView(), sb, "  ");
		}
		if (popup() != null) {
			sb.append("popup:\n");
			dump(popup().getContentView(), sb, "  ");
		}
		if (!external.isEmpty()) {
			Intent i = external.get(external.size() - 1);
			sb.append("external: ").append(i.getAction()).append(' ').append(i.getDataString()).append(' ').append(i.getType());
			for (String key : i.getExtras() == null ? Collections.<String>emptySet() : i.getExtras().keySet()) {
				sb.append(' ').append(key).append('=').append(i.getExtras().get(key));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String n = name(v);
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
			text = "(" + ((EditText) v).getHint() + ")";
		}
		if (!n.isEmpty() || !text.isEmpty()) {
			sb.append(indent).append(n.isEmpty() ? "-" : n).append(' ').append(v.getClass().getSimpleName());
			if (!text.isEmpty()) {
				sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
			}
			if (v instanceof EditText && ((EditText) v).getError() != null) {
				sb.append(" error \"").append(((EditText) v).getError()).append('"');
			}
			if (v instanceof WebView) {
				sb.append(" url \"").append(shadowOf((WebView) v).getLastLoadedUrl()).append('"');
			}
			sb.append('\n');
		}
		if (v instanceof AdapterView) {
			ListAdapter a = v instanceof android.widget.AbsListView ? ((android.widget.AbsListView) v).getAdapter() : null;
			for (int i = 0; a != null && i < a.getCount() && i < 30; i++) {
				StringBuilder row = new StringBuilder();
				texts(a.getView(i, null, (ViewGroup) v), row);
				sb.append(indent).append("  row ").append(i).append(':').append(row).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb, indent);
			}
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(' ').append(((TextView) v).getText().toString().replace("\n", " "));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
