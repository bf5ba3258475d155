/*
 * Obtains a short-lived QR code for a scene by chaining two calls. It first requests a temporary
 * user id through UserTempID, then PUTs that id with the scene tag and an expiry to the wedo scene
 * endpoint, and stores the returned image url, url and expiry. get(boolean) does the work and
 * returns the XHResult; get(Handler) runs it on the AquaPaas pool and posts the result. The public
 * fields change only on a successful response, so they keep older values after a failure.
 */
package com.syterix.mylibaquapaas.wedo;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.UserTempID;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortActingQRCode
{
	private static final Logger Log = Logger.getLogger(ShortActingQRCode.class);
	private static final String ATTR_IMG_URL = "img_url";
	private static final String ATTR_URL = "url";
	private static final String ATTR_EXPIRE_SECONDS = "expire_seconds";

	public String img_url = null;
	public String url = null;
	/**
	 * Seconds as reported back by the server, not the value sent.
	 */
	public int expire_seconds = 0;
	private User mUser = null;
	private String weid = null;
	private String scene_tag = null;
	private UserTempID userTempID = null;

	public static final String SCENE_TAG_BINDING_WEIXIN = "binding_weixin";
	public static final String SCENE_TAG_BINDING_STB = "binding_STB_direct";
	public static final String SCENE_TAG_BIND_OPENID_TO_STB = "bind_openid_to_stb";

	public ShortActingQRCode(User aUser, String weid, String scene_tag)
	{
		mUser = aUser;
		userTempID = new UserTempID(mUser);
		this.weid = weid;
		this.scene_tag = scene_tag;
	}

	public XHResult get(boolean isSyn)
	{
		XHResult xhResult = new XHResult(false);
		if(null != mUser)
		{
			if(mUser.getIsLogin())
			{
				// The temp-id call's XHResult is reused, so its response details reach the caller
				// when the later steps fail.
				xhResult = userTempID.get(isSyn);
				if(xhResult.isSuccess())
				{
					// Reset here so that only a parsed QR response marks success.
					xhResult.setIsSuccess(false);
					if(!TextUtils.isEmpty(userTempID.id))
					{
						if(userTempID.life_time_in_second > 0)
						{
							JSONObject param_json = null;
							try
							{
								param_json = new JSONObject();
								// Requests 10 seconds less than the temp id lives. For example, a
								// 300 s id gives 290 s, so the QR code lapses before the id it
								// carries.
								param_json.put("expire_seconds", (userTempID.life_time_in_second - 10));
								param_json.put("scene_tag", scene_tag);
								xhr.xhrResponse xhrr = mUser.getXhrResponse("PUT", "/wedo/rest/" + weid + "/scene/temp/" + userTempID.id, param_json, null, null, isSyn);
								xhResult.setResponse(xhrr);
								if(xhResult.isResponseSuccess())
								{
									if(!TextUtils.isEmpty(xhrr.result))
									{
										JSONObject tmp = new JSONObject(xhrr.result);
										// An absent or JSON-null key leaves that field's previous
										// value.
										if(tmp.has(ATTR_IMG_URL) && !tmp.isNull(ATTR_IMG_URL))
										{
											img_url = tmp.getString(ATTR_IMG_URL);
										}
										if(tmp.has(ATTR_URL) && !tmp.isNull(ATTR_URL))
										{
											url = tmp.getString(ATTR_URL);
										}
										if(tmp.has(ATTR_EXPIRE_SECONDS) && !tmp.isNull(ATTR_EXPIRE_SECONDS))
										{
											expire_seconds = tmp.getInt(ATTR_EXPIRE_SECONDS);
										}
										xhResult.setIsSuccess(true);
									}
								}
							}
							catch(JSONException e)
							{
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
				}
			}
		}
		return xhResult;
	}

	public void get(Handler mHandler)
	{
		// When the user is missing or logged out, or weid or scene_tag is null, no task runs and
		// the handler gets no message.
		if(null != mUser)
			if(mUser.getIsLogin())
				if(null != weid && null != scene_tag)
				{
					AquaPaas.fixedThreadPool.execute(new MyRunnable(mHandler)
					{

						@Override
						public void run()
						{
							wHandler.sendMessage(ShortActingQRCode.this.get(true).toMessage());
						}
					});
				}
	}
}
