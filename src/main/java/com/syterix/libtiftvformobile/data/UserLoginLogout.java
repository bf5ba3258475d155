/*
 * Signs a user in to two directory services and then to the live-class server on a background
 * thread, keeping the resulting identity, token and teacher flag in public static fields.
 * userLogin first runs AquaData.login, which also fills organizationCode and regionCode, then
 * AquaPasSData.login, then a blocking POST whose reply is parsed here. The outcome goes back
 * through the Message given to the runnable: the code treats what 0 as success, and sets what 1
 * with an optional "ErrorMessage" string in its Bundle on failure. On success it loads course
 * data, seeds the topic-work global data and starts a twenty-minute heartbeat timer, which
 * userLogout cancels after sending the logoff request.
 */
package com.syterix.libtiftvformobile.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aquapass.AquaPasSData;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginLogout {
	static Logger Log = Logger.getLogger(UserLoginLogout.class);
	/**
	 * userId, userName and token are filled only from a successful login reply; userLogout leaves
	 * them as they are.
	 */
	public static String userId = null;
	public static String userName = null;
	public static String token = null;
	/**
	 * Heartbeat timer, set after a successful login and set back to null by userLogout.
	 */
	static Timer mTimer = null;
	public static boolean isTeacher = false;
	public static boolean loginPass = false;
	/**
	 * organizationCode and regionCode are written by AquaData.login from the user's domain and
	 * checked below: no organization code, or a teacher without a region code, ends the login with
	 * an error.
	 */
	public static String organizationCode;
	public static String regionCode;

	/**
	 * Adds no separator between the tag and the function name, so a call with "userLogin" logs
	 * "com.syterix.tif.datauserLogin:...".
	 */
	public static void log(String functionName, String content) {
		Log.info("com.syterix.tif.data" + functionName + ":" + content);

	}

	/**
	 * Returns at once; the work runs on a MyThread started with the handler. An empty user id or
	 * domain starts no thread, so nothing is ever reported for that call; the password is not
	 * checked for emptiness.
	 */
	public static void userLogin(final String iecsUserid,
			final String iecsUserPwd, final String iecsDomain,
			final Handler handler) {
		log("userLogin", "[Enter]iecsUserid:" + iecsUserid + ";iecsDomain:"
				+ iecsDomain);
		if (!iecsUserid.isEmpty() && !iecsDomain.isEmpty()) {
			// AquaData.login below reads the organization code from the user's domain.
			MyThread thread = new MyThread(new MyThread.myRunable() {
				@Override
				public void run(Message msg) {

					// Reset on each attempt so a teacher flag from an earlier login does not carry
					// over.
					isTeacher = false;
					// With no user-domain client, the runnable leaves the message untouched.
					if (AquaData.mUserAqua != null) {
						// The && means the PasS login runs only after the Aqua login has
						// succeeded.
						if (AquaData.login(iecsUserid, iecsUserPwd)
								&& AquaPasSData.login(iecsUserid)) {
							xhr.xhrParameter reqParam = new xhr.xhrParameter();
							reqParam.url = RequestAddress.getHttpServer()
									+ "/rest/dojo/liveevent/user/user/teacherstudentlogin";
							reqParam.requestHeaders = RequestAddress
									.requestWFESHeaders();
							reqParam.method = "POST";
							// The response is read right after start(), so this request has to
							// finish before start() returns.
							reqParam.async = false;
							// Both timeouts are in milliseconds, ten seconds each.
							reqParam.connectTimeout = 10000;
							reqParam.readTimeout = 10000;
							JSONObject tmpJson = new JSONObject();
							try {
								tmpJson.put("@type", "loginModel");
								tmpJson.put("@accountName", iecsUserid);
								tmpJson.put("@domain", iecsDomain);
								try {
									// The hash is the Base64 of "userid_domain" in UTF-8, e.g.
									// user "ab" and domain "x.org" encode "ab_x.org"; NO_WRAP
									// keeps a line break out of the JSON value.
									tmpJson.put(
											"@hashValue",
											Base64.encodeToString((iecsUserid + "_"
													+ iecsDomain).getBytes("UTF-8"),
													Base64.NO_WRAP));
								} catch (UnsupportedEncodingException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							reqParam.putData = tmpJson;
							xhr.request req = new xhr.request(reqParam);
							req.start();
							// Only a 2xx status with a non-empty body counts as an answer to
							// parse; anything else goes to the error branch.
							if (req != null && req.response != null
									&& req.response.code >= 200
									&& req.response.code < 300
									&& req.response.result != null
									&& req.response.result.length() > 0) {
								try {
									JSONObject tmpObject = new JSONObject(
											req.response.result);
									if (tmpObject.has("items")) {
										JSONArray tmpArray = tmpObject
												.getJSONArray("items");
										// Exactly one item is accepted; zero or several items
										// store nothing and set no error.
										if (tmpArray.length() == 1) {
											JSONObject tmpItemObject = tmpArray
													.getJSONObject(0);
											if (tmpItemObject.has("@userID")) {
												userId = tmpItemObject
														.getString("@userID");
											}
											if (tmpItemObject.has("@userName")) {
												userName = tmpItemObject
														.getString("@userName");
											}
											if (tmpItemObject.has("@token")) {
												token = tmpItemObject
														.getString("@token");
											}
											if (tmpItemObject
													.has("UserInOrganizationList")) {
												JSONObject tmpObject1 = tmpItemObject
														.getJSONObject("UserInOrganizationList");
												if (tmpObject1
														.has("UserInOrganization")) {
													JSONArray tmpArray2 = tmpObject1
															.getJSONArray("UserInOrganization");
													if (tmpArray2.length() > 0) {
														// Stops at the first membership for the domain's
														// organization; memberships for other organizations
														// are ignored.
														for (int i = 0; i < tmpArray2
																.length(); i++) {
															JSONObject userInOrganizationExt = tmpArray2
																	.getJSONObject(i);
															if (userInOrganizationExt
																	.has("@organizationCode")
																	&& userInOrganizationExt
																			.has("@userType")) {
																String _organizationCode = userInOrganizationExt
																		.getString("@organizationCode");
																if (_organizationCode != null
																		&& _organizationCode
																				.equals(organizationCode)) {
																	// userType is a binary string; bit 2 marks a teacher
																	int userType = Integer
																			.parseInt(
																					userInOrganizationExt
																							.getString("@userType"),
																					2);
																	// The type string is read in base 2: "110" gives 6
																	// and 6 & 2 == 2, a teacher; "101" gives 5 and 5 & 2
																	// == 0, not a teacher.
																	if ((userType & 2) == 2) {
																		UserLoginLogout.isTeacher = true;
																	}
																	break;
																}
															}
														}
													}
													// This check runs only when the reply carries a
													// UserInOrganization array; on failure the server
													// session just opened is logged off before the error
													// is reported.
													if (organizationCode == null
															|| (isTeacher && regionCode == null)) {
														userLogout();
														msg.what = 1;
														Bundle b = new Bundle();
														b.putString(
																"ErrorMessage",
																"getuserinorganization is failed!");
														msg.setData(b);
													}
												}
											}
											// Post-login setup runs only if no step above marked
											// the message as failed.
											if (msg.what == 0) {
												GlobalData.getCourseHourList(null);
												com.syterix.mydatatopicwork.GlobalData.setData(
														AquaData.mAppUser,
														AquaPasSData.pasSUser, null,
														null, null);
												// The first heartbeat fires after 1200000 ms, twenty
												// minutes, and then every twenty minutes until
												// userLogout cancels the timer.
												mTimer = new Timer();
												mTimer.schedule(new TimerTask() {
													@Override
													public void run() {
														Log.info("heartbeat!");
														xhr.xhrParameter xhrParam = new xhr.xhrParameter();
														xhrParam.url = RequestAddress
																.getHttpServer()
																+ "/rest/general/liveevent/user/heartbeat";
														xhrParam.requestHeaders = RequestAddress
																.requestWFESHeaders();
														xhrParam.method = "GET";
														// Sent asynchronously; its response is not looked
														// at.
														xhrParam.async = true;
														xhr.request req = new xhr.request(
																xhrParam);
														req.start();
													}
												}, 1200000, 1200000);
											}

										}
									}
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}

							} else {
								// Tries to take items[0].errorMessage from the body; any parse
								// failure falls back to "code:body", e.g. "401:Unauthorized". With
								// no body the message fails without an ErrorMessage.
								String errTxt = null;
								if (req != null && req.response != null
										&& req.response.result != null
										&& req.response.result != "") {
									try {
										JSONObject obj = new JSONObject(
												req.response.result);
										JSONArray array = obj.getJSONArray("items");
										JSONObject obj1 = array.getJSONObject(0);
										errTxt = obj1.getString("errorMessage");
									} catch (Exception e) {
										errTxt = req.response.code + ":"
												+ req.response.result;
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
								msg.what = 1;
								if (errTxt != null) {
									Bundle b = new Bundle();
									b.putString("ErrorMessage", errTxt);
									msg.setData(b);
								}
							}

						} else {
							// Reached when either the Aqua or the PasS login returned false.
							msg.what = 1;
							Bundle b = new Bundle();
							b.putString("ErrorMessage",
									"iecsUser login aqua is failed!");
							msg.setData(b);
						}
					}
				}
			});

			thread.start(handler);
		}
		log("userLogin", "[Out]iecsUserid:" + iecsUserid + ";iecsDomain:"
				+ iecsDomain);
	}

	/**
	 * Logs the user off the WFES server and stops the heartbeat timer.
	 */
	public static void userLogout() {
		log("userLogout", "[Enter]");
		xhr.xhrParameter reqParam = new xhr.xhrParameter();
		reqParam.url = RequestAddress.getHttpServer()
				+ "/rest/dojo/liveevent/user/user/logoff/wfes";
		reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
		reqParam.method = "GET";
		// Asynchronous, so the caller does not wait; the timer is cancelled whatever the logoff
		// returns.
		reqParam.async = true;
		xhr.request req = new xhr.request(reqParam);
		req.start();
		// The null check makes a second call harmless.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		log("userLogout", "[Out]");
	}

	/**
	 * Runs when any instance is collected, and since the session state is static this logs off the
	 * shared session.
	 */
	@Override
	protected void finalize() throws Throwable {
		userLogout();
		super.finalize();
	}
}
