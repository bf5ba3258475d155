/*
 * Hosts one inner _BaseMediaPlayer view at a time and picks its class from the data source: a
 * resource id, a URL prefix, or a parsed M3U playlist. When the source kind changes, the current
 * player is torn down and a new one is created. Settings such as mute, looping and the loading
 * icon are kept in fields so each new player can be configured with them. Setters also push them
 * to the current player if its class accepts them. No player exists before the first successful
 * setDataSource, so until then every forwarding call does nothing and returns its default (0,
 * false, null or STATE_NONE). Events from the inner player pass through the private listener and
 * reach the registered BaseVideoCallBackListener2 with this container as their source.
 */
package com.syterix.mymediaplayer.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.tools.M3UParser;

public final class BaseMediaPlayer2 extends FrameLayout {

	private static Logger Log = Logger.getLogger(BaseMediaPlayer2.class);
	
	public static final int STATE_NONE = 0;
	public static final int STATE_SET_DATA = 1;
	public static final int STATE_PREPARING = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_PLAY = 4;
	public static final int STATE_PAUSE = 5;
	
	/**
	 * The only player child this class adds; it is null until setDataSource creates one, and a
	 * source of a different kind replaces it.
	 */
	private _BaseMediaPlayer player = null;
	/**
	 * May stay null; events that arrive while it is null are dropped by the adapter below.
	 */
	private BaseVideoCallBackListener2 _videoCallBackListener = null;
	private Activity activity;
	private boolean useSelfRTSP = true;
	/**
	 * These cached flags are copied into every newly created player, so a value set before
	 * setDataSource still takes effect.
	 */
	private boolean isShowBufferText = false;
	private boolean isShowLoadingIcon = false;
	private boolean supportOnlyMediaPlayer = false;
	private boolean mute = false;
	private boolean looping = false;
	
	public BaseMediaPlayer2(Context context) {
		this(context,null);
	}
	
