/*
 * Holds the template for a class group's photos folder and turns it into a real path. It does this
 * through formatPath of the aqua instance and user, or by replacing placeholders directly. The
 * template is a mutable static shared by every caller, and getSettingValue can replace it with a
 * stored value.
 */
package com.syterix.dataclassphotoalbum;

import android.content.Context;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibbase.MySysData;

public class DataClassPhotoAlbumDefaultValue {
	public static String PhotosRootFolderPath = "${userRoot}/${userOrganization}/spaces/groups/${classGroupOId}/photos/";

	public static final String SP_PhotosRootFolderPath = "com.syterix.libphotos.LibPhotosDefaultValue.PhotosRootFolderPath";

	public static String getPhotosRootFolderPath(aqua aquaInstance,
			AppUser user) {
		String str = PhotosRootFolderPath;
		if (aquaInstance != null)
			str = aquaInstance.formatPath(str);
		if (user != null)
			str = user.formatPath(str);
		return str;
	}

	public static String getPhotosRootFolderPath(aqua aquaInstance,
			String userOrganization, String classGroupOId) {
		String str = PhotosRootFolderPath;
		if (aquaInstance != null) {
			str = aquaInstance.formatPath(str);
		}
		// A null argument leaves its placeholder in the path.
		if (userOrganization != null)
			str = str.replace("${userOrganization}", userOrganization);
		if (classGroupOId != null)
			str = str.replace("${classGroupOId}", classGroupOId);
		return str;
	}

	public static void setPhotosRootFolderPath(String path) {
		PhotosRootFolderPath = path;
	}

	/**
	 * Keeps the current template when the "default_data" store has no value under the key.
	 */
	public static void getSettingValue(Context context) {
		if (context != null)
			setPhotosRootFolderPath(new MySysData(context, "default_data")
					.getString(SP_PhotosRootFolderPath, PhotosRootFolderPath));
	}
}
