/*
 * Models a company as an aqua object with five metadata keys: name, address, phone, type and
 * status. Building from JSON parses the base fields, then copies each present, non-null key into
 * the public fields and derives initial and full pinyin forms of the name. toJSONObject writes the
 * fields back into the metadata object produced by the superclass. needFields lists the keys that
 * queries and the superclass are asked to carry.
 */
package com.syterix.mydataorganization;

import android.annotation.SuppressLint;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibpinyin.Pinyin4j;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Company extends aquaObject {
	private static Logger Log = Logger.getLogger(Company.class);
	public static final int TYPE_FEN_GONG_SI = 0;
	public static final int TYPE_ZONG_GONG_SI = 1;
	public static final int STATE_INACTIVE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final String META_COMPANY_NAME = "company_name";
	public static final String META_COMPANY_ADDRESS = "company_addr";
	public static final String META_COMPANY_PHONE = "company_phone";
	public static final String META_COMPANY_TYPE = "company_type";
	public static final String META_COMPANY_STATUS = "company_status";
	
	public static final String[] needFields = {
		META_COMPANY_NAME,
		META_COMPANY_ADDRESS,
		META_COMPANY_PHONE,
		META_COMPANY_TYPE,
		META_COMPANY_STATUS
	};
	
	public String name = null;
	public String nameInitialPinyin = null;
	public String nameFullPinyin = null;
	public String address = null;
	public String phone = null;
	public int    type = 0;
	public int    status = 0;

	public Company(aqua _aqua) {
		super(_aqua);
		setNeedMetadatas(needFields);
		// Only this blank constructor sets the container type; the JSON constructor leaves
		// objectType to the superclass.
		objectType = "application/cdmi-container";
	}
	
	public Company(aqua _aqua, JSONObject obj) {
		super(_aqua, obj);
		setNeedMetadatas(needFields);
		setByJSONObject(obj);
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();

		if(ret != null){
			try {
				// Nothing is added when the superclass output has no metadata object.
				if(ret.has("metadata")){
					JSONObject meta = ret.getJSONObject("metadata");
					// Type and status are always written, as 0 (TYPE_FEN_GONG_SI and
					// STATE_INACTIVE) if never set; null strings are skipped, leaving whatever
					// metadata the superclass wrote under those keys.
					meta.put(META_COMPANY_TYPE, type);
					meta.put(META_COMPANY_STATUS, status);
					if(name != null){
						meta.put(META_COMPANY_NAME, name);
					}
					if(address != null){
						meta.put(META_COMPANY_ADDRESS, address);
					}
					if(phone != null){
						meta.put(META_COMPANY_PHONE, phone);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		
		// Fields are parsed only after the base parse succeeds, and the base result is returned
		// unchanged.
		if(ret){
			try {
				if(metadata != null){
					if(metadata.has(META_COMPANY_NAME) && !metadata.isNull(META_COMPANY_NAME)){
						name = metadata.getString(META_COMPANY_NAME);
						// Pinyin is recomputed only when a name is present; otherwise earlier
						// values stay.
						nameInitialPinyin = Pinyin4j.getPinyinEx(name, Pinyin4j.Mode.INITIAL);
						nameFullPinyin = Pinyin4j.getPinyinEx(name, Pinyin4j.Mode.FULL);
					}
					if(metadata.has(META_COMPANY_ADDRESS) && !metadata.isNull(META_COMPANY_ADDRESS)){
						address = metadata.getString(META_COMPANY_ADDRESS);
					}
					if(metadata.has(META_COMPANY_PHONE) && !metadata.isNull(META_COMPANY_PHONE)){
						phone = metadata.getString(META_COMPANY_PHONE);
					}
					// The length check keeps an empty string away from getInt; a value of 1 or "1"
					// both yield 1. A non-numeric value throws, which is logged and skips the keys
					// after it while the method still returns true.
					if(metadata.has(META_COMPANY_TYPE) && !metadata.isNull(META_COMPANY_TYPE) && (metadata.getString(META_COMPANY_TYPE).length() > 0)){
						type = metadata.getInt(META_COMPANY_TYPE);
					}
					if(metadata.has(META_COMPANY_STATUS) && !metadata.isNull(META_COMPANY_STATUS) && (metadata.getString(META_COMPANY_STATUS).length() > 0)){
						status = metadata.getInt(META_COMPANY_STATUS);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

}
