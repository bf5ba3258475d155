/*
 * AppUserGroup maps a user group's fields to and from the metadata block of a CDMI object, and
 * provides a static walk that collects every descendant of a set of groups. Both constructors
 * register needFields as the wanted metadata and fix the object type; the JSON constructor then
 * fills the fields through setByJSONObject. toJSONObject writes the fields into the metadata of
 * the parent class's JSON, and setByJSONObject reads them back. Parent IDs are stored with a comma
 * on each side and held without them in memory. getSubGroupObjectID relies on that comma form,
 * querying rounds of children by ",id," until a round finds nothing new.
 */
package com.syterix.aqua.appobject;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibpinyin.Pinyin4j;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUserGroup
	extends aquaObject
{
	// log
	private static Logger Log = Logger.getLogger(AppUserGroup.class);
	public static final String META_GROUP_NAME = "group_name";
	/**
	 * The two pinyin keys are not listed in needFields, unlike every META_ key; setByJSONObject
	 * fills them from the group name when they are absent.
	 */
	public static final String SELF_GROUP_NAME_INITIAL_PINGYIN = "self_group_name_initial_pingyin";
	public static final String SELF_GROUP_NAME_FULL_PINGYIN = "self_group_name_full_pingyin";
	public static final String META_GROUP_COMPANY = "group_company";
	public static final String META_GROUP_LEADEROBJECTID = "group_leaderObjectID";
	public static final String META_GROUP_PARENT_GROUP_OBJECTID = "group_parentgroupObjectID";

	public static final String META_GROUP_TYPE = "group_type";
	public static final String META_GROUP_CREATETIME = "group_createtime";
	public static final String META_GROUP_PHONE = "group_phone";
	public static final String META_GROUP_MAIL = "group_mail";
	public static final String META_GROUP_ADDR = "group_addr";
	public static final String META_GROUP_DESC = "group_desc";
	public static final String META_GROUP_DISPLAY_SEQ = "group_display_seq";

	public static final String META_GROUP_CLASS_YEAR = "group_class_year"; /*
																			 * 班级所属年度
																			 */
	public static final String META_GROUP_CLASS_DISPLAYORDER = "group_class_displayorder";// 班级所属年度的排序
	public static final String META_GROUP_CLASS_GRADE = "group_class_grade"; /*
																			 * 班级年级
																			 */
	public static final String META_GROUP_CLASS_ABBR = "group_class_abbr"; /*
																			 * 班级简写，如x104表大学一年级第4班
																			 */
	public static final String META_GROUP_CLASS_COLOR = "group_class_color";//
																			// 班级的代表色，RGB方式的十六进制表示，如#FFFFFF之类
	public static final String META_GROUP_COURSEID = "group_courseID"; // 课程id

	/**
	 * This list is passed to setNeedMetadatas by both constructors and to setMetadataNeedAllFields
	 * by each query in getSubGroupObjectID.
	 */
	public static final String[] needFields = {
			META_GROUP_NAME,
			META_GROUP_LEADEROBJECTID,
			META_GROUP_PHONE,
			META_GROUP_ADDR,
			META_GROUP_COMPANY,
			META_GROUP_PARENT_GROUP_OBJECTID,
			META_GROUP_TYPE,
			META_GROUP_DISPLAY_SEQ,
			META_GROUP_CREATETIME,
			META_GROUP_MAIL,
			META_GROUP_DESC,
			META_GROUP_CLASS_YEAR,
			META_GROUP_CLASS_GRADE,
			META_GROUP_CLASS_ABBR,
			META_GROUP_CLASS_COLOR,
			META_GROUP_COURSEID,
			META_GROUP_CLASS_DISPLAYORDER };

	public final static int GROUP_TYPE_GENERAL = 0;

	public final static int GROUP_TYPE_COMMUNICATION = 1;

	public final static int GROUP_TYPE_MEETING = 2;

	public final static int GROUP_TYPE_COMMUNICATION_MEETING = 3;

	public final static int GROUP_TYPE_CLASS = 4;

	public final static int GROUP_TYPE_subject = 5; // 学科组

	public final static int GROUP_TYPE_ALL = 99; // 用于设置只查询所有组，无其他判断

	public String name = null;

	public String nameInitialPinyin = null;

	public String nameFullPinyin = null;

	public String company = null;

	/**
	 * setByJSONObject removes one leading and one trailing comma from this value, but toJSONObject
	 * writes it back exactly as held, without re-wrapping.
	 */
	public String leaderObjectId = null;

	/**
	 * In memory this holds the ID list without its outer commas, e.g. "a,b"; toJSONObject stores
	 * it as ",a,b," so that a contains-match on ",a," hits whole IDs only.
	 */
	public String parentGroupObjectID = null;

	/**
	 * This stays 0 unless the incoming metadata has a non-empty type value.
	 */
	public int type = GROUP_TYPE_GENERAL;

	public String createTime = null;

	public String phone = null;

	public String mail = null;

	public String addr = null;

	public String description = null;

	public String displaySeq = null;

	public String group_class_year = null;

	public String group_class_displayorder = null;

	public String group_class_grade = null;

	public String group_class_abbr = null;

	public String group_class_color = null;

	public String group_courseID = null;

	/**
	 * The pinyin fields stay null here because only setByJSONObject derives them, so toJSONObject
	 * on a group built this way omits both pinyin keys.
	 */
	public AppUserGroup(aqua parentAqua, String _name) {
		super(parentAqua);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
		name = _name;
	}

	/**
	 * The boolean from setByJSONObject is ignored; if it returns false, every field keeps its
	 * default.
	 */
	public AppUserGroup(aqua parentAqua, JSONObject value) {
		super(parentAqua);
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
		setByJSONObject(value);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject result = super.toJSONObject();
		// If the parent class returns null or JSON with no "metadata" key, no group field is
		// written, and the result is returned as it is.
		if (result != null) {
			try {
				if (result.has("metadata")) {
					JSONObject meta = result.getJSONObject("metadata");
					// The type is written on every call, even the default 0, while each other
					// field is written only when not null.
					meta.put(META_GROUP_TYPE, type);
					if (name != null) {
						meta.put(META_GROUP_NAME, name);
					}
					if (nameInitialPinyin != null) {
						meta.put(SELF_GROUP_NAME_INITIAL_PINGYIN,
								nameInitialPinyin);
					}
					if (nameFullPinyin != null) {
						meta.put(SELF_GROUP_NAME_FULL_PINGYIN, nameFullPinyin);
					}
					if (company != null) {
						meta.put(META_GROUP_COMPANY, company);
					}
					if (leaderObjectId != null) {
						meta.put(META_GROUP_LEADEROBJECTID, leaderObjectId);
					}
					if (parentGroupObjectID != null) {
						// Worked example: "a" becomes ",a", then ",a,"; ",a" only gains the
						// trailing comma; an empty string fails both length checks and is stored
						// as "".
						String wrappedParentIDs = parentGroupObjectID;
						if (wrappedParentIDs.length() > 0
								&& wrappedParentIDs.indexOf(",") != 0) {
							wrappedParentIDs = "," + wrappedParentIDs;
						}
						if (wrappedParentIDs.length() > 0
								&& !wrappedParentIDs.endsWith(",")) {
							wrappedParentIDs = wrappedParentIDs + ",";
						}
						meta.put(META_GROUP_PARENT_GROUP_OBJECTID,
								wrappedParentIDs);
					}
					if (createTime != null) {
						meta.put(META_GROUP_CREATETIME, createTime);
					}
					if (phone != null) {
						meta.put(META_GROUP_PHONE, phone);
					}
					if (mail != null) {
						meta.put(META_GROUP_MAIL, mail);
					}
					if (addr != null) {
						meta.put(META_GROUP_ADDR, addr);
					}
					if (description != null) {
						meta.put(META_GROUP_DESC, description);
					}
					if (displaySeq != null) {
						meta.put(META_GROUP_DISPLAY_SEQ, displaySeq);
					}
					if (group_class_year != null) {
						meta.put(META_GROUP_CLASS_YEAR, group_class_year);
					}
					if (group_class_displayorder != null) {
						meta.put(META_GROUP_CLASS_DISPLAYORDER,
								group_class_displayorder);
					}
					if (group_class_grade != null) {
						meta.put(META_GROUP_CLASS_GRADE, group_class_grade);
					}
					if (group_class_abbr != null) {
						meta.put(META_GROUP_CLASS_ABBR, group_class_abbr);
					}
					if (group_class_color != null) {
						meta.put(META_GROUP_CLASS_COLOR, group_class_color);
					}
					if (group_courseID != null) {
						meta.put(META_GROUP_COURSEID, group_courseID);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	@Override
	public boolean setByJSONObject(JSONObject value) {
		boolean result = super.setByJSONObject(value);
		// Group fields are read only if the parent class accepted the JSON; the value it returns
		// is passed on unchanged.
		if (result) {
			try {
				if (metadata != null) {
					// Each key is read only when present and not JSON null, so a missing key keeps
					// the field's current value instead of clearing it.
					if (metadata.has(META_GROUP_NAME)
							&& !metadata.isNull(META_GROUP_NAME)) {
						name = metadata.getString(META_GROUP_NAME);
					}
					if (metadata.has(SELF_GROUP_NAME_INITIAL_PINGYIN)
							&& !metadata.isNull(SELF_GROUP_NAME_INITIAL_PINGYIN)) {
						nameInitialPinyin = metadata
								.getString(SELF_GROUP_NAME_INITIAL_PINGYIN);
					}
					if (metadata.has(SELF_GROUP_NAME_FULL_PINGYIN)
							&& !metadata.isNull(SELF_GROUP_NAME_FULL_PINGYIN)) {
						nameFullPinyin = metadata
								.getString(SELF_GROUP_NAME_FULL_PINGYIN);
					}
					// The pinyin is derived only when the stored key was missing, and it is also
					// put into metadata so the metadata and the fields agree.
					if (name != null && nameInitialPinyin == null) {
						nameInitialPinyin = Pinyin4j.getPinyinEx(name,
								Pinyin4j.Mode.INITIAL);
						metadata.put(SELF_GROUP_NAME_INITIAL_PINGYIN,
								nameInitialPinyin);
					}
					if (name != null && nameFullPinyin == null) {
						nameFullPinyin = Pinyin4j.getPinyinEx(name,
								Pinyin4j.Mode.FULL);
						metadata.put(SELF_GROUP_NAME_FULL_PINGYIN,
								nameFullPinyin);
					}
					if (metadata.has(META_GROUP_COMPANY)
							&& !metadata.isNull(META_GROUP_COMPANY)) {
						company = metadata.getString(META_GROUP_COMPANY);
					}
					if (metadata.has(META_GROUP_LEADEROBJECTID)
							&& !metadata.isNull(META_GROUP_LEADEROBJECTID)) {
						leaderObjectId = metadata
								.getString(META_GROUP_LEADEROBJECTID);
						// Strips one comma from each end: ",x," becomes "x" and ",a,b," becomes
						// "a,b"; inner commas stay.
						if (leaderObjectId != null
								&& leaderObjectId.length() > 0) {
							if (leaderObjectId.indexOf(",") == 0) {
								leaderObjectId = leaderObjectId.substring(1);
							}
							if (leaderObjectId.endsWith(",")) {
								leaderObjectId = leaderObjectId.substring(0,
										leaderObjectId.lastIndexOf(","));
							}
						}
					}
					if (metadata.has(META_GROUP_PARENT_GROUP_OBJECTID)
							&& !metadata
									.isNull(META_GROUP_PARENT_GROUP_OBJECTID)) {
						parentGroupObjectID = metadata
								.getString(META_GROUP_PARENT_GROUP_OBJECTID);
						// Same stripping as for the leader, undoing the comma wrap that
						// toJSONObject adds, e.g. ",p1,p2," is held as "p1,p2".
						if (parentGroupObjectID != null
								&& parentGroupObjectID.length() > 0) {
							if (parentGroupObjectID.indexOf(",") == 0) {
								parentGroupObjectID = parentGroupObjectID
										.substring(1);
							}
							if (parentGroupObjectID.endsWith(",")) {
								parentGroupObjectID = parentGroupObjectID
										.substring(
												0,
												parentGroupObjectID
														.lastIndexOf(","));
							}
						}
					}
					// optInt turns a numeric string such as "3" into 3 and gives 0 for text that
					// is not a number.
					if (metadata.has(META_GROUP_TYPE)
							&& !metadata.isNull(META_GROUP_TYPE)
							&& metadata.getString(META_GROUP_TYPE).length() > 0) {
						type = metadata.optInt(META_GROUP_TYPE);
					}
					if (metadata.has(META_GROUP_CREATETIME)
							&& !metadata.isNull(META_GROUP_CREATETIME)) {
						createTime = metadata.getString(META_GROUP_CREATETIME);
					}
					if (metadata.has(META_GROUP_PHONE)
							&& !metadata.isNull(META_GROUP_PHONE)) {
						phone = metadata.getString(META_GROUP_PHONE);
					}
					if (metadata.has(META_GROUP_MAIL)
							&& !metadata.isNull(META_GROUP_MAIL)) {
						mail = metadata.getString(META_GROUP_MAIL);
					}
					if (metadata.has(META_GROUP_ADDR)
							&& !metadata.isNull(META_GROUP_ADDR)) {
						addr = metadata.getString(META_GROUP_ADDR);
					}
					if (metadata.has(META_GROUP_DESC)
							&& !metadata.isNull(META_GROUP_DESC)) {
						description = metadata.getString(META_GROUP_DESC);
					}
					if (metadata.has(META_GROUP_DISPLAY_SEQ)
							&& !metadata.isNull(META_GROUP_DISPLAY_SEQ)) {
						displaySeq = metadata.getString(META_GROUP_DISPLAY_SEQ);
					}
					if (metadata.has(META_GROUP_CLASS_YEAR)
							&& !metadata.isNull(META_GROUP_CLASS_YEAR)) {
						group_class_year = metadata
								.getString(META_GROUP_CLASS_YEAR);
					}
					if (metadata.has(META_GROUP_CLASS_DISPLAYORDER)
							&& !metadata
									.isNull(META_GROUP_CLASS_DISPLAYORDER)) {
						group_class_displayorder = metadata
								.getString(META_GROUP_CLASS_DISPLAYORDER);
					}
					if (metadata.has(META_GROUP_CLASS_GRADE)
							&& !metadata.isNull(META_GROUP_CLASS_GRADE)) {
						group_class_grade = metadata
								.getString(META_GROUP_CLASS_GRADE);
					}
					if (metadata.has(META_GROUP_CLASS_ABBR)
							&& !metadata.isNull(META_GROUP_CLASS_ABBR)) {
						group_class_abbr = metadata
								.getString(META_GROUP_CLASS_ABBR);
					}
					if (metadata.has(META_GROUP_CLASS_COLOR)
							&& !metadata.isNull(META_GROUP_CLASS_COLOR)) {
						group_class_color = metadata
								.getString(META_GROUP_CLASS_COLOR);
					}
					if (metadata.has(META_GROUP_COURSEID)
							&& !metadata.isNull(META_GROUP_COURSEID)) {
						group_courseID = metadata
								.getString(META_GROUP_COURSEID);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	/* Collects all descendant group objectIDs by repeatedly querying for children, appending them to the given list */
	public synchronized static ArrayList<String> getSubGroupObjectID(
			aqua _aqua, ArrayList<String> parentObjectIDArray,
			boolean isSynchronous) {
		// The caller's list itself is filled and returned; a null or empty list is returned
		// unchanged without any request.
		if (parentObjectIDArray != null && parentObjectIDArray.size() > 0) {
			aquaQuery aquaQuery = new aquaQuery("application/cdmi-object");
			// One condition slot per starting ID: for ["g1","g2"], slot 0 matches ",g1," and slot
			// 1 matches ",g2,", each limited to objects under the group root folder.
			for (int i = 0; i < parentObjectIDArray.size(); i++) {
				aquaQuery.setRootCondition(i, "parentURI", "==",
						_aqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
				aquaQuery.setMetadataCondition(i,
						AppUserGroup.META_GROUP_PARENT_GROUP_OBJECTID,
						"contains", "," + parentObjectIDArray.get(i) + ",");
			}
			aquaQuery.setMetadataNeedAllFields(needFields);
			// The query is sent as a PUT to /cdmi_query, built once here and rebuilt only when a
			// round finds new IDs.
			xhr.xhrParameter xhrParam = _aqua.getRequestParameter("PUT",
					"/cdmi_query", null, aquaQuery.toCdmiQueryJSONObject(),
					aquaQuery.getContentType(), false);
			boolean loop = true;
			xhr.xhrResponse res = null;
			XHRequest xhrRequest = null;
			JSONObject resObj = null;
			// subGroupArray is the same list as the argument, so it both collects results and
			// serves as the visited set that keeps known IDs from being queried again.
			ArrayList<String> subGroupArray = parentObjectIDArray;
			while (loop) {
				// The flag picks between a direct requestToServer call and an XHRequest started
				// here whose response field is then read.
				if (isSynchronous) {
					res = xhr.requestToServer(xhrParam);
				} else {
					xhrRequest = new XHRequest(xhrParam);
					xhrRequest.start();
					res = xhrRequest.response;
				}
				// A missing response, a non-200 code or an empty body ends the walk, returning the
				// IDs found so far.
				if (res != null && res.code == 200 && res.result != null
						&& res.result.length() > 0) {
					try {
						resObj = new JSONObject(res.result);
						if (resObj.has("count")
								&& resObj.getInt("count") > 0
								&& resObj.has("objects")
								&& !resObj.isNull("objects")) {
							JSONArray resObjects = resObj.getJSONArray("objects");
							if (resObjects.length() > 0) {
								boolean hasNew = false;
								JSONObject groupJobj;
								// A fresh query is built each round, so the next round asks only
								// for children of IDs first seen in this one.
								aquaQuery = new aquaQuery(
										"application/cdmi-object");
								aquaQuery.setMetadataNeedAllFields(needFields);
								for (int i = 0; i < resObjects.length(); i++) {
									groupJobj = resObjects.getJSONObject(i);
									if (groupJobj.has("objectID")
											&& !groupJobj.isNull("objectID")) {
										boolean isNew = true;
										// Linear scan over all IDs collected so far; an object
										// already listed, including a starting ID, is skipped,
										// which stops the walk on cyclic parent links.
										for (int j = 0; j < subGroupArray
												.size(); j++) {
											if (subGroupArray.get(j).compareTo(
													groupJobj
															.getString("objectID")) == 0) {
												isNew = false;
											}
										}
										if (isNew) {
											hasNew = true;
											subGroupArray
													.add(groupJobj
															.getString("objectID"));
											aquaQuery.setRootCondition(
													i,
													"parentURI",
													"==",
													_aqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
											aquaQuery.setMetadataCondition(
													i,
													AppUserGroup.META_GROUP_PARENT_GROUP_OBJECTID,
													"contains", "," + groupJobj
															.getString("objectID") + ",");
										}
									}
								}
								// Worked example: g1 has children g2 and g3, and g2 has child g4;
								// round one adds g2 and g3, round two adds g4, round three gets
								// count 0 and stops, giving [g1,g2,g3,g4].
								if (hasNew) {
									xhrParam = _aqua.getRequestParameter("PUT",
											"/cdmi_query", null,
											aquaQuery.toCdmiQueryJSONObject(),
											aquaQuery.getContentType(), false);
									loop = true;
								} else {
									loop = false;
								}
							} else {
								loop = false;
							}
						} else {
							loop = false;
						}
					} catch (JSONException e) {
						// A malformed response stops the walk, and the IDs gathered before it are
						// still returned.
						loop = false;
						ConfigureLog4J.printStackTrace(e, Log);
					}
				} else {
					loop = false;
				}
			}
			return subGroupArray;
		}
		return parentObjectIDArray;
	}
}
