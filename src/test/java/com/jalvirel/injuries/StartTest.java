/*
 * Starts the app from MainMenuActivity twice on one app state. The first launch goes to
 * GuideActivity and sets isFirstLoginApp in basic_info to false. The later launch goes through
 * StartupActivity instead. Both must end on MainActivity as the only screen on the stack.
 */
package com.jalvirel.injuries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvirel.injuries.activity.GuideActivity;
import com.jalvirel.injuries.activity.MainMenuActivity;
import com.jalvirel.injuries.activity.StartupActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the app starts from its launcher to MainActivity's home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final TestRule fresh = Phone.fresh();

	@Test
	public void firstRunGoesThroughTheGuideThenLaterRunsThroughTheSplash() {
		Phone phone = new Phone();
		phone.launch(MainMenuActivity.class, null);
		// history records every activity started, in order, while stack holds only those still
		// open. A stack of one means the launcher has already closed.
		assertEquals(Arrays.asList(MainMenuActivity.class, GuideActivity.class), phone.history);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("basic_info", Context.MODE_PRIVATE)
				.getBoolean("isFirstLoginApp", true));
		assertEquals(1, phone.stack.size());
		// The guide pager is moved to item 3 before btn_guide is tapped.
		assertTrue(phone.item("viewpager", 3, false));
		assertTrue(phone.tap("btn_guide"));
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(1, phone.stack.size());
		assertTrue(phone.find("radio_1") != null);

		Phone later = new Phone();
		later.launch(MainMenuActivity.class, null);
		assertEquals(Arrays.asList(MainMenuActivity.class, StartupActivity.class), later.history.subList(0, 2));
		// The splash moves on by itself, so the test waits up to 5000 ms for MainActivity.
		assertTrue(later.until(() -> later.top() instanceof MainActivity, 5000));
		assertEquals(1, later.stack.size());
	}
}
