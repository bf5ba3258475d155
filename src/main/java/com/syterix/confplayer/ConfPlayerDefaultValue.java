/*
 * Holds the player's process-wide settings as public static fields with built-in defaults, and
 * loads saved overrides from a key-value store. Each setting has a key constant, a field and a
 * setter. getSettingValue reads each key, uses the field's current value as the fallback, and
 * passes the result through the matching setter. Because the fields are public and mutable,
 * readers see the defaults until getSettingValue has run, and they keep seeing them if it gets a
 * null context. The setters only change memory; nothing here writes values back to the store.
 */
package com.syterix.confplayer;

import android.content.Context;

import com.syterix.mylibbase.MySysData;
import com.syterix.tifplayer.TIFPlayer;

public class ConfPlayerDefaultValue {

	/**
	 * Each store key is the qualified class name plus the setting name, so changing a string
	 * strands any value saved under the old key.
	 */
	public static final String SP_TifPlayerLoggerLevel = "com.syterix.confplayer.ConfPlayerDefaultValue.TifPlayerLoggerLevel";
	public static final String SP_ShowLogView = "com.syterix.confplayer.ConfPlayerDefaultValue.ShowLogView";
	public static final String SP_CameraFacing = "com.syterix.confplayer.ConfPlayerDefaultValue.CameraFacing";
	public static final String SP_CameraFrameWidth = "com.syterix.confplayer.ConfPlayerDefaultValue.CameraFrameWidth";
	public static final String SP_VerticalCameraFrameWidth = "com.syterix.confplayer.ConfPlayerDefaultValue.VerticalCameraFrameWidth";
	public static final String SP_CameraFrameHeight = "com.syterix.confplayer.ConfPlayerDefaultValue.CameraFrameHeight";
	public static final String SP_VerticalCameraFrameHeight = "com.syterix.confplayer.ConfPlayerDefaultValue.VerticalCameraFrameHeight";
	public static final String SP_ConfigAudioMSInBuffer = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioMSInBuffer";
	public static final String SP_TuneValue = "com.syterix.confplayer.ConfPlayerDefaultValue.TuneValue";
	public static final String SP_ConfigUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadProfileId";
	public static final String SP_VerticalConfigUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.VerticalConfigUploadProfileId";
	public static final String SP_StandardUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.StandardUploadProfileId";
	public static final String SP_VerticalStandardUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.VerticalStandardUploadProfileId";
	public static final String SP_HDUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.HDUploadProfileId";
	public static final String SP_VerticalHDUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.VerticalHDUploadProfileId";
	public static final String SP_FluentUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.FluentUploadProfileId";
	public static final String SP_VerticalFluentUploadProfileId = "com.syterix.confplayer.ConfPlayerDefaultValue.VerticalFluentUploadProfileId";
	public static final String SP_FirstUploadProfileMode = "com.syterix.confplayer.ConfPlayerDefaultValue.FirstUploadProfileMode";
	public static final String SP_ConfigAudioEnableNS = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableNS";
	public static final String SP_ConfigAudioEnableAGC = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAGC";
	public static final String SP_ConfigAudioEnableAEC = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAEC";
	
	public static final String SP_ConfigAudioPlayerQueueSize = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioPlayerQueueSize";
	public static final String SP_ConfigAudioRecoderQueueSize = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioRecoderQueueSize";
	public static final String SP_ConfigAudioPlayerHoldFrameMax = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioPlayerHoldFrameMax";
	
	public static final String SP_ConfigUploadAudioEnableVSD = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioEnableVSD";
	public static final String SP_ConfigUploadAudioVSDDBOffset = "com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioVSDDBOffset";
	
	/**
	 * Defaults to 0 and mirrors the last level passed through the setter below.
	 */
	public static int mTifPlayerLoggerLevel = 0;
	/**
	 * Unlike every other setter here, this one first pushes the level into TIFPlayer and only then
	 * records it, so loading settings changes the player's logging immediately.
	 */
	public static void setTifPlayerLoggerLevel(int tifPlayerLoggerLevel){

		TIFPlayer.setLoggerLevel(tifPlayerLoggerLevel);
		mTifPlayerLoggerLevel = tifPlayerLoggerLevel;
	}

	public static boolean mShowLogView = false;
	public static void setShowLogView(boolean showLogView){
		mShowLogView = showLogView;
	}

	/**
	 * Defaults to 1; the stored integer is taken as is, with no range check.
	 */
	public static int mCameraFacing = 1;
	public static void setCameraFacing(int cameraFacing){
		mCameraFacing = cameraFacing;
	}
	
