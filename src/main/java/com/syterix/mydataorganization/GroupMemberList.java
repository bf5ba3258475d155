/*
 * Builds a list of AppUser records filtered by an optional group (together with its subgroups),
 * organization and role, either by paging a CDMI query against the server (getOnline) or, when
 * getDataMode is 5, by querying the local userTable through organizationDatabaseHelper (get). The
 * three filter fields are carried through JSON by toJSONObject and setByJSONObject and also make
 * up the local cache search key. getOnline resets the shared list state, builds the query
 * conditions, then keeps requesting ranges until the number of objects received reaches the count
 * the server reports. A complete, unfiltered online result in mode 0 is handed to
 * organizationDatabaseHelper.addALLUserList.
 */
package com.syterix.mydataorganization;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaBaseList;
import com.syterix.aqua.object.aquaCopyObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.aqua.result;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberList extends aquaBaseList{
	private static Logger Log = Logger.getLogger(GroupMemberList.class);
	public static final String ATTR_GROUP_OBJECTID = "GroupMemberList_groupObjectId";
	public static final String ATTR_COMPANY_NAME = "GroupMemberList_companyName";
	public static final String ATTR_USER_ROLE = "GroupMemberList_userRole";
	public String groupObjectId = null;
	public String companyName = null;
	public String userRole = null;
	// 5: read from organizationDatabaseHelper's cache; 0: online, caching a complete list
	private int getDataMode = 0;
	public GroupMemberList(aqua _aqua,int _getDataMode,String _groupObjectId,String _companyName,String _userRole) {
		super(_aqua);
		groupObjectId = _groupObjectId;
		companyName = _companyName;
		userRole = _userRole;
		getDataMode = _getDataMode;
	}
	public GroupMemberList(aqua _aqua,JSONObject obj){
		super(_aqua);
		setByJSONObject(obj);
	}
	
	/**
	 * 获取组成员列表的JSON形式
	 * @return
	 */
	public JSONObject toJSONObject(){
		// The parent may return null, in which case nothing is added; a filter is written only
		// when it is non-empty, so null and "" are both left out of the JSON.
		JSONObject ret = super.toJSONObject();
		if (ret != null){
			try {
				if ((groupObjectId != null) && (groupObjectId.length() > 0)){
					ret.put(ATTR_GROUP_OBJECTID,groupObjectId);
				}
				if ((companyName != null) && (companyName.length() > 0)){
					ret.put(ATTR_COMPANY_NAME,companyName);
				}
				if ((userRole != null) && (userRole.length() > 0)){
					ret.put(ATTR_USER_ROLE,userRole);
				}
				
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return ret;
	}
	
	/**
	 * 根据JSONObject设置组成员列表
	 * @param obj
	 * @return
	 */
	public boolean setByJSONObject(JSONObject obj){
		// A filter field is overwritten only when its key is present and not JSON null, so absent
		// keys keep the current value (null for an object built from JSON).
		boolean ret = super.setByJSONObject(obj);
		if (ret && obj != null){
			try {
				if (obj.has(ATTR_GROUP_OBJECTID) && !obj.isNull(ATTR_GROUP_OBJECTID)){
					groupObjectId = obj.getString(ATTR_GROUP_OBJECTID);
				}
				if (obj.has(ATTR_COMPANY_NAME) && !obj.isNull(ATTR_COMPANY_NAME)){
					companyName = obj.getString(ATTR_COMPANY_NAME);
				}
				if (obj.has(ATTR_USER_ROLE) && !obj.isNull(ATTR_USER_ROLE)){
					userRole = obj.getString(ATTR_USER_ROLE);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return ret;
	}
	
	/**
	 * 通过JSONObject得到相应的aquaobject对象
	 * @param obj
	 * @return
	 */
	public aquaObject getObjectByJSONObject(JSONObject obj){
		AppUser ret = null;
		if (obj != null){
			// Each JSON element of this list becomes an AppUser; null input yields null.
			ret = new AppUser(mAqua,obj);
		}
		return ret;
	}
	
	/**
	 * 不使用aquaCopyobject对象，返回null
	 * @param obj
	 * @return
	 */
	public aquaCopyObject getCopyObjectByJSONObject(JSONObject obj){
		return null;
	}
	
	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject obj){
		return null;
	}
	
	/**
	 * 从在线获取组成员列表
	 * @param isInUserThread
	 * @return
	 */
	public XHResult getOnline(boolean isInUserThread,int Mode){
		result ret = new result();
		ret.ret = true;
		listCount = 0;
		noMore = false;
		// Counters and the list are reset first, so a repeated call replaces the previous result
		// instead of appending to it.
		_objectList.clear();
		factOnlineListCount = 0;
		xhr.xhrParameter param;
		xhr.xhrResponse response;
		
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		_query.setMetadataNeedAllFields(AppUser.needFields);
		if ((groupObjectId != null) && (groupObjectId.length() > 0)){
			ArrayList<String> groupObjectIds = new ArrayList<String>();
			groupObjectIds.add(groupObjectId);
			// The single group id is expanded to include its subgroups, and each resulting id gets
			// its own condition index i, each repeating the folder, organization, role, state and
			// routing-key conditions.
			groupObjectIds = AppUserGroup.getSubGroupObjectID(mAqua,groupObjectIds, isInUserThread);
			for (int i = 0;i < groupObjectIds.size();i++){
				_query.setRootCondition(i,"parentURI", "== ",mAqua.formatPath(AquaDefaultValue.UserRootFolderPath));
				// Wrapping the id in commas means only a whole comma-delimited id matches: ",12,"
				// is not found inside ",112,".
				_query.setMetadataCondition(i,"user_groupObjectId", "contains","," + groupObjectIds.get(i) + ",");
				if((companyName != null) && (companyName.length() > 0)){
					_query.setMetadataCondition(i,"user_organization", "==",companyName);
				}
				if((userRole != null) && (userRole.length() > 0)){
					_query.setMetadataCondition(i,"user_role", "==",userRole);
				}
				// Only users with state "1" and a non-empty routing key are returned, in both
				// branches.
				_query.setMetadataCondition(i,"user_userState", "==","1");
				_query.setMetadataCondition(i,"user_routingKey", "!=","");
			}
		}
		else{
			_query.setRootCondition(0,"parentURI", "== ",mAqua.formatPath(AquaDefaultValue.UserRootFolderPath));
			_query.setMetadataCondition(0, "user_userState", "==","1");
			_query.setMetadataCondition(0, "user_routingKey", "!=","");
			if((companyName != null) && (companyName.length() > 0)){
				_query.setMetadataCondition(0,"user_organization", "==",companyName);
			}
			if((userRole != null) && (userRole.length() > 0)){
				_query.setMetadataCondition(0,"user_role", "==",userRole);
			}
		}
		
		boolean isFirst = true;
		// Runs at least once and continues while the last request succeeded and fewer objects have
		// arrived than the server's count. For example, count 250 with pages of 100 sends
		// range=1-, then range=101-, then range=201-, and stops at 250.
		while(ret.ret && (isFirst || (factOnlineListCount < listCount))){
			ret.ret = false;
			isFirst = false;
			param = mAqua.getRequestParameter("PUT","/cdmi_query","range=" + (factOnlineListCount + 1) + "-",_query.toCdmiQueryJSONObject(),_query.getContentType(),false);
			if(isInUserThread){
				response = xhr.requestToServer(param);
			}
			else{
				xhr.request req = new xhr.request(param);
				req.start();
				response = req.response;
			}
			if (response != null){
				ret.code = response.code;
			}
			// The status code is recorded even on failure; success needs HTTP 200 and a non-empty
			// body, otherwise ret.ret stays false and the loop ends.
			if((response != null) && (response.code == 200) && (response.result != null) && (response.result.length() > 0)){
				ret.ret = true;
				try {
					JSONObject objs = new JSONObject(response.result);
						if (objs.has("count") && (objs.getInt("count") >= 0)){
							listCount = objs.getInt("count");
							if (objs.has("objects") && !objs.isNull("objects")){
								JSONArray objectArray = objs.getJSONArray("objects");
								// Counts every object the server sent, including ones dropped as
								// empty below, so paging follows the server's offsets rather than
								// the list size.
								factOnlineListCount += objectArray.length();
								if (objectArray.length() > 0){
									for (int i = 0;i < objectArray.length();i++){
										AppUser _appUser = new AppUser(mAqua,objectArray.getJSONObject(i));
										if (!_appUser.isEmpty()) {
											_objectList.add(_appUser);
										}
									}
									// The whole list is re-sorted by full-name pinyin after each
									// page.
									sort("*SelfMetadata:user_name_full_pingyin");
								}
							}
						}
					
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e,Log);
				}
			}
		}
		// Once everything the server reported has been fetched, listCount becomes the number
		// actually kept, which is smaller if empty users were skipped.
		if(listCount == factOnlineListCount){
			noMore = true;
			listCount = _objectList.size();
		}
		// Only a successful, complete result fetched with all three filters null in mode 0 is
		// cached as the full user list.
		if (ret.ret && (getDataMode == 0) && 
				(groupObjectId == null) && (companyName == null) && (userRole == null) && 
				(_objectList.size() == listCount)){
			organizationDatabaseHelper.addALLUserList(_objectList);
		}
		XHResult xhResult = new XHResult(ret.ret);
		xhResult.setCode(ret.code);
		return xhResult;
	}
	
	public XHResult get(boolean isInUserThread,int mode){
		// The parent's result is returned unchanged unless mode 5 applies and the database helper
		// exists, in which case the list is rebuilt from the database and the result becomes true.
		XHResult ret = super.get(isInUserThread, mode);
		if((organizationDatabaseHelper.mDatabaseHelper != null) && (getDataMode == 5)){
			// The list is rebuilt under its own monitor with listIsLocked set for the duration.
			synchronized(_objectList){
				listIsLocked = true;
				
				// With group g1 (subgroups g1 and g2) and company X this becomes: WHERE (
				// userGroupObjectId LIKE "%,g1,%" OR userGroupObjectId LIKE "%,g2,%" ) AND
				// userOrganization = "X".
				String SQL = "SELECT userObjectToJson FROM userTable";
				boolean have = false;
				if(((groupObjectId != null) && groupObjectId.length() > 0) || 
						((companyName != null) && companyName.length() > 0) || 
						((userRole != null) && userRole.length() > 0)){
					SQL += " WHERE";
					if ((groupObjectId != null) && (groupObjectId.length() > 0)){
						ArrayList<String> groupIds = new ArrayList<String>();
						groupIds.add(groupObjectId);
						ArrayList<String> subGroupObjectIds = organizationDatabaseHelper.getSubAppGroupObjectIDs(groupIds);
						groupIds.clear();
						for (int i= 0;i < subGroupObjectIds.size();i++){
							SQL += (i > 0) ? " OR" : " (";
							SQL += " userGroupObjectId LIKE \"%," + subGroupObjectIds.get(i).replace("\"", "\"\"") + ",%\"";
							have = true;
						}
						if (have){
							SQL += " )";
						}
						subGroupObjectIds.clear();
					}
					// 双引号转义，防止拼接SQL被注入
					if ((companyName != null) && (companyName.length() > 0)){
						SQL += (have?" AND ":" ") + "userOrganization" + " = \"" + companyName.replace("\"", "\"\"") + "\"";
						have = true;
					}
					if ((userRole != null) && (userRole.length() > 0)){
						SQL += (have?" AND ":" ") + 
								"userRole" + " = \"" + userRole.replace("\"", "\"\"") + "\"";
					}
				}
				_objectList.clear();
				_objectList.addAll(organizationDatabaseHelper.getAppUserListBySQL(mAqua, SQL,0));
				sort("*SelfMetadata:user_name_full_pingyin");
				// The whole matching set is loaded at once, so the count is the list size and
				// there is nothing more to fetch.
				listCount = _objectList.size();
				noMore = true;
				ret = new XHResult(true);
				listIsLocked = false;
			}
		}
		return ret;
	}
	
	/**
	 * 得到列表的本地缓存搜索 key
	 * */
	public String getLocalDataSearchKey(){
		// The class name plus all three filters form the key; a null filter is printed as "null",
		// so null and "" give different keys.
		String ret = getClass().getName();
		ret += "::groupObjectId(" + groupObjectId + ")";
		ret += ",companyName(" + companyName + ")";
		ret += ",userRole(" + userRole + ")";
		return ret;
	}

}
