/*
 * Runs the app as an interactive session. main sets the console property, and optionally the web
 * URL, then runs this class through JUnit and exits with 0 or 1 depending on the result. The run
 * test returns at once unless that property is set, so an ordinary test run skips it. When it is
 * active, it starts Phone's server, stores pictures and launches MainMenuActivity. It then reads
 * one command per line, hands each to a Phone action and prints the screen afterwards. The loop
 * ends on quit, at end of input, or when no activity is left on top.
 */
package com.jalvirel.injuries;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.AdapterView;

import com.jalvirel.injuries.activity.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import stubserver.StubServer;

/**
 * Starts the app from its launcher under Robolectric and lets a person drive it from standard input
 * (run.sh), the console playing the phone's part: storage with pictures, camera, gallery, crop, location, restarts,
 * starts by name, date pickers, pulls. The commands are listed in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Places.class)
public class AppConsole {

	public static void main(String[] args) {
		// Set before JUnit starts so that run(), in the same JVM, sees it.
		System.setProperty("injuries.console", "true");
		if (args.length > 0) {
			System.setProperty("injuries.weburl", args[0]);
		}
		System.exit(JUnitCore.runClasses(AppConsole.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		if (System.getProperty("injuries.console") == null) {
			return;
		}
		StubServer server = Phone.server();
		System.out.println("server: " + Constants.weburl);
		Phone.pictures();
		Phone phone = new Phone();
		phone.launch(MainMenuActivity.class, null);
		phone.waitFor(1000);
		System.out.print(phone.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			// Two splits of the same line: w keeps everything after the second word as one piece,
			// so typed text may hold spaces, while w4 gives up to four words for the row form of
			// tap and for locate.
			String[] w = line.trim().split("\\s+", 3);
			String[] w4 = line.trim().split("\\s+", 4);
			// Blank lines give an empty first word and are skipped without printing a screen.
			if (w[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			boolean ok = true;
			try {
				switch (w[0]) {
				case "quit":
					if (server != null) {
						server.stop();
					}
					return;
				case "tap":
					// "tap list row text" taps inside a row only when the second word names an
					// AdapterView and the third is a number; anything else goes whole to
					// phone.tap, e.g. a label that contains spaces.
					if (w4.length == 4 && w4[2].matches("\\d+") && phone.find(w4[1]) instanceof AdapterView) {
						ok = phone.click(phone.inRow(w4[1], Integer.parseInt(w4[2]), w4[3]));
					} else {
						ok = phone.tap(line.trim().substring(4).trim());
					}
					break;
				case "type":
					// A literal backslash-n in the input becomes a newline, so multi-line text can
					// be entered on one line.
					ok = phone.type(w[1], w.length > 2 ? w[2].replace("\\n", "\n") : "");
					break;
				case "photo":
					ok = phone.photo();
					break;
				case "locate":
					Phone.locate(w4[1], w4[2], w4[3]);
					break;
				case "restart":
					phone.end();
					// Frames wait for the clock here, so the splash shows until the next wait, as on a phone.
					ShadowChoreographer.setPaused(true);
					phone.launch(MainMenuActivity.class, null);
					ShadowChoreographer.setPaused(false);
					break;
				case "start":
					Intent intent = new Intent();
					String name = null;
					// Collects key=value extras, and a following word without "=" is appended to
					// the last key after a space, so "start X title=a b" gives title "a b"; the
					// command and screen name come before any key and are ignored.
					for (String word : line.trim().split("\\s+")) {
						if (word.contains("=")) {
							name = word.substring(0, word.indexOf('='));
							intent.putExtra(name, word.substring(name.length() + 1));
						} else if (name != null) {
							intent.putExtra(name, intent.getStringExtra(name) + " " + word);
						}
					}
					Class<? extends Activity> screen = activity(w[1]);
					ok = screen != null;
					if (ok) {
						phone.launch(screen, intent);
					}
					break;
				case "date":
					// Input months run from 1, but updateDate counts months from 0, hence the -1.
					String[] d = w[1].split("-");
					ok = Phone.dialog() instanceof DatePickerDialog;
					if (ok) {
						((DatePickerDialog) Phone.dialog()).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
					}
					break;
				case "pull":
					ok = phone.pull(w[1]);
					break;
				case "item":
				case "long":
					ok = phone.item(w[1], Integer.parseInt(w[2]), w[0].equals("long"));
					break;
				case "back":
					phone.back();
					break;
				case "wait":
					phone.waitFor(3000);
					break;
				case "shot":
					phone.shot(w[1]);
					break;
				case "screen":
					break;
				default:
					ok = false;
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			if (!ok) {
				System.out.println("not found: " + line.trim());
			}
			// Checked after every command, including back, so closing the last activity ends the
			// session.
			if (phone.top() == null) {
				System.out.println("(the app has closed)");
				break;
			}
			System.out.print(phone.screen());
		}
		// Reached at end of input or when the app has closed; quit stops the server itself and
		// returns earlier.
		if (server != null) {
			server.stop();
		}
	}

	/** The app's activity with that class name, short or full, as the manifest lists it; null if none. */
	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activity(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// Matches the full class name or a dotted suffix, e.g. "LoginActivity"; the first
			// matching manifest entry wins.
			if (a.name.equals(name) || a.name.endsWith("." + name)) {
				return (Class<? extends Activity>) Class.forName(a.name);
			}
		}
		return null;
	}
}
