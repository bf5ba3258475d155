/*
 * Carries one server notice to onAnnounce: its kind, play point (npt), state text and scale,
 * defaulting to none, -1, null and 0.
 */
package com.syterix.mymediaplayer.rtspclient;

public class Announce {
	public enum AnnounceType {
		/** 没有任何动作 */
		none,
		/** 播放到结尾 */
		End_of_Stream_Reached,
		/** 播放到开头 */
		Beginning_of_Stream_Reached,
		/** 播放状态改变 */
		State_Changed,
		/** 播放倍率改变 */
		Scale_Changed
	}

	public AnnounceType type = AnnounceType.none;
	public double npt = -1;
	public String state = null;
	public float scale = 0;
}