	public BaseMediaPlayer2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseMediaPlayer2(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// No inner player is created here; the first one appears in setDataSource.
		Log.info("BaseMediaPlayer.create()");
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public void setUseSelfRTSP(boolean useSelfRTSP){
		this.useSelfRTSP = useSelfRTSP;
	}
	
	public void setSupportOnlyMediaPlayer(boolean supportOnlyMediaPlayer){
		this.supportOnlyMediaPlayer = supportOnlyMediaPlayer;
		// The setting is stored before this check, so a player created later gets it even when
		// none exists now. The null test is repeated inside the lock because the lock is the
		// player object itself.
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.setSupportOnlyMediaPlayer(this.supportOnlyMediaPlayer);
				}
			}
		}
	}
	
	public void setIsShowBufferText(boolean isShowBufferText){
		this.isShowBufferText = isShowBufferText;
		if (player != null) {
			synchronized (player) {
				// Matching on the exact class name, not instanceof, means only a PureMediaPlayer
				// itself qualifies and a subclass would not.
				if(player != null && player.getClass().getName().contentEquals(PureMediaPlayer.class.getName())){
					((PureMediaPlayer)player).setIsShowBufferText(this.isShowBufferText);
				}
			}
		}
	}
	
	public void setIsShowLodingIcon(boolean isShowLodingIcon){
		isShowLoadingIcon = isShowLodingIcon;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.setIsShowLodingIcon(isShowLoadingIcon);
				}
			}
		}
	}
	
	/**
	 * STATE_NONE is produced here only when no player exists; otherwise the inner player's value
	 * is returned unchanged.
	 */
	public int getState(){
		int ret = STATE_NONE;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					ret = player.getState();
				}
			}
		} else {
			Log.info("getState(): STATE_NONE");
		}
		return ret;
	}
	
	public int getScale(){
		int ret = 0;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					ret = player.getScale();
				}
			}
		}
		return ret;
	}
	
	public void setCallBackListener(BaseVideoCallBackListener2 videoCallBackListener) {
		// Not pushed to the player: the adapter reads this field on each event, so a new listener
		// applies from the next event on.
		_videoCallBackListener = videoCallBackListener;
	}
	
	//只支持纯MediaPlayer支持循环
	public void setLooping(boolean looping){
		// When the value is unchanged nothing is sent. A PureMediaPlayer created later still
		// receives the field's value in setDataSource.
		if(looping != this.looping){
			this.looping = looping;
			if (player != null) {
				synchronized (player) {
					if(player != null && player.getClass().getName().contentEquals(PureMediaPlayer.class.getName())){
						((PureMediaPlayer)player).setLooping(this.looping);
					}
				}
			}
		}
	}
	
	//只支持纯MediaPlayer支持添加字幕文件
	public void addTimedTextSource(String subPath){
		// The subtitle path is not cached, so it is lost when the player is replaced, and it is
		// ignored when the current player is not a PureMediaPlayer.
		if (player != null) {
			synchronized (player) {
				if(player != null && player.getClass().getName().contentEquals(PureMediaPlayer.class.getName())){
					((PureMediaPlayer)player).addTimedTextSource(subPath);
				}
			}
		}
	}
	
	//只支持纯MediaPlayer和BangTianRTSPPlayer支持静音
	public void setMute(boolean isMute){
		// Stored first, so getMute reports the requested value even when the current player type
		// ignores mute.
		mute = isMute;
		if (player != null) {
			synchronized (player) {
				if(player != null && player.getClass().getName().contentEquals(PureMediaPlayer.class.getName())){
					((PureMediaPlayer)player).setMute(mute);
				}else if(player != null && player.getClass().getName().contentEquals(BangTianRTSPPlayer.class.getName())){
					((BangTianRTSPPlayer)player).setMute(mute);
				}
			}
		}
	}
	
	public boolean getMute(){
		return mute;
	}
	
	public int getDuration(){
		// Both getDuration and getCurrentPosition return 0 when no player exists.
		int ret = 0;
		if(player != null){
			synchronized (player) {
				if (player != null) {
					ret = player.getDuration();
				}
			}
		}
		return ret;
	}
	
	public int getCurrentPosition(){
		int ret = 0;
		if(player != null){
			synchronized (player) {
				if (player != null) {
					ret = player.getCurrentPosition();
				}
			}
		}
		return ret;
	}
	
	public boolean setDataSource(int resid){
		return setDataSource(resid, true);
	}
	
	/**
	 * Resource ids are always played by PureMediaPlayer. An existing PureMediaPlayer is reused;
	 * any other player is stopped, released, removed and replaced.
	 */
	public boolean setDataSource(int resid,boolean isResetViewSize){
		boolean ret = false;
		// Set to true once the existing player has taken the source, which skips the creation
		// block below.
		boolean isContensType = false;		
		if (player != null) {
			synchronized (player) {
				if(!isContensType && player != null && player.getClass().getName().contentEquals(PureMediaPlayer.class.getName())){
					ret = ((PureMediaPlayer)player).setDataSource(resid,isResetViewSize);
					isContensType = true;
				}else{
					if (player != null) {
						// Teardown order: stop with the surface cleared, release, detach from this
						// layout, then drop the reference so a fresh player is built below.
						player.stop(true);
						player.release();
						removeView(player);
						player = null;
					}
				}
			}
		}
		if(!isContensType){
			//没有匹配的创建播放器并配置属性
			player = new PureMediaPlayer(getContext());
			synchronized (player) {
				player.setVisibility(this.getVisibility());
				player.setCallBackListener(listener);
				player.setSupportOnlyMediaPlayer(supportOnlyMediaPlayer);
				player.setIsShowLodingIcon(isShowLoadingIcon);
				((PureMediaPlayer)player).setLooping(looping);
				((PureMediaPlayer)player).setMute(mute);
				((PureMediaPlayer)player).setIsShowBufferText(isShowBufferText);
				// MATCH_PARENT on both axes makes the player fill this container.
				this.addView(player,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));			
				ret = ((PureMediaPlayer)player).setDataSource(resid,isResetViewSize);
			}
		}
		return ret;
	}
	
	public boolean setDataSource(String path){
		return setDataSource(path, true);
	}
	
	public boolean setDataSource(String path,boolean isResetViewSize){
		boolean ret = false;
		boolean isContensType = false;
		int playFlag;
		if(useSelfRTSP && path.startsWith("rtsp://")){
			playFlag = 1;
		}else if(path.startsWith("qamtune://")){
			playFlag = 2;
		}else if(path.startsWith("btRtspPlayer://")){
			playFlag = 3;
		}else if(path.startsWith("tvosplayer://")){
			playFlag = 4;
		}else{
			playFlag = 0;
		}
		if (player != null) {
			synchronized (player) {
				// The current player is reused only when its exact class matches the flag. For
				// example, flag 1 with a PureMediaPlayer current tears that player down and builds
				// an RTSPMediaPlayer.
				if(playFlag == 0 && !isContensType && player != null && player.getClass().getName().contentEquals(PureMediaPlayer.class.getName())){
					ret = ((PureMediaPlayer)player).setDataSource(path,isResetViewSize);
					isContensType = true;
				}else if(playFlag == 1 && !isContensType && player != null && player.getClass().getName().contentEquals(RTSPMediaPlayer.class.getName())){
					ret = ((RTSPMediaPlayer)player).setDataSource(path,isResetViewSize);
					isContensType = true;
				}else if(playFlag == 2 && !isContensType && player != null && player.getClass().getName().contentEquals(TuneMediaPlayer.class.getName())){
					ret = ((TuneMediaPlayer)player).setDataSource(path,isResetViewSize);
					isContensType = true;
				}else if(playFlag == 3 && !isContensType && player != null && player.getClass().getName().contentEquals(BangTianRTSPPlayer.class.getName())){
					ret = ((BangTianRTSPPlayer)player).setDataSource(path,isResetViewSize);
					isContensType = true;
				}else if(playFlag == 4 && !isContensType && player != null && player.getClass().getName().contentEquals(MTVOSMediaPlayer.class.getName())){
					ret = ((MTVOSMediaPlayer)player).setDataSource(path,isResetViewSize);
					isContensType = true;
				}else{
					if (player != null) {
						player.stop(true);
						player.release();
						removeView(player);
						player = null;
					}
				}
			}
		}
		if(!isContensType){
			//没有匹配的创建播放器并配置属性
			switch(playFlag){
			// Type-specific settings go only to the types that accept them: looping, mute and
			// buffer text to PureMediaPlayer, and mute to BangTianRTSPPlayer.
			case 0:
				player = new PureMediaPlayer(getContext());		
				((PureMediaPlayer)player).setLooping(looping);
				((PureMediaPlayer)player).setMute(mute);
				((PureMediaPlayer)player).setIsShowBufferText(isShowBufferText);
				break;
			case 1:
				player = new RTSPMediaPlayer(getContext());	
				break;
			case 2:
				player = new TuneMediaPlayer(getContext());
				break;
			case 3:
				player = new BangTianRTSPPlayer(getContext());
				((BangTianRTSPPlayer)player).setMute(mute);
				break;
			case 4:
				player = new MTVOSMediaPlayer(getContext(), activity);
				break;
			}
			// playFlag is always 0 to 4 and every case assigns player, so it is non-null here.
			synchronized (player) {
				player.setVisibility(this.getVisibility());
				player.setCallBackListener(listener);
				player.setSupportOnlyMediaPlayer(supportOnlyMediaPlayer);
				player.setIsShowLodingIcon(isShowLoadingIcon);
				this.addView(player,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
				ret = player.setDataSource(path,isResetViewSize);
			}
		}
		return ret;
	}
	
	/**
	 * Returns false and leaves the current player untouched when parser is null or its
	 * successParser flag is false. width is passed to M3UMediaPlayer as given.
	 */
	public boolean setDataSource(M3UParser parser,int width) {
		boolean ret = false;
		if (parser != null) {
			boolean isContensType = false;
			if (parser.successParser) {
				if (player != null) {
					synchronized (player) {
						if (player != null && player.getClass().getName().contentEquals(M3UMediaPlayer.class.getName())) {
							ret = ((M3UMediaPlayer) player).setDataSource(parser, width);
							isContensType = true;
						}else{
							if (player != null) {
								player.stop(true);
								player.release();
								removeView(player);
								player = null;
							}
						}
					}
				}
				if(!isContensType){
					//没有匹配的创建播放器并配置属性
					player = new M3UMediaPlayer(getContext());
					synchronized (player) {
						player.setVisibility(this.getVisibility());
						player.setCallBackListener(listener);
						player.setSupportOnlyMediaPlayer(supportOnlyMediaPlayer);
						player.setIsShowLodingIcon(isShowLoadingIcon);
						this.addView(player,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
						ret = ((M3UMediaPlayer) player).setDataSource(parser, width);
					}
				}
			}
		}
		return ret;
	}
	
	public boolean prepareAsync(){
		// -1 is forwarded unchanged as cacheSize; the inner player decides what it means.
		return prepareAsync(-1);
	}
	
	public boolean prepareAsync(int cacheSize){
		boolean ret = false;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					ret = player.prepareAsync(cacheSize);
				}
			}
		}
		return ret;
	}
	
	/**重新开始*/
	public boolean restart(){
		boolean ret = false;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					ret = player.restart();
				}
			}
		}
		return ret;
	}
	
	/**获取当前资源*/
	public Object getCurrentDataSource(){
		Object ret = null;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					ret = player.getCurrentDataSource();
				}
			}
		}
		return ret;
	}
	
	public int play(int msec){
		// A scale of 1 is used.
		return play(1,msec);
	}
	
	public int play(float scale,int msec){
		// Returns 0 when no player exists.
		int ret = 0;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					ret = player.play(scale,msec);
				}
			}
		}
		return ret;
	}
	
	public int pause(){
		int ret = 0;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					ret = player.pause();
				}
			}
		}
		return ret;
	}
	
	public void stop(){
		// Passes true, so the surface is cleared.
		stop(true);
	}
	
	public void stop(boolean clearSurface){
		// The player stays attached after stop; only a source of a different kind, or finalize,
		// releases it.
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.stop(clearSurface);
				}
			}
		}
	}
	
	public void playerPause(){
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.playerPause();
				}
			}
		}
	}
	
	public void playerResume(){
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.playerResume();
				}
			}
		}
	}

	/**
	 * 动态设置内部播放器左边距,顶边距,宽度,高度(仅RTSP/Tune播放器)
	 */
	public void setNGBMediaPlayerBox(int leftMargin, int topMargin, int width,int height) {
		// Only an RTSPMediaPlayer or TuneMediaPlayer takes the box. The values are not cached, so
		// they are lost when the player is replaced.
		if (player != null) {
			synchronized (player) {
				if (player != null && player.getClass().getName().contentEquals(RTSPMediaPlayer.class.getName())) {
					((RTSPMediaPlayer)player).setNGBMediaPlayerBox(leftMargin, topMargin, width, height);
				}else if(player != null && player.getClass().getName().contentEquals(TuneMediaPlayer.class.getName())){
					((TuneMediaPlayer)player).setNGBMediaPlayerBox(leftMargin, topMargin, width, height);
				}
			}
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// The container is updated first and the value is mirrored to the child; new players copy
		// the container's visibility when created, so the two stay in step.
		super.setVisibility(visibility);
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.setVisibility(visibility);
				}
			}
		}
	};

	@Override
	protected void finalize() throws Throwable {
		Log.info("finalize()");
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.release();
				}
			}
		}
		_videoCallBackListener = null;
		super.finalize();
	}
	
	/**
	 * Adapter given to every inner player. Each callback ignores mp and passes this container to
	 * the outer listener while locking on that listener.
	 */
	private _BaseVideoCallBackListener listener = new _BaseVideoCallBackListener() {

		@Override
		public void onPrepared(_BaseMediaPlayer mp) {
			if (_videoCallBackListener != null) {
				synchronized (_videoCallBackListener) {
					if (_videoCallBackListener != null) {
						_videoCallBackListener.onPrepared(BaseMediaPlayer2.this);
					}
				}
			}
		}

		@Override
		public void onPlayResponse(_BaseMediaPlayer mp, boolean isSuccess, int statusCode) {
			if (_videoCallBackListener != null) {
				synchronized (_videoCallBackListener) {
					if (_videoCallBackListener != null) {
						_videoCallBackListener.onPlayResponse(BaseMediaPlayer2.this, isSuccess, statusCode);
					}
				}
			}
		}

		@Override
		public void onPauseResponse(_BaseMediaPlayer mp, boolean isSuccess, int statusCode) {
			if (_videoCallBackListener != null) {
				synchronized (_videoCallBackListener) {
					if (_videoCallBackListener != null) {
						_videoCallBackListener.onPauseResponse(BaseMediaPlayer2.this, isSuccess, statusCode);
					}
				}
			}
		}

		@Override
		public boolean onInfo(_BaseMediaPlayer mp, int what, String msg) {
			// false is returned when no outer listener is registered; otherwise the outer
			// listener's answer is passed back.
			boolean ret = false;
			if (_videoCallBackListener != null) {
				synchronized (_videoCallBackListener) {
					if (_videoCallBackListener != null) {
						ret = _videoCallBackListener.onInfo(BaseMediaPlayer2.this, what, msg);
					}
				}
			}
			return ret;
		}

		@Override
		public boolean onError(_BaseMediaPlayer mp, int what, String msg) {
			boolean ret = false;
			if (_videoCallBackListener != null) {
				synchronized (_videoCallBackListener) {
					if (_videoCallBackListener != null) {
						ret = _videoCallBackListener.onError(BaseMediaPlayer2.this,what, msg);
					}
				}
			}
			return ret;
		}

		@Override
		public void onCompletion(_BaseMediaPlayer mp) {
			if (_videoCallBackListener != null) {
				synchronized (_videoCallBackListener) {
					if (_videoCallBackListener != null) {
						_videoCallBackListener.onCompletion(BaseMediaPlayer2.this);
					}
				}
			}
		}

		@Override
		public void onBufferingUpdate(_BaseMediaPlayer mp, int percent) {
			if (_videoCallBackListener != null) {
				synchronized (_videoCallBackListener) {
					if (_videoCallBackListener != null) {
						_videoCallBackListener.onBufferingUpdate(BaseMediaPlayer2.this,percent);
					}
				}
			}
		}
	};
}
