package com.jalvirel.injuries;

import com.jalvirel.injuries.activity.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import stubserver.StubServer;

/**
 * Starts the app from its launcher under Robolectric and lets a person drive it from standard input
 * (run.sh). Commands: screen, tap id|text, type id text, item id row, long id row, back, wait, shot file.png, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConsole {

	public static void main(String[] args) {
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
		Phone phone = new Phone();
		phone.launch(MainMenuActivity.class, null);
		phone.waitFor(1000);
		System.out.print(phone.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 3);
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
					ok = phone.tap(line.trim().substring(4).trim());
					break;
				case "type":
					ok = phone.type(w[1], w.length > 2 ? w[2] : "");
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
			if (phone.top() == null) {
				System.out.println("(the app has closed)");
				break;
			}
			System.out.print(phone.screen());
		}
		if (server != null) {
			server.stop();
		}
	}
}
