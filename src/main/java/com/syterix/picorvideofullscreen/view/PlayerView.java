/*
 * Wraps a MyMediaPlayer child in a FrameLayout with a poster image, a large centre play/pause
 * icon, a title bar, a lock button and a bottom bar of play, seek and volume controls. A host
 * calls setData to choose skin, window size, video type, URL, start offset and time window, and
 * then either playerOpen starts the stream or only the poster is prepared. playerOpen hands the
 * URL to the player; the player's onPrepared callback sizes the seek bar and starts playback
 * through play(seekNpt). Two MyRunLastHandler objects share the view state: one hides the bars
 * after 5000 ms, the other redraws the times and progress once a second while the bars show and
 * the player is in STATE_PLAY. A volume broadcast receiver, registered in the constructor, keeps
 * the volume bar and icon in step with the music stream, and destroy() unregisters it and stops
 * playback.
 */
package com.syterix.picorvideofullscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.mymediaplayer.VideoCallBackListener;
import com.syterix.mymediaplayer.VideoThumbnailImageView;
import com.syterix.picorvideofullscreen.R;

public class PlayerView extends FrameLayout {

    private static Logger Log = Logger.getLogger(PlayerView.class);
    //intent 做为可播放组件传进来的参数
    /**
     * PARAM_SKIN: 皮肤，具体参看常量值
     * PARAM_PLAYER_WINDOW_SIZE: 播放组件尺寸，具体参看常量值
     * PARAM_VIDEO_TYPE: 当前播放视频类型，具体参看常量值
     * PARAM_PLAY_URL: 播放视频地址
     * PARAM_SEEK_NPT: 当前播放时间
     * PARAM_IS_PLAY: 是否立即播放
     */

    public static final String PARAM_SKIN = "param_skin";
    public static final String PARAM_PLAYER_WINDOW_SIZE = "param_player_window_size";
    public static final String PARAM_VIDEO_TYPE = "param_video_type";
    public static final String PARAM_PLAY_URL = "param_play_url";
    public static final String PARAM_SEEK_NPT = "param_seek_npt";
    public static final String PARAM_IS_PLAY = "param_is_play";

    private Context mContext = null;
    private VideoThumbnailImageView defaultPoster_iv = null;
    /**
     * Every playback action goes through this child view. Its getState() value gates play(),
     * pause(), the seek drag and the progress redraw, and the code relies on the states being
     * ordered, comparing them with > and >= against STATE_SET_DATA.
     */
    private MyMediaPlayer player_mmp = null;
    /**
     * Centre icon. It shows the skin's tip drawable while stopped or not yet opened, and pause()
     * switches it to the skin's pause drawable. It is hidden once a source is set or a play() call
     * goes through.
     */
    private ImageView bigPlayerStatus_iv = null;
    /**
     * Sent through PlayViewCallBack.onError, with MY_ERROR_MSG_SET_DATA_SOURCE as the text, when
     * playerOpen finds that setDataSource returned false. Other errors reach the host with the
     * player's own codes.
     */
    public static final int MY_ERROR_CODE = -11111;
    public static final String MY_ERROR_MSG_SET_DATA_SOURCE = "设置影片资源失败。";

    /**
     * Bottom bar holding the play button, seek bar, time labels and volume controls. showBars and
     * hideBars switch it together with the title bar.
     */
    private LinearLayout proVolBarsRoot_ll = null;
    private ImageView pbPlayStatus_iv = null;
    private SeekBar pbVideoSeekBar_sb = null;
    private TextView pbStartTime_tv = null;
    private TextView pbEndTime_tv = null;
    private ImageView pbVolumeStatus_iv = null;
    private SeekBar pbVolumeSeekBar_sb = null;

    private LinearLayout titleBarRoot_ll = null;
    private ImageView titleBarBack_iv = null;
    private TextView title_tv = null;
    /**
     * Lock toggle. Locking calls hideBars(false), which leaves this icon on screen so the user can
     * still tap it to unlock.
     */
    private ImageView isLock_iv =null;
    /**
     * @Fields videoType
     * 直播或者回看的类型
     */
    private String videoType = VIDEO_TYPE_LOOK_BACK;
    /**
     * VIDEO_TYPE_LIVE shows the live tip on the play button and keeps that icon through play,
     * pause and stop. It also disables the seek bar after onPrepared, gives the button a 72 by 46
     * full-screen size, and takes the position from wall-clock time since bTime. Any other value,
     * including the default VIDEO_TYPE_LOOK_BACK, gets the seekable behaviour.
     */
    public static final String VIDEO_TYPE_LIVE = "video_type_live";
    public static final String VIDEO_TYPE_LOOK_BACK = "video_type_look_back";

    /**
     * Host-side events. The player events are relayed from myMediaPlayer_mmp_callback, and
     * playerOpen also raises onError. back() comes from the title bar's back icon, and
     * videoVolumeBarsVisibility comes from showBars and hideBars. The value returned by onInfo is
     * not used.
     */
    public interface PlayViewCallBack {
        void onError(MyMediaPlayer mp, int what, String extra);

        void onPrepared(MyMediaPlayer mp);

        void onPlayResponse(MyMediaPlayer mp, boolean isOK, int CSeq);

        void onPauseResponse(MyMediaPlayer mp, boolean isOK, int CSeq);

        void onCompletion(MyMediaPlayer mp);

        boolean onInfo(MyMediaPlayer mp, int what, String extra);

