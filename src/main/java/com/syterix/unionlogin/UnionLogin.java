/*
 * Coordinates login across three backends, each held in its own data holder: an Aqua holder
 * (mAquaData), an AquaPaas holder (mAquaPasSData) and a WFES TIF holder (mWfesTifData), which is
 * created later and may be absent. Constructors and setData check and store server addresses and
 * device settings. Each Login variant signs in to one backend first and passes the returned
 * credentials to the next. After that it loads groups, cookie styles, address config and schools,
 * and on any failure it logs out of both Aqua and AquaPaas. loginWEFSTIF is a separate step that
 * uses the address found during login. Most getters forward to a holder and return null when there
 * is none.
 */
package com.syterix.unionlogin;

import android.content.Context;
import android.text.TextUtils;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.apps.AquaPaSsAppUser;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.aqua.AppIPAddressConfig;
import com.syterix.unionlogin.aqua.AquaData;
import com.syterix.unionlogin.aqua.AquaDomain;
import com.syterix.unionlogin.aqua.ConfigData;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aqua.VoiceTestConfig;
import com.syterix.unionlogin.aquapass.AquaPasSData;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.unionlogin.wfestif.WfesTifData;
import com.syterix.wfestif.TifUser;
import com.syterix.wfestif.WfesTif;

/**
 * Shared state for one user session: the holder objects plus connection settings copied in by a
 * constructor or setData and cleared by clear().
 */
public class UnionLogin {

	private static Logger Log = Logger.getLogger(UnionLogin.class);
	
	/**
	 * Message for every argument check in the constructors and setData, so it does not say which
	 * argument was empty.
	 */
	public final static String ERROR_CONSTRUCTION_UNIONLOGIN = "Constructed UnionLogin error.";
	/**
	 * Final and created with the instance, so clear() empties these holders rather than replacing
	 * them and the references are never null.
	 */
	protected final AquaData mAquaData = new AquaData();
	protected final AquaPasSData mAquaPasSData = new AquaPasSData();
	/**
	 * Null until loginWEFSTIF first creates it; set back to null if that construction throws.
	 */
	protected WfesTifData mWfesTifData;
	
	/**
	 * Required by Login2, which throws when it is empty; both Login variants only take their token
	 * path when it is non-empty.
	 */
	protected String iecsAquaAddress = null;
	protected String wedoAddress = null;
	protected String network = null;
	protected String appKey = null;
	protected String appSecret = null;
	protected String deviceModel = null;

	/**
	 * Rebuilt by _getAppIPAddressConfig after each successful Aqua login and set to null by
	 * clear(), so every reader checks it for null first.
	 */
	protected AppIPAddressConfig appIPAddressConfig = null;
	protected VoiceTestConfig voiceTestConfig =null;

	/**
	 * Replaced on every appUserLogin call, even one that fails. The Login methods read its tokens
	 * and keys only after a successful result.
	 */
	protected AquaPaSsAppUser aquaPaSsAppUser = null;

	protected boolean isLocalService =false;
	
	/**
	 * Full constructor that configures Aqua and AquaPaas together. The Aqua arguments are checked
	 * and stored before the AquaPaas ones, and pasAppId and network may be empty.
	 */
	public UnionLogin(String aquaAddressArg, String domainUri, String tifDomainUri,
					  String pasAddress, String pasAddressForOtherDomain, final String pasAppId,
					  String network, String appKey, String appSecret, final String deviceModel) throws Exception {
		if(TextUtils.isEmpty(aquaAddressArg) || TextUtils.isEmpty(domainUri) || TextUtils.isEmpty(tifDomainUri)){
			throw new Exception(ERROR_CONSTRUCTION_UNIONLOGIN);
		}
		iecsAquaAddress = aquaAddressArg;
		mAquaData.setData(aquaAddressArg, domainUri, tifDomainUri);
		if(TextUtils.isEmpty(pasAddress) || TextUtils.isEmpty(pasAddressForOtherDomain) || TextUtils.isEmpty(appKey) ||
				TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(deviceModel)){
			throw new Exception(ERROR_CONSTRUCTION_UNIONLOGIN);
		}
		// deviceModel, appKey and appSecret were already checked as non-empty above, so the three
		// copies below always happen.
		mAquaPasSData.setData(pasAddress, pasAddressForOtherDomain, pasAppId, appKey, appSecret, deviceModel);
		// network stays null when empty, and then loginWEFSTIF will not create or reconfigure the
		// WFES TIF holder.
		if(!TextUtils.isEmpty(network)){
			this.network = network;
		}
		if(!TextUtils.isEmpty(deviceModel)){
			this.deviceModel = deviceModel;
		}
		if(!TextUtils.isEmpty(appKey)){
			this.appKey = appKey;
		}
		if(!TextUtils.isEmpty(appSecret)){
			this.appSecret = appSecret;
		}
	}

