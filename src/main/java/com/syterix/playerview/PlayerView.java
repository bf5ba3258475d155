/*
 * Hosts a media player view inside a frame layout and adds a poster image, a centre play or pause
 * button, and a bar of progress and volume controls that hides itself after five seconds. The
 * caller calls setData to set colour, window size, seek point, time window and video type, then
 * setPlayerSource to choose a URL or a parsed playlist and either start playback or show the
 * poster. The player's prepared callback sizes the seek bar and calls play, and the play response
 * starts a one-second loop that redraws time and progress. The fields seekNpt, bTime, eTime and
 * videoType are shared by the click handlers, the callbacks and the loop. A broadcast receiver
 * registered in the constructor keeps the volume controls in step with the music stream, and
 * destroy must be called to unregister it and stop both handlers.
 */
package com.syterix.playerview;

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
import com.syterix.mylibxhr.tools.M3UParser;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.mymediaplayer.VideoCallBackListener;
import com.syterix.mymediaplayer.VideoThumbnailImageView;

public class PlayerView extends FrameLayout {
    private static Logger Log = Logger.getLogger(PlayerView.class);

    public static final String PLAYER_WINDOW_SIZE_FULL_SCREEN  = "player_window_size_full_screen"; //整屏
    public static final String PLAYER_WINDOW_SIZE_SMALL    = "player_window_size_small"; //小窗口

    public static final String PARAM_COURSE_CATEGORY = "param_course_category";
    public static final String PARAM_PLAY_URL = "param_play_url";
    public static final String PARAM_IS_PLAY = "param_is_play";
    public static final String PARAM_PLAYER_WINDOW_SIZE = "param_player_window_size";
    public static final String PARAM_SEEK_NPT = "param_seek_npt";

    /**
     * Code passed to PlayViewCallBack.onError when playerOpen cannot set the data source, together
     * with MY_ERROR_MSG_SET_DATA_SOURCE.
     */
    public static final int MY_ERROR_CODE = -11111; //内部错误
    public static final String MY_ERROR_MSG_SET_DATA_SOURCE = "设置影片资源失败。"; //setDataSource失败。

    private Context                         mContext = null;
    private VideoThumbnailImageView         defaultPoster_iv = null; //设置播放地址后默认显示预览图。可以是url和assets文件，优先url
    private MyMediaPlayer                   player_mmp = null; //影片播放器
    private ImageView                       bigPlayerStatus_iv = null; //中间播放按钮|暂停按钮
    private LinearLayout                    proVolBarsRoot_ll = null; //音量控制顶级root
    //播放，暂停
    private ImageView                       pbPlayStatus_iv = null; //播放控制
    //进度条
    private SeekBar                         pbVideoSeekBar_sb = null; //进度
    //进度条时间提示
    private TextView                        pbStartTime_tv = null; //进度
    private TextView                        pbEndTime_tv = null; //进度
    //声音
    private ImageView                       pbVolumeStatus_iv = null; //声音：无声音|有声音
    //音量控制条
    private SeekBar                         pbVolumeSeekBar_sb = null; //音量控制

    /**
     * Chooses how duration, position and the start seek are worked out, and whether play and pause
     * icons are swapped; setData never sets it to null.
     */
    private VideoType                       videoType = VideoType.normal; //播放类型，直播，回看，点播
    public static enum VideoType {
        normal,
        lookBack,
        live
    }

    private PlayViewCallBack                playViewCallBack = null;
    /**
     * Receives the visibility changes of the control bar and the player events that
     * myMediaPlayer_mmp_callback passes on; with no callback set, those events are only logged.
     */
    public static interface PlayViewCallBack{
        void videoVolumeBarsVisibility(boolean isVisible); //视频控制条显示通知
        //MyMediaPlayer提供出来的回调
        void onPrepared(MyMediaPlayer mMediaPlayer);//当播放器准备好了至播放的时候的回调
        void onPlayResponse(MyMediaPlayer mMediaPlayer, boolean isSuccess, int CSeq); //播放是服务器的响应回调
        void onPauseResponse(MyMediaPlayer mMediaPlayer, boolean isSuccess, int CSeq);//暂停是服务器的响应回调
        boolean onInfo(MyMediaPlayer mMediaPlayer, int what, String extra);//info信息回调
        void onError(MyMediaPlayer mMediaPlayer, int what, String extra);//error回调
        void onCompletion(MyMediaPlayer mMediaPlayer); //影片播放完毕时回调
    }
    public void setPlayViewCallBack(PlayViewCallBack _playViewCallBack) {
        playViewCallBack = _playViewCallBack;
    }

