/*
 * Lists the album folders directly under a class group's photos root, one album per page with
 * isDesc set, and builds an album from each JSON entry. The JSON constructor restores a list from
 * JSON instead of setting up that query.
 */
package com.syterix.dataclassphotoalbum;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObjectHaveAttachment;

import org.json.JSONObject;

public class albumlist extends aquaObjectCtimeList {
	public albumlist(aqua aquaInstance, JSONObject object) {
		super(aquaInstance);
		this.objectHasAttachment = true;
		setByJSONObject(object);
	}

	public albumlist(aqua aquaInstance, String userOrganization, String classGroupOId) {
		super(aquaInstance);
		this.isDesc = true;
		this.objectHasAttachment = true;
		aquaQuery query = new aquaQuery("application/cdmi-container");
		query
				.setRootCondition(
						0,
						"parentURI",
						"==",
						DataClassPhotoAlbumDefaultValue
								.getPhotosRootFolderPath(aquaInstance,
										userOrganization, classGroupOId));
		query.setMetadataNeedAllFields(album.needFields);
		setEachNumber(1);
		setAquaQuery(query);
	}

	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(
			JSONObject object) {
		return new album(this.mAqua, object);
	}
}
