/*
 * Holds one photo-monitoring entry and converts it to and from an org.json object keyed by the
 * ATTR_ constants. The entry has five optional strings and a receive time. The JSON constructor
 * reads only keys that are present and non-null, and toJSONObject writes only fields that are set.
 * equals compares the five strings only.
 */
package com.syterix.callprocessingcenter;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorPhoto {
	public static final String ATTR_UPDATE_OBJECTID = "updateObjectId";
	public static final String ATTR_UPDATE_METADATA_ATTR_NAME = "updateObjectMetadataAttributeName";
	public static final String ATTR_UPDATE_CDMI_TYPE = "updateObjectCdmiType";
	public static final String ATTR_UPLOAD_FOLDER_PATH = "uploadFolderPath";
	public static final String ATTR_ROUTINGKEY = "routingKey";
	public static final String ATTR_RECEIVE_TIME = "receiveTime";

	/**
	 * Used only to print stack traces of JSON errors caught by the constructor and by
	 * toJSONObject.
	 */
	private static Logger Log = Logger.getLogger(MonitorPhoto.class);
	public String updateObjectID = null;
	public String updateObjectMetadataAttributeName = null;
	public String updateObjectCdmiType = null;
	public String uploadFolderPath = null;
	public String routingKey = null;
	/**
	 * Zero means no time was read, and toJSONObject writes the time only when it is above zero.
	 */
	protected long receiveTime = 0;
	
	public MonitorPhoto() {

	}

	/**
	 * A null argument leaves every field at its default, as the no-argument constructor does. Keys
	 * are read in a fixed order inside one try block. If a value cannot be converted, for example
	 * a receiveTime of "abc" that getLong cannot parse, the fields read before it keep their
	 * values and the rest stay at their defaults. The error is logged, not thrown.
	 */
	public MonitorPhoto(JSONObject monitorPhotoObject) {
		if (monitorPhotoObject != null) {
			try {
				if (monitorPhotoObject.has(ATTR_UPDATE_OBJECTID) && !monitorPhotoObject.isNull(ATTR_UPDATE_OBJECTID)) {
					updateObjectID = monitorPhotoObject
							.getString(ATTR_UPDATE_OBJECTID);
				}
				if (monitorPhotoObject.has(ATTR_UPDATE_METADATA_ATTR_NAME)	&& !monitorPhotoObject.isNull(ATTR_UPDATE_METADATA_ATTR_NAME)) {
					updateObjectMetadataAttributeName = monitorPhotoObject
							.getString(ATTR_UPDATE_METADATA_ATTR_NAME);
				}
				if (monitorPhotoObject.has(ATTR_UPDATE_CDMI_TYPE) && !monitorPhotoObject.isNull(ATTR_UPDATE_CDMI_TYPE)) {
					updateObjectCdmiType = monitorPhotoObject
							.getString(ATTR_UPDATE_CDMI_TYPE);
				}
				if (monitorPhotoObject.has(ATTR_UPLOAD_FOLDER_PATH)	&& !monitorPhotoObject.isNull(ATTR_UPLOAD_FOLDER_PATH)) {
					uploadFolderPath = monitorPhotoObject.getString(ATTR_UPLOAD_FOLDER_PATH);
				}
				if (monitorPhotoObject.has(ATTR_ROUTINGKEY)	&& !monitorPhotoObject.isNull(ATTR_ROUTINGKEY)) {
					routingKey = monitorPhotoObject.getString(ATTR_ROUTINGKEY);
				}
				if (monitorPhotoObject.has(ATTR_RECEIVE_TIME) && !monitorPhotoObject.isNull(ATTR_RECEIVE_TIME)) {
					receiveTime = monitorPhotoObject.getLong(ATTR_RECEIVE_TIME);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Builds a fresh object on each call and leaves null strings out instead of writing JSON null.
	 * Feeding the result back to the JSON constructor restores the same field values, except that
	 * a receiveTime of zero or less is left out and comes back as 0.
	 */
	public JSONObject toJSONObject() {
		JSONObject mMonitorPhoto = new JSONObject();
		try {
			if (updateObjectID != null) {
				mMonitorPhoto.put(ATTR_UPDATE_OBJECTID, updateObjectID);
			}
			if (updateObjectMetadataAttributeName != null) {
				mMonitorPhoto.put(ATTR_UPDATE_METADATA_ATTR_NAME,updateObjectMetadataAttributeName);
			}
			if (updateObjectCdmiType != null) {
				mMonitorPhoto.put(ATTR_UPDATE_CDMI_TYPE, updateObjectCdmiType);
			}
			if (uploadFolderPath != null) {
				mMonitorPhoto.put(ATTR_UPLOAD_FOLDER_PATH, uploadFolderPath);
			}
			if (routingKey != null) {
				mMonitorPhoto.put(ATTR_ROUTINGKEY, routingKey);
			}
			if (receiveTime > 0) {
				mMonitorPhoto.put(ATTR_RECEIVE_TIME, receiveTime);
			}
			if (updateObjectID != null) {
				mMonitorPhoto.put(ATTR_UPDATE_OBJECTID, updateObjectID);
			}
			if (updateObjectID != null) {
				mMonitorPhoto.put(ATTR_UPDATE_OBJECTID, updateObjectID);
			}
			if (updateObjectID != null) {
				mMonitorPhoto.put(ATTR_UPDATE_OBJECTID, updateObjectID);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return mMonitorPhoto;
	}
	
	/**
	 * Two entries are equal when each of the five string fields is either null on both sides or
	 * holds the same text. compareTo returns 0 only for equal strings. receiveTime plays no part,
	 * so copies of one entry received at different times still match.
	 */
	@Override
	public boolean equals(Object o) {
		MonitorPhoto _o = (MonitorPhoto) o;
		boolean ret = (updateObjectID != null) ? (_o.updateObjectID != null && updateObjectID.compareTo(_o.updateObjectID) == 0) : (_o.updateObjectID == null);
		ret = ret && ((updateObjectMetadataAttributeName != null) ? (_o.updateObjectMetadataAttributeName != null && updateObjectMetadataAttributeName.compareTo(_o.updateObjectMetadataAttributeName) == 0) : (_o.updateObjectMetadataAttributeName == null));
		ret = ret && ((updateObjectCdmiType != null) ? (_o.updateObjectCdmiType != null && updateObjectCdmiType.compareTo(_o.updateObjectCdmiType) == 0) : (_o.updateObjectCdmiType == null));
		ret = ret && ((uploadFolderPath != null) ? (_o.uploadFolderPath != null && uploadFolderPath.compareTo(_o.uploadFolderPath) == 0) : (_o.uploadFolderPath == null));
		ret = ret && ((routingKey != null) ? (_o.routingKey != null && routingKey.compareTo(_o.routingKey) == 0) : (_o.routingKey == null));
		return ret;
	}
}
