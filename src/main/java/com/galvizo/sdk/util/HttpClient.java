/*
 * Wraps HttpURLConnection for the SDK. One shared instance opens connections with the ApiSettings
 * timeout and a form content type, reads a whole response body as text, and keeps per-host cookies
 * in Prefs. openRequest sends the cookie stored for the URL's host, then stores any Set-Cookie
 * headers from the reply, so a later request to that host replays them.
 */
package com.galvizo.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galvizo.sdk.api.ApiSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpClient {
	
	private Context context;
	
	/**
	 * Created lazily by getInstance with double-checked locking. The Context from the first call
	 * is kept for the life of the process, and later contexts are ignored.
	 */
	private static HttpClient instance = null;
	
	private HttpClient(Context ctx) {
		this.context = ctx;
	}
	
	public static HttpClient getInstance(Context ctx) {
		if(instance == null) {
			synchronized (HttpClient.class){
				if(instance == null) {
					instance = new HttpClient(ctx);
				}
			}	
		}
		return instance;
	}
	
	private HttpURLConnection openConnection (String url) {
		// Uri.encode leaves the listed characters unescaped, including '%'. URL delimiters and
		// already percent-encoded sequences therefore survive, while spaces and non-ASCII text get
		// encoded.
		try {
			//对url进行encode编码
			String encodeStr = Uri.encode(url,"@#&=*+-_.,:!?()/~'%");  
			HttpURLConnection conn = (HttpURLConnection) new URL(encodeStr).openConnection();
			conn.setConnectTimeout(ApiSettings.timeout);
			conn.setReadTimeout(ApiSettings.timeout);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			return conn;

		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Returns the body as one string with its line breaks removed, because readLine strips them
	 * and nothing is added between lines. Any failure, including an error status that makes
	 * getInputStream throw, yields null.
	 */
	public String fetch(String url) {
		InputStream inStream = null;
		BufferedReader bufReader = null;
		try {
			HttpURLConnection conn = openConnection(url);
			if(conn == null) return null;

			inStream = conn.getInputStream();
			if(inStream == null) return null;

			bufReader = new BufferedReader(new InputStreamReader(inStream,"UTF-8"));
			StringBuffer sb = new StringBuffer();
			String lineStr = null;
			while ((lineStr = bufReader.readLine()) != null) {
				sb.append(lineStr);
			}
			return sb.toString();
		} catch(Exception ex) {
		} finally {
			if(inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
				}
			if(bufReader != null)
				try {
					bufReader.close();
				} catch (IOException e) {
				}

		}
		return null;
	}
	
	public HttpURLConnection openRequest(String url) {
		try {
			HttpURLConnection conn = openConnection(url);
			if(conn == null) return null;

			// Redirects are not followed, so a 3xx reply reaches the caller as it is.
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(false);

			String hostKey = StringUtils.toKey(StringUtils.getHost(url));

			String cStr = Prefs.getString(context, "com.galvizo.sdk.other", hostKey);
			if(!TextUtils.isEmpty(cStr)) {
				conn.setRequestProperty("Cookie", cStr);
			}
			// Reading the header fields makes the connection send its request. The returned
			// connection is therefore already connected, and no request properties can be added to
			// it afterwards.
			saveCookies(conn,url);

			return conn;
		} catch (Exception e) {
		} 
		return null;
	}
	
	/**
	 * 保存给定URL返回的Cookies 
	 * @param urlCon 网络连接 
	 * @param urlAddr URL 
	 */
	protected void saveCookies(HttpURLConnection urlCon, String urlAddr) {
		String cookieKey = "Set-Cookie";
		try {
			Map<String, List<String>> headerFields = urlCon.getHeaderFields();
			if (headerFields == null) return;
			List<String> list = headerFields.get(cookieKey);
			if (list != null && list.size() > 0) {
				// Keeps only the name=value part before the first ';' of each header. For example,
				// "a=1; Path=/" and "b=2; HttpOnly" build "a=1; b=2; ", and removing the last ';'
				// leaves "a=1; b=2 ".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					String cookTemp = list.get(i);
					String[] cooStr = cookTemp.split(";");
					if (cooStr != null && cooStr.length > 0) {
						sb.append(cooStr[0]).append(";").append(" ");
					}
				}
				sb.replace(sb.lastIndexOf(";"), sb.lastIndexOf(";")+1, "");
				String host = StringUtils.getHost(urlAddr);
				// Nothing is stored when the URL yields no host. The saved string replaces any
				// earlier cookies under that host key.
				if(TextUtils.isEmpty(host)) return;
				String hostKey = StringUtils.toKey(host);
				String cStr = sb.toString();
				if(!TextUtils.isEmpty(cStr)) {
					Prefs.putString(context, "com.galvizo.sdk.other", hostKey, cStr);
				}
			}
		} catch (Exception e) {
		} 

	}
	
}
