/*
 * Builds ad requests for one ad banner id, runs each through an ADDecision whose result comes back
 * as a message on a main-looper Handler, and turns a successful decision into a list of AdItem
 * objects for an IAdStrategyResponseListener. Static setters hold the server addresses, device
 * model and fallback area id that every instance shares. A system property picks between a
 * local-directory request and a network request, and the network path initialises GalvizoSdk once
 * per process. Those setters must run before request() or requestSelfPlay(), because the address
 * checks happen at request time. Once a decision has succeeded, callers can read or patch its
 * video placements, read its size and duration, and send placement reports, which also emit
 * GalvizoSdk exposure messages.
 */
package com.syterix.adplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galvizo.sdk.api.GalvizoSdk;
import com.syterix.data_aquapaas_adv.ADDecision;
import com.syterix.data_aquapaas_adv.ADPlacement;
import com.syterix.data_aquapaas_adv.ADRequest;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdStrategy {
	private static final Logger Log = Logger.getLogger(AdStrategy.class);
	/**
	 * In this class the list serves only as the monitor that guards instanceCount and initGalvizo
	 * across instances.
	 */
	private final static ArrayList<AdStrategy> adStrategys = new ArrayList<AdStrategy>();
	/**
	 * Count of live instances, raised in the constructor and lowered in finalize(); when it
	 * reaches zero the SDK is terminated.
	 */
	private static int instanceCount = 0;
	
	/**
	 * Appended to the aquaPass address in setAquaPassAddress to form the address handed to
	 * GalvizoSdk.init.
	 */
	private final static String GALVIZO_CONFIG_PATH = "/aqua/rest/cdmi/default/netdisk/adsadmin/file/galvizo_sdkconfig.xml";
	private final static String GALVIZO_PARAM_CATALOG_ID = "catalog_id";
	private final static String GALVIZO_PARAM_PROVIDER_ASSET_ID = "provider_asset_id";
	
	/**
	 * Process-wide flag. Once DatabaseHelper.clearStorage returns true, later constructors skip
	 * the cleanup; while it returns false, each new instance tries again.
	 */
	private static boolean clearStorage = false;
	private final String adBannerId;
	/**
	 * Independent copy of the caller's parameters. request() and requestSelfPlay() add area_id to
	 * it, and placementReport and galvizoOnExpose read from it.
	 */
	private JSONObject reqParams = new JSONObject();
	private IAdStrategyResponseListener responseListener = null;
	protected ADDecision adDecision;
	/**
	 * Set by requestSelfPlay and cleared by request(). The handler reads it to choose between
	 * per-placement items that carry file URLs and plain items that carry only ids.
	 */
	private boolean isRequestSelfPlay = false;
	private Context mContext = null;
	private boolean isSavePlacements = false;
	private static String aquaPassAddress;
	private static String galvizoConfigAddress;
	private static String adItemAddress;
	private static String deviceModel;
	private static String defaultAreaId;
	private static boolean initGalvizo = false;
	
	/**
	 * Returns true only when persist.sys.net_adver_linked holds exactly "false"; an empty or any
	 * other value gives false. A true result selects the local-directory request, skips placement
	 * reports and suppresses GalvizoSdk exposure.
	 */
	protected static boolean getIsCableConnect(){
		String cablelinked = MySysData.getSystemProperties("persist.sys.net_adver_linked");
		Log.info("persist.sys.net_adver_linked=" + cablelinked);
		if (!TextUtils.isEmpty(cablelinked) && cablelinked.contentEquals("false")) {
			return true;
		}
		return false;
	}
	
	protected static String getAdLocalDirectory(){
		String adLocalDirectory = MySysData.getSystemProperties("persist.sys.cable_adver_dir");
		Log.info("persist.sys.cable_adver_dir=" + adLocalDirectory);
		return adLocalDirectory;
	}
	
	/**
	 * A non-empty property value wins; otherwise the value from setAreaId is used, which is null
	 * if setAreaId was never called.
	 */
	protected static String getAreaId(){
		String areaId = MySysData.getSystemProperties("persist.sys.hwconfig.areacode");
		Log.info("persist.sys.hwconfig.areacode=" + areaId);
		if (TextUtils.isEmpty(areaId)) {
			areaId = defaultAreaId;
		}
		return areaId;
	}
	
	public static void setAreaId(String areaId){
		defaultAreaId = areaId;
	}
	
	/**
	 * The SDK config address is derived only here, so it is recomputed on every call. Once
	 * GalvizoSdk has been initialised, a new value does not reach the SDK until it is terminated
	 * and initialised again.
	 */
	public static void setAquaPassAddress(String address){
		Log.info("AdStrategy.setAquaPassAddress(aquaPassAddress="+address+")");
		aquaPassAddress = address;
		galvizoConfigAddress = aquaPassAddress + GALVIZO_CONFIG_PATH;
	}
	
	public static void setAdItemAddress(String address){
		Log.info("AdStrategy.setAquaPassAddress(adItemAddress="+address+")");
		adItemAddress = address;
	}
	
	public static void setDeviceModel(String model){
		Log.info("AdStrategy.setDeviceModel(deviceModel="+model+")");
		deviceModel = model;
	}
	
	/**
	 * Raises the instance count under the shared lock, repeats the storage cleanup until it
	 * succeeds once, and starts logging and xhr with the given context. Params is copied by
	 * re-parsing its JSON text, so later changes to the caller's object do not reach reqParams. If
	 * parsing fails, reqParams keeps the empty object from the field initialiser.
	 */
	public AdStrategy(Context context,String adBannerId, JSONObject params){
		synchronized (adStrategys) {
			instanceCount++;
		}
		if(!clearStorage){
			new DatabaseHelper(context);
			clearStorage = DatabaseHelper.clearStorage(10L);
		}
		mContext = context;
		new ConfigureLog4J(context);
		xhr.start(mContext);
		Log.info("AdPlayer version:1.0.0.22");
		Log.info("AdStrategy.create(adBannerId="+adBannerId+",_reqParams="+(params!=null?params.toString():"null")+")");
		this.adBannerId = adBannerId;
		try{
			if(params == null){
				this.reqParams = new JSONObject();
			}else{
				this.reqParams = new JSONObject(params.toString());
			}
		}catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		adDecision = null;
	}

	/**
	 * An empty key or an empty value is ignored without any message, and an existing key is
	 * overwritten. The value is stored as a String, and it is sent with the next request and
	 * copied into placement reports.
	 */
	public void setParameter(String key, String value){
		Log.info("AdStrategy.setParameter(key="+key+",value="+value+")");
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
			try {
				reqParams.put(key, value);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public void clearParameter(String key){
		Log.info("AdStrategy.clearParameter(key="+key+")");
		if(!TextUtils.isEmpty(key)){
			reqParams.remove(key);
		}
	}

	/**
	 * @param isSavePlacements the isSavePlacements to set
	 */
	public void setIsSavePlacements(boolean isSavePlacements) {
		this.isSavePlacements = isSavePlacements;
	}

	/**
	 * Callbacks run while holding the current listener's monitor. Taking that same monitor here
	 * makes a swap wait until a callback that is already running has finished.
	 */
	public void setOnResponseListener(IAdStrategyResponseListener listener){
		Log.info("AdStrategy.setOnResponseListener()");
		if(responseListener != null){
			synchronized (responseListener) {
				responseListener = listener;
			}
		}else{
			responseListener = listener;
		}
	}

	/**
	 * Flag 1 answers at once with an empty list; any other flag starts a normal request.
	 */
	public void request(int showDefault){
		Log.info("AdStrategy.request(flag="+showDefault+")");
		if (showDefault == 1) {
			// Posting to the main looper means the empty list arrives after this call returns, on
			// the same thread that delivers real decision results.
			Handler handlerResponse = new Handler(Looper.getMainLooper());
			handlerResponse.post(new Runnable() {
				
				@Override
				public void run() {
					if(responseListener != null){
						synchronized(responseListener){
							if(responseListener != null){
								responseListener.onResponse(AdStrategy.this, new ArrayList<AdItem>());
							}
						}
					}
				}
			});
		} else {
			request();
		}
	}
	
	/**
	 * The local path needs the cable_adver_dir property; the network path needs both the aquaPass
	 * and ad item addresses. When neither holds, onError(-100) is called at once on the caller's
	 * thread. An empty banner id returns without any callback.
	 */
	public void request(){
		Log.info("AdStrategy.request()");
		boolean canRequest = false;
		if ((getIsCableConnect()
				&& !TextUtils.isEmpty(getAdLocalDirectory()))) {
			canRequest = true;
		} else if ((!getIsCableConnect()
				&& !TextUtils.isEmpty(aquaPassAddress)
				&& !TextUtils.isEmpty(adItemAddress))) {
			canRequest = true;
		}
		if (canRequest) {
			if (!TextUtils.isEmpty(adBannerId)) {
				if (adDecision != null) {
					// Dropping the reference means any message still due from the old decision no
					// longer matches adDecision in the handler, so it is ignored.
					synchronized (adDecision) {
						adDecision = null;
						isRequestSelfPlay = false;
					}
				}
				if (reqParams == null) {
					reqParams = new JSONObject();
				}
				try {
					// An area_id the caller has already set is kept; only a missing or empty one
					// is filled from getAreaId().
					String areaId = JSONUtils.getString(reqParams, "area_id");
					if (TextUtils.isEmpty(areaId)) {
						reqParams.put("area_id", getAreaId());
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}

				ADRequest adRequest = null;
				if (getIsCableConnect()) {
					adRequest = new ADRequest(getAdLocalDirectory());
				} else {
					adRequest = new ADRequest(aquaPassAddress, adItemAddress, deviceModel);
					synchronized (adStrategys) {
						// GalviZo is initialised once per process, under the lock on the instance
						// list. An address set after that first init never reaches the SDK.
						if (!initGalvizo) {
							GalvizoSdk.init(mContext, galvizoConfigAddress);
							initGalvizo = true;
						}
					}					
				}

				// The new decision is assigned and locked in one expression, so start() runs while
				// holding the same monitor that the handler and the getters take.
				synchronized (adDecision = new ADDecision(adRequest, adBannerId,
						reqParams, adDecisionHandler)) {
					adDecision.start();
				}
			}
		} else {
			Log.info("AdStrategy.request()" + "ERR_NONE_SERVER_IP");
			if(responseListener != null){
				synchronized(responseListener){
					if(responseListener != null){
						responseListener.onError(AdStrategy.this, -100, "ERR_NONE_SERVER_IP");
					}
				}
			}
		}
		
	}
	
	/**
	 * Same checks and error path as request(). Here the previous decision is stopped before it is
	 * dropped, and isRequestSelfPlay is set so that the response lists every placement with its
	 * file URL, link and subtitle text.
	 */
	public void requestSelfPlay(){
		Log.info("AdStrategy.requestSelfPlay()");
		boolean canRequest = false;
		if ((getIsCableConnect()
				&& !TextUtils.isEmpty(getAdLocalDirectory()))) {
			canRequest = true;
		} else if ((!getIsCableConnect()
				&& !TextUtils.isEmpty(aquaPassAddress)
				&& !TextUtils.isEmpty(adItemAddress))) {
			canRequest = true;
		}
		if(canRequest){
			if(adBannerId != null && adBannerId.length() > 0){
				if(adDecision != null){
					synchronized (adDecision) {
						adDecision.stop();
						adDecision = null;
					}
				}
				isRequestSelfPlay = true;
				
				if (reqParams == null) {
					reqParams = new JSONObject();
				}
				try {
					String areaId = JSONUtils.getString(reqParams, "area_id");
					if (TextUtils.isEmpty(areaId)) {
						reqParams.put("area_id", getAreaId());
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				ADRequest adRequest = null;
				if (getIsCableConnect()) {
					adRequest = new ADRequest(getAdLocalDirectory());
				} else {
					adRequest = new ADRequest(aquaPassAddress, adItemAddress, deviceModel);
					synchronized (adStrategys) {
						if (!initGalvizo) {
							GalvizoSdk.init(mContext, galvizoConfigAddress);
							initGalvizo = true;
						}
					}					
				}
				
				adDecision = new ADDecision(adRequest, adBannerId, reqParams, adDecisionHandler);
				synchronized (adDecision) {
					adDecision.start();
				}
			}
		}else{
			Log.info("AdStrategy.requestSelfPlay()" + "ERR_NONE_SERVER_IP");
			if(responseListener != null){
				synchronized(responseListener){
					if(responseListener != null){
						responseListener.onError(AdStrategy.this, -100, "ERR_NONE_SERVER_IP");
					}
				}
			}
		}
	}

	/**
	 * Runs on the main looper. A message counts only when its obj is the current decision and a
	 * listener is set; messages from a replaced or stopped decision are dropped. msg.what carries
	 * the response code: 200 builds the item list, while 400, 404 and 500 each get a fixed message
	 * and any other code gets a generic one, all passed to onError. Returning false leaves the
	 * message to this plain Handler's own handleMessage.
	 */
	private Handler adDecisionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(adDecision != null && msg != null && msg.obj != null){
				synchronized (adDecision) {	
					if(msg.obj == adDecision && responseListener != null){
						synchronized(responseListener){
							if (msg.what != 200){
								String msgStr;
								switch(msg.what){
								case 400:
									msgStr = "传入参数为空，具体错误是为空的参数或对象";
									break;
								case 404:
									msgStr = "广告位不存在";
									break;
								case 500:
									msgStr = "服务器内部错误";
									break;
								default:
									msgStr = "未知错误";
									break;
								}
								Log.info("adDecision request error(ErrCode="+msg.what+",Message="+msgStr+").");
								responseListener.onError(AdStrategy.this, msg.what, msgStr);
							}else{
								Log.info("adDecision request Ok.");
								// The decision is saved before the items are built, and only after
								// setIsSavePlacements(true).
								if(isSavePlacements){
									DatabaseHelper.addAdDecision(adDecision);
								}
								ArrayList<AdItem> adItems = new ArrayList<AdItem>();
								// Only img or subtitle decisions with at least one placement, or
								// video decisions with at least one patch, produce items. Any
								// other case still calls onResponse, with an empty list.
								if( (adDecision.type.equals("img") || adDecision.type.equals("subtitle")) && adDecision.imagePlacements.size() > 0){
									//图片广告:自播放时为每个广告位制造AdItem.
									Log.info("adDecision type is imageType.");
									if(isRequestSelfPlay){
										for(int i = 0; i< adDecision.imagePlacements.size(); i++){
											AdItem adItem = new AdItem();
											adItem.type = AdItem.TYPE_SELF_PLAY;
											adItem.Id = adDecision.imagePlacements.get(i).id;
											if(!TextUtils.isEmpty(adDecision.imagePlacements.get(i).url)){
												//URL优先
												adItem.fileUrl = adDecision.imagePlacements.get(i).url;
											}else{
												//URL为空时使用contentId
												adItem.fileUrl = adDecision.imagePlacements.get(i).contentId;
											}
											adItem.link = adDecision.imagePlacements.get(i).link;
											adItem.subtitleContent = adDecision.imagePlacements.get(i).subtitleContent;
											adItems.add(adItem);
										}
									}else{
										// In normal play, "multiple" mode gives one TYPE_GENERAL
										// item per image placement, carrying only its id. Any
										// other mode gives a single item keyed by the decision's
										// adId.
										if(!TextUtils.isEmpty(adDecision.playControlMode) && adDecision.playControlMode.contentEquals("multiple")){
											for(int i = 0; i< adDecision.imagePlacements.size(); i++){
												AdItem adItem = new AdItem();
												adItem.type = AdItem.TYPE_GENERAL;
												adItem.Id = adDecision.imagePlacements.get(i).id;
												adItems.add(adItem);
											}
										}else{
											AdItem adItem = new AdItem();
											adItem.Id = adDecision.adId;
											adItem.type = AdItem.TYPE_GENERAL;
											adItems.add(adItem);
										}									
									}	
								}
								else if(adDecision.type.equals("video") && adDecision.adPatchs.size() > 0){
									Log.info("adDecision type is videoType.");
									//视频广告:自播放时为每个广告位制造AdItem.
									if(isRequestSelfPlay){
										// relativeOffset "0" maps to front, "1" to behind and any
										// other value to middle. In self-play every placement of a
										// patch becomes its own item with the patch's type and
										// offset. For example, patches with offsets "0", "0.5" and
										// "1" and two placements each yield six items: two front,
										// two middle and two behind.
										for(int i=0;i< adDecision.adPatchs.size();i++){
											int type;
											if(adDecision.adPatchs.get(i).relativeOffset.equals("0")){
												type = AdItem.TYPE_FRONT_SPOTS;
											}else if(adDecision.adPatchs.get(i).relativeOffset.equals("1")){
												type = AdItem.TYPE_BEHIND_SPOTS;
											}else{
												type = AdItem.TYPE_MIDDLE_SPOTS;
											}
											for(int j =0;j<adDecision.adPatchs.get(i).listOfPlacement.size();j++){
												AdItem adItem = new AdItem();
												adItem.type = type;
												adItem.position = adDecision.adPatchs.get(i).relativeOffset;
												adItem.Id = adDecision.adPatchs.get(i).listOfPlacement.get(j).id;
												if(!TextUtils.isEmpty(adDecision.adPatchs.get(i).listOfPlacement.get(j).url)){
													//URL优先
													adItem.fileUrl = adDecision.adPatchs.get(i).listOfPlacement.get(j).url;
												}else{
													//URL为空时使用contentId
													adItem.fileUrl = adDecision.adPatchs.get(i).listOfPlacement.get(j).contentId;
												}
												adItem.link = adDecision.adPatchs.get(i).listOfPlacement.get(j).link;
												adItems.add(adItem);
											}
										}
									}else{
										// One item per patch, keyed by the id of the patch's first
										// placement, so each patch needs at least one placement.
										// getAdItemElement and setAdItemElement look patches up by
										// this same id.
										for(int i=0;i< adDecision.adPatchs.size();i++){
											AdItem adItem = new AdItem();
											if(adDecision.adPatchs.get(i).relativeOffset.equals("0")){
												adItem.type = AdItem.TYPE_FRONT_SPOTS;
											}else if(adDecision.adPatchs.get(i).relativeOffset.equals("1")){
												adItem.type = AdItem.TYPE_BEHIND_SPOTS;
											}else{
												adItem.type = AdItem.TYPE_MIDDLE_SPOTS;
											}
											adItem.position = adDecision.adPatchs.get(i).relativeOffset;
											adItem.Id = adDecision.adPatchs.get(i).listOfPlacement.get(0).id;
											//把不含"/"的URL用逗号拼接到fileUrl
											for(int j =0;j<adDecision.adPatchs.get(i).listOfPlacement.size();j++){
												// Placement URLs "a.ts", "x/b.ts" and "c.ts" give
												// fileUrl "a.ts,c.ts". When no URL qualifies,
												// fileUrl is left unset and is not logged.
												if(!TextUtils.isEmpty(adDecision.adPatchs.get(i).listOfPlacement.get(j).url) && !adDecision.adPatchs.get(i).listOfPlacement.get(j).url.contains("/")){
													if(!TextUtils.isEmpty(adItem.fileUrl)){
														adItem.fileUrl += ","+adDecision.adPatchs.get(i).listOfPlacement.get(j).url;
													}else{
														adItem.fileUrl = new String(adDecision.adPatchs.get(i).listOfPlacement.get(j).url);
													}
												}
											}
											if(!TextUtils.isEmpty(adItem.fileUrl)){
												Log.info("adDecision video AdItem.fileUrl="+adItem.fileUrl);
											}
											adItems.add(adItem);	
										}
									}
								}	
								Log.info("adDecision response.");
								responseListener.onResponse(AdStrategy.this, adItems);
							}
						}
					}
				}
			}
			return false;
		}
		
	});
	
	/**
	 * Finds the image placement whose id equals adId and rewrites its monitor code. The ad id goes
	 * in field 0i, catalog_id in 1b and provider_asset_id in 1a, the last two only when present in
	 * reqParams. When the marker "0i__" sits past index 0, the text from the marker up to the next
	 * "__" is replaced: "A,0i__old__,B" with adId "77" becomes "A,0i77,B". Otherwise ",0i77" is
	 * appended, so a marker at index 0 counts as absent. Video placements are never searched.
	 */
	protected void galvizoOnExpose(String adId){
		String adExposeMessage = null;
		if (adDecision != null && adDecision.imagePlacements != null
				&& adDecision.imagePlacements.size() > 0
				&& !TextUtils.isEmpty(adId)) {
			for (ADPlacement adPlacement : adDecision.imagePlacements) {
				if (adPlacement != null && !TextUtils.isEmpty(adPlacement.id)
						&& adPlacement.id.contentEquals(adId)) {
					if (!TextUtils.isEmpty(adPlacement.galvizo_monitor_code)) {
						adExposeMessage = adPlacement.galvizo_monitor_code;
						if (!TextUtils.isEmpty(adId)) {
							// The marker's presence is tested on the original code, but the splice
							// positions are found again on the message, because earlier rewrites
							// shift them.
							int adIndex = adPlacement.galvizo_monitor_code.indexOf("0i__");
							if (adIndex > 0 ){
								String tmp = adExposeMessage.substring(adExposeMessage.indexOf("0i__") + 4);
								adExposeMessage = adExposeMessage.substring(0 ,
										adExposeMessage.indexOf("0i__") + 2) +  adId + tmp.substring(tmp.indexOf("__") + 2);
							} else {
								adExposeMessage = adExposeMessage + "," + "0i" + adId;
							}
						}
						if (reqParams != null && reqParams.has(GALVIZO_PARAM_CATALOG_ID)
								&& !reqParams.isNull(GALVIZO_PARAM_CATALOG_ID)) {
							int catalogIndex;
							catalogIndex = adPlacement.galvizo_monitor_code.indexOf("1b__");
							if (catalogIndex > 0 ) {
								String tmp = adExposeMessage.substring(adExposeMessage.indexOf("1b__") + 4);
								adExposeMessage = adExposeMessage.substring(0 ,
										adExposeMessage.indexOf("1b__") + 2) + JSONUtils.getString(reqParams, GALVIZO_PARAM_CATALOG_ID) + tmp.substring(tmp.indexOf("__") + 2);
							} else {
								adExposeMessage = adExposeMessage + "," + "1b" + JSONUtils.getString(reqParams, GALVIZO_PARAM_CATALOG_ID);
							}
						}
						if (reqParams != null && reqParams.has(GALVIZO_PARAM_PROVIDER_ASSET_ID)
								&& !reqParams.isNull(GALVIZO_PARAM_PROVIDER_ASSET_ID)) {
							int assetIdIndex;
							assetIdIndex = adPlacement.galvizo_monitor_code.indexOf("1a__");
							if (assetIdIndex > 0 ) {
								String tmp = adExposeMessage.substring(adExposeMessage.indexOf("1a__") + 4);
								adExposeMessage = adExposeMessage.substring(0 ,
										adExposeMessage.indexOf("1a__") + 2) + JSONUtils.getString(reqParams, GALVIZO_PARAM_PROVIDER_ASSET_ID) + tmp.substring(tmp.indexOf("__") + 2);
							} else {
								adExposeMessage = adExposeMessage + "," + "1a" + JSONUtils.getString(reqParams, GALVIZO_PARAM_PROVIDER_ASSET_ID);	
							}
						}
					}
					break;
				}
			}
		}

		// The message is sent only when the SDK has been initialised and the network path is
		// active; in every other case nothing is emitted.
		if (!TextUtils.isEmpty(adExposeMessage)) {
			if (initGalvizo && !getIsCableConnect()) {
				Log.info("GalvizoSdk.onExpose:" + adExposeMessage);
				GalvizoSdk.onExpose(adExposeMessage);
			}
		}
	}
	
	/**
	 * Does nothing on the local path. It also does nothing unless placement_time and a non-empty
	 * spots array are present and every spot has a non-null ad_id. The caller's object itself is
	 * modified: adp_id and the listed reqParams keys are copied into it, an exposure is emitted
	 * for each spot, and the object is then POSTed on a new thread.
	 */
	public void placementReport(JSONObject placementReportParams){
		Log.info("AdStrategy.placementReport(rptParams="+(placementReportParams!=null? placementReportParams.toString():"null")+")");
		if(getIsCableConnect()) return;
		if(placementReportParams != null && placementReportParams.has("placement_time") && !placementReportParams.isNull("placement_time") &&
			placementReportParams.has("spots") && !placementReportParams.isNull("spots")){
			try {
				JSONArray array = placementReportParams.getJSONArray("spots");
				if(array!=null && array.length() > 0){
					boolean isAdIds = true;
					for(int i = 0; i< array.length();i++){
						// A single spot without ad_id cancels the whole report, including the
						// exposures for the other spots.
						if (array.isNull(i) || !array.getJSONObject(i).has("ad_id") || array.getJSONObject(i).isNull("ad_id")) {
							isAdIds = false; 
							break;
						}
					}
					if(isAdIds){
						placementReportParams.put("adp_id", adBannerId);
						if(reqParams.has("user_id") && !reqParams.isNull("user_id")){
							placementReportParams.put("user_id", reqParams.getString("user_id"));
						}
						if(reqParams.has("device_id") && !reqParams.isNull("device_id")){
							placementReportParams.put("device_id", reqParams.getString("device_id"));
						}
						if(reqParams.has("device_type") && !reqParams.isNull("device_type")){
							placementReportParams.put("device_type", reqParams.getString("device_type"));
						}
						if(reqParams.has("ip") && !reqParams.isNull("ip")){
							placementReportParams.put("ip", reqParams.getString("ip"));
						}
						if(reqParams.has("channel_id") && !reqParams.isNull("channel_id")){
							placementReportParams.put("channel_id", reqParams.getString("channel_id"));
						}
						if(reqParams.has("provider_id") && !reqParams.isNull("provider_id")){
							placementReportParams.put("provider_id", reqParams.getString("provider_id"));
						}
						if(reqParams.has(GALVIZO_PARAM_PROVIDER_ASSET_ID) && !reqParams.isNull(GALVIZO_PARAM_PROVIDER_ASSET_ID)){
							placementReportParams.put(GALVIZO_PARAM_PROVIDER_ASSET_ID, reqParams.getString(GALVIZO_PARAM_PROVIDER_ASSET_ID));
						}
						if(reqParams.has("application_id") && !reqParams.isNull("application_id")){
							placementReportParams.put("application_id", reqParams.getString("application_id"));
						}
						if(reqParams.has("application_path") && !reqParams.isNull("application_path")){
							placementReportParams.put("application_path", reqParams.getString("application_path"));
						}
						if(placementReportParams.has("spots") && !placementReportParams.isNull("spots")){
							JSONArray reqSpotsArray = placementReportParams.getJSONArray("spots");
							if (reqSpotsArray.length() > 0) {
								for (int i = 0; i < reqSpotsArray.length(); i++) {
									JSONObject spot = reqSpotsArray.getJSONObject(i);
									if (spot != null && spot.has("ad_id")
											&& !spot.isNull("ad_id")) {
										String adId = JSONUtils.getString(spot, "ad_id");
										// GalviZo exposure is recorded per spot before the report
										// is sent. It is skipped when the ad id matches no image
										// placement or has no monitor code.
										galvizoOnExpose(adId);
									}
								}
							}
						}
						// The request runs on its own thread, so the caller is not blocked by
						// network I/O. The ADRequest is built when the thread runs, so it uses the
						// static addresses in force at that moment.
						class reportThread extends Thread{
							JSONObject putData = null;
							reportThread(JSONObject data){
								putData = data;
							}
							@Override
							public void run(){
								xhr.requestToServer(new ADRequest(aquaPassAddress, adItemAddress, deviceModel).getRequestParameter("POST", "placement", null, putData, null, false));
								Log.info("AdStrategy.placementReport send request.");
							}
						}
						new reportThread(placementReportParams).start();
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			
		}
	}
	
	/**
	 * Returns null, never an empty array, in each of these cases: no decision has ended with 200,
	 * the decision is not video, no patch's first placement id equals positionId, or no placement
	 * in that patch has a contentId. Otherwise it returns one element per placement that has a
	 * contentId, in placement order, with only contentId filled.
	 */
	public AdItemElement[] getAdItemElement(String positionId){
		Log.info("AdStrategy.getAdItemElement("+positionId+")");
		AdItemElement[] adItemElements = null;
		ArrayList<AdItemElement> fileItems = null;
		if(adDecision != null && !TextUtils.isEmpty(positionId)){
			synchronized (adDecision) {
				if(adDecision != null && adDecision.requestEnd && adDecision.responseCode == 200){
					if(adDecision.type.equals("video") && adDecision.adPatchs.size() > 0){
						for(int i=0;i< adDecision.adPatchs.size();i++){
							// Only the first patch whose first placement matches is used, and then
							// the loop stops.
							if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(positionId)){
								fileItems = new ArrayList<AdItemElement>();
								AdItemElement file;
								for(int j=0;j< adDecision.adPatchs.get(i).listOfPlacement.size();j++){
									if(!TextUtils.isEmpty(adDecision.adPatchs.get(i).listOfPlacement.get(j).contentId)){
										file = new AdItemElement();
										file.contentId = adDecision.adPatchs.get(i).listOfPlacement.get(j).contentId;
										fileItems.add(file);
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		if(fileItems!=null){
			if(fileItems.size() > 0){
				adItemElements = new AdItemElement[fileItems.size()];
				for(int i=0;i<fileItems.size();i++){
					adItemElements[i] = fileItems.get(i);
				}
				fileItems.clear();
			}
		}
		return adItemElements;
	}
	
	/**
	 * For the matching patch, each placement with a contentId takes the url of the first element
	 * that has the same contentId. Placements with no match keep their url. Returns true if at
	 * least one url was set, and in that case saves the changed decision when saving is enabled.
	 * elements must not be null, because its length is read before any check.
	 */
	public boolean setAdItemElement(String positionId, AdItemElement[] elements){
		Log.info("AdStrategy.setAdItemElement("+positionId+")");
		boolean isSetOk = false;
		if(adDecision != null && !TextUtils.isEmpty(positionId) && elements.length > 0){
			synchronized (adDecision) {
				if(adDecision != null && adDecision.requestEnd && adDecision.responseCode == 200){
					if(adDecision.type.equals("video") && adDecision.adPatchs.size() > 0){
						for(int i=0;i< adDecision.adPatchs.size();i++){
							if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(positionId)){
								for(int j=0;j< adDecision.adPatchs.get(i).listOfPlacement.size();j++){
									if(!TextUtils.isEmpty(adDecision.adPatchs.get(i).listOfPlacement.get(j).contentId)){
										for(int k=0; k < elements.length; k++){
											if(elements[k] != null && !TextUtils.isEmpty(elements[k].contentId) && 
													adDecision.adPatchs.get(i).listOfPlacement.get(j).contentId.equals(elements[k].contentId)){
												adDecision.adPatchs.get(i).listOfPlacement.get(j).url = elements[k].url;
												isSetOk = true;
												break;
											}
										}
									}
								}
								break;
							}
						}
					}
				}
			}
			if(isSetOk && isSavePlacements){
				DatabaseHelper.addAdDecision(adDecision);
			}
		}
		return isSetOk;
	}
	
	/**
	 * @return adBannerId
	 */
	public String getAdBannerId(){
		// new String requires a non-null banner id, and the caller gets its own String instance.
		return new String(adBannerId);
	}
	
	/**
	 * This getter and the two after it return 0 until the current decision has ended with code
	 * 200, and they read its fields without taking the decision's lock.
	 */
	public int getAdBannerStayTime(){
		int stayTime = 0;
		if( adDecision != null && adDecision.requestEnd && adDecision.responseCode == 200 ){
			stayTime = adDecision.totalduration;
		}
		return stayTime;
	}
	
	public int getAdBannerWidth(){
		int width = 0;
		if( adDecision != null && adDecision.requestEnd && adDecision.responseCode == 200 ){
			width = adDecision.adWidth;
		}
		return width;
	}
	
	public int getAdBannerHeight(){
		int height = 0;
		if( adDecision != null && adDecision.requestEnd && adDecision.responseCode == 200 ){
			height = adDecision.adHeight;
		}
		return height;
	}
	
	/**
	 * Once adDecision is null, a message that arrives late from the stopped decision fails the
	 * handler's first check and is dropped.
	 */
	public void stopRequest(){
		Log.info("AdStrategy.stopRequest()");
		if(adDecision != null){
			synchronized (adDecision) {
				adDecision.stop();
				adDecision = null;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		Log.info("AdStrategy.finalize()");
		// The decision is stopped the same way as in stopRequest before the instance count is
		// lowered.
		if(adDecision != null){
			synchronized (adDecision) {
				adDecision.stop();
				adDecision = null;
			}
		}
		// Instances are counted in the constructor and uncounted here. When the last one is gone the
		// GalviZo SDK is terminated, so a later network request initialises it again.
		synchronized (adStrategys) {
			instanceCount--;
			if (instanceCount == 0) {
				if (initGalvizo) {
					GalvizoSdk.terminateSDK();
					initGalvizo = false;
				}
			}
		}
		// Called last, so the superclass finalizer runs only after the count and the SDK state
		// have been updated.
		super.finalize();
	}
}
