/*
 * Checks the local work reminders of USER. Rows are inserted straight through WorkDBManager, while
 * the list WRAcrivity and the editor WorkReminderAdd are driven through Phone after logging in.
 * The list shows only the logged-in user's reminders and splits them between the old and current
 * tabs. see searches the text dump from Phone.screen, whose rows read like "row 0: name date".
 */
package com.jalvirel.injuries;

import static com.jalvirel.injuries.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.jalvirel.injuries.workremind.WRAcrivity;
import com.jalvirel.injuries.workremind.WorkDBManager;
import com.jalvirel.injuries.workremind.WorkReminderAdd;
import com.jalvirel.injuries.workremind.WorkReminderBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J65–J66: the local work reminders of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class RemindersJobsTest {
	/**
	 * Mobile of the logged-in seeded user. Reminders under any other login id must not be listed.
	 */
	static final String USER = "13800000001";
	@Rule
	public final TestRule fresh = Phone.fresh();

	/** Logs in as the seeded user, then opens the reminder list. */
	static Phone reminders() {
		Phone phone = new Phone();
		phone.login(USER);
		phone.launch(WRAcrivity.class, null);
		// Toasts from logging in and opening the list are cleared, so the first toast() in a test
		// refers to the action under test.
		ShadowToast.reset();
		return phone;
	}

	static void reminder(String loginId, String name, String date) {
		WorkReminderBean bean = new WorkReminderBean();
		bean.setLoginId(loginId);
		bean.setWorkName(name);
		bean.setWorkDate(date);
		bean.setRemindType("铃声提醒");
		bean.setWorkContent("");
		// The row goes straight into the database, so the test taps a tab afterwards for the list
		// to show it.
		new WorkDBManager(RuntimeEnvironment.getApplication()).insert(bean);
	}

	static void see(Phone phone, String text) {
		// The failure message includes the whole screen dump to show what was there instead.
		assertTrue(text + "\n" + phone.screen(), phone.screen().contains(text));
	}

	@Test
	public void listMyWorkReminders() {
		Phone phone = reminders();
		see(phone, "title_text TextView \"工作提醒\"");
		assertTrue(phone.tap("btn_workRefesh"));
		// With no reminders stored, refreshing reports that there is no local data.
		assertEquals("本地无数据", toast());

		reminder(USER, "提交仲裁申请", "2020-01-05");
		reminder(USER, "开庭", "2099-12-31");
		reminder("13800000002", "别人的提醒", "2020-02-01");
		// The old tab shows only the 2020 reminder. The current tab shows both of USER's
		// reminders, 2020 first, and never the other user's.
		phone.tap("rb_oldWork");
		see(phone, "row 0: 提交仲裁申请 2020-01-05");
		assertFalse(phone.screen().contains("row 1:"));
		phone.tap("rb_nowWork");
		see(phone, "row 0: 提交仲裁申请 2020-01-05");
		see(phone, "row 1: 开庭 2099-12-31");
		assertFalse(phone.screen().contains("别人的提醒"));
		phone.item("lv_worklist", 1, false);
		assertTrue(phone.top() instanceof WorkReminderAdd);
		see(phone, "et_workName EditText \"开庭\"");
		phone.back();
		assertTrue(phone.top() instanceof WRAcrivity);
		phone.tap("title_right_addRemind");
		assertTrue(phone.top() instanceof WorkReminderAdd);
		// A new reminder opens with an empty name: the EditText entry ends right after its type.
		see(phone, "et_workName EditText\n");
	}

	@Test
	public void turningThePhoneKeepsOneTab() {
		Phone phone = reminders();
		ActivityController<? extends Activity> screen = phone.stack.get(phone.stack.size() - 1).controller;
		// recreate rebuilds the activity as on rotation. work_fragment must then still hold a
		// single child, not a second tab added beside the first.
		screen.recreate();
		ViewGroup tabs = (ViewGroup) screen.get().findViewById(Phone.id("work_fragment"));
		assertEquals(1, tabs.getChildCount());
	}

	@Test
	public void addAndEditAWorkReminder() {
		Phone phone = reminders();
		phone.tap("title_right_addRemind");
		assertTrue(phone.top() instanceof WorkReminderAdd);
		phone.tap("btn_saveWorkRemind");
		assertEquals("请输入一个名称", toast());
		phone.type("et_workName", "开庭");
		phone.tap("item_workDate");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 0 is January and the field shows
		// 2099-01-05.
		date.updateDate(2099, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		phone.tap("item_workType");
		// Item 1 of the reminder-type list is the option that tv_workType shows below.
		phone.item("select_dialog_listview", 1, false);
		phone.type("et_workContent", "带齐证据材料");
		see(phone, "tv_workDate TextView \"2099-01-05\"");
		see(phone, "tv_workType TextView \"短信提醒\"");
		phone.tap("btn_saveWorkRemind");
		assertEquals("保存成功", toast());
		assertTrue(phone.top() instanceof WRAcrivity);

		// Switching tabs away and back reloads the list with the saved row.
		phone.tap("rb_oldWork");
		phone.tap("rb_nowWork");
		see(phone, "row 0: 开庭 2099-01-05");
		phone.item("lv_worklist", 0, false);
		see(phone, "et_workContent EditText \"带齐证据材料\"");
		phone.type("et_workName", "开庭（改期）");
		phone.tap("btn_saveWorkRemind");
		// Saving an opened reminder updates it in place: the list keeps one row with the new name,
		// and the type is unchanged.
		assertEquals("更改成功", toast());
		see(phone, "row 0: 开庭（改期） 2099-01-05");
		assertFalse(phone.screen().contains("row 1:"));
		phone.item("lv_worklist", 0, false);
		see(phone, "tv_workType TextView \"短信提醒\"");
	}
}
