package com.jalvirel.injuries.activity;

/**
 * Picks a nursing level. Returns result code 2 with "huliName" and "huliLevel" ("1".."3", the
 * three care levels).
 */
public class ChoiseHLDJ_Activity extends ChoiseGSDJ_Activity {
	public ChoiseHLDJ_Activity() {
		super("护理等级", new String[] { "生活完全不能自理", "生活大部分不能自理", "生活部分不能自理" },
				new String[] { "1", "2", "3" }, "huliName", "huliLevel", 2);
	}
}
