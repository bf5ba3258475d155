/*
 * Holds an event for the announce handler: either a server ANNOUNCE parsed by the string
 * constructor, or an empty instance that RTSPSocket fills in for socket failures. Parsing skips
 * the first line and reads "Name: value" headers case-insensitively. The Session header gives
 * session, the notice header's code prefix selects type, and the notice-parameter header's
 * "key=value" pairs fill the playback fields. toString lists every field for logging.
 */
package com.syterix.mymediaplayer.rtsp;

import com.syterix.mylibprintlog.Logger;

public class rtspAnnounce {
	private static Logger Log = Logger.getLogger(rtspAnnounce.class);

	public String annouceString = null;
	public long session = 0;
	public String notice = null;
	public AnnounceType type = AnnounceType.none;
	public String noticeParam = null;
	public String date = null;
	
	/**
	 * -1 marks that no npt parameter was present.
	 */
	public double npt = -1;
	public String state = null;
	public float scale = 0;
	public String prevItem = null;
	public String currentItem = null;
	public String removeItem = null;
	public String playingItem = null;
	public String BcastPos = null;
	
	public rtspAnnounce() {
	}
	
	/**
	 * A header line is used only when it splits on ": " into exactly two parts, so "X: a: b" is
	 * ignored. A non-numeric Session, npt or Scale value throws NumberFormatException out of the
	 * constructor.
	 */
	public rtspAnnounce(String announceStr) {
		Log.info(announceStr);
		annouceString = announceStr;
		String[] lines = annouceString.split("\r\n");
		if(lines != null && lines.length > 0) {
			// Starts at 1 to skip the request line.
			for(int i = 1; i < lines.length; i++) {
				String field_line = lines[i];
				String[] field_str = field_line.split(": ");
				if(field_str != null && field_str.length == 2) {
					if(field_str[0].trim().compareToIgnoreCase("Session")
							== 0) {
						session = Long.parseLong(field_str[1].trim());
					} else if(field_str[0].trim().compareToIgnoreCase("TianShan-Notice")
							== 0) {
						notice = field_str[1].trim();
						// Only the code prefix is compared; an unlisted prefix leaves type as
						// none.
						if(notice.startsWith("0001::0001")) {
							type = AnnounceType.End_of_Stream_Reached;
						} else if (notice.startsWith("0001::0002")) {
							type = AnnounceType.Beginning_of_Stream_Reached;
						} else if (notice.startsWith("0001::0003")) {
							type = AnnounceType.State_Changed;
						} else if (notice.startsWith("0001::0004")) {
							type = AnnounceType.Scale_Changed;
						} else if (notice.startsWith("0002::0001")) {
							type = AnnounceType.Playlist_Item_Stepped;
						} else if (notice.startsWith("1002::0001")) {
							type = AnnounceType.Current_Item_Removed;
						} else if (notice.startsWith("0100::0001")) {
							type = AnnounceType.client_session_timeout;
						}
					} else if(field_str[0].trim().compareToIgnoreCase("TianShan-NoticeParam")
							== 0) {
						noticeParam = field_str[1].trim();
						// Pairs are separated by ';': "npt=12.5;Scale=2.0" sets npt 12.5 and scale
						// 2.0, and unknown keys are ignored.
						String[] noticeParam_str = noticeParam.split(";");
						for (int n = 0; n < noticeParam_str.length; n++) {
							String[] tmp = noticeParam_str[n].trim().split("=");
							if(tmp != null && tmp.length == 2) {
								if(tmp[0].trim().compareToIgnoreCase("npt")
										== 0) {
									npt = Double.parseDouble(tmp[1].trim());
								} else if(tmp[0].trim().compareToIgnoreCase("presentation_state")
										== 0) {
									state = tmp[1].trim();
								} else if(tmp[0].trim().compareToIgnoreCase("Scale")
										== 0) {
									scale = Float.parseFloat(tmp[1].trim());
								} else if(tmp[0].trim().compareToIgnoreCase("prev_item")
										== 0) {
									prevItem = tmp[1].trim();
								} else if(tmp[0].trim().compareToIgnoreCase("current_item")
										== 0) {
									currentItem = tmp[1].trim();
								} else if(tmp[0].trim().compareToIgnoreCase("removed_item")
										== 0) {
									removeItem = tmp[1].trim();
								} else if(tmp[0].trim().compareToIgnoreCase("playing_item")
										== 0) {
									playingItem = tmp[1].trim();
								} else if(tmp[0].trim().compareToIgnoreCase("BcastPos")
										== 0) {
									BcastPos = tmp[1].trim();
								}
							}
						}
					} else if(field_str[0].trim().compareToIgnoreCase("Date")
							== 0) {
						date = field_str[1].trim();
					}
				}
			}
			Log.info(this.toString());
		}
	}
	
	/**
	 * socket_connect_error and socket_error are set only by RTSPSocket for connection failures,
	 * never by parsing.
	 */
	public static enum AnnounceType {
		none, End_of_Stream_Reached, Beginning_of_Stream_Reached, State_Changed, Scale_Changed,
		Playlist_Item_Stepped, Current_Item_Removed, client_session_timeout, socket_connect_error, socket_error
	};
	
	@Override
	public String toString() {
		String ret = "";
		do {
			ret += "type:"+ type +"; ";
			ret += "session:"+ session +"; ";
			ret += "notice:"+ notice +"; ";
			ret += "date:"+ date +"; ";
			ret += "noticeParam:"+ noticeParam +"; ";
			ret += "npt:"+ npt +"; ";
			ret += "state:"+ state +"; ";
			ret += "scale:"+ scale +"; ";
			ret += "prevItem:"+ prevItem +"; ";
			ret += "currentItem:"+ currentItem +"; ";
			ret += "removeItem:"+ removeItem +"; ";
			ret += "playingItem:"+ playingItem +"; ";
			ret += "BcastPos:"+ BcastPos +"; ";
		}while(false);
		return ret;
	}
}
