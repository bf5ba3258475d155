/*
 * A full-screen video player view. It inflates a layout holding a SurfaceView, a loading spinner,
 * a control bar (play button, time labels, seek bar) and a vertical volume bar, and it wraps a
 * single MediaPlayer whose state it tracks in mStatus. play, pause, seekTo and stop, together with
 * the player's listener callbacks, all read and write mStatus; play(url) starts async preparation,
 * and onPrepared calls play(null) again to start playback. Touches on the overlay go to a
 * GestureDetector: vertical scrolls drive the volume bar and the music stream volume, and taps
 * show or hide the control bar. Delayed hiding and the once-a-second progress refresh are posted
 * as messages to MyRunLastHandler instances.
 */
package com.syterix.picorvideofullscreen;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class FullScreenMediaPlayerView extends FrameLayout {
    private static Logger Log = Logger.getLogger(FullScreenMediaPlayerView.class);
    private Context mContext = null;
    /**
     * Created only in initView and released and cleared by stop; nothing in this class creates
     * another one, so after stop every null-checked method does nothing.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * States as tracked by this view. They change only where this class assigns mStatus; the
     * MediaPlayer is never asked for its state.
     */
    public enum Status {
        none,    //初始状态
        Idle,    //执行了mMediaPlayer.reset后处于此状态
        End,
        Initialized,    //执行了setDataSource
        Preparing,    //调用了prepare和prepareAsync均可
        Prepared,    //执行完prepare后处于此状态
        Started,    //播放视频
        Paused,    //暂停视频
        Stop,    //停止视频
        PlaybackCompleted,    //视频播放完毕
        Error    //发生错误后
    }

    /**
     * Stays none until play starts preparation, and returns to none after a successful stop; other
     * code reads it through getStatus.
     */
    private Status mStatus = Status.none;

    private SurfaceView fullScreenPicOrVideoView_video_sv = null;
    private SurfaceHolder surfaceHolder = null;
    private ProgressBar fullScreenPicOrVideoView_loading = null;
    private RelativeLayout fl_control = null;
    private RelativeLayout rl_bottome_control = null;

    private ImageView imv_playvideo = null;//播放暂停

    private TextView tv_videoDuration = null;//视频播放时间总长
    private TextView ch_videoplaytime = null;//视频播放已经到的位置时间
    private SeekBar sb_video = null;//视频播放进度

    private LinearLayout ll_voice = null;//声音控制条
    private VerticalSeekBar skb_voice = null;//声音控制滚动条
    /**
     * Set only around the setProgress call in setVoiceSeekBar, so the bar's own listener does not
     * write a rounded percentage back to the stream volume.
     */
    private boolean syncingVoiceBar = false;//正在按系统音量同步音量条位置
    /**
     * The base that onScroll adds the finger travel to, refreshed on every down event.
     */
    private int voiceProgressAtDown = 0;//手势按下时音量条的位置

    private GestureDetector mGestureDetector = null;
    private AudioManager mAudioManager = null;//设备音量管理
    /**
     * The divisor used when converting between the 0 to 100 bar and the stream's volume steps.
     */
    private int maxVolume = 0;//设备最大音量（方便音量条按1-100设置）

    /**
     * Kept between calls, so play(null) and the Error retry reuse the last non-empty URL.
     */
    private String videoUrl = null;
    /**
     * Length in milliseconds. It is also the seek bar's max, so seek bar progress is in
     * milliseconds.
     */
    private long videoDuration = 0;
    /**
     * Delay in milliseconds before the control bar or the volume bar is hidden.
     */
    public static final int CONTROL_BAR_STAY_TIME = 5000;

    /**
     * Returns 0 once stop has released the player.
     */
    public int getVideoWidth() {
        int rets = 0;
        if (mediaPlayer != null)
            rets = mediaPlayer.getVideoWidth();
        return rets;
    }

    public int getVideoHeight() {
        int rets = 0;
        if (mediaPlayer != null)
            rets = mediaPlayer.getVideoHeight();
        return rets;
    }

    /**
     * Wires the player listeners and the surface callback, then sets up the control bar and the
     * volume bar. It must finish before play is called, because play uses the views found here.
     */
    private void initView(View view) {
        Log.info("initView");
        fl_control = (RelativeLayout) view.findViewById(R.id.fl_control);
        // Returning true consumes the down event, so the rest of the gesture (moves and up) also
        // reaches this listener and the detector.
        fl_control.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // The detector is assigned after the listener that uses it; touch events arrive only later
        // on the UI thread, so the field is set by the time they do.
        mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.info("onError");
                mStatus = Status.Error;
                // The player is kept so play can retry from Error; what and extra
                // each add one line to the text.
                String msgStr = "";
                // Only these two codes of what add text; any other value of what adds nothing.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        msgStr += "Unspecified media player error.\n";
                        break;

                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        msgStr += "Media server died.\n";
                        break;
                }
                // Every value of extra adds one line, through the default if need be, so the
                // message is never empty; what = MEDIA_ERROR_UNKNOWN with extra = MEDIA_ERROR_IO
                // yields two lines.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        msgStr += "File or network related operation errors.\n";
                        break;

                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        msgStr += "Bitstream is not conforming to the related coding standard or file spec.\n";
                        break;

                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        msgStr += "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.\n";
                        break;

                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        msgStr += "视频文件加载超时";
                        break;

                    default:
                        msgStr += "播放失败";
                        break;
                }
                // The toast appears before the caller's callback runs.
                MyToast.show(msgStr, Toast.LENGTH_SHORT);
                if (onErrorCallbackListener != null) {
                    // Locks the listener object, which is the same monitor the setter takes when
                    // it replaces the current listener.
                    synchronized (onErrorCallbackListener) {
                        onErrorCallbackListener.onErrorCallback(msgStr);
                    }
                }
                // Returning false makes the platform call the OnCompletionListener as well, which
                // is why onCompletion checks for Error.
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.info("onPrepared");
                // Status becomes Prepared before the caller's listener runs, so that listener sees
                // Prepared.
                mStatus = Status.Prepared;
                if (mPreparedListener != null) {
                    synchronized (mPreparedListener) {
                        mPreparedListener.onPrepared(mp);
                    }
                }
                // play(null) takes the Prepared branch and calls start, so each successful
                // preparation leads straight into playback.
                play(null);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.info("onInfo");
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.info("start buff status = " + mStatus);
                        // The spinner stays up for the whole buffering stall.
                        fullScreenPicOrVideoView_loading.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.info("end buff status = " + mStatus);
                        fullScreenPicOrVideoView_loading.setVisibility(View.GONE);
                        // A paused player stays paused; otherwise play(null) acts only from Prepared,
                        // PlaybackCompleted or Error; when buffering ends during Started it changes nothing.
                        if (getStatus() != Status.Paused) {
                            play(null);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                Log.info("onCompletion");
                // After an error the status stays Error, so play can retry.
                if (mStatus != Status.Error) {
                    mStatus = Status.PlaybackCompleted;
                }
                // Also fires after an error, because onError returns false.
                if (onEofCallbackListener != null) {
                    synchronized (onEofCallbackListener) {
                        onEofCallbackListener.onEofCallback();
                    }
                }
            }
        });
        fullScreenPicOrVideoView_video_sv = (SurfaceView) view.findViewById(R.id.fullScreenPicOrVideoView_video_sv);
        fullScreenPicOrVideoView_video_sv.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.info("surfaceCreated");
                // The player may have been created or prepared before the surface existed;
                // setDisplay here attaches the surface as soon as it is ready.
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.info("surfaceChanged");
                Log.info("width = " + width + " height = " + height);
                // A size change on the same holder needs nothing; the display is set again only
                // when a different holder arrives.
                if (holder != surfaceHolder) {
                    surfaceHolder = holder;
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(surfaceHolder);
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.info("surfaceDestroyed");
                fullScreenPicOrVideoView_loading.setVisibility(GONE);
                // pause acts only from Started, so a paused or preparing player is left as it is.
                pause();
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    // Detaches the display so the player no longer draws on a surface that has
                    // been destroyed.
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        // The spinner is looked up after the callbacks that use it are installed; those callbacks
        // only run later.
        fullScreenPicOrVideoView_loading = (ProgressBar) view.findViewById(R.id.fullScreenPicOrVideoView_loading);
        initControlView(view);
        initVoice(view);
    }

    public FullScreenMediaPlayerView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so the lookups in initView search those children.
        View view = inflater.inflate(R.layout.full_screen_media_player_view, this);
        initView(view);
    }

    public FullScreenMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.full_screen_media_player_view, this);
        initView(view);
    }

    /**
     * Called from onPrepared while holding its monitor, before playback starts.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = null;

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    /**
     * Picks an action from the current status: none with a URL prepares the player; Prepared,
     * Paused or PlaybackCompleted starts it; Error resets and prepares it again. Idle,
     * Initialized, Preparing and Started do nothing, so repeated calls during preparation are
     * ignored. Synchronized with the other player methods, and re-entered from onPrepared and
     * onInfo.
     */
    public synchronized void play(String url) {
        Log.info("play");
        // A null or empty url keeps the previous one, which is how play(null) resumes or retries
        // the same video.
        if (url != null && url.length() > 0) {
            videoUrl = url;
        }
        try {
            Status ms = getStatus();
            // With no URL stored yet, play(null) from none does nothing.
            if (mediaPlayer != null && ms == Status.none && videoUrl != null && videoUrl.length() > 0) {
                fullScreenPicOrVideoView_loading.setVisibility(View.VISIBLE);//显示加载动画
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // reset puts the player in Idle, the only state in which setDataSource is allowed.
                mediaPlayer.reset();
                mStatus = Status.Idle;
                //设置资源路径
                mediaPlayer.setDataSource(videoUrl);
                mStatus = Status.Initialized;
                // prepareAsync returns at once; onPrepared later moves the status to Prepared and
                // calls play again.
                mediaPlayer.prepareAsync();
                mStatus = Status.Preparing;
            } else if ((mediaPlayer != null && ms == Status.Prepared) || ms == Status.Paused || ms == Status.PlaybackCompleted) {
                mediaPlayer.start();
                mStatus = Status.Started;
                // The duration is read again on each start. A value of 0 or less hides the time
                // labels and the seek bar instead of showing a bar with no range.
                videoDuration = getDuration();
                if (videoDuration > 0) {
                    setShowText(videoDuration, tv_videoDuration);
                    sb_video.setMax((int) videoDuration);
                    tv_videoDuration.setVisibility(VISIBLE);
                    ch_videoplaytime.setVisibility(VISIBLE);
                    sb_video.setVisibility(VISIBLE);
                } else {
                    tv_videoDuration.setVisibility(INVISIBLE);
                    ch_videoplaytime.setVisibility(INVISIBLE);
                    sb_video.setVisibility(INVISIBLE);
                }
                // Lets the delayed hide go ahead while playing; pause clears it, so the bar stays
                // up while paused.
                canHiddenControlView = true;
                // Refreshes the labels and button and, if the control bar is visible, schedules
                // the next refresh.
                drawCurrentPosition();
                fullScreenPicOrVideoView_loading.setVisibility(View.GONE);
            } else if (mediaPlayer != null && ms == Status.Error) {
                fullScreenPicOrVideoView_loading.setVisibility(View.VISIBLE);//显示加载动画
                mediaPlayer.reset();
                mStatus = Status.Idle;
                //设置资源路径
                mediaPlayer.setDataSource(videoUrl);
                mStatus = Status.Initialized;
                mediaPlayer.prepareAsync();
                mStatus = Status.Preparing;
            }
        } catch (Exception exception) {
            // Any exception hides the spinner and marks Error, so the next play takes the retry
            // branch.
            fullScreenPicOrVideoView_loading.setVisibility(View.GONE);
            mStatus = Status.Error;
            ConfigureLog4J.printStackTrace(exception, Log);
        }
    }

    public synchronized void pause() {
        Log.info("pause");
        Status ms = getStatus();
        // Only a playing player is paused; any other state is left alone.
        if (mediaPlayer != null && ms == Status.Started) {
            try {
                mediaPlayer.pause();
                mStatus = Status.Paused;
                canHiddenControlView = false;
                drawCurrentPosition();
            } catch (Exception exception) {
                mStatus = Status.Error;
                ConfigureLog4J.printStackTrace(exception, Log);
            }
        }
    }

    /**
     * Seeks to a position in milliseconds; only Started, Paused and PlaybackCompleted are
     * accepted.
     */
    public synchronized void seekTo(int seek) {
        Log.info("seekTo");
        Status ms = getStatus();
        int int_Seek = seek;
        if (mediaPlayer != null && (ms == Status.Started || ms == Status.Paused || ms == Status.PlaybackCompleted)) {
            try {
                videoDuration = getDuration();
                if (videoDuration > 0) {
                    setShowText(videoDuration, tv_videoDuration);
                    sb_video.setMax((int) videoDuration);
                } else {
                    tv_videoDuration.setVisibility(INVISIBLE);
                    ch_videoplaytime.setVisibility(INVISIBLE);
                    sb_video.setVisibility(INVISIBLE);
                }
                // The target is clamped to the range 0 to duration minus 20: with a 60000 ms
                // video, 59995 becomes 59980 and -5 becomes 0. When the duration is 0, the target
                // is first set to -20 and then to 0.
                if (int_Seek > videoDuration - 20) {
                    int_Seek = (int) (videoDuration - 20);
                }
                if (int_Seek < 0) {
                    int_Seek = 0;
                }
                mediaPlayer.seekTo(int_Seek);
                canHiddenControlView = true;
                // When called from the seek handler, canUpdateCurrentPosition is still false at
                // this point, so this call only schedules the next refresh and does not move the
                // bar.
                drawCurrentPosition();
                if (ms == Status.Paused || ms == Status.PlaybackCompleted) {
                    // play reads the status again and still sees Paused or PlaybackCompleted, so
                    // it calls start and playback resumes at the new position.
                    play(null);
                }
            } catch (Exception exception) {
                mStatus = Status.Error;
                ConfigureLog4J.printStackTrace(exception, Log);
            }
        }
    }

    public synchronized void stop() {
        Log.info("stop");
        //停止播放
        if (mediaPlayer != null) {
            try {
                // stop then release. If either one throws, the status becomes Error and the player
                // reference is kept.
                mediaPlayer.stop();
                mediaPlayer.release();
                mStatus = Status.none;
                mediaPlayer = null;
            } catch (Exception exception) {
                mStatus = Status.Error;
                ConfigureLog4J.printStackTrace(exception, Log);
            }
        }
    }

    /**
     * Logs every read; the monitor is re-entrant, so play and the other synchronized methods can
     * call it.
     */
    public synchronized Status getStatus() {
        Log.info("mStatus = " + mStatus);
        return mStatus;
    }

    /**
     * Milliseconds, or 0 once the player has been released.
     */
    public synchronized int getPosition() {
        Log.info("getPosition");
        int ret = 0;
        if (mediaPlayer != null) {
            ret = mediaPlayer.getCurrentPosition();
        }
        return ret;
    }

    /**
     * Milliseconds, or 0 once the player has been released.
     */
    public synchronized int getDuration() {
        Log.info("getDuration");
        int ret = 0;
        if (mediaPlayer != null) {
            ret = mediaPlayer.getDuration();
        }
        return ret;
    }

    /**
     * The volume bar starts hidden and is set to the music stream's current volume.
     */
    private void initVoice(View view) {
        ll_voice = (LinearLayout) view.findViewById(R.id.volumeControlRoot_ll);
        ll_voice.setVisibility(INVISIBLE);
        skb_voice = (VerticalSeekBar) view.findViewById(R.id.volumeSeekBar_sb);
        skb_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Once the user lets go of the bar, it is hidden after the delay.
                canHiddenVoiceBar = true;
                hiddentVoiceBar(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Keeps the bar visible while the user drags it.
                canHiddenVoiceBar = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress change made by the user or by onScroll writes the stream volume; a
                // change made while syncing from the system volume is skipped.
                if (!syncingVoiceBar) {
                    setVoiceSeekBar(progress, -1);
                }
            }
        });
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curr_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A percent of -1 selects the volume branch.
        setVoiceSeekBar(-1, curr_volume);
    }

    /**
     * Has two modes. With a percent of 0 or more, it sets the stream volume from a bar position;
     * otherwise, with a volume of 0 or more, it sets the stream to that volume and moves the bar
     * to match. When both are negative it does nothing.
     */
    private void setVoiceSeekBar(int percent, int volume) {
        if (percent >= 0) {
            if (percent > 100) {
                percent = 100;
            }
            // With maxVolume 15: percent 50 gives 7.5, truncated to 7; percent 5 gives 0.75,
            // raised to 1 so a non-zero bar never mutes; percent 95 gives 14.25, raised to 15 so
            // the top of the bar reaches the maximum.
            float newVolume = ((float) percent * maxVolume) / 100;
            if (newVolume > 0 && newVolume < 1) {
                newVolume = 1;
            }
            if (newVolume > (maxVolume - 1) && newVolume < maxVolume) {
                newVolume = maxVolume;
            }
            // Flags 0 means no system volume panel is shown.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) newVolume, 0);
        } else if (volume >= 0) {
            if (volume > maxVolume) {
                volume = maxVolume;
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            // With maxVolume 15 and volume 7 the window is 40 to 53 (integer division); a current
            // progress of 41 to 52 is kept, so the bar is only moved when it is off by more than
            // about one step; onProgressChanged then skips its write (syncingVoiceBar), so the
            // volume stays as given. Volume 0 and the maximum always set the bar, to 0 or 100.
            if (volume > 0 && volume < maxVolume) {
                int voice_low = ((volume - 1) * 100) / maxVolume;
                int voice_high = ((volume + 1) * 100) / maxVolume;
                if (skb_voice.getProgress() > voice_low && skb_voice.getProgress() < voice_high) {
                    return;
                }
            }
            // The listener runs inside setProgress, so the flag covers only this one update.
            syncingVoiceBar = true;
            skb_voice.setProgress((volume * 100) / maxVolume);
            syncingVoiceBar = false;
        }
    }

    /**
     * Cleared while the user holds the volume bar, so a pending hide message leaves the bar
     * visible.
     */
    private boolean canHiddenVoiceBar = true;
    /**
     * Hides the volume bar only if hiding is currently allowed and the bar is on screen.
     */
    private MyRunLastHandler hiddenVoiceBarHandler = new MyRunLastHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (canHiddenVoiceBar) {
                if (ll_voice != null && ll_voice.isShown()) {
                    ll_voice.setVisibility(INVISIBLE);
                }
            }
            return false;
        }
    });

    /**
     * true hides the bar at once (still subject to canHiddenVoiceBar); false hides it after
     * CONTROL_BAR_STAY_TIME.
     */
    public void hiddentVoiceBar(boolean immediately) {
        if (immediately) {
            hiddenVoiceBarHandler.sendEmptyMessage(0);
        } else {
            hiddenVoiceBarHandler.sendEmptyMessageDelayed(0, CONTROL_BAR_STAY_TIME);
        }
    }

    /**
     * msg.what carries the target position in milliseconds. After the seek, it turns the progress
     * refresh and hiding back on and schedules the control bar to hide.
     */
    private MyRunLastHandler seekHandler = new MyRunLastHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            seekTo(msg.what);
            canUpdateCurrentPosition = true;
            canHiddenControlView = true;
            hiddenControlView(false);
            return false;
        }
    });

    private void initControlView(View view) {
        rl_bottome_control = (RelativeLayout) view.findViewById(R.id.rl_video_control);
        // The control bar starts hidden; showControlView reveals it.
        rl_bottome_control.setVisibility(INVISIBLE);
        imv_playvideo = (ImageView) view.findViewById(R.id.imv_playvideo);
        imv_playvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started pauses; Paused or PlaybackCompleted resumes; none with a stored URL
                // starts preparation. Any other state only schedules the hide.
                Status ms = getStatus();
                if (mediaPlayer != null && ms == Status.Started) {
                    pause();
                } else if (mediaPlayer != null && ms == Status.Paused) {
                    play(null);
                } else if (mediaPlayer != null && ms == Status.PlaybackCompleted) {
                    play(null);
                } else if (mediaPlayer != null && ms == Status.none && videoUrl != null && videoUrl.length() > 0) {
                    play(videoUrl);
                }
                hiddenControlView(false);
            }
        });
        tv_videoDuration = (TextView) view.findViewById(R.id.tv_videotimelong);
        ch_videoplaytime = (TextView) view.findViewById(R.id.ch_videoplaytime);
        sb_video = (SeekBar) view.findViewById(R.id.sb_videobar);
        sb_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.info("onStopTrackingTouch");
                // Progress is already in milliseconds, because the bar's max is the duration.
                seekHandler.sendEmptyMessage(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                Log.info("onStartTrackingTouch");
                // Stops the periodic refresh from moving the thumb, and keeps the bar from hiding,
                // while the user drags.
                canHiddenControlView = false;
                canUpdateCurrentPosition = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps to 0 through the duration and shows the dragged time in the played-time
                // label.
                if (progress > videoDuration) {
                    progress = (int) videoDuration;
                }
                if (progress < 0) {
                    progress = 0;
                }
                setShowText(progress, ch_videoplaytime);
            }
        });
    }

    /**
     * Formats milliseconds as HH : MM : SS. For 3725000 ms: hours = 1, totalSecends = 3725 - 3600
     * = 125, minutes = 2, secends = 5, giving "01 : 02 : 05". Hours above 99 print all their
     * digits.
     */
    private void setShowText(long duration, TextView textView) {
        int hours = (int) (duration / 3600000);
        long totalSecends = duration / 1000 - hours * 3600;
        int minutes = (int) (totalSecends / 60);
        int secends = (int) (totalSecends - minutes * 60);
        String showStr = (hours > 9 ? hours : "0" + hours) + " : " + (minutes > 9 ? minutes : "0" + minutes) + " : " + (secends > 9 ? secends : "0" + secends);
        textView.setText(showStr);
    }

    private boolean canUpdateCurrentPosition = true;
    private MyRunLastHandler drawCurrentPositionHandler = null;

    /**
     * Updates the played-time label, the seek bar and the button's selected state (selected when
     * paused or finished, not selected when playing). It then reschedules itself every 1000 ms
     * while the control bar is shown; once the bar is hidden the loop stops, and showControlView
     * starts it again.
     */
    private void drawCurrentPosition() {
        long currentPosition = 0;
        Status ms = getStatus();
        if (canUpdateCurrentPosition) {
            if (mediaPlayer != null && ms != Status.none) {
                currentPosition = getPosition();
                if (currentPosition > videoDuration) {
                    currentPosition = videoDuration;
                }
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                setShowText(currentPosition, ch_videoplaytime);
                sb_video.setProgress((int) currentPosition);
                if (ms == Status.Started) {
                    imv_playvideo.setSelected(false);
                } else if (ms == Status.Paused || ms == Status.PlaybackCompleted) {
                    imv_playvideo.setSelected(true);
                }
            }
        }
        if (drawCurrentPositionHandler == null) {
            // Created on the first call and reused after that.
            drawCurrentPositionHandler = new MyRunLastHandler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message arg0) {
                    drawCurrentPosition();
                    return false;
                }
            });
        }
        if (rl_bottome_control.isShown()) {
            drawCurrentPositionHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private boolean canHiddenControlView = true;
    /**
     * Hides the control bar only when allowed and visible, and tells the listener only when it
     * actually hid the bar.
     */
    private MyRunLastHandler hiddenControlViewHandler = new MyRunLastHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            if (canHiddenControlView) {
                if (rl_bottome_control.isShown()) {
                    rl_bottome_control.setVisibility(INVISIBLE);
                    if (_onControlViewChangeListenning != null) {
                        synchronized (_onControlViewChangeListenning) {
                            _onControlViewChangeListenning.onHiddenListenning();
                        }
                    }
                }
            }
            return false;
        }
    });

    /**
     * Starts true. Because setLock acts only on a change, setLock(true) before any setLock(false)
     * leaves fl_control as the layout set it. While locked, showControlView does nothing.
     */
    private boolean isLock = true;

    public void setLock(boolean value) {
        if (isLock != value) {
            if (value) {
                // GONE removes the touch overlay, so taps and volume scrolls no longer reach the
                // gesture detector.
                fl_control.setVisibility(GONE);
            } else {
                fl_control.setVisibility(VISIBLE);
            }
            isLock = value;
        }
    }

    public boolean getLock() {
        return isLock;
    }

    /**
     * Turns touches on the overlay into volume changes (vertical scroll) and into showing or
     * hiding the control bar (taps).
     */
    private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent arg0) {
            Log.info("onDown");
            // Resyncs the bar to the system volume, which may have changed elsewhere, before
            // recording the base for this gesture.
            int curr_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            setVoiceSeekBar(-1, curr_volume);
            voiceProgressAtDown = skb_voice.getProgress();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (ll_voice != null && ll_voice.getVisibility() == INVISIBLE) {
                // The volume bar appears on the first scroll of a gesture.
                ll_voice.setVisibility(VISIBLE);
            }
            canHiddenVoiceBar = false;
            // e1 is the down event, so y1 - y2 is the whole distance since the finger went down,
            // not since the last callback, and it is added to the progress recorded at the down
            // event; moving up gives a positive value and raises the volume.
            float y1 = e1.getRawY(), y2 = e2.getRawY(), y1_y2 = y1 - y2;
            Log.info("PlayVideo gesture y1 = " + y1 + " y2 = " + y2 + " y1-y2 = " + y1_y2);
            // Skipped while the bar has no height yet, since the height is the divisor.
            if (skb_voice != null && skb_voice.getHeight() > 0) {
                // Adds 100 * distance / bar height, so one bar height of travel spans the whole
                // bar, as when dragging the bar itself: with a 400 px bar and the finger 200 px
                // above its start, the bar stands 50 above where it was at the down event.
                float progress = voiceProgressAtDown + y1_y2 * 100.0f / skb_voice.getHeight();
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 100) {
                    progress = 100;
                }
                // This setProgress fires onProgressChanged with syncingVoiceBar false, so
                // setVoiceSeekBar writes the new stream volume; that is how a scroll changes the
                // volume.
                skb_voice.setProgress((int) (progress));
            }
            canHiddenVoiceBar = true;
            // The volume bar hides CONTROL_BAR_STAY_TIME after a scroll.
            hiddentVoiceBar(false);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            Log.info("onSingleTapUp");
            // A tap while the bar is shown hides it at once; a tap while it is hidden shows it,
            // and onSingleTapConfirmed then schedules it to hide after the delay.
            if (rl_bottome_control.isShown()) {
                hiddenControlView(true);
            } else {
                showControlView();
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.info("onSingleTapConfirmed");
            hiddenControlView(false);
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Notified when the control bar is shown or hidden.
     */
    private onControlViewChangeListenning _onControlViewChangeListenning = null;

    public interface onControlViewChangeListenning {
        public void onShowListenning();

        public void onHiddenListenning();
    }

    /**
     * Takes the current listener's monitor while replacing it, the same monitor the show and hide
     * notifications hold.
     */
    public void setOnControlViewChangeListenning(onControlViewChangeListenning controlViewChageListenning) {
        if (_onControlViewChangeListenning == null) {
            _onControlViewChangeListenning = controlViewChageListenning;
        } else {
            synchronized (_onControlViewChangeListenning) {
                _onControlViewChangeListenning = controlViewChageListenning;
            }
        }
    }

    /**
     * Does nothing while locked or while the bar is already visible. The duration is fetched only
     * if the cached value is 0 or less; it then starts the refresh loop and notifies the listener.
     */
    public void showControlView() {
        if (!isLock) {
            if (!rl_bottome_control.isShown()) {
                rl_bottome_control.setVisibility(VISIBLE);
                if (videoDuration <= 0) {
                    videoDuration = getDuration();
                    if (videoDuration > 0) {
                        setShowText(videoDuration, tv_videoDuration);
                        sb_video.setMax((int) videoDuration);
                        tv_videoDuration.setVisibility(VISIBLE);
                        ch_videoplaytime.setVisibility(VISIBLE);
                        sb_video.setVisibility(VISIBLE);
                    } else {
                        tv_videoDuration.setVisibility(INVISIBLE);
                        ch_videoplaytime.setVisibility(INVISIBLE);
                        sb_video.setVisibility(INVISIBLE);
                    }
                }
                drawCurrentPosition();
                if (_onControlViewChangeListenning != null) {
                    synchronized (_onControlViewChangeListenning) {
                        _onControlViewChangeListenning.onShowListenning();
                    }
                }
            }
        }
    }

    /**
     * true hides the bar at once; false hides it after CONTROL_BAR_STAY_TIME. Either way nothing
     * happens while canHiddenControlView is false.
     */
    public void hiddenControlView(boolean immediately) {
        if (immediately) {
            hiddenControlViewHandler.sendEmptyMessage(0);
        } else {
            hiddenControlViewHandler.sendEmptyMessageDelayed(0, CONTROL_BAR_STAY_TIME);
        }
    }

    /**
     * Called from onCompletion, also after an error.
     */
    public interface OnEofCallbackListener {
        public void onEofCallback();
    }

    private OnEofCallbackListener onEofCallbackListener = null;

    /**
     * Takes the current listener's monitor while replacing it, matching the lock held in
     * onCompletion.
     */
    public void setOnEofCallback(OnEofCallbackListener on_OnEofCallbackListener) {
        if (onEofCallbackListener == null) {
            onEofCallbackListener = on_OnEofCallbackListener;
        } else {
            synchronized (onEofCallbackListener) {
                onEofCallbackListener = on_OnEofCallbackListener;
            }
        }
    }


    /**
     * Receives the same text that is shown in the toast.
     */
    public interface OnErrorCallbackListener {
        public void onErrorCallback(String err);
    }

    private OnErrorCallbackListener onErrorCallbackListener = null;

    /**
     * Takes the current listener's monitor while replacing it, matching the lock held in onError.
     */
    public void setOnErrorCallback(OnErrorCallbackListener on_OnErrorCallbackListener) {
        if (onErrorCallbackListener == null) {
            onErrorCallbackListener = on_OnErrorCallbackListener;
        } else {
            synchronized (onErrorCallbackListener) {
                onErrorCallbackListener = on_OnErrorCallbackListener;
            }
        }
    }

}
