/*
 * Represents one application user stored on the server as an object whose metadata holds profile
 * fields, role and permission ids, and leader and group links, and converts between that metadata
 * and Java fields. When metadata is read, setByJSONObject expands role ids through the static
 * roleList and permissionList into a comma-wrapped permission string and a per-module bit mask
 * object. getRoleList and getPermissionList must fill those lists before users are parsed, or no
 * rights are found. The online loaders send "PUT /cdmi_query" requests, fill private lists that
 * getters copy out, and report through XHResult. The Handler-based methods run on thread pools and
 * post their outcome as a Message.
 */
package com.syterix.aqua.appobject;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaBaseList;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibpinyin.Pinyin4j;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUser extends aquaObject {
	private static Logger Log = Logger.getLogger(AppUser.class);

	/**
	 * The SELF_ keys are written into metadata by toJSONObject and setByJSONObject, but they are
	 * not in needFields, so queries and loads never ask the server for them.
	 */
	public static final String SELF_USER_NAME_INITIAL_PINGYIN = "user_name_initial_pingyin";
	public static final String SELF_USER_NAME_FULL_PINGYIN = "user_name_full_pingyin";
	public static final String SELF_USER_SUBORDINATE_LIST = "user_subordinate_user_list";
	public static final String SELF_USER_SUB_GROUP_USER_LIST = "user_sub_group_user_list";
	public static final String SELF_USER_SUB_GROUP_LIST = "user_sub_group_list";
	/**
	 * The META_ keys name server metadata fields that setByJSONObject reads and toJSONObject
	 * writes; each of them is listed in needFields.
	 */
	public static final String META_USER_ID = "user_ID";// UserRootFolderPath的field 登陆的用户名
	public static final String META_USER_NAME = "user_name";// UserRootFolderPath的field
	public static final String META_USER_NAME_EN = "user_name_en";// UserRootFolderPath的field
	public static final String META_USER_GENDER = "user_gender";// UserRootFolderPath的field
	public static final String META_USER_PHONE = "user_phone";// UserRootFolderPath的field
	public static final String META_USER_MAIL = "user_mail";// UserRootFolderPath的field
	public static final String META_USER_ADDRESS = "user_address";// UserRootFolderPath的field
	public static final String META_USER_ROLE = "user_role";// UserRootFolderPath的field
	public static final String META_USER_ADD_PERMISSIONS = "user_newright";// UserRootFolderPath的field
	public static final String META_USER_REMOVE_PERMISSIONS = "user_deleteright";// UserRootFolderPath的field
	public static final String META_USER_LEADER_OBJECTID = "user_leaderId";// UserRootFolderPath的field 上级objectid
	public static final String META_USER_ORGANIZATIOHN = "user_organization";// UserRootFolderPath的field
	public static final String META_USER_ROUTING_KEY = "user_routingKey";// UserRootFolderPath的field
	public static final String META_USER_SERVICE_TYPE = "user_serviceType";// UserRootFolderPath的field
	public static final String META_USER_STATE = "user_userState";// UserRootFolderPath的field
	public static final String META_USER_GROUP_OBJECTID = "user_groupObjectId";// UserRootFolderPath的field
	public static final String META_USER_CLASSGROUPOID = "user_classgroupOID";// UserRootFolderPath的field
	public static final String META_USER_AGREEMENT_TIME = "user_agreement_time";// UserRootFolderPath的field
	public static final String META_USER_AGREEMENT_VERSION = "user_agreement_version";// UserRootFolderPath的field

	/**
	 * The subordinate and group-user queries send STATE_ACTIVE as the string "1", so only users
	 * with that state are returned.
	 */
	public static final int STATE_INACTIVE = 0;
	public static final int STATE_ACTIVE = 1;

	/**
	 * Shared by every AppUser. addRoleRight searches it by role id, so it must be filled before
	 * any user metadata is parsed.
	 */
	public static final ArrayList<AppRole> roleList = new ArrayList<AppRole>();
	/**
	 * Shared by every AppUser. addPermissionRight and deletePermissionRight look up each
	 * permission's module rights here by id.
	 */
	public static final ArrayList<AppPermission> permissionList = new ArrayList<AppPermission>();

	/**
	 * Passed to setNeedMetadatas in every constructor and to setMetadataNeedAllFields in the user
	 * queries, so it decides which metadata a load returns.
	 */
	public static final String[] needFields = { META_USER_ID, META_USER_NAME,
			META_USER_NAME_EN, META_USER_GENDER, META_USER_PHONE,
			META_USER_MAIL, META_USER_ADDRESS,
			META_USER_ROUTING_KEY,
			META_USER_ORGANIZATIOHN,
			META_USER_ROLE,
			META_USER_ADD_PERMISSIONS,
			META_USER_REMOVE_PERMISSIONS, META_USER_LEADER_OBJECTID ,
			META_USER_SERVICE_TYPE,
			META_USER_STATE, META_USER_GROUP_OBJECTID ,META_USER_CLASSGROUPOID,META_USER_AGREEMENT_TIME,META_USER_AGREEMENT_VERSION};
	/**
	 * Stays null until setAuthorizeMap receives a non-null map.
	 */
	public static Map<String, Map<String, Integer>> AuthorizeMap = null;

	public static void setAuthorizeMap(Map<String, Map<String, Integer>> map){
		// A null argument is ignored, so an existing map can't be reset to null through this
		// method.
		if(map != null ){
			AuthorizeMap = map;
		}
	}

	// 角色列表
	public static XHResult getRoleList(aqua aqua, boolean NoCache) {
		// Returned as is when aqua is null or not logged in; in that case no request is made.
		XHResult result = new XHResult();
		if (aqua != null && aqua.hasLogin()) {
			AppRoleList list = new AppRoleList(aqua);
			// The fetched roles are then read back through getList.
			result = list
					.get(NoCache, 1);
			if (result.isSuccess()) {

				// Each fetched item is cast to AppRole and appended to the shared roleList;
				// entries already in the list stay.
				ArrayList<aquaObject> tempList = list.getList();
				if (tempList != null && tempList.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						roleList.add((AppRole) tempList.get(i));
					}
				}
			}
		}
		return result;
	}

	// 权限列表
	public static XHResult getPermissionList(aqua aqua, boolean NoCache) {
		// Returned as is when aqua is null or not logged in; in that case no request is made.
		XHResult result = new XHResult();
		if (aqua != null && aqua.hasLogin()) {
			AppPermissionList list = new AppPermissionList(aqua);
			result = list.get(NoCache, 1);
			if (result.isSuccess()) {
				// Each fetched item is cast to AppPermission and appended to the shared
				// permissionList; entries already in the list stay.
				ArrayList<aquaObject> tempList = list.getList();
				if (tempList != null && tempList.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						permissionList.add((AppPermission) tempList.get(i));
					}
				}
			}
		}
		return result;
	}

	// parameter
	public String Id = null;
	public String name = null;
	public String name_en = null;
	/**
	 * If the metadata has no pinyin, setByJSONObject derives both pinyin fields from name and
	 * writes them back into metadata.
	 */
	public String nameInitialPinyin = null;
	public String nameFullPinyin = null;
	public String gender = null;
	public String phone = null;
	public String mail = null;
	public String address = null;
	public String routingKey = null;
	/**
	 * Defaults to STATE_INACTIVE. toJSONObject always writes it, even when it is 0.
	 */
	public int state = 0;
	/**
	 * formatPath substitutes it for ${classGroupOId}, but only when it is not empty.
	 */
	public String classGroupOId = null;

	public String role = null;// 角色
	/**
	 * Each id is wrapped in commas so a plain contains check is exact. Example: a role with
	 * permission "p1,p2" first gives ",p1,,p2,", and setByJSONObject collapses this to ",p1,p2,".
	 */
	private String mPermissions = "";// 权限列表，以逗号分隔
	public String addPermissions = null;// 新增权限
	public String removePermissions = null;// 删除权限
	/**
	 * Maps a module name to an int bit mask. Permissions are OR'ed into it and removed permissions
	 * clear their bits. setByJSONObject rebuilds it from scratch.
	 */
	protected JSONObject rights = new JSONObject();// 所拥有的所有权限的具体内容

	public String agreement_time = null;// 协议同意时间
	public String agreement_version = null;// 协议同意版本号

	/**
	 * Held without surrounding commas after parsing; toJSONObject wraps it as ",id," when saving.
	 */
	public String leaderObjectId = null;
	/**
	 * Holds comma-separated group ids without outer commas after parsing; toJSONObject adds the
	 * outer commas back.
	 */
	public String groupObjectId = null;
	public String organization = null;
	public boolean isCustomerService = false;
	/**
	 * toJSONObject writes it only when it is above 0, so 0 is never sent.
	 */
	public int serviceType = 0;

	/**
	 * These three lists are final and never null. The getters copy them while holding each list's
	 * own monitor. setByJSONObject and the Online methods refill them.
	 */
	private final ArrayList<AppUser> SubordinateUserList = new ArrayList<AppUser>();
	private final ArrayList<AppUser> SubGroupUserList = new ArrayList<AppUser>();
	private final ArrayList<AppUserGroup> SubGroupList = new ArrayList<AppUserGroup>();

	/**
	 * Only sets the object type and the needed metadata; nothing is loaded.
	 */
	public AppUser(aqua aqua) {
		super(aqua);
		this.setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
	}

	/**
	 * Sets whichever identifiers are non-empty and then loads the user in the background. The
	 * constructor returns before the fields are filled, so read them only after the handler gets
	 * its message.
	 */
	public AppUser(aqua aqua, String userObjectID, String userId,
			String userRoutingKey, Handler handler) {
		super(aqua);
		this.setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
		if (userObjectID != null && userObjectID.length() > 0) {
			objectID = userObjectID;
		}
		if (userId != null && userId.length() > 0) {
			this.Id = userId;
			objectName = this.Id;
		}
		if (userRoutingKey != null && userRoutingKey.length() > 0) {
			routingKey = userRoutingKey;
		}
		aqua.fixedThreadPool.execute(new MyRunnable(handler) {

			@Override
			public void run() {
				XHResult result = new XHResult();
				// Lookup order: objectID first, then the user root folder path plus Id, then a
				// routing-key query. If none is set, the empty XHResult is posted.
				if (AppUser.this.objectID != null) {
					result = AppUser.this.get(AppUser.this.objectID, true);
				} else {
					if (AppUser.this.Id != null)
						result = AppUser.this.get(AppUser.this.mAqua
								.formatPath(AquaDefaultValue.UserRootFolderPath)
								+ AppUser.this.Id, true);
					else if (AppUser.this.routingKey != null) {
						result = AppUser.this.getUserByRoutingKey(true);
					}
				}
				// Posts the result as a Message to the handler that was given to MyRunnable.
				wHandler.sendMessage(result.toMessage());
			}
		});

	}

	// 重新从服务器上获取用户信息
	public AppUser(aqua aqua, String userId, boolean NoCache) {
		super(aqua);
		this.setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
		if (mAqua != null) {
			get(mAqua.formatPath(AquaDefaultValue.UserRootFolderPath) + userId,
					NoCache);
		}

	}

	// 得到用户的实例
	public AppUser(aqua aqua, JSONObject jObj) {
		// Fills the user from JSON without any network call. It is used for nested list entries
		// and query results.
		super(aqua);
		this.setNeedMetadatas(needFields);
		objectType = "application/cdmi-object";
		this.setByJSONObject(jObj);
	}

	/**
	 * Returns the module's bit mask. It returns 0 when the module is absent, when its value is an
	 * empty string, or when getInt throws; the exception is logged.
	 */
	public int getModuleRight(String moduleName) {
		int result = 0;
		try {
			if (rights != null && rights.has(moduleName)
					&& rights.getString(moduleName).length() > 0) {
				result = rights.getInt(moduleName);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return result;
	}

	/**
	 * The comma wrapping makes this an exact id match. Example: "ab" matches ",ab," but not
	 * ",xab,", and "a" does not match ",ab,".
	 */
	public boolean checkHasPermission(String val) {
		return this.mPermissions.contains("," + val + ",");
	}

	public boolean checkIsTeacher() {
		return checkHasPermission("role_teacher")
				|| checkHasPermission("role_adminteacher");
	}

	// 角色对应的权限
	private void addRoleRight(String Id) {
		if (Id != null && Id.length() > 0) {
			if (roleList != null && roleList.size() > 0) {
				String permission = null;
				for (int i = 0; i < roleList.size(); i++) {
					if (roleList.get(i).id != null
							&& roleList.get(i).id.compareTo(Id) == 0) {
						permission = roleList.get(i).permission;
						break;
					}
				}
				if (permission != null && permission.length() > 0) {
					String[] s = permission.split(",");
					// 该角色所对应的所有权限加上
					for (int i = 0; i < s.length; i++) {
						if (TextUtils.isEmpty(mPermissions)
								|| !mPermissions.contains("," + s[i] + ",")) {
							// Appending ",p," after ",a," leaves a doubled comma (",a,,p,");
							// setByJSONObject collapses it after all roles and permissions are
							// applied.
							mPermissions += "," + s[i] + ",";
						}
						addPermissionRight(s[i]);
					}
				}
			}
		}
	}

	// 权限对应的对应的模块的权限
	private void addPermissionRight(String Id) {
		if (Id != null && Id.length() > 0) {
			if (permissionList != null && permissionList.size() > 0) {
				JSONObject right = null;
				for (int i = 0; i < permissionList.size(); i++) {
					if (permissionList.get(i).id != null
							&& permissionList.get(i).id.compareTo(Id) == 0) {
						right = permissionList.get(i).right;
						if (TextUtils.isEmpty(mPermissions)
								|| !mPermissions.contains("," + Id + ",")) {
							mPermissions += "," + Id + ",";
						}
						break;
					}
				}
				if (right != null) {
					try {
						JSONArray keys = right.names();
						for (int i = 0; i < keys.length(); i++) {
							// Keys whose value is null or empty are skipped; the other values are
							// read with getInt, so they must be integers.
							if (right.has(keys.getString(i))
									&& !right.isNull(keys.getString(i))
									&& right.getString(keys.getString(i))
											.length() > 0) {
								if (rights.has(keys.getString(i))
										&& !rights.isNull(keys.getString(i))
										&& rights.getString(keys.getString(i))
												.length() > 0) {
									// The module already has bits, so the two masks are combined
									// with OR.
									rights.put(keys.getString(i),
											right.getInt(keys.getString(i))
													| rights.getInt(keys
															.getString(i)));
								} else {
									rights.put(keys.getString(i),
											right.getInt(keys.getString(i)));
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
	}

	// 去除权限对应的模块权限
	private void deletePermissionRight(String Id) {
		if (Id != null && Id.length() > 0) {
			if (permissionList != null && permissionList.size() > 0) {
				JSONObject right = null;
				for (int i = 0; i < permissionList.size(); i++) {
					if (permissionList.get(i).id != null
							&& permissionList.get(i).id.compareTo(Id) == 0) {
						right = permissionList.get(i).right;
						if (!TextUtils.isEmpty(mPermissions)
								&& mPermissions.contains("," + Id + ",")) {
							// replace removes every occurrence of the wrapped id.
							mPermissions = mPermissions.replace("," + Id + ",",
									"");
						}
						break;
					}
				}
				if (right != null) {
					try {
						JSONArray keys = right.names();
						for (int i = 0; i < keys.length(); i++) {
							if (right.has(keys.getString(i))
									&& !right.isNull(keys.getString(i))
									&& right.getString(keys.getString(i))
											.length() > 0) {
								if (rights.has(keys.getString(i))
										&& !rights.isNull(keys.getString(i))
										&& rights.getString(keys.getString(i))
												.length() > 0) {
									rights.put(
											keys.getString(i),
											rights.getInt(keys.getString(i))
													& ~right.getInt(keys
															.getString(i)));
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
	}

	/**
	 * Returns a new list that is copied while holding the list's monitor. Changing the returned
	 * list does not change this user.
	 */
	public ArrayList<AppUser> getSubordinateUserList() {
		ArrayList<AppUser> users = new ArrayList<AppUser>();
		synchronized (SubordinateUserList) {
			users.addAll(SubordinateUserList);
		}
		return users;
	}

	public ArrayList<AppUser> getSubGroupUserList() {
		ArrayList<AppUser> users = new ArrayList<AppUser>();
		synchronized (SubGroupUserList) {
			users.addAll(SubGroupUserList);
		}
		return users;
	}

	public ArrayList<AppUserGroup> getSubGroupList() {
		ArrayList<AppUserGroup> groups = new ArrayList<AppUserGroup>();
		synchronized (SubGroupList) {
			groups.addAll(SubGroupList);
		}
		return groups;
	}

	@Override
	protected void finalize() throws Throwable {
		if (SubordinateUserList != null) {
			SubordinateUserList.clear();
		}
		if (SubGroupUserList != null) {
			SubGroupUserList.clear();
		}
		if (SubGroupList != null) {
			SubGroupList.clear();
		}
		super.finalize();
	}

	/**
	 * Queries the user root folder for objects whose routing-key metadata equals routingKey, and
	 * fills this user from the first match. needRefresh chooses xhr.requestToServer; otherwise an
	 * XHRequest is started and its response field is read.
	 */
	private XHResult getUserByRoutingKey(boolean needRefresh) {
		XHResult result = new XHResult();
		aquaQuery query = new aquaQuery("application/cdmi-object");
		query.setRootCondition(0, "parentURI",
				"==",
				mAqua.formatPath(AquaDefaultValue.UserRootFolderPath));
		query.setMetadataCondition(0, AppUser.META_USER_ROUTING_KEY,
				"==", routingKey);
		query.setMetadataNeedAllFields(needFields);
		xhr.xhrParameter para = this.mAqua.getRequestParameter(
				"PUT",
				"/cdmi_query",
				null,
				query.toCdmiQueryJSONObject(),
				query.getContentType(),
				false);
		xhr.xhrResponse response = null;
		if (needRefresh) {
			response = xhr.requestToServer(para);
		} else {
			XHRequest xHR = new XHRequest(para);
			xHR.start();
			response = xHR.response;
		}
		// Once a response exists, success stays false unless the body parses and a user is set
		// from it.
		if (response != null) {
			result.setResponse(response);
			result.setIsSuccess(false);
		}
		if (response != null && response.code == 200
				&& !TextUtils.isEmpty(response.result)) {
			try {
				JSONObject contentJson = new JSONObject(response.result);
				if (contentJson.has("count")
						&& contentJson.getInt("count") > 0
						&& contentJson.has("objects")
						&& !contentJson.isNull("objects")) {
					JSONArray objectsJson = contentJson.getJSONArray("objects");
					if (objectsJson.length() > 0) {
						// Only the first returned object is used, and success is whatever
						// setByJSONObject reports.
						result.setIsSuccess(setByJSONObject(objectsJson
								.getJSONObject(0)));
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject result = super.toJSONObject();
		if (result != null) {
			try {
				if (result.has("metadata")) {
					JSONObject metadata = result
							.getJSONObject("metadata");
					metadata.put(META_USER_STATE, state);
					if (Id != null) {
						metadata.put(META_USER_ID, Id);
					}
					if (name != null) {
						metadata.put(META_USER_NAME, name);
					}
					if (name_en != null) {
						metadata.put(META_USER_NAME_EN, name_en);
					}
					if (nameInitialPinyin != null) {
						metadata.put(SELF_USER_NAME_INITIAL_PINGYIN,
								nameInitialPinyin);
					}
					if (nameFullPinyin != null) {
						metadata.put(SELF_USER_NAME_FULL_PINGYIN,
								nameFullPinyin);
					}
					if (gender != null) {
						metadata.put(META_USER_GENDER, gender);
					}
					if (phone != null) {
						metadata.put(META_USER_PHONE, phone);
					}
					if (mail != null) {
						metadata.put(META_USER_MAIL, mail);
					}
					if(address != null) {
						metadata.put(META_USER_ADDRESS, address);
					}

					if (role != null) {
						metadata.put(META_USER_ROLE, role);
					}
					if (addPermissions != null) {
						metadata.put(META_USER_ADD_PERMISSIONS,
								addPermissions);
					}
					if (removePermissions != null) {
						metadata.put(META_USER_REMOVE_PERMISSIONS,
								removePermissions);
					}
					if (leaderObjectId != null) {
						metadata.put(META_USER_LEADER_OBJECTID, ","
								+ leaderObjectId + ",");
					}
					// A serviceType of 0 is left out instead of being written.
					if (serviceType > 0) {
						metadata.put(META_USER_SERVICE_TYPE, serviceType);
					}
					if (groupObjectId != null) {
						metadata.put(META_USER_GROUP_OBJECTID, ","
								+ groupObjectId + ",");
					}
					if(classGroupOId !=null){
						metadata.put(META_USER_CLASSGROUPOID, classGroupOId);
					}
					if (organization != null) {
						metadata.put(META_USER_ORGANIZATIOHN, organization);
					}
					if (routingKey != null) {
						metadata.put(META_USER_ROUTING_KEY, routingKey);
					}
					// The lists are never null, so each nested array is always written, even when
					// empty. Each entry is written through its own toJSONObject.
					if (SubordinateUserList != null) {
						JSONArray users = new JSONArray();
						for (int i = 0; i < SubordinateUserList.size(); i++) {
							users.put(SubordinateUserList.get(i).toJSONObject());
						}
						metadata.put(SELF_USER_SUBORDINATE_LIST, users);
					}
					if (SubGroupUserList != null) {
						JSONArray users = new JSONArray();
						for (int i = 0; i < SubGroupUserList.size(); i++) {
							users.put(SubGroupUserList.get(i).toJSONObject());
						}
						metadata.put(SELF_USER_SUB_GROUP_USER_LIST, users);
					}
					if (SubGroupList != null) {
						JSONArray groups = new JSONArray();
						for (int i = 0; i < SubGroupList.size(); i++) {
							groups.put(SubGroupList.get(i).toJSONObject());
						}
						metadata.put(SELF_USER_SUB_GROUP_LIST, groups);
					}
					// The agreement fields are skipped when empty, while the other fields are
					// skipped only when null.
					if (!TextUtils.isEmpty(agreement_time)) {
						metadata.put(META_USER_AGREEMENT_TIME, agreement_time);
					}
					if (!TextUtils.isEmpty(agreement_version)) {
						metadata.put(META_USER_AGREEMENT_VERSION, agreement_version);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	@Override
	public boolean setByJSONObject(JSONObject jobj) {
		boolean result = super.setByJSONObject(jobj);
		if (result) {
			try {
				if (metadata != null) {
					// An empty string value is skipped before getInt, so it doesn't throw.
					if (metadata.has(META_USER_STATE)
							&& !metadata.isNull(META_USER_STATE)
							&& metadata.getString(META_USER_STATE).length() > 0) {
						state = metadata.getInt(META_USER_STATE);
					}
					if (metadata.has(META_USER_ID)
							&& !metadata.isNull(META_USER_ID)) {
						Id = metadata.getString(META_USER_ID);
					}
					if (metadata.has(META_USER_NAME)
							&& !metadata.isNull(META_USER_NAME)) {
						name = metadata.getString(META_USER_NAME);
					}
					if (metadata.has(META_USER_NAME_EN)
							&& !metadata.isNull(META_USER_NAME_EN)) {
						name_en = metadata.getString(META_USER_NAME_EN);
					}
					if (metadata.has(SELF_USER_NAME_INITIAL_PINGYIN)
							&& !metadata
									.isNull(SELF_USER_NAME_INITIAL_PINGYIN)) {
						nameInitialPinyin = metadata.getString(
								SELF_USER_NAME_INITIAL_PINGYIN);
					}
					if (metadata.has(SELF_USER_NAME_FULL_PINGYIN)
							&& !metadata.isNull(SELF_USER_NAME_FULL_PINGYIN)) {
						nameFullPinyin = metadata
								.getString(SELF_USER_NAME_FULL_PINGYIN);
					}
					// The derived pinyin is also written into metadata because the list
					// comparators sort on the metadata, not on these fields.
					if (name != null && nameInitialPinyin == null) {
						nameInitialPinyin = Pinyin4j.getPinyinEx(name, Pinyin4j.Mode.INITIAL);
						metadata.put(SELF_USER_NAME_INITIAL_PINGYIN,
								nameInitialPinyin);
					}
					if (name != null && nameFullPinyin == null) {
						nameFullPinyin = Pinyin4j.getPinyinEx(name, Pinyin4j.Mode.FULL);
						metadata.put(SELF_USER_NAME_FULL_PINGYIN,
								nameFullPinyin);
					}
					if (metadata.has(META_USER_GENDER)
							&& !metadata.isNull(META_USER_GENDER)) {
						gender = metadata.getString(META_USER_GENDER);
					}
					if (metadata.has(META_USER_PHONE)
							&& !metadata.isNull(META_USER_PHONE)) {
						phone = metadata.getString(META_USER_PHONE);
					}
					if(metadata.has(META_USER_MAIL)
							&& !metadata.isNull(META_USER_MAIL)) {
						mail = metadata.getString(META_USER_MAIL);
					}
					if(metadata.has(META_USER_ADDRESS)
							&& !metadata.isNull(META_USER_ADDRESS)){
						address = metadata.getString(META_USER_ADDRESS);
					}
					if (metadata.has(META_USER_ROUTING_KEY)
							&& !metadata.isNull(META_USER_ROUTING_KEY)) {
						routingKey = metadata.getString(META_USER_ROUTING_KEY);
					}
					if(metadata.has(META_USER_CLASSGROUPOID)
							&& !metadata.isNull(META_USER_CLASSGROUPOID)) {
						classGroupOId = metadata.getString(META_USER_CLASSGROUPOID);
					}

					// Each agreement field is taken only when the stored value is non-empty, so an
					// empty server value keeps the current one.
					if (!TextUtils.isEmpty(JSONUtils.getString(metadata,META_USER_AGREEMENT_TIME))) {
						agreement_time = metadata.getString(META_USER_AGREEMENT_TIME);
					}
					if (!TextUtils.isEmpty(JSONUtils.getString(metadata,META_USER_AGREEMENT_VERSION))) {
						agreement_version = metadata.getString(META_USER_AGREEMENT_VERSION);
					}
					// rights is reset and rebuilt in this order: roles, then added permissions,
					// then removed permissions, so a removal wins. Example: role gives p1,
					// user_newright adds p2, user_deleteright p1 leaves only p2 in mPermissions
					// and its bits in rights.
					rights = new JSONObject();
					if (metadata.has(META_USER_ROLE)
							&& !metadata.isNull(META_USER_ROLE)) {
						role = metadata.getString(META_USER_ROLE);
						String[] s = role.split(",");
						for (int i = 0; i < s.length; i++) {
							addRoleRight(s[i]);
						}
					}
					if (metadata.has(META_USER_ADD_PERMISSIONS)
							&& !metadata.isNull(META_USER_ADD_PERMISSIONS)) {
						addPermissions = metadata
								.getString(META_USER_ADD_PERMISSIONS);
						String[] p = addPermissions.split(",");
						for (int i = 0; i < p.length; i++) {
							addPermissionRight(p[i]);
						}
					}
					if (metadata.has(META_USER_REMOVE_PERMISSIONS)
							&& !metadata.isNull(META_USER_REMOVE_PERMISSIONS)) {
						removePermissions = metadata
								.getString(META_USER_REMOVE_PERMISSIONS);
						String[] r = removePermissions.split(",");
						for (int i = 0; i < r.length; i++) {
							deletePermissionRight(r[i]);
						}
					}
					
					// Collapses the doubled commas left by appending, so ",a,,b," becomes ",a,b,".
					// One pass is enough because each append adds a single pair.
					this.mPermissions = this.mPermissions.replace(",,", ",");
					
					if (metadata.has(META_USER_SERVICE_TYPE)
							&& !metadata.isNull(META_USER_SERVICE_TYPE)) {
						// An empty string keeps the current serviceType instead of failing in
						// getInt.
						if (!metadata.getString(META_USER_SERVICE_TYPE).equals(
								"")) {
							serviceType = metadata.getInt(META_USER_SERVICE_TYPE);
						}
					}

					if (metadata.has(META_USER_GROUP_OBJECTID)
							&& !metadata.isNull(META_USER_GROUP_OBJECTID)) {
						// Drops empty pieces and the outer commas. Example: ",g1,,g2," splits to
						// "", "g1", "", "g2", builds ",g1,g2", and ends as "g1,g2".
						groupObjectId = metadata
								.getString(META_USER_GROUP_OBJECTID);
						if (!TextUtils.isEmpty(groupObjectId)) {
							String[] ids = groupObjectId.split(",");
							groupObjectId = "";
							for (String id : ids) {
								if (!TextUtils.isEmpty(id)) {
									groupObjectId = groupObjectId + "," + id;
								}
							}
							if (!TextUtils.isEmpty(groupObjectId)) {
								groupObjectId = groupObjectId.substring(1);
							}
						}
					}

					// Strips one leading and one trailing comma, so ",L1," becomes "L1". An empty
					// stored value keeps the previous leaderObjectId.
					if (metadata.has(META_USER_LEADER_OBJECTID)
							&& !metadata.isNull(META_USER_LEADER_OBJECTID)) {
						if (!metadata.getString(META_USER_LEADER_OBJECTID)
								.equals("")) {
							leaderObjectId = metadata
									.getString(META_USER_LEADER_OBJECTID);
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
					}
					
					if(metadata.has(META_USER_ORGANIZATIOHN)
							&& !metadata.isNull(META_USER_ORGANIZATIOHN)){
						organization = metadata.getString(META_USER_ORGANIZATIOHN);
					}

					// Each nested list is replaced only when its key is present, and every entry
					// is parsed with the JSON constructor, which recurses into its own nested
					// lists.
					if (SubordinateUserList != null
							&& metadata.has(SELF_USER_SUBORDINATE_LIST)
							&& !metadata.isNull(SELF_USER_SUBORDINATE_LIST)) {
						JSONArray users = metadata
								.getJSONArray(SELF_USER_SUBORDINATE_LIST);
						SubordinateUserList.clear();
						for (int i = 0; i < users.length(); i++) {
							SubordinateUserList.add(new AppUser(mAqua, users
									.getJSONObject(i)));
						}
					}
					if (SubGroupUserList != null
							&& metadata.has(SELF_USER_SUB_GROUP_USER_LIST)
							&& !metadata.isNull(SELF_USER_SUB_GROUP_USER_LIST)) {
						JSONArray users = metadata
								.getJSONArray(SELF_USER_SUB_GROUP_USER_LIST);
						SubGroupUserList.clear();
						for (int i = 0; i < users.length(); i++) {
							SubGroupUserList.add(new AppUser(mAqua, users
									.getJSONObject(i)));
						}
					}
					if (SubGroupList != null
							&& metadata.has(SELF_USER_SUB_GROUP_LIST)
							&& !metadata.isNull(SELF_USER_SUB_GROUP_LIST)) {
						JSONArray groups = metadata
								.getJSONArray(SELF_USER_SUB_GROUP_LIST);
						SubGroupList.clear();
						for (int i = 0; i < groups.length(); i++) {
							SubGroupList.add(new AppUserGroup(mAqua, groups
									.getJSONObject(i)));
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	
	/**
	 * Returns false when this user is empty. If groups are already loaded, message 0 is sent right
	 * away. Otherwise they are loaded in the background and the handler gets what 0 on success or
	 * what 1 on failure; a new Message has what 0 by default.
	 */
	public boolean getSubGroupList(Handler handler) {
		boolean result = !isEmpty();
		if (result) {
			if (SubGroupList != null) {
				if (SubGroupList.size() == 0) {
					aqua.fixedThreadPool.execute(new MyRunnable(handler) {

						@Override
						public void run() {
							boolean loaded = false;
							Message msg = new Message();
							if (!AppUser.this.isEmpty() && !TextUtils.isEmpty(AppUser.this.objectID)) {
								XHResult r = getSubGroupListOnline(true);
								if (r.isSuccess()) {
									loaded = true;
								} else {
									// A failed load clears whatever was added, so the next call
									// tries to load again.
									SubGroupList.clear();
								}
							}
							if (!loaded) {
								msg.what = 1;
							}
							wHandler.sendMessage(msg);
						}
					});
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Synchronized on this user. Queries the group folder for groups whose group_leaderObjectID
	 * contains ",objectID,". A 200 response with a body counts as success even with zero matches.
	 */
	public synchronized XHResult getSubGroupListOnline(boolean needRefresh) {
		XHResult result = new XHResult();
		result.setIsSuccess(!isEmpty());
		if (result.isSuccess()) {
			result.setIsSuccess(false);
			if (objectID != null) {
				// The list is cleared before the request, so a failed request leaves it empty.
				SubGroupList.clear();
				aquaQuery query = new aquaQuery("application/cdmi-object");
				query.setRootCondition(0, "parentURI",
						"==",
						mAqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
				query.setMetadataCondition(0, "group_leaderObjectID",
						"contains", "," + objectID + ",");
				query.setMetadataNeedAllFields(AppUserGroup.needFields);
				xhr.xhrParameter para = this.mAqua.getRequestParameter(
						"PUT",
						"/cdmi_query",
						null,
						query.toCdmiQueryJSONObject(),
						query.getContentType(),
						false);
				xhr.xhrResponse response = null;
				if (needRefresh) {
					response = xhr.requestToServer(para);
				} else {
					XHRequest xHR = new XHRequest(para);
					xHR.start();
					response = xHR.response;
				}
				if (response != null) {
					result.setResponse(response);
					result.setIsSuccess(false);
				}
				if (response != null && response.code == 200
						&& !TextUtils.isEmpty(response.result)) {
					// Success is set before parsing, so a JSON error later still reports success
					// with a partly filled list.
					result.setIsSuccess(true);
					try {
						JSONObject contentJson = new JSONObject(response.result);
						if (contentJson.has("count")
								&& contentJson.getInt("count") > 0
								&& contentJson.has("objects")
								&& !contentJson.isNull("objects")) {
							JSONArray objectsJson = contentJson
									.getJSONArray("objects");
							if (objectsJson.length() > 0) {
								JSONObject object = null;
								for (int i = 0; i < objectsJson.length(); i++) {
									object = objectsJson.getJSONObject(i);
									if (object.has("objectID")
											&& !object.isNull("objectID")) {
										SubGroupList.add(new AppUserGroup(
												mAqua, object));
									}
								}
								// The sort is stable and compares strings, so equal keys keep
								// server order and a missing key counts as "" and sorts first.
								// Example: "10" sorts before "9".
								Collections.sort(SubGroupList,
										new Comparator<aquaObject>() {

											@Override
											public int compare(
													aquaObject o1,
													aquaObject o2) {
												String t1 = "";
												String t2 = "";
												if (o1 != null
														&& o1.metadata != null
														&& o1.metadata
																.has("group_display_seq")
														&& !o1.metadata
																.isNull("group_display_seq")) {
													t1 = JSONUtils.getString(o1.metadata,
															"group_display_seq");
												}
												if (o2 != null
														&& o2.metadata != null
														&& o2.metadata
																.has("group_display_seq")
														&& !o2.metadata
																.isNull("group_display_seq")) {
													t2 = JSONUtils.getString(o2.metadata,
															"group_display_seq");
												}
												return t1.compareTo(t2);
											}
										});// 稳定排序算法，速度是n*lg(n)
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Works in two steps. First it finds the groups led by this user and replaces that id list
	 * with the result of AppUserGroup.getSubGroupObjectID. Then it queries active users in those
	 * groups, leaves out this user, and sorts the rest by full pinyin.
	 */
	public synchronized XHResult getSubGroupUserListOnline(boolean needRefresh) {
		XHResult result = new XHResult();
		result.setIsSuccess(!isEmpty());
		if (result.isSuccess()) {
			result.setIsSuccess(false);

			if (objectID != null) {
				SubGroupUserList.clear();
				ArrayList<String> groups = new ArrayList<String>();
				aquaQuery query = new aquaQuery("application/cdmi-object");
				query.setRootCondition(0, "parentURI",
						"==",
						this.mAqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
				query.setMetadataCondition(0, "group_leaderObjectID",
						"contains", "," + objectID + ",");
				query.setMetadataNeedAllFields(AppUserGroup.needFields);
				xhr.xhrParameter para = this.mAqua.getRequestParameter(
						"PUT",
						"/cdmi_query",
						null,
						query.toCdmiQueryJSONObject(),
						query.getContentType(),
						false);
				xhr.xhrResponse response = null;
				if (needRefresh) {
					response = xhr.requestToServer(para);
				} else {
					XHRequest xHR = new XHRequest(para);
					xHR.start();
					response = xHR.response;
				}
				if (response != null) {
					result.setResponse(response);
					result.setIsSuccess(false);
				}
				if (response != null && response.code == 200
						&& !TextUtils.isEmpty(response.result)) {
					result.setIsSuccess(true);
					try {
						JSONObject contentJson = new JSONObject(response.result);
						if (contentJson.has("count")
								&& contentJson.getInt("count") > 0
								&& contentJson.has("objects")
								&& !contentJson.isNull("objects")) {
							JSONArray objectsJson = contentJson
									.getJSONArray("objects");
							if (objectsJson.length() > 0) {
								for (int i = 0; i < objectsJson.length(); i++) {
									JSONObject tJSONObject = objectsJson
											.getJSONObject(i);
									if (tJSONObject.has("objectID")
											&& !tJSONObject.isNull("objectID")) {
										groups.add(tJSONObject
												.getString("objectID"));
									}
								}
								if (groups.size() > 0) {
									groups = AppUserGroup
											.getSubGroupObjectID(mAqua,
													groups, needRefresh);
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}

				// The user query runs only when groups were found. With no groups, the method
				// keeps the first query's success and the list stays empty.
				if (groups.size() > 0) {
					result.setIsSuccess(false);
					query = new aquaQuery("application/cdmi-object");
					query.setMetadataNeedAllFields(needFields);
					// Condition set i combines the user folder, membership of group i (",id," in
					// the group field) and the active state.
					for (int i = 0; i < groups.size(); i++) {
						query.setRootCondition(
								i,
								"parentURI",
								"==",
								this.mAqua
										.formatPath(AquaDefaultValue.UserRootFolderPath));
						query.setMetadataCondition(i,
								AppUser.META_USER_GROUP_OBJECTID,
								"contains", "," + groups.get(i)
										+ ",");
						query.setMetadataCondition(i,
								AppUser.META_USER_STATE,
								"==",
								AppUser.STATE_ACTIVE + "");
					}
					para = this.mAqua.getRequestParameter(
							"PUT",
							"/cdmi_query",
							null,
							query.toCdmiQueryJSONObject(),
							query.getContentType(),
							false);
					if (needRefresh) {
						response = xhr.requestToServer(para);
					} else {
						XHRequest xHR = new XHRequest(para);
						xHR.start();
						response = xHR.response;
					}
					if (response != null) {
						result.setResponse(response);
						result.setIsSuccess(false);
					}
					if (response != null && response.code == 200
							&& !TextUtils.isEmpty(response.result)) {
						result.setIsSuccess(true);
						try {
							JSONObject contentJson = new JSONObject(
									response.result);
							if (contentJson.has("count")
									&& contentJson.getInt("count") > 0
									&& contentJson.has("objects")
									&& !contentJson.isNull("objects")) {
								JSONArray objectsJson = contentJson
										.getJSONArray("objects");
								for (int i = 0; i < objectsJson.length(); i++) {
									JSONObject object = objectsJson
											.getJSONObject(i);
									AppUser u = new AppUser(mAqua, object);
									// Skips empty results and this user, matched by objectID.
									if (!u.isEmpty()
											&& u.objectID.compareTo(objectID) != 0) {
										SubGroupUserList.add(u);
									}
								}
								// Sorted with aquaBaseList.comparePinyin on the full-pinyin
								// metadata, which setByJSONObject fills from the name when it is
								// missing.
								Collections.sort(SubGroupUserList,
										new Comparator<aquaObject>() {

											@Override
											public int compare(
													aquaObject o1,
													aquaObject o2) {
												String t1 = "";
												String t2 = "";
												if (o1 != null
														&& o1.metadata != null
														&& o1.metadata
																.has(AppUser.SELF_USER_NAME_FULL_PINGYIN)
														&& !o1.metadata
																.isNull(AppUser.SELF_USER_NAME_FULL_PINGYIN)) {
													t1 = JSONUtils.getString(o1.metadata,
															AppUser.SELF_USER_NAME_FULL_PINGYIN);
												}
												if (o2 != null
														&& o2.metadata != null
														&& o2.metadata
																.has(AppUser.SELF_USER_NAME_FULL_PINGYIN)
														&& !o2.metadata
																.isNull(AppUser.SELF_USER_NAME_FULL_PINGYIN)) {
													t2 = JSONUtils.getString(o2.metadata,
															AppUser.SELF_USER_NAME_FULL_PINGYIN);
												}
												return aquaBaseList
														.comparePinyin(t1, t2);
											}

										});// 稳定排序算法，速度是n*lg(n)
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		return result;

	}

	/**
	 * Queries active users whose leader field contains ",objectID,", which matches because
	 * toJSONObject wraps leaderObjectId in commas. The results are sorted by full pinyin. Success
	 * needs only a 200 response with a body.
	 */
	public synchronized XHResult getSubordinateUserListOnline(boolean needRefresh) {
		XHResult result = new XHResult();
		result.setIsSuccess(!isEmpty());
		if (result.isSuccess()) {
			result.setIsSuccess(false);
			if (objectID != null) {
				SubordinateUserList.clear();
				aquaQuery query = new aquaQuery("application/cdmi-object");
				query.setRootCondition(0, "parentURI",
						"==",
						mAqua.formatPath(AquaDefaultValue.UserRootFolderPath));
				query.setMetadataCondition(0, AppUser.META_USER_LEADER_OBJECTID,
						"contains", "," + objectID + ",");
				query.setMetadataCondition(0,
						AppUser.META_USER_STATE, "==",
						AppUser.STATE_ACTIVE + "");
				query.setMetadataNeedAllFields(needFields);
				xhr.xhrParameter para = this.mAqua.getRequestParameter(
						"PUT",
						"/cdmi_query",
						null,
						query.toCdmiQueryJSONObject(),
						query.getContentType(),
						false);
				xhr.xhrResponse response = null;
				if (needRefresh) {
					response = xhr.requestToServer(para);
				} else {
					XHRequest xHR = new XHRequest(para);
					xHR.start();
					response = xHR.response;
				}
				if (response != null) {
					result.setResponse(response);
					result.setIsSuccess(false);
				}
				if (response != null && response.code == 200
						&& !TextUtils.isEmpty(response.result)) {
					result.setIsSuccess(true);
					try {
						JSONObject contentJson = new JSONObject(response.result);
						if (contentJson.has("count")
								&& contentJson.getInt("count") > 0
								&& contentJson.has("objects")
								&& !contentJson.isNull("objects")) {
							JSONArray objectsJson = contentJson
									.getJSONArray("objects");
							for (int i = 0; i < objectsJson.length(); i++) {
								JSONObject object = objectsJson
										.getJSONObject(i);
								AppUser user = new AppUser(mAqua, object);
								// Entries that parse to an empty user are dropped.
								if (!user.isEmpty()) {
									SubordinateUserList.add(user);
								}
							}
							Collections.sort(SubordinateUserList,
									new Comparator<aquaObject>() {

										@Override
										public int compare(aquaObject o1,
												aquaObject o2) {
											String t1 = "";
											String t2 = "";
											if (o1 != null
													&& o1.metadata != null
													&& o1.metadata
															.has(AppUser.SELF_USER_NAME_FULL_PINGYIN)
													&& !o1.metadata
															.isNull(AppUser.SELF_USER_NAME_FULL_PINGYIN)) {
												t1 = JSONUtils.getString(o1.metadata,
														AppUser.SELF_USER_NAME_FULL_PINGYIN);
											}
											if (o2 != null
													&& o2.metadata != null
													&& o2.metadata
															.has(AppUser.SELF_USER_NAME_FULL_PINGYIN)
													&& !o2.metadata
															.isNull(AppUser.SELF_USER_NAME_FULL_PINGYIN)) {
												t2 = JSONUtils.getString(o2.metadata,
														AppUser.SELF_USER_NAME_FULL_PINGYIN);
											}
											return aquaBaseList
													.comparePinyin(t1, t2);
										}

									});// 稳定排序算法，速度是n*lg(n)
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds a GET URI for the avatar folder plus objectName, or returns null when objectName is
	 * null.
	 */
	public String getAvatarURL() {
		if (this.objectName != null) {
			return this.mAqua.formatRequestURI(
					"GET",
					this.mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath)
							+ this.objectName);
		} else
			return null;
	}

	/**
	 * Uploads the file under a timestamped name, deletes the old avatar, and then renames the
	 * upload to objectName. The handler gets 1 if the upload fails, otherwise the rename result. A
	 * null or missing file does nothing and sends no message.
	 */
	public void uploadAvatar(File file,
			ProgressCallBack<aquaObject> uploadProgressCallBack, Handler handler) {
		if (file != null && file.exists()) {
			// 1.将新的图像文件转换为attachmentFile对象
			attachmentFile laf = new attachmentFile(file, "other", this.objectName);
			// 2.将参数放入json对象以备线程使用
			JSONObject jsonObj = new JSONObject();
			try {
				// The arguments travel inside a JSONObject so the runnable can read them back from
				// its obj field.
				jsonObj.put("_file", laf);
				jsonObj.put("uploadProgressCallBack", uploadProgressCallBack);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// 3.将新图像文件通过线程操作上传
			aqua.createAquaObjectHaveAttachmentTaskThreadPool
					.execute(new MyRunnable(jsonObj, handler) {

						@Override
						public void run() {
							JSONObject jsonObj = (JSONObject) obj;
							if (jsonObj != null) {
								try {
									attachmentFile laf = (attachmentFile) jsonObj
											.get("_file");
									ProgressCallBack<aquaObject> uploadProgressCallBack = null;
									Object obj = jsonObj
											.opt("uploadProgressCallBack");
									if (obj != null) {
										uploadProgressCallBack = (ProgressCallBack<aquaObject>) obj;
									}
									// 1.将新的图像文件转换为aquaAttachmentObject对象
									aquaAttachmentObject userAttachment = new aquaAttachmentObject(
											mAqua, laf);
									// 2.避免重复的文件名
									String objectName = AppUser.this.objectName
											+ "_"
											+ TimeUtil
													.aquaCurrentTimeMillis();
									// 3.修改aquaAttachmentObject存放路径，准备上传
									userAttachment
											.setPathAndName(mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath)
													+ objectName);
									// 4.上传aquaAttachmentObject的文件到新的存放路径
									userAttachment.uploadStatus = aquaObject.UPLOAD_STATUS_UPLOADING;
									// The step count is passed to uploadInThread together with the
									// progress callback.
									long multiUploadFileSTepCount = userAttachment
											.getUploadStepCount();
									XHResult uploadRst = userAttachment
											.uploadInThread(
													aquaObject.OPTION_CREATE,
													mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath)
															+ objectName,
													null,
													null,
													uploadProgressCallBack,
													multiUploadFileSTepCount);
									if (uploadRst.isSuccess()) {
										userAttachment.uploadStatus = aquaObject.UPLOAD_STATUS_COMPLETE;
									} else {
										userAttachment.uploadStatus = aquaObject.UPLOAD_STATUS_FAILED;
										// On upload failure the old avatar is left untouched and
										// the runnable stops here.
										wHandler.sendEmptyMessage(1);
										return;
									}
									//5.删除原来的头像
									aquaObject tAquaObject = new aquaObject(mAqua);
									// The old avatar is deleted before the rename because the new
									// object takes its exact name; the result of the delete is not
									// checked.
									tAquaObject.deleteCDMIObject(mAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath)
											+
											AppUser.this.objectName, true);
									// 6.重命名aquaAttachmentObject为当前user名
									uploadRst = userAttachment.rename(
											AppUser.this.objectName,true);
									// 7.重命名失败则删除上传的对象
									if (!uploadRst.isSuccess()) {
										// A failed rename removes the timestamped upload, so no
										// stray copy is left in the folder.
										userAttachment
												.deleteCDMIObject(true);
									}
									wHandler.sendMessage(uploadRst
											.toMessage());
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
					});
		}
	}
	/**
	 * Sends only the non-null arguments as metadata through modifyCDMIMetadata, with the outcome
	 * going to responseHandler. This user's own fields are not changed here.
	 */
	public synchronized void modify(String name, String mail, String phone, String gender, Handler responseHandler) {
		JSONObject cdmiJsonObj = new JSONObject();
		try {
			if (mail != null) {
				cdmiJsonObj.put(AppUser.META_USER_MAIL, mail);
			}
			if (phone != null) {
				cdmiJsonObj.put(AppUser.META_USER_PHONE, phone);
			}
			if (gender != null) {
				cdmiJsonObj.put(AppUser.META_USER_GENDER, gender);
			}
			if (name != null) {
				// The name argument is stored under the English name key, not META_USER_NAME.
				cdmiJsonObj.put(AppUser.META_USER_NAME_EN, name);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

		super.modifyCDMIMetadata(null, cdmiJsonObj, null, responseHandler);
	}
	/**
	 * Replaces placeholders with this user's values and returns "" for a null path. Example:
	 * "/o/${userOrganization}/${userObjectID}" with organization "A" and objectID "X" gives
	 * "/o/A/X". A placeholder whose value is null, or empty for classGroupOId, stays in the path.
	 */
	public String formatPath(String path) {
		String rst = "";
		if(path != null){
			rst = path;
			if(organization != null) {
				rst = rst.replace("${userOrganization}", organization);
			}
			if(objectID != null){
				rst = rst.replace("${userObjectID}", objectID);
			}
			if(!TextUtils.isEmpty(classGroupOId)){
				rst = rst.replace("${classGroupOId}", classGroupOId);
			}
		}
		return rst;
	}
}
