/*
 * Parses one RTSP response text into public fields. The constructor reads the status code from the
 * first line, then matches each later "Name: value" header case-insensitively and stores its
 * value, splitting the transport headers into ";"-separated key=value parts and the Range header
 * into npt start and end. Unknown headers, and lines that do not split into exactly two parts on
 * ": ", are skipped, so those fields keep their defaults. setContent can then be called with the
 * response body to update position and scale, and toString renders every field for logging.
 */
package com.syterix.mymediaplayer.rtsp;

import com.syterix.mylibprintlog.Logger;

/**
 * <p>
 * Title: rtspResponse.java
 * </p>
 * 
 * <p>
 * Description:封装了Rtsp response类，按照rtsp协议对response字符串进行解析
 * </p>
 */
public class rtspResponse {

	private static Logger Log = Logger.getLogger(rtspResponse.class);
	/**
	 * Raw text passed to the constructor, kept unchanged.
	 */
	public String responseString = null;

	public static final String STATE_PLAY = "play";
	public static final String STATE_PAUSE = "pause";

	/**
	 * Status code from the first line; stays 0 when that line has no second token.
	 */
	public int code = 0;
	public int CSeq = 0;
	/**
	 * Set from a Method-Code header; stays none when the header is absent or names a method not
	 * handled below.
	 */
	public rtspCommand.Option mOption = rtspCommand.Option.none;
	public String date = null;

	public long session = 0;

	public long clientTimeout = 0;

	public String tianshanTransport = null;
	public int programNumber = 0;
	public long frequency = 0;
	public int qam = 0;
	public long symbolRate = 0;
	public String source = null;
	public int serverPort = 0;

	public String transport = null;
	public String destination = null;
	public int clientPort = 0;

	public String range = null;

	public float scale = 0;
	public int contentLength = 0;
	/**
	 * -1 marks that no npt start has been parsed yet; both the Range header and setContent
	 * overwrite it.
	 */
	public double position = -1;
	/**
	 * Stays 0 when the Range header has no end value after the '-'.
	 */
	public double duration = 0;

	public String presentation_state = null;

	/**
	 * output must be non-null, since split is called on it directly; a numeric header whose value
	 * fails to parse throws NumberFormatException out of the constructor, so no object is
	 * produced.
	 */
	public rtspResponse(String output) {
		responseString = output;
		String[] lines = output.split("\r\n");
		if (lines != null && lines.length > 0) {
			// The status line is split on single spaces, so "RTSP/1.0 200 OK" yields code 200 from
			// the second token.
			String[] lineDetail = lines[0].split(" ");
			if (lineDetail != null && lineDetail.length > 1
					&& lineDetail[1].length() > 0) {
				code = Integer.parseInt(lineDetail[1].trim());
			}
			for (int i = 1; i < lines.length; i++) {
				// Splitting on colon-space and requiring exactly two parts means a header written
				// without a space after the colon, or whose value itself contains ": ", is
				// ignored.
				lineDetail = lines[i].split(": ");
				if (lineDetail != null && lineDetail.length == 2) {
					if (lineDetail[0].trim().compareToIgnoreCase("CSeq") == 0) {
						CSeq = Integer.parseInt(lineDetail[1].trim());
					} else if (lineDetail[0].trim().compareToIgnoreCase(
							"Session") == 0) {
						session = Long.parseLong(lineDetail[1].trim());
					} else if (lineDetail[0].trim().compareToIgnoreCase(
							"Method-Code") == 0) {
						String method = lineDetail[1].trim();
						if (method.compareToIgnoreCase("SETUP") == 0) {
							mOption = rtspCommand.Option.setup;
						} else if (method.compareToIgnoreCase("SETUP") == 0) {
							mOption = rtspCommand.Option.setup;
						} else if (method.compareToIgnoreCase("PLAY") == 0) {
							mOption = rtspCommand.Option.play;
						} else if (method.compareToIgnoreCase("PAUSE") == 0) {
							mOption = rtspCommand.Option.pause;
						} else if (method.compareToIgnoreCase("TEARDOWN") == 0) {
							mOption = rtspCommand.Option.teardown;
						} else if (method.compareToIgnoreCase("GET_PARAMETER") == 0) {
							mOption = rtspCommand.Option.getParameter;
						}
					} else if (lineDetail[0].trim().compareToIgnoreCase(
							"TianShan-ClientTimeout") == 0) {
						clientTimeout = Long.parseLong(lineDetail[1].trim());
					} else if (lineDetail[0].trim().compareToIgnoreCase(
							"TianShan-Transport") == 0) {
						tianshanTransport = lineDetail[1].trim();
						// Each ';' part that is a key=value pair is matched by key, so
						// "frequency=3300;qam-mode=64;program-number=5" sets frequency 3300, qam
						// 64 and programNumber 5; parts without exactly one '=' are skipped.
						String[] subLineDetails = tianshanTransport.split(";");
						if (subLineDetails != null && subLineDetails.length > 0) {
							for (int j = 0; j < subLineDetails.length; j++) {
								String[] Detail = subLineDetails[j].trim()
										.split("=");
								if (Detail != null && Detail.length == 2) {
									if (Detail[0]
											.trim()
											.compareToIgnoreCase(
													"program-number") == 0) {
										programNumber = Integer
												.parseInt(Detail[1].trim());
									} else if (Detail[0].trim()
											.compareToIgnoreCase("frequency") == 0) {
										frequency = Long.parseLong(Detail[1]
												.trim());
									} else if (Detail[0].trim()
											.compareToIgnoreCase("qam-mode") == 0) {
										qam = Integer
												.parseInt(Detail[1].trim());
									} else if (Detail[0].trim()
											.compareToIgnoreCase("symbol-rate") == 0) {
										symbolRate = Long.parseLong(Detail[1]
												.trim());
									} else if (Detail[0].trim()
											.compareToIgnoreCase("source") == 0) {
										source = Detail[1].trim();
									} else if (Detail[0]
											.trim()
											.compareToIgnoreCase("server_port") == 0) {
										serverPort = Integer
												.parseInt(Detail[1].trim());
									}
								}
							}
						}
					} else if (lineDetail[0].trim().compareToIgnoreCase(
							"Transport") == 0) {
						transport = lineDetail[1].trim();
						// Only destination and client_port are taken out of the Transport value;
						// the whole text stays in transport.
						String[] subLineDetails = transport.split(";");
						if (subLineDetails != null && subLineDetails.length > 0) {
							for (int j = 0; j < subLineDetails.length; j++) {
								String[] Detail = subLineDetails[j].trim()
										.split("=");
								if (Detail != null && Detail.length == 2) {
									if (Detail[0].trim().compareToIgnoreCase(
											"destination") == 0) {
										destination = Detail[1].trim();
									} else if (Detail[0]
											.trim()
											.compareToIgnoreCase("client_port") == 0) {
										clientPort = Integer
												.parseInt(Detail[1].trim());
									}
								}
							}
						}
					} else if (lineDetail[0].trim()
							.compareToIgnoreCase("Date") == 0) {
						date = lineDetail[1].trim();
					} else if (lineDetail[0].trim().compareToIgnoreCase("Range") == 0) {
						range = lineDetail[1].trim();
						// For example, "npt=12.5-3600.0" sets position 12.5 and duration 3600.0,
						// while "npt=12.5-" gives one part after the '-' split because Java drops
						// trailing empty strings, so only position changes; ranges not in npt
						// units are kept as text only.
						String[] subLineDetails = range.split("=");
						if (subLineDetails != null
								&& subLineDetails.length == 2) {
							if (subLineDetails[0].trim().compareToIgnoreCase(
									"npt") == 0) {
								String subRange = subLineDetails[1].trim();
								if (subRange != null && subRange.length() > 0) {
									subLineDetails = subRange.split("-");
									if (subLineDetails != null
											&& subLineDetails.length > 0) {
										position = Double
												.parseDouble(subLineDetails[0]
														.trim());
									}
									if (subLineDetails != null
											&& subLineDetails.length == 2
											&& subLineDetails[1] != null
											&& subLineDetails[1].trim()
													.length() > 0) {
										duration = Double
												.parseDouble(subLineDetails[1]
														.trim());
									}
								}
							}
						}
					} else if (lineDetail[0].trim().compareToIgnoreCase("Scale") == 0) {
						scale = Float.parseFloat(lineDetail[1].trim());
					} else if (lineDetail[0].trim().compareToIgnoreCase(
							"presentation_state") == 0) {
						presentation_state = lineDetail[1].trim();
					} else if (lineDetail[0].trim().compareToIgnoreCase(
							"Content-length") == 0) {
						contentLength = Integer.parseInt(lineDetail[1].trim());
					}
				}
			}
		}
		// Logs the full parsed state once all header lines have been read.
		Log.info(toString());
	}

