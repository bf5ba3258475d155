/*
 * Loads the voice test configuration container from the configured path and exposes three of its
 * metadata entries as public string fields: the test URL, the evaluation parameters and the
 * evaluation system name. The constructor asks only for these metadata keys and loads at once.
 * setByJSONObject copies the entries out of parsed metadata and toJSONObject writes them back, so
 * the fields and the metadata stay in step both ways.
 */
package com.syterix.unionlogin.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLoginDefaultValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语测相关配置操作类
 */
public class VoiceTestConfig extends aquaObject {
	private static Logger Log = Logger.getLogger(VoiceTestConfig.class);

	public static final String META_VOICETESTURL = "VoiceTestUrl";//语测的URL地址
	public static final String META_EVALUATIONPARAMS = "evaluationParams";//测试时的必要参数
	public static final String META_EVALUATIONSYSTEM = "evaluationSystem";//测评系统名称

	/**
	 * Passed to setNeedMetadatas so the fetch requests only these three keys; a new key needs a
	 * constant here and handling in both conversion methods.
	 */
	public static String[] needFields = {
		META_VOICETESTURL,
		META_EVALUATIONPARAMS,
		META_EVALUATIONSYSTEM
	};

	public String voiceTestUrl = null;
	public String evaluationParams = null;
	public String evaluationSystem = null;

	public VoiceTestConfig(aqua aqua, boolean refresh) {
		super(aqua);
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		get(UnionLoginDefaultValue.voiceTestConfigPath, refresh);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject result = super.toJSONObject();
		if (result != null) {
			try {
				// Fields are merged only into a metadata object that already exists; if the
				// superclass output has none, the fields are left out and no metadata object is
				// created.
				if (result.has("metadata")) {
					JSONObject metadata = result.getJSONObject("metadata");
					if (voiceTestUrl != null) {
						metadata.put(META_VOICETESTURL, voiceTestUrl);
					}
					if (evaluationParams != null) {
						metadata.put(META_EVALUATIONPARAMS, evaluationParams);
					}
					if (evaluationSystem != null) {
						metadata.put(META_EVALUATIONSYSTEM, evaluationSystem);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	@Override
	public boolean setByJSONObject(JSONObject data) {
		boolean result = super.setByJSONObject(data);
		if (result) {
			if (metadata != null) {
				// An absent or JSON-null key leaves the current field value untouched, so a later
				// partial response does not clear values read earlier.
				if (metadata.has(META_VOICETESTURL) && !metadata.isNull(META_VOICETESTURL)) {
					voiceTestUrl = JSONUtils.getString(metadata, META_VOICETESTURL);
				}
				if (metadata.has(META_EVALUATIONPARAMS) && !metadata.isNull(META_EVALUATIONPARAMS)) {
					evaluationParams = JSONUtils.getString(metadata, META_EVALUATIONPARAMS);
				}
				if (metadata.has(META_EVALUATIONSYSTEM) && !metadata.isNull(META_EVALUATIONSYSTEM)) {
					evaluationSystem = JSONUtils.getString(metadata, META_EVALUATIONSYSTEM);
				}
			}
		}
		return result;
	}
}
