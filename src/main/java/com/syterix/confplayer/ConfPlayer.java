/*
 * Runs one process-wide conference session on top of the shared TIFPlayer. All state is static:
 * the peer list, the teacher peers, the local, teacher and other video windows, the MCU mode bits
 * and the feature switches. A ConfPlayer must be constructed first to supply mContext; the static
 * methods are used after that. start() configures the player, derives the MCU mode from the
 * switches and calls startMCU, and stop() stops every source and resets the session state. Player
 * callbacks and most window changes are posted as Messages to callbackHandler on the main looper,
 * where the underscore methods reconcile confPeerIdList with the windows through MySurface bind
 * and unbind calls. A broadcast receiver and a Bluetooth profile listener track wired and
 * Bluetooth headsets, switch the loudspeaker and SCO, and notify a weakly held listener.
 */
package com.syterix.confplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.syterix.confplayer.data.Peer;
import com.syterix.mylibbase.OpsUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.tifplayer.TIFPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理视频会议的播放、上传及视频播放窗口控制
 */
public class ConfPlayer {
    private static Logger Log = Logger.getLogger(ConfPlayer.class);

    /**
     * Teacher window modes. In MODE_MODERATOR the teacher window follows teacherConfPeer and the
     * MCU fixed list is set to that peer's id. In MODE_FREE_TALK the window follows whichever
     * listed peer has index 0 in the latest conference data, and the fixed list is emptied.
     */
    public static final int MODE_MODERATOR = 0;
    public static final int MODE_FREE_TALK = 1;
    /**
     * Values for setUploadProfileIdMode. Each selects a landscape or a vertical profile id from
     * ConfPlayerDefaultValue, depending on mCurentMyVideoScreenMode. Any value outside 1 to 3 is
     * handled like UPLOAD_PROFILE_MODE_DEFAULT.
     */
    public static final int UPLOAD_PROFILE_MODE_DEFAULT = 0;
    public static final int UPLOAD_PROFILE_MODE_FLUENT = 1;
    public static final int UPLOAD_PROFILE_MODE_STANDARD = 2;
    public static final int UPLOAD_PROFILE_MODE_HD = 3;
    /**
     * Values taken by every switch field and setter below. Setters that branch on these ignore any
     * other value, though some of them still act on the current state.
     */
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    /**
     * The screen mode chooses between landscape and vertical upload profile ids in
     * setUploadProfileIdMode, and between the two camera frame sizes in startMySource.
     */
    public static final int MY_VIDEO_SCREEN_MODE_LANDSCAPE = 0; // 横屏
    public static final int MY_VIDEO_SCREEN_MODE_VERTICAL = 1; // 竖屏
    /**
     * Becomes true once TIFPlayer.setProfile succeeds. After that, setProfile no longer calls the
     * player and simply returns true. A failed attempt leaves it false, so the next call retries.
     */
    public static boolean profileSet = false;
    /**
     * Passed as the last argument of startMCU in start(). It is read at that moment, so it has to
     * be assigned before start() to have any effect.
     */
    public static long mSyncTimestamp = 0;
    private static int mCurentMyVideoScreenMode = MY_VIDEO_SCREEN_MODE_LANDSCAPE; // default 横屏
    /**
     * Values other than the two screen-mode constants are ignored. Nothing already running is
     * reconfigured here. The new mode is read at the next setUploadProfileIdMode call, for example
     * from the local surface's surfaceChanged, and at the next startMySource.
     */
    public static void setCurentMyVideoScreenMode(int curentMyVideoScreenMode) {
        if (curentMyVideoScreenMode == MY_VIDEO_SCREEN_MODE_LANDSCAPE || curentMyVideoScreenMode == MY_VIDEO_SCREEN_MODE_VERTICAL) {
            ConfPlayer.mCurentMyVideoScreenMode = curentMyVideoScreenMode;
        }
    }
    public static boolean setProfile(String profile) {
        if (!profileSet) {
            profileSet = TIFPlayer.setProfile(profile);
        }
        return profileSet;
    }
    /**
     * The last mode requested through setUploadProfileIdMode. It is recorded even when the player
     * rejects the profile id, and the local surface's surfaceChanged resends it.
     */
    private static int mCurrentUploadProfileMode = UPLOAD_PROFILE_MODE_DEFAULT;
    private static int mTeacherVideoMode = MODE_MODERATOR;
    /**
     * start() sets both fields to the same Peer. _setTeacherPeerId may later replace
     * teacherConfPeer with another object. Code in this class checks whether the two are the same
     * object: when they differ, moderator mode unbinds the real teacher's window and keeps the
     * fixed list on teacherConfPeer.
     */
    protected static Peer teacherConfPeer = null;
    protected static Peer realTeacherConfPeer = null;
    /**
     * Copied from the topN argument of start(). _setTeacherMode resends it through mcuSetTopN
     * whenever the mode change resets the MCU selection.
     */
    protected static int MCUTopN = 0;
    /**
     * Non-null only while a session exists. start() creates it, and stop() or a failed startMCU
     * sets it back to null. It is also the main lock, so code tests it for null, synchronizes on
     * it, then tests again, because stop() may have dropped it in between.
     */
    protected static ArrayList<Peer> confPeerIdList = null;
    /**
     * Obtained lazily by initTifPlayer and released with cleanup() by stop(), or by stopMySource
     * outside a session. Callers synchronize on the object itself and recheck it for null inside
     * the block.
     */
    protected static TIFPlayer mTIFPlayer = null;
    /**
     * Local, teacher and other video windows. Each MySurface pairs a view and surface with the
     * Peer it currently shows (mConfPeer).
     */
    protected static MySurface mMyVideo = null;
    protected static MySurface mTeacherVideo = null;
    protected static ArrayList<MySurface> mVideoList = null;
    /**
     * stop() resets the download, show-my-video and upload switches to SWITCH_OFF. The page,
     * voice-recognition and AEC switches keep their values across sessions.
     */
    private static int downloadVideoSwitch = SWITCH_OFF;
    private static int myShowVideoSwitch = SWITCH_OFF;
    private static int uploadVideoSwitch = SWITCH_OFF;
    private static int uploadAudioSwitch = SWITCH_OFF;
    private static int pageSwitch = SWITCH_OFF;
    private static int downloadAudioSwitch = SWITCH_OFF;
    private static int voiceRecognitionSwitch = SWITCH_ON;
    private static int webRTCAudioAECSwitch = SWITCH_OFF;
    /**
     * Read in the constructor for OpsUtils.checkOp and in the local surface callbacks to get the
     * display rotation. When it is null, camera orientation is not updated.
     */
    public static Activity mActivity = null;
    public static boolean isHeadsetOn = false;
    /**
     * Bits of mHeadsetDevice. 1 means a wired headset and 2 means a Bluetooth headset, so a value
     * of 3 means both are present and any nonzero value sets isHeadsetOn.
     */
    private static final int NORMAL_HEADSET = 1;
    private static final int BLUETOOTH_HEADSET = 2;
    public static int mHeadsetDevice = 0; // NORMAL_HEADSET,BLUETOOTH_HEADSET
    /**
     * The Bluetooth device on which startVoiceRecognition last started recognition.
     * stopVoiceRecognition uses it and clears it.
     */
    private static BluetoothDevice mBluetoothDevice = null;
    private static BluetoothHeadset mBluetoothHeadset = null;
    public static Context mContext = null;
    /**
     * The listener is held weakly, so this static field does not keep it alive. The reference
     * object is also the lock that guards reading it in the receiver.
     */
    private static WeakReference<IConfPlayerListener> weakListen = new WeakReference<IConfPlayerListener>(null);
    /**
     * Passing null clears the listener, because the receiver skips notification when get() returns
     * null.
     */
    public static void setOnConfPlayerListener(IConfPlayerListener listener) {
        synchronized (weakListen) {
            weakListen = new WeakReference<IConfPlayerListener>(listener);
        }
    }
    /**
     * Acts only when the AEC switch is on and a session exists. It then enables AEC in the player
     * if it is not already enabled. It is called from setWebRTCAudioAECSwitch and at the end of
     * start(), so a switch turned on before start() is applied once the session exists.
     */
    private static void startWebRTCAudioAEC() {
        if (webRTCAudioAECSwitch == SWITCH_ON && confPeerIdList != null) { // 自动检测,启动
            synchronized (confPeerIdList) {
                if (confPeerIdList == null) {
                    return;
                }
                if (mTIFPlayer != null) {
                    synchronized (mTIFPlayer) {
                        if (mTIFPlayer != null) {
                            if (webRTCAudioAECSwitch == SWITCH_ON && !mTIFPlayer.getConfigAudioEnableAEC()) { // 启动
                                mTIFPlayer.setConfigAudioEnableAEC(true);
                            } else if (webRTCAudioAECSwitch == SWITCH_OFF && mTIFPlayer.getConfigAudioEnableAEC()) {
                                mTIFPlayer.setConfigAudioEnableAEC(false);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Disables AEC in the player whether or not a session exists. It does nothing when no player
     * is held. Called from setWebRTCAudioAECSwitch and stop().
     */
    private static void stopWebRTCAudioAEC() {
        if (mTIFPlayer != null) {
            synchronized (mTIFPlayer) {
                if (mTIFPlayer != null && mTIFPlayer.getConfigAudioEnableAEC()) { // AEC 已启动
                    mTIFPlayer.setConfigAudioEnableAEC(false);
                }
            }
        }
    }
    /**
     * Needs the switch on, an active session and the Bluetooth bit in mHeadsetDevice. The same
     * conditions are checked again after locking the peer list, because the list or the mask can
     * change before the lock is taken.
     */
    private static void startVoiceRecognition() {
        if (voiceRecognitionSwitch == SWITCH_ON && confPeerIdList != null && ((mHeadsetDevice & BLUETOOTH_HEADSET) == BLUETOOTH_HEADSET)) { // 自动检测,启动
            synchronized (confPeerIdList) {
                if (confPeerIdList == null || (mHeadsetDevice & BLUETOOTH_HEADSET) != BLUETOOTH_HEADSET) {
                    return;
                }
                if (mBluetoothHeadset != null) {
                    // The first connected headset device is used. Recognition on any previously
                    // recorded device is stopped first, so this class has at most one device
                    // recording. With no connected device the method returns without starting
                    // anything.
                    List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
                    if (devices != null && devices.size() > 0) {
                        if (mBluetoothDevice != null) {
                            mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
                        }
                        mBluetoothDevice = devices.get(0);
                        Log.info("ConfPlayer:receiver:onReceive() mBluetoothDevice=" + mBluetoothDevice.getName());
                    } else {
                        return;
                    }
                    // Does nothing until mProfileListener has supplied the headset proxy, since
                    // mBluetoothHeadset stays null before that.
                    mBluetoothHeadset.startVoiceRecognition(mBluetoothDevice);
                    Log.info("ConfPlayer:receiver:onReceive() startVoiceRecognition()");
                }
            }
        }
    }
    /**
     * Does nothing until the proxy exists and a device was recorded. Clearing mBluetoothDevice
     * stops the next startVoiceRecognition from stopping the same device again.
     */
    private static void stopVoiceRecognition() {
        if (mBluetoothHeadset != null && mBluetoothDevice != null) {
            mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice);
            mBluetoothDevice = null;
        }
    }
    /**
     * Rebuilds both bits of mHeadsetDevice from the current system state rather than from
     * broadcast extras, then recomputes isHeadsetOn. It reads mContext, so the constructor must
     * have run first.
     */
    private static void setHeadsetDevice() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isWiredHeadsetOn()) {
            mHeadsetDevice |= NORMAL_HEADSET;
        } else {
            mHeadsetDevice &= ~NORMAL_HEADSET;
        }
        // Below API 18 the default adapter is used. From API 18 on, the adapter comes from
        // BluetoothManager. With no adapter the state stays 0, which does not match CONNECTED or
        // CONNECTING and so counts as no Bluetooth headset.
        int bluetoothHeadsetState = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                bluetoothHeadsetState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            }
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothHeadsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                }
            }
        }
        // CONNECTING counts as present, so SCO is requested while the link is still being set up.
        // SCO is switched only when its current state differs. When Bluetooth is absent, voice
        // recognition is also stopped.
        if (bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTED || bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTING) {
            mHeadsetDevice |= BLUETOOTH_HEADSET;
            if (!audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
        } else {
            mHeadsetDevice &= ~BLUETOOTH_HEADSET;
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
            stopVoiceRecognition();
        }
        // Example: wired only gives a mask of 1, and Bluetooth only gives 2; both set isHeadsetOn.
        // Only a mask of 0 clears it.
        if (mHeadsetDevice > 0) {
            isHeadsetOn = true;
        } else {
            isHeadsetOn = false;
        }
    }
    /**
     * Receives the HEADSET proxy requested in the constructor. Instead of updating the headset
     * mask directly, it broadcasts ACTION_BLUETOOTHPROFILE_SERVICE with a STATE_CONNECTED or
     * STATE_DISCONNECTED extra. The receiver then handles it on the same path as a real headset
     * connection change, including the delayed voice-recognition start.
     */
    private static final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == android.bluetooth.BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                Intent intent = new Intent();
                intent.setAction(ACTION_BLUETOOTHPROFILE_SERVICE);
                intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
                mContext.sendBroadcast(intent);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == android.bluetooth.BluetoothProfile.HEADSET) {
                // With the proxy cleared, startVoiceRecognition and stopVoiceRecognition skip
                // their Bluetooth calls until the next onServiceConnected.
                mBluetoothHeadset = null;
                Intent intent = new Intent();
                intent.setAction(ACTION_BLUETOOTHPROFILE_SERVICE);
                intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                mContext.sendBroadcast(intent);
            }
        }
    };
    /**
     * Private action shared by mProfileListener and receiver. The constructor adds it to the
     * receiver's filter, so these self-sent broadcasts are delivered.
     */
    private final static String ACTION_BLUETOOTHPROFILE_SERVICE = "action.BluetoothProfile.service";
    /**
     * Updates mHeadsetDevice from each broadcast. Then, for every non-empty action, it recomputes
     * isHeadsetOn, sets the loudspeaker to the opposite of it and notifies the listener, even when
     * the action changed nothing.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                Log.info("ConfPlayer:receiver:onReceive() action = " + action);
                if (action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
                    // 获取耳机插拔状态
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        int state = bundle.getInt("state"); // 0:耳机断开 1:耳机连接
                        String name = bundle.getString("name");
                        int microphone = bundle.getInt("microphone"); // 0:无麦克风,1:有麦克风
                        Log.info("ConfPlayer:receiver:onReceive() state = " + state + ";name=" + name + ";microphone=" + microphone);
                        // Wired plug events set or clear only bit 1, so a connected Bluetooth
                        // headset keeps bit 2. A state value other than 0 or 1 leaves the mask
                        // unchanged.
                        if (state == 0) {
                            mHeadsetDevice &= ~NORMAL_HEADSET;
                        } else if (state == 1) {
                            mHeadsetDevice |= NORMAL_HEADSET;
                        }
                    }
                } else if (action.compareTo(BluetoothAdapter.ACTION_STATE_CHANGED) == 0) {
                    // Adapter off and turning off re-read the devices, which clears the Bluetooth
                    // bit and stops SCO. Adapter on re-reads them too. If a headset already counts
                    // as connected, voice recognition is started 2000 ms later on the main looper,
                    // and the switch is checked again when that runs.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        setHeadsetDevice();
                        Log.info("ConfPlayer:receiver:onReceive() BluetoothService STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.info("ConfPlayer:receiver:onReceive() BluetoothService TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.info("ConfPlayer:receiver:onReceive() BluetoothService STATE_ON");
                        setHeadsetDevice();
                        if ((mHeadsetDevice & BLUETOOTH_HEADSET) == BLUETOOTH_HEADSET) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (voiceRecognitionSwitch == SWITCH_ON) {
                                        startVoiceRecognition();
                                    }
                                }
                            }, 2000);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.info("ConfPlayer:receiver:onReceive() BluetoothService STATE_TURNING_OFF");
                        setHeadsetDevice();
                        break;
                    }
                } else if (action.compareTo(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) == 0 || action.compareTo(ACTION_BLUETOOTHPROFILE_SERVICE) == 0) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        int EXTRA_STATE = bundle.getInt(BluetoothProfile.EXTRA_STATE);
                        Log.info("ConfPlayer:receiver:onReceive() EXTRA_STATE=" + EXTRA_STATE + ";EXTRA_PREVIOUS_STATE=" + bundle.getInt(BluetoothProfile.EXTRA_PREVIOUS_STATE));
                        // Handles both the system headset connection broadcast and the proxy
                        // broadcast from mProfileListener. On CONNECTED, startVoiceRecognition
                        // runs 2000 ms later and checks the switch and the Bluetooth bit itself.
                        // On DISCONNECTED, the mask is re-read.
                        if (EXTRA_STATE == BluetoothProfile.STATE_CONNECTED) {
                            setHeadsetDevice();
                            if ((mHeadsetDevice & BLUETOOTH_HEADSET) == BLUETOOTH_HEADSET) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startVoiceRecognition();
                                    }
                                }, 2000);
                            }
                        } else if (EXTRA_STATE == BluetoothProfile.STATE_DISCONNECTED) {
                            setHeadsetDevice();
                        }
                    }
                } else if (action.compareTo(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED) == 0) {
                    Bundle bundle = intent.getExtras();
                    int EXTRA_STATE = bundle.getInt(BluetoothHeadset.EXTRA_STATE);
                    Log.info("ConfPlayer:receiver:onReceive() EXTRA_STATE=" + EXTRA_STATE + ";EXTRA_PREVIOUS_STATE=" + bundle.getInt(BluetoothHeadset.EXTRA_PREVIOUS_STATE) + ";EXTRA_DEVICE=" + bundle.getString(BluetoothDevice.EXTRA_DEVICE));
                }
                // Reached for every non-empty action, so the loudspeaker and the listener are
                // refreshed after each handled or logged broadcast.
                Log.info("ConfPlayer:receiver:onReceive() mHeadsetDevice=" + mHeadsetDevice);
                if (mHeadsetDevice > 0) {
                    isHeadsetOn = true;
                } else {
                    isHeadsetOn = false;
                }

                // The loudspeaker is on exactly when no headset of either kind is present.
                if (mTIFPlayer != null) {
                    synchronized (mTIFPlayer) {
                        if (mTIFPlayer != null) {
                            mTIFPlayer.setLoudspeakerStatus(!isHeadsetOn);
                        }
                    }
                }
                // The listener receives only the combined flag, not which kind of headset changed.
                synchronized (weakListen) {
                    IConfPlayerListener listener = weakListen.get();
                    if (listener != null) {
                        listener.onHeadsetDeviceChanged(isHeadsetOn);
                    }
                }
            }
        }
    };
    /**
     * Global setup runs only when a non-null Context different from the stored one is supplied.
     * Constructing again with the same Context only creates an MCURequest. mActivity is read here
     * as it stands at construction time. The headset proxy request, the first headset reading, the
     * AEC switch and the receiver registration all use mContext, which start() also needs.
     */
    public ConfPlayer(Context context) {
        new MCURequest();
        if (context != null && mContext != context) {
            mContext = context;
            OpsUtils.checkOp(mActivity, OpsUtils.OP_CAMERA,OpsUtils.OP_RECORD_AUDIO);
            if (Logger.useLog4j) {
                // With log4j enabled, player logs go to root/package/logs/tifplaylog.txt, and the
                // values 50000 and 5 are passed on to TIFPlayer.initLogger.
                TIFPlayer.initLogger(((StoragePathHelper.getRootFilePath() + File.separator + mContext.getPackageName() + File.separator + "logs" + File.separator + "tifplaylog.txt")), ConfPlayerDefaultValue.mTifPlayerLoggerLevel, 50000, 5);
            }
            TIFPlayer.setLoggerLevel(ConfPlayerDefaultValue.mTifPlayerLoggerLevel);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                		mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
                }
            } else {
                BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null) {
                    		bluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
                    }
                }
            }
            setHeadsetDevice();
            // Outside a session this only records the switch. initTifPlayer applies the same
            // default to a new player, and start() calls startWebRTCAudioAEC afterwards.
            if (ConfPlayerDefaultValue.mConfigAudioEnableAEC) {
                setWebRTCAudioAECSwitch(SWITCH_ON);
            } else {
                setWebRTCAudioAECSwitch(SWITCH_OFF);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            filter.addAction(ACTION_BLUETOOTHPROFILE_SERVICE);
            // The filter covers wired plug, adapter state, headset connection and audio state,
            // plus the private proxy action.
            mContext.registerReceiver(receiver, filter);
        }

    }
    /**
     * Returns false without a player or session; in that case the stored mode does not change.
     * Otherwise the mode is recorded before the player call, so getUploadProfileIdMode reports the
     * requested mode even if the player rejects it. Example: UPLOAD_PROFILE_MODE_STANDARD in
     * vertical screen mode sends mVerticalStandardUploadProfileId.
     */
    public static boolean setUploadProfileIdMode(int mode) {
        boolean result = false;
        if (mTIFPlayer != null && confPeerIdList != null && mTIFPlayer != null) {
            synchronized (mTIFPlayer) {
                if (mTIFPlayer != null) {
                    switch (mode) {
                    case UPLOAD_PROFILE_MODE_FLUENT:
                        mCurrentUploadProfileMode = UPLOAD_PROFILE_MODE_FLUENT;
                        if (MY_VIDEO_SCREEN_MODE_LANDSCAPE == mCurentMyVideoScreenMode) {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mFluentUploadProfileId);
                        } else {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mVerticalFluentUploadProfileId);
                        }
                        break;
                    case UPLOAD_PROFILE_MODE_STANDARD:
                        mCurrentUploadProfileMode = UPLOAD_PROFILE_MODE_STANDARD;
                        if (MY_VIDEO_SCREEN_MODE_LANDSCAPE == mCurentMyVideoScreenMode) {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mStandardUploadProfileId);
                        } else {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mVerticalStandardUploadProfileId);
                        }
                        break;
                    case UPLOAD_PROFILE_MODE_HD:
                        mCurrentUploadProfileMode = UPLOAD_PROFILE_MODE_HD;
                        if (MY_VIDEO_SCREEN_MODE_LANDSCAPE == mCurentMyVideoScreenMode) {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mHDUploadProfileId);
                        } else {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mVerticalHDUploadProfileId);
                        }
                        break;
                    default:
                        mCurrentUploadProfileMode = UPLOAD_PROFILE_MODE_DEFAULT;
                        if (MY_VIDEO_SCREEN_MODE_LANDSCAPE == mCurentMyVideoScreenMode) {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mConfigUploadProfileId);
                        } else {
                            result = mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mVerticalConfigUploadProfileId);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }
    public static int getUploadProfileIdMode() {
        return mCurrentUploadProfileMode;
    }
    /**
     * Accepts only LENS_FACING_FRONT or LENS_FACING_BACK. It returns true only when the player
     * already faces that way. When it asks the player to switch, the result stays false, so true
     * never reports a switch it made. Without a player it returns false.
     */
    public static boolean setCameraFacing(int mode) {
        boolean result = false;
        if (mTIFPlayer != null && mTIFPlayer != null) {
            synchronized (mTIFPlayer) {
                if (mTIFPlayer != null && (mode == CameraCharacteristics.LENS_FACING_FRONT || mode == CameraCharacteristics.LENS_FACING_BACK)) {
                    if (mTIFPlayer.getCameraFacing() != mode) {
                        mTIFPlayer.setCameraFacing(mode);
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Returns -1 when no player is held, otherwise the player's current facing value.
     */
    public static int getCameraFacing() {
        int result = -1;
        if (mTIFPlayer != null && mTIFPlayer != null) {
            synchronized (mTIFPlayer) {
                if (mTIFPlayer != null) {
                    result = mTIFPlayer.getCameraFacing();
                }
            }
        }
        return result;
    }
    /**
     * The single upload-block poller, or null. The thread clears this field itself on exit and
     * calls notifyAll, which is what CheckMyVideoUploadBlockChangeStart waits for.
     */
    private static CheckMyVideoUploadBlockChangeThread checkMyVideoUploadBlockChangeThread = null;
    /**
     * Polls MCURequest.CheckPeerUploadBlock for one peer about once per second. It posts the value
     * as the what of an empty message only when the value changes. The starting value of -2 means
     * the first result is sent unless it is -2 itself.
     */
    private static class CheckMyVideoUploadBlockChangeThread extends Thread {
        WeakHandler wHandler = null;
        int Peeruploadblock = -2;
        Peer peer = null;
        boolean stop = false;

        /**
         * The thread starts from its own constructor, so creating the object starts polling at
         * once.
         */
        public CheckMyVideoUploadBlockChangeThread(Peer mPeer, Handler handler) {
            super();
            setName("ConfPlayerCheckPeerUploadBlockThread");
            // Messages go through a WeakHandler, so the target handler can be swapped later with
            // setHandler.
            wHandler = new WeakHandler(handler);
            peer = mPeer;
            start();
        }
        /**
         * Read once per loop. After it is set the thread sends no more messages and exits within
         * about one sleep interval.
         */
        public void setStop(boolean stop) {
            this.stop = stop;
        }

        @Override
        public void run() {
            super.run();
            while (!stop) {
                int mPeeruploadblock = MCURequest.CheckPeerUploadBlock(peer);
                if (Peeruploadblock != mPeeruploadblock) {
                    Peeruploadblock = mPeeruploadblock;
                    if (!stop) {
                        wHandler.sendEmptyMessage(mPeeruploadblock);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
            // On exit the thread locks the field's current object, clears the field and wakes any
            // caller waiting in CheckMyVideoUploadBlockChangeStart.
            if (checkMyVideoUploadBlockChangeThread != null) {
                synchronized (checkMyVideoUploadBlockChangeThread) {
                    CheckMyVideoUploadBlockChangeThread thread = checkMyVideoUploadBlockChangeThread;
                    checkMyVideoUploadBlockChangeThread = null;
                    thread.notifyAll();
                }
            }
        }

    }
    /**
     * Requires the local peer that start() assigns. If a previous poller is still registered, it
     * waits up to 7000 ms for that poller to exit and returns false if it is still there. Calling
     * CheckMyVideoUploadBlockChangeStop first lets the wait end early. Returns true only when a
     * new poller was started.
     */
    public static boolean CheckMyVideoUploadBlockChangeStart(Handler handler) {
        if (mMyVideo != null && mMyVideo.mConfPeer != null) {
            if (checkMyVideoUploadBlockChangeThread != null) {
                synchronized (checkMyVideoUploadBlockChangeThread) {
                    if (checkMyVideoUploadBlockChangeThread != null) {
                        try {
                            checkMyVideoUploadBlockChangeThread.wait(7000);
                        } catch (InterruptedException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                    }
                }
            }
            if (checkMyVideoUploadBlockChangeThread == null) {
                checkMyVideoUploadBlockChangeThread = new CheckMyVideoUploadBlockChangeThread(mMyVideo.mConfPeer, handler);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Redirects the running poller's messages to another handler. Returns false when there is no
     * local peer or no poller.
     */
    public static boolean setCheckMyVideoUploadBlockChangeHandler(Handler handler) {
        if (mMyVideo != null && mMyVideo.mConfPeer != null) {
            if (checkMyVideoUploadBlockChangeThread != null) {
                synchronized (checkMyVideoUploadBlockChangeThread) {
                    if (checkMyVideoUploadBlockChangeThread != null) {
                        checkMyVideoUploadBlockChangeThread.wHandler.setHandler(handler);
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Returns the last value seen by the poller: -2 before its first change, and -1 when there is
     * no local peer or no poller.
     */
    public static int getCheckMyVideoUploadBlock() {
        if (mMyVideo != null && mMyVideo.mConfPeer != null) {
            if (checkMyVideoUploadBlockChangeThread != null) {
                synchronized (checkMyVideoUploadBlockChangeThread) {
                    if (checkMyVideoUploadBlockChangeThread != null) {
                        return checkMyVideoUploadBlockChangeThread.Peeruploadblock;
                    } else {
                        return -1;
                    }
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
    /**
     * Only raises the stop flag. The field stays set until the thread itself exits and clears it.
     */
    public static void CheckMyVideoUploadBlockChangeStop() {
        if (checkMyVideoUploadBlockChangeThread != null) {
            checkMyVideoUploadBlockChangeThread.setStop(true);
        }
    }
    /**
     * Handles one announced peer for mcuVersion 1 or lower, on the main looper. The player source
     * is started first, and the peer is bound or added only if startSource returns true. A peer
     * already in the list is just passed to bindSurfaceByPeer again. A new peer is looked up
     * through MCURequest, or created with only its id, then matched to the teacher by name before
     * being added.
     */
    private static void _sourceShouldAccepted(Bundle data) {
        if (data != null && data.getLong("peerId") != 0) {
            boolean hasPeer = false;
            boolean startSource = false;
            long peerIdLong = data.getLong("peerId");
            if (confPeerIdList != null) {
                synchronized (confPeerIdList) {
                    if (confPeerIdList == null) {
                        return;
                    }
                    if (mTIFPlayer != null) {
                        synchronized (mTIFPlayer) {
                            if (mTIFPlayer != null) {
                                startSource = mTIFPlayer.startSource(peerIdLong);
                                // Audio from this source is skipped up to the current time, so
                                // playback starts from the moment the source was accepted.
                                mTIFPlayer.setAudioSkipTimestamp(peerIdLong, TimeUtil.wfesTifCurrentTimeMillis());
                                Log.info("ConfPlayer:mTIFPlayer.startSource(" + peerIdLong + ") return " + startSource);
                            }
                        }
                    }
                    if (startSource) {
                        for (int i = 0; i < confPeerIdList.size(); i++) {
                            if (confPeerIdList.get(i).getPeerIDToLong() == peerIdLong) {
                                MySurface.bindSurfaceByPeer(confPeerIdList.get(i));
                                hasPeer = true;
                                break;
                            }
                        }
                        if (!hasPeer) {
                            Peer mPeer = MCURequest.mcuGetPeerByPeerId(peerIdLong);
                            if (mPeer == null) {
                                mPeer = new Peer();
                                mPeer.setPeerIDByLong(peerIdLong);
                            }
                            // When the new peer's name equals the teacher's, the existing
                            // teacherConfPeer object takes the id, so code that holds it stays
                            // valid. Video dumping is enabled for getTeacherVideoBitmap. In
                            // moderator mode the MCU fixed list becomes that single id.
                            if (teacherConfPeer != null && mPeer.mPeerName != null && teacherConfPeer.mPeerName != null && teacherConfPeer.mPeerName.compareTo(mPeer.mPeerName) == 0) {
                                teacherConfPeer.setPeerIDByLong(peerIdLong);
                                if (teacherConfPeer.mPeerDisplayName == null) {
                                    teacherConfPeer.mPeerDisplayName = mPeer.mPeerDisplayName;
                                }
                                mPeer = teacherConfPeer;
                                if (mTIFPlayer != null) {
                                    synchronized (mTIFPlayer) {
                                        if (mTIFPlayer != null) {
                                            mTIFPlayer.setNeedSourceDumpVideo(peerIdLong, true);
                                        }
                                    }
                                }
                                if (mTeacherVideoMode == MODE_MODERATOR) {
                                    long[] mPeerIDArr = new long[] { teacherConfPeer.getPeerIDToLong() };
                                    MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                                    // A real teacher that is a separate object and has an id is
                                    // unbound, so only teacherConfPeer keeps a window in moderator
                                    // mode.
                                    if (realTeacherConfPeer != null && realTeacherConfPeer.getPeerIDToLong() != 0 && realTeacherConfPeer != teacherConfPeer) {
                                        MySurface.unbindSurfaceByByPeerId(realTeacherConfPeer.getPeerIDToLong(),true);
                                    }
                                }
                            }
                            // In moderator mode any newly added peer, teacher or not, replaces the
                            // teacher window's current peer. The old occupant is unbound and
                            // passed to bindSurfaceByPeer again before the window's peer is
                            // switched.
                            if (mTeacherVideo != null && mTeacherVideoMode == MODE_MODERATOR && (mTeacherVideo.mConfPeer == null || mTeacherVideo.mConfPeer.getPeerIDToLong() != mPeer.getPeerIDToLong())) {
                                if (mTeacherVideo.mConfPeer == null) {
                                    mTeacherVideo.mConfPeer = mPeer;
                                } else {
                                    if (mTeacherVideo.mConfPeer != null) {
                                        Peer tempPeer = mTeacherVideo.mConfPeer;
                                        MySurface.unbindSurfaceByByPeerId(tempPeer.getPeerIDToLong(),true);
                                        MySurface.bindSurfaceByPeer(tempPeer);// 由于teacherVideo是窗口挂载顺序，因此需要重新挂载
                                        mTeacherVideo.mConfPeer = mPeer;
                                    }
                                }
                            }
                            // In free-talk mode the new peer takes the teacher window only when
                            // that window is empty.
                            if (mTeacherVideo != null && mTeacherVideoMode == MODE_FREE_TALK && mTeacherVideo.mConfPeer == null) {
                                mTeacherVideo.mConfPeer = mPeer;
                            }
                            // Added to the list before binding, so list scans during the bind
                            // already include it.
                            confPeerIdList.add(mPeer);
                            MySurface.bindSurfaceByPeer(mPeer);
                        }
                    }
                }
            } else {
                return;
            }
        }
    }
    /**
     * Stops the peer's source and removes the peer from the list. It then picks the first
     * remaining peer that no window holds and binds that peer after unbinding the removed one, so
     * the freed window is refilled. Example: removing B from A, B, C, with A in the teacher window
     * and B in a side window, picks C.
     */
    private static void _sourceShouldRemoved(Bundle data) {
        if (data != null && data.getLong("peerId") != 0) {
            long peerIdLong = data.getLong("peerId");
            if (mTIFPlayer != null) {
                synchronized (mTIFPlayer) {
                    if (mTIFPlayer != null) {
                        boolean result = mTIFPlayer.stopSource(peerIdLong);
                        Log.info("ConfPlayer:mTIFPlayer.stopSource(" + peerIdLong + ") return " + result);
                    }
                }
            }
            // The candidate is chosen under the list lock, but unbinding and binding happen after
            // the lock is released.
            Peer newBindPeer = null;
            if (confPeerIdList != null) {
                synchronized (confPeerIdList) {
                    if (confPeerIdList != null) {
                        for (int i = 0; i < confPeerIdList.size(); i++) {
                            if (confPeerIdList.get(i).getPeerIDToLong() == peerIdLong) {
                                confPeerIdList.remove(i);
                                break;
                            }
                        }
                        for (int i = 0; i < confPeerIdList.size(); i++) {
                            boolean isBinded = false;
                            if (mTeacherVideo != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() == confPeerIdList.get(i).getPeerIDToLong()) {
                                isBinded = true;
                            }
                            if (!isBinded && mVideoList != null) { // 其他视频窗口
                                for (int j = 0; j < mVideoList.size(); j++) {
                                    if (mVideoList.get(j) != null && mVideoList.get(j).mConfPeer != null && mVideoList.get(j).mConfPeer.getPeerIDToLong() == confPeerIdList.get(i).getPeerIDToLong()) {
                                        isBinded = true;
                                        break;
                                    }
                                }
                            }
                            if (!isBinded) {
                                newBindPeer = confPeerIdList.get(i);
                                break;
                            }
                        }
                    }
                }
            }
            MySurface.unbindSurfaceByByPeerId(peerIdLong, true);
            if (newBindPeer != null) {
                MySurface.bindSurfaceByPeer(newBindPeer);
            }
        }

    }
    /**
     * Reconciles confPeerIdList with a full conference snapshot for mcuVersion above 1. Peers
     * missing from the snapshot are removed and unbound. Each snapshot peer has its index and
     * names refreshed, or, if new, gets a started source and is merged into the teacher objects on
     * a name or id match. Any listed peer without a window is then bound, and the speaking icons
     * are set.
     */
    private static void _sourceInfoChanged(TIFPlayer.ConferenceData date) {
        long timeStamp = TimeUtil.wfesTifCurrentTimeMillis();
        if (date != null && confPeerIdList != null) {
            synchronized (confPeerIdList) {
                if (confPeerIdList == null) {
                    return;
                }
                // The state before any change is logged here, to compare with the matching
                // new-state lines at the end.
                Log.info("_sourceInfoChanged(" + timeStamp + ")::" + " data.peerCount()=" + date.peerCount());
                for (int i = 0; i < date.peerCount(); i++) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "date.peerInfo[" + i + "]:peerId=" + date.peerInfo(i).getId() + ";peerName=" + date.peerInfo(i).getName() + ";peerDisplayName" + date.peerInfo(i).getDisplayName());
                }
                if (date.getAudioOnPeer() != null) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "date.getAudioOnPeer:peerId=" + date.getAudioOnPeer().getId() + ";peerName=" + date.getAudioOnPeer().getName() + ";peerDisplayName" + date.getAudioOnPeer().getDisplayName());
                } else {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + " date.getAudioOnPeer()=null");
                }
                Log.info("_sourceInfoChanged(" + timeStamp + ")::" + " oldConfPeerIdList.size()=" + confPeerIdList.size());
                for (int i = 0; i < confPeerIdList.size(); i++) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldConfPeerIdList[" + i + "]:peerId=" + confPeerIdList.get(i).getPeerIDToLong() + ";peerName=" + confPeerIdList.get(i).mPeerName + ";peerDisplayName" + confPeerIdList.get(i).mPeerDisplayName + ";index=" + confPeerIdList.get(i).index);
                }
                if (teacherConfPeer != null) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldTeacherConfPeer:peerId=" + teacherConfPeer.getPeerIDToLong() + ";peerName=" + teacherConfPeer.mPeerName + ";peerDisplayName" + teacherConfPeer.mPeerDisplayName + ";index=" + teacherConfPeer.index);
                } else {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldTeacherConfPeer=null");
                }
                if (mTeacherVideo != null) {
                    if (mTeacherVideo.mConfPeer != null) {
                        Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldTeacherVideo.mConfPeer:peerId=" + mTeacherVideo.mConfPeer.getPeerIDToLong() + ";peerName=" + mTeacherVideo.mConfPeer.mPeerName + ";peerDisplayName" + mTeacherVideo.mConfPeer.mPeerDisplayName + ";index=" + mTeacherVideo.mConfPeer.index);
                    } else {
                        Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldTeacherVideo.mConfPeer=null");
                    }
                } else {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldTeacherVideo=null");
                }
                if (mVideoList != null) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + " oldVideoList.size()=" + mVideoList.size());
                    for (int i = 0; i < mVideoList.size(); i++) {
                        if (mVideoList.get(i) != null) {
                            if (mVideoList.get(i).mConfPeer != null) {
                                Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldVideoList.get(" + i + ").mConfPeer:peerId=" + mVideoList.get(i).mConfPeer.getPeerIDToLong() + ";peerName=" + mVideoList.get(i).mConfPeer.mPeerName + ";peerDisplayName" + mVideoList.get(i).mConfPeer.mPeerDisplayName + ";index=" + mVideoList.get(i).mConfPeer.index);
                            } else {
                                Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldVideoList.get(" + i + ").mConfPeer=null");
                            }
                        } else {
                            Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldVideoList.get(" + i + ")=null");
                        }
                    }
                } else {

                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "oldVideoList=null");
                }
                // 1，移除旧的人员在新人员不存在的人
                for (int j = 0; j < confPeerIdList.size();) {
                    boolean isExist = false;
                    for (int i = 0; i < date.peerCount(); i++) {
                        if (confPeerIdList.get(j).getPeerIDToLong() == date.peerInfo(i).getId()) {
                            confPeerIdList.get(j).index = i;
                            isExist = true;
                            break;
                        }
                    }
                    // The index j advances only when a peer is kept, because remove(j) shifts the
                    // next peer into slot j. Example: list A, B, C with snapshot A, C. At j=0 A is
                    // kept; at j=1 B is removed and C moves to slot 1; at j=1 C is kept. Kept
                    // peers take their snapshot position as index.
                    if (!isExist) {
                        long peerId = confPeerIdList.get(j).getPeerIDToLong();
                        confPeerIdList.remove(j);
                        MySurface.unbindSurfaceByByPeerId(peerId, true);
                        // The teacher objects are kept, but their ids are zeroed, so a later
                        // snapshot can re-match them by name.
                        if (teacherConfPeer != null && teacherConfPeer.getPeerIDToLong() == peerId) {
                            teacherConfPeer.setPeerIDByLong(0);
                        }
                        if (realTeacherConfPeer != null && realTeacherConfPeer.getPeerIDToLong() == peerId) {
                            realTeacherConfPeer.setPeerIDByLong(0);
                        }
                    } else {
                        j++;
                    }
                }
                // Snapshot entries with an id of 0 are skipped. Known peers only get their index
                // updated and missing names filled in; names already set are kept.
                for (int i = 0; i < date.peerCount(); i++) {
                    if (date.peerInfo(i) != null) {
                        if (date.peerInfo(i).getId() != 0) {
                            boolean hasPeer = false;
                            Peer mPeer = null;
                            for (int j = 0; j < confPeerIdList.size(); j++) {
                                if (date.peerInfo(i).getId() == confPeerIdList.get(j).getPeerIDToLong()) {
                                    confPeerIdList.get(j).index = i;
                                    mPeer = confPeerIdList.get(j);
                                    if (mPeer.mPeerName == null) {
                                        mPeer.mPeerName = date.peerInfo(i).getName();
                                    }
                                    if (mPeer.mPeerDisplayName == null) {
                                        mPeer.mPeerDisplayName = date.peerInfo(i).getDisplayName();
                                    }
                                    hasPeer = true;
                                    break;
                                }
                            }
                            if (!hasPeer) {
                                mPeer = new Peer();
                                mPeer.setPeerIDByLong(date.peerInfo(i).getId());
                                mPeer.mPeerName = date.peerInfo(i).getName();
                                mPeer.mPeerDisplayName = date.peerInfo(i).getDisplayName();
                                mPeer.index = i;
                                // A new peer is added only if its source starts. A failed start
                                // leaves it out of the list, so the next snapshot that contains it
                                // tries again.
                                boolean startSource = false;
                                if (mTIFPlayer != null) {
                                    synchronized (mTIFPlayer) {
                                        if (mTIFPlayer != null) {
                                            startSource = mTIFPlayer.startSource(mPeer.getPeerIDToLong());
                                            mTIFPlayer.setAudioSkipTimestamp(mPeer.getPeerIDToLong(), TimeUtil.wfesTifCurrentTimeMillis());
                                            Log.info("ConfPlayer:mTIFPlayer.startSource(" + mPeer.getPeerIDToLong() + ") return " + startSource);
                                        }
                                    }
                                }
                                if (startSource) {
                                    // realTeacherConfPeer is merged only while it is a separate
                                    // object from teacherConfPeer, and it matches by name or by an
                                    // equal nonzero id. It takes the new id and index, keeps its
                                    // names unless they are null, and replaces mPeer so the same
                                    // object stays in use.
                                    if (realTeacherConfPeer != null && realTeacherConfPeer != teacherConfPeer && ((mPeer.mPeerName != null && realTeacherConfPeer.mPeerName != null && realTeacherConfPeer.mPeerName.compareTo(mPeer.mPeerName) == 0) || (mPeer.getPeerIDToLong() != 0 && realTeacherConfPeer.getPeerIDToLong() != 0 && realTeacherConfPeer.getPeerIDToLong() == mPeer.getPeerIDToLong()))) {
                                        if (realTeacherConfPeer.mPeerID != mPeer.mPeerID) {
                                            realTeacherConfPeer.mPeerID = mPeer.mPeerID;
                                        }
                                        if (realTeacherConfPeer.index != mPeer.index) {
                                            realTeacherConfPeer.index = mPeer.index;
                                        }
                                        if (realTeacherConfPeer.mPeerName == null) {
                                            realTeacherConfPeer.mPeerName = mPeer.mPeerName;
                                        }
                                        if (realTeacherConfPeer.mPeerDisplayName == null) {
                                            realTeacherConfPeer.mPeerDisplayName = mPeer.mPeerDisplayName;
                                        }
                                        mPeer = realTeacherConfPeer;
                                        if (mTIFPlayer != null) {
                                            synchronized (mTIFPlayer) {
                                                if (mTIFPlayer != null) {
                                                    mTIFPlayer.setNeedSourceDumpVideo(mPeer.getPeerIDToLong(), true);
                                                }
                                            }
                                        }
                                    }
                                    // A teacher match works the same way and can follow the
                                    // real-teacher merge. In moderator mode the MCU fixed list is
                                    // updated only when the id actually changes, and this happens
                                    // before the id is copied.
                                    if (teacherConfPeer != null && ((mPeer.mPeerName != null && teacherConfPeer.mPeerName != null && teacherConfPeer.mPeerName.compareTo(mPeer.mPeerName) == 0) || (mPeer.getPeerIDToLong() != 0 && teacherConfPeer.getPeerIDToLong() != 0 && teacherConfPeer.getPeerIDToLong() == mPeer.getPeerIDToLong()))) {
                                        if (mTeacherVideoMode == MODE_MODERATOR && teacherConfPeer.mPeerID != mPeer.mPeerID) {
                                            long[] mPeerIDArr = new long[] { mPeer.getPeerIDToLong() };
                                            MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                                        }
                                        if (teacherConfPeer.mPeerID != mPeer.mPeerID) {
                                            teacherConfPeer.mPeerID = mPeer.mPeerID;
                                        }
                                        if (teacherConfPeer.index != mPeer.index) {
                                            teacherConfPeer.index = mPeer.index;
                                        }
                                        if (teacherConfPeer.mPeerName == null) {
                                            teacherConfPeer.mPeerName = mPeer.mPeerName;
                                        }
                                        if (teacherConfPeer.mPeerDisplayName == null) {
                                            teacherConfPeer.mPeerDisplayName = mPeer.mPeerDisplayName;
                                        }
                                        mPeer = teacherConfPeer;
                                        if (mTIFPlayer != null) {
                                            synchronized (mTIFPlayer) {
                                                if (mTIFPlayer != null) {
                                                    mTIFPlayer.setNeedSourceDumpVideo(mPeer.getPeerIDToLong(), true);
                                                }
                                            }
                                        }
                                    }
                                    // In moderator mode the teacher window switches to mPeer only
                                    // when mPeer is the teacher and the window shows another peer
                                    // or none.
                                    if (mTeacherVideo != null) {
                                        if (mTeacherVideoMode == MODE_MODERATOR && teacherConfPeer != null && teacherConfPeer.getPeerIDToLong() == mPeer.getPeerIDToLong() && (mTeacherVideo.mConfPeer == null || mTeacherVideo.mConfPeer.getPeerIDToLong() != mPeer.getPeerIDToLong())) {
                                            if (mTeacherVideo.mConfPeer == null) {
                                                mTeacherVideo.mConfPeer = mPeer;
                                            } else {
                                                if (mTeacherVideo.mConfPeer != null) {
                                                    MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),true);
                                                    mTeacherVideo.mConfPeer = mPeer;
                                                }
                                            }
                                        }
                                    }
                                    // In free-talk mode a new peer at index 0 takes the teacher
                                    // window. Any displaced occupant is unbound here and picked up
                                    // by the final bind pass.
                                    if (mTeacherVideo != null && mPeer.index == 0 && mTeacherVideoMode == MODE_FREE_TALK && (mTeacherVideo.mConfPeer == null || mTeacherVideo.mConfPeer.getPeerIDToLong() != mPeer.getPeerIDToLong())) {

                                        if (mTeacherVideo.mConfPeer == null) {
                                            mTeacherVideo.mConfPeer = mPeer;
                                        } else {
                                            if (mTeacherVideo.mConfPeer != null) {
                                                MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),true);
                                                mTeacherVideo.mConfPeer = mPeer;
                                            }
                                        }
                                    }
                                    confPeerIdList.add(mPeer);
                                    // This is an identity test: it holds only when the merge above
                                    // swapped mPeer for a separate real-teacher object that did
                                    // not then also match the teacher.
                                    if(mTeacherVideoMode == MODE_MODERATOR && realTeacherConfPeer==mPeer && realTeacherConfPeer != teacherConfPeer){// 真实老师在此不绑定窗口
                                        
                                    }else{
                                        MySurface.bindSurfaceByPeer(mPeer);
                                    }
                                }
                            } else if (hasPeer && mTeacherVideo != null && mPeer.index == 0 && mTeacherVideoMode == MODE_FREE_TALK && (mTeacherVideo.mConfPeer == null || mTeacherVideo.mConfPeer.getPeerIDToLong() != mPeer.getPeerIDToLong())) {
                                // A listed peer that moves to index 0 in free-talk mode is moved
                                // into the teacher window: it is unbound, the old occupant is
                                // unbound, then the peer is bound again. The old occupant is
                                // rebound by the pass that follows.
                                MySurface.unbindSurfaceByByPeerId(mPeer.getPeerIDToLong(), true);
                                if (mTeacherVideo.mConfPeer == null) {
                                    mTeacherVideo.mConfPeer = mPeer;
                                } else {
                                    if (mTeacherVideo.mConfPeer != null) {
                                        MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),true);
                                        mTeacherVideo.mConfPeer = mPeer;
                                    }
                                }
                                MySurface.bindSurfaceByPeer(mPeer);
                            }
                        }
                    }
                }
                // Every listed peer that no window holds is passed to bindSurfaceByPeer here. This
                // includes occupants displaced by the steps above.
                for (int j = 0; j < confPeerIdList.size(); j++) {
                    if (mTeacherVideo != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() == confPeerIdList.get(j).getPeerIDToLong()) {
                        continue;
                    }
                    boolean isBinded = false;
                    if (mTeacherVideo != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() == confPeerIdList.get(j).getPeerIDToLong()) {
                        isBinded = true;
                    }
                    if (!isBinded && mVideoList != null) { // 其他视频窗口
                        for (int i = 0; i < mVideoList.size(); i++) {
                            if (mVideoList.get(i) != null && mVideoList.get(i).mConfPeer != null && mVideoList.get(i).mConfPeer.getPeerIDToLong() == confPeerIdList.get(j).getPeerIDToLong()) {
                                isBinded = true;
                                break;
                            }
                        }
                    }
                    if (!isBinded) {
                        MySurface.bindSurfaceByPeer(confPeerIdList.get(j));
                    }
                }
                // Only windows whose peer id equals the audio-on peer show the speak icon. With no
                // audio-on peer, every icon is hidden.
                if (date.getAudioOnPeer() != null) {
                    if (mTeacherVideo != null && mTeacherVideo.mSpeakNowIcon != null) {
                        if (mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() == date.getAudioOnPeer().getId()) {
                            mTeacherVideo.mSpeakNowIcon.setVisibility(View.VISIBLE);
                        } else {
                            mTeacherVideo.mSpeakNowIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (mVideoList != null) {
                        for (int i = 0; i < mVideoList.size(); i++) {
                            if (mVideoList.get(i) != null && mVideoList.get(i).mSpeakNowIcon != null) {
                                if (mVideoList.get(i).mConfPeer != null && mVideoList.get(i).mConfPeer.getPeerIDToLong() == date.getAudioOnPeer().getId()) {
                                    mVideoList.get(i).mSpeakNowIcon.setVisibility(View.VISIBLE);
                                } else {
                                    mVideoList.get(i).mSpeakNowIcon.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    if (mTeacherVideo != null && mTeacherVideo.mSpeakNowIcon != null) {
                        mTeacherVideo.mSpeakNowIcon.setVisibility(View.INVISIBLE);
                    }
                    if (mVideoList != null) {
                        for (int i = 0; i < mVideoList.size(); i++) {
                            if (mVideoList.get(i) != null && mVideoList.get(i).mSpeakNowIcon != null) {
                                mVideoList.get(i).mSpeakNowIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                // The state after the update is logged, using the same format as the old-state
                // block above.
                Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newConfPeerIdList.size()=" + confPeerIdList.size());
                for (int i = 0; i < confPeerIdList.size(); i++) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newConfPeerIdList[" + i + "]:peerId=" + confPeerIdList.get(i).getPeerIDToLong() + ";peerName=" + confPeerIdList.get(i).mPeerName + ";peerDisplayName" + confPeerIdList.get(i).mPeerDisplayName + ";index=" + confPeerIdList.get(i).index);
                }
                if (teacherConfPeer != null) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newTeacherConfPeer:peerId=" + teacherConfPeer.getPeerIDToLong() + ";peerName=" + teacherConfPeer.mPeerName + ";peerDisplayName" + teacherConfPeer.mPeerDisplayName + ";index=" + teacherConfPeer.index);
                } else {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newTeacherConfPeer=null");
                }
                if (mTeacherVideo != null) {
                    if (mTeacherVideo.mConfPeer != null) {
                        Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newTeacherVideo.mConfPeer:peerId=" + mTeacherVideo.mConfPeer.getPeerIDToLong() + ";peerName=" + mTeacherVideo.mConfPeer.mPeerName + ";peerDisplayName" + mTeacherVideo.mConfPeer.mPeerDisplayName + ";index=" + mTeacherVideo.mConfPeer.index);
                    } else {
                        Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newTeacherVideo.mConfPeer=null");
                    }
                } else {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newTeacherVideo=null");
                }
                if (mVideoList != null) {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + " newVideoList.size()=" + mVideoList.size());
                    for (int i = 0; i < mVideoList.size(); i++) {
                        if (mVideoList.get(i) != null) {
                            if (mVideoList.get(i).mConfPeer != null) {
                                Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newVideoList.get(" + i + ").mConfPeer:peerId=" + mVideoList.get(i).mConfPeer.getPeerIDToLong() + ";peerName=" + mVideoList.get(i).mConfPeer.mPeerName + ";peerDisplayName" + mVideoList.get(i).mConfPeer.mPeerDisplayName + ";index=" + mVideoList.get(i).mConfPeer.index);
                            } else {
                                Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newVideoList.get(" + i + ").mConfPeer=null");
                            }
                        } else {
                            Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newVideoList.get(" + i + ")=null");
                        }
                    }
                } else {
                    Log.info("_sourceInfoChanged(" + timeStamp + ")::" + "newVideoList=null");
                }
            }
        }
    }
    /**
     * Message what codes for callbackHandler. Player callbacks and the public setters post these,
     * so peer and window changes run one after another on the main looper, in the order posted.
     */
    private static final int mode_sourceShouldAccepted = 0x00;
    private static final int mode_sourceShouldRemoved = 0x01;
    private static final int mode_setTeacherPeerId = 0x02;
    private static final int mode_unbindSurfaceByByPeerId = 0x03;
    private static final int mode_showBanIcon = 0x04;
    private static final int mode_hiddenBanIcon = 0x05;
    private static final int mode_bindMyVideoSurface = 0x06;
    private static final int mode_unbindMyVideoSurface = 0x07;
    private static final int mode_sourceInfoChanged = 0x08;
    private static final int mode_setTeacherMode = 0x09;
    private static final int mode_showMuteIcon = 0x0a;
    private static final int mode_hiddenMuteIcon = 0x0b;
    private static final int mode_showMyVideoMuteIcon = 0x0c;
    private static final int mode_hiddenMyVideoMuteIcon = 0x0d;
    /**
     * Which callbacks are forwarded depends on MCURequest.mcuVersion, which start() stores.
     * Version 1 or lower forwards the per-peer accept and remove calls; higher versions forward
     * sourceInfoChanged snapshots; the other kind is ignored. Every method returns true whether or
     * not it posted anything.
     */
    private static final TIFPlayer.Callback tCallback = new TIFPlayer.Callback() {
        @Override
        public boolean sourceShouldAccepted(long peerId) {
            if(MCURequest.mcuVersion<=1 ){
                Log.info("ConfPlayer:tCallback::sourceShouldAccepted(peerId=" + peerId + ")");
                Message msg = new Message();
                msg.what = mode_sourceShouldAccepted;
                Bundle data = new Bundle();
                data.putLong("peerId", peerId);
                msg.setData(data);
                callbackHandler.sendMessage(msg);
            }
            return true;
        }
        @Override
        public boolean sourceShouldRemoved(long peerId) {
            if(MCURequest.mcuVersion<=1 ){
                Log.info("ConfPlayer:tCallback::sourceShouldRemoved(peerId=" + peerId + ")");
                Message msg = new Message();
                msg.what = mode_sourceShouldRemoved;
                Bundle data = new Bundle();
                data.putLong("peerId", peerId);
                msg.setData(data);
                callbackHandler.sendMessage(msg);
            }
            return true;
        }
        @Override
        public boolean tcmInfoChanged(long[] tcmId) {
            Log.info("ConfPlayer:tCallback::tcmInfoChanged(" + tcmId + ")");
            return true;
        }
        @Override
        public boolean sourceInfoChanged(TIFPlayer.ConferenceData date) {
            Log.info("ConfPlayer:tCallback::sourceInfoChanged(" + date.getId() + ")");
            if(MCURequest.mcuVersion>1 ){
                Message msg = new Message();
                msg.what = mode_sourceInfoChanged;
                // The ConferenceData object itself is posted, and _sourceInfoChanged reads it
                // later when the message is handled.
                msg.obj = date;
                callbackHandler.sendMessage(msg);
            }
            return true;
        }
    };
    /**
     * Dispatches every posted code on the main looper. Returning false lets Handler go on to its
     * own handleMessage, which does nothing for a plain Handler.
     */
    private static final Handler callbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case mode_sourceShouldAccepted:
                _sourceShouldAccepted(msg.getData());
                break;
            case mode_sourceShouldRemoved:
                _sourceShouldRemoved(msg.getData());
                break;
            case mode_setTeacherPeerId:
                _setTeacherPeerId(msg.getData());
                break;
            case mode_unbindSurfaceByByPeerId:
                Bundle bundle = msg.getData();
                // A missing bundle or a peer id of 0 is ignored.
                if (bundle != null && bundle.getLong("peerId") != 0) {
                    MySurface.unbindSurfaceByByPeerId(bundle.getLong("peerId"),true);
                }
                break;
            case mode_showBanIcon:
                MySurface.showBanIcon();
                break;
            case mode_hiddenBanIcon:
                MySurface.hiddenBanIcon();
                break;
            case mode_bindMyVideoSurface:
                MySurface.bindMyVideoSurface();
                break;
            case mode_unbindMyVideoSurface:
                MySurface.unbindMyVideoSurface();
                break;
            case mode_sourceInfoChanged:
                if (msg.obj != null) {
                    _sourceInfoChanged((TIFPlayer.ConferenceData) msg.obj);
                }
                break;
            case mode_setTeacherMode:
                _setTeacherMode(msg.getData());
                break;
            case mode_showMuteIcon:
                MySurface.showMuteIcon();
                break;
            case mode_hiddenMuteIcon:
                MySurface.hiddenMuteIcon();
                break;
            case mode_showMyVideoMuteIcon:
                MySurface.showMyVideoMuteIcon();
                break;
            case mode_hiddenMyVideoMuteIcon:
                MySurface.hiddenMyVideoMuteIcon();
                break;
            default:
                break;
            }
            return false;
        }
    });
    /**
     * Decides which Peer object is the teacher. If the id or the name already matches
     * teacherConfPeer, only the display name is updated. Otherwise it searches confPeerIdList,
     * then MCURequest by name when the id is 0 or by id when the name is null, and finally falls
     * back to a new Peer with only a name. realTeacherConfPeer is never changed here.
     */
    private static void _setTeacherPeerId(Bundle data) {
        if (data != null) {
            long peerId = data.getLong("peerId");
            String peerName = data.getString("peerName");
            String peerDisplayName = data.getString("displayName");
            if (confPeerIdList != null) {
                synchronized (confPeerIdList) {
                    if (confPeerIdList == null) {
                        return;
                    }
                    // A placeholder Peer is created when none exists, so the comparisons below
                    // need no null checks.
                    if (teacherConfPeer == null) {
                        teacherConfPeer = new Peer();
                    }
                    if (peerId != 0 && teacherConfPeer.getPeerIDToLong() == peerId) { // peerId 相同，无需重新查找
                        if (peerDisplayName != null) {
                            teacherConfPeer.mPeerDisplayName = peerDisplayName;
                        }
                    } else if (peerName != null && teacherConfPeer.mPeerName != null && peerName.compareTo(teacherConfPeer.mPeerName) == 0) { // peerName 相同，无需重新查找
                        if (peerDisplayName != null) {
                            teacherConfPeer.mPeerDisplayName = peerDisplayName;
                        }
                    } else {
                        Peer mPeer = null;
                        boolean found = false;// 是否在已有人员列表中找到了
                        for (int i = 0; i < confPeerIdList.size(); i++) {
                            // A listed peer matches when the names are equal and the id is 0 or
                            // equal, or when the ids are equal and the name is null or equal.
                            // Example: id 0 with name T matches any peer named T; id 42 with a
                            // null name matches the peer whose id is 42.
                            if (((peerId == 0 || confPeerIdList.get(i).getPeerIDToLong() == peerId) && (peerName != null && peerName.equals(confPeerIdList.get(i).mPeerName))) || (confPeerIdList.get(i).getPeerIDToLong() == peerId && (peerName == null || peerName.equals(confPeerIdList.get(i).mPeerName)))) {
                                teacherConfPeer = confPeerIdList.get(i);
                                if (peerDisplayName != null) {
                                    teacherConfPeer.mPeerDisplayName = peerDisplayName;
                                }
                                mPeer = teacherConfPeer;
                                found = true;
                                break;
                            }
                        }
                        // When both an id and a name are given and no listed peer matches, no MCU
                        // lookup is made, and the fallback below creates a Peer with the name
                        // only.
                        if (mPeer == null) {
                            if (peerId == 0) { // 按名字查找
                                mPeer = MCURequest.mcuGetPeerByPeerName(peerName);
                                if (mPeer != null && peerDisplayName != null) {
                                    mPeer.mPeerDisplayName = peerDisplayName;
                                }
                            } else if (peerName == null) {
                                mPeer = MCURequest.mcuGetPeerByPeerId(peerId);
                                if (mPeer != null && peerDisplayName != null) {
                                    mPeer.mPeerDisplayName = peerDisplayName;
                                }
                            }
                        }
                        if (mPeer != null) {
                            teacherConfPeer = mPeer;
                        } else {
                            // With a null name and nothing found, teacherConfPeer keeps its
                            // earlier object, which may be the placeholder created above.
                            if (peerName != null) {
                                teacherConfPeer = null;
                                teacherConfPeer = new Peer();
                                teacherConfPeer.mPeerName = peerName;
                                teacherConfPeer.mPeerDisplayName = peerDisplayName;
                            }
                        }
                        // Only a teacher with an id changes the MCU or the windows, and only in
                        // moderator mode. A name-only teacher waits until a later accept or
                        // snapshot supplies an id.
                        if (mTeacherVideoMode == MODE_MODERATOR && teacherConfPeer != null && teacherConfPeer.getPeerIDToLong() != 0) {
                            long[] mPeerIDArr = new long[] { teacherConfPeer.getPeerIDToLong() };
                            MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                            if (!found) {
                                if (mTIFPlayer != null) {
                                    synchronized (mTIFPlayer) {
                                        if (mTIFPlayer != null) {
                                            boolean result = mTIFPlayer.startSource(teacherConfPeer.getPeerIDToLong());
                                            mTIFPlayer.setAudioSkipTimestamp(teacherConfPeer.getPeerIDToLong(), TimeUtil.wfesTifCurrentTimeMillis());
                                            Log.info("ConfPlayer:mTIFPlayer.startSource(" + teacherConfPeer.getPeerIDToLong() + ") return " + result);
                                        }
                                    }
                                }
                                // The teacher is listed whatever startSource returned.
                                confPeerIdList.add(teacherConfPeer);
                            }
                            // When the window shows someone else, both the teacher's surface and
                            // the occupant's surface are unbound. The teacher is assigned only if
                            // the window's peer is null at that point, and the displaced peer is
                            // then passed to bindSurfaceByPeer again.
                            if (mTeacherVideo != null) {
                                Peer unbindPeer = null;
                                if (mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() != teacherConfPeer.getPeerIDToLong()) {
                                    MySurface.unbindSurfaceByByPeerId(teacherConfPeer.getPeerIDToLong(),true);
                                    unbindPeer = mTeacherVideo.mConfPeer;
                                    MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),true);
                                }
                                if (mTeacherVideo.mConfPeer == null) {
                                    mTeacherVideo.mConfPeer = teacherConfPeer;
                                    MySurface.bindSurfaceByPeer(teacherConfPeer);
                                }
                                if (unbindPeer != null) {
                                    MySurface.bindSurfaceByPeer(unbindPeer);
                                }
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }
    }
    /**
     * Requests with a null name and an id of 0 or less are dropped. Others are posted to the main
     * looper. The handler returns early when no session exists, so calling this before start() has
     * no effect.
     */
    public static void setTeacherPeerId(long peerId, String peerName, String displayName) {
        if (peerName == null && peerId <= 0) {

        } else {
            Message msg = new Message();
            msg.what = mode_setTeacherPeerId;
            Bundle data = new Bundle();
            data.putLong("peerId", peerId);
            data.putString("peerName", peerName);
            data.putString("displayName", displayName);
            msg.setData(data);
            callbackHandler.sendMessage(msg);
        }
    }
    /**
     * Allocates a 640x480 ARGB_8888 bitmap, which is 640*480*4 = 1,228,800 bytes, and asks the
     * player to fill it from the teacher's source. Dumping is switched on when the teacher is
     * matched. On failure, or without a player, the bitmap is recycled and null is returned; it
     * returns null at once when the teacher has no id.
     */
    public static Bitmap getTeacherVideoBitmap() {
        if (teacherConfPeer != null && teacherConfPeer.getPeerIDToLong() != 0) {
            Bitmap mBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            boolean result = false;
            if (mTIFPlayer != null) {
                synchronized (mTIFPlayer) {
                    if (mTIFPlayer != null) {
                        result = mTIFPlayer.getSourceDumpVideo(teacherConfPeer.getPeerIDToLong(), mBitmap);
                        Log.info("ConfPlayer:mTIFPlayer.getSourceDumpVideo(" + teacherConfPeer.getPeerIDToLong() + ") return " + result);
                    }
                }
            }
            if (!result) {
                mBitmap.recycle();
                mBitmap = null;
            }
            return mBitmap;
        } else {
            return null;
        }
    }
    public static int getTeacherVideoMode() {
        return mTeacherVideoMode;
    }
    /**
     * A mode equal to the current one is ignored. Outside a session only the field changes. In a
     * session the mode is stored, but the MCU and windows are updated only when a teacher window
     * exists. Moderator mode points the fixed list at the teacher and moves the teacher into the
     * window; free-talk mode resets top-N, empties the fixed list and moves the index-0 peer into
     * the window.
     */
    private static void _setTeacherMode(Bundle data) {
        if (data != null) {
            if (data.getInt("mode") == MODE_FREE_TALK || data.getInt("mode") == MODE_MODERATOR) {
                int mode = data.getInt("mode");
                if (mTeacherVideoMode == mode) {
                    return;
                }
                if (confPeerIdList != null) {
                    synchronized (confPeerIdList) {
                        if (confPeerIdList == null) {
                            return;
                        }
                        mTeacherVideoMode = mode;
                        if (mTeacherVideo != null) {
                            if (mode == MODE_MODERATOR && teacherConfPeer != null && teacherConfPeer.getPeerIDToLong() != 0) {
                                // With no separate real teacher, top-N is resent and the fixed
                                // list is set to the teacher. With a separate real teacher, the
                                // fixed list is set to the teacher and the real teacher's window
                                // is unbound.
                                if (realTeacherConfPeer == null || realTeacherConfPeer.getPeerIDToLong() == 0 || realTeacherConfPeer == teacherConfPeer) {
                                    MCURequest.mcuSetTopN(mMyVideo.mConfPeer, MCUTopN);
                                    if (teacherConfPeer.getPeerIDToLong() != 0) {
                                        long[] mPeerIDArr = new long[] { teacherConfPeer.getPeerIDToLong() };
                                        MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                                    } else {
                                        long[] mPeerIDArr = new long[] {};
                                        MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                                    }
                                } else {
                                    if (teacherConfPeer.getPeerIDToLong() != 0) {
                                        long[] mPeerIDArr = new long[] { teacherConfPeer.getPeerIDToLong() };
                                        MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                                        MySurface.unbindSurfaceByByPeerId(realTeacherConfPeer.getPeerIDToLong(),true);
                                    } else {
                                        MCURequest.mcuSetTopN(mMyVideo.mConfPeer, MCUTopN);
                                        long[] mPeerIDArr = new long[] { realTeacherConfPeer.getPeerIDToLong() };
                                        MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                                        MySurface.unbindSurfaceByByPeerId(realTeacherConfPeer.getPeerIDToLong(),true);
                                    }
                                }
                                // The teacher is unbound from any side window before it takes over
                                // the teacher window. It is bound again only if it is already in
                                // the list.
                                if (mTeacherVideo != null && (mTeacherVideo.mConfPeer == null || mTeacherVideo.mConfPeer.getPeerIDToLong() != teacherConfPeer.getPeerIDToLong())) {
                                    MySurface.unbindSurfaceByByPeerId(teacherConfPeer.getPeerIDToLong(),true);
                                    if (mTeacherVideo.mConfPeer != null) {
                                        Peer tempPeer = mTeacherVideo.mConfPeer;
                                        MySurface.unbindSurfaceByByPeerId(tempPeer.getPeerIDToLong(),true);
                                        mTeacherVideo.mConfPeer = teacherConfPeer;
                                        MySurface.bindSurfaceByPeer(tempPeer);// 由于teacherVideo是窗口挂载顺序，因此需要重新挂载
                                    } else {
                                        mTeacherVideo.mConfPeer = teacherConfPeer;
                                    }
                                    if (teacherConfPeer.getPeerIDToLong() != 0) {
                                        boolean isListed = false;
                                        for (int j = 0; j < confPeerIdList.size(); j++) {
                                            if (confPeerIdList.get(j).getPeerIDToLong() == (teacherConfPeer.getPeerIDToLong())) {
                                                isListed = true;
                                                break;
                                            }
                                        }
                                        if (isListed) {
                                            MySurface.bindSurfaceByPeer(teacherConfPeer);// 由于teacherVideo是窗口挂载顺序，因此需要重新挂载
                                        }
                                    }
                                }
                            } else if (mTeacherVideoMode == MODE_FREE_TALK) {
                                // mTeacherVideoMode already holds the new mode at this point, so
                                // this branch is free talk.
                                MCURequest.mcuSetTopN(mMyVideo.mConfPeer, MCUTopN);
                                {
                                    long[] mPeerIDArr = new long[] {};
                                    MCURequest.mcuSetFixN(mMyVideo.mConfPeer, mPeerIDArr);
                                }
                                // Only the first listed peer with index 0 is considered, and the
                                // loop stops there even if that peer already occupies the window.
                                for (int i = 0; i < confPeerIdList.size(); i++) {
                                    if (confPeerIdList.get(i).index == 0) {
                                        if (mTeacherVideo != null && (mTeacherVideo.mConfPeer == null || mTeacherVideo.mConfPeer.getPeerIDToLong() != confPeerIdList.get(i).getPeerIDToLong())) {
                                            MySurface.unbindSurfaceByByPeerId(confPeerIdList.get(i).getPeerIDToLong(),true);
                                            if (mTeacherVideo.mConfPeer != null) {
                                                Peer tempPeer = mTeacherVideo.mConfPeer;
                                                MySurface.unbindSurfaceByByPeerId(tempPeer.getPeerIDToLong(),true);
                                                mTeacherVideo.mConfPeer = confPeerIdList.get(i);
                                                MySurface.bindSurfaceByPeer(tempPeer);// 由于teacherVideo是窗口挂载顺序，因此需要重新挂载
                                            } else {
                                                mTeacherVideo.mConfPeer = confPeerIdList.get(i);
                                            }
                                            MySurface.bindSurfaceByPeer(confPeerIdList.get(i));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Outside a session the mode is stored without touching the MCU or the
                    // windows. The next snapshot or accept call applies it.
                    mTeacherVideoMode = mode;
                    return;
                }
            }
        }
    }
    /**
     * Invalid modes are dropped before posting. The work runs in _setTeacherMode on the main
     * looper.
     */
    public static void setTeacherMode(int mode) {
        if ((mode == MODE_FREE_TALK || mode == MODE_MODERATOR)) {
            Message msg = new Message();
            msg.what = mode_setTeacherMode;
            Bundle data = new Bundle();
            data.putInt("mode", mode);
            msg.setData(data);
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Runs only when no player is held, so the ConfPlayerDefaultValue settings are applied once
     * per player object. After stop() releases the player, the next call applies them again. The
     * VSD offset is set only when VSD is enabled, and the loudspeaker starts as the opposite of
     * isHeadsetOn.
     */
    private static void initTifPlayer() {
        if (mTIFPlayer == null) {
            mTIFPlayer = TIFPlayer.getSharedTIFPlayer(mContext);
            if (mTIFPlayer != null) {
                mTIFPlayer.setConfigUploadAudioEnableVSD(ConfPlayerDefaultValue.mConfigUploadAudioEnableVSD);
                if (ConfPlayerDefaultValue.mConfigUploadAudioEnableVSD) {
                    mTIFPlayer.setConfigUploadAudioVSDDBOffset(ConfPlayerDefaultValue.mConfigUploadAudioVSDDBOffset);
                }
                mTIFPlayer.setConfigAudioPlayerHoldFrameMax(ConfPlayerDefaultValue.mConfigAudioPlayerHoldFrameMax);
                mTIFPlayer.setConfigAudioPlayerQueueSize(ConfPlayerDefaultValue.mConfigAudioPlayerQueueSize);
                mTIFPlayer.setConfigAudioRecoderQueueSize(ConfPlayerDefaultValue.mConfigAudioRecoderQueueSize);
                mTIFPlayer.setCameraFacing(ConfPlayerDefaultValue.mCameraFacing);
                mTIFPlayer.setConfigAudioMSInBuffer(ConfPlayerDefaultValue.mConfigAudioMSInBuffer);
                mTIFPlayer.setConfigAudioEnableAEC(ConfPlayerDefaultValue.mConfigAudioEnableAEC);
                mTIFPlayer.setConfigAudioEnableAGC(ConfPlayerDefaultValue.mConfigAudioEnableAGC);
                mTIFPlayer.setConfigAudioEnableNS(ConfPlayerDefaultValue.mConfigAudioEnableNS);
                // The default id is sent directly first, because setUploadProfileIdMode does not
                // touch the player when no session exists, for example when a preview creates the
                // player.
                mTIFPlayer.setConfigUploadProfileId(ConfPlayerDefaultValue.mConfigUploadProfileId);
                setUploadProfileIdMode(ConfPlayerDefaultValue.mFirstUploadProfileMode);
                mTIFPlayer.setLoudspeakerStatus(!isHeadsetOn);
            }
        }
    }
    // MCU mode 位
    private static final int MODE_UPLOAD_AUDIO = 0x01;
    /**
     * Bits of mcuMode sent with setMCUMode; upload audio, 0x01, is declared just above. Example:
     * download audio, upload video and upload audio on gives 0x10|0x02|0x01 = 0x13. The slide bit
     * 0x20 is set only when both the page and download-video switches are on.
     */
    private static final int MODE_UPLOAD_VIDEO = 0x02;
    private static final int MODE_DOWNLOAD_AUDIO = 0x10;
    private static final int MODE_BIND_SLIDE_VIDEO = 0x20;
    /**
     * The mode last known to be in the player. It is updated on a successful setMCUMode, read back
     * with getMCUMode on failure, and set to 0 when a session ends.
     */
    private static int mcuMode = 0;
    private static int prevAudioMode = AudioManager.MODE_NORMAL;
    /**
     * Starts a session, first tearing down any running one. Returns false when mcuIP, conferenceId
     * or peerName is null, or when peerId is 0. Otherwise the player is set up, the MCU mode is
     * derived from the switches and startMCU is called. On success top-N is applied; on failure
     * the session is undone.
     */
    public static boolean start(String mcuIP,int mcuVersion, String conferenceId, int topN, String peerName, long peerId, String teacherName, long teacherPeerId, String teacherDisplayName) {
        boolean result = false;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // stop() restores the audio mode saved here while no session is running. Communication
        // mode is used only when a headset is connected at start.
        if (confPeerIdList == null) {
            prevAudioMode = audioManager.getMode();
        }
        // Stored before the argument check, so even a rejected call changes which callbacks
        // tCallback forwards.
        MCURequest.mcuVersion = mcuVersion;
        if (mcuIP == null || conferenceId == null || peerName == null || peerId == 0) {
            result = false;
        } else {
            // Communication mode is set before any teardown or connection, and it is restored from
            // prevAudioMode on a failed startMCU and in stop().
            if (isHeadsetOn) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // A running session is torn down first: window unbinds are posted, the callback is
            // removed, the MCU and every peer source are stopped, and the list is dropped. The
            // player, the local source and the teacher peers stay.
            if (confPeerIdList != null) {
                synchronized (confPeerIdList) {
                    if (confPeerIdList == null) {
                        result = false;
                    } else {
                        if (mTIFPlayer != null) {
                            unbindSourceSurfaces();
                            synchronized (mTIFPlayer) {
                                if (mTIFPlayer != null) {
                                    result = mTIFPlayer.removeCallback(tCallback);
                                    Log.info("ConfPlayer:mTIFPlayer.removeCallback(tCallback) return " + result);
                                    result = mTIFPlayer.stopMCU();
                                    Log.info("ConfPlayer:mTIFPlayer.stopMCU() return " + result);
                                    for (int i = 0; i < confPeerIdList.size(); i++) {
                                        result = mTIFPlayer.stopSource(confPeerIdList.get(i).getPeerIDToLong());
                                        Log.info("ConfPlayer:mTIFPlayer.stopSource(" + confPeerIdList.get(i).getPeerIDToLong() + ") return " + result);
                                    }
                                } else {
                                    result = false;
                                }
                            }
                            mcuMode = 0;
                            confPeerIdList.clear();
                            confPeerIdList = null;
                        } else {
                            result = false;
                        }
                    }
                }
            } else {
                result = false;
            }
            // The new list is assigned and locked in a single step. It is both the session marker
            // and the lock for the rest of start().
            synchronized (confPeerIdList = new ArrayList<Peer>()) {
                if (confPeerIdList == null) {
                    result = false;
                } else {
                    {
                        initTifPlayer();
                    	if (mTIFPlayer != null) {
                            synchronized (mTIFPlayer) {
                                if (mTIFPlayer == null) {
                                    result = false;
                                } else {
                                    // The local window and its Peer are created if needed, and
                                    // they carry this client's id and name for the MCURequest
                                    // calls.
                                    if (mMyVideo == null) {
                                        mMyVideo = new MySurface();
                                        mMyVideo.isMyVideo = true;
                                    }
                                    if (mMyVideo.mConfPeer == null) {
                                        mMyVideo.mConfPeer = new Peer();
                                    }
                                    mMyVideo.mConfPeer.setPeerIDByLong(peerId);
                                    mMyVideo.mConfPeer.mPeerName = peerName;
                                    // A teacher Peer is created only when some teacher detail is
                                    // given. Otherwise teacherConfPeer keeps its earlier value. In
                                    // both cases realTeacherConfPeer is set to the same object.
                                    if (teacherName != null || teacherDisplayName != null || teacherPeerId > 0) {
                                        teacherConfPeer = new Peer();
                                        if (teacherName != null) {
                                            teacherConfPeer.mPeerName = teacherName;
                                        }
                                        if (teacherDisplayName != null) {
                                            teacherConfPeer.mPeerDisplayName = teacherDisplayName;
                                        }
                                        if (teacherPeerId > 0) {
                                            teacherConfPeer.setPeerIDByLong(teacherPeerId);
                                        }
                                    }
                                    realTeacherConfPeer = teacherConfPeer;
                                    MCURequest.mMCUIP = mcuIP;
                                    result = mTIFPlayer.addCallback(tCallback);
                                    Log.info("ConfPlayer:mTIFPlayer.addCallback(tCallback) return " + result);
                                    mcuMode = mTIFPlayer.getMCUMode();
                                    // The requested mode is built from the switches. startMySource
                                    // is guarded by isStartMySource, so turning on both upload
                                    // switches starts source 0 only once.
                                    int mode = 0;
                                    if (downloadAudioSwitch == SWITCH_ON) {
                                        mode |= MODE_DOWNLOAD_AUDIO;
                                    }
                                    if (pageSwitch == SWITCH_ON && downloadVideoSwitch == SWITCH_ON) {
                                        mode |= MODE_BIND_SLIDE_VIDEO;
                                    }
                                    if (uploadVideoSwitch == SWITCH_ON) { // 启用本端视频，需要启用视频桩
                                        mode |= MODE_UPLOAD_VIDEO;
                                        startMySource();
                                    }
                                    if (uploadAudioSwitch == SWITCH_ON) { // 启用本端音频，需要启用音频桩
                                        mode |= MODE_UPLOAD_AUDIO;
                                        startMySource();
                                    }
                                    // setMCUMode is sent only when the player's current mode
                                    // differs from the requested one.
                                    if (mcuMode != mode) {
                                        result = mTIFPlayer.setMCUMode(mode);
                                        Log.info("ConfPlayer:mTIFPlayer.setMCUMode(" + mode + ") return " + result);
                                        if (result) {
                                            mcuMode = mode;
                                        } else {
                                            mcuMode = mTIFPlayer.getMCUMode();
                                        }
                                    }
                                    result = mTIFPlayer.startMCU("http://" + mcuIP + "/mcu", peerName, conferenceId, 0, mSyncTimestamp);
                                    Log.info("ConfPlayer:mTIFPlayer.startMCU(http://" + mcuIP + "/mcu," + peerName + "," + conferenceId + ", 0, " + mSyncTimestamp + ") return " + result);
                                    // On failure the audio mode is restored, the callback is
                                    // removed, all sources are stopped and the list is nulled, so
                                    // the class again reports no session.
                                    if (!result) {
                                        audioManager.setMode(prevAudioMode);
                                        result = mTIFPlayer.removeCallback(tCallback);
                                        Log.info("ConfPlayer:mTIFPlayer.removeCallback(tCallback) return " + result);
                                        result = mTIFPlayer.stopMCU();
                                        Log.info("ConfPlayer:mTIFPlayer.stopMCU() return " + result);
                                        for (int i = 0; i < confPeerIdList.size(); i++) {
                                            result = mTIFPlayer.stopSource(confPeerIdList.get(i).getPeerIDToLong());
                                            Log.info("ConfPlayer:mTIFPlayer.stopSource(" + confPeerIdList.get(i).getPeerIDToLong() + ") return " + result);
                                        }
                                        mcuMode = 0;
                                        confPeerIdList.clear();
                                        confPeerIdList = null;
                                    } else {
                                        // topN is stored in every case but sent to the MCU only
                                        // when it is positive; otherwise MCURequest.mTopN is set
                                        // to 0.
                                        MCUTopN = topN;
                                        if (topN > 0) { // 只有大于0才设置
                                            MCURequest.mcuSetTopN(mMyVideo.mConfPeer, MCUTopN);
                                        }else{
                                            MCURequest.mTopN = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Run after the list lock is released. Both check for a session themselves, so they do
            // nothing after a rejected or failed start.
            startVoiceRecognition();
            startWebRTCAudioAEC();
        }
        return result;
    }
    /**
     * Returns false at once when no session exists. Otherwise it posts the window unbinds, stops
     * every peer source and the local source, releases the player, clears the teacher and top-N
     * state, resets the per-session switches, and restores the saved audio mode. The return value
     * is that of the last player call made.
     */
    public static boolean stop() {
        Log.info("ConfPlayer:stop()[Enter]");
        boolean result = false;

        if (confPeerIdList != null) {
            synchronized (confPeerIdList) {
                if (confPeerIdList == null) {
                    result = false;
                } else {
                    unbindSourceSurfaces();
                    // The local peer is cleared before the unbind is posted. setShowMyVideoSwitch
                    // or start() must supply it again.
                    mMyVideo.mConfPeer = null;
                    callbackHandler.sendEmptyMessage(mode_unbindMyVideoSurface);
                    if (mTIFPlayer != null) {
                        synchronized (mTIFPlayer) {
                            if (mTIFPlayer != null) {
                                Log.info("ConfPlayer:stopEnter");
                                result = mTIFPlayer.removeCallback(tCallback);
                                Log.info("ConfPlayer:mTIFPlayer.removeCallback(tCallback) return " + result);
                                result = mTIFPlayer.stopMCU();
                                Log.info("ConfPlayer:mTIFPlayer.stopMCU() return " + result);
                                for (int i = 0; i < confPeerIdList.size(); i++) {
                                    result = mTIFPlayer.stopSource(confPeerIdList.get(i).getPeerIDToLong());
                                    Log.info("ConfPlayer:mTIFPlayer.stopSource(" + confPeerIdList.get(i).getPeerIDToLong() + ") return " + result);
                                }
                                mcuMode = 0;
                                // Source 0 is stopped here only if it was started. The flag is
                                // reset either way, because the player is released just below.
                                if(isStartMySource){
                                    result = mTIFPlayer.stopSource(0);
                                    Log.info("ConfPlayer:mTIFPlayer.stopSource(0) return " + result);
                                }
                                isStartMySource = false;
                                mTIFPlayer.cleanup();
                                mTIFPlayer = null;
                            } else {
                                result = false;
                            }
                        }
                    } else {
                        result = false;
                    }
                    // The page, voice-recognition and AEC switches are not reset, so they carry
                    // over to the next start().
                    MCURequest.mTopN = 0;
                    teacherConfPeer = null;
                    realTeacherConfPeer = null;
                    MCUTopN = 0;

                    downloadAudioSwitch = SWITCH_OFF;
                    myShowVideoSwitch = SWITCH_OFF;
                    downloadVideoSwitch = SWITCH_OFF;
                    uploadAudioSwitch = SWITCH_OFF;
                    uploadVideoSwitch = SWITCH_OFF;
                    confPeerIdList.clear();
                    confPeerIdList = null;
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    stopVoiceRecognition();
                    stopWebRTCAudioAEC();
                    audioManager.setMode(prevAudioMode);
                }
            }
        }
        Log.info("ConfPlayer:stop()[Leave]");
        return result;
    }
    /**
     * Posts an unbind for the teacher window and for each side window that holds a nonzero peer,
     * instead of unbinding directly. The id travels in the message, so the unbind still targets
     * the right peer after stop() clears state.
     */
    public static void unbindSourceSurfaces() {
        Message msg;
        Bundle data;
        if (mTeacherVideo != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() != 0) {
            msg = new Message();
            msg.what = mode_unbindSurfaceByByPeerId;
            data = new Bundle();
            data.putLong("peerId", mTeacherVideo.mConfPeer.getPeerIDToLong());
            msg.setData(data);
            callbackHandler.sendMessage(msg);
        }
        if (mVideoList != null) {
            for (int i = 0; i < mVideoList.size(); i++) {
                if (mVideoList.get(i).mConfPeer != null && mVideoList.get(i).mConfPeer.getPeerIDToLong() != 0) {
                    msg = new Message();
                    msg.what = mode_unbindSurfaceByByPeerId;
                    data = new Bundle();
                    data.putLong("peerId", mVideoList.get(i).mConfPeer.getPeerIDToLong());
                    msg.setData(data);
                    callbackHandler.sendMessage(msg);
                }
            }
        }

    }
    /**
     * Acts only when the value changes. Turning it on tries to start recognition at once, which
     * needs a session and a Bluetooth headset; turning it off stops any running recognition.
     * Returns true in every case.
     */
    public static boolean setVoiceRecognitionSwitch(int mode) {
        Log.info("ConfPlayer:setVoiceRecognitionSwitch(" + mode + ")");
        if (mode == SWITCH_ON && voiceRecognitionSwitch != SWITCH_ON) {
            voiceRecognitionSwitch = SWITCH_ON;
            startVoiceRecognition();
        } else if (mode == SWITCH_OFF && voiceRecognitionSwitch != SWITCH_OFF) {
            voiceRecognitionSwitch = SWITCH_OFF;
            stopVoiceRecognition();
        } else {
        }
        return true;
    }
    public static int getVoiceRecognitionSwitch() {
        return voiceRecognitionSwitch;
    }
    /**
     * Acts only when the value changes. Turning it on enables AEC only when a session exists;
     * turning it off disables it in any held player. Returns true in every case.
     */
    public static boolean setWebRTCAudioAECSwitch(int mode) {
        Log.info("ConfPlayer:setWebRTCAudioAECSwitch(" + mode + ")");
        if (mode == SWITCH_ON && webRTCAudioAECSwitch != SWITCH_ON) {
            webRTCAudioAECSwitch = SWITCH_ON;
            startWebRTCAudioAEC();
        } else if (mode == SWITCH_OFF && webRTCAudioAECSwitch != SWITCH_OFF) {
            webRTCAudioAECSwitch = SWITCH_OFF;
            stopWebRTCAudioAEC();
        } else {
        }
        return true;
    }
    public static int getWebRTCAudioAECSwitch() {
        return webRTCAudioAECSwitch;
    }
    /**
     * The switch and the mute icons change whether or not a session exists; an invalid value
     * returns with nothing changed. The new mode is sent only during a session and only when the
     * bit actually changes. Example: with mcuMode 0x03, switching on gives 0x13.
     */
    public static void setDownloadAudioSwitch(int mode) {
        int tempMCUMode = mcuMode;
        if (mode == SWITCH_ON) {
            downloadAudioSwitch = SWITCH_ON;
            tempMCUMode |= MODE_DOWNLOAD_AUDIO;
            callbackHandler.sendEmptyMessage(mode_hiddenMuteIcon);
        } else if (mode == SWITCH_OFF) {
            downloadAudioSwitch = SWITCH_OFF;
            tempMCUMode &= ~MODE_DOWNLOAD_AUDIO;
            callbackHandler.sendEmptyMessage(mode_showMuteIcon);
        } else {
            return;
        }
        if (tempMCUMode != mcuMode && mTIFPlayer != null && confPeerIdList != null) {
            synchronized (confPeerIdList) {
                if (mTIFPlayer != null) {
                    synchronized (mTIFPlayer) {
                        if (confPeerIdList == null) {
                            return;
                        } else {
                            if (mTIFPlayer != null) {
                                boolean result = mTIFPlayer.setMCUMode(tempMCUMode);
                                Log.info("ConfPlayer:mTIFPlayer.setMCUMode(" + tempMCUMode + ") return " + result);
                                if (result) {
                                    mcuMode = tempMCUMode;
                                } else {
                                    mcuMode = mTIFPlayer.getMCUMode();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    public static int getDownloadAudioSwitch() {
        return downloadAudioSwitch;
    }
    /**
     * Only the slide bit depends on this switch, and turning it on sets that bit only when the
     * page switch is also on. The ban icons are posted for both valid values.
     */
    public static void setDownloadVideoSwitch(int mode) {
        int tempMCUMode = mcuMode;
        if (mode == SWITCH_ON) {
            downloadVideoSwitch = SWITCH_ON;
            if (pageSwitch == SWITCH_ON) {
                tempMCUMode |= MODE_BIND_SLIDE_VIDEO;
            } else {
                tempMCUMode &= ~MODE_BIND_SLIDE_VIDEO;
            }
            callbackHandler.sendEmptyMessage(mode_hiddenBanIcon);
        } else if (mode == SWITCH_OFF) {
            downloadVideoSwitch = SWITCH_OFF;
            tempMCUMode &= ~MODE_BIND_SLIDE_VIDEO;
            callbackHandler.sendEmptyMessage(mode_showBanIcon);
        } else {
            return;
        }
        if (tempMCUMode != mcuMode && mTIFPlayer != null && confPeerIdList != null) {
            synchronized (confPeerIdList) {
                if (mTIFPlayer != null) {
                    synchronized (mTIFPlayer) {
                        if (confPeerIdList == null) {
                            return;
                        } else {
                            if (mTIFPlayer != null) {
                                boolean result = mTIFPlayer.setMCUMode(tempMCUMode);
                                Log.info("ConfPlayer:mTIFPlayer.setMCUMode(" + tempMCUMode + ") return " + result);
                                if (result) {
                                    mcuMode = tempMCUMode;
                                } else {
                                    mcuMode = mTIFPlayer.getMCUMode();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    public static int getDownloadVideoSwitch() {
        return downloadVideoSwitch;
    }
    /**
     * True while a wired or Bluetooth headset is present, as last read from the system when this
     * player was created and kept current by its headset receiver.
     */
    public static boolean getIsHeadsetOn() {
        return isHeadsetOn;
    }
    /**
     * True while source 0, the local capture source, has been started successfully. It keeps
     * startMySource from starting it twice.
     */
    private static boolean isStartMySource = false;
    /**
     * Sets the camera frame size for the current screen mode before starting source 0. It needs a
     * non-null mTIFPlayer, and its callers hold that player's lock. A failed start leaves the flag
     * false, so a later call retries.
     */
    private static void startMySource(){
        if(!isStartMySource){
            if(MY_VIDEO_SCREEN_MODE_LANDSCAPE==mCurentMyVideoScreenMode){
                mTIFPlayer.setCameraFrameSize(ConfPlayerDefaultValue.mCameraFrameWidth,ConfPlayerDefaultValue.mCameraFrameHeight);
            }else{
                mTIFPlayer.setCameraFrameSize(ConfPlayerDefaultValue.mVerticalCameraFrameWidth,ConfPlayerDefaultValue.mVerticalCameraFrameHeight);
            }
            isStartMySource = mTIFPlayer.startSource(0);
            Log.info("ConfPlayer:mTIFPlayer.startSource(0) return " + isStartMySource);
        }
    }
    /**
     * Outside a session it also releases the player, which setShowMyVideoSwitch may have created
     * for a preview through initTifPlayer.
     */
    private static void stopMySource(){
        if(isStartMySource){
            isStartMySource = false;
            boolean result = mTIFPlayer.stopSource(0);
            Log.info("ConfPlayer:mTIFPlayer.stopSource(0) return " + result);
        }
        if(confPeerIdList==null && mTIFPlayer!=null ){
            mTIFPlayer.cleanup();
            mTIFPlayer = null;
        }
    }
    /**
     * Creates the player if needed, even without a session. Showing always starts source 0. Hiding
     * stops it only when neither upload switch still needs it. Any other value only re-runs those
     * checks. Returns true.
     */
    public static boolean setShowMyVideoSwitch(int mode) { // 独立于视频会议中，因此不判断是否启动
        Log.info("ConfPlayer:setMyVideoSwitch(" + mode + ")");
        if (mode == SWITCH_ON) {
            myShowVideoSwitch = SWITCH_ON;
            callbackHandler.sendEmptyMessage(mode_bindMyVideoSurface);
        } else if (mode == SWITCH_OFF) {
            myShowVideoSwitch = SWITCH_OFF;
            callbackHandler.sendEmptyMessage(mode_unbindMyVideoSurface);
        }
        initTifPlayer();
        if (mTIFPlayer != null) {
            synchronized (mTIFPlayer) {
                if (mTIFPlayer != null) {
                    if (myShowVideoSwitch == SWITCH_ON) {
                        startMySource();
                    }else if(uploadVideoSwitch==SWITCH_OFF && myShowVideoSwitch==SWITCH_OFF && uploadAudioSwitch==SWITCH_OFF){
                        stopMySource();
                    }
                }
            }
        }
        return true;
    }
    public static int getShowMyVideoSwitch() {
        return myShowVideoSwitch;
    }
    /**
     * Outside a session only the switch and the icon change, and start() applies them later.
     * During a session the bit is sent when it changes, and source 0 is started or stopped by the
     * same rules as in setShowMyVideoSwitch. Returns false only when setMCUMode fails and
     * getMCUMode does not report the requested mode.
     */
    public static boolean setUploadAudioSwitch(int mode) {
        Log.info("ConfPlayer:setUploadAudioSwitch(" + mode + ")");
        boolean result = true;
        int tempMCUMode = mcuMode;
        if (mode == SWITCH_ON) {
            uploadAudioSwitch = SWITCH_ON;
            tempMCUMode |= ConfPlayer.MODE_UPLOAD_AUDIO;
            callbackHandler.sendEmptyMessage(mode_hiddenMyVideoMuteIcon);
        } else if (mode == SWITCH_OFF) {
            uploadAudioSwitch = SWITCH_OFF;
            tempMCUMode &= ~ConfPlayer.MODE_UPLOAD_AUDIO;
            callbackHandler.sendEmptyMessage(mode_showMyVideoMuteIcon);
        }
        if (mTIFPlayer != null && confPeerIdList != null) {
            synchronized (confPeerIdList) {
                if (mTIFPlayer != null) {
                    synchronized (mTIFPlayer) {
                        if (confPeerIdList == null) {
                            result = true;
                        } else {
                            if (mTIFPlayer != null && tempMCUMode != mcuMode) {
                                result = mTIFPlayer.setMCUMode(tempMCUMode);
                                Log.info("ConfPlayer:mTIFPlayer.setMCUMode(" + tempMCUMode + ") return " + result);
                                if (result) {
                                    mcuMode = tempMCUMode;
                                } else {
                                    mcuMode = mTIFPlayer.getMCUMode();
                                }
                            } else {
                                result = true;
                            }
                        }
                        // Even after a failed setMCUMode, the call counts as a success if the mode
                        // read back already equals the requested one.
                        if (mcuMode == tempMCUMode && confPeerIdList != null) {
                            result = true;
                        }
                        if(uploadAudioSwitch==SWITCH_ON){
                            startMySource();
                        }else if(uploadVideoSwitch==SWITCH_OFF && myShowVideoSwitch==SWITCH_OFF && uploadAudioSwitch==SWITCH_OFF){
                            stopMySource();
                        }
                    }
                }
            }
        }
        return result;
    }
    public static int getUploadAudioSwitch() {
        return uploadAudioSwitch;
    }
    /**
     * Works like setUploadAudioSwitch for the upload-video bit 0x02, but posts no icon messages.
     */
    public static boolean setUploadVideoSwitch(int mode) {
        Log.info("ConfPlayer:setUploadVideoSwitch(" + mode + ")");
        boolean result = true;
        int tempMCUMode = mcuMode;
        if (mode == SWITCH_ON) {
            uploadVideoSwitch = SWITCH_ON;
            tempMCUMode |= MODE_UPLOAD_VIDEO;
        } else if (mode == SWITCH_OFF) {
            uploadVideoSwitch = SWITCH_OFF;
            tempMCUMode &= ~MODE_UPLOAD_VIDEO;
        }
        if (mTIFPlayer != null && confPeerIdList != null) {
            synchronized (confPeerIdList) {
                if (mTIFPlayer != null) {
                    synchronized (mTIFPlayer) {
                        if (confPeerIdList == null) {
                            result = true;
                        } else {
                            if (mTIFPlayer != null && tempMCUMode != mcuMode) {
                                result = mTIFPlayer.setMCUMode(tempMCUMode);
                                Log.info("ConfPlayer:mTIFPlayer.setMCUMode(" + tempMCUMode + ") return " + result);
                                if (result) {
                                    mcuMode = tempMCUMode;
                                } else {
                                    mcuMode = mTIFPlayer.getMCUMode();
                                }
                            } else {
                                result = true;
                            }
                        }
                        if (mcuMode == tempMCUMode && confPeerIdList != null) {
                            result = true;
                        }
                        if(uploadVideoSwitch==SWITCH_ON){
                            startMySource();
                        }else if(uploadVideoSwitch==SWITCH_OFF && myShowVideoSwitch==SWITCH_OFF && uploadAudioSwitch==SWITCH_OFF){
                            stopMySource();
                        }
                    }
                }
            }
        }
        return result;
    }
    public static int getUploadVideoSwitch() {
        return uploadVideoSwitch;
    }
    /**
     * Works like setDownloadVideoSwitch with the roles swapped: turning it on sets the slide bit
     * only when download video is also on. It posts no icon messages.
     */
    public static void setPageSwitch(int mode) {
        int tempMCUMode = mcuMode;
        if (mode == SWITCH_ON) {
            pageSwitch = SWITCH_ON;
            if (downloadVideoSwitch == SWITCH_ON) {
                tempMCUMode |= MODE_BIND_SLIDE_VIDEO;
            } else {
                tempMCUMode &= ~MODE_BIND_SLIDE_VIDEO;
            }
        } else if (mode == SWITCH_OFF) {
            pageSwitch = SWITCH_OFF;
            tempMCUMode &= ~MODE_BIND_SLIDE_VIDEO;
        } else {
            return;
        }
        if (tempMCUMode != mcuMode && mTIFPlayer != null && confPeerIdList != null) {
            synchronized (confPeerIdList) {
                if (mTIFPlayer != null) {
                    synchronized (mTIFPlayer) {
                        if (confPeerIdList == null) {
                            return;
                        } else {
                            if (tempMCUMode != mcuMode && mTIFPlayer != null) {
                                boolean result = mTIFPlayer.setMCUMode(tempMCUMode);
                                Log.info("ConfPlayer:mTIFPlayer.setMCUMode(" + tempMCUMode + ") return " + result);
                                if (result) {
                                    mcuMode = tempMCUMode;
                                } else {
                                    mcuMode = mTIFPlayer.getMCUMode();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Gives the local window a Surface over a new SurfaceTexture, so capture can be bound without
     * a visible view. It binds only while the show switch is on.
     */
    public static void setMyVideoSurface() {
        if (mMyVideo == null) {
            mMyVideo = new MySurface();
            mMyVideo.isMyVideo = true;
        }
        mMyVideo.mSurface = new Surface(new SurfaceTexture(5890));
        if (myShowVideoSwitch == SWITCH_ON) {
            MySurface.bindMyVideoSurface();
        }
    }
    /**
     * Logs the surface's string form, describeContents and isValid, for tracing the surface
     * lifecycle.
     */
    protected static void printSurface(Surface mSurface) {
        Log.info("Surface.toString()::" + mSurface.toString());
        Log.info("Surface.describeContents()::" + mSurface.describeContents());
        Log.info("Surface.isValid()::" + mSurface.isValid());
    }
    /* 设置本端视频窗口 */
    public static boolean setMyVideoView(View view) {
        // Attaches the view to the local window and sets the ban and mute icons from the show and
        // upload-audio switches. When the view has a SurfaceView, it adds a holder callback that
        // keeps mMyVideo.mSurface equal to the holder's current surface and updates camera
        // orientation. Returns false only for a null view.
        boolean result = false;
        if (view != null) {
            if (mMyVideo == null) {
                mMyVideo = new MySurface();
                mMyVideo.isMyVideo = true;
            }
            mMyVideo.setView(view);
            if (mMyVideo.mBanIcon != null) {
                if (myShowVideoSwitch == SWITCH_ON) {
                    mMyVideo.mBanIcon.setVisibility(View.INVISIBLE);
                } else {
                    mMyVideo.mBanIcon.setVisibility(View.VISIBLE);
                }
            }
            if (mMyVideo.mMuteIcon != null) {
                if (uploadAudioSwitch == SWITCH_ON) {
                    mMyVideo.mMuteIcon.setVisibility(View.INVISIBLE);
                } else {
                    mMyVideo.mMuteIcon.setVisibility(View.VISIBLE);
                }
            }
            if (mMyVideo.mSurfaceView != null) {
                mMyVideo.mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceDestroyed(SurfaceHolder arg0) {
                        Log.info("ConfPlayer:myVideoSurface:surfaceDestroyed()");

                        if (mMyVideo != null) {
                            MySurface.unbindMyVideoSurface();
                            mMyVideo.mSurface = null;
                        }
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder arg0) {
                        Log.info("ConfPlayer:myVideoSurface:surfaceCreated()");

                        // Camera orientation is the display rotation plus mTuneValue, modulo 360.
                        // Example: ROTATION_270 with a tune value of 180 gives (270+180)%360 = 90.
                        // Without mActivity the orientation is left unchanged.
                        if (mActivity != null) {
                            int rotateAngle = 0;
                            switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
                            case Surface.ROTATION_0:
                                rotateAngle = (0 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            case Surface.ROTATION_90:
                                rotateAngle = (90 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            case Surface.ROTATION_180:
                                rotateAngle = (180 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            case Surface.ROTATION_270:
                                rotateAngle = (270 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            default:
                                break;
                            }
                            if (mTIFPlayer != null) {
                                synchronized (mTIFPlayer) {
                                    if (mTIFPlayer != null) {
                                        mTIFPlayer.setCameraOrientation(rotateAngle);
                                    }
                                }
                            }
                        }

                        new Surface(new SurfaceTexture(5890));
                        if (mMyVideo != null) {
                            // 先解绑旧的 surface
                            if (mMyVideo.mSurface != null) {
                                MySurface.unbindMyVideoSurface();
                            }
                            // The holder's surface replaces any earlier one, which is unbound
                            // first. It is bound only while the show switch is on.
                            mMyVideo.mSurface = arg0.getSurface();
                            printSurface(mMyVideo.mSurface);
                            if (myShowVideoSwitch == SWITCH_ON) {
                                MySurface.bindMyVideoSurface();
                            }
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                        Log.info("ConfPlayer:myVideoSurface:surfaceChanged(format=" + arg1 + ",width=" + arg2 + ",height=" + arg3 + ")");
                        if (mActivity != null) {
                            int rotateAngle = 0;
                            switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
                            case Surface.ROTATION_0:
                                rotateAngle = (0 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            case Surface.ROTATION_90:
                                rotateAngle = (90 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            case Surface.ROTATION_180:
                                rotateAngle = (180 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            case Surface.ROTATION_270:
                                rotateAngle = (270 + ConfPlayerDefaultValue.mTuneValue) % 360;
                                break;
                            default:
                                break;
                            }
                            if (mTIFPlayer != null) {
                                synchronized (mTIFPlayer) {
                                    if (mTIFPlayer != null) {
                                        mTIFPlayer.setCameraOrientation(rotateAngle);
                                    }
                                }
                            }
                        }
                        // Resends the current upload profile on each surface change, so a screen
                        // mode set through setCurentMyVideoScreenMode takes effect. It has no
                        // effect without a session.
                        setUploadProfileIdMode(mCurrentUploadProfileMode);
                        // Rebinding happens only when the holder reports a different Surface
                        // object than the one stored.
                        if (mMyVideo != null && mMyVideo.mSurface != arg0.getSurface()) {
                            Log.info("ConfPlayer:MyVideoSurface:surfaceChanged() surface is difference!");
                            // 先解绑旧的 surface
                            if (mMyVideo.mSurface != null) {
                                MySurface.unbindMyVideoSurface();
                            }
                            if (mMyVideo != null) {
                                mMyVideo.mSurface = arg0.getSurface();
                                printSurface(mMyVideo.mSurface);
                                if (myShowVideoSwitch == SWITCH_ON) {
                                    MySurface.bindMyVideoSurface();
                                }
                            }
                        }
                    }
                });
            }
            result = true;
        }
        return result;
    }
    public static boolean removeMyVideoView() {
        boolean result = false;
        if (mMyVideo != null) {
            MySurface.unbindMyVideoSurface();
            mMyVideo.removeView();
            result = true;
        }
        return result;
    }
    /* 设置老师视频窗口 */
    public static boolean setTeacherVideoView(View view) {
        // Attaches the view to the teacher window and sets the ban and mute icons from the
        // download switches. The holder callback works as follows. On surface creation the window
        // takes the new surface and, during a session, picks its peer by mode. On surface change
        // it rebinds when the surface object differs. On destruction it unbinds using false as the
        // second argument, whereas the session code uses true. Returns false only for a null view.
        boolean result = false;
        if (view != null) {
            if (mTeacherVideo == null) {
                mTeacherVideo = new MySurface();
            }
            mTeacherVideo.setView(view);
            if (mTeacherVideo.mBanIcon != null) {
                if (downloadVideoSwitch == SWITCH_ON) {
                    mTeacherVideo.mBanIcon.setVisibility(View.INVISIBLE);
                } else {
                    mTeacherVideo.mBanIcon.setVisibility(View.VISIBLE);
                }
            }
            if (mTeacherVideo.mMuteIcon != null) {
                if (downloadAudioSwitch == SWITCH_ON) {
                    mTeacherVideo.mMuteIcon.setVisibility(View.INVISIBLE);
                } else {
                    mTeacherVideo.mMuteIcon.setVisibility(View.VISIBLE);
                }
            }
            if (mTeacherVideo.mSurfaceView != null) {
                mTeacherVideo.mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceDestroyed(SurfaceHolder arg0) {
                        Log.info("ConfPlayer:TeacherVideoSurface:surfaceDestroyed()");
                        if (mTeacherVideo != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() != 0) {
                            MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),false);
                        }
                    }
                    @Override
                    public void surfaceCreated(SurfaceHolder arg0) { // 本函数在surfaceChanged之前调用
                        Log.info("ConfPlayer:TeacherVideoSurface:surfaceCreated()");
                        if (mTeacherVideo != null) {
                            if (mTeacherVideo != null) {
                                // The peer for the window is chosen only while a session exists.
                                // Moderator mode uses a teacher that has an id; free-talk mode
                                // uses the first listed peer with index 0. Each candidate is
                                // unbound before it is bound to this window.
                                if (confPeerIdList != null) {
                                    synchronized (confPeerIdList) {
                                        if (confPeerIdList != null) {
                                            if (mTeacherVideo != null && mTeacherVideo.mSurface != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() != 0) {
                                                MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),false);
                                            }
                                            mTeacherVideo.mSurface = arg0.getSurface();
                                            printSurface(mTeacherVideo.mSurface);
                                            if (mTeacherVideoMode == MODE_MODERATOR && teacherConfPeer != null && teacherConfPeer.getPeerIDToLong() != 0) {
                                                MySurface.unbindSurfaceByByPeerId(teacherConfPeer.getPeerIDToLong(),true);
                                                mTeacherVideo.mConfPeer = teacherConfPeer;
                                                MySurface.bindSurfaceByPeer(teacherConfPeer);
                                            } else if (mTeacherVideoMode == MODE_FREE_TALK) {
                                                if (confPeerIdList != null && confPeerIdList.size() > 0) {
                                                    for (int i = 0; i < confPeerIdList.size(); i++) {
                                                        if (confPeerIdList.get(i).index == 0) {
                                                            MySurface.unbindSurfaceByByPeerId(confPeerIdList.get(i).getPeerIDToLong(),true);
                                                            mTeacherVideo.mConfPeer = confPeerIdList.get(i);
                                                            MySurface.bindSurfaceByPeer(confPeerIdList.get(i));
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Assigned again outside the lock, so the window keeps the
                                // holder's surface even when no session exists.
                                mTeacherVideo.mSurface = arg0.getSurface();
                            }
                        }
                    }
                    @Override
                    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                        Log.info("ConfPlayer:TeacherVideoSurface:surfaceChanged(format=" + arg1 + ",width=" + arg2 + ",height=" + arg3 + ")");
                        // Acts only when the window already shows a peer with an id and the
                        // holder's surface differs from the stored one.
                        if (mTeacherVideo != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() != 0 && mTeacherVideo.mSurface != arg0.getSurface()) {
                            Log.info("ConfPlayer:TeacherVideoSurface:surfaceChanged() holder is difference!");
                            if (confPeerIdList != null) {
                                synchronized (confPeerIdList) {
                                    if (confPeerIdList == null) {
                                        return;
                                    }
                                    if (mTeacherVideo.mSurface != null) {
                                        MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),false);
                                    }
                                    mTeacherVideo.mSurface = arg0.getSurface();
                                    printSurface(mTeacherVideo.mSurface);
                                    MySurface.bindSurfaceByPeer(mTeacherVideo.mConfPeer);
                                }
                            }
                        }
                    }
                });
            }
            result = true;
        }
        return result;
    }

    /**
     * Unbinds the current peer using true, then detaches the view. The MySurface object stays, so
     * setTeacherVideoView can reuse it.
     */
    public static boolean removeTeacherVideoView() {
        boolean result = false;
        if (mTeacherVideo != null) {
            if (mTeacherVideo != null && mTeacherVideo.mConfPeer != null && mTeacherVideo.mConfPeer.getPeerIDToLong() != 0) {
                MySurface.unbindSurfaceByByPeerId(mTeacherVideo.mConfPeer.getPeerIDToLong(),true);
            }
            mTeacherVideo.removeView();
            result = true;
        }
        return result;
    }

    /* 设置其他视频窗口 */
    public static boolean setOthersVideoView(ArrayList<View> list) {
        // Appends a window for each non-null view; existing windows are kept, and null entries are
        // skipped. Each window's icons follow the download switches, and its holder gets a
        // mySurfaceCallback. Returns false only for a null list.
        boolean result = false;
        if (list != null) {
            if (mVideoList == null) {
                mVideoList = new ArrayList<MySurface>();
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    MySurface mSurfaceInfo = new MySurface();
                    mSurfaceInfo.setView(list.get(i));
                    if (mSurfaceInfo.mBanIcon != null) {
                        if (downloadVideoSwitch == SWITCH_ON) {
                            mSurfaceInfo.mBanIcon.setVisibility(View.INVISIBLE);
                        } else {
                            mSurfaceInfo.mBanIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mSurfaceInfo.mMuteIcon != null) {
                        if (downloadAudioSwitch == SWITCH_ON) {
                            mSurfaceInfo.mMuteIcon.setVisibility(View.INVISIBLE);
                        } else {
                            mSurfaceInfo.mMuteIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mSurfaceInfo.mSurfaceView != null) {

                        mSurfaceInfo.mSurfaceView.getHolder().addCallback(new mySurfaceCallback(mSurfaceInfo));
                    }
                    mVideoList.add(mSurfaceInfo);
                }
            }
            result = true;
        }
        return result;
    }
    /**
     * For each window it stops the timer, detaches the bound peer by binding a null surface, and
     * removes the view. The list is then dropped, so the next setOthersVideoView starts a new
     * list.
     */
    public static boolean removeOthersVideoView() {
        boolean result = false;
        if (mVideoList != null) {
            for (int i = 0; i < mVideoList.size(); i++) {
                mVideoList.get(i).stopTimer();
                if (mVideoList.get(i).isBinded && mVideoList.get(i).mConfPeer != null && mVideoList.get(i).mConfPeer.getPeerIDToLong() != 0) {
                    mVideoList.get(i).isBinded = false;
                    if (mTIFPlayer != null) {
                        synchronized (mTIFPlayer) {
                            if (mTIFPlayer != null) {
                                mTIFPlayer.bindSourceSurface(mVideoList.get(i).mConfPeer.getPeerIDToLong(), null);
                            }
                        }
                    }
                }
                if (mVideoList.get(i) != null) {
                    mVideoList.get(i).removeView();
                }
            }
            mVideoList.clear();
            mVideoList = null;
            result = true;
        }
        return result;
    }
    /**
     * Forward to the player under its lock, and do nothing when no player is held.
     */
    public static void tifPlayerPause() {
        if (mTIFPlayer != null) {
            synchronized (mTIFPlayer) {
                if (mTIFPlayer != null) {
                    mTIFPlayer.pause();
                }
            }
        }
    }
    public static void tifPlayerResume() {
        if (mTIFPlayer != null) {
            synchronized (mTIFPlayer) {
                if (mTIFPlayer != null) {
                    mTIFPlayer.resume();
                }
            }
        }
    }
    /**
     * Holds its MySurface weakly, so a callback left on a holder does not keep the window alive
     * after removeOthersVideoView drops it. Each method does nothing once the window has been
     * collected.
     */
    private static class mySurfaceCallback implements SurfaceHolder.Callback {
        private WeakReference<MySurface> mWeakSurfaceInfo = null;
        public mySurfaceCallback(MySurface mSurfaceInfo) {
            if (mSurfaceInfo != null) {
                mWeakSurfaceInfo = new WeakReference<MySurface>(mSurfaceInfo);
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            Log.info("ConfPlayer:OthersVideoSurface:surfaceChanged(format=" + arg1 + ",width=" + arg2 + ",height=" + arg3 + ")");
            if (mWeakSurfaceInfo != null && mWeakSurfaceInfo.get() != null) {
                MySurface mMySurface = mWeakSurfaceInfo.get();
                // A visible SurfaceView is hidden, then shown again on the next pass of the main
                // looper.
                if (mMySurface != null && mMySurface.mSurfaceView != null && mMySurface.mSurfaceView.getVisibility() == View.VISIBLE) {
                    mMySurface.mSurfaceView.setVisibility(View.INVISIBLE);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MySurface mMySurface = mWeakSurfaceInfo.get();
                            if (mMySurface != null && mMySurface.mSurfaceView != null) {
                                mMySurface.mSurfaceView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                // Rebinds only when the window shows a peer with an id and the holder's surface
                // differs from the stored one.
                if (mMySurface != null && mMySurface.mConfPeer != null && mMySurface.mConfPeer.getPeerIDToLong() != 0 && mMySurface.mSurface != arg0.getSurface()) {
                    Log.info("ConfPlayer:OthersVideoSurface:surfaceChanged() holder is difference!");
                    if (confPeerIdList != null) {
                        synchronized (confPeerIdList) {
                            if (confPeerIdList == null) {
                                return;
                            }
                            if (mMySurface.mSurface != null) {
                                MySurface.unbindSurfaceByByPeerId(mMySurface.mConfPeer.getPeerIDToLong(),false);
                            }
                            mMySurface.mSurface = arg0.getSurface();
                            printSurface(mMySurface.mSurface);
                            MySurface.bindSurfaceByPeer(mMySurface.mConfPeer);
                        }
                    }
                }
            }
        }
        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            Log.info("ConfPlayer:OthersVideoSurface:surfaceCreated()");
            // During a session, a window whose peer is still listed is rebound to that peer. If
            // the peer is no longer listed, or the window has none, the window's peer is cleared
            // and every listed peer is passed to bindSurfaceByPeer.
            if (mWeakSurfaceInfo != null && mWeakSurfaceInfo.get() != null) {
                MySurface mMySurface = mWeakSurfaceInfo.get();
                if (confPeerIdList != null) {
                    synchronized (confPeerIdList) {
                        if (confPeerIdList != null) {
                            if (mMySurface.mConfPeer != null && mMySurface.mConfPeer.getPeerIDToLong() != 0) {
                                MySurface.unbindSurfaceByByPeerId(mMySurface.mConfPeer.getPeerIDToLong(),false);
                                mMySurface.mSurface = arg0.getSurface();
                                printSurface(mMySurface.mSurface);
                                boolean isListed = false;
                                for (int i = 0; i < confPeerIdList.size(); i++) {
                                    if (mMySurface.mConfPeer.getPeerIDToLong() == confPeerIdList.get(i).getPeerIDToLong()) {
                                        isListed = true;
                                        break;
                                    }
                                }
                                if (isListed) {
                                    MySurface.bindSurfaceByPeer(mMySurface.mConfPeer);
                                } else {
                                    mMySurface.mConfPeer = null;
                                    for (int i = 0; i < confPeerIdList.size(); i++) {
                                        MySurface.bindSurfaceByPeer(confPeerIdList.get(i));
                                    }
                                }
                            } else {
                                for (int i = 0; i < confPeerIdList.size(); i++) {
                                    MySurface.bindSurfaceByPeer(confPeerIdList.get(i));
                                }
                            }
                        }
                    }
                }
                // Assigned outside the lock as well, so the window keeps the surface when no
                // session exists.
                mMySurface.mSurface = arg0.getSurface();
            }
        }
        /**
         * Unbinds using false and only when the window holds both a surface and a peer with an id.
         * The stored surface reference is not cleared here.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            Log.info("ConfPlayer:OthersVideoSurface:surfaceDestroyed()");
            if (mWeakSurfaceInfo != null && mWeakSurfaceInfo.get() != null) {
                MySurface mMySurface = mWeakSurfaceInfo.get();
                if (mMySurface != null) {
                    if (mMySurface.mSurface != null && mMySurface.mConfPeer != null && mMySurface.mConfPeer.getPeerIDToLong() != 0) {
                        MySurface.unbindSurfaceByByPeerId(mMySurface.mConfPeer.getPeerIDToLong(),false);
                    }
                }
            }
        }
    }

}
