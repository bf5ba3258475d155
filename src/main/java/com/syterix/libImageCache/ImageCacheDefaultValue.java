/*
 * Holds the cache limits as mutable static fields with hard-coded defaults; getSettingValue can
 * replace them from stored settings.
 */
package com.syterix.libImageCache;

import android.content.Context;

import com.syterix.mylibbase.MySysData;

class ImageCacheDefaultValue {
	public static long MaxStorageForSDCard = 500000000;
	public static long MaxStorageForMemory = 5000000;
	/**
	 * (unit:MS) default 24 hours
	 */
	public static long PeriodOfValidity = 24 * 60 * 60 * 1000;
	public static long BitmapMaxByteCountInMemory = 300000;
	/**
	 * Keys are the class name plus the field, e.g.
	 * "com.syterix.libImageCache.ImageCacheDefaultValue.PeriodOfValidity".
	 */
	public static String SP_MaxStorageForSDCard = ImageCacheDefaultValue.class.getName() + ".MaxStorageForSDCard";
	public static String SP_MaxStorageForMemory = ImageCacheDefaultValue.class.getName() + ".MaxStorageForMemory";
	public static String SP_PeriodOfValidity = ImageCacheDefaultValue.class.getName() + ".PeriodOfValidity";
	public static String SP_BitmapMaxByteCountInMemory = ImageCacheDefaultValue.class.getName() + ".BitmapMaxByteCountInMemory";

	public static void setMaxStorageForSDCard(long MaxStorageForSD) {
		MaxStorageForSDCard = MaxStorageForSD;
	}

	public static void setMaxStorageForMemory(long MaxStorageForM) {
		MaxStorageForMemory = MaxStorageForM;
	}

	public static void setPeriodOfValidity(long POV) {
		PeriodOfValidity = POV;
	}

	public static void setBitmapMaxByteCountInMemory(long MaxByteCount) {
		BitmapMaxByteCountInMemory = MaxByteCount;
	}

	/**
	 * Each setting is read from the "default_data" store, with the current field value as the
	 * fallback, so missing keys keep the existing values. A null context changes nothing.
	 */
	public static void getSettingValue(Context context) {
		if (context != null) {
			MySysData sysData = new MySysData(context, "default_data");
			setMaxStorageForSDCard(sysData.getLong(SP_MaxStorageForSDCard, MaxStorageForSDCard));
			setMaxStorageForMemory(sysData.getLong(SP_MaxStorageForMemory, MaxStorageForMemory));
			setPeriodOfValidity(sysData.getLong(SP_PeriodOfValidity, PeriodOfValidity));
			setBitmapMaxByteCountInMemory(sysData.getLong(SP_BitmapMaxByteCountInMemory, BitmapMaxByteCountInMemory));
		}
	}
}
