/*
 * Keeps the session state for a user signed in on two aqua connections and loads that user's
 * profile data after login. The two connections share one server URI but each has its own domain
 * URI. setData must run first to set the URIs and build the domain object. Each login overload
 * resets the session, signs in the IECS connection, reuses the same credentials on the TIF
 * connection, then calls _login. _login loads the domain's organization code, permission and role
 * lists, the user, its organization and its config data, and logs out at the first failure. Later
 * calls fill the group, class-group, cookie-style and out-of-school fields, which logout and clear
 * reset.
 */
package com.syterix.unionlogin.aqua;

import android.text.TextUtils;
import android.widget.Toast;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibaquapaas.CdmiUser;
import com.syterix.mylibaquapaas.UserTagList;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.aquapass.AquaPasSData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AquaData {
	private static Logger Log = Logger.getLogger(AquaData.class);
	private final aqua mTifAqua = new aqua(AppUnionLogin.mContext);// 课程服务器aqua
	private final aqua mIecsAqua = new aqua(AppUnionLogin.mContext);// 通过AquaPass登录的aqua
	private String iecsDomainUri;
	private AquaDomain mIecsDomian;// IECS域信息
	private AppUser mIecsAquaUser;// 当前Aqua用户
	private ConfigData mIecsUserConfigData;// 当前Aqua用户Config数据
	private AppOrganization mIecsUserOrganization;// 当前Aqua用户所属组织对象
	/**
	 * getUserOutofSchools fills this array: index 0 always holds the user's own organization, and
	 * any further entries come from the user's active organization tags.
	 */
	private AppOrganization[] mUserOutofSchools;// 当前Aqua用户所属学校组织对象，0号为当前学校，1号--长度为外校
	private AppUserGroup[] mUserGroupObjects;// 当前Aqua用户所属组对象
	private AppUserGroup mClassGroupObject;// 当前Aqua用户所属学生班级组对象
	private AppUserGroup[] mAllClassGroupObjects;// 当前Aqua用户所属组织下的所有学生班级组对象
	private CookieStyle[] mCookieStyles;// Cookie样式信息

	/**
	 * Returns null until this connection has logged in, so callers can test for null before using
	 * it; getUnLoginTifAqua returns the same object with no such check.
	 */
	public aqua getTifAqua() {
		if (mTifAqua.hasLogin()) {
			return mTifAqua;
		}
		return null;
	}
	
	public aqua getUnLoginTifAqua() {
		return mTifAqua;
	}
	
	public aqua getUnLoginIecsAqua() {
		return mIecsAqua;
	}

	public aqua getIecsAqua() {
		if (mIecsAqua.hasLogin()) {
			return mIecsAqua;
		}
		return null;
	}

	public String getIecsDomainUri() {
		return iecsDomainUri;
	}

	public AquaDomain getIecsDomian() {
		return mIecsDomian;
	}

	public AppUser getIecsAquaUser() {
		return mIecsAquaUser;
	}

	public ConfigData getIecsUserConfigData() {
		return mIecsUserConfigData;
	}

	public AppOrganization getIecsUserOrganization() {
		return mIecsUserOrganization;
	}

	public AppOrganization[] getUserOutofSchools() {
		return mUserOutofSchools;
	}

	public AppUserGroup[] getUserGroupObjects() {
		return mUserGroupObjects;
	}

	public AppUserGroup getClassGroupObject() {
		return mClassGroupObject;
	}

	public AppUserGroup[] getAllClassGroupObjects() {
		return mAllClassGroupObjects;
	}

	public CookieStyle[] getCookieStyles() {
		return mCookieStyles;
	}

	public void setData(String mAquaServerURI, String mIecsDomainUri, String mTifDomainUri) throws Exception {
		// All three URIs must be non-empty, or the exception is thrown before any state changes.
		if (TextUtils.isEmpty(mAquaServerURI) || TextUtils.isEmpty(mTifDomainUri)
				|| TextUtils.isEmpty(mIecsDomainUri)) {
			throw new Exception("AppUnionLogin.mContext is null.");
		}
		// Any earlier session and domain are dropped before both connections get the shared server
		// URI and their own domain URI.
		clear();
		iecsDomainUri = mIecsDomainUri;
		mTifAqua.setData(mAquaServerURI, mTifDomainUri);
		mIecsAqua.setData(mAquaServerURI, iecsDomainUri);
		// The domain object is bound to the IECS connection, and every login overload refuses to
		// run while it is null.
		mIecsDomian = new AquaDomain(mIecsAqua, iecsDomainUri);
	}

	/**
	 * 通过AquaPaas登录，登录成功后获取用户的各项信息。
	 */
	public XHResult login(ClassUser classUser, boolean isSync) throws Exception {
		logout();
		if (classUser == null || !classUser.getIsLogin() || TextUtils.isEmpty(iecsDomainUri) || mIecsDomian == null) {
			throw new Exception("Some parameters are null.");
		}
		logout();
		// The pass user's aqua credentials in the IECS domain are fetched here; on success, the
		// objectID and secretAccessKey log both connections in without a password.
		CdmiUser cdmiUser = new CdmiUser(classUser,iecsDomainUri);
		XHResult result = cdmiUser.get(isSync);
		if (result.isSuccess()) {
			// 登录Aqua
			mIecsAqua.login(classUser.user_name, null, cdmiUser.objectID, cdmiUser.secretAccessKey);
			mTifAqua.login(classUser.user_name, null, cdmiUser.objectID, cdmiUser.secretAccessKey);
		} else {
			logout();
			// Code 0 marks the failure so the caller sees a failed result, and _login is skipped.
			result.setCode(0);
			String errMsg = "通过aquaPass获取aqua用户token失败。";
			result.setDetailMessage(errMsg);
			Log.info(errMsg);
		}
		// Only a successful credential fetch goes on to _login, whose result then replaces this
		// one.
		return result.isSuccess() ? _login(isSync) : result;
	}

	public XHResult login(String userName, String userPass, boolean isSync) throws Exception {
		logout();
		XHResult ret = new XHResult();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPass) || TextUtils.isEmpty(iecsDomainUri)
				|| mIecsDomian == null) {
			throw new Exception("Some parameters are null.");
		}
		// Only the IECS login's boolean is checked; the TIF login reuses the object ID and access
		// key the IECS user just received, and its own outcome is not examined.
		boolean previousLoginResult = mIecsAqua.login(userName, userPass);
		if (previousLoginResult) {
			mTifAqua.login(userName, userPass, mIecsAqua.mUser.objectID, mIecsAqua.mUser.secretAccessKey);
		} else {
			logout();
			ret.setCode(0);
			String errMsg = "Aqua服务器登录失败！";
			ret.setDetailMessage(errMsg);
			Log.info("获取Aqua用户失败！");
		}
		return previousLoginResult ? _login(isSync) : ret;
	}

	public XHResult login(String userName, String password, String user_id, String secretAccessKey, boolean isSync)
			throws Exception {
		logout();
		XHResult ret = new XHResult();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(secretAccessKey)
				|| TextUtils.isEmpty(iecsDomainUri) || mIecsDomian == null) {
			throw new Exception("Some parameters are null.");
		}
		// Here the caller supplies the object ID and key, and the password may be empty; the IECS
		// result alone decides whether _login runs.
		boolean previousLoginResult = mIecsAqua.login(userName, password, user_id, secretAccessKey);
		if (previousLoginResult) {
			mTifAqua.login(userName, password, user_id, secretAccessKey);
		} else {
			logout();
			ret.setCode(0);
			String errMsg = "通过AquaPaas AppUserLogin登录Aqua服务器登录失败！";
			ret.setDetailMessage(errMsg);
			Log.info(errMsg);
		}
		return previousLoginResult ? _login(isSync) : ret;
	}

	/**
	 * 获取当前用户所属组织下的所有学生班级组。
	 * 
	 * @param isSync
	 *            是否同步获取
	 * @param folderUri
	 *            班级组所在目录
	 * @return 是否获取成功
	 */
	public boolean getAllClassGroupObjects(boolean isSync, String folderUri) {
		boolean ret = false;
		mAllClassGroupObjects = null;
		if ((!TextUtils.isEmpty(folderUri)) && mIecsUserOrganization != null
				&& !TextUtils.isEmpty(mIecsUserOrganization.company_name)) {
			// The query selects objects stored directly under folderUri whose group_company
			// matches the user's organization name and whose group_type is "4", the same type
			// value setTeacherClassGroup requires.
			aquaQuery query = new aquaQuery("application/cdmi-object");
			query.setRootCondition(0, "parentURI", "==", folderUri);
			query.setMetadataCondition(0, "group_company", "==", mIecsUserOrganization.company_name);
			query.setMetadataCondition(0, "group_type", "==", "4");
			query.setMetadataNeedAllFields(AppUserGroup.needFields);
			aquaObjectList mAppUserGroupList = new aquaObjectList(mIecsAqua, query) {
				@Override
				public aquaObject getObjectByJSONObject(JSONObject jobject) {
					return new AppUserGroup(mIecsAqua, jobject);
				}
			};
			mAppUserGroupList.setEachNumber(0);
			XHResult result = mAppUserGroupList.getOnline(isSync, 1);
			if (result.isSuccess()) {
				ret = true;
			}
			// A successful query with no matches still returns true and leaves
			// mAllClassGroupObjects null.
			if (ret) {
				ArrayList<aquaObject> list = mAppUserGroupList.getList();
				if (list != null && list.size() > 0) {
					mAllClassGroupObjects = new AppUserGroup[list.size()];
					for (int i = 0; i < list.size(); ++i) {
						mAllClassGroupObjects[i] = (AppUserGroup) list.get(i);
					}
					// Groups are sorted by name, ignoring case; if either name is empty the pair
					// compares as equal, so such groups get no fixed place in the order.
					Arrays.sort(mAllClassGroupObjects, new Comparator<AppUserGroup>() {
						@Override
						public int compare(AppUserGroup lhs, AppUserGroup rhs) {
							if (!TextUtils.isEmpty(lhs.objectName) && !TextUtils.isEmpty(rhs.objectName)) {
								return lhs.objectName.compareToIgnoreCase(rhs.objectName);
							}
							return 0;
						}
					});
					list.clear();
				}
			}
		}
		// The toast and log also appear when folderUri is empty or no organization with a company
		// name is loaded, since ret stays false then.
		if (!ret) {
			String errMsg = "获取所属组织所有班级组失败！";
			MyToast.show(errMsg, Toast.LENGTH_LONG);
			Log.info(errMsg);
		}
		return ret;
	}

	public boolean setTeacherClassGroup(AppUserGroup value) {
		boolean ret = false;

		// The group is accepted only if it is a type-4 group with an ID and a company matching the
		// user's organization, and only if the current user is a teacher.
		if (value != null && value.type == 4 && !TextUtils.isEmpty(value.objectID)
				&& !TextUtils.isEmpty(value.company) && mIecsAquaUser != null && mIecsAquaUser.checkIsTeacher()
				&& mIecsUserOrganization != null && !TextUtils.isEmpty(mIecsUserOrganization.company_name)
				&& value.company.contentEquals(mIecsUserOrganization.company_name)) {
			JSONObject classGroup = new JSONObject();
			try {
				classGroup.put("user_classgroupOID", value.objectID);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// The group ID is written to the user's user_classgroupOID metadata; ret and
			// mClassGroupObject do not depend on what this call returns.
			mIecsAquaUser.modifyCDMIMetadata(null, classGroup, null, null);
			ret = true;
			mClassGroupObject = value;
		}
		return ret;
	}

	/**
	 * The group is chosen from mAllClassGroupObjects, so getAllClassGroupObjects must have filled
	 * it first; for non-teachers nothing changes and false is returned.
	 */
	public boolean getTeacherClassGroup() {
		boolean ret = false;
		if (mIecsAquaUser != null && mIecsAquaUser.checkIsTeacher()) {
			mClassGroupObject = null;
			if (mIecsUserOrganization != null && !TextUtils.isEmpty(mIecsUserOrganization.company_name)) {
				if (mAllClassGroupObjects != null && mAllClassGroupObjects.length > 0) {
					String user_classgroupOID = mIecsAquaUser.classGroupOId;
					// With no stored class-group ID, the first group of the user's company is
					// chosen, and its ID is copied into the in-memory user.
					if (TextUtils.isEmpty(user_classgroupOID)) {
						for (AppUserGroup item : mAllClassGroupObjects) {
							if (item.company.contentEquals(mIecsUserOrganization.company_name)) {
								mClassGroupObject = item;
								mIecsAquaUser.classGroupOId = item.objectID;
								break;
							}
						}
					} else {
						// The first group of the user's company is kept as a fallback until one
						// matches the stored ID. Example: with A and B both in company X and a
						// stored ID equal to B's, A is assigned first, then B replaces it and the
						// loop stops.
						for (AppUserGroup item : mAllClassGroupObjects) {
							if (item.company.contentEquals(mIecsUserOrganization.company_name)) {
								if (mClassGroupObject == null) {
									mClassGroupObject = item;
								}
								if (user_classgroupOID.contentEquals(item.objectID)) {
									mClassGroupObject = item;
									break;
								}
							}
						}
					}
				}
			}
			if (mClassGroupObject != null) {
				ret = true;
			}
		}
		return ret;
	}

	public boolean getUserGroupObjectIds(boolean isSync) {
		// mIecsAquaUser is used without a null check, so this must follow a successful login; a
		// user with no group IDs returns true with both fields cleared.
		mUserGroupObjects = null;
		mClassGroupObject = null;
		boolean ret = true;
		if (!TextUtils.isEmpty(mIecsAquaUser.groupObjectId)) {
			ret = false;
			// Only one leading and one trailing comma are trimmed, so ",g1,g2," becomes "g1,g2"
			// and splits into ["g1","g2"].
			if (mIecsAquaUser.groupObjectId.startsWith(",")) {
				mIecsAquaUser.groupObjectId = mIecsAquaUser.groupObjectId.substring(1);
			}
			if (mIecsAquaUser.groupObjectId.endsWith(",")) {
				mIecsAquaUser.groupObjectId = mIecsAquaUser.groupObjectId.substring(0,
						mIecsAquaUser.groupObjectId.length() - 1);
			}
			String[] groupIds = null;
			ArrayList<String> groupIdList = null;
			groupIds = mIecsAquaUser.groupObjectId.split(",");
			String groupIdsStr = "";
			if (groupIds.length > 0) {
				groupIdList = new ArrayList<String>();
				Collections.addAll(groupIdList, groupIds);// 将字符串数组中的所有元素添加到集合中
				// The listed groups are expanded into subgroup IDs; ret becomes true only when
				// that list is non-empty, whatever the later query returns.
				ArrayList<String> cchildIdList = AppUserGroup.getSubGroupObjectID(mIecsAqua, groupIdList, true);
				if (cchildIdList != null && cchildIdList.size() > 0) {
					ret = true;
					for (int i = 0; i < cchildIdList.size(); i++) {
						if (!TextUtils.isEmpty(cchildIdList.get(i))) {
							// Non-empty IDs are joined as ",c1,c2", and the leading comma is
							// stripped below to give "c1,c2" for the multi- objectID condition.
							groupIdsStr += "," + cchildIdList.get(i);
						}
					}
					cchildIdList.clear();
				}
			}
			if (!TextUtils.isEmpty(groupIdsStr) && groupIdsStr.startsWith(",")) {
				groupIdsStr = groupIdsStr.substring(1);
				aquaQuery query = new aquaQuery("application/cdmi-object");
				query.setRootCondition(0, "objectID", "multi-", groupIdsStr);
				query.setMetadataNeedAllFields(AppUserGroup.needFields);
				// The query is sent as a PUT to /cdmi_query on the IECS connection, asking for all
				// AppUserGroup fields.
				xhr.xhrParameter param = mIecsAqua.getRequestParameter("PUT", "/cdmi_query", null,
						query.toCdmiQueryJSONObject(), query.getContentType(), false);
				xhr.xhrResponse response = null;
				if (isSync) {
					response = xhr.requestToServer(param);
				} else {
					XHRequest request = new XHRequest(param);
					request.start();
					response = request.response;
				}
				if (response != null && response.code == 200 && response.result != null
						&& response.result.length() > 0) {
					try {
						JSONObject resultJO = new JSONObject(response.result);
						if (resultJO.has("count") && resultJO.getInt("count") > 0 && resultJO.has("objects")
								&& !resultJO.isNull("objects")) {
							JSONArray objectsJA = resultJO.getJSONArray("objects");
							if (objectsJA.length() > 0) {
								// The array has the same length as the returned objects; entries
								// without an objectID stay null, so readers must allow null
								// elements.
								mUserGroupObjects = new AppUserGroup[objectsJA.length()];
								for (int i = 0; i < objectsJA.length(); ++i) {
									JSONObject jo = objectsJA.getJSONObject(i);
									if (jo.has("objectID") && !jo.isNull("objectID")) {
										mUserGroupObjects[i] = new AppUserGroup(mIecsAqua, jo);
										// A type-4 group marks the user's class group; if there
										// are several, the last one wins and its ID overwrites
										// classGroupOId.
										if (mUserGroupObjects[i].type == 4) {
											mClassGroupObject = mUserGroupObjects[i];
											mIecsAquaUser.classGroupOId = mClassGroupObject.objectID;
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			if (!ret) {
				String errMsg = "获取用户所属组信息失败！";
				Log.info(errMsg);
			}
		}

		return ret;
	}

	public boolean getCookieStyles(boolean isSync) {
		boolean ret = false;
		xhr.xhrParameter param = new xhr.xhrParameter();
		// The styles are read from a fixed path on the TIF connection, not the IECS one.
		param.url = mTifAqua.formatRequestURI("GET", "/default/tif/courseobjects/cookiestyle/cookiestyle");
		param.method = "GET";
		xhr.xhrResponse response = null;
		if (isSync) {
			response = xhr.requestToServer(param);
		} else {
			XHRequest request = new XHRequest(param);
			request.start();
			response = request.response;
		}
		if (response != null && response.code == 200 && !TextUtils.isEmpty(response.result)) {
			try {
				JSONArray cookieStyleJa = new JSONArray(response.result);
				// Only a non-empty JSON array sets true; an empty array or a failed request leaves
				// mCookieStyles at its earlier value, since it is not reset here.
				if (cookieStyleJa.length() > 0) {
					mCookieStyles = new CookieStyle[cookieStyleJa.length()];
					for (int i = 0; i < mCookieStyles.length; ++i) {
						mCookieStyles[i] = new CookieStyle(this, cookieStyleJa.getJSONObject(i));
					}
					ret = true;
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	private XHResult _login(boolean isSync) throws Exception {
		XHResult ret = new XHResult();
		// The IECS connection must already hold a logged-in user, which every login overload
		// ensures before calling here.
		if (AppUnionLogin.mContext == null || mIecsAqua.mUserName == null || mIecsAqua.mUser == null
				|| mIecsAqua.mUser.isEmpty() || mIecsDomian == null) {
			throw new Exception("Some parameters are null.");
		}
		// The domain is fetched synchronously only while its organization code is unknown; a code
		// from an earlier fetch is reused.
		if (TextUtils.isEmpty(mIecsDomian.topOrganizationCode)) {
			ret = mIecsDomian.get(true);
			if (TextUtils.isEmpty(mIecsDomian.topOrganizationCode)) {
				ret.setIsSuccess(false);
				String str = "用户获取域中组织Code失败。";
				ret.setDetailMessage(str);
				Log.info(str);
			}
		} else {
			ret.setIsSuccess(true);
		}
		if (ret.isSuccess()) {
			// Failures to load permissions or roles are only logged and do not change ret; the
			// role list is skipped when the permission list fails.
			if (!AppUser.getPermissionList(mIecsAqua, isSync).isSuccess()) {// 获取权限列表
				Log.info("获取系统权限列表失败！");
			} else if (!AppUser.getRoleList(mIecsAqua, isSync).isSuccess()) {// 获取角色列表
				Log.info("获取系统角色列表失败！");
			}
		}
		if (ret.isSuccess()) {
			// 获取用户信息
			mIecsAquaUser = new AppUser(mIecsAqua, mIecsAqua.mUserName, isSync);
			// Each later step runs only while ret still reports success; setCode(0) marks the
			// failure as in the login overloads, so the later blocks are skipped.
			if (mIecsAquaUser.isEmpty()) {
				ret.setCode(0);
				String errMsg = "获取用户基本信息失败。";
				ret.setDetailMessage(errMsg);
				Log.info("获取用户基本信息失败！");
			} else {
				// A fetched user must also be active and have an organization before its
				// organization object is loaded.
				if (mIecsAquaUser.state != AppUser.STATE_ACTIVE) {
					ret.setCode(0);
					String errMsg = "此用户不处于激活状态！";
					ret.setDetailMessage(errMsg);
					Log.info("此用户不处于激活状态！");
				} else if (TextUtils.isEmpty(mIecsAquaUser.organization)) {
					ret.setCode(0);
					String errMsg = "此用户信息中缺少组织信息！";
					ret.setDetailMessage(errMsg);
					Log.info("此用户信息中缺少组织信息！");
				}
			}
		}
		if (ret.isSuccess()) {
			mIecsUserOrganization = new AppOrganization(mIecsAqua, mIecsAquaUser.organization, isSync);
			if (TextUtils.isEmpty(mIecsUserOrganization.objectID)) {
				ret.setCode(0);
				String errMsg = "获取组织对象失败！";
				ret.setDetailMessage(errMsg);
				Log.info("获取组织对象失败！");
			}
		}
		if (ret.isSuccess()) {
			mIecsUserConfigData = new ConfigData(this, mIecsAqua, isSync);
			if (mIecsUserConfigData.isEmpty()) {
				ret.setCode(0);
				String errMsg = "获取用户Config文件失败！";
				ret.setDetailMessage(errMsg);
				Log.info("获取用户Config文件失败！");
			}
		}
		// On failure, logout clears both connections and every user field so no partial session
		// remains; on success, the out-of-school list is built without pass data and holds only
		// the user's own organization.
		if (!ret.isSuccess()) {
			logout();
		} else {
			getUserOutofSchools(null, isSync);
		}
		return ret;
	}

	public void getUserOutofSchools(AquaPasSData aquaPasSData, boolean isSync) {
		// Nothing happens unless the organization is flagged org_bOutofSchool, so for other
		// organizations the field keeps its value, which is null right after login.
		if (mIecsUserOrganization != null && !TextUtils.isEmpty(mIecsUserOrganization.objectID)
				&& mIecsUserOrganization.org_bOutofSchool) {
			mUserOutofSchools = new AppOrganization[1];
			mUserOutofSchools[0] = mIecsUserOrganization;
			if (aquaPasSData != null) {
				ClassUser classUser = aquaPasSData.getPasSUser();
				if (classUser != null) {
					UserTagList list = new UserTagList(classUser, "organization", "active", null);
					list.get(isSync);
					if (list.userTags != null && list.userTags.length > 0) {
						// Example: with two active organization tags, the array has length 3;
						// index 0 is the own organization, and indexes 1 and 2 are loaded from the
						// tag titles.
						mUserOutofSchools = new AppOrganization[list.userTags.length + 1];
						mUserOutofSchools[0] = mIecsUserOrganization;
						for (int i = 1; i < list.userTags.length + 1; ++i) {
							mUserOutofSchools[i] = new AppOrganization(mIecsAqua, list.userTags[i - 1].title, isSync);
						}
					}
				}
			}
		}
	}

	/**
	 * 在变更登录用户时，应清除aqua token 与 用户相关的信息
	 */
	public void logout() {
		mIecsAquaUser = null;
		mIecsUserConfigData = null;
		mIecsUserOrganization = null;
		mUserOutofSchools = null;
		mUserGroupObjects = null;
		mClassGroupObject = null;
		mAllClassGroupObjects = null;
		mCookieStyles = null;
		// User fields are cleared first, then both connections log out; the domain URI and domain
		// object stay, so another login can follow without setData.
		mIecsAqua.logout();
		mTifAqua.logout();
	}

	public void clear() {
		// After clear, setData must run again before any login, because the login overloads throw
		// while the domain is null.
		logout();
		iecsDomainUri = null;
		mIecsDomian = null;
		mIecsAqua.clear();
		mTifAqua.clear();
	}

	/**
	 * 获取用户头像URL地址。
	 * 
	 * @param avatarName
	 *            头像文件名
	 * @return 头像URL地址
	 */
	public String getAvatarURL(String avatarName) {
		// The URL is the IECS connection's formatted avatar root folder followed by the file name;
		// an empty name gives null.
		if (!TextUtils.isEmpty(avatarName)) {
			return mIecsAqua.formatRequestURI("GET",
					mIecsAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath) + avatarName);
		} else {
			return null;
		}
	}
}