    private String[] courseCategory = null; //传null表示橙色，有值表示绿色背景
    private String playerWindowSize = PLAYER_WINDOW_SIZE_FULL_SCREEN; //默认整屏窗口大小
    private int posterRes = R.drawable.ctm_chdp_video_bg_def;//没有添加预览图时默认图
    private String playUrl = null; //视频url地址
    private M3UParser m3uParser = null; //m3u8解析后数据
    private int m3uParserNpt = -1; //seekNpt,单位毫秒

    /**
     * Start and end of a time window in milliseconds. When both are positive and eTime is later,
     * getDuration uses their difference, and for live video getPosition and playerOpen measure
     * from bTime.
     */
    private long bTime = 0; //开始时间
    private long eTime = 0; //结束时间

    /**
     * Milliseconds to seek to on the next play, or -1 for no seek; play resets it to -1 once a
     * request is sent.
     */
    private int seekNpt = -1; //调节进度对应的值
    /**
     * Read and cleared by setPlayerSource, so it only takes effect when setData is called before
     * setPlayerSource.
     */
    private boolean isPlayOpen = false;//是否立即播放

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so every instance registers the volume receiver
     * and wires the same listeners.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        //监听系统声音改变广播，用于设置seekBar的进度。声音改变，seekBar也要改变
        IntentFilter filter = new IntentFilter();
        // 监听系统音量调节
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // The receiver is an instance field initializer, which Java runs before this constructor
        // body, so it is already built when registered; it stays registered until destroy.
        mContext.registerReceiver(receiver, filter);

