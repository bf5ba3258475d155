/*
 * Keeps the signed-in session in static fields that the rest of the app reads. The constructor
 * creates the cloud clients and loads saved credentials. login() then runs a chain of checks, and
 * each step runs only while every earlier one succeeded. The first failure shows a toast, logs the
 * same text and leaves the result false. Full success copies the user to the Tif client, sets
 * loginPass and saves the credentials. The threaded overload sets the credentials and runs login()
 * on loginThread. The constructor must run first, since login() uses userAquaPasS, userAqua and
 * mContext.
 */
package com.syterix.campusstraightcn.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.campusstraightcn.SettingDefaultValue;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.TimeSynchronization;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;
import com.syterix.noticelibrary.InitNotices;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AquaData {
	private static Logger Log = Logger.getLogger(AquaData.class);
	public static aqua userAqua = null; //用户云服务器访问对象
	public static aqua userTifAqua = null; //用户Tif云服务器访问对象
	public static AquaPaas userAquaPasS = null; //用户云服务器PasS访问对象
	public static AppUser appUser = null; //用户
	public static User passUser = null; //用户PasS
	public static String userName = null;
	public static String password = null;
	public static final String SP_USERNAME = "login_username";
	public static final String SP_PASSWORD = "login_password";
	/**
	 * Set by the constructor and used by login() and logout() to open the "user_data" store.
	 */
	private static Context mContext = null;
	public static boolean loginPass = false; //是否登录通过
	public static ArrayList<String> mUserGroupObjectIds = null; //用户所属组objectID
	public static String mUserOrgnizationObjectID = null; //用户组织objectID
	public static String userOrganizationCode = null; //用户组织Code
	public static String userSubOrganizationCode = null; //用户子组织Code（若有）
	public static String userRegionCode = null; //用户所属行政区域code
	public static ConfigData mConfigData = null; //用户配置文件
	/**
	 * @param IPAddress 云服务器地址
	 * @param domainURI 用户域
	 * @param aquaPaaSIPAddress 用户云服务器PasS地址
	 * @param aquaPaaSAppKey 用户云服务器PasS AppKey
	 * @param aquaPaaSAppSecret 用户云服务器PasS AppSecret
	 */
	public AquaData(Context context, String IPAddress, String domainURI, String aquaPaaSIPAddress, String aquaPaaSAppKey, String aquaPaaSAppSecret){
		mContext = context;
		// If a client constructor throws, the exception is only logged, and the clients after it
		// keep their earlier value.
		try {
			userAqua = new aqua(context, IPAddress, domainURI);
			userTifAqua = new aqua(context, IPAddress, SettingDefaultValue.tifDomainUri);
			userAquaPasS = new AquaPaas(aquaPaaSIPAddress, aquaPaaSIPAddress, null, aquaPaaSAppKey, aquaPaaSAppSecret, SettingDefaultValue.deviceModel);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// A missing key gives null. The empty strings written by logout() also fail login()'s
		// length check.
		MySysData tmp = new MySysData(mContext, "user_data");
		password = tmp.getString(SP_PASSWORD, null);
		userName = tmp.getString(SP_USERNAME, null);
	}
	
	/**
	 * Sets what on the message it receives: 0 when login() returns true, 1 otherwise.
	 */
	private MyThread loginThread = new MyThread(new MyThread.myRunable(){
		@Override
		public void run(Message msg) {
			if(login()){
				msg.what = 0;
			}else{
				msg.what = 1;
			}
		}});
	
	/**
	 * 登录
	 */
	public boolean login(){
		// Resets every session field first, so a failed attempt never keeps data from an earlier
		// session. The group list is cleared in place, not replaced.
		boolean ret = false;
		loginPass = false;
		if(mUserGroupObjectIds != null){
			mUserGroupObjectIds.clear();
		}
		appUser = null;
		mUserOrgnizationObjectID = null;
		userOrganizationCode = null;
		userSubOrganizationCode = null;
		userRegionCode = null;
		mConfigData = null;
		passUser = null;
		// When either credential is null or empty, no request is made and false is returned with
		// the state already reset.
		if(userName != null && userName.length()>0 && password != null && password.length()>0){
			passUser = new User(userAquaPasS, userName, password);
			ret = passUser.login(true).isSuccess();
			// A failed PaaS or main-server login clears the in-memory credentials. Later login()
			// calls then return false at once until new credentials are set.
			if(!ret){
				userName = null;
				password = null;
				passUser = null;
				MyToast.show("云服务器PasS用户登录失败！", Toast.LENGTH_LONG);
				Log.info("云服务器PasS用户登录失败！");
			}
			if(ret){
				ret = userAqua.login(userName, password);
				if(!ret){
					userName = null;
					password = null;
					passUser = null;
					MyToast.show("云服务器用户登录失败！", Toast.LENGTH_LONG);
					Log.info("云服务器用户登录失败！");
				}	
			}
			if(ret){
				// The user root counts as reachable only when fetching it yields a non-null object
				// ID.
				ret = new aquaObject(userAqua, "application/cdmi-container", userAqua.mUserRoot + "/", null, false).objectID != null;
				if(!ret){
					MyToast.show("获取用户根目录失败！", Toast.LENGTH_LONG);
					Log.info("获取用户根目录失败！");
				}
			}
			if(ret){
				ret = AppUser.getPermissionList(userAqua, false).isSuccess();
				if(!ret){
					MyToast.show("获取系统权限列表失败！", Toast.LENGTH_LONG);
					Log.info("获取系统权限列表失败！");
				}
			}
			if(ret){
				ret = AppUser.getRoleList(userAqua, false).isSuccess();
				if(!ret){
					MyToast.show("获取系统角色列表失败！", Toast.LENGTH_LONG);
					Log.info("获取系统角色列表失败！");
				}
			}
			if(ret){
				ret = false;
				appUser = new AppUser(userAqua, userName, false);
				// The fetched user must be non-empty and have state 1.
				if(!appUser.isEmpty() && appUser.state == 1){
					ret = true;
				}
				if(!ret){
					MyToast.show("获取用户信息失败！", Toast.LENGTH_LONG);
					Log.info("获取用户信息失败！");
				}
			}
			if(ret){
				ret = false;
				// Reads the domain metadata. Success needs HTTP 200 and a tif_org_code entry,
				// while tif_org_region is optional.
				xhr.xhrParameter param = userAqua.getRequestParameter("GET", userAqua.mDomainURI, "metadata;", null, "application/cdmi-domain", false);
				xhr.request req = new xhr.request(param);
				req.start();
				if(req.response != null && req.response.code == 200 && req.response.result != null){
					try {
						JSONObject obj = new JSONObject(req.response.result);
						if(obj != null && obj.has("metadata")){
							JSONObject meta = obj.getJSONObject("metadata");
							if(meta!=null && meta.has("tif_org_code")){
								userOrganizationCode = meta.getString("tif_org_code");
								ret = true;
							}
							if(meta!=null && meta.has("tif_org_region")){
								userRegionCode = meta.getString("tif_org_region");
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if(!ret){
					MyToast.show("获取用户Tif组织信息失败！", Toast.LENGTH_LONG);
					Log.info("获取用户Tif组织信息失败！");
				}
			}
			if(ret){
				// This step only runs when the user has a group string, and otherwise passes
				// unchanged. One leading and one trailing comma are trimmed in place, so ",a,b,"
				// becomes "a,b" and splits to [a, b]. The list is then replaced by
				// getSubGroupObjectID's result, which must be non-empty.
				if(appUser.groupObjectId != null && appUser.groupObjectId.length() > 0){
					ret = false;
					if(appUser.groupObjectId.startsWith(",")){
						appUser.groupObjectId = appUser.groupObjectId.substring(1);
					}
					if(appUser.groupObjectId.endsWith(",")){
						appUser.groupObjectId = appUser.groupObjectId.substring(0, appUser.groupObjectId.length()-1);
					}
					String[] arrys = appUser.groupObjectId.split(",");
					if(mUserGroupObjectIds == null){
						mUserGroupObjectIds = new ArrayList<String>();
					}
					mUserGroupObjectIds.clear();
					for(int i = 0; i < arrys.length; i++){
						mUserGroupObjectIds.add(arrys[i]);
					}
					mUserGroupObjectIds = AppUserGroup.getSubGroupObjectID(userAqua, mUserGroupObjectIds, false);
					if(mUserGroupObjectIds != null && mUserGroupObjectIds.size()>0){
						ret = true;
					}
					if(!ret){
						MyToast.show("获取用户所属组信息失败！", Toast.LENGTH_LONG);
						Log.info("获取用户所属组信息失败！");
					}
				}
			}
			if(ret){
				// Optional like the group step. Success depends only on the organization object
				// ID, and the sub-organization code is filled when its metadata key is present.
				if(appUser.organization != null && appUser.organization.length() > 0){
					ret = false;
					String[] param = new String[1];
					param[0] = "company_tifOrgCode";
					aquaObject organization = new aquaObject(userAqua, "application/cdmi-container", userAqua.mUserRoot + "/" + appUser.organization + "/", param, false);
					if(organization.metadata != null && organization.metadata.has("company_tifOrgCode")){
						try {
							userSubOrganizationCode = organization.metadata.getString("company_tifOrgCode");
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
					mUserOrgnizationObjectID = organization.objectID;
					if(mUserOrgnizationObjectID != null && mUserOrgnizationObjectID.length()>0){
						ret = true;
					}
					if(!ret){
						MyToast.show("获取用户组织信息失败！", Toast.LENGTH_LONG);
						Log.info("获取用户组织信息失败！");
					}
				}
			}
			if(ret){
				ret = false;
				mConfigData = new ConfigData(userAqua , false);
				// The config needs to be non-empty with both wfes IP and port. Its values are
				// pushed into the Tif, notice and micro-course settings, and the PaaS IP falls
				// back to userAqua's address when the config leaves it empty.
				if(!mConfigData.isEmpty() 
						&& mConfigData.wfesIP != null 
						&& mConfigData.wfesPort != null){
					TifDefaultValue.setWfesIP(mConfigData.wfesIP);
					TifDefaultValue.setWfesPort(mConfigData.wfesPort);
					TimeSynchronization.synchronizationInThread();
					InitNotices.setNoticeTags(mConfigData.noticeTags);
					if(mConfigData.aquaPaaSIP != null && mConfigData.aquaPaaSIP.length() > 0){
						MicroCourseDefaultValue.setAquaPaaSIP(mConfigData.aquaPaaSIP);
					}else{
						MicroCourseDefaultValue.setAquaPaaSIP(userAqua.mIPAddress);
					}
					ret = true;
				}
				if(!ret){
					MyToast.show("获取用户配置文件失败！", Toast.LENGTH_LONG);
					Log.info("获取用户配置文件失败！");
				}
			}
			if(ret){
				// Reached only when every step passed.
				userTifAqua.mUser = userAqua.mUser;
				userTifAqua.mDomainURI = userAqua.mUserName;
				loginPass = true;
				MySysData sp = new MySysData(mContext, "user_data");
				sp.putString(SP_USERNAME, userName);
				sp.putString(SP_PASSWORD, password);
			}
		}
		return ret;
	}
	
	/**
	 * 登陆（线程方式）
	 */
	public void login(String _userName, String _password, Handler _handler){
		// Null or empty arguments keep the current credentials, so login(null, null, h) retries
		// with the stored ones.
		if(_userName != null && _userName.length()>0 && _password != null && _password.length()>0){
			userName = _userName;
			password = _password;
		}
		loginThread.start(_handler);
	}
	
	/**
	 * 登出
	 */
	public void logout(){
		// Only the saved credentials are blanked. The static session fields and loginPass are left
		// unchanged.
		MySysData sp = new MySysData(mContext, "user_data");
		sp.putString(SP_USERNAME, "");
		sp.putString(SP_PASSWORD, "");
	}
}
