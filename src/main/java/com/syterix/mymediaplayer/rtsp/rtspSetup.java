package com.syterix.mymediaplayer.rtsp;

import android.os.Handler;

/**
 * <p>
 * Title: rtspSetup.java
 * </p>
 * 
 * <p>
 * Description: 封装了rtsp SetupMessage类，按照rtsp协议生成setup字符串
 * </p>
 */
public class rtspSetup extends rtspCommand {

	/**
	 * Transport header values sent when Transport is "udp" or "qam" respectively.
	 */
	public static final String TRANSPORT_UDP = "MP2T/AVP/UDP;unicast";
	public static final String TRANSPORT_QAM = "MP2T/DVBC/QAM;unicast";

	public String ServerIP = null;
	public int ServerPort = 0;
	public String applicationID = null;
	public String asset = null;
	// 可选参数
	public String Transport = null;

	/**
	 * Sent as TianShan-Version only in the qam and udp branches; null omits that header.
	 */
	public String TianShanVersion = "1.0";
	public int TianShanServiceGroup = 0;

	public String smartcardId = null;
	public String homeId = null;
	public String deviceId = null;
	public String purchaseId = null;
	public String destination = null;
	/**
	 * Kept as text and written unchanged into the client_port transport parameter.
	 */
	public String clientPort = null;

	public String rtspURL = null;

	public rtspSetup(String url) {
		// Set before the URL check, so the timeout and option hold even for a rejected URL.
		rtspRequestTimeout = 15000;
		mOption = Option.setup;

		if (url == null || url.length() <= 0 || !url.startsWith("rtsp://")) {
			return;
		}
		String subUrl = url.substring(7);
		// Without a '/' after the host, no server address is taken and the rest is parsed as query
		// text, leaving ServerIP null.
		if (subUrl.indexOf("/") > 0) {
			String serverAddress = subUrl.substring(0, subUrl.indexOf("/"));
			if (serverAddress.indexOf(":") > 0) {
				String[] subDetails = serverAddress.split(":");
				// A host part with more than one ':', or nothing after the ':', matches neither
				// case and leaves ServerIP null.
				if (subDetails.length == 2) {
					ServerIP = subDetails[0].trim();
					ServerPort = Integer.parseInt(subDetails[1].trim());
				}
			} else {
				ServerIP = serverAddress.trim();
			}
			subUrl = subUrl.substring(subUrl.indexOf("/") + 1);
		}
		// Without a '?', no applicationID is taken and the whole remainder is split into
		// parameters.
		if (subUrl.indexOf("?") > 0) {
			applicationID = subUrl.substring(0, subUrl.indexOf("?"));
			subUrl = subUrl.substring(subUrl.indexOf("?") + 1);
		}
		if (subUrl.length() > 0) {
			// Keys match case-insensitively; pairs without exactly one '=' and unknown keys are
			// ignored, and a later duplicate key overwrites an earlier one.
			String[] subUrlDetails = subUrl.split("&");
			for (int i = 0; i < subUrlDetails.length; i++) {
				String[] Detail = subUrlDetails[i].trim().split("=");
				if (Detail != null && Detail.length == 2) {
					if (Detail[0].trim().compareToIgnoreCase("asset") == 0) {
						asset = Detail[1].trim();
					} else if (Detail[0].trim().compareToIgnoreCase(
							"smartcard-id") == 0) {
						smartcardId = Detail[1].trim();
					} else if (Detail[0].trim().compareToIgnoreCase("device-id") == 0) {
						deviceId = Detail[1].trim();
					} else if (Detail[0].trim().compareToIgnoreCase("home-id") == 0) {
						homeId = Detail[1].trim();
					} else if (Detail[0].trim().compareToIgnoreCase(
							"purchase-id") == 0) {
						purchaseId = Detail[1].trim();
					} else if (Detail[0].trim().compareToIgnoreCase("transport") == 0) {
						Transport = Detail[1].trim();
					} else if (Detail[0].trim().compareToIgnoreCase(
							"service-group") == 0) {
						// A non-numeric service-group value throws NumberFormatException out of
						// the constructor.
						TianShanServiceGroup = Integer.parseInt(Detail[1]
								.trim());
					} else if (Detail[0].trim()
							.compareToIgnoreCase("destination") == 0) {
						destination = Detail[1].trim();
					} else if (Detail[0].trim().compareToIgnoreCase(
							"client-port") == 0) {
						clientPort = Detail[1].trim();
					}
				}
			}
		}
	}

