/*
 * Holds the process-wide homework root folder path, which callers can replace at runtime.
 */
package com.syterix.libpicturebook;

public class LibPictureBookDefaultValue {
	public static String HomeWorksRootFolder = "/default/tif/homeworks/";
	public static void setHomeWorksRootFolder(String _HomeWorksRootFolder){
		HomeWorksRootFolder = _HomeWorksRootFolder;
	}
}