        void back();

        void videoVolumeBarsVisibility(boolean isDisplay);
    }

    /**
     * @Fields playViewCallBack
     * 可播放页面回调
     */
    private PlayViewCallBack playViewCallBack = null;

    /**
     * May be null or replaced at any time. Every call site checks for null first, so events that
     * arrive with no listener are dropped.
     */
    public void setPlayViewCallBack(PlayViewCallBack playViewCallBack) {
        this.playViewCallBack = playViewCallBack;
    }

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers, including the two handlers, the receiver, the player listener, skin,
     * playerWindowSize and seekNpt, run right after super() and before this body. That is why the
     * listeners built here can already reference them.
     */
    public PlayerView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);

        this.mContext = mContext;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");

        // Registered on the given context before the layout exists. onReceive also reads
        // mAudioManager and maxVolume, which are set further down, and destroy() unregisters this
        // receiver.
        this.mContext.registerReceiver(receiver, filter);


        // Passing this as the root attaches the inflated layout to this view and returns the root,
        // so playerView and this are the same view.
        View playerView = LayoutInflater.from(this.mContext).inflate(R.layout.lfspv_player_view, this);
        defaultPoster_iv = (VideoThumbnailImageView) playerView.findViewById(R.id.lfspv_pv_defaultPoster_iv);

        player_mmp = (MyMediaPlayer) playerView.findViewById(R.id.lfspv_pv_player_mmp);
        player_mmp.setUseSelfRTSP(false);
        player_mmp.setSupportOnlyMediaPlayer(true);
        // All player events come through this listener. It starts the progress loop on a play
        // response and calls play(seekNpt) on prepare.
        player_mmp.setCallBackListener(myMediaPlayer_mmp_callback);
        player_mmp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("player_mmp onClick");
                // In full screen a tap toggles the bars by isShowBars, and hiding through this
                // path also hides the lock icon. A playerWindowSize matching neither constant
                // makes the tap do nothing.
                if (!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_FULL_SCREEN) == 0) {
                    if (isShowBars) {
                        hideBars(true);
                    } else {
                        showBars();
                    }
                } else if (!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_SMALL) == 0) {
                    // STATE_PLAY pauses, and STATE_PAUSE and STATE_READY resume at seekNpt. Every other state
                    // reopens the source from playUrl, which also shows the bars.
                    if (player_mmp.getState() == MyMediaPlayer.STATE_PLAY) {
                        pause();
                    } else if (player_mmp.getState() == MyMediaPlayer.STATE_PAUSE) {
                        play(seekNpt);
                    } else if (player_mmp.getState() == MyMediaPlayer.STATE_READY) {
                        play(seekNpt);
                    } else {
                        playerOpen(true);
                    }
                }

            }
        });

        bigPlayerStatus_iv = (ImageView) playerView.findViewById(R.id.lfspv_pv_bigPlayerStatus_iv);
        // Uses the same state switch as the small-window tap. It pauses while playing, resumes at
        // the pending seekNpt (or -1) while paused or ready, and otherwise opens playUrl and shows
        // the bars.
        bigPlayerStatus_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("bigPlayerStatus_iv onClick");
                if (player_mmp.getState() == MyMediaPlayer.STATE_PLAY) {
                    pause();
                } else if (player_mmp.getState() == MyMediaPlayer.STATE_PAUSE) {
                    play(seekNpt);
                } else if (player_mmp.getState() == MyMediaPlayer.STATE_READY) {
                    play(seekNpt);
                } else {
                    playerOpen(true);
                }
            }
        });

        proVolBarsRoot_ll = (LinearLayout) playerView.findViewById(R.id.lfspv_pv_proVolBarsRoot_ll);
        pbPlayStatus_iv = (ImageView) playerView.findViewById(R.id.lfspv_pv_pbPlayStatus_iv);
        pbPlayStatus_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("pbPlayStatus_iv onClick");
                if (player_mmp.getState() == MyMediaPlayer.STATE_PLAY) {
                    pause();
                } else if (player_mmp.getState() == MyMediaPlayer.STATE_PAUSE) {
                    play(seekNpt);
                } else if (player_mmp.getState() == MyMediaPlayer.STATE_READY) {
                    play(seekNpt);
                } else {
                    playerOpen(true);
                }
            }
        });
        pbVideoSeekBar_sb = (SeekBar) playerView.findViewById(R.id.lfspv_pv_pbVideoSeekBar_sb);
        pbVideoSeekBar_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//触控结束
                Log.info("pbVideoSeekBar_sb onStopTrackingTouch");
                // seekNpt holds the position picked during the drag, or whatever was pending
                // before if the drag never changed it. play() sends it to the player and clears it
                // when the state allows. The hide timer is scheduled again because the drag start
                // cancelled it.
                play(seekNpt);
                hideBarsWaitHandler.sendEmptyMessageDelayed(0, hideBarsTimeLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//触控开始
                Log.info("pbVideoSeekBar_sb onStartTrackingTouch");
                // Stops the redraw loop so a tick cannot move the thumb or rewrite the start label
                // during the drag. Only onPlayResponse starts the loop again, which happens after
                // the player answers the play request.
                runRedrawProgressBarHandler.cancel();
                hideBarsWaitHandler.cancel();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {//用户拖动时，记录播放时间，不允许系统反复触发，fromUser=false表示用户没有操作seeBar
                    int duration = getDuration();
                    Log.info("pbVideoSeekBar_sb onProgressChanged progress=" + progress + "; duration=" + duration + "; fromUser=" + fromUser);
                    if (player_mmp != null && player_mmp.getState() >= MyMediaPlayer.STATE_SET_DATA) {//获取状态需要player是允许的范围内
                        if (duration > 0) {
                            // The seek bar's max is getDuration(), set in onPrepared, so this
                            // reduces to the progress itself. For example, progress 90000 with
                            // duration 120000 gives 90000 and a start label of
                            // secondsToString(90). Nothing is stored while the duration is 0 or
                            // less or the state is below STATE_SET_DATA.
                            seekNpt = (int) (duration * ((float) progress / (float) duration));
                            pbStartTime_tv.setText(TimeUtil.secondsToString(seekNpt / 1000));
                        }
                    }
                }
            }
        });
        pbStartTime_tv = (TextView) playerView.findViewById(R.id.lfspv_pv_pbStartTime_tv);
        pbEndTime_tv = (TextView) playerView.findViewById(R.id.lfspv_pv_pbEndTime_tv);
        pbVolumeStatus_iv = (ImageView) playerView.findViewById(R.id.lfspv_pv_pbVolumeStatus_iv);
        pbVolumeStatus_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("pbVolumeStatus_iv onClick");

                // Schedules the hide timer again, then toggles mute. Any volume above 0 is set to
                // 0, and 0 is raised to a third of the maximum (15 / 3 = 5 for a maximum of 15).
                // The icon is not changed here; the volume receiver sets it when the broadcast
                // arrives.
                hideBarsWaitHandler.sendEmptyMessageDelayed(0, hideBarsTimeLength);
                // The expression reduces to the stream volume itself. For example, maximum 15 with
                // the stream at 6 gives 15 * (6 / 15.0) = 6.
                int mCurrentVolume = (int) (maxVolume * ((float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume));
                if (mCurrentVolume > 0) {
                    //静音
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 3, 0);
                }
            }
        });
        pbVolumeSeekBar_sb = (SeekBar) playerView.findViewById(R.id.lfspv_pv_pbVolumeSeekBar_sb);
        pbVolumeSeekBar_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//触控结束
                Log.info("pbVolumeSeekBar_sb onStopTrackingTouch");
                hideBarsWaitHandler.sendEmptyMessageDelayed(0, hideBarsTimeLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//触控开始
                Log.info("pbVolumeSeekBar_sb onStartTrackingTouch");
                hideBarsWaitHandler.cancel();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.info("pbVolumeSeekBar_sb onProgressChanged progress=" + progress + "; fromUser=" + fromUser);
                if (fromUser) {//用户拖动时设置音量，fromUser=false表示用户没有操作seeBar
                    // The bar's max is maxVolume, so volumeValue equals the progress, and progress
                    // 10 of 15 sets volume 10. Only user drags set the volume; the receiver's
                    // setProgress arrives with fromUser false and is skipped here.
                    int volumeValue = (int) (maxVolume * ((float) progress / (float) maxVolume));
                    Log.info("setCurrentVolume volumeValue=" + volumeValue);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
                }
            }
        });
        mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        // Sizing the volume bar to the stream's own step count keeps progress and volume on one
        // scale.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        pbVolumeSeekBar_sb.setMax(maxVolume);
        // Writes the stream's current volume back to it, since the expression reduces to the
        // current value. For example, 7 of 15 gives 15 * (7 / 15.0) = 7.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * ((float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume)), 0);

        titleBarRoot_ll = (LinearLayout) playerView.findViewById(R.id.lfspv_pv_titleBarRoot_ll);
        titleBarBack_iv = (ImageView) playerView.findViewById(R.id.lfspv_pv_titleBarBack_iv);
        titleBarBack_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back press is only passed to the host; this view does nothing else with it.
                if (playViewCallBack != null) {
                    playViewCallBack.back();
                }
            }
        });
        title_tv = (TextView) playerView.findViewById(R.id.lfspv_pv_title_tv);

        isLock_iv = (ImageView) playerView.findViewById(R.id.lfspv_pv_isLock_iv);
        isLock_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking shows the bars again. Locking hides the title and bottom bars through
                // hideBars(false), so the lock icon stays up. While locked, showBars shows only
                // this icon.
                if (isLock){
                    isLock = false;
                    isLock_iv.setImageResource(R.drawable.lfspv_pv_unlock_status_icon);
                    showBars();
                }else {
                    isLock = true;
                    isLock_iv.setImageResource(R.drawable.lfspv_pv_lock_status_icon);
                    hideBars(false);
                }
            }
        });

    }

    /**
     * Configures the view for one video and then either opens it at once or shows its poster.
     * _seekNpt becomes the offset that onPrepared passes to play(), and _bTime/_eTime give the
     * window used by getDuration and getPosition.
     */
    public void setData(String _skin, String _playerWindowSize, String _videoType, String _playUrl, int _seekNpt, long _bTime, long _eTime, boolean _isPlay, int _defResId, String title) {
        Log.info("setData _skin=" + _skin + "; _playerWindowSize=" + _playerWindowSize + "; _videoType=" + _videoType + "; _playUrl=" + _playUrl + "; _seekNpt=" + _seekNpt + "; _bTime" + _bTime + "; _eTime=" + _eTime + "; _isPlay=" + _isPlay + "; _defResId=" + _defResId);
        // An empty skin, window size or video type keeps the previous value (orange, full screen
        // and look-back at first). playUrl, seekNpt, bTime and eTime are always replaced, even by
        // null, -1 or 0.
        if (!TextUtils.isEmpty(_skin)) {
            skin = _skin;
        }

        if (!TextUtils.isEmpty(_playerWindowSize)) {
            playerWindowSize = _playerWindowSize;
        }
        if (!TextUtils.isEmpty(_videoType)) {
            videoType = _videoType;
        }
        playUrl = _playUrl;
        seekNpt = _seekNpt;
        bTime = _bTime;
        eTime = _eTime;
        title_tv.setText(title);
        // With no title, the bar's background is removed and the back button is set to its normal
        // drawable, so only the button is drawn over the video.
        if(TextUtils.isEmpty(title)){
            titleBarRoot_ll.setBackgroundResource(0);
            titleBarBack_iv.setImageResource(R.drawable.lfspv_pv_back_btn_icon_normal);
        }

        // A skin matching none of the three constants leaves every bar drawable as it was. Live
        // video gets the live tip on the play button instead of a skin play icon.
        if (skin.compareTo(PlayerView.SKIN_GREEN) == 0) {
            pbVideoSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.lfspv_pv_bar_block_gre));
            pbEndTime_tv.setTextColor(mContext.getResources().getColor(R.color.lfspv_pv_pb_time_color_gre));
            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_nomute_gre);
            if (videoType.compareTo(PlayerView.VIDEO_TYPE_LIVE) == 0) {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_live_tip_bg);
            } else {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_gre);
            }
            pbVolumeSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.lfspv_pv_bar_block_gre));
            bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_video_tip_gre);
        } else if (skin.compareTo(PlayerView.SKIN_ORANGE) == 0) {
            pbVideoSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.lfspv_pv_bar_block_org));
            pbEndTime_tv.setTextColor(mContext.getResources().getColor(R.color.lfspv_pv_pb_time_color_org));
            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_nomute_org);
            if (videoType.compareTo(PlayerView.VIDEO_TYPE_LIVE) == 0) {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_live_tip_bg);
            } else {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_org);
            }
            pbVolumeSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.lfspv_pv_bar_block_org));
            bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_video_tip_org);
        } else if (skin.compareTo(PlayerView.SKIN_BLUE) == 0) {
            pbVideoSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.lfspv_pv_bar_block_blue));
            pbEndTime_tv.setTextColor(mContext.getResources().getColor(R.color.lfspv_pv_pb_time_color_blue));
            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_nomute_blue);
            if (videoType.compareTo(PlayerView.VIDEO_TYPE_LIVE) == 0) {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_live_tip_bg);
            } else {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_blue);
            }
            pbVolumeSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.lfspv_pv_bar_block_blue));
            bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_video_tip_blue);
        }

        // Runs after videoType is stored, because changeWindowSize reads it to pick the play
        // button's size.
        changeWindowSize(playerWindowSize);
        setBigVideoStatusImgVisibility(true);

        // With _isPlay the stream is opened at once with the bars shown, and _defResId is not
        // used. Otherwise only the poster is prepared.
        if (_isPlay) {
            playerOpen(true);
        } else {
            setVideoUrl(playUrl, _defResId);
        }

    }
    /**
     * Shows a poster for the video without opening it. A _defResId of 0 or less falls back to the
     * built-in default background, and a non-empty _url is also handed to the thumbnail view. The
     * poster stays visible until playerOpen hides it.
     */
    public void setVideoUrl(String _url, int _defResId){
        Log.info("setVideoUrl _url=" + _url + "; _defResId=" + _defResId);
        if ( _defResId <= 0) {
            _defResId = R.drawable.lfspv_pv_video_bg_def;
        }
        defaultPoster_iv.setImageResource(_defResId);
        if (!TextUtils.isEmpty(_url)) {
            defaultPoster_iv.setVideoUrl(_url, null);
        }
        defaultPoster_iv.setVisibility(View.VISIBLE);
    }

    /**
     * @function: 改变窗口尺寸，可以改变控件位置
     * @param: _playerWindowSize
     */
    public void changeWindowSize(String _playerWindowSize) {
        // An empty argument changes nothing, not even the stored size. Any other value is stored
        // and the centre icon is resized to 213 by 213, scaled through DisplayUtil. Only full
        // screen goes on to resize the bars, title and lock icon, so a switch to small mode keeps
        // the last full-screen sizes.
        Log.info("changeWindowSize _playerWindowSize=" + _playerWindowSize);
        if (!TextUtils.isEmpty(_playerWindowSize)) {
            playerWindowSize = _playerWindowSize;
            FrameLayout.LayoutParams bigPVStatus_params = (FrameLayout.LayoutParams) bigPlayerStatus_iv.getLayoutParams();
            bigPVStatus_params.width = (int) DisplayUtil.widthpx2px(213);
            bigPVStatus_params.height = (int) DisplayUtil.heightpx2px(213);
            bigPlayerStatus_iv.setLayoutParams(bigPVStatus_params);
            if (playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_FULL_SCREEN) == 0) {
                FrameLayout.LayoutParams proVolBarsRoot_ll_params = (FrameLayout.LayoutParams) proVolBarsRoot_ll.getLayoutParams();
                proVolBarsRoot_ll_params.height = (int) DisplayUtil.heightpx2px(70);
                proVolBarsRoot_ll.setLayoutParams(proVolBarsRoot_ll_params);
                // The live tip is wider than the round play/pause icon: 72 by 46 against 48 by 48.
                if (videoType.compareTo(VIDEO_TYPE_LIVE) == 0) {
                    RelativeLayout.LayoutParams pbPvStatus_rl_params = (RelativeLayout.LayoutParams) pbPlayStatus_iv.getLayoutParams();
                    pbPvStatus_rl_params.width = (int) DisplayUtil.widthpx2px(72);
                    pbPvStatus_rl_params.height = (int) DisplayUtil.heightpx2px(46);
                    pbPlayStatus_iv.setLayoutParams(pbPvStatus_rl_params);
                } else {
                    RelativeLayout.LayoutParams pbPvStatus_rl_params = (RelativeLayout.LayoutParams) pbPlayStatus_iv.getLayoutParams();
                    pbPvStatus_rl_params.width = (int) DisplayUtil.widthpx2px(48);
                    pbPvStatus_rl_params.height = (int) DisplayUtil.heightpx2px(48);
                    pbPlayStatus_iv.setLayoutParams(pbPvStatus_rl_params);
                }
                pbStartTime_tv.setTextSize(DisplayUtil.px2sp(18));
                pbEndTime_tv.setTextSize(DisplayUtil.px2sp(18));
                RelativeLayout.LayoutParams pbVolStatus_rl_params = (RelativeLayout.LayoutParams) pbVolumeStatus_iv.getLayoutParams();
                pbVolStatus_rl_params.width = (int) DisplayUtil.widthpx2px(48);
                pbVolStatus_rl_params.height = (int) DisplayUtil.heightpx2px(48);
                pbVolumeStatus_iv.setLayoutParams(pbVolStatus_rl_params);

                FrameLayout.LayoutParams titleBarRoot_ll_params = (FrameLayout.LayoutParams) titleBarRoot_ll.getLayoutParams();
                titleBarRoot_ll_params.height = (int)DisplayUtil.heightpx2px(70);
                titleBarRoot_ll.setLayoutParams(titleBarRoot_ll_params);
                titleBarRoot_ll.setPadding(0, 0, (int)DisplayUtil.widthpx2px(10), 0);

                LinearLayout.LayoutParams titleBarBack_ll_params = (LinearLayout.LayoutParams) titleBarBack_iv.getLayoutParams();
                titleBarBack_ll_params.width = (int)DisplayUtil.widthpx2px(93);
                titleBarBack_ll_params.height = (int)DisplayUtil.heightpx2px(62);
                titleBarBack_iv.setLayoutParams(titleBarBack_ll_params);
                // The screen size comes from the default display. Its width caps the title length,
                // and its height places the lock icon.
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = windowManager.getDefaultDisplay().getHeight();
                int screenWidth = windowManager.getDefaultDisplay().getWidth();
                title_tv.setMaxWidth(screenWidth);
                title_tv.setTextSize((int)DisplayUtil.px2sp(30));

                FrameLayout.LayoutParams isLock_iv_params = (FrameLayout.LayoutParams) isLock_iv.getLayoutParams();
                isLock_iv_params.width = (int) DisplayUtil.widthpx2px(96);
                isLock_iv_params.height = (int) DisplayUtil.heightpx2px(96);
                isLock_iv_params.leftMargin = (int) DisplayUtil.widthpx2px(15);
                // The lock icon's top edge sits at two thirds of the screen height less 96, and
                // the 96 is not scaled through DisplayUtil. Integer division happens first, so a
                // 1080 screen gives 360 * 2 - 96 = 624 and a 1000 screen gives 333 * 2 - 96 = 570.
                isLock_iv_params.topMargin = ((screenHeight/3)*2) - 96;
                isLock_iv.setLayoutParams(isLock_iv_params);

            }

        }

    }

    /**
     * A positive bTime/eTime pair with eTime after bTime sets the length to eTime - bTime, so 1000
     * and 61000 give 60000. Otherwise the player's own duration is used. The long difference is
     * cast to int, and the starting -1 is always overwritten.
     */
    private int getDuration() {
        int ret = -1;
        if (bTime > 0 && eTime > 0 && eTime > bTime) {
            ret = (int) (eTime - bTime);
        } else {
            ret = player_mmp.getDuration();
        }
        Log.info("getDuration duration=" + ret);

        return ret;
    }

    public int getPosition() {
        int position = -1;
        long currentTime = System.currentTimeMillis();
        // bTime is compared with System.currentTimeMillis(), so it is epoch milliseconds. For live
        // video, while bTime is set and in the past, the position is wall-clock time since bTime
        // rather than the player position.
        if (bTime > 0 && currentTime > bTime && videoType.compareTo(VIDEO_TYPE_LIVE) == 0) {
            // For example, with bTime 90000 ms before now the position is 90000, which the redraw
            // loop shows as secondsToString(90).
            position = (int) (currentTime - bTime);
        } else {
            position = player_mmp.getCurrentPosition();
        }
        Log.info("getPosition position=" + position);
        return position;
    }

    /**
     * Hands playUrl to the player. Playback itself starts later, when the listener's onPrepared
     * calls play(seekNpt).
     */
    public void playerOpen(boolean _isShowBars) {
        Log.info("playerOpen _isShowBars=" + _isShowBars);
        Log.info("playUrl=" + playUrl);
        // With no URL only a toast is shown, and the poster and centre icon stay as they are.
        if (!TextUtils.isEmpty(playUrl)) {
            defaultPoster_iv.setVisibility(View.GONE);
            // The poster is already hidden when setDataSource fails, and the failure goes to the
            // host under MY_ERROR_CODE. On success the centre icon is hidden and the bars are
            // shown if asked.
            if (!player_mmp.setDataSource(playUrl)) {
                if (playViewCallBack != null) {
                    playViewCallBack.onError(player_mmp, MY_ERROR_CODE, MY_ERROR_MSG_SET_DATA_SOURCE);
                }
            } else {
                setBigVideoStatusImgVisibility(false);
                if(_isShowBars){
                    showBars();
                }
            }
        } else {
            MyToast.show("play url 为空", Toast.LENGTH_LONG);
        }
    }

    /**
     * Goes straight to the player without touching icons, bars or timers, unlike pause() and
     * play().
     */
    public void playerPause() {
        Log.info("playerPause");
        player_mmp.playerPause();
    }

    public void playerResume() {
        Log.info("playerResume");
        player_mmp.playerResume();
    }

    /**
     * The hide timer is scheduled whether or not the call is acted on.
     */
    public void play(int _seekNpt) {
        Log.info("play _npt=" + _seekNpt);
        hideBarsWaitHandler.sendEmptyMessageDelayed(0, hideBarsTimeLength);
        // Calls made at STATE_SET_DATA or lower do nothing, including the icon change.
        if (player_mmp.getState() > MyMediaPlayer.STATE_SET_DATA) {
            setBigVideoStatusImgVisibility(false);
            if (videoType.compareTo(VIDEO_TYPE_LIVE) != 0) {
                if (skin.compareTo(SKIN_GREEN) == 0) {
                    pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_gre);
                } else if (skin.compareTo(SKIN_ORANGE) == 0) {
                    pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_org);
                } else if (skin.compareTo(SKIN_BLUE) == 0) {
                    pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_blue);
                }
            }

            // Any negative seek is passed on as -1. seekNpt is cleared only when the state is
            // above STATE_SET_DATA, so a request made before that is kept for onPrepared.
            if (_seekNpt >= 0) {
                player_mmp.play(_seekNpt);
            } else {
                player_mmp.play(-1);
            }
            seekNpt = -1;
        }
    }

    public void pause() {
        Log.info("pause");
        hideBarsWaitHandler.sendEmptyMessageDelayed(0, hideBarsTimeLength);

        // Pausing is ignored at STATE_SET_DATA or lower, so the pause icons appear only when the player
        // is told to pause.
        if (player_mmp.getState() > MyMediaPlayer.STATE_SET_DATA) {
            if (videoType.compareTo(VIDEO_TYPE_LIVE) != 0) {
                if (skin.compareTo(SKIN_GREEN) == 0) {
                    pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_pause_bg_gre);
                    bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_pause_bg_gre);
                } else if (skin.compareTo(SKIN_ORANGE) == 0) {
                    pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_pause_bg_org);
                    bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_pause_bg_org);
                } else if (skin.compareTo(SKIN_BLUE) == 0) {
                    pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_pause_bg_blue);
                    bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_pause_bg_blue);
                }
            }
            // The centre icon now shows the pause drawable. A tap on it while the state is
            // STATE_PAUSE calls play(seekNpt) to resume.
            setBigVideoStatusImgVisibility(true);
            player_mmp.pause();
        }
    }

    /**
     * Unlike play and pause, this runs in any state. It brings back the poster, resets the
     * non-live icons to the skin's play and tip drawables, shows the centre icon and then asks the
     * player to stop, passing _reset on. The redraw loop and the bars are left alone.
     */
    public void stop(boolean _reset) {
        Log.info("stop");
        defaultPoster_iv.setVisibility(View.VISIBLE);
        if (videoType.compareTo(VIDEO_TYPE_LIVE) != 0) {
            if (skin.compareTo(SKIN_GREEN) == 0) {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_gre);
                bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_video_tip_gre);
            } else if (skin.compareTo(SKIN_ORANGE) == 0) {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_org);
                bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_video_tip_org);
            } else if (skin.compareTo(SKIN_BLUE) == 0) {
                pbPlayStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_play_bg_blue);
                bigPlayerStatus_iv.setImageResource(R.drawable.lfspv_pv_video_tip_blue);
            }
        }
        setBigVideoStatusImgVisibility(true);
        player_mmp.stop(_reset);
    }


    /**
     * @Fields hideBarsTimeLength
     * 隐藏时间长度，毫秒
     */
    private final long hideBarsTimeLength = 5 * 1000;
    /**
     * @Fields isShowBars
     * 是否显示状态变化条
     */
    private boolean isShowBars = true;

    /**
     * Only full screen shows bars; in small mode the call does nothing and the timer is untouched.
     * The pending hide is cancelled and a new one is scheduled 5000 ms later. isShowBars becomes
     * true even while locked, when only the lock icon appears, and that flag also lets the redraw
     * loop draw.
     */
    public void showBars() {
        Log.info("showBars");
        if (!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_FULL_SCREEN) == 0) {
            hideBarsWaitHandler.cancel();
            isShowBars = true;
            if (!isLock){
                titleBarRoot_ll.setVisibility(View.VISIBLE);
                proVolBarsRoot_ll.setVisibility(View.VISIBLE);
            }
            showIsLockImg();
            if (playViewCallBack != null) {
                playViewCallBack.videoVolumeBarsVisibility(isShowBars);
            }
            hideBarsWaitHandler.sendEmptyMessageDelayed(0, hideBarsTimeLength);
        }
    }

    /**
     * Works in every window size. Passing false keeps the lock icon, which locking needs; the
     * timer and the full-screen tap pass true.
     */
    public void hideBars(boolean isHideLock) {
        Log.info("hideBars");
        hideBarsWaitHandler.cancel();
        isShowBars = false;
        titleBarRoot_ll.setVisibility(View.GONE);
        proVolBarsRoot_ll.setVisibility(View.GONE);
        if (isHideLock){
            hideIsLockImg();
        }
        if (playViewCallBack != null) {
            playViewCallBack.videoVolumeBarsVisibility(isShowBars);
        }
    }
    /**
    * @function: 隐藏/显示解锁按钮
    */
    private void showIsLockImg(){
        Log.info("showIsLockImg");
        isLock_iv.setVisibility(View.VISIBLE);
    }
    private void hideIsLockImg(){
        Log.info("showIsLockImg");
        isLock_iv.setVisibility(View.GONE);
    }
    /**
     * @Fields hideBarsWaitHandler
     * 隐藏请等待
     */
    private MyRunLastHandler hideBarsWaitHandler = new MyRunLastHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.info("hideBarsWaitHandler");
            // Runs hideBarsTimeLength after a delayed send and hides everything, lock icon
            // included. In small mode it still runs when play(), pause() or a control scheduled
            // it.
            hideBars(true);
            return false;
        }

    });

    /**
     * @Fields runRedrawProgressBarHandler
     * 更新播放进度
     */
    private MyRunLastHandler runRedrawProgressBarHandler = new MyRunLastHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The bars are redrawn only while they are shown and the player state is STATE_PLAY. In any
            // other state the loop keeps ticking but leaves the text and progress unchanged.
            if (isShowBars && player_mmp != null && player_mmp.getState() == MyMediaPlayer.STATE_PLAY) {
                int maxTime = getDuration();
                int position = getPosition();
                Log.info("runRedrawProgressBarHandler position=" + position + "; duration=" + maxTime);
                // A duration under one second blanks both labels and resets the bar to 0.
                if ((maxTime / 1000) > 0) {
                    pbStartTime_tv.setText(TimeUtil.secondsToString(position / 1000));
                    pbEndTime_tv.setText(" / " + TimeUtil.secondsToString(maxTime / 1000));
                    // The bar's max is the duration, so the progress equals the position. For
                    // example, 30000 of 120000 gives progress 30000 with labels
                    // secondsToString(30) and " / " + secondsToString(120).
                    int progress = (int) (maxTime * ((float) position / (float) maxTime));
                    Log.info("runRedrawProgressBarHandler progress=" + progress);
                    pbVideoSeekBar_sb.setProgress(progress);
                } else {
                    pbStartTime_tv.setText(null);
                    pbEndTime_tv.setText(null);
                    pbVideoSeekBar_sb.setProgress(0);
                }
            }
            // Nothing here ends the loop. The code calls cancel() on this handler when a seek drag
            // starts and in destroy().
            runRedrawProgressBarHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });
    /**
     * @Fields receiver
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.info("receiver action=" + action);
                if (!TextUtils.isEmpty(action) && action.compareTo("android.media.VOLUME_CHANGED_ACTION") == 0) {//音量
                    // Reduces to the stream volume: maximum 15 with the stream at 4 gives 4.
                    int mCurrentVolume = (int) (maxVolume * ((float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume));
                    Log.info("receiver progress=" + mCurrentVolume + "; maxVolume=" + maxVolume);
                    // This setProgress reaches the volume bar's listener with fromUser false, so
                    // it does not write the volume back.
                    pbVolumeSeekBar_sb.setProgress(mCurrentVolume);
                    // The icon is picked from the actual stream volume, so volume keys, the mute
                    // button and the volume bar all end on the same icon. An unknown skin leaves
                    // the icon unchanged.
                    if (mCurrentVolume > 0) {
                        if (skin.compareTo(SKIN_GREEN) == 0) {
                            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_nomute_gre);
                        } else if (skin.compareTo(SKIN_ORANGE) == 0) {
                            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_nomute_org);
                        } else if (skin.compareTo(SKIN_BLUE) == 0) {
                            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_nomute_blue);
                        }
                    } else {
                        if (skin.compareTo(SKIN_GREEN) == 0) {
                            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_mute_gre);
                        } else if (skin.compareTo(SKIN_ORANGE) == 0) {
                            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_mute_org);
                        } else if (skin.compareTo(SKIN_BLUE) == 0) {
                            pbVolumeStatus_iv.setImageResource(R.drawable.lfspv_pv_bar_volume_mute_blue);
                        }
                    }
                }
            }
        }
    };

    private VideoCallBackListener myMediaPlayer_mmp_callback = new VideoCallBackListener() {
        @Override
        public void onPlayResponse(MyMediaPlayer mp, boolean isOK, int CSeq) {
            Log.info("onPlayResponse isOK=" + isOK + "; CSeq=" + CSeq + "; duration=" + getDuration());
            // Starts the once-a-second redraw loop on every play response, whether isOK is true or
            // false. This is also what restarts the loop after a seek drag cancelled it.
            runRedrawProgressBarHandler.sendEmptyMessage(0);
            if (playViewCallBack != null) {
                playViewCallBack.onPlayResponse(mp, isOK, CSeq);
            }
        }

        @Override
        public void onPauseResponse(MyMediaPlayer mp, boolean isOK, int CSeq) {
            Log.info("onPauseResponse isOK=" + isOK + "; CSeq=" + CSeq);
            if (playViewCallBack != null) {
                playViewCallBack.onPauseResponse(mp, isOK, CSeq);
            }
        }

        @Override
        public boolean onInfo(MyMediaPlayer mp, int what, String extra) {
            Log.info(what + ":" + extra);
            if (playViewCallBack != null) {
                // The host's return value is dropped, and this listener always returns false.
                playViewCallBack.onInfo(mp, what, extra);
            }
            return false;
        }

        @Override
        public boolean onError(MyMediaPlayer mp, int what, String extra) {
            Log.info("onPauseResponse code=" + what + "; message=" + extra);
            // The player's own code and text go to the host unchanged, and false is returned
            // whatever the host does.
            if (playViewCallBack != null) {
                playViewCallBack.onError(mp, what, extra);
            }
            return false;
        }

        @Override
        public void onCompletion(MyMediaPlayer mp) {
            Log.info("onCompletion");
            if (playViewCallBack != null) {
                playViewCallBack.onCompletion(mp);
            }
        }

        @Override
        public void onPrepared(MyMediaPlayer mp) {
            Log.info("onPrepared duration=" + getDuration());
            // The seek bar range becomes the duration, so its progress uses the same units as
            // getPosition. play(seekNpt) then starts at the offset from setData or the last drag,
            // or at -1 when none is pending.
            pbVideoSeekBar_sb.setMax(getDuration());
            play(seekNpt);
            // Live streams cannot be dragged; the seek bar is enabled only for other video types.
            if (videoType.compareTo(VIDEO_TYPE_LIVE) == 0) {
                setVideoSeekBarEnabled(false);
            } else {
                setVideoSeekBarEnabled(true);
            }
            if (playViewCallBack != null) {
                playViewCallBack.onPrepared(mp);
            }
        }

        // Buffering progress is ignored.
        @Override
        public void onBufferingUpdate(MyMediaPlayer mp, int percent) {
        }
    };
    /**
     * Only full screen has the bars, the tap-to-toggle and the resized layout. In small mode a tap
     * plays, pauses or opens the video.
     */
    public static final String PLAYER_WINDOW_SIZE_FULL_SCREEN = "player_window_size_full_screen";//全屏模式
    public static final String PLAYER_WINDOW_SIZE_SMALL = "player_window_size_small";//小窗口模式

    /**
     * Selects the drawable set used by setData, play, pause, stop and the volume receiver. A value
     * outside the three constants makes those steps keep their previous drawables.
     */
    private String skin = PlayerView.SKIN_ORANGE;
    public static final String SKIN_GREEN = "skin_green";
    public static final String SKIN_ORANGE = "skin_orange";
    public static final String SKIN_BLUE = "skin_blue";

    /**
     * Defaults to full screen, so the bars and their timer work before any setData call.
     */
    private String playerWindowSize = PlayerView.PLAYER_WINDOW_SIZE_FULL_SCREEN;

    private String playUrl = null;
    /**
     * bTime and eTime stay 0 until setData. A 0 means unset, and getDuration and getPosition then
     * fall back to the player.
     */
    private long bTime = 0;
    private long eTime = 0;
    /**
     * -1 means no pending seek. setData sets it, a seek drag overwrites it, and play() clears it
     * once the state is past STATE_SET_DATA.
     */
    private int seekNpt = -1;

    public int getState() {
        return player_mmp.getState();
    }

    public void setVideoSeekBarEnabled(boolean enabled) {
        pbVideoSeekBar_sb.setEnabled(enabled);
    }

    public void setBigVideoStatusImgVisibility(boolean _isDisplay) {
        if (_isDisplay) {
            bigPlayerStatus_iv.setVisibility(View.VISIBLE);
        } else {
            bigPlayerStatus_iv.setVisibility(View.GONE);
        }
    }

    /**
     * Overload of the int version. It hides or shows both this view and the player child, so the
     * player surface follows the container.
     */
    public void setVisibility(boolean _isDisplay) {
        Log.info("setVisibility _isDisplay=" + _isDisplay);
        if (_isDisplay) {
            setVisibility(View.VISIBLE);
            player_mmp.setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
            player_mmp.setVisibility(View.GONE);
        }
    }

    public boolean isVisibility() {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        boolean ret = getVisibility() == View.VISIBLE ? true : false;
        Log.info("isVisibility ret=" + ret);
        return ret;
    }

    private AudioManager mAudioManager = null;
    /**
     * Stays 0 until the constructor reads the stream's maximum. The volume formulas and the volume
     * bar's max depend on it.
     */
    private int maxVolume = 0;
    /**
     * While true, showBars leaves the title and bottom bars hidden and shows only the lock icon.
     */
    private boolean isLock = false;
    public boolean isLock(){
        return isLock;
    }

    public void destroy() {
        Log.info("destroy");
        // Call once, when the view is done: unregisterReceiver throws IllegalArgumentException for
        // a receiver that is no longer registered. Both timers are cancelled first, then
        // stop(false) brings the poster back, and the player's listener is cleared last.
        runRedrawProgressBarHandler.cancel();
        hideBarsWaitHandler.cancel();
        mContext.unregisterReceiver(receiver);
        stop(false);
        player_mmp.setCallBackListener(null);
    }
}