        View view = LayoutInflater.from(mContext).inflate(R.layout.ctm_player_view, this);
        defaultPoster_iv = (VideoThumbnailImageView) view.findViewById(R.id.ctm_plv_defaultPoster_iv);
        player_mmp = (MyMediaPlayer) view.findViewById(R.id.ctm_plv_player_mmp);
        // The player is set to use only its media player path, and its events go to
        // myMediaPlayer_mmp_callback, which forwards them to playViewCallBack.
        player_mmp.setUseSelfRTSP(false);
        player_mmp.setSupportOnlyMediaPlayer(true);
        player_mmp.setCallBackListener(myMediaPlayer_mmp_callback);
        player_mmp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("player_mmp onClick");
                // In full screen a tap on the video only toggles the control bar; in a small
                // window a tap toggles playback, but only for normal and lookBack video, so a live
                // stream ignores it.
                if (!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_FULL_SCREEN) == 0) {
                    //全屏，控制音量条
                    if (isShowVideoVolumeBars) {
                        hideVideoVolumeBars();
                    } else {
                        showVideoVolumeBars();
                    }
                } else if (!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_SMALL) == 0
                        && videoType != null && (videoType == VideoType.normal || videoType == VideoType.lookBack)) {
                    //小窗口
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
        bigPlayerStatus_iv = (ImageView) view.findViewById(R.id.ctm_plv_bigPlayerStatus_iv);
        // Unlike the video tap, this button toggles playback whatever the window size, and does
        // nothing for live video.
        bigPlayerStatus_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("bigPlayerStatus_iv onClick");
                if (videoType != null && (videoType == VideoType.normal || videoType == VideoType.lookBack)) {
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

        proVolBarsRoot_ll = (LinearLayout) view.findViewById(R.id.ctm_plv_proVolBarsRoot_ll);
        //播放，暂停控制
        pbPlayStatus_iv = (ImageView) view.findViewById(R.id.ctm_plv_pbPlayStatus_iv);
        pbPlayStatus_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("pbPlayStatus_iv onClick");
                if (videoType != null && (videoType == VideoType.normal || videoType == VideoType.lookBack)) {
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
        //进度条
        pbVideoSeekBar_sb = (SeekBar) view.findViewById(R.id.ctm_plv_pbVideoSeekBar_sb);
        // Dragging pauses the redraw loop and the hide timer, so neither moves the thumb or hides
        // the bar under the finger; on release the seek is sent through play.
        pbVideoSeekBar_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //进度改变响应
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.info("pbVideoSeekBar_sb onStopTrackingTouch");
                // The redraw loop starts again when the player's play response arrives in
                // myMediaPlayer_mmp_callback.
                play(seekNpt);
                hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.info("pbVideoSeekBar_sb onStartTrackingTouch");
                //手动拖动时取消进度条滚动
                runRedrawProgressBarHandler.cancel();
                hideVideoVolumeBarsWaitHandler.cancel();
            }

            //progress：当前值；fromUser：true代表手指拖动
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, since the redraw loop also calls setProgress with
                // fromUser false.
                if (fromUser) {
                    int duration = getDuration();
                    Log.info("pbVideoSeekBar_sb onProgressChanged progress=" + progress + "; duration=" + duration + "; fromUser=" + fromUser);
                    if (player_mmp != null && player_mmp.getState() >= MyMediaPlayer.STATE_SET_DATA
                            && duration > 0) {
                        // onPrepared sets the bar maximum to the duration, so progress is already
                        // in milliseconds and progress / duration * duration gives it back up to
                        // float rounding: a drag to 90000 of 600000 gives seekNpt 90000 and a
                        // label of 90 seconds.
                        seekNpt = (int)((float)progress / (float)duration * duration);
                        pbStartTime_tv.setText(TimeUtil.secondsToString(seekNpt / 1000));
                    }
                }
            }
        });

        //进度条时间提示
        pbStartTime_tv = (TextView) view.findViewById(R.id.ctm_plv_pbStartTime_tv);
        pbEndTime_tv = (TextView) view.findViewById(R.id.ctm_plv_pbEndTime_tv);

        //声音
        pbVolumeStatus_iv = (ImageView) view.findViewById(R.id.ctm_plv_pbVolumeStatus_iv);
        pbVolumeStatus_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("pbVolumeStatus_iv onClick");
                hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
                // The ratio times maxVolume gives back the stream level up to float rounding; a
                // positive level mutes to 0, and 0 restores a third of the maximum, e.g. 5 when
                // the maximum is 15.
                int progress = (int)((float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)maxVolume * maxVolume);
                if (progress > 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 3, 0);
                }
            }
        });
        //音量控制条
        pbVolumeSeekBar_sb = (SeekBar) view.findViewById(R.id.ctm_plv_pbVolumeSeekBar_sb);
        // Moving this bar sets the music stream volume, and the receiver then redraws the icon and
        // bar from the stream; the hide timer is held while dragging.
        pbVolumeSeekBar_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.info("pbVolumeSeekBar_sb onStopTrackingTouch");
                hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.info("pbVolumeSeekBar_sb onStartTrackingTouch");
                hideVideoVolumeBarsWaitHandler.cancel();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.info("pbVolumeSeekBar_sb onProgressChanged progress="+progress+"; fromUser="+fromUser);
                // The receiver's own setProgress reports fromUser false, so this check stops a
                // stream change from being written back to the stream.
                if (fromUser) {
                    int volumeValue = (int)((float)progress / (float)maxVolume * maxVolume);
                    Log.info("setCurrentVolume volumeValue=" + volumeValue);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
                }
            }
        });
        //最大音量
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        pbVolumeSeekBar_sb.setMax(maxVolume);
        //声音大小
        int volumeValue = (int)((float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)maxVolume * maxVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
    }

    /**
     * Green styling is chosen only by whether courseCategory is non-null; its contents are never
     * read.
     */
    private boolean isUIGreen() {
        boolean ret = false;
        if (courseCategory != null) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Sets the point for the next play or open without any other change to the view.
     */
    public void setSeekNpt(int _seekNpt){
        seekNpt = _seekNpt;
    }

    public void setData(String[] _courseCategory, String _playerWindowSize, int _seekNpt, long _bTime, long _eTime, VideoType _videoType, boolean _isPlayOpen, int _defResId) {
        Log.info("setData _courseCategory="+_courseCategory+"; _playerWindowSize="+_playerWindowSize+"; _seekNpt="+_seekNpt + "; _bTime" + _bTime + "; _eTime=" + _eTime + "; _isPlayOpen="+_isPlayOpen+"; _defResId="+_defResId);
        // Every argument is stored before the styling below, since isUIGreen and the live check
        // read the new courseCategory and videoType.
        courseCategory = _courseCategory;
        playerWindowSize = _playerWindowSize;
        seekNpt = _seekNpt;
        bTime = _bTime;
        eTime = _eTime;
        isPlayOpen = _isPlayOpen;
        // A null video type keeps the previous one, and a resource id of 0 or less keeps the
        // previous poster.
        if (_videoType != null) {
            videoType = _videoType;
        }
        if (_defResId > 0) {
            posterRes = _defResId;
        }
        // Live video shows the live badge in place of a play icon in either colour, and play,
        // pause and stop later leave that badge alone.
        if (isUIGreen()) { //绿色
            //进度
            pbVideoSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.ctm_pp_bar_block_gre));
            //进度描述
            pbEndTime_tv.setTextColor(mContext.getResources().getColor(R.color.ctm_pp_pb_time_color_gre));
            //声音
            pbVolumeStatus_iv.setImageResource(R.drawable.ctm_pp_bar_volume_nomute_gre);
            //播放
            if (videoType == VideoType.live) {
                pbPlayStatus_iv.setImageResource(R.drawable.ctm_chdp_live_tip_bg);
            } else {
                pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_gre);
            }
            pbVolumeSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.ctm_pp_bar_block_gre));
            //中间
            bigPlayerStatus_iv.setImageResource(R.drawable.ctm_cwp_video_tip_gre);
        } else { //橙色
            pbVideoSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.ctm_pp_bar_block_org));
            pbEndTime_tv.setTextColor(mContext.getResources().getColor(R.color.ctm_pp_pb_time_color_org));
            pbVolumeStatus_iv.setImageResource(R.drawable.ctm_pp_bar_volume_nomute_org);
            if (videoType == VideoType.live) {
                //播放
                pbPlayStatus_iv.setImageResource(R.drawable.ctm_chdp_live_tip_bg);
            } else {
                //播放
                pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_org);
            }
            pbVolumeSeekBar_sb.setThumb(mContext.getResources().getDrawable(R.drawable.ctm_pp_bar_block_org));
            //中间
            bigPlayerStatus_iv.setImageResource(R.drawable.ctm_cwp_video_tip_org);
        }
        // Reapplies the sizes after the styling, which also stores the window size unless it is
        // empty.
        changeWindowSize(playerWindowSize);

    }

    //设置播放源、预览图。_playUrl,_m3uParser二选一
    public void setPlayerSource(String _playUrl, M3UParser _m3uParser) {
        // Both sources are stored as given; playerOpen prefers playUrl when it is not empty and
        // uses m3uParser only when it is.
        Log.info("setPlayerSource _playUrl="+_playUrl+"; _m3uParser="+_m3uParser);
        playUrl = _playUrl;
        m3uParser = _m3uParser;
        //isPlayOpen为true时立即播放，否则显示预览图
        if (isPlayOpen) {
            isPlayOpen = false;
            setBigVideoStatusImgVisibility(false);
            playerOpen(true);
        } else {
            setBigVideoStatusImgVisibility(true);
            //显示预览图
            defaultPoster_iv.setImageResource(posterRes);
            String defaultPosterUrl = null;
            if (!TextUtils.isEmpty(playUrl)) {
                //有视频播放地址
                if (playUrl.indexOf("?") >= 0) { //获取问号前面 的内容
                    defaultPosterUrl = playUrl.substring(0, playUrl.indexOf("?"));
                } else {
                    defaultPosterUrl = playUrl;
                }
            } else {
                if (m3uParser != null && m3uParser.assets.size() > 0) {
                    M3UParser.asset _asset = m3uParser.assets.get(0);
                    if (_asset != null && !TextUtils.isEmpty(_asset.url)) {
                        defaultPosterUrl = _asset.url;
                    }
                }
            }
            // The resource image set above stays when no URL is found, and the poster stays
            // visible until playerOpen or playerResume hides it.
            if (!TextUtils.isEmpty(defaultPosterUrl) ) {
                defaultPoster_iv.setVideoUrl(defaultPosterUrl, null);
            }
            defaultPoster_iv.setVisibility(VISIBLE);
        }
    }

    //切换窗口大小
    public void changeWindowSize(String _playerWindowSize) {
        // An empty name changes nothing, not even the stored window size.
        Log.info("changeWindowSize _playerWindowSize="+_playerWindowSize);
        if (!TextUtils.isEmpty(_playerWindowSize)) {
            playerWindowSize = _playerWindowSize;
            LayoutParams params = (LayoutParams) bigPlayerStatus_iv.getLayoutParams();
            //中间播放按钮大小
            params.width = (int) DisplayUtil.widthpx2px(213);
            params.height = (int) DisplayUtil.heightpx2px(213);
            bigPlayerStatus_iv.setLayoutParams(params);
            if (playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_FULL_SCREEN) == 0) {
                //音量控制条高度
                LayoutParams proVolBars_params = (LayoutParams) proVolBarsRoot_ll.getLayoutParams();
                proVolBars_params.height = (int) DisplayUtil.heightpx2px(70);
                proVolBarsRoot_ll.setLayoutParams(proVolBars_params);
                //播放，暂停控制
                if (videoType == VideoType.live) {
                    RelativeLayout.LayoutParams pbPlayStatus_params = (RelativeLayout.LayoutParams) pbPlayStatus_iv.getLayoutParams();
                    pbPlayStatus_params.width = (int) DisplayUtil.widthpx2px(72);
                    pbPlayStatus_params.height = (int) DisplayUtil.heightpx2px(46);
                    pbPlayStatus_iv.setLayoutParams(pbPlayStatus_params);
                } else {
                    RelativeLayout.LayoutParams pbPlayStatus_params = (RelativeLayout.LayoutParams) pbPlayStatus_iv.getLayoutParams();
                    pbPlayStatus_params.width = (int) DisplayUtil.widthpx2px(48);
                    pbPlayStatus_params.height = (int) DisplayUtil.heightpx2px(48);
                    pbPlayStatus_iv.setLayoutParams(pbPlayStatus_params);
                }
                //进度时间
                pbStartTime_tv.setTextSize(DisplayUtil.px2sp(18));
                pbEndTime_tv.setTextSize(DisplayUtil.px2sp(18));
                //声音
                RelativeLayout.LayoutParams pbVolumeStatus_params = (RelativeLayout.LayoutParams) pbVolumeStatus_iv.getLayoutParams();
                pbVolumeStatus_params.width = (int) DisplayUtil.widthpx2px(48);
                pbVolumeStatus_params.height = (int) DisplayUtil.heightpx2px(48);
                pbVolumeStatus_iv.setLayoutParams(pbVolumeStatus_params);
            }
        }
    }

    //获取处理后的影片总时长 bTime=0时原样返回
    public int getDuration(){
        // Uses the time window when it is valid: bTime 1000 and eTime 61000 give 60000 ms; a zero,
        // missing or reversed window falls back to the player's own duration.
        int ret = 0;
        if (bTime > 0 && eTime > 0 && eTime > bTime) {
            ret = (int)(eTime - bTime);
        } else {
            ret = player_mmp.getDuration();
        }
        Log.info("getDuration duration="+ret);
        return ret;
    }

    //获取处理后的当前时间
    public int getPosition(){
        // The current time comes from TimeUtil.wfesTifCurrentTimeMillis, the same clock playerOpen
        // uses to set the live seek.
        int ret = 0;
        long currentTime = TimeUtil.wfesTifCurrentTimeMillis();
        // For live video with bTime set, position is wall-clock time minus bTime. Otherwise, and
        // before bTime or when bTime is 0, it is the player position.
        if (videoType == VideoType.live && bTime > 0 && currentTime > bTime) {
            ret = (int)(currentTime - bTime);
        } else {
            ret = player_mmp.getCurrentPosition();
        }
        Log.info("getPosition position="+ret);
        return ret;
    }

    //播放 isShowBars是否显示进度条
    public void playerOpen(boolean isShowBars){
        // The poster is hidden before any source check, so it stays hidden even when no source is
        // set.
        Log.info("playerOpen _isShowBars="+isShowBars);
        boolean isSetDataSource = false;
        defaultPoster_iv.setVisibility(GONE);
        if (!TextUtils.isEmpty(playUrl)) {
            Log.info("playerOpen playUrl="+playUrl);
            //url播放
            boolean isSourceSet = player_mmp.setDataSource(playUrl);
            // A failed setDataSource is reported as MY_ERROR_CODE through the callback and leaves
            // the centre button and bars as they were.
            if (!isSourceSet) {
                if (playViewCallBack != null) {
                    playViewCallBack.onError(player_mmp, MY_ERROR_CODE, MY_ERROR_MSG_SET_DATA_SOURCE);
                }
            } else {
                setBigVideoStatusImgVisibility(false);
                if (isShowBars) showVideoVolumeBars();
            }
            // Set whether or not the source was accepted, so the empty source toast appears only
            // when there was neither a URL nor a playlist with assets.
            isSetDataSource = true;
        } else {
            if (m3uParser != null && m3uParser.assets.size() > 0) {
                // For live video the seek is the time since bTime, e.g. now at bTime plus 300000
                // gives seekNpt 300000.
                if (videoType == VideoType.live) { //直播 npt=(currentTime - bTime)
                    long currentTime = TimeUtil.wfesTifCurrentTimeMillis();
                    seekNpt = (int)(currentTime - bTime);
                    Log.info("playerOpen currentTime="+currentTime+"; seekNpt="+seekNpt);
                } else if (videoType == VideoType.lookBack) { //回看 接近结尾时不跳转
                    if (seekNpt >= 0) {
                        // countDuration is scaled by 1000 to match seekNpt in milliseconds;
                        // countDuration 120 and seekNpt 119950 leave 50, under 60, so seekNpt
                        // becomes -1 and no seek is made.
                        int _exTime = m3uParser.countDuration * 1000 - seekNpt;
                        if (_exTime < 60) {
                            seekNpt = -1;
                        }
                    }
                    Log.info("playerOpen seekNpt="+seekNpt);
                }
                //m3u8播放
                boolean isSourceSet = player_mmp.setDataSource(m3uParser, seekNpt);
                if (!isSourceSet) {
                    if (playViewCallBack != null) {
                        playViewCallBack.onError(player_mmp, MY_ERROR_CODE, MY_ERROR_MSG_SET_DATA_SOURCE);
                    }
                } else {
                    setBigVideoStatusImgVisibility(false);
                    if (isShowBars) showVideoVolumeBars();
                }
                isSetDataSource = true;
            }
        }
        if (!isSetDataSource) {
            MyToast.show("播放资源为空", Toast.LENGTH_LONG);
        }
    }

    //暂停
    public void playerPause() {
        // Calls the player's playerPause before checking the state, then shows pause icons only
        // once a data source is set.
        Log.info("playerPause");
        player_mmp.playerPause();
        hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
        // Any state from STATE_SET_DATA up counts here, whereas play and pause need a state above
        // it.
        if (player_mmp.getState() >= MyMediaPlayer.STATE_SET_DATA) {
            if (videoType != VideoType.live) {
                //播放按钮暂停按钮
                if (isUIGreen()) {//绿色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_pause_bg_gre);
                    bigPlayerStatus_iv.setImageResource(R.drawable.ctm_chdp_pause_bg_gre);
                } else { //橙色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_pause_bg_org);
                    bigPlayerStatus_iv.setImageResource(R.drawable.ctm_chdp_pause_bg_org);
                }
            }
            //中间暂停按钮显示
            setBigVideoStatusImgVisibility(true);
        }
    }

    //继续
    public void playerResume() {
        // Hides the poster and calls playerResume in every state; the icons change only once a
        // data source is set.
        Log.info("playerResume");
        player_mmp.playerResume();
        defaultPoster_iv.setVisibility(GONE);
        hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
        if (player_mmp.getState() >= MyMediaPlayer.STATE_SET_DATA) {
            //中间播放按钮暂停按钮隐藏
            setBigVideoStatusImgVisibility(false);
            if (videoType != VideoType.live) {
                //播放按钮暂停按钮显示播放样式
                if (isUIGreen()) {//绿色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_gre);
                } else {//橙色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_org);
                }
            }
        }
    }

    //播放
    public void play(int _npt) {
        // The hide timer is restarted even when the state check below blocks the request.
        Log.info("play _npt="+_npt);
        //暂停按钮时使用seekBar拖动进度要调用play()
        hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
        //播放按钮
        if (player_mmp.getState() > MyMediaPlayer.STATE_SET_DATA) {
            //中间播放按钮暂停按钮隐藏
            setBigVideoStatusImgVisibility(false);
            // Only a state past STATE_SET_DATA lets the icons change and a play request go out; in
            // other states the pending seek is kept for later.
            if (videoType != VideoType.live) {
                //播放按钮暂停按钮显示播放样式
                if (isUIGreen()) {//绿色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_gre);
                } else { //橙色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_org);
                }
            }
            //播放请求
            if (_npt >= 0) {
                // A negative point becomes -1, so the player only gets a point 0 or above, or -1.
                player_mmp.play(_npt);
            } else {
                player_mmp.play(-1);
            }
            // Clearing after the request means a later play(seekNpt) from a button sends -1 and
            // does not repeat the seek.
            seekNpt = -1;
            m3uParserNpt = -1;
        }
    }

    //暂停
    public void pause() {
        // Pauses only past STATE_SET_DATA; the icons are changed before the request is sent.
        Log.info("pause");
        hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
        if (player_mmp.getState() > MyMediaPlayer.STATE_SET_DATA) {
            if (videoType != VideoType.live) {
                //播放按钮暂停按钮显示暂停样式
                if (isUIGreen()) {//绿色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_pause_bg_gre);
                    bigPlayerStatus_iv.setImageResource(R.drawable.ctm_chdp_pause_bg_gre);
                } else { //橙色
                    pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_pause_bg_org);
                    bigPlayerStatus_iv.setImageResource(R.drawable.ctm_chdp_pause_bg_org);
                }
            }
            //中间暂停按钮显示
            setBigVideoStatusImgVisibility(true);
            //播放暂停请求
            player_mmp.pause();
        }
    }

    //停止
    public void stop(boolean _isReset){
        // Shows the poster and play icons before asking the player to stop; _isReset is passed on
        // unchanged.
        Log.info("stop");
        defaultPoster_iv.setVisibility(VISIBLE);
        if (videoType != VideoType.live) {
            //播放按钮暂停按钮显示播放样式
            if (isUIGreen()) {//绿色
                pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_gre);
                bigPlayerStatus_iv.setImageResource(R.drawable.ctm_chdp_play_bg_gre);
            } else {//橙色
                pbPlayStatus_iv.setImageResource(R.drawable.ctm_pp_bar_play_bg_org);
                bigPlayerStatus_iv.setImageResource(R.drawable.ctm_chdp_play_bg_org);
            }
        }
        //中间播放按钮暂停按钮显示播放
        setBigVideoStatusImgVisibility(true);
        //停止请求
        player_mmp.stop(_isReset);
    }

    /**
     * Set in the constructor and read by the volume listeners, the mute button and the receiver.
     */
    private AudioManager mAudioManager = null;
    private int maxVolume = 0; //最大声音
    /**
     * Time in milliseconds the control bar stays up after the last action before the hide handler
     * runs.
     */
    private final long hideVideoVolumeBarsTimeLength = 5000; //音量控制条等显示时长 单位毫秒
    /**
     * True until the first hide; the redraw loop only updates the bar while it is true.
     */
    private boolean isShowVideoVolumeBars = true; //音量控制条default显示

    /**
     * Runs on each volume change broadcast, including those caused by this view's own volume
     * controls, and moves the bar and icon to match.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.info("receiver action=" + action);
                // The action is checked again because only this action is registered.
                if (!TextUtils.isEmpty(action) && action.compareTo("android.media.VOLUME_CHANGED_ACTION") == 0) {
                    //音量改变
                    int progress = (int) ((float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume * maxVolume);
                    Log.info("receiver progress=" + progress + "; maxVolume="+maxVolume);
                    //设置seekbar进度
                    pbVolumeSeekBar_sb.setProgress(progress);
                    // A level of 0 shows the mute icon and any other level the sound icon, each in
                    // the colour isUIGreen picks.
                    if (progress > 0) {
                        if (isUIGreen()) {//绿色
                            pbVolumeStatus_iv.setImageResource(R.drawable.ctm_pp_bar_volume_nomute_gre);
                        } else {
                            pbVolumeStatus_iv.setImageResource(R.drawable.ctm_pp_bar_volume_nomute_org);
                        }
                    } else {
                        if (isUIGreen()) {//绿色
                            pbVolumeStatus_iv.setImageResource(R.drawable.ctm_pp_bar_volume_mute_gre);
                        } else {
                            pbVolumeStatus_iv.setImageResource(R.drawable.ctm_pp_bar_volume_mute_org);
                        }
                    }
                }
            }
        }
    };

    /**
     * Started by onPlayResponse and then rescheduling itself; only cancel, from a drag start or
     * destroy, stops it.
     */
    private MyRunLastHandler runRedrawProgressBarHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The bars are refreshed only while they are shown and the player is in STATE_PLAY.
            // Otherwise the tick only reschedules.
            if (isShowVideoVolumeBars && player_mmp != null && player_mmp.getState() == MyMediaPlayer.STATE_PLAY) {
                //只在视频控制可见时刷新进度条信息
                int duration = getDuration();
                int position = getPosition();
                Log.info("runRedrawProgressBarHandler position=" + position + "; duration=" + duration);
                // The check is on whole seconds, so a duration under 1000 ms counts as unknown and
                // blanks both times and the bar.
                if (duration / 1000 > 0) {
                    //刷新时间信息
                    pbStartTime_tv.setText(TimeUtil.secondsToString(position / 1000));
                    pbEndTime_tv.setText(" / " + TimeUtil.secondsToString(duration / 1000));
                    // The bar maximum is the duration, so progress equals position up to float
                    // rounding; with duration 600000 and position 150000 the labels show 150 and
                    // 600 seconds.
                    int progress = (int) ((float) position / (float) duration * duration);
                    Log.info("runRedrawProgressBarHandler progress=" + progress);
                    //刷新进度条
                    pbVideoSeekBar_sb.setProgress(progress);
                } else {
                    pbStartTime_tv.setText(null);
                    pbEndTime_tv.setText(null);
                    pbVideoSeekBar_sb.setProgress(0);
                }
            }

            // Queued after every tick, whatever the state, so the loop runs once a second until
            // cancelled.
            runRedrawProgressBarHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });

    private VideoCallBackListener myMediaPlayer_mmp_callback = new VideoCallBackListener() { //播放控制
        @Override
        public void onPrepared(MyMediaPlayer mMediaPlayer) {
            // Runs once the player is prepared; the duration in milliseconds becomes the seek bar
            // maximum, so bar progress and seek points share units.
            int duration = getDuration();
            Log.info("onPrepared duration=" + duration);
            pbVideoSeekBar_sb.setMax(duration);
            // Every video type plays at once here; lookBack first drops the seek if it is 0 or
            // within the last 60 seconds, e.g. duration 600000 and seekNpt 570000 leave 30000, so
            // playback starts without a seek.
            if (videoType == VideoType.live) { //直播
                play(seekNpt);
            } else if (videoType == VideoType.lookBack) { //回看
                if ((seekNpt > 0 && (duration - seekNpt) < 60 * 1000) || seekNpt == 0) {
                    seekNpt = -1;
                }
                play(seekNpt);
            } else if (videoType == VideoType.normal) {//点播
                play(seekNpt);
            }
            if (playViewCallBack != null) {
                playViewCallBack.onPrepared(mMediaPlayer);
            }
        }

        @Override
        public void onPlayResponse(MyMediaPlayer mMediaPlayer, boolean isSuccess, int CSeq) {
            Log.info("onPlayResponse isOK=" + isSuccess + "; CSeq=" + CSeq + "; duration=" + getDuration());
            //开启handler调度进度条
            runRedrawProgressBarHandler.sendEmptyMessage(0);
            if (playViewCallBack != null) {
                playViewCallBack.onPlayResponse(mMediaPlayer, isSuccess, CSeq);
            }
        }

        @Override
        public void onPauseResponse(MyMediaPlayer mMediaPlayer, boolean isSuccess, int CSeq) { //暂停响应回调
            Log.info("onPauseResponse isOK=" + isSuccess + "; CSeq=" + CSeq);
            if (playViewCallBack != null) {
                playViewCallBack.onPauseResponse(mMediaPlayer, isSuccess, CSeq);
            }
        }

        @Override
        public void onBufferingUpdate(MyMediaPlayer mMediaPlayer, int percent) { //缓冲状态回调
        }

        @Override
        public boolean onInfo(MyMediaPlayer mMediaPlayer, int what, String extra) { //播放信息回调
            // The callback's result is ignored and false is always returned to the player.
            Log.info(what + ":" + extra);
            if (playViewCallBack != null) {
                playViewCallBack.onInfo(mMediaPlayer, what, extra);
            }
            return false;
        }

        @Override
        public boolean onError(MyMediaPlayer mMediaPlayer, int what, String extra) { //播放错误回调
            Log.info("onPauseResponse code=" + what + "; message=" + extra);
            // Player errors reach the caller through the same method as the set data source
            // failure in playerOpen.
            if (playViewCallBack != null) {
                playViewCallBack.onError(mMediaPlayer, what, extra);
            }
            return false;
        }

        @Override
        public void onCompletion(MyMediaPlayer mMediaPlayer) { //播放完成回调
            Log.info("onCompletion");
            if (playViewCallBack != null) {
                playViewCallBack.onCompletion(mMediaPlayer);
            }
        }
    };

    /**
     * Hides the bar when its delayed message fires; showVideoVolumeBars, play, pause and the
     * control listeners queue it after 5000 ms.
     */
    private MyRunLastHandler hideVideoVolumeBarsWaitHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("hideTabTitleVideoVolumeBarsWaitHandler");
            hideVideoVolumeBars();
            return false;
        }
    });

    public void showVideoVolumeBars() {
        Log.info("showVideoVolumeBars");
        // The bar is only shown in full screen; in a small window this does nothing, and the hide
        // timer is reset so the bar stays up a full 5000 ms.
        if (!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo(PLAYER_WINDOW_SIZE_FULL_SCREEN) == 0) {
            hideVideoVolumeBarsWaitHandler.cancel();
            isShowVideoVolumeBars = true;
            proVolBarsRoot_ll.setVisibility(VISIBLE);
            if (playViewCallBack != null) playViewCallBack.videoVolumeBarsVisibility(true);
            hideVideoVolumeBarsWaitHandler.sendEmptyMessageDelayed(0, hideVideoVolumeBarsTimeLength);
        }
    }

    public void hideVideoVolumeBars() {
        // Works in any window size and cancels the pending hide so it does not fire again.
        Log.info("hideVideoVolumeBars");
        hideVideoVolumeBarsWaitHandler.cancel();
        isShowVideoVolumeBars = false;
        proVolBarsRoot_ll.setVisibility(GONE);
        if (playViewCallBack != null) playViewCallBack.videoVolumeBarsVisibility(false);
    }

    public void setVisibility(boolean _isDisplay) {
        // Shows or hides this view and the player view together.
        Log.info("setVisibility _isDisplay="+_isDisplay);
        if (_isDisplay) {
            this.setVisibility(VISIBLE);
            player_mmp.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
            player_mmp.setVisibility(GONE);
        }
    }

    public boolean isVisibility() {
        boolean ret = false;
        // Only VISIBLE counts, so INVISIBLE and GONE both return false.
        if (this.getVisibility() == VISIBLE) {
            ret = true;
        }
        Log.info("isVisibility ret=" + ret);
        return ret;
    }

    /**
     * Returns the raw player state, the same value the click handlers compare with the
     * MyMediaPlayer constants.
     */
    public int getState() {
        return player_mmp.getState();
    }

    public void setVideoSeekBarEnabled(boolean _enabled) {
        // Turns user seeking on or off; the redraw loop still moves the bar either way.
        pbVideoSeekBar_sb.setEnabled(_enabled);
    }

    public void setBigVideoStatusImgVisibility(boolean _isDisplay) {
        // false uses GONE, so the hidden button takes no space in the layout.
        if (_isDisplay) {
            bigPlayerStatus_iv.setVisibility(VISIBLE);
        } else {
            bigPlayerStatus_iv.setVisibility(GONE);
        }
    }

    public void destroy(){ //退出
        Log.info("destroy");
        // Both handlers are cancelled first, so no redraw or hide tick runs after the view is torn
        // down.
        runRedrawProgressBarHandler.cancel();
        hideVideoVolumeBarsWaitHandler.cancel();
        // Must run once per instance, since Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered.
        this.mContext.unregisterReceiver(receiver);
        // Stops without reset and then detaches the listener, so later player events do not reach
        // this view.
        stop(false);
        player_mmp.setCallBackListener(null);
    }
}
