/*
 * Extends an attachment-holding object with two metadata values: the path and object ID it was
 * copied from. Each constructor registers both keys as needed metadata. setByJSONObject reads them
 * back, and toJSONObject writes them into the metadata section along with the class name as type.
 * When attachments are loaded from a JSON array, it keeps those whose parent ID matches either
 * this object or its original, then sorts them by index and creation time.
 */
package com.syterix.aqua.object;

import com.syterix.aqua.aqua;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aquaCopyObject extends aquaObjectHaveAttachment {

	public static final String META_ORIGINAL_PATH = "original_path";
	public static final String META_ORIGINAL_OBJECT_ID = "original_objectID";

	public static final String[] addNeedFields = new String[] {
			META_ORIGINAL_PATH, META_ORIGINAL_OBJECT_ID };

	public String originalPath = null;
	public String originalObjectID = null;

	public aquaCopyObject(aqua aqua) {
		super(aqua);
		addNeedMetadatas(addNeedFields);
	}

	public aquaCopyObject(aqua aqua, JSONObject pro) {
		// The one-argument super constructor is used so that the extra keys are registered before
		// setByJSONObject parses pro.
		super(aqua);
		addNeedMetadatas(addNeedFields);
		setByJSONObject(pro);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		try {
			if (null != ret) {
				// The runtime class name is used, so a subclass writes its own name here.
				ret.put("type", this.getClass().getName());
			}
			if (null != ret && ret.has("metadata")) {
				JSONObject metadata = ret.getJSONObject("metadata");
				// Null values are left out rather than written as JSON null.
				if (null != originalPath) {
					metadata.put(META_ORIGINAL_PATH, originalPath);
				}
				if (null != originalObjectID) {
					metadata.put(META_ORIGINAL_OBJECT_ID, originalObjectID);
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject pro) {
		boolean ret = super.setByJSONObject(pro);
		// Extra values are read only when the superclass accepted pro. Absent or null keys keep
		// the previous field values.
		if (ret && pro.has("metadata") && !pro.isNull("metadata")) {
			try {
				JSONObject metadata = pro.getJSONObject("metadata");
				if (metadata.has(META_ORIGINAL_PATH)
						&& !metadata.isNull(META_ORIGINAL_PATH)) {
					originalPath = metadata.getString(META_ORIGINAL_PATH);
				}
				if (metadata.has(META_ORIGINAL_OBJECT_ID)
						&& !metadata.isNull(META_ORIGINAL_OBJECT_ID)) {
					originalObjectID = metadata
							.getString(META_ORIGINAL_OBJECT_ID);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	// Attachments may belong either to this copy or to its original object.
	@Override
	public boolean getAttachmentObjectsByJSONArray(JSONArray objects) {
		boolean ret = false;
		if (null != objects) {
			try {
				// When isEmpty() reports true, the list is left untouched and false is returned.
				if (!isEmpty()) {
					// The list is rebuilt from the array, so previously loaded attachments are
					// discarded.
					attachmentObjects.clear();
					for (int i = 0; i < objects.length(); i++) {
						JSONObject object = objects.getJSONObject(i);
						if (null != object
								&& object.has("metadata")
								&& !object.isNull("metadata")) {
							JSONObject metadata = object
									.getJSONObject("metadata");
							// For example, an entry whose parent ID equals originalObjectID but
							// not objectID is still kept.
							if (null != metadata
									&& metadata.has("attachment_parentObjectId")
									&& !metadata.isNull("attachment_parentObjectId")
									&& (metadata
											.getString("attachment_parentObjectId")
											.compareTo(objectID) == 0 || (null != originalObjectID && metadata
											.getString("attachment_parentObjectId")
											.compareTo(originalObjectID) == 0))) {
								attachmentObjects.add(new aquaAttachmentObject(
										mAqua, object));
							}
						}
					}
					if (attachmentObjects.size() > 1) {
						Collections.sort(attachmentObjects,
								new Comparator<aquaAttachmentObject>() {

									@Override
									public int compare(
											aquaAttachmentObject lhs,
											aquaAttachmentObject rhs) {
										int value = lhs.attachmentIndex
												- rhs.attachmentIndex;
										if (value == 0) {
											// Equal indexes fall back to creation time, earlier
											// first; the long difference is cast to int.
											value = (int) (lhs.ctime - rhs.ctime);
										}
										return value;
									}
								});
					}
					// True even when no entry matched and the list ends up empty.
					ret = true;
				}
			} catch (JSONException ex) {
				ConfigureLog4J.printStackTrace(ex, Log);
			}
		}
		return ret;
	}

	private static Logger Log = Logger.getLogger(aquaCopyObject.class);

}
