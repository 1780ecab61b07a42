/*
 * Keeps one shared pinyin4j output format behind a lazily created singleton and converts strings
 * one character at a time, using the first reading of each Chinese character.
 */
package com.jalvirel.injuries.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Turns Chinese text into pinyin (lower case, no tones, no separators) through pinyin4j. Other
 * characters are kept as they are.
 */
public class CharacterParser {
	private static CharacterParser instance;
	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// The output is lower case with no tone marks, and ü is written as v, e.g. 绿 gives lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null)
			instance = new CharacterParser();
		return instance;
	}

	public String getSelling(String chinese) {
		if (chinese == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the first reading of a character with several readings is kept. A null or empty
			// result, which pinyin4j gives for non-Chinese characters, appends the character
			// unchanged, so "A1" stays "A1".
			if (pinyins != null && pinyins.length > 0)
				sb.append(pinyins[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
