/*
 * Wraps org.json getters so that a key or index that is missing or holds JSON null yields null or
 * the caller's default, rather than the opt methods' own fallbacks. Each method checks isNull and
 * only then reads with the matching opt method.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 为了解决原生JSON相关方法，当值为null的时候理论上会返回NULL，实际上返回"null"字符串情况 对原生JSON方法进行封装
 */
public class JSONUtils {

	/**
	 * isNull is true for an absent key and for JSONObject.NULL, so both give null here rather than
	 * a string.
	 */
	public static String getString(JSONObject json, String key) {
		return !json.isNull(key) ? json.optString(key) : null;
	}
	
	public static String getString(JSONObject json, String key, String defaultString) {
		return !json.isNull(key) ? json.optString(key) : defaultString;
	}

	/**
	 * The default covers only missing or null values; a present non-numeric value gets optInt's
	 * own fallback of 0.
	 */
	public static int getInt(JSONObject json, String key, int defaultInt) {
		return !json.isNull(key) ? json.optInt(key) : defaultInt;
	}
	
	/**
	 * Parses the value's string form, so "2.5" and 2.5 both give 2.5f; an empty string or text
	 * Float.valueOf rejects keeps defaultFloat.
	 */
	public static float getFloat(JSONObject json, String key, float defaultFloat) {
		float ret_float = defaultFloat;
		if(!json.isNull(key)){
			String json_string = json.optString(key);
			if(!TextUtils.isEmpty(json_string)){
				try {
					ret_float = Float.valueOf(json_string);
				} catch (Exception e) {
					
				}
			}
		}
		return ret_float;
	}

	public static long getLong(JSONObject json, String key, long defaultLong) {
		return !json.isNull(key) ? json.optLong(key) : defaultLong;
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultBoolean) {
		return !json.isNull(key) ? json.optBoolean(key) : defaultBoolean;
	}

	/**
	 * A present value of another type also gives null, from optJSONObject.
	 */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		return !json.isNull(key) ? json.optJSONObject(key) : null;
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return !json.isNull(key) ? json.optJSONArray(key) : null;
	}

	/**
	 * An index outside the array counts as null here, so it gives null instead of throwing.
	 */
	public static String getString(JSONArray json, int key) {
		return !json.isNull(key) ? json.optString(key) : null;
	}
	
	public static String getString(JSONArray json, int key, String defaultString) {
		return !json.isNull(key) ? json.optString(key) : defaultString;
	}

	public static int getInt(JSONArray json, int key, int defaultInt) {
		return !json.isNull(key) ? json.optInt(key) : defaultInt;
	}

	public static boolean getBoolean(JSONArray json, int key, boolean defaultBoolean) {
		return !json.isNull(key) ? json.optBoolean(key) : defaultBoolean;
	}

	public static JSONObject getJSONObject(JSONArray json, int key) {
		return !json.isNull(key) ? json.optJSONObject(key) : null;
	}

	public static JSONArray getJSONArray(JSONArray json, int key) {
		return !json.isNull(key) ? json.optJSONArray(key) : null;
	}

	public static long getLong(JSONArray json, int key, long defaultLong) {
		return !json.isNull(key) ? json.optLong(key) : defaultLong;
	}
}
