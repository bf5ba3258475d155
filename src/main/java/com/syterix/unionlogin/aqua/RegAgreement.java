/*
 * Tracks which version of the registration agreement a user has accepted; this agreement's own
 * version is the inherited objectName. compareVersion orders two "V"-prefixed version strings. The
 * other methods run on aqua's shared thread pool and read the user's stored agreement_version.
 * When this agreement's version is the same or newer, they write that version and the current time
 * into the user's metadata.
 */
package com.syterix.unionlogin.aqua;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.UnionLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class RegAgreement extends aquaObject
{
	private static Logger Log = Logger.getLogger(RegAgreement.class);
	public static final String TYPE_WITENGLISH = "RegAgreementWitEnglish";

	/**
	 * Compares two "V"-prefixed versions; positive when version2 is newer, negative when version1 is newer.
	 */
	public static int compareVersion(String version1, String version2)
	{
		// Cases: only version2 has a V gives 1, only version1 has one gives -1, and neither gives
		// 0. When both have one, the text after the last V is split on dots and compared part by
		// part as integers. The first difference returns version2's part minus version1's, so
		// "V1.2" against "V1.10" returns 8. A non-numeric part makes parseInt throw out of this
		// method.
		int result = -1;
		if ((TextUtils.isEmpty(version1) || !version1.contains("V")) && !TextUtils.isEmpty(version2)
				&& version2.contains("V"))
		{
			return 1;
		}
		else
		{
			if (!TextUtils.isEmpty(version2) && version2.contains("V") || TextUtils.isEmpty(version1)
					|| !version1.contains("V"))
			{
				if (!TextUtils.isEmpty(version2) && version2.contains("V") || !TextUtils.isEmpty(version1)
						&& version1.contains("V"))
				{
					String tempVersion1 = version1.substring(version1.lastIndexOf("V") + 1);
					String tempVersion2 = version2.substring(version2.lastIndexOf("V") + 1);
					if (!tempVersion1.contentEquals(tempVersion2))
					{
						String[] v1 = tempVersion1.split("[.]");
						String[] v2 = tempVersion2.split("[.]");
						int minlen = v1.length > v2.length ? v2.length : v1.length;
						int diff = 0;
						for (int i = 0; i < minlen; i++)
						{
							diff = Integer.parseInt(v1[i]);
							diff = Integer.parseInt(v2[i]) - diff;
							if (diff != 0)
							{
								break;
							}
						}
						// When all shared parts are equal, the longer version wins only if its
						// last part is above zero: "V1.2.1" against "V1.2" gives -1, while
						// "V1.2.0" against "V1.2" gives 0.
						if (diff == 0)
						{
							if (v1.length > v2.length)
							{
								if (Integer.parseInt(v1[v1.length - 1]) > 0)
								{
									return result;
								}
							}
							else if (v1.length < v2.length)
							{
								if (Integer.parseInt(v2[v2.length - 1]) > 0)
								{
									return 1;
								}
							}
						}
						return diff;
					}
					else
					{
						return 0;
					}
				}
				result = 0;
			}

			return result;
		}
	}

	public UnionLogin mUnionLogin = null;

	public RegAgreement(UnionLogin unionlogin, aqua iecsAqua, JSONObject _parent)
	{
		super(iecsAqua, _parent);
		mUnionLogin = unionlogin;
	}

	/**
	 * Reloads the current user on a pool thread and sends wHandler one message built from the
	 * request result, with the version in obj only on success. With no user, the message comes
	 * from an empty XHResult.
	 */
	public void getUserRegisterAgreementVersion(final Handler wHandler)
	{
		aqua.fixedThreadPool.execute(new MyRunnable(wHandler)
		{
			@Override
			public void run()
			{
				XHResult requestResult = new XHResult();
				AppUser user = mUnionLogin.getIecsAquaUser();
				if (user != null)
				{
					requestResult = user.get(null, true);
				}
				Message result_msg = requestResult.toMessage();
				if (requestResult.isSuccess() && user != null)
				{
					result_msg.obj = user.agreement_version;
				}
				wHandler.sendMessage(result_msg);
			}
		});
	}

	public void registerAgreement(String registerObjectStr)
	{
		aqua.fixedThreadPool.execute(new MyRunnable(registerObjectStr)
		{
			@Override
			public void run()
			{
				// The JSON string handed to MyRunnable is read back as obj and turned into a user
				// with the client from getUnLoginIecsAqua.
				AppUser user = new AppUser(mUnionLogin.getUnLoginIecsAqua(), (String) obj, true);

				boolean needModify = false;

				// The write happens for an empty stored version, or for one that is not newer than
				// objectName, which is when compareVersion returns 0 or more.
				if (TextUtils.isEmpty(user.agreement_version)
						|| compareVersion(user.agreement_version, objectName) >= 0)
				{
					needModify = true;
				}
				if (needModify)
				{
					JSONObject metadata = new JSONObject();
					try
					{
						metadata.put("user_agreement_version", objectName);
						metadata.put("user_agreement_time", aqua.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
					}
					catch (JSONException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					// Unlike the no-argument overload, the new metadata is passed without a
					// surrounding "metadata" key.
					user.modifyCDMIMetadata(metadata, true);
				}
			}
		});
	}

	public void registerAgreement()
	{
		aqua.fixedThreadPool.execute(new MyRunnable()
		{
			@Override
			public void run()
			{
				AppUser user = mUnionLogin.getIecsAquaUser();
				boolean needModify = false;
				if (user != null)
				{
					// The user is reloaded first so the comparison uses the server's current
					// agreement_version; the result of that request is not checked. An empty
					// stored version compared with a V-named objectName gives 1, so it is still
					// written.
					user.get(null, true);
					if (compareVersion(user.agreement_version, objectName) >= 0)
					{
						needModify = true;
					}
				}
				if (needModify)
				{
					JSONObject json = new JSONObject();
					JSONObject metadata = new JSONObject();
					try
					{
						json.put("metadata", metadata);
						metadata.put("user_agreement_version", objectName);
						metadata.put("user_agreement_time", aqua.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis()));
					}
					catch (JSONException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					user.modifyCDMIMetadata(json, true);
				}
			}
		});
	}
}
