/*
 * Sorts rows by index letter. Equal letters tie, "#" goes before every other letter, and the rest
 * compare by String.compareTo, e.g. "A" before "B".
 */
package com.jalvirel.injuries.util;

import com.jalvirel.injuries.bean.SortModel;

import java.util.Comparator;

/**
 * Orders rows by index letter, with "#" before A-Z.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String s1 = o1.getSortLetters(), s2 = o2.getSortLetters();
		if (s1.equals(s2))
			return 0;
		if (s1.equals("#"))
			return -1;
		if (s2.equals("#"))
			return 1;
		return s1.compareTo(s2);
	}
}
