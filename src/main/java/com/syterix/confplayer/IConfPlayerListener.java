/*
 * Callback a listener implements to learn of headset state changes.
 */
package com.syterix.confplayer;

public interface IConfPlayerListener {

	public abstract void onHeadsetDeviceChanged(boolean inHeadset);
}
