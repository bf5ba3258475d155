/*
 * Mirrors one server-side user collection, addressed as /usercoll/<type>/<name> (family/default
 * unless changed), for a logged-in User. get loads it and, on a 404, creates it with a POST. Add
 * and delete requests patch the cached users array locally when it is loaded, or reload through
 * get when it is not. Each change to the cached fields goes through setByJSONObject, which
 * overwrites only keys present in its input, so partial objects such as {"users": [...]} leave the
 * other fields alone.
 */
package com.syterix.mylibaquapaas;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCollection {
	private static Logger Log = Logger.getLogger(UserCollection.class);
	
	public static final String ATTR_ID = "id";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_ADMINS = "admins";
	public static final String ATTR_LAST_MODIFY_TIME = "last_modify_time";
	public static final String ATTR_USERS = "users";
	
	public String type = "family";
	public String name = "default";
	public User mUser = null;
	public String id = null;
	public String title = null;
	public String createTime = null;
	public String[] admins = null;
	public String lastModifyTime = null;
	/**
	 * Entries added locally hold user_name, status and description; deletion matches on user_name.
	 */
	public JSONArray _users = null;
	
	public UserCollection(User _mUser) {
		if(_mUser != null) {
			mUser = _mUser;
		}
	}
	
	/**
	 * Missing or null keys keep the current value, and an empty admins array leaves admins
	 * unchanged. A JSONException stops the copy partway and is logged, keeping whatever was
	 * already set.
	 */
	public void setByJSONObject(JSONObject data) {
		if(data != null) {
			try {
				
				if(data.has(ATTR_ID) && !data.isNull(ATTR_ID)) {
					id = data.getString(ATTR_ID);
				}
				if(data.has(ATTR_TITLE) && !data.isNull(ATTR_TITLE)) {
					title = data.getString(ATTR_TITLE);
				}
				if(data.has(ATTR_CREATE_TIME) && !data.isNull(ATTR_CREATE_TIME)) {
					createTime = data.getString(ATTR_CREATE_TIME);
				}
				if(data.has(ATTR_LAST_MODIFY_TIME) && !data.isNull(ATTR_LAST_MODIFY_TIME)) {
					lastModifyTime = data.getString(ATTR_LAST_MODIFY_TIME);
				}
				
				if(data.has(ATTR_ADMINS) && !data.isNull(ATTR_ADMINS)) {
					JSONArray adminsJA = data.getJSONArray(ATTR_ADMINS);
					if(adminsJA != null && adminsJA.length() > 0) {
						admins = new String[adminsJA.length()];
						for(int i = 0; i < adminsJA.length(); i++) {
							admins[i] = adminsJA.getString(i);
						}
					}
				}
				
				if(data.has(ATTR_USERS) && !data.isNull(ATTR_USERS)) {
					_users = data.getJSONArray(ATTR_USERS);
				}
				
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public void clear() {
		id = null;
		title = null;
		createTime = null;
		admins = null;
		lastModifyTime = null;
		_users = null;
	}
	
	/**
	 * Sends nothing unless the user is logged in. On a 404 the POST reply replaces the response in
	 * the result; success means a 200 with a body that parsed.
	 */
	public XHResult get(boolean sync) {
		XHResult xhResult = new XHResult(false);
		if(mUser != null && mUser.getIsLogin()) {
			xhr.xhrResponse xr = mUser.getXhrResponse("GET", "/usercoll/"+type+"/"+name, null, null, null, sync);
			xhResult.setResponse(xr);
			if(xr.code == 200 && !TextUtils.isEmpty(xr.result)) {
				try {
					JSONObject temp = new JSONObject(xr.result);
					setByJSONObject(temp);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}else if(xr.code == 404){
				// collection does not exist yet: create it
				xr = mUser.getXhrResponse("POST", "/usercoll/"+type+"/"+name, null, null, null, sync);
				xhResult.setResponse(xr);
				if(xr.code == 200 && !TextUtils.isEmpty(xr.result)) {
					try {
						JSONObject temp = new JSONObject(xr.result);
						setByJSONObject(temp);
						xhResult.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		return xhResult;
	}
	
	/**
	 * Returns true only when the job was queued, and the outcome reaches wHandler as
	 * XHResult.toMessage(). The worker calls get(true) because it already runs on a pool thread.
	 */
	public boolean get(final Handler wHandler) {
		boolean yes = false;
		final UserCollection _userCollection = this;
		if(mUser != null && mUser.getIsLogin()) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					XHResult rXhResult = _userCollection.get(true);
					wHandler.sendMessage(rXhResult.toMessage());
				}
			});
			yes = true;
		}
		return yes;
	}
	
	/**
	 * Only non-empty arguments go into the body. A 200 is cached as status accepted and a 202 as
	 * confirming; any other code leaves the result unsuccessful.
	 */
	public XHResult addUserToCollection(String userName, String userAuthorization, String userTempId, String desc, boolean sync) {
		XHResult xhResult = new XHResult(false);
		if(mUser != null && mUser.getIsLogin()) {
			try {
				JSONObject bw = new JSONObject();
				if(userName != null && userName.length() > 0) {
					bw.put("target_user_name", userName);
				}
				if(userAuthorization != null && userAuthorization.length() > 0) {
					bw.put("target_user_authorization", userAuthorization);
				}
				if(userTempId != null && userTempId.length() > 0) {
					bw.put("target_user_tempid", userTempId);
				}
				if(desc != null && desc.length() > 0) {
					bw.put("description", desc);
				}
				xhr.xhrResponse xr = mUser.getXhrResponse("POST", "/usercoll/"+type+"/"+name+"/users", bw, null, null, sync);
				xhResult.setResponse(xr);
				if(xr.code == 200 || xr.code == 202) {
					// With no loaded users array or no name to record, the collection is reloaded
					// and the result of that reload is returned instead.
					if(_users != null && userName != null) {
						JSONObject newUser = new JSONObject();
						newUser.put("user_name", userName);
						if(xr.code == 200) {
							newUser.put("status", "accepted");
						}else if(xr.code == 202) {
							newUser.put("status", "confirming");
						}
						if(desc != null) {
							newUser.put("description", desc);
						}
						JSONObject collection = new JSONObject();
						_users.put(newUser);
						collection.put("users", _users);
						setByJSONObject(collection);
						xhResult.setIsSuccess(true);
					}else {
						xhResult = get(sync);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			
		}
		
		return xhResult;
	}
	
	/**
	 * On a 200 the cached array is rebuilt without the named user, or reloaded if nothing is
	 * cached; on a 204 every cached field is cleared.
	 */
	public XHResult deleteUserFromCollection(String userName, boolean sync) {
		XHResult xhResult = new XHResult();
		if(mUser != null && mUser.getIsLogin()) {
			try {
				xhr.xhrResponse xr = mUser.getXhrResponse("DELETE", "/usercoll/"+type+"/"+name+"/users/"+userName, null, null, null, sync);
				xhResult.setResponse(xr);
				if(xr.code == 200) {
					if(_users != null) {
						JSONArray tempArray = new JSONArray();
						JSONObject collection = new JSONObject();
						for(int i = 0; i < _users.length(); i++) {
							JSONObject tempUser = _users.getJSONObject(i);
							// Entries lacking user_name are dropped from the rebuilt array too,
							// since only named entries that differ are kept.
							if(tempUser != null && tempUser.has("user_name") && !tempUser.isNull("user_name")) {
								if(tempUser.getString("user_name").compareTo(userName) != 0) {
									tempArray.put(tempUser);
								}
							}
						}
						collection.put("users", tempArray);
						setByJSONObject(collection);
					}else {
						xhResult = get(sync);
					}
				}else if(xr.code == 204) {
					clear();
				}
				
			}catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		
		return xhResult;
	}
	
	
}
