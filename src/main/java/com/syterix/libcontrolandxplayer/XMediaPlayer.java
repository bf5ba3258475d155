/*
 * Wraps the native player library XPlayerLib in a FrameLayout. The library is driven through a
 * small state machine (none, open, play, pause) that is guarded by mStateLock. open passes the
 * view's current size and the url to the library and, on success, adds a full-size GL2View;
 * OnRefresh asks that view to redraw while playing. Library error and end-of-file events go to the
 * listeners set with setOnlistenError and setOnlistenEof. Calls must start with open: until then
 * play, pause and seek return -1, and the queries return 0 or null.
 */
package com.syterix.libcontrolandxplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syterix.mylibprintlog.Logger;

import tv.syterix.AndXPlayer.GL2View;
import tv.syterix.AndXPlayer.PlayerUserInterface;
import tv.syterix.AndXPlayer.XPlayerLib;

public class XMediaPlayer extends FrameLayout {
	private static Logger Log = Logger.getLogger(XMediaPlayer.class);
	
	/**
	 * Listener that OnError calls; while it is null, errors are only logged and 0 is returned to
	 * the library.
	 */
	private OnCallbackListener onErrorCallback = null;
	private OnCallbackListener onEofCallback = null;
	
	/**
	 * Created on the first successful open. close does not remove it, so a later open reuses the
	 * same view.
	 */
	private GL2View mGL2View = null;
	
	/**
	 * Current player state, changed under mStateLock by every method except resume.
	 */
	private Status state = Status.none;
	private final Object mStateLock = new Object();

	/**
	 * 播放状态
	 * none：未打开
	 * open：打开
	 * play：播放
	 * pause：暂停
	 * */
	public enum Status{
		none,
		open,
		play,
		pause,
	}
	
	public XMediaPlayer(Context context) {
		this(context, null);
	}
	
