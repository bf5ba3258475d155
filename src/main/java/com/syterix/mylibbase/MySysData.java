package com.syterix.mylibbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.Method;

/**
 * The program's stored settings: one SharedPreferences file per name the caller gives ("user_data",
 * "default_data", ...). Every put is written at once, so a new MySysData on the same name reads it
 * back.
 */
public class MySysData {
	private static Logger Log = Logger.getLogger(MySysData.class);
	private SharedPreferences sp = null;

	public MySysData(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * A double is kept as the long holding its bits.
	 */
	public double getDouble(String key, double defValue) {
		if (!sp.contains(key))
			return defValue;
		return Double.longBitsToDouble(sp.getLong(key, Double.doubleToRawLongBits(defValue)));
	}

	public void putDouble(String key, double value) {
		sp.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
	}

	/**
	 * Removes every key of this file.
	 */
	public void clear() {
		sp.edit().clear().commit();
	}

	/**
	 * Reads a system property (android.os.SystemProperties is hidden, so it is reached by
	 * reflection). Returns "" when the property is unset or cannot be read.
	 */
	public static String getSystemProperties(String key) {
		String value = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			value = (String) get.invoke(null, key);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return value == null ? "" : value;
	}
}