	/**
	 * Leaves mAquaPasSData unconfigured. Login2 and Login(username, password, accessToken) call
	 * its setData themselves after the Aqua login, but Login(userName, accessToken) does not.
	 */
	public UnionLogin(String aquaAddressArg, String domainUri, String tifDomainUri, String wedoAddress,
                      String network, String appKey, String appSecret, String deviceModel) throws Exception {
		if(TextUtils.isEmpty(aquaAddressArg) || TextUtils.isEmpty(domainUri) || TextUtils.isEmpty(tifDomainUri)){
			throw new Exception(ERROR_CONSTRUCTION_UNIONLOGIN);
		}
		iecsAquaAddress = aquaAddressArg;
		mAquaData.setData(aquaAddressArg, domainUri, tifDomainUri);
		if(!TextUtils.isEmpty(wedoAddress)){
			this.wedoAddress = wedoAddress;
		}
		if(!TextUtils.isEmpty(network)){
			this.network = network;
		}
		if(!TextUtils.isEmpty(deviceModel)){
			this.deviceModel = deviceModel;
		}
		if(!TextUtils.isEmpty(appKey)){
			this.appKey = appKey;
		}
		if(!TextUtils.isEmpty(appSecret)){
			this.appSecret = appSecret;
		}
	}

	/**
	 * clear() runs first, so all earlier state, including the WFES TIF holder's contents, is gone
	 * even if the check below then throws. Like the short constructor, it leaves AquaPaas to be
	 * configured during login.
	 */
	public void setData(String aquaAddressArg, String domainUri, String tifDomainUri,String wedoAddress,
			String network,String appKey,String appSecretArg,String deviceModel) throws Exception{
		clear();
		if(TextUtils.isEmpty(aquaAddressArg) || TextUtils.isEmpty(domainUri) || TextUtils.isEmpty(tifDomainUri)){
			throw new Exception(ERROR_CONSTRUCTION_UNIONLOGIN);
		}
		iecsAquaAddress = aquaAddressArg;
		mAquaData.setData(aquaAddressArg, domainUri, tifDomainUri);
		if(!TextUtils.isEmpty(wedoAddress)){
			this.wedoAddress = wedoAddress;
		}
		if(!TextUtils.isEmpty(network)){
			this.network = network;
		}
		if(!TextUtils.isEmpty(deviceModel)){
			this.deviceModel = deviceModel;
		}
		if(!TextUtils.isEmpty(appKey)){
			this.appKey = appKey;
		}
		if(!TextUtils.isEmpty(appSecretArg)){
			this.appSecret = appSecretArg;
		}
	}

	/**
	 * Password login of the AquaPaas app user. If address, userName or domain is empty, no request
	 * is made and the new XHResult is returned as it is. Whenever the result is not a success, the
	 * error code is logged and added in brackets to a two-line detail message.
	 */
	private XHResult appUserLogin(String aquaAddressArg, String userName, String password, String domain, String deviceModel) {
		XHResult result = new XHResult();
		if(!TextUtils.isEmpty(aquaAddressArg) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(domain)){
			aquaPaSsAppUser = new AquaPaSsAppUser(aquaAddressArg,deviceModel,domain);
			result = aquaPaSsAppUser.userLogin2(userName, password,domain);
		}
		if(!result.isSuccess()){
			Log.info("Aqua与AquaPaas登录失败！"+result.getErrorCode());
			result.setDetailMessage("Aqua与AquaPaas登录失败！\n["+result.getErrorCode()+"]");
		}
		return result;
	}

