package com.syterix.dataclassphotoalbum;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObjectHaveAttachment;

import org.json.JSONObject;

/**
 * Photos of one album (containers marked photo_is_photo "1" directly under albumPath), newest
 * first, eachNumber per page.
 */
public class photolist extends aquaObjectCtimeList {

	public photolist(aqua aquaInstance, String albumPath, Integer eachNumber) {
		super(aquaInstance);
		this.isDesc = true;
		this.objectHasAttachment = true;
		aquaQuery query = new aquaQuery("application/cdmi-container");
		query.setRootCondition(0, "parentURI", "==", albumPath);
		query.setMetadataCondition(0, photo.META_PHOTO_IS_PHOTO, "==", "1");
		query.setMetadataNeedAllFields(photo.needFields);
		setEachNumber(eachNumber);
		setAquaQuery(query);
	}

	@Override
	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject object) {
		return new photo(this.mAqua, object);
	}

	/**
	 * objectIDs is comma-separated; entries are trimmed and blank ones ignored. Each removed photo
	 * also lowers listCount. Does nothing while the list is being fetched.
	 */
	public void deletePhotos(String objectIDs) {
		if (TextUtils.isEmpty(objectIDs) || listIsLocked) {
			return;
		}
		String[] ids = objectIDs.split(",");
		synchronized (_objectList) {
			for (String id : ids) {
				id = id.trim();
				if (id.length() == 0) {
					continue;
				}
				for (int i = 0; i < _objectList.size(); i++) {
					if (id.equals(_objectList.get(i).objectID)) {
						_objectList.remove(i);
						listCount--;
						break;
					}
				}
			}
		}
	}
}
