/*
 * Loads one voice-test container and the list of subjects under it. The constructor fetches the
 * container from the voice-test config path on the shared aqua pool. On success, if parentURI and
 * objectName are set, it builds a VoiceTestSubjectList for that location and starts it with no
 * handlers. The outcome goes to the constructor's handler either way. evaluationParams comes from
 * metadata, or else from the user config data, and is passed to each subject list created here.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.UnionLoginDefaultValue;
import com.syterix.unionlogin.aqua.ConfigData;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTest extends aquaObject {
	private static Logger Log = Logger.getLogger(VoiceTest.class);

	public static final String META_EVALUATIONPARAMS = "evaluationParams";

	/**
	 * Registered through setNeedMetadatas in the constructor; evaluationParams is the only entry.
	 */
	public static String[] needFields = new String[] {META_EVALUATIONPARAMS };

	UnionLogin unionLogin = null;
	public String evaluationParams = null;

	public String voiceTestName = null;
	public VoiceTestSubjectList voiceTestSubjectList = null;

	public VoiceTest(UnionLogin unionLogin, aqua Aqua, String voiceTestName, Handler h) {
		super(Aqua);
		this.unionLogin = unionLogin;
		this.voiceTestName = voiceTestName;
		this.objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		aqua.fixedThreadPool.execute(new MyRunnable(h) {

			@Override
			public void run() {
				// The path is the configured prefix, then the test name, then a slash; a name
				// "unit1" gives prefix + "unit1/".
				XHResult result = get(UnionLoginDefaultValue.voiceTestConfigPath + VoiceTest.this.voiceTestName + "/", true);
				if (result.isSuccess()) {
					// Both parts are needed because the list's parent URI is their concatenation.
					if (!TextUtils.isEmpty(parentURI) && !TextUtils.isEmpty(objectName)) {
						voiceTestSubjectList = new VoiceTestSubjectList(unionLogin, mAqua, parentURI + objectName, evaluationParams);
						// Null handlers: this only preloads the list, and callers receive it later
						// through updateVoiceTestSubjectList.
						voiceTestSubjectList.update(null, null);
					}
				}
				wHandler.sendMessage(result.toMessage());
			}
		});

	}

	/**
	 * 开始更新 VoiceTestSubjectList 对象
	 * 
	 * @param h
	 *            获取列表后将调用该 handler sendMessage，其中的obj就是对应的题目列表
	 * @param myscoreHandler
	 *            每个题目的分数获取完成后将调用该 handler
	 */
	public void updateVoiceTestSubjectList(Handler h, Handler myscoreHandler) {
		// Creates the list only when the constructor's fetch has not already done so, so an
		// existing list and its loaded subjects are reused.
		if (!TextUtils.isEmpty(parentURI) && !TextUtils.isEmpty(objectName) && voiceTestSubjectList == null) {
			voiceTestSubjectList = new VoiceTestSubjectList(unionLogin, mAqua, parentURI + objectName, evaluationParams);
		}
		if (voiceTestSubjectList != null) {
			voiceTestSubjectList.update(h, myscoreHandler);
		}
	}

	public JSONObject toJSONObject() {
		JSONObject obj = super.toJSONObject();
		if (obj != null) {
			try {
				if (obj.has("metadata")) {
					JSONObject metadata = obj.getJSONObject("metadata");
					// A null value is left out, so the key is absent rather than null; the nested
					// metadata object is changed in place inside obj.
					if (evaluationParams != null) {
						metadata.put(META_EVALUATIONPARAMS, evaluationParams);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return obj;
	}

	public boolean setByJSONObject(JSONObject json) {
		boolean result = super.setByJSONObject(json);
		if (result) {
			if (metadata != null) {
				if (metadata.has(META_EVALUATIONPARAMS) && !metadata.isNull(META_EVALUATIONPARAMS)) {
					evaluationParams = JSONUtils.getString(metadata, META_EVALUATIONPARAMS);
				}
			}
		}
		// This fallback also runs when super.setByJSONObject fails, and it does not change the
		// returned result.
		if(TextUtils.isEmpty(evaluationParams)){
			ConfigData configData = unionLogin.getIecsUserConfigData();
			if(configData != null){
				evaluationParams = configData.evaluationParams;						
			}
		}
		return result;
	}
}
