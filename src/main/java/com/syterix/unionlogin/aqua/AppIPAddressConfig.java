/*
 * Loads the app's network-specific endpoint settings for the logged-in user's organization. The
 * constructor builds a GET URL for the file `app.internet` or `app.intranet` under the
 * organization's config folder from `UnionLoginDefaultValue`. It sends the request through
 * `xhr.requestToServer`, waits for the reply, parses the JSON body and copies the values it finds
 * into the public fields. Any field whose value was not delivered stays null, so callers must
 * null-check each field before use.
 */
package com.syterix.unionlogin.aqua;

import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.UnionLoginDefaultValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppIPAddressConfig {
	private static Logger Log = Logger.getLogger(AquaData.class);

	public String network;
	public String wfesAdress;
	public String aquaPaaSIP;
	public String messageCenterEndpoint;
	public String mcuAddress;
	public String englishCornerAquaAddress;
	public String englishCornerDomainUri;
	public String otherAquaAddress;
	public String otherDomainUri;
	public String[] videoServerReplace = null;
	public String[] appDisableTimeQuantums = null;

	/**
	 * The request is made only if `_aqua` has a non-empty `mUser`, `_appUser` has an organization
	 * and `_network` is non-empty. If any of these fails, every field stays null, including
	 * `network`.
	 */
	public AppIPAddressConfig(aqua _aqua, AppUser _appUser, String _network) {
		if (_aqua != null && _aqua.mUser != null && !_aqua.mUser.isEmpty() && _appUser != null && !TextUtils.isEmpty(_appUser.organization) && !TextUtils.isEmpty(_network)) {
			network = _network;
			xhr.xhrParameter xp = new xhr.xhrParameter();
			xp.method = "GET";
			if (network.equals("internet")) {
				// The URL is the formatted config path with `app.` and the network name appended,
				// for example the config folder followed by `app.internet`.
				xp.url = _aqua.formatRequestURI("GET", UnionLoginDefaultValue.getConfigFilePath(_aqua, _appUser) + "app." + "internet");
			} else if (network.equals("intranet")) {
				xp.url = _aqua.formatRequestURI("GET", UnionLoginDefaultValue.getConfigFilePath(_aqua, _appUser) + "app." + "intranet");
			}
			xhr.xhrResponse xr = xhr.requestToServer(xp);
			// The body is parsed only for status 200 with a non-null result. Any other response
			// leaves every field null.
			if (xr != null && xr.code == 200) {
				if (xr.result != null) {
					try {
						JSONObject jsonObject = new JSONObject(xr.result);
						// Each key is copied only when it is present and not JSON null. A key that
						// is missing or null leaves its field null.
						if (jsonObject.has("wfesAdress") && !jsonObject.isNull("wfesAdress")) {
							wfesAdress = jsonObject.getString("wfesAdress");
						}
						if (jsonObject.has("aquaPaaSIP") && !jsonObject.isNull("aquaPaaSIP")) {
							aquaPaaSIP = jsonObject.getString("aquaPaaSIP");
						}
						if (jsonObject.has("messageCenterEndpoint") && !jsonObject.isNull("messageCenterEndpoint")) {
							messageCenterEndpoint = jsonObject.getString("messageCenterEndpoint");
						}
						if (jsonObject.has("mcuAddress") && !jsonObject.isNull("mcuAddress")) {
							mcuAddress = jsonObject.getString("mcuAddress");
						}
						if (jsonObject.has("englishCornerAquaAddress") && !jsonObject.isNull("englishCornerAquaAddress")) {
							englishCornerAquaAddress = jsonObject.getString("englishCornerAquaAddress");
						}
						if (jsonObject.has("englishCornerDomainUri") && !jsonObject.isNull("englishCornerDomainUri")) {
							englishCornerDomainUri = jsonObject.getString("englishCornerDomainUri");
						}
						if (jsonObject.has("otherAquaAddress") && !jsonObject.isNull("otherAquaAddress")) {
							otherAquaAddress = jsonObject.getString("otherAquaAddress");
						}
						if (jsonObject.has("otherDomainUri") && !jsonObject.isNull("otherDomainUri")) {
							otherDomainUri = jsonObject.getString("otherDomainUri");
						}
						if (jsonObject.has("videoServerReplace") && !jsonObject.isNull("videoServerReplace")) {
							JSONArray videoServerReplaceJSONArray = jsonObject.getJSONArray("videoServerReplace");
							// An empty JSON array leaves `videoServerReplace` null rather than
							// creating a zero-length array.
							if (videoServerReplaceJSONArray != null && videoServerReplaceJSONArray.length() > 0) {
								videoServerReplace = new String[videoServerReplaceJSONArray.length()];
								for (int i = 0; i < videoServerReplaceJSONArray.length(); i++) {
									videoServerReplace[i] = videoServerReplaceJSONArray.getString(i);
								}
							}
						}
						if (jsonObject.has("appDisableTimeQuantum") && !jsonObject.isNull("appDisableTimeQuantum")) {
							// This value is read as one comma-separated string, not as a JSON
							// array, and is then split. For example, "a,b" becomes {"a","b"}, and
							// "a,b," also becomes two entries because `String.split` drops
							// trailing empty strings.
							String appDisableTimeQuantumsJSONArray = jsonObject.getString("appDisableTimeQuantum");
							if (appDisableTimeQuantumsJSONArray != null && appDisableTimeQuantumsJSONArray.length() > 0) {
								appDisableTimeQuantums = appDisableTimeQuantumsJSONArray.split(",");
							}
						}
					} catch (JSONException e1) {
						ConfigureLog4J.printStackTrace(e1, Log);
					}
				}
			}
		}
	}

}
