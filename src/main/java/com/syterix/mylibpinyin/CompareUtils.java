/*
 * Orders and searches strings that mix Chinese characters with other text. chinaCompare walks two
 * strings position by position and decides at the first character that differs, using the Pinyin4j
 * results to rank two Chinese characters. The two match methods split a comma-separated list of
 * terms, convert each term and the target through Pinyin4j, and search the converted target with
 * the converted term as a regular expression.
 */
package com.syterix.mylibpinyin;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中文拼音比较类
 */
public class CompareUtils {
	/**
	 * 比较中文字符串顺序
	 * 
	 * @param String
	 *            str1:比较的字符串一
	 * @param String
	 *            str2:比较的字符串二
	 * @return 若str1小于str2返回负数,若str1等于str2返回0,若str1大于str2返回正数
	 */

	public static int chinaCompare(String str1, String str2) {
		int str1Length = str1.length();
		int str2Length = str2.length();
		// Only the length of the shorter string is scanned; if that whole prefix is equal, the
		// length difference decides at the end.
		int compareStrLength = Math.min(str1Length, str2Length);
		for (int i = 0; i < compareStrLength; i++) {
			Pattern pattern_China = Pattern.compile("^[\u4e00-\u9fa5]{1}$");
			Pattern pattern_char = Pattern.compile("^[0-9A-Za-z]{1}$");
			String str1CurrentChar = str1.substring(i, i + 1);
			String str2CurrentChar = str2.substring(i, i + 1);
			// Identical characters are skipped, so the first differing position alone decides the
			// order.
			if(!str1CurrentChar.contentEquals(str2CurrentChar)){
				// Matched once each: a second find() on the same Matcher looks past the only character.
				boolean china1 = pattern_China.matcher(str1CurrentChar).find();
				boolean china2 = pattern_China.matcher(str2CurrentChar).find();
				// A Chinese character ranks after any non-Chinese one: 'a' against '中' returns -1,
				// and the reverse returns 1.
				if (china1 && !china2) {
					return 1;
				} else if(!china1 && china2) {
					return -1;
				}else if(china1 && china2){
					String str1_CurrentCharPinyin = Pinyin4j.getFullPinyin(str1CurrentChar, false);
					String str2_CurrentCharPinyin = Pinyin4j.getFullPinyin(str2CurrentChar, false);
					// Two Chinese characters compare by the strings Pinyin4j.getFullPinyin returns
					// for them, ignoring case.
					return str1_CurrentCharPinyin.compareToIgnoreCase(str2_CurrentCharPinyin);
				}else{
					Matcher matcher_1_char = pattern_char.matcher(str1CurrentChar);
					Matcher matcher_2_char = pattern_char.matcher(str2CurrentChar);
					// Between two non-Chinese characters, an ASCII letter or digit ranks after
					// anything else, so 'a' against '-' returns 1.
					if (matcher_1_char.find() && !matcher_2_char.find()) {
						return 1;
					} else if(!matcher_1_char.find() && matcher_2_char.find()){
						return -1;
					}else{
						// Otherwise the UTF-16 code units decide, e.g. '-' against '+' gives 45 -
						// 43 = 2.
						return str1CurrentChar.compareTo(str2CurrentChar);
					}
				}
			}
		}
		// All shared positions were equal, so the shorter string sorts first: "ab" against "abc"
		// gives 2 - 3 = -1.
		return str1Length - str2Length;
	}

	/**
	 * 全拼音匹配方案
	 * @param String
	 *             patternStr:需要查找的字符串,以逗号分隔
	 * @param String
	 *            targetStr:需要被查找的目标串
	 * @return 若被查找的目标串中包含任一查找字符串则返回查找到的最长字符串,若未查找到,则返回空
	 */
	public static String matchFullPinyinFind(String patternStr, String targetStr){
		String findString = null;
		if(TextUtils.isEmpty(patternStr) == false && TextUtils.isEmpty(targetStr) == false){
			String[] splitPattern = patternStr.split(",");
			if (splitPattern.length > 0) {
				for (String oneString : splitPattern) {
					if(TextUtils.isEmpty(oneString) == false){
						// The converted term is compiled as a regular expression, in which characters
						// that are not Chinese are quoted and so matched literally.
						String newPatternStr = "(" + Pinyin4j.getFullPinyin(oneString, true) + "){1}";
						Pattern pattern = Pattern.compile(newPatternStr);
						Matcher matcher = pattern.matcher(Pinyin4j.getFullPinyin(targetStr, false));
						if (matcher.find()) {
							// Keeps the longest matching term, and a later term of equal length
							// does not replace an earlier one. Null is returned when nothing
							// matches or when either input is empty.
							if(findString == null || findString.length() < oneString.length()) {
								findString = oneString;
							}
						}
					}
				}
			}
		}
		return findString;
	}
	
	/**
	 * 匹配拼音首字母
	 * @param String
	 *             patternStr:需要查找的字符串,以逗号分隔
	 * @param String
	 *            targetStr:需要被查找的目标串
	 * @return 若被查找的目标串中包含任一查找字符串则返回true,否则返回false
	 */
	public static boolean matchAcronymPinyinFind(String patternStr, String targetStr){
		boolean isOK = false;
		if(TextUtils.isEmpty(patternStr) == false && TextUtils.isEmpty(targetStr) == false){
			String[] splitPattern = patternStr.split(",");
			if (splitPattern.length > 0) {
				for (String oneString : splitPattern) {
					if(TextUtils.isEmpty(oneString) == false){
						String newPatternStr = "(" + Pinyin4j.getAcronymPinyin(oneString, true) + "){1}";
						Pattern pattern = Pattern.compile(newPatternStr);
						Matcher matcher = pattern.matcher(Pinyin4j.getAcronymPinyin(targetStr, false));
						if (matcher.find()) {
							// Returns as soon as one term is found in the target; when none is
							// found, or either input is empty, the result is false.
							return true;
						}
					}
				}
			}
		}
		return isOK;
	}
}
