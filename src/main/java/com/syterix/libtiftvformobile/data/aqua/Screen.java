/*
 * Holds one screen entry whose tip text, mobile icon file name and sort sequence are kept in the
 * object's metadata. The constructor registers those three metadata names and then parses the
 * given JSON. toJSONObject writes the values back into the metadata, and getIconURL turns the icon
 * name into a request URL.
 */
package com.syterix.libtiftvformobile.data.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen extends aquaObject {
	private static Logger Log = Logger.getLogger(Screen.class);

	public static final String META_SCREEN_TIP = "screen_tip";//屏幕提示语
	public static final String META_SCREEN_MOBILEICON = "screen_mobileicon";//移动端图标
	public static final String META_SCREEN_SEQUENCE = "screen_sequence";//排序

	/**
	 * These are the metadata names that this object and ScreenList request; ScreenList also sorts
	 * on the sequence field.
	 */
	public final static String[] needFields = { META_SCREEN_TIP,
			META_SCREEN_MOBILEICON, META_SCREEN_SEQUENCE };

	
	
	/**
	 * 屏幕提示语
	 */
	public String screenTip = null;
	/**
	 *移动端图标
	 */
	public String screenMobileicon = null;
	/**
	 *排序
	 */
	public int screenSequence = 0;


	public Screen(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setNeedMetadatas(needFields);

		setByJSONObject(obj);
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		if (ret) {
			if (obj != null) {
				if (obj.has("metadata")) {
					try {
						JSONObject meta = obj.getJSONObject("metadata");
						if (null != meta) {
							// All keys are read inside one try, so a JSONException on one key,
							// such as a non-integer sequence, leaves the later fields unread. An
							// absent key keeps the current value.
							if (meta.has(META_SCREEN_TIP)) {
								screenTip = meta.getString(META_SCREEN_TIP);
							}
							if (meta.has(META_SCREEN_MOBILEICON)) {
								screenMobileicon = meta.getString(META_SCREEN_MOBILEICON);
							}
							if (meta.has(META_SCREEN_SEQUENCE)) {
								screenSequence = meta.getInt(META_SCREEN_SEQUENCE);
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (null != ret) {
			try {
				JSONObject meta = new JSONObject();
				// The values are merged into any metadata the base already produced instead of
				// replacing it. screenSequence is always written, so an unset sequence comes out
				// as 0.
				if (ret.has("metadata")) {
					meta = ret.getJSONObject(("metadata"));
				}
				if (null != screenTip) {
					meta.put(META_SCREEN_TIP, screenTip);
				}
				if (null != screenMobileicon) {
					meta.put(META_SCREEN_MOBILEICON, screenMobileicon);
				}
				meta.put(META_SCREEN_SEQUENCE, screenSequence);
				ret.put("metadata", meta);
				
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}
	
	public String getIconURL(){
		String ret = null;
		if(screenMobileicon != null){
			// For a root folder "/s/" and icon "a.png" the path is "/s/images/a.png", which
			// formatRequestURI turns into a GET request URI; with no icon the method returns null.
			ret = mAqua.formatRequestURI("GET", TifDefaultValue.getScreenImagesRootFolderPath(mAqua)+"images/"+screenMobileicon);
			Log.info(ret);
		}
		return ret;
	}
}