	/**
	 * Body lines are trimmed before splitting on ": ", unlike the constructor's header lines. Only
	 * position and scale are read: "position: 30.5-" gives 30.5 from the part before the '-'. A
	 * null or empty body changes nothing, and every other field, including duration, keeps what
	 * the headers set.
	 */
	public void setContent(String content) {
		Log.info(content);
		if (content != null && content.length() > 0) {
			String[] lines = content.split("\r\n");
			if (lines != null && lines.length > 0) {
				for (int i = 0; i < lines.length; i++) {
					String[] lineDetail = lines[i].trim().split(": ");
					if (lineDetail != null && lineDetail.length == 2) {
						if (lineDetail[0].trim().compareToIgnoreCase(
								"position") == 0) {
							String[] subLineDetails = lineDetail[1].trim()
									.split("-");
							if (subLineDetails != null
									&& subLineDetails.length > 0) {
								position = Double.parseDouble(subLineDetails[0]
										.trim());
							}
						} else if (lineDetail[0].trim().compareToIgnoreCase(
								"scale") == 0) {
							scale = Float.parseFloat(lineDetail[1].trim());
						}
					}
				}
				// The scale and position summary is logged only when the body had content.
				String temp = "";
				temp += "scale:" + scale + "; ";
				temp += "position:" + position + "; ";
				Log.info(temp);
			}
		}
	}

	@Override
	public String toString() {
		// Every field is written as name:value followed by "; ", with null strings printed as
		// null.
		String temp = "";
		temp += "mOption:" + mOption + "; ";
		temp += "code:" + code + "; ";
		temp += "date:" + date + "; ";
		temp += "CSeq:" + CSeq + "; ";
		temp += "session:" + session + "; ";
		temp += "clientTimeout:" + clientTimeout + "; ";
		temp += "tianshanTransport:" + tianshanTransport + "; ";
		temp += "programNumber:" + programNumber + "; ";
		temp += "frequency:" + frequency + "; ";
		temp += "qam:" + qam + "; ";
		temp += "symbolRate:" + symbolRate + "; ";
		temp += "source:" + source + "; ";
		temp += "serverPort:" + serverPort + "; ";
		temp += "transport:" + transport + "; ";
		temp += "destination:" + destination + "; ";
		temp += "clientPort:" + clientPort + "; ";
		temp += "range:" + range + "; ";
		temp += "scale:" + scale + "; ";
		temp += "presentation_state:" + presentation_state + "; ";
		temp += "contentLength:" + contentLength + "; ";
		temp += "position:" + position + "; ";
		temp += "duration:" + duration + "; ";
		return temp;
	}
}
