/*
 * Wraps one domain URI and reads that domain's metadata from the server. The constructor fixes the
 * URI and the aqua client that builds requests. get sends a GET for the domain's metadata, either
 * on the calling thread or through an XHRequest, and stores two organization codes from the reply
 * in public fields that callers read after it returns. getDomainName reduces a URI to its last
 * path segment.
 */
package com.syterix.unionlogin.aqua;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class AquaDomain
{
	private static Logger Log = Logger.getLogger(AquaDomain.class);

	public final String iecsDomainUri;
	public final aqua mAqua;
	public String topOrganizationCode = null;
	public String userRegionCode = null;

	/**
	 * Rejects a null or empty URI up front, so the other methods can assume iecsDomainUri has
	 * text; _aqua is stored without a check.
	 */
	public AquaDomain(aqua _aqua, String _iecsDomainUri) throws Exception
	{
		if (TextUtils.isEmpty(_iecsDomainUri))
		{
			throw new Exception("Some parameters are wrong.");
		}
		mAqua = _aqua;
		iecsDomainUri = _iecsDomainUri;
	}

	/**
	 * Returns the last path segment of the domain URI, ignoring a trailing slash.
	 */
	public static String getDomainName(String domainUri)
	{
		// Null or empty input comes back as it was. Example: "/cdmi/domains/school/" first loses
		// the trailing slash, then everything up to the last slash, giving "school"; a value with
		// no slash is returned unchanged.
		String domainName = domainUri;
		if (!TextUtils.isEmpty(domainName))
		{
			if (domainName.endsWith("/"))
			{
				domainName = domainName.substring(0, domainName.length() - 1);
			}
			if (domainName.contains("/"))
			{
				domainName = domainName.substring(domainName.lastIndexOf("/") + 1);
			}
		}
		return domainName;
	}

	public String getDomainName()
	{
		return getDomainName(iecsDomainUri);
	}

	public XHResult get(boolean isSync)
	{
		XHResult result = null;
		xhr.xhrParameter mXhrParameter = null;
		xhr.xhrResponse mXhrResponse = null;
		XHRequest mXhrRequest = null;
		JSONObject meta = null;
		// Both codes are cleared first, so a failed request or a reply without those keys leaves
		// them null rather than holding values from an earlier call.
		topOrganizationCode = null;
		userRegionCode = null;
		result = new XHResult(false);
		mXhrParameter = mAqua.getRequestParameter("GET", iecsDomainUri, "metadata;", null,
				"application/cdmi-domain", false);
		if (isSync)
		{
			mXhrResponse = xhr.requestToServer(mXhrParameter);
		}
		else
		{
			mXhrRequest = new XHRequest(mXhrParameter);
			mXhrRequest.start();
			mXhrResponse = mXhrRequest.response;
		}
		result.setResponse(mXhrResponse);
		if (result.isResponseSuccess())
		{
			if (!TextUtils.isEmpty(mXhrResponse.result))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(mXhrResponse.result);
					if (jsonObject.has("metadata"))
					{
						meta = jsonObject.getJSONObject("metadata");
						if (meta != null)
						{
							if (meta.has("tif_org_code"))
							{
								topOrganizationCode = meta.getString("tif_org_code");
							}
						}
						if (meta != null)
						{
							if (meta.has("tif_org_region"))
							{
								userRegionCode = meta.getString("tif_org_region");
							}
						}
					}
					// Success needs the response check to pass, a non-empty body and JSON that
					// parses. A body with no metadata object still counts as success with both
					// codes null, while a parse error leaves isSuccess false.
					result.setIsSuccess(true);
				}
				catch (JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}
}