	public XMediaPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The field initializer for mPlayerUserInterface has already run by this point, so the
		// library receives a non-null callback object.
		XPlayerLib.Register(mPlayerUserInterface);
	}
	
	public interface OnCallbackListener{
		/**
		 * The value returned here is passed back to the library as the result of OnError or OnEof.
		 */
		public int callbackListener(int code, String message);
	}
	
	/***
	 * 设置错误接口回调
	 * **/
	public void setOnlistenError(OnCallbackListener callback){
		// With no listener yet it is assigned directly; otherwise the change waits on the current
		// listener's monitor, which OnError holds while calling it.
		if(null == onErrorCallback){
			onErrorCallback = callback;
		}else{
			synchronized(onErrorCallback){
				onErrorCallback = callback;
			}
		}
	}
	
	/***
	 * 设置播放结束接口回调
	 * **/
	public void setOnlistenEof(OnCallbackListener callback){
		if(null == onEofCallback){
			onEofCallback = callback;
		}else{
			synchronized(onEofCallback){
				onEofCallback = callback;
			}
		}
	}
	
	public int open(String url){
		Log.info("open(width=" + getWidth() + ",height=" + getHeight() + ",url=" + url + ") Enter!");
		int ret = -1;
		synchronized(mStateLock){
			// The library is opened only from none. A second open while open or playing leaves ret
			// at -1 and does not change the state.
			if(state == Status.none){
				// Width and height are the layout's current size, so both are 0 if open runs
				// before the view has been laid out.
				ret = XPlayerLib.Open(getWidth(), getHeight(), url);
			}
			if(ret >= 0){
				// The GL view is added only once; a reopen after close keeps the existing one.
				if(null == mGL2View){
					mGL2View = new GL2View(getContext());
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					addView(mGL2View, param);
				}
				state = Status.open;
			}
		}
		Log.info("open(width=" + getWidth() + ",height=" + getHeight() + ",url=" + url + ") Leave! return " + ret + "!");
		return ret;
	}
	
	public int play(){
		Log.info("play() Enter!");
		int ret = -1;
		synchronized(mStateLock){
			// From open this starts playback; from pause it resumes. For example, open, then play,
			// then pause, then play calls AndXPlayerPlay first and AndXPlayerResume second.
			if(state == Status.open){
				ret = XPlayerLib.AndXPlayerPlay();
			}else if(state == Status.pause){
				ret = XPlayerLib.AndXPlayerResume();
			}else if(state == Status.play){
				// Already playing: success without calling the library.
				ret = 0;
			}
			// A non-negative result means success, and only then does the state change.
			if(ret >= 0){
				state = Status.play;
			}
		}
		Log.info("play() Leave!return " + ret + "!");
		return ret;
	}
	
	public int pause(){
		Log.info("pause() Enter!");
		int ret = -1;
		synchronized(mStateLock){
			// Pausing works only from play; from none or open it returns -1 and leaves the state
			// unchanged.
			if(state == Status.play){
				ret = XPlayerLib.AndXPlayerPause();
			}else if(state == Status.pause){
				ret = 0;
			}
			if(ret >= 0){
				state = Status.pause;
			}
		}
		Log.info("pause() Leave!return " + ret + "!");
		return ret;
	}
	
	public int resume(){
		Log.info("resume() Enter!");
		int ret = -1;
		// Unlike play, there is no branch for open, so resume right after open returns -1.
		if(state == Status.pause){
			ret = XPlayerLib.AndXPlayerResume();
		}else if(state == Status.play){
			ret = 0;
		}
		if(ret >= 0){
			state = Status.play;
		}
		Log.info("resume() Leave!return " + ret + "!");
		return ret;
	}
	
	public void close(){
		Log.info("close() Enter!");
		synchronized(mStateLock){
			// Any opened state is closed once; calling close again while in none does nothing.
			if(state != Status.none){
				state = Status.none;
				Log.info("before AndXPlayerClose!");
				XPlayerLib.AndXPlayerClose();
				Log.info("after AndXPlayerClose!");
			}
		}
		Log.info("close() Leave!");
	}
	
	public double getDuration(){
		Log.info("getDuration() Enter!");
		// Reported as 0 while closed, without calling the library.
		double ret = 0;
		synchronized(mStateLock){
			if(state != Status.none){
				ret = XPlayerLib.AndXPlayerGetDuration();
			}
		}
		Log.info("getDuration() return " + ret + "!");
		return ret;
	}
	
	public double getPosition(){
		Log.info("getPosition() Enter!");
		double ret = 0;
		synchronized(mStateLock){
			if(state != Status.none){
				ret = XPlayerLib.AndXPlayerGetPosition();
			}
		}
		Log.info("getPosition() return " + ret + "!");
		return ret;
	}
	
	public int getPlayerWidth(){
		Log.info("getPlayerWidth() Enter!");
		int ret = 0;
		synchronized(mStateLock){
			if(state != Status.none){
				ret = XPlayerLib.AndXPlayerGetWidth();
			}
		}
		Log.info("getPlayerWidth() return " + ret + "!");
		return ret;
	}
	
	public int getPlayerHeight(){
		Log.info("getPlayerHeight() Enter!");
		int ret = 0;
		synchronized(mStateLock){
			if(state != Status.none){
				ret = XPlayerLib.AndXPlayerGetHeight();
			}
		}
		Log.info("getPlayerHeight() return " + ret + "!");
		return ret;
	}
	
	public String getStat(){
		Log.info("getStat() Enter!");
		// Null while closed.
		String ret = null;
		synchronized(mStateLock){
			if(state != Status.none){
				ret = XPlayerLib.AndXPlayerGetStat();
			}
		}
		Log.info("getStat() return " + ret + "!");
		return ret;
	}
	
	public Status getPlayState(){
		Log.info("getPlayState() state = " + state + "!");
		return state;
	}
	
	public int getVol(){
		Log.info("getVol() Enter!");
		// Volume calls go straight to the library whatever the state.
		int ret = XPlayerLib.AndXPlayerGetVol();
		Log.info("getVol() return " + ret + "!");
		return ret;
	}
	
	public int seek(double pos){
		Log.info("getSeek() Enter!");
		int ret = -1;
		synchronized(mStateLock){
			// The position is passed unchanged; -1 while closed.
			if(state != Status.none){
				ret = XPlayerLib.AndXPlayerSeek(pos);
			}
		}
		Log.info("getSeek() return " + ret + "!");
		return ret;
	}
	
	public int setVol(int vol){
		Log.info("setVol() Enter!");
		int ret = XPlayerLib.AndXPlayerSetVol(vol);
		Log.info("setVol() return " + ret + "!");
		return ret;
	}
	
	@Override
	public void setVisibility(int visibility){
		super.setVisibility(visibility);
		// Before the first successful open there is no GL view, so only the frame's visibility
		// changes.
		if(null != mGL2View){
			mGL2View.setVisibility(visibility);
		}
	}
	
    public void onPause(){
    	Log.info("onPause() Enter!");
    	// Forwards the lifecycle call to the GL view; does nothing before the first successful
    	// open.
    	if(null != mGL2View){
    		mGL2View.onPause();
    	}
    	Log.info("onPause() Leave!");
    }
    
    public void onResume(){
    	Log.info("onResume() Enter!");
    	if(null != mGL2View){
    		mGL2View.onResume();
    	}
    	Log.info("onResume() Leave!");
    }
    
    private PlayerUserInterface mPlayerUserInterface = new PlayerUserInterface() {
		
		@Override
		public int OnRefresh() {
			synchronized(state){
				// State play can be reached only after a successful open has created mGL2View, so
				// the view is non-null here; no redraw is requested in open or pause.
				if(state == Status.play){
					mGL2View.requestRender();
				}
			}
			return 0;
		}
		
		@Override
		public int OnInfo(int code, String message) {
			// Info events are ignored.
			return 0;
		}
		
		@Override
		public int OnError(int code, String message) {
			Log.info("OnError(code=" + code + ",message=" + message + ")");
			int ret = 0;
			// The null check is repeated inside the lock; the listener's result is returned, or 0
			// when there is none.
			if(null != onErrorCallback){
				synchronized(onErrorCallback){
					if(null != onErrorCallback){
						ret = onErrorCallback.callbackListener(code, message);
					}
				}
			}
			return ret;
		}
		
		@Override
		public int OnEof(int code, String message) {
			Log.info("OnEof(code=" + code + ",message=" + message + ")");
			int ret = 0;
			// Same pattern as OnError, for end-of-file events.
			if(null != onEofCallback){
				synchronized(onEofCallback){
					if(null != onEofCallback){
						ret = onEofCallback.callbackListener(code, message);
					}
				}
			}
			return ret;
		}
	};
}