	/**
	 * ServerPort, Transport and the other ids are not required.
	 */
	public boolean checkValid() {
		if (ServerIP == null || ServerIP.length() <= 0)
			return false;
		if (applicationID == null || applicationID.length() <= 0)
			return false;
		if (asset == null || asset.length() <= 0)
			return false;
		if (purchaseId == null || purchaseId.length() <= 0)
			return false;
		return true;
	}

	public void setHandler(Handler m) {
		UIHandler.setHandler(m);
	}

	@Override
	public String toRTSPCommand() {

		rtspURL = "rtsp://" + ServerIP;
		rtspURL += ServerPort > 0 ? (":" + ServerPort) : "";
		rtspURL += "/" + applicationID;
		rtspURL += "?";
		rtspURL += asset != null ? ("asset=" + asset) : "";

		String command = "SETUP " + rtspURL + " RTSP/1.0\r\n";
		// Header lines end in CRLF and use "Name:value" with no space after the colon.
		command += "CSeq:" + CSeq + "\r\n";
		command += UserAgent != null ? ("User-Agent:" + UserAgent + "\r\n")
				: "";
		// 生成可选参数的字符串
		if (Transport != null && Transport.compareTo("qam") == 0) {
			// Reached only when Transport is exactly lowercase "qam", since compareTo is
			// case-sensitive; any value other than qam or udp adds none of the Transport,
			// TianShan-Version or TianShan-ServiceGroup headers.
			command += "Transport:" + TRANSPORT_QAM + "\r\n";
			command += TianShanVersion != null ? ("TianShan-Version:"
					+ TianShanVersion + "\r\n") : "";
			command += "TianShan-ServiceGroup:" + TianShanServiceGroup + "\r\n";
		} else if (Transport != null && Transport.compareTo("udp") == 0) {
			command += "Transport:" + TRANSPORT_UDP;
			command += destination != null ? (";destination=" + destination)
					: "";
			command += clientPort != null ? (";client_port=" + clientPort)
					: "";
			command += "\r\n";
			command += TianShanVersion != null ? ("TianShan-Version:"
					+ TianShanVersion + "\r\n") : "";
			command += "TianShan-ServiceGroup:" + TianShanServiceGroup + "\r\n";
		}
		// With all four ids set, the value is
		// "smartcard-id=a;home-id=b;device-id=c;purchase-id=d"; with all four null, the
		// TianShan-AppData header is omitted.
		String tianShanAppData = "";
		tianShanAppData += smartcardId != null ? ("smartcard-id=" + smartcardId)
				: "";
		tianShanAppData += tianShanAppData.length() > 0 ? ";" : "";
		tianShanAppData += homeId != null ? ("home-id=" + homeId) : "";
		tianShanAppData += tianShanAppData.length() > 0 ? ";" : "";
		tianShanAppData += deviceId != null ? ("device-id=" + deviceId) : "";
		tianShanAppData += tianShanAppData.length() > 0 ? ";" : "";
		tianShanAppData += purchaseId != null ? ("purchase-id=" + purchaseId)
				: "";

		command += tianShanAppData.length() > 0 ? ("TianShan-AppData:"
				+ tianShanAppData + "\r\n") : "";
		// The empty line ends the header block.
		command += "\r\n";
		return command;
	}
}
