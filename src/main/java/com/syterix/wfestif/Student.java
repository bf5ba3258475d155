/*
 * Builds one student record from a JSON object in the online-student list. The constructor stores
 * the owning user and then calls setByJSONObject. That method copies each known "@"-prefixed key
 * into the public field of the same meaning. Keys that are missing or set to JSON null leave the
 * defaults: null for strings and 0 for the two ints. JoinClass keeps a Student only if studentID
 * ended up non-empty.
 */
package com.syterix.wfestif;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Student {

	private static Logger Log = Logger.getLogger(Student.class);

	/* META值 */
	public static final String META_TYPE = "@type";
	/**
	 * Each key is the exact server field name and is read once in setByJSONObject.
	 */
	public static final String META_STUDENTID = "@studentID";
	public static final String META_EMAIL = "@email";
	public static final String META_CELLPHONENUMBER = "@cellPhoneNumber";
	public static final String META_STUDENTNAME = "@studentName";
	public static final String META_DEVICETYPE = "@deviceType";
	public static final String META_ORGANIZATIONCODE = "@organizationCode";
	public static final String META_ORGANIZATIONNAME = "@organizationName";
	public static final String META_PURERECIPIENT = "@pureRecipient";
	public static final String META_SEQUENCE = "@sequence";
	public static final String META_INDEX = "@index";

	public TifUser mUser = null;
	public String type = null;
	public String studentID = null;
	public String email = null;
	public String cellPhoneNumber = null;
	public String studentName = null;
	public String deviceType = null;
	public String organizationCode = null;
	public String organizationName = null;
	public String pureRecipient = null;
	/**
	 * Both ints default to 0 when the key is absent, which looks the same as a real 0 from the
	 * server.
	 */
	public int sequence = 0;
	public int index = 0;

	public Student(TifUser user, JSONObject jsonObject) {
		mUser = user;
		setByJSONObject(jsonObject);
	}

	/**
	 * Can be called again to update a record; keys missing from the new object keep their previous
	 * values.
	 */
	public void setByJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				if (jsonObject.has(META_TYPE) && !jsonObject.isNull(META_TYPE)) {
					type = jsonObject.getString(META_TYPE);
				}
				if (jsonObject.has(META_STUDENTID) && !jsonObject.isNull(META_STUDENTID)) {
					studentID = jsonObject.getString(META_STUDENTID);
				}
				if (jsonObject.has(META_EMAIL) && !jsonObject.isNull(META_EMAIL)) {
					email = jsonObject.getString(META_EMAIL);
				}
				if (jsonObject.has(META_CELLPHONENUMBER) && !jsonObject.isNull(META_CELLPHONENUMBER)) {
					cellPhoneNumber = jsonObject.getString(META_CELLPHONENUMBER);
				}
				if (jsonObject.has(META_STUDENTNAME) && !jsonObject.isNull(META_STUDENTNAME)) {
					studentName = jsonObject.getString(META_STUDENTNAME);
				}
				if (jsonObject.has(META_DEVICETYPE) && !jsonObject.isNull(META_DEVICETYPE)) {
					deviceType = jsonObject.getString(META_DEVICETYPE);
				}
				if (jsonObject.has(META_ORGANIZATIONCODE) && !jsonObject.isNull(META_ORGANIZATIONCODE)) {
					organizationCode = jsonObject.getString(META_ORGANIZATIONCODE);
				}
				if (jsonObject.has(META_ORGANIZATIONNAME) && !jsonObject.isNull(META_ORGANIZATIONNAME)) {
					organizationName = jsonObject.getString(META_ORGANIZATIONNAME);
				}
				if (jsonObject.has(META_PURERECIPIENT) && !jsonObject.isNull(META_PURERECIPIENT)) {
					pureRecipient = jsonObject.getString(META_PURERECIPIENT);
				}
				if (jsonObject.has(META_SEQUENCE) && !jsonObject.isNull(META_SEQUENCE)) {
					// getInt throws JSONException for a non-numeric value, which skips the
					// remaining keys.
					sequence = jsonObject.getInt(META_SEQUENCE);
				}
				if (jsonObject.has(META_INDEX) && !jsonObject.isNull(META_INDEX)) {
					index = jsonObject.getInt(META_INDEX);
				}
			} catch (JSONException e) {
				// Keys are read in order, so a failure on "@sequence" leaves index unset while the
				// earlier string fields stay assigned.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
