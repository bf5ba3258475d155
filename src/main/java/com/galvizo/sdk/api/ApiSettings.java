package com.galvizo.sdk.api;

/**
 * Run-time settings of the exposure-monitoring SDK; the sdkconfig &lt;settings&gt; override them.
 */
public class ApiSettings {
	/** Connect and read timeout of the SDK's HTTP requests, in milliseconds. */
	public static int timeout = 10000;
	/** How many unsent exposure events are kept. */
	public static int capacity = 100;
	/** Seconds between attempts to send the kept events. */
	public static int interval = 60;
}
