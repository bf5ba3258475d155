package com.syterix.mylibbase;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * JavaScript's encodeURIComponent / decodeURIComponent (UTF-8): letters, digits and
 * - _ . ! ~ * ' ( ) stay as they are, a space becomes %20, and "+" is not read as a space.
 */
public class UrlDeal {
	private static Logger Log = Logger.getLogger(UrlDeal.class);

	public static String encodeURIComponent(String s) {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
					.replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return s;
	}

	public static String decodeURIComponent(String s) {
		if (s == null)
			return null;
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return s;
	}
}
