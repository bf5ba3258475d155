/*
 * Builds the request headers and the base server address shared by the REST calls in this package.
 * Each header is a two-entry map whose "field" key holds the header name and whose "value" key
 * holds its value, and the maps are kept in a list in the order they are added; the two header
 * sets differ in content type, and the multipart set adds a charset entry.
 */
package com.syterix.libtiftvformobile.data;

import com.syterix.libtiftvformobile.TifDefaultValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestAddress {
	
	/**
	 * Builds a new list on every call, so a caller that edits the returned headers does not change
	 * the headers seen by the next request.
	 */
	public static ArrayList<Map<String, String>> requestWFESHeaders(){
		ArrayList<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Map<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "accept");
		tmpMap.put("value", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		ret.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "connection");
		tmpMap.put("value", "Keep-Alive");
		ret.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Content-Type");
		tmpMap.put("value", "application/json; charset=UTF-8");
		ret.add(tmpMap);
		return ret;
	}
	
	public static ArrayList<Map<String, String>> requestMCUHeaders(){
		ArrayList<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		Map<String, String> tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "accept");
		tmpMap.put("value", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		ret.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "connection");
		tmpMap.put("value", "Keep-Alive");
		ret.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Content-Type");
		tmpMap.put("value", "multipart/form-data");
		ret.add(tmpMap);
		tmpMap = new HashMap<String, String>();
		tmpMap.put("field", "Charsert");
		tmpMap.put("value", "UTF-8");
		ret.add(tmpMap);
		return ret;
	}
	
	/**
	 * "http://ip:port"; an empty port is left out (the address then names its own port, "host:port").
	 */
	public static String getHttpServer(){
		StringBuilder ret = new StringBuilder("http://").append(TifDefaultValue.wfesIP);
		if (TifDefaultValue.wfesPort != null && TifDefaultValue.wfesPort.length() > 0) {
			ret.append(":").append(TifDefaultValue.wfesPort);
		}
		return ret.toString();
	}
	
}