	/**
	 * Token variant: it also requires a non-empty token, accepts a null password and calls
	 * userLogin instead of userLogin2.
	 */
	private XHResult appUserLogin(String aquaAddressArg, String userName, String password, String token, String domain, String deviceModel) {
		XHResult result = new XHResult();
		if(!TextUtils.isEmpty(aquaAddressArg) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)
				&& !TextUtils.isEmpty(domain)){
			aquaPaSsAppUser = new AquaPaSsAppUser(aquaAddressArg,deviceModel,domain);
			result = aquaPaSsAppUser.userLogin(userName, password,token);
		}
		if(!result.isSuccess()){
			Log.info("Aqua与AquaPaas登录失败！"+result.getErrorCode());
			result.setDetailMessage("Aqua与AquaPaas登录失败！\n["+result.getErrorCode()+"]");
		}
		return result;
	}

	/**
	 * With a token and an Aqua address: token login of the app user, then AquaPaas login with that
	 * user's tokens, then Aqua login with its objectID and secretAccessKey. Otherwise: AquaPaas
	 * login by name, then Aqua login built from the AquaPaas user. Unlike the other variants, it
	 * never reconfigures mAquaPasSData, so it depends on the configuration set in the full
	 * constructor.
	 */
	public XHResult Login(String userName, String accessToken) throws Exception{
		XHResult result = new XHResult();
		if(mAquaData == null || mAquaPasSData == null){
			throw new Exception("mAquaData is null.");
		}
		if(TextUtils.isEmpty(userName)){
			throw new Exception("userId is null.");
		}
		// Computed once before the branch because every login call below uses the same domain
		// name.
		String domain = AquaDomain.getDomainName(mAquaData.getIecsDomainUri());
		if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(iecsAquaAddress)){
			result = appUserLogin(iecsAquaAddress, userName, null, accessToken, domain, deviceModel);
			if(result.isSuccess()) {
				result = mAquaPasSData.login(userName, aquaPaSsAppUser.user_id, aquaPaSsAppUser.access_token,
						aquaPaSsAppUser.token_life, aquaPaSsAppUser.refresh_token, aquaPaSsAppUser.device_id, domain,true);
				if(result.isSuccess()){
					result = mAquaData.login(userName, null, aquaPaSsAppUser.objectID, aquaPaSsAppUser.secretAccessKey, true);
				}
			}
		}
		else {
			result = mAquaPasSData.login(userName,domain,true);
			if (result.isSuccess()) {
				result = mAquaData.login(mAquaPasSData.getPasSUser(), true);
			}
		}
		// A failed group lookup is only logged, so the login still counts as a success.
		if(result.isSuccess()) {
			if(!mAquaData.getUserGroupObjectIds(true)){
				Log.info("获取用户所有组和所属班级失败。");
			}
		}
		// These loads run only after success, and their own results are ignored. For teachers, the
		// teacher class group is chosen only if loading all class groups under the group root
		// folder succeeded.
		if(result.isSuccess()) {
			mAquaData.getCookieStyles(true);
			_getAppIPAddressConfig();
			mAquaData.getUserOutofSchools(mAquaPasSData,true);
			if(mAquaData.getIecsAquaUser().checkIsTeacher()){
				if(mAquaData.getAllClassGroupObjects(true,UnionLoginDefaultValue.getGroupRootFolderPath(mAquaData.getIecsAqua()))){
					mAquaData.getTeacherClassGroup();
				}
			}
		}else{
			// Logging out of both holders keeps a failure at any stage from leaving one backend
			// logged in while the other is not.
			mAquaData.logout();
			mAquaPasSData.logout();
		}
		return result;
	}

	/**
	 * Signs in to Aqua first through the app user, using token login when accessToken is set and
	 * password login otherwise. It then points AquaPaas at an address from the new config and logs
	 * in there with the app user's tokens. A password is required even on the token path, where it
	 * is not sent.
	 */
	public XHResult Login2(String username, String password, String accessToken) throws Exception{
		XHResult result = new XHResult();
		if(mAquaData == null){
			throw new Exception("mAquaData is null.");
		}
		String domain = AquaDomain.getDomainName(mAquaData.getIecsDomainUri());
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(iecsAquaAddress)){
			throw new Exception("username or password is null.");
		}
		if(!TextUtils.isEmpty(accessToken)){
			result = appUserLogin(iecsAquaAddress, username, null, accessToken, domain,deviceModel);
			if(result.isSuccess()) {
				result = mAquaData.login(username, null, aquaPaSsAppUser.objectID, aquaPaSsAppUser.secretAccessKey, true);
			}
		}else{
			result = appUserLogin(iecsAquaAddress, username, password, domain,deviceModel);
			if(result.isSuccess()) {
				result = mAquaData.login(username, null, aquaPaSsAppUser.objectID, aquaPaSsAppUser.secretAccessKey, true);
			}
		}
		if(result.isSuccess()) {
			if (!mAquaData.getUserGroupObjectIds(true)) {
				Log.info("获取用户所有组和所属班级失败。");
			}
		}
		// _getAppIPAddressConfig must run first so that appIPAddressConfig is current. The
		// AquaPaas address is chosen in this order: config aquaPaaSIP, then the user config
		// aquaPaaSIP, then the Aqua IP. For example, if the first is empty and the second is
		// "hostB", both AquaPaas addresses become "hostB".
		if(result.isSuccess()) {
			_getAppIPAddressConfig();
			if(!TextUtils.isEmpty(appIPAddressConfig.aquaPaaSIP)){
				mAquaPasSData.setData(appIPAddressConfig.aquaPaaSIP, appIPAddressConfig.aquaPaaSIP, null, appKey, appSecret, deviceModel);
			} else if (!TextUtils.isEmpty(mAquaData.getIecsUserConfigData().aquaPaaSIP)) {
				mAquaPasSData.setData(mAquaData.getIecsUserConfigData().aquaPaaSIP, mAquaData.getIecsUserConfigData().aquaPaaSIP, null, appKey, appSecret, deviceModel);
			}else{
				mAquaPasSData.setData(mAquaData.getIecsAqua().mIPAddress, mAquaData.getIecsAqua().mIPAddress, null, appKey, appSecret, deviceModel);
			}
			// Valid on either branch above because each one set aquaPaSsAppUser through
			// appUserLogin before the Aqua login.
			result = mAquaPasSData.login(username,aquaPaSsAppUser.user_id,aquaPaSsAppUser.access_token,aquaPaSsAppUser.token_life,
					aquaPaSsAppUser.refresh_token,aquaPaSsAppUser.device_id,domain,true);
		}
		if(result.isSuccess()) {
			mAquaData.getCookieStyles(true);
			mAquaData.getUserOutofSchools(mAquaPasSData,true);
			if(mAquaData.getIecsAquaUser().checkIsTeacher()){
				if(mAquaData.getAllClassGroupObjects(true,UnionLoginDefaultValue.getGroupRootFolderPath(mAquaData.getIecsAqua()))){
					mAquaData.getTeacherClassGroup();
				}
			}
		}else{
			mAquaData.logout();
			mAquaPasSData.logout();
		}
		return result; 
	}

	/**
	 * With a token and an Aqua address, it uses app-user token login (which also sends the
	 * password) followed by Aqua login with the app user's keys. Otherwise it logs in to Aqua
	 * directly with the password. AquaPaas is then configured in the same order as in Login2.
	 */
	public XHResult Login(String username, String password, String accessToken) throws Exception{
		XHResult result = new XHResult();
		if(mAquaData == null){
			throw new Exception("mAquaData is null.");
		}
		String domain = AquaDomain.getDomainName(mAquaData.getIecsDomainUri());
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
			throw new Exception("username or password is null.");
		}
		if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(iecsAquaAddress)){
			result = appUserLogin(iecsAquaAddress, username, password, accessToken, domain,deviceModel);
			if(result.isSuccess()) {
				result = mAquaData.login(username, password, aquaPaSsAppUser.objectID, aquaPaSsAppUser.secretAccessKey, true);
			}
		}else{
			result = mAquaData.login(username, password, true);
		}
		if(result.isSuccess()) {
			if(!mAquaData.getUserGroupObjectIds(true)){
				Log.info("获取用户所有组和所属班级失败。");
			}
		}
		if(result.isSuccess()) {
			_getAppIPAddressConfig();
			if(!TextUtils.isEmpty(appIPAddressConfig.aquaPaaSIP)){
				mAquaPasSData.setData(appIPAddressConfig.aquaPaaSIP, appIPAddressConfig.aquaPaaSIP, null, appKey, appSecret, deviceModel);
			}else if (!TextUtils.isEmpty(mAquaData.getIecsUserConfigData().aquaPaaSIP)) {
				mAquaPasSData.setData(mAquaData.getIecsUserConfigData().aquaPaaSIP, mAquaData.getIecsUserConfigData().aquaPaaSIP, null, appKey, appSecret, deviceModel);
			}else{
				mAquaPasSData.setData(mAquaData.getIecsAqua().mIPAddress, mAquaData.getIecsAqua().mIPAddress, null, appKey, appSecret, deviceModel);
			}
			// Only the token flow has app-user tokens. Without a token, AquaPaas is logged into by
			// name instead.
			if(!TextUtils.isEmpty(accessToken)) {
				result = mAquaPasSData.login(username, aquaPaSsAppUser.user_id, aquaPaSsAppUser.access_token, aquaPaSsAppUser.token_life,
						aquaPaSsAppUser.refresh_token, aquaPaSsAppUser.device_id,domain, true);
			}else{
				// Uses the user name that the Aqua session holds, not the username argument.
				result = mAquaPasSData.login(mAquaData.getIecsAqua().mUserName, domain, true);
			}
		}
		if(result.isSuccess()){
			mAquaData.getCookieStyles(true);
			mAquaData.getUserOutofSchools(mAquaPasSData,true);
			if(mAquaData.getIecsAquaUser().checkIsTeacher()){
				if(mAquaData.getAllClassGroupObjects(true,UnionLoginDefaultValue.getGroupRootFolderPath(mAquaData.getIecsAqua()))){
					mAquaData.getTeacherClassGroup();
				}
			}
		}else{
			mAquaData.logout();
			mAquaPasSData.logout();
		}
		return result; 
	}
	
	/**
	 * Rebuilds the address and voice-test configs and copies each non-empty value into the user
	 * config data, so later readers of that data see them. Empty values leave whatever the user
	 * config already held.
	 */
	private void _getAppIPAddressConfig(){
        appIPAddressConfig = new AppIPAddressConfig(mAquaData.getIecsAqua(), mAquaData.getIecsAquaUser(), network);
		if(!TextUtils.isEmpty(appIPAddressConfig.messageCenterEndpoint)) {
			mAquaData.getIecsUserConfigData().messageCenterEndpoint = appIPAddressConfig.messageCenterEndpoint;
		}
		if(!TextUtils.isEmpty(appIPAddressConfig.mcuAddress)) {
			mAquaData.getIecsUserConfigData().MCUIP = appIPAddressConfig.mcuAddress;
		}
		voiceTestConfig = new VoiceTestConfig(mAquaData.getTifAqua(),true);
		if(!TextUtils.isEmpty(voiceTestConfig.voiceTestUrl)) {
			mAquaData.getIecsUserConfigData().voiceTestUrl = voiceTestConfig.voiceTestUrl;
		}
		if(!TextUtils.isEmpty(voiceTestConfig.evaluationParams)) {
			mAquaData.getIecsUserConfigData().evaluationParams = voiceTestConfig.evaluationParams;
		}
		if(!TextUtils.isEmpty(voiceTestConfig.evaluationSystem)) {
			mAquaData.getIecsUserConfigData().evaluationSystem = voiceTestConfig.evaluationSystem;
		}
	}

	/**
	 * The context is the static one held by AppUnionLogin, shared by every instance.
	 */
	public Context getContext(){
		return AppUnionLogin.mContext;
	}

	/**
	 * Uses the config wfesAdress if it is set; otherwise the user config wfesIP, with ":" and the
	 * port added when a port is set. For example, wfesIP "hostA" and wfesPort "8080" give
	 * "hostA:8080", and no port gives "hostA". It returns null when neither source has a value.
	 */
	public String getWfesAddress(){
		String wfesAddress = null;
		if(appIPAddressConfig != null && !TextUtils.isEmpty(appIPAddressConfig.wfesAdress)){
			wfesAddress = appIPAddressConfig.wfesAdress;
		}else{
			if(!TextUtils.isEmpty(mAquaData.getIecsUserConfigData().wfesIP)){
				wfesAddress = mAquaData.getIecsUserConfigData().wfesIP;
				if(!TextUtils.isEmpty(mAquaData.getIecsUserConfigData().wfesPort)){
					wfesAddress += ":"+mAquaData.getIecsUserConfigData().wfesPort;
				}
			}
		}
		return wfesAddress;
	}

	/**
	 * Needs an address, a network and a device model to create or reconfigure the holder. Without
	 * them, an existing non-empty holder is still used for login. A new holder is built when none
	 * exists or when the current one reports isLogin(); otherwise the current one is reconfigured,
	 * and it is cleared if that fails.
	 */
	public XHResult loginWEFSTIF(){
		XHResult result = new XHResult();
		String wfesAddress = null;
		boolean isNew = false;
		wfesAddress = getWfesAddress();
		if(!TextUtils.isEmpty(wfesAddress) && !TextUtils.isEmpty(network) && !TextUtils.isEmpty(deviceModel)){
			if(mWfesTifData == null || mWfesTifData.isLogin()) {
				isNew = true;
				try {
					mWfesTifData = new WfesTifData(wfesAddress, network, deviceModel);
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
					mWfesTifData = null;
				}
			} else {
				try {
					mWfesTifData.setData(wfesAddress, network, deviceModel);
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
					mWfesTifData.clear(true);
				}
			}
		}
		if(mWfesTifData != null && !mWfesTifData.isEmpty()){
			// The system time is synchronized before login, which then sends the Aqua user id, the
			// domain, the top organization and company TIF codes and the region code.
			mWfesTifData.getWfesTif().synchronizationSysTime(true);
			try {
				result = mWfesTifData.login(mAquaData.getIecsAquaUser().Id, aqua.domainUriToDomain(mAquaData.getIecsDomainUri()),
						mAquaData.getIecsDomian().topOrganizationCode,
						mAquaData.getIecsUserOrganization().company_tifOrgCode,
						mAquaData.getIecsDomian().userRegionCode, true);
			} catch (Exception e) {
				// A thrown login error is only logged, so the result stays the new XHResult and is
				// judged by its own isSuccess below.
				ConfigureLog4J.printStackTrace(e, Log);
			}
			if(!result.isSuccess()){
				mWfesTifData.logout(true);
			} else{
				// 201 when a new WfesTifData was created, 200 when the existing one was reused
				if(isNew) {
					result.setAppCode(201);
				}else{
					result.setAppCode(200);
				}
			}
		}else{
			// Code 0 and this detail message mark the case where there is no usable holder, for
			// example when no WFES address was found.
			result.setCode(0);
			result.setDetailMessage("WFES_TIF服务器地址未取到。");
			Log.info("WFES_TIF服务器地址未取到。");
		}
		return result;
	}
	
	/**
	 * True only when the IECS and TIF Aqua sessions, the AquaPaas user and the TIF user are all
	 * present. So it stays false after a Login until loginWEFSTIF succeeds.
	 */
	public boolean hasLogin(){
		boolean isLogin = false;
		if(mAquaData != null && mAquaData.getIecsAqua() != null && mAquaData.getTifAqua() != null && mAquaPasSData != null && mAquaPasSData.getPasSUser() != null
				&& mWfesTifData != null && mWfesTifData.getTifUser() != null){ 
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * The WFES TIF holder is emptied with clear(false) but kept. voiceTestConfig, weid and
	 * isLocalService are not reset here.
	 */
	public void clear(){
		mAquaData.clear();
		mAquaPasSData.clear();
		if(mWfesTifData != null){
			mWfesTifData.clear(false);
		}
		iecsAquaAddress = null;
		wedoAddress = null;
		network = null;
		appKey = null;
		appSecret = null;
		deviceModel = null;
		appIPAddressConfig = null;
		aquaPaSsAppUser = null;
	}

	/**
	 * Plain value holder. clear() and setData leave it unchanged.
	 */
	private String weid;
	public String getWeid() {
		return weid;
	}
	public void setWeid(String weid) {
		this.weid = weid;
	}

	public aqua getUnLoginTifAqua(){
		return mAquaData!=null?mAquaData.getUnLoginTifAqua():null;
	}

	public aqua getTifAqua(){
		return mAquaData!=null?mAquaData.getTifAqua():null;
	}
	
	/**
	 * The file name is URL-encoded and added after the help folder path that formatPath expands,
	 * then formatted as a GET request URI. It returns null when there is no TIF Aqua session or
	 * the name is empty.
	 */
	public String getTifHelpHTMLUrl(String htmlFileName) {
		aqua tifAqua = this.getTifAqua();
		if (tifAqua != null && !TextUtils.isEmpty(htmlFileName)) {
			return tifAqua.formatRequestURI("GET", tifAqua.formatPath("${userRoot}/courseobjects/help/") + UrlDeal.encodeURIComponent(htmlFileName));
		} else {
			return null;
		}
	}

	public boolean isLocalService(){
		return isLocalService;
	}
	
	public aqua getIecsAqua(){
		return mAquaData!=null?mAquaData.getIecsAqua():null;
	}

	public aqua getUnLoginIecsAqua(){
		return mAquaData!=null?mAquaData.getUnLoginIecsAqua():null;
	}

	/**
	 * An empty domain URI is returned as null, not as an empty string.
	 */
	public String getIecsDomainUri(){
		return mAquaData!=null && !TextUtils.isEmpty(mAquaData.getIecsDomainUri())?mAquaData.getIecsDomainUri():null;
	}
	
	public AquaDomain getIecsDomian(){
		return mAquaData!=null?mAquaData.getIecsDomian():null;
	}
	
	public AppUser getIecsAquaUser(){
		return mAquaData!=null?mAquaData.getIecsAquaUser():null;
	}
	
	public ConfigData getIecsUserConfigData(){
		return mAquaData!=null?mAquaData.getIecsUserConfigData():null;
	}

	public AppOrganization getIecsUserOrganization(){
		return mAquaData!=null?mAquaData.getIecsUserOrganization():null;
	}
	
	public AppOrganization[] getUserOutofSchools(){
		return mAquaData!=null?mAquaData.getUserOutofSchools():null;
	}

	public AppUserGroup[] getUserGroupObjects(){
		return mAquaData!=null?mAquaData.getUserGroupObjects():null;
	}

	/**
	 * Reads the static guest flag in AppUnionLogin, not any state of this instance.
	 */
	public boolean getIsGuest(){
		return AppUnionLogin.isGuest;
	}
	
	public AppUserGroup[] getAllClassGroupObjects(){
		return mAquaData!=null?mAquaData.getAllClassGroupObjects():null;
	}

	public AppUserGroup getClassGroupObject(){
		return mAquaData!=null?mAquaData.getClassGroupObject():null;
	}

	public CookieStyle[] getCookieStyles(){
		return mAquaData!=null?mAquaData.getCookieStyles():null;
	}

	/**
	 * Returns false when there is no Aqua holder to store the group in.
	 */
	public boolean setTeacherClassGroup(AppUserGroup teacherClassGroup){
		return mAquaData!=null?mAquaData.setTeacherClassGroup(teacherClassGroup):false;
	}
	
	/**
	 * The file name is added after the formatted avatar root folder path as given, without the
	 * encoding that getTifHelpHTMLUrl applies. It returns null when the name is empty or there is
	 * no IECS Aqua session.
	 */
	public String getAvatarURL(String fileName) {
		String avatarURL = null;
		aqua iecsAqua = this.getIecsAqua();
		if(!TextUtils.isEmpty(fileName) && iecsAqua != null) {
			avatarURL = iecsAqua.formatRequestURI("GET", iecsAqua.formatPath(AquaDefaultValue.UserAvatarRootFolderPath) + fileName);
		}
		return avatarURL;
	}
	
	public ClassUser getPasSUser(){
		return mAquaPasSData!=null?mAquaPasSData.getPasSUser():null;
	}

	public AquaPaas getAquaPaas(){
		return mAquaPasSData!=null?mAquaPasSData.getAquaPaas():null;
	}

	public Points getUserPoints(){
		return mAquaPasSData!=null?mAquaPasSData.getUserPoints():null;
	}
	
	public WfesTif getWfesTif(){
		if(mWfesTifData != null){
			return mWfesTifData.getWfesTif();
		}else{
			return null;
		}
	}
	
	public TifUser getTifUser(){
		if(mWfesTifData != null){
			return mWfesTifData.getTifUser();
		}else{
			return null;
		}
	}

	/**
	 * Null until a login has built the address config, and again after clear().
	 */
	public String[] getVideoServerReplace(){
		return appIPAddressConfig!=null?appIPAddressConfig.videoServerReplace:null;
	}

	/**
	 * Comes from the same address config as getVideoServerReplace, so it is null at the same
	 * times.
	 */
	public String[] getAppDisableTimeQuantums(){
		return appIPAddressConfig!=null?appIPAddressConfig.appDisableTimeQuantums:null;
	}

}
