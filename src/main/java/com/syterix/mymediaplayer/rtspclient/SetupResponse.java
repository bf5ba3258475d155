/*
 * Holds the fields of a SETUP reply for onPrepared; each starts null or zero until filled.
 */
package com.syterix.mymediaplayer.rtspclient;

public final class SetupResponse {
	public String transport = null;
	public String destination = null;
	public int clientPort = 0;
	public int programNumber = 0;
	public long frequency = 0;
	public int qam = 0;
	public long symbolRate = 0;
}
