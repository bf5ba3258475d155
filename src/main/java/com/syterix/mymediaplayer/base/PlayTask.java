/*
 * Holds one queued play or pause request: its option, a seek position (negative means no seek),
 * playback scale, request sequence number and a processing flag.
 */
package com.syterix.mymediaplayer.base;

public class PlayTask{
	protected static final int OPTION_NONE = 0;
	protected static final int OPTION_PLAY = 1;
	protected static final int OPTION_PAUSE = 2;
	
	protected int option = OPTION_NONE;
	protected int jumpToNPT = -1;
	protected int CSeq = -1;
	protected boolean processing = false;
	protected float scale = 0;
	protected String subKey = null;
	
	public PlayTask(int option, int extra, float scale, int CSeq){
		this.option = option;
		this.jumpToNPT = extra;
		this.CSeq = CSeq;
		this.scale = scale;
	}
}
