/*
 * Sends a password-change request for a user on a background MyThread and reports the outcome by
 * filling in the Message passed to run: what = 0 for a 2xx reply, otherwise what = 1, with the
 * server's error text under "ErrorMessage" when the reply has a body. The user name decides which
 * query parameter identifies the account: an 11-digit number becomes cellPhoneNumber, a value with
 * exactly one '@' becomes email, and anything else becomes accountName. Passwords appear in logs
 * only as ***.
 */
package com.syterix.libtiftvformobile.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyUserPassword{
	private static Logger Log = Logger.getLogger(ModifyUserPassword.class);

	public static void log(String function, String log) {
		Log.info(function + ":" + log);
	}

	public ModifyUserPassword() {
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	// Encodes a query parameter value; falls back to the raw value if UTF-8 is unavailable
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static void modifyUserPassword(final String _userName,final String _oldPassword,final String _newPassword, Handler _handler){
		log("modifyUserPassword","[Enter]_userName:" + _userName 
				+ ";_oldPassword:***"
				+ ";_newPassword:***");
		// Nothing is sent and the Handler gets no message when any field is empty. A null argument
		// throws NullPointerException here, on the calling thread.
		if(!_userName.isEmpty() && !_oldPassword.isEmpty() && !_newPassword.isEmpty()){
			MyThread myThread= new MyThread(new MyThread.myRunable(){
				@Override
				public void run(Message msg) {
					log("modifyUserPassword.run","[Enter]_userName:" + _userName 
							+ ";_oldPassword:***"
							+ ";_newPassword:***");
					// The user name may be a cell phone number, an e-mail address or an account name
					Pattern pattn ;
					pattn = Pattern.compile("^[^\\\\/:@*?'\"<>|\\s]+[@][^\\\\/:@*?'\"<>|\\s]+$");				
					final	Matcher maEmail = pattn.matcher(_userName );
					pattn = Pattern.compile("^\\d{11}$");		
					final Matcher maPhone = pattn.matcher(_userName );
					xhr.xhrParameter xhrPara = new xhr.xhrParameter();
					String UrlStr="";
					UrlStr = "/rest/dojo/liveevent/user/user/modifypassword/wfes?";
					// An 11-digit name cannot contain '@', so testing the phone form first never
					// hides an e-mail match.
					if(maPhone.matches()){
						UrlStr += "cellPhoneNumber="+encode(_userName);
					}
					else if(maEmail.matches()){
						UrlStr += "email="+encode(_userName);
					}else{
						UrlStr += "accountName="+encode(_userName);
					}
					UrlStr +="&password="+encode(_oldPassword)+"&newPassword="+encode(_newPassword);
					
					xhrPara.url = RequestAddress.getHttpServer() 
							+ UrlStr;
					xhrPara.requestHeaders = RequestAddress.requestWFESHeaders();
					xhrPara.method = "GET";
					// The reply is read right after start(), so the request runs synchronously
					// inside this worker with 5-second connect and read limits.
					xhrPara.async = false;
					xhrPara.connectTimeout = 5000;
					xhrPara.readTimeout = 5000;
					xhr.request req = new xhr.request(xhrPara);
					req.start();
					
					if (req != null && req.response != null
							&& req.response.code >= 200
							&& req.response.code < 300) {
						msg.what = 0;			
					}else {
							String errorText = null;
							if (req != null && req.response != null
									&& req.response.result != null&& req.response.result != "") {
								try {
									// Error bodies are expected as
									// {"items":[{"errorMessage":...}]}. If parsing fails, the text
									// becomes code and raw body, for example "500:Server busy".
									JSONObject ErrorStatus = new JSONObject(req.response.result);
									JSONArray items = ErrorStatus.getJSONArray("items");
									JSONObject item=items.getJSONObject(0);
									errorText =item.getString("errorMessage");
								} catch (Exception e) {
									errorText =  req.response.code +":"+req.response.result;
									ConfigureLog4J.printStackTrace(e,Log);
								}
							}
							msg.what = 1;
							// When the reply has no body, the message carries only what = 1 and no
							// data Bundle.
							if (errorText != null) {
								Bundle data=new Bundle();
								data.putString("ErrorMessage", errorText);
								msg.setData(data);
							}
						}
					
					log("modifyUserPassword.run","[Out]_userName:" + _userName 
							+ ";_oldPassword:***"
							+ ";_newPassword:***");
				}
			});
			myThread.start(_handler);
		}
		log("modifyUserPassword","[Out]_userName:" + _userName 
				+ ";_oldPassword:***"
				+ ";_newPassword:***");
	}
}
