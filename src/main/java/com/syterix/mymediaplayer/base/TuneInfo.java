/*
 * Parses a tuning string into frequency, QAM, symbol rate and program number, leaving any field
 * absent from the string at 0.
 */
package com.syterix.mymediaplayer.base;

public class TuneInfo {

	protected long frequency = 0;
	protected int qam = 0;
	protected long symbolRate = 0;
	protected int programNumber = 0;

	// Parses "<frequency>?qam=..&symbol-rate=..&service-id=.." after a 10-character prefix
	public TuneInfo(String dvbrul) {
		// The first 10 characters are skipped, and a shorter string makes substring throw.
		String temp = dvbrul.substring(10);
		if (temp != null && temp.indexOf("?") > 0) {
			frequency = Long.parseLong(temp.substring(0, temp.indexOf("?")));
			temp = temp.substring(temp.indexOf("?") + 1);
			if (temp.length() > 0) {
				String[] ok = temp.split("&");
				for (int i = 0; i < ok.length; i++) {
					String[] ok2 = ok[i].trim().split("=");
					// Example: after the prefix, 474000?qam=64 gives frequency 474000 and qam 64.
					// Pairs without exactly one '=' and unknown keys are skipped.
					if (ok2 != null && ok2.length == 2) {
						if (ok2[0].trim().compareToIgnoreCase("qam") == 0) {
							qam = Integer.parseInt(ok2[1].trim());
						} else if (ok2[0].trim()
								.compareToIgnoreCase("symbol-rate") == 0) {
							symbolRate = Long.parseLong(ok2[1].trim());
						} else if (ok2[0].trim().compareToIgnoreCase("service-id") == 0) {
							programNumber = Integer.parseInt(ok2[1].trim());
						}
					}
				}
			}
		}
	}
}