	/**
	 * Horizontal capture defaults to 640 x 480, and the vertical pair swaps these to 480 x 640, so
	 * each orientation keeps its own separately stored size.
	 */
	public static int mCameraFrameWidth = 640;
	public static void setCameraFrameWidth(int cameraFrameWidth){
		mCameraFrameWidth = cameraFrameWidth;
	}
	public static int mVerticalCameraFrameWidth = 480;
	public static void setVerticalCameraFrameWidth(int cameraFrameWidth){
		mVerticalCameraFrameWidth = cameraFrameWidth;
	}

	public static int mCameraFrameHeight = 480;
	public static void setCameraFrameHeight(int cameraFrameHeight){
		mCameraFrameHeight = cameraFrameHeight;
	}
	public static int mVerticalCameraFrameHeight = 640;
	public static void setVerticalCameraFrameHeight(int cameraFrameHeight){
		mVerticalCameraFrameHeight = cameraFrameHeight;
	}

	/**
	 * These int settings default to 0 and accept any value the store returns, including negatives.
	 */
	public static int mConfigAudioMSInBuffer = 0;
	public static void setConfigAudioMSInBuffer(int configAudioMSInBuffer){
		mConfigAudioMSInBuffer = configAudioMSInBuffer;
	}
	
	public static int mTuneValue = 0;
	public static void setTuneValue(int pTuneValue){
		mTuneValue = pTuneValue;
	}
	
	
	/**
	 * Upload profile ids come as horizontal and vertical pairs for each tier, each pair under its
	 * own keys. The defaults are opaque ids, for example 34 and 64 for this configured tier, and
	 * the fluent tier's horizontal default is also 34.
	 */
	public static int mConfigUploadProfileId = 34;
	public static void setConfigUploadProfileId(int pConfigUploadProfileId){
		mConfigUploadProfileId = pConfigUploadProfileId;
	}
	public static int mVerticalConfigUploadProfileId = 64;
	public static void setVerticalConfigUploadProfileId(int pConfigUploadProfileId){
		mVerticalConfigUploadProfileId = pConfigUploadProfileId;
	}
	
	public static int mStandardUploadProfileId = 68;
	public static void setStandardUploadProfileId(int pConfigUploadProfileId){
		mStandardUploadProfileId = pConfigUploadProfileId;
	}
	public static int mVerticalStandardUploadProfileId = 64;
	public static void setVerticalStandardUploadProfileId(int pConfigUploadProfileId){
		mVerticalStandardUploadProfileId = pConfigUploadProfileId;
	}
	
	public static int mHDUploadProfileId = 32;
	public static void setHDUploadProfileId(int pConfigUploadProfileId){
		mHDUploadProfileId = pConfigUploadProfileId;
	}

	public static int mVerticalHDUploadProfileId = 62;
	public static void setVerticalHDUploadProfileId(int pConfigUploadProfileId){
		mVerticalHDUploadProfileId = pConfigUploadProfileId;
	}
	
	
	
	public static int mFluentUploadProfileId = 34;
	public static void setFluentUploadProfileId(int pFluentUploadProfileId){
		mFluentUploadProfileId = pFluentUploadProfileId;
	}
	
	public static int mVerticalFluentUploadProfileId = 44;
	public static void setVerticalFluentUploadProfileId(int pFluentUploadProfileId){
		mVerticalFluentUploadProfileId = pFluentUploadProfileId;
	}
	
	/**
	 * Defaults to 0; nothing here checks it against the profile ids above.
	 */
	public static int mFirstUploadProfileMode = 0;
	public static void setFirstUploadProfileMode(int pFirstUploadProfileMode){
		mFirstUploadProfileMode = pFirstUploadProfileMode;
	}
	
	/**
	 * The three audio processing switches all default to off.
	 */
	public static boolean mConfigAudioEnableNS = false;
	public static void setConfigAudioEnableNS(boolean enableNS){
		mConfigAudioEnableNS = enableNS;
	}

	public static boolean mConfigAudioEnableAGC = false;
	public static void setConfigAudioEnableAGC(boolean enableAGC){
		mConfigAudioEnableAGC = enableAGC;
	}

	public static boolean mConfigAudioEnableAEC = false;
	public static void setConfigAudioEnableAEC(boolean enableAEC){
		mConfigAudioEnableAEC = enableAEC;
	}
	
	/**
	 * Upload-side VSD defaults to on.
	 */
	public static boolean mConfigUploadAudioEnableVSD = true;
	public static void setConfigUploadAudioEnableVSD(boolean enableVSD){
		mConfigUploadAudioEnableVSD = enableVSD;
	}

	/**
	 * The only floating-point setting, defaulting to -50.0 and read back with getDouble rather
	 * than getInt.
	 */
	public static double mConfigUploadAudioVSDDBOffset = -50.0;
	public static void setConfigUploadAudioVSDDBOffset(double audioVSDDBOffset){
		mConfigUploadAudioVSDDBOffset = audioVSDDBOffset;
	}
	
