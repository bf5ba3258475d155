package com.galvizo.sdk.config;

import java.util.List;
import java.util.Map;

/**
 * A parsed sdkconfig document: the monitoring entries (each one's attributes by name) and the
 * &lt;settings&gt; values as written (timeout in seconds).
 */
public class SdkConfig {
	public List<Map<String, String>> items = null;
	public Settings settings = null;

	public static class Settings {
		public String capacity = null;
		public String interval = null;
		public String timeout = null;
	}
}
