package com.syterix.dataclassphotoalbum;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObjectHaveAttachment;

import java.util.ArrayList;

/**
 * Photos of the user's class albums that are still uploading, paused or failed, oldest first.
 * Finished uploads leave the list.
 */
public class uploadPhotoList {
	private aqua mAqua = null;
	private AppUser mAppUser = null;

	public uploadPhotoList(aqua aquaInstance, AppUser user) {
		mAqua = aquaInstance;
		mAppUser = user;
	}

	public ArrayList<photo> getPhotos() {
		ArrayList<photo> photos = new ArrayList<photo>();
		if (mAqua != null && mAppUser != null) {
			// Pending tasks are keyed by their parent folder; "%" stands for any album name.
			String albums = DataClassPhotoAlbumDefaultValue.getPhotosRootFolderPath(mAqua, mAppUser) + "%/";
			ArrayList<aquaObjectHaveAttachment> tasks = AquaObjectHaveAttachmentService
					.getUploadAquaObjectHaveAttachment(mAqua, albums);
			for (aquaObjectHaveAttachment task : tasks) {
				if (task instanceof photo) {
					photos.add((photo) task);
				}
			}
		}
		return photos;
	}
}