	/**
	 * The player and recorder queue sizes each default to 20, and the hold-frame maximum defaults
	 * to 1; no minimum is enforced, so a stored 0 is applied unchanged.
	 */
	public static int mConfigAudioPlayerQueueSize = 20;
	public static void setConfigAudioPlayerQueueSize(int playerQueueSize){
		mConfigAudioPlayerQueueSize = playerQueueSize;
	}

	public static int mConfigAudioRecoderQueueSize = 20;
	public static void setConfigAudioRecoderQueueSize(int recoderQueueSize){
		mConfigAudioRecoderQueueSize = recoderQueueSize;
	}

	public static int mConfigAudioPlayerHoldFrameMax = 1;
	public static void setConfigAudioPlayerHoldFrameMax(int playerHoldFrameMax){
		mConfigAudioPlayerHoldFrameMax = playerHoldFrameMax;
	}
	
	
	/**
	 * Does nothing when context is null. Otherwise it opens the store named default_data and
	 * refreshes every setting, using each field's present value as the read's fallback, so a key
	 * never saved leaves its field as it was. For example, with no stored width, mCameraFrameWidth
	 * stays 640.
	 */
	public static void getSettingValue(Context context){
		if(context!=null){
			MySysData msd = new MySysData(context, "default_data");
			// The logger level is loaded before everything else, so TIFPlayer logging is already
			// set while the remaining settings are applied.
			setTifPlayerLoggerLevel(msd.getInt(SP_TifPlayerLoggerLevel, mTifPlayerLoggerLevel));
			setShowLogView(msd.getBoolean(SP_ShowLogView, mShowLogView));
			setCameraFacing(msd.getInt(SP_CameraFacing, mCameraFacing));
			setCameraFrameWidth(msd.getInt(SP_CameraFrameWidth, mCameraFrameWidth));
			setVerticalCameraFrameWidth(msd.getInt(SP_VerticalCameraFrameWidth, mVerticalCameraFrameWidth));
			setCameraFrameHeight(msd.getInt(SP_CameraFrameHeight, mCameraFrameHeight));
			setVerticalCameraFrameHeight(msd.getInt(SP_VerticalCameraFrameHeight, mVerticalCameraFrameHeight));
			setConfigAudioMSInBuffer(msd.getInt(SP_ConfigAudioMSInBuffer, mConfigAudioMSInBuffer));
			setTuneValue(msd.getInt(SP_TuneValue, mTuneValue));
			setConfigUploadProfileId(msd.getInt(SP_ConfigUploadProfileId, mConfigUploadProfileId));
			setVerticalConfigUploadProfileId(msd.getInt(SP_VerticalConfigUploadProfileId, mVerticalConfigUploadProfileId));
			setStandardUploadProfileId(msd.getInt(SP_StandardUploadProfileId, mStandardUploadProfileId));
			setVerticalStandardUploadProfileId(msd.getInt(SP_VerticalStandardUploadProfileId, mVerticalStandardUploadProfileId));
			setHDUploadProfileId(msd.getInt(SP_HDUploadProfileId, mHDUploadProfileId));
			setVerticalHDUploadProfileId(msd.getInt(SP_VerticalHDUploadProfileId, mVerticalHDUploadProfileId));
			setFluentUploadProfileId(msd.getInt(SP_FluentUploadProfileId, mFluentUploadProfileId));
			setVerticalFluentUploadProfileId(msd.getInt(SP_VerticalFluentUploadProfileId, mVerticalFluentUploadProfileId));
			setFirstUploadProfileMode(msd.getInt(SP_FirstUploadProfileMode, mFirstUploadProfileMode));
			
			setConfigAudioEnableNS(msd.getBoolean(SP_ConfigAudioEnableNS, mConfigAudioEnableNS));
			setConfigAudioEnableAGC(msd.getBoolean(SP_ConfigAudioEnableAGC, mConfigAudioEnableAGC));
			setConfigAudioEnableAEC(msd.getBoolean(SP_ConfigAudioEnableAEC, mConfigAudioEnableAEC));
			
			// The VSD switch and its offset are loaded together, the offset through the double
			// reader.
			setConfigUploadAudioEnableVSD(msd.getBoolean(SP_ConfigUploadAudioEnableVSD, mConfigUploadAudioEnableVSD));
			setConfigUploadAudioVSDDBOffset(msd.getDouble(SP_ConfigUploadAudioVSDDBOffset, mConfigUploadAudioVSDDBOffset));
			
			setConfigAudioPlayerQueueSize(msd.getInt(SP_ConfigAudioPlayerQueueSize, mConfigAudioPlayerQueueSize));
			setConfigAudioRecoderQueueSize(msd.getInt(SP_ConfigAudioRecoderQueueSize, mConfigAudioRecoderQueueSize));
			setConfigAudioPlayerHoldFrameMax(msd.getInt(SP_ConfigAudioPlayerHoldFrameMax, mConfigAudioPlayerHoldFrameMax));
		}

	}

}
