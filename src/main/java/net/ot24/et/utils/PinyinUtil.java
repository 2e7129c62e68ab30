/*
 * Converts a name to lowercase pinyin without tones, with ü written as v, using one shared
 * pinyin4j output format that the static block configures once.
 */
package net.ot24.et.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public final class PinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private PinyinUtil() {
	}

	/**
	 * 每个汉字取第一个读音，字之间以空格分开；其他字母和数字连成一段，别的符号只作分隔。
	 * 例如 "张三 Tom" 为 "zhang san Tom"。名字里没有汉字时为 ""。
	 */
	public static String toPinyin(Context context, String name) {
		if (name == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean chinese = false;
		for (char c : name.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				D.e(e);
			}
			// pinyin4j returns null for characters that are not Chinese, so a non-empty array is
			// what marks a hanzi here.
			boolean hanzi = readings != null && readings.length > 0;
			// True when the builder ends inside a word; a new word then needs a space first, which
			// keeps single spaces between words.
			boolean wordEnds = sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ';
			if (hanzi) {
				// Each reading is followed by a space; "Tom张" becomes "Tom" and then "Tom zhang ",
				// trimmed to "Tom zhang".
				sb.append(wordEnds ? " " : "").append(readings[0]).append(' ');
				chinese = true;
			} else if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else if (wordEnds) {
				// Punctuation and spaces only end a word, and never more than one space is added
				// in a row.
				sb.append(' ');
			}
		}
		// The trim drops the space after the last reading.
		return chinese ? sb.toString().trim() : "";
	}
}
