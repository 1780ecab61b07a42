/*
 * Serializable holder for one reminder row, with a getter and setter for each field: a numeric ID,
 * the owner's login ID, and the name, date, remind type and content as strings. OldWorkFragment
 * compares the date string against today's yyyy-MM-dd and shows only the earlier ones.
 */
package com.jalvirel.injuries.workremind;

import java.io.Serializable;

/**
 * One work reminder of table workReminder.
 */
public class WorkReminderBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int ID;
	private String loginId;
	private String workName;
	private String workDate;
	private String remindType;
	private String workContent;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getWorkDate() {
		return workDate;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	public String getRemindType() {
		return remindType;
	}

	public void setRemindType(String remindType) {
		this.remindType = remindType;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}
}
