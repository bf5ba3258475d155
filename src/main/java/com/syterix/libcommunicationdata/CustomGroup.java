/*
 * Keeps a chat group as a server object whose metadata holds the group name, the creator's ID and
 * three parallel comma-joined member lists: IDs, user names and routing keys. get loads the group
 * through getOnline, which reads the object and then queries each member's user object. In mode 5,
 * when the online read fails, get falls back to the local group and user tables. create, addUsers,
 * deleteUsers and modifyName write the metadata to the server, broadcast an "update" or "delete"
 * notice to each other member's routing key and refresh the local cache. The add, delete and
 * rename work runs on MyThread workers that read inputs stashed in fields by the public methods
 * and report through msg.what, 0 for success and 1 for failure.
 */
package com.syterix.libcommunicationdata;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.result;
import com.syterix.mydataorganization.organizationDatabaseHelper;
import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields mirror the metadata keys below; toJSONObject and setByJSONObject copy them
 * between the object and its JSON form.
 */
public class CustomGroup extends aquaObject {
	private static Logger Log = Logger.getLogger(CustomGroup.class);

	/**
	 * Keys stored inside the object's "metadata" JSON. After create, position 0 of each member
	 * list is the creator.
	 */
	public static final String META_GROUP_NAME = "group_name";
	/**
	 * Comma-joined names with no outer commas, such as "A,B,C", in the same order as the member
	 * IDs.
	 */
	public static final String META_GROUP_MEMBER_USER_NAMES = "group_member_userNames";
	public static final String META_GROUP_MEMBER_OBJECT_IDS = "group_member_objectIDs";
	/**
	 * Comma-joined routing keys with no outer commas, in the same order as the member IDs; the
	 * workers index them by the ID's position.
	 */
	public static final String META_GROUP_MEMBER_OBJECT_ROUTING_KEYS = "group_member_routingKeys";
	public static final String META_GROUP_CREATOR_OBJECT_ID = "group_creator_objectID";
	
	/**
	 * Top-level key in toJSONObject output, not in metadata, that carries the serialized members;
	 * it is removed before the JSON is broadcast.
	 */
	public static final String SELF_ATTR_MEMBER_LIST = "self_member_list";
	/**
	 * Every constructor passes this list to setNeedMetadatas.
	 */
	public static String[] needFields ={
		META_GROUP_NAME,
		META_GROUP_MEMBER_USER_NAMES,
		META_GROUP_MEMBER_OBJECT_IDS,
		META_GROUP_CREATOR_OBJECT_ID,
		META_GROUP_MEMBER_OBJECT_ROUTING_KEYS
	};
	
	/**
	 * When neither the JSON nor earlier state supplies a name, setByJSONObject uses
	 * memberUserNames.
	 */
	public String groupName = null;
	/**
	 * Example after create with members A, B and C: "A,B,C".
	 */
	public String memberUserNames = null;
	// Stored as ",id1,id2,...,"
	public String memberObjectIDs = null;
	/**
	 * Example: "ka,kb,kc". createCDMIObject sends as routingKeys[0], the creator's key.
	 */
	public String memberRoutingKeys = null;
	/**
	 * deleteUsers resets this to the first remaining member's ID.
	 */
	public String creatorObjectID = null;
	/**
	 * Filled by getOnline from the query result, or replaced with a new list from the user cache
	 * in get.
	 */
	private ArrayList<AppUser> memberList = new ArrayList<AppUser>();
	// Held by the refresh, add and delete workers while they read or change the members.
	private final Object memberLock = new Object();
	// 5: fall back to the local caches when the online read fails; 0: online only
	private int getDataMode = 0;
	
	/**
	 * Mode 5 is set, so a failed online read falls back to the local caches.
	 */
	public CustomGroup(aqua _aqua) {
		super(_aqua);
		getDataMode = 5;
		setNeedMetadatas(needFields);
	}
	
