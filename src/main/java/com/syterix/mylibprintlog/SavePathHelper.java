/*
 * Chooses the root folder for log files: the external storage directory when it is mounted,
 * otherwise the data directory with /data appended.
 */
package com.syterix.mylibprintlog;

import android.os.Environment;

import java.io.File;

public class SavePathHelper{
	/**
	 * Only the MEDIA_MOUNTED state, which means readable and writable, counts as a card; any other
	 * state, such as read-only, does not.
	 */
	public static boolean hasSDCard(){
		if(!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			// 没有SD卡
			return false;
		} else{
			return true;
		}
	}

	public static String getRootFilePath(){
		// 有SD卡
		if(hasSDCard()){
			// Each call prints the chosen path to standard output before returning it.
			System.out
					.println("com.syterix.mylibbase.file.StoragePathHelper getRootFilePath 1="
							+ Environment.getExternalStorageDirectory()
							.getAbsolutePath());
			return Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
		} else{
			System.out
					.println("com.syterix.mylibbase.file.StoragePathHelper getRootFilePath 2="
							+ Environment.getDataDirectory().getAbsolutePath()
							+ File.separator + "data");
			return Environment.getDataDirectory().getAbsolutePath()
					+ File.separator + "data";// 获取根目录
		}
	}

}
