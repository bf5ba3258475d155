package com.syterix.mylibpinyin;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 汉字转拼音 (pinyin4j): tone marks are dropped and ü is written v. Characters that are not Chinese are
 * kept as they are.
 */
public class Pinyin4j {
	private static Logger Log = Logger.getLogger(Pinyin4j.class);

	public enum Mode {
		/** First letter of each character's pinyin: 张三 → ZS */
		INITIAL,
		/** Whole pinyin of each character: 张三 → ZHANGSAN */
		FULL
	}

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Upper-case pinyin of str (first reading of each character), as initials or in full; the
	 * other characters are upper-cased too, so the result can be searched with an upper-cased keyword.
	 */
	public static String getPinyinEx(String str, Mode mode) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] readings = readings(c);
			if (readings.length == 0) {
				sb.append(c);
			} else {
				sb.append(mode == Mode.INITIAL ? readings[0].substring(0, 1) : readings[0]);
			}
		}
		return sb.toString().toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Lower-case full pinyin of str. With allReadings a character with several readings is written as
	 * a regular-expression group "(zhong|chong)", and other characters are quoted, so the result can be
	 * matched against the pinyin of a text written with first readings (allReadings false).
	 */
	public static String getFullPinyin(String str, boolean allReadings) {
		return convert(str, allReadings, false);
	}

	/** As getFullPinyin, with the first letter of each reading only: 重庆 → zq, or (z|c)q with allReadings. */
	public static String getAcronymPinyin(String str, boolean allReadings) {
		return convert(str, allReadings, true);
	}

	private static String convert(String str, boolean allReadings, boolean initialOnly) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] readings = readings(c);
			if (readings.length == 0) {
				String same = String.valueOf(Character.toLowerCase(c));
				sb.append(allReadings ? Pattern.quote(same) : same);
				continue;
			}
			Set<String> distinct = new LinkedHashSet<String>();
			for (String reading : readings) {
				distinct.add(initialOnly ? reading.substring(0, 1) : reading);
				if (!allReadings) {
					break;
				}
			}
			if (distinct.size() == 1) {
				sb.append(distinct.iterator().next());
			} else {
				sb.append('(');
				boolean first = true;
				for (String reading : distinct) {
					if (!first) {
						sb.append('|');
					}
					sb.append(reading);
					first = false;
				}
				sb.append(')');
			}
		}
		return sb.toString();
	}

	/** The toneless readings of c, first the most common; empty when c is not a Chinese character. */
	private static String[] readings(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (readings != null) {
				return readings;
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return new String[0];
	}
}