	/**
	 * Loads the group on a new thread through get in mode 5. The handler, which is used unchecked,
	 * gets what 0 with this group in obj, or an empty message with what 1.
	 */
	public CustomGroup(final aqua _aqua,String pathAndName, final Handler handler) {
		super(_aqua);
		getDataMode = 5;
		setNeedMetadatas(needFields);
		setPathAndName(pathAndName);
		new Thread(new Runnable(){
			public void run(){
				if(get(null, getDataMode, true)){
					Message msg = new Message();
					msg.what = 0;
					msg.obj = CustomGroup.this;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * Fills the fields from JSON such as toJSONObject produces, with no server call.
	 */
	public CustomGroup(aqua _aqua,JSONObject obj) {
		super(_aqua);
		getDataMode = 5;
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}
	
	@SuppressLint("DefaultLocale")
	public ArrayList<AppUser> searchByPinyin(String searchTxt){
		ArrayList<AppUser> ret = new ArrayList<AppUser>();
		if(searchTxt!=null&&searchTxt.length()>0){
			String s = searchTxt.toUpperCase();
			String strTmp = null;
			for(int i=0;i<memberList.size();i++){
				if(memberList.get(i)!=null){
					strTmp = memberList.get(i).nameInitialPinyin;
					if(strTmp!=null&&strTmp.indexOf(s)>=0){
						ret.add(memberList.get(i));
					}
				}
			}
		}else{
			ret.addAll(memberList);
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// Drops the member references before the base finalizer runs.
		if(memberList!=null){
			memberList.clear();
			memberList = null;
		}
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see com.syterix.aqua.object.aquaObject#toJSONObject()
	 */
	@Override
	public JSONObject toJSONObject(){
		// Merges the group fields into the metadata object that the base JSON already has, so the
		// base's own metadata keys stay. Null fields are left out.
		JSONObject ret = super.toJSONObject();
		try{
			if(ret!=null){
				JSONObject meta = new JSONObject();
				if(ret.has("metadata")){
					meta = ret.getJSONObject("metadata");
				}
				// The metadata object is put back under the same key, which also covers the case
				// where the base JSON had none.
				ret.put("metadata", meta);
				if(groupName!=null) meta.put(META_GROUP_NAME, groupName);
				if(memberObjectIDs!=null) meta.put(META_GROUP_MEMBER_OBJECT_IDS, memberObjectIDs);
				if(memberRoutingKeys!=null) meta.put(META_GROUP_MEMBER_OBJECT_ROUTING_KEYS, memberRoutingKeys);
				if(memberUserNames!=null) meta.put(META_GROUP_MEMBER_USER_NAMES, memberUserNames);
				if(creatorObjectID!=null) meta.put(META_GROUP_CREATOR_OBJECT_ID, creatorObjectID);
				// The member array is written only when there is at least one member.
				if(memberList!=null&&memberList.size()>0){
					JSONArray obj = new JSONArray();
					for(int i=0;i<memberList.size();i++){
						obj.put(memberList.get(i).toJSONObject());
					}
					ret.put(SELF_ATTR_MEMBER_LIST, obj);
				}
			}
		}catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e,Log);
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.syterix.aqua.object.aquaObject#setByJSONObject(org.json.JSONObject)
	 */
	@Override
	public boolean setByJSONObject(JSONObject obj){
		// Nothing is read unless the base accepted the JSON. The member list is replaced only when
		// the array is present and not null. Metadata fields are overwritten only when present, so
		// absent keys keep their old values.
		boolean ret = super.setByJSONObject(obj);
		try{
			if(ret){
				if(obj!=null&&obj.has(SELF_ATTR_MEMBER_LIST)&&!obj.isNull(SELF_ATTR_MEMBER_LIST)){
					JSONArray array = obj.getJSONArray(SELF_ATTR_MEMBER_LIST);
					memberList.clear();
					for(int i=0;i<array.length();i++){
						memberList.add(new AppUser(mAqua, array.getJSONObject(i)));
					}
				}
				if(obj!=null&&obj.has("metadata")){
					JSONObject meta = obj.getJSONObject("metadata");
					if(meta.has(META_GROUP_NAME)&&!meta.isNull(META_GROUP_NAME)) groupName = meta.getString(META_GROUP_NAME);
					if(meta.has(META_GROUP_MEMBER_OBJECT_IDS)&&!meta.isNull(META_GROUP_MEMBER_OBJECT_IDS)) memberObjectIDs = meta.getString(META_GROUP_MEMBER_OBJECT_IDS);
					if(meta.has(META_GROUP_MEMBER_OBJECT_ROUTING_KEYS)&&!meta.isNull(META_GROUP_MEMBER_OBJECT_ROUTING_KEYS)) memberRoutingKeys = meta.getString(META_GROUP_MEMBER_OBJECT_ROUTING_KEYS);
					if(meta.has(META_GROUP_MEMBER_USER_NAMES)&&!meta.isNull(META_GROUP_MEMBER_USER_NAMES)){
						memberUserNames = meta.getString(META_GROUP_MEMBER_USER_NAMES);
						// Checks the current field, so a name already held from earlier state is
						// kept.
						if(groupName==null) groupName = memberUserNames;
					}
					if(meta.has(META_GROUP_CREATOR_OBJECT_ID)&&!meta.isNull(META_GROUP_CREATOR_OBJECT_ID)) creatorObjectID = meta.getString(META_GROUP_CREATOR_OBJECT_ID);
				}
			}
		}catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e,Log);
		}
		return ret;
	}
	
	/**
	 * Reads the object first. If that works and the ID list holds at least one ID, ret goes back
	 * to false until a member query returns 200 with a non-empty body. The result code becomes the
	 * query's code.
	 */
	public result getOnline(String path, boolean isInUserThread) {
		XHResult got = super.get(path, isInUserThread);
		result ret = new result();
		ret.ret = got.isSuccess();
		ret.code = got.getCode();
		// A length over 2 rules out "", "," and ",,", which hold no ID.
		if(ret.ret&&!isEmpty()&&memberObjectIDs!=null&&memberObjectIDs.length()>2){
			ret.ret = false;
			// Strips the outer commas, so ",a,b," becomes "a,b" and then ["a","b"].
			String idList = memberObjectIDs.substring(1, memberObjectIDs.length()-1);
			String[] ids = idList.split(",");
			aquaQuery query = new aquaQuery("application/cdmi-object");
			for(int i=0;i<ids.length;i++){
				// Each index gets one root condition that pairs the user root folder as parent
				// with one member ID.
				query.setRootCondition(i, "parentURI", "==", mAqua.formatPath(AquaDefaultValue.UserRootFolderPath));
				query.setRootCondition(i, "objectID", "==", ids[i]);
			}
			query.setMetadataNeedAllFields(AppUser.needFields);
			xhr.xhrParameter param = mAqua.getRequestParameter("PUT",
					"/cdmi_query", null, query.toCdmiQueryJSONObject(),
					query.getContentType(), false);
			xhr.xhrResponse response;
			// In a user thread the request is made directly; otherwise an xhr.request is started
			// and its response field is read.
			if (isInUserThread) {
				response = xhr.requestToServer(param);
			} else {
				xhr.request req = new xhr.request(param);
				req.start();
				response = req.response;
			}
			// Cleared before the response is checked, so a failed query leaves the list empty.
			memberList.clear();
			if (null != response){
				ret.code = response.code;
			}
			// Success needs only a 200 response with a body, even when the count is 0 and no
			// member is added.
			if (null != response && response.code == 200 && null != response.result && response.result.length() > 0) {
				ret.ret = true;
				try {
					JSONObject objs = new JSONObject(response.result);
					if (objs.has("count") && objs.getInt("count") > 0 
							&& objs.has("objects") && !objs.isNull("objects")) {
						JSONArray objectArray = objs.getJSONArray("objects");
						if (objectArray.length() > 0) {
							AppUser appUser = null;
							for (int i = 0; i < objectArray.length(); i++) {
								appUser = new AppUser(mAqua, objectArray.getJSONObject(i));
								// Empty users are dropped. Each kept user is also written to the
								// organization database.
								if (!appUser.isEmpty()){
									organizationDatabaseHelper.updateUser(appUser);
									memberList.add(appUser);
								}
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e,Log);
				}
			}
		}
		return ret;
	}

	/**
	 * Goes to the cache only when the online read failed, the mode is 5 and a context is set. Mode
	 * 0 returns the online result alone.
	 */
	public boolean get(String paramString, int _getDataMode, boolean isInUserThread){
		boolean ret = getOnline(paramString, isInUserThread).ret;
		if(CommunicationDatabaseHelper.mContext!=null&&!ret&&_getDataMode==5){
			memberList.clear();
			String SQL = "SELECT customGroupObjectToJson FROM customGroupTable WHERE ";
			if(objectID!=null){
				// Double quotes are doubled for the SQL string literal, so a"b becomes "a""b".
				SQL += "customGroupObjectID=\""+objectID.replace("\"", "\"\"")+"\";";
			}else if(parentURI!=null&&objectName!=null){
				SQL += "customGroupParentURI=\""+parentURI.replace("\"", "\"\"")+"\"";
				SQL += " AND customGroupObjectName=\""+objectName.replace("\"", "\"\"")+"\";";
			}
			ArrayList<CustomGroup> cachedGroups = CommunicationDatabaseHelper.getCustomGroupListBySQL(mAqua, SQL, 0);
			// Exactly one cached group row is required; none or several leave ret false.
			if(cachedGroups.size()==1){
				ret = setByJSONObject(cachedGroups.get(0).toJSONObject());
				if(ret){
					// Reset so that success also needs at least one cached member.
					ret = false;
					if(memberObjectIDs!=null&&memberObjectIDs.length()>0){
						String[] ids = memberObjectIDs.substring(1, memberObjectIDs.length()-1).split(",");
						if(ids.length>0){
							// Builds an IN list, so IDs a and b give IN ("a","b").
							String sql = "Select userObjectToJson FROM userTable WHERE userObjectID IN (\""+ids[0].replace("\"", "\"\"")+"\"";
							for(int i=1;i<ids.length;i++){
								sql += ",\""+ids[i].replace("\"", "\"\"")+"\"";
							}
							sql+=");";
							// Replaces the member list with the list the helper returns.
							memberList = organizationDatabaseHelper.getAppUserListBySQL(mAqua, sql, 0);
							if(memberList.size()>0){
								ret = true;
							}
						}
					}
				}
			}
			cachedGroups.clear();
		}
		return ret;
	}
	
	/**
	 * Returns a new list holding the same AppUser references, so callers can't resize the internal
	 * list.
	 */
	public ArrayList<AppUser> getMemberList(){
		ArrayList<AppUser> ret = new ArrayList<AppUser>();
		ret.addAll(memberList);
		return ret;
	}
	
	/**
	 * The worker puts what 0 with a member copy in obj, or what 1, into the message.
	 */
	public synchronized void getMemberList(Handler handler) {
		getMemberListInThread.start(handler);
	}
	
	/**
	 * Holds memberLock so a refresh doesn't run while the add or delete workers change the
	 * members.
	 */
	private MyThread getMemberListInThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			synchronized (memberLock) {
				if(get(null, getDataMode, true)){
					msg.what = 0;
					msg.obj = getMemberList();
				}else{
					msg.what = 1;
				}
			}
		}
	});
	
	/**
	 * Needs at least one user and a non-null myUser. Returns true once these hold, before the
	 * server answers. The group path is the group root folder plus myUser.Id, "_" and the current
	 * millis.
	 */
	public synchronized boolean create(ArrayList<AppUser> users,String _name,AppUser myUser,Handler handler){
		boolean ret = false;
		if(users!=null&&users.size()>0&&myUser!=null){
			ret = true;
			memberList.clear();
			for(int i=0;i<users.size();i++){
				// Removes the first entry whose Id matches myUser from the caller's own list, so
				// myUser appears only at index 0.
				if(users.get(i).Id.compareTo(myUser.Id)==0){
					users.remove(i);
					break;
				}
			}
			if(_name!=null&&_name.length()>0){
				groupName = _name;
			}
			memberList.addAll(users);
			memberList.add(0, myUser);
			// With myUser a and users b and c, this gives ",a,b,c,", "A,B,C" and "ka,kb,kc".
			memberObjectIDs = ","+myUser.objectID+",";
			memberUserNames = myUser.name;
			memberRoutingKeys = myUser.routingKey;
			for(int i=1;i<memberList.size();i++){
				memberObjectIDs += memberList.get(i).objectID+",";
				memberUserNames += ","+memberList.get(i).name;
				memberRoutingKeys += ","+memberList.get(i).routingKey;
			}
			try {
				JSONObject meta = new JSONObject();
				meta.put(META_GROUP_MEMBER_USER_NAMES, memberUserNames);
				meta.put(META_GROUP_MEMBER_OBJECT_ROUTING_KEYS, memberRoutingKeys);
				meta.put(META_GROUP_MEMBER_OBJECT_IDS, memberObjectIDs);
				meta.put(META_GROUP_CREATOR_OBJECT_ID, myUser.objectID);
				if(groupName!=null) meta.put(META_GROUP_NAME, groupName);
				String pathAndName;
				pathAndName = mAqua.formatPath(LibCommunicationDataDefaultValue.CustomGroupRootFolderPath)+myUser.Id+"_"+TimeUtil.currentTimeMillis();
				createCDMIObject(pathAndName, meta,null,handler);
			}catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.syterix.aqua.object.aquaObject#createCDMIObject(java.lang.String, java.lang.String, org.json.JSONObject, boolean)
	 */
	@Override
	public synchronized XHResult createCDMIObject(String _pathAndName,String _mimetype,JSONObject _metadata , boolean isInUserThread){
		// On 201 or 204 with a context set, notifies every member after index 0 and updates the
		// cached group. It reads memberObjectIDs and memberRoutingKeys, so both must be set first,
		// as create does.
		XHResult xhResult = super.createCDMIObject(_pathAndName,_mimetype,_metadata,isInUserThread);
		int ret = xhResult.getCode();
		if((ret == 201||ret==204)&&CommunicationDatabaseHelper.mContext!=null){
			String[] ids = memberObjectIDs.substring(1, memberObjectIDs.length()-1).split(",");
			String[] routingKeys = memberRoutingKeys.split(",");
			// Starts at 1 to skip the creator, who is the sender. ID i and routing key i name the
			// same member.
			for(int i=1;i<ids.length;i++){
				Intent intent = new BroadcastNotice(CommunicationDatabaseHelper.mContext);
				intent.setAction(CommunicationDatabaseHelper.ACTION_SEND_USER_MESSAGE);
				intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_SENDER_ROUTINGKEY, routingKeys[0]);
				intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_RECEIVER_ROUTINGKEY, routingKeys[i]);
				try{
					JSONObject obj = new JSONObject();
					obj.put("KEY", CustomGroup.class.getName());
					obj.put("option", "update");
					JSONObject thisObject = toJSONObject();
					// The member array is removed, so the notice carries only the group's
					// metadata.
					thisObject.remove(SELF_ATTR_MEMBER_LIST);
					obj.put("customGroup", thisObject);
					intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_CONTENT, obj.toString());
				}catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e,Log);
				}
				CommunicationDatabaseHelper.mContext.sendBroadcast(intent);
			}
			CommunicationDatabaseHelper.updateCustomGroup(this);
		}
		return xhResult;
	}
	
	/**
	 * Holds memberLock and then addUserList's lock. It refreshes from the server in mode 0, with
	 * no cache fallback, so the edit starts from server state.
	 */
	private MyThread addUsersInThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			boolean ret = false;
			synchronized (memberLock) {
			if(addUserList!=null){
				synchronized (addUserList) {
					if(addUserList!=null&&_addMyUser!=null){
						ret = get(objectID,0,true);
						if(ret){
							ret = false;
							String[] ids = memberObjectIDs.substring(1, memberObjectIDs.length()-1).split(",");
							ArrayList<String> aIds = new ArrayList<String>();
							ArrayList<String> aRoutingKeys = new ArrayList<String>();
							ArrayList<String> aNames = new ArrayList<String>();
							if(_addMyUser!=null){
								for(int i=0;i<ids.length;i++){
									// The adding user must already be a member; otherwise ret
									// stays false and nothing is written.
									if(_addMyUser.objectID.compareTo(ids[i])==0){
										ret = true;
										break;
									}
								}
								if(ret){
									// The labeled continue skips users already listed, so with
									// members a and b, adding b and c appends only c.
									loop:
									for(int i=0;i<addUserList.size();i++){
										for(int j=0;j<ids.length;j++){
											if(addUserList.get(i).objectID.compareTo(ids[j])==0){
												continue loop;
											}
										}
										aIds.add(addUserList.get(i).objectID);
										aRoutingKeys.add(addUserList.get(i).routingKey);
										aNames.add(addUserList.get(i).name);
										memberList.add(addUserList.get(i));
									}
									// When every user is already a member, nothing is written and
									// ret stays true, so the worker reports success.
									if(aIds.size()>0){
										for(int i=0;i<aIds.size();i++){
											// Example: ",a,b," becomes ",a,b,c,", and "ka,kb"
											// becomes "ka,kb,kc".
											memberObjectIDs += aIds.get(i)+",";
											memberRoutingKeys += ","+aRoutingKeys.get(i);
											memberUserNames += ","+aNames.get(i);
										}
										try {
											JSONObject meta = new JSONObject();
											meta.put(META_GROUP_MEMBER_USER_NAMES, memberUserNames);
											meta.put(META_GROUP_MEMBER_OBJECT_IDS, memberObjectIDs);
											meta.put(META_GROUP_MEMBER_OBJECT_ROUTING_KEYS, memberRoutingKeys);
											// From here ret is the result of the server update,
											// which decides both the notices and the cache update.
											ret = modifyCDMIMetadata(meta, true).isSuccess();
										}catch (JSONException e) {
											ConfigureLog4J.printStackTrace(e,Log);
										}
										aIds.clear();
										aRoutingKeys.clear();
										aNames.clear();
										ids = memberObjectIDs.substring(1, memberObjectIDs.length()-1).split(",");
										String[] routingKeys = memberRoutingKeys.split(",");
										// Every member except the user who added the members is
										// notified, only when the server update succeeded.
										for(int i=0;ret&&i<ids.length;i++){
											// The adder is skipped by routing key, and every other
											// member, new ones included, gets the update.
											if(routingKeys[i].compareTo(_addMyUser.routingKey)==0){
												continue;
											}
											Intent intent = new BroadcastNotice(CommunicationDatabaseHelper.mContext);
											intent.setAction(CommunicationDatabaseHelper.ACTION_SEND_USER_MESSAGE);
											intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_SENDER_ROUTINGKEY, _addMyUser.routingKey);
											intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_RECEIVER_ROUTINGKEY, routingKeys[i]);
											try{
												JSONObject obj = new JSONObject();
												obj.put("KEY", CustomGroup.class.getName());
												obj.put("option", "update");
												JSONObject thisObject = toJSONObject();
												thisObject.remove(SELF_ATTR_MEMBER_LIST);
												obj.put("customGroup", thisObject);
												intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_CONTENT, obj.toString());
											}catch (JSONException e) {
												ConfigureLog4J.printStackTrace(e,Log);
											}
											CommunicationDatabaseHelper.mContext.sendBroadcast(intent);
										}
										if(ret) CommunicationDatabaseHelper.updateCustomGroup(CustomGroup.this);
									}
								}
							}
						}
					}
				}
			}
			}
			if(ret){
				msg.what = 0;
			}else{
				msg.what = 1;
			}
		}
	});
	/**
	 * Set by addUsers and read by the worker, which locks on this list.
	 */
	private ArrayList<AppUser> addUserList = null;
	private AppUser _addMyUser = null;
	
	/**
	 * Stores the inputs and starts the worker. It returns false in every case, and the outcome
	 * comes through the handler's msg.what.
	 */
	public synchronized boolean addUsers(ArrayList<AppUser> users,AppUser myUser,Handler handler){
		boolean ret = false;
		if(users!=null&&users.size()>0){
			if(addUserList!=null){
				synchronized (addUserList) {
					addUserList = users;
					_addMyUser = myUser;
				}
			}else{
				addUserList = users;
				_addMyUser = myUser;
			}
			addUsersInThread.start(handler);
		}
		return ret;
	}
	
	/**
	 * Refreshes in mode 0 and copies the ID, key and name lists into parallel lists. It removes
	 * each deleted user from them and from memberList, then rewrites the metadata, or deletes the
	 * server object when no member is left.
	 */
	private MyThread deleteUsersInThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			boolean ret = false;
			synchronized (memberLock) {
			if(deleteUserList!=null){
				synchronized (deleteUserList) {
					if(deleteUserList!=null&&deleteUserList.size()>0&&_deleteMyUser!=null){
						ret = get(objectID,0,true);
						if(ret){
							// The copy names the group in the delete notices and the cache
							// removal, and objectID is set back from it after the server call.
							String tmpObjectID = new String(objectID);
							String[] ids = memberObjectIDs.substring(1, memberObjectIDs.length()-1).split(",");
							ArrayList<String> aIds = new ArrayList<String>();
							for(int i=0;i<ids.length;i++){
								aIds.add(ids[i]);
							}
							String[] routingKeys = memberRoutingKeys.split(",");
							ArrayList<String> aRoutingKeys = new ArrayList<String>();
							for(int i=0;i<routingKeys.length;i++){
								aRoutingKeys.add(routingKeys[i]);
							}
							String[] names = memberUserNames.split(",");
							ArrayList<String> aNames = new ArrayList<String>();
							for(int i=0;i<names.length;i++){
								aNames.add(names[i]);
							}
							for(int i=0;i<deleteUserList.size();i++){
								for(int j=0;j<memberList.size();j++){
									if(deleteUserList.get(i).objectID.compareTo(memberList.get(j).objectID)==0){
										memberList.remove(j);
										break;
									}
								}
								// The same index is removed from all three lists so they stay
								// aligned.
								for(int j=0;j<aIds.size();j++){
									if(deleteUserList.get(i).objectID.compareTo(aIds.get(j))==0){
										aIds.remove(j);
										aRoutingKeys.remove(j);
										aNames.remove(j);
										break;
									}
								}
							}
							// Acts only if some ID was removed. If none matched, ret stays true
							// from the refresh and success is reported with no write.
							if(aIds.size()<ids.length){
								if(aIds.size()>0){
									memberObjectIDs = ","+aIds.get(0)+",";
									memberUserNames = aNames.get(0);
									// With members a, b and c, deleting a makes b the creator.
									creatorObjectID = aIds.get(0);
									memberRoutingKeys = aRoutingKeys.get(0);
									for (int i = 1; i < aIds.size(); i++) {
										memberObjectIDs += aIds.get(i)+",";
										memberUserNames += ","+aNames.get(i);
										memberRoutingKeys += ","+aRoutingKeys.get(i);
									}
									try {
										JSONObject meta = new JSONObject();
										meta.put(META_GROUP_MEMBER_USER_NAMES, memberUserNames);
										meta.put(META_GROUP_MEMBER_OBJECT_IDS, memberObjectIDs);
										meta.put(META_GROUP_CREATOR_OBJECT_ID, creatorObjectID);
										meta.put(META_GROUP_MEMBER_OBJECT_ROUTING_KEYS, memberRoutingKeys);
										ret = modifyCDMIMetadata(meta, true).isSuccess();
									}catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e,Log);
									}
								}else{
									ret = deleteCDMIObject(true).isSuccess();
								}
								if(ret){
									objectID = tmpObjectID;
									// Loops over the members from before the delete, so removed
									// members other than the deleter are notified too.
									for(int i=0;i<ids.length;i++){
										if(routingKeys[i].compareTo(_deleteMyUser.routingKey)!=0){
											Intent intent = new BroadcastNotice(CommunicationDatabaseHelper.mContext);
											intent.setAction(CommunicationDatabaseHelper.ACTION_SEND_USER_MESSAGE);
											intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_SENDER_ROUTINGKEY, _deleteMyUser.routingKey);
											intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_RECEIVER_ROUTINGKEY, routingKeys[i]);
											try {
												JSONObject obj = new JSONObject();
												obj.put("KEY", CustomGroup.class.getName());
												// Remaining members get "update" with the group
												// JSON. When the group is gone, they get "delete"
												// with its objectID.
												if(aIds.size()>0){
													obj.put("option", "update");
													JSONObject thisObject = toJSONObject();
													thisObject.remove(SELF_ATTR_MEMBER_LIST);
													obj.put("customGroup", thisObject);
												}else{
													obj.put("option", "delete");
													obj.put("objectID", tmpObjectID);
												}
												intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_CONTENT, obj.toString());
											}catch (JSONException e) {
												ConfigureLog4J.printStackTrace(e,Log);
											}
											CommunicationDatabaseHelper.mContext.sendBroadcast(intent);
										}
									}
									if(aIds.size()>0){
										CommunicationDatabaseHelper.updateCustomGroup(CustomGroup.this);
									}else{
										CommunicationDatabaseHelper.deleteCustomGroup(tmpObjectID);
									}
								}
							}
						}
					}
				}
			}
			}
			if(ret){
				msg.what = 0;
			}else{
				msg.what = 1;
			}
		}
	});
	/**
	 * Set by deleteUsers and read by the worker, which locks on this list.
	 */
	private ArrayList<AppUser> deleteUserList = null;
	private AppUser _deleteMyUser = null;
	
	/**
	 * Same pattern as addUsers: it returns false in every case, and the outcome comes through the
	 * handler.
	 */
	public synchronized boolean deleteUsers(ArrayList<AppUser> users,AppUser myUser,Handler handler){
		boolean ret = false;
		if(users!=null&&users.size()>0){
			if(deleteUserList!=null){
				synchronized (deleteUserList) {
					deleteUserList = users;
					_deleteMyUser = myUser;
				}
			}else{
				deleteUserList = users;
				_deleteMyUser = myUser;
			}
			deleteUsersInThread.start(handler);
		}
		return ret;
	}
	
	/**
	 * Writes only the group name metadata and treats 201 or 204 as success. It then notifies every
	 * member except the renaming user and updates the cache. It doesn't take memberLock.
	 */
	private MyThread modifyNameThread = new MyThread(new MyThread.myRunable() {
		public void run(Message msg) {
			boolean ret = false;
			if(!isEmpty()&&groupName!=null&&modifyNameUser!=null){
				synchronized (modifyNameUser) {
					try {
						JSONObject meta = new JSONObject();
						meta.put(META_GROUP_NAME, groupName);
						int code = modifyCDMIMetadata(null, meta, null, null, null, true).getCode();
						if(code == 201||code==204){
							ret = true;
							String[] ids = memberObjectIDs.substring(1, memberObjectIDs.length()-1).split(",");
							String[] routingKeys = memberRoutingKeys.split(",");
							for(int i=0;i<ids.length;i++){
								if(routingKeys[i].compareTo(modifyNameUser.routingKey)!=0){
									Intent intent = new BroadcastNotice(CommunicationDatabaseHelper.mContext);
									intent.setAction(CommunicationDatabaseHelper.ACTION_SEND_USER_MESSAGE);
									intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_SENDER_ROUTINGKEY, modifyNameUser.routingKey);
									intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_RECEIVER_ROUTINGKEY, routingKeys[i]);
									try {
										JSONObject obj = new JSONObject();
										obj.put("KEY", CustomGroup.class.getName());
										obj.put("option", "update");
										JSONObject thisObject = toJSONObject();
										thisObject.remove(SELF_ATTR_MEMBER_LIST);
										obj.put("customGroup", thisObject);
										intent.putExtra(CommunicationDatabaseHelper.USER_MESSAGE_CONTENT, obj.toString());
									}catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e,Log);
									}
									CommunicationDatabaseHelper.mContext.sendBroadcast(intent);
								}
							}
							CommunicationDatabaseHelper.updateCustomGroup(CustomGroup.this);
						}
					}catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e,Log);
					}
				}
			}
			if(ret){
				msg.what = 0;
			}else{
				msg.what = 1;
			}
		}
	});
	/**
	 * Set by modifyName; the worker locks on it while it writes and notifies.
	 */
	private AppUser modifyNameUser = null;
	
	/**
	 * Sets groupName before the server write, so the local name changes even when the worker
	 * fails. Returns true when the group isn't empty and the name and user are non-null.
	 */
	public synchronized boolean modifyName(String name,AppUser user,Handler handler){
		boolean ret = false;
		if(!isEmpty()&&name!=null&&user!=null){
			ret = true;
			groupName = name;
			if(modifyNameUser!=null){
				synchronized (modifyNameUser) {
					modifyNameUser = user;
					modifyNameThread.start(handler);
				}
			}else{
				modifyNameUser = user;
				modifyNameThread.start(handler);
			}
		}
		return ret;
	}

}
